package orion.acquila.libra.support;

import androidx.room.RoomDatabase;

/* BufferWriter's insert of the terminal's permissions: NamedFlagInsertAdapter's statement and binding. */
class PermissionInsertAdapter extends NamedFlagInsertAdapter {
    PermissionInsertAdapter(BufferWriter parent, RoomDatabase roomDatabase) {
        super(parent, roomDatabase);
    }
}
