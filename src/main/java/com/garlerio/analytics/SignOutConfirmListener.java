/*
 * Confirms sign-out. It fires a logout request without waiting for the result, wipes stored
 * preferences, credentials, hint flags, insights data and the session, then opens the login screen
 * and finishes the activity that showed the dialog.
 */
package com.garlerio.analytics;

import android.content.DialogInterface;
import android.content.Intent;

import com.garlerio.analytics.session.SessionCleaner;
import com.garlerio.analytics.charts.data.InsightsManager;
import com.garlerio.analytics.preferences.AppPreferences;
import com.garlerio.analytics.web2.BackendService;

final class SignOutConfirmListener implements DialogInterface.OnClickListener {

    private SignOutDialog dialog;

    SignOutConfirmListener(SignOutDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final BackendService backendService = BackendService.getInstance();
        // With NoOpCallback the local sign-out goes ahead whatever the server answers.
        backendService.logoutAsync(new NoOpCallback());

        AppPreferences session = AppPreferences.getInstance();

        session.clearAll();
        session.clearCredentials();
        // Resetting these flags makes the tutorial and the chart hints show again after the next
        // login.
        session.setTutorialSeen(false);
        session.setLineGraphHintSeen(false);
        session.setPieChartHintSeen(false);
        InsightsManager.getInstance(this.dialog.activity).clearAll();
        SessionCleaner.clearSession();

        Intent loginIntent = new Intent(this.dialog.activity, LoginActivity.class);
        this.dialog.activity.startActivity(loginIntent);
        this.dialog.activity.finish();

        // The parameter dialog shadows the field: this dismisses the clicked dialog, while
        // this.dialog above supplies the activity.
        dialog.dismiss();
    }
}
