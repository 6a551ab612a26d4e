package com.garlerio.analytics.rating;

/**
 * Listener that is told when the rating dialog may be shown to the user
 */
public interface RatingListener {

    /**
     * Called on whatever thread calls RatingManager.notifyListeners.
     */
    void onRatingReady();
}
