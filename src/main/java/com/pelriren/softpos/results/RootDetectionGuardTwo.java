/*
 * Runs the response to a rooted device. A SecurityState marked rooted goes to a
 * SecurityTaskManager returned by a static no-argument method found by reflection. Event 901 is
 * then reported through RiskWorker, and an error is logged and sent at once. Finally a runnable
 * and a random delay of 2000 to 4000 ms are passed to a reflected method called on a Handler,
 * which is built on a Looper obtained the same way. The runnable runs Initializer, clears the
 * SoftPosDatabase tables on a separate thread, deletes the KeyStoreManager2 key and then throws a
 * RuntimeException supplied by an ExceptionPool. Each class name, method name and log text used is
 * rebuilt at run time, character by character, from a cursor and a per-string seed.
 */
package com.pelriren.softpos.results;

import android.os.Handler;
import android.os.Looper;

import com.pelriren.softpos.db.SoftPosDatabase;
import com.pelriren.softpos.log.LogWorker;
import com.pelriren.softpos.log.SoftPosLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Random;

import orion.acquila.libra.support.AppContextHolder;
import orion.acquila.libra.support.CharCursor;
import orion.acquila.libra.support.ExceptionPool;
import orion.acquila.libra.support.Initializer;
import orion.acquila.libra.support.IntCodec;
import orion.acquila.libra.support.KeyStoreManager2;
import orion.acquila.libra.support.KeyTable;
import orion.acquila.libra.support.MersenneRandom;
import orion.acquila.libra.support.PcgRandom;
import orion.acquila.libra.support.RiskWorker;
import orion.acquila.libra.support.ScrambledRandom;
import orion.acquila.libra.support.SeedGenerator;
import orion.acquila.libra.support.SeedSource;
import orion.acquila.libra.support.SeedStream;
import orion.acquila.libra.support.SeededRandom;
import orion.acquila.libra.support.SecurityState;
import orion.acquila.libra.support.SecurityTaskManager;
import orion.acquila.libra.support.StringDecryptor;

/**
 * Reacts to a detected root or tamper event: reports and logs it, then clears local data
 * after a short random delay.
 */

public class RootDetectionGuardTwo {


    //region Tamper Detection Methods
    public static void Tamper_rdg2() throws Throwable {
        // Calls with a fixed value, so whether any of the response happens is decided only by the
        // remainder check at the top of scheduleRootDetection.
        scheduleRootDetection(71400);
    }
    //endregion

    public static Object scheduleRootDetection(int blackhole, Object... chain) throws Throwable {
        // Only a remainder of exactly 2 goes on; any other result returns null with no side
        // effects. The divisor comes from PcgRandom.nextInt() mixed with a constant, and the extra
        // chain arguments are never read.
        if ((blackhole % (PcgRandom.nextInt() ^ 0xeaea77f8)) != 2) return null;
        // Reading this rooted flag is what the task manager's reflected method receives further
        // down.
        SecurityState state = new SecurityState();
        state.setRooted(true);

        // Every class and method name below is decoded from an obfuscated string with its own seed
        short seed1 = (short) ~(SeedSource.randomInt() ^ 0x79a1);
        // The buffer holds Unicode code points and has room for 25, so a longer rebuilt name would
        // throw ArrayIndexOutOfBoundsException.
        int[] chars1 = new int[25];
        CharCursor cursor1 = new CharCursor("");
        int length1 = 0;
        while (cursor1.hasNext()) {
            int ch = cursor1.nextChar();
            IntCodec codec = IntCodec.forChar(ch);
            int value = codec.decode(ch);
            short key = KeyTable.keys[length1 % KeyTable.keys.length];
            // For position n the mask is the KeyTable key at n modulo the table length, XOR (2 *
            // seed1 + n). For example, with an 8-entry table, position 9 reuses key 1; the mask is
            // added to the decoded value before it is re-encoded.
            int mask = key ^ (seed1 + seed1 + length1);
            chars1[length1] = codec.encode(mask + value);
            length1++;
        }
        // The String(int[], offset, count) constructor reads the buffer as code points and uses
        // only the first length1 entries, so unused slots are ignored.
        Class<?> cls = Class.forName(new String(chars1, 0, length1));
        // Empty parameter and argument arrays mean a method that takes no arguments is looked up
        // and called.
        Class[] paramTypes1 = {};
        Object[] resultsLogger = {};
        short seed2 = (short) (StringDecryptor.getSeedInt() ^ 0xb8e);
        short seed3 = (short) (StringDecryptor.getSeedInt() ^ 0x34f0);
        int[] chars2 = new int[2];
        CharCursor cursor2 = new CharCursor("");
        int length2 = 0;
        while (cursor2.hasNext()) {
            int ch = cursor2.nextChar();
            IntCodec codec = IntCodec.forChar(ch);
            chars2[length2] = codec.encode(seed2 + length2 + codec.decode(ch) + seed3);
            length2++;
        }
        Method method1 = cls.getDeclaredMethod(new String(chars2, 0, length2), paramTypes1);
        Object result;
        try {
            // getDeclaredMethod can return a non-public method, so access is opened before the
            // call.
            method1.setAccessible(true);
            // A null target makes this a static call; its return value becomes the task manager
            // used below, and a value of any other type fails the cast with ClassCastException.
            result = method1.invoke(null, resultsLogger);
        } catch (InvocationTargetException e) {
            // Unwraps the reflective wrapper so callers see the exception the invoked method
            // really threw.
            throw e.getCause();
        }

        SecurityTaskManager callback = (SecurityTaskManager) result;

        short seed4 = (short) ~(SeedGenerator.getSeedInt() ^ 0x10c9);
        int[] chars3 = new int[25];
        CharCursor cursor3 = new CharCursor("");
        int length3 = 0;
        while (cursor3.hasNext()) {
            int ch = cursor3.nextChar();
            IntCodec codec = IntCodec.forChar(ch);
            chars3[length3] = codec.encode(seed4 + length3 + codec.decode(ch));
            length3++;
        }
        Class<?> cls2 = Class.forName(new String(chars3, 0, length3));

        short seed5 = (short) (PcgRandom.nextInt() ^ 0x7e);
        short seed6 = (short) (PcgRandom.nextInt() ^ 0x6500);
        int[] chars4 = new int[25];
        CharCursor cursor4 = new CharCursor("");
        int length4 = 0;
        while (cursor4.hasNext()) {
            int ch = cursor4.nextChar();
            IntCodec codec = IntCodec.forChar(ch);
            int value = codec.decode(ch);
            chars4[length4] = codec.encode(seed5 + length4 + value - seed6);
            length4++;
        }
        // The single parameter type is itself loaded by name, so getMethod matches only a method
        // taking exactly one argument of that class; the rooted state is that argument.
        Class[] paramTypes2 = {Class.forName(new String(chars4, 0, length4))};
        Object[] resultsLogger2 = {state};

        short seed7 = (short) (SeededRandom.getSeedInt() ^ 0x20e9);
        int[] chars5 = new int[2];
        CharCursor cursor5 = new CharCursor("");
        int length5 = 0;
        while (cursor5.hasNext()) {
            int ch = cursor5.nextChar();
            IntCodec codec = IntCodec.forChar(ch);
            int value = codec.decode(ch);
            chars5[length5] = codec.encode(value - (seed7 + length5));
            length5++;
        }
        // getMethod, unlike the getDeclaredMethod calls, finds only public methods, including
        // inherited ones.
        Method method2 = cls2.getMethod(new String(chars5, 0, length5), paramTypes2);
        try {
            method2.setAccessible(true);
            // Called on the task manager instance, not statically.
            method2.invoke(callback, resultsLogger2);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }

        // Reported before the logging and the scheduling, so the report has already been made if a
        // later reflective step throws.
        RiskWorker.reportEvent(901);

        // Random delay between 2000 and 4000 ms
        int delay = new Random().nextInt(2001) + 2000;
        short seed8 = (short) (ScrambledRandom.nextInt2() ^ 0xffffe126);
        int[] chars6 = new int[12];
        CharCursor cursor6 = new CharCursor("");
        int length6 = 0;
        while (cursor6.hasNext()) {
            int ch = cursor6.nextChar();
            IntCodec codec = IntCodec.forChar(ch);
            chars6[length6] = codec.encode(codec.decode(ch) - (seed8 + seed8 + length6));
            length6++;
        }
        String logString = new String(chars6, 0, length6);
        short seed9 = (short) ~(SeedSource.randomInt() ^ 0x9c0);
        int[] chars7 = new int[7];
        CharCursor cursor7 = new CharCursor("");
        int length7 = 0;
        while (cursor7.hasNext()) {
            int ch = cursor7.nextChar();
            IntCodec codec = IntCodec.forChar(ch);
            chars7[length7] = codec.encode((seed9 ^ length7) + codec.decode(ch));
            length7++;
        }
        // Both texts are rebuilt just above; the first comes from the seven-slot buffer and the
        // second from the twelve-slot one.
        SoftPosLogger.e(new String(chars7, 0, length7), logString, false, true);

        // Asks LogWorker to send logs at once rather than in a later batch, ahead of the delayed
        // wipe.
        LogWorker.immediateSendLog();

        short seed10 = (short) ~(SeedSource.randomInt() ^ 0x7f45);
        short seed11 = (short) (SeedSource.randomInt() ^ 0xffffca3a);
        int[] chars8 = new int[17];
        CharCursor cursor8 = new CharCursor("");
        int length8 = 0;
        while (cursor8.hasNext()) {
            int ch = cursor8.nextChar();
            IntCodec codec = IntCodec.forChar(ch);
            chars8[length8] = codec.encode(codec.decode(ch) - (seed10 + length8) - seed11);
            length8++;
        }
        Class<?> cls3 = Class.forName(new String(chars8, 0, length8));

        Class[] paramTypes3 = {};
        Object[] resultsLogger3 = {};

        short seed12 = (short) (SeededRandom.getSeedInt() ^ 0x2242);
        short seed13 = (short) (SeededRandom.getSeedInt() ^ 0x1556);
        int[] chars9 = new int[13];
        CharCursor cursor9 = new CharCursor("");
        int length9 = 0;
        while (cursor9.hasNext()) {
            int ch = cursor9.nextChar();
            IntCodec codec = IntCodec.forChar(ch);
            int value = codec.decode(ch);
            chars9[length9] = codec.encode(value - (seed12 + length9) + seed13);
            length9++;
        }
        Method method3 = cls3.getDeclaredMethod(new String(chars9, 0, length9), paramTypes3);

        Looper handlerLogger;
        try {
            method3.setAccessible(true);
            // The returned object must be a Looper. The Handler built on it belongs to that
            // looper's thread, which is where the runnable will run.
            handlerLogger = (Looper) method3.invoke(null, resultsLogger3);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }

        Handler handler2Logger = new Handler(handlerLogger);

        Runnable appInitialized = new Runnable() {
            private Object wipeAndFail(int opcode, Object... args) {
                try {
                    // Only a remainder of 995 proceeds. run passes 31770, so the wipe happens only
                    // when that value leaves 995 under the current divisor.
                    if (opcode % (PcgRandom.nextInt() ^ 0xeaea77f8) != 995) {
                        return null;
                    }
                    try {
                        Initializer initializer = new Initializer();
                        initializer.initialize();
                        // Clearing runs on its own thread, so this method does not wait for it.
                        // Key deletion may finish before the tables are cleared, and failures
                        // inside that thread are not caught by the catch below.
                        new Thread(new Runnable() {
                            private Object clearDatabase(int code, Object... values) {
                                // Uses the same 995 gate as the outer runnable; run passes 26846.
                                if (code % (PcgRandom.nextInt() ^ 0xeaea77f8) != 995) {
                                    return null;
                                }
                                // Depends on AppContextHolder.context having been set before this
                                // thread runs.
                                SoftPosDatabase db = SoftPosDatabase.getInstance(AppContextHolder.context);
                                db.clearAllTables();
                                return null;
                            }

                            public Object dispatch(int code, Object... values) {
                                return clearDatabase(code, values);
                            }

                            @Override
                            public void run() {
                                clearDatabase(26846);
                            }
                        }).start();
                        KeyStoreManager2 keyStoreManager2 = new KeyStoreManager2(AppContextHolder.context);
                        keyStoreManager2.deleteKey();
                    } catch (Exception e) {
                        // Any Exception from Initializer, from starting the thread or from
                        // deleting the key is logged and swallowed, so the method still goes on to
                        // throw below.
                        SoftPosLogger.logStackTrace(e,true);
                    }
                    ExceptionPool exceptionPool = new ExceptionPool();
                    short poolSeed = (short) (MersenneRandom.nextInt() ^ 0x73d8);
                    short poolOffset = (short) (MersenneRandom.nextInt() ^ 0xdae);
                    int[] poolChars = new int[25];
                    CharCursor poolCursor = new CharCursor("");
                    int poolLength = 0;
                    while (poolCursor.hasNext()) {
                        int ch = poolCursor.nextChar();
                        IntCodec codec = IntCodec.forChar(ch);
                        poolChars[poolLength] = codec.encode(codec.decode(ch) - (poolSeed + poolLength) - poolOffset);
                        poolLength++;
                    }
                    Class<?> cls4 = Class.forName(new String(poolChars, 0, poolLength));
                    Class[] paramTypes4 = {};
                    Object[] resultsLogger4 = {};
                    short nameSeed = (short) (SeedSource.randomInt() ^ 0xffffe9d0);
                    short nameOffset = (short) ~(SeedSource.randomInt() ^ 0x2bee);
                    int[] nameChars = new int[2];
                    CharCursor nameCursor = new CharCursor("");
                    int nameLength = 0;
                    while (nameCursor.hasNext()) {
                        int ch = nameCursor.nextChar();
                        IntCodec codec = IntCodec.forChar(ch);
                        int value = codec.decode(ch);
                        nameChars[nameLength] = codec.encode(value - (nameSeed + nameLength) + nameOffset);
                        nameLength++;
                    }
                    Method method4 = cls4.getMethod(new String(nameChars, 0, nameLength), paramTypes4);
                    Object exception;
                    try {
                        method4.setAccessible(true);
                        // Called on the new ExceptionPool instance with no arguments; the returned
                        // object is the one thrown next.
                        exception = method4.invoke(exceptionPool, resultsLogger4);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    // Thrown inside run, this exception leaves run on the handler's looper thread,
                    // since nothing outside this method catches it.
                    throw (RuntimeException) exception;
                } catch (Throwable thrown) {
                    // Catches every Throwable, including the one thrown just above, and passes it
                    // on unchanged through rethrow. Checked exceptions from the reflective calls
                    // thus escape a method that declares none.
                    throw rethrow(thrown);
                }
            }

            public Object dispatch(int opcode, Object... args) {
                // Lets a caller choose the opcode, so the 995 gate can be met without going
                // through run.
                return wipeAndFail(opcode, args);
            }

            @Override
            public void run() {
                wipeAndFail(31770);
            }
        };


        short seed14 = (short) ~(SeedSource.randomInt() ^ 0x7b65);
        int[] chars10 = new int[18];
        CharCursor cursor10 = new CharCursor("");
        int length10 = 0;
        while (cursor10.hasNext()) {
            int ch = cursor10.nextChar();
            IntCodec codec = IntCodec.forChar(ch);
            int value = codec.decode(ch);
            chars10[length10] = codec.encode(seed14 + seed14 + seed14 + length10 + value);
            length10++;
        }
        Class<?> cls5 = Class.forName(new String(chars10, 0, length10));
        short seed15 = (short) (SeedSource.randomInt() ^ 0xffff91b2);
        int[] chars11 = new int[18];
        CharCursor cursor11 = new CharCursor("");
        int length11 = 0;
        while (cursor11.hasNext()) {
            int ch = cursor11.nextChar();
            IntCodec codec = IntCodec.forChar(ch);
            int value = codec.decode(ch);
            chars11[length11] = codec.encode(value - (seed15 + seed15 + seed15 + length11));
            length11++;
        }
        String paramName = new String(chars11, 0, length11);
        // The first parameter type is loaded by name and the second is primitive long. Both must
        // match exactly for getMethod to find the method.
        Class[] paramTypes5 = {Class.forName(paramName),long.class};
        // The int delay is widened to long and boxed; reflection unboxes it back to long for the
        // call.
        Object[] resultsLogger5 = {appInitialized, (long) delay};

        short seed16 = (short) (SeedStream.nextInt3() ^ 0x26ca);
        int[] chars12 = new int[11];
        CharCursor cursor12 = new CharCursor("");
        int length12 = 0;
        while (cursor12.hasNext()) {
            int ch = cursor12.nextChar();
            IntCodec codec = IntCodec.forChar(ch);
            int value = codec.decode(ch);
            chars12[length12] = codec.encode(seed16 + seed16 + length12 + value);
            length12++;
        }
        Method method5 = cls5.getMethod(new String(chars12, 0, length12), paramTypes5);
        try {
            method5.setAccessible(true);
            // The runnable is passed to the handler only here, after the report, the log and the
            // send have already happened.
            method5.invoke(handler2Logger, resultsLogger5);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }


        // Returns null whether or not the response ran, so the result tells nothing about the
        // outcome.
        return null;
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Because of erasure the cast to T does no check at run time, and the original throwable
        // is thrown as is. The RuntimeException return type lets callers write throw rethrow(x),
        // so the compiler knows control stops there; the method never returns normally.
        throw (T) thrown;
    }

}
