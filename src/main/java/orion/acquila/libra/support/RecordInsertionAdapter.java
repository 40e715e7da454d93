/*
 * Room insertion adapter for TransactionData3 rows. Room builds the statement from createQuery and
 * calls bind for each entity, and both route through the private dispatch with a selector number.
 * Dispatch takes the selector modulo a value derived from PcgRandom.nextInt(), so the case that
 * runs depends on that value as well as on the selector. One case binds six columns, one forwards
 * to the typed bind, one builds a string from a key table, and any other result yields null.
 */
package orion.acquila.libra.support;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * 内部CLASS
 */
class RecordInsertionAdapter extends EntityInsertionAdapter {

    final BufferWriter owner;

    /**
     * Hands the database to the Room base class, which uses it to compile and run the insert
     * statement.
     */
    RecordInsertionAdapter(final BufferWriter owner, RoomDatabase database) {
        super(database);
        this.owner = owner;
    }

    @Override
    protected String createQuery() {
        return (String) dispatch(20931);
    }

    @Override
    protected void bind(final SupportSQLiteStatement statement, final Object entity) {
        dispatch(68939, statement, entity);
    }

    protected void bind(final SupportSQLiteStatement statement, final TransactionData3 entity) {
        dispatch(11081, statement, entity);
    }

    private Object dispatch(int selector, Object... args) {
        switch (selector % (PcgRandom.nextInt() ^ 0xEAEA77F8)) {
            case 2: {
                final SupportSQLiteStatement stmt = (SupportSQLiteStatement) args[0];
                final TransactionData3 entity = (TransactionData3) args[1];
                // Column 1 takes mode as a long. Columns 2 to 6 take byte arrays, and a null
                // getter result binds SQL NULL instead of calling bindBlob.
                stmt.bindLong(1, entity.mode);
                if (entity.getTransactionDate() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindBlob(2, entity.getTransactionDate());
                }
                if (entity.getTerminalId() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindBlob(3, entity.getTerminalId());
                }
                if (entity.getTransactionTime() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindBlob(4, entity.getTransactionTime());
                }
                if (entity.getTrnxSeqCounter() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindBlob(5, entity.getTrnxSeqCounter());
                }
                if (entity.getMerchantId() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindBlob(6, entity.getMerchantId());
                }
                return null;
            }
            case 3: {
                // Casting args[1] makes the compiler pick the TransactionData3 overload rather
                // than the Object one.
                this.bind((SupportSQLiteStatement) args[0], (TransactionData3) args[1]);
                return null;
            }
            case 4: {
                final int seed = MersenneRandom.nextInt();
                // The cast keeps only the low 16 bits of the combined seed, while rawKey + rawKey
                // + pos below is computed as an int.
                final short rawKey = (short) ((~seed | 0xFFFF8155) & (seed | 0x7EAA));
                final CharCursor iter = new CharCursor("");
                final int[] out = new int[156];
                int pos = 0;
                while (iter.hasNext()) {
                    final int val = iter.nextChar();
                    final IntCodec codec = IntCodec.select(val);
                    final int encoded = codec.decrement(val);
                    int block = encoded;
                    // pos % keyTable.length wraps the key index, so the table is reused for any
                    // input length.
                    int m = KeyTable.keyTable[pos % KeyTable.keyTable.length] ^ (rawKey + rawKey + pos);
                    // adds block to m using carry propagation
                    while (block != 0) {
                        // For example, m = 5 and block = 3 step to (6, 2), then (4, 4), then (0,
                        // 8), then (8, 0), giving 5 + 3. The loop stops once no carry bits remain.
                        final int a = m;
                        final int b = block;
                        final int maskedA = a & b;
                        final int maskedB = a ^ b;
                        final int shifted = maskedA << 1;
                        m = maskedB;
                        block = shifted;
                    }
                    out[pos] = codec.increment(m);
                    pos++;
                }
                // The ints are read as Unicode code points, and only the first pos entries form
                // the string.
                return new String(out, 0, pos);
            }
            default:
                return null;
        }
    }

    /**
     * Public entry point that passes any selector and arguments straight to dispatch.
     */
    public Object invoke(int selector, Object... args) {
        return this.dispatch(selector, args);
    }


}
