/*
 * Click handler that empties LoginActivity's domainEdit field, reading the field through the
 * stored activity only at tap time.
 */
package com.garlerio.analytics;

import android.view.View;

/**
 * Empties the domain field when the clear control is tapped.
 */
final class ClearDomainClickListener implements View.OnClickListener {

    private LoginActivity activity;

    ClearDomainClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        activity.domainEdit.setText("");
    }
}
