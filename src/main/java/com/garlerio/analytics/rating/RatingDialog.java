/*
 * Builds the rate-this-app dialog in two variants and wires each button to a listener that acts on
 * the shared rating model or closes the dialog. The one-argument form offers rate and reset
 * buttons. The form taking a byte also sets the settings flag and adds a neutral button that only
 * dismisses.
 */
package com.garlerio.analytics.rating;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;

import com.garlerio.analytics.CustomDialog;
import com.garlerio.analytics.R;

public final class RatingDialog extends CustomDialog {

    /**
     * Package-visible so the click listeners in this package can reach the singleton model through
     * the dialog.
     */
    RatingModel ratingModel;
    private boolean settingsOption;

    Context context;

    public RatingDialog(Context context) {
        super(context, R.string.rateThisApp_title, R.string.rateThisApp_text);
        // Back presses and outside touches cannot close it, so the user has to pick one of the
        // buttons.
        setCancelable(false);

        this.context = context;
        ratingModel = RatingModel.getInstance();

        final Resources res = getContext().getResources();
        setButton(DialogInterface.BUTTON_POSITIVE, res.getString(R.string.rateThisApp_rate_button_text), new RateOnClickListener(this));
        setButton(DialogInterface.BUTTON_NEGATIVE, res.getString(R.string.rateThisApp_cancel_button_text), new ResetRatingOnClickListener(this));
    }

    /**
     * The byte's value is never read; choosing this overload is what sets the settings flag to
     * true.
     */
    public RatingDialog(Context context, byte settingsOption) {
        super(context, R.string.rateThisApp_title, R.string.rateThisApp_text);
        setCancelable(false);

        this.settingsOption = true;

        this.context = context;
        ratingModel = RatingModel.getInstance();

        final Resources res = getContext().getResources();
        setButton(DialogInterface.BUTTON_POSITIVE, res.getString(R.string.rateThisApp_rate_button_text), new SettingsRateOnClickListener(this));
        setButton(DialogInterface.BUTTON_NEGATIVE, res.getString(R.string.rateThisApp_cancel_button_text), new CancelRatingOnClickListener(this));
        setButton(DialogInterface.BUTTON_NEUTRAL, res.getString(R.string.rateThisApp_settings_cancel_button_text), new DismissOnClickListener());
    }

    public final boolean hasSettingsOption() {
        return this.settingsOption;
    }
}
