/*
 * An Application subclass that holds app-wide state: the current player, the session and network
 * objects, the locale, fonts and an analytics tracker. The constructor stores the instance
 * statically, so getAppContext works from places without a Context, and sets the default
 * Calligraphy font. Settings live in two preference files. The file named by prefsSuffix holds the
 * language, country, encoding and URLs; the file named language + prefsSuffix holds the player
 * fields and the video-ads flag. Any per-language read or write first calls loadLanguage, which
 * also refreshes locale. initSession must run before getSessionManager and getNetworkMonitor
 * return anything but null.
 */
package com.alnorel.wordfindlib;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import com.gnc.wordrise.R;

import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class GameApplication extends Application {
    /**
     * Set in the constructor, before onCreate, so getAppContext is non-null once the framework has
     * created the application.
     */
    private static GameApplication instance;
    public Locale locale;
    public static String defaultLanguageCode = "tr";

    SessionManager sessionManager;
    NetworkStateChanged networkMonitor;
    /**
     * Serves as the name of the shared settings file and as the suffix appended to the language
     * code for each per-language file.
     */
    String prefsSuffix = "KelimeAviGiris";
    String emailKey = "email";
    String userIdKey = "user_id";
    String uniqueIdKey = "unique_id";
    String nickKey = "nick";
    String langKey = "lang";
    String urlKey = "url";
    String websiteUrlKey = "website_url";
    String ctrKey = "ctr";
    String showVideoAdsKey = "show_video_ads";
    String googleTokenKey = "googleToken";
    String googleUserIdKey = "googleUserId";
    String loggedInKey = "logged_in";
    PlayerAccount user = new PlayerAccount();

    public Locale getLocale() {
        return locale;
    }
    public NetworkStateChanged getNetworkMonitor() {
        return networkMonitor;
    }
    public SessionManager getSessionManager() {
        return sessionManager;
    }
    public PlayerAccount getCurrentUser() {
        return user;
    }
    public GameApplication() {
        instance = this;
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/GameRegularR.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
    }

    public static Context getAppContext() {
        return instance;
    }
    private static com.google.android.gms.analytics.Tracker tracker;
    private static com.google.android.gms.analytics.GoogleAnalytics analytics;
    /**
     * Synchronized so concurrent first callers create only one tracker. The tracker is built
     * lazily from analytics, which onCreate assigns only outside the LeakCanary analyzer process.
     */
    public synchronized com.google.android.gms.analytics.Tracker getTracker()
    {
        if (tracker == null) {
            tracker = analytics.newTracker(R.xml.global_tracker);
        }

        return tracker;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // The LeakCanary analyzer runs in its own process; skipping setup there keeps analytics
        // and push setup in the main app process only.
        if (!com.squareup.leakcanary.LeakCanary.isInAnalyzerProcess(this)) {
                com.squareup.leakcanary.LeakCanary.install(this);
            analytics = com.google.android.gms.analytics.GoogleAnalytics.getInstance(this);
            com.onesignal.OneSignal.startInit(this)
                    .inFocusDisplaying(com.onesignal.OneSignal.OSInFocusDisplayOption.Notification)
                    .unsubscribeWhenNotificationsAreDisabled(true)
                    .init();

        }

    }

    public void initSession() {
        sessionManager = new SessionManager(user, this);
        // The network monitor is built from the new session manager's API client, so this order
        // has to stay.
        networkMonitor = new NetworkStateChanged(sessionManager, sessionManager.getApiClient());
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        if (sessionManager != null) {
            sessionManager.release();
        }

        networkMonitor = null;
    }

    public void setShowVideoAds(boolean show) {
        final SharedPreferences prefs = getSharedPreferences(loadLanguage()
                        + prefsSuffix,
                android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(showVideoAdsKey, show);
        // commit writes to disk synchronously and returns only after the write finishes.
        editor.commit();
    }
    public boolean isShowVideoAds() {
        final SharedPreferences prefs = getSharedPreferences(loadLanguage()
                        + prefsSuffix,
                android.content.Context.MODE_PRIVATE);
        boolean saved = prefs.getBoolean(showVideoAdsKey, false);

        return saved;
    }

    /**
     * Fields are written to the file for the current language; the account object is adopted as
     * the current user only after the commit.
     */
    public void saveUser(PlayerAccount user) {
        final SharedPreferences prefs = getSharedPreferences(loadLanguage()
                        + prefsSuffix,
                android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(this.emailKey, user.getEmail());
        editor.putString(this.nickKey, user.getNickname());
        editor.putString(this.userIdKey, user.getUserId());
        editor.putString(this.uniqueIdKey, user.getUniqueId());
        editor.putBoolean(this.loggedInKey, user.isEnabled());
        editor.putString(this.googleTokenKey, user.getGoogleIdToken());
        editor.putString(this.googleUserIdKey, user.getGoogleUserId());
        editor.commit();
        this.user = user;
    }
    public void clearUser() {
        final SharedPreferences prefs = getSharedPreferences(loadLanguage()
                        + prefsSuffix,
                android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(this.emailKey);
        editor.remove(this.nickKey);
        editor.remove(this.userIdKey);
        editor.remove(this.uniqueIdKey);
        editor.remove(this.loggedInKey);
        editor.remove(this.googleTokenKey);
        editor.remove(this.googleUserIdKey);
        editor.commit();
        // After the keys are removed, a fresh empty account replaces the current one.
        user = new PlayerAccount();
    }

    /**
     * lang picks the per-language file, and code sets the locale.
     */
    public void saveLanguage(String lang, String country, String code) {
        // Language data always goes to the shared settings file, never to a per-language one. The
        // lang value picks which per-language file later calls use, while code alone builds the
        // locale.
        final SharedPreferences prefs = getSharedPreferences(prefsSuffix, android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(this.langKey, lang);
        editor.putString(this.ctrKey, country);
        editor.putString("encoding", code);
        editor.commit();
        locale = new Locale(code);
    }

    /**
     * Besides returning the language, this sets locale as a side effect, preferring the stored
     * "encoding" value and falling back to the language code when it is empty.
     */
    private String loadLanguage() {
        final SharedPreferences prefs = getSharedPreferences(prefsSuffix, android.content.Context.MODE_PRIVATE);
        String lang = prefs.getString(this.langKey, "");

        String code = prefs.getString("encoding","");
        if (code.length()==0) {
            locale = new Locale(lang);
        }
        else {
            locale = new Locale(code);
        }
        return lang;
    }
    public String getServerUrl() {
        final SharedPreferences prefs = getSharedPreferences(prefsSuffix, android.content.Context.MODE_PRIVATE);
        String serverUrl = prefs.getString(urlKey, "");


        return serverUrl;
    }
    public void setServerUrl(String serverUrl) {
        final SharedPreferences prefs = getSharedPreferences(prefsSuffix, android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(this.urlKey, serverUrl);
        editor.commit();
    }

    public void restoreSession() {
        final SharedPreferences prefs = getSharedPreferences(prefsSuffix, android.content.Context.MODE_PRIVATE);
        boolean loggedIn = prefs.getBoolean(this.loggedInKey, false);
        // isServerEnabled always returns true here, so only the stored logged-in flag decides
        // whether the move happens.
        if (loggedIn && isServerEnabled()) {
            String email = prefs.getString(this.emailKey, "");
            String nick = prefs.getString(this.nickKey, "");
            String uid = prefs.getString(this.userIdKey, "");
            String unique_id = prefs.getString(this.uniqueIdKey, "");
            // Player fields stored in the shared file are moved into the default-language file.
            // They are removed first, so this block runs at most once for the same stored data.
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(this.emailKey);
            editor.remove(this.nickKey);
            editor.remove(this.userIdKey);
            editor.remove(this.uniqueIdKey);
            editor.remove(this.loggedInKey);
            editor.commit();
            final SharedPreferences defaultPrefs = getSharedPreferences(getDefaultLanguage() + prefsSuffix, android.content.Context.MODE_PRIVATE);
            editor = defaultPrefs.edit();
            editor.putString(this.emailKey, email);
            editor.putString(this.nickKey, nick);
            editor.putString(this.userIdKey, uid);
            editor.putString(this.uniqueIdKey, unique_id);
            editor.putBoolean(this.loggedInKey, true);
            editor.commit();
        }

        final SharedPreferences localePrefs = getSharedPreferences(loadLanguage()
                        + prefsSuffix,
                android.content.Context.MODE_PRIVATE);
        String email = localePrefs.getString(emailKey, "");
        String nick = localePrefs.getString(nickKey, "");
        String userId = localePrefs.getString(userIdKey, "");
        String uniqueId = localePrefs.getString(uniqueIdKey, "");

        // The local names are crossed, but each value still reaches the same setter whose getter
        // saveUser stored it under, so tokens and IDs keep their meaning.
        String token = localePrefs.getString(googleUserIdKey, "");
        String id = localePrefs.getString(googleTokenKey, "");
        boolean isEnabled = localePrefs.getBoolean(loggedInKey, false);

        // Fields are written into the existing user object rather than a new one, so holders of
        // getCurrentUser see the restored values.
        user.setEnabled(isEnabled);
        user.setEmail(email);
        user.setNickname(nick);
        user.setUniqueId(uniqueId);
        user.setUserId(userId);
        user.setGoogleIdToken(id);
        user.setGoogleUserId(token);
    }

    private Typeface semiBoldFont;
    private Typeface regularFont;

    /**
     * Fonts are loaded from assets on first request and cached for the life of the application.
     */
    public Typeface getSemiBoldFont() {
        if (semiBoldFont == null)
            semiBoldFont = Typeface.createFromAsset(getAssets(), "fonts/GameSemiBold.ttf");

        return semiBoldFont;
    }
    public Typeface getRegularFont() {
        if (regularFont == null)
            regularFont = Typeface.createFromAsset(getAssets(), "fonts/GameRegularR.ttf");

        return regularFont;
    }
    public String getFallbackText(String message) {
        return "";
    }

    public String getBaseUrl() { return ""; }
    public String getDefaultUrl() {
        return "";
    }
    /**
     * With isServerEnabled returning true, this always yields the stored server URL, which is an
     * empty string when none has been set.
     */
    public String getActiveUrl() {return isServerEnabled() ? getServerUrl() : getDefaultUrl();}
    public String getLanguage() {return loadLanguage(); }
    public String getDefaultLanguage() {return defaultLanguageCode; }
    /**
     * Stored beside the server URL; the fixed host is the default when none was set.
     */
    public String getWebsiteUrl() {
        return getSharedPreferences(prefsSuffix, android.content.Context.MODE_PRIVATE).getString(websiteUrlKey, "https://puzzles.example");
    }
    public String getRefererUrl() {return getWebsiteUrl(); }

    public boolean isServerEnabled() {
        return true;
    }
}
