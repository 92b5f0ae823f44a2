/*
 * Full-window activity that shows a server page in a WebView, under a caption from the intent's
 * "title" extra. The page address is the session's base URL, a slash and the intent's "url" extra.
 * Back moves through the WebView's history and closes the screen only from the first page.
 * Stopping the activity destroys the WebView and finishes it, so the screen is never resumed.
 */
package com.alnorel.wordfindlib;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.gnc.wordrise.R;

/**
 * Shows info about the Game
 */
public class Help extends Activity {


    private TextView titleView;

    /**
     * Created in onCreate, then destroyed and set to null in onStop, after which the activity
     * finishes.
     */
    WebView webView;
    private SessionManager session;
    private GameApplication application;
    private GameApiClient apiClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Prepare dialog
        super.onCreate(savedInstanceState);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.help);

        Window window = Help.this.getWindow();

        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        application = (GameApplication) getApplicationContext();

        session = application.getSessionManager();
        apiClient = session.getApiClient();

        titleView = (TextView) findViewById(R.id.stats_caption);

        Intent i = getIntent();

        String title = i.getStringExtra("title");
        String url = i.getStringExtra("url");

        titleView.setText(title);


        webView = (WebView) findViewById(R.id.webview1);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // For example, a url extra of help.html loads the base URL followed by /help.html.
        webView.loadUrl(session.getBaseUrl() + "/" + url);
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
        goBackOrFinish();
    }

    /**
     * Releases the WebView as soon as the screen is hidden and then finishes, so leaving this
     * screen always ends it.
     */
    @Override
    protected void onStop() {
        super.onStop();
        webView.destroy();
        webView = null;
        finish();
    }

    /**
     * Back first steps through pages opened inside the WebView, and closes the screen only when no
     * earlier page remains.
     */
    private void goBackOrFinish() {

        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }

    }

}
