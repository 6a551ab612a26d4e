package com.garlerio.analytics.fragments;

/**
 * Interface for adapting list view items.
 * 
 */
interface HelpListEntry {

	/**
	 * Checks if the current entry is a section in the list. There are two valid
	 * options. If the result is true current entry is considered a section, if
	 * not it will be a normal item.
	 * 
	 * @return True if the item is a section, otherwise false.
	 */
	boolean isSection();
}
