/*
 * Room migration that runs one SQL statement, built from code points at run time, for whatever
 * start and end versions the constructor is given.
 */
package orion.acquila.libra.support;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class SchemaMigration2 extends Migration {
    public SchemaMigration2(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        short key = (short) (KeySeed.get() ^ 0xffff8142);
        int[] migrateVal = new int[120];
        CodePointReader reader = new CodePointReader("");
        int i = 0;
        while (reader.hasNext()) {
            int codePoint = reader.next();
            CodePointCodec codec = CodePointCodec.of(codePoint);
            // The shift is twice the key plus i; with key 3, position 0 shifts by 6 and position 2
            // by 8.
            migrateVal[i] = codec.fromOrdinal(codec.toOrdinal(codePoint) + key + key + i);
            i++;
        }
        String SQL = new String(migrateVal, 0, i);
        // The whole text goes to execSQL as one statement; an SQL error throws out of migrate.
        database.execSQL(SQL);
    }
}
