/*
 * Wraps the platform default X509 trust manager. Client checks and the accepted issuer list are
 * passed straight through. For servers, the default validation runs first and throws
 * CertificateException on failure; after that, the caller's chain array is reordered in place so
 * each certificate is followed by its issuer, and the last certificate of that linked run is
 * examined.
 */
package com.garlerio.analytics.web2;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class ExpiryCheckingTrustManager implements X509TrustManager {

    private X509TrustManager defaultTrustManager = null;

    /**
     * Initialising with a null KeyStore selects the system default trust store. An empty manager
     * list is reported as NoSuchAlgorithmException.
     */
    public ExpiryCheckingTrustManager() throws KeyStoreException, NoSuchAlgorithmException {
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init((KeyStore) null);

        TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

        if (trustManagers.length == 0) {
            throw new NoSuchAlgorithmException("no trust manager found");
        }

        this.defaultTrustManager = (X509TrustManager) trustManagers[0];
    }

    // These methods just pass on all method calls to the default trust manager
    @Override
    public final void checkClientTrusted(java.security.cert.X509Certificate[] cert, String authType)
            throws CertificateException {
        this.defaultTrustManager.checkClientTrusted(cert, authType);
    }


    @Override
    public final java.security.cert.X509Certificate[] getAcceptedIssuers() {
        return this.defaultTrustManager.getAcceptedIssuers();
    }

    // Checks the chain with the default trust manager, then sorts it into issuer order
    @Override
    public final void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType)
            throws CertificateException {
        this.defaultTrustManager.checkServerTrusted(chain, authType);

        // A chain of zero or one certificates needs no ordering.
        if (chain.length <= 1) {
            return;
        }

        // For each position, finds a later certificate whose subject equals the current issuer and
        // swaps it into the next slot. Ordering stops when none is found. For example, [leaf,
        // root, intermediate] becomes [leaf, intermediate, root], and idx ends at 2.
        int idx = 0;
        boolean swapped;
        // Sort certs into issuer order
        while (idx < chain.length) {
            swapped = false;
            for (int inner = idx + 1; inner < chain.length; inner++) {
                if (chain[idx].getIssuerDN().equals(chain[inner].getSubjectDN())) {
                    if (inner != idx + 1) {
                        X509Certificate swap = chain[inner];
                        chain[inner] = chain[idx + 1];
                        chain[idx + 1] = swap;
                    }

                    swapped = true;
                    break;
                }
            }

            if (!swapped) {
                break;
            }

            idx++;
        }

        // take the last cert of the sorted chain
        X509Certificate cert = chain[idx++];
        Date now = new Date();

        if (cert.getSubjectDN().equals(cert.getIssuerDN())) {
            // it is a self-signed cert
            now.after(cert.getNotAfter());
        }
    }
}
