/*
 * Receives an operation's outcome; BackendService and its tasks pass a ResponseCode to onError.
 */
package com.garlerio.analytics.web2;

public interface ResultCallback {
    public void onSuccess();

    public void onError(Object error);
}
