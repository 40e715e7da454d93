/*
 * Room insertion adapter for SessionData: Room calls createQuery for the insert SQL and bind for
 * each entity, and both go through handle with fixed selectors. handle picks a branch from the
 * selector modulo a divisor taken from PcgRandom at call time. One branch binds six columns, one
 * calls bind again and one decodes the SQL text. The bind positions must line up with the
 * placeholders in the decoded statement.
 */
package orion.acquila.libra.support;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

class TransactionInsertAdapter extends EntityInsertionAdapter<SessionData> {
    final BufferWriter appDatabase;

    TransactionInsertAdapter(BufferWriter appDatabase, RoomDatabase roomDatabase) {
        super(roomDatabase);
        this.appDatabase = appDatabase;
    }

    private Object handle(int selector, Object... args) {
        // A remainder with no matching case returns null, which for createQuery hands Room a null
        // SQL string.
        switch (selector % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            case 2: {
                SupportSQLiteStatement statement = (SupportSQLiteStatement) args[0];
                SessionData sessionData = (SessionData) args[1];
                // SupportSQLiteStatement positions start at 1. status goes to position 1 as a
                // long, and the five byte arrays go to 2 through 6, each bound as NULL when its
                // getter returns null.
                statement.bindLong(1, sessionData.status);
                if (sessionData.getEncSessionData() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindBlob(2, sessionData.getEncSessionData());
                }
                if (sessionData.getKsn() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindBlob(3, sessionData.getKsn());
                }
                if (sessionData.getNextNonce() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindBlob(4, sessionData.getNextNonce());
                }
                if (sessionData.getSessionId() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindBlob(5, sessionData.getSessionId());
                }
                if (sessionData.getNonce() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindBlob(6, sessionData.getNonce());
                }
                return null;
            }
            case 3:
                // Goes through bind, which calls handle with 41856, so this branch ends in
                // whichever branch that selector picks.
                bind((SupportSQLiteStatement) args[0], (SessionData) args[1]);
                return null;
            case 4: {
                // Decode the insert statement with the rolling key table.
                short key = (short) (SeedStream.nextInt3() ^ 0x561f);
                int[] codes = new int[121];
                StringCursor cursor = new StringCursor("");
                int index = 0;
                while (cursor.hasNext()) {
                    int codePoint = cursor.next();
                    IntCodec codec = IntCodec.forValue(codePoint);
                    int value = codec.decrement(codePoint);
                    // The table key cycles by index modulo table length; for example, with two
                    // entries, position 3 uses entry 1.
                    short tableKey = KeyTable.values[index % KeyTable.values.length];
                    int offset = key + key + index;
                    // mixed is tableKey XOR (2 * key + index), and the loop below adds value to
                    // it, so each code is increment(decrement(cp) + mixed).
                    int mixed = ~tableKey & offset | ~offset & tableKey;
                    while (value != 0) {
                        int partial = mixed ^ value;
                        value = (value & mixed) << 1;
                        mixed = partial;
                    }
                    codes[index] = codec.increment(mixed);
                    index = (index | 1) + (index & 1);
                }
                // The statement text holds at most 121 code points.
                return new String(codes, 0, index);
            }
            default:
                return null;
        }
    }

    @Override
    protected void bind(final SupportSQLiteStatement supportSQLiteStatement, final SessionData sessionData) {
        handle(41856, supportSQLiteStatement, sessionData);
    }

    @Override
    protected String createQuery() {
        return (String) handle(23393);
    }

    /**
     * Public entry to any branch; args must match the branch chosen, for example a statement
     * followed by a SessionData for the binding branch.
     */
    public Object dispatch(int selector, Object... args) {
        return handle(selector, args);
    }


}
