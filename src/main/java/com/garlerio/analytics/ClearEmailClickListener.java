package com.garlerio.analytics;

import android.view.View;

/**
 * Empties the email field when the clear control is tapped.
 */
final class ClearEmailClickListener implements View.OnClickListener {

    private LoginActivity activity;

    ClearEmailClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        activity.domainEdit.setText("");
    }
}
