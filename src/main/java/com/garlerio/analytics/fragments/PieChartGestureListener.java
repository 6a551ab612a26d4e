/*
 * Turns horizontal flings on the pie chart into tab changes on the fragment's tab host, wrapping
 * around three tabs and scaling thresholds by the fragment's stored density. onDown keeps a copy
 * of each down event on the fragment, and onFling falls back to it when no start event arrives, so
 * onDown must run before the fling it serves. The tap callbacks only trace the call and defer to
 * the base class.
 */
package com.garlerio.analytics.fragments;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.garlerio.analytics.util.Logger;

final class PieChartGestureListener extends GestureDetector.SimpleOnGestureListener {
		
	private PieChartFragment fragment;

	PieChartGestureListener(PieChartFragment fragment) {
		this.fragment = fragment;
	}
	
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float aVelocityX, float aVelocityY) {
		boolean success = false;		
		int tabs = 3;
		int current = 0;
		
		// The framework may pass no start event; fall back to the last recorded down event
		if(e1 == null) {
			e1 = this.fragment.lastMotionEvent;
		}
		if(e1 == null || e2 == null) {
	    	return false;
		}
		
		// Mostly horizontal flings are reported as handled even when they are too short or too
		// slow to switch tabs; steeper ones go to the base class.
		if (Math.abs(e1.getY() - e2.getY()) < 250 * this.fragment.density) {
		    current = this.fragment.tabHost.getCurrentTab();
		    if (e1.getX() - e2.getX() > 120 * this.fragment.density && Math.abs(aVelocityX) > 200 * this.fragment.density) {
			      current++;
			      // Example: moving forward from tab 2 gives 3, which wraps to 0; moving back from
			      // 0 gives -1, which wraps to 2.
			      current = current != tabs ? current : 0;
			      this.fragment.tabHost.setCurrentTab(current);
		    } else if (e2.getX() - e1.getX() > 120 * this.fragment.density && Math.abs(aVelocityX) > 200 * this.fragment.density) {
			      current--;
			      current = current == -1 ? tabs - 1 : current;
			      this.fragment.tabHost.setCurrentTab(current);
		    }			
			success = true;
		} else {
		    success = super.onFling(e1, e2, aVelocityX, aVelocityY);
		}
		
	    return success;
	}

	public final boolean onDown(final MotionEvent e) {
		// A copy is stored, since the system recycles e after dispatch, so onFling can use it when
		// the framework passes no start event.
		this.fragment.lastMotionEvent = MotionEvent.obtain(e);
		return super.onDown(e);
	}
	
	@Override
	public final boolean onSingleTapUp(final MotionEvent e) {
		// The tap callbacks only record a trace, then keep the base behaviour and its result.
		Logger.trace();
		return super.onSingleTapUp(e);
	}
	
	@Override
	public final void onShowPress(MotionEvent e) {
		Logger.trace();
		super.onShowPress(e);
	}
	
	@Override
	public final boolean onSingleTapConfirmed(MotionEvent e) {
		Logger.trace();
		return super.onSingleTapConfirmed(e);
	}
}
