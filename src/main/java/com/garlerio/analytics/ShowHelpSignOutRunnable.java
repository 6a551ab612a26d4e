/*
 * Deferred action holding a HelpActivity; when run it shows the signOutDialog already stored on
 * that activity and creates nothing.
 */
package com.garlerio.analytics;

/**
 * Shows the activity's sign-out dialog. Post it to the UI thread, since it touches views.
 */
final class ShowHelpSignOutRunnable implements Runnable {
    private HelpActivity activity;

    ShowHelpSignOutRunnable(HelpActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.signOutDialog.show();
    }

}
