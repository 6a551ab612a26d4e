/*
 * Passes the end of an item's animation on to the item's listener, and does nothing when no
 * listener is set. Start and repeat events are ignored.
 */
package com.garlerio.analytics;

import android.view.animation.Animation;

final class ItemAnimationListener implements Animation.AnimationListener {
    private DashElementItem item;

    ItemAnimationListener(DashElementItem item) {
        this.item = item;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        if (this.item.listener != null) {
            this.item.listener.onItemAnimationEnd(this.item);
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
