/*
 * Supplies rows for a list under a line graph, one per data point, each showing the point's date
 * and value. The constructor copies the given series into a new ChartData in reverse order and
 * drops points whose value is -1, so row 0 is the last usable point of the input. Rows report
 * themselves as not enabled, so they can't be selected.
 */
package com.garlerio.analytics.charts;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlerio.analytics.NumberFormats;
import com.garlerio.analytics.R;
import com.garlerio.analytics.web.model.report.ChartData;
import com.garlerio.analytics.web.model.report.ChartDataPoint;
import com.garlerio.analytics.util.Logger;

public final class LineChartAdapter extends BaseAdapter {
    private Context    context;
    private NumericLineGraphView graph;
    private ChartData  series;
    private Typeface regularTypeface;
    private Typeface lightTypeface;

    public LineChartAdapter(final NumericLineGraphView graph, final Context context, final ChartData series) {
        super();
        this.graph = graph;
        this.context = context;
        // Points are added to this new ChartData, not the caller's series. Example: values [5, -1,
        // 7] become rows [7, 5].
        this.series = new ChartData();
        int i = 0;
        // Copy the points in reverse order, skipping those without a value (-1)
        for (i = series.getPoints().size() - 1; i >= 0; i--) {
            final ChartDataPoint point = (ChartDataPoint) series.getPoints().get(i);
            if (point.getValue() != -1) {
                this.series.addPoint(point);
            }
        }
        // Both typefaces are loaded once here from the app's font assets and reused for every row.
        regularTypeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/roboto/Roboto-Regular.ttf");
        lightTypeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/roboto/Roboto-Light.ttf");
    }

    @Override
    public final int getCount() {
        int count = 0;
        if (this.series != null && this.series.getPoints() != null) {
            count = series.getPoints().size();
        }
        return count;
    }

    @Override
    public final Object getItem(final int i) {
        Object item = null;
        // Index -1 and indexes at or past the size return null instead of throwing.
        if (this.series != null && this.series.getPoints() != null && series.getPoints().size() > i && i != -1) {
            new StringBuilder("NumericLineCharView i : ").append(i).append(" | size : ").append(series.getPoints().size());
            Logger.e();
            item = series.getPoints().get(i);
        }
        return item;
    }

    @Override
    public final long getItemId(final int i) {
        // Every row reports id 0, so ids don't identify points.
        return 0L;
    }

    @Override
    public final View getView(final int i, final View view, final ViewGroup viewGroup) {
        View v = view;
        if (v == null) {
            v = View.inflate(context, R.layout.line_chart_list_item_layout, null);
        }
        // There is no bounds check here, so positions must stay below getCount.
        if (series != null) {
            final ChartDataPoint item = (ChartDataPoint) series.getPoints().get(i);
            final TextView title = (TextView) v.findViewById(R.id.line_chart_list_item_timestamp);
            final TextView count = (TextView) v.findViewById(R.id.line_chart_list_item_count);
            final View sep = v.findViewById(R.id.line_chart_list_separator);

            title.setTypeface(regularTypeface);
            count.setTypeface(lightTypeface);

            // The timestamp is read as milliseconds and shown as a date with year, without a time.
            title.setText(DateUtils.formatDateTime(context, item.getTimestamp(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
            count.setText(NumberFormats.decimalFormat.format(item.getValue()));
            // Only the last row hides its separator, so no line trails the list.
            if (i == series.getPoints().size() - 1) {
                sep.setVisibility(View.GONE);
            } else {
                sep.setVisibility(View.VISIBLE);
            }
        }
        // The selector background is set on every call, including recycled views.
        v.setBackgroundDrawable(graph.getResources().getDrawable(R.drawable.custom_list_item_selector));
        return v;
    }

    @Override
    public final boolean isEnabled(final int position) {
        return false;
    }
}
