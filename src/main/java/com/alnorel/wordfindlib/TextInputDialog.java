/*
 * Builds an alert dialog with one text field whose OK button only closes it when the subclass
 * accepts the text. Subclasses implement onTextConfirmed. create installs a button listener once
 * the dialog is shown, and onClick sends OK to the check and any other button to dismissDialog.
 */
package com.alnorel.wordfindlib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.gnc.wordrise.R;

public abstract class TextInputDialog extends AlertDialog.Builder implements DialogInterface.OnClickListener {
    private final EditText input;

    public TextInputDialog(Context context, int titleId, int messageId) {
        super(context);
        this.setTitle(titleId);
        this.setMessage(messageId);

        this.input = new EditText(context);
        this.setView(this.input);
        this.input.requestFocus();

        // Both buttons report to this object's onClick, which tells them apart by the button
        // constant.
        this.setPositiveButton(R.string.ok, this);
        this.setNegativeButton(R.string.cancel, this);
    }

    public void dismissDialog(DialogInterface dialog) {
        dialog.dismiss();
    }

    /**
     * Return true to close the dialog, or false to keep it open so the player can correct the
     * text.
     */
    public abstract boolean onTextConfirmed(String text);

    /**
     * OK's own button handler would dismiss on any answer, so once shown the button calls onClick
     * directly.
     */
    @Override
    public AlertDialog create() {
        final AlertDialog dialog = super.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface shown) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TextInputDialog.this.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }
        });
        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        if (whichButton == DialogInterface.BUTTON_POSITIVE) {
            // The text is read fresh on each press; if a subclass rejects "ab", false comes back
            // and the dialog stays up with the text still in the field.
            if (onTextConfirmed(input.getText().toString())) {
                dialog.dismiss();
            }
        } else {
            dismissDialog(dialog);
        }
    }
}
