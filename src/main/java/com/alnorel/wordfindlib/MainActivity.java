/*
 * Sets up the start screen. onCreate makes sure a session exists and restores it, then asks the
 * server for stats and the language list, both tagged with the app's version code. A disabled user
 * is sent to Login, and each button is wired to open its own screen. The language list comes back
 * through onLanguagesLoaded, which fills in a language only when none is saved yet.
 */
package com.alnorel.wordfindlib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.gnc.wordrise.R;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Launcher: starts the session, loads the server config and the language list, and opens the
 * other screens from its buttons.
 */
public class MainActivity extends AppCompatActivity implements LanguageListCallback {

    /**
     * Request code of the Google sign-in that Login starts.
     */
    public static int signInRequestCode = 1001;

    private GameApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The cast fails unless the application object is a GameApplication; that object holds the
        // session, the user and the language used below.
        app = (GameApplication) getApplicationContext();

        // A session created on an earlier start of this screen is reused rather than replaced.
        if (app.getSessionManager() == null) {
            app.initSession();
        }
        app.restoreSession();

        int version = AppUtils.getVersionCode(this, getPackageName());
        GameApiClient apiClient = app.getSessionManager().getApiClient();
        apiClient.fetchStats(version, app.getCurrentUser(), "");
        apiClient.fetchLanguages(this, version);

        if (!app.getCurrentUser().isEnabled()) {
            startActivity(new Intent(this, Login.class));
        }

        RateHelper.checkAndPrompt(this);

        // Starts the chain of reminder alarms; the first start never shows a reminder.
        AppUtils.updateNotificationTimer(this);
        startService(new Intent(this, CheckRecentRun.class).putExtra("firstRun", true));

        openOnClick(R.id.playButton, new Intent(this, WordGameMultiplayerActivity.class));
        openOnClick(R.id.statsButton, new Intent(this, StatsActivity.class));
        openOnClick(R.id.profileButton, new Intent(this, Profile.class));
        openOnClick(R.id.helpButton, new Intent(this, Help.class)
                .putExtra("title", getString(R.string.help))
                .putExtra("url", "help"));
        openOnClick(R.id.languageButton, new Intent(this, LanguageListDialog.class));
    }

    /**
     * The intent is built once in onCreate, and the same instance is started on every click.
     */
    private void openOnClick(int buttonId, final Intent intent) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(intent);
            }
        });
    }

    /**
     * Runs on the request's thread. Saves a language only when none is saved yet: the default
     * language if the server offers it, else the first one.
     */
    @Override
    public void onLanguagesLoaded(ArrayList<LanguageInfo> languageInfos) {
        // The early return keeps a saved choice from ever being overridden by the server list.
        // Example: default "en" with the list [de, en] saves en; with [de, fr] it saves de.
        if (app.getLanguage().length() > 0 || languageInfos.isEmpty()) {
            return;
        }

        LanguageInfo chosen = languageInfos.get(0);
        for (LanguageInfo info : languageInfos) {
            if (app.getDefaultLanguage().equals(info.language)) {
                chosen = info;
                break;
            }
        }

        app.saveLanguage(chosen.language, chosen.country, chosen.locale);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
