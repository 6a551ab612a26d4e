/*
 * Keeps one shared set of twelve analytics datasets, popular pages and traffic origin as
 * ChartSeries and page impressions and visitors as ChartData, each for a week, month and year
 * window. Construction runs refresh(false), which first tries to read all twelve from
 * AppPreferences and, when any is missing, logs in if needed and fetches every dataset on its own
 * worker thread. The task threads and loadFromStorage write the package-private working fields,
 * and copyToCache publishes them to the private cached fields. Only the cached fields are read by
 * the getters, checked by isComplete, persisted and cleared by clearAll, and a fetch that leaves
 * any working field null does not touch them.
 */
package com.garlerio.analytics.charts.data;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;

import com.garlerio.analytics.util.DateUtil;
import com.garlerio.analytics.util.Logger;
import com.garlerio.analytics.preferences.AppPreferences;
import com.garlerio.analytics.web2.BackendService;
import com.garlerio.analytics.web.model.Granularity;
import com.garlerio.analytics.web.model.report.ChartData;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TimeZone;

public final class InsightsManager {

	/**
	 * Created by the first getInstance call and then reused for every later call.
	 */
	private static InsightsManager instance = null;

	private AppPreferences storage;
	/**
	 * Package-private so the task classes can call getReport on it and pass context to
	 * AnalyticsHelper.
	 */
	BackendService client;

	Context context;

	/**
	 * Day starts recomputed at each fetch; the daily* values feed the impressions and visitors
	 * tasks and the other three feed popular pages and origin, using the same day counts.
	 */
	private long dailyWeekStart;
	private long dailyMonthStart;
	private long weeklyYearStart;
	private long weekStart;
	private long monthStart;
	private long yearStart;

	/**
	 * Working fields, written by the worker tasks after a usable report or by loadFromStorage;
	 * clearSeries nulls them before each load or fetch, so a value left from an earlier run cannot
	 * pass for a new one. The fetching thread sees the task writes because it joins every task
	 * thread before reading them.
	 */
	ChartSeries popularPagesWeek;
	ChartSeries popularPagesMonth;
	ChartSeries popularPagesYear;
	ChartSeries originWeek;
	ChartSeries originMonth;
	ChartSeries originYear;
	ChartData pageImpressionsWeek;
	ChartData pageImpressionsMonth;
	ChartData pageImpressionsYear;
	ChartData visitorsWeek;
	ChartData visitorsMonth;
	ChartData visitorsYear;

	/**
	 * Published copies read by the getters; only copyToCache replaces them, so a failed fetch
	 * leaves the previous data in place, and clearAll empties them.
	 */
	private ChartSeries cachedPopularPagesWeek;
	private ChartSeries cachedPopularPagesMonth;
	private ChartSeries cachedPopularPagesYear;
	private ChartSeries cachedOriginWeek;
	private ChartSeries cachedOriginMonth;
	private ChartSeries cachedOriginYear;
	private ChartData cachedPageImpressionsWeek;
	private ChartData cachedPageImpressionsMonth;
	private ChartData cachedPageImpressionsYear;
	private ChartData cachedVisitorsWeek;
	private ChartData cachedVisitorsMonth;
	private ChartData cachedVisitorsYear;

	/**
	 * Read once when the class is initialised; its ID is sent with every report request, so a
	 * later change of the device zone is not reflected here.
	 */
	private static TimeZone timeZone = Calendar.getInstance().getTimeZone();

	/**
	 * Loads data in the constructor, so the first getInstance call can block on storage reads and,
	 * if storage is incomplete, on the whole network fetch.
	 */
	private InsightsManager(Context context) {
		super();
		this.storage = AppPreferences.getInstance();
		this.client = BackendService.getInstance();

		this.context = context;

		this.refresh(false);

	}

	/**
	 * Synchronized so concurrent first calls build one instance; the context passed on the first
	 * call is kept and later ones are ignored.
	 */
	public static synchronized InsightsManager getInstance(Context context) {
		if(instance == null) {
			instance = new InsightsManager(context);
		}
		return instance;
	}

	private Thread createPopularPagesThread(Granularity granularity,
	  long startTime, TimeZone timeZone, ChartType chartType) {
		Thread thread = new Thread(new PopularPagesTask(this, granularity,
		  startTime, timeZone, chartType));
		return thread;
	}

	/**
	 * Returns true only after a successful network fetch; a complete load from storage returns
	 * false even though data is ready. Example: refresh(false) with all twelve keys stored returns
	 * false straight away without touching the network.
	 */
	private synchronized boolean refresh(boolean forceRefresh) {
		boolean isRefreshed = false;
		boolean triedStorage = false;

		// Non-forced path: storage first, network only when a stored dataset is missing or has the
		// wrong type.
		if(!forceRefresh) {
			boolean isDataLoadedFromStorage = loadFromStorage();

			if(isDataLoadedFromStorage) {
				return isRefreshed;
			}
			triedStorage = true;
		}
		if(forceRefresh || triedStorage) {
			boolean isTokenAndFetched = refreshTokenAndFetch();

			if(isTokenAndFetched) {
				// The last-update time is recorded on every successful fetch.
				storage.setLastUpdate(new Date().getTime());
				// Persists the cached set under the same twelve keys that loadFromStorage reads
				// and clearAll removes, so a key changed in one of these places must change in all
				// three.
				if(isComplete()) {
					storage.putSerializable("popular_pages_week", cachedPopularPagesWeek);
					storage.putSerializable("popular_pages_month", cachedPopularPagesMonth);
					storage.putSerializable("popular_pages_year", cachedPopularPagesYear);
					storage.putSerializable("origin_of_trafic_week", cachedOriginWeek);
					storage.putSerializable("origin_of_trafic_month", cachedOriginMonth);
					storage.putSerializable("origin_of_trafic_year", cachedOriginYear);
					storage.putSerializable("page_impressions_week", cachedPageImpressionsWeek);
					storage.putSerializable("page_impressions_month", cachedPageImpressionsMonth);
					storage.putSerializable("page_impressions_year", cachedPageImpressionsYear);
					storage.putSerializable("number_of_visitors_week", cachedVisitorsWeek);
					storage.putSerializable("number_of_visitors_month", cachedVisitorsMonth);
					storage.putSerializable("number_of_visitors_year", cachedVisitorsYear);
				}
				isRefreshed = true;
			} else if(!triedStorage) {
				loadFromStorage();
			}

		}
		return isRefreshed;
	}

	private Thread createOriginThread(Granularity granularity, long startTime,
	  TimeZone timeZone, ChartType chartType) {
		Thread thread = new Thread(new OriginTask(this, granularity, startTime,
		  timeZone, chartType));
		return thread;
	}

	private Thread createPageImpressionsThread(Granularity granularity, long startTime,
	  TimeZone tz, ChartType chartType) {
		Thread thread = new Thread(new PageImpressionsTask(this, granularity,
		  startTime, tz, chartType));
		return thread;
	}

	private Thread createVisitorsThread(Granularity granularity, long startTime,
	  TimeZone tz, ChartType chartType) {
		Thread thread = new Thread(new VisitorsTask(this, granularity,
		  startTime, tz, chartType));
		return thread;
	}

	/**
	 * Resets only the working fields; the cached fields keep serving callers while a fetch runs.
	 */
	private void clearSeries() {
		this.popularPagesWeek = null;
		this.popularPagesMonth = null;
		this.popularPagesYear = null;
		this.originWeek = null;
		this.originMonth = null;
		this.originYear = null;
		this.pageImpressionsWeek = null;
		this.pageImpressionsMonth = null;
		this.pageImpressionsYear = null;
		this.visitorsWeek = null;
		this.visitorsMonth = null;
		this.visitorsYear = null;
	}

	/**
	 * Reads every key even after one fails, so a partial store still yields whatever is present.
	 * copyToCache runs regardless, so each missing dataset becomes null in the cache, and the
	 * result is true only when all twelve were found with the expected type.
	 */
	private boolean loadFromStorage() {
		this.clearSeries();

		boolean isGetError = false;

		// popularPagesWeek
		Object popularPagesWeekObj = this.storage
		  .getObject("popular_pages_week");
		if(popularPagesWeekObj == null
		  || !(popularPagesWeekObj instanceof ChartSeries)) {
			isGetError = true;
		} else {
			this.popularPagesWeek = (ChartSeries) popularPagesWeekObj;
		}

		// popularPagesMonth
		Object popularPagesMonthObj = this.storage
		  .getObject("popular_pages_month");

		if(popularPagesMonthObj == null
		  || !(popularPagesMonthObj instanceof ChartSeries)) {
			isGetError = true;

		} else {
			this.popularPagesMonth = (ChartSeries) popularPagesMonthObj;

		}

		// popularPagesYear
		Object popularPagesYearObj = this.storage
		  .getObject("popular_pages_year");

		if(popularPagesYearObj == null
		  || !(popularPagesYearObj instanceof ChartSeries)) {
			isGetError = true;

		} else {
			this.popularPagesYear = (ChartSeries) popularPagesYearObj;

		}

		// originWeek
		Object originWeekObj = this.storage
		  .getObject("origin_of_trafic_week");

		if(originWeekObj == null
		  || !(originWeekObj instanceof ChartSeries)) {
			isGetError = true;

		} else {
			this.originWeek = (ChartSeries) originWeekObj;

		}

		// originMonth
		Object originMonthObj = this.storage
		  .getObject("origin_of_trafic_month");

		if(originMonthObj == null
		  || !(originMonthObj instanceof ChartSeries)) {
			isGetError = true;

		} else {
			this.originMonth = (ChartSeries) originMonthObj;

		}

		// originYear
		Object originYearObj = this.storage
		  .getObject("origin_of_trafic_year");

		if(originYearObj == null
		  || !(originYearObj instanceof ChartSeries)) {
			isGetError = true;

		} else {
			this.originYear = (ChartSeries) originYearObj;

		}

		// pageImpressionsWeek
		Object pageImpressionsWeekObj = this.storage
		  .getObject("page_impressions_week");

		if(pageImpressionsWeekObj == null
		  || !(pageImpressionsWeekObj instanceof ChartData)) {
			isGetError = true;

		} else {
			this.pageImpressionsWeek = (ChartData) pageImpressionsWeekObj;

		}

		// pageImpressionsMonth
		Object pageImpressionsMonthObj = this.storage
		  .getObject("page_impressions_month");

		if(pageImpressionsMonthObj == null
		  || !(pageImpressionsMonthObj instanceof ChartData)) {
			isGetError = true;

		} else {
			this.pageImpressionsMonth = (ChartData) pageImpressionsMonthObj;

		}

		// pageImpressionsYear
		Object pageImpressionsYearObj = this.storage
		  .getObject("page_impressions_year");

		if(pageImpressionsYearObj == null
		  || !(pageImpressionsYearObj instanceof ChartData)) {
			isGetError = true;

		} else {
			this.pageImpressionsYear = (ChartData) pageImpressionsYearObj;

		}

		// visitorsWeek
		Object visitorsWeekObj = this.storage
		  .getObject("number_of_visitors_week");

		if(visitorsWeekObj == null
		  || !(visitorsWeekObj instanceof ChartData)) {
			isGetError = true;

		} else {
			this.visitorsWeek = (ChartData) visitorsWeekObj;
		}

		// visitorsMonth
		Object visitorsMonthObj = this.storage
		  .getObject("number_of_visitors_month");

		if(visitorsMonthObj == null
		  || !(visitorsMonthObj instanceof ChartData)) {
			isGetError = true;

		} else {
			this.visitorsMonth = (ChartData) visitorsMonthObj;

		}

		Object visitorsYearObj = this.storage
		  .getObject("number_of_visitors_year");

		if(visitorsYearObj == null
		  || !(visitorsYearObj instanceof ChartData)) {
			isGetError = true;

		} else {
			this.visitorsYear = (ChartData) visitorsYearObj;
		}

		copyToCache();

		return !isGetError;
	}

	/**
	 * Copies references, not objects; cached and working fields share the same instances until the
	 * next clearSeries.
	 */
	private void copyToCache() {

		cachedPopularPagesWeek = this.popularPagesWeek;
		cachedPopularPagesMonth = this.popularPagesMonth;
		cachedPopularPagesYear = this.popularPagesYear;
		cachedOriginWeek = this.originWeek;
		cachedOriginMonth = this.originMonth;
		cachedOriginYear = this.originYear;

		cachedPageImpressionsWeek = this.pageImpressionsWeek;
		cachedPageImpressionsMonth = this.pageImpressionsMonth;
		cachedPageImpressionsYear = this.pageImpressionsYear;

		cachedVisitorsWeek = this.visitorsWeek;
		cachedVisitorsMonth = this.visitorsMonth;
		cachedVisitorsYear = this.visitorsYear;

	}

	/**
	 * Logs in on the calling thread when no session is held; the fetch then runs whatever the login
	 * outcome. (An asynchronous login would queue behind a calling AsyncTask and never end.)
	 */
	private boolean refreshTokenAndFetch() {
		if(client.isNotLoggedIn()) {
			Log.e("Insights", "-S : invalid token");
			client.login(storage.getUsername(), storage.getPassword());

			boolean isGetData = fetchAllData();

			return isGetData;
		} else {
			boolean isGetData = fetchAllData();

			return isGetData;
		}
	}

	/**
	 * Starts twelve threads, one per dataset, waits for all of them, and counts the fetch as
	 * successful only when every working field was filled. A task whose request fails leaves its
	 * field null, which fails the whole fetch and leaves the cached set as it was.
	 */
	private boolean fetchAllData() {
		Log.e("Insights", "-S : -S :  get data");

		LinkedList<Thread> threads = new LinkedList<Thread>();

		this.clearSeries();

		// Start points for the three windows, 8, 31 and 366 days back; each pair of fields gets
		// the same value.
		this.dailyWeekStart = DateUtil.startOfDaysAgo(8);
		this.dailyMonthStart = DateUtil.startOfDaysAgo(31);
		this.weeklyYearStart = DateUtil.startOfDaysAgo(366);

		this.weekStart = DateUtil.startOfDaysAgo(8);
		this.monthStart = DateUtil.startOfDaysAgo(31);
		this.yearStart = DateUtil.startOfDaysAgo(366);

		new StringBuilder("last 7 days start: ").append(
		  DateFormat.format("dd MMM yyyy hh:mm", this.weekStart));
		Logger.log();
		new StringBuilder("last 7 days start: ").append(
		  DateFormat.format("dd MMM yyyy hh:mm", this.monthStart));
		Logger.log();
		new StringBuilder("last 7 days start: ").append(
		  DateFormat.format("dd MMM yyyy hh:mm", this.yearStart));
		Logger.log();

		// PopularPage.data

		Thread popularPagesWeekThread = createPopularPagesThread(
		  Granularity.NO_GRANULARITY, this.weekStart, timeZone,
		  ChartType.POPULAR_PAGES_WEEK);
		// Popular pages and origin are requested with NO_GRANULARITY from the weekStart,
		// monthStart and yearStart values.
		threads.add(popularPagesWeekThread);
		popularPagesWeekThread.start();

		Thread popularPagesMonthThread = createPopularPagesThread(
		  Granularity.NO_GRANULARITY, this.monthStart, timeZone,
		  ChartType.POPULAR_PAGES_MONTH);
		threads.add(popularPagesMonthThread);
		popularPagesMonthThread.start();

		Thread popularPagesYearThread = createPopularPagesThread(
		  Granularity.NO_GRANULARITY, this.yearStart, timeZone,
		  ChartType.POPULAR_PAGES_YEAR);
		threads.add(popularPagesYearThread);
		popularPagesYearThread.start();

		// Origin Data

		Thread originWeekThread = createOriginThread(
		  Granularity.NO_GRANULARITY, this.weekStart, timeZone,
		  ChartType.ORIGIN_OF_TRAFIC_WEEK);
		threads.add(originWeekThread);
		originWeekThread.start();

		Thread originMonthThread = createOriginThread(
		  Granularity.NO_GRANULARITY, this.monthStart, timeZone,
		  ChartType.ORIGIN_OF_TRAFIC_MONTH);
		threads.add(originMonthThread);
		originMonthThread.start();

		Thread originYearThread = createOriginThread(
		  Granularity.NO_GRANULARITY, this.yearStart, timeZone,
		  ChartType.ORIGIN_OF_TRAFIC_YEAR);
		threads.add(originYearThread);
		originYearThread.start();

		// pageImpressionsWeekThread

		Thread pageImpressionsWeekThread = createPageImpressionsThread(
		  Granularity.DAY, this.dailyWeekStart, timeZone,
		  ChartType.PAGE_IMPRESSIONS_WEEK);
		// Impressions and visitors use DAY granularity for the week and month series and WEEK
		// granularity for the year series, which starts at weeklyYearStart.
		threads.add(pageImpressionsWeekThread);
		pageImpressionsWeekThread.start();

		Thread pageImpressionsMonthThread = createPageImpressionsThread(
		  Granularity.DAY, this.dailyMonthStart, timeZone,
		  ChartType.PAGE_IMPRESSIONS_MONTH);
		threads.add(pageImpressionsMonthThread);
		pageImpressionsMonthThread.start();

		Thread pageImpressionsYearThread = createPageImpressionsThread(
		  Granularity.WEEK, this.weeklyYearStart, timeZone,
		  ChartType.PAGE_IMPRESSIONS_YEAR);
		threads.add(pageImpressionsYearThread);
		pageImpressionsYearThread.start();

		// visiorsData

		Thread visitorsWeekThread = createVisitorsThread(Granularity.DAY,
		  this.dailyWeekStart, timeZone,
		  ChartType.NUMBER_OF_VISITORS_WEEK);
		threads.add(visitorsWeekThread);
		visitorsWeekThread.start();

		Thread visitorsMonthThread = createVisitorsThread(Granularity.DAY,
		  this.dailyMonthStart, timeZone,
		  ChartType.NUMBER_OF_VISITORS_MONTH);
		threads.add(visitorsMonthThread);
		visitorsMonthThread.start();

		Thread visitorsYearThread = createVisitorsThread(Granularity.WEEK,
		  this.weeklyYearStart, timeZone,
		  ChartType.NUMBER_OF_VISITORS_YEAR);
		threads.add(visitorsYearThread);
		visitorsYearThread.start();

		// after all threads finished check allGetSuccess
		Iterator<Thread> iteThreads = threads.iterator();
		// Joins each thread in turn; an InterruptedException is printed and the loop goes on to
		// the next thread.
		while(iteThreads.hasNext()) {
			Thread thread = iteThreads.next();
			try {
				thread.join();
			}
			catch(InterruptedException e) {
				e.printStackTrace();
			}
		}

		// A null working field means its task got no usable result.
		boolean isPopularPagesError = this.popularPagesWeek == null
		  || this.popularPagesMonth == null || this.popularPagesYear == null;
		boolean isOriginError = this.originWeek == null
		  || this.originMonth == null || this.originYear == null;
		boolean isPageImpressionsError = this.pageImpressionsWeek == null
		  || this.pageImpressionsMonth == null || this.pageImpressionsYear == null;

		boolean isVisitorsError = this.visitorsWeek == null
		  || this.visitorsMonth == null || this.visitorsYear == null;

		boolean isAllGet = !(isPopularPagesError || isOriginError
		  || isPageImpressionsError || isVisitorsError);

		// A fetch replaces either all twelve cached datasets or none of them.
		if(isAllGet) {
			copyToCache();

			return true;
		}

		return false;

	}

	/**
	 * Returns the cached series for WEEK, MONTH or YEAR; any other granularity, or a dataset not
	 * yet loaded, gives null.
	 */
	public final ChartSeries getPopularPages(Granularity granularity) {
		ChartSeries popularPages = null;

		switch(granularity) {
			case WEEK: {
				popularPages = cachedPopularPagesWeek;
				break;
			}
			case MONTH: {
				popularPages = cachedPopularPagesMonth;
				break;
			}
			case YEAR: {
				popularPages = cachedPopularPagesYear;
				break;
			}
			default: {
				// error
				break;
			}
		}
		return popularPages;
	}

	/**
	 * Empties the cached fields and removes the twelve stored keys while leaving the working
	 * fields as they are; isComplete reports false afterwards until a fetch succeeds.
	 */
	public final void clearAll() {
		cachedPopularPagesWeek = null;
		cachedPopularPagesMonth = null;
		cachedPopularPagesYear = null;
		cachedOriginWeek = null;
		cachedOriginMonth = null;
		cachedOriginYear = null;
		cachedPageImpressionsWeek = null;
		cachedPageImpressionsMonth = null;
		cachedPageImpressionsYear = null;
		cachedVisitorsWeek = null;
		cachedVisitorsMonth = null;
		cachedVisitorsYear = null;

		storage.removeKey("popular_pages_week");
		storage.removeKey("popular_pages_month");
		storage.removeKey("popular_pages_year");
		storage.removeKey("origin_of_trafic_week");
		storage.removeKey("origin_of_trafic_month");
		storage.removeKey("origin_of_trafic_year");
		storage.removeKey("page_impressions_week");
		storage.removeKey("page_impressions_month");
		storage.removeKey("page_impressions_year");
		storage.removeKey("number_of_visitors_week");
		storage.removeKey("number_of_visitors_month");
		storage.removeKey("number_of_visitors_year");
	}

	/**
	 * Same granularity mapping as getPopularPages, over the cached origin series.
	 */
	public final ChartSeries getOrigin(Granularity granularity) {
		ChartSeries origin = null;

		switch(granularity) {
			case WEEK: {
				origin = cachedOriginWeek;
				break;
			}
			case MONTH: {
				origin = cachedOriginMonth;
				break;
			}
			case YEAR: {
				origin = cachedOriginYear;
				break;
			}
			default: {
				// error
				break;
			}
		}
		return origin;
	}

	/**
	 * Skips storage and always tries the network, blocking the caller until all twelve requests
	 * end; the result is true only when every dataset arrived, and on failure the stored data is
	 * reloaded.
	 */
	public final boolean forceRefresh() {
		return this.refresh(true);
	}

	/**
	 * Same granularity mapping as getPopularPages, over the cached impressions data.
	 */
	public final ChartData getPageImpressions(Granularity granularity) {
		ChartData pageImpressions = null;

		switch(granularity) {
			case WEEK: {
				pageImpressions = cachedPageImpressionsWeek;
				break;
			}
			case MONTH: {
				pageImpressions = cachedPageImpressionsMonth;
				break;
			}
			case YEAR: {
				pageImpressions = cachedPageImpressionsYear;
				break;
			}
			default: {
				// error
				break;
			}
		}
		return pageImpressions;
	}

	/**
	 * Checks the cached fields only, so it reflects what the getters return, not the progress of a
	 * running fetch.
	 */
	public final boolean isComplete() {
		boolean isPopularPagesError = this.cachedPopularPagesWeek == null
		  || this.cachedPopularPagesMonth == null
		  || this.cachedPopularPagesYear == null;
		boolean isOriginError = this.cachedOriginWeek == null
		  || this.cachedOriginMonth == null
		  || this.cachedOriginYear == null;
		boolean isPageImpressionsError = this.cachedPageImpressionsWeek == null
		  || this.cachedPageImpressionsMonth == null
		  || this.cachedPageImpressionsYear == null;

		boolean isVisitorsError = this.cachedVisitorsWeek == null
		  || this.cachedVisitorsMonth == null
		  || this.cachedVisitorsYear == null;

		boolean isComplete = !(isPopularPagesError || isOriginError
		  || isPageImpressionsError || isVisitorsError);

		return isComplete;
	}

	/**
	 * Same granularity mapping as getPopularPages, over the cached visitors data.
	 */
	public final ChartData getVisitors(Granularity granularity) {
		ChartData visitors = null;

		switch(granularity) {
			case WEEK: {
				visitors = cachedVisitorsWeek;
				break;
			}
			case MONTH: {
				visitors = cachedVisitorsMonth;
				break;
			}
			case YEAR: {
				visitors = cachedVisitorsYear;
				break;
			}
			default: {
				// error
				break;
			}
		}
		return visitors;
	}
}
