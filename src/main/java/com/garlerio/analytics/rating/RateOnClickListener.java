/*
 * A dialog button handler that switches off further rating prompts through the dialog's model,
 * then starts a view intent for the store page built from the context's package name.
 */
package com.garlerio.analytics.rating;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * "Rate": stops further rating prompts and opens the app's page in the store.
 */
class RateOnClickListener implements DialogInterface.OnClickListener {

    private RatingDialog dialog;

    RateOnClickListener(RatingDialog ratingDialog) {
        dialog = ratingDialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Rating is disabled before the activity starts, so the prompt stays off even if no
        // installed app handles the market scheme.
        dialog.ratingModel.disableRating();
        dialog.context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + dialog.context.getPackageName())));
    }
}
