/*
 * Lets Room insert PasswordHolder rows: createQuery supplies the SQL that Room compiles, and bind
 * fills its parameters. Both overrides go through dispatch with a command number, and the branch
 * taken depends on that number modulo a value from PcgRandom.nextInt(). Case 2 binds attempts and
 * the password, case 3 forwards to the PasswordHolder overload of bind, and case 4 builds the
 * query text from an encoded string.
 */
package orion.acquila.libra.support;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

class EntryInsertionAdapter extends EntityInsertionAdapter {
    final BufferWriter owner;

    EntryInsertionAdapter(final BufferWriter owner, RoomDatabase database) {
        super(database);
        this.owner = owner;
    }

    private Object dispatch(int command, Object... args) {
        switch (command % (PcgRandom.nextInt() ^ 0xEAEA77F8)) {
            case 2:
                // process the PasswordHolder insertion
                SupportSQLiteStatement statement = (SupportSQLiteStatement) args[0];
                PasswordHolder holder = (PasswordHolder) args[1];
                // SQLite parameters are 1-based, so attempts goes to the first placeholder and the
                // password to the second.
                statement.bindLong(1, holder.attempts);
                // A missing password is stored as SQL NULL through bindNull instead of being
                // passed to bindBlob.
                if (holder.getPassword() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindBlob(2, holder.getPassword());
                }

                return null;

            case 3:
                SupportSQLiteStatement statement2 = (SupportSQLiteStatement) args[0];
                PasswordHolder entity = (PasswordHolder) args[1];
                // Overload resolution picks the PasswordHolder bind, which dispatches again with
                // its own command number.
                bind(statement2, entity);
                return null;

            case 4:
                // Load SQL query used for the insertion
                short decoderKey = (short) (PcgRandom.nextInt() ^ 0x6909);
                int[] decoded = new int[78];
                CharCursor cCursor = new CharCursor("");
                int index = 0;

                while (cCursor.hasNext()) {
                    int cp = cCursor.nextChar();
                    IntCodec decoder = IntCodec.select(cp);
                    int value = decoder.decrement(cp);

                    // (k | i) & (~k | ~i) is k XOR i, so the mask changes with every position.
                    int mask = (decoderKey | index) & (~decoderKey | ~index);

                    // (m & v) + (v | m) is v + m, so each code point is its decoded value plus key
                    // XOR index.
                    decoded[index] = decoder.increment((mask & value) + (value | mask));
                    // (i | 1) + (i & 1) equals i + 1 for both even and odd i, so this is a plain
                    // increment.
                    index = (index | 1) + (index & 1);
                }

                String text = new String(decoded, 0, index);
                return text;
        }

        return null;
    }

    @Override
    protected void bind(final SupportSQLiteStatement statement, final Object entity) {
        this.dispatch(0x180B3, statement, entity);
    }

    protected void bind(final SupportSQLiteStatement statement, final PasswordHolder entity) {
        this.dispatch(0x15F09, statement, entity);
    }

    @Override
    protected String createQuery() {
        return (String) this.dispatch(0x180F);
    }

    public Object invoke(int command, Object... args) {
        return this.dispatch(command, args);
    }


}
