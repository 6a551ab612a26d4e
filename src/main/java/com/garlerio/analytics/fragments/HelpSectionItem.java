package com.garlerio.analytics.fragments;

/**
 * Represents a help section.
 * 
 */
final class HelpSectionItem implements HelpListEntry {

	/**
	 * The section label.
	 */
	private final String title;

	/**
	 * Creates new instance of the HelpSectionItem with the provided label.
	 * 
	 * @param title
	 *            The section label.
	 */
	public HelpSectionItem(final String title) {
		this.title = title;
	}

	/**
	 * Marks this entry as a section.
	 * 
	 * @return Always true.
	 * 
	 * @see HelpListEntry#isSection()
	 */
	public final boolean isSection() {
		// Sections are headers only. The click listener never expands them, and the adapter gives
		// them the section layout.
		return true;
	}

	/**
	 * Returns section title.
	 * 
	 * @return The section title.
	 */
	public final String getTitle() {
		return title;
	}
}
