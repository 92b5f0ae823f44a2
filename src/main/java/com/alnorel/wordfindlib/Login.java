/*
 * Sign-in screen with two paths to a game login: typing an email, or Google Sign-In, which starts
 * as soon as the screen opens when Play Services are available. Either path fills the
 * application's current PlayerAccount with an email and the device ID, Google also adding the ID
 * token and account ID, and then calls session.login. Meanwhile a non-cancelable progress dialog
 * with a 15-second timeout is shown. The session reports back through LoginCallbacks, registered
 * in onCreate; on success the account is saved, result code 222 is set and the screen closes.
 * Google connection failures go to onConnectionFailed, which attempts a resolution only while its
 * flags allow.
 */
package com.alnorel.wordfindlib;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gnc.wordrise.R;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.example.games.basegameutils.BaseGameUtils;

import java.util.ArrayList;
import java.util.TimerTask;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * User can enter his/her email and login the Game
 */
public class Login extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {

    Button loginButton;
    EditText emailField;
    /* Client used to interact with Google APIs.*/
    private GoogleApiClient apiClient;
    private PlayerAccount profile;
    /* A flag indicating that a PendingIntent is in progress and prevents
     * us from starting further intents.
     */
    private boolean resolvingError = false;

    /* Should we automatically resolve ConnectionResults when possible? */
    private boolean shouldResolve = true;
    /**
     * Read together with shouldResolve in onConnectionFailed, where either being true allows a
     * resolution attempt. That attempt clears both.
     */
    private boolean signInRequested = false;
    /**
     * Filled by onActivityResult for request code 123 with the non-null account names plus a final
     * "other" entry.
     */
    private String[] accountNames;
    private GameApplication application;
    private SessionManager session;
    private GameApiClient gameApiClient;
    /**
     * The pending 15-second timeout of the current progress dialog; dismissProgress cancels it.
     */
    private Login.TimeoutTask timeoutTask = null;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login);

        application = (GameApplication) getApplicationContext();

        session = application.getSessionManager();
        gameApiClient = session.getApiClient();

        // Registered before any login call so that session results reach onLoginResult here.
        session.setListener(new Login.LoginCallbacks());

        // The same account object is filled in place by both sign-in paths and saved once login
        // succeeds.
        profile = application.getCurrentUser();

        emailField = (EditText) findViewById(R.id.email);

        Window window = Login.this.getWindow();

        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        loginButton = (Button) findViewById(R.id.loginButton);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitEmail(emailField.getText().toString());
            }
        });

        if (emailField.requestFocus()) {
            // The keyboard is forced open only when the email field actually took focus.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // A hardware Enter (event non-null) or the keyboard's Done action submits.
                // Returning false lets the text view continue its own handling of the action.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    submitEmail(emailField.getText().toString());
                }

                return false;
            }
        });

        SignInButton btn = (SignInButton) findViewById(R.id.sign_in_button);
        btn.setSize(SignInButton.SIZE_WIDE);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSignIn();
            }
        });


        // Without Play Services no Google client is built and the Google button is hidden, leaving
        // only the email path.
        if (AppUtils.isPlayServicesAvailable(Login.this)) {

            // The email and ID token requested here are copied into profile in onActivityResult.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestIdToken(application.getBaseUrl())
                    .requestServerAuthCode(application.getBaseUrl())
                    .build();

            // Build a GoogleApiClient with access to the Google Sign-In API and the
            // options specified by gso.
            apiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();

            // Opens the Google account chooser as soon as the screen is created.
            startSignIn();

        } else {
            btn.setVisibility(View.GONE);
        }
    }

    boolean isValidEmail(CharSequence target) {
        // The whole input must match Android's email pattern, so an empty string is rejected.
        return (Patterns.EMAIL_ADDRESS.matcher(target).matches());
    }

    /**
     * An invalid address only shows a toast. A valid one shows progress, stores the email and
     * device ID on profile and calls session.login, whose outcome arrives in onLoginResult.
     */
    private void submitEmail(String email) {

        if (!isValidEmail(email)) {
            Toast.makeText(getApplicationContext(), getString(R.string.emailNotValid), Toast.LENGTH_LONG).show();
        } else {
            showProgress(application.getString(R.string.joiningTheGame), true);

            profile.setEmail(email);
            profile.setUniqueId(AppUtils.getDeviceId(this));

            session.login();
        }
    }

    /**
     * Any earlier dialog and timeout are cleared first, so at most one of each is active. The user
     * cannot cancel the dialog; it goes away only through dismissProgress or the timeout.
     */
    public void showProgress(String message, boolean canTerminate) {

        dismissProgress();

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("");
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        if (canTerminate) {
            // A fresh task is needed each time because a cancelled TimerTask cannot be scheduled
            // again.
            timeoutTask = new Login.TimeoutTask();
            // Fires after 15000 ms, that is 15 seconds, on the session's timer thread.
            session.timer.schedule(timeoutTask, 15000L);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // The same request code is used by startSignIn and by the connection-failure resolution,
        // which has ended once this arrives.
        if (requestCode == MainActivity.signInRequestCode) {

            // Cleared so that a later connection failure may start another resolution.
            resolvingError = false;
            // A cancelled resolution returns no data, for which the result may be null.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            Log.d(MainActivity.class.getSimpleName(), "handleSignInResult:" + (result != null && result.isSuccess()));

            // On success the Google email, ID token and account ID go into profile with the device
            // ID, and the progress dialog stays up until onLoginResult. On failure a snackbar is
            // shown on the email field and the dialog is closed.
            if (result != null && result.isSuccess()) {

                GoogleSignInAccount acct = result.getSignInAccount();

                profile.setEmail(acct.getEmail());
                profile.setGoogleIdToken(acct.getIdToken());
                String token = acct.getId();
                profile.setGoogleUserId(token);

                profile.setUniqueId(AppUtils.getDeviceId(this));

                session.login();
            } else {
                Snackbar.make(emailField, getString(R.string.connectionCouldntEstablished), Snackbar.LENGTH_LONG).show();

                dismissProgress();
            }
        }

        // Counts the non-null names, copies that many from the front, then appends the "other"
        // label. For example, {"a", "b", null} gives {"a", "b", other}.
        if (requestCode == 123) {
            System.out.println(resultCode);

            Bundle extra = data.getExtras();
            String[] accounts = extra.getStringArray("accounts");

            int count = 0;

            for (String acc : accounts) {
                if (acc != null) {
                    count++;
                }
            }

            accountNames = new String[count + 1];

            for (int i = 0; i < count; i++) {
                accountNames[i] = accounts[i];
            }

            accountNames[count] = getString(R.string.other);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Repeats the Play Services check that guards the building of apiClient in onCreate. The
     * chooser's outcome returns to onActivityResult under signInRequestCode.
     */
    private void startSignIn() {

        if (AppUtils.isPlayServicesAvailable(Login.this)) {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
            startActivityForResult(signInIntent, MainActivity.signInRequestCode);

            showProgress(application.getString(R.string.joiningTheGame), true);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the dialog and cancelling the timeout here keeps neither from outliving the
        // activity's window.
        dismissProgress();

        if (apiClient != null) {
            if (apiClient.isConnected()) {

                // Auto-management is stopped before the manual disconnect, and only for a
                // connected client.
                apiClient.stopAutoManage(this);

                apiClient.disconnect();
            }

        }
    }

    /**
     * The first failure, with shouldResolve still true, clears both flags and hands the result to
     * BaseGameUtils. resolvingError stays true only if a resolution was started, and until
     * onActivityResult clears it further failures are ignored. After that, failures only dismiss
     * the progress dialog.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        if (!resolvingError) {
            if (signInRequested || shouldResolve) {

                shouldResolve = false;
                signInRequested = false;
                resolvingError = true;

                if (!(BaseGameUtils.resolveConnectionFailure(this, apiClient, connectionResult, MainActivity.signInRequestCode, getString(R.string.connectionCouldntEstablished)))) {
                    resolvingError = false;
                }
            }

            dismissProgress();
        }


    }

    /**
     * Works when no dialog or task exists. The fields keep their old objects until showProgress
     * replaces them.
     */
    public void dismissProgress() {

        if (timeoutTask != null) {
            timeoutTask.cancel();
        }

        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to views inflated here.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Only onLoginResult has a body; the other session events are ignored on this screen.
     */
    private final class LoginCallbacks implements SessionManager.GameListener {


        @Override
        public void onLoginResult(final boolean result, final String message) {

            // Session results are moved onto the UI thread before dialogs and toasts are touched.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    dismissProgress();

                    if (result) {

                        // Result code 222 tells the caller that login succeeded, and the account
                        // is saved before the screen closes. A failure keeps the screen open and
                        // shows the returned message.
                        setResult(222);
                        application.saveUser(profile);

                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                }

            });


        }

        @Override
        public void onNickChanged(boolean success, String serverMessage, String nick) {

        }

        @Override
        public void onError(String message) {

        }

        @Override
        public void onConnected() {

        }

        @Override
        public void onRoundStarted() {

        }

        @Override
        public void onNickChangeFailed(boolean result, String error) {

        }

        @Override
        public void onShowMyResults() {

        }

        @Override
        public void onWaiting(int seconds) {

        }

        @Override
        public void onPointsChanged(int point, int addedPoint) {

        }

        @Override
        public void onGameOver(int totalUsers) {

        }

        @Override
        public void onTimeChanged(int startTime) {

        }

        @Override
        public void onWaitTime(int seconds) {

        }

        @Override
        public void onStatsListLoaded(ArrayList<ProfileItem> players) {

        }


        @Override
        public void onStatDetailsLoaded(ArrayList<StatsData> players) {

        }

        @Override
        public void onResultsReady(ArrayList<ProfileItem> players, ArrayList<ProfileItem> stats, int level, int progress) {

        }

        @Override
        public void onPairReceived(String key, String data) {

        }


        @Override
        public void onWordCountsChanged(ArrayList<WordCount> wordCounts) {

        }

        @Override
        public void onMessage(final String notice) {

        }

    }

    /**
     * Runs on the timer's thread, so the dialog work is posted to the UI thread. It closes the
     * dialog and shows a timeout toast.
     */
    class TimeoutTask extends TimerTask {
        public void run() {
            Login.this.runOnUiThread(new Runnable() {
                public void run() {

                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }

                    Toast.makeText(getApplicationContext(), getString(R.string.serverResponseTimeOut), Toast.LENGTH_LONG).show();
                }
            });
        }
    }


}
