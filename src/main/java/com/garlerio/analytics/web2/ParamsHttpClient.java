/*
 * An Apache HttpClient subclass that builds its own connection manager, with plain sockets on port
 * 80 for http and TlsSocketFactory on port 443 for https. DefaultHttpClient calls
 * createClientConnectionManager when it first needs one, and the params given at construction
 * reach it through getParams.
 */
package com.garlerio.analytics.web2;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.HttpParams;

/**
 * HTTP client for one request, with the given parameters; HTTPS runs through TlsSocketFactory.
 */
final class ParamsHttpClient extends DefaultHttpClient {

    ParamsHttpClient(HttpParams params) {
        super(params);
    }

    @Override
    protected ClientConnectionManager createClientConnectionManager() {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", new TlsSocketFactory(), 443));
        // SingleClientConnManager manages one connection at a time, so an instance serves requests
        // one after another, never at once.
        return new SingleClientConnManager(getParams(), registry);
    }
}
