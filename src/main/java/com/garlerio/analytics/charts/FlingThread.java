/*
 * Spins the pie after a fling on a background thread. The summed absolute velocity becomes a
 * per-frame rotation step that shrinks by a factor of 1.5 every 100 ms until it reaches 35 or less
 * or blockTap is set. Touch is ignored and the lock released while spinning, then the lock is set
 * again, which SpinThread waits for before turning to the selected slice.
 */
package com.garlerio.analytics.charts;

final class FlingThread extends Thread {
    private PieChartGestureListener listener;
    private int          direction = 1;
    private float        velocityX;
    private float        velocityY;
    
    public FlingThread(final PieChartGestureListener gestureListener, final float velX, final float velY, final int dir){
        super();
        this.listener = gestureListener;
        this.velocityX = velX;
        this.velocityY = velY;
        this.direction = dir;
    }

    @Override
    public final synchronized void run() {
        // Example: velocity 1000 gives steps of about 13.3, 8.9 and 5.9 degrees and so on; nine
        // frames run before it drops to 26, turning the chart about 39 degrees in all.
        float velocity = Math.abs(velocityX) + Math.abs(velocityY);
        // Flings of 10 or less skip the spin and only call skipNextMove.
        if (Math.abs(velocity) > 10.0f) {
            listener.chart.setLocked(false);
            listener.chart.ignoreTouch = true;
            while (Math.abs(velocity) > 35.0f && !listener.chart.blockTap) {
                if (direction > 0) {
                    listener.chart.rotation += Math.abs(velocity) / 75.0f;
                } else {
                    // The reverse direction adds 360 minus the step, so rotation only grows and is
                    // wrapped once it passes 360.
                    listener.chart.rotation += 360.0f - (Math.abs(velocity) / 75.0f);
                }
                if (listener.chart.rotation > 360.0) {
                    PieChartView.wrapRotation(listener.chart);
                }
                listener.chart.targetRotation = listener.chart.rotation;
                velocity /= 1.5f;
                try {
                    Thread.sleep(100);
                } catch (final InterruptedException e) {
                    e.printStackTrace();
                }
            }
            PieChartView.clearBlockTap(listener.chart);
            
            listener.chart.ignoreTouch = false;
            listener.chart.setLocked(true);
            PieChartView.shortenAnimDuration(listener.chart);
        }
        PieChartView.skipNextMove(listener.chart);
    }

}
