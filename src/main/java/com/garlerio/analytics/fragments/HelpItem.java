package com.garlerio.analytics.fragments;

/**
 * Represents a help item data object.
 * 
 */

final class HelpItem implements HelpListEntry {

	/**
	 * The help item title.
	 */
	private String title;

	/**
	 * Determines if the indicator should be shown.
	 */
	private boolean indicatorVisible = true;

	/**
	 * The help item body.
	 */
	private String body;

	/**
	 * If this flag is true the item will be expanded.
	 */
	boolean expanded = false;
	
	/**
	 * If this flag is true the body of the item will be loaded as web.
	 */
	boolean webContent = false;
	
	/**
	 * Flag indicating if the current item was already loaded.
	 */
	private boolean loaded = false;
	
	/**
	 * True until the item has passed its first layout pass.
	 */
	private boolean firstPass = true;
	
	/**
	 * Hold the value of item height.
	 */
	private int height = 0;
	
	/**
	 * Creates new instance of the help item.
	 * 
	 * @param title
	 *            The help item title.
	 * 
	 * @param body
	 *            The help item body.
	 * 
	 * @param webContent
	 *            True if the body is loaded as web content.
	 */
	public HelpItem(final String title, final String body, boolean webContent) {
		// A new item starts collapsed, not loaded, in its first-pass state, with height 0. Its
		// body is a url when webContent is true and plain text otherwise.
		this.title = title;
		this.body = body;
		this.expanded = false;
		this.webContent = webContent;
	}

	/**
	 * Sets item height.
	 * 
	 * @param height
	 *  The height value
	 */
	public final void setHeight(int height) {
		// Holds the body height minus padding as measured by the layout listeners. Until the first
		// measurement it is 0, giving a zero-height bar.
		this.height = height;
	}
	
	/**
	 * Sets the expanded flag.
	 * 
	 * @param expanded
	 *            True if item row will be expanded on the screen. If it is
	 *            false it will collapse.
	 */
	public final void setExpanded(final boolean expanded) {
		// Only changes the flag; rows follow it after the adapter is notified.
		this.expanded = expanded;
	}

	/**
	 * Return the result ot the item type or category. False for item and true
	 * for section.
	 * 
	 * @return Always false, this is an item.
	 * 
	 * @see HelpListEntry#isSection()
	 */
	public final boolean isSection() {
		// Callers cast an entry to HelpItem only after this returns false.
		return false;
	}

	/**
	 * Returns the item title.
	 * 
	 * @return The item title.
	 */
	public final String getTitle() {
		return title;
	}

	/**
	 * Returns the item body text.
	 * 
	 * @return The item body text.
	 */
	public final String getBody() {
		return body;
	}

	/**
	 * Returns the expanded flag. The expanded flag will be true if the cell
	 * will be expanded on the screen and false if the cell will be in collapsed
	 * state.
	 * 
	 * @return True if the item will be expanded on the screen, otherwise false.
	 */
	public final boolean isExpanded() {
		return expanded;
	}

	/**
	 * Indicates if the indicator should or should not be visible.
	 * 
	 * @return True if visible otherwise false.
	 */
	public final boolean isIndicatorVisible() {
		// Nothing in this class changes indicatorVisible, so it stays true.
		return indicatorVisible;
	}
	
	/**
	 * Indicates if the item was loaded.
	 * 
	 * @return True if loaded otherwise false.
	 */
	public final boolean isLoaded() {
		return loaded;
	}

	/**
	 * Marks the item as loaded.
	 */
	public final void markLoaded() {
		// One-way: nothing resets loaded, so the body is measured once per item and the stored
		// height is reused afterwards.
		loaded = true;
	}
	
	/**
	 * Retrieves item height.
	 * 
	 * @return
	 * 	The height.
	 */
	public final int getHeight() {
		return height;
	}
	
	/**
	 * Indicates if the item has not passed its first layout pass yet.
	 * 
	 * @return True until {@link #endFirstPass()} is called, otherwise false.
	 */
	public final boolean isFirstPass() {
		return firstPass;
	}
	
	/**
	 * Marks the first layout pass of the item as done.
	 */
	public final void endFirstPass() {
		// One-way as well: afterwards a collapse hides the row directly instead of measuring it
		// first.
		firstPass = false;
	}
}
