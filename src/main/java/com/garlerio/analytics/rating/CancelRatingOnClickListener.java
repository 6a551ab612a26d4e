/*
 * When the negative button of the settings variant of the rating dialog is pressed, clears all
 * rating progress through the dialog's shared model.
 */
package com.garlerio.analytics.rating;

import android.content.DialogInterface;

final class CancelRatingOnClickListener implements DialogInterface.OnClickListener {

    private RatingDialog dialog;

    CancelRatingOnClickListener(RatingDialog ratingDialog) {
        dialog = ratingDialog;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int i) {
        dialog.ratingModel.resetRating();
    }
}
