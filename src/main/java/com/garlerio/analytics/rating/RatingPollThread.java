/*
 * A background thread that checks up to 60 times, once a second, whether RatingManager has any
 * listener. The first check that finds one notifies the listeners and ends the thread. An
 * interrupt ends it without notifying, and 60 empty checks end it silently.
 */
package com.garlerio.analytics.rating;

/**
 * Waits, for a minute at most, until a screen is in front to show the rating prompt, and then
 * tells it once.
 */
final class RatingPollThread extends Thread {

    private static final int POLL_COUNT = 60;
    private static final long POLL_INTERVAL_MS = 1000;

    @Override
    public final void run() {
        for (int i = 0; i < POLL_COUNT; i++) {
            try {
                Thread.sleep(POLL_INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
            // The check comes after the sleep, so the earliest notification is one second after
            // start and the last check is at about 60 seconds.
            if (!RatingManager.listeners.isEmpty()) {
                RatingManager.notifyListeners();
                return;
            }
        }
    }
}
