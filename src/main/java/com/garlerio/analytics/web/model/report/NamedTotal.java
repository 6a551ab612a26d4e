/*
 * A serializable bean whose name and total stay null and 0 until their setters run; reports hold
 * these as entries and as their unknown and other totals.
 */
package com.garlerio.analytics.web.model.report;

import java.io.Serializable;

/**
 * One entry of a report: a name and its total.
 */
public final class NamedTotal implements Serializable {

	private String name;

	private double total;

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final double getTotal() {
		return total;
	}

	public final void setTotal(double total) {
		this.total = total;
	}
}
