/*
 * Settings row that inflates a checkbox layout into itself, shows an overlay while it is pressed,
 * and flips its checkbox when the touch is released. Subclasses supply onItemClicked, which runs
 * right after the flip. The title and description setters return the row so calls can be chained,
 * and each one loads the Roboto Regular font from assets again. In onMeasure the overlay is
 * resized to the row's current size, so the pressed highlight covers the whole row.
 */
package com.garlerio.analytics;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Abstract, so each use must subclass it and implement onItemClicked.
 */
public abstract class SettingsCheckboxElement extends LinearLayout {

	private Context context;

	private View overlayView;

	private CheckBox checkBox;

	public SettingsCheckboxElement(Context context) {
		this(context, null);
	}

	public SettingsCheckboxElement(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// The inflated layout must contain checkbox, overlayView, title and description views,
		// which the constructor and setters look up by id.
		View.inflate(this.context, R.layout.settings_checkbox_item, this);

		checkBox = (CheckBox) findViewById(R.id.checkbox);
		overlayView = findViewById(R.id.overlayView);
	}

	public final SettingsCheckboxElement setTitle(final int title) {
		((TextView) findViewById(R.id.title)).setText(title);
		((TextView) findViewById(R.id.title)).setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/roboto/Roboto-Regular.ttf"));
		return this;
	}

	public final SettingsCheckboxElement setChecked(boolean isChecked) {
		checkBox.setChecked(isChecked);
		return this;
	}

	public final boolean isChecked() {
		return checkBox.isChecked();
	}

	public final SettingsCheckboxElement setDescription(int description) {
		((TextView) findViewById(R.id.description)).setText(description);
		((TextView) findViewById(R.id.description)).setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/roboto/Roboto-Regular.ttf"));
		return this;
	}

	/**
	 * Called on every release, after the checkbox has been flipped.
	 */
	public abstract void onItemClicked();

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getWidth();
		int height = getHeight();
		// getWidth and getHeight are 0 before the first layout pass, so the overlay is sized from
		// the second measure on, using the size from the last layout.
		if (width != 0 && height != 0) {
			ViewGroup.LayoutParams layoutParams = overlayView.getLayoutParams();
			layoutParams.height = height;
			layoutParams.width = width;
			overlayView.setLayoutParams(layoutParams);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				overlayView.setVisibility(View.VISIBLE);
				break;
			case MotionEvent.ACTION_UP:
				overlayView.setVisibility(View.INVISIBLE);
				// The flip comes before onItemClicked, so the callback reads the new state through
				// isChecked.
				checkBox.setChecked(!checkBox.isChecked());
				onItemClicked();
				break;
			case MotionEvent.ACTION_CANCEL:
				overlayView.setVisibility(View.INVISIBLE);
				break;
		}
		// Returning true claims the whole gesture, so ACTION_UP and ACTION_CANCEL reach this view
		// after its ACTION_DOWN.
		return true;
	}
}
