/*
 * Clears every table of the app's SoftPosDatabase, and separately builds an
 * EnumConstantNotPresentException for CurrencyCode carrying an eight-frame stack trace whose
 * message, names and parameter types are decoded one character at a time from code streams. Both
 * run and dispatch pass through clearDatabase, while createException goes through buildException.
 * Each of the two bodies runs only when its integer selector leaves a set remainder modulo a
 * divisor derived from SeedProvider: 995 for clearing and 2 for the exception. State shared
 * between them is static: the seed providers, KeyTable.values and AppContextHolder.context.
 */
package orion.acquila.libra.support;

import android.content.Context;

import com.pelriren.softpos.constants.CurrencyCode;
import com.pelriren.softpos.db.SoftPosDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Instances only clear the database; run supplies a fixed selector and dispatch accepts one from
 * the caller. The exception builders are static and need no instance.
 */
public class DbResetTask implements Runnable{


    /**
     * Set once by the constructor and final, so it cannot be reassigned afterwards.
     */
    final Host owner;

    DbResetTask(Host host){
        this.owner = host;
    }

    /**
     * Returns null on both paths. Its only effect is the table clear, which happens only when the
     * selector passes the remainder check below.
     */
    private Object clearDatabase(int i, Object... args) {
        // The divisor is SeedProvider's value XOR 0xeaea77f8. Java's % takes the sign of the
        // dividend, so a negative selector gives a remainder at or below zero and cannot equal
        // 995. A zero divisor throws ArithmeticException before anything is cleared.
        if ((i % (SeedProvider.seedValue() ^ 0xeaea77f8)) != 995) {
            return null;
        }
        // The static context is read at call time, so it must already be set whenever a selector
        // passes the check.
        Context context = AppContextHolder.context;
        SoftPosDatabase db = SoftPosDatabase.getInstance(context);
        db.clearAllTables();
        return null;
    }

    // Builds an EnumConstantNotPresentException whose message and stack frames are decoded at runtime.
    public static Object buildException(int i, Object... args) throws Throwable {
        // This uses the same divisor as clearDatabase but expects a remainder of 2. Because 995
        // differs from 2, one selector can reach at most one of the two bodies.
        if ((i % (SeedProvider.seedValue() ^ 0xeaea77f8)) != 2) {
            return null;
        }
        // The short cast keeps the low 16 bits, which are sign-extended again when widened in
        // later sums. For example, 0x8001 becomes -32767.
        short key = (short) (KeySeed.seedValue() ^ 0x410f);
        // The buffer holds 12 slots. If the reader yields more codes than that, the store throws
        // ArrayIndexOutOfBoundsException, and the same rule applies to every fixed buffer below.
        int[] chars0 = new int[12];
        CodeReader reader0 = new CodeReader("");
        // Declared here but first used as the index of the chars11 loop, which therefore starts
        // writing at slot 0.
        int count11 = 0;
        int count0 = 0;
        while (true) {
            boolean more = reader0.hasNext();
            // Reset to 1 on each pass because the increment loop at the bottom drives it to 0.
            int step = 1;
            if (!more) {
                break;
            }
            int code = reader0.next();
            CharCodec codec = CharCodec.of(code);
            int value = codec.toValue(code);
            // The carry loop adds addend to sum while both start at key, leaving sum = 2·key. With
            // key 3: the first pass gives xor 0, addend 6, sum 0; the second gives sum 6, addend
            // 0.
            int addend = key;
            int sum = addend;
            while (addend != 0) {
                int xor = sum ^ addend;
                addend = (addend & sum) << 1;
                sum = xor;
            }
            // Each char is value − (2·key + index), so the shift depends on position and equal
            // codes at different positions decode differently.
            chars0[count0] = codec.toChar(value - (sum + count0));
            // A ripple-carry increment of count0 by one. With count0 = 3: xor 2, step 2; then xor
            // 0, step 4; then xor 4, step 0, giving 4.
            while (step != 0) {
                int xor = count0 ^ step;
                step = (count0 & step) << 1;
                count0 = xor;
            }
        }
        Class<CurrencyCode> enumType = CurrencyCode.class;
        // Only the count0 decoded slots are used, not the whole 12-slot buffer.
        String message = new String(chars0, 0, count0);
        // EnumConstantNotPresentException extends RuntimeException, which is what lets
        // createException cast the result.
        Throwable exception = new EnumConstantNotPresentException(enumType, message);
        short key2 = (short) (ShiftSeed.seedValue() ^ 0x435f);
        int[] chars1 = new int[41];
        CodeReader reader1 = new CodeReader("");
        int count1 = 0;
        while (reader1.hasNext()) {
            int code = reader1.next();
            CharCodec codec = CharCodec.of(code);
            int value = codec.toValue(code);
            // (a|b)&(~a|~b) equals a XOR b. For key2 5 and index 3 this gives 7 & ~1 = 6, which is
            // 5^3. The carry loop then adds value, so each char is value + (key2 ^ index).
            int sum = (key2 | count1) & (~key2 | ~count1);
            while (value != 0) {
                int xor = sum ^ value;
                value = (value & sum) << 1;
                sum = xor;
            }
            chars1[count1] = codec.toChar(sum);
            // (c|1)+(c&1) is c+1. For 4 it gives 5+0, and for 5 it gives 5+1.
            count1 = (count1 | 1) + (count1 & 1);
        }
        String fileName1 = new String(chars1, 0, count1);
        short key4 = (short) (KeySeed.seedValue() ^ 0x3cba);
        short key5 = (short) (KeySeed.seedValue() ^ 0x634d);
        int[] chars2 = new int[59];
        CodeReader reader2 = new CodeReader("");
        int count2 = 0;
        while (reader2.hasNext()) {
            int code = reader2.next();
            CharCodec codec = CharCodec.of(code);
            // Each char is value − (key4 + index) − key5, using two independent keys drawn from
            // KeySeed.
            chars2[count2] = codec.toChar(codec.toValue(code) - (key4 + count2) - key5);
            int step = 1;
            while (step != 0) {
                int xor = count2 ^ step;
                step = (count2 & step) << 1;
                count2 = xor;
            }
        }
        String className1 = new String(chars2, 0, count2);
        int seed1 = ShiftSeed.seedValue();
        // ~s&c | ~c&s is XOR, so key7 is seed1 ^ 0x1543 cut to 16 bits.
        short key7 = (short) (~seed1 & 0x1543 | ~0x1543 & seed1);
        short key8 = (short) (ShiftSeed.seedValue() ^ 0x163d);
        int[] chars3 = new int[17];
        CodeReader reader3 = new CodeReader("");
        int count3 = 0;
        while (reader3.hasNext()) {
            int code = reader3.next();
            CharCodec codec = CharCodec.of(code);
            int value = codec.toValue(code);
            // The carry loop yields offset = key7 + index, which is subtracted from value before
            // key8 is added back by the second loop.
            int offset = key7;
            int addend = count3;
            while (addend != 0) {
                int xor = offset ^ addend;
                addend = (addend & offset) << 1;
                offset = xor;
            }
            int result = value - offset;
            int extra = key8;
            while (extra != 0) {
                int xor = result ^ extra;
                extra = (result & extra) << 1;
                result = xor;
            }
            chars3[count3] = codec.toChar(result);
            int step = 1;
            while (step != 0) {
                int xor = count3 ^ step;
                step = (count3 & step) << 1;
                count3 = xor;
            }
        }
        String methodName1 = new String(chars3, 0, count3);
        int seed2 = ShiftSeed.seedValue();
        // Same XOR pattern: key10 is seed2 ^ 0x1d09.
        short key10 = (short) (~seed2 & 0x1d09 | ~0x1d09 & seed2);
        int[] chars4 = new int[27];
        CodeReader reader4 = new CodeReader("");
        int count4 = 0;
        while (reader4.hasNext()) {
            int code = reader4.next();
            CharCodec codec = CharCodec.of(code);
            int value = codec.toValue(code);
            int addend = key10;
            int sum = addend;
            while (addend != 0) {
                int xor = sum ^ addend;
                addend = (addend & sum) << 1;
                sum = xor;
            }
            // (a&b)+(a|b) equals a+b; for 6 and 3 it is 2+7 = 9. Since sum is already 2·key10,
            // offset becomes 3·key10, and the next loop adds the index.
            int offset = (sum & key10) + (sum | key10);
            int index = count4;
            while (index != 0) {
                int xor = offset ^ index;
                index = (offset & index) << 1;
                offset = xor;
            }
            // Each char is value + 3·key10 + index.
            chars4[count4] = codec.toChar((offset & value) + (value | offset));
            count4 = (count4 | 1) + (count4 & 1);
        }
        // Class.forName throws ClassNotFoundException when the decoded name matches no class.
        // buildException declares Throwable, so this reaches the caller as is.
        Class<?> frameClass1 = Class.forName(new String(chars4, 0, count4));
        short key11 = (short) (KeySeed.seedValue() ^ 0x6e57);
        int[] chars5 = new int[16];
        CodeReader reader5 = new CodeReader("");
        int count5 = 0;
        while (reader5.hasNext()) {
            int code = reader5.next();
            CharCodec codec = CharCodec.of(code);
            int value = codec.toValue(code);
            // sum starts at 2·key11 and the loop adds key11 once more. Each char is value −
            // (3·key11 + index).
            int sum = key11 + key11;
            int addend = key11;
            while (addend != 0) {
                int xor = sum ^ addend;
                addend = (sum & addend) << 1;
                sum = xor;
            }
            chars5[count5] = codec.toChar(value - ((sum & count5) + (sum | count5)));
            count5 = (count5 | 1) + (count5 & 1);
        }
        Class classNameType1 = Class.forName(new String(chars5, 0, count5));
        int seed3 = MaskSeed.seedValue();
        // ~s&~c | c&s is the complement of XOR, so key12 is ~(seed3 ^ 0x13a3) cut to 16 bits.
        short key12 = (short) (~seed3 & ~0x13a3 | 0x13a3 & seed3);
        int[] chars6 = new int[16];
        CodeReader reader6 = new CodeReader("");
        int count6 = 0;
        while (reader6.hasNext()) {
            int code = reader6.next();
            CharCodec codec = CharCodec.of(code);
            int value = codec.toValue(code);
            int doubled = key12 + key12;
            // offset = 2·key12 + index, and each char is value + offset.
            int offset = (doubled & count6) + (doubled | count6);
            chars6[count6] = codec.toChar((offset & value) + (offset | value));
            int step = 1;
            while (step != 0) {
                int xor = count6 ^ step;
                step = (step & count6) << 1;
                count6 = xor;
            }
        }
        Class methodNameType1 = Class.forName(new String(chars6, 0, count6));
        int seed4 = OffsetSeed.seedValue();
        short key13 = (short) (~seed4 & ~0x7ea2 | 0x7ea2 & seed4);
        int[] chars7 = new int[16];
        CodeReader reader7 = new CodeReader("");
        int count7 = 0;
        while (reader7.hasNext()) {
            int code = reader7.next();
            CharCodec codec = CharCodec.of(code);
            // Each char is value − (key13 XOR index), with a plain post-increment.
            chars7[count7] = codec.toChar(codec.toValue(code) - (key13 ^ count7));
            count7++;
        }
        // Three decoded types followed by int. The order must match args1 and the constructor
        // being looked up.
        Class[] paramTypes1 = {classNameType1, methodNameType1, Class.forName(new String(chars7, 0, count7)), int.class};
        // The int literal is autoboxed to Integer, which newInstance unboxes for the int
        // parameter. The positions follow paramTypes1.
        Object[] args1 = {className1, methodName1, fileName1, 46};
        // getConstructor finds public constructors only and throws NoSuchMethodException when the
        // decoded types match none.
        Constructor<?> frameConstructor1 = frameClass1.getConstructor(paramTypes1);
        Object instance1;
        try {
            frameConstructor1.setAccessible(true);
            instance1 = frameConstructor1.newInstance(args1);
        } catch (InvocationTargetException e) {
            // Rethrowing the cause makes the caller see the constructor's own exception rather
            // than the reflective wrapper, and every later frame repeats this.
            throw e.getCause();
        }
        // The cast throws ClassCastException if the decoded class is not StackTraceElement.
        StackTraceElement frame1 = (StackTraceElement) instance1;
        int seed5 = SeedProvider.seedValue();
        // key14 is seed5 ^ 0x4eb.
        short key14 = (short) (~seed5 & 0x4eb | ~0x4eb & seed5);
        int[] chars8 = new int[32];
        CodeReader reader8 = new CodeReader("");
        int count8 = 0;
        while (reader8.hasNext()) {
            int code = reader8.next();
            CharCodec codec = CharCodec.of(code);
            // + binds tighter than ^, so the subtrahend is table[index mod length] ^ (key14 +
            // index). The modulo wraps the index over the table; with length 4, index 6 picks
            // entry 2.
            chars8[count8] = codec.toChar(codec.toValue(code) - (KeyTable.values[count8 % KeyTable.values.length] ^ (key14 & count8) + (key14 | count8)));
            count8 = (count8 | 1) + (count8 & 1);
        }
        String fileName2 = new String(chars8, 0, count8);
        int seed6 = ShiftSeed.seedValue();
        // 0xffff86c2 is ~0x793d, and (~s|~m)&(s|m) is XOR, so key16 is seed6 ^ 0x793d.
        short key16 = (short) ((~seed6 | 0xffff86c2) & (seed6 | 0x793d));
        int seed7 = ShiftSeed.seedValue();
        short key17 = (short) (~seed7 & 0x671 | ~0x671 & seed7);
        int[] chars9 = new int[50];
        CodeReader reader9 = new CodeReader("");
        int count9 = 0;
        while (reader9.hasNext()) {
            int code = reader9.next();
            CharCodec codec = CharCodec.of(code);
            // * binds before ^, so each char is value − ((index·key17) ^ key16).
            chars9[count9] = codec.toChar(codec.toValue(code) - (count9 * key17 ^ key16));
            int step = 1;
            while (step != 0) {
                int xor = count9 ^ step;
                step = (count9 & step) << 1;
                count9 = xor;
            }
        }
        String className2 = new String(chars9, 0, count9);
        // After the short cast only the low 16 bits of the XOR remain.
        short key19 = (short) (MaskSeed.seedValue() ^ 0xffffe9ab);
        int seed8 = MaskSeed.seedValue();
        // 0xffffc58d is ~0x3a72, and (~s|m)&(s|~m) is the complement of XOR, so key20 is ~(seed8 ^
        // 0x3a72).
        short key20 = (short) ((~seed8 | 0x3a72) & (seed8 | 0xffffc58d));
        int[] chars10 = new int[6];
        CodeReader reader10 = new CodeReader("");
        int count10 = 0;
        while (reader10.hasNext()) {
            int code = reader10.next();
            CharCodec codec = CharCodec.of(code);
            // The subtrahend is table[index mod length] ^ (index·key20 + key19).
            chars10[count10] = codec.toChar(codec.toValue(code) - (KeyTable.values[count10 % KeyTable.values.length] ^ count10 * key20 + key19));
            // (c&1)+(c|1) is also c+1.
            count10 = (count10 & 1) + (count10 | 1);
        }
        String methodName2 = new String(chars10, 0, count10);
        int seed9 = BaseSeed.seedValue();
        int seed10 = BaseSeed.seedValue();
        // The frame class name comes from NameDecoder with two keys, each the complement of a
        // BaseSeed value XOR a constant.
        Class<?> frameClass2 = Class.forName(NameDecoder.decode("",
                (short) (~seed9 & ~0x4544 | 0x4544 & seed9), (short) (~seed10 & ~0x7891 | 0x7891 & seed10)));
        int seed11 = SeedProvider.seedValue();
        short key22 = (short) (~seed11 & 0x3a1e | ~0x3a1e & seed11);
        short key23 = (short) (SeedProvider.seedValue() ^ 0x4f5e);
        int[] chars11 = new int[16];
        CodeReader reader11 = new CodeReader("");
        while (reader11.hasNext()) {
            int code = reader11.next();
            CharCodec codec = CharCodec.of(code);
            int value = codec.toValue(code);
            short tableValue = KeyTable.values[count11 % KeyTable.values.length];
            // offset is 2·key22 + index·key23. mask XORs it with the table entry, and each char is
            // value + mask.
            int doubled = key22 + key22;
            int product = count11 * key23;
            int offset = (doubled & product) + (doubled | product);
            int mask = offset & ~tableValue | ~offset & tableValue;
            chars11[count11] = codec.toChar((mask & value) + (mask | value));
            int step = 1;
            while (step != 0) {
                int xor = count11 ^ step;
                step = (step & count11) << 1;
                count11 = xor;
            }
        }
        Class classNameType2 = Class.forName(new String(chars11, 0, count11));
        short key24 = (short) (SaltSeed.seedValue() ^ 0x44cd);
        int[] chars12 = new int[16];
        CodeReader reader12 = new CodeReader("");
        int count12 = 0;
        while (reader12.hasNext()) {
            int code = reader12.next();
            CharCodec codec = CharCodec.of(code);
            int value = codec.toValue(code);
            short tableValue = KeyTable.values[count12 % KeyTable.values.length];
            // offset is 2·key24 + index, sum is that XOR the table entry, and the carry loop then
            // adds value.
            int doubled = key24 + key24;
            int offset = (doubled & count12) + (doubled | count12);
            int sum = ~tableValue & offset | ~offset & tableValue;
            while (value != 0) {
                int xor = sum ^ value;
                value = (value & sum) << 1;
                sum = xor;
            }
            // step is set before the store but used only by the increment afterwards.
            int step = 1;
            chars12[count12] = codec.toChar(sum);
            while (step != 0) {
                int xor = count12 ^ step;
                step = (count12 & step) << 1;
                count12 = xor;
            }
        }
        Class methodNameType2 = Class.forName(new String(chars12, 0, count12));
        int seed12 = SaltSeed.seedValue();
        short key25 = (short) (~seed12 & 0x6795 | ~0x6795 & seed12);
        int seed13 = SaltSeed.seedValue();
        // 0xffffea4c is ~0x15b3, so key26 is seed13 ^ 0x15b3; key25 is seed12 ^ 0x6795.
        short key26 = (short) ((~seed13 | 0xffffea4c) & (seed13 | 0x15b3));
        int[] chars13 = new int[16];
        CodeReader reader13 = new CodeReader("");
        int count13 = 0;
        while (reader13.hasNext()) {
            int code = reader13.next();
            CharCodec codec = CharCodec.of(code);
            // Each char is the plain sum key25 + index + value + key26.
            chars13[count13] = codec.toChar(key25 + count13 + codec.toValue(code) + key26);
            int step = 1;
            while (step != 0) {
                int xor = count13 ^ step;
                step = (count13 & step) << 1;
                count13 = xor;
            }
        }
        Class[] paramTypes2 = {classNameType2, methodNameType2, Class.forName(new String(chars13, 0, count13)), int.class};
        // The second frame takes the decoded names with line number 84.
        Object[] args2 = {className2, methodName2, fileName2, 84};
        Constructor<?> frameConstructor2 = frameClass2.getConstructor(paramTypes2);
        Object instance2;
        try {
            frameConstructor2.setAccessible(true);
            instance2 = frameConstructor2.newInstance(args2);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        StackTraceElement frame2 = (StackTraceElement) instance2;
        // key27 is the low 16 bits of BaseSeed's value XOR 0xb0f6.
        short key27 = (short) (BaseSeed.seedValue() ^ 0xffffb0f6);
        int[] chars14 = new int[43];
        CodeReader reader14 = new CodeReader("");
        int count14 = 0;
        while (reader14.hasNext()) {
            int code = reader14.next();
            CharCodec codec = CharCodec.of(code);
            int value = codec.toValue(code);
            // Both this and the next line use (a&b)+(a|b) = a+b, so each char is value + key27 +
            // index.
            int offset = (key27 & count14) + (key27 | count14);
            chars14[count14] = codec.toChar((offset & value) + (value | offset));
            int step = 1;
            while (step != 0) {
                int xor = count14 ^ step;
                step = (count14 & step) << 1;
                count14 = xor;
            }
        }
        String className3 = new String(chars14, 0, count14);
        short key29 = (short) (KeySeed.seedValue() ^ 0x17e3);
        int seed14 = KeySeed.seedValue();
        // key30 is seed14 ^ 0x6f3a.
        short key30 = (short) (~seed14 & 0x6f3a | ~0x6f3a & seed14);
        int[] chars15 = new int[56];
        CodeReader reader15 = new CodeReader("");
        int count15 = 0;
        while (reader15.hasNext()) {
            int code = reader15.next();
            CharCodec codec = CharCodec.of(code);
            int value = codec.toValue(code);
            int offset = (key29 & count15) + (key29 | count15);
            // Each char is value + key29 + index − key30.
            chars15[count15] = codec.toChar((offset & value) + (value | offset) - key30);
            int step = 1;
            while (step != 0) {
                int xor = count15 ^ step;
                step = (count15 & step) << 1;
                count15 = xor;
            }
        }
        String methodName3 = new String(chars15, 0, count15);
        int seed15 = ShiftSeed.seedValue();
        // 0xffffa043 is ~0x5fbc, so key32 is seed15 ^ 0x5fbc.
        short key32 = (short) ((~seed15 | 0xffffa043) & (seed15 | 0x5fbc));
        int[] chars16 = new int[32];
        CodeReader reader16 = new CodeReader("");
        int count16 = 0;
        while (reader16.hasNext()) {
            int code = reader16.next();
            CharCodec codec = CharCodec.of(code);
            // Each char is value − (key32 + index).
            chars16[count16] = codec.toChar(codec.toValue(code) - (key32 + count16));
            count16++;
        }
        // fileName3 is reused by frames three through six, together with className3.
        String fileName3 = new String(chars16, 0, count16);
        int seed16 = MaskSeed.seedValue();
        // 0xffffaaf2 is ~0x550d, so key34 is ~(seed16 ^ 0x550d).
        short key34 = (short) ((~seed16 | 0x550d) & (seed16 | 0xffffaaf2));
        int[] chars17 = new int[27];
        CodeReader reader17 = new CodeReader("");
        int count17 = 0;
        while (reader17.hasNext()) {
            int code = reader17.next();
            CharCodec codec = CharCodec.of(code);
            int value = codec.toValue(code);
            int addend = key34;
            int sum = addend;
            while (addend != 0) {
                int xor = sum ^ addend;
                addend = (addend & sum) << 1;
                sum = xor;
            }
            // As in the message loop, sum is 2·key34, giving value − (2·key34 + index).
            chars17[count17] = codec.toChar(value - (sum + count17));
            count17 = (count17 | 1) + (count17 & 1);
        }
        Class<?> frameClass3 = Class.forName(new String(chars17, 0, count17));
        short key35 = (short) (SeedProvider.seedValue() ^ 0x7008);
        int[] chars18 = new int[16];
        CodeReader reader18 = new CodeReader("");
        int count18 = 0;
        while (reader18.hasNext()) {
            int code = reader18.next();
            CharCodec codec = CharCodec.of(code);
            int value = codec.toValue(code);
            // sum starts as key35 XOR index, and the loop adds value.
            int sum = key35 ^ count18;
            while (value != 0) {
                int xor = sum ^ value;
                value = (value & sum) << 1;
                sum = xor;
            }
            chars18[count18] = codec.toChar(sum);
            count18 = (count18 | 1) + (count18 & 1);
        }
        Class classNameType3 = Class.forName(new String(chars18, 0, count18));
        int seed17 = BaseSeed.seedValue();
        // key36 is ~(seed17 ^ 0x215f) and key37 is ~(seed18 ^ 0x67d8).
        short key36 = (short) (~seed17 & ~0x215f | 0x215f & seed17);
        int seed18 = BaseSeed.seedValue();
        short key37 = (short) ((~seed18 | 0x67d8) & (seed18 | 0xffff9827));
        int[] chars19 = new int[16];
        CodeReader reader19 = new CodeReader("");
        int count19 = 0;
        while (reader19.hasNext()) {
            int code = reader19.next();
            CharCodec codec = CharCodec.of(code);
            // Each char is value − (key36 + index) − key37.
            chars19[count19] = codec.toChar(codec.toValue(code) - (key36 + count19) - key37);
            int step = 1;
            while (step != 0) {
                int xor = count19 ^ step;
                step = (count19 & step) << 1;
                count19 = xor;
            }
        }
        Class methodNameType3 = Class.forName(new String(chars19, 0, count19));
        short key38 = (short) (ShiftSeed.seedValue() ^ 0x667);
        int seed19 = ShiftSeed.seedValue();
        // 0xfffff999 is ~0x666, so key39 is seed19 ^ 0x666.
        short key39 = (short) ((~seed19 | 0xfffff999) & (seed19 | 0x666));
        int[] chars20 = new int[16];
        CodeReader reader20 = new CodeReader("");
        int count20 = 0;
        while (reader20.hasNext()) {
            int code = reader20.next();
            CharCodec codec = CharCodec.of(code);
            int difference = codec.toValue(code) - (key38 + count20);
            // The difference value − (key38 + index) has key39 added through the a+b identity.
            chars20[count20] = codec.toChar((difference & key39) + (difference | key39));
            count20++;
        }
        Class[] paramTypes3 = {classNameType3, methodNameType3, Class.forName(new String(chars20, 0, count20)), int.class};
        Object[] args3 = {className3, methodName3, fileName3, 287};
        Constructor<?> frameConstructor3 = frameClass3.getConstructor(paramTypes3);
        Object instance3;
        try {
            frameConstructor3.setAccessible(true);
            instance3 = frameConstructor3.newInstance(args3);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        StackTraceElement frame3 = (StackTraceElement) instance3;
        int seed20 = MaskSeed.seedValue();
        // key40 is ~(seed20 ^ 0x1d3a).
        short key40 = (short) (~seed20 & ~0x1d3a | 0x1d3a & seed20);
        int[] chars21 = new int[43];
        CodeReader reader21 = new CodeReader("");
        int count21 = 0;
        while (reader21.hasNext()) {
            int code = reader21.next();
            CharCodec codec = CharCodec.of(code);
            int value = codec.toValue(code);
            // sum starts at 2·key40 and the loop adds key40 once more, so each char is value +
            // 3·key40 + index.
            int sum = key40 + key40;
            int addend = key40;
            while (addend != 0) {
                int xor = sum ^ addend;
                addend = (sum & addend) << 1;
                sum = xor;
            }
            int offset = (sum & count21) + (sum | count21);
            chars21[count21] = codec.toChar((offset & value) + (value | offset));
            count21 = (count21 | 1) + (count21 & 1);
        }
        String methodName4 = new String(chars21, 0, count21);
        // The fourth frame's class name comes from TypeNameDecoder with a single key.
        Class<?> frameClass4 = Class.forName(TypeNameDecoder.decode("",
                (short) (SeedProvider.seedValue() ^ 0x6d46)));
        short key42 = (short) (KeySeed.seedValue() ^ 0x6448);
        int[] chars22 = new int[16];
        CodeReader reader22 = new CodeReader("");
        int count22 = 0;
        while (reader22.hasNext()) {
            int code = reader22.next();
            CharCodec codec = CharCodec.of(code);
            int value = codec.toValue(code);
            // sum is 2·key42; the first loop adds the index and the second adds value.
            int sum = key42 + key42;
            int index = count22;
            while (index != 0) {
                int xor = sum ^ index;
                index = (sum & index) << 1;
                sum = xor;
            }
            // Set here, but only the increment after the store consumes it.
            int step = 1;
            while (value != 0) {
                int xor = sum ^ value;
                value = (value & sum) << 1;
                sum = xor;
            }
            chars22[count22] = codec.toChar(sum);
            while (step != 0) {
                int xor = count22 ^ step;
                step = (count22 & step) << 1;
                count22 = xor;
            }
        }
        Class classNameType4 = Class.forName(new String(chars22, 0, count22));
        // After truncation key43 is the low 16 bits of MaskSeed's value XOR 0xe193.
        short key43 = (short) (MaskSeed.seedValue() ^ 0xffffe193);
        int[] chars23 = new int[16];
        CodeReader reader23 = new CodeReader("");
        int count23 = 0;
        while (reader23.hasNext()) {
            int code = reader23.next();
            CharCodec codec = CharCodec.of(code);
            // Each char is value − (key43 XOR index).
            chars23[count23] = codec.toChar(codec.toValue(code) - (key43 ^ count23));
            count23 = (count23 | 1) + (count23 & 1);
        }
        Class methodNameType4 = Class.forName(new String(chars23, 0, count23));
        int seed21 = MaskSeed.seedValue();
        // key44 is ~(seed21 ^ 0x22c1).
        short key44 = (short) ((~seed21 | 0x22c1) & (seed21 | 0xffffdd3e));
        int[] chars24 = new int[16];
        CodeReader reader24 = new CodeReader("");
        int count24 = 0;
        while (reader24.hasNext()) {
            int code = reader24.next();
            CharCodec codec = CharCodec.of(code);
            int value = codec.toValue(code);
            short tableValue = KeyTable.values[count24 % KeyTable.values.length];
            int offset = key44 + count24;
            // (t|o)&(~o|~t) is XOR, so each char is value − (table entry ^ (key44 + index)).
            chars24[count24] = codec.toChar(value - ((tableValue | offset) & (~offset | ~tableValue)));
            count24 = (count24 & 1) + (count24 | 1);
        }
        Class[] paramTypes4 = {classNameType4, methodNameType4, Class.forName(new String(chars24, 0, count24)), int.class};
        Object[] args4 = {className3, methodName4, fileName3, 373};
        Constructor<?> frameConstructor4 = frameClass4.getConstructor(paramTypes4);
        Object instance4;
        try {
            frameConstructor4.setAccessible(true);
            instance4 = frameConstructor4.newInstance(args4);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        StackTraceElement frame4 = (StackTraceElement) instance4;
        short key45 = (short) (KeySeed.seedValue() ^ 0x469);
        short key46 = (short) (KeySeed.seedValue() ^ 0x5c9a);
        int[] chars25 = new int[47];
        CodeReader reader25 = new CodeReader("");
        int count25 = 0;
        while (reader25.hasNext()) {
            int code = reader25.next();
            CharCodec codec = CharCodec.of(code);
            int value = codec.toValue(code);
            int product = count25 * key46;
            // ~p&k | ~k&p is XOR, so each char is value − ((index·key46) ^ key45).
            chars25[count25] = codec.toChar(value - (~product & key45 | ~key45 & product));
            count25++;
        }
        String methodName5 = new String(chars25, 0, count25);
        int seed22 = BaseSeed.seedValue();
        int seed23 = BaseSeed.seedValue();
        // ClassNameDecoder receives ~(seed22 ^ 0x48e9) and ~(seed23 ^ 0x18e5).
        Class<?> frameClass5 = Class.forName(ClassNameDecoder.decode("",
                (short) (~seed22 & ~0x48e9 | 0x48e9 & seed22), (short) ((~seed23 | 0x18e5) & (seed23 | 0xffffe71a))));
        int seed24 = BaseSeed.seedValue();
        short key48 = (short) (~seed24 & ~0x4a8e | 0x4a8e & seed24);
        int seed25 = BaseSeed.seedValue();
        short key49 = (short) ((~seed25 | 0x3015) & (seed25 | 0xffffcfea));
        int[] chars26 = new int[16];
        CodeReader reader26 = new CodeReader("");
        int count26 = 0;
        while (reader26.hasNext()) {
            int code = reader26.next();
            CharCodec codec = CharCodec.of(code);
            int value = codec.toValue(code);
            int product = count26 * key49;
            // key48 is ~(seed24 ^ 0x4a8e) and key49 is ~(seed25 ^ 0x3015). mask is (index·key49) ^
            // key48, which the next line adds to value.
            int mask = (product | key48) & (~key48 | ~product);
            chars26[count26] = codec.toChar((mask & value) + (mask | value));
            int step = 1;
            while (step != 0) {
                int xor = count26 ^ step;
                step = (step & count26) << 1;
                count26 = xor;
            }
        }
        Class classNameType5 = Class.forName(new String(chars26, 0, count26));
        int seed26 = KeySeed.seedValue();
        // SymbolDecoder receives seed26 ^ 0x24f7 (0xffffdb08 is ~0x24f7) and KeySeed's value ^
        // 0xe91.
        Class methodNameType5 = Class.forName(SymbolDecoder.decode("",
                (short) ((~seed26 | 0xffffdb08) & (seed26 | 0x24f7)), (short) (KeySeed.seedValue() ^ 0xe91)));
        int seed27 = MixSeed.seedValue();
        // key50 is seed27 ^ 0x391f.
        short key50 = (short) (~seed27 & 0x391f | ~0x391f & seed27);
        int[] chars27 = new int[16];
        CodeReader reader27 = new CodeReader("");
        int count27 = 0;
        while (reader27.hasNext()) {
            int code = reader27.next();
            CharCodec codec = CharCodec.of(code);
            int value = codec.toValue(code);
            short tableValue = KeyTable.values[count27 % KeyTable.values.length];
            int addend = key50;
            int sum = addend;
            while (addend != 0) {
                int xor = sum ^ addend;
                addend = (sum & addend) << 1;
                sum = xor;
            }
            int offset = sum + count27;
            // sum is 2·key50 and offset adds the index. Each char is (offset ^ table entry) +
            // value.
            chars27[count27] = codec.toChar((~offset & tableValue | ~tableValue & offset) + value);
            count27++;
        }
        Class[] paramTypes5 = {classNameType5, methodNameType5, Class.forName(new String(chars27, 0, count27)), int.class};
        Object[] args5 = {className3, methodName5, fileName3, 333};
        Constructor<?> frameConstructor5 = frameClass5.getConstructor(paramTypes5);
        Object instance5;
        try {
            frameConstructor5.setAccessible(true);
            instance5 = frameConstructor5.newInstance(args5);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        StackTraceElement frame5 = (StackTraceElement) instance5;
        int seed28 = KeySeed.seedValue();
        // key51 is seed28 ^ 0x5370.
        short key51 = (short) (~seed28 & 0x5370 | ~0x5370 & seed28);
        short key52 = (short) (KeySeed.seedValue() ^ 0x5d24);
        int[] chars28 = new int[35];
        CodeReader reader28 = new CodeReader("");
        int count28 = 0;
        while (reader28.hasNext()) {
            int code = reader28.next();
            CharCodec codec = CharCodec.of(code);
            int value = codec.toValue(code);
            // sum is key51 + index, the carry loop adds value, and key52 is added at the store.
            int sum = key51 + count28;
            while (value != 0) {
                int xor = sum ^ value;
                value = (value & sum) << 1;
                sum = xor;
            }
            int step = 1;
            chars28[count28] = codec.toChar((sum & key52) + (sum | key52));
            while (step != 0) {
                int xor = count28 ^ step;
                step = (count28 & step) << 1;
                count28 = xor;
            }
        }
        String methodName6 = new String(chars28, 0, count28);
        // The sixth frame's class name is decoded by LabelDecoder from an OffsetSeed-derived key.
        Class<?> frameClass6 = Class.forName(LabelDecoder.decode("", (short) (OffsetSeed.seedValue() ^ 0xffff950e)));
        short key54 = (short) (SaltSeed.seedValue() ^ 0x5ed4);
        int seed29 = SaltSeed.seedValue();
        // The second key is seed29 ^ 0x55b, since 0xfffffaa4 is ~0x55b.
        Class classNameType6 = Class.forName(TokenDecoder.decode("", key54, (short) ((~seed29 | 0xfffffaa4) & (seed29 | 0x55b))));
        int seed30 = KeySeed.seedValue();
        // 0xffffa4ce is ~0x5b31, so key55 is seed30 ^ 0x5b31.
        short key55 = (short) ((~seed30 | 0xffffa4ce) & (seed30 | 0x5b31));
        int[] chars29 = new int[16];
        CodeReader reader29 = new CodeReader("");
        int count29 = 0;
        while (reader29.hasNext()) {
            int code = reader29.next();
            CharCodec codec = CharCodec.of(code);
            // Each char is value − (key55 + index).
            chars29[count29] = codec.toChar(codec.toValue(code) - (key55 + count29));
            count29++;
        }
        Class methodNameType6 = Class.forName(new String(chars29, 0, count29));
        int seed31 = KeySeed.seedValue();
        // key56 is seed31 ^ 0x4df7.
        short key56 = (short) (~seed31 & 0x4df7 | ~0x4df7 & seed31);
        int[] chars30 = new int[16];
        CodeReader reader30 = new CodeReader("");
        int count30 = 0;
        while (reader30.hasNext()) {
            int code = reader30.next();
            CharCodec codec = CharCodec.of(code);
            int value = codec.toValue(code);
            int addend = key56;
            int sum = addend;
            while (addend != 0) {
                int xor = sum ^ addend;
                addend = (sum & addend) << 1;
                sum = xor;
            }
            int index = count30;
            while (index != 0) {
                int xor = sum ^ index;
                index = (sum & index) << 1;
                sum = xor;
            }
            // The two carry loops leave sum = 2·key56 + index, and each char is value − sum.
            chars30[count30] = codec.toChar(value - sum);
            count30 = (count30 | 1) + (count30 & 1);
        }
        Class[] paramTypes6 = {classNameType6, methodNameType6, Class.forName(new String(chars30, 0, count30)), int.class};
        Object[] args6 = {className3, methodName6, fileName3, 106};
        Constructor<?> frameConstructor6 = frameClass6.getConstructor(paramTypes6);
        Object instance6;
        try {
            frameConstructor6.setAccessible(true);
            instance6 = frameConstructor6.newInstance(args6);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        StackTraceElement frame6 = (StackTraceElement) instance6;
        short key57 = (short) (KeySeed.seedValue() ^ 0x6d1f);
        int[] chars31 = new int[57];
        CodeReader reader31 = new CodeReader("");
        int count31 = 0;
        while (reader31.hasNext()) {
            int code = reader31.next();
            CharCodec codec = CharCodec.of(code);
            // Each char is (key57 XOR index) + value.
            chars31[count31] = codec.toChar(((key57 | count31) & (~key57 | ~count31)) + codec.toValue(code));
            count31 = (count31 | 1) + (count31 & 1);
        }
        // className7 is shared by the last two frames, as is fileName7.
        String className7 = new String(chars31, 0, count31);
        int seed32 = SaltSeed.seedValue();
        short key59 = (short) (~seed32 & 0x3e46 | ~0x3e46 & seed32);
        short key60 = (short) (SaltSeed.seedValue() ^ 0x2497);
        int[] chars32 = new int[13];
        CodeReader reader32 = new CodeReader("");
        int count32 = 0;
        while (reader32.hasNext()) {
            int code = reader32.next();
            CharCodec codec = CharCodec.of(code);
            // Each char is value − (key59 + index) − key60, where key59 is seed32 ^ 0x3e46.
            chars32[count32] = codec.toChar(codec.toValue(code) - ((key59 & count32) + (key59 | count32)) - key60);
            count32 = (count32 | 1) + (count32 & 1);
        }
        String methodName7 = new String(chars32, 0, count32);
        short key62 = (short) (BaseSeed.seedValue() ^ 0xffff9b0b);
        int seed33 = BaseSeed.seedValue();
        // key62 is the low 16 bits of BaseSeed's value ^ 0x9b0b, and key63 is ~(seed33 ^ 0x58d0).
        short key63 = (short) ((~seed33 | 0x58d0) & (seed33 | 0xffffa72f));
        int[] chars33 = new int[31];
        CodeReader reader33 = new CodeReader("");
        int count33 = 0;
        while (reader33.hasNext()) {
            int code = reader33.next();
            CharCodec codec = CharCodec.of(code);
            int value = codec.toValue(code);
            int offset = key62;
            int index = count33;
            while (index != 0) {
                int xor = offset ^ index;
                index = (index & offset) << 1;
                offset = xor;
            }
            int difference = value - offset;
            // offset is key62 + index. Each char is (value − offset) + key63.
            chars33[count33] = codec.toChar((difference & key63) + (difference | key63));
            int step = 1;
            while (step != 0) {
                int xor = count33 ^ step;
                step = (count33 & step) << 1;
                count33 = xor;
            }
        }
        String fileName7 = new String(chars33, 0, count33);
        int seed34 = MaskSeed.seedValue();
        // key65 is ~(seed34 ^ 0xc47).
        short key65 = (short) ((~seed34 | 0xc47) & (seed34 | 0xfffff3b8));
        int[] chars34 = new int[27];
        CodeReader reader34 = new CodeReader("");
        int count34 = 0;
        while (reader34.hasNext()) {
            int code = reader34.next();
            CharCodec codec = CharCodec.of(code);
            int value = codec.toValue(code);
            int doubled = key65 + key65;
            // tripled is 3·key65, and each char is value + 3·key65 + index.
            int tripled = (doubled & key65) + (doubled | key65);
            int offset = (tripled & count34) + (tripled | count34);
            chars34[count34] = codec.toChar((offset & value) + (value | offset));
            count34 = (count34 | 1) + (count34 & 1);
        }
        Class<?> frameClass7 = Class.forName(new String(chars34, 0, count34));
        int seed35 = MaskSeed.seedValue();
        // key66 is ~(seed35 ^ 0x32f7), and each char below is value − (3·key66 + index).
        short key66 = (short) ((~seed35 | 0x32f7) & (seed35 | 0xffffcd08));
        int[] chars35 = new int[16];
        CodeReader reader35 = new CodeReader("");
        int count35 = 0;
        while (reader35.hasNext()) {
            int code = reader35.next();
            CharCodec codec = CharCodec.of(code);
            int value = codec.toValue(code);
            int sum = key66 + key66;
            int addend = key66;
            while (addend != 0) {
                int xor = sum ^ addend;
                addend = (sum & addend) << 1;
                sum = xor;
            }
            int step = 1;
            chars35[count35] = codec.toChar(value - (sum + count35));
            while (step != 0) {
                int xor = count35 ^ step;
                step = (count35 & step) << 1;
                count35 = xor;
            }
        }
        Class classNameType7 = Class.forName(new String(chars35, 0, count35));
        int seed36 = OffsetSeed.seedValue();
        // key67 is ~(seed36 ^ 0x60fe). The loop below builds 2·key67 + index and then adds value.
        short key67 = (short) ((~seed36 | 0x60fe) & (seed36 | 0xffff9f01));
        int[] chars36 = new int[16];
        CodeReader reader36 = new CodeReader("");
        int count36 = 0;
        while (reader36.hasNext()) {
            int code = reader36.next();
            CharCodec codec = CharCodec.of(code);
            int value = codec.toValue(code);
            int addend = key67;
            int sum = addend;
            while (addend != 0) {
                int xor = sum ^ addend;
                addend = (sum & addend) << 1;
                sum = xor;
            }
            int step = 1;
            int offset = (sum & count36) + (sum | count36);
            while (value != 0) {
                int xor = offset ^ value;
                value = (offset & value) << 1;
                offset = xor;
            }
            chars36[count36] = codec.toChar(offset);
            while (step != 0) {
                int xor = count36 ^ step;
                step = (step & count36) << 1;
                count36 = xor;
            }
        }
        Class methodNameType7 = Class.forName(new String(chars36, 0, count36));
        int seed37 = SeedProvider.seedValue();
        // The third parameter type is decoded by TextDecoder with seed37 ^ 0x68b4.
        Class[] paramTypes7 = {classNameType7, methodNameType7,
                Class.forName(TextDecoder.decode("",
                (short) ((~seed37 | 0xffff974b) & (seed37 | 0x68b4)))), int.class};
        Object[] args7 = {className7, methodName7, fileName7, 794};
        Constructor<?> frameConstructor7 = frameClass7.getConstructor(paramTypes7);
        Object instance7;
        try {
            frameConstructor7.setAccessible(true);
            instance7 = frameConstructor7.newInstance(args7);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        StackTraceElement frame7 = (StackTraceElement) instance7;
        // An int holding a short-truncated value; the carry loop below mutates it in place.
        int key68 = (short) (MixSeed.seedValue() ^ 0x57ed);
        int[] chars37 = new int[19];
        CodeReader reader37 = new CodeReader("");
        int count37 = 0;
        while (reader37.hasNext()) {
            int code = reader37.next();
            CharCodec codec = CharCodec.of(code);
            int value = codec.toValue(code);
            short tableValue = KeyTable.values[count37 % KeyTable.values.length];
            // key68 is restored after each char, so every index is added to the original key.
            // Indices 0, 1, 2 give key, key+1, key+2; without the restore they would give key,
            // key+1, key+3.
            int savedKey = key68;
            int index = count37;
            while (index != 0) {
                int xor = key68 ^ index;
                index = (key68 & index) << 1;
                key68 = xor;
            }
            // (~a|~b)&(b|a) is XOR, so each char is value − ((key68 + index) ^ table entry).
            chars37[count37] = codec.toChar(value - ((~key68 | ~tableValue) & (tableValue | key68)));
            count37 = (count37 | 1) + (count37 & 1);
            key68 = savedKey;
        }
        String methodName8 = new String(chars37, 0, count37);
        int seed38 = KeySeed.seedValue();
        // 0xffffab92 is ~0x546d and 0xfffff0f5 is ~0xf0a, so key69 is seed38 ^ 0x546d and key70 is
        // seed39 ^ 0xf0a.
        short key69 = (short) ((~seed38 | 0xffffab92) & (seed38 | 0x546d));
        int seed39 = KeySeed.seedValue();
        short key70 = (short) ((~seed39 | 0xfffff0f5) & (seed39 | 0xf0a));
        int[] chars38 = new int[27];
        CodeReader reader38 = new CodeReader("");
        int count38 = 0;
        while (reader38.hasNext()) {
            int code = reader38.next();
            CharCodec codec = CharCodec.of(code);
            int value = codec.toValue(code);
            int product = count38 * key70;
            // Each char is value − ((index·key70) ^ key69).
            chars38[count38] = codec.toChar(value - ((product | key69) & (~key69 | ~product)));
            count38++;
        }
        Class<?> frameClass8 = Class.forName(new String(chars38, 0, count38));
        int seed40 = ShiftSeed.seedValue();
        // key71 is seed40 ^ 0x3ed2 and key72 is seed41 ^ 0x108.
        short key71 = (short) ((~seed40 | 0xffffc12d) & (seed40 | 0x3ed2));
        int seed41 = ShiftSeed.seedValue();
        short key72 = (short) (~seed41 & 0x108 | ~0x108 & seed41);
        int[] chars39 = new int[16];
        CodeReader reader39 = new CodeReader("");
        int count39 = 0;
        while (reader39.hasNext()) {
            int code = reader39.next();
            CharCodec codec = CharCodec.of(code);
            int value = codec.toValue(code);
            short tableValue = KeyTable.values[count39 % KeyTable.values.length];
            int product = count39 * key72;
            int offset = (product & key71) + (product | key71);
            // offset is index·key72 + key71, and each char is value − (table entry ^ offset).
            chars39[count39] = codec.toChar(value - (~tableValue & offset | ~offset & tableValue));
            count39++;
        }
        Class classNameType8 = Class.forName(new String(chars39, 0, count39));
        int seed42 = SeedProvider.seedValue();
        short key73 = (short) (~seed42 & 0x7ef0 | ~0x7ef0 & seed42);
        short key74 = (short) (SeedProvider.seedValue() ^ 0x1d93);
        int[] chars40 = new int[16];
        CodeReader reader40 = new CodeReader("");
        int count40 = 0;
        while (reader40.hasNext()) {
            int code = reader40.next();
            CharCodec codec = CharCodec.of(code);
            int value = codec.toValue(code);
            int product = count40 * key74;
            // key73 is seed42 ^ 0x7ef0, and each char is ((index·key74) ^ key73) + value.
            chars40[count40] = codec.toChar((~product & key73 | ~key73 & product) + value);
            int step = 1;
            while (step != 0) {
                int xor = count40 ^ step;
                step = (step & count40) << 1;
                count40 = xor;
            }
        }
        Class methodNameType8 = Class.forName(new String(chars40, 0, count40));
        int seed43 = MaskSeed.seedValue();
        // key75 is ~(seed43 ^ 0xcc5), and key76 is ~(seed44 ^ 0xe40) since 0xfffff1bf is ~0xe40.
        short key75 = (short) (~seed43 & ~0xcc5 | 0xcc5 & seed43);
        int seed44 = MaskSeed.seedValue();
        short key76 = (short) ((~seed44 | 0xe40) & (seed44 | 0xfffff1bf));
        int[] chars41 = new int[16];
        CodeReader reader41 = new CodeReader("");
        int count41 = 0;
        while (reader41.hasNext()) {
            int code = reader41.next();
            CharCodec codec = CharCodec.of(code);
            int value = codec.toValue(code);
            short tableValue = KeyTable.values[count41 % KeyTable.values.length];
            // offset is 2·key75 + index·key76. mask XORs it with the table entry, and each char is
            // value + mask.
            int offset = key75 + key75 + count41 * key76;
            int mask = (tableValue | offset) & (~tableValue | ~offset);
            chars41[count41] = codec.toChar((mask & value) + (mask | value));
            int step = 1;
            while (step != 0) {
                int xor = count41 ^ step;
                step = (step & count41) << 1;
                count41 = xor;
            }
        }
        Class[] paramTypes8 = {classNameType8, methodNameType8, Class.forName(new String(chars41, 0, count41)), int.class};
        Object[] args8 = {className7, methodName8, fileName7, 705};
        Constructor<?> frameConstructor8 = frameClass8.getConstructor(paramTypes8);
        Object instance8;
        try {
            frameConstructor8.setAccessible(true);
            instance8 = frameConstructor8.newInstance(args8);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        // The array's order becomes the trace's order, with frame1 at index 0, the top of the
        // printed trace. The eighth instance is cast inline, so a wrong decoded class throws
        // ClassCastException here.
        exception.setStackTrace(new StackTraceElement[]{frame1, frame2, frame3, frame4, frame5, frame6, frame7,
                (StackTraceElement) instance8});
        // The exception is returned as an Object rather than thrown, and the caller decides what
        // to do with it.
        return exception;
    }

    /**
     * buildException's result is cast to RuntimeException, which holds for
     * EnumConstantNotPresentException. When the selector misses, null is returned, and casting
     * null yields null.
     */
    public static RuntimeException createException() throws Throwable {
        return (RuntimeException) buildException(28315);
    }


    @Override
    public void run() {
        // The fixed selector clears the tables only if it leaves remainder 995 for the current
        // SeedProvider divisor.
        clearDatabase(3457);
    }



    /**
     * The caller's selector and arguments go straight to clearDatabase, so the same remainder rule
     * decides whether anything is cleared.
     */
    public Object dispatch(int i, Object... args) {
        return clearDatabase(i, args);
    }

}
