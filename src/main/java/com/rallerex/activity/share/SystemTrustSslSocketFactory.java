/*
 * Apache HttpClient SSL socket factory whose TLS sockets come from its own SSLContext. That
 * context holds the platform's default trust managers, not the trust store passed to the
 * constructor. The constructor initialises the context before any createSocket call can use it.
 * Layered sockets are checked against the host name with the verifier from the base class.
 */
package com.rallerex.activity.share;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

public final class SystemTrustSslSocketFactory extends SSLSocketFactory {
    
    private SSLContext sslContext = SSLContext.getInstance("TLS");
    
    public SystemTrustSslSocketFactory(KeyStore truststore)
            throws NoSuchAlgorithmException, KeyManagementException,
            KeyStoreException, UnrecoverableKeyException {
        super(truststore);
        
        // 使用系统默认的证书校验
        TrustManagerFactory trustManagerFactory = TrustManagerFactory
                .getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the system's default CA certificates.
        trustManagerFactory.init((KeyStore) null);
        
        // With no key managers, the client presents no certificate of its own.
        sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
    }
    
    @Override
    public Socket createSocket(Socket socket, String host, int port,
            boolean autoClose) throws IOException {
        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host,
                port, autoClose);
        // as in the base class, the certificate must be issued for the host
        getHostnameVerifier().verify(host, sslSocket);
        return sslSocket;
    }
    
    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }
}
