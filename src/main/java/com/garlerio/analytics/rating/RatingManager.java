/*
 * Holds the registered rating listeners and, on notify, either calls each one or, when none are
 * registered, starts a RatingPollThread.
 */
package com.garlerio.analytics.rating;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Keeps the listeners that are told when the rating dialog may be shown
 */
public final class RatingManager {

    static LinkedList listeners = new LinkedList<>();

    public static void notifyListeners() {

        // With no listener registered, the notification is not dropped; a new poll thread is
        // started instead.
        if (listeners.size() == 0)
            new RatingPollThread().start();
        else {
            Iterator iterator = listeners.iterator();
            while (iterator.hasNext()) {
                RatingListener listener = (RatingListener) iterator.next();
                listener.onRatingReady();
            }
        }
    }


    public static void addListener(final RatingListener ratingListener) {
        if (listeners != null) {
            // Duplicate registrations are ignored, so each listener is called at most once per
            // notify.
            if (!listeners.contains(ratingListener))
                listeners.add(ratingListener);
        }
    }

    public static void removeListener(final RatingListener ratingListener) {
        if (listeners != null)
            listeners.remove(ratingListener);
    }
}
