package com.garlerio.analytics.charts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlerio.analytics.NumberFormats;
import com.garlerio.analytics.R;
import com.garlerio.analytics.charts.data.ChartItem;

import java.util.List;

/**
 * Builds pie list rows, using the owning chart's typefaces, caption text and chart type.
 */
final class PieListAdapter extends BaseAdapter {
    private final Context context;
    private List         items;
    private NumericPieChartView chart;

    public PieListAdapter(NumericPieChartView chart, final Context context, final List popular) {
        super();
        this.chart = chart;
        this.context = context;
        this.items = popular;
    }

    @Override
    public final int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public final Object getItem(final int i) {
        return items != null ? (ChartItem) items.get(i) : null;
    }

    @Override
    public final long getItemId(final int i) {
        return 0L;
    }

    @Override
    public final View getView(final int i, final View view, final ViewGroup viewGroup) {
        View v = view;
        if (v == null) {
            v = View.inflate(context, R.layout.piechart_list_item, null);
        }

        // A null entry leaves the row view exactly as it was inflated or recycled.
        final ChartItem item = (ChartItem) items.get(i);

        if (item != null) {
            final TextView title = (TextView) v.findViewById(R.id.pie_list_item_title);
            title.setTypeface(this.chart.regularTypeface);
            final TextView visits = (TextView) v.findViewById(R.id.pie_list_item_visits);
            visits.setTypeface(this.chart.regularTypeface);
            final TextView percent = (TextView) v.findViewById(R.id.pie_list_item_percent);
            percent.setTypeface(this.chart.mediumTypeface);
            final ImageView image = (ImageView) v.findViewById(R.id.pie_list_item_arrow);

            // There are three row kinds: isOthers is the "others" row, enabled is a link showing its
            // shortened URL, and anything else is a traffic origin named by its origin type. A
            // recycled origin row gets its arrow and the title's default colour back first.
            image.setVisibility(View.VISIBLE);
            title.setTextColor(visits.getTextColors());
            if (item.isOthers()) {
                title.setText(context.getResources().getString(R.string.chart_popular_others_title));
                image.setAlpha(85);
            } else {
                if (item.getEnabled()) {
                    title.setText(NumericPieChartView.getPathFromUrl(item.getUrl()));
                    image.setAlpha(85);
                } else {
                    String str = "";
                    if (item.getOriginType() == 1) {
                        str = context.getResources().getString(R.string.chart_traffic_origin_direct);
                    } else if (item.getOriginType() == 2) {
                        str = context.getResources().getString(R.string.chart_traffic_origin_referred);
                    } else if (item.getOriginType() == 3) {
                        str = context.getResources().getString(R.string.chart_traffic_origin_search);
                    }
                    // An empty str means the origin type is not 1, 2 or 3, so the entry's own label
                    // is shown.
                    title.setText(str.compareTo("") == 0 ? item.getLabel() : str);
                    title.setTextColor(this.chart.getResources().getColor(R.color.custom_dark_grey));
                    image.setVisibility(View.GONE);
                }
            }
            // The score is truncated to an int. For example, 12.7 shows as "12 " followed by the
            // chart's infoText.
            visits.setText((int) item.getScore() + " " + this.chart.infoText);
            percent.setText(NumberFormats.decimalFormat.format(item.getTotal()) + "%");
            // Row backgrounds are set here only when the chart type is 2.
            if (this.chart.chartType == 2) {
                if (item.isOthers()) {
                    v.setBackgroundDrawable(this.chart.getResources().getDrawable(R.drawable.custom_list_item_others_selector));
                } else {
                    v.setBackgroundDrawable(this.chart.getResources().getDrawable(R.drawable.custom_list_item_selector));
                }
            }
        }
        return v;
    }

    
}
