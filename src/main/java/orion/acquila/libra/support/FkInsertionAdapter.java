/*
 * Room insertion adapter that binds CountedRecord rows to a SupportSQLiteStatement and supplies
 * the text of the insert query. bind and createQuery pass fixed codes into dispatchInsert, whose
 * switch picks a case from the code's remainder against a value mixed from PcgRandom.nextInt().
 * Room builds its statement from createQuery, then calls bind once for each entity.
 */
package orion.acquila.libra.support;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

class FkInsertionAdapter extends EntityInsertionAdapter {
    /**
     * The outer class instance.
     */
    final BufferWriter outer;

    /**
     * The database goes to EntityInsertionAdapter, which compiles the statement from createQuery.
     */
    FkInsertionAdapter(final BufferWriter outer, RoomDatabase database) {
        super(database);
        this.outer = outer;
    }

    @Override
    protected void bind(final SupportSQLiteStatement statement, final Object entity) {
        this.dispatchInsert(25854, statement, entity);
    }

    /**
     * This overload is typed for CountedRecord. Room itself calls the Object override.
     */
    protected void bind(final SupportSQLiteStatement statement, final CountedRecord entity) {
        this.dispatchInsert(77555, statement, entity);
    }

    @Override
    protected String createQuery() {
        return (String) this.dispatchInsert(98484);
    }

    @SuppressWarnings({"unused", "unchecked"})
    public Object dispatch(int op, Object... args) {
        return this.dispatchInsert(op, args);
    }

    private Object dispatchInsert(int op, Object... args) {
        switch (op % (0xeaea77f8 ^ PcgRandom.nextInt())) {
            case 2:
                // Parameters are 1-based, in column order: count, the manipulated flag as 1 or 0,
                // tag, note. For example, count 7, manipulated, tag null, note "x" binds 7, 1,
                // NULL, "x".
                SupportSQLiteStatement statement1 = (SupportSQLiteStatement) args[0];
                CountedRecord entity1 = (CountedRecord) args[1];
                statement1.bindLong(1, entity1.count);
                statement1.bindLong(2, entity1.isManipulated() ? 1L : 0L);
                // A null tag or note is bound as SQL NULL rather than passed to bindString.
                if (entity1.getTag() == null) {
                    statement1.bindNull(3);
                } else {
                    statement1.bindString(3, entity1.getTag());
                }
                if (entity1.getNote() == null) {
                    statement1.bindNull(4);
                } else {
                    statement1.bindString(4, entity1.getNote());
                }
                break;
            case 3:
                bind((SupportSQLiteStatement) args[0], (CountedRecord) args[1]);
                break;
            case 4:
                // s2 and s4 are 16-bit keys, each made by combining a SeedGenerator int with a
                // constant.
                int s1 = SeedGenerator.getSeedInt();
                short s2 = (short) ((~s1 | 0x4234) & (s1 | 0xffffbdcb));
                int s3 = SeedGenerator.getSeedInt();
                short s4 = (short) ((~s3 | 0x7a69) & (s3 | 0xffff8596));
                int[] arr = new int[117];
                CharCursor sc = new CharCursor("");
                int idx = 0;
                // Builds the query text one code point at a time. Each code point is decoded by
                // the IntCodec chosen for it, lowered by s2 + position + s4, and re-encoded. The
                // buffer holds at most 117 characters.
                while (sc.hasNext()) {
                    int ch = sc.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    int v = codec.decrement(ch);
                    int sub = v - (s2 + idx) - s4;
                    arr[idx++] = codec.increment(sub);
                }
                // Only the first idx entries become the string.
                return new String(arr, 0, idx);
        }
        return null;
    }


}
