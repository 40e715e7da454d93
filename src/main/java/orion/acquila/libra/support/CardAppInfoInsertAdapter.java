/*
 * Binds CardAppInfo values for a Room insertion. The two bind overloads and createQuery all route
 * through a with a selector. a acts on the remainder of selector modulo a MersenneRandom-derived
 * value. Remainder 4 rebuilds the string that createQuery returns, 3 re-enters the typed bind, and
 * 2 writes kernel id, AID, card type, label and transaction type into statement slots 1 to 5. Any
 * other remainder does nothing and returns null.
 */
package orion.acquila.libra.support;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.pelriren.softpos.model.entity.CardAppInfo;

 class CardAppInfoInsertAdapter extends EntityInsertionAdapter {


     final  BufferWriter outer;
    CardAppInfoInsertAdapter(final BufferWriter outer, RoomDatabase database) {
        super(database);
        this.outer = outer;
    }

    protected  void bind(final SupportSQLiteStatement statement, final CardAppInfo entity){
        a(66476, statement, entity);
    }

    private Object a(int selector, Object... params) {
        int operation = selector % (MersenneRandom.nextInt() ^ 0xeaea77f8);
        if (operation != 2) {
            if (operation != 3) {
                if (operation != 4) {
                    return null;
                }
                short offset = (short) (SeededRandom.getSeedInt() ^ 0x5c3e);
                int seed = SeededRandom.getSeedInt();
                short shift = (short) ((~seed | 0xfffff629) & (seed | 0x9d6));
                int[] codePoints = new int[107];
                CodePointReader reader = new CodePointReader("");
                int index = 0;
                while (reader.hasNext()) {
                    int codePoint = reader.next();
                    CharMapper mapper = CharMapper.of(codePoint);
                    int decoded = mapper.toValue(codePoint);
                    int indexed = offset + index;
                    int sum = (indexed & decoded) + (decoded | indexed);
                    // sum is decoded + offset + index, because (x & y) + (x | y) equals x + y.
                    // This line then adds shift the same way.
                    codePoints[index] = mapper.fromValue((sum & shift) + (sum | shift));
                    int carry = 1;
                    // Increments index by 1 through carry addition.
                    while (carry != 0) {
                        int partial = index ^ carry;
                        carry = (index & carry) << 1;
                        index = partial;
                    }
                }
                return new String(codePoints, 0, index);
            }
            // The typed bind calls a again with its own selector, so this path only loops back
            // into dispatch.
            bind((SupportSQLiteStatement) params[0], (CardAppInfo) params[1]);
            return null;
        }
        SupportSQLiteStatement stmt = (SupportSQLiteStatement) params[0];
        CardAppInfo value = (CardAppInfo) params[1];
        // Slot numbers must match the column order in the query string.
        stmt.bindLong(1, value.getKernelId());
        // Null text fields are bound as SQL NULL rather than passed to bindString.
        if (value.getAID() == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, value.getAID());
        }
        if (value.getCardType() == null) {
            stmt.bindNull(3);
        } else {
            stmt.bindString(3, value.getCardType());
        }
        if (value.getAppLabel() == null) {
            stmt.bindNull(4);
        } else {
            stmt.bindString(4, value.getAppLabel());
        }
        if (value.getTrnxType() == null) {
            stmt.bindNull(5);
            return null;
        }
        stmt.bindString(5, value.getTrnxType());
        return null;
    }

    public Object dispatch(int selector, Object... params) {
        return a(selector, params);
    }
    @Override
    protected String createQuery() {
        return (String) a(50475);
    }
    @Override
    protected  void bind(final SupportSQLiteStatement statement, final Object entity) {
        a(94790, statement, entity);
    }


}
