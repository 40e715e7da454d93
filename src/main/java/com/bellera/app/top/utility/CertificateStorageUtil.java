package com.bellera.app.top.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Base64;

import com.bellera.app.top.business.tap_on_phone.host_config.TopHostManager;
import com.bellera.app.top.business.webservice.ApiPath;
import com.bellera.app.top.business.webservice.CertificateFetcher;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

/**
 * Keeps, per host domain, the pinned public key hash ("sha256/...") and the host's certificate
 * that the SSL pinning of the library and of the SoftPOS set-up use.
 */
public class CertificateStorageUtil {

    private static final String PREFERENCE_NAME = "CertificateStorage";
    private static final String PIN = "pin_";
    private static final String CERT = "cert_";

    /**
     * Domain (host, and port where the URL names one) of the Tap-on-Phone host of this build mode.
     */
    public static String resolveDomainByBuildMode() {
        String url = new TopHostManager().getHostUrl();
        String host = Uri.parse(url).getAuthority();
        return host != null ? host : url;
    }

    public static void storeCertPin(Context context, String domain, String pin) {
        preferences(context).edit().putString(PIN + domain, pin).apply();
    }

    public static String getCertPin(Context context, String domain) {
        return preferences(context).getString(PIN + domain, null);
    }

    public static void storeSSLCertificate(Context context, String domain, X509Certificate certificate) throws CertificateEncodingException {
        preferences(context).edit().putString(CERT + domain, Base64.encodeToString(certificate.getEncoded(), Base64.NO_WRAP)).apply();
    }

    /**
     * The stored certificate of a domain as DER bytes, or null when none is stored.
     */
    public static InputStream getX509ToInputStream(Context context, String domain) {
        String encoded = preferences(context).getString(CERT + domain, null);
        return encoded != null ? new ByteArrayInputStream(Base64.decode(encoded, Base64.NO_WRAP)) : null;
    }

    /**
     * True while a host of this build mode has no pin stored yet.
     */
    public static boolean certificatesCheck(Context context) {
        for (String domain : domains()) {
            if (getCertPin(context, domain) == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fetches and stores the pin and certificate of each host of this build mode that has none.
     */
    public static void checkForDomainCertificates(Context context) {
        Context appContext = context.getApplicationContext();
        for (String domain : domains()) {
            if (getCertPin(appContext, domain) != null) {
                continue;
            }
            CertificateFetcher.fetchCertificatePin("https://" + domain, (pin, certificate) -> {
                if (pin != null && certificate != null) {
                    try {
                        storeCertPin(appContext, domain, pin);
                        storeSSLCertificate(appContext, domain, certificate);
                    } catch (CertificateEncodingException e) {
                        Utils.logPrint('E', "certificate not stored for " + domain);
                    }
                }
            });
        }
    }

    private static String[] domains() {
        switch (BuildMode.getBuildMode()) {
            case "PROD":
                return new String[]{ApiPath.getProdSteamDomain(), ApiPath.getProdPortalDomain(), resolveDomainByBuildMode()};
            case "DEV":
            case "DEBUG":
                return new String[]{ApiPath.getDevSteamDomain(), ApiPath.getDevPortalDomain(), resolveDomainByBuildMode()};
            default:
                return new String[]{ApiPath.getUatSteamDomain(), ApiPath.getUatPortalDomain(), resolveDomainByBuildMode()};
        }
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }
}
