/*
 * Full-window activity that shows one text message taken from the launching intent's "message"
 * extra, together with an ad area. Whether a message was passed decides how back works. With a
 * message, back finishes at once. Without one, the activity registers with the session, and back
 * asks for confirmation before leaving the game through session.leaveGame. Once onCreate has set
 * messageView, setDialogText lets other threads replace the text.
 */
package com.alnorel.wordfindlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gnc.wordrise.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Generic dialog box which only has a simple text message
 */
public class GameDialog extends Activity {

    private GameApplication application;
    private SessionManager session;
    private GameApiClient apiClient;
    private LinearLayout adContainer;
    /**
     * Read by confirmClose: false closes on back at once, true asks the player first. onCreate
     * sets it from whether a message was passed.
     */
    private boolean finishOnBack = true;

    TextView messageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Prepare dialog
        super.onCreate(savedInstanceState);

        // Hardware volume keys change the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Must come before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.game_dialog);

        application = (GameApplication) getApplicationContext();

        session = application.getSessionManager();
        apiClient = session.getApiClient();

        String message = getIntent().getStringExtra("message");

        // Without a message the dialog belongs to a running game and closing it needs confirmation
        if (message != null && !message.isEmpty()) {
            finishOnBack = false;
        } else {
            // Only the message-less case registers this activity with the session.
            session.registerActivity(this);
            finishOnBack = true;
        }

        Window window = GameDialog.this.getWindow();

        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        messageView = (TextView) findViewById(R.id.dialog_text);

        // A null extra leaves the text view empty, because TextView treats null text as empty.
        messageView.setText(message);

        Typeface typeface = application.getSemiBoldFont();

        messageView.setTypeface(typeface);

        adContainer = (LinearLayout) findViewById(R.id.gameAdD);

    }

    /**
     * May be called from any thread because the update is posted to the UI thread. It needs
     * onCreate to have run so that messageView is set.
     */
    public void setDialogText(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messageView.setText(text);
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is routed through onBackPressed and the event is reported as handled, so
                // the default key handling does not also run.
                onBackPressed();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        confirmClose();
    }


    private void confirmClose() {

        if (!finishOnBack) {
            finish();
        } else {

            // Wrapping the context in AppTheme styles the alert. Choosing no just dismisses it and
            // keeps this screen open.
            new AlertDialog.Builder(new ContextThemeWrapper(GameDialog.this, R.style.AppTheme))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.closeGame))
                    .setMessage(getString(R.string.wantToCloseGame))
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The session leaves the game before the screen closes.
                            session.leaveGame();
                            GameDialog.this.finish();
                        }
                    })
                    .setNegativeButton(getString(R.string.no), null)
                    .show();

        }

    }

    @Override
    protected void onResume() {


        super.onResume();

        // Checked on every resume, so the ad area follows the session's current setting. Otherwise
        // its container is removed from the layout.
        if (session.shouldShowAds()) {
            AppUtils.setupAd(session, GameDialog.this, R.id.gameAdD, false);
        } else {
            adContainer.setVisibility(View.GONE);
        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to views inflated here.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
