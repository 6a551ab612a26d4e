/*
 * Handles taps on pie list rows. The tapped position is looked up in the chart's entries, or in
 * otherEntries in alternate mode. Enabled rows open their URL, through the menu listener's tab 9
 * when menuEnabled is set or a web view activity otherwise; the disabled others row swaps the list
 * to otherEntries and marks the chart expanded.
 */
package com.garlerio.analytics.charts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.garlerio.analytics.charts.data.ChartItem;
import com.garlerio.analytics.web.AnalyticsWebView;

import java.util.List;

final class PieListItemClickListener implements AdapterView.OnItemClickListener {
    private NumericPieChartView chart;
    private boolean alternate = false;
    
    PieListItemClickListener(final NumericPieChartView nChart){
        this.chart = nChart;
        alternate = false;
    }
    
    /**
     * Keeps alternate and the chart's expanded state in step; the constructor sets only the field
     * and leaves the chart's state as it is.
     */
    public final void setAlternate(final boolean arg){
        alternate = arg;
        chart.setExpanded(arg);
    }
    
    public final boolean getAlternate(){
        return alternate;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        parent.getItemAtPosition(position).toString();
        List<ChartItem> shownEntries;

        // The position indexes the list this listener was installed for, so alternate has to match
        // which entries the chart shows.
        if (alternate) {
            shownEntries = chart.otherEntries;
        } else {
            shownEntries = chart.entries;
        }

        if (shownEntries != null) {
            final ChartItem popularItem = shownEntries.get(position);
            if (popularItem.getEnabled()) {
                if (chart.menuEnabled) {
                    final Bundle b = new Bundle();
                    b.putString("page_url", popularItem.getUrl());
                    b.putString("page_title", popularItem.getLabel());
                    b.putString("page_name", "pie_web_view");
                    // state_normal is false while the chart is expanded, which setAlternate(true)
                    // turns on when otherEntries are shown.
                    if(this.chart.isExpanded()){
                        b.putBoolean("state_normal", false);
                    }
                    else{
                        b.putBoolean("state_normal", true);
                    }
                    chart.menuListener.onTabSelected(9, b);
                } else {
                    final Intent intent = new Intent(chart.context, AnalyticsWebView.class);
                    intent.putExtra("page_url", popularItem.getUrl());
                    intent.putExtra("page_title", popularItem.getLabel());
                    chart.context.startActivity(intent);
                }
            } else {
                // A disabled entry marked as others is the grouped "others" row. Tapping it shows
                // otherEntries and installs a fresh listener in alternate mode, which also expands
                // the chart.
                if (popularItem.isOthers() && chart.otherEntries != null) {
                    chart.setEntries(chart.otherEntries);
                    chart.clickListener = new PieListItemClickListener(chart);
                    chart.clickListener.setAlternate(true);
                    chart.setOnItemClickListener(chart.clickListener);
                }
            }
        }
    }

}
