/*
 * Routes a click on one of a CustomDialog's two buttons to the listener stored on that dialog,
 * then dismisses the dialog; a click from any other view does nothing.
 */
package com.garlerio.analytics;

import android.content.DialogInterface;
import android.view.View;

/**
 * Handles clicks on the positive and negative buttons of a
 * {@link CustomDialog}.
 * 
 */
final class CustomDialogClickListener implements View.OnClickListener {
	private CustomDialog dialog;

	CustomDialogClickListener(final CustomDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(final View v) {

		// Buttons are matched by view id, and the positive button is checked first.
		if (v.getId() == dialog.positiveButton.getId()) {
			if (dialog.positiveListener != null) {
				dialog.positiveListener.onClick(dialog,
						DialogInterface.BUTTON_POSITIVE);
			}
			dialog.dismiss();
		}
		else if (v.getId() == dialog.negativeButton.getId()) {
			dialog.negativeListener.onClick(dialog,
					DialogInterface.BUTTON_NEGATIVE);
			dialog.dismiss();
		}
	}

}
