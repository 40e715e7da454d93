/*
 * Runnable that clears every table of the SoftPosDatabase obtained from AppContextHolder.context,
 * but only when its dispatch branch is selected. A static helper copies bytes between arrays
 * through the same kind of dispatch. Both run and copyBytes pass fixed opcodes. The branch taken
 * depends on the remainder of the opcode against PcgRandom.nextInt() XOR a constant.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.db.SoftPosDatabase;

public class DatabaseClearTask2 implements Runnable {

    final ThreadStarter owner;

    DatabaseClearTask2(ThreadStarter threadStarter) {
        owner = threadStarter;
    }

    public static Object dispatchStatic(int opcode, Object... args) {
        Object __idx = opcode;
        Object __mod = PcgRandom.nextInt() ^ 0xeaea77f8;
        // Only a remainder of 2 performs the copy; any other remainder returns null and leaves
        // dest untouched.
        int __r = ((Number) __idx).intValue() % ((Number) __mod).intValue();
        if (__r == 2) {
            byte[] dest = (byte[]) args[0];
            byte[] src = (byte[]) args[1];
            int srcOffset = (int) args[2];
            int length = (int) args[3];
            // Copies length bytes from src, starting at srcOffset, into dest starting at index 0;
            // an index past either array's end throws ArrayIndexOutOfBoundsException.
            for (int i = 0; i < length; i++) {
                dest[i] = src[srcOffset + i];
            }
            return null;
        }
        return null;
    }

    public static void copyBytes(byte[] dest, byte[] src, int srcOffset, int length) {
        DatabaseClearTask2.dispatchStatic(4926, dest, src, srcOffset, length);
    }

    private Object dispatch(int opcode, Object... args) {
        Object __idx = opcode;
        Object __mod = PcgRandom.nextInt() ^ 0xeaea77f8;
        int __r = ((Number) __idx).intValue() % ((Number) __mod).intValue();
        // Only a remainder of 995 clears the tables; run passes 82241, so that remainder decides
        // whether anything is deleted.
        if (__r == 995) {
            SoftPosDatabase.getInstance(AppContextHolder.context).clearAllTables();
            return null;
        }
        return null;
    }

    public Object invoke(int opcode, Object... args) {
        return this.dispatch(opcode, args);
    }

    public void run() {
        this.invoke(82241);
    }


}
