/*
 * Fetches a certificate pin for an HTTPS URL on a new background thread and hands it back through
 * Callback. The pin is "sha256/" followed by the Base64 SHA-256 hash of the first server
 * certificate's encoded public key, the form addPinIfValid in AppClient accepts. Any failure
 * reports (null, null), the callback always runs on the worker thread rather than the caller's,
 * and the connection is disconnected in finally.
 */
package com.bellera.app.top.business.webservice;

import android.util.Base64;

import com.bellera.app.top.utility.Utils;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.net.URL;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;

public class CertificateFetcher {

    public interface Callback {
        void onComplete(String pin, X509Certificate certificate);
    }

    public static void fetchCertificatePin(final String urlString, final Callback callback) {
        new Thread(() -> {
            HttpsURLConnection conn = null;
            try {
                URL url = new URL(urlString);
                conn = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                conn.connect();

                Certificate[] certs = conn.getServerCertificates();
                // Index 0 is the server's own certificate; an empty array or a non-X.509
                // certificate throws and ends in the (null, null) report.
                X509Certificate cert = (X509Certificate) certs[0];

                byte[] pubKey = cert.getPublicKey().getEncoded();
                String hash = getSha256Base64(pubKey);

                String pin = "sha256/" + hash;
                String certStr = Base64.encodeToString(certs[0].getEncoded(), Base64.NO_WRAP);
                Utils.logPrint('I', "new ssl certificate generated "+certStr);
                Utils.logPrint('I', "new ssl pin generated "+pin);
                // This call sits inside the try, so if onComplete itself throws, a catch below
                // invokes the callback a second time with nulls.
                callback.onComplete(pin, cert);

            } catch (SSLPeerUnverifiedException e) {
                e.printStackTrace();
                callback.onComplete(null, null);
            } catch (Exception e) {
                e.printStackTrace();
                callback.onComplete(null, null);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }).start();
    }

    /**
     * NO_WRAP keeps the Base64 hash on one line with no trailing newline, so the pin string
     * compares exactly.
     */
    private static String getSha256Base64(byte[] input) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        byte[] hash = md.digest(input);
        return Base64.encodeToString(hash, Base64.NO_WRAP);
    }
}
