/*
 * Builds one traffic-origin series for the manager by requesting three reports in a chain, direct
 * visits, visits referred by sites and visits referred by search engines, all over the window from
 * startTime to the end of today. AnalyticsHelper.buildTrafficChartData merges them, and the result
 * goes into the manager's origin field selected by chartType. A null result map from any request
 * ends the chain and leaves that field null, which fails the manager's fetch; a failed response
 * code only makes that one report null.
 */
package com.garlerio.analytics.charts.data;

import com.garlerio.analytics.AnalyticsHelper;
import com.garlerio.analytics.util.DateUtil;
import com.garlerio.analytics.web2.ResponseCode;
import com.garlerio.analytics.web.model.Granularity;
import com.garlerio.analytics.web.model.Metric;
import com.garlerio.analytics.web.model.WeekStart;
import com.garlerio.analytics.web.model.report.ChartData;
import com.garlerio.analytics.web.model.report.ReportWithEntries;

import java.util.Map;
import java.util.TimeZone;

final class OriginTask implements Runnable {

	private InsightsManager manager;
	private Granularity granularity;
	private long startTime;
	private TimeZone timeZone;
	private ChartType chartType;

	OriginTask(InsightsManager manager, Granularity granularity,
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
		// Same week start, MONDAY, as the other tasks.
		final WeekStart WEEKSTART = WeekStart.MONDAY;

		long endTime = DateUtil.endOfToday();

		Map<String, ?> directResult = manager.client
		  .getReport(
		    Metric.DirectVisit, granularity,
		    startTime, 5, 10,
		    timeZone.getID(), WEEKSTART,
		    endTime);

		// each following report is only requested when the previous request returned a result
		if(directResult != null) {
			ChartData directReport = null;
			// The report is read only on a success code; otherwise null is passed on to the
			// builder below.
			ResponseCode directResp = (ResponseCode) directResult
			  .get("response");
			if(directResp != null && directResp.isSuccess()) {

				directReport = (ChartData) directResult
				  .get("report");
			}

			Map<String, ?> referredBySiteResult = manager.client
			  .getReport(
			    Metric.VisitReferredBySite, granularity,
			    startTime, 5, 10,
			    timeZone.getID(), WEEKSTART,
			    endTime);

			if(referredBySiteResult != null) {
				ReportWithEntries siteReport = null;
				ResponseCode siteResp = (ResponseCode) referredBySiteResult
				  .get("response");
				if(siteResp != null && siteResp.isSuccess()) {
					siteReport = (ReportWithEntries) referredBySiteResult
					  .get("report");
				}

				Map<String, ?> referredBySearchResult = manager.client
				  .getReport(
				    Metric.VisitReferredBySearchengine,
				    granularity,
				    startTime,
				    5, 10,
				    timeZone.getID(), WEEKSTART,
				    endTime);

				if(referredBySearchResult != null) {
					ReportWithEntries searchReport = null;
					ResponseCode searchResp = (ResponseCode) referredBySearchResult
					  .get("response");
					if(searchResp != null && searchResp.isSuccess()) {
						searchReport = (ReportWithEntries) referredBySearchResult
						  .get("report");
					}

					// Any of the three reports may be null here when its response was missing or
					// not a success.
					ChartSeries originOfTrafic = AnalyticsHelper
					  .buildTrafficChartData(
					    manager.context, directReport, siteReport,
					    searchReport);

					// A null series leaves the field unset, so fetchAllData treats this window as
					// missing.
					if(originOfTrafic != null) {
						switch(chartType) {
							case ORIGIN_OF_TRAFIC_WEEK: {
								manager.originWeek = originOfTrafic;
								break;
							}
							case ORIGIN_OF_TRAFIC_MONTH: {
								manager.originMonth = originOfTrafic;
								break;
							}
							case ORIGIN_OF_TRAFIC_YEAR: {
								manager.originYear = originOfTrafic;
								break;
							}
							// Chart types other than the three origin values store nothing.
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
