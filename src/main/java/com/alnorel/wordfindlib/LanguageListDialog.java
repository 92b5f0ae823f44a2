/*
 * Full-window list from which the player picks the game language. onCreate sets up an empty list
 * and asks the game API client for the available languages, passing this activity as the callback
 * along with the app's version code. When onLanguagesLoaded delivers them, the activity keeps the
 * LanguageInfo objects and shows their names in the same order, so a tapped row's position indexes
 * the stored list. A pick is saved through the application and closes the screen, while back
 * closes it with RESULT_CANCELED.
 */
package com.alnorel.wordfindlib;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gnc.wordrise.R;

import java.util.ArrayList;

/**
 * User should choose one of the available languages for the Game
 */
public class LanguageListDialog extends Activity implements LanguageListCallback {

    private GameApplication application;
    private SessionManager session;
    private GameApiClient apiClient;
    private boolean isReady = true;

    ListView languageList;
    private ArrayAdapter<String> adapter;
    /**
     * Starts empty and is replaced by the loaded list on the UI thread. Rows are added only at
     * that moment, so a tapped position has a matching entry.
     */
    private ArrayList<LanguageInfo> languages = new ArrayList<LanguageInfo>();



    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Prepare dialog
        super.onCreate(savedInstanceState);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.language_list_dialog);

        application = (GameApplication) getApplicationContext();

        session = application.getSessionManager();
        apiClient = session.getApiClient();

        Window window = LanguageListDialog.this.getWindow();

        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        languageList = (ListView) findViewById(R.id.game_list);


        // simple_list_item_1 shows each name in a single text row; an item's position is its
        // index in languages.
        adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());

        languageList.setAdapter(adapter);

        languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The pick becomes the game's language.
                LanguageInfo chosen = languages.get(position);
                application.saveLanguage(chosen.language, chosen.country, chosen.locale);
                finish();
            }
        });

        // The version code of the installed package is sent with the request, and the reply
        // arrives through onLanguagesLoaded.
        apiClient.fetchLanguages(this, AppUtils.getVersionCode(this, getPackageName()));
    }

    /**
     * Runs on the request's thread; the website's languages are shown by name.
     */
    @Override
    public void onLanguagesLoaded(final ArrayList<LanguageInfo> languageInfos) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Assigning the list and adding the names in one UI-thread run keeps row positions
                // and list indexes in step.
                languages = languageInfos;
                for (LanguageInfo info : languageInfos) {
                    adapter.add(info.name);
                }
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        closeWithResult();
    }

    private void closeWithResult() {

        // The caller receives RESULT_CANCELED when back is pressed. A picked language finishes
        // without setting a result.
        setResult(RESULT_CANCELED);
        finish();

    }

}
