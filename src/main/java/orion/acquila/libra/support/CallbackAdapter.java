/*
 * Bridges registration events to a ResultListener2. Each listener method boxes its arguments in
 * order and hands them to a private opcode dispatcher, which also backs the public invoke. The
 * dispatcher picks a branch from the opcode modulo a PcgRandom-derived value. One branch forwards
 * progress, one forwards an error code, and one builds an AuthRequest from the HostGateway crypto
 * module and enqueues a secure-channel call with a ResponseCallback holding this adapter.
 * loadConfig separately reads a static CardConfig field by reflection.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.log.SoftPosLogger;
import com.pelriren.softpos.utils.InternalErrorCodes;

import java.lang.reflect.Field;

public class CallbackAdapter implements RegistrationListener {
    final HostGateway outer;
    final ResultListener2 callback;

    CallbackAdapter(final HostGateway outer, final ResultListener2 callback) {
        this.outer = outer;
        this.callback = callback;
    }

    @Override
    public void onResult(final String nonce, final String jwsResult) {
        this.dispatch(23018, nonce, jwsResult);
    }

    @Override
    public void onErrorCode(final InternalErrorCodes errorCodes, final String errorDetail) {
        this.dispatch(76621, errorCodes, errorDetail);
    }

    @Override
    public void onProgress(final int errorCode, final int subErrorCode, final String errorMessage) {
        this.dispatch(44087, errorCode, subErrorCode, errorMessage);
    }

    private Object dispatch(final int opcode, final Object... args) {
        // An unmatched remainder returns null without touching the callback. Each case casts args
        // by position, so they must arrive in the order the listener methods pass them.
        switch (opcode % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            default: {
                return null;
            }
            case 1002: {
                final int code = ((Integer) args[0]).intValue();
                final int subCode = ((Integer) args[1]).intValue();
                this.callback.onProgress(code, subCode, ((String) args[2]));
                return null;
            }
            case 860: {
                final String first = ((String) args[0]);
                final String second = ((String) args[1]);
                try {
                    final AuthRequest auth = new AuthRequest();
                    auth.setAttestationData(HostGateway.getCryptoModule(this.outer).createAttestation(first, second));
                    auth.setDeviceFingerprint(DeviceInfo4.getInstance().getAppVersionName());
                    auth.setAuthenticationToken(HostGateway.getCryptoModule(this.outer).createToken(HostGateway.getEnvironment().getIdentifier()));
                    // ResponseCallback receives this adapter as its context.
                    ApiFacade.createSecureChannelCall(auth).enqueue(new ResponseCallback(this));
                }
                catch (Throwable e) {
                    SoftPosLogger.logStackTrace(e, false);
                    this.callback.onErrorCode(InternalErrorCodes.E100, e.getLocalizedMessage());
                }
                return null;
            }
            case 299: {
                final InternalErrorCodes internalErrorCode = (InternalErrorCodes) args[0];
                final String message = (String) args[1];
                this.callback.onErrorCode(internalErrorCode, message);
                return null;
            }
        }
    }

    public Object invoke(final int opcode, final Object... args) {
        return this.dispatch(opcode, args);
    }

    /**
     * Reads a static field from a class named at run time. Any lookup or access failure leaves
     * config null, so the method returns null instead of throwing. A value that is not a
     * CardConfig still throws ClassCastException at the cast, which is outside the try.
     */
    public static CardConfig loadConfig() {
        int ownerSeedA = SeededRandom.getSeedInt();
        int ownerSeedB = SeededRandom.getSeedInt();
        String className = StringEncoder.encodeString("", (short) ((~ownerSeedA | 0xffff937a) & (ownerSeedA | 0x6c85)),
                (short) (~ownerSeedB & 0x5726 | ~0x5726 & ownerSeedB));
        int fieldSeedA = SeedGenerator.getSeedInt();
        int fieldSeedB = ScrambledRandom.nextInt2();
        short fieldKeyA = (short) (~fieldSeedB & ~0x2c3 | 0x2c3 & fieldSeedB);
        short fieldKeyB = (short) ((~fieldSeedA | 0x749ab334) & (0x8b654ccb | fieldSeedA) ^ ScrambledRandom.nextInt2());
        int[] fieldChars = new int[2];
        CharCursor cursor = new CharCursor("");
        int length = 0;
        while (cursor.hasNext()) {
            int ch = cursor.nextChar();
            IntCodec codec = IntCodec.select(ch);
            int value = codec.decrement(ch);
            int product = length * fieldKeyB;
            // (~p & keyA | ~keyA & p) equals p ^ fieldKeyA, with p = index * fieldKeyB, and the
            // result is added to each value.
            fieldChars[length] = codec.increment((~product & fieldKeyA | ~fieldKeyA & product) + value);
            length = (length | 1) + (length & 1);
        }
        String fieldName = new String(fieldChars, 0, length);
        Object config = null;
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            config = field.get(null);
        } catch (Throwable e) {
            // Field not available; null is returned
        }
        return (CardConfig) config;
    }

    public HostGateway owner;
    public CallbackAdapter resultListener;

    public void onComplete(Object a0) {
    }

    public void onError(InternalErrorCodes errorCode, String message) {
    }


}
