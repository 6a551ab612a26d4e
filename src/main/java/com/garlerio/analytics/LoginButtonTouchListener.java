package com.garlerio.analytics;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Swaps the start button's background to follow the finger and starts a login when it lifts inside
 * the button.
 */
final class LoginButtonTouchListener implements View.OnTouchListener {

    private LoginActivity activity;

    LoginButtonTouchListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent ev) {
        // The background is set on login_start_button, while the bounds come from v, the view the
        // listener is attached to, in its own coordinates as the event's.
        final RelativeLayout startButton = (RelativeLayout) activity.findViewById(R.id.login_start_button);
        final int startButtonBottom = v.getHeight();
        final int startButtonLeft = 0;
        final int startButtonRight = v.getWidth();
        final int startButtonTop = 0;
        final int pointerX = (int) ev.getX();
        final int pointerY = (int) ev.getY();
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            startButton.setBackgroundResource(R.drawable.login_button_bg_pressed);
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            startButton.setBackgroundResource(R.drawable.login_button_bg);
            // On release, a login starts only if the pointer is between 0 and the bottom edge;
            // on tablets the horizontal check is skipped.
            if (pointerY < startButtonBottom && pointerY > 0 && (activity.isTablet || (pointerX > startButtonLeft && pointerX < startButtonRight))) {
                activity.attemptLogin();
            }
        } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
            startButton.setBackgroundResource(R.drawable.login_button_bg);
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // While moving, the pressed look stays only inside the top and bottom edges and,
            // unless full width, the left and right edges.
            if (pointerY < startButtonBottom && pointerY > startButtonTop && (activity.isTablet || (pointerX > startButtonLeft && pointerX < startButtonRight))) {
                    startButton.setBackgroundResource(R.drawable.login_button_bg_pressed);
            } else {
                startButton.setBackgroundResource(R.drawable.login_button_bg);
            }
        }
        // Returning false lets the view's own touch handling run; further events reach this
        // listener only if that handling takes ACTION_DOWN.
        return false;
    }

}
