/*
 * Holds the three values of an approval response, which Moshi maps from the JSON keys sha,
 * location and failedApprovalMessage. Every getter, every setter and the public invoke entry reach
 * those values through one private dispatch method. Each accessor passes a fixed operation code,
 * and dispatch reduces it by a modulus computed from PcgRandom at call time; the remainder picks
 * which field is read or written. A separate static factory decodes a message plus many class,
 * method and file names character by character, builds seventeen frames reflectively and installs
 * them in order as the stack trace of the IllegalStateException it returns. The factory reads and
 * writes no instance field, so it needs no ApprovalResult object.
 */
package orion.acquila.libra.support;

import com.squareup.moshi.Json;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class ApprovalResult {

    /**
     * Maps the JSON key sha. Like the other two fields it stays null until JSON binding or a
     * routed write through dispatch assigns it.
     */
    @Json(name = "sha")
    private String sha;

    /**
     * Maps the JSON key location as a GeoPoint. Only the dispatch cases that cast to GeoPoint
     * touch it.
     */
    @Json(name = "location")
    private GeoPoint location;

    /**
     * Maps the JSON key failedApprovalMessage. The setter further down names its parameter
     * reversalMessage, but it still stores into this field.
     */
    @Json(name = "failedApprovalMessage")
    private TransactionData2 failedApprovalMessage;

    // Builds an IllegalStateException whose stack trace is assembled reflectively from decoded frames.
    public static RuntimeException createException() throws Throwable {
        // Each key is narrowed to short, so only the low 16 bits of the XOR survive, and the value
        // is sign-extended again when it takes part in int arithmetic below.
        short key0 = (short) (MaskSource.value() ^ 0xffff915c);
        short key1 = (short) (MaskSource.value() ^ 0xffff98ce);
        // The buffer holds at most 90 code points. A decoded message with more characters than
        // that would stop the loop with ArrayIndexOutOfBoundsException.
        int[] chars0 = new int[90];
        CharCursor cursor0 = new CharCursor("");
        // count9 is declared here, well before its loop. It is first read and advanced by the
        // decoding loop that fills chars9, which has no counter of its own.
        int count9 = 0;
        int count0 = 0;
        // Each pass reads one character and lets IntCodec pick a codec for that code. The codec's
        // decrement maps the code into a working value, which is then shifted by the two keys and
        // by the position. increment maps the result back into a code point. Because the position
        // enters the formula, equal input characters at different indexes decode to different
        // outputs.
        while (cursor0.hasNext()) {
            int code = cursor0.nextChar();
            IntCodec codec = IntCodec.select(code);
            chars0[count0] = codec.increment(key0 + count0 + codec.decrement(code) - key1);
            count0++;
        }
        // Only the first count0 slots become the message, so the unused tail of the 90-slot buffer
        // never appears. String's code-point constructor throws IllegalArgumentException if any
        // decoded value is not a valid code point.
        String message = new String(chars0, 0, count0);
        // The exception captures its own stack trace here. That trace is replaced wholesale by
        // setStackTrace at the end of the method.
        IllegalStateException exception = new IllegalStateException(message);
        int seed1 = SaltSource.value();
        // The form ~s & ~m | m & s is bitwise equivalence, the complement of s XOR m. With 4-bit s
        // = 1010 and m = 0110, the XOR is 1100 and the key bits are 0011.
        short key3 = (short) (~seed1 & ~0x53c7 | 0x53c7 & seed1);
        int[] chars1 = new int[31];
        CharCursor cursor1 = new CharCursor("");
        int count1 = 0;
        while (cursor1.hasNext()) {
            int code = cursor1.nextChar();
            IntCodec codec = IntCodec.select(code);
            chars1[count1] = codec.increment(codec.decrement(code) - (key3 + count1));
            // (n | 1) + (n & 1) always equals n + 1. For n = 4 it gives 5 + 0, and for n = 5 it
            // gives 5 + 1. The expression is therefore a plain step to the next slot, used this
            // way by many loops below.
            count1 = (count1 | 1) + (count1 & 1);
        }
        String declaringClass0 = new String(chars1, 0, count1);
        int seed2 = MaskSource.value();
        short key5 = (short) (~seed2 & ~0x74ba | 0x74ba & seed2);
        int[] chars2 = new int[11];
        CharCursor cursor2 = new CharCursor("");
        int count2 = 0;
        while (cursor2.hasNext()) {
            int code = cursor2.nextChar();
            IntCodec codec = IntCodec.select(code);
            int decoded = codec.decrement(code);
            int carry = key5;
            int sum = carry;
            // The loop adds carry into sum without +. XOR gives the carry-free sum, and AND
            // shifted left gives the carries, repeated until no carry remains. Adding 3 into 5
            // runs 6/2, then 4/4, then 0/8, and ends at 8. Here sum starts equal to carry, so the
            // result is twice key5.
            while (carry != 0) {
                int next = sum ^ carry;
                carry = (carry & sum) << 1;
                sum = next;
            }
            // The character is the working value minus twice key5 minus the position. With doubled
            // key 10 at position 2, a working value of 50 becomes 38 before increment maps it
            // back.
            chars2[count2] = codec.increment(decoded - (sum + count2));
            count2 = (count2 | 1) + (count2 & 1);
        }
        String methodName0 = new String(chars2, 0, count2);
        // In the low 16 bits the two masks are exact bitwise complements, so (~s | ~m) & (s | m)
        // reduces there to s XOR m. Only those 16 bits survive the short cast.
        int seed3 = PcgRandom.nextInt();
        short key7 = (short) ((~seed3 | 0xffffcdad) & (seed3 | 0x3252));
        int[] chars3 = new int[11];
        CharCursor cursor3 = new CharCursor("");
        int count3 = 0;
        while (cursor3.hasNext()) {
            int code = cursor3.nextChar();
            IntCodec codec = IntCodec.select(code);
            int decoded = codec.decrement(code);
            // Unlike the loops that subtract, this one starts from key7 XOR the position and then
            // adds the working value into it with the carry loop. decoded is used up to zero in
            // the process.
            int sum = key7 ^ count3;
            while (decoded != 0) {
                int next = sum ^ decoded;
                decoded = (decoded & sum) << 1;
                sum = next;
            }
            chars3[count3] = codec.increment(sum);
            count3 = (count3 | 1) + (count3 & 1);
        }
        // methodName0 and fileName0 are reused as the method and file of frames 0 through 3.
        String fileName0 = new String(chars3, 0, count3);
        int seed4 = OffsetSource.value();
        int seed5 = OffsetSource.value();
        // Class.forName throws ClassNotFoundException if the decoded name does not resolve to a
        // loadable class. Like every reflective failure here, it propagates through the throws
        // Throwable clause.
        Class<?> frameClass0 = Class.forName(ShiftDecoder.decode("",
                (short) ((~seed4 | 0xffff9620) & (seed4 | 0x69df)), (short) (~seed5 & 0x377d | ~0x377d & seed5)));
        int seed6 = PcgRandom.nextInt();
        short key9 = (short) ((~seed6 | 0xffffa410) & (seed6 | 0x5bef));
        short key10 = (short) (PcgRandom.nextInt() ^ 0x5389);
        int[] chars4 = new int[16];
        CharCursor cursor4 = new CharCursor("");
        int count4 = 0;
        while (cursor4.hasNext()) {
            int code = cursor4.nextChar();
            IntCodec codec = IntCodec.select(code);
            // (a & b) + (a | b) equals a + b, because shared bits appear once in each term. For 6
            // and 3 it gives 2 + 7 = 9. The line therefore subtracts key9 plus the position, and
            // the next line adds key10.
            int shifted = codec.decrement(code) - ((key9 & count4) + (key9 | count4));
            chars4[count4] = codec.increment((shifted & key10) + (shifted | key10));
            count4++;
        }
        // Each of the three parameter types is found by name at run time, so the constructor
        // lookup further down depends on all three names resolving.
        Class<?> paramType1 = Class.forName(new String(chars4, 0, count4));
        int seed7 = MaskSource.value();
        short key11 = (short) (~seed7 & ~0x578f | 0x578f & seed7);
        int[] chars5 = new int[16];
        CharCursor cursor5 = new CharCursor("");
        int count5 = 0;
        while (cursor5.hasNext()) {
            int code = cursor5.nextChar();
            IntCodec codec = IntCodec.select(code);
            int decoded = codec.decrement(code);
            int carry = key11;
            int sum = carry;
            // sum starts equal to carry, so this first adder leaves 2 × key11. The second adder
            // brings it to 3 × key11.
            while (carry != 0) {
                int next = sum ^ carry;
                carry = (sum & carry) << 1;
                sum = next;
            }
            int addend = key11;
            while (addend != 0) {
                int next = sum ^ addend;
                addend = (sum & addend) << 1;
                sum = next;
            }
            // total is 3 × key11 plus the position, and the last adder adds the working value. For
            // key 4 at position 1 with working value 20, the result is 12 + 1 + 20 = 33.
            int total = (sum & count5) + (sum | count5);
            while (decoded != 0) {
                int next = total ^ decoded;
                decoded = (total & decoded) << 1;
                total = next;
            }
            chars5[count5] = codec.increment(total);
            count5++;
        }
        Class<?> paramType2 = Class.forName(new String(chars5, 0, count5));
        int seed8 = PcgRandom.nextInt();
        short key12 = (short) (~seed8 & 0x1f64 | ~0x1f64 & seed8);
        int[] chars6 = new int[16];
        CharCursor cursor6 = new CharCursor("");
        int count6 = 0;
        while (cursor6.hasNext()) {
            int code = cursor6.nextChar();
            IntCodec codec = IntCodec.select(code);
            int decoded = codec.decrement(code);
            // sum starts at 2 × key12 and the adder brings it to 3 × key12. The character is then
            // the working value minus that plus the position.
            int sum = key12 + key12;
            int carry = key12;
            while (carry != 0) {
                int next = sum ^ carry;
                carry = (sum & carry) << 1;
                sum = next;
            }
            chars6[count6] = codec.increment(decoded - ((sum & count6) + (sum | count6)));
            count6 = (count6 | 1) + (count6 & 1);
        }
        // getConstructor needs an exact match of this four-element shape: three resolved classes
        // followed by the primitive int. The int argument in args0 is autoboxed to Integer, and
        // newInstance unboxes it.
        Class<?>[] paramTypes0 = {paramType1, paramType2, Class.forName(new String(chars6, 0, count6)), int.class};
        Object[] args0 = {declaringClass0, methodName0, fileName0, 1};
        // getConstructor finds only public constructors and throws NoSuchMethodException when none
        // has exactly these parameter types.
        Constructor<?> constructor0 = frameClass0.getConstructor(paramTypes0);
        Object instance0;
        try {
            // setAccessible runs before newInstance on every frame. A refusal surfaces as an
            // exception that this try does not catch.
            constructor0.setAccessible(true);
            instance0 = constructor0.newInstance(args0);
        } catch (InvocationTargetException ex) {
            // Rethrowing the cause surfaces the constructor's own exception rather than the
            // reflective wrapper. IllegalAccessException, InstantiationException and
            // IllegalArgumentException are not caught and propagate unchanged.
            throw ex.getCause();
        }
        // The cast assumes the resolved class produces a StackTraceElement. Any other instance
        // ends the method with ClassCastException before the exception is returned.
        StackTraceElement frame0 = (StackTraceElement) instance0;
        short key13 = (short) (MaskSource.value() ^ 0xffffce32);
        int[] chars7 = new int[27];
        CharCursor cursor7 = new CharCursor("");
        int count7 = 0;
        while (cursor7.hasNext()) {
            int code = cursor7.nextChar();
            IntCodec codec = IntCodec.select(code);
            int decoded = codec.decrement(code);
            // sum starts at 2 × key13 and gains the position through the carry loop. The character
            // is that sum plus the working value, computed with the (a & b) + (a | b) addition
            // identity.
            int sum = key13 + key13;
            int carry = count7;
            while (carry != 0) {
                int next = sum ^ carry;
                carry = (sum & carry) << 1;
                sum = next;
            }
            chars7[count7] = codec.increment((sum & decoded) + (sum | decoded));
            count7++;
        }
        Class<?> frameClass1 = Class.forName(new String(chars7, 0, count7));
        int seed9 = ShiftSource.value();
        // XorDecoder takes the encoded text and a single short key. Its result is used directly as
        // a class name, with no intermediate buffer.
        Class<?> paramType4 = Class.forName(XorDecoder.decode("",
                (short) ((~seed9 | 0xffffc0b6) & (seed9 | 0x3f49))));
        int seed10 = MaskSource.value();
        short key14 = (short) ((~seed10 | 0x4608) & (seed10 | 0xffffb9f7));
        int[] chars8 = new int[16];
        CharCursor cursor8 = new CharCursor("");
        int count8 = 0;
        while (cursor8.hasNext()) {
            int code = cursor8.nextChar();
            IntCodec codec = IntCodec.select(code);
            // + binds tighter than ^, so the subtracted amount is the table entry XOR (key14 +
            // position). The modulo wraps the table index: with a four-entry table, position 6
            // reads entry 2. An empty table would throw ArithmeticException.
            chars8[count8] = codec.increment(codec.decrement(code) - (KeyTable.values[count8 % KeyTable.values.length] ^ key14 + count8));
            count8++;
        }
        Class<?> paramType5 = Class.forName(new String(chars8, 0, count8));
        int seed11 = MaskSource.value();
        short key15 = (short) (~seed11 & ~0x70ef | 0x70ef & seed11);
        int seed12 = MaskSource.value();
        short key16 = (short) ((~seed12 | 0x683a) & (seed12 | 0xffff97c5));
        int[] chars9 = new int[16];
        CharCursor cursor9 = new CharCursor("");
        while (cursor9.hasNext()) {
            int code = cursor9.nextChar();
            IntCodec codec = IntCodec.select(code);
            int decoded = codec.decrement(code);
            // The mix is the position times key16, XORed with key15. The expression ~p & k | ~k &
            // p is exactly p XOR k. At position 0 the product is 0, so the mix is key15 alone.
            int product = count9 * key16;
            chars9[count9] = codec.increment(decoded - (~product & key15 | ~key15 & product));
            count9++;
        }
        Class<?>[] paramTypes1 = {paramType4, paramType5, Class.forName(new String(chars9, 0, count9)), int.class};
        // args1 repeats the four values of args0, including line number 1. Whatever distinguishes
        // frame1 from frame0 comes from frameClass1 and the constructor it supplies.
        Object[] args1 = {declaringClass0, methodName0, fileName0, 1};
        Constructor<?> constructor1 = frameClass1.getConstructor(paramTypes1);
        Object instance1;
        try {
            constructor1.setAccessible(true);
            instance1 = constructor1.newInstance(args1);
        } catch (InvocationTargetException ex) {
            throw ex.getCause();
        }
        StackTraceElement frame1 = (StackTraceElement) instance1;
        short key17 = (short) (SaltSource.value() ^ 0xffffc437);
        int seed13 = SaltSource.value();
        short key18 = (short) ((~seed13 | 0x365a) & (seed13 | 0xffffc9a5));
        int[] chars10 = new int[42];
        CharCursor cursor10 = new CharCursor("");
        int count10 = 0;
        while (cursor10.hasNext()) {
            int code = cursor10.nextChar();
            IntCodec codec = IntCodec.select(code);
            // By precedence, the subtracted amount is the table entry XOR (position × key18 +
            // key17). int multiplication wraps silently on overflow, and then only the low bits
            // matter after increment.
            chars10[count10] = codec.increment(codec.decrement(code) - (KeyTable.values[count10 % KeyTable.values.length] ^ count10 * key18 + key17));
            // Adding 1 through the carry loop increments count10 after the slot is written, so
            // each store uses the current position.
            int carry = 1;
            while (carry != 0) {
                int next = count10 ^ carry;
                carry = (count10 & carry) << 1;
                count10 = next;
            }
        }
        String declaringClass2 = new String(chars10, 0, count10);
        int seed14 = PadSource.value();
        short key20 = (short) ((~seed14 | 0xffffec08) & (seed14 | 0x13f7));
        int seed15 = PadSource.value();
        short key21 = (short) ((~seed15 | 0xffffe086) & (seed15 | 0x1f79));
        int[] chars11 = new int[27];
        CharCursor cursor11 = new CharCursor("");
        int count11 = 0;
        while (cursor11.hasNext()) {
            int code = cursor11.nextChar();
            IntCodec codec = IntCodec.select(code);
            int decoded = codec.decrement(code);
            int product = count11 * key21;
            // The starting sum is position × key21 XOR key20. The carry loop then adds the working
            // value, so position 0 yields key20 plus the working value.
            int sum = ~product & key20 | ~key20 & product;
            while (decoded != 0) {
                int next = sum ^ decoded;
                decoded = (decoded & sum) << 1;
                sum = next;
            }
            chars11[count11] = codec.increment(sum);
            count11++;
        }
        Class<?> frameClass2 = Class.forName(new String(chars11, 0, count11));
        int seed16 = PcgRandom.nextInt();
        short key22 = (short) (~seed16 & 0x29de | ~0x29de & seed16);
        int seed17 = PcgRandom.nextInt();
        short key23 = (short) ((~seed17 | 0xffffffd1) & (seed17 | 0x2e));
        int[] chars12 = new int[16];
        CharCursor cursor12 = new CharCursor("");
        int count12 = 0;
        while (cursor12.hasNext()) {
            int code = cursor12.nextChar();
            IntCodec codec = IntCodec.select(code);
            int decoded = codec.decrement(code);
            short tableKey = KeyTable.values[count12 % KeyTable.values.length];
            // offset is 2 × key22 plus position × key23 in int arithmetic. It is then XORed with
            // the cycled table entry and added to the working value.
            int offset = key22 + key22 + count12 * key23;
            int mixed = ~offset & tableKey | ~tableKey & offset;
            chars12[count12] = codec.increment((mixed & decoded) + (mixed | decoded));
            count12 = (count12 | 1) + (count12 & 1);
        }
        Class<?> paramType7 = Class.forName(new String(chars12, 0, count12));
        // OffsetDecoder receives one short key derived from PadSource. Its string result names the
        // second parameter type of frame 2.
        Class<?> paramType8 = Class.forName(OffsetDecoder.decode("", (short) (PadSource.value() ^ 0x309e)));
        int seed18 = MaskSource.value();
        short key24 = (short) ((~seed18 | 0x2894) & (seed18 | 0xffffd76b));
        int seed19 = MaskSource.value();
        short key25 = (short) (~seed19 & ~0x33b5 | 0x33b5 & seed19);
        int[] chars13 = new int[16];
        CharCursor cursor13 = new CharCursor("");
        int count13 = 0;
        while (cursor13.hasNext()) {
            int code = cursor13.nextChar();
            IntCodec codec = IntCodec.select(code);
            int decoded = codec.decrement(code);
            // The character is the working value plus key24 plus the position plus key25. All
            // three additions use the (a & b) + (a | b) identity.
            int offset = (key24 & count13) + (key24 | count13);
            int sum = (offset & decoded) + (offset | decoded);
            chars13[count13] = codec.increment((sum & key25) + (sum | key25));
            int carry = 1;
            while (carry != 0) {
                int next = count13 ^ carry;
                carry = (count13 & carry) << 1;
                count13 = next;
            }
        }
        Class<?>[] paramTypes2 = {paramType7, paramType8, Class.forName(new String(chars13, 0, count13)), int.class};
        // Frame 2 gets its own declaring class but keeps methodName0 and fileName0, with line
        // number 2.
        Object[] args2 = {declaringClass2, methodName0, fileName0, 2};
        Constructor<?> constructor2 = frameClass2.getConstructor(paramTypes2);
        Object instance2;
        try {
            constructor2.setAccessible(true);
            instance2 = constructor2.newInstance(args2);
        } catch (InvocationTargetException ex) {
            throw ex.getCause();
        }
        StackTraceElement frame2 = (StackTraceElement) instance2;
        int seed20 = ShiftSource.value();
        // TableDecoder.decodeText yields the declaring class name for frame 3 as plain text.
        // decodeClassName, used elsewhere, yields names that are passed straight to Class.forName.
        String declaringClass3 = TableDecoder.decodeText("",
                (short) (~seed20 & 0x3284 | ~0x3284 & seed20));
        int seed21 = BiasSource.value();
        short key27 = (short) ((~seed21 | 0xffffe517) & (seed21 | 0x1ae8));
        int seed22 = BiasSource.value();
        short key28 = (short) (~seed22 & 0x64ae | ~0x64ae & seed22);
        int[] chars14 = new int[27];
        CharCursor cursor14 = new CharCursor("");
        int count14 = 0;
        while (cursor14.hasNext()) {
            int code = cursor14.nextChar();
            IntCodec codec = IntCodec.select(code);
            int decoded = codec.decrement(code);
            int sum = key27 + count14;
            while (decoded != 0) {
                int next = sum ^ decoded;
                decoded = (decoded & sum) << 1;
                sum = next;
            }
            // carry is set to 1 before the slot is written, but the increment loop runs only
            // afterwards. The store therefore uses the current position, and count14 advances by
            // exactly one.
            int carry = 1;
            // The slot gets (key27 + position + working value) minus key28. With 7, 2, 40 and 5
            // that is 44.
            chars14[count14] = codec.increment(sum - key28);
            while (carry != 0) {
                int next = count14 ^ carry;
                carry = (count14 & carry) << 1;
                count14 = next;
            }
        }
        Class<?> frameClass3 = Class.forName(new String(chars14, 0, count14));
        short key29 = (short) (ShiftSource.value() ^ 0x319c);
        int[] chars15 = new int[16];
        CharCursor cursor15 = new CharCursor("");
        int count15 = 0;
        while (cursor15.hasNext()) {
            int code = cursor15.nextChar();
            IntCodec codec = IntCodec.select(code);
            chars15[count15] = codec.increment(codec.decrement(code) - (key29 + count15));
            count15 = (count15 | 1) + (count15 & 1);
        }
        Class<?> paramType10 = Class.forName(new String(chars15, 0, count15));
        int seed23 = PcgRandom.nextInt();
        Class<?> paramType11 = Class.forName(TableDecoder.decodeClassName("", (short) ((~seed23 | 0xffffce93) & (seed23 | 0x316c))));
        short key30 = (short) (SaltSource.value() ^ 0xffffd8a5);
        int[] chars16 = new int[16];
        CharCursor cursor16 = new CharCursor("");
        int count16 = 0;
        while (cursor16.hasNext()) {
            int code = cursor16.nextChar();
            IntCodec codec = IntCodec.select(code);
            // (k | c) & (~c | ~k) equals k XOR c, so the character is the working value plus key30
            // XOR the position. For key 6 at position 3 that adds 5.
            chars16[count16] = codec.increment(((key30 | count16) & (~count16 | ~key30)) + codec.decrement(code));
            count16++;
        }
        Class<?>[] paramTypes3 = {paramType10, paramType11, Class.forName(new String(chars16, 0, count16)), int.class};
        // Frame 3 uses declaringClass3 with the shared method and file names and line number 3.
        Object[] args3 = {declaringClass3, methodName0, fileName0, 3};
        Constructor<?> constructor3 = frameClass3.getConstructor(paramTypes3);
        Object instance3;
        try {
            constructor3.setAccessible(true);
            instance3 = constructor3.newInstance(args3);
        } catch (InvocationTargetException ex) {
            throw ex.getCause();
        }
        StackTraceElement frame3 = (StackTraceElement) instance3;
        int seed24 = PadSource.value();
        int seed25 = PadSource.value();
        String declaringClass4 = ShiftDecoder.decode("",
                (short) ((~seed24 | 0xffffcf90) & (seed24 | 0x306f)), (short) (~seed25 & 0x6271 | ~0x6271 & seed25));
        int seed26 = PcgRandom.nextInt();
        short key32 = (short) (~seed26 & 0x4c7 | ~0x4c7 & seed26);
        int seed27 = PcgRandom.nextInt();
        short key33 = (short) ((~seed27 | 0xffff81df) & (seed27 | 0x7e20));
        int[] chars17 = new int[18];
        CharCursor cursor17 = new CharCursor("");
        int count17 = 0;
        while (cursor17.hasNext()) {
            int code = cursor17.nextChar();
            IntCodec codec = IntCodec.select(code);
            // The working value first loses key32 plus the position, then gains key33 through the
            // carry loop. The net shift is key33 − key32 − position.
            int sum = codec.decrement(code) - (key32 + count17);
            int carry = key33;
            while (carry != 0) {
                int next = sum ^ carry;
                carry = (sum & carry) << 1;
                sum = next;
            }
            chars17[count17] = codec.increment(sum);
            count17 = (count17 | 1) + (count17 & 1);
        }
        String methodName4 = new String(chars17, 0, count17);
        short key35 = (short) (BiasSource.value() ^ 0x72dc);
        int[] chars18 = new int[12];
        CharCursor cursor18 = new CharCursor("");
        int count18 = 0;
        while (cursor18.hasNext()) {
            int code = cursor18.nextChar();
            IntCodec codec = IntCodec.select(code);
            int decoded = codec.decrement(code);
            // sum becomes 3 × key35, then gains the position, then the working value. Three
            // successive carry-loop additions take the place of one expression.
            int sum = key35 + key35;
            int carry = key35;
            while (carry != 0) {
                int next = sum ^ carry;
                carry = (sum & carry) << 1;
                sum = next;
            }
            int offset = count18;
            while (offset != 0) {
                int next = sum ^ offset;
                offset = (sum & offset) << 1;
                sum = next;
            }
            while (decoded != 0) {
                int next = sum ^ decoded;
                decoded = (decoded & sum) << 1;
                sum = next;
            }
            chars18[count18] = codec.increment(sum);
            count18++;
        }
        // fileName4 and declaringClass4 are shared by frames 4, 5 and 6. Each of those frames has
        // its own method name.
        String fileName4 = new String(chars18, 0, count18);
        int seed28 = PcgRandom.nextInt();
        short key37 = (short) (~seed28 & 0x739b | ~0x739b & seed28);
        int[] chars19 = new int[27];
        CharCursor cursor19 = new CharCursor("");
        int count19 = 0;
        while (cursor19.hasNext()) {
            int code = cursor19.nextChar();
            IntCodec codec = IntCodec.select(code);
            int decoded = codec.decrement(code);
            int carry = key37;
            int sum = carry;
            while (carry != 0) {
                int next = sum ^ carry;
                carry = (sum & carry) << 1;
                sum = next;
            }
            // sum is 2 × key37, and (sum & k) + (sum | k) adds key37 once more. The subtracted
            // amount is 3 × key37 plus the position.
            chars19[count19] = codec.increment(decoded - ((sum & key37) + (sum | key37) + count19));
            count19++;
        }
        Class<?> frameClass4 = Class.forName(new String(chars19, 0, count19));
        int seed29 = PcgRandom.nextInt();
        short key38 = (short) ((~seed29 | 0xffff9a7a) & (seed29 | 0x6585));
        int[] chars20 = new int[16];
        CharCursor cursor20 = new CharCursor("");
        int count20 = 0;
        while (cursor20.hasNext()) {
            int code = cursor20.nextChar();
            IntCodec codec = IntCodec.select(code);
            int decoded = codec.decrement(code);
            int carry = key38;
            int sum = carry;
            while (carry != 0) {
                int next = sum ^ carry;
                carry = (sum & carry) << 1;
                sum = next;
            }
            int offset = count20;
            while (offset != 0) {
                int next = sum ^ offset;
                offset = (sum & offset) << 1;
                sum = next;
            }
            // The character is key38 plus the position plus the working value. The first two are
            // joined by the carry loops and the last by +.
            chars20[count20] = codec.increment(sum + decoded);
            count20 = (count20 | 1) + (count20 & 1);
        }
        Class<?> paramType13 = Class.forName(new String(chars20, 0, count20));
        int seed30 = PcgRandom.nextInt();
        short key39 = (short) (~seed30 & 0x6df8 | ~0x6df8 & seed30);
        int[] chars21 = new int[16];
        CharCursor cursor21 = new CharCursor("");
        int count21 = 0;
        while (cursor21.hasNext()) {
            int code = cursor21.nextChar();
            IntCodec codec = IntCodec.select(code);
            chars21[count21] = codec.increment(codec.decrement(code) - ((key39 | count21) & (~count21 | ~key39)));
            // (c & 1) + (c | 1) is the same increment with its terms swapped. For c = 6 it gives 0
            // + 7 = 7.
            count21 = (count21 & 1) + (count21 | 1);
        }
        Class<?> paramType14 = Class.forName(new String(chars21, 0, count21));
        int seed31 = ShiftSource.value();
        short key40 = (short) (~seed31 & 0x54cc | ~0x54cc & seed31);
        int[] chars22 = new int[16];
        CharCursor cursor22 = new CharCursor("");
        int count22 = 0;
        while (cursor22.hasNext()) {
            int code = cursor22.nextChar();
            IntCodec codec = IntCodec.select(code);
            int decoded = codec.decrement(code);
            short tableKey = KeyTable.values[count22 % KeyTable.values.length];
            // offset is key40 plus the position. The subtracted value is that offset XOR the
            // cycled table entry, because ~t & o | ~o & t equals t XOR o.
            int offset = (key40 & count22) + (key40 | count22);
            chars22[count22] = codec.increment(decoded - (~tableKey & offset | ~offset & tableKey));
            int carry = 1;
            while (carry != 0) {
                int next = count22 ^ carry;
                carry = (carry & count22) << 1;
                count22 = next;
            }
        }
        Class<?>[] paramTypes4 = {paramType13, paramType14, Class.forName(new String(chars22, 0, count22)), int.class};
        // Frame 4 switches to its own declaring class, method and file, with line number 5.
        Object[] args4 = {declaringClass4, methodName4, fileName4, 5};
        Constructor<?> constructor4 = frameClass4.getConstructor(paramTypes4);
        Object instance4;
        try {
            constructor4.setAccessible(true);
            instance4 = constructor4.newInstance(args4);
        } catch (InvocationTargetException ex) {
            throw ex.getCause();
        }
        StackTraceElement frame4 = (StackTraceElement) instance4;
        int seed32 = OffsetSource.value();
        short key41 = (short) (~seed32 & 0x5a56 | ~0x5a56 & seed32);
        int seed33 = OffsetSource.value();
        short key42 = (short) (~seed33 & 0xdfb | ~0xdfb & seed33);
        int[] chars23 = new int[25];
        CharCursor cursor23 = new CharCursor("");
        int count23 = 0;
        while (cursor23.hasNext()) {
            int code = cursor23.nextChar();
            IntCodec codec = IntCodec.select(code);
            int decoded = codec.decrement(code);
            int product = count23 * key42;
            // (~a | ~b) & (b | a) equals a XOR b. The subtracted value is key41 XOR (position ×
            // key42), which at position 0 is key41 alone.
            chars23[count23] = codec.increment(decoded - ((~key41 | ~product) & (product | key41)));
            int carry = 1;
            while (carry != 0) {
                int next = count23 ^ carry;
                carry = (carry & count23) << 1;
                count23 = next;
            }
        }
        String methodName5 = new String(chars23, 0, count23);
        int seed34 = MaskSource.value();
        short key44 = (short) ((~seed34 | 0x36f2) & (seed34 | 0xffffc90d));
        int seed35 = MaskSource.value();
        short key45 = (short) ((~seed35 | 0x4889) & (seed35 | 0xffffb776));
        int[] chars24 = new int[27];
        CharCursor cursor24 = new CharCursor("");
        int count24 = 0;
        while (cursor24.hasNext()) {
            int code = cursor24.nextChar();
            IntCodec codec = IntCodec.select(code);
            int decoded = codec.decrement(code);
            short tableKey = KeyTable.values[count24 % KeyTable.values.length];
            int product = count24 * key45;
            // offset is position × key45 plus key44. The subtracted amount is that offset XOR the
            // table entry for the position.
            int offset = (product & key44) + (product | key44);
            chars24[count24] = codec.increment(decoded - ((tableKey | offset) & (~tableKey | ~offset)));
            int carry = 1;
            while (carry != 0) {
                int next = count24 ^ carry;
                carry = (count24 & carry) << 1;
                count24 = next;
            }
        }
        Class<?> frameClass5 = Class.forName(new String(chars24, 0, count24));
        int seed36 = SeedSource.value();
        short key46 = (short) (~seed36 & ~0x3f42 | 0x3f42 & seed36);
        int seed37 = SeedSource.value();
        short key47 = (short) ((~seed37 | 0x35ed) & (seed37 | 0xffffca12));
        int[] chars25 = new int[16];
        CharCursor cursor25 = new CharCursor("");
        int count25 = 0;
        while (cursor25.hasNext()) {
            int code = cursor25.nextChar();
            IntCodec codec = IntCodec.select(code);
            int decoded = codec.decrement(code);
            // * binds tighter than ^, so the starting sum is (position × key47) XOR key46. The
            // carry loop then adds the working value into it.
            int sum = count25 * key47 ^ key46;
            while (decoded != 0) {
                int next = sum ^ decoded;
                decoded = (decoded & sum) << 1;
                sum = next;
            }
            chars25[count25] = codec.increment(sum);
            count25 = (count25 | 1) + (count25 & 1);
        }
        Class<?> paramType16 = Class.forName(new String(chars25, 0, count25));
        int seed38 = PadSource.value();
        short key48 = (short) ((~seed38 | 0xffffa8bb) & (seed38 | 0x5744));
        short key49 = (short) (PadSource.value() ^ 0x857);
        int[] chars26 = new int[16];
        CharCursor cursor26 = new CharCursor("");
        int count26 = 0;
        while (cursor26.hasNext()) {
            int code = cursor26.nextChar();
            IntCodec codec = IntCodec.select(code);
            int decoded = codec.decrement(code);
            short tableKey = KeyTable.values[count26 % KeyTable.values.length];
            // sum starts at 2 × key48 and gains position × key49 through the carry loop. It is
            // then XORed with the table entry and added to the working value.
            int sum = key48 + key48;
            int product = count26 * key49;
            while (product != 0) {
                int next = sum ^ product;
                product = (sum & product) << 1;
                sum = next;
            }
            int mixed = tableKey ^ sum;
            chars26[count26] = codec.increment((mixed & decoded) + (mixed | decoded));
            int carry = 1;
            while (carry != 0) {
                int next = count26 ^ carry;
                carry = (carry & count26) << 1;
                count26 = next;
            }
        }
        Class<?> paramType17 = Class.forName(new String(chars26, 0, count26));
        short key50 = (short) (PadSource.value() ^ 0x741d);
        int[] chars27 = new int[16];
        CharCursor cursor27 = new CharCursor("");
        int count27 = 0;
        while (cursor27.hasNext()) {
            int code = cursor27.nextChar();
            IntCodec codec = IntCodec.select(code);
            int decoded = codec.decrement(code);
            short tableKey = KeyTable.values[count27 % KeyTable.values.length];
            int sum = key50 + key50;
            int offset = count27;
            while (offset != 0) {
                int next = sum ^ offset;
                offset = (sum & offset) << 1;
                sum = next;
            }
            // ~s & t | s & ~t is s XOR t. The table entry is mixed with 2 × key50 plus the
            // position before the mix is added to the working value.
            int mixed = ~sum & tableKey | sum & ~tableKey;
            chars27[count27] = codec.increment((mixed & decoded) + (mixed | decoded));
            count27 = (count27 & 1) + (count27 | 1);
        }
        Class<?>[] paramTypes5 = {paramType16, paramType17, Class.forName(new String(chars27, 0, count27)), int.class};
        // Frame 5 keeps declaringClass4 and fileName4, takes methodName5, and uses line number 8.
        Object[] args5 = {declaringClass4, methodName5, fileName4, 8};
        Constructor<?> constructor5 = frameClass5.getConstructor(paramTypes5);
        Object instance5;
        try {
            constructor5.setAccessible(true);
            instance5 = constructor5.newInstance(args5);
        } catch (InvocationTargetException ex) {
            throw ex.getCause();
        }
        StackTraceElement frame5 = (StackTraceElement) instance5;
        short key51 = (short) (PcgRandom.nextInt() ^ 0x55e8);
        int seed39 = PcgRandom.nextInt();
        // SplitKeyDecoder receives the encoded text and two short keys, one computed directly and
        // one from seed39.
        String methodName6 = SplitKeyDecoder.decode("", key51, (short) (~seed39 & 0xa2 | ~0xa2 & seed39));
        int seed40 = MaskSource.value();
        short key53 = (short) (~seed40 & ~0x2414 | 0x2414 & seed40);
        int[] chars28 = new int[27];
        CharCursor cursor28 = new CharCursor("");
        int count28 = 0;
        while (cursor28.hasNext()) {
            int code = cursor28.nextChar();
            IntCodec codec = IntCodec.select(code);
            // This loop only adds: the character is key53 plus the position plus the working
            // value.
            chars28[count28] = codec.increment(key53 + count28 + codec.decrement(code));
            int carry = 1;
            while (carry != 0) {
                int next = count28 ^ carry;
                carry = (count28 & carry) << 1;
                count28 = next;
            }
        }
        Class<?> frameClass6 = Class.forName(new String(chars28, 0, count28));
        int seed41 = BiasSource.value();
        short key54 = (short) ((~seed41 | 0xffffefd3) & (seed41 | 0x102c));
        int seed42 = BiasSource.value();
        short key55 = (short) ((~seed42 | 0xffff8149) & (seed42 | 0x7eb6));
        int[] chars29 = new int[16];
        CharCursor cursor29 = new CharCursor("");
        int count29 = 0;
        while (cursor29.hasNext()) {
            int code = cursor29.nextChar();
            IntCodec codec = IntCodec.select(code);
            int decoded = codec.decrement(code);
            int offset = (key54 & count29) + (key54 | count29);
            // The character is (key54 + position) + working value − key55. For 3, 2, 30 and 4 that
            // gives 31.
            chars29[count29] = codec.increment((offset & decoded) + (offset | decoded) - key55);
            count29 = (count29 | 1) + (count29 & 1);
        }
        Class<?> paramType19 = Class.forName(new String(chars29, 0, count29));
        int seed43 = OffsetSource.value();
        short key56 = (short) (~seed43 & 0x2033 | ~0x2033 & seed43);
        int[] chars30 = new int[16];
        CharCursor cursor30 = new CharCursor("");
        int count30 = 0;
        while (cursor30.hasNext()) {
            int code = cursor30.nextChar();
            IntCodec codec = IntCodec.select(code);
            int decoded = codec.decrement(code);
            int sum = key56;
            int offset = count30;
            while (offset != 0) {
                int next = sum ^ offset;
                offset = (sum & offset) << 1;
                sum = next;
            }
            // sum is key56 plus the position, added with the carry loop and then subtracted from
            // the working value.
            chars30[count30] = codec.increment(decoded - sum);
            count30++;
        }
        Class<?> paramType20 = Class.forName(new String(chars30, 0, count30));
        int seed44 = PadSource.value();
        // The third parameter type of frame 6 comes straight from TableDecoder.decodeClassName
        // with no intermediate buffer.
        Class<?>[] paramTypes6 = {paramType19, paramType20,
                Class.forName(TableDecoder.decodeClassName("", (short) (~seed44 & 0x6165 | ~0x6165 & seed44))),
                int.class};
        // Frame 6 uses line number 13. From frame 2 onward, each line number is the sum of the
        // previous two.
        Object[] args6 = {declaringClass4, methodName6, fileName4, 13};
        Constructor<?> constructor6 = frameClass6.getConstructor(paramTypes6);
        Object instance6;
        try {
            constructor6.setAccessible(true);
            instance6 = constructor6.newInstance(args6);
        } catch (InvocationTargetException ex) {
            throw ex.getCause();
        }
        StackTraceElement frame6 = (StackTraceElement) instance6;
        int seed45 = PadSource.value();
        // fileName7 comes from MaskDecoder with one key. It is used only by frame 7.
        String fileName7 = MaskDecoder.decode("", (short) (~seed45 & 0x2563 | ~0x2563 & seed45));
        int seed46 = SaltSource.value();
        short key58 = (short) ((~seed46 | 0x6a88) & (seed46 | 0xffff9577));
        int seed47 = SaltSource.value();
        short key59 = (short) ((~seed47 | 0x67d9) & (seed47 | 0xffff9826));
        int[] chars31 = new int[20];
        CharCursor cursor31 = new CharCursor("");
        int count31 = 0;
        while (cursor31.hasNext()) {
            int code = cursor31.nextChar();
            IntCodec codec = IntCodec.select(code);
            int decoded = codec.decrement(code);
            int sum = key58;
            int offset = count31;
            while (offset != 0) {
                int next = sum ^ offset;
                offset = (sum & offset) << 1;
                sum = next;
            }
            int carry = 1;
            // The character is the working value minus (key58 + position) minus key59. The carry
            // initialised just above advances count31 only after the store.
            chars31[count31] = codec.increment(decoded - sum - key59);
            while (carry != 0) {
                int next = count31 ^ carry;
                carry = (count31 & carry) << 1;
                count31 = next;
            }
        }
        String declaringClass7 = new String(chars31, 0, count31);
        short key61 = (short) (SeedSource.value() ^ 0xffff9f62);
        int seed48 = SeedSource.value();
        short key62 = (short) ((~seed48 | 0x49e6) & (seed48 | 0xffffb619));
        int[] chars32 = new int[13];
        CharCursor cursor32 = new CharCursor("");
        int count32 = 0;
        while (cursor32.hasNext()) {
            int code = cursor32.nextChar();
            IntCodec codec = IntCodec.select(code);
            // The shift is −(key61 + position) + key62. At position 0 it is simply key62 − key61.
            chars32[count32] = codec.increment(codec.decrement(code) - ((key61 & count32) + (key61 | count32)) + key62);
            count32 = (count32 | 1) + (count32 & 1);
        }
        String methodName7 = new String(chars32, 0, count32);
        short key64 = (short) (ShiftSource.value() ^ 0x18f2);
        int[] chars33 = new int[27];
        CharCursor cursor33 = new CharCursor("");
        int count33 = 0;
        while (cursor33.hasNext()) {
            int code = cursor33.nextChar();
            IntCodec codec = IntCodec.select(code);
            int decoded = codec.decrement(code);
            int doubled = key64 + key64;
            // doubled is 2 × key64, so offset is 3 × key64 plus the position. It is then added to
            // the working value.
            int offset = (doubled & key64) + (doubled | key64) + count33;
            chars33[count33] = codec.increment((offset & decoded) + (offset | decoded));
            count33++;
        }
        Class<?> frameClass7 = Class.forName(new String(chars33, 0, count33));
        int seed49 = SaltSource.value();
        short key65 = (short) ((~seed49 | 0x6ef8) & (seed49 | 0xffff9107));
        int[] chars34 = new int[16];
        CharCursor cursor34 = new CharCursor("");
        int count34 = 0;
        while (cursor34.hasNext()) {
            int code = cursor34.nextChar();
            IntCodec codec = IntCodec.select(code);
            int decoded = codec.decrement(code);
            int sum = key65 + key65;
            int carry = key65;
            while (carry != 0) {
                int next = sum ^ carry;
                carry = (sum & carry) << 1;
                sum = next;
            }
            // As in the chars6 loop, sum reaches 3 × key65, and the character is the working value
            // minus that plus the position.
            chars34[count34] = codec.increment(decoded - ((sum & count34) + (sum | count34)));
            count34++;
        }
        Class<?> paramType22 = Class.forName(new String(chars34, 0, count34));
        int seed50 = ShiftSource.value();
        short key66 = (short) (~seed50 & 0x362d | ~0x362d & seed50);
        int[] chars35 = new int[16];
        CharCursor cursor35 = new CharCursor("");
        int count35 = 0;
        while (cursor35.hasNext()) {
            int code = cursor35.nextChar();
            IntCodec codec = IntCodec.select(code);
            int decoded = codec.decrement(code);
            int carry = key66;
            int sum = carry;
            while (carry != 0) {
                int next = sum ^ carry;
                carry = (sum & carry) << 1;
                sum = next;
            }
            // step is the 1 added to count35 after the store. total gains the working value in
            // between.
            int step = 1;
            int total = (sum & count35) + (sum | count35);
            while (decoded != 0) {
                int next = total ^ decoded;
                decoded = (total & decoded) << 1;
                total = next;
            }
            chars35[count35] = codec.increment(total);
            while (step != 0) {
                int next = count35 ^ step;
                step = (step & count35) << 1;
                count35 = next;
            }
        }
        Class<?> paramType23 = Class.forName(new String(chars35, 0, count35));
        int seed51 = SaltSource.value();
        short key67 = (short) ((~seed51 | 0x6872) & (seed51 | 0xffff978d));
        int[] chars36 = new int[16];
        CharCursor cursor36 = new CharCursor("");
        int count36 = 0;
        while (cursor36.hasNext()) {
            int code = cursor36.nextChar();
            IntCodec codec = IntCodec.select(code);
            // Here the key is XORed with the position rather than added. For key 12 at position 5
            // the subtracted amount is 9.
            chars36[count36] = codec.increment(codec.decrement(code) - (key67 ^ count36));
            count36++;
        }
        Class<?>[] paramTypes7 = {paramType22, paramType23, Class.forName(new String(chars36, 0, count36)), int.class};
        // Frame 7 carries its own three names and line number 21.
        Object[] args7 = {declaringClass7, methodName7, fileName7, 21};
        Constructor<?> constructor7 = frameClass7.getConstructor(paramTypes7);
        Object instance7;
        try {
            constructor7.setAccessible(true);
            instance7 = constructor7.newInstance(args7);
        } catch (InvocationTargetException ex) {
            throw ex.getCause();
        }
        StackTraceElement frame7 = (StackTraceElement) instance7;
        int seed52 = SeedSource.value();
        short key68 = (short) ((~seed52 | 0x1e44) & (seed52 | 0xffffe1bb));
        int[] chars37 = new int[15];
        CharCursor cursor37 = new CharCursor("");
        int count37 = 0;
        while (cursor37.hasNext()) {
            int code = cursor37.nextChar();
            IntCodec codec = IntCodec.select(code);
            int decoded = codec.decrement(code);
            short tableKey = KeyTable.values[count37 % KeyTable.values.length];
            int offset = key68 + count37;
            // The subtracted amount is the cycled table entry XOR (key68 + position).
            chars37[count37] = codec.increment(decoded - ((~tableKey | ~offset) & (tableKey | offset)));
            count37 = (count37 | 1) + (count37 & 1);
        }
        String fileName8 = new String(chars37, 0, count37);
        short key70 = (short) (SaltSource.value() ^ 0xfffffabc);
        short key71 = (short) (SaltSource.value() ^ 0xffffd803);
        int[] chars38 = new int[27];
        CharCursor cursor38 = new CharCursor("");
        int count38 = 0;
        while (cursor38.hasNext()) {
            int code = cursor38.nextChar();
            IntCodec codec = IntCodec.select(code);
            // By precedence, the subtracted amount is (position × key71) XOR key70.
            chars38[count38] = codec.increment(codec.decrement(code) - (count38 * key71 ^ key70));
            count38++;
        }
        String declaringClass8 = new String(chars38, 0, count38);
        int seed53 = BiasSource.value();
        short key73 = (short) (~seed53 & 0x75f6 | ~0x75f6 & seed53);
        int seed54 = BiasSource.value();
        short key74 = (short) (~seed54 & 0x3a73 | ~0x3a73 & seed54);
        int[] chars39 = new int[20];
        CharCursor cursor39 = new CharCursor("");
        int count39 = 0;
        while (cursor39.hasNext()) {
            int code = cursor39.nextChar();
            IntCodec codec = IntCodec.select(code);
            int decoded = codec.decrement(code);
            short tableKey = KeyTable.values[count39 % KeyTable.values.length];
            int product = count39 * key74;
            // + binds tighter than ^, so the table entry is XORed with (position × key74 + key73).
            // The sum is written as (p & k) + (p | k).
            chars39[count39] = codec.increment(decoded - (tableKey ^ (product & key73) + (product | key73)));
            count39++;
        }
        String methodName8 = new String(chars39, 0, count39);
        int seed55 = SaltSource.value();
        // From here on, every class, parameter type and name comes from a helper decoder call.
        // Each call receives the encoded text and one or two short keys, derived from a source
        // value and a constant in the same ways as above.
        Class<?> frameClass8 = Class.forName(StrideDecoder.decode("",
                (short) (~seed55 & ~0x7bb5 | 0x7bb5 & seed55), (short) (SaltSource.value() ^ 0xffff9c0f)));
        int seed56 = SaltSource.value();
        int seed57 = SaltSource.value();
        Class<?> paramType25 = Class.forName(StepDecoder.decode("",
                (short) (~seed56 & ~0x6119 | 0x6119 & seed56), (short) ((~seed57 | 0x1394) & (seed57 | 0xffffec6b))));
        Class<?> paramType26 = Class.forName(OffsetDecoder.decode("", (short) (SaltSource.value() ^ 0xffffe0cd)));
        int seed58 = PadSource.value();
        int seed59 = PadSource.value();
        Class<?>[] paramTypes8 = {paramType25, paramType26,
                Class.forName(SplitKeyDecoder.decode("", (short) (~seed58 & 0x6058 | ~0x6058 & seed58),
                (short) (~seed59 & 0x42c2 | ~0x42c2 & seed59))), int.class};
        // Frame 8 uses its own three names and line number 34.
        Object[] args8 = {declaringClass8, methodName8, fileName8, 34};
        Constructor<?> constructor8 = frameClass8.getConstructor(paramTypes8);
        Object instance8;
        try {
            constructor8.setAccessible(true);
            instance8 = constructor8.newInstance(args8);
        } catch (InvocationTargetException ex) {
            throw ex.getCause();
        }
        StackTraceElement frame8 = (StackTraceElement) instance8;
        int seed60 = BiasSource.value();
        // declaringClass9 and fileName9 are set up here and reused by frames 9 through 13 and by
        // the final frame.
        String declaringClass9 = TableDecoder.decodeText("",
                (short) ((~seed60 | 0xffff9995) & (seed60 | 0x666a)));
        int seed61 = PcgRandom.nextInt();
        int seed62 = PcgRandom.nextInt();
        String methodName9 = DualKeyDecoder.decode("", (short) ((~seed61 | 0xfffff724) & (seed61 | 0x8db)),
                (short) ((~seed62 | 0xffffcee6) & (seed62 | 0x3119)));
        int seed63 = SaltSource.value();
        String fileName9 = RotateDecoder.decode("", (short) (~seed63 & ~0x2a07 | 0x2a07 & seed63));
        Class<?> frameClass9 = Class.forName(TableDecoder.decodeClassName("",
                (short) (SeedSource.value() ^ 0xffffd63b)));
        int seed64 = MaskSource.value();
        Class<?> paramType28 = Class.forName(MaskDecoder.decode("", (short) ((~seed64 | 0xdb0) & (seed64 | 0xfffff24f))));
        int seed65 = SaltSource.value();
        Class<?> paramType29 = Class.forName(ShiftDecoder.decode("", (short) (~seed65 & ~0x38cf | 0x38cf & seed65),
                (short) (SaltSource.value() ^ 0xffffb40e)));
        int seed66 = ShiftSource.value();
        int seed67 = ShiftSource.value();
        Class<?>[] paramTypes9 = {paramType28, paramType29,
                Class.forName(ChainDecoder.decode("", (short) ((~seed66 | 0xffffc3fd) & (seed66 | 0x3c02)),
                (short) ((~seed67 | 0xffff8b95) & (seed67 | 0x746a)))), int.class};
        // Frame 9 uses line number 55.
        Object[] args9 = {declaringClass9, methodName9, fileName9, 55};
        Constructor<?> constructor9 = frameClass9.getConstructor(paramTypes9);
        Object instance9;
        try {
            constructor9.setAccessible(true);
            instance9 = constructor9.newInstance(args9);
        } catch (InvocationTargetException ex) {
            throw ex.getCause();
        }
        StackTraceElement frame9 = (StackTraceElement) instance9;
        // Frames 10 through 13 each decode only a new method name and new class names. They share
        // the declaring class and file of frame 9.
        String methodName10 = SumDecoder.decode("", (short) (PadSource.value() ^ 0x3b55));
        int seed68 = ShiftSource.value();
        Class<?> frameClass10 = Class.forName(BlockDecoder.decode("",
                (short) (~seed68 & 0x34f8 | ~0x34f8 & seed68)));
        int seed69 = MaskSource.value();
        Class<?>[] paramTypes10 = {Class.forName(FoldDecoder.decode("",
                (short) (~seed69 & ~0x1459 | 0x1459 & seed69))),
                Class.forName(XorDecoder.decode("", (short) (ShiftSource.value() ^ 0xc80))),
                Class.forName(WrapDecoder.decode("", (short) (OffsetSource.value() ^ 0x64a6))), int.class};
        // Frame 10 uses line number 89.
        Object[] args10 = {declaringClass9, methodName10, fileName9, 89};
        Constructor<?> constructor10 = frameClass10.getConstructor(paramTypes10);
        Object instance10;
        try {
            constructor10.setAccessible(true);
            instance10 = constructor10.newInstance(args10);
        } catch (InvocationTargetException ex) {
            throw ex.getCause();
        }
        StackTraceElement frame10 = (StackTraceElement) instance10;
        int seed70 = SaltSource.value();
        int seed71 = SaltSource.value();
        String methodName11 = MixDecoder.decode("",
                (short) (~seed70 & ~0x7ec6 | 0x7ec6 & seed70), (short) ((~seed71 | 0x5f3) & (seed71 | 0xfffffa0c)));
        int seed72 = SaltSource.value();
        int seed73 = SaltSource.value();
        Class<?> frameClass11 = Class.forName(PairDecoder.decode("",
                (short) (~seed72 & ~0x30d0 | 0x30d0 & seed72), (short) ((~seed73 | 0x5432) & (seed73 | 0xffffabcd))));
        int seed74 = OffsetSource.value();
        int seed75 = OffsetSource.value();
        Class<?> paramType32 = Class.forName(StrideDecoder.decode("", (short) (~seed74 & 0xe3e | ~0xe3e & seed74),
                (short) (~seed75 & 0xe2a | ~0xe2a & seed75)));
        int seed76 = PcgRandom.nextInt();
        int seed77 = PcgRandom.nextInt();
        Class<?> paramType33 = Class.forName(StepDecoder.decode("",
                (short) ((~seed76 | 0xffff803e) & (seed76 | 0x7fc1)), (short) (~seed77 & 0x68ca | ~0x68ca & seed77)));
        int seed78 = ShiftSource.value();
        Class<?>[] paramTypes11 = {paramType32, paramType33,
                Class.forName(OffsetDecoder.decode("", (short) (~seed78 & 0x5b5a | ~0x5b5a & seed78))),
                int.class};
        // Frame 11 uses line number 144.
        Object[] args11 = {declaringClass9, methodName11, fileName9, 144};
        Constructor<?> constructor11 = frameClass11.getConstructor(paramTypes11);
        Object instance11;
        try {
            constructor11.setAccessible(true);
            instance11 = constructor11.newInstance(args11);
        } catch (InvocationTargetException ex) {
            throw ex.getCause();
        }
        StackTraceElement frame11 = (StackTraceElement) instance11;
        int seed79 = SeedSource.value();
        int seed80 = SeedSource.value();
        String methodName12 = SplitKeyDecoder.decode("", (short) (~seed79 & ~0x2397 | 0x2397 & seed79),
                (short) ((~seed80 | 0x7c8f) & (seed80 | 0xffff8370)));
        int seed81 = BiasSource.value();
        Class<?> frameClass12 = Class.forName(TableDecoder.decodeText("",
                (short) (~seed81 & 0x1c0d | ~0x1c0d & seed81)));
        short key82 = (short) (SeedSource.value() ^ 0xfffffa16);
        int seed82 = SeedSource.value();
        Class<?> paramType35 = Class.forName(DualKeyDecoder.decode("", key82,
                (short) (~seed82 & ~0x1b37 | 0x1b37 & seed82)));
        int seed83 = PadSource.value();
        Class<?>[] paramTypes12 = {paramType35,
                Class.forName(RotateDecoder.decode("",
                (short) ((~seed83 | 0xffffac48) & (seed83 | 0x53b7)))),
                Class.forName(TableDecoder.decodeClassName("", (short) (OffsetSource.value() ^ 0x290f))), int.class};
        // Frame 12 uses line number 233.
        Object[] args12 = {declaringClass9, methodName12, fileName9, 233};
        Constructor<?> constructor12 = frameClass12.getConstructor(paramTypes12);
        Object instance12;
        try {
            constructor12.setAccessible(true);
            instance12 = constructor12.newInstance(args12);
        } catch (InvocationTargetException ex) {
            throw ex.getCause();
        }
        StackTraceElement frame12 = (StackTraceElement) instance12;
        String methodName13 = MaskDecoder.decode("", (short) (SeedSource.value() ^ 0xffffc81a));
        int seed84 = PcgRandom.nextInt();
        Class<?> frameClass13 = Class.forName(ShiftDecoder.decode("",
                (short) (~seed84 & 0x3897 | ~0x3897 & seed84), (short) (PcgRandom.nextInt() ^ 0x6a84)));
        int seed85 = SeedSource.value();
        int seed86 = SeedSource.value();
        Class<?> paramType37 = Class.forName(ChainDecoder.decode("", (short) (~seed85 & ~0x919 | 0x919 & seed85),
                (short) (~seed86 & ~0x22a9 | 0x22a9 & seed86)));
        int seed87 = MaskSource.value();
        Class<?> paramType38 = Class.forName(SumDecoder.decode("", (short) (~seed87 & ~0x2ece | 0x2ece & seed87)));
        int seed88 = ShiftSource.value();
        Class<?>[] paramTypes13 = {paramType37, paramType38,
                Class.forName(BlockDecoder.decode("", (short) ((~seed88 | 0xffff8270) & (seed88 | 0x7d8f)))),
                int.class};
        // Frame 13 uses line number 377.
        Object[] args13 = {declaringClass9, methodName13, fileName9, 377};
        Constructor<?> constructor13 = frameClass13.getConstructor(paramTypes13);
        Object instance13;
        try {
            constructor13.setAccessible(true);
            instance13 = constructor13.newInstance(args13);
        } catch (InvocationTargetException ex) {
            throw ex.getCause();
        }
        StackTraceElement frame13 = (StackTraceElement) instance13;
        int seed89 = PadSource.value();
        // Frame 14 decodes its own file, declaring class and method name, used by no other frame.
        String fileName14 = FoldDecoder.decode("", (short) ((~seed89 | 0xffff8d95) & (seed89 | 0x726a)));
        int seed90 = MaskSource.value();
        String declaringClass14 = XorDecoder.decode("", (short) ((~seed90 | 0x5251) & (seed90 | 0xffffadae)));
        String methodName14 = WrapDecoder.decode("", (short) (MaskSource.value() ^ 0xffff930c));
        short key87 = (short) (OffsetSource.value() ^ 0x26c8);
        int seed91 = OffsetSource.value();
        Class<?> frameClass14 = Class.forName(MixDecoder.decode("", key87,
                (short) ((~seed91 | 0xffff8596) & (seed91 | 0x7a69))));
        int seed92 = OffsetSource.value();
        int seed93 = OffsetSource.value();
        Class<?> paramType40 = Class.forName(PairDecoder.decode("", (short) (~seed92 & 0x199 | ~0x199 & seed92),
                (short) ((seed93 | 0x983) & (~seed93 | 0xfffff67c))));
        int seed94 = SeedSource.value();
        Class<?> paramType41 = Class.forName(StrideDecoder.decode("", (short) (~seed94 & ~0x3df3 | 0x3df3 & seed94),
                (short) (SeedSource.value() ^ 0xffffeba4)));
        int seed95 = MaskSource.value();
        int seed96 = MaskSource.value();
        Class<?>[] paramTypes14 = {paramType40, paramType41,
                Class.forName(StepDecoder.decode("", (short) ((~seed95 | 0x2c25) & (seed95 | 0xffffd3da)),
                (short) (0x3827 & seed96 | ~seed96 & ~0x3827))), int.class};
        // Frame 14 uses line number 610.
        Object[] args14 = {declaringClass14, methodName14, fileName14, 610};
        Constructor<?> constructor14 = frameClass14.getConstructor(paramTypes14);
        Object instance14;
        try {
            constructor14.setAccessible(true);
            instance14 = constructor14.newInstance(args14);
        } catch (InvocationTargetException ex) {
            throw ex.getCause();
        }
        StackTraceElement frame14 = (StackTraceElement) instance14;
        int seed97 = BiasSource.value();
        String fileName15 = OffsetDecoder.decode("", (short) (~seed97 & 0x2fef | ~0x2fef & seed97));
        int seed98 = MaskSource.value();
        String declaringClass15 = SplitKeyDecoder.decode("",
                (short) (~seed98 & ~0x3e88 | 0x3e88 & seed98), (short) (MaskSource.value() ^ 0xffff9230));
        int seed99 = OffsetSource.value();
        String methodName15 = TableDecoder.decodeText("", (short) (~seed99 & 0x15ce | ~0x15ce & seed99));
        Class<?> frameClass15 = Class.forName(DualKeyDecoder.decode("", (short) (SaltSource.value() ^ 0xffff944b),
                (short) (SaltSource.value() ^ 0xffff8531)));
        int seed100 = ShiftSource.value();
        Class<?> paramType43 = Class.forName(RotateDecoder.decode("", (short) ((~seed100 | 0xffff94a5) & (seed100 | 0x6b5a))));
        int seed101 = SaltSource.value();
        Class<?>[] paramTypes15 = {paramType43, Class.forName(TableDecoder.decodeClassName("", (short) (~seed101 & ~0x33c7 | 0x33c7 & seed101))),
                Class.forName(MaskDecoder.decode("", (short) (SaltSource.value() ^ 0xffffa2cb))), int.class};
        // Frame 15 uses its own three names and line number 987.
        Object[] args15 = {declaringClass15, methodName15, fileName15, 987};
        Constructor<?> constructor15 = frameClass15.getConstructor(paramTypes15);
        Object instance15;
        try {
            constructor15.setAccessible(true);
            instance15 = constructor15.newInstance(args15);
        } catch (InvocationTargetException ex) {
            throw ex.getCause();
        }
        StackTraceElement frame15 = (StackTraceElement) instance15;
        int seed102 = SaltSource.value();
        String methodName16 = ShiftDecoder.decode("", (short) (~seed102 & ~0x1f7a | 0x1f7a & seed102), (short) (SaltSource.value() ^ 0xffffd6b3));
        int seed103 = PadSource.value();
        Class<?> frameClass16 = Class.forName(ChainDecoder.decode("",
                (short) ((~seed103 | 0xffffed71) & (seed103 | 0x128e)), (short) (PadSource.value() ^ 0x1261)));
        int seed104 = BiasSource.value();
        Class<?> paramType45 = Class.forName(SumDecoder.decode("",
                (short) ((~seed104 | 0xffffc2dd) & (seed104 | 0x3d22))));
        int seed105 = SeedSource.value();
        Class<?> paramType46 = Class.forName(BlockDecoder.decode("", (short) (~seed105 & ~0xa7d | 0xa7d & seed105)));
        int seed106 = ShiftSource.value();
        Class<?>[] paramTypes16 = {paramType45, paramType46,
                Class.forName(FoldDecoder.decode("", (short) ((~seed106 | 0xffffbbb4) & (seed106 | 0x444b)))),
                int.class};
        // The last frame returns to declaringClass9 and fileName9 with line number 1597. Its
        // instance is cast inline where the array is built.
        Object[] args16 = {declaringClass9, methodName16, fileName9, 1597};
        Constructor<?> constructor16 = frameClass16.getConstructor(paramTypes16);
        Object instance16;
        try {
            constructor16.setAccessible(true);
            instance16 = constructor16.newInstance(args16);
        } catch (InvocationTargetException ex) {
            throw ex.getCause();
        }
        // The array order is the trace order, so frame0 becomes the top element and the last
        // instance the bottom.
        exception.setStackTrace(new StackTraceElement[]{frame0, frame1, frame2, frame3, frame4, frame5, frame6,
                frame7, frame8, frame9, frame10, frame11, frame12, frame13, frame14, frame15,
                (StackTraceElement) instance16});
        // The exception is returned, not thrown. The caller chooses whether to throw it, which the
        // RuntimeException return type allows without a throws clause of its own.
        return exception;
    }

    // Field access is selected by the operation code reduced against a runtime-derived modulus.
    private Object dispatch(int op, Object... args) {
        // The long XOR is cast to int, keeping its low 32 bits as the modulus. A zero modulus
        // would throw ArithmeticException. The modulus is recomputed from PcgRandom on every call,
        // so which case a given code reaches depends on what nextInt returns at that moment.
        // Java's % keeps the sign of op, so a negative remainder falls to default.
        switch (op % (int) (PcgRandom.nextInt() ^ 3910567416L)) {
            // Write cases read args[0] without checks. An empty args array throws
            // ArrayIndexOutOfBoundsException, and a value of the wrong type throws
            // ClassCastException. Each write case returns null.
            case 6:
                sha = (String) args[0];
                return null;
            // Read cases ignore args and return the current field value, which may be null.
            case 3:
                return sha;
            case 1:
                return location;
            case 4:
                // Only a GeoPoint or null passes the cast, so a wrong type fails before location
                // changes.
                location = (GeoPoint) args[0];
                return null;
            case 5:
                // Stores the failure message. The value is returned unchanged by the read case
                // below.
                failedApprovalMessage = (TransactionData2) args[0];
                return null;
            case 2:
                return failedApprovalMessage;
            // Any other remainder, including zero and negatives, returns null and leaves every
            // field untouched.
            default:
                return null;
        }
    }

    public TransactionData2 getFailedApprovalMessage() {
        // Passes its fixed code with no extra arguments, so args is an empty array. The cast needs
        // dispatch to reach a case that returns a TransactionData2 or null.
        return (TransactionData2) dispatch(67707);
    }

    public void setLocation(GeoPoint location) {
        // Passes location as args[0]. The field changes only if the reduced code reaches the
        // GeoPoint write case.
        dispatch(49244, location);
    }

    public GeoPoint getLocation() {
        // The cast throws ClassCastException if the reduced code lands on a case that returns a
        // value of another type.
        return (GeoPoint) dispatch(3694);
    }

    public void setFailedApprovalMessage(TransactionData2 reversalMessage) {
        // The value named reversalMessage is forwarded as args[0]. Whether it is stored depends on
        // the remainder dispatch computes.
        dispatch(38166, reversalMessage);
    }

    public String getSha() {
        // Returns whatever dispatch produces, cast to String, with no arguments supplied.
        return (String) dispatch(55398);
    }

    public Object invoke(int op, Object... args) {
        // Forwards the caller's code and argument array to dispatch under the same reduction.
        // Because args is already an Object[], it is passed as the varargs array itself rather
        // than wrapped in another array.
        return dispatch(op, args);
    }

    public void setSha(String sha) {
        // Passes sha as the only argument. A remainder outside the six cases ignores it silently.
        dispatch(120644, sha);
    }


}
