/*
 * Static helpers for the UI. runOnHandler calls a method on a Handler by reflection with the given
 * Runnable. updateStatusText writes a string built in a loop into UiState.statusView. The
 * remaining helpers change UiState fields, pass exceptions to ErrorReporter, or throw them again.
 */
package orion.acquila.libra.support;

import android.content.res.Resources;
import android.os.Handler;
import android.widget.TextView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewHelper {

    static void runOnHandler(Handler handler, Runnable runnable) {
        try {
            int r1 = SecureProfileSaver.nextInt3();
            // 0x0301781c and 0xfcfe87e3 are bitwise complements, so the first part is r1 ^
            // 0x0301781c before the extra XOR with PcgRandom. o2 is likewise r2 ^ 0x382d.
            short o1 = (short) ((~r1 & 0x301781c | 0xfcfe87e3 & r1) ^ PcgRandom.nextInt());
            int r2 = PcgRandom.nextInt();
            short o2 = (short) ((~r2 | 0xffffc7d2) & (r2 | 0x382d));
            // decode the target class name
            int[] _cn = new int[18];
            CharCursor _cci = new CharCursor("");
            int _ci = 0;
            while (_cci.hasNext()) {
                int _cc = _cci.nextChar();
                IntCodec _codec = IntCodec.select(_cc);
                int _value = _codec.decrement(_cc);
                int _step = _ci * o2;
                // (~s | ~o1) & (s | o1) is s ^ o1, and the next line's (k & v) + (v | k) is v + k.
                // Character i therefore gains (i*o2) ^ o1, which at index 0 is just o1.
                int _key = (~_step | ~o1) & (_step | o1);
                _cn[_ci] = _codec.increment((_key & _value) + (_value | _key));
                _ci = (_ci | 1) + (_ci & 1);
            }
            Class<?> cls = Class.forName(new String(_cn, 0, _ci));
            int r3 = MersenneRandom.nextInt();
            int m3 = ~r3 & 0x67284dc8 | 0x98d7b237 & r3;
            int r4 = PcgRandom.nextInt();
            int r5 = SecureProfileSaver.nextInt3();
            // The parameter type is loaded from the name UuidHolder.decodeString returns; if no
            // such class exists, ClassNotFoundException leaves through rethrow.
            Class<?>[] paramTypes = {Class.forName(UuidHolder.decodeString("",
                    (short) (m3 & ~r5 | ~m3 & r5),
                    (short) ((~r4 | 0x1515cecc) & (0xeaea3133 | r4) ^ SecureProfileSaver.nextInt3())))};
            Object[] actualArgs = {runnable};
            int r6 = SecureProfileSaver.nextInt3();
            short o6 = (short) ((~r6 & 0x3015212 | 0xfcfeaded & r6) ^ ConstantSource.nextValue());
            // decode the method name
            int[] _cn2 = new int[4];
            CharCursor _cci2 = new CharCursor("");
            int _ci2 = 0;
            while (_cci2.hasNext()) {
                int _cc = _cci2.nextChar();
                IntCodec _codec = IntCodec.select(_cc);
                int _value = _codec.decrement(_cc);
                // + binds tighter than ^, so the key is mask[i % length] ^ (2*o6 + i). The modulo
                // lets the index wrap past the end of the mask table.
                int _key = MaskTable.mask[_ci2 % MaskTable.mask.length] ^ o6 + o6 + _ci2;
                _cn2[_ci2] = _codec.increment((_key & _value) + (_value | _key));
                _ci2 = (_ci2 | 1) + (_ci2 & 1);
            }
            Method m = cls.getMethod(new String(_cn2, 0, _ci2), paramTypes);
            try {
                m.setAccessible(true);
                m.invoke(handler, actualArgs);
                return;
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        } catch (Throwable thrown) {
            // Checked exceptions from the lookup or from the invoked method propagate unchanged,
            // although runOnHandler declares none.
            throw rethrow(thrown);
        }
    }

    static void divideCounter() {
        // Stores the quotient back in UiState.counter, so each call divides the stored value
        // again.
        UiState.counter /= UiState.divisor;
    }

    static void reportClassNotFound(ClassNotFoundException e) {
        ErrorReporter.report(e);
    }

    static void throwNullPointer(NullPointerException e) {
        throw e;
    }

    static void rethrowNullPointer(NullPointerException e) {
        throw e;
    }

    static void uppercaseLabel() {
        // toUpperCase() uses the default locale and throws NullPointerException if UiState.label
        // is null.
        UiState.upperLabel = UiState.label.toUpperCase();
    }

    static void reportResourceNotFound(Resources.NotFoundException e) {
        ErrorReporter.report(e);
    }

    static void throwError(Error e) {
        throw e;
    }

    static void reportUncaught(Thread thread, Throwable e) {
        ErrorReporter.report(e);
    }

    static void updateStatusText() {
        TextView statusView = UiState.statusView;
        int m1 = ConstantSource.nextValue() ^ 0x5e345cf5;
        short o1 = (short) (MersenneRandom.nextInt() ^ 0x7854);
        int r2 = MersenneRandom.nextInt();
        // (~m1 | ~r2) & (r2 | m1) is m1 ^ r2, truncated to 16 bits.
        short o2 = (short) ((~m1 | ~r2) & (r2 | m1));
        // decode the text to show
        int[] _cn = new int[2];
        CharCursor _cci = new CharCursor("");
        int _ci = 0;
        while (_cci.hasNext()) {
            int _cc = _cci.nextChar();
            IntCodec _codec = IntCodec.select(_cc);
            int _value = _codec.decrement(_cc);
            short _mask = MaskTable.mask[_ci % MaskTable.mask.length];
            int _step = _ci * o2 + o1;
            // Each character drops by mask[i % length] ^ (i*o2 + o1). With only two slots in _cn,
            // a third character would throw ArrayIndexOutOfBoundsException.
            _cn[_ci] = _codec.increment(_value - (_mask ^ _step));
            _ci = (_ci | 1) + (_ci & 1);
        }
        statusView.setText(new String(_cn, 0, _ci));
    }

    // throws a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static void access$36400(Handler a0, Runnable a1) {
    }

    public static void access$49100(ClassNotFoundException a0) {
    }

    public static void access$49800(NullPointerException a0) {
    }

    public static void access$53400() {
    }

    public static void access$57700(Thread a0, Throwable a1) {
    }

    public static void access$58500() {
    }


}
