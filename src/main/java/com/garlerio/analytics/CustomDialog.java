package com.garlerio.analytics;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/*
 *  A Custom dialog class that implements the Dialog layout, its title and content.
 *  It uses the custom_dialog_layout.xml file for its title, content and buttons.
 *
 */

public class CustomDialog extends Dialog {
	private TextView titleView;
	private TextView contentView;
	private View buttonsSeparator;
	private View contentButtonsSeparator;
	private Context context;
	Button positiveButton;
	Button negativeButton;
	private View.OnClickListener buttonClickListener;

	/*
	 * The custom font of the title, content and buttons
	 */
	private Typeface typeface;

	OnClickListener positiveListener;
	OnClickListener negativeListener;

	/**
	 * Class Constructior: creates a dialog which implements a custom layout. It
	 * presets the title and content and sets listeners on the buttons
	 * 
	 * @param apContext
	 *            The activity parent
	 * @param apTitleID
	 *            The resource id of the title string
	 * @param apBodyID
	 *            The resource id of the content string
	 */

	public CustomDialog(final Context apContext, final int apTitleID,
			final int apBodyID) {
		// Resolves both string resources and delegates. An unknown id throws
		// Resources.NotFoundException here.
		this(apContext, apContext.getResources().getString(apTitleID),
				apContext.getResources().getString(apBodyID));
	}

	/**
	 * Class Constructior: creates a dialog which implements a custom layout. It
	 * presets the title and content and sets listeners on the buttons
	 * 
	 * @param apContext
	 *            The activity parent
	 * @param aTitle
	 *            The string title
	 * @param aContent
	 *            The string content
	 */

	public CustomDialog(final Context apContext, final CharSequence aTitle,
			final CharSequence aContent) {
		super(apContext);
		context = apContext;

		// The layout has to be set before any findViewById below, which would otherwise return
		// null.
		setContentView(R.layout.custom_dialog_layout);

		buttonClickListener = new CustomDialogClickListener(this);

		// The Roboto Regular asset is loaded for every instance and applied to the title, content
		// and both buttons.
		typeface = Typeface.createFromAsset(context.getAssets(),
				"fonts/roboto/Roboto-Regular.ttf");

		// Hides the platform title view, if the window provides one, so only the custom title is
		// visible.
		titleView = (TextView) findViewById(android.R.id.title);
		if (titleView != null) {
			titleView.setVisibility(View.GONE);
		}

		// titleView now points at the custom title, which both setTitle overrides write to.
		titleView = (TextView) findViewById(R.id.titleTextView);
		titleView.setTypeface(typeface);
		titleView.setText(aTitle);

		contentView = (TextView) findViewById(R.id.contentTextView);
		contentView.setTypeface(typeface);
		contentView.setText(aContent);

		positiveButton = (Button) findViewById(R.id.positive_button);

		positiveButton.setTypeface(typeface);
		// Both buttons share one listener, which tells them apart by view id.
		positiveButton.setOnClickListener(buttonClickListener);

		negativeButton = (Button) findViewById(R.id.negative_button);
		negativeButton.setTypeface(typeface);

		negativeButton.setOnClickListener(buttonClickListener);
		contentButtonsSeparator = findViewById(R.id.content_buttons_separator);

		buttonsSeparator = findViewById(R.id.buttons_separator);

	}

	/**
	 * A similar method to the one from AlertDialog.setButton(). It sets a text
	 * label and a listener behaviour to be implemented on button press
	 * 
	 * @param aButtonType
	 *            The type of the button
	 * @param aButtonContent
	 *            The text displayed on the button
	 * @param aListener
	 *            The listener of the button.
	 */
	public final void setButton(final int aButtonType,
			final CharSequence aButtonContent,
			final DialogInterface.OnClickListener aListener) {

		DialogInterface.OnClickListener listener;

		// A null listener is replaced by one that only dismisses, so every button set here has a
		// listener.
		if (aListener == null) {
			listener = new DialogDismissListener();
		}
		else {
			listener = aListener;
		}

		// Any other button type changes no button but still updates the separators.
		switch (aButtonType) {
		case DialogInterface.BUTTON_POSITIVE:
			positiveButton.setText(aButtonContent);
			positiveListener = listener;
			positiveButton.setVisibility(View.VISIBLE);
			break;

		case DialogInterface.BUTTON_NEGATIVE:
		// NEUTRAL shares the negative button, so a later call for either type overwrites the
		// other's text and listener.
		case DialogInterface.BUTTON_NEUTRAL:
			negativeButton.setText(aButtonContent);
			negativeListener = listener;
			negativeButton.setVisibility(View.VISIBLE);
			break;
		}

		// The content separator shows once either button has a listener.
		if (positiveListener == null && negativeListener == null) {
			contentButtonsSeparator.setVisibility(View.INVISIBLE);
		}
		else {
			contentButtonsSeparator.setVisibility(View.VISIBLE);
		}

		// The separator between the buttons shows only when both have listeners.
		if (positiveListener != null && negativeListener != null) {
			buttonsSeparator.setVisibility(View.VISIBLE);
		}
		else {
			buttonsSeparator.setVisibility(View.GONE);
		}

	}

	/**
	 * A similar method to the one from AlertDialog.setButton(). It sets a text
	 * label and a listener behaviour to be implemented on button press
	 * 
	 * @param aButtonType
	 *            The type of the button
	 * @param aButtonStringId
	 *            The id of the string
	 * @param aListener
	 *            The listener of the button.
	 */
	public final void setButton(final int aButtonType,
			final int aButtonStringId,
			final DialogInterface.OnClickListener aListener) {
		// getText keeps any styling in the string resource.
		setButton(aButtonType, context.getText(aButtonStringId), aListener);
	}

	/**
	 * A similar method to the one from Dialog.setTitle()
	 * 
	 * @param aResId
	 *            The id of the title of the dialog
	 */
	@Override
	public void setTitle(final int aResId) {
		// Writes to the custom title view instead of the window title.
		titleView.setText(aResId);
	}

	/**
	 * A similar method to the one from Dialog.setTitle()
	 * 
	 * @param aTitle
	 *            The string of the title of the dialog
	 */
	@Override
	public void setTitle(final CharSequence aTitle) {
		titleView.setText(aTitle);
	}
}
