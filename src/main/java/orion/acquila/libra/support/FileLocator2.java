/*
 * Returns a File obtained by calling, through reflection, a public no-argument method on the given
 * Context. The class name and method name are built by character loops. resolveDir is the typed
 * entry point and passes the opcode that invokeReflective checks.
 */
package orion.acquila.libra.support;

import android.content.Context;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class FileLocator2 {

    public static int retryCount = 3;

    public static int bufferSize = 16384;

    public static Object invokeReflective(int opcode, Object... args) throws Throwable {
        if (opcode % (PcgRandom.nextInt() ^ 0xeaea77f8) != 1) {
            return null;
        }
        Context context = (Context) args[0];

        int r1 = MersenneRandom.nextInt();
        // Both masks reduce to XOR: o1 is r1 ^ 0x1acc, and o2 is r2 ^ 0x5e57 because 0xffffa1a8 is
        // the complement of 0x5e57 in the low 16 bits.
        short o1 = (short) (~r1 & 0x1acc | ~0x1acc & r1);
        int r2 = MersenneRandom.nextInt();
        short o2 = (short) ((~r2 | 0xffffa1a8) & (r2 | 0x5e57));
        // decode the target class name
        int[] _cn = new int[23];
        CharCursor _cci0 = new CharCursor("");
        int _ci0 = 0;
        while (_cci0.hasNext()) {
            int _cc2 = _cci0.nextChar();
            IntCodec _ci2 = IntCodec.select(_cc2);
            int _cc3 = _ci2.decrement(_cc2);
            int _cc2s = _cc3 - (o1 + _ci0);
            int _cc2p = _cc2s & o2;
            // _cc2p + (_cc2s | o2) equals _cc2s + o2. Each character becomes its decremented value
            // minus (o1 + index), plus o2.
            int _cc2c = _cc2p + (_cc2s | o2);
            _cn[_ci0] = _ci2.increment(_cc2c);
            _ci0 = (_ci0 ^ 1) + ((_ci0 & 1) << 1);
        }
        Class<?> runner = Class.forName(new String(_cn, 0, _ci0));
        Class<?>[] none = new Class[0];
        Object[] noArgs = new Object[0];

        int r3 = ConstantSource.nextValue();
        short o3 = (short) ((r3 ^ 4577) | 0);
        // decode the method name
        int[] _cn2 = new int[19];
        CharCursor _cci = new CharCursor("");
        int _ci = 0;
        while (_cci.hasNext()) {
            int _cc = _cci.nextChar();
            IntCodec _ci2 = IntCodec.select(_cc);
            int _cc4 = _ci2.decrement(_cc);
            int _cc6 = o3 + o3;
            // _cc5 is 2*o3 + o3 = 3*o3, and the next line adds the index; for example, index 2
            // with o3 = 1 adds 5.
            int _cc5 = (_cc6 & o3) + (_cc6 | o3);
            _cc5 = _cc4 + ((_cc5 & _ci) + (_cc5 | _ci));
            _cn2[_ci] = _ci2.increment(_cc5);
            _ci = (_ci | 1) + (_ci & 1);
        }

        String methodName = new String(_cn2, 0, _ci);
        Method m = runner.getMethod(methodName, none);
        Object result;
        try {
            m.setAccessible(true);
            result = m.invoke(context, noArgs);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        // A result that is not a File fails here with ClassCastException.
        return (File) result;
    }

    public static File resolveDir(Context ctx) throws Throwable {
        return (File) invokeReflective(78785, ctx);
    }


}
