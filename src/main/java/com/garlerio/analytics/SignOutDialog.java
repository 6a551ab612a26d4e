/*
 * Sign-out confirmation dialog whose OK button runs SignOutConfirmListener and whose cancel button
 * only dismisses it.
 */
package com.garlerio.analytics;

import android.app.Activity;
import android.content.DialogInterface;

public final class SignOutDialog extends CustomDialog {

    /**
     * Package-visible so SignOutConfirmListener can start the login screen from it and finish it.
     */
    Activity activity;

    public SignOutDialog(Activity context) {
        super(context, R.string.signout_dialog_title, R.string.signout_dialog_warning_message);
        this.activity = context;

        this.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.signout_dialog_button_ok), new SignOutConfirmListener(this));
        this.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.signout_dialog_button_cancel), new CancelClickListener());
    }
}
