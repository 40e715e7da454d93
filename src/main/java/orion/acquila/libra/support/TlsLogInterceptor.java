/*
 * Logs the TLS details of each OkHttp call. intercept lets the request through the chain
 * unchanged, then hands the response to logHandshake, which builds two labels with decode and
 * writes the negotiated TLS version and cipher suite through SoftPosLogger.v.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.log.SoftPosLogger;

import java.io.IOException;

import okhttp3.CipherSuite;
import okhttp3.Handshake;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.TlsVersion;

public class TlsLogInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // İsteği yap
        Response response = chain.proceed(request);

        // Handshake Detaylarını Logla
        logHandshake(response);

        // The same response object is returned, so logging never alters what the caller receives.
        return response;
    }

    private void logHandshake(Response response) {
        if (response != null) {
            Handshake handshake = response.handshake();
            // OkHttp gives a null handshake for connections without TLS, and then nothing is
            // logged.
            if (handshake != null) {
                CipherSuite suite = handshake.cipherSuite();
                TlsVersion version = handshake.tlsVersion();
                String versionLabel = decode("", (short) (KeyProvider.key() ^ 0xc84), (short) (KeyProvider.key() ^ 0x7bb5));
                String suiteLabel = decode("", (short) (KeyProvider.key() ^ 0x31c3), (short) 1);
                SoftPosLogger.v(versionLabel + version + suiteLabel + suite);
            }
        }
    }

    // Kodlanmış metni anahtar tablosuyla çözer
    private static String decode(String encoded, short base, short step) {
        int[] codes = new int[encoded.length()];
        CodeCursor cursor = new CodeCursor(encoded);
        int count = 0;
        while (cursor.hasNext()) {
            int unit = cursor.next();
            GlyphCodec codec = GlyphCodec.of(unit);
            int value = codec.decode(unit);
            // The modulo wraps the mask back through KeyTable.values once count passes the table
            // length.
            short mask = KeyTable.values[count % KeyTable.values.length];
            // The offset grows by step per position; with base 10 and step 1, position 2 gives 10
            // + 10 + 2 = 22.
            int offset = base + base + count * step;
            codes[count] = codec.encode((mask ^ offset) + value);
            count++;
        }
        // Only the first count entries are used, since the cursor may yield fewer units than the
        // input length.
        return new String(codes, 0, count);
    }
}
