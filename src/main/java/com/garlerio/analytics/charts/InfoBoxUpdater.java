/*
 * Refreshes the info box beside the pie from the chart's selectedSlice: the top label gets a name
 * line plus a link line, the middle the score with infoText, and the bottom the formatted total
 * with percentText. Its state lives in chart fields, so intro passes blank the box and set
 * needsRedraw, and the first pass after the intro rebuilds the text and fades the box in. Each
 * label is set again only when its cached label1Text, label2Text or label3Text differs from the
 * new text.
 */
package com.garlerio.analytics.charts;

import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.TextView;

import com.garlerio.analytics.NumberFormats;
import com.garlerio.analytics.R;

final class InfoBoxUpdater implements Runnable {
    /**
     * Package-visible so InfoBoxClickListener can reach the chart's selected slice, context and
     * menu listener.
     */
    final PieChartView chart;

    InfoBoxUpdater(final PieChartView pieChart) {
        this.chart = pieChart;
    }

    @Override
    public final void run() {
        // While the intro runs, the labels are cleared once. needsRedraw makes the next run
        // after the intro rebuild them.
        if (this.chart.introRunning) {
            // The animated flag limits clearing to the first intro pass, and it later triggers
            // the fade-in.
            if (!this.chart.animated) {
                this.chart.label1Text = "";
                this.chart.label2Text = "";
                this.chart.label3Text = "";
                this.chart.topLabel.setText("");
                this.chart.topLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                this.chart.midLabel.setText("");
                this.chart.bottomLabel.setText("");
                this.chart.container.setBackgroundColor(this.chart.whiteColor);
            }
            this.chart.animated = true;
            this.chart.needsRedraw = true;
        } else {
            // Nothing is rebuilt until needsRedraw is set, which the intro branch above does; a
            // slice with a null URL leaves needsRedraw set, so a later run tries again.
            if (this.chart.needsRedraw && this.chart.selectedSlice.getUrl() != null) {
                this.chart.container.setBackgroundColor(this.chart.selectedSlice.getColor());
                this.chart.needsRedraw = false;
                // Type 3 shows the arrow even for disabled slices because its box opens help
                // rather than a link.
                if (this.chart.selectedSlice.getEnabled() || this.chart.chartType == 3) {
                    this.chart.topLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.link_arrow, 0);
                } else {
                    this.chart.topLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }

                // The arrow's width is reserved even when no arrow is shown. Example: a 400 px
                // label with 16 px padding on each side and a 32 px arrow leaves 336 px for text.
                final int imageWidth = this.chart.context.getResources().getDrawable(R.drawable.link_arrow).getIntrinsicWidth();
                final float maxWidth = (float) this.chart.topLabel.getWidth() - (float) this.chart.topLabel.getPaddingLeft()
                                - (float) this.chart.topLabel.getPaddingRight() - (float) imageWidth;

                if (this.chart.selectedSlice.getLabel() != null && this.chart.selectedSlice.getLabel().length() != 0) {
                    final TextPaint textPaint = this.chart.topLabel.getPaint();
                    // The link line is measured at the link text size; the paint is then switched
                    // to the normal size before the first line is measured.
                    if (this.chart.usesMenu) {
                        textPaint.setTextSize(this.chart.getResources().getDimension(R.dimen.tablet_chart_infobox1_link_text_size));
                    } else {
                        textPaint.setTextSize(this.chart.getResources().getDimension(R.dimen.chart_infobox1_link_text_size));
                    }
                    if (this.chart.selectedSlice.getEnabled()) {
                        // Enabled slices show their shortened URL with marquee truncation;
                        // disabled ones show a description for origin types 1 to 3, or the raw URL
                        // for any other type.
                        this.chart.titleText = (String) TextUtils.ellipsize(PieChartView.shortUrl(this.chart.selectedSlice.getUrl()), textPaint, maxWidth, TextUtils.TruncateAt.MARQUEE);
                    } else if (this.chart.selectedSlice.getOriginType() == 1) {
                        this.chart.titleText = (String) TextUtils.ellipsize(this.chart.context.getResources().getString(R.string.chart_traffic_origin_direct_content), textPaint, maxWidth, TextUtils.TruncateAt.END);
                    } else if (this.chart.selectedSlice.getOriginType() == 2) {
                        this.chart.titleText = (String) TextUtils.ellipsize(this.chart.context.getResources().getString(R.string.chart_traffic_origin_referred_content), textPaint, maxWidth, TextUtils.TruncateAt.END);
                    } else if (this.chart.selectedSlice.getOriginType() == 3) {
                        this.chart.titleText = (String) TextUtils.ellipsize(this.chart.context.getResources().getString(R.string.chart_traffic_origin_search_content), textPaint, maxWidth, TextUtils.TruncateAt.END);
                    } else {
                        this.chart.titleText = (String) TextUtils.ellipsize(this.chart.selectedSlice.getUrl(), textPaint, maxWidth, TextUtils.TruncateAt.END);
                    }

                    if (this.chart.usesMenu) {
                        textPaint.setTextSize(this.chart.getResources().getDimension(R.dimen.tablet_chart_infobox1_text_size));
                    } else {
                        textPaint.setTextSize(this.chart.getResources().getDimension(R.dimen.chart_infobox1_text_size));
                    }

                    // First line: the traffic origin for origin types 1 to 3, the "others" title for
                    // the others row, or otherwise the slice label.
                    if (this.chart.selectedSlice.getOriginType() == 1) {
                        this.chart.othersText = (String) TextUtils.ellipsize(this.chart.context.getResources().getString(R.string.chart_traffic_origin_direct), textPaint, maxWidth, TextUtils.TruncateAt.END);
                    } else if (this.chart.selectedSlice.getOriginType() == 2) {
                        this.chart.othersText = (String) TextUtils.ellipsize(this.chart.context.getResources().getString(R.string.chart_traffic_origin_referred), textPaint, maxWidth, TextUtils.TruncateAt.END);
                    } else if (this.chart.selectedSlice.getOriginType() == 3) {
                        this.chart.othersText = (String) TextUtils.ellipsize(this.chart.context.getResources().getString(R.string.chart_traffic_origin_search), textPaint, maxWidth, TextUtils.TruncateAt.END);
                    } else if (this.chart.selectedSlice.isOthers()) {
                        this.chart.othersText = (String) TextUtils.ellipsize(this.chart.context.getResources().getString(R.string.chart_popular_others_title), this.chart.topLabel.getPaint(), maxWidth, TextUtils.TruncateAt.END);
                    } else {
                        this.chart.othersText = (String) TextUtils.ellipsize(this.chart.selectedSlice.getLabel(), this.chart.topLabel.getPaint(), maxWidth, TextUtils.TruncateAt.END);
                    }

                    // The spans cover the newline and the link line. Example: othersText "Search"
                    // (6 chars) and titleText "site.com/a" (10 chars) give spans from 6 to 17.
                    this.chart.infoSpannable = new SpannableString(this.chart.othersText + "\n" + this.chart.titleText);
                    this.chart.infoSpannable.setSpan(this.chart.linkSizeSpan, this.chart.othersText.length(), this.chart.othersText.length() + 1 + this.chart.titleText.length(), 0);

                    if (this.chart.selectedSlice.getEnabled()) {
                        this.chart.infoSpannable.setSpan(this.chart.blueSpan, this.chart.othersText.length(), this.chart.othersText.length() + 1 + this.chart.titleText.length(), 0);
                    } else {
                        this.chart.infoSpannable.setSpan(this.chart.greySpan, this.chart.othersText.length(), this.chart.othersText.length() + 1 + this.chart.titleText.length(), 0);
                    }
                } else {
                    this.chart.titleText = (String) TextUtils.ellipsize(this.chart.selectedSlice.getUrl(), this.chart.topLabel.getPaint(), maxWidth, TextUtils.TruncateAt.MARQUEE);
                    // Without a label the box shows only the link line, with no size or colour
                    // span.
                    this.chart.infoSpannable = new SpannableString(this.chart.titleText);
                    // The check below then compares the shown text, not the last run's bottom label.
                    this.chart.othersText = this.chart.titleText;
                }
                // The top label, its background and its click listener change only when the first
                // line changes, so repeated runs for the same slice keep the current listener.
                if (this.chart.label1Text.compareTo(this.chart.othersText) != 0) {
                    this.chart.label1Text = this.chart.othersText;
                    this.chart.topLabel.setText(this.chart.infoSpannable);
                    if (!this.chart.selectedSlice.getEnabled() && this.chart.chartType != 3) {
                        // Disabled slices outside type 3 have nothing to open, so the label loses
                        // its listener and its button background.
                        this.chart.topLabel.setOnClickListener(null);
                        this.chart.topLabel.setBackgroundColor(this.chart.getResources().getColor(R.color.transparent));
                    } else {
                        this.chart.topLabel.setBackgroundDrawable(this.chart.getResources().getDrawable(R.drawable.dashboard_button_background));

                        // A new listener is attached on each change; it reads selectedSlice only
                        // when tapped.
                        this.chart.topLabel.setOnClickListener(new InfoBoxClickListener(this));
                    }
                }
                // othersText is reused as scratch for the middle and bottom texts. The title size
                // span starts where the integer score ends, so a score of 42 puts it from index 2,
                // over the newline and infoText.
                this.chart.othersText = (int) this.chart.selectedSlice.getScore() + "\n" + this.chart.infoText;
                this.chart.midSpannable = new SpannableString(this.chart.othersText);
                this.chart.midSpannable.setSpan(this.chart.titleSizeSpan, 
                                (String.valueOf((int) this.chart.selectedSlice.getScore())).length(), 
                                this.chart.othersText.length(), 0);
                if (this.chart.label2Text.compareTo(this.chart.othersText) != 0) {
                    this.chart.label2Text = this.chart.othersText;
                    this.chart.midLabel.setText(this.chart.midSpannable, TextView.BufferType.SPANNABLE);
                }
                // The bottom span starts after the same formatted total, so a total shown as
                // "12.5" puts it from index 4.
                this.chart.othersText = NumberFormats.decimalFormat.format(this.chart.selectedSlice.getTotal()) + "\n" + this.chart.percentText;
                this.chart.bottomSpannable = new SpannableString(this.chart.othersText);
                this.chart.bottomSpannable.setSpan(this.chart.titleSizeSpan, NumberFormats.decimalFormat.format(this.chart.selectedSlice.getTotal()).length(), this.chart.othersText.length(), 0);
                if (this.chart.label3Text.compareTo(this.chart.othersText) != 0) {
                    this.chart.label3Text = this.chart.othersText;
                    this.chart.bottomLabel.setText(this.chart.bottomSpannable, TextView.BufferType.SPANNABLE);
                }

                // Fades the box in once, after an intro pass cleared it.
                if (this.chart.animated) {
                    // The container and all three labels start the same fadeIn animation object
                    // together.
                    this.chart.container.startAnimation(this.chart.fadeIn);
                    this.chart.topLabel.startAnimation(this.chart.fadeIn);
                    this.chart.midLabel.startAnimation(this.chart.fadeIn);
                    this.chart.bottomLabel.startAnimation(this.chart.fadeIn);
                    this.chart.animated = false;
                }
            }
        }
    }
}
