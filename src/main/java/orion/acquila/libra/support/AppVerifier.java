/*
 * Checks a byte payload against one of four leading-byte layouts picked by an AbiType, and calls
 * an app-verification method found by reflection. verifyApp hands its three arguments to
 * dispatchVerify under a fixed selector. dispatchVerify decodes the receiver class, parameter
 * types and method name, invokes that method on the first context with the second context and the
 * package name, and unwraps any exception the target throws. The four int fields are drawn in turn
 * from a shared xorshift state when the class loads.
 */
package orion.acquila.libra.support;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class AppVerifier {

    /**
     * Every branch reads payload[0] first, so an empty array throws instead of returning false; an
     * unhandled configuration yields false.
     */
    public static boolean matchesFormat(byte[] payload, AbiType configuration) {
        switch (configuration) {
            case PREFIXED: {
                    byte firstByte = payload[0];
                    return firstByte == (byte) 0xE9;
                }
            case DUAL_PREFIX: {
                    byte firstByte = payload[0];
                    // payload[1] is read only when the first byte is 0xFF: {0xFF, 0x25} gives
                    // true, {0xFF, 0x26} gives false.
                    if (firstByte == (byte) 0xE9)
                        return true;
                    if (firstByte == (byte) 0xFF && payload[1] == (byte) 0x25)
                        return true;
                    return false;
                }
            case TAGGED: {
                    // The three checks run in order and the first success returns true; the
                    // marker's index and expected value both come from IndexSeed at run time.
                    if (Session.matchesHeader(payload, 0)) {
                        byte marker = payload[IndexSeed.seed() ^ 0xd4024737];
                        if (marker == (IndexSeed.seed() ^ 0x2bfdb8c4))
                            return true;
                    }
                    if (ReflectiveBootstrap.hasValidHeader(payload, 0))
                        return true;
                    return DeferredTask3.isMarkerAt(payload, 0);
                }
            case FRAMED: {
                    // KeySet.isTagged reads payload[3], so this branch needs four bytes before it
                    // tests the first byte for 0x50.
                    if (KeySet.isTagged(payload, 0) && payload[0] == 0x50)
                        return true;
                    return OwnerTask.matchesFrame(payload, 0);
                }
            default:
                return false;
        }
    }

    /**
     * Acts only when the reduced selector is 2 and otherwise returns null; activity must hold two
     * Contexts and a package name, in that order.
     */
    public static Object dispatchVerify(int modifier, Object... activity) throws Throwable {
        // The selector is reduced by a runtime key to pick the branch
        if (modifier % (DispatchSeed.seed() ^ 0xeaea77f8) != 2) {
            return null;
        }
        Context keyContext = (Context) activity[0];
        Context sourceContext = (Context) activity[1];
        String packageName = (String) activity[2];

        // Each character is decoded by its codec, shifted by a position-dependent amount built
        // from a key, a step and a KeyTable salt, then re-encoded; the text names the receiver
        // class.
        short receiverKey = (short) (LengthSeed.seed() ^ 0xffffccb6);
        short receiverStep = (short) (LengthSeed.seed() ^ 0xffffed4f);
        int[] receiverChars = new int[23];
        CharCursor receiverCursor = new CharCursor("");
        int receiverLength = 0;
        while (receiverCursor.hasNext()) {
            int raw = receiverCursor.nextChar();
            IntCodec codec = IntCodec.select(raw);
            int decoded = codec.decrement(raw);
            short salt = KeyTable.keys[receiverLength % KeyTable.keys.length];
            int shift = receiverLength * receiverStep + receiverKey;
            receiverChars[receiverLength] = codec.increment(decoded - (shift ^ salt));
            receiverLength++;
        }
        Class<?> receiver = Class.forName(new String(receiverChars, 0, receiverLength));

        short firstKey = (short) (SaltSeed.seed() ^ 0x2dc1);
        short firstStep = (short) (SaltSeed.seed() ^ 0x16c9);
        int[] firstChars = new int[23];
        CharCursor firstCursor = new CharCursor("");
        int firstLength = 0;
        while (firstCursor.hasNext()) {
            int raw = firstCursor.nextChar();
            IntCodec codec = IntCodec.select(raw);
            int decoded = codec.decrement(raw);
            firstChars[firstLength] = codec.increment((firstLength * firstStep ^ firstKey) + decoded);
            firstLength++;
        }
        Class<?> firstParamType = Class.forName(new String(firstChars, 0, firstLength));

        short secondKey = (short) (CipherSeed.seed() ^ 0x1957);
        short secondStep = (short) (CipherSeed.seed() ^ 0x3818);
        int[] secondChars = new int[16];
        CharCursor secondCursor = new CharCursor("");
        int secondLength = 0;
        while (secondCursor.hasNext()) {
            int raw = secondCursor.nextChar();
            IntCodec codec = IntCodec.select(raw);
            int decoded = codec.decrement(raw);
            short salt = KeyTable.keys[secondLength % KeyTable.keys.length];
            int shift = secondKey + secondKey + secondLength * secondStep;
            secondChars[secondLength] = codec.increment((salt ^ shift) + decoded);
            secondLength++;
        }

        Class<?>[] verifyAppParamTypes = new Class<?>[] {
            firstParamType,
            Class.forName(new String(secondChars, 0, secondLength))
        };

        Object[] verifyAppParams = new Object[] {
            sourceContext,
            packageName
        };

        Method method = receiver.getMethod(NameDecoder.decode("", (short) (SeedSource.randomInt() ^ ~0x58bf)), verifyAppParamTypes);
        Object result;
        try {
            method.setAccessible(true);
            // keyContext is the receiver, so it must be an instance of the decoded class;
            // getMethod matched only public methods.
            result = method.invoke(keyContext, verifyAppParams);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        return ((Boolean) result).booleanValue();
    }

    public static boolean verifyApp(Context keyContext, Context sourceContext, String packageName) throws Throwable {
        return (Boolean) dispatchVerify(44318, keyContext, sourceContext, packageName);
    }

    private static int seedState = 0x1d6ec6f9;

    /**
     * Initializers run in declaration order and each nextState call advances seedState, so
     * reordering these lines changes every value.
     */
    public static int DUAL_PREFIX = nextState();
    public static int FRAMED = nextState();
    public static int PREFIXED = nextState();
    public static int TAGGED = nextState();

    /* Steps the class's xorshift state. */
    private static int nextState() {
        int x = seedState;
        x ^= x << 13;
        x ^= x >>> 17;
        x ^= x << 5;
        seedState = x;
        return x;
    }


}
