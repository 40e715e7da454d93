/*
 * Implements ErrorCallback for a StartTransactionTask, sending its result, error and status
 * callbacks into one dispatch switch whose branches unpack the arguments by cast. It also has a
 * static routine that locks AppContextHolder and reads a static field found by reflection. Only
 * when that field is empty and a context is supplied does it write the given Android Context into
 * a second static field, located the same way.
 */
package orion.acquila.libra.support;

import android.content.Context;

import com.pelriren.softpos.utils.InternalErrorCodes;

import java.lang.reflect.Field;

public class ErrorReporter3 implements ErrorCallback {

    /**
     * The transaction task this callback was created for; the constructor sets it once.
     */
    final StartTransactionTask owner;

    ErrorReporter3(final StartTransactionTask this$0) {
        owner = this$0;
    }

    private Object dispatch(int cmd, Object... args) {
        // Each branch matches one callback's argument shape: a result plus an ErrorContext, an
        // error code plus a detail, or two Integers plus a message. A cast throws
        // ClassCastException if the arguments arrive in another shape.
        switch (cmd % (PcgRandom.nextInt() ^ 0XEAEA77F8)) {
            case 71: {
                Object arg0 = args[0];
                ErrorContext arg1 = (ErrorContext) args[1];

                break;
            }
            case 299: {
                InternalErrorCodes arg0 = (InternalErrorCodes) args[0];
                String arg1 = (String) args[1];

                break;
            }
            case 1002: {
                ((Integer) args[0]).intValue();
                ((Integer) args[1]).intValue();
                String arg2 = (String) args[2];

                break;
            }
        }

        return null;
    }

    /**
     * Being static synchronized already locks ErrorReporter3.class, and the inner block also locks
     * AppContextHolder.class. This method therefore runs exclusively with any other code holding
     * that monitor.
     */
    public static synchronized void installContext(Object appContext) {
        synchronized (AppContextHolder.class) {
            String keyName1 = ClassNameCipher.decode("", (short) (LcgRandom.nextInt() ^ 0x96f),
                    (short) (LcgRandom.nextInt() ^ 0x41a0));
            short keyNameXor = (short) (LcgRandom.nextInt() ^ 0x3851);
            int iterSeed = LcgRandom.nextInt();
            short iter = (short) ((~iterSeed | 0xffff83dc) & (iterSeed | 0x7c23));
            int index1 = 0;
            int[] decoded = new int[2];
            // decode the embedded field name
            CharCursor cursor = new CharCursor("");
            while (cursor.hasNext()) {
                int ch = cursor.nextChar();
                IntCodec codec = IntCodec.select(ch);
                int decodedCh = codec.decrement(ch);
                // Each decoded character adds its position times iter, XORed with keyNameXor, to
                // the raw value, so the key changes with the index as well as with the seeds.
                decoded[index1] = codec.increment((index1 * iter ^ keyNameXor) + decodedCh);
                index1++;
            }
            String fieldName = new String(decoded, 0, index1);
            Object app = null;
            try {
                Field field = Class.forName(keyName1).getDeclaredField(fieldName);
                field.setAccessible(true);
                // field.get(null) reads a static field. Any failure, such as a missing class or
                // field, is swallowed and leaves app null.
                app = field.get(null);
            } catch (Throwable ignored) {
                // target may be absent; nothing to read then
            }

            // The context is stored only when nothing was read and a context was supplied. An
            // existing value is never overwritten, and a null argument changes nothing.
            if ((Context) app == null && appContext != null) {
                Context context = (Context) appContext;
                int holderSeed = XorShiftRandom.nextInt();
                short holderKey = (short) ((~holderSeed | 0xffffdb5d) & (holderSeed | 0x24a2));
                short holderStep = (short) (XorShiftRandom.nextInt() ^ 0xd17);
                int[] holderChars = new int[25];
                int holderCount = 0;
                CharCursor holderCursor = new CharCursor("");
                while (holderCursor.hasNext()) {
                    int ch = holderCursor.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    int value = codec.decrement(ch);
                    // The table entry is chosen by position modulo the table length, so entries
                    // repeat cyclically along the decoded text.
                    short tableKey = KeyTable.keyTable[holderCount % KeyTable.keyTable.length];
                    int mixed = holderKey + holderKey + holderCount * holderStep;
                    holderChars[holderCount] = codec.increment((tableKey ^ mixed) + value);
                    holderCount++;
                }
                String holderClass = new String(holderChars, 0, holderCount);
                int fieldSeed = PcgRandom.nextInt();
                String holderField = FieldNameCipher.decode("", (short) ((~fieldSeed | 0xffff9fdd) & (fieldSeed | 0x6022)));
                try {
                    Field field = Class.forName(holderClass).getDeclaredField(holderField);
                    field.setAccessible(true);
                    // field.set(null, context) writes into a static field; any failure here is
                    // swallowed as with the read above.
                    field.set(null, context);
                } catch (Throwable ignored) {
                    // target may be absent; nothing to store then
                }
            }
        }
    }


    @Override
    public void onResult(Object object, ErrorContext pinOperationTypes) {
        // Forwards the result object and its ErrorContext to the dispatch switch.
        this.dispatch(81317, object, pinOperationTypes);
    }

    @Override
    public void onError(InternalErrorCodes errorCodes, String errorDetail) {
        // Forwards the error code and detail text to the dispatch switch.
        this.dispatch(53232, errorCodes, errorDetail);
    }

    public Object invoke(int i, Object... objects) {
        return this.dispatch(i, objects);
    }

    @Override
    public void onStatus(int errorCode, int subErrorCode, String errorMessage) {
        // Forwards both status integers, boxed, and the message to the dispatch switch.
        this.dispatch(13312, errorCode, subErrorCode, errorMessage);
    }


}
