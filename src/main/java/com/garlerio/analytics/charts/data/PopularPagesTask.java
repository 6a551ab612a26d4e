/*
 * Requests the TopPages report for the window from startTime to the end of today and turns it into
 * a pie-chart series with AnalyticsHelper.buildPieChartData, which is stored in the manager's
 * popular-pages field chosen by chartType. Any failed step, a null result map, an unsuccessful
 * response, a null report or a null series, leaves the field null and so fails the manager's whole
 * fetch.
 */
package com.garlerio.analytics.charts.data;

import com.garlerio.analytics.AnalyticsHelper;
import com.garlerio.analytics.util.DateUtil;
import com.garlerio.analytics.web2.ResponseCode;
import com.garlerio.analytics.web.model.Granularity;
import com.garlerio.analytics.web.model.Metric;
import com.garlerio.analytics.web.model.WeekStart;
import com.garlerio.analytics.web.model.report.ReportWithEntries;

import java.util.Map;
import java.util.TimeZone;

final class PopularPagesTask implements Runnable {

	private InsightsManager manager;
	private Granularity granularity;
	private long startTime;
	private TimeZone timeZone;
	private ChartType chartType;

	PopularPagesTask(InsightsManager manager, Granularity granularity,
	  long startTime, TimeZone timeZone, ChartType chartType) {
		super();
		this.manager = manager;
		this.granularity = granularity;
		this.startTime = startTime;
		this.timeZone = timeZone;
		this.chartType = chartType;
	}

	@Override
	public final void run() {
		final WeekStart WEEKSTART = WeekStart.MONDAY;
		long endTime = DateUtil.endOfToday();
		// This request passes 50 and 100 where the other tasks pass 5 and 10.
		Map<String, ?> result = manager.client.getReport(
		  Metric.TopPages, granularity, startTime,
		  50, 100, timeZone.getID(), WEEKSTART,
		  endTime);

		if(result != null) {
			ResponseCode resp = (ResponseCode) result
			  .get("response");
			if(resp != null && resp.isSuccess()) {
				ReportWithEntries rep = (ReportWithEntries) result
				  .get("report");
				if(rep != null) {
					ChartSeries popularPages = AnalyticsHelper
					  .buildPieChartData(
					    manager.context, rep);
					// A null series from the builder leaves the field unset, which fetchAllData
					// reports as a failure.
					if(popularPages != null) {
						switch(chartType) {
							case POPULAR_PAGES_WEEK: {
								manager.popularPagesWeek = popularPages;

								break;
							}
							case POPULAR_PAGES_MONTH: {
								manager.popularPagesMonth = popularPages;
								break;
							}
							case POPULAR_PAGES_YEAR: {
								manager.popularPagesYear = popularPages;
								break;
							}
							// Chart types outside the three popular-pages values store nothing.
							default: {
								// error
								break;
							}
						}
					}
				}
			}
		}
	}
}
