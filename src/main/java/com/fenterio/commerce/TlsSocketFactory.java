/*
 * Wraps the socket factory of a TLSv1.2 SSLContext so that each SSLSocket it creates has TLSv1,
 * TLSv1.1 and TLSv1.2 enabled. The constructor takes the platform's single default X509 trust
 * manager. With relaxedTrust false that manager is used directly; with relaxedTrust true a wrapper
 * first checks each certificate's validity period and then hands the chain to the platform
 * manager. getTrustManager returns whichever manager was chosen, and the cipher-suite and
 * createSocket methods forward to the context's factory.
 */
package com.fenterio.commerce;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class TlsSocketFactory extends SSLSocketFactory {

    private static final String TLS_VERSION_1 = "TLSv1";
    private static final String TLS_VERSION_1_DOT_1 = "TLSv1.1";
    private static final String TLS_VERSION_1_DOT_2 = "TLSv1.2";

    /**
     * Set on each SSLSocket by enableProtocols, replacing whatever protocol set the delegate
     * enabled.
     */
    private static final String[] ENABLED_PROTOCOL_LIST = new String[]{
            TLS_VERSION_1,
            TLS_VERSION_1_DOT_1,
            TLS_VERSION_1_DOT_2
    };

    private X509TrustManager trustManager;

    private SSLSocketFactory delegate;

    protected TlsSocketFactory(boolean relaxedTrust) throws KeyManagementException,
            NoSuchAlgorithmException, KeyStoreException {
        SSLContext context = SSLContext.getInstance(TLS_VERSION_1_DOT_2);

        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the platform's default trust store.
        trustManagerFactory.init((KeyStore) null);
        TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
        // The constructor needs exactly one manager, and it must be an X509TrustManager; anything
        // else throws IllegalStateException listing what was found.
        if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
            throw new IllegalStateException(
                    "Unexpected default trust managers:" + Arrays.toString(trustManagers));
        }

        final X509TrustManager platformTrustManager = (X509TrustManager) trustManagers[0];

        if (!relaxedTrust) {
            this.trustManager = platformTrustManager;
            // Null key managers and a null random source let the provider fall back to its
            // defaults.
            context.init(null, trustManagers, null);

        } else {

            // Checks the validity period of each certificate in the chain, then the platform trust store.
            this.trustManager = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    // An out-of-period certificate throws before the platform check runs, so the
                    // chain is rejected on dates alone.
                    checkCertificates(chain);
                    platformTrustManager.checkClientTrusted(chain, authType);
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain,
                                               String authType) throws CertificateException {
                    checkCertificates(chain);
                    platformTrustManager.checkServerTrusted(chain, authType);
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    // The accepted issuers are the platform's, since the wrapper adds no trust
                    // anchors of its own.
                    return platformTrustManager.getAcceptedIssuers();
                }
            };

            // This branch passes its own SecureRandom, while the other branch leaves the choice to
            // the provider.
            context.init(null,
                    new X509TrustManager[]{trustManager},
                    new SecureRandom());
        }

        this.delegate = context.getSocketFactory();
    }

    public X509TrustManager getTrustManager() {
        return trustManager;
    }

    /**
     * Each certificate is checked against the current time; the first one out of its validity
     * period throws, and an empty chain passes.
     */
    private void checkCertificates(X509Certificate[] chain) throws CertificateException {
        for (X509Certificate certificate : chain) {
            certificate.checkValidity();
        }
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over the existing socket s, passing autoClose through to the delegate.
        return enableProtocols(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableProtocols(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableProtocols(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableProtocols(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableProtocols(delegate.createSocket(address, port, localAddress, localPort));
    }

    private Socket enableProtocols(Socket socket) {
        // Sockets that are not SSLSockets are returned unchanged.
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(ENABLED_PROTOCOL_LIST);
        }

        return socket;
    }
}
