/*
 * A dashboard tile that draws one of four metrics for a chosen granularity, with sliding and
 * fading animations: 0 page impressions and 1 visits as line charts, 2 popular pages and 3 traffic
 * origin as pie charts. loadGranularity picks the granularity, from saved preferences in custom
 * mode, and hands it to bindData. bindData fetches data from InsightsManager, rebuilds the chart
 * and sets the value, caption and period texts. Refreshes travel as message 1 through a
 * SlideAnimationHandler, sent at once or after 2.5 seconds, and pendingUpdate tracks them until
 * cancelPending drops them. Touches show a pressed overlay and feed a GestureDetector, while
 * createChartIntent and createChartArguments pass the metric and a granularity code to the full
 * chart screen or fragment.
 */
package com.garlerio.analytics;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlerio.analytics.cache.ChartCache;
import com.garlerio.analytics.charts.MinimalLineChartView;
import com.garlerio.analytics.charts.SimplePieChartView;
import com.garlerio.analytics.charts.data.ChartSeries;
import com.garlerio.analytics.charts.data.InsightsManager;
import com.garlerio.analytics.util.Logger;
import com.garlerio.analytics.fragments.ChartTabListener;
import com.garlerio.analytics.metrics.LineChartBaseActivity;
import com.garlerio.analytics.metrics.PieChartBaseActivity;
import com.garlerio.analytics.preferences.AppPreferences;
import com.garlerio.analytics.web.model.Granularity;
import com.garlerio.analytics.web.model.report.ChartData;

import java.util.Locale;

public class DashElementItem extends RelativeLayout {
	TextView valueText;
	TextView captionText;
	TextView unitText;

	View chartView;
	View overlayView;
	private View highlightView;
	/**
	 * Set true in the constructor; when false, sendUpdate and cancelPending only log.
	 */
	private boolean enabled;
	DashElementListener listener;
	/**
	 * Metric shown, 0 to 3 as handled in bindData; other values give a tile without a chart.
	 */
	int metricType;
	/**
	 * Set by bindData and null before the first bind, so the granularity-based helpers need a bind
	 * first.
	 */
	Granularity granularity;
	private GestureDetector gestureDetector;

	Context context;
	ChartTabListener fragmentListener;
	/**
	 * In custom mode the granularity is stored per metric, and the refresh helpers send updates
	 * only in this mode.
	 */
	boolean customMode;
	boolean tablet;
	private AppPreferences settings;
	ChartCache chartCache;
	Interpolator interpolator;

	private Typeface regularTypeface;
	private Typeface mediumTypeface;

	/**
	 * Headline number of the last bind: the period or last-day total for line charts, the first
	 * slice for pie charts.
	 */
	private double currentValue;
	private String subtitle;
	/**
	 * Set when a refresh message is queued and cleared by cancelPending.
	 */
	private boolean pendingUpdate;
	/**
	 * Receives the what=1 refresh messages, with the slide direction in arg1.
	 */
	private Handler handler = new SlideAnimationHandler(this);

	public DashElementItem(final Context context) {
		this(context, null);
	}

	public DashElementItem(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DashElementItem(final Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

		inflate(this.context, R.layout.dash_element_item_layout, this);
		overlayView = findViewById(R.id.overlayView);
		enabled = true;
		gestureDetector = new GestureDetector(context, new DashGestureListener(this));
		settings = AppPreferences.getInstance();
		chartCache = ChartCache.getInstance();
		// customMode is captured once here; later changes arrive through setCustomMode.
		customMode = settings.isDashboardCustomModeEnabled();
        interpolator = AnimationUtils.loadInterpolator(DashElementItem.this.context, android.R.anim.accelerate_interpolator);

		// Typefaces are loaded from assets once per tile and reused for every bind.
		mediumTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/roboto/Roboto-Medium.ttf");
		regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/roboto/Roboto-Regular.ttf");

		if (isInEditMode()) {

		}
		// Only tablets look up highlightView and require the hosting context to implement
		// ChartTabListener; a context that does not makes construction fail with
		// ClassCastException.
		tablet = AnalyticsBaseActivity.isTablet(this.context);
		if (tablet) {
			highlightView = findViewById(R.id.highlightView);
			try {
				fragmentListener = (ChartTabListener) this.context;
			} catch (final ClassCastException e) {
				throw new ClassCastException(DashElementItem.this.context.toString() + " must implement OnMenuItemSelectedListener");
			}
		}
	}

	/**
	 * Maps to the integer code carried in chart extras: YEAR gives 2, MONTH gives 1, and every
	 * other value gives 0, LAST_DAY and NO_GRANULARITY included. A LAST_DAY tile therefore opens
	 * the chart with the same code as WEEK. A null granularity throws NullPointerException in the
	 * switch.
	 */
	private static int granularityCode(final Granularity granularity) {
		switch (granularity) {
		case YEAR:
			return 2;
		case MONTH:
			return 1;
		case LAST_DAY:
		case WEEK:
		case NO_GRANULARITY:
		default:
			return 0;
		}
	}

	static Intent createChartIntent(final DashElementItem item, final int metric) {
		Intent intent;
		// Metrics 2 and 3 are the pie tiles; every other metric opens the line chart screen.
		// Example: metric 1 at MONTH gives LineChartBaseActivity with metrics 1 and granularity 1.
		if (metric == 2 || metric == 3) {
			intent = new Intent(item.context, PieChartBaseActivity.class);
		} else {
			intent = new Intent(item.context, LineChartBaseActivity.class);
		}
		intent.putExtra("metrics", metric);
		intent.putExtra("granularity", granularityCode(item.granularity));
		return intent;
	}

	// Steps YEAR -> MONTH -> WEEK (-> LAST_DAY) and wraps around to YEAR
	static Granularity previousGranularity(final Granularity current, final boolean includeLastDay) {
		if (current == Granularity.YEAR) {
			return Granularity.MONTH;
		}
		if (current == Granularity.MONTH) {
			return Granularity.WEEK;
		}
		if (includeLastDay && current == Granularity.WEEK) {
			return Granularity.LAST_DAY;
		}
		// Every other value falls through to YEAR: LAST_DAY, NO_GRANULARITY, and WEEK when
		// includeLastDay is false.
		return Granularity.YEAR;
	}

	/**
	 * direction becomes arg1. bindData reads 0 as a slide in from the left and anything else as a
	 * slide from the right. Delayed sends wait 2500 ms.
	 */
	final void sendUpdate(int direction, boolean delayed) {
		if (enabled) {
			Message m = new Message();
			m.what = 1;
			m.arg1 = direction;
			if (delayed) {
				handler.sendMessageDelayed(m, 2500);
			} else {
				handler.sendMessage(m);
			}
			// Stays true until cancelPending; isPending exposes it.
			pendingUpdate = true;
		} else {
			Logger.logDisabled();
		}
	}

	private static void splitTitle(final TextView titlePt1, final TextView titlePt2, final String fullTitle) {
		// Splits at the first space, so a title A B C puts A in the first view and B C in the
		// second. Without a space the second view is blanked.
		if (fullTitle.indexOf(' ') != -1) {
			titlePt1.setText(fullTitle.substring(0, fullTitle.indexOf(' ')));
			titlePt2.setText(fullTitle.substring(fullTitle.indexOf(' ') + 1));
		} else {
			titlePt1.setText(fullTitle);
			titlePt2.setText("");
		}
	}

	static Bundle createChartArguments(final DashElementItem item, final int metric) {
		// Fragment counterpart of createChartIntent, carrying the same metrics and granularity
		// code as a Bundle.
		Bundle args = new Bundle();
		args.putInt("metrics", metric);
		args.putInt("granularity", granularityCode(item.granularity));
		return args;
	}

	// Steps WEEK -> MONTH -> YEAR (-> LAST_DAY) and wraps around to WEEK
	static Granularity nextGranularity(final Granularity current, final boolean includeLastDay) {
		if (current == Granularity.WEEK) {
			return Granularity.MONTH;
		}
		if (current == Granularity.MONTH) {
			return Granularity.YEAR;
		}
		if (includeLastDay && current == Granularity.YEAR) {
			return Granularity.LAST_DAY;
		}
		// LAST_DAY, NO_GRANULARITY, and YEAR when includeLastDay is false all wrap to WEEK.
		return Granularity.WEEK;
	}

	final void saveSelection() {
		// Stores the granularity value under this metric's setting, which loadGranularity reads
		// back through Granularity.fromValue. Metric types outside 0 to 3 are not saved.
		switch (metricType) {
		case 0:
			settings.setDashboardPageImpressionsState(granularity.getValue());
			break;
		case 1:
			settings.setDashboardVisitsState(granularity.getValue());
			break;
		case 2:
			settings.setDashboardMostPopularPagesState(granularity.getValue());
			break;
		case 3:
			settings.setDashboardOriginOfTraficState(granularity.getValue());
			break;
		}
	}

	static void refreshFromRight(final DashElementItem item) {
		// Both refresh helpers act only in custom mode, where the new granularity is also
		// persisted once the slide has set it (AnimationCompletionListener).
		if (item.customMode) {
			// Direction 1 makes bindData slide the value and caption in from the right.
			item.sendUpdate(1, false);
		}
	}

	static void refreshFromLeft(final DashElementItem item) {
		if (item.customMode) {
			item.sendUpdate(0, false);
		}
	}

	/**
	 * A tile outside custom mode or an unknown metric uses value 0. A value resolving to NO_GRANULARITY
	 * becomes WEEK. Texts always slide in from the left.
	 */
	public final void loadGranularity(int metric) {
		int resolution;
		if (customMode) {
			switch (metric) {
			case 0:
				resolution = settings.getDashboardPageImpressionsState();
				break;
			case 1:
				resolution = settings.getDashboardVisitsState();
				break;
			case 2:
				resolution = settings.getDashboardMostPopularPagesState();
				break;
			case 3:
				resolution = settings.getDashboardOriginOfTraficState();
				break;
			default:
				resolution = 0;
				break;
			}
		} else {
			resolution = 0;
		}

		// Example: custom mode with metric 2 reads the popular pages setting, converts it with
		// fromValue and binds it with direction 0.
		Granularity granularity = Granularity.fromValue(resolution);
		if (granularity.equals(Granularity.NO_GRANULARITY)) {
			granularity = Granularity.WEEK;
		}
		bindData(metric, granularity, 0);
	}

	/**
	 * Rebuilds the whole tile on every call; direction only chooses which side the value and
	 * caption texts slide in from.
	 */
	public final void bindData(int metricType, Granularity granularity, int direction) {
		this.metricType = metricType;
		this.granularity = granularity;

		final Resources res = context.getResources();
		TextView title1 = (TextView) findViewById(R.id.dash_item_title_1);
		title1.setTypeface(regularTypeface);
		TextView title2 = (TextView) findViewById(R.id.dash_item_title_2);
		title2.setTypeface(regularTypeface);

		// Clear the animation so we can assign a new one
		if (chartView != null) {
			chartView.clearAnimation();
		}
		if (valueText != null) {
			valueText.clearAnimation();
		}
		if (unitText != null) {
			unitText.clearAnimation();
		}
		if (captionText != null) {
			captionText.clearAnimation();
		}

		LinearLayout holder = (LinearLayout) findViewById(R.id.dash_element_holder);
		Animation fadeIn = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
        fadeIn.setInterpolator(interpolator);
        fadeIn.setDuration(1000);

        fadeIn.setAnimationListener(new ItemAnimationListener(this));
		// The old chart is removed first, so each bind leaves at most one chart in the holder.
		holder.removeAllViews();
		if (metricType == 0) {
			MinimalLineChartView chart = new MinimalLineChartView(context);
			chart.setGranularity(granularity);

			InsightsManager insightsManager = InsightsManager.getInstance(context);
			// LAST_DAY has no series of its own: the WEEK series is loaded and the last day's
			// value is shown, and that value also becomes the chart's tag.
			ChartData chartSeries = insightsManager.getPageImpressions(granularity == Granularity.LAST_DAY ? Granularity.WEEK : granularity);

			chart.setData(chartSeries);
			chart.setTag(granularity == Granularity.LAST_DAY ? chart.getLastDayValue() : chart.getPeriodValue());
			currentValue = granularity == Granularity.LAST_DAY ? chart.getLastDayValue() : chart.getPeriodValue();
			chartView = chart;
		} else if (metricType == 1) {
			MinimalLineChartView chart = new MinimalLineChartView(context);
			chart.setGranularity(granularity);

			InsightsManager insightsManager = InsightsManager.getInstance(context);
			ChartData chartSeries = insightsManager.getVisitors(granularity == Granularity.LAST_DAY ? Granularity.WEEK : granularity);

			chart.setData(chartSeries);
			chart.setTag(granularity == Granularity.LAST_DAY ? chart.getLastDayValue() : chart.getPeriodValue());
			currentValue = granularity == Granularity.LAST_DAY ? chart.getLastDayValue() : chart.getPeriodValue();
			chartView = chart;
		} else if (metricType == 2) {

			InsightsManager insightsManager = InsightsManager.getInstance(context);
			ChartSeries chartSeries = insightsManager.getPopularPages(granularity);

			SimplePieChartView chart = new SimplePieChartView(context);
			chart.setData(chartSeries);
			// Pie charts are tagged with a constant per metric rather than with the shown value.
			chart.setTag(11);
			// The first slice supplies both the headline value and the caption text.
			currentValue = chart.getFirstSliceValue();
			subtitle = chart.getFirstSliceLabel();
			chartView = chart;
		} else if (metricType == 3) {
			InsightsManager insightsManager = InsightsManager.getInstance(context);
			ChartSeries chartSeries = insightsManager.getOrigin(granularity);

			SimplePieChartView chart = new SimplePieChartView(context);
			chart.setData(chartSeries);
			chart.setTag(12);
			currentValue = chart.getFirstSliceValue();
			subtitle = chart.getFirstSliceLabel();
			chartView = chart;
		} else {
			chartView = null;
		}

		if (chartView instanceof MinimalLineChartView) {
			// Line charts fill the holder's height, and the holder is pinned above the unit text.
			chartView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.getLayoutParams();
			params.addRule(RelativeLayout.ABOVE, R.id.dash_item_info_2);
			holder.setLayoutParams(params);
		}
		// A metric type with no chart leaves the holder empty.
		if (chartView != null) {
			chartView.setAnimation(fadeIn);
			holder.addView(chartView);
		}

		valueText = (TextView) findViewById(R.id.dash_item_info_1);
		// Direction 0 slides the value in from the left and any other value from the right; the
		// unit text always slides up from the bottom.
		final Animation valueSlide = AnimationUtils.loadAnimation(context, direction == 0 ? R.anim.slide_in_left : R.anim.slide_in_right);
        valueSlide.setInterpolator(interpolator);
        valueText.setAnimation(valueSlide);

		// A negative value is shown as a dash instead of a number.
		if (currentValue < 0) {
			valueText.setText("-");
		} else {
			valueText.setText(NumberFormats.decimalFormat.format(currentValue));
		}
		valueText.setTypeface(mediumTypeface);

		unitText = (TextView) findViewById(R.id.dash_item_info_2);
		final Animation slideUp = AnimationUtils.loadAnimation(context, R.anim.slide_in_from_bottom);
        slideUp.setInterpolator(interpolator);
        unitText.setAnimation(slideUp);
		unitText.setTypeface(regularTypeface);

		captionText = (TextView) findViewById(R.id.dash_item_info_3);
		final Animation slide = AnimationUtils.loadAnimation(context, direction == 0 ? R.anim.slide_in_left : R.anim.slide_in_right);
        slide.setInterpolator(interpolator);
        captionText.setAnimation(slide);

		captionText.setText(subtitle);
		captionText.setTypeface(regularTypeface);

		// The pie metrics show the caption, which holds the first slice label, and append % to the
		// value text.
		switch (metricType) {
		case 0:
			splitTitle(title1, title2, res.getString(R.string.help_item_statistics_impressions_title));

			break;
		case 1:
			title1.setText(res.getString(R.string.help_item_statistics_visits_title));
			title2.setText(" ");
			break;
		case 2:
			splitTitle(title1, title2, res.getString(R.string.help_item_statistics_popular_pages_title));
			captionText.setVisibility(View.VISIBLE);
			valueText.append("%");
			break;
		case 3:
			splitTitle(title1, title2, res.getString(R.string.help_item_statistics_origin_traffic_title));
			captionText.setVisibility(View.VISIBLE);
			valueText.append("%");
			break;
		}

		Locale.getDefault().getDisplayLanguage();
		final String currentLang = Locale.getDefault().getLanguage();
		// German, French and Spanish put the ago text before the period, other languages after it.
		// Example: with WEEK and agoFirst, the unit line is the ago text, a space and the last
		// week text, all uppercased.
		final boolean agoFirst = (currentLang.equals(Locale.GERMAN.getLanguage()) || currentLang.equals(Locale.FRANCE.getLanguage()) || currentLang.equals("es"));

		String subTitle = null;
		// Line tiles name the period with the ago text, or use the chart's own last-day label for
		// LAST_DAY. Pie tiles use the bare period, and LAST_DAY or NO_GRANULARITY leave subTitle
		// null.
		if (chartView instanceof MinimalLineChartView) {
			switch (granularity) {
			case LAST_DAY:
				subTitle = ((MinimalLineChartView) chartView).getLastDayLabel().toUpperCase();
				break;
			case WEEK:
				subTitle = agoFirst ? (res.getString(R.string.ago) + " " + res.getString(R.string.last_week)).toUpperCase() : (res.getString(R.string.last_week) + " " + res.getString(R.string.ago)).toUpperCase();
				break;
			case MONTH:
				subTitle = agoFirst ? (res.getString(R.string.ago) + " " + res.getString(R.string.last_month)).toUpperCase() : (res.getString(R.string.last_month) + " " + res.getString(R.string.ago)).toUpperCase();
				break;
			case YEAR:
				subTitle = agoFirst ? (res.getString(R.string.ago) + " " + res.getString(R.string.last_year)).toUpperCase() : (res.getString(R.string.last_year) + " " + res.getString(R.string.ago)).toUpperCase();
				break;
			case NO_GRANULARITY:
				break;
			}
		} else {
			switch (granularity) {
			case WEEK:
				subTitle = res.getString(R.string.last_week).toUpperCase();
				break;
			case MONTH:
				subTitle = res.getString(R.string.last_month).toUpperCase();
				break;
			case YEAR:
				subTitle = res.getString(R.string.last_year).toUpperCase();
				break;
			default:
			}
		}
		unitText.setText(subTitle);
		invalidate();
	}

	/**
	 * The overlay marks the pressed state from down until up or cancel. The gesture detector gets
	 * the event first, and the default handling runs only if it does not consume it.
	 */
	@Override public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			overlayView.setVisibility(VISIBLE);
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			overlayView.setVisibility(GONE);
		}
		if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			overlayView.setVisibility(GONE);
		}
		return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}

	public final void setListener(DashElementListener listener) {
		this.listener = listener;
	}

	/**
	 * Entering custom mode removes any queued refresh; leaving it keeps them.
	 */
	public final void setCustomMode(boolean customMode) {
		this.customMode = customMode;
		if (this.customMode) {
			cancelPending();
		}
	}

	public final boolean isPending() {
		return pendingUpdate;
	}

	/**
	 * Refreshes 2.5 seconds later, with the texts sliding in from the left.
	 */
	public final void refreshDelayed() {
		sendUpdate(0, true);
	}

	/**
	 * Removes every queued message 1, immediate or delayed, and clears pendingUpdate.
	 */
	public final void cancelPending() {
		if (enabled) {
			pendingUpdate = false;
			handler.removeMessages(1);
		} else {
			Logger.logDisabled();
		}
	}

	/**
	 * highlightView exists only on tablets, so both highlight calls do nothing on phones.
	 */
	public final void showHighlight() {
		if (highlightView != null) {
			highlightView.setVisibility(VISIBLE);
		}
	}

	public final void hideHighlight() {
		if (highlightView != null) {
			highlightView.setVisibility(GONE);
		}
	}

}
