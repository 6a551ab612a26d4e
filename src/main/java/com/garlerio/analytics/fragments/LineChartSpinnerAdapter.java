/*
 * Spinner adapter over a fixed string array that renders each entry with the platform's spinner
 * layouts. Rows of the open dropdown use the fragment's regular typeface, and the closed spinner's
 * selected item uses its bold typeface. The metrics_row layout passed to the superclass is not
 * inflated by either override, since both build their own rows.
 */
package com.garlerio.analytics.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garlerio.analytics.R;

final class LineChartSpinnerAdapter extends ArrayAdapter<String> {

	private LineChartFragment fragment;
	private final Context context;
	private final String[] items;

	public LineChartSpinnerAdapter(LineChartFragment fragment, Context context, String[] values) {
		super(context, R.layout.metrics_row, values);
		this.fragment = fragment;
		this.context = context;
		this.items = values;
	}
	
	@Override
	public final View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row into parent without attaching it and ignores convertView;
		// position indexes items directly and must be below its length.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
		TextView textView = (TextView) rowView.findViewById(android.R.id.text1);
		textView.setText(items[position]);
		textView.setTypeface(this.fragment.regularTypeface);
		return rowView;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Same as the dropdown row except for the layout and the bold typeface, which marks the
		// value shown while the spinner is closed.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
		TextView textView = (TextView) rowView.findViewById(android.R.id.text1);
		textView.setText(items[position]);
		textView.setTypeface(this.fragment.boldTypeface);
		return rowView;
	}
}
