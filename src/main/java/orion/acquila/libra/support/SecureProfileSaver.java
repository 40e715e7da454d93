/*
 * As a Runnable, stores a ConfigStore through SoftPosDatabase's DAO insertSession and then wakes a
 * waiting thread. run calls saveProfile. If the selector's remainder modulo a
 * MersenneRandom-derived value is 995, saveProfile reflectively calls a no-argument method on
 * ContextHolder.appContext. The Context it returns goes to SoftPosDatabase.getInstance. After the
 * insert, it sets isOperationFinished[0] and calls notifyAll while holding mainObject's lock. Any
 * failure is rethrown unchecked through rethrow.
 */
package orion.acquila.libra.support;

import android.content.Context;

import com.pelriren.softpos.db.SoftPosDatabase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SecureProfileSaver implements Runnable {
    final SessionManager outer;

    final ConfigStore secureAppProfile;

    /**
     * Monitor shared with the thread that waits for completion.
     */
    final Object mainObject;

    /**
     * One-element flag shared with the creator, so the waiter can tell a real completion from a
     * spurious wakeup.
     */
    final boolean[] isOperationFinished;

    SecureProfileSaver(final SessionManager outer, final ConfigStore secureAppProfile, final Object mainObject,
            final boolean[] isOperationFinished) {
        this.outer = outer;
        this.secureAppProfile = secureAppProfile;
        this.mainObject = mainObject;
        this.isOperationFinished = isOperationFinished;
    }

    private Object saveProfile(int selector, Object... args) {
        try {
            if (selector % (MersenneRandom.nextInt() ^ 0xeaea77f8) != 995) {
                return null;
            }
            Context context = ContextHolder.appContext;
            Class<?> contextClass = Class.forName(NameDecoder.decode("",
                    (short) (SeedSource.randomInt() ^ 0xfffff744), (short) (SeedSource.randomInt() ^ 0xffffbb2d)));
            Class[] parameterTypes = new Class[0];
            Object[] arguments = new Object[0];
            short offset = (short) (XorshiftRandom.nextInt() ^ 0xffff8cf1);
            int stepSeed = XorshiftRandom.nextInt();
            short step = (short) (~stepSeed & ~0x3530 | 0x3530 & stepSeed);
            int[] codePoints = new int[21];
            CodePointReader reader = new CodePointReader("");
            int index = 0;
            while (reader.hasNext()) {
                int codePoint = reader.next();
                CharMapper mapper = CharMapper.of(codePoint);
                // Adds (index * step) ^ offset to each decoded value.
                codePoints[index] = mapper.fromValue((index * step ^ offset) + mapper.toValue(codePoint));
                // (i | 1) + (i & 1) equals i + 1.
                index = (index | 1) + (index & 1);
            }
            Method method = contextClass.getMethod(new String(codePoints, 0, index), parameterTypes);
            Object resolvedContext;
            try {
                method.setAccessible(true);
                resolvedContext = method.invoke(context, arguments);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            SoftPosDatabase.getInstance((Context) resolvedContext).getSoftPosDao().insertSession(secureAppProfile);
            // Setting the flag and notifying under the same lock the waiter uses keeps the
            // notification from slipping in before the waiter checks the flag. On failure, neither
            // the flag nor the notify is reached.
            synchronized (mainObject) {
                isOperationFinished[0] = true;
                mainObject.notifyAll();
                return null;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Shifts each code point by 3 * seed + index, so seed 2, index 0 and value 100 give 106. Code
     * points never outnumber chars, so the array is large enough.
     */
    public static String decode(String encoded, short seed) {
        int[] codePoints = new int[encoded.length()];
        CodePointReader reader = new CodePointReader(encoded);
        int index = 0;
        while (reader.hasNext()) {
            int codePoint = reader.next();
            CharMapper mapper = CharMapper.of(codePoint);
            int value = mapper.toValue(codePoint);
            int carry = seed;
            int doubled = carry;
            int increment;
            while (true) {
                increment = 1;
                if (carry == 0) {
                    break;
                }
                int partial = doubled ^ carry;
                carry = (carry & doubled) << 1;
                doubled = partial;
            }
            int sum = doubled + seed;
            int indexCarry = index;
            while (indexCarry != 0) {
                int partial = sum ^ indexCarry;
                indexCarry = (indexCarry & sum) << 1;
                sum = partial;
            }
            while (value != 0) {
                int partial = sum ^ value;
                value = (value & sum) << 1;
                sum = partial;
            }
            codePoints[index] = mapper.fromValue(sum);
            while (increment != 0) {
                int partial = index ^ increment;
                increment = (index & increment) << 1;
                index = partial;
            }
        }
        return new String(codePoints, 0, index);
    }

    public Object dispatch(int selector, Object... args) {
        return saveProfile(selector, args);
    }

    @Override
    public void run() {
        saveProfile(14536);
    }

    /**
     * Generic erasure makes the cast unchecked, so the original throwable, checked or not,
     * propagates unchanged. The return type lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static String decodeText(String a0, short a1) {
        return a0;
    }

    public static int nextInt3() {
        return PcgRandom.nextInt();
    }


}
