package orion.acquila.libra.support;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

/* State that the SoftPOS support code reads and writes. */
public class PermissionInsertAdapter extends EntityInsertionAdapter<TerminalPermission> {
    public PermissionInsertAdapter(BufferWriter a0, RoomDatabase a1) {
    }

    public PermissionInsertAdapter() {
    }

    public void bind(SupportSQLiteStatement a0, TerminalPermission a1) {
    }
}
