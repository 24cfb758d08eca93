/*
 * Plugs a TLS context of its own into the Apache client's socket factory: the constructor builds a
 * trust manager that hands server checks to the platform's default manager, and each createSocket
 * method takes its socket from that context. The key store passed in goes only to the parent
 * constructor.
 */
package com.branerix.hms.housekeeping.ssl;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpParams;

/**
 * HTTPS socket factory for the Apache client of WebService. It accepts a server certificate chain
 * only when the platform's default trust store trusts it.
 */
public class TrustSSLSocketFactory extends SSLSocketFactory {

    /**
     * Built after the parent constructor and before the constructor body, which is why the
     * constructor declares NoSuchAlgorithmException.
     */
    private final SSLContext sslContext = SSLContext.getInstance("TLS");

    public TrustSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException,
            KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(truststore);

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null key store makes the factory load the platform's default trust store.
        tmf.init((KeyStore) null);
        // The cast throws if the first manager returned is not an X509 one.
        final X509TrustManager defaultTrustManager = (X509TrustManager) tmf.getTrustManagers()[0];

        TrustManager trustManager = new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                try {
                    // Only the first certificate's dates are checked; any failure, an empty array
                    // included, ends as the same CertificateException without its cause.
                    certs[0].checkValidity();
                } catch (Exception e) {
                    throw new CertificateException("Certificate not valid or trusted.");
                }
            }

            public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                // A chain the default manager rejects throws here and ends the handshake.
                defaultTrustManager.checkServerTrusted(certs, authType);
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        // A null random source lets the context use its default.
        sslContext.init(null, new TrustManager[] {trustManager}, null);
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }

    /**
     * Newer Apache clients ask for the socket through this method instead of createSocket().
     */
    public Socket createSocket(HttpParams params) throws IOException {
        return createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }
}
