/*
 * Reacts to content change notifications by running a reflective check. It builds class and method
 * names from encoded strings, gets a ContentResolver from the app context, and calls a static
 * method with that resolver, a decoded key and 0. Only when that call returns 1 does it fetch a
 * SecurityTaskManager, hand it a new SecurityState and compare two decoded strings
 * case-insensitively. If they differ, it logs an error and calls stop() on a SecurityTaskManager
 * returned by another static method. Each name is rebuilt one character at a time, using keys from
 * the seed sources and KeyTable.
 */
package com.pelriren.softpos;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.pelriren.softpos.log.SoftPosLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import orion.acquila.libra.support.AppContextHolder;
import orion.acquila.libra.support.CertificateKeys;
import orion.acquila.libra.support.CharCursor;
import orion.acquila.libra.support.IntCodec;
import orion.acquila.libra.support.KeyTable;
import orion.acquila.libra.support.MersenneRandom;
import orion.acquila.libra.support.PcgRandom;
import orion.acquila.libra.support.ReflectiveKernelTask;
import orion.acquila.libra.support.SecurityState;
import orion.acquila.libra.support.SecurityTaskManager;
import orion.acquila.libra.support.SeedGenerator;
import orion.acquila.libra.support.SeedSource;
import orion.acquila.libra.support.SeedStream;
import orion.acquila.libra.support.SeededRandom;
import orion.acquila.libra.support.SessionController;
import orion.acquila.libra.support.StringCodec;
import orion.acquila.libra.support.StringDecryptor;

class SoftPosService$1 extends ContentObserver {
    final SoftPosService this$0;

    SoftPosService$1(SoftPosService softPosService, Handler handler) {
        super(handler);
        this.this$0 = softPosService;
    }

    /**
     * onChange and dispatch both land here. The branch runs only when i modulo
     * (PcgRandom.nextInt() ^ 0xeaea77f8) equals 2, so the outcome depends on PcgRandom's state at
     * call time. Any other remainder returns null without even the super call.
     */
    private Object dispatchChange(int i, Object... args) {
        try {
            if (i % (PcgRandom.nextInt() ^ 0xeaea77f8) == 2) {
                super.onChange(((Boolean) args[0]).booleanValue());
                Context context = AppContextHolder.context;
                int contextSeedA = MersenneRandom.nextInt();
                // (~s | 0xfffff876) & (s | 0x789) is s XOR 0x789, because the two constants are
                // bitwise complements; the short cast keeps the low 16 bits. For s = 0x1000 the
                // key is 0x1789.
                short contextKeyA = (short) ((~contextSeedA | 0xfffff876) & (contextSeedA | 0x789));
                int contextSeedB = MersenneRandom.nextInt();
                // ~s & 0x23b8 | ~0x23b8 & s is also s XOR 0x23b8; the same two XOR shapes recur in
                // the key lines below, each with its own constant.
                short contextKeyB = (short) (~contextSeedB & 0x23b8 | ~0x23b8 & contextSeedB);
                // The array size caps the decoded length; more input characters than slots would
                // throw ArrayIndexOutOfBoundsException.
                int[] contextClassName = new int[23];
                CharCursor contextClassCursor = new CharCursor("");
                int contextClassLength = 0;
                // Each code is decoded by the IntCodec chosen for it, lowered by KeyTable entry
                // XOR (index * keyB + keyA), then re-encoded; (~t | ~m) & (t | m) is t XOR m.
                while (contextClassCursor.hasNext()) {
                    int code = contextClassCursor.nextChar();
                    IntCodec codec = IntCodec.select(code);
                    int decoded = codec.decrement(code);
                    short tableKey = KeyTable.keyTable[contextClassLength % KeyTable.keyTable.length];
                    int mix = contextClassLength * contextKeyB + contextKeyA;
                    contextClassName[contextClassLength] = codec.increment(decoded - ((~tableKey | ~mix) & (tableKey | mix)));
                    // (n | 1) + (n & 1) equals n + 1: for n = 2 it is 3 + 0 = 3, and for n = 3 it
                    // is 3 + 1 = 4.
                    contextClassLength = (contextClassLength | 1) + (contextClassLength & 1);
                }
                // Only the first contextClassLength slots form the name; an unresolvable name
                // throws ClassNotFoundException, which the outer catch passes on.
                Class<?> contextClass = Class.forName(new String(contextClassName, 0, contextClassLength));
                Class[] resolverParameterTypes = new Class[0];
                Object[] resolverArguments = new Object[0];
                int resolverSeedA = SeedGenerator.getSeedInt();
                // The constants 0x5ab3 and 0xffffa54c are complements, so this keeps the bits of s
                // where 0x5ab3 is set and flips the rest, giving s XOR 0xa54c after the cast.
                short resolverKeyA = (short) ((~resolverSeedA | 0x5ab3) & (resolverSeedA | 0xffffa54c));
                int resolverSeedB = SeedGenerator.getSeedInt();
                // ~s & ~0xa1c | 0xa1c & s is s XOR ~0xa1c, which is s XOR 0xf5e3 in the low 16
                // bits.
                short resolverKeyB = (short) (~resolverSeedB & ~0xa1c | 0xa1c & resolverSeedB);
                int[] resolverMethodName = new int[18];
                CharCursor resolverMethodCursor = new CharCursor("");
                int resolverMethodLength = 0;
                while (resolverMethodCursor.hasNext()) {
                    int code = resolverMethodCursor.nextChar();
                    IntCodec codec = IntCodec.select(code);
                    // Each code is offset by (index * keyB) XOR keyA, since * binds tighter than
                    // ^, before it is re-encoded.
                    resolverMethodName[resolverMethodLength] = codec.increment((resolverMethodLength * resolverKeyB ^ resolverKeyA) + codec.decrement(code));
                    resolverMethodLength++;
                }
                // getMethod finds only public no-argument methods, including inherited ones.
                Method resolverMethod = contextClass.getMethod(new String(resolverMethodName, 0, resolverMethodLength), resolverParameterTypes);
                Object resolverResult;
                try {
                    resolverMethod.setAccessible(true);
                    // The method is invoked on the stored application context, and its return
                    // value must be a ContentResolver or the cast below throws.
                    resolverResult = resolverMethod.invoke(context, resolverArguments);
                } catch (InvocationTargetException e) {
                    // Unwrapping the cause lets the outer catch rethrow the target's own exception
                    // instead of the reflection wrapper; every invoke in this method repeats this
                    // pattern.
                    throw e.getCause();
                }
                ContentResolver resolver = (ContentResolver) resolverResult;
                int keySeed = SeedStream.nextInt3();
                // keySeed is read before the second SeedStream.nextInt3 call, and Java evaluates
                // arguments left to right, so reordering these reads would change which call feeds
                // which key.
                String queryKey = StringCodec.decode("",
                        (short) (~keySeed & 0xe09 | ~0xe09 & keySeed), (short) (SeedStream.nextInt3() ^ 0x599d));
                int queryClassSeed = StringDecryptor.getSeedInt();
                short queryClassKey = (short) (~queryClassSeed & 0x13f5 | ~0x13f5 & queryClassSeed);
                int[] queryClassName = new int[32];
                CharCursor queryClassCursor = new CharCursor("");
                int queryClassLength = 0;
                while (queryClassCursor.hasNext()) {
                    int code = queryClassCursor.nextChar();
                    IntCodec codec = IntCodec.select(code);
                    int decoded = codec.decrement(code);
                    short tableKey = KeyTable.keyTable[queryClassLength % KeyTable.keyTable.length];
                    int carry = queryClassKey;
                    int sum = carry;
                    // This loop adds without using +: XOR gives the sum without carries, and AND
                    // shifted left gives the carries. Because it starts with both values equal to
                    // the key, it yields twice the key; for key 3 the steps are sum 0 carry 6,
                    // then sum 6 carry 0.
                    while (carry != 0) {
                        int next = sum ^ carry;
                        carry = (carry & sum) << 1;
                        sum = next;
                    }
                    // By precedence this is tableKey ^ (2 * key + index), with the decoded code
                    // then added.
                    queryClassName[queryClassLength] = codec.increment((tableKey ^ sum + queryClassLength) + decoded);
                    int carryBit = 1;
                    // This is the same carry loop with 1 as the addend, so the index steps by one:
                    // 5 (101) becomes 4 with carry 2, then 6 with carry 0.
                    while (carryBit != 0) {
                        int next = queryClassLength ^ carryBit;
                        carryBit = (queryClassLength & carryBit) << 1;
                        queryClassLength = next;
                    }
                }
                Class<?> queryClass = Class.forName(new String(queryClassName, 0, queryClassLength));
                int resolverClassSeedA = SeedStream.nextInt3();
                short resolverClassKeyA = (short) (~resolverClassSeedA & 0x3c42 | ~0x3c42 & resolverClassSeedA);
                int resolverClassSeedB = SeedStream.nextInt3();
                short resolverClassKeyB = (short) ((~resolverClassSeedB | 0xffff9847) & (resolverClassSeedB | 0x67b8));
                int[] resolverClassName = new int[31];
                CharCursor resolverClassCursor = new CharCursor("");
                int resolverClassLength = 0;
                while (resolverClassCursor.hasNext()) {
                    int code = resolverClassCursor.nextChar();
                    IntCodec codec = IntCodec.select(code);
                    int decoded = codec.decrement(code);
                    int sum = resolverClassKeyA;
                    int carry = resolverClassLength;
                    // This adds the index to keyA, so each slot gets decoded + keyA + index +
                    // keyB.
                    while (carry != 0) {
                        int next = sum ^ carry;
                        carry = (sum & carry) << 1;
                        sum = next;
                    }
                    resolverClassName[resolverClassLength] = codec.increment(sum + decoded + resolverClassKeyB);
                    resolverClassLength = (resolverClassLength | 1) + (resolverClassLength & 1);
                }
                Class resolverClass = Class.forName(new String(resolverClassName, 0, resolverClassLength));
                int keyClassSeed = SeededRandom.getSeedInt();
                short keyClassKey = (short) (~keyClassSeed & 0xdc8 | ~0xdc8 & keyClassSeed);
                int[] keyClassName = new int[16];
                CharCursor keyClassCursor = new CharCursor("");
                int keyClassLength = 0;
                while (keyClassCursor.hasNext()) {
                    int code = keyClassCursor.nextChar();
                    IntCodec codec = IntCodec.select(code);
                    int decoded = codec.decrement(code);
                    int sum = keyClassKey + keyClassLength;
                    // sum starts at key + index, and the loop adds in the decoded code, stopping
                    // when no carries remain.
                    while (decoded != 0) {
                        int next = sum ^ decoded;
                        decoded = (decoded & sum) << 1;
                        sum = next;
                    }
                    keyClassName[keyClassLength] = codec.increment(sum);
                    keyClassLength++;
                }
                // The target must take (resolver type, key type, int) to match the arguments
                // below; a wrongly decoded class makes getDeclaredMethod throw
                // NoSuchMethodException.
                Class[] queryParameterTypes = {resolverClass, Class.forName(new String(keyClassName, 0, keyClassLength)), int.class};
                // The 0 is autoboxed to Integer, and invoke unboxes it for the int parameter.
                Object[] queryArguments = {resolver, queryKey, 0};
                int queryMethodSeed = PcgRandom.nextInt();
                short queryMethodKeyA = (short) (~queryMethodSeed & 0x2567 | ~0x2567 & queryMethodSeed);
                short queryMethodKeyB = (short) (PcgRandom.nextInt() ^ 0x25b8);
                int[] queryMethodName = new int[6];
                CharCursor queryMethodCursor = new CharCursor("");
                int queryMethodLength = 0;
                while (queryMethodCursor.hasNext()) {
                    int code = queryMethodCursor.nextChar();
                    IntCodec codec = IntCodec.select(code);
                    int decoded = codec.decrement(code);
                    int sum = queryMethodKeyA + queryMethodLength;
                    while (decoded != 0) {
                        int next = sum ^ decoded;
                        decoded = (decoded & sum) << 1;
                        sum = next;
                    }
                    // The result is decoded + keyA + index - keyB, where keyB is a fresh PcgRandom
                    // value XOR 0x25b8.
                    queryMethodName[queryMethodLength] = codec.increment(sum - queryMethodKeyB);
                    queryMethodLength++;
                }
                // Unlike getMethod above, getDeclaredMethod searches only methods declared on
                // queryClass itself, of any visibility; setAccessible allows a non-public one to
                // be called.
                Method queryMethod = queryClass.getDeclaredMethod(new String(queryMethodName, 0, queryMethodLength), queryParameterTypes);
                Object queryResult;
                try {
                    queryMethod.setAccessible(true);
                    // The null receiver means the target must be static.
                    queryResult = queryMethod.invoke(null, queryArguments);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                // Only a return of exactly 1 goes on; any other integer ends the handling with
                // nothing else done. A non-Integer result throws ClassCastException, which is
                // rethrown unchecked.
                if (((Integer) queryResult).intValue() == 1) {
                    // 0xffff8875 is XORed in full before the short cast, so only its low 16 bits,
                    // 0x8875, affect the key.
                    short managerClassKey = (short) (SeedSource.randomInt() ^ 0xffff8875);
                    int[] managerClassName = new int[25];
                    CharCursor managerClassCursor = new CharCursor("");
                    int managerClassLength = 0;
                    while (managerClassCursor.hasNext()) {
                        int code = managerClassCursor.nextChar();
                        IntCodec codec = IntCodec.select(code);
                        int decoded = codec.decrement(code);
                        int sum = managerClassKey;
                        int carry = managerClassLength;
                        while (carry != 0) {
                            int next = sum ^ carry;
                            carry = (carry & sum) << 1;
                            sum = next;
                        }
                        // Each code is lowered by key + index.
                        managerClassName[managerClassLength] = codec.increment(decoded - sum);
                        managerClassLength = (managerClassLength | 1) + (managerClassLength & 1);
                    }
                    Class<?> managerClass = Class.forName(new String(managerClassName, 0, managerClassLength));
                    Class[] managerParameterTypes = new Class[0];
                    Object[] managerArguments = new Object[0];
                    int managerMethodSeed = SeedGenerator.getSeedInt();
                    short managerMethodKey = (short) ((~managerMethodSeed | 0x421c) & (managerMethodSeed | 0xffffbde3));
                    int[] managerMethodName = new int[2];
                    CharCursor managerMethodCursor = new CharCursor("");
                    int managerMethodLength = 0;
                    while (managerMethodCursor.hasNext()) {
                        int code = managerMethodCursor.nextChar();
                        IntCodec codec = IntCodec.select(code);
                        // Each code is lowered by twice the key plus the index.
                        managerMethodName[managerMethodLength] = codec.increment(codec.decrement(code) - (managerMethodKey + managerMethodKey + managerMethodLength));
                        managerMethodLength = (managerMethodLength | 1) + (managerMethodLength & 1);
                    }
                    Method managerMethod = managerClass.getDeclaredMethod(new String(managerMethodName, 0, managerMethodLength), managerParameterTypes);
                    Object managerResult;
                    try {
                        managerMethod.setAccessible(true);
                        managerResult = managerMethod.invoke(null, managerArguments);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    // The static no-argument factory's result is taken as the manager that
                    // receives the state below.
                    SecurityTaskManager manager = (SecurityTaskManager) managerResult;
                    // A new SecurityState is created on every qualifying change and handed to the
                    // manager.
                    SecurityState state = new SecurityState();
                    int taskClassSeed = PcgRandom.nextInt();
                    // 0xffff97c1 is the complement of 0x683e, so this is s XOR 0x683e.
                    short taskClassKey = (short) ((~taskClassSeed | 0xffff97c1) & (taskClassSeed | 0x683e));
                    int[] taskClassName = new int[25];
                    CharCursor taskClassCursor = new CharCursor("");
                    int taskClassLength = 0;
                    while (taskClassCursor.hasNext()) {
                        int code = taskClassCursor.nextChar();
                        IntCodec codec = IntCodec.select(code);
                        int decoded = codec.decrement(code);
                        // Here the index is XORed with the key, not added, before the decoded code
                        // is added.
                        int sum = taskClassKey ^ taskClassLength;
                        while (decoded != 0) {
                            int next = sum ^ decoded;
                            decoded = (decoded & sum) << 1;
                            sum = next;
                        }
                        taskClassName[taskClassLength] = codec.increment(sum);
                        int carryBit = 1;
                        while (carryBit != 0) {
                            int next = taskClassLength ^ carryBit;
                            carryBit = (taskClassLength & carryBit) << 1;
                            taskClassLength = next;
                        }
                    }
                    Class<?> taskClass = Class.forName(new String(taskClassName, 0, taskClassLength));
                    short stateClassKeyA = (short) (StringDecryptor.getSeedInt() ^ 0x72e9);
                    int stateClassSeed = StringDecryptor.getSeedInt();
                    short stateClassKeyB = (short) (~stateClassSeed & 0x6bfe | ~0x6bfe & stateClassSeed);
                    int[] stateClassName = new int[25];
                    CharCursor stateClassCursor = new CharCursor("");
                    int stateClassLength = 0;
                    while (stateClassCursor.hasNext()) {
                        int code = stateClassCursor.nextChar();
                        IntCodec codec = IntCodec.select(code);
                        int decoded = codec.decrement(code);
                        int sum = stateClassKeyA;
                        int carry = stateClassLength;
                        while (carry != 0) {
                            int next = sum ^ carry;
                            carry = (sum & carry) << 1;
                            sum = next;
                        }
                        // Each code is lowered by keyA + index and then by keyB.
                        stateClassName[stateClassLength] = codec.increment(decoded - sum - stateClassKeyB);
                        stateClassLength = (stateClassLength | 1) + (stateClassLength & 1);
                    }
                    Class[] stateParameterTypes = {Class.forName(new String(stateClassName, 0, stateClassLength))};
                    Object[] stateArguments = {state};
                    short stateMethodKey = (short) (SeededRandom.getSeedInt() ^ 0xe89);
                    int stateMethodSeed = SeededRandom.getSeedInt();
                    // getMethod needs a public method; it is found on taskClass but invoked on
                    // manager, so Method.invoke throws IllegalArgumentException unless manager is
                    // an instance of taskClass.
                    Method stateMethod = taskClass.getMethod(SessionController.decode("", stateMethodKey, (short) ((~stateMethodSeed | 0xffffc517) & (stateMethodSeed | 0x3ae8))),
                            stateParameterTypes);
                    try {
                        stateMethod.setAccessible(true);
                        stateMethod.invoke(manager, stateArguments);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    int actualSeed = SeededRandom.getSeedInt();
                    short actualKey = (short) (~actualSeed & 0x54ca | ~0x54ca & actualSeed);
                    int[] actualChars = new int[4];
                    CharCursor actualCursor = new CharCursor("");
                    int actualLength = 0;
                    while (actualCursor.hasNext()) {
                        int code = actualCursor.nextChar();
                        IntCodec codec = IntCodec.select(code);
                        int decoded = codec.decrement(code);
                        int doubled = actualKey + actualKey;
                        // (d & k) + (d | k) equals d + k, so sum is 3 * actualKey before the index
                        // is added: for key 2, d = 4 and (4 & 2) + (4 | 2) = 0 + 6 = 6.
                        int sum = (doubled & actualKey) + (doubled | actualKey);
                        int carry = actualLength;
                        while (carry != 0) {
                            int next = sum ^ carry;
                            carry = (carry & sum) << 1;
                            sum = next;
                        }
                        actualChars[actualLength] = codec.increment(sum + decoded);
                        actualLength++;
                    }
                    String actualValue = new String(actualChars, 0, actualLength);
                    int expectedSeed = PcgRandom.nextInt();
                    short expectedKey = (short) (~expectedSeed & 0x1ed | ~0x1ed & expectedSeed);
                    int[] expectedChars = new int[4];
                    CharCursor expectedCursor = new CharCursor("");
                    int expectedLength = 0;
                    while (expectedCursor.hasNext()) {
                        int code = expectedCursor.nextChar();
                        IntCodec codec = IntCodec.select(code);
                        int decoded = codec.decrement(code);
                        // Three times the key plus the index is subtracted from each code, the
                        // mirror image of the addition used for the actual string.
                        int sum = expectedKey + expectedKey + expectedKey;
                        int carry = expectedLength;
                        while (carry != 0) {
                            int next = sum ^ carry;
                            carry = (sum & carry) << 1;
                            sum = next;
                        }
                        expectedChars[expectedLength] = codec.increment(decoded - sum);
                        expectedLength++;
                    }
                    // On a case-insensitive match it falls through to return null and nothing is
                    // stopped.
                    if (!actualValue.equalsIgnoreCase(new String(expectedChars, 0, expectedLength))) {
                        String simpleName = getClass().getSimpleName();
                        int messageSeed = MersenneRandom.nextInt();
                        SoftPosLogger.e(simpleName,
                                ReflectiveKernelTask.decodeString("",
                                (short) ((~messageSeed | 0xfffff734) & (messageSeed | 0x8cb))), false, true);
                        int stopClassSeed = SeedSource.randomInt();
                        Class<?> stopClass = Class.forName(CertificateKeys.decodeString("",
                                (short) (~stopClassSeed & ~0x3be3 | 0x3be3 & stopClassSeed)));
                        Class[] stopParameterTypes = new Class[0];
                        Object[] stopArguments = new Object[0];
                        int stopMethodSeed = StringDecryptor.getSeedInt();
                        short stopMethodKey = (short) (~stopMethodSeed & 0x6508 | ~0x6508 & stopMethodSeed);
                        int[] stopMethodName = new int[2];
                        CharCursor stopMethodCursor = new CharCursor("");
                        int stopMethodLength = 0;
                        while (stopMethodCursor.hasNext()) {
                            int code = stopMethodCursor.nextChar();
                            IntCodec codec = IntCodec.select(code);
                            // Precedence groups this as KeyTable entry XOR ((key & index) + (key |
                            // index)), which is entry XOR (key + index), subtracted from the
                            // decoded code.
                            stopMethodName[stopMethodLength] = codec.increment(codec.decrement(code) - (KeyTable.keyTable[stopMethodLength % KeyTable.keyTable.length] ^ (stopMethodKey & stopMethodLength) + (stopMethodKey | stopMethodLength)));
                            stopMethodLength = (stopMethodLength | 1) + (stopMethodLength & 1);
                        }
                        Method stopMethod = stopClass.getDeclaredMethod(new String(stopMethodName, 0, stopMethodLength), stopParameterTypes);
                        Object stopResult;
                        try {
                            stopMethod.setAccessible(true);
                            // Another static no-argument method; its result, not the earlier
                            // manager, is the instance that gets stop().
                            stopResult = stopMethod.invoke(null, stopArguments);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                        ((SecurityTaskManager) stopResult).stop();
                        // It returns right after stop(); the shared return below covers every
                        // other path.
                        return null;
                    }
                }
            }
            return null;
        } catch (Throwable thrown) {
            // rethrow never returns; the throw in front lets the compiler treat this catch as
            // ending the method, so checked exceptions escape onChange without being declared.
            throw rethrow(thrown);
        }
    }

    public Object dispatch(int i, Object... args) {
        return dispatchChange(i, args);
    }

    @Override // android.database.ContentObserver
    public void onChange(boolean selfChange) {
        // The flag is boxed so dispatchChange can read it from args[0], and 34470 goes through the
        // same modulo test as any dispatch code.
        dispatchChange(34470, Boolean.valueOf(selfChange));
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the throwable is thrown unchanged while callers see only a
        // RuntimeException return type.
        throw (T) thrown;
    }


    /**
     * Returns an empty string; dispatchChange never calls it, because getClass().getSimpleName()
     * there is the method on Class.
     */
    public String getSimpleName() {
        return "";
    }
}
