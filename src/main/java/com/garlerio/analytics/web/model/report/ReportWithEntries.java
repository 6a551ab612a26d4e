/*
 * A serializable report holding a raw map of entries plus separate unknown and other totals. Every
 * field is null until set, and getEntries returns the stored map itself, whose values the
 * dashboard test reads as NamedTotal.
 */
package com.garlerio.analytics.web.model.report;

import java.util.Map;

/**
 * A report of named entries (pages, referring sites, search engines), keyed by the entry's key.
 */
public final class ReportWithEntries extends ReportBase {

	private Map entries;

	private NamedTotal unknown;

	private NamedTotal other;

	public final Map getEntries() {
		return entries;
	}

	public final void setEntries(Map entries) {
		this.entries = entries;
	}

	public final NamedTotal getUnknown() {
		return unknown;
	}

	public final void setUnknown(NamedTotal unknown) {
		this.unknown = unknown;
	}

	public final NamedTotal getOther() {
		return other;
	}

	public final void setOther(NamedTotal other) {
		this.other = other;
	}
}
