/*
 * Requests one Visit report for the window from startTime to the end of today at the given
 * granularity, prepares it and stores it in the manager's visitors field that chartType selects. A
 * null result map, a missing or unsuccessful response code, or a null report leaves the field
 * null, which the manager's fetch counts as a failure.
 */
package com.garlerio.analytics.charts.data;

import com.garlerio.analytics.util.DateUtil;
import com.garlerio.analytics.web2.ResponseCode;
import com.garlerio.analytics.web.model.Granularity;
import com.garlerio.analytics.web.model.Metric;
import com.garlerio.analytics.web.model.WeekStart;
import com.garlerio.analytics.web.model.report.ChartData;

import java.util.Map;
import java.util.TimeZone;

final class VisitorsTask implements Runnable {

	private InsightsManager manager;
	private Granularity granularity;
	private long startTime;
	private TimeZone timeZone;
	private ChartType chartType;

	VisitorsTask(InsightsManager manager, Granularity granularity,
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
		Map<String, ?> result = manager.client.getReport(Metric.Visit,
		  granularity, startTime, 5,
		  10, timeZone.getID(), WEEKSTART,
		  endTime);
		ChartData report;
		if(result != null) {
			ResponseCode resp = (ResponseCode) result
			  .get("response");
			if(resp != null && resp.isSuccess()) {
				report = (ChartData) result.get("report");
				if(report != null) {
					// Prepared here on the worker thread, before the manager's field is set and
					// before fetchAllData's join on this thread returns.
					report.prepare();
					switch(chartType) {
						case NUMBER_OF_VISITORS_WEEK: {
							manager.visitorsWeek = report;
							break;
						}
						case NUMBER_OF_VISITORS_MONTH: {
							manager.visitorsMonth = report;
							break;
						}
						case NUMBER_OF_VISITORS_YEAR: {
							manager.visitorsYear = report;
							break;
						}
						// Chart types other than the three visitors values store nothing.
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
