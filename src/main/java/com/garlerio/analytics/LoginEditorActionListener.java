/*
 * Starts a login from the keyboard's Next action or from Enter on a hardware keyboard.
 */
package com.garlerio.analytics;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class LoginEditorActionListener implements TextView.OnEditorActionListener {

    private LoginActivity activity;

    LoginEditorActionListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        boolean ret = false;
        // A null key event comes from the soft keyboard's action; hardware key events count only
        // on ACTION_DOWN, so one Enter press does not log in twice.
        if ((keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN) && (id == EditorInfo.IME_ACTION_NEXT || id == EditorInfo.IME_NULL)) {
            activity.attemptLogin();
            // Returning true consumes the action.
            ret = true;
        }
        return ret;
    }
}
