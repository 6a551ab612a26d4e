/*
 * Stops the chart's threads and resets it, then starts the threads again if the animation thread
 * or the angle worker is missing or finished, and finally lets the pie draw.
 */
package com.garlerio.analytics.charts;

final class RestartThreadsRunnable implements Runnable {
    private PieChartView chart;
    
    RestartThreadsRunnable(final PieChartView pieChart){
        this.chart = pieChart;
    }

    @Override
    public final void run() {
        chart.stopThreads();
        chart.reset();
        if (chart.animationThread == null || !chart.animationThread.isAlive() || chart.angleWorker == null || !chart.angleWorker.isAlive()) {
            chart.startThreads();
        }
        // The threads run now, so the pie may be drawn.
        PieChartView.allowDrawing(chart);
    }
}
