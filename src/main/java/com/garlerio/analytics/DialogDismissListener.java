package com.garlerio.analytics;

import android.content.DialogInterface;

/**
 * A class with default behavior of dismissing a dialog.
 * 
 */
final class DialogDismissListener implements DialogInterface.OnClickListener {
	/**
	 * Default used by setButton for a null listener. It only closes the dialog.
	 */
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}

}
