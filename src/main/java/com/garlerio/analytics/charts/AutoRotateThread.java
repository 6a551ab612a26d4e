package com.garlerio.analytics.charts;

import com.garlerio.analytics.charts.data.ChartItem;

/**
 * Thread used to animate any selected slices that are outside of the center
 * circle into the center
 */
final class AutoRotateThread extends Thread {
    
    private PieChartView chart;

    private ChartItem selectedItem;
    
    AutoRotateThread(final PieChartView pieChart){
        super();
        this.chart = pieChart;
    }
    
    public final ChartItem getSelectedItem() {
        return selectedItem;
    }
    
    public final void setSelectedItem(ChartItem selectedItem) {
        this.selectedItem = selectedItem;
    }
    

    /**
     * Runs once per frameDelay ms until the chart is stopped.
     */
    @Override
    public final synchronized void run() {
        while(!this.chart.stopped){
            try {
                Thread.sleep(chart.frameDelay);
            } catch (final InterruptedException e){
                e.printStackTrace();
            }
    
            // Handle animation of zooming in/out if tapped.
            if (this.chart.items != null && this.chart.introRunning) {
                // The zoom steps up each frame while below 1. After that, finishZoom is called on
                // every frame while the intro runs.
                if (this.chart.zoomScale < 1.0f) {
                    PieChartView.stepZoom(this.chart);
                } else {
                    PieChartView.finishZoom(this.chart);
                }
            }
    
            // Handle fly-out label animation for selected slice
            if (this.chart.canDrawLabels() && 
                    this.chart.items.size() > 1)
            {
                // Grows the fly-out by a third of cursorOffset per frame and clamps it. For
                // example, cursorOffset 30 gives 10, 20, 30. Skipped when there is a single slice.
                if (this.chart.offsetRadius < this.chart.cursorOffset) {
                    this.chart.offsetRadius += this.chart.cursorOffset / 3;
                }
                if (this.chart.offsetRadius > this.chart.cursorOffset) {
                    this.chart.offsetRadius = this.chart.cursorOffset;
                }
            }
    
            if (selectedItem != null) {
                // Handle automatic animation of slices that are outside of center
                final float angle = ((selectedItem.getSweepAngle() / 2.0f) + selectedItem.getStartAngle()) % 360;
                final float diff = Math.abs(angle - 90.0f);
    
                // If a slice isn't being scrolled, currently tapped, in the intro, or
                // rotating automatically, start rotating automatically.
                if (!this.chart.rotating && 
                        !this.chart.ignoreTouch && 
                        !this.chart.isLocked() && !this.chart.touching && 
                        !this.chart.introRunning) {
                    // A slice more than 0.1 off 90 while idle adds to rotationFrames. Auto
                    // rotation starts at 4, and locking hands the re-centring over to SpinThread.
                    if (diff > 0.1) {
                        this.chart.rotationFrames += 1;
                        if (this.chart.rotationFrames >= 4) {
                            PieChartView.resetRotationFrames(this.chart);
                            this.chart.setLocked(true);
                        }
                    }
                }
            }
        }
    }
}
