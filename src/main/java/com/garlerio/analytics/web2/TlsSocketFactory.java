/*
 * Socket factory for the Apache HTTP client that creates TLS sockets from an SSLContext whose only
 * trust manager is ExpiryCheckingTrustManager. The context is built on first use and cached per
 * factory. Both the direct connect path and the layered path over an existing socket run a strict
 * hostname check before returning the socket. All instances of this exact class compare equal.
 */
package com.garlerio.analytics.web2;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class TlsSocketFactory implements LayeredSocketFactory, SocketFactory {

    private SSLContext sslContext = null;

    /**
     * Any setup failure is rethrown as an IOException that carries only the message; the cause is
     * dropped.
     */
    private static SSLContext createSslContext() throws IOException {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, // KeyManager not necessary
                    new TrustManager[]{new ExpiryCheckingTrustManager()}, null);
            return sslContext;
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Not synchronized, so two threads on first use may each build a context, and the last
     * assignment wins.
     */
    private SSLContext getSslContext() throws IOException {
        if (this.sslContext == null) {
            this.sslContext = createSslContext();
        }

        return this.sslContext;
    }

    @Override
    public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort, HttpParams params) throws IOException {
        int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
        int soTimeout = HttpConnectionParams.getSoTimeout(params);

        InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
        // A socket passed in must already be an SSLSocket, or the cast throws ClassCastException.
        SSLSocket sslSocket = (SSLSocket) ((sock != null) ? sock : createSocket());

        // Binds only when a local address or a positive port is given; a negative port is mapped
        // to 0, meaning any free port.
        if ((localAddress != null) || (localPort > 0)) {
            // we need to bind explicitly
            if (localPort < 0) {
                localPort = 0; // indicates "any"
            }

            InetSocketAddress isa = new InetSocketAddress(localAddress, localPort);
            sslSocket.bind(isa);
        }

        // A connect timeout of 0 waits indefinitely, as Socket.connect defines.
        sslSocket.connect(remoteAddress, connTimeout);
        sslSocket.setSoTimeout(soTimeout);
        // Runs the handshake and fails unless the server's certificate is issued for host.
        new StrictHostnameVerifier().verify(host, sslSocket);

        return sslSocket;
    }

    @Override
    public Socket createSocket() throws IOException {
        return getSslContext().getSocketFactory().createSocket();
    }

    @Override
    public boolean equals(Object obj) {
        // Equality goes by exact class, so a subclass instance never equals this one; hashCode
        // matches by using the class hash.
        return ((obj != null) && obj.getClass().equals( TlsSocketFactory.class));
    }

    @Override
    public int hashCode() {
        return TlsSocketFactory.class.hashCode();
    }

    @Override
    public boolean isSecure(Socket socket) {
        // Reports every socket as secure, whatever socket is passed.
        return true;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        SSLSocket sslSocket = (SSLSocket) getSslContext().getSocketFactory().createSocket(socket, host, port, autoClose);
        // Sockets layered over an existing connection get the same hostname check as
        // connectSocket.
        new StrictHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }
}
