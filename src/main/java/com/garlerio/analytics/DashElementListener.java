/*
 * Callback told when a dashboard item's animation ends.
 */
package com.garlerio.analytics;

public interface DashElementListener {
	void onItemAnimationEnd(DashElementItem item);
}
