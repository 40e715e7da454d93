/*
 * A Runnable whose run passes a fixed code to dispatchCall, where the remainder of that code
 * modulo a value drawn from SeedSource picks the branch. One branch clears every table of the
 * SoftPosDatabase obtained from AppContextHolder.context; any other remainder does nothing and
 * returns null.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.db.SoftPosDatabase;

public class ClearDatabaseTask implements Runnable {
    final StartupTask3 owner;

    ClearDatabaseTask(final StartupTask3 outer) {
        this.owner = outer;
    }

    public Object dispatchCall(int method, Object... args) {
        switch (method % (SeedSource.randomInt() ^ 0xeaea77f8)) {
            case 995:
                SoftPosDatabase.getInstance(AppContextHolder.context).clearAllTables();

                break;
            default:
                return null;
        }

        return null;
    }

    @Override
    public void run() {
        this.clearAllTables2(73624);
    }


    private Object clearAllTables2(int i, Object... args) {
        return dispatchCall(i, args);
    }
}
