/*
 * Result callback that ignores both success and error, for requests whose outcome is not needed.
 */
package com.garlerio.analytics;

import com.garlerio.analytics.web2.ResultCallback;

final class NoOpCallback implements ResultCallback {
    @Override
    public final void onSuccess() {
    }

    @Override
    public final void onError(Object error) {
    }
}
