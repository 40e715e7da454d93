/*
 * Room insertion adapter for TerminalCurrency rows. createQuery returns the insert SQL decoded on
 * route 4, and bind fills parameter 1 with the sub-terminal id and parameter 2 with the currency
 * code, binding NULL for a missing value. Every override passes a fixed selector to execute, which
 * picks route 2 (binding), 3 (forward to the typed bind) or 4 (query text) from the selector's
 * remainder and returns null for any other route.
 */
package orion.acquila.libra.support;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.pelriren.softpos.model.entity.TerminalCurrency;

class TerminalCurrencyInsertAdapter extends EntityInsertionAdapter {

    final BufferWriter parent;

    TerminalCurrencyInsertAdapter(BufferWriter bufferWriter, RoomDatabase roomDatabase) {
        super(roomDatabase);
        this.parent = bufferWriter;
    }

    private Object execute(int selector, Object... args) {
        // Remainder of the selector after division by PcgRandom.nextInt() XOR a constant, which
        // chooses the action.
        int route = selector % (PcgRandom.nextInt() ^ 0xeaea77f8);
        if (route != 2) {
            if (route != 3) {
                if (route != 4) {
                    return null;
                }
                // Decodes the insert statement
                int keySeed = ScrambledRandom.nextInt();
                // (~s & ~c | c & s) equals ~(s ^ c), so key is ~(keySeed ^ 0xd34), cut to 16 bits.
                short key = (short) (~keySeed & ~0xd34 | 0xd34 & keySeed);
                short step = (short) (ScrambledRandom.nextInt() ^ 0xffffed78);
                // Capacity of 87 characters; longer SQL would throw
                // ArrayIndexOutOfBoundsException.
                int[] queryChars = new int[87];
                CharCursor cursor = new CharCursor("");
                int length = 0;
                while (cursor.hasNext()) {
                    int code = cursor.next();
                    CharMapper mapper = CharMapper.of(code);
                    int decoded = mapper.toCode(code);
                    short tableValue = KeyTable.values[length % KeyTable.values.length];
                    int offset = length * step;
                    int mixed = (offset & key) + (offset | key);
                    // (~t & m | ~m & t) is t XOR m, so character i becomes decoded - (KeyTable
                    // value XOR (i * step + key)).
                    queryChars[length] = mapper.fromCode(decoded - (~tableValue & mixed | ~mixed & tableValue));
                    int carry = 1;
                    while (carry != 0) {
                        int sum = length ^ carry;
                        carry = (length & carry) << 1;
                        length = sum;
                    }
                }
                return new String(queryChars, 0, length);
            }
            // Forwards to the typed bind, which calls execute again with its own selector; only
            // route 2 on that call binds anything.
            bind((SupportSQLiteStatement) args[0], (TerminalCurrency) args[1]);
            return null;
        }
        SupportSQLiteStatement statement = (SupportSQLiteStatement) args[0];
        TerminalCurrency currency = (TerminalCurrency) args[1];
        // SQLite parameter indices start at 1; a null field binds NULL rather than an empty
        // string.
        if (currency.getSubTerminalId() == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, currency.getSubTerminalId());
        }
        if (currency.getCurrencyCode() == null) {
            statement.bindNull(2);
            return null;
        }
        statement.bindString(2, currency.getCurrencyCode());
        return null;
    }

    protected void bind(SupportSQLiteStatement supportSQLiteStatement, TerminalCurrency terminalCurrency) {
        execute(59090, supportSQLiteStatement, terminalCurrency);
    }

    @Override
    protected void bind(SupportSQLiteStatement supportSQLiteStatement, Object entity) {
        // Room passes the entity as Object; it is cast to TerminalCurrency on route 2 or 3, so
        // another type throws ClassCastException.
        execute(27085, supportSQLiteStatement, entity);
    }

    @Override
    protected String createQuery() {
        // Returns null unless the selector lands on route 4.
        return (String) execute(3697);
    }

    public Object dispatch(int selector, Object... args) {
        return execute(selector, args);
    }


}
