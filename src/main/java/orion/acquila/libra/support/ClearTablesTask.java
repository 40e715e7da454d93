/*
 * When its operation code passes the shared gate, wipes every table of the SoftPosDatabase
 * obtained from AppContextHolder.context.
 */
package orion.acquila.libra.support;

import com.pelriren.softpos.db.SoftPosDatabase;

public class ClearTablesTask implements Runnable  {

    final StartupTask owner;

    ClearTablesTask(final StartupTask owner) {
        this.owner = owner;
    }

    private Object clearDatabase(int op, Object...args) {
        if ((op % (PcgRandom.nextInt() ^ 0xeaea77f8)) != 995) {
            return null;
        }
        // No tables are cleared when the gate fails.
        SoftPosDatabase.getInstance(AppContextHolder.context).clearAllTables();
        return null;
    }

    public Object dispatch(int op, Object... args) {
        return clearDatabase(op, args);
    }

    @Override
    public void run() {
        clearDatabase(66238);
    }
}
