/*
 * SSLSocketFactory that builds its own SSLContext from the trust managers of a
 * CertificateTrustManager and hands socket creation to that context's factory. Each public
 * override passes a fixed opcode and its arguments to the private dispatch, which selects the
 * action from the remainder of the opcode divided by a value derived from PcgRandom.nextInt().
 * Sockets made by the delegate go back through dispatch via wrapSocket, and the case 3 branch
 * limits an SSLSocket to one decoded protocol name. The static findPatterns is a separate
 * multi-pattern byte scanner over a RandomAccessFile.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.log.SoftPosLogger;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.CipherSuite;

public class SecureSocketFactory extends SSLSocketFactory {
    /**
     * Assigned only in the constructor, and non-null once construction succeeds. Every
     * delegate-based branch of dispatch relies on it.
     */
    private SSLSocketFactory delegate;

    public SecureSocketFactory(CertificateTrustManager unifiedTrustManager) throws KeyManagementException, NoSuchAlgorithmException {
        int seed = SaltSeed.value();
        // base is seed ^ 0x9ca and step is SaltSeed ^ 0x7df, both cut to 16 bits. Together they
        // produce the protocol name passed to SSLContext.getInstance.
        short base = (short) ((~seed | 0xfffff635) & (seed | 0x9ca));
        short step = (short) (SaltSeed.value() ^ 0x7df);
        // Room for three code points only; a longer decoded name would throw
        // ArrayIndexOutOfBoundsException.
        int[] chars = new int[3];
        CharCursor cursor = new CharCursor("");
        int length = 0;
        while (cursor.hasNext()) {
            int codePoint = cursor.next();
            GlyphCodec codec = GlyphCodec.forCodePoint(codePoint);
            int decoded = codec.decode(codePoint);
            int product = length * step;
            // The offset at each position is (index * step) ^ base. With step 3 and base 5, index
            // 2 adds 6 ^ 5 = 3 to the decoded value.
            chars[length] = codec.encode((product ^ base) + decoded);
            length++;
        }
        // getInstance throws NoSuchAlgorithmException if no provider supports the decoded name,
        // and the constructor declares that exception.
        SSLContext context = SSLContext.getInstance(new String(chars, 0, length));
        // Passing null key managers and a null SecureRandom leaves those to the defaults of the
        // installed providers. Server trust comes from the supplied trust managers.
        context.init(null, unifiedTrustManager.getTrustManagers(), null);
        delegate = context.getSocketFactory();
    }

    // Routes calls by opcode modulo a runtime key.
    private Object dispatch(int op, Object... args) {
        try {
            switch (op % (PcgRandom.nextInt() ^ 0xEAEA77F8)) {
                case 1:
                    try {
                        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                        // A null KeyStore initializes the factory from the platform's default
                        // trust store.
                        factory.init((KeyStore) null);
                        TrustManager[] trustManagers = factory.getTrustManagers();
                        // The platform default is accepted only when it yields exactly one
                        // X509TrustManager. Otherwise the IllegalStateException message appends
                        // the array that was returned.
                        if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                            int seed = EntropySeed.value();
                            String prefix = PrefixDecoder.decode("",
                                    (short) ((~seed | 0x7e6e) & (seed | 0xffff8191)));
                            throw new IllegalStateException(prefix + Arrays.toString(trustManagers));
                        }
                        return (X509TrustManager) trustManagers[0];
                    } catch (GeneralSecurityException e) {
                        String message = "" + e.getMessage();
                        int first = PadSeed.value();
                        short base = (short) (~first & ~0x275e | 0x275e & first);
                        int second = PadSeed.value();
                        // base and shift are each ~(PadSeed ^ constant), and both are added with
                        // the index to every decoded value.
                        short shift = (short) (~second & ~0x2d03 | 0x2d03 & second);
                        int[] chars = new int[7];
                        CharCursor cursor = new CharCursor("");
                        int length = 0;
                        while (cursor.hasNext()) {
                            int codePoint = cursor.next();
                            GlyphCodec codec = GlyphCodec.forCodePoint(codePoint);
                            chars[length] = codec.encode(base + length + codec.decode(codePoint) + shift);
                            length++;
                        }
                        SoftPosLogger.e(new String(chars, 0, length), message);
                        // A GeneralSecurityException is logged under a decoded tag and turned into
                        // an AssertionError, so no checked exception leaves this branch.
                        throw new AssertionError();
                    }
                // Branches 5 to 9 mirror the five createSocket overloads. args holds the boxed
                // parameters in declaration order, and each new socket passes through wrapSocket.
                case 5: return wrapSocket(delegate.createSocket((String) args[0], (Integer) args[1]));
                case 6: return wrapSocket(delegate.createSocket((String) args[0], (Integer) args[1], (InetAddress) args[2], (Integer) args[3]));
                case 7: return wrapSocket(delegate.createSocket((InetAddress) args[0], (Integer) args[1]));
                case 8: return wrapSocket(delegate.createSocket((InetAddress) args[0], (Integer) args[1], (InetAddress) args[2], (Integer) args[3]));
                case 9: return wrapSocket(delegate.createSocket((Socket) args[0], (String) args[1], (Integer) args[2], (Boolean) args[3]));
                case 10: return delegate.getDefaultCipherSuites();
                case 11:
                    // Builds a fresh array on each call: six ECDHE or DHE suites with RSA
                    // authentication and AEAD ciphers, written as the Java names of OkHttp's
                    // CipherSuite constants.
                    return new String[]{CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256.javaName(),
                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384.javaName(),
                            CipherSuite.TLS_ECDHE_RSA_WITH_CHACHA20_POLY1305_SHA256.javaName(),
                            CipherSuite.TLS_DHE_RSA_WITH_CHACHA20_POLY1305_SHA256.javaName(),
                            CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256.javaName(),
                            CipherSuite.TLS_DHE_RSA_WITH_AES_256_GCM_SHA384.javaName()};
                case 3: {
                    Socket s = (Socket) args[0];
                    // Null and non-SSL sockets pass through unchanged. An SSLSocket gets exactly
                    // one enabled protocol, which replaces whatever the delegate had enabled.
                    if (s != null && (s instanceof SSLSocket)) {
                        int first = PadSeed.value();
                        short base = (short) ((~first | 0x3382) & (first | 0xffffcc7d));
                        int second = PadSeed.value();
                        short step = (short) (~second & ~0x6fba | 0x6fba & second);
                        int[] chars = new int[7];
                        CharCursor cursor = new CharCursor("");
                        int length = 0;
                        while (cursor.hasNext()) {
                            int codePoint = cursor.next();
                            GlyphCodec codec = GlyphCodec.forCodePoint(codePoint);
                            int decoded = codec.decode(codePoint);
                            // The key cycles through KeyTable.values by position, so index 5 with
                            // a 4-entry table uses values[1]. It is then XORed with 2 * base +
                            // index * step.
                            short key = KeyTable.values[length % KeyTable.values.length];
                            chars[length] = codec.encode((key ^ (base + base + length * step)) + decoded);
                            length++;
                        }
                        ((SSLSocket) s).setEnabledProtocols(new String[]{new String(chars, 0, length)});
                    }
                    return s;
                }
                default:
                    return null;
            }
        } catch (IOException e) {
            // IOException from the delegate leaves unchanged through rethrow, so the public
            // createSocket methods still raise it as they declare.
            throw rethrow(e);
        }
    }

    private Socket wrapSocket(Socket s) {
        // Sends the new socket back through dispatch under its own opcode and casts the returned
        // Object back to Socket.
        return (Socket) dispatch(0x1121A, s);
    }

    /**
     * Makes exactly limit read calls from the file's current pointer and returns the indices of
     * keys whose byte pattern appeared; the HashSet keeps each index once. For each key, matched
     * holds how many leading pattern bytes currently match, and fallbacks[i][j] gives the count to
     * resume from after a mismatch that followed j+1 matched bytes. Every pattern must be
     * non-empty.
     */
    public static Set findPatterns(RandomAccessFile epFis, ByteArrayKey[] keys, int[][] fallbacks, long limit) {
        try {
            Set hashSet = new HashSet();
            int[] matched = new int[keys.length];
            long position = 0;
            while (position < limit) {
                int read = epFis.read();
                int i = 0;
                while (i < keys.length) {
                    byte[] pattern = keys[i].bytes;
                    // read is -1 at end of file, which never equals a masked byte in 0..255, so
                    // any later reads only cause fallbacks until the limit is reached.
                    if (read == (pattern[matched[i]] & 0xff)) {
                        int next = matched[i] + 1;
                        matched[i] = next;
                        if (next == pattern.length) {
                            hashSet.add(Integer.valueOf(i));
                            // The count resets to 0 after a full match, so a match overlapping the
                            // one just found is not continued from this key's state.
                            matched[i] = 0;
                        }
                    } else {
                        if (matched[i] != 0) {
                            matched[i] = fallbacks[i][matched[i] - 1];
                            // i-- cancels the coming i++, so the same byte is tested again against
                            // the shorter prefix; this ends only if each fallback is smaller than
                            // the count it replaces. For pattern 1,2,1,3 with fallbacks 0,0,1,0,
                            // the count is 3 after reading 1,2,1. Reading 2 then mismatches and
                            // falls back to 1, and the retry matches pattern[1] = 2, giving 2.
                            i--;
                        }
                    }
                    i++;
                }
                // position counts reads, not the file offset, and the loop never stops early at
                // end of file.
                position++;
            }
            return hashSet;
        } catch (IOException e) {
            throw rethrow(e);
        }
    }

    public X509TrustManager getTrustManager() {
        return (X509TrustManager) dispatch(0xD395);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return (Socket) dispatch(0x14232, host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
        return (Socket) dispatch(0x1121D, host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return (Socket) dispatch(0x168AC, host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return (Socket) dispatch(0x18A56, address, port, localAddress, localPort);
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return (Socket) dispatch(0x1A731, s, host, port, autoClose);
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return (String[]) dispatch(0xD39E);
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return (String[]) dispatch(0x904D);
    }

    /**
     * Exposes dispatch directly with the same opcode routing and casts, and an IOException can
     * escape it unchecked.
     */
    public Object invoke(int op, Object... args) {
        return dispatch(op, args);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original Throwable is thrown as it is. The
        // RuntimeException return type only lets callers write throw rethrow(e), so the compiler
        // sees that the path ends there.
        throw (T) thrown;
    }


}
