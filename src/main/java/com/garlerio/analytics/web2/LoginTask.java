/*
 * Runs BackendService.login on an AsyncTask background thread and reports to the optional callback
 * from that thread. It always returns null.
 */
package com.garlerio.analytics.web2;

import android.os.AsyncTask;

final class LoginTask extends AsyncTask {
    private BackendService service;
    private String username;
    private String password;
    private ResultCallback callback;

    LoginTask(BackendService service, String user, String password, ResultCallback callback) {
        this.service = service;
        this.username = user;
        this.password = password;
        this.callback = callback;
    }

    @Override
    protected final Object doInBackground(Object[] params) {

        ResponseCode result = this.service.login(this.username, this.password);

        if (this.callback != null) {
            // Only exactly OK counts as success; other codes, including other 2xx ones, go to
            // onError.
            if (result.equals(ResponseCode.OK)) {
                this.callback.onSuccess();
            } else {
                this.callback.onError(result);
            }
        }

        return null;
    }
}
