package orion.acquila.libra.support;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Room Migration that runs five SQL statements in a fixed order, each rebuilt character by
 * character at runtime from its own seed, offset and step before it goes to execSQL. migrate hands
 * the database to handleDatabaseCall with a fixed code, and the statement branch runs only if that
 * code, modulo a divisor derived from MersenneRandom, equals 2. Each builder mixes index, step and
 * offset with different arithmetic, and three of them also XOR in an entry of KeyTable.keyTable
 * cycled by index.
 */
public class SqlSchemaMigration extends Migration {
    /**
     * Room's Migration receives both versions unchanged and uses them to match this migration to
     * that version step.
     */
    public SqlSchemaMigration(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    private Object handleDatabaseCall(int action, Object... args) {
        switch (action % (MersenneRandom.nextInt() ^ 0xeaea77f8)) {
            case 2:
                {
                    // args[0] must be the database; any other type throws ClassCastException.
                    SupportSQLiteDatabase database = (SupportSQLiteDatabase) args[0];

                    // Each statement is decoded from an obfuscated string before execution.
                    short firstOffset = (short) (SeedGenerator.getSeedInt() ^ 0xffff848e);
                    int firstSeed = SeedGenerator.getSeedInt();
                    // (~s | m) & (s | ~m) is the XNOR of s and m, so the step is the seed XNOR
                    // 0x4f36, cut to a short.
                    short firstStep = (short) ((~firstSeed | 0x4f36) & (firstSeed | 0xffffb0c9));
                    int[] firstStatement = new int[45];
                    CharCursor array = new CharCursor("");
                    int i = 0;
                    while (array.hasNext()) {
                        int c = array.nextChar();
                        IntCodec codec = IntCodec.select(c);
                        int value = codec.decrement(c);
                        int product = i * firstStep;
                        // (~p | ~o) & (p | o) is p XOR o, so each character is the decoded value
                        // minus (index × step XOR offset).
                        firstStatement[i] = codec.increment(value - ((~product | ~firstOffset) & (product | firstOffset)));
                        // (i | 1) + (i & 1) equals i + 1 for every i. For example, 3 gives 3 + 1 =
                        // 4 and 4 gives 5 + 0 = 5.
                        i = (i | 1) + (i & 1);
                    }
                    // Only the i characters actually written form the statement, so unused array
                    // slots never reach execSQL. Each statement must succeed before the next one
                    // runs.
                    database.execSQL(new String(firstStatement, 0, i));

                    short secondOffset = (short) (MersenneRandom.nextInt() ^ 0x5d2e);
                    int secondSeed = MersenneRandom.nextInt();
                    short secondStep = (short) ((~secondSeed | 0xffff932c) & (secondSeed | 0x6cd3));
                    int[] secondStatement = new int[148];
                    array = new CharCursor("");
                    int j = 0;
                    while (array.hasNext()) {
                        int c = array.nextChar();
                        IntCodec codec = IntCodec.select(c);
                        int value = codec.decrement(c);
                        short key = KeyTable.keyTable[j % KeyTable.keyTable.length];
                        int shift = j * secondStep + secondOffset;
                        // The same XOR identity applies, so each character is value minus (key XOR
                        // (j × step + offset)).
                        secondStatement[j] = codec.increment(value - ((~key | ~shift) & (key | shift)));
                        j++;
                    }
                    database.execSQL(new String(secondStatement, 0, j));

                    short thirdOffset = (short) (StringDecryptor.getSeedInt() ^ 0xc7);
                    int thirdSeed = StringDecryptor.getSeedInt();
                    short thirdStep = (short) (~thirdSeed & 0x4c3d | ~0x4c3d & thirdSeed);
                    int[] thirdStatement = new int[196];
                    array = new CharCursor("");
                    int k = 0;
                    while (array.hasNext()) {
                        int c = array.nextChar();
                        IntCodec codec = IntCodec.select(c);
                        int value = codec.decrement(c);
                        int shift = k * thirdStep ^ thirdOffset;
                        // (a & b) + (a | b) equals a + b, so each character is value plus (k ×
                        // step XOR offset).
                        thirdStatement[k] = codec.increment((shift & value) + (value | shift));
                        k++;
                    }
                    database.execSQL(new String(thirdStatement, 0, k));

                    short fourthOffset = (short) (SeededRandom.getSeedInt() ^ 0x61d6);
                    int fourthSeed = SeededRandom.getSeedInt();
                    short fourthStep = (short) (~fourthSeed & 0x5b95 | ~0x5b95 & fourthSeed);
                    int[] fourthStatement = new int[41];
                    array = new CharCursor("");
                    int l = 0;
                    while (array.hasNext()) {
                        int c = array.nextChar();
                        IntCodec codec = IntCodec.select(c);
                        int value = codec.decrement(c);
                        // Operator precedence makes this key XOR (2 × offset + l × step), with the
                        // decoded value added after the XOR.
                        fourthStatement[l] = codec.increment((KeyTable.keyTable[l % KeyTable.keyTable.length] ^ fourthOffset + fourthOffset + l * fourthStep) + value);
                        l++;
                    }
                    database.execSQL(new String(fourthStatement, 0, l));

                    int fifthSeed = ScrambledRandom.nextInt2();
                    // ~s & ~m | m & s is the XNOR of the seed and 0x4ded.
                    short fifthOffset = (short) (~fifthSeed & ~0x4ded | 0x4ded & fifthSeed);
                    int[] fifthStatement = new int[67];
                    array = new CharCursor("");
                    int m = 0;
                    while (array.hasNext()) {
                        int c = array.nextChar();
                        IntCodec codec = IntCodec.select(c);
                        int value = codec.decrement(c);
                        short key = KeyTable.keyTable[m % KeyTable.keyTable.length];
                        int addend = fifthOffset;
                        // The loop adds fifthOffset to itself, leaving doubled at 2 × fifthOffset.
                        int doubled = addend;
                        while (addend != 0) {
                            int partial = doubled ^ addend;
                            addend = (addend & doubled) << 1;
                            doubled = partial;
                        }
                        // shift is 2 × offset + m, from (a & b) + (a | b) = a + b.
                        int shift = (doubled & m) + (doubled | m);
                        // sum starts as key XOR shift, and the loop below adds the decoded value
                        // to it.
                        int sum = (~key | ~shift) & (key | shift);
                        while (value != 0) {
                            int partial = sum ^ value;
                            value = (value & sum) << 1;
                            sum = partial;
                        }
                        fifthStatement[m] = codec.increment(sum);
                        // Same increment-by-one identity as the first statement.
                        m = (m | 1) + (m & 1);
                    }
                    database.execSQL(new String(fifthStatement, 0, m));
                    return null;
                }
        }
        return null;
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        this.handleDatabaseCall(102175, database);
    }

    /**
     * Exposes the same dispatch by code; the statement branch expects the database at args[0].
     */
    public Object dispatchCall(int i, Object... argumentArray) {
        return this.handleDatabaseCall(i, argumentArray);
    }


}
