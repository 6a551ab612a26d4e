/*
 * Shows one metric's time series as a line chart under three tabs for week, month and year, with a
 * numeric view of the same data. onCreateView reads the metric and starting tab and adds the tabs.
 * TabHost asks createTabContent for each tab's content, which goes through createFlipper: loadData
 * fetches the series, then a trimmed copy is handed to a LineChartView and a NumericLineGraphView
 * inside a ViewFlipper tagged with its granularity. On phones the two views are flipper children
 * shown one at a time; on tablets both sit in one NumericLineChartLayout. refreshChart repeats the
 * load and trim for the current tab, and the fragment is registered for such update callbacks from
 * onStart to onStop.
 */
package com.garlerio.analytics.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.text.format.DateUtils;

import com.garlerio.analytics.AnalyticsBaseActivity;
import com.garlerio.analytics.NumberFormats;
import com.garlerio.analytics.R;
import com.garlerio.analytics.update.ChartUpdateListener;
import com.garlerio.analytics.update.DataUpdateRegistry;
import com.garlerio.analytics.cache.ChartCache;
import com.garlerio.analytics.help.ChartType;
import com.garlerio.analytics.charts.DataPoint;
import com.garlerio.analytics.charts.LineChartView;
import com.garlerio.analytics.charts.NumericLineChartLayout;
import com.garlerio.analytics.charts.NumericLineGraphView;
import com.garlerio.analytics.charts.data.InsightsManager;
import com.garlerio.analytics.metrics.GraphHintActivity;
import com.garlerio.analytics.preferences.AppPreferences;
import com.garlerio.analytics.rating.RatingModel;
import com.garlerio.analytics.web.model.Granularity;
import com.garlerio.analytics.web.model.report.ChartData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Serves as its own TabContentFactory, so each tab's content is built on demand by
 * createTabContent, and as a ChartUpdateListener that receives refreshChart; helper listener
 * classes are all constructed with a reference to this fragment.
 */
@SuppressWarnings({"ConstantConditions", "MagicNumber"})
public class LineChartFragment extends ChartFragment
		implements TabHost.TabContentFactory, ChartUpdateListener {
	TabHost tabHost;
	TextView chartIntervalTextBox;
	TextView selectionInfoText,
			selectionDateText,
			selectionDayNameText;
	ImageButton numericSwitchButton;
	LinearLayout chartInfoLayout;
	View currentTabView, intervalsSeparator;
	// Tab titles double as TabHost tags. They are static, so every instance shares them, and each
	// onCreateView reassigns them from string resources; createTabContent and refreshChart turn a
	// tag back into a granularity by comparing against them.
	static String weekTabTag = "",
			monthTabTag = "",
			yearTabTag = "";
	// In loadData, 0 selects page impressions and 1 visitors; the same index also picks the
	// spinner item, stored chart view type, hint type and measurement label.
	int metricsIndex;
	AppPreferences analyticsSettings;
	GestureDetector gestureDetector;
	Animation slideOutLeftAnimation, slideInLeftAnimation, slideInRightAnimation, slideOutRightAnimation;
	boolean isTablet;
	ChartCache preferences;
	AnalyticsBaseActivity activity;
	// Copied from the numeric switch's selected state when the view is created; it shows or hides
	// the interval text and separator, and while true no hint is opened.
	boolean showInterval = false;
	private ChartData chartData;
	// Tablet only: each createFlipper call overwrites it, so it refers to the layout of the most
	// recently built tab.
	private NumericLineChartLayout chartContainer;
	private View rootView;
	Typeface boldTypeface, regularTypeface;
	int lastTab;
	private static final LinearLayout.LayoutParams tabLayoutParams;
	// Maps each Granularity to the selection value given to LineChartView.setRange: -1 before any
	// load with points, 1 when the series was shorter than a full period, 0 when it was full and
	// its oldest point was dropped.
	private HashMap rangeSelections; //NOPMD

	static {
		// One LayoutParams instance with weight 0.33 is shared by all three tab views, so they
		// split the tab row about equally.
		tabLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0.33F);
	}

	private final View.OnClickListener numericSwitchListener = new LineChartToggleClickListener(this);
	private Spinner metricsSpinner;
	private TabHost.OnTabChangeListener tabChangeListener = new LineChartTabListener(this);


	// Builds one tab's content. It reads rangeSelections, analyticsSettings and chartInfoLayout,
	// so those must be set before any tab is added, and it tags the flipper with the range so
	// getCurrentFlipper can find it again.
	private ViewFlipper createFlipper(final Granularity range) {
		final ViewFlipper newFlipper = new ViewFlipper(activity);

		NumericLineGraphView num;
		LineChartView chart;

		if (isTablet) {
			chartContainer = new NumericLineChartLayout(activity);
			chart = (LineChartView) chartContainer
					.findViewById(R.id.graph_view);
			num = (NumericLineGraphView) chartContainer.findViewById(R.id.num_view);
		} else {
			chart = new LineChartView(activity);
			num = new NumericLineGraphView(activity);
		}
		// loadData replaces the chartData field; the trimmed copy made below stays there as the
		// last loaded series.
		loadData(range);
		// Each granularity's entry in rangeSelections starts at -1 and is decided again on every
		// load that has points.
		if (chartData == null || chartData.getPoints() == null) {
		} else {
			chartData = copyOf(chartData);
			// Example for WEEK: 8 points is a full set, so the selection becomes 0 and the oldest
			// point is removed, leaving 7; 5 points are all kept with selection 1. MONTH and YEAR
			// apply the same rule at 31 and 366.
			if (range == Granularity.WEEK) {
				if (chartData.getPoints().size() < 8) {
					rangeSelections.put(range, 1);
				} else {
					rangeSelections.put(range, 0);
					chartData.getPoints().remove(0);
				}
			} else if (range == Granularity.MONTH) {


				if (chartData.getPoints().size() < 31) {
					rangeSelections.put(range, 1);
				} else {
					rangeSelections.put(range, 0);
					chartData.getPoints().remove(0);
				}
			} else if (range == Granularity.YEAR) {
				if (chartData.getPoints().size() < 366) {
					rangeSelections.put(range, 1);

				} else {
					rangeSelections.put(range, 0);
					chartData.getPoints().remove(0);
				}
			}

		}
		System.out.println("data availabletrue " + range);
		// With no data the chart gets selection 0; with data whose points list is null it gets the
		// stored entry, which can still be -1.
		if (chartData != null) {
			chart.setRange(range, (int) rangeSelections.get(range));
		} else {
			chart.setRange(range, 0);
		}
		chart.setChartData(chartData);
		chart.setOnPointSelectedListener(new LineChartSelectionListener(this));
		num.setChartData(chartData);
		num.setOnTouchListener(new LineChartTouchListener(this));
		// On tablets both views are placed in the container, which becomes the flipper's only
		// child.
		if (isTablet) {
			chartContainer.setNumericGraph(num);
			chartContainer.setLineChart(chart);
			newFlipper.addView(chartContainer);
			chartContainer.getLineChart().startScroll();
		} else {
			newFlipper.addView(chart);
			newFlipper.addView(num);
			// The stored view type is used directly as the child index: 0 for the line chart and 1
			// for the numeric view, matching the order they were added above.
			int viewType = analyticsSettings
					.getChartViewType(metricsIndex);
			newFlipper.setDisplayedChild(viewType);
			// Showing the numeric view marks the switch selected and hides the chart info strip.
			if (viewType == 1) {
				if (numericSwitchButton != null) {
					numericSwitchButton.setSelected(true);
				}
				chartInfoLayout.setVisibility(View.GONE);
			}
			chart.startScroll();
			// These animations play when the phone flipper switches between its chart and numeric
			// children.
			newFlipper.setInAnimation(activity, R.anim.grow_from_middle);
			newFlipper.setOutAnimation(activity, R.anim.shrink_to_middle);
		}
		newFlipper.setTag(range);
		return newFlipper;
	}


	// Starts GraphHintActivity, passing as extras the chart type for the current metric and the
	// caller's bundle.
	private void openHint(final Bundle bundle) {
		final Intent hint = new Intent(activity, GraphHintActivity.class);
		hint.putExtra("help_content_type_key",
				ChartType.forMetrics(metricsIndex));
		hint.putExtra("help_content_line_values", bundle);
		startActivity(hint);
	}

	/**
	 * The cached series is shared with the dashboard and later fragments, so a copy is trimmed.
	 */
	private static ChartData copyOf(ChartData data) {
		// Only the list is new; the same point objects are referenced, the second constructor
		// argument is null, and both timestamps are carried over.
		ChartData copy = new ChartData(new ArrayList(data.getPoints()), null);
		copy.setStartTimestamp(data.getStartTimestamp());
		copy.setEndTimestamp(data.getEndTimestamp());
		return copy;
	}

	/**
	 * Opens the graph hint on the first visit and later whenever one of the follow-up hints is due.
	 */
	void showHintIfDue(final Bundle bundle) {
		boolean showHint = true;
		if (!isTablet) {
			preferences = ChartCache.getInstance();
			// Runs only on phones, only while the interval view is off and hints are enabled.
			if (!showInterval && preferences.isHintEnabled()) {
				// The first hint opens on the first eligible visit and is not passed to
				// countHintShown.
				if (!preferences.isFirstHintShown()) {
					preferences.setFirstHintShown();
					openHint(bundle);
				} else if (!preferences.isHintLimitReached()) {
					preferences.countChartVisit();
					boolean dueHint = false;
					// Trace: if the second hint is due, dueHint becomes true, the third check is
					// skipped and showHint is true; if only the third is due, it is marked shown
					// and showHint stays true; if neither is due, showHint becomes false.
					if (preferences.isSecondHintDue()) {
						preferences.setSecondHintShown();
						dueHint = true;
					}
					if (!dueHint && preferences.isThirdHintDue()) {
						preferences.setThirdHintShown();
					} else {
						showHint = dueHint;
					}
					if (showHint) {
						preferences.countHintShown();
						openHint(bundle);
					}
				}
			}
		}
	}

	// Writes the selected point's value, date and weekday into the info views; a null point or
	// entry, or a fragment that is not added, leaves them unchanged.
	void showSelection(final DataPoint point) {
		if (point != null && point.getEntry() != null && isAdded()) {
			// Each tablet tab container holds its own info views, so they are looked up in the
			// current flipper's current view; phones use the views found once in rootView.
			if (isTablet) {
				TextView infoText = (TextView) getCurrentFlipper().getCurrentView()
						.findViewById(R.id.line_chart_selection_info);
				if (infoText != null) {
					infoText.setText(NumberFormats.decimalFormat.format(point.getEntry().getValue()));
					infoText.invalidate();
				}
				TextView dateText = (TextView) getCurrentFlipper().getCurrentView()
						.findViewById(R.id.line_chart_selection_date);
				if (dateText != null) {
					// Both branches format the date with the same fixed DateUtils flags value.
					dateText.setText(DateUtils.formatDateTime(activity, point.getEntry().getTimestamp(), 131122));
					dateText.invalidate();
				}
				TextView dayNameText = (TextView) getCurrentFlipper().getCurrentView()
						.findViewById(R.id.line_chart_selection_dayname);
				if (dayNameText != null) {
					// The weekday comes from DAY_OF_WEEK in the default Calendar, in long form and
					// upper case.
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(point.getEntry().getTimestamp());
					dayNameText.setText(DateUtils.getDayOfWeekString(calendar.get(Calendar.DAY_OF_WEEK),
							DateUtils.LENGTH_LONG).toUpperCase());
					dayNameText.invalidate();
				}
				((TextView) getCurrentFlipper().getCurrentView()
						.findViewById(R.id.line_chart_value_measurement_text))
						.setText(metricsIndex == 0 ?
								getResources().getString(R.string.chart_popular_infobox2_text).toUpperCase() : getResources()
								.getString(R.string.chart_traffic_origin_infobox2_text));
			} else {
				if (selectionInfoText != null) {
					selectionInfoText.setText(NumberFormats.decimalFormat.format(point.getEntry().getValue()));
					selectionInfoText.invalidate();
				}
				if (selectionDateText != null) {
					selectionDateText.setText(DateUtils.formatDateTime(activity,
							point.getEntry().getTimestamp(), 131122));
					selectionDateText.invalidate();
				}
				if (selectionDayNameText != null) {
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(point.getEntry().getTimestamp());
					selectionDayNameText.setText(DateUtils.getDayOfWeekString(calendar.get(Calendar.DAY_OF_WEEK),
							DateUtils.LENGTH_LONG).toUpperCase());
					selectionDayNameText.invalidate();
				}
			}
		}
	}

	// The indicator is inflated without a parent, which is why its layout params are set by hand.
	// The tag serves as both the title and the tab spec tag, and only the tab whose index equals
	// selectedTab shows its divider when built.
	private void addTab(final String tag, final int tabIndex, final int selectedTab) {
		tabHost.getContext();
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View tabView = inflater.inflate
				(R.layout.tabs_bg, null);
		tabView.setLayoutParams(tabLayoutParams);
		TextView title = (TextView) tabView.findViewById(R.id.tabsText);
		// regularTypeface is loaded in onCreateView only while the fragment is added.
		title.setTypeface(regularTypeface);
		title.setText(tag);
		if (tabIndex == selectedTab) {
			TextView indicator = (TextView) tabView.findViewById(R.id.tabSelectedDivider);
			indicator.setVisibility(View.VISIBLE);
		}
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag).setIndicator(tabView).setContent(this);
		tabHost.addTab(tabSpec);
	}

	// For any metricsIndex other than 0 or 1, chartData keeps its previous value.
	private void loadData(final Granularity range) {
		if (metricsIndex == 0) {
			chartData = InsightsManager.getInstance(activity).getPageImpressions(range);
		} else if (metricsIndex == 1) {
			chartData = InsightsManager.getInstance(activity).getVisitors(range);
		}
	}

	// Tab index 0, 1 or 2 maps to week, month or year, matching the order of the addTab calls, and
	// the flipper is found by the tag createFlipper set; any other index returns null.
	final ViewFlipper getCurrentFlipper() {
		switch (tabHost.getCurrentTab()) {
			case 0:
				return (ViewFlipper) tabHost.findViewWithTag(Granularity.WEEK);
			case 1:
				return (ViewFlipper) tabHost.findViewWithTag(Granularity.MONTH);
			case 2:
				return (ViewFlipper) tabHost.findViewWithTag(Granularity.YEAR);
			default:
				break;
		}
		return null;
	}

	void hideTabDividers() {
		for (int index = 0; index < tabHost.getTabWidget().getChildCount(); index++) {
			View tab = tabHost.getTabWidget().getChildAt(index);
			if (tab.findViewById(R.id.tabSelectedDivider) != null) {
				tab.findViewById(R.id.tabSelectedDivider).setVisibility(View.INVISIBLE);
			}
		}
	}

	// Only stores the index; nothing reloads here, and the next onCreateView overwrites it from
	// the intent or arguments.
	public final void setMetrics(final int metricIndex) {
		this.metricsIndex = metricIndex;
	}


	// A failed update leaves the displayed chart as it is.
	@Override
	public final void onDataUpdateFailed() {
	}

	@Override
	public final void refreshChart() {
		Granularity range;
		// Any tag other than the month or year title counts as week, as in createTabContent.
		if (tabHost.getCurrentTabTag().equals(monthTabTag)) {
			range = Granularity.MONTH;
		} else if (tabHost.getCurrentTabTag().equals(yearTabTag)) {
			range = Granularity.YEAR;
		} else {
			range = Granularity.WEEK;
		}
		loadData(range);
		// Same copy and trim rule as in createFlipper, so a refresh yields the same selection for
		// the same series length.
		if (chartData == null || chartData.getPoints() == null) {
		} else {
			chartData = copyOf(chartData);
			if (range == Granularity.WEEK) {
				if (chartData.getPoints().size() < 8) {
					rangeSelections.put(range, 1);
				} else {
					rangeSelections.put(range, 0);
					chartData.getPoints().remove(0);
				}
			} else if (range == Granularity.MONTH) {
				if (chartData.getPoints().size() < 31) {
					rangeSelections.put(range, 1);
				} else {
					rangeSelections.put(range, 0);
					chartData.getPoints().remove(0);
				}
			} else if (range == Granularity.YEAR) {
				if (chartData.getPoints().size() < 366) {
					rangeSelections.put(range, 1);

				} else {
					rangeSelections.put(range, 0);
					chartData.getPoints().remove(0);
				}
			}

		}
		// On tablets the current view is the container, and its line chart receives the new range,
		// data and scroll.
		if (isTablet) {
			((NumericLineChartLayout) getCurrentFlipper().getCurrentView()).getLineChart()
					.setRange(range, (int) rangeSelections.get(range));
			((NumericLineChartLayout) getCurrentFlipper().getCurrentView()).getLineChart()
					.setChartData(chartData);
			((NumericLineChartLayout) getCurrentFlipper().getCurrentView()).getLineChart()
					.startScroll();
		} else {
			// On phones only the displayed child is updated: the line chart gets range, data and
			// scroll, while the numeric view gets data and a new touch listener.
			if (getCurrentFlipper().getCurrentView() instanceof LineChartView) {
				((LineChartView) getCurrentFlipper().getCurrentView()).setRange(range,
						(int) rangeSelections.get(range));
				((LineChartView) getCurrentFlipper().getCurrentView()).setChartData(chartData);
				((LineChartView) getCurrentFlipper().getCurrentView()).startScroll();
			} else if (getCurrentFlipper().getCurrentView() instanceof NumericLineGraphView) {
				((NumericLineGraphView) getCurrentFlipper().getCurrentView())
						.setChartData(chartData);
				LineChartTouchListener touchListener =
						new LineChartTouchListener(this);
				((NumericLineGraphView) getCurrentFlipper().getCurrentView())
						.setOnTouchListener(touchListener);
			}

		}


	}


	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}


	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,//NOPMD
							 final Bundle savedInstanceState) {
		rootView = inflater
				.inflate(R.layout.line_chart_fragment_layout, container, false);

		activity = (AnalyticsBaseActivity) getActivity();
		isTablet = AnalyticsBaseActivity.isTablet(activity.getBaseContext());
		analyticsSettings = AppPreferences.getInstance();

		final GestureDetector.OnGestureListener listener = new LineChartGestureListener(this);
		gestureDetector = new GestureDetector(activity.getBaseContext(), listener);

		// The selections survive view recreation while this instance lives.
		if (rangeSelections == null) {
			rangeSelections = new HashMap(); //NOPMD
			rangeSelections.put(Granularity.WEEK, -1);
			rangeSelections.put(Granularity.MONTH, -1);
			rangeSelections.put(Granularity.YEAR, -1);
		}

		// Tags are set before addTab because createTabContent compares against them.
		weekTabTag = getResources().
				getString(R.string.last_week);
		monthTabTag = getResources().
				getString(R.string.last_month);
		yearTabTag = getResources().
				getString(R.string.last_year);

		// Phones read the metric and starting tab from the activity intent, where a missing metric
		// gives -1; tablets read the fragment arguments and fall back to 0 for both.
		int selectedTab = 0;
		if (!isTablet) {
			Intent intent = activity.getIntent();
			metricsIndex = intent
					.getIntExtra("metrics", -1);
			selectedTab = intent
					.getIntExtra("granularity", 0);
		} else {
			Bundle args = getArguments();
			if (args != null) {
				metricsIndex = args.getInt("metrics", 0);
				selectedTab = args.getInt("granularity", 0);
			} else {
				metricsIndex = 0;
				selectedTab = 0;
			}

		}
		// Found before the tabs are added, because createFlipper hides it when the stored view
		// type is the numeric view.
		chartInfoLayout = (LinearLayout) rootView
				.findViewById(R.id.chartInfoLayout);
		// The back button, fonts, switch and spinner are set up only while the fragment is added.
		if (isAdded()) {
			ImageButton backButton = (ImageButton) rootView.findViewById(R.id.homeButton);
			if (backButton != null) {
				backButton.setOnClickListener(new LineChartBackClickListener(this));
			}
			boldTypeface = Typeface.createFromAsset(activity.getAssets(),
					"fonts/roboto/Roboto-Medium.ttf");
			regularTypeface = Typeface.createFromAsset(activity.getAssets(),
					"fonts/roboto/Roboto-Regular.ttf");


			numericSwitchButton = (ImageButton) rootView.findViewById(R.id.numGraphicSwitch);
			if (numericSwitchButton != null) {
				// Tablets show both views together, so the switch is hidden there.
				if (isTablet) {
					numericSwitchButton.setVisibility(View.GONE);
				} else {
					numericSwitchButton.setImageResource
							(R.drawable.line_chart_graph_numeric_switch);
					numericSwitchButton.setOnClickListener(numericSwitchListener);
				}
			}
			metricsSpinner = (Spinner) rootView.findViewById(R.id.metricsSelector);
			if (metricsSpinner != null) {
				LineChartSpinnerAdapter metricsSelectorAdapter = new LineChartSpinnerAdapter(this,
						activity, activity
						.getResources().getStringArray(R.array.metrics_list));
				metricsSpinner.setAdapter(metricsSelectorAdapter);
				// The spinner position is the metric index itself.
				metricsSpinner.setSelection(metricsIndex);
				metricsSpinner.setOnItemSelectedListener(new LineChartMetricSelectedListener(this));
			}
		}
		tabHost = (TabHost) rootView.findViewById(R.id.tabhost);
		tabHost.setup();
		addTab(weekTabTag, 0, selectedTab);
		addTab(monthTabTag, 1, selectedTab);
		addTab(yearTabTag, 2, selectedTab);

		tabHost.setCurrentTab(selectedTab);
		currentTabView = tabHost.getCurrentView();
		lastTab = selectedTab;

		// The listener is attached after the starting tab is set, so that initial selection does
		// not pass through it.
		tabHost.setOnTabChangedListener(tabChangeListener);
		if (numericSwitchButton != null) {
			// Read after the tabs are built, so a switch that createFlipper selected for the
			// numeric view is reflected here.
			showInterval = numericSwitchButton.isSelected();
		}
		selectionInfoText = (TextView) rootView.findViewById(R.id.line_chart_selection_info);
		selectionDateText = (TextView) rootView.findViewById(R.id.line_chart_selection_date);
		selectionDayNameText = (TextView) rootView.findViewById(R.id.line_chart_selection_dayname);
		chartIntervalTextBox = (TextView) rootView.findViewById(R.id.chartIntervalTextBox);
		chartIntervalTextBox.setTypeface(Typeface.createFromAsset(activity.getAssets(),
				"fonts/roboto/Roboto-Condensed.ttf"));
		chartIntervalTextBox.setVisibility(showInterval ? View.VISIBLE : View.GONE);
		intervalsSeparator = rootView.findViewById(R.id.intervalsSeparator);
		intervalsSeparator.setVisibility(showInterval ? View.VISIBLE : View.GONE);
		TextView infoBoxMeasurement;
		infoBoxMeasurement = (TextView) rootView.findViewById(R.id.line_chart_value_measurement_text);
		// Metric 0 uses one label in upper case; any other metric uses the second label unchanged.
		infoBoxMeasurement.setText(metricsIndex == 0 ?
				getResources().getString(R.string.chart_popular_infobox2_text).toUpperCase() : getResources()
				.getString(R.string.chart_traffic_origin_infobox2_text));
		// Called on every view creation of this fragment.
		RatingModel.getInstance().onLineChartInteracted();
		return rootView;
	}


	@Override
	public void onPause() {
		super.onPause();

	}


	@Override
	public void onResume() {
		super.onResume();
		final ViewFlipper flipper = getCurrentFlipper();
		// Only when the current tab shows the numeric view is its summary text copied into the
		// interval box.
		if (flipper.getCurrentView() instanceof NumericLineGraphView) {
			chartIntervalTextBox.setText(((NumericLineGraphView) flipper
					.getCurrentView()).getSummaryText());
		}
	}


	@Override
	public void onStart() {
		super.onStart();
		// Registration lasts from onStart to onStop, which bounds when update callbacks can reach
		// this fragment.
		DataUpdateRegistry.register(this);
	}


	@Override
	public void onStop() {
		super.onStop();
		DataUpdateRegistry.unregister(this);
	}


	/**
	 * Creates tab content as per the selected tag.
	 *
	 * @param tag tab name
	 * @return created window view
	 */
	@Override
	public View createTabContent(final String tag) {
		View tabWindow;
		// Maps the tag to a granularity; any tag other than the month or year title builds the
		// week tab.
		if (tag.equals(monthTabTag)) {
			tabWindow = createFlipper(Granularity.MONTH);
		} else if (tag.equals(yearTabTag)) {
			tabWindow = createFlipper(Granularity.YEAR);
		} else {
			tabWindow = createFlipper(Granularity.WEEK);
		}
		final ViewFlipper newFlipper = (ViewFlipper) tabWindow;
		tabWindow.requestLayout();
		tabWindow.invalidate();
		// LineChartPointRunnable is queued on the flipper rather than run now, so it runs only
		// after this view has been returned to the TabHost.
		tabWindow.post(new LineChartPointRunnable(this, newFlipper));
		return tabWindow;
	}

}
