/*
 * Runs as an AsyncTask and, on its background thread, walks every issuer certificate accepted by
 * the platform default trust manager, building a subject and issuer string for each and calling
 * the debug logger. The pre- and post-execute hooks do nothing, and a normal run always returns
 * the integer 0. The constructor is private, so other code creates the task through the
 * byte-taking constructor.
 */
package com.garlerio.analytics;

import android.os.AsyncTask;

import com.garlerio.analytics.util.Logger;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class CertificateCheckTask extends AsyncTask {
    private CertificateCheckTask() {
    }

    @Override
    protected final void onPreExecute() {
    }

    private static Integer checkCertificates() {

        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Passing a null KeyStore makes the factory use the system default trust store.
            trustManagerFactory.init((KeyStore) null);
            // Uses only the first trust manager, and the cast fails with ClassCastException if it
            // is not an X509TrustManager.
            X509TrustManager x509TrustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];

            for (java.security.cert.X509Certificate x509Certificate : x509TrustManager.getAcceptedIssuers()) {
                StringBuilder certChainMsg = new StringBuilder();
                certChainMsg.append("S:").append(x509Certificate.getSubjectDN().getName());
                certChainMsg.append("\n");
                certChainMsg.append("I:").append(x509Certificate.getIssuerDN().getName());
                Logger.debug();
            }
        } catch (NoSuchAlgorithmException e) {
            // Both checked failures are printed and swallowed, so the task still returns 0.
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }

        return 0;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return checkCertificates();
    }

    @Override
    protected final void onPostExecute(Object result) {
    }

    /**
     * Default synthetic constructor for outer class access.
     */
    CertificateCheckTask(byte dummy) {
        this();
    }
}
