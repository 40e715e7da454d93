/*
 * A Runnable that sends an EncryptedRequest asynchronously. run() calls a selector-guarded method
 * that gets the attestation-response call from ApiFacade and enqueues it with a
 * CertificateCallback holding this task. If building or enqueuing throws, the stack trace goes to
 * SoftPosLogger and an error line is logged under the class's simple name. The logged text is
 * decoded from a CharStream.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.log.SoftPosLogger;

public class SecureRequestTask implements Runnable {
    final SecurityTaskManager owner;
    final EncryptedRequest secureRequest;

    SecureRequestTask(final SecurityTaskManager owner, final EncryptedRequest secureRequest) {
        this.owner = owner;
        this.secureRequest = secureRequest;
    }

    /**
     * Returns null on every path; the request's outcome is handled by CertificateCallback.
     */
    private Object sendAsync(int code, Object... args) {
        // the body runs only for this task's own selector
        if (code % (PcgRandom.nextInt() ^ 0xeaea77f8) == 995) {
            try {
                ApiFacade.createAttestationResponseCall(this.secureRequest).enqueue(new CertificateCallback(this));
                return null;
            } catch (final Throwable th) {
                SoftPosLogger.logStackTrace(th, false);
                String simpleName = getClass().getSimpleName();
                // The key is TaskKeys.value() XOR 0xffffa61a, truncated to a short.
                short key = (short) (TaskKeys.value() ^ 0xffffa61a);
                int[] chars = new int[28];
                CharStream stream = new CharStream("");
                int length = 0;
                while (stream.hasNext()) {
                    int current = stream.next();
                    CharCodec codec = CharCodec.of(current);
                    // Shifts each character down by the key XOR its index.
                    chars[length] = codec.encode(codec.decode(current) - (key ^ length));
                    // (length | 1) + (length & 1) equals length + 1. Length 2 gives 3 + 0, and
                    // length 3 gives 3 + 1.
                    length = (length | 1) + (length & 1);
                }
                SoftPosLogger.e(simpleName, new String(chars, 0, length));
                return null;
            }
        }
        return null;
    }

    public Object dispatch(int code, Object... args) {
        return sendAsync(code, args);
    }

    @Override
    public void run() {
        sendAsync(88396);
    }


    /**
     * Returns an empty string and is not the getClass().getSimpleName() used as the log tag above.
     */
    public String getSimpleName() {
        return "";
    }
}
