/*
 * A Room migration between the versions passed to its constructor. migrate runs three SQL
 * statements in order: one decoded by ErrorNotifier.decodeString, one built character by character
 * with KeyTable, and one decoded by ApplicationInfo2.decodeString. Nothing runs unless the op code
 * resolves to case 2.
 */
package orion.acquila.libra.support;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class SchemaMigration4 extends Migration {
    public SchemaMigration4(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    private Object handleMigration(int op, Object... args) {
        switch (op % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            case 2: {
                SupportSQLiteDatabase database = (SupportSQLiteDatabase) args[0];
                short nextInt = (short) (PcgRandom.nextInt() ^ 0x148c);
                int nextInt2 = PcgRandom.nextInt();
                // execSQL throws on an SQL error, which stops the later statements.
                database.execSQL(ErrorNotifier.decodeString("", nextInt, (short) ((~nextInt2 | 0xffffc03d) & (nextInt2 | 0x3fc2))));
                int nextInt3 = MersenneRandom.nextInt();
                short s = (short) ((~nextInt3 | 0xfffff714) & (nextInt3 | 0x8eb));
                int nextInt4 = MersenneRandom.nextInt();
                short s2 = (short) ((~nextInt4 | 0xffffce88) & (nextInt4 | 0x3177));
                // Holds up to 168 characters.
                int[] codePoints = new int[168];
                CharCursor charCursor = new CharCursor("");
                int i = 0;
                while (charCursor.hasNext()) {
                    int next = charCursor.nextChar();
                    IntCodec codec = IntCodec.select(next);
                    int value = codec.decrement(next);
                    short tableKey = KeyTable.keyTable[i % KeyTable.keyTable.length];
                    // mixed starts at 2 * s and grows by s2 per index; with s = 3, s2 = 5 and i =
                    // 2 it is 16.
                    int mixed = s + s + i * s2;
                    // (~t | ~m) & (t | m) equals t XOR m; with t = 6 and m = 3 it gives ~2 & 7 = 5
                    // = 6 ^ 3.
                    codePoints[i] = codec.increment(((~tableKey | ~mixed) & (tableKey | mixed)) + value);
                    // adds one to i through a carry loop
                    int i2 = 1;
                    while (i2 != 0) {
                        int i3 = i ^ i2;
                        i2 = (i & i2) << 1;
                        i = i3;
                    }
                }
                // The built statement runs second, between the two decoded ones.
                database.execSQL(new String(codePoints, 0, i));
                int nextInt5 = PcgRandom.nextInt();
                database.execSQL(ApplicationInfo2.decodeString("", (short) ((~nextInt5 | 0xffff82f1) & (nextInt5 | 0x7d0e))));
                break;
            }
        }
        return null;
    }

    @Override // androidx.room.migration.Migration
    public void migrate(SupportSQLiteDatabase supportSQLiteDatabase) {
        handleMigration(116947, supportSQLiteDatabase);
    }

    public Object dispatch(int i, Object... args) {
        return handleMigration(i, args);
    }


}
