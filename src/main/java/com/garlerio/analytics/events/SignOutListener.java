/*
 * Single callback with no arguments for the sign-out event.
 */
package com.garlerio.analytics.events;

/**
 * Told when the user signs out.
 */
public interface SignOutListener {

	void onSignOut();
}
