/*
 * A Room Migration between the two versions given to the constructor. migrate hands the database
 * to migrateImpl. When the operation code passes the gate, migrateImpl builds two SQL statements
 * one character at a time and runs them with execSQL in order.
 */
package orion.acquila.libra.support;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class SqlMigration2 extends Migration {
    public SqlMigration2(int start, int end) {
        super(start, end);
    }

    private Object migrateImpl(int op, Object... args) {
        if (op % (PcgRandom.nextInt() ^ 0xeaea77f8) == 2) {
            // args[0] must be the SupportSQLiteDatabase that Room passes to migrate.
            SupportSQLiteDatabase database = (SupportSQLiteDatabase) args[0];

            int seed = ScrambledRandom.nextInt2();
            short key = (short) ~(seed ^ 0x55d6);
            short offset = (short) (ScrambledRandom.nextInt2() ^ 0xffffab08);
            int[] chars = new int[41];
            CharCursor cursor = new CharCursor("");
            int length = 0;
            while (cursor.hasNext()) {
                int c = cursor.nextChar();
                IntCodec codec = IntCodec.select(c);
                // Each character is shifted forward by key, its position and offset.
                chars[length] = codec.increment(key + length + codec.decrement(c) + offset);
                length++;
            }
            // If this statement throws, the second one never runs and the exception leaves
            // migrate.
            database.execSQL(new String(chars, 0, length));

            int seed2 = CharKeySource.nextKey();
            short key2 = (short) ~(seed2 ^ 0x2d20);
            int[] chars2 = new int[141];
            CharCursor cursor2 = new CharCursor("");
            int length2 = 0;
            while (cursor2.hasNext()) {
                int c = cursor2.nextChar();
                IntCodec codec = IntCodec.select(c);
                // Each character is shifted forward by key2 plus its position; chars2 has room for
                // 141 characters.
                chars2[length2] = codec.increment(key2 + length2 + codec.decrement(c));
                length2++;
            }
            database.execSQL(new String(chars2, 0, length2));
        }
        return null;
    }

    @Override
    public void migrate(SupportSQLiteDatabase db) {
        migrateImpl(49242, db);
    }

    public Object dispatch(int op, Object... args) {
        return migrateImpl(op, args);
    }


}
