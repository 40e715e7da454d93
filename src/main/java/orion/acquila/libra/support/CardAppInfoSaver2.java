/*
 * Inserts one CardAppInfo row and then signals a waiting thread. run first builds a class name and
 * a method name from encoded text, one character at a time with seed-derived keys. It calls that
 * no-argument method on AppContextHolder.context and treats the result as the Context that opens
 * SoftPosDatabase. After the insert, it sets finished[0] and notifies under the shared lock. A
 * thrown failure is rethrown unchanged, and in that case this run does not set the flag.
 * invokeBooleanMethod makes a similar reflective call on a static method, and invoke runs run only
 * for one selector remainder.
 */
package orion.acquila.libra.support;

import android.content.Context;

import com.pelriren.softpos.db.SoftPosDatabase;
import com.pelriren.softpos.model.entity.CardAppInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CardAppInfoSaver2 implements Runnable {
    final SessionManager owner;
    final CardAppInfo cardAppInfo;
    final Object lock;
    /**
     * This one-element array lets the creator and this task share a flag by reference; it is
     * written only while holding lock.
     */
    final boolean[] finished;

    CardAppInfoSaver2(final SessionManager owner, final CardAppInfo cardAppInfo, final Object lock, final boolean[] finished) {
        this.owner = owner;
        this.cardAppInfo = cardAppInfo;
        this.lock = lock;
        this.finished = finished;
    }

    @Override
    public void run() {
        try {
            Context context = AppContextHolder.context;
            // The key changes with ShiftSeed; each character is also shifted by its position, so
            // equal input characters can produce different output characters.
            short classKey = (short) (ShiftSeed.getU32() ^ 0x75dd);
            int[] classChars = new int[23];
            CharReader classReader = new CharReader("");
            int classLength = 0;
            // decode the class name
            while (classReader.hasNext()) {
                int ch = classReader.next();
                CharCodec codec = CharCodec.forChar(ch);
                // Output character = key + position + the codec value; the class name can hold at
                // most 23 characters.
                classChars[classLength] = codec.charOf(classKey + classLength + codec.valueOf(ch));
                classLength++;
            }
            Class<?> clz = Class.forName(new String(classChars, 0, classLength));
            Class<?>[] parameterTypes = new Class[0];
            Object[] arguments = new Object[0];
            int keySeed = ShiftSeed.getU32();
            // (~s & M) | (~M & s) is s XOR M, so methodKey = keySeed ^ 0x4e7d.
            short methodKey = (short) (~keySeed & 0x4e7d | ~0x4e7d & keySeed);
            int offsetSeed = ShiftSeed.getU32();
            // 0xffffaa19 is ~0x55e6, so (~s | ~B) & (s | B) reduces to s XOR B, giving offsetSeed
            // ^ 0x55e6.
            short methodOffset = (short) ((~offsetSeed | 0xffffaa19) & (offsetSeed | 0x55e6));
            int[] methodChars = new int[21];
            CharReader methodReader = new CharReader("");
            int methodLength = 0;
            // decode the method name
            while (methodReader.hasNext()) {
                int ch = methodReader.next();
                CharCodec codec = CharCodec.forChar(ch);
                int value = codec.valueOf(ch);
                int sum = methodKey;
                int carry = methodLength;
                // carry-based addition: sum = methodKey + methodLength + value
                while (carry != 0) {
                    int partial = sum ^ carry;
                    carry = (sum & carry) << 1;
                    sum = partial;
                }
                while (value != 0) {
                    int partial = sum ^ value;
                    value = (sum & value) << 1;
                    sum = partial;
                }
                // The two carry loops give key + position + value; the offset is then subtracted,
                // and the method name can hold at most 21 characters.
                methodChars[methodLength] = codec.charOf(sum - methodOffset);
                // (n | 1) + (n & 1) equals n + 1: n = 4 gives 5 + 0 = 5, and n = 5 gives 5 + 1 =
                // 6.
                methodLength = (methodLength | 1) + (methodLength & 1);
            }
            // getMethod looks only at public methods, inherited ones included; the empty parameter
            // array selects the no-argument overload.
            Method m = clz.getMethod(new String(methodChars, 0, methodLength), parameterTypes);
            Object resolvedContext;
            try {
                m.setAccessible(true);
                resolvedContext = m.invoke(context, arguments);
            } catch (InvocationTargetException e) {
                // Unwrapping lets the outer catch rethrow the target method's own exception
                // instead of the reflection wrapper.
                throw e.getCause();
            }
            SoftPosDatabase.getInstance((Context) resolvedContext)
                    .getSoftPosDao()
                    .insertCardApp(this.cardAppInfo);
            // Setting the flag and calling notifyAll under the same monitor means a waiter that
            // checks finished[0] inside synchronized(lock) cannot miss the signal.
            synchronized (this.lock) {
                this.finished[0] = true;
                this.lock.notifyAll();
            }
        } catch (Throwable t) {
            // rethrow is declared to return RuntimeException only so that this throw statement
            // compiles; it throws t itself, checked exceptions included.
            throw rethrow(t);
        }
    }

    /**
     * Builds a class name and a declared method name from encoded text, invokes that static
     * no-argument method and unboxes its Boolean result; a null result throws NullPointerException
     * when it is unboxed.
     */
    public static boolean invokeBooleanMethod() throws Throwable {
        int seed = SeededRandom.getSeedInt();
        // 0x2bfdcada is ~0xd4023525, so classMask = seed ^ 0xd4023525; the class key passed to
        // IntPalette is classMask ^ shift.
        int classMask = (~seed | 0x2bfdcada) & (0xd4023525 | seed);
        int shift = ShiftSeed.getU32();
        Class<?> clz = Class.forName(IntPalette.decodeString("",
                (short) (classMask & ~shift | ~classMask & shift)));
        Class<?>[] parameterTypes = new Class[0];
        Object[] arguments = new Object[0];
        int pickerSeed = AlphabetPicker.getU32();
        // 0x8b652a65 is ~0x749ad59a, so keyMask = pickerSeed ^ 0x749ad59a; key and offset are each
        // masked with a fresh Seed value by XOR.
        int keyMask = (~pickerSeed | 0x8b652a65) & (0x749ad59a | pickerSeed);
        int offsetMask = SeededRandom.getSeedInt() ^ 0xd402034a;
        int keySeed = Seed.getU32();
        short key = (short) (keyMask & ~keySeed | ~keyMask & keySeed);
        int offsetSeed = Seed.getU32();
        short offset = (short) (offsetMask & ~offsetSeed | ~offsetMask & offsetSeed);
        int[] chars = new int[2];
        CharReader reader = new CharReader("");
        int length = 0;
        // decode the method name
        while (reader.hasNext()) {
            int ch = reader.next();
            CharCodec codec = CharCodec.forChar(ch);
            // Output character = key + position + value + offset; the buffer holds at most 2
            // characters.
            chars[length] = codec.charOf(key + length + codec.valueOf(ch) + offset);
            // carry-based increment of length
            int carry = 1;
            while (carry != 0) {
                int partial = length ^ carry;
                carry = (length & carry) << 1;
                length = partial;
            }
        }
        // getDeclaredMethod finds methods of any access level but not inherited ones;
        // setAccessible then allows a private method to be invoked.
        Method m = clz.getDeclaredMethod(new String(chars, 0, length), parameterTypes);
        Object result;
        try {
            m.setAccessible(true);
            result = m.invoke(null, arguments);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        return (Boolean) result;
    }

    public Object invoke(int i, Object... args) {
        return dispatch(i, args);
    }

    private Object dispatch(int i, Object... args) {
        // Java % keeps the sign of the dividend, so a negative i gives a remainder of zero or less
        // and can never equal 995.
        if (i % (PcgRandom.nextInt() ^ 0xeaea77f8) != 995) {
            return null;
        }
        run();
        return null;
    }

    // throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
