package com.garlerio.analytics.charts.data;

/**
 * Chart kinds, each for a week, a month or a year
 */
enum ChartType {
    /**
     * Constants are grouped by metric, each in week, month, year order.
     */
    POPULAR_PAGES_WEEK, POPULAR_PAGES_MONTH, POPULAR_PAGES_YEAR,
    ORIGIN_OF_TRAFIC_WEEK, ORIGIN_OF_TRAFIC_MONTH, ORIGIN_OF_TRAFIC_YEAR,
    PAGE_IMPRESSIONS_WEEK, PAGE_IMPRESSIONS_MONTH, PAGE_IMPRESSIONS_YEAR,
    NUMBER_OF_VISITORS_WEEK, NUMBER_OF_VISITORS_MONTH, NUMBER_OF_VISITORS_YEAR
}
