/*
 * Static helpers shared across the app. They cover a device identifier, version lookup, banner ad
 * placement through a SessionManager, top-aligned toasts and score evaluation with an exp4j
 * formula. They also cover AES encryption carried as hex text, digit-sum checks, run timestamps in
 * SharedPreferences, title bar hiding and a Play Services check. Most methods stand alone: encrypt
 * and decrypt rely on toHex and fromHex, digitSumXor builds on digitSum, and
 * updateNotificationTimer chooses between enableNotifications and markRun. getDeviceId and
 * evaluateScore keep static state between calls.
 */
package com.alnorel.wordfindlib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AppUtils {
	/**
	 * Overwritten on every getDeviceId call, since ANDROID_ID is read again each time; it does not
	 * act as a cache.
	 */
	private static String deviceId = null;
	/**
	 * Compiled formula shared by every evaluateScore call; it is built from the formula passed on
	 * the first call and then reused, so formula arguments on later calls have no effect.
	 */
	static de.congrace.exp4j.Calculable engine;
    /**
     * Returns the device's ANDROID_ID, or, if that is not available, an ID built
     * from the lengths of the build properties.
     * @param context non-null context
     * @return device ID
     */
    public synchronized static String getDeviceId(Context context) {

        	// Queried fresh on each call; only a null answer from the content resolver leads to
        	// the fallback below.
        	deviceId =  Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID); 
        	if (deviceId == null) {
                // Each build property adds the last decimal digit of its string length, for
                // example a MODEL of 12 characters adds 2, so the thirteen properties give
                // thirteen digits after the fixed prefix.
                deviceId =  "35" +
                        Build.BOARD.length()%10 + Build.BRAND.length()%10 +
                        Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10 +
                        Build.DISPLAY.length()%10 + Build.HOST.length()%10 +
                        Build.ID.length()%10 + Build.MANUFACTURER.length()%10 +
                        Build.MODEL.length()%10 + Build.PRODUCT.length()%10 +
                        Build.TAGS.length()%10 + Build.TYPE.length()%10 +
                        Build.USER.length()%10; //13 digits
         }
        return deviceId;
    }   
    /**
     * Returns -1 both for a null context and for a package the PackageManager does not know, so a
     * caller sees the same value in both cases.
     */
    public static int getVersionCode(Context context, String packageName) {
    	try {
    		if( context != null ) {
    			PackageManager pm = context.getApplicationContext().getPackageManager();
    			PackageInfo pinfo = pm.getPackageInfo(packageName, 0);
    			return pinfo.versionCode;
    		}
    	} catch (PackageManager.NameNotFoundException e) {
    		return -1;
    	}
    	return -1;
   	}
     /**
      * Delegates to the five-argument form with a null listener.
      */
     static void setupAd(SessionManager sessionManager, Activity main, int layoutId, boolean force) {
    	 setupAd(sessionManager, main,  layoutId, force, null);
     }
    static void setupAd(SessionManager sessionManager, Activity main, int layoutId, boolean force, com.google.android.gms.ads.AdListener listener) {
    	// With ads turned off, the container is hidden and any existing holder is destroyed and
    	// cleared from the session, so a later call with ads on starts from a new holder.
    	if( sessionManager.shouldShowAds() == false ) {
        	LinearLayout adLayout= (LinearLayout) main.findViewById(layoutId);	
    		adLayout.setVisibility(View.GONE);
     		BannerAdHolder ad = sessionManager.getAdHolder();
    		if( ad != null )
    		 ad.destroy();
    		sessionManager.setAdHolder(null);
    	} else {
    		try {
    			BannerAdHolder ad = sessionManager.getAdHolder();
       			// A new holder is built and loaded only when forced or when none exists; otherwise
       			// the holder already in the session is reused and its ad view is moved into this
       			// activity's layout.
       			if( force || ad == null ) {
    				if( ad != null )
    				 ad.destroy();
	    			ad = new BannerAdHolder(main);   			
	    			sessionManager.setAdHolder(ad);
	    			ad.loadAd();
    			}
    			LinearLayout adLayout= (LinearLayout) main.findViewById(layoutId);		
    			// Any exception while building or attaching the ad, including a layoutId that is
    			// not a LinearLayout in this activity, is only logged and the screen keeps going
    			// without an ad.
    			adLayout.addView(ad.detach());
    		}catch(Exception e) {
     			Log.d("com.alnorel.wordfindlib","reklam hatasi");
    			Log.d("com.alnorel.wordfindlib",String.valueOf(e.getLocalizedMessage()));
     		}
    	}  	 
    }

	/**
	 * Display a toast at the top of the screen.
	 * 
	 * @param context
	 * @param message
	 * @param timeOut
	 */
	public static void showToast(Context context, String message,int timeOut) {
		// timeOut is passed straight through as the Toast duration.
		Toast toast = Toast.makeText(context, message,timeOut);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.show();
	}
	/**
	 * Binds x, y and z to the three inputs and truncates the double result to int, e.g. formula
	 * x+y*2 with 10, 5 and 0 gives 20. A parse failure while building the engine is printed and 0
	 * is returned.
	 */
	public static int evaluateScore(String formula,int wordRiseScore,int ladderScore,int totalElapsed){
		int score=0;
		try {
			if( engine == null)
			engine = new de.congrace.exp4j.ExpressionBuilder(formula).withVariableNames("x","y","z").build();
			engine.setVariable("x",wordRiseScore);
			engine.setVariable("y",ladderScore);
			engine.setVariable("z",totalElapsed);
    		score = (int) engine.calculate();
		} catch (de.congrace.exp4j.UnknownFunctionException e) {
			e.printStackTrace();
		} catch (de.congrace.exp4j.UnparsableExpressionException e) {
 			e.printStackTrace();
		}
		return score;
	}

    public static void ignoreActivity(Activity activity) {
    }
    /**
     * Reverses encrypt: the AES key is the 16-byte MD5 digest of the seed's UTF-8 bytes, and the
     * hex input is turned back into bytes by fromHex before decryption, so both sides must use the
     * same seed.
     */
    public static String decrypt(String seed, String encrypted) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException  {
        byte[] keyb = seed.getBytes("UTF-8");
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] thedigest = md.digest(keyb);
        SecretKeySpec skey = new SecretKeySpec(thedigest, "AES/ECB/PKCS7Padding");
        Cipher dcipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
        dcipher.init(Cipher.DECRYPT_MODE, skey);
        byte[] clearbyte = dcipher.doFinal(fromHex(encrypted));
        String plain_text = new String(clearbyte);
        return plain_text;
    }
    /**
     * Uses the same key derivation as decrypt; the output is lowercase hex with two characters per
     * byte, so 16 bytes of ciphertext become 32 characters.
     */
    public static String encrypt(String seed, String cleartext) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] keyb = seed.getBytes("UTF-8");
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] thedigest = md.digest(keyb);
        SecretKeySpec skey = new SecretKeySpec(thedigest, "AES/ECB/PKCS7Padding");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skey);
        byte[] encrypted = cipher.doFinal(cleartext.getBytes("UTF-8"));
        return  toHex(encrypted);
    }
    /**
     * %02x pads each byte to two lowercase digits, and a negative byte prints as its unsigned
     * value, e.g. (byte) -1 gives ff.
     */
    public static String toHex(byte[] buf) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < buf.length; i++) {
            result.append(String.format("%02x", buf[i]));
        }
        return result.toString();
    }

    /**
     * Reads two characters at a time, so a trailing odd character is skipped. Pairs from 80 to ff
     * wrap to negative bytes through byteValue, and a non-hex pair throws NumberFormatException.
     */
    public static byte[] fromHex(String hex) {
        byte[] result = new byte[hex.length()/2];
        for (int i=0; i+1<hex.length(); i+=2) {
            result[i/2] = Integer.valueOf(hex.substring(i, i+2), 16).byteValue();
        }
        return result;
    }
    public static String getLanguage(){
        // Returns the language's display name rendered for the default locale, not a language
        // code.
        String str = Locale.getDefault().getDisplayLanguage();
        return str;
    }
    /**
     * Adds the decimal digits, e.g. 305 gives 3 + 0 + 5 = 8; zero and negative input return 0
     * because the loop runs only while score is positive.
     */
    public static int digitSum(int score) {
    	int remainder=0;
    	int result=0;
    	while( score > 0 ){
    		remainder = score % 10;
    		result +=remainder;
    		score = score /10;
    	}
    	return result;
    }
    /**
     * XORs score with secret, takes that result's digit sum and multiplies by secret, e.g. score 6
     * and secret 3 give 6 ^ 3 = 5, digit sum 5, result 15.
     */
    public static int digitSumXor(int score, int secret) {
    	int result=0;
    	result = score ^ secret;
    	result= digitSum(result) * secret;
    	return result;
    }
	public static void updateNotificationTimer(Context context){
	     final SharedPreferences mPrefs = context.getSharedPreferences("PrefsTimer",Context.MODE_PRIVATE);
	     SharedPreferences.Editor editor = mPrefs.edit();
	     // A missing lastRun key marks the first run, which also sets enabled; later runs only
	     // refresh the timestamp.
	     if (!mPrefs.contains("lastRun")){
	         // First run
	         enableNotifications(editor);
	     } else {
	    	 markRun(editor);
	     }

	}
	public static void markRun(SharedPreferences.Editor editor){
		 editor.putLong("lastRun", System.currentTimeMillis());
	     // commit writes to disk synchronously before returning, so the timestamp is stored once
	     // this call ends.
	     editor.commit();
	}
	public static void enableNotifications(SharedPreferences.Editor editor){
		 editor.putLong("lastRun", System.currentTimeMillis());
	     editor.putBoolean("enabled", true);
	     editor.commit();
	     Log.v(AppUtils.class.getName(), "Notifications enabled");
	}
	public static void hideTitleBar(AppCompatActivity activity){
	       // requestWindowFeature only takes effect before the activity sets its content view.
	       // Both branches request no title; on Jelly Bean and later the support action bar is
	       // also hidden when present.
	       if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
	               activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
	       }
	        else {
	               activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
	               if ( activity.getSupportActionBar() != null )
	            	   activity.getSupportActionBar().hide();
	        }

	}
	/**
	 * Any exception from the availability check is logged and reported as unavailable, the same as
	 * any result other than SUCCESS.
	 */
	public static boolean isPlayServicesAvailable(Activity activity) {
	     try {
	    	      int resultCode = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);

	    	      if (resultCode == com.google.android.gms.common.ConnectionResult.SUCCESS)
	    	       return true;
	    	     } catch (Exception e) {
	    	      Log.e("ContentValues", Log.getStackTraceString(e));
	    	     }

	    	     return false;
	}

}
