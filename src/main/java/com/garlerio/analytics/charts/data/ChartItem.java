package com.garlerio.analytics.charts.data;

import java.io.Serializable;

/**
 * Sorts by score, highest first (see compareTo). The fields keep the names under which series are
 * stored: index holds the slice colour, hits the traffic origin type (1 direct, 2 referred, 3
 * search), loaded marks the grouped "others" slice, count holds the item's position in its
 * series, and ratio and spacing hold the slice's sweep and start angles in degrees as last drawn.
 */
public final class ChartItem implements Serializable, Comparable {

	// Variables
	private String url;
	private String label;
	private double score;
	private double total;
	private int count;
	private boolean enabled;
	private float ratio;
	private float spacing;
	private int index;
	private boolean loaded;

	private int hits = 0;

	public ChartItem() {
		super();

		// New items are not the others slice. markOthers is the only method that sets the flag,
		// and nothing here clears it.
		this.loaded = false;
	}

	public ChartItem(String url, double score) {
		super();
		this.url = url;
		this.score = score;

		this.loaded = false;
	}

	public final double getTotal() {
		return total;
	}

	public final void setTotal(final double total) {
		this.total = total;
	}

	public final void setSweepAngle(final float ratio) {
		this.ratio = ratio;
	}

	public final void setColor(final int index) {
		this.index = index;
	}

	public final void setUrl(final String url) {
		this.url = url;
	}

	public final void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}

	public final String getUrl() {
		return this.url;
	}

	public final void setScore(final double score) {
		this.score = score;
	}

	public final void setStartAngle(final float spacing) {
		this.spacing = spacing;
	}

	public final void setPosition(final int count) {
		this.count = count;
	}

	public final void setLabel(final String label) {
		this.label = label;
	}

	public final double getScore() {
		return this.score;
	}

	public final void setOriginType(final int hits) {
		this.hits = hits;
	}

	/**
	 * Orders by descending score. A NaN score compares equal to every item because both tests
	 * fail. A non-ChartItem argument throws ClassCastException, and null throws
	 * NullPointerException.
	 */
	@Override
	public final int compareTo(Object another) {
		ChartItem comparedTo = (ChartItem) another;
		if (this.score > comparedTo.score) {
			return -1;
		} else if (this.score < comparedTo.score) {
			return 1;
		}
		return 0;
	}

	public final float getSweepAngle() {
		return this.ratio;
	}

	public final float getStartAngle() {
		return this.spacing;
	}

	public final int getColor() {
		return this.index;
	}

	public final boolean getEnabled() {
		return this.enabled;
	}

	public final int getPosition() {
		return this.count;

	}

	public final String getLabel() {
		return this.label;
	}

	public final boolean isOthers() {
		return loaded;
	}

	public final void markOthers() {
		this.loaded = true;
	}

	/**
	 * Copies every field one by one, including loaded and hits. The String fields are shared
	 * between the two items.
	 */
	public final ChartItem copy() {
		ChartItem copy = new ChartItem();

		copy.url = this.url;
		copy.label = this.label;
		copy.score = this.score;
		copy.total = this.total;
		copy.count = this.count;
		copy.enabled = this.enabled;
		copy.ratio = this.ratio;
		copy.spacing = this.spacing;
		copy.index = this.index;
		copy.loaded = this.loaded;
		copy.hits = this.hits;

		return copy;
	}

	public final int getOriginType() {
		return this.hits;
	}
}
