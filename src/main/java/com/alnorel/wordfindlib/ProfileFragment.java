/*
 * Shows a player's level, progress and profile list, and lets the player change a nickname once
 * their email is approved. onCreateView reads a ProfileInfo from the arguments and fills the views
 * through bindProfile. It then registers the fragment with the session manager, and onDestroyView
 * clears that registration. The change-nick button either asks the player to approve the email or
 * opens a text dialog whose valid input goes to the session manager while a progress dialog runs.
 * progressDialog and cancelled are shared between showProgress, dismissProgress and the dialog
 * listeners.
 */
package com.alnorel.wordfindlib;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gnc.wordrise.R;

import java.util.ArrayList;
import java.util.Locale;

public final class ProfileFragment extends Fragment {

    /**
     * Key under which the arguments Bundle must hold a serialized ProfileInfo; onCreateView casts
     * it without a null check, so the fragment needs that argument before its view is built.
     */
    public static String profileInfoKey = "PROFILE_INFO";
    ProgressBar progressBar;
    public TextView progressText;
    public TextView currentLevel;
    public TextView nextLevel;
    private Button changeNickButton;
    private SessionManager profileManager;
    private GameApiClient userSession;
    private GameApplication app;
    View rootView = null;
    /**
     * Written by the approve-email dialog's key and button listeners and by showProgress, and read
     * by dismissProgress.
     */
    public boolean cancelled = false;
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.profile_fragment, container, false);

        // The four views must be found before bindProfile runs, since it writes to them straight
        // away.
        this.progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        this.progressText = (TextView) rootView.findViewById(R.id.progressText);
        this.currentLevel = (TextView) rootView.findViewById(R.id.currentLevel);
        this.nextLevel = (TextView) rootView.findViewById(R.id.nextLevel);
        ProfileInfo profileInfo = (ProfileInfo) getArguments().getSerializable(profileInfoKey);
        bindProfile(profileInfo);

        // The session manager is fetched after bindProfile, so bindProfile must not depend on
        // profileManager or app.
        app = (GameApplication) getActivity().getApplicationContext();
        profileManager = app.getSessionManager();
        userSession = profileManager.getApiClient();
        // Registers this instance with the session manager; onDestroyView sets it back to null so
        // a destroyed view is no longer referenced there.
        profileManager.setProfileFragment(this);

        changeNickButton = (Button) rootView.findViewById(R.id.changeNickButton);

        changeNickButton.setOnClickListener(new View.OnClickListener() {

            private TextInputDialog nickDialog;

            @Override
            public void onClick(View v) {

                // An unapproved email blocks the nickname dialog, and the player is asked to
                // approve it first.
                if (!profileManager.emailApproved) {
                    new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AppTheme))
                            .setTitle(getActivity().getString(R.string.approveEmail))
                            .setMessage(getActivity().getString(R.string.doYouApproveEmail))
                            .setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    // Only a completed back press (key up, not cancelled) counts.
                                    // cancelled keeps dismissProgress idle until a new progress
                                    // dialog starts.
                                    if (keyCode == KeyEvent.KEYCODE_BACK
                                            && event.getAction() == KeyEvent.ACTION_UP
                                            && !event.isCanceled()) {
                                        //  request cancelled by the user
                                        cancelled = true;
                                        dialog.cancel();
                                        return true;
                                    }

                                    return false;
                                }
                            })
                            .setPositiveButton(getActivity().getString(R.string.approve), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    cancelled = false;
                                    // The progress dialog is created with an empty title and
                                    // message and indeterminate progress before the approval
                                    // request is sent.
                                    progressDialog = ProgressDialog.show(getActivity(), "",
                                            "", true);
                                    progressDialog.setCancelable(true);
                                    profileManager.approveEmail(app.getCurrentUser().getEmail());
                                }

                            }).setCancelable(true).show();
                } else {
                    // A new dialog builder is made on every click, so text typed into an earlier
                    // dialog is not kept.
                    nickDialog = new TextInputDialog(new ContextThemeWrapper(getActivity(), R.style.AppTheme), R.string.changeNickTitle, R.string.changeNickMessage) {
                        @Override
                        public boolean onTextConfirmed(String text) {

                            boolean success = true;

                            // The text is lowercased (in English, whatever the phone's locale) only
                            // for the check, so "Ab_1" passes and is sent as typed. "ab" is too
                            // short and "a b" has spaces, so both fail.
                            if (text.toLowerCase(Locale.ENGLISH).matches("^[a-z0-9_-]{3,20}$")) {
                                profileManager.changeNickname(text);
                                // The request is sent before the progress dialog appears;
                                // returning true lets TextInputDialog dismiss the input dialog.
                                showProgress(getString(R.string.yourNicknameIsChanging));
                            } else {
                                AppUtils.showToast(getActivity().getApplicationContext(), getString(R.string.onlyNumbersAndLettersAllowed), Toast.LENGTH_LONG);
                                success = false;
                            }

                            return success;
                        }
                    };
                    AlertDialog dialog = nickDialog.create();
                    Window w = dialog.getWindow();
                    // Asks for the soft keyboard to be shown when the dialog opens, so the text
                    // field can be typed into at once.
                    w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    dialog.show();
                }
            }
        });

        return rootView;
    }

    /**
     * Writes the level, the next level and the progress into the header views; for example, level
     * 4 with progress 60 shows 4, 5 and %60. The list adapter is only set while the fragment is
     * attached to an activity, so a call after detach updates the header but not the list.
     */
    public void bindProfile(ProfileInfo profileInfo) {
        int level = profileInfo.getLevel();
        int progress = profileInfo.getProgress();
        ArrayList<ProfileItem> entries = profileInfo.getEntries();
        //------------------------
        currentLevel.setText(level + "");
        nextLevel.setText((level + 1) + "");
        progressBar.setProgress(progress);
        progressText.setText("%" + progress);

        if (getActivity() != null) {
            ProfileAdapter adapter = new ProfileAdapter(getActivity().getApplicationContext(), R.layout.profile_item, entries);
            ListView list = (ListView) rootView.findViewById(R.id.profile_detail_list);
            list.setAdapter(adapter);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stores the fixed text ??? under this key on every save; nothing in this fragment reads
        // it back.
        savedInstanceState.putString("TestFragment:Content", mFallbackText);
    }

    private String mFallbackText = "???";

    public void dismissProgress() {

        // Does nothing when no dialog exists, when it is already hidden, or when cancelled is
        // true.
        if (progressDialog != null && progressDialog.isShowing() && !cancelled) {
            progressDialog.dismiss();
        }
    }

    public void showProgress(final String message) {

        // Only one progress dialog is kept: a visible one is dismissed before its reference is
        // replaced.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        cancelled = false;
        progressDialog = new ProgressDialog(new ContextThemeWrapper(getActivity(), R.style.AppCompatAlertDialogStyle));
        progressDialog.setTitle("");
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        profileManager.setProfileFragment(null);
    }
}
