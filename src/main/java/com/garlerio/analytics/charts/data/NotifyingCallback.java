/*
 * Wakes one thread waiting on a shared lock object when a request finishes, whether it succeeded
 * or failed, logging which outcome occurred.
 */
package com.garlerio.analytics.charts.data;

import android.util.Log;

import com.garlerio.analytics.web2.ResultCallback;

final class NotifyingCallback implements ResultCallback {

    private Object lock;

    NotifyingCallback(Object lock) {
        this.lock = lock;
    }

    @Override
    public final void onSuccess() {
        Log.e("Insights", "-S : get get !");
        // notify needs the lock's monitor held; a notify sent before the other thread waits is not
        // kept.
        synchronized (lock) {
            lock.notify();
        }
    }

    @Override
    public final void onError(Object o) {
        Log.e("Insights", "-S : ERROR");

        synchronized (lock) {
            lock.notify();
        }
    }
}
