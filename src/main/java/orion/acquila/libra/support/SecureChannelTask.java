package orion.acquila.libra.support;

import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.utils.InternalErrorCodes;

import java.lang.reflect.Field;

/**
 * Task that handles a secure channel response.
 * <p>
 * It decrypts the response with the crypto module, stores the resulting session
 * state, clears the interceptor's derived key and notifies the result listener.
 * Failures are logged and reported with {@link InternalErrorCodes#E100}.
 * </p>
 */
public class SecureChannelTask implements Runnable {


    /**
     * Parent callback used to report errors/success.
     */
    final ResponseCallback callback;

    /**
     * Secure channel response payload containing encrypted authorization data.
     */
    final AuthorizationPayload response;

    /**
     * Instantiates the task.
     *
     * @param callback parent callback used to deliver success/error results
     * @param response secure channel response payload
     */
    SecureChannelTask(final ResponseCallback callback, final AuthorizationPayload response) {
        this.callback = callback;
        this.response = response;
    }

    /**
     * Resolves and returns a {@link CardConfig} instance stored in a static field,
     * read through reflection.
     *
     * @return a {@link CardConfig} instance, or {@code null} if resolution fails
     */
    public static CardConfig getConfig() {
        String className = CertificateKeys.decodeString("", (short) (SeededRandom.getSeedInt()
                ^ 28782));
        int seed = SeedGenerator.getSeedInt();
        int mixed = ~seed & 0x749a9f03 | 0x8b6560fc & seed;
        int seed1 = SeededRandom.getSeedInt();
        short step = (short) (mixed & ~seed1 | ~mixed & seed1);
        int[] chars = new int[2];
        Cursor cursor = new Cursor("");
        int i = 0;
        // decode the field name
        while (cursor.hasNext()) {
            int ch = cursor.nextChar();
            CharCodec codec = CharCodec.forChar(ch);
            int value = codec.decode(ch);
            short key = KeyTable.keys[i % KeyTable.keys.length];
            int offset = step + i;
            chars[i] = codec.encode(value - (key ^ offset));
            i++;
        }
        String fieldName = new String(chars, 0, i);
        Object c = null;
        try {
            Field field = Class.forName(className)
                    .getDeclaredField(fieldName);
            field.setAccessible(true);
            c = field.get(null);
        } catch (Throwable t) {
            // the result stays null when the field cannot be read
        }
        return (CardConfig) c;
    }

    private Object dispatch(int op, Object... args) {
        if (op % (((int) 0XEAEA77F8) ^ PcgRandom.nextInt()) == 0X3E3) {
            try {
                SessionState2 session = HostGateway.getCryptoModule(callback.owner.owner)
                        .decryptSession(response.getEncryptedAuthorizationDataKsn(), response.getEncryptedAuthorizationData());
                HostGateway.getStorageManager(callback.owner.owner)
                        .saveSession(session);
                AuthInterceptor.derivedKey = null;
                callback.owner.resultListener.onComplete(null);
                return null;
            } catch (Throwable t) {
                SoftPosLogger.logStackTrace(t, false);
                callback.owner.resultListener.onError(
                        InternalErrorCodes.E100, t.getLocalizedMessage());
            }
        }
        return null;
    }

    public Object invoke(int op, Object... args) {
        return dispatch(op, args);
    }

    @Override
    public void run() {
        dispatch(114247);
    }

}
