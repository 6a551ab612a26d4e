/*
 * Inflates the chart layout as this fragment's view and keeps it in chartView, adding no listeners
 * or data of its own.
 */
package com.garlerio.analytics.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlerio.analytics.R;

public class ChartFragment extends Fragment {
	
	private View chartView;
	
	
	/**
	 * This public no-argument constructor lets the framework re-create the fragment.
	 */
	public ChartFragment(){
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        chartView = inflater.inflate(R.layout.chart_fragment_layout, container, false);

        return chartView;
    }
	
}
