/*
 * A Room migration that runs two SQL statements on the database, both decoded at run time. migrate
 * hands the database to executeMigration, which acts only when the selector's remainder is 2. The
 * first statement comes from StringDecoder and the second is decoded in place, and they run in
 * that order.
 */
package orion.acquila.libra.support;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class SchemaMigration3 extends Migration {
    public SchemaMigration3(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    private Object executeMigration(int selector, Object... args) {
        // Any other remainder returns null and runs no SQL.
        if (selector % (SelectorSeed.value() ^ 0xeaea77f8) != 2) {
            return null;
        }
        SupportSQLiteDatabase database = (SupportSQLiteDatabase) args[0];
        int seed = SchemaSeed.value();
        // The key argument reduces to SchemaSeed XOR 0x70a8, because 0xffff8f57 is ~0x70a8.
        database.execSQL(StringDecoder.decode("",
                (short) ((~seed | 0xffff8f57) & (seed | 0x70a8)), (short) (SchemaSeed.value() ^ 0x1055)));
        // The second statement is decoded in place before it runs.
        int statementSeed = SchemaSeed.value();
        short key = (short) (~statementSeed & 0x2ad9 | ~0x2ad9 & statementSeed);
        short step = (short) (SchemaSeed.value() ^ 0x3fb0);
        int[] chars = new int[124];
        CharCursor cursor = new CharCursor("");
        int index = 0;
        while (cursor.hasNext()) {
            int ch = cursor.nextChar();
            IntCodec codec = IntCodec.select(ch);
            int value = codec.decrement(ch);
            int product = index * step;
            // Each char is ((index * step) ^ key) plus the decremented value. carry is reset to 1
            // on each pass, so index then grows by exactly one.
            int sum = (~product | ~key) & (product | key);
            int carry;
            while (true) {
                carry = 1;
                if (value == 0) {
                    break;
                }
                int partial = sum ^ value;
                value = (value & sum) << 1;
                sum = partial;
            }
            chars[index] = codec.increment(sum);
            while (carry != 0) {
                int partial = index ^ carry;
                carry = (index & carry) << 1;
                index = partial;
            }
        }
        // No exception is caught here, so a failing execSQL propagates out of migrate.
        database.execSQL(new String(chars, 0, index));
        return null;
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        executeMigration(50473, database);
    }

    public Object dispatch(int selector, Object... args) {
        return executeMigration(selector, args);
    }


}
