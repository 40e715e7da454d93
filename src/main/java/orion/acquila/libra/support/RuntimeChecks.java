/*
 * A Runnable whose run passes a fixed code to select. Only when that code, reduced by the
 * SeedProvider modulus, equals 995 does it clear every table of the app database built from
 * AppContextHolder.context.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.db.SoftPosDatabase;

public class RuntimeChecks implements Runnable {
    final SecurityTaskManager manager;

    RuntimeChecks(final SecurityTaskManager manager) {
        this.manager = manager;
    }

    public static boolean isAppProcess() {
        // Compares the process uid with a threshold computed from SeedProvider at call time.
        return android.os.Process.myUid() >= (SeedProvider.nextSeed() ^ 0xeaeb2ca7);
    }

    private Object select(int i, Object... os) {
        if (i % (SeedProvider.nextSeed() ^ 0xeaea77f8) != 995) {
            return null;
        }
        SoftPosDatabase.getInstance(AppContextHolder.context).clearAllTables();
        return null;
    }

    public Object dispatch(int i, Object... os) {
        return select(i, os);
    }

    @Override
    public void run() {
        select(78548);
    }
}
