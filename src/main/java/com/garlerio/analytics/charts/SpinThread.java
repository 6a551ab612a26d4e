/*
 * Every 300 ms, when the chart is locked with no tap pending and no touch, waits animDuration,
 * then points targetRotation at the selected slice's angle if rotation differs and marks the chart
 * rotating. It then unlocks, so each lock yields one turn; FlingThread and AutoRotateThread set
 * the lock.
 */
package com.garlerio.analytics.charts;

final class SpinThread extends Thread {
    private PieChartView chart;

    SpinThread(final PieChartView pieChart) {
        super();
        this.chart = pieChart;
    }

    @Override
    public final synchronized void run() {
        while (!this.chart.stopped) {
            try {
                Thread.sleep(300);
            } catch (final InterruptedException e) {
                e.printStackTrace();
            }
            
            if (!this.chart.isTapPending() && !this.chart.touching && this.chart.isLocked()) {
                try {
                    Thread.sleep(this.chart.animDuration);
                } catch (final InterruptedException e) {
                    e.printStackTrace();
                }
                PieChartView.computeSelectedAngleFor(this.chart, this.chart.selectedSlice);
                if (this.chart.selectedAngle != this.chart.rotation) {
                    this.chart.offsetRadius = 0.0f;
                    this.chart.targetRotation = this.chart.selectedAngle;
                    PieChartView.markRotating(this.chart);
                    this.chart.savedAngle = this.chart.targetRotation;
                }
                this.chart.setLocked(false);
            }
        }
    }
}
