/*
 * Adds no behaviour, so a click runs RateOnClickListener's onClick: rating is disabled and the
 * store page opens.
 */
package com.garlerio.analytics.rating;

/**
 * "Rate" of the dialog opened from the settings; does the same as the automatic prompt's.
 */
final class SettingsRateOnClickListener extends RateOnClickListener {

    SettingsRateOnClickListener(RatingDialog ratingDialog) {
        super(ratingDialog);
    }
}
