/*
 * Lists the help screens with the int key each one carries in an intent, and maps back to an entry
 * from a key or from a metric index.
 */
package com.garlerio.analytics.help;

/**
 * The help content a GraphHintActivity shows, sent as the int extra "help_content_type_key".
 */
public enum ChartType {
	DASHBOARD(0),
	METRICS_PAGE_IMPRESSIONS(1),
	METRICS_VISITS(2),
	METRICS_MOST_POPULAR_PAGES(3),
	METRICS_ORIGIN_OF_TRAFIC(4);

	private final int key;

	private ChartType(int key) {
		this.key = key;
	}

	public final int getKey() {
		return key;
	}

	public final int getHelpType() {
		return key;
	}

	/**
	 * Searches values() in order and returns null for a key no entry has, for example 5 or -1.
	 */
	public static ChartType fromValue(int key) {
		for (ChartType type : values()) {
			if (type.key == key) {
				return type;
			}
		}
		return null;
	}

	/** The help type of metric 0 to 3 (impressions, visits, popular pages, traffic origin). */
	public static ChartType fromMetrics(int metrics) {
		// Metric indexes sit one below the help keys because key 0 is the dashboard; metric 2
		// gives key 3, METRICS_MOST_POPULAR_PAGES.
		return fromValue(metrics + 1);
	}

	public static int forMetrics(int metrics) {
		return fromMetrics(metrics).getKey();
	}
}
