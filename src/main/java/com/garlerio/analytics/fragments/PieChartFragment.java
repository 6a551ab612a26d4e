/*
 * Shows one metric as a pie chart under three period tabs: week, month and year. Each tab holds a
 * ViewFlipper that createTabContent builds when the tab is first shown. onCreateView reads the
 * metric and starting tab, runs initViews to bind the shared info views, then adds the tabs. On
 * phones a flipper holds a pie view and a numeric view, switched by the toggle button. On tablets
 * it holds one ChartContainerView with both. loadChartData writes the shared chartData field,
 * which is read right after, so the two calls must stay paired; data refreshes arrive through
 * onDataUpdated while registered between onStart and onStop.
 */
package com.garlerio.analytics.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.garlerio.analytics.AnalyticsBaseActivity;
import com.garlerio.analytics.R;
import com.garlerio.analytics.charts.ChartContainerView;
import com.garlerio.analytics.charts.ChartView;
import com.garlerio.analytics.charts.NumericPieChartView;
import com.garlerio.analytics.charts.PieChartView;
import com.garlerio.analytics.charts.data.ChartItem;
import com.garlerio.analytics.charts.data.ChartSeries;
import com.garlerio.analytics.charts.data.InsightsManager;
import com.garlerio.analytics.web.model.Granularity;
import com.garlerio.analytics.cache.ChartCache;
import com.garlerio.analytics.help.ChartType;
import com.garlerio.analytics.util.Logger;
import com.garlerio.analytics.metrics.GraphHintActivity;
import com.garlerio.analytics.preferences.AppPreferences;
import com.garlerio.analytics.rating.RatingModel;
import com.garlerio.analytics.update.DataUpdateListener;
import com.garlerio.analytics.update.DataUpdateRegistry;

import java.util.HashMap;

public class PieChartFragment extends ChartFragment
  implements DataUpdateListener, View.OnTouchListener, TabHost.TabContentFactory
{
  /**
   * Tab titles, read from resources in onCreateView. They are static, so every instance shares
   * them. createTabContent compares tab tags against them to pick the period, so they must be set
   * before any tab content is built.
   */
  static String lastWeekLabel = "";

  static String lastMonthLabel = "";

  static String lastYearLabel = "";
  /**
   * Metric code. Only 2 and 3 get slice colours, icons and data in this class. It stays -1 until
   * onCreateView reads it.
   */
  int metricsType = -1;

  /**
   * False only when tablet arguments pass state_normal as false; each tablet numeric view then
   * starts with the others slice shown.
   */
  private boolean stateNormal = true;
  AnalyticsBaseActivity activity;
  ChartCache userSettings;
  private View rootView;
  View tabContentView;
  TabHost tabHost;
  /**
   * Index of the tab that was selected when the view was created.
   */
  int lastTab;
  private PieChartView pieChartView;
  private NumericPieChartView numericPieChartView;
  private TabHost.OnTabChangeListener tabChangeListener = new PieChartTabListener(this);

  private TextView chartInfoTitle;

  private TextView chartInfoSubtitle;

  private TextView chartInfoValue;

  private TextView chartIntervalText;

  private ImageView viewsIcon;

  private ImageView percentIcon;
  ImageView cursorImage;
  ImageView cursorShadowImage;
  private View chartInfoBar;
  RelativeLayout chartInfoLayout;
  private Spinner metricsSpinner;
  private ChartSeries chartData;
  Animation slideOutLeftAnimation;
  Animation slideInLeftAnimation;
  Animation slideOutRightAnimation;
  Animation slideInRightAnimation;
  private final View.OnClickListener switchClickListener = new PieChartToggleClickListener(this);

  ImageButton numGraphicSwitch;
  /**
   * Maps tab index 0, 1, 2 (week, month, year) to whether that tablet pie must be reset the next
   * time its flipper is built. markAllPendingRefresh sets all three keys and onStop clears them.
   */
  HashMap pendingRefresh;
  Typeface boldTypeface;
  Typeface regularTypeface;
  /**
   * Switch state captured at the end of onCreateView. The pie hint is considered only while this
   * is false.
   */
  boolean numGraphicSelected;
  /**
   * Display density, refreshed on each resume.
   */
  float density;
  private GestureDetector gestureDetector;
  MotionEvent lastMotionEvent;
  AppPreferences appSettings;
  /**
   * Shared by every tab indicator: full width, wrapped height and an equal weight of 0.33, so the
   * three tabs split the row.
   */
  private static final LinearLayout.LayoutParams tabLayoutParams;
  private ChartContainerView chartContainer;
  boolean isTablet;

  static
  {
    tabLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.33F);
  }

  /**
   * Builds the flipper for one period after loading its data into chartData. On tablets, a new
   * ChartContainerView supplies its own info views, which overwrite the fields set by initViews,
   * and the container is the flipper's only child. On phones, the pie (child 0) and the numeric
   * view (child 1) are created in code over the views from initViews. The flipper is tagged with
   * the granularity so later lookups by tag find it.
   */
  private ViewFlipper createChartFlipper(Granularity granularity)
  {
    ViewFlipper flipper = new ViewFlipper(activity);
    loadChartData(granularity);
    if (isTablet)
    {
      chartContainer = new ChartContainerView(activity);
      chartInfoTitle = ((TextView)chartContainer.findViewById(R.id.chartInfoTitle));
      chartInfoTitle.setTypeface(regularTypeface);
      chartInfoSubtitle = ((TextView)chartContainer.findViewById(R.id.chartInfo2));
      chartInfoSubtitle.setTypeface(boldTypeface);
      chartInfoValue = ((TextView)chartContainer.findViewById(R.id.chartInfo3));
      chartInfoValue.setTypeface(boldTypeface);
      viewsIcon = ((ImageView)chartContainer.findViewById(R.id.imageViews));
      if (metricsType == 2)
        viewsIcon.setImageResource(R.drawable.icon_views);
      else if (metricsType == 3)
        viewsIcon.setImageResource(R.drawable.icon_visitors);
      chartInfoBar = chartContainer.findViewById(R.id.chartInfoBar);
      percentIcon = ((ImageView)chartContainer.findViewById(R.id.imagePercent));
      cursorShadowImage = ((ImageView)chartContainer.findViewById(R.id.cursorShadow));
      cursorImage = ((ImageView)chartContainer.findViewById(R.id.chartCursor));
      if ((metricsType == 2) || (metricsType == 3))
      {
        percentIcon.setImageResource(R.drawable.icon_percent);
        cursorImage.setImageResource(R.drawable.cursor);
        chartIntervalText.setTypeface(boldTypeface);
      }
      pieChartView = ((PieChartView)chartContainer.findViewById(R.id.graph_view));
      if (pieChartView != null)
      {
        pieChartView.bindViews(chartInfoTitle, chartInfoSubtitle, chartInfoValue, chartIntervalText, metricsType, chartInfoBar);
        pieChartView.setData(chartData);
      }
      numericPieChartView = ((NumericPieChartView)chartContainer.findViewById(R.id.num_view));
      if (numericPieChartView != null)
      {
        numericPieChartView.setInfoBox(chartIntervalText, metricsType);
        numericPieChartView.setOnTouchListener(this);
        numericPieChartView.setData(chartData);
        numericPieChartView.setShowingOthers(!stateNormal);
      }
      new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0F);
      pieChartView.requestLayout();
      flipper.addView(chartContainer);
      chartContainer.setPieChartView(pieChartView);
      chartContainer.setNumericPieChartView(numericPieChartView);
      // Each period's reset flag is consumed here: the pie resets once and the flag is cleared, so
      // a later rebuild of the same tab does not reset again. This relies on all three keys being
      // present, which markAllPendingRefresh and onStop ensure.
      if (pendingRefresh != null)
      {
        if ((granularity == Granularity.WEEK) && (((Boolean)pendingRefresh.get(0)).booleanValue()))
        {
          pieChartView.requestReset();
          pendingRefresh.put(0, false);
        }
        if ((granularity == Granularity.MONTH) && (((Boolean)pendingRefresh.get(1)).booleanValue()))
        {
          pieChartView.requestReset();
          pendingRefresh.put(1, false);
        }
        if ((granularity == Granularity.YEAR) && (((Boolean)pendingRefresh.get(2)).booleanValue()))
        {
          pieChartView.requestReset();
          pendingRefresh.put(2, false);
        }
      }
      chartContainer.setupViews();
    }
    else
    {
      // Every phone pie writes into the same info text views bound in initViews, so all periods
      // share one info box.
      pieChartView = new PieChartView(activity, chartInfoTitle, chartInfoSubtitle, chartInfoValue, chartIntervalText, metricsType, chartInfoBar);
      pieChartView.setData(chartData);
      numericPieChartView = new NumericPieChartView(activity, chartIntervalText, metricsType);
      numericPieChartView.setOnTouchListener(this);
      numericPieChartView.setData(chartData);
      flipper.addView(pieChartView);
      flipper.addView(numericPieChartView);
      // The saved view type for this metric picks the visible child: 0 is the pie, 1 is the
      // numeric view.
      int viewType = appSettings.getChartViewType(metricsType);
      flipper.setDisplayedChild(viewType);
      if (viewType == 1)
      {
        if (numGraphicSwitch != null)
          numGraphicSwitch.setSelected(true);
        // The cursor and info box belong to the pie, so they are removed from layout in numeric
        // mode.
        cursorImage.setVisibility(View.GONE);
        cursorShadowImage.setVisibility(View.GONE);
        chartInfoLayout.setVisibility(View.GONE);
      }
    }
    // Tagged so that currentFlipper, updateTab and the lifecycle methods can find this period's
    // flipper with findViewWithTag.
    flipper.setTag(granularity);
    return flipper;
  }

  /**
   * Makes a phone flipper show the child that matches the switch: selected means numeric (child
   * 1), unselected means pie (child 0). Animations are cleared first so the change is instant.
   * Tablet flippers are skipped because they have a single child.
   */
  private void updateFlipperState(ViewFlipper flipper)
  {
    if ((flipper != null) && (!isTablet))
      if ((numGraphicSwitch != null) && (numGraphicSwitch.isSelected()) && (flipper.getDisplayedChild() == 0))
      {
        flipper.setInAnimation(null);
        flipper.setOutAnimation(null);
        flipper.setDisplayedChild(1);
      }
      else if ((numGraphicSwitch != null) && (!numGraphicSwitch.isSelected()) && (flipper.getDisplayedChild() == 1))
      {
        flipper.setInAnimation(null);
        flipper.setOutAnimation(null);
        flipper.setDisplayedChild(0);
      }
  }

  /**
   * Colours the series from resource arrays. The last item takes entry 0 and item i takes entry i
   * + 1: with 4 items, the last gets colors[0] and items 0 to 2 get colors[1] to colors[3]. Metric
   * 2 reads pie_slices_colors and metric 3 reads pie_oof_colors; other metrics keep their colours.
   * Each array needs at least as many entries as there are items.
   */
  private void applySliceColors(ChartSeries series, boolean enable, int metricType)
  {
    String[] colors = getResources().getStringArray(R.array.pie_slices_colors);
    String[] oofColors = getResources().getStringArray(R.array.pie_oof_colors);
    // A null series or item list leaves everything unchanged, and an empty list also changes
    // nothing.
    if ((series == null) || (series.getItems() == null))
      return;
    int size = series.getItems().size();
    if (size > 0)
    {
      if (metricType == 2)
        ((ChartItem)series.getItems().get(size - 1)).setColor(Color.parseColor(colors[0]));
      else if (metricType == 3)
        ((ChartItem)series.getItems().get(size - 1)).setColor(Color.parseColor(oofColors[0]));
      for (int i = 0; i < size; i++)
      {
        ChartItem item = (ChartItem)series.getItems().get(i);
        if (i != size - 1)
          if (metricType == 2)
            item.setColor(Color.parseColor(colors[(i + 1)]));
          else if (metricType == 3)
            item.setColor(Color.parseColor(oofColors[(i + 1)]));
        // With enable set, items and labels other than the others slice are switched on. The others
        // slice keeps its state.
        if ((enable) && (!item.isOthers()))
          item.setEnabled(true);
      }
      if ((enable) && (series.getLabels() != null))
        for (int i = 0; i < series.getLabels().size(); i++)
        {
          ChartItem item = (ChartItem)series.getLabels().get(i);
          if (!item.isOthers())
            item.setEnabled(true);
        }
    }
  }

  /**
   * Hides the selected-tab marker on every tab indicator. Indicators without a marker are skipped.
   */
  static void hideTabDividers(PieChartFragment fragment)
  {
    // Hidden as INVISIBLE, so the divider keeps its space and the tab does not shift.
    for (int i = 0; i < fragment.tabHost.getTabWidget().getChildCount(); i++)
    {
      View tab = fragment.tabHost.getTabWidget().getChildAt(i);
      if (tab.findViewById(R.id.tabSelectedDivider) != null)
        tab.findViewById(R.id.tabSelectedDivider).setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Static wrapper so code outside the instance can run the private updateFlipperState.
   */
  static void syncFlipperState(PieChartFragment fragment, ViewFlipper flipper)
  {
    fragment.updateFlipperState(flipper);
  }

  // Opens the pie chart hint screen on the first visit and once more when a later hint is due.
  static void showPieHintIfNeeded(PieChartFragment fragment, float[] values)
  {
    if (!fragment.isTablet)
    {
      // Fetches the settings instance again before the hint flags are read.
      fragment.userSettings = ChartCache.getInstance();
      if ((!fragment.numGraphicSelected) && (fragment.userSettings.isHelpEnabled()))
      {
        if (!fragment.userSettings.isFirstPieHintShown())
        {
          fragment.userSettings.setFirstPieHintShown();
          fragment.openHintActivity(values);
        }
        else if (!fragment.userSettings.isPieHintFinished())
        {
          fragment.userSettings.countPieVisit();
          boolean showHint = false;
          // Checked after this visit is counted, so the due tests include it. The second hint is
          // tested before the third, and at most one hint opens per visit.
          if (fragment.userSettings.isSecondPieHintDue())
          {
            fragment.userSettings.setSecondPieHintShown();
            showHint = true;
          }
          else if (fragment.userSettings.isThirdPieHintDue())
          {
            fragment.userSettings.setThirdPieHintShown();
            showHint = true;
          }
          if (showHint)
          {
            // After the third hint, marking the sequence finished also stops the visit counting.
            fragment.userSettings.setPieHintFinished();
            fragment.openHintActivity(values);
          }
        }
      }
    }
  }

  /**
   * Inflates a custom indicator for one tab. The selected-tab marker is made visible only on the
   * tab whose order matches the starting tab. The tab name doubles as its tag, and this fragment
   * is the content factory, so createTabContent receives that name.
   */
  private void addTab(String tabName, int tabOrderNo, int selectedTabOrderNo)
  {
    tabHost.getContext();
    LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = inflater.inflate(R.layout.tabs_bg, null);
    view.setLayoutParams(tabLayoutParams);
    TextView textView = (TextView)view.findViewById(R.id.tabsText);
    textView.setTypeface(regularTypeface);
    textView.setText(tabName);
    if (tabOrderNo == selectedTabOrderNo)
    {
      TextView tabSelectedDivider = (TextView)view.findViewById(R.id.tabSelectedDivider);
      tabSelectedDivider.setVisibility(View.VISIBLE);
    }
    TabHost.TabSpec spec = tabHost.newTabSpec(tabName).setIndicator(view).setContent(this);
    tabHost.addTab(spec);
  }

  /**
   * Starts the hint screen with this metric's help type and the pie values from the caller.
   */
  private void openHintActivity(float[] values)
  {
    Intent intent = new Intent(activity, GraphHintActivity.class);
    intent.putExtra("help_content_type_key", ChartType.fromMetrics(metricsType).getHelpType());
    intent.putExtra("help_content_pie_values", values);
    startActivity(intent);
  }

  /**
   * Fetches the period's series for the current metric into chartData: popular pages for metric 2,
   * origin for metric 3. It then colours the series.
   */
  private void loadChartData(Granularity granularity)
  {
    // Without an attached activity nothing is loaded, and chartData keeps its previous value. Only
    // metric 2 enables items other than the others slice.
    if (isAdded())
      if (metricsType == 2)
      {
        chartData = InsightsManager.getInstance(activity).getPopularPages(granularity);
        applySliceColors(chartData, true, metricsType);
      }
      else if (metricsType == 3)
      {
        chartData = InsightsManager.getInstance(activity).getOrigin(granularity);
        applySliceColors(chartData, false, metricsType);
      }
  }

  /**
   * Binds the views that last for the fragment's life: fonts, the interval text and, on phones,
   * the shared info-box views later handed to each pie. It must run after rootView and activity
   * are set and before tabs are added, because createChartFlipper reads these fields.
   */
  public final void initViews()
  {
    ImageButton homeButton = (ImageButton)rootView.findViewById(R.id.homeButton);
    if (homeButton != null)
      homeButton.setOnClickListener(new PieChartBackListener(this));
    boldTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/roboto/Roboto-Medium.ttf");
    regularTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/roboto/Roboto-Regular.ttf");
    chartIntervalText = ((TextView)rootView.findViewById(R.id.chartIntervalTextBox));
    if ((metricsType == 2) || (metricsType == 3))
      chartIntervalText.setTypeface(boldTypeface);
    if (!isTablet)
    {
      chartInfoTitle = ((TextView)rootView.findViewById(R.id.chartInfoTitle));
      chartInfoTitle.setTypeface(regularTypeface);
      chartInfoSubtitle = ((TextView)rootView.findViewById(R.id.chartInfo2));
      chartInfoSubtitle.setTypeface(boldTypeface);
      chartInfoValue = ((TextView)rootView.findViewById(R.id.chartInfo3));
      chartInfoValue.setTypeface(boldTypeface);
      viewsIcon = ((ImageView)rootView.findViewById(R.id.imageViews));
      if (metricsType == 2)
        viewsIcon.setImageResource(R.drawable.icon_views);
      else if (metricsType == 3)
        viewsIcon.setImageResource(R.drawable.icon_visitors);
      chartInfoBar = rootView.findViewById(R.id.chartInfoBar);
      percentIcon = ((ImageView)rootView.findViewById(R.id.imagePercent));
      cursorShadowImage = ((ImageView)rootView.findViewById(R.id.cursorShadow));
      cursorImage = ((ImageView)rootView.findViewById(R.id.chartCursor));
      if ((metricsType == 2) || (metricsType == 3))
      {
        percentIcon.setImageResource(R.drawable.icon_percent);
        cursorImage.setImageResource(R.drawable.cursor);
        chartIntervalText.setTypeface(boldTypeface);
      }
      chartInfoLayout = ((RelativeLayout)rootView.findViewById(R.id.chartInfoLayout));
    }
    metricsSpinner = ((Spinner)rootView.findViewById(R.id.metricsSelector));
    // On tablets the switch is hidden; updateFlipperState also ignores tablet flippers.
    numGraphicSwitch = ((ImageButton)rootView.findViewById(R.id.numGraphicSwitch));
    if (numGraphicSwitch != null)
      if (isTablet)
        numGraphicSwitch.setVisibility(View.GONE);
      else
        numGraphicSwitch.setOnClickListener(switchClickListener);
    if ((metricsSpinner != null) && (isAdded()))
    {
      PieChartSpinnerAdapter spinnerAdapter = new PieChartSpinnerAdapter(this, activity, getResources().getStringArray(R.array.metrics_list));
      metricsSpinner.setAdapter(spinnerAdapter);
      // The spinner position equals the metric code, so list entries line up with metric values.
      metricsSpinner.setSelection(metricsType);
      metricsSpinner.setOnItemSelectedListener(new PieChartSpinnerSelectionListener(this));
    }
    // Records a pie interaction in the rating model each time the views are initialised.
    RatingModel.getInstance().setPieInteraction(true);
  }

  /**
   * Returns true only when an expanded numeric view was collapsed.
   */
  public final boolean handleBackKey(int keyCode)
  {
    boolean result = false;
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      ViewFlipper flipper = currentFlipper();
      // On tablets the numeric view sits inside the container at the flipper's current child, so
      // it is checked whatever the container shows.
      if (isTablet)
      {
        if (((ChartContainerView)flipper.getCurrentView()).getNumericPieChartView().isExpanded())
        {
          ((ChartContainerView)flipper.getCurrentView()).getNumericPieChartView().toggleView();
          result = true;
        }
      }
      else if (flipper.getDisplayedChild() == 1)
        if ((flipper.getCurrentView() instanceof NumericPieChartView))
        {
          // On phones only the numeric child, index 1, can be expanded.
          NumericPieChartView numPieChart = (NumericPieChartView)flipper.getCurrentView();
          if (numPieChart.isExpanded())
          {
            numPieChart.toggleView();
            result = true;
          }
        }
    }
    return result;
  }

  /**
   * Finds the current tab's flipper by its granularity tag: tab 0 is week, 1 is month and 2 is
   * year. Any other index, or a tab not built yet, gives null.
   */
  public final ViewFlipper currentFlipper()
  {
    ViewFlipper view = null;
    switch (tabHost.getCurrentTab())
    {
    case 0:
      view = (ViewFlipper)tabHost.findViewWithTag(Granularity.WEEK);
      break;
    case 1:
      view = (ViewFlipper)tabHost.findViewWithTag(Granularity.MONTH);
      break;
    case 2:
      view = (ViewFlipper)tabHost.findViewWithTag(Granularity.YEAR);
    }
    return view;
  }

  public final void setMetricsType(int type)
  {
    metricsType = type;
  }

  @Override
  public final void onDataUpdated()
  {
    Toast.makeText(activity, R.string.data_update_succesful, 2000).show();
    // Worked order: with the month tab (1) current, i = 1 to 3 gives indices 2, 0 and 1, so year,
    // then week, then month last.
    Granularity[] periods = { Granularity.WEEK, Granularity.MONTH, Granularity.YEAR };
    // The tabs share the interval text, so the current tab is updated last and its dates stay shown.
    for (int i = 1; i <= periods.length; i++)
      updateTab(periods[(tabHost.getCurrentTab() + i) % periods.length]);
  }

  /**
   * Loads one period's data into the pie and the list of that period's tab. A tab never opened has
   * no flipper yet and builds it from the new data when opened.
   */
  private void updateTab(Granularity granularity)
  {
    loadChartData(granularity);
    ViewFlipper flipper = (ViewFlipper)tabHost.findViewWithTag(granularity);
    if (flipper == null)
      return;
    // Child indexes match createChartFlipper: tablets have one container at 0; phones have the pie
    // at 0 and the numeric view at 1.
    if (isTablet)
    {
      ((ChartContainerView)flipper.getChildAt(0)).getPieChartView().updateData(chartData);
      ((ChartContainerView)flipper.getChildAt(0)).getNumericPieChartView().updateData(chartData);
    }
    else
    {
      ((PieChartView)flipper.getChildAt(0)).updateData(chartData);
      ((NumericPieChartView)flipper.getChildAt(1)).updateData(chartData);
    }
  }

  /**
   * TabHost passes the tab's tag, which is its label from addTab. The month and year labels pick
   * those periods, and any other tag falls back to week. The new flipper is synced to the switch,
   * and a runnable is posted to run on the UI thread after the current pass.
   */
  @Override
  public View createTabContent(String tag)
  {
    ViewFlipper viewFlipper;
    if (tag.equals(lastMonthLabel))
    {
      viewFlipper = createChartFlipper(Granularity.MONTH);
    }
    else
    {
      if (tag.equals(lastYearLabel))
        viewFlipper = createChartFlipper(Granularity.YEAR);
      else
        viewFlipper = createChartFlipper(Granularity.WEEK);
    }
    updateFlipperState(viewFlipper);
    viewFlipper.requestLayout();
    viewFlipper.invalidate();
    viewFlipper.post(new PieChartHintRunnable(this, viewFlipper));
    return viewFlipper;
  }

  @Override
  public final void onDataUpdateFailed()
  {
  }

  public final void clearPieSelection()
  {
    if (isTablet)
    {
      PieChartView view = pieChartView;
    }
  }

  /**
   * Flags all three periods so each tablet pie resets the next time its flipper is built. The map
   * is created on first use and always receives all three keys, which createChartFlipper relies on
   * when unboxing.
   */
  public final void markAllPendingRefresh()
  {
    if (pendingRefresh == null)
      pendingRefresh = new HashMap();
    pendingRefresh.put(1, true);
    pendingRefresh.put(0, true);
    pendingRefresh.put(2, true);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    // Only the tablet container needs a new layout for the changed configuration.
    if ((isTablet) && (chartContainer != null))
      chartContainer.requestLayout();
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance)
  {
    rootView = inflater.inflate(R.layout.chart_fragment_layout, container, false);
    activity = ((AnalyticsBaseActivity)getActivity());
    isTablet = AnalyticsBaseActivity.isTablet(activity.getBaseContext());
    appSettings = AppPreferences.getInstance();
    // Labels must be read before addTab, because they become the tab tags that createTabContent
    // compares.
    lastWeekLabel = getResources().getString(R.string.last_week);
    lastMonthLabel = getResources().getString(R.string.last_month);
    lastYearLabel = getResources().getString(R.string.last_year);
    int tabIndex = 0;
    // Phones take the metric and tab from the starting intent, defaulting to -1 and 0. Tablets
    // take fragment arguments, defaulting to metric 2 and tab 0.
    if (!isTablet)
    {
      metricsType = activity.getIntent().getIntExtra("metrics", -1);
      tabIndex = activity.getIntent().getIntExtra("granularity", 0);
    }
    else
    {
      Bundle args = getArguments();
      if (args != null)
      {
        metricsType = args.getInt("metrics", 2);
        tabIndex = args.getInt("granularity", 0);
        stateNormal = args.getBoolean("state_normal", true);
      }
      else
      {
        metricsType = 2;
        tabIndex = 0;
      }
    }
    initViews();
    tabHost = ((TabHost)rootView.findViewById(R.id.tabhost));
    tabHost.setup();
    addTab(lastWeekLabel, 0, tabIndex);
    addTab(lastMonthLabel, 1, tabIndex);
    addTab(lastYearLabel, 2, tabIndex);
    // The first addTab already makes tab 0 current and builds its content. This call builds the
    // starting tab as well if it differs.
    tabHost.setCurrentTab(tabIndex);
    tabContentView = tabHost.getCurrentView();
    lastTab = tabIndex;
    // The listener is attached after the initial selection, so choosing the starting tab does not
    // trigger it.
    tabHost.setOnTabChangedListener(tabChangeListener);
    // Captured once here; showPieHintIfNeeded reads this stored value, not the live switch.
    if (numGraphicSwitch != null)
      numGraphicSelected = numGraphicSwitch.isSelected();
    return rootView;
  }

  @Override
  public void onPause()
  {
    super.onPause();
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // Recreated on each resume; onTouch depends on it existing.
    gestureDetector = new GestureDetector(activity.getBaseContext(), new PieChartGestureListener(this));
    density = getActivity().getResources().getDisplayMetrics().density;
  }

  @Override
  public void onStart()
  {
    // Registers for data updates, then unpauses and redraws the chart of each flipper already
    // built. Unbuilt flippers are skipped, and the instanceof check passes only where child 0 is a
    // ChartView.
    super.onStart();
    DataUpdateRegistry.register(this);
    ViewFlipper weekFlipper = (ViewFlipper)tabHost.findViewWithTag(Granularity.WEEK);
    if ((weekFlipper != null) && ((weekFlipper.getChildAt(0) instanceof ChartView)))
    {
      ((ChartView)weekFlipper.getChildAt(0)).setPaused(false);
      ((ChartView)weekFlipper.getChildAt(0)).redraw();
    }
    ViewFlipper monthFlipper = (ViewFlipper)tabHost.findViewWithTag(Granularity.MONTH);
    if ((monthFlipper != null) && ((monthFlipper.getChildAt(0) instanceof ChartView)))
    {
      ((ChartView)monthFlipper.getChildAt(0)).setPaused(false);
      ((ChartView)monthFlipper.getChildAt(0)).redraw();
    }
    ViewFlipper yearFlipper = (ViewFlipper)tabHost.findViewWithTag(Granularity.YEAR);
    if ((yearFlipper != null) && ((yearFlipper.getChildAt(0) instanceof ChartView)))
    {
      ((ChartView)yearFlipper.getChildAt(0)).setPaused(false);
      ((ChartView)yearFlipper.getChildAt(0)).redraw();
    }
  }

  @Override
  public void onStop()
  {
    // Mirrors onStart: it unregisters, flushes the logger and pauses each built chart. Pending
    // reset flags are cleared, so resets marked before stopping do not apply to flippers built
    // later.
    super.onStop();
    DataUpdateRegistry.unregister(this);
    Logger.flush();
    ViewFlipper weekFlipper = (ViewFlipper)tabHost.findViewWithTag(Granularity.WEEK);
    if ((weekFlipper != null) && ((weekFlipper.getChildAt(0) instanceof ChartView)))
      ((ChartView)weekFlipper.getChildAt(0)).setPaused(true);
    ViewFlipper monthFlipper = (ViewFlipper)tabHost.findViewWithTag(Granularity.MONTH);
    if ((monthFlipper != null) && ((monthFlipper.getChildAt(0) instanceof ChartView)))
      ((ChartView)monthFlipper.getChildAt(0)).setPaused(true);
    ViewFlipper yearFlipper = (ViewFlipper)tabHost.findViewWithTag(Granularity.YEAR);
    if ((yearFlipper != null) && ((yearFlipper.getChildAt(0) instanceof ChartView)))
      ((ChartView)yearFlipper.getChildAt(0)).setPaused(true);
    if (pendingRefresh != null)
    {
      pendingRefresh.put(1, false);
      pendingRefresh.put(0, false);
      pendingRefresh.put(2, false);
    }
  }

  @Override
  public boolean onTouch(View v, MotionEvent event)
  {
    // Touches on numeric views go to the gesture detector, and its result decides whether the
    // event is consumed.
    return gestureDetector.onTouchEvent(event);
  }
}
