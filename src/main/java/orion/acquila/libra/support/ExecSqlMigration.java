package orion.acquila.libra.support;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/* A step of the SoftPOS database's migrations; the first commit holds no SQL for this step. */
public class ExecSqlMigration extends Migration {
    public ExecSqlMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
    }
}
