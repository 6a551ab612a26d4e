/*
 * Shows pie-chart items as list rows through PieListAdapter, switching between the series items
 * and the series labels ("others"), and writes a date range with bolded parts into a separate info
 * box. setInfoBox, called directly or from the four-argument constructor, must run before setData,
 * because setData and addEmptyEntry branch on chartType. setData fills the lists only on its first
 * call, while updateData replaces them. toggleView and updateData share showingOthers, expanded
 * and the last click listener to decide which list is shown. updateDateRange needs dates stored by
 * setData or it only toggles the view.
 */
package com.garlerio.analytics.charts;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.garlerio.analytics.AnalyticsBaseActivity;
import com.garlerio.analytics.R;
import com.garlerio.analytics.charts.data.ChartItem;
import com.garlerio.analytics.charts.data.ChartSeries;
import com.garlerio.analytics.fragments.ChartTabListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class NumericPieChartView extends ListView {

	/**
	 * On tablets the hosting context must be a ChartTabListener; the flag is set once in
	 * initialize.
	 */
	Context context;
	boolean menuEnabled;
	int chartType;
	/**
	 * Request flag for toggleView: set through setShowingOthers, cleared again once the others
	 * list is shown.
	 */
	private boolean showingOthers = false;
	private boolean expanded;

	/**
	 * Both lists hold series data in reverse order; null means not yet filled, which setData
	 * relies on.
	 */
	List entries;
	List otherEntries;

	private TextView infoBox;

	private String dateRangeText;

	private SpannableString dateRangeSpannable;

	/**
	 * Millisecond range passed to DateUtils, while the Calendars supply the year, month and day
	 * used to find bold parts.
	 */
	private long startMillis;
	private long endMillis;

	private Calendar endDate;
	private Calendar startDate;

	Typeface regularTypeface;
	Typeface mediumTypeface;

	/**
	 * initialize reads its parameter rather than the field, so assigning context afterwards is
	 * fine.
	 */
	public NumericPieChartView(Context context) {
		super(context);
		initialize(context);
		this.context = context;
	}

	public NumericPieChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
		this.context = context;
	}

	public NumericPieChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
		this.context = context;
	}

	public NumericPieChartView(Context context, TextView infoBox, int chartType) {
		super(context);
		initialize(context);
		this.context = context;
		setInfoBox(infoBox, chartType);
	}

	// returns the url from its path on; a url without a path is returned whole, null or empty gives ""
	static String getPathFromUrl(String url) {
		String path;
		if (url != null && url.length() != 0) {
			int hostStart = url.indexOf("//");
			if (hostStart == -1) {
				hostStart = 0;
			} else {
				hostStart += 2;
			}
			int slashIndex = url.indexOf('/', hostStart);
			path = url.substring(slashIndex >= 0 ? slashIndex : 0, url.length());
		} else {
			path = "";
		}
		return path;
	}

	String infoText;
	ChartTabListener menuListener;
	/**
	 * On tablets, a context that is not a ChartTabListener fails here with a ClassCastException
	 * whose message replaces the original one. The list background is made transparent for
	 * scrolling and selection.
	 */
	private void initialize(Context context) {
		menuEnabled = AnalyticsBaseActivity.isTablet(context);
		showingOthers = false; 
		if (menuEnabled) {
			try {
				menuListener = (ChartTabListener) context;
			} catch (ClassCastException e) {
				throw new ClassCastException(" must implement OnMenuItemSelectedListener");
			}
			
			setScrollbarFadingEnabled(false);
			setSmoothScrollbarEnabled(true);

		}
		// Nulling both lists makes the first setData build them.
		entries = null; 
		otherEntries = null; 
		mediumTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/roboto/Roboto-Medium.ttf");
		regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/roboto/Roboto-Regular.ttf");
		setCacheColorHint(0x00000000);
		setSelector(getResources().getDrawable(R.drawable.transparent_color_drawable)); 	
	}

	/**
	 * Adds a placeholder item with score 0 of total 100 and shows it. Only chart types 2 and 3 get a
	 * label. Requires entries to be non-null.
	 */
	private void addEmptyEntry() {
		ChartItem newItem = new ChartItem();
		if (chartType == 2) {
				newItem.setScore(0.0);
				newItem.setTotal(100.0);
				newItem.setLabel(context.getResources().getString(R.string.chart_popular_others_title));
		}
		else if (chartType == 3) {
			newItem.setScore(0.0);
			newItem.setTotal(100.0);
			// Origin type 1 is the value SimplePieChartView.getFirstSliceLabel maps to the direct-traffic
			// label.
			newItem.setOriginType(1);
			newItem.setLabel(context.getResources().getString(R.string.chart_traffic_origin_direct));
		}
		entries.add(newItem);
		// Callers return right after this, so an empty series in setData never gets a click
		// listener or an others list.
		setEntries(entries);
	}
	
	/**
	 * Rebuilt by setData and toggleView. updateData reads its alternate flag to keep showing the
	 * list that was last picked.
	 */
	PieListItemClickListener clickListener;
	
	/**
	 * The chart type picks the info text, and any type other than 2 or 3 gives "". Call this before
	 * setData, since setData and addEmptyEntry read chartType.
	 */
	public final void setInfoBox(TextView infoBox, int chartType) {
		this.infoBox = infoBox;
		this.chartType = chartType;
		
		if (chartType == 2) {
			infoText = getResources().getString(R.string.chart_popular_infobox2_text);
		}
		else if (chartType == 3) {
			infoText = getResources().getString(R.string.chart_traffic_origin_infobox2_text);
		}
		else {
			infoText = ""; 
		}

	}

	/**
	 * A null series is ignored. The dates are stored on every call, but the lists are built only
	 * while they are still null, so later calls keep the first items; updateData replaces them.
	 */
	public final void setData(ChartSeries series) {	
		if (series != null) {

			startDate = Calendar.getInstance();
			startDate.setTimeInMillis(series.getStartTime());

			endDate = Calendar.getInstance();
			endDate.setTimeInMillis(series.getEndTime());

			startMillis = series.getStartTime();
			endMillis = series.getEndTime();
			
			if (entries == null) {
				entries = new ArrayList();
				// A missing or empty item list shows one placeholder and returns before the labels
				// are copied.
				if (series.getItems() == null || series.getItems().size() == 0) {
					addEmptyEntry(); 
					return; 				
				}
				entries.addAll(series.getItems());		
				Collections.reverse(entries); 
			}
			
			// Labels are copied once as well, and only when the series has them; otherwise
			// otherEntries stays null.
			if (otherEntries == null && series.getLabels() != null) {
				otherEntries = new ArrayList();
				otherEntries.addAll(series.getLabels());
				Collections.reverse(otherEntries); 
			}
										
			setEntries(entries);
									
			// The listener is always created but attached here only for chart type 2. toggleView
			// attaches its own for any chart type.
			clickListener = new PieListItemClickListener(this); 
			if (chartType == 2) {
				setOnItemClickListener(clickListener);		
			}
		
		}
	}

	
	/**
	 * Each call installs a fresh adapter; a null list is ignored and leaves the current rows in
	 * place.
	 */
	public final void setEntries(List entries) {
		
		if (entries != null) {
			setAdapter(new PieListAdapter(this, context, entries));
			setDivider(null); 		
		}
	
	}
	
	/**
	 * Only an expanded view lets toggleView switch back to the main entries.
	 */
	public final void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public final boolean isExpanded() {
		return expanded;
	}
	

	/**
	 * With showingOthers set, this shows the labels with an alternate listener and clears the
	 * flag, so the next call on an expanded view returns to the entries. When the flag is clear
	 * and the view is not expanded, nothing changes.
	 */
	public final void toggleView() {
		if (showingOthers) {
			setEntries(otherEntries);
			clickListener = new PieListItemClickListener(this);
			clickListener.setAlternate(true);
			setOnItemClickListener(clickListener);
			showingOthers = false; 
		} else if (expanded && entries != null) {
			setEntries(entries);
			clickListener = new PieListItemClickListener(this);
			clickListener.setAlternate(false);
			setOnItemClickListener(clickListener);		
		}		
	}

	
	/**
	 * Unlike setData, this always rebuilds the entries. An empty series leaves only the
	 * placeholder and keeps the previous otherEntries.
	 */
	public final void updateData(ChartSeries series) {	
		if (series != null) {
			entries = new ArrayList();
			if (series.getItems() == null || series.getItems().size() == 0) {
				addEmptyEntry();
				return; 
			}
			entries.addAll(series.getItems());		
			Collections.reverse(entries); 
			
			otherEntries = new ArrayList();
			if (series.getLabels() != null) {
				otherEntries.addAll(series.getLabels());
				Collections.reverse(otherEntries); 
			}
			
			// If the last listener was the alternate one, the refreshed labels stay on screen
			// instead of the entries.
			if (clickListener != null && clickListener.getAlternate() && otherEntries != null) {
				setEntries(otherEntries);
			}
			else {
				setEntries(entries);
			}	
		}
	}

	public final void setShowingOthers(boolean showingOthers) {
		this.showingOthers = showingOthers;
	}

	/**
	 * Formats the stored range with DateUtils using default flags, bolds the month names and the
	 * start and end day numbers, then hands the result to the info box. infoBox must be non-null
	 * once dates are set.
	 */
	public final void updateDateRange() {

		if (startDate != null && endDate != null) {
			int startYear = startDate.get(Calendar.YEAR);
			int startMonth = startDate.get(Calendar.MONTH);
			int endYear = endDate.get(Calendar.YEAR);
			int endMonth = endDate.get(Calendar.MONTH);

			int startDay = startDate.get(Calendar.DAY_OF_MONTH);
			int endDay = endDate.get(Calendar.DAY_OF_MONTH);
			String startMonthName = startDate.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
			String endMonthName = endDate.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());

			dateRangeText = DateUtils.formatDateRange(context, startMillis, endMillis, 0);     
			dateRangeSpannable = new SpannableString(dateRangeText);

			try {
				// The start month is found by its first case-insensitive match and the end month
				// by its last, so a range inside one month bolds the same name twice.
				int index1 = dateRangeText.toLowerCase().indexOf(startMonthName.toLowerCase());
				int length1 = startMonthName.length();

				int index2 = dateRangeText.toLowerCase().lastIndexOf(endMonthName.toLowerCase());
				int length2 = endMonthName.length();

				if (index1 >= 0) {
					dateRangeSpannable.setSpan(new StyleSpan(Typeface.BOLD), index1, index1 + length1, 0);
				}

				if (index2 >= 0) {
					dateRangeSpannable.setSpan(new StyleSpan(Typeface.BOLD), index2, index2 + length2, 0);
				}

				// With different years, a day number may also occur inside a year's digits, so any
				// match from a year's index up to four characters after it is skipped. A match
				// elsewhere is bolded together with the character before it, so a day "5" found at
				// index 10 is bolded over indexes 9 to 11.
				if (startYear != endYear) {
					int yearIndex1 = dateRangeText.indexOf(String.valueOf(startYear));
					int yearIndex2 = dateRangeText.indexOf(String.valueOf(endYear));

					int timeIndex = 0;
					while (timeIndex < dateRangeText.length()) {
						int timeFullIndex = dateRangeText.indexOf(String.valueOf(startDay), timeIndex);
						if (timeFullIndex >= 0) {
							int timeLength = String.valueOf(startDay).length();
							if ((timeFullIndex >= yearIndex1 && timeFullIndex <= (yearIndex1 + 4)) || 
									(timeFullIndex >= yearIndex2 && timeFullIndex <= (yearIndex2 + 4))){
								
								timeIndex = timeFullIndex + timeLength;
								
							} else {
								
								int spanIndex = timeFullIndex;
								if (timeFullIndex > 0) {
									spanIndex--;
									timeLength++;
								}
								
								timeIndex = timeFullIndex + timeLength;
								dateRangeSpannable.setSpan(new StyleSpan(Typeface.BOLD), spanIndex, spanIndex + timeLength, 0);
								break; 
							}
						} else {
							break; 
						}
					}

					// The end-day search starts after the bolded start day. On a skipped match it
					// moves on by the day's length from its previous start, not past the match.
					while (timeIndex < dateRangeText.length()) {
						int timeFullIndex = dateRangeText.indexOf(String.valueOf(endDay), timeIndex);
						if (timeFullIndex >= 0) {
							int timeLength = String.valueOf(endDay).length();
							if ((timeFullIndex >= yearIndex1 && timeFullIndex <= (yearIndex1 + 4)) || 
									(timeFullIndex >= yearIndex2 && timeFullIndex <= (yearIndex2 + 4))){
								timeIndex +=  timeLength;
							} else {
								if (timeFullIndex > 0) {
									timeFullIndex--; 
									timeLength++;
								}
								dateRangeSpannable.setSpan(new StyleSpan(Typeface.BOLD), timeFullIndex, timeFullIndex + timeLength, 0);
								break; 
							}
						} else {
							break; 
						}
					}

				} else {

					// Within one year, the first occurrence of the start day and the last
					// occurrence of the end day are bolded, each widened by one leading character
					// unless it sits at index 0.
					int timeFullIndex = dateRangeText.indexOf(String.valueOf(startDay));
					int timeLength = String.valueOf(startDay).length();

					if (timeFullIndex > 0) {
						timeFullIndex--;
						timeLength++;
					}
					if (timeFullIndex >= 0) {
						dateRangeSpannable.setSpan( new StyleSpan(Typeface.BOLD), timeFullIndex, timeFullIndex + timeLength, 0);
					}

					timeFullIndex = dateRangeText.lastIndexOf(String.valueOf(endDay));
					// A last match inside the year's digits is skipped for the one before the year.
					int yearIndex = dateRangeText.indexOf(String.valueOf(endYear));
					if (yearIndex >= 0 && timeFullIndex >= yearIndex && timeFullIndex < yearIndex + 4) {
						timeFullIndex = dateRangeText.lastIndexOf(String.valueOf(endDay), yearIndex - 1);
					}
					timeLength = String.valueOf(endDay).length();
					if (timeFullIndex > 0) {
						timeFullIndex--;
						timeLength++;
					}
					
					if (timeFullIndex >= 0) {
						dateRangeSpannable.setSpan( new StyleSpan(Typeface.BOLD), timeFullIndex, timeFullIndex + timeLength, 0);
					}
				}
			} catch (Exception e) {
				// Any failure while setting spans is printed, and the partly bolded text is still
				// shown below.
				e.printStackTrace();
			}
			infoBox.setText(dateRangeSpannable); 
		}
		
		// Runs even when no dates have been stored yet.
		toggleView(); 
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh); 					
	}


}
