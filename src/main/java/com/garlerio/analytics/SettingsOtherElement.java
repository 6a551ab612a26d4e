/*
 * Settings row with a title and an icon that inflates its own layout, shows an overlay while it is
 * pressed, and calls the subclass's onItemClicked when the touch is released. It has no checked
 * state; a release only hides the overlay and runs the callback. setTitle and setIcon return the
 * row for chaining, and setTitle loads the Roboto Regular font from assets on each call.
 */
package com.garlerio.analytics;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Abstract, so each use must subclass it and implement onItemClicked.
 */
public abstract class SettingsOtherElement extends LinearLayout{

    private Context context;

    private View overlayView;

    public SettingsOtherElement(Context context) {
        this(context, null);
    }

    public SettingsOtherElement(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The layout must contain overlayView, title and image_button views, which the constructor
        // and setters look up by id.
        View.inflate(this.context, R.layout.settings_other_element, this);
        overlayView = findViewById(R.id.overlayView);
    }

    public final SettingsOtherElement setTitle(final int title) {
        ((TextView) findViewById(R.id.title)).setText(title);
        ((TextView) findViewById(R.id.title)).setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/roboto/Roboto-Regular.ttf"));
        return this;
    }

    public abstract void onItemClicked();

    /**
     * Takes a drawable resource id and loads it through the row's resources.
     */
    public final SettingsOtherElement setIcon(int resourceId) {
        ((ImageView) findViewById(R.id.image_button)).setImageDrawable(getResources().getDrawable(resourceId));
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getWidth();
        int height = getHeight();
        // Width and height are 0 before the first layout, so the overlay only takes the row's size
        // from the second measure on.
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
                // Runs on every ACTION_UP, wherever the finger is lifted.
                onItemClicked();
                break;
            case MotionEvent.ACTION_CANCEL:
                overlayView.setVisibility(View.INVISIBLE);
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view after ACTION_DOWN.
        return true;
    }

}
