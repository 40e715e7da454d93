/*
 * Answers two boolean questions by reflection. invokeBoolean loads a class named by NameDecoder,
 * builds a parameter type name one character at a time, looks up a public method named by
 * StringCodec, and invokes it on the given Context with the feature string. isEnabledAt builds
 * both the class and the method name in loops, then calls a static method that takes a long. Both
 * unwrap InvocationTargetException, so the invoked method's own exception reaches the caller.
 */
package orion.acquila.libra.support;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class FeatureChecker {

    public static Object invokeBoolean(int opcode, Object... args) throws Throwable {
        // Only a remainder of 1 proceeds. Otherwise null is returned, and isEnabledFor's unboxing
        // of that null raises NullPointerException.
        if (opcode % (PcgRandom.nextInt() ^ 0xeaea77f8) != 1) {
            return null;
        }
        Context context = (Context) args[0];
        String feature = (String) args[1];

        int r6 = SeedGenerator.getSeedInt();
        // (~r6 & ~0x467d | 0x467d & r6) keeps the bits where r6 and 0x467d agree, which is ~(r6 ^
        // 0x467d), before truncation to a short.
        Class<?> clazz = Class.forName(NameDecoder.decodeString("",
                (short) (~r6 & ~0x467d | 0x467d & r6), (short) (SeedGenerator.getSeedInt() ^ 0xffff99dd)));

        int r4 = ScrambledRandom.nextInt2();
        short o4 = (short) (~r4 & ~0x468a | 0x468a & r4);
        int r5 = ScrambledRandom.nextInt2();
        short o5 = (short) (~r5 & ~0x6c82 | 0x6c82 & r5);
        // decode the parameter type name
        int[] _cn4 = new int[16];
        CharCursor _cci11 = new CharCursor("");
        int _ci6 = 0;
        while (_cci11.hasNext()) {
            int _cc16 = _cci11.nextChar();
            IntCodec _ci16 = IntCodec.select(_cc16);
            _cn4[_ci6] = _ci16.increment((_ci16.decrement(_cc16) - (o4 + _ci6)) + o5);
            // (i ^ 1) + ((i & 1) << 1) equals i + 1 (0→1, 1→2, 2→3, 3→4). _ci6 therefore ends as
            // the character count, and more than 16 characters would overflow _cn4.
            _ci6 = (_ci6 ^ 1) + ((_ci6 & 1) << 1);
        }

        Class<?>[] paramTypes = new Class[]{Class.forName(new String(_cn4, 0, _ci6))};
        Object[] actualArgs = new Object[]{feature};

        int r2 = SecureProfileSaver.nextInt3();
        // 0xffffae66 is the complement of 0x5199 in the low 16 bits, so the short passed to
        // StringCodec is r2 ^ 0x5199.
        Method m = clazz.getMethod(StringCodec.decodeText("", (short) ((~r2 | 0xffffae66) & (r2 | 0x5199))),
                paramTypes);
        Object result;
        try {
            m.setAccessible(true);
            result = m.invoke(context, actualArgs);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        // A non-Boolean result fails here with ClassCastException; a true or false result comes
        // back boxed as Object.
        return ((Boolean) result).booleanValue();
    }

    public static boolean isEnabledFor(Context ctx, String p) throws Throwable {
        return (Boolean) invokeBoolean(116946, ctx, p);
    }

    public static boolean isEnabledAt(long l) throws Throwable {
        short _ko2 = (short) (SeededRandom.getSeedInt() ^ 0x2bfde3a1 ^ ScrambledRandom.nextInt2());
        // decode the target class name
        int[] _cn2 = new int[25];
        CharCursor _cci = new CharCursor("");
        int _ci = 0;
        while (_cci.hasNext()) {
            int _cc = _cci.nextChar();
            IntCodec _ci2 = IntCodec.select(_cc);
            int _cc11 = _ci2.decrement(_cc);
            int _cc13 = _ko2 + _ko2;
            // (a & b) + (a | b) equals a + b, so _cc13 goes from 2k to 3k and then to 3k + _ci.
            // Each character is lowered by three times _ko2 plus its index.
            _cc13 = (_cc13 & _ko2) + (_cc13 | _ko2);
            _cc13 = (_cc13 & _ci) + (_cc13 | _ci);
            _cc13 = _cc11 - _cc13;
            _cn2[_ci] = _ci2.increment(_cc13);
            _ci++;
        }

        Class<?> clazz = Class.forName(new String(_cn2, 0, _ci));
        Class<?>[] paramTypes = new Class[]{long.class};
        Object[] actualArgs = new Object[]{l};

        int r2 = SeedSource.randomInt();
        int m2 = ~r2 & 0xaa20b17a | 0x55df4e85 & r2;
        int r3 = ConstantSource.nextValue();
        short o3 = (short) ((~m2 | ~r3) & (r3 | m2));
        // decode the method name
        int[] _cn3 = new int[6];
        CharCursor _cci2 = new CharCursor("");
        int _ci3 = 0;
        while (_cci2.hasNext()) {
            int _cc3 = _cci2.nextChar();
            IntCodec _ci4 = IntCodec.select(_cc3);
            _cn3[_ci3] = _ci4.increment(o3 + o3 + _ci3 + _ci4.decrement(_cc3));
            // (i | 1) + (i & 1) is also i + 1 (0→1, 1→2, 2→3); more than 6 characters would
            // overflow _cn3.
            _ci3 = (_ci3 | 1) + (_ci3 & 1);
        }

        Method m = clazz.getDeclaredMethod(new String(_cn3, 0, _ci3), paramTypes);
        try {
            m.setAccessible(true);
            // The null receiver requires the located method to be static.
            return (Boolean) m.invoke(null, actualArgs);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }


}
