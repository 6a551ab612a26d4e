/*
 * Closes the dialog when its neutral button is pressed, leaving the rating state untouched.
 */
package com.garlerio.analytics.rating;

import android.content.DialogInterface;

final class DismissOnClickListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int i) {
        dialogInterface.dismiss();
    }
}
