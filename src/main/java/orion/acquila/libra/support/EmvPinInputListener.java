package orion.acquila.libra.support;

import com.pelriren.softpos.interfaces.InternalInputListener;
import com.pelriren.softpos.results.PinResult;
import com.pelriren.softpos.results.TransactionResult;

import java.lang.reflect.Field;

/**
 * Bridges PIN-entry events to a transaction session: onInputCompleted and onTimeoutOrCancelled
 * each pass a fixed code to handleInputEvent, which reduces it modulo a divisor drawn from
 * MersenneRandom and runs one of two branches. One branch passes false to an owner accessor, then
 * either re-registers the session listener for custom requests or, while the parameters are
 * incomplete, routes into the timeout path. The other builds a TransactionResult with PIN data
 * from the owner and reports it to the session listener and SoftPosManager. A static helper reads
 * a static field by reflection, using names built character by character at runtime.
 */
public class EmvPinInputListener implements InternalInputListener {
    /**
     * Shared session whose owner, listener, parameters and withPin flag drive both branches; it is
     * set once in the constructor.
     */
    final TransactionStartTask session;

    EmvPinInputListener(final TransactionStartTask session) {
        this.session = session;
    }

    private Object handleInputEvent(int i, Object... argumentArray) {
        // The case depends on the caller's code modulo a value XORed from MersenneRandom output.
        // Any code that reduces to neither 770 nor 843 falls through and returns null.
        switch (i % (MersenneRandom.nextInt() ^ 0xeaea77f8)) {
            case 770: {
                {
                    TransactionManager2.access$62300(this.session.owner, false);
                    // If the owner already holds a non-null value here, the session listener
                    // becomes the custom request listener again and the cancel path is skipped.
                    if (TransactionManager2.access$61100(this.session.owner) != null) {
                        this.session.owner.setCustomRequestListener(this.session.listener);
                        return null;
                    }
                    // Otherwise the timeout path runs only when parameters exist, are not
                    // completed and the owner value used as PinResult's third argument is
                    // non-null. A null parameters object just returns.
                    if (this.session.parameters != null && !this.session.parameters.isCompleted() && TransactionManager2.access$65100(this.session.owner) != null) {
                        // Re-enters handleInputEvent through the public method with that method's
                        // own code.
                        this.onTimeoutOrCancelled();
                    }
                    return null;
                }
            }
            case 843: {
                {
                    TransactionResult result = new TransactionResult();
                    // All three PinResult values are read from the owner at this moment, so the
                    // result reflects the owner's state when the event fires.
                    result.setPinResult(new PinResult(TransactionManager2.access$52000(this.session.owner), TransactionManager2.access$63600(this.session.owner), TransactionManager2.access$65100(this.session.owner)));
                    result.setWithPin(this.session.withPin);
                    result.setEMVAccepted(true);
                    // The session listener is notified before the manager singleton.
                    this.session.listener.onGetCustomResponse(result);
                    SoftPosManager.getInstance().reportResult(result);
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Gives callers the same dispatch by integer code. The arguments are passed along, but neither
     * case reads them.
     */
    public Object dispatchCall(int i, Object... argumentArray) {
        return this.handleInputEvent(i, argumentArray);
    }

    @Override
    public void onInputCompleted() {
        this.handleInputEvent(99250);
    }

    @Override
    public void onTimeoutOrCancelled() {
        this.handleInputEvent(53776);
    }

    // Reads a static field whose class and field names are decoded at runtime.
    public static CardConfig lookupStaticField() {
        int seed = SeedGenerator.getSeedInt();
        int mixedSeed = ~seed & 0x749a8966 | 0x8b657699 & seed;
        short classOffset = (short) (ConfigSource.nextInt3() ^ 0x41a1);
        int configSeed = ConfigSource.nextInt3();
        short classStep = (short) (mixedSeed & ~configSeed | ~mixedSeed & configSeed);
        int[] classNameChars = new int[25];
        CharCursor array = new CharCursor("");
        int i = 0;
        while (array.hasNext()) {
            int c = array.nextChar();
            IntCodec codec = IntCodec.select(c);
            int value = codec.decrement(c);
            int product = i * classStep;
            // (~a | ~b) & (a | b) equals a XOR b, so sum starts as index × step XOR offset.
            int sum = (~product | ~classOffset) & (product | classOffset);
            // Adds value to sum by XOR and shifted carry until no carry is left. For example, sum
            // 5 and value 3 go to 6/2, then 4/4, then 0/8, and end at 8.
            while (value != 0) {
                int partial = sum ^ value;
                value = (value & sum) << 1;
                sum = partial;
            }
            // The name array holds 25 slots, so the loop may write at most 25 characters.
            classNameChars[i] = codec.increment(sum);
            i++;
        }
        String className = new String(classNameChars, 0, i);

        int scrambledSeed = ScrambledRandom.nextInt2();
        int baseMask = (~scrambledSeed | 0xd9f725f) & (0xf2608da0 | scrambledSeed);
        int seededValue = SeededRandom.getSeedInt();
        int strideMask = (~seededValue | 0x2bfdeaf8) & (0xd4021507 | seededValue);
        int keySeed = StringDecryptor.getSeedInt();
        short fieldBase = (short) (baseMask & ~keySeed | ~baseMask & keySeed);
        int strideSeed = StringDecryptor.getSeedInt();
        short fieldStride = (short) ((~strideMask | ~strideSeed) & (strideSeed | strideMask));
        int[] fieldNameChars = new int[2];
        CharCursor fieldArray = new CharCursor("");
        int j = 0;
        while (fieldArray.hasNext()) {
            int c = fieldArray.nextChar();
            IntCodec codec = IntCodec.select(c);
            int value = codec.decrement(c);
            short key = KeyTable.keyTable[j % KeyTable.keyTable.length];
            int addend = fieldBase;
            // This loop adds fieldBase to itself, so doubled ends at 2 × fieldBase; for example, 7
            // gives 14.
            int doubled = addend;
            while (addend != 0) {
                int partial = doubled ^ addend;
                addend = (addend & doubled) << 1;
                doubled = partial;
            }
            // Because + binds tighter than ^, the key is XORed with (doubled + j × fieldStride),
            // and only then is the decoded value added.
            fieldNameChars[j] = codec.increment((key ^ doubled + j * fieldStride) + value);
            j++;
        }
        String fieldName = new String(fieldNameChars, 0, j);

        Object object = null;
        // Any failure to find the class, find the field or read it is caught and leaves object
        // null, so callers receive null rather than an exception.
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            object = field.get(null);
        } catch (Throwable error) {
        }
        // The cast throws ClassCastException if the field holds something other than a CardConfig.
        return (CardConfig) object;
    }
}
