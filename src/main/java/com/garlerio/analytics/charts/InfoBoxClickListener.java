/*
 * Handles taps on the info box's top label, reaching the chart through the InfoBoxUpdater that
 * installed it. Type 2 opens the selected slice's URL in the web view and type 3 opens help for
 * its origin type; each goes through the menu listener when usesMenu is set and starts an activity
 * otherwise, and other types do nothing.
 */
package com.garlerio.analytics.charts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garlerio.analytics.HelpActivity;
import com.garlerio.analytics.web.AnalyticsWebView;

final class InfoBoxClickListener implements View.OnClickListener {
    private InfoBoxUpdater updater;

    InfoBoxClickListener(final InfoBoxUpdater boxUpdater) {
        this.updater = boxUpdater;
    }

    @Override
    public final void onClick(final View v) {
        if (this.updater.chart.chartType == 2) {
            if (this.updater.chart.usesMenu) {
                final Bundle b = new Bundle();
                // selectedSlice is read when the tap happens, so this opens the slice selected
                // then, not the one shown when the listener was attached.
                b.putString("page_url", this.updater.chart.selectedSlice.getUrl());
                b.putString("page_title", this.updater.chart.selectedSlice.getLabel());
                b.putString("page_name", "pie_chart_web");
                b.putBoolean("state_normal", true);
                // Tab 9 with state_normal true matches the call the pie list makes for a link
                // while its chart is not expanded.
                this.updater.chart.menuListener.onTabSelected(9, b);
            } else {
                final Intent intent = new Intent(this.updater.chart.context, AnalyticsWebView.class);
                intent.putExtra("page_url", this.updater.chart.selectedSlice.getUrl());
                intent.putExtra("page_title", this.updater.chart.selectedSlice.getLabel());
                this.updater.chart.context.startActivity(intent);
            }
        } else {
            // Type 3 opens help, passing the slice's origin type as oof_type.
            if (this.updater.chart.chartType == 3) {
                if (this.updater.chart.usesMenu) {
                    final Bundle b = new Bundle();
                    b.putInt("oof_type", this.updater.chart.selectedSlice.getOriginType());
                    this.updater.chart.menuListener.onTabSelected(5, b);
                } else {
                    final Intent intent = new Intent(this.updater.chart.context, HelpActivity.class);
                    intent.putExtra("oof_type", this.updater.chart.selectedSlice.getOriginType());
                    this.updater.chart.context.startActivity(intent);
                }
            }
        }
    }
}
