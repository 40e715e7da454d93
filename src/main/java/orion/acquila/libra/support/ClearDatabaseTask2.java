/*
 * Clears every table of SoftPosDatabase through the same opcode gate as the other tasks.
 * wrapNegative folds a negative value into Accumulator.total modulo a float built from seed bits,
 * and record has an empty body.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.db.SoftPosDatabase;

public class ClearDatabaseTask2 implements Runnable {
    final ReflectiveRunner4 owner;

    ClearDatabaseTask2(final ReflectiveRunner4 owner) {
        this.owner = owner;
    }

    private Object dispatchClear(int opcode, Object... args) {
        // Runs only for the matching opcode.
        if (opcode % (PcgRandom.nextInt() ^ 0xeaea77f8) != 995) return null;
        SoftPosDatabase.getInstance(ContextHolder.appContext).clearAllTables();
        return null;
    }

    public static void wrapNegative(float value) {
        if (value < 0) {
            float sum = Accumulator.total + value;
            int seed = PcgRandom.nextInt();
            // Wraps the total by a modulus derived from the seed.
            Accumulator.total = sum % Float.intBitsToFloat(~seed & 0xa9ea7337 | 0x56158cc8 & seed);
        }
    }

    public Object invokeClear(int opcode, Object... args) {
        return dispatchClear(opcode, args);
    }

    @Override
    public void run() {
        dispatchClear(44080);
    }

    public static void record(float a0) {
    }


}
