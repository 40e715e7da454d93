package orion.acquila.libra.support;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

class RecordInsertionAdapter2 extends EntityInsertionAdapter {
    final /* synthetic */ BufferWriter owner;

    RecordInsertionAdapter2(final BufferWriter owner, RoomDatabase database) {
        super(database);
        this.owner = owner;
    }

    private Object accessField(int selector, Object... args) {
        switch (selector % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            default: return null;
            case 2:
                SupportSQLiteStatement statement = (SupportSQLiteStatement) args[0];
                UuidHolder holder = (UuidHolder) args[1];
                statement.bindLong(1, holder.id);
                if (holder.getUuid() == null) {
                    statement.bindNull(2);
                    return null;
                }
                statement.bindBlob(2, holder.getUuid());
                return null;
            case 3: bind((SupportSQLiteStatement) args[0], (UuidHolder) args[1]); return null;
            case 4:
                // decode the insert statement; additions are done by carry propagation
                int streamSeed = SeedStream.nextInt3();
                short queryKey = (short) ((~streamSeed | 0xfffff5b4) & (streamSeed | 0xa4b));
                int stepSeed = SeedStream.nextInt3();
                short queryStep = (short) ((~stepSeed | 0xffffd004) & (stepSeed | 0x2ffb));
                int[] queryChars = new int[72];
                CharCursor queryCursor = new CharCursor("");
                int queryLength = 0;
                while (queryCursor.hasNext()) {
                    final int encoded = queryCursor.nextChar();
                    IntCodec codec = IntCodec.select(encoded);
                    int value = codec.decrement(encoded);
                    short key = KeyTable.keyTable[queryLength % KeyTable.keyTable.length];
                    int carry = queryKey;
                    int sum = carry;
                    while (carry != 0) {
                        int next = sum ^ carry;
                        carry = (carry & sum) << 1;
                        sum = next;
                    }
                    queryChars[queryLength] = codec.increment((key ^ sum + queryLength * queryStep) + value);
                    int one = 1;
                    while (one != 0) {
                        int next = queryLength ^ one;
                        one = (queryLength & one) << 1;
                        queryLength = next;
                    }
                }
                return new java.lang.String(queryChars, 0, queryLength);
        }
    }

    @Override
    protected void bind(final SupportSQLiteStatement statement, final Object entity) {
        accessField(57860, statement, entity);

    }
    protected void bind(final SupportSQLiteStatement statement, final UuidHolder entity) {
        accessField(34470, statement, entity);

    }
    @Override
    protected String createQuery() {
        return (String) accessField(93560);

    }
    public Object dispatchCall(int selector, Object... args) {
        return accessField(selector, args);
    }


}
