/*
 * Clears the login screen's password field when run, reaching the field through the activity held
 * by the given login callback.
 */
package com.garlerio.analytics;

final class ClearPasswordRunnable implements Runnable {

    private LoginCallback callback;

    ClearPasswordRunnable(LoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        callback.activity.passwordEdit.setText("");
    }
}
