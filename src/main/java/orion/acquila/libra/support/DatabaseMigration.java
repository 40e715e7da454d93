/*
 * A Room migration between two schema versions that runs five SQL statements in a fixed order on
 * the database handed to migrate. Four statements are rebuilt character by character by undoing
 * keyed per-character transforms; the keys come from the runtime seed helpers. One statement comes
 * from StringDecodingProvider. Both migrate and dispatch route into one private method, and that
 * method runs only when its selector passes a check.
 */
package orion.acquila.libra.support;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class DatabaseMigration extends Migration {

    /**
     * Passes the version range unchanged to Migration, and Room uses that range to decide when to
     * apply this migration.
     */
    public DatabaseMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    // Each block below decodes one SQL statement and runs it on the database.
    private Object applySchemaStatements(int selector, Object... args) {
        // Runs only when the selector, taken modulo PcgRandom.nextInt() XOR a constant, leaves a
        // remainder of 2. Any other remainder returns null before any SQL is executed.
        if (selector % (PcgRandom.nextInt()
                ^ 0xeaea77f8)
                != 2) {
            return null;
        }

        // args[0] must be a SupportSQLiteDatabase, or the cast throws ClassCastException.
        SupportSQLiteDatabase database = (SupportSQLiteDatabase) args[0];
        int seedValueA = SeedGenerator.getSeedInt();
        // (~s | C) & (s | ~C) sets exactly the bits where s and C agree, so maskA is ~(s ^
        // 0x1aa5). The short cast keeps only its low 16 bits.
        int maskA = (~seedValueA | 0x1aa5) & (seedValueA | 0xffffe55a);
        short tableKey = (short) maskA;
        int seedValueB = SeedGenerator.getSeedInt();
        // This is the same agreement mask, ~(seedValueB ^ 0x213b), truncated to a short.
        int maskB = ~seedValueB & ~0x213b | 0x213b & seedValueB;
        short tableKeyConfig = (short) maskB;
        // The buffer holds at most 38 code points, and a longer input would throw
        // ArrayIndexOutOfBoundsException.
        int[] chars = new int[38];
        CharCursor cursor = new CharCursor("");
        int index = 0;
        while (cursor.hasNext()) {
            int codePoint = cursor.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            int decoded = codec.decrement(codePoint);
            // The values (a & b) + (a | b) always sum to a + b, so tableKeyWithIndex is tableKey +
            // index. For example, with key 4 and index 2 this gives 0 + 6 = 6.
            int maskedKey = tableKey & index;
            int orKey = tableKey | index;
            int tableKeyWithIndex = maskedKey + orKey;
            // Applies the same identity again, so encoded is decoded + tableKey + index.
            int keyed = decoded & tableKeyWithIndex;
            int encoded = keyed + (tableKeyWithIndex | decoded);
            int key = tableKeyConfig;
            // Adds by repeated XOR and shifted carry until no carry is left, so encoded gains
            // tableKeyConfig. For example, 5 + 3 goes 6/2, then 4/4, then 0/8, which ends at 8.
            while (true) {
                if (key == 0) {
                    break;
                }
                int keyedValue = encoded ^ key;
                int keyCarry = (encoded & key) << 1;
                key = keyCarry;
                encoded = keyedValue;
            }
            // Maps the shifted value back through the codec that was chosen for this code point
            // before storing it.
            chars[index] = codec.increment(encoded);
            index++;
        }
        String tableName5 = new String(chars, 0, index);
        database.execSQL(tableName5);

        // The second statement is decoded by StringDecodingProvider with a 16-bit key derived from
        // ScrambledRandom.
        database.execSQL(StringDecodingProvider.decodeString("", (short) (ScrambledRandom.nextInt2() ^ 0xfffffe36)));

        short nameKey = (short) (MersenneRandom.nextInt()
                ^ 0x3f2f);
        short nameKeyConfig = (short) (MersenneRandom.nextInt()
                ^ 0x3381);
        int[] chars1 = new int[170];
        CharCursor cursor1 = new CharCursor("");
        int index1 = 0;
        while (cursor1.hasNext()) {
            int codePoint = cursor1.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            int value = codec.decrement(codePoint);
            // The carry loop makes key equal to nameKey + index1.
            int key = nameKey;
            int c = index1;
            while (true) {
                if (c == 0) {
                    break;
                }
                int keyedValue = key ^ c;
                int keyCarry = (key & c) << 1;
                c = keyCarry;
                key = keyedValue;
            }

            // A second carry loop adds the decoded code point, so the character becomes value +
            // nameKey + index1 - nameKeyConfig.
            int key1 = value;
            while (true) {
                if (key1 == 0) {
                    break;
                }
                int keyedValue = key ^ key1;
                int keyCarry = (key & key1) << 1;
                key1 = keyCarry;
                key = keyedValue;
            }
            int value1 = key - nameKeyConfig;
            chars1[index1] = codec.increment(value1);
            // (i | 1) + (i & 1) always equals i + 1. For example, 2 gives 3 + 0 and 3 gives 3 + 1.
            index1 = (index1 | 1) + (index1 & 1);
        }
        String tableName1 = new String(chars1, 0, index1);
        database.execSQL(tableName1);

        short configKey = (short) (PcgRandom.nextInt()
                ^ 0x618d);
        int[] chars2 = new int[34];
        CharCursor cursor2 = new CharCursor("");
        int index2 = 0;
        while (cursor2.hasNext()) {
            int codePoint = cursor2.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            // Subtracts configKey + index2, written with the AND/OR sum identity.
            int value = codec.decrement(codePoint) - ((configKey & index2) + (configKey | index2));
            chars2[index2] = codec.increment(value);
            index2++;
        }
        String tableName2 = new String(chars2, 0, index2);
        database.execSQL(tableName2);

        int seedValueC = SeededRandom.getSeedInt();
        // ~s & C | ~C & s is plain XOR, so metadataKey is seedValueC ^ 0x621f.
        short metadataKey = (short) (~seedValueC & 0x621f | ~0x621f & seedValueC);
        int[] chars3 = new int[53];
        CharCursor cursor3 = new CharCursor("");
        int index3 = 0;
        while (cursor3.hasNext()) {
            int codePoint = cursor3.nextChar();
            IntCodec codec = IntCodec.select(codePoint);
            // The offset grows by one per position on top of twice the key. For example, key 3 at
            // index 2 subtracts 8.
            int value = codec.decrement(codePoint) - ((metadataKey + metadataKey) + index3);
            chars3[index3] = codec.increment(value);
            index3 = (index3 | 1) + (index3 & 1);
        }
        String tableName3 = new String(chars3, 0, index3);
        database.execSQL(tableName3);

        // Always returns null, so callers get no value back from it.
        return null;
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        // Uses the fixed selector 113254, so whether any SQL runs depends on the gate.
        applySchemaStatements(113254, database);
    }

    /**
     * Gives callers the same gated path with any selector and any arguments, and args[0] is still
     * read as the database.
     */
    public Object dispatch(int selector, Object... args) {
        return applySchemaStatements(selector, args);
    }


}
