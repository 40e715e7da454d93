/*
 * Room migration between the given versions that runs one SQL statement, decoded at migrate time
 * from a character cursor and the shared key table. migrate passes the database to dispatch, whose
 * only case calls execSQL; any other remainder leaves the schema untouched. The static COMPLETED
 * field and the xorshift helper share seedState.
 */
package orion.acquila.libra.support;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class SqlMigration extends Migration {
    public SqlMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    private Object dispatch(int token, Object... args) {
        switch (token % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            case 2: {
                SupportSQLiteDatabase db = (SupportSQLiteDatabase) args[0];
                // 16-bit key mixed into each character together with the position and a key-table
                // entry.
                short key = (short) (SeedGenerator.getSeedInt() ^ 0xffffa96b);
                // The migration statement is stored encoded and decoded here.
                int[] sqlChars = new int[135];
                CharCursor cursor = new CharCursor("");
                int sqlLength = 0;
                while (cursor.hasNext()) {
                    int code = cursor.next();
                    CodeMapper mapper = CodeMapper.of(code);
                    int value = mapper.decode(code);
                    // The decoded statement must fit the 135-slot buffer, otherwise the write
                    // throws ArrayIndexOutOfBoundsException.
                    sqlChars[sqlLength] = mapper.encode((KeyTable.KEYS[sqlLength % KeyTable.KEYS.length] ^ (key + key + sqlLength)) + value);
                    sqlLength++;
                }
                // execSQL takes a single statement that returns no rows.
                db.execSQL(new String(sqlChars, 0, sqlLength));
                return null;
            }
            default:
                return null;
        }
    }

    @Override
    public void migrate(SupportSQLiteDatabase db) {
        dispatch(20929, new Object[]{db});
    }

    public Object dispatch2(int token, Object... args) {
        return dispatch(token, args);
    }

    /**
     * Static initializers run in textual order, so this call sees seedState at its default 0;
     * xorshift maps 0 to 0, so COMPLETED is 0, and the initializer below then overwrites seedState
     * with its constant.
     */
    public static int COMPLETED = nextState();

    private static int seedState = 0x63a30491;

    /* Steps the class's xorshift state. */
    private static int nextState() {
        // XORs in the state shifted left 13, right 17 unsigned and left 5; a nonzero state never
        // becomes zero, while zero stays zero.
        int x = seedState;
        x ^= x << 13;
        x ^= x >>> 17;
        x ^= x << 5;
        seedState = x;
        return x;
    }


}
