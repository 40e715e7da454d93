package orion.acquila.libra.support;

import java.security.cert.X509Certificate;

/* Key values of the string-hiding code. */
public class CertificateKeys {
    public static String emptyText;
    public static String text;

    public static String certificateKeyDigest(X509Certificate a0) {
        return "";
    }

    public static String decode(String a0, short a1) {
        return a0;
    }

    public static String decodeString(String a0, short a1) {
        return a0;
    }

    public static int getRuntimeRandomSeed() {
        return PcgRandom.nextInt();
    }
}
