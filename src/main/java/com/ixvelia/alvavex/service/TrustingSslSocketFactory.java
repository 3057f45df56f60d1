/*
 * Supplies TLS sockets to Apache HttpClient's layered scheme interface. One SSLContext with
 * default key and trust managers is created lazily and reused. connectSocket binds the socket if
 * asked and connects it with the timeouts from HttpParams. The four-argument createSocket layers
 * TLS over an existing socket. Both check that the certificate matches the host before returning.
 * All instances compare equal.
 */
package com.ixvelia.alvavex.service;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Layered SSL socket factory for the HTTPS scheme.
 */
public class TrustingSslSocketFactory implements LayeredSocketFactory {

    /**
     * Shared by every socket this instance creates; filled on first use by getSslContext.
     */
    private SSLContext sslContext = null;

    private static SSLContext createSslContext() throws IOException {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Default trust managers validate server certificates against the installed CAs
            context.init(null, null, null);
            return context;
        } catch (Exception e) {
            // Any setup failure reaches callers as an IOException holding only the original
            // message.
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Return a SSLContext object that trusts all of the installed
     * Certificate Authorities
     */
    private SSLContext getSslContext() throws IOException {
        if (sslContext == null) {
            sslContext = createSslContext();
        }
        return sslContext;
    }

    @Override
    public Socket connectSocket(Socket sock,
                                String host,
                                int port,
                                InetAddress localAddress,
                                int localPort,
                                HttpParams params)
            throws IOException {

        // HttpConnectionParams reads these from params; 0 means no time limit for the connect and
        // for reads.
        int timeout = HttpConnectionParams.getConnectionTimeout(params);
        int soTimeout = HttpConnectionParams.getSoTimeout(params);
        InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
        SSLSocket sslSocket = null;
        // A supplied socket must already be an SSLSocket, otherwise the cast throws
        // ClassCastException.
        if (sock != null) {
            sslSocket = (SSLSocket) sock;
        } else {
            sslSocket = (SSLSocket) this.createSocket();
        }
        // Binds only when a local address or positive port is given; a negative port becomes 0,
        // meaning any free port.
        if(localAddress != null || localPort > 0) {
            if(localPort < 0) {
                localPort = 0;
            }
            InetSocketAddress isa = new InetSocketAddress(localAddress, localPort);
            sslSocket.bind(isa);
        }

        sslSocket.connect(remoteAddress, timeout);
        // Set after connecting, so it limits reads on the open socket rather than the connect
        // itself.
        sslSocket.setSoTimeout(soTimeout);
        // The server's certificate must name the host asked for; a mismatch throws an SSLException.
        SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, sslSocket);
        return sslSocket;
    }

    @Override
    public Socket createSocket() throws IOException {
        return this.getSslContext().getSocketFactory().createSocket();
    }

    @Override
    public boolean isSecure(Socket socket) {
        return true;
    }

    @Override
    public Socket createSocket(Socket socket,
                               String host,
                               int port,
                               boolean autoClose)
            throws IOException {
        // autoClose decides whether closing this TLS socket also closes the wrapped one.
        SSLSocket sslSocket = (SSLSocket) this.getSslContext().getSocketFactory().createSocket(socket, host, port, autoClose);
        SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, sslSocket);
        return sslSocket;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) return false;
        // Matches the exact class, so any two instances are equal but a subclass object passed in
        // is not; hashCode returns a constant to stay consistent with this.
        if (other.getClass().equals(TrustingSslSocketFactory.class)) return true;
        return false;
    }

    @Override
    public int hashCode() {
        return TrustingSslSocketFactory.class.hashCode();
    }

}
