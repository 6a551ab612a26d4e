package com.garlerio.analytics.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

/**
 * Implements listener for list of help items.
 * 
 */
final class HelpItemClickListener implements OnItemClickListener {

	/**
	 * The reference to the fragment that creates the listener.
	 */
	private HelpFragment fragment;

	/**
	 * Creates a new HelpItemClickListener with the fragment reference.
	 * 
	 * @param fragment
	 *            The fragment linked to the HelpItemClickListener.
	 */
	HelpItemClickListener(HelpFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Toggles expansion on tap on an item. When we have a section we will do
	 * nothing, when we have an item we will expand or collapse it. Opening
	 * another item will close the current expanded item if any.
	 * 
	 * @param parent
	 *            The parent object of the clicked item.
	 * 
	 * @param view
	 *            The clicked view object.
	 * 
	 * @param position
	 *            The position of the clicked item.
	 * 
	 * @param id
	 *            The row id of the clicked item.
	 * 
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView,
	 *      android.view.View, int, long)
	 */
	public final void onItemClick(final AdapterView<?> parent,
			final View view, final int position, final long id) {

		// highlightedIndex marks the item opened last, and helpItems.get is called with it, so it
		// must stay a valid index. Tapping that same row again toggles it.
		if (position == fragment.highlightedIndex) {
			HelpListEntry option = (HelpListEntry) fragment.helpItems
					.get(fragment.highlightedIndex);
			if (option != null) {
				if (!option.isSection()) {
					HelpItem item = (HelpItem) option;
					if (item.isExpanded())
						item.setExpanded(false);
					else
						item.setExpanded(true);
				}
			}
		} else {
			// The previously opened item is collapsed before another one expands, so at most one
			// item is open at a time.
			HelpListEntry option = (HelpListEntry) fragment.helpItems
					.get(fragment.highlightedIndex);
			if (option != null) {
				if (!option.isSection()) {
					HelpItem item = (HelpItem) option;
					if (item.isExpanded()) {
						item.setExpanded(false);
					}
				}
			}
			// Tapping a section collapses the open item but leaves highlightedIndex unchanged.
			option = (HelpListEntry) fragment.helpItems.get(position);
			if (option != null) {
				if (!option.isSection()) {
					HelpItem item = (HelpItem) option;
					if (!item.isExpanded()) {
						item.setExpanded(true);
						// highlightedIndex moves only when another item actually expands.
						fragment.highlightedIndex = position;
					}
				}
			}

		}
		// Rows are rebuilt from the changed expanded flags; nothing is redrawn before this call.
		fragment.helpAdapter.notifyDataSetChanged();
	}
}
