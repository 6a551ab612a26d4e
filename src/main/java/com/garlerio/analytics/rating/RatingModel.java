/*
 * Decides when the user qualifies for a rating prompt by keeping visit timestamps from the last 30
 * days and line and pie chart interaction flags, and writes each change to app preferences. When
 * rating is enabled, at least 10 visits are stored and both charts were interacted with,
 * checkSatisfiedConditions asks RatingManager to notify listeners. The state is loaded once, in
 * the singleton's constructor. After disableRating, recordVisit, resetRating and the interaction
 * setters do nothing, because each of them checks ratingEnabled first.
 */
package com.garlerio.analytics.rating;

import com.garlerio.analytics.AnalyticsApplication;
import com.garlerio.analytics.util.Logger;
import com.garlerio.analytics.preferences.AppPreferences;

import java.util.ArrayList;
import java.util.Date;

/**
 * This class holds all logic related to logging visits and interactions
 */
public final class RatingModel {

    private static RatingModel instance;


    private ArrayList visitTimestamps;

    private boolean ratingEnabled, lineChartInteracted, pieChartInteracted;


    private AppPreferences preferences = AnalyticsApplication.getInstance().getSettings();

    private RatingModel() {

        // If rating starts disabled, visitTimestamps stays null; every caller of code that reads
        // it checks ratingEnabled first.
        ratingEnabled = preferences.isRatingEnabled();

        if (ratingEnabled) {
            visitTimestamps = preferences.getRatingVisitTimestamps();

            // With no stored list, or one that did not deserialize to an ArrayList, counting
            // starts from an empty history.
            if (visitTimestamps == null)
                visitTimestamps = new ArrayList();


            lineChartInteracted = preferences.isRatingLineInteracted();

            pieChartInteracted = preferences.isRatingPieInteracted();

            new StringBuilder("RatingModel INIT: \n mIsRatingEnabled: ").append(ratingEnabled)
                    .append("\n mRatingVisitCounterList.size(): ").append(visitTimestamps.size())
                    .append("\n mDidInteractedWithLineChart: ").append(lineChartInteracted)
                    .append("\n mDidInteractedWithPieChart: ").append(pieChartInteracted);
            Logger.log();
        }
    }

    public static synchronized RatingModel getInstance() {
        if (instance == null)
            instance = new RatingModel();
        return instance;
    }


    private void saveVisitTimestamps(final ArrayList arrayList) {
        if (ratingEnabled) {
            visitTimestamps = arrayList;
            preferences.setRatingVisitTimestamps(visitTimestamps);
        }
    }

    /**
     * checkConditions false skips the condition check, which resetRating relies on.
     */
    private void setLineInteraction(final boolean interacted, final boolean checkConditions) {
        if (ratingEnabled) {
            lineChartInteracted = interacted;
            preferences.setRatingLineInteracted(interacted);

            if (checkConditions)
                checkSatisfiedConditions();

            Logger.log();
        }
    }

    private void checkSatisfiedConditions() {
        // Example: rating enabled, 10 stored visits and both flags true trigger a notification; 9
        // visits do not.
        final boolean conditionsSatisfied =
                ratingEnabled &&
                        visitTimestamps.size() >= 10 &&
                        lineChartInteracted &&
                        pieChartInteracted;

        if (conditionsSatisfied)
            RatingManager.notifyListeners();

        new StringBuilder("checkSatisfiedConditions: \n mIsRatingEnabled: ").append(ratingEnabled)
                .append("\n mRatingVisitCounterList.size(): ").append(visitTimestamps.size())
                .append("\n mDidInteractedWithLineChart: ").append(lineChartInteracted)
                .append("\n mDidInteractedWithPieChart: ").append(pieChartInteracted);
        Logger.log();
    }


    public final void setPieInteraction(final boolean interacted) {
        if (ratingEnabled) {
            pieChartInteracted = interacted;

            preferences.setRatingPieInteracted(interacted);

            Logger.log();
            checkSatisfiedConditions();

        }
    }



    /**
     * Only the flag is persisted. The stored timestamps and flags remain, but the constructor no
     * longer loads them.
     */
    public final void disableRating() {
        ratingEnabled = false;
        preferences.disableRating();

        Logger.log();
    }

    public final void onLineChartInteracted() {
        if(ratingEnabled)
            setLineInteraction(true, true);
    }

    public final void resetRating() {
        Logger.log();

        if(ratingEnabled) {
            // The line flag is cleared without a check; the pie setter then runs one, which cannot
            // notify because both flags are now false.
            setLineInteraction(false, false);
            setPieInteraction(false);

            // The empty list replaces the stored history, so the 10-visit count starts over.
            saveVisitTimestamps(new ArrayList());
        }
    }

    public final void recordVisit() {
        if (ratingEnabled && visitTimestamps != null) {

            if (visitTimestamps != null) {
                final long currentTimestamp = new Date().getTime();

                // drop visits older than 30 days (timestamps are in milliseconds)
                for (int i = 0; i < visitTimestamps.size(); i++) {
                    // Elements are the boxed Long values added below; any other type would throw a
                    // ClassCastException.
                    final long timestamp = (Long) visitTimestamps.get(i);

                    // 30 days is 2,592,000,000 ms, which exceeds the int maximum of 2,147,483,647,
                    // so the L suffix keeps the product in long arithmetic.
                    if ((currentTimestamp - timestamp) > (30 * 24 * 60 * 60 * 1000L)) {
                        visitTimestamps.remove(i);
                        // Stepping back keeps the element that shifted into slot i from being
                        // skipped.
                        i--;
                    }
                }
            }


            // Only 10 visits are recorded inside the window. At 9 entries a visit adds the tenth
            // without checking, so the first check comes on the next visit or on a chart
            // interaction.
            if (visitTimestamps.size() < 10) {
                visitTimestamps.add(new Date().getTime());

                Logger.log();
            }
            else
                checkSatisfiedConditions();

            // Persists the pruned and possibly extended list even when no entry was added.
            saveVisitTimestamps(visitTimestamps);
        }
    }
}
