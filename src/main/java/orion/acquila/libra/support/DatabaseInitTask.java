/*
 * Runnable that performs one of two database jobs and then wakes a waiting thread. One constructor
 * takes terminal permissions to insert; the other takes a one-slot List array, a transaction type
 * and its own lock and flag. run picks the card-application query when that array is present. Each
 * path gets a Context by reflectively calling a method with a decoded name, opens SoftPosDatabase
 * with it, makes the DAO call, and then sets a shared boolean[0] flag and calls notifyAll under a
 * shared lock. Exceptions are rethrown unchecked through sneakyThrow.
 */
package orion.acquila.libra.support;

import android.content.Context;

import com.pelriren.softpos.db.SoftPosDatabase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class DatabaseInitTask implements Runnable {
    /**
     * These fields serve the permission-insert task, and the card-app constructor sets them to
     * null.
     */
    final SessionManager outer;
    final List permissions;
    final Object mainObject;
    /**
     * One-element flag shared with the waiter, set true under mainObject's monitor once the insert
     * is done.
     */
    final boolean[] operationFinished;

    /**
     * A thread waiting on mObj learns of completion through done[0]. The card-app fields are
     * nulled, and run uses that to pick this path.
     */
    DatabaseInitTask(final SessionManager outer,
                     final List perms,
                     final Object mObj,
                     final boolean[] done) {
        this.outer = outer;
        permissions = perms;
        mainObject = mObj;
        operationFinished = done;
        this.owner = null;
        this.cardAppInfos = null;
        this.txnType = null;
        this.lock = null;
        this.finished = null;
    }

    private Object dispatch(int code, Object... args) {
        try {
            // The insert runs only when the code's remainder modulo the PcgRandom-derived value is
            // 995. Any other remainder returns null with no work and no notification.
            if (code % (PcgRandom.nextInt() ^ 0xeaea77f8) != 995) {
                return null;
            }
            // The reflective call below is made on ContextHolder.appContext.
            Context applicationContext = ContextHolder.appContext;
            int seed = SeededRandom.getSeedInt();
            short k = (short) ((~seed | 0xffff8641) & (seed | 0x79be));
            int seed1 = SeededRandom.getSeedInt();
            short u = (short) ((~seed1 & 0x71af) | (~0x71af & seed1));

            int[] packedChars = new int[23];
            CharCursor cursor = new CharCursor("");
            int index = 0;

            while (cursor.hasNext()) {
                int code2 = cursor.nextChar();
                IntCodec encoding = IntCodec.select(code2);
                int codePoint1 = encoding.decrement(code2);
                short keyByte = KeyTable.keyTable[
                        index % KeyTable.keyTable.length
                        ];
                int doubled = k + k;
                int step1 = index * u;
                int xorKey = keyByte ^ (doubled & step1) + (doubled | step1);
                packedChars[index] = encoding.increment(xorKey + codePoint1);
                index++;
            }
            String className = new String(packedChars, 0, index);

            // Class and method are resolved by names decoded with seed-derived keys. Lookup
            // failures leave through the outer catch as ClassNotFoundException or
            // NoSuchMethodException.
            Class<?> targetClass = Class.forName(className);
            Class[] paramTypes = new Class[0];
            Object[] paramValues = new Object[0];
            int seed2 = PcgRandom.nextInt();

            short m = (short) (~seed2 & 0x6bba | ~0x6bba & seed2);

            int[] arr1 = new int[21];
            CharCursor cursor1 = new CharCursor("");
            int index1 = 0;

            while (cursor1.hasNext()) {
                int ic = cursor1.nextChar();
                IntCodec instance2 = IntCodec.select(ic);
                int decrementedValue2 = instance2.decrement(ic);
                short keyValue2 = KeyTable.keyTable[
                        index1 % KeyTable.keyTable.length
                        ];

                int temp1 = m + m + index1;
                int beforeAdd = (keyValue2 | temp1) & (~keyValue2 | ~temp1);

                int incrementedValue = instance2.increment(beforeAdd + decrementedValue2);
                arr1[index1] = incrementedValue;
                index1++;
            }

            String methodName = new String(arr1, 0, index1);

            // getMethod finds only public methods, inherited ones included, and here only those
            // with no parameters.
            Method method = targetClass.getMethod(methodName, paramTypes);
            Object result;
            try {
                method.setAccessible(true);
                result = method.invoke(applicationContext, paramValues);
            } catch (InvocationTargetException ex) {
                // Unwrapping means the caller sees the target method's own exception rather than
                // the reflective wrapper.
                throw ex.getCause();
            }
            Context appContext = (Context) result;

            // The whole permission list is inserted through the DAO before the waiter is
            // signalled.
            SoftPosDatabase.getInstance(appContext).getSoftPosDao().insertTerminalPermissions(permissions);

            // Setting the flag and calling notifyAll under the same monitor lets a waiter that
            // loops on operationFinished[0] avoid missing the wakeup.
            synchronized (mainObject) {
                operationFinished[0] = true;
                mainObject.notifyAll();
                return null;
            }
        } catch (Throwable t) {
            // Checked exceptions pass through unchanged, even though run declares none.
            throw sneakyThrow(t);
        }
    }


    public Object invoke(int code, Object... args) {
        return dispatch(code, args);
    }


    @Override
    public void run() {
        // A task made with card application lists runs the card-app query; the other one the start-up step.
        if (cardAppInfos != null) {
            runTask(35463);
            return;
        }
        // dispatch inserts only if this code's remainder is 995.
        dispatch(2226);
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates. The RuntimeException
        // return type lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }


    /**
     * These fields serve the card-app query task and are null in a permission-insert task.
     */
    final SessionManager owner;
    /**
     * Result slot: element 0 receives the DAO's card-app list.
     */
    final List[] cardAppInfos;
    final String txnType;
    final Object lock;
    final boolean[] finished;

    DatabaseInitTask(final SessionManager owner, final List[] cardAppInfos, final String txnType,
                     final Object lock, final boolean[] finished) {
        // The permission fields are nulled, and run chooses the query path because cardAppInfos is
        // non-null.
        this.owner = owner;
        this.cardAppInfos = cardAppInfos;
        this.txnType = txnType;
        this.lock = lock;
        this.finished = finished;
        this.outer = null;
        this.permissions = null;
        this.mainObject = null;
        this.operationFinished = null;
    }

    /**
     * Decodes a class name, then takes a no-argument declared method named by
     * UuidHolder.decodeString and calls it. The method may be non-public because setAccessible is
     * used, and invoking with a null receiver requires it to be static. A null result fails when
     * unboxed to boolean.
     */
    public static boolean probe() throws Throwable {
        int seed = SeedSource.randomInt();
        int mixed = ~seed & 0xaa20de83 | 0x55df217c & seed;
        int stepSeed = StringDecryptor.getSeedInt();
        int baseSeed = StringDecryptor.getSeedInt();
        short base = (short) ((~mixed | ~baseSeed) & (baseSeed | mixed));
        short step = (short) ((~stepSeed | 0xa1cb817b) & (0x5e347e84 | stepSeed) ^ StringDecryptor.getSeedInt());
        // Decode a class name
        int[] codes = new int[25];
        CharCursor cursor = new CharCursor("");
        int length = 0;
        while (cursor.hasNext()) {
            int ch = cursor.nextChar();
            IntCodec codec = IntCodec.select(ch);
            int value = codec.decrement(ch);
            int product = length * step;
            // (~p | ~b) & (p | b) equals p XOR b.
            int offset = (~product | ~base) & (product | base);
            // This adds value to offset by XOR with shifted carries until no carry remains.
            // Example: offset 5 and value 3 step through (6,2), (4,4), (0,8) and end at (8,0),
            // giving 8.
            while (value != 0) {
                int sum = offset ^ value;
                value = (value & offset) << 1;
                offset = sum;
            }
            codes[length] = codec.increment(offset);
            // (x | 1) + (x & 1) equals x + 1.
            length = (length | 1) + (length & 1);
        }
        Class<?> clazz = Class.forName(new String(codes, 0, length));
        Class<?>[] paramTypes = new Class[0];
        int nameSeed = StringDecryptor.getSeedInt();
        String name = UuidHolder.decodeString("", (short) (~nameSeed & 0x101a | ~0x101a & nameSeed),
                (short) (StringDecryptor.getSeedInt() ^ 0x11ba));
        Method method = clazz.getDeclaredMethod(name, paramTypes);
        Object ret;
        try {
            method.setAccessible(true);
            ret = method.invoke(null);
        } catch (InvocationTargetException exception) {
            throw exception.getCause();
        }
        return (Boolean) ret;
    }

    private Object runTask(final int id, final Object... args) {
        try {
            // The query runs only when the remainder is 995, as in dispatch. The Context comes
            // from a reflective call on Application.ctx.
            int selector = id % (PcgRandom.nextInt() ^ 0xeaea77f8);
            if (selector != 995) return null;
            List[] results = cardAppInfos;
            Context context = Application.ctx;
            int classSeed = SeededRandom.getSeedInt();
            short classKey = (short) (~classSeed & 0x4069 | ~0x4069 & classSeed);
            // Decode a class name
            int[] classCodes = new int[23];
            CharCursor classCursor = new CharCursor("");
            int classLength = 0;
            while (classCursor.hasNext()) {
                int ch = classCursor.nextChar();
                IntCodec codec = IntCodec.select(ch);
                int value = codec.decrement(ch);
                short tableKey = KeyTable.keyTable[classLength % KeyTable.keyTable.length];
                int offset = classKey + classKey;
                int carry = classLength;
                // The carry loop adds classLength to 2*classKey. The next line's (~t | ~o) & (t |
                // o) is t XOR o.
                while (carry != 0) {
                    int sum = offset ^ carry;
                    carry = (offset & carry) << 1;
                    offset = sum;
                }
                classCodes[classLength] = codec.increment(((~tableKey | ~offset) & (tableKey | offset)) + value);
                int increment = 1;
                // This adds 1 to classLength with carries, the same as classLength++.
                while (increment != 0) {
                    int sum = classLength ^ increment;
                    increment = (classLength & increment) << 1;
                    classLength = sum;
                }
            }
            Class<?> clazz = Class.forName(new String(classCodes, 0, classLength));
            Class<?>[] paramTypes = new Class[0];
            Object[] invokeArgs = new Object[0];
            int methodSeed = StringDecryptor.getSeedInt();
            short methodBase = (short) ((~methodSeed | 0xfffff93c) & (methodSeed | 0x6c3));
            int maskSeed = StringDecryptor.getSeedInt();
            short methodMask = (short) (~maskSeed & 0x2bf9 | ~0x2bf9 & maskSeed);
            // Decode a method name
            int[] methodCodes = new int[21];
            CharCursor methodCursor = new CharCursor("");
            int methodLength = 0;
            while (methodCursor.hasNext()) {
                int ch = methodCursor.nextChar();
                IntCodec codec = IntCodec.select(ch);
                int value = codec.decrement(ch);
                int offset = methodBase;
                int carry = methodLength;
                while (carry != 0) {
                    int sum = offset ^ carry;
                    carry = (offset & carry) << 1;
                    offset = sum;
                }
                // (a & b) + (a | b) equals a + b, so this is offset + value, and the next line
                // adds methodMask the same way.
                int shifted = (offset & value) + (offset | value);
                methodCodes[methodLength] = codec.increment((shifted & methodMask) + (shifted | methodMask));
                int increment = 1;
                while (increment != 0) {
                    int sum = methodLength ^ increment;
                    increment = (methodLength & increment) << 1;
                    methodLength = sum;
                }
            }
            Method method = clazz.getMethod(new String(methodCodes, 0, methodLength), paramTypes);
            Object result;
            try {
                method.setAccessible(true);
                result = method.invoke(context, invokeArgs);
            } catch (InvocationTargetException exception) {
                throw exception.getCause();
            }
            // The list is stored in the caller's array so the waiting thread can read it after
            // finished[0] is set.
            results[0] = SoftPosDatabase.getInstance((Context) result)
                    .getSoftPosDao().getCardAppInfos(txnType);
            // Wake the thread waiting for the lookup to finish
            synchronized (lock) {
                finished[0] = true;
                lock.notifyAll();
            }
            return null;
        } catch (Throwable thrown) {
            // Any failure, including reflective or DAO errors, skips the notification and
            // propagates unchecked.
            throw sneakyThrow(thrown);
        }
    }
}
