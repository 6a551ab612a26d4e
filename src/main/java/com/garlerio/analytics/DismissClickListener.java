/*
 * Dialog button handler that closes the dialog on click, whichever button fired it.
 */
package com.garlerio.analytics;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
