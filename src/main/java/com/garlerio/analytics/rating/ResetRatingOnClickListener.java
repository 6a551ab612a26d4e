/*
 * When the negative button of the standard rating dialog is pressed, clears the rating progress so
 * visit and interaction counting start over.
 */
package com.garlerio.analytics.rating;

import android.content.DialogInterface;

final class ResetRatingOnClickListener implements DialogInterface.OnClickListener {

    private RatingDialog dialog;

    ResetRatingOnClickListener(RatingDialog ratingDialog) {
        dialog = ratingDialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialog.ratingModel.resetRating();
    }
}
