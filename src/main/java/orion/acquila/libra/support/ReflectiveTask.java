/*
 * A Runnable whose run() calls a static no-argument method, found by reflection on a class whose
 * name is built in a loop. It then calls refreshState() on the SecurityTaskManager that method
 * returns. The work happens only when the opcode's remainder is 995; otherwise nothing runs.
 */
package orion.acquila.libra.support;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class ReflectiveTask implements Runnable {

    ReflectiveTask() {}

    private Object runReflective(int opcode, Object... args) {
        try {
            if (opcode % (PcgRandom.nextInt() ^ 0xeaea77f8) != 995) {
                return null;
            }

            int r0 = ScrambledRandom.nextInt2();
            // Only the low 16 bits survive the short cast, so o0 is r0 ^ 0x9483. In the loop, each
            // character is lowered by 2*o0 plus its index.
            short o0 = (short) (r0 ^ 0xffff9483);
            // decode the target class name
            int[] _cn4 = new int[25];
            CharCursor _cci11 = new CharCursor("");
            int _ci6 = 0;
            while (_cci11.hasNext()) {
                int _cc6 = _cci11.nextChar();
                IntCodec _ci16 = IntCodec.select(_cc6);
                int _cc16 = _ci16.decrement(_cc6);
                int _cc17 = o0 + o0 + _ci6;
                _cc16 = _cc16 - _cc17;
                _cn4[_ci6] = _ci16.increment(_cc16);
                _ci6++;
            }

            Class<?> cls = Class.forName(new String(_cn4, 0, _ci6));
            Class<?>[] paramTypes = new Class[0];
            Object[] actualArgs = new Object[0];

            int r3 = ConstantSource.nextValue();
            Method m = cls.getDeclaredMethod(
                    RegisterResponseHandler.decodeString("", (short) ((~r3 | 0xfffff01d) & (r3 | 0xfe2))),
                    paramTypes);
            Object result;
            try {
                m.setAccessible(true);
                result = m.invoke(null, actualArgs);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            // A returned object that is not a SecurityTaskManager fails with ClassCastException,
            // and a null return fails at refreshState().
            SecurityTaskManager mgr = (SecurityTaskManager) result;
            mgr.refreshState();
            return null;
        } catch (Throwable thrown) {
            // Any Throwable, checked or not, leaves run() unchanged through rethrow, since run()
            // cannot declare checked exceptions.
            throw rethrow(thrown);
        }
    }

    public Object dispatch(int opcode, Object... args) {
        return runReflective(opcode, args);
    }

    @Override
    public void run() { runReflective(55159); }

    // throws a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
