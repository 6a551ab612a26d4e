/*
 * Receives the outcome of a login request for LoginActivity. On success it opens the tutorial if
 * the activity is initialized, then closes the progress dialog, saves the domain and password and
 * finishes the login screen. On error it clears the password field, counts 403 responses, and
 * posts one error message.
 */
package com.garlerio.analytics;

import android.content.Intent;

import com.garlerio.analytics.web2.ResponseCode;
import com.garlerio.analytics.web2.ResultCallback;

final class LoginCallback implements ResultCallback {

    final LoginActivity activity;

    LoginCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess() {
        // Either way the login screen finishes below; only the tutorial launch depends on
        // initialized.
        if (activity.initialized) {
            Intent loginToTutorial = new Intent(activity, TutorialActivityPager.class);
            activity.startActivity(loginToTutorial);
        }
        activity.progressDialog.dismiss();
        // This callback saves credentials only here, after success, so a failed attempt leaves
        // stored ones as they were.
        LoginActivity.saveCredentials(activity.domain, activity.password);
        activity.finish();
    }

    @Override
    public final void onError(Object response) {
        // ClearPasswordRunnable reaches the password field through this callback's activity field,
        // which is why that field is package-visible.
        activity.backgroundHandler.post(new ClearPasswordRunnable(this));

        boolean dialogDisplayed = false;
        ResponseCode resp = (ResponseCode) response;

        if (resp.getCode() == 403) {
            activity.attemptCount++;
            // Example: the third 403 makes attemptCount 3, so the count is reset and the err_403
            // text is shown; the first and second 403 get the generic message below.
            if (activity.attemptCount == 3) {
                LoginActivity.resetAttemptCount(activity);
                LoginActivity.postMessage(activity, ResponseCode.getErrorTitle(activity, resp),
                        activity.getResources().getString(R.string.err_403));
                dialogDisplayed = true;
            }
        }

        // Ensures exactly one message is posted for each error.
        if (!dialogDisplayed) {
            LoginActivity.postMessage(activity, ResponseCode.getErrorTitle(activity, resp),
                    ResponseCode.getErrorMessage(activity, resp));
        }

        activity.progressDialog.dismiss();
    }
}
