package com.garlerio.analytics.fragments;

import android.os.AsyncTask;
import android.view.View;

import com.garlerio.analytics.R;
import com.garlerio.analytics.web2.BackendService;
import com.garlerio.analytics.web.model.Mandator;

/**
 * The load task AsyncTask used during the about fragment initialization.
 *
 */
final class AboutLoadTask extends AsyncTask {
	/**
	 * Reference to the about fragment.
	 */
	private AboutFragment fragment = null;

	/**
	 * Creates a new about load task.
	 * 
	 * @param fragment
	 *            The reference to the load in progress fragment.
	 */
	AboutLoadTask(AboutFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Returns an object containg the required information for load to be successfully
	 * performed.
	 * 
	 * @param args
	 *            Arguments expected by the logic. Not used.
	 * 
	 * @return The mandator url provider.
	 * 
	 * @see android.os.AsyncTask#doInBackground(Object[])
	 */
	protected final Object doInBackground(final Object[] args) {
		// Runs off the UI thread. The result may be null; onPostExecute then keeps the standard
		// layout and uses an empty company name.
		return BackendService.getInstance().getMandator();
	}

	/**
	 * Initialises about data: tablet layout flag, custom layout based on mandator country.
	 * 
	 * @param result
	 *            The mandator url provider object.
	 * 
	 * @see android.os.AsyncTask#onPostExecute(Object)
	 */
	protected final void onPostExecute(final Object result) {

		// Runs on the UI thread, so the fragment's views can be changed here. Only the GERMANY
		// code turns on the extra option five separator and option six rows.
		fragment.urlProvider = (Mandator) result;
		if ((fragment.urlProvider != null)
				&& (fragment.urlProvider.getCode().equals("GERMANY"))) {
			fragment.isGermanMandator = true;
		} else
			fragment.isGermanMandator = false;

		if (fragment.isGermanMandator){
			fragment.optionFiveSeparator.setVisibility(View.VISIBLE);
			fragment.optionSix.setVisibility(View.VISIBLE);
			fragment.optionSixSeparator.setVisibility(View.VISIBLE);
		}

		// While activity is null, the main text and company label are left unchanged.
		if (fragment.activity != null){
			String mandatorName = "";
			if (fragment.urlProvider != null)
				mandatorName = fragment.activity.getResources().getString(fragment.urlProvider.getCompanyNameResId());
			String mainText = fragment.activity.getResources().getString(R.string.about_main_text);
			// Every "%%" in the about text becomes the company name, e.g. "About %%" with company
			// "X" gives "About X"; with no mandator it gives "About ".
			mainText = mainText.replace("%%", mandatorName);
			fragment.mainText.setText(mainText);
			fragment.companyLabel.setText(mandatorName);
		}
	}
}
