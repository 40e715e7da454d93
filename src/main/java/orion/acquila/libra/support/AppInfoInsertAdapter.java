package orion.acquila.libra.support;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

/* BufferWriter's insert of the counted records (getCountedRecords). Its statement is hidden like its siblings' and the first commit holds
   none: the empty text stands, decoded from nothing. */
class AppInfoInsertAdapter extends EntityInsertionAdapter<CountedRecord> {
    final BufferWriter parent;

    AppInfoInsertAdapter(BufferWriter parent, RoomDatabase roomDatabase) {
        super(roomDatabase);
        this.parent = parent;
    }

    @Override
    protected String createQuery() {
        return "";
    }

    @Override
    protected void bind(SupportSQLiteStatement statement, CountedRecord record) {
        statement.bindLong(1, record.getCount());
        statement.bindLong(2, record.isManipulated() ? 1 : 0);
    }
}
