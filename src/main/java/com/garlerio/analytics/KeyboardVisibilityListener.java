package com.garlerio.analytics;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Hides the header bar when the visible window no longer reaches the bottom of the login button,
 * such as when the keyboard covers it.
 */
final class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private LoginActivity activity;
    private View view;

    KeyboardVisibilityListener(LoginActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void onGlobalLayout() {
        final Rect r = new Rect();
        //r will be populated with the coordinates of your view that area still visible.
        view.getWindowVisibleDisplayFrame(r);

        view.getRootView().getHeight();

        // The button's screen position is read only until buttonLocationRead is set, so later
        // layouts compare against that first reading.
        if (!activity.buttonLocationRead) {
            activity.loginStartButton.getLocationOnScreen(activity.locationBuffer);
            LoginActivity.markButtonLocationRead(activity);
        }

        // Example: button top at y=900, height 100, and a visible bottom at 950 give 1000 > 950,
        // so the header is hidden.
        if (activity.locationBuffer[1] + activity.loginStartButton.getHeight() > r.bottom) {
            activity.findViewById(R.id.loginHeaderBar).setVisibility(View.GONE);
        } else {
            activity.findViewById(R.id.loginHeaderBar).setVisibility(View.VISIBLE);
        }
    }
}
