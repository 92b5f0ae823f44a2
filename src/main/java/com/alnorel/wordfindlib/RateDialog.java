/*
 * Shows the rate prompt as a title-less activity and records the user's answer in the "apprater"
 * preferences before closing. Rate opens the market details page for this package and stops
 * further prompts. Later resets the launch count and the first-launch time. Never only stops
 * further prompts. Every button finishes the activity after its write.
 */
package com.alnorel.wordfindlib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.gnc.wordrise.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Asks the user to rate the app. Its buttons act on the "apprater" preferences RateHelper reads.
 */
public class RateDialog extends Activity {

    /**
     * The store this build is for, sent as "appS" with every request.
     */
    public static String storeName = "google";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rate_dialog);

        // Uses the application context and the fixed name so that this is the same preferences
        // file RateHelper reads. commit writes synchronously, so each value is stored before
        // finish runs.
        final SharedPreferences prefs = getApplicationContext().getSharedPreferences("apprater", Context.MODE_PRIVATE);

        Button rateButton = (Button) findViewById(R.id.rateButton);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built from getPackageName, so every build that ships this class links to its own
                // store page.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + getPackageName())));
                prefs.edit().putBoolean("dontshowagain", true).commit();
                finish();
            }
        });

        // Starts the count again, so RateHelper waits its launches and days once more.
        Button laterButton = (Button) findViewById(R.id.laterButton);
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs.edit()
                        .putLong("launch_count", 0)
                        .putLong("date_firstlaunch", System.currentTimeMillis())
                        .commit();
                finish();
            }
        });

        Button neverButton = (Button) findViewById(R.id.neverButton);
        neverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs.edit().putBoolean("dontshowagain", true).commit();
                finish();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
