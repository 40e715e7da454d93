/*
 * Runs one SQL statement as a Room migration. migrate passes the database to migrateInternal. If
 * the selector's remainder modulo a MersenneRandom-derived value is 2, migrateInternal rebuilds
 * the statement text from code points and runs it with execSQL.
 */
package orion.acquila.libra.support;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class CardAppMigration extends Migration {

    public CardAppMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    private Object migrateInternal(int selector, Object... params) {
        if (selector % (MersenneRandom.nextInt() ^ 0xeaea77f8) != 2) {
            return null;
        }
        SupportSQLiteDatabase database = (SupportSQLiteDatabase) params[0];
        int seed = SeedSource.randomInt();
        short offset = (short) ((~seed | 0x1d66) & (seed | 0xffffe299));
        int[] codePoints = new int[58];
        CodePointReader reader = new CodePointReader("");
        int index = 0;
        while (reader.hasNext()) {
            int codePoint = reader.next();
            CharMapper mapper = CharMapper.of(codePoint);
            int value = mapper.toValue(codePoint);
            int sum = offset;
            int carry = index;
            // Adds index into sum through carries, so each code point becomes value - (offset +
            // index); for example, offset 3, index 2 and value 70 give 65.
            while (carry != 0) {
                int partial = sum ^ carry;
                carry = (carry & sum) << 1;
                sum = partial;
            }
            codePoints[index] = mapper.fromValue(value - sum);
            index++;
        }
        database.execSQL(new String(codePoints, 0, index));
        return null;
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        migrateInternal(121871, database);
    }

    public Object dispatch(int selector, Object... params) {
        return migrateInternal(selector, params);
    }


}
