/*
 * Opens help only for chart type 3, passing oof_type 1 either in a Bundle through the menu
 * listener's tab 5 when usesMenu is set, or as an Intent extra to HelpActivity otherwise; other
 * chart types ignore the click.
 */
package com.garlerio.analytics.charts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garlerio.analytics.HelpActivity;

final class HelpClickListener implements View.OnClickListener {
    private PieChartView chart;
    
    HelpClickListener(final PieChartView pieChart){
        this.chart = pieChart;
    }

    @Override
    public final void onClick(final View v) {
        if(chart.chartType == 3){
            if(chart.usesMenu){
                final Bundle b = new Bundle();
                b.putInt("oof_type", 1);
                chart.menuListener.onTabSelected(5, b);
            }else{
                final Intent intent = new Intent(chart.context, HelpActivity.class);
                intent.putExtra("oof_type", 1);
                chart.context.startActivity(intent);
            }
        }
    }
}
