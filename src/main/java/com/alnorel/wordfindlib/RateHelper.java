/*
 * Counts launches and records the first launch time in the apprater preferences, then opens
 * RateDialog once both the launch and the time thresholds are met. When dontshowagain is true,
 * nothing is counted, stored or shown.
 */
package com.alnorel.wordfindlib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class RateHelper {
        /**
         * Returns true only when the dialog was started. Once both thresholds are passed, every
         * later call starts it again until dontshowagain is set.
         */
        public static boolean  checkAndPrompt(Context mContext) {
            boolean res = false;

            SharedPreferences prefs = mContext.getApplicationContext().getSharedPreferences("apprater", Context.MODE_PRIVATE);

            if (prefs.getBoolean("dontshowagain", false)) {
                return res;
            }

            SharedPreferences.Editor editor = prefs.edit();

            // increment launch counter
            long launch_count = prefs.getLong("launch_count", 0) + 1;
            editor.putLong("launch_count", launch_count);

            // get date of first launch
            Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
            // A stored 0 means no first launch has been recorded yet, so the current time becomes
            // the first launch.
            if (date_firstLaunch == 0) {
                date_firstLaunch = System.currentTimeMillis();
                editor.putLong("date_firstlaunch",date_firstLaunch);
            }

            // wait at least 7 launches and 3 days before opening
            if (launch_count >= 7) {
                // 3*24*60*60*1000 is 259,200,000 ms, which fits in an int before being added to
                // the long start time.
                if (System.currentTimeMillis() >= date_firstLaunch +
                        (3 * 24 * 60 * 60 * 1000)) {
                    startRateDialog(mContext, editor);
                    res = true;
                }
            }

            // The counter and first-launch time are saved whether or not the dialog opened.
            editor.commit();

            return res;
        }

        public static void startRateDialog(final Context mContext,
                                    final SharedPreferences.Editor editor) {
            // Starts RateDialog as an activity from the given context.
            Intent inte = new Intent(mContext, RateDialog.class);
            mContext.startActivity(inte);
        }

}
