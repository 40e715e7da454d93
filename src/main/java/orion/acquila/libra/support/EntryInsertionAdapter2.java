/*
 * Room insertion adapter for StateBox rows: createQuery builds the insert statement text from code
 * points and a key, and bind fills its three parameters from one entity per insert.
 */
package orion.acquila.libra.support;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

class EntryInsertionAdapter2 extends EntityInsertionAdapter<StateBox> {

    final BufferWriter owner;

    EntryInsertionAdapter2(BufferWriter outerInstance, RoomDatabase database) {
        super(database);
        this.owner = outerInstance;
    }

    @Override
    protected String createQuery() {
        short key = (short) (ScrambledRandom.nextInt2() ^ 0xffff8670);
        int[] createQueryVal = new int[100];
        CodePointReader reader = new CodePointReader("");
        int i = 0;
        while (reader.hasNext()) {
            int codePoint = reader.next();
            CodePointCodec codec = CodePointCodec.of(codePoint);
            // Each ordinal is lowered by key + i, so the shift grows by one with each position.
            createQueryVal[i] = codec.fromOrdinal(codec.toOrdinal(codePoint) - (key + i));
            i++;
        }

        return new String(createQueryVal, 0, i);
    }

    @Override
    protected void bind(SupportSQLiteStatement statement, StateBox entity) {
        // Parameter indexes are 1-based and must follow the placeholder order of the built query:
        // mode, data, enabled flag.
        statement.bindLong(1, entity.mode);
        // A null data array is bound as SQL NULL instead of a blob.
        if (entity.getData() == null) {
            statement.bindNull(2);
        } else {
            statement.bindBlob(2, entity.getData());
        }
        // The boolean is stored as an integer, 1 for true and 0 for false.
        statement.bindLong(3, entity.isEnabled() ? 1 : 0);
    }
}
