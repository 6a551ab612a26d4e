/*
 * Runs BackendService.logout in the background and reports to the optional callback from that
 * thread. Any 2xx code counts as success, and everything else goes to onError.
 */
package com.garlerio.analytics.web2;

import android.os.AsyncTask;

final class LogoutTask extends AsyncTask {

    private BackendService service;
    private ResultCallback callback;

    LogoutTask(BackendService service, ResultCallback callback) {
        this.service = service;
        this.callback = callback;
    }

	@Override
	protected final Object doInBackground(Object[] params) {
        ResponseCode result = this.service.logout();

        if (this.callback != null) {
            if (result.isSuccess()) {
                this.callback.onSuccess();
            } else {
                this.callback.onError(result);
            }
        }
		return null;
	}
}
