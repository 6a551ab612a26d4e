/*
 * Dialog button handler that only dismisses the dialog, leaving custom mode and every setting
 * untouched.
 */
package com.garlerio.analytics;

import android.content.DialogInterface;

/**
 * Closes the dialog whichever button was pressed; the button index is ignored.
 */
final class CustomModeCancelListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(final DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
