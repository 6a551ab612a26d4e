package com.garlerio.analytics.charts;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class PieChartGestureListener extends GestureDetector.SimpleOnGestureListener {
    final PieChartView chart;
    /**
     * Either 1 or -1, taken from the last scroll and passed to the next fling.
     */
    private int            direction  =  1;
    /**
     * -1 until the first onDown records a position.
     */
    private float          lastX      = -1;
    private float          lastY      = -1;

    PieChartGestureListener(final PieChartView pieChart) {
        super();
        this.chart = pieChart;
    }

    /**
     * Called when a user double-taps the screen; redraws the chart.
     */
    @Override
    public final boolean onDoubleTap(final MotionEvent e) {
        this.chart.invalidate();
        return super.onDoubleTap(e);
    }

    /**
     * Handles a user touching the screen; note that we return true here, since
     * we want to receive subsequent events.
     */
    @Override
    public final boolean onDown(final MotionEvent e) {
        this.lastX = e.getX();
        this.lastY = e.getY();
        return true;
    }

    /**
     * Handles the user 'flinging' his/her finger across the screen; the event
     * is passed to a separate thread to handle the animation required to
     * smoothly slow the spinning chart down to a stop.
     */
    @Override
    public final boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
        // Equivalent to: inside the ring, or enteredRing is set.
        if (this.chart.isInsideRing(e2.getX(), e2.getY()) || 
                this.chart.enteredRing && !this.chart.isInsideRing(e2.getX(), e2.getY())) {
            final float x1 = e1.getX();
            final float y1 = e1.getY();
            final float x2 = e2.getX();
            final float y2 = e2.getY();
            final int dir = this.direction;
            
            // The spin runs on its own thread, using the direction of the most recent scroll.
            new FlingThread(this, velocityX, velocityY, dir).start();
        }
        return true;
    }

    /** Tracks the rotation direction of drag gestures around the chart centre */
    @Override
    public final boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
        final float x1 = this.lastX;
        final float y1 = this.lastY;
        final float x2 = e2.getX();
        final float y2 = e2.getY();

        int dir = 1;
        // Sign of the cross product of the previous and current points relative to the chart
        // centre. For example, centre (100,100), previous (200,100) and current (100,200) give
        // -10000, so dir is 1, which is clockwise on screen. Zero also counts as 1.
        if ((y1 - this.chart.offsetY - this.chart.diameter / 2)
                * (x2 - this.chart.offsetX - this.chart.diameter / 2)
                - (x1 - this.chart.offsetX - this.chart.diameter / 2)
                * (y2 - this.chart.offsetY - this.chart.diameter / 2) <= 0.0) {
            dir = 1;
        } else {
            dir = -1;
        }
        this.direction = dir;
        // The next scroll compares against this event rather than the start of the gesture.
        this.lastX = e2.getX();
        this.lastY = e2.getY();
        return true;
    }
}
