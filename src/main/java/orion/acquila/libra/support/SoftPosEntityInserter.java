/*
 * Room insertion adapter for ConfigStore rows. Room takes the SQL text from createQuery and calls
 * bind for each entity. bind writes state to placeholder 1 and six byte-array options to
 * placeholders 2 to 7. createQuery gets its SQL through dispatch, which builds the text from
 * encoded characters when the selector remainder is 4.
 */
package orion.acquila.libra.support;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

class SoftPosEntityInserter extends EntityInsertionAdapter<ConfigStore> {
    final BufferWriter owner;

    @Override
    protected void bind(SupportSQLiteStatement stmt, ConfigStore entity) {
        // Placeholders are 1-based and must follow the column order of the insert SQL that
        // createQuery returns.
        stmt.bindLong(1, entity.state);
        // A null option is bound as SQL NULL instead of being passed to bindBlob; each of the six
        // byte-array columns gets the same check.
        if (entity.getReceiptOptions() == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindBlob(2, entity.getReceiptOptions());
        }
        if (entity.getMenuOptions() == null) {
            stmt.bindNull(3);
        } else {
            stmt.bindBlob(3, entity.getMenuOptions());
        }
        if (entity.getPaymentOptionsFlag() == null) {
            stmt.bindNull(4);
        } else {
            stmt.bindBlob(4, entity.getPaymentOptionsFlag());
        }
        if (entity.getTipOptions() == null) {
            stmt.bindNull(5);
        } else {
            stmt.bindBlob(5, entity.getTipOptions());
        }
        if (entity.getApp2AppConfigurations() == null) {
            stmt.bindNull(6);
        } else {
            stmt.bindBlob(6, entity.getApp2AppConfigurations());
        }
        if (entity.getReceiptButtonsPermission() == null) {
            stmt.bindNull(7);
        } else {
            stmt.bindBlob(7, entity.getReceiptButtonsPermission());
        }
    }

    private Object dispatch(int i, Object... args) {
        // Remainders 2 and 3 bind one entity and 4 returns the query text; any other remainder
        // returns null.
        int op = i % (PcgRandom.nextInt() ^ 0xeaea77f8);
        if (op == 2 || op == 3) {
            bind((SupportSQLiteStatement) args[0], (ConfigStore) args[1]);
            return null;
        }
        if (op != 4) {
            return null;
        }
        int shiftSeed = ShiftSeed.getU32();
        // (~s & M) | (~M & s) is s XOR M, so key = shiftSeed ^ 0xe2e.
        short key = (short) (~shiftSeed & 0xe2e | ~0xe2e & shiftSeed);
        int[] chars = new int[198];
        CharReader reader = new CharReader("");
        int length = 0;
        // decode the insert query
        while (reader.hasNext()) {
            int ch = reader.next();
            CharCodec codec = CharCodec.forChar(ch);
            // The same XOR identity subtracts position ^ key from each codec value; the query can
            // hold at most 198 characters.
            chars[length] = codec.charOf(codec.valueOf(ch) - (~length & key | ~key & length));
            length = (length | 1) + (length & 1);
        }
        return new String(chars, 0, length);
    }

    public Object invoke(int n, Object ... o) {
        return this.dispatch(n, o);
    }

    SoftPosEntityInserter(final BufferWriter owner, RoomDatabase __db) {
        super(__db);
        this.owner = owner;
    }

    @Override
    protected String createQuery() {
        // The string comes back only when 8621 modulo the PcgRandom-based divisor equals 4; any
        // other remainder makes dispatch return null, and the cast passes that null on.
        return (String) this.dispatch(8621, new Object[0]);
    }
}
