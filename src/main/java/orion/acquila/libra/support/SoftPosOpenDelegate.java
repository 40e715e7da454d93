/*
 * Supplies the Room open-helper callbacks for SoftPosDatabase_Impl. Six of the lifecycle overrides
 * each pass a fixed number and the database handle to the private invoke. invoke picks a case from
 * the remainder of that number against a value taken from PcgRandom, then runs a batch of SQL
 * statements, fires the owning database's registered callbacks, passes the opened handle to the
 * owner, or drops FTS sync triggers. onValidateSchema describes eleven tables as TableInfo objects
 * and reads each table's live shape from the open database. It stops at the first table that
 * differs and returns a failed ValidationResult carrying the expected text, a separator and the
 * found text. Every SQL string, table name, column name, column type and map key is built at run
 * time, either by per-character loops over a CharCursor that mix in keys drawn from several number
 * sources, or by static helper calls given an empty literal and such keys.
 */
package orion.acquila.libra.support;

import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.pelriren.softpos.db.SoftPosDatabase_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Because this extends RoomOpenHelper.Delegate, Room calls these overrides while it creates,
 * migrates, opens and validates the database file. Every override except onValidateSchema only
 * forwards to invoke, and onValidateSchema never calls invoke, so schema checking and the
 * lifecycle cases share no code path inside this class.
 */
public class SoftPosOpenDelegate extends RoomOpenHelper.Delegate {
    /**
     * The owning database instance. It is read only by the invoke cases that fire registered
     * callbacks or hand over the opened handle. Being final, it is set once in the constructor and
     * never reassigned, so every case sees the same owner.
     */
    final SoftPosDatabase_Impl database;

    /**
     * The version goes straight to the Delegate superclass, where Room compares it against the
     * version stored in the file to choose between the create, migrate and plain-open paths.
     * Keeping the database reference is what lets the callback cases in invoke reach the owner's
     * callback lists.
     */
    public SoftPosOpenDelegate(final SoftPosDatabase_Impl database, int version) {
        super(version);
        this.database = database;
    }

    /**
     * Forwards 34470 and the handle to invoke. The case that runs is not fixed by this number
     * alone, because invoke divides it by a value read from PcgRandom during the call. Any
     * exception thrown by an execSQL inside the chosen case propagates to Room unchanged, since
     * nothing here catches it.
     */
    @Override
    public void createAllTables(final SupportSQLiteDatabase db) {
        invoke(34470, db);
    }

    /**
     * Same forwarding shape as createAllTables, with 114486 as the selector. The Delegate method
     * is void, so the null that invoke returns is discarded.
     */
    @Override
    public void dropAllTables(final SupportSQLiteDatabase db) {
        invoke(114486, db);
    }

    /**
     * Public entry point that reaches invoke with any selector and any arguments. invoke ends
     * every path at its single return null, so this returns null unless a case throws. For cases 2
     * to 7 the first argument must be a SupportSQLiteDatabase because each of them casts args[0].
     * An empty array throws ArrayIndexOutOfBoundsException there, and a different type throws
     * ClassCastException.
     */
    public Object call(int type, Object... args) {
        return invoke(type, args);
    }

    /**
     * Forwards 89867 and the handle. Room calls onCreate once the tables exist on a newly created
     * file, so whichever case runs sees the freshly built schema.
     */
    @Override
    public void onCreate(final SupportSQLiteDatabase db) {
        invoke(89867, db);
    }

    /**
     * Forwards 72634 and the handle. Room calls onOpen on every successful open after any create
     * or migrate step has finished.
     */
    @Override
    public void onOpen(final SupportSQLiteDatabase db) {
        invoke(72634, db);
    }

    /**
     * Forwards 22164 and the handle. Room calls onPostMigrate after its migration steps have run.
     */
    @Override
    public void onPostMigrate(final SupportSQLiteDatabase db) {
        invoke(22164, db);
    }

    /**
     * Forwards 54171 and the handle. Room calls onPreMigrate before it runs migration steps.
     */
    @Override
    public void onPreMigrate(final SupportSQLiteDatabase db) {
        invoke(54171, db);
    }

    /**
     * Checks the tables one at a time and in a fixed order. For each table it fills a HashMap of
     * columns keyed by strings, adds empty foreign-key and index sets and a table name, builds the
     * expected TableInfo, and compares it with TableInfo.read of the live database. On the first
     * mismatch it returns false with a message made of a prefix, the expected table, the separator
     * and the found table. Tables after a failing one are never read. Only when all eleven match
     * does it return true with a null message.
     */
    @Override
    public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
        // The capacity of 11 equals the number of put calls into this map below. If two built key
        // strings came out equal, the later put would replace the earlier column, and the expected
        // table would then hold fewer columns than were constructed.
        HashMap<String, TableInfo.Column> columns0 = new HashMap<>(11);
        // The short cast keeps only the low 16 bits of the XOR and sign-extends when key1 later
        // enters int arithmetic. For example, a low half of 0x9000 becomes -28672, so later sums
        // can move code points down as well as up.
        short key1 = (short) (NoiseRandom.nextInt() ^ 0x61dd);
        int rnd1 = NoiseRandom.nextInt();
        // (~r & C | ~C & r) is r ^ C written with AND, OR and NOT, so key2 is the low 16 bits of
        // rnd1 ^ 0xcad. The same pattern with other constants produces many of the keys further
        // down.
        short key2 = (short) (~rnd1 & 0xcad | ~0xcad & rnd1);
        // The loop writes one int per code point into this two-entry array. A source longer than
        // two code points would throw ArrayIndexOutOfBoundsException before the string is built.
        int[] buf1 = new int[2];
        CharCursor cursor1 = new CharCursor("");
        int pos1 = 0;
        // Each pass takes the next char from the cursor and lets IntCodec.select choose a codec
        // for it. The codec's decrement gives an integer, the key arithmetic is applied to it, and
        // increment of the same codec gives the value stored at pos1. pos1 ends as the count of
        // filled entries.
        while (cursor1.hasNext()) {
            int ch = cursor1.nextChar();
            IntCodec codec = IntCodec.select(ch);
            int code = codec.decrement(ch);
            // (a & b) + (a | b) equals a + b, because AND holds the shared bits once and OR holds
            // every set bit. For a = 5 and b = 3 that is 1 + 7 = 8. mix is therefore key1 + pos1,
            // and the stored value is increment(code + key1 + pos1 - key2), which gives each
            // position its own offset.
            int mix = (key1 & pos1) + (key1 | pos1);
            buf1[pos1] = codec.increment((mix & code) + (code | mix) - key2);
            pos1++;
        }
        // Only the first pos1 entries become the string, and each is read as a Unicode code point.
        // A value outside the valid code point range makes the String constructor throw
        // IllegalArgumentException.
        String name0 = new String(buf1, 0, pos1);
        // The column type comes from ErrorNotifier.decodeString, given an empty literal and the
        // low 16 bits of a SeededRandom value XOR 0x5d.
        String type0 = ErrorNotifier.decodeString("", (short) (SeededRandom.getSeedInt() ^ 0x5d));
        // The Column arguments are name, type, notNull, primary-key position, default value and
        // the creation marker. This column is NOT NULL, sits first in the primary key and has no
        // default. Every column built in this method gets the same final argument.
        TableInfo.Column column0 = new TableInfo.Column(name0, type0, true, 1, null, 1);
        int rnd2 = PcgRandom.nextInt();
        // key3 is rnd2 ^ 0x3882, truncated to 16 bits.
        short key3 = (short) (~rnd2 & 0x3882 | ~0x3882 & rnd2);
        int[] buf2 = new int[2];
        CharCursor cursor2 = new CharCursor("");
        int pos2 = 0;
        while (cursor2.hasNext()) {
            int ch = cursor2.nextChar();
            IntCodec codec = IntCodec.select(ch);
            int code = codec.decrement(ch);
            int doubled = key3 + key3;
            // doubled + pos2 is rebuilt with the (a & b) + (a | b) sum, so the stored value is
            // increment(code - (2 * key3 + pos2)). With key3 = 4 the subtracted offsets for
            // positions 0, 1 and 2 are 8, 9 and 10.
            buf2[pos2] = codec.increment(code - ((doubled & pos2) + (doubled | pos2)));
            pos2++;
        }
        // key of the primary key column, shared by most tables
        String primaryKeyColumn = new String(buf2, 0, pos2);
        // The primaryKeyColumn string is reused as the map key for the primary-key column of nine
        // of the eleven maps. columns6 and columns9 key their primary-key columns with other
        // strings.
        columns0.put(primaryKeyColumn, column0);
        int rnd3 = SeedSource.randomInt();
        // (~r & ~C | C & r) is the complement of r ^ C. After the short cast, key4 equals the low
        // 16 bits of rnd3 ^ 0x84cf, because 0x84cf is the 16-bit complement of 0x7b30.
        short key4 = (short) (~rnd3 & ~0x7b30 | 0x7b30 & rnd3);
        int[] buf3 = new int[8];
        CharCursor cursor3 = new CharCursor("");
        int pos3 = 0;
        while (cursor3.hasNext()) {
            int ch = cursor3.nextChar();
            IntCodec codec = IntCodec.select(ch);
            // The stored value is increment(code + (key4 ^ pos3)). XOR with the position gives
            // each character its own offset. With key4 = 6, positions 0, 1 and 2 add 6, 7 and 4.
            buf3[pos3] = codec.increment((key4 ^ pos3) + codec.decrement(ch));
            pos3++;
        }
        String name1 = new String(buf3, 0, pos3);
        int rnd4 = PcgRandom.nextInt();
        int rnd5 = PcgRandom.nextInt();
        // TokenDecoder.decode takes the empty literal and two keys, and the order of the keys
        // matters. The second key uses (~r | ~C) & (r | C), because 0xfffff906 is ~0x6f9, and that
        // expression equals r ^ 0x6f9.
        String type1 = TokenDecoder.decode("", (short) (~rnd4 & 0x5636 | ~0x5636 & rnd4),
                (short) ((~rnd5 | 0xfffff906) & (rnd5 | 0x6f9)));
        // Nullable and outside the primary key, because notNull is false and the position is 0.
        TableInfo.Column column1 = new TableInfo.Column(name1, type1, false, 0, null, 1);
        int rnd6 = SeededRandom.getSeedInt();
        // 0xffffd26a is ~0x2d95, so key5 is rnd6 ^ 0x2d95 kept to 16 bits.
        short key5 = (short) ((~rnd6 | 0xffffd26a) & (rnd6 | 0x2d95));
        short key6 = (short) (SeededRandom.getSeedInt() ^ 0x6588);
        int[] buf4 = new int[8];
        CharCursor cursor4 = new CharCursor("");
        int pos4 = 0;
        while (cursor4.hasNext()) {
            int ch = cursor4.nextChar();
            IntCodec codec = IntCodec.select(ch);
            // The stored value is increment(code - key5 - pos4 + key6). Because the position is
            // subtracted, later characters move down by one more than the one before.
            int code = codec.decrement(ch) - (key5 + pos4);
            buf4[pos4] = codec.increment(code + key6);
            pos4++;
        }
        // The map key for column1 comes from a loop of its own, so it is a separate string from
        // name1.
        columns0.put(new String(buf4, 0, pos4), column1);
        int rnd7 = SeededRandom.getSeedInt();
        // key7 is rnd7 ^ 0x79e5, truncated to 16 bits.
        short key7 = (short) (~rnd7 & 0x79e5 | ~0x79e5 & rnd7);
        int[] buf5 = new int[3];
        CharCursor cursor5 = new CharCursor("");
        int pos5 = 0;
        while (cursor5.hasNext()) {
            int ch = cursor5.nextChar();
            IntCodec codec = IntCodec.select(ch);
            int code = codec.decrement(ch);
            int tripled = key7 + key7 + key7;
            // tripled + pos5 is formed by the (a & b) + (a | b) identity, and code is then added.
            // With key7 = 2, pos5 = 1 and code = 100: tripled is 6, (6 & 1) + (6 | 1) = 0 + 7 = 7,
            // and 100 + 7 = 107 is passed to increment.
            buf5[pos5] = codec.increment((tripled & pos5) + (tripled | pos5) + code);
            pos5++;
        }
        String name2 = new String(buf5, 0, pos5);
        int rnd8 = PcgRandom.nextInt();
        // key8 is rnd8 ^ 0x3780, truncated to 16 bits.
        short key8 = (short) (~rnd8 & 0x3780 | ~0x3780 & rnd8);
        int[] buf6 = new int[4];
        CharCursor cursor6 = new CharCursor("");
        int pos6 = 0;
        while (cursor6.hasNext()) {
            int ch = cursor6.nextChar();
            IntCodec codec = IntCodec.select(ch);
            int code = codec.decrement(ch);
            int doubled = key8 + key8;
            // (doubled & key8) + (doubled | key8) is doubled + key8, which is 3 * key8. The stored
            // value is increment(code - (3 * key8 + pos6)).
            buf6[pos6] = codec.increment(code - ((doubled & key8) + (doubled | key8) + pos6));
            pos6++;
        }
        String type2 = new String(buf6, 0, pos6);
        TableInfo.Column column2 = new TableInfo.Column(name2, type2, false, 0, null, 1);
        int rnd9 = SeedSource.randomInt();
        // (~r | C) & (r | ~C) is the complement of r ^ C. After the short cast, key9 equals rnd9 ^
        // 0xda93 in its low 16 bits.
        short key9 = (short) ((~rnd9 | 0x256c) & (rnd9 | 0xffffda93));
        int[] buf7 = new int[3];
        CharCursor cursor7 = new CharCursor("");
        int pos7 = 0;
        while (cursor7.hasNext()) {
            int ch = cursor7.nextChar();
            IntCodec codec = IntCodec.select(ch);
            int code = codec.decrement(ch);
            int mix = key9 + key9 + pos7;
            // (mix & code) + (mix | code) is mix + code, so the stored value is increment(code + 2
            // * key9 + pos7).
            buf7[pos7] = codec.increment((mix & code) + (mix | code));
            pos7++;
        }
        columns0.put(new String(buf7, 0, pos7), column2);
        int rnd10 = SeedStream.nextInt3();
        short key10 = (short) (~rnd10 & 0x10be | ~0x10be & rnd10);
        int[] buf8 = new int[10];
        CharCursor cursor8 = new CharCursor("");
        int pos8 = 0;
        while (cursor8.hasNext()) {
            int ch = cursor8.nextChar();
            IntCodec codec = IntCodec.select(ch);
            // (key10 | pos8) & (~pos8 | ~key10) is key10 ^ pos8, and that is subtracted from the
            // codec value. With key10 = 12, position 5 subtracts 9.
            buf8[pos8] = codec.increment(codec.decrement(ch) - ((key10 | pos8) & (~pos8 | ~key10)));
            pos8++;
        }
        String name3 = new String(buf8, 0, pos8);
        int rnd11 = SeededRandom.getSeedInt();
        // 0xffffecb2 is ~0x134d, so key11 is rnd11 ^ 0x134d truncated to 16 bits.
        short key11 = (short) ((~rnd11 | 0xffffecb2) & (rnd11 | 0x134d));
        int[] buf9 = new int[4];
        CharCursor cursor9 = new CharCursor("");
        int pos9 = 0;
        while (cursor9.hasNext()) {
            int ch = cursor9.nextChar();
            IntCodec codec = IntCodec.select(ch);
            int code = codec.decrement(ch);
            // pos9 % length walks KeyTable.keyTable cyclically. With a four-entry table, position
            // 5 reads entry 1. An empty table would make the remainder throw ArithmeticException.
            short key = KeyTable.keyTable[pos9 % KeyTable.keyTable.length];
            // The stored value is increment(code - (tableKey ^ (key11 + pos9))). This ties each
            // position to both a table entry and the running offset.
            buf9[pos9] = codec.increment(code - (key ^ (key11 + pos9)));
            pos9++;
        }
        String type3 = new String(buf9, 0, pos9);
        TableInfo.Column column3 = new TableInfo.Column(name3, type3, false, 0, null, 1);
        int rnd12 = SeededRandom.getSeedInt();
        short key12 = (short) ((~rnd12 | 0xffffb431) & (rnd12 | 0x4bce));
        int rnd13 = SeededRandom.getSeedInt();
        short key13 = (short) ((~rnd13 | 0xffffa91a) & (rnd13 | 0x56e5));
        int[] buf10 = new int[10];
        CharCursor cursor10 = new CharCursor("");
        int pos10 = 0;
        while (cursor10.hasNext()) {
            int ch = cursor10.nextChar();
            IntCodec codec = IntCodec.select(ch);
            // Multiplication binds tighter than XOR, so the subtracted amount is (pos10 * key13) ^
            // key12. At position 0 only key12 takes effect.
            buf10[pos10] = codec.increment(codec.decrement(ch) - (pos10 * key13 ^ key12));
            pos10++;
        }
        columns0.put(new String(buf10, 0, pos10), column3);
        // The constant is sign-extended, but the cast keeps only the low 16 bits, so key14 is the
        // low half of the random value XOR 0xacd1. key15 is formed the same way with 0xd075.
        short key14 = (short) (ScrambledRandom.nextInt2() ^ 0xffffacd1);
        short key15 = (short) (ScrambledRandom.nextInt2() ^ 0xffffd075);
        int[] buf11 = new int[13];
        CharCursor cursor11 = new CharCursor("");
        int pos11 = 0;
        while (cursor11.hasNext()) {
            int ch = cursor11.nextChar();
            IntCodec codec = IntCodec.select(ch);
            int code = codec.decrement(ch);
            short key = KeyTable.keyTable[pos11 % KeyTable.keyTable.length];
            int mix = pos11 * key15 + key14;
            // ~mix & key | ~key & mix is mix ^ key. The stored value is increment(code - (tableKey
            // ^ (pos11 * key15 + key14))).
            buf11[pos11] = codec.increment(code - (~mix & key | ~key & mix));
            pos11++;
        }
        String name4 = new String(buf11, 0, pos11);
        int rnd14 = MersenneRandom.nextInt();
        short key16 = (short) ((~rnd14 | 0xffffd190) & (rnd14 | 0x2e6f));
        int rnd15 = MersenneRandom.nextInt();
        short key17 = (short) ((~rnd15 | 0xffffa6bc) & (rnd15 | 0x5943));
        int[] buf12 = new int[4];
        CharCursor cursor12 = new CharCursor("");
        int pos12 = 0;
        while (cursor12.hasNext()) {
            int ch = cursor12.nextChar();
            IntCodec codec = IntCodec.select(ch);
            int code = codec.decrement(ch);
            int mul = pos12 * key17;
            // The XOR pattern gives (pos12 * key17) ^ key16, which is added to the codec value.
            buf12[pos12] = codec.increment((~mul & key16 | ~key16 & mul) + code);
            pos12++;
        }
        String type4 = new String(buf12, 0, pos12);
        TableInfo.Column column4 = new TableInfo.Column(name4, type4, false, 0, null, 1);
        int rnd16 = PcgRandom.nextInt();
        short key18 = (short) (~rnd16 & 0x14f3 | ~0x14f3 & rnd16);
        int rnd17 = PcgRandom.nextInt();
        short key19 = (short) ((~rnd17 | 0xffff9444) & (rnd17 | 0x6bbb));
        int[] buf13 = new int[13];
        CharCursor cursor13 = new CharCursor("");
        int pos13 = 0;
        while (cursor13.hasNext()) {
            int ch = cursor13.nextChar();
            IntCodec codec = IntCodec.select(ch);
            int code = codec.decrement(ch);
            short key = KeyTable.keyTable[pos13 % KeyTable.keyTable.length];
            // mix is 2 * key18 + pos13 * key19. The next line's (~a | ~b) & (a | b) is a ^ b, and
            // the stored value is increment(code + (tableKey ^ mix)).
            int mix = key18 + key18 + pos13 * key19;
            int xored = (~key | ~mix) & (key | mix);
            buf13[pos13] = codec.increment((xored & code) + (code | xored));
            pos13++;
        }
        columns0.put(new String(buf13, 0, pos13), column4);
        int rnd18 = ShiftRandom.nextInt();
        short key20 = (short) (~rnd18 & ~0x7d | 0x7d & rnd18);
        int[] buf14 = new int[11];
        CharCursor cursor14 = new CharCursor("");
        int pos14 = 0;
        while (cursor14.hasNext()) {
            int ch = cursor14.nextChar();
            IntCodec codec = IntCodec.select(ch);
            int code = codec.decrement(ch);
            short key = KeyTable.keyTable[pos14 % KeyTable.keyTable.length];
            int mix = key20 + key20 + pos14;
            // xored is tableKey ^ (2 * key20 + pos14), and it is added through the (a & b) + (a |
            // b) sum.
            int xored = ~key & mix | ~mix & key;
            buf14[pos14] = codec.increment((xored & code) + (code | xored));
            pos14++;
        }
        String name5 = new String(buf14, 0, pos14);
        short key21 = (short) (NoiseRandom.nextInt() ^ 0xdc6);
        short key22 = (short) (NoiseRandom.nextInt() ^ 0x268e);
        int[] buf15 = new int[4];
        CharCursor cursor15 = new CharCursor("");
        int pos15 = 0;
        while (cursor15.hasNext()) {
            int ch = cursor15.nextChar();
            IntCodec codec = IntCodec.select(ch);
            int code = codec.decrement(ch);
            int sum = key21 + pos15 + code;
            // (sum & key22) + (sum | key22) is sum + key22, so the stored value is increment(code
            // + key21 + pos15 + key22).
            buf15[pos15] = codec.increment((sum & key22) + (sum | key22));
            pos15++;
        }
        String type5 = new String(buf15, 0, pos15);
        TableInfo.Column column5 = new TableInfo.Column(name5, type5, false, 0, null, 1);
        int rnd19 = SeedSource.randomInt();
        short key23 = (short) (~rnd19 & ~0x4de2 | 0x4de2 & rnd19);
        int[] buf16 = new int[11];
        CharCursor cursor16 = new CharCursor("");
        int pos16 = 0;
        while (cursor16.hasNext()) {
            int ch = cursor16.nextChar();
            IntCodec codec = IntCodec.select(ch);
            int code = codec.decrement(ch);
            int mix = key23 + pos16;
            // The stored value is increment(code + key23 + pos16).
            buf16[pos16] = codec.increment((mix & code) + (code | mix));
            pos16++;
        }
        columns0.put(new String(buf16, 0, pos16), column5);
        int rnd20 = SeedSource.randomInt();
        // key24 is the low 16 bits of the complement of rnd20 ^ 0x3cb9. key25 uses (~r | C) & (r |
        // ~C), which is also a complemented XOR.
        short key24 = (short) (~rnd20 & ~0x3cb9 | 0x3cb9 & rnd20);
        int rnd21 = SeedSource.randomInt();
        short key25 = (short) ((~rnd21 | 0x4c0) & (rnd21 | 0xfffffb3f));
        int[] buf17 = new int[10];
        CharCursor cursor17 = new CharCursor("");
        int pos17 = 0;
        while (cursor17.hasNext()) {
            int ch = cursor17.nextChar();
            IntCodec codec = IntCodec.select(ch);
            // (key24 & pos17) + (key24 | pos17) is key24 + pos17, so the stored value is
            // increment(code + key24 + pos17 - key25).
            buf17[pos17] = codec.increment((key24 & pos17) + (key24 | pos17) + codec.decrement(ch) - key25);
            pos17++;
        }
        String name6 = new String(buf17, 0, pos17);
        int rnd22 = SeedSource.randomInt();
        short key26 = (short) (~rnd22 & ~0x4856 | 0x4856 & rnd22);
        int[] buf18 = new int[7];
        CharCursor cursor18 = new CharCursor("");
        int pos18 = 0;
        while (cursor18.hasNext()) {
            int ch = cursor18.nextChar();
            IntCodec codec = IntCodec.select(ch);
            // The stored value is increment(code - (key26 + pos18)).
            buf18[pos18] = codec.increment(codec.decrement(ch) - (key26 + pos18));
            pos18++;
        }
        String type6 = new String(buf18, 0, pos18);
        // NOT NULL but outside the primary key, because the position is 0.
        TableInfo.Column column6 = new TableInfo.Column(name6, type6, true, 0, null, 1);
        short key27 = (short) (ShiftRandom.nextInt() ^ 0xfffffe6b);
        int[] buf19 = new int[10];
        CharCursor cursor19 = new CharCursor("");
        int pos19 = 0;
        while (cursor19.hasNext()) {
            int ch = cursor19.nextChar();
            IntCodec codec = IntCodec.select(ch);
            int code = codec.decrement(ch);
            // The stored value is increment(code - (2 * key27 + pos19)).
            buf19[pos19] = codec.increment(code - (key27 + key27 + pos19));
            pos19++;
        }
        columns0.put(new String(buf19, 0, pos19), column6);
        int rnd23 = ScrambledRandom.nextInt2();
        // The remaining columns of this table, and every table after it, get their names, types
        // and keys from static helper calls. Each call receives an empty literal and one or two
        // shorts derived in the same ways as the loop keys.
        String name7 = TextUnmasker.decode("", (short) ((~rnd23 | 0x11fb) & (rnd23 | 0xffffee04)));
        short key28 = (short) (SeedStream.nextInt3() ^ 0x4b4f);
        int rnd24 = SeedStream.nextInt3();
        String type7 = TokenDecoder.decode("", key28, (short) ((~rnd24 | 0xffffd848) & (rnd24 | 0x27b7)));
        TableInfo.Column column7 = new TableInfo.Column(name7, type7, true, 0, null, 1);
        int rnd25 = SeededRandom.getSeedInt();
        int rnd26 = SeededRandom.getSeedInt();
        // WordDecoder.decode builds this map key from two keys, passed first the XOR with 0x2dad
        // and then the XOR with 0x2f3e.
        columns0.put(WordDecoder.decode("", (short) (~rnd25 & 0x2dad | ~0x2dad & rnd25),
                (short) ((~rnd26 | 0xffffd0c1) & (rnd26 | 0x2f3e))), column7);
        String name8 = LabelDecoder.decode("", (short) (PcgRandom.nextInt() ^ 0x1450));
        String type8 = Bootstrapper.decodeText("", (short) (NoiseRandom.nextInt() ^ 0x8e9));
        TableInfo.Column column8 = new TableInfo.Column(name8, type8, true, 0, null, 1);
        int rnd27 = ScrambledRandom.nextInt2();
        columns0.put(GlyphDecoder.decode("", (short) (~rnd27 & ~0x4223 | 0x4223 & rnd27)), column8);
        String name9 = PhraseDecoder.decode("", (short) (ScrambledRandom.nextInt2() ^ 0xffffbffd));
        int rnd28 = SeedStream.nextInt3();
        String type9 = SymbolDecoder.decode("", (short) ((~rnd28 | 0xffffb975) & (rnd28 | 0x468a)));
        TableInfo.Column column9 = new TableInfo.Column(name9, type9, true, 0, null, 1);
        short key29 = (short) (PcgRandom.nextInt() ^ 0x61c);
        int rnd29 = PcgRandom.nextInt();
        columns0.put(StartTransactionTask.decodeString("", key29, (short) (~rnd29 & 0x7e1b | ~0x7e1b & rnd29)), column9);
        int rnd30 = MersenneRandom.nextInt();
        int rnd31 = MersenneRandom.nextInt();
        String name10 = ReflectiveTaskRunner3.decodeString("", (short) ((~rnd30 | 0xffff8727) & (rnd30 | 0x78d8)),
                (short) (~rnd31 & 0x50d4 | ~0x50d4 & rnd31));
        int rnd32 = ShiftRandom.nextInt();
        int rnd33 = ShiftRandom.nextInt();
        String type10 = FieldDecoder.decode("", (short) (~rnd32 & ~0x30fa | 0x30fa & rnd32),
                (short) ((~rnd33 | 0x197) & (rnd33 | 0xfffffe68)));
        TableInfo.Column column10 = new TableInfo.Column(name10, type10, false, 0, null, 1);
        int rnd34 = ScrambledRandom.nextInt2();
        int rnd35 = ScrambledRandom.nextInt2();
        columns0.put(NameDecoder.decode("", (short) (~rnd34 & ~0xb36 | 0xb36 & rnd34),
                (short) ((~rnd35 | 0x7ac6) & (rnd35 | 0xffff8539))), column10);
        // Both sets start empty with capacity 0, so the expected table has no foreign keys and no
        // indices. A live table that has any of them fails the comparison.
        HashSet<TableInfo.ForeignKey> foreignKeys0 = new HashSet<>(0);
        HashSet<TableInfo.Index> indices0 = new HashSet<>(0);
        String tableName0 = ApplicationInfo2.decodeString("", (short) (ScrambledRandom.nextInt2() ^ 0xffffc6b2));
        TableInfo expected0 = new TableInfo(tableName0, columns0, foreignKeys0, indices0);
        // Room's TableInfo.read queries the table's columns, foreign keys and indices by name
        // through db. A table missing from the file comes back with no columns and so cannot equal
        // an expected table that has columns.
        TableInfo found0 = TableInfo.read(db, tableName0);
        boolean matches = expected0.equals(found0);
        // The separator is built once, before the first check, and is reused in every failure
        // message. It is therefore computed even when validation passes.
        int rnd36 = PcgRandom.nextInt();
        int rnd37 = PcgRandom.nextInt();
        // placed between the expected and the found table in failure messages
        String separator = MethodNameDecoder.decodeString("", (short) (~rnd36 & 0x2d38 | ~0x2d38 & rnd36),
                (short) ((~rnd37 | 0xffffbc26) & (rnd37 | 0x43d9)));
        // On mismatch the prefix, expected0, the separator and found0 are concatenated, so the
        // message relies on the toString of both TableInfo objects. The false result makes Room
        // reject the schema.
        if (!matches) {
            int rnd38 = SeedStream.nextInt3();
            String message = MessageDecoder.decode("",
                    (short) ((~rnd38 | 0xffffb96a) & (rnd38 | 0x4695))) + expected0 + separator + found0;
            return new RoomOpenHelper.ValidationResult(false, message);
        }
        // Second table: six columns, with the primary key under the shared primaryKeyColumn key at
        // position 1 and five nullable columns.
        HashMap<String, TableInfo.Column> columns1 = new HashMap<>(6);
        String name11 = KeyedDecoder.decode("", (short) (NoiseRandom.nextInt() ^ 0x793e), (short) (NoiseRandom.nextInt() ^ 0x2217));
        int rnd39 = MersenneRandom.nextInt();
        String type11 = ErrorNotifier.decodeString("", (short) (~rnd39 & 0xb00 | ~0xb00 & rnd39));
        // Unlike table 0, the primary-key column is created inline in the put, so only the map
        // holds it.
        columns1.put(primaryKeyColumn, new TableInfo.Column(name11, type11, true, 1, null, 1));
        int rnd40 = ShiftRandom.nextInt();
        String name12 = MessageDecoder.unmask("", (short) (~rnd40 & ~0x696a | 0x696a & rnd40));
        String type12 = TextUnmasker.decode("", (short) (PcgRandom.nextInt() ^ 0x223c));
        TableInfo.Column column11 = new TableInfo.Column(name12, type12, false, 0, null, 1);
        int rnd41 = ScrambledRandom.nextInt2();
        int rnd42 = ScrambledRandom.nextInt2();
        columns1.put(TokenDecoder.decode("", (short) ((~rnd41 | 0x5cf4) & (rnd41 | 0xffffa30b)),
                (short) (~rnd42 & ~0x1162 | 0x1162 & rnd42)), column11);
        short key30 = (short) (ShiftRandom.nextInt() ^ 0xffff8e4d);
        int rnd43 = ShiftRandom.nextInt();
        String name13 = WordDecoder.decode("", key30, (short) ((~rnd43 | 0x30f3) & (rnd43 | 0xffffcf0c)));
        String type13 = LabelDecoder.decode("", (short) (ScrambledRandom.nextInt2() ^ 0xffffb55e));
        TableInfo.Column column12 = new TableInfo.Column(name13, type13, false, 0, null, 1);
        int rnd44 = ShiftRandom.nextInt();
        columns1.put(Bootstrapper.decodeText("", (short) (~rnd44 & ~0x3d7b | 0x3d7b & rnd44)), column12);
        String name14 = GlyphDecoder.decode("", (short) (SeedSource.randomInt() ^ 0xffffefc3));
        String type14 = PhraseDecoder.decode("", (short) (ScrambledRandom.nextInt2() ^ 0xffffb607));
        TableInfo.Column column13 = new TableInfo.Column(name14, type14, false, 0, null, 1);
        int rnd45 = SeedStream.nextInt3();
        columns1.put(SymbolDecoder.decode("", (short) ((~rnd45 | 0xfffff331) & (rnd45 | 0xcce))), column13);
        int rnd46 = PcgRandom.nextInt();
        String name15 = StartTransactionTask.decodeString("", (short) (~rnd46 & 0x68f4 | ~0x68f4 & rnd46),
                (short) (PcgRandom.nextInt() ^ 0x4501));
        short key31 = (short) (ShiftRandom.nextInt() ^ 0xffffc284);
        int rnd47 = ShiftRandom.nextInt();
        String type15 = ReflectiveTaskRunner3.decodeString("", key31, (short) (~rnd47 & ~0x2bed | 0x2bed & rnd47));
        TableInfo.Column column14 = new TableInfo.Column(name15, type15, false, 0, null, 1);
        int rnd48 = MersenneRandom.nextInt();
        int rnd49 = MersenneRandom.nextInt();
        columns1.put(FieldDecoder.decode("", (short) (~rnd48 & 0x617a | ~0x617a & rnd48),
                (short) ((~rnd49 | 0xffffb8be) & (rnd49 | 0x4741))), column14);
        short key32 = (short) (ScrambledRandom.nextInt2() ^ 0xffffa8a4);
        int rnd50 = ScrambledRandom.nextInt2();
        String name16 = NameDecoder.decode("", key32, (short) ((~rnd50 | 0x406b) & (rnd50 | 0xffffbf94)));
        int rnd51 = ShiftRandom.nextInt();
        String type16 = ApplicationInfo2.decodeString("", (short) (~rnd51 & ~0x4e05 | 0x4e05 & rnd51));
        TableInfo.Column column15 = new TableInfo.Column(name16, type16, false, 0, null, 1);
        int rnd52 = MersenneRandom.nextInt();
        int rnd53 = MersenneRandom.nextInt();
        columns1.put(MethodNameDecoder.decodeString("", (short) ((~rnd52 | 0xffff9aaf) & (rnd52 | 0x6550)),
                (short) ((~rnd53 | 0xffffa11d) & (rnd53 | 0x5ee2))), column15);
        // No foreign keys or indices are expected for this table.
        HashSet<TableInfo.ForeignKey> foreignKeys1 = new HashSet<>(0);
        HashSet<TableInfo.Index> indices1 = new HashSet<>(0);
        int rnd54 = PcgRandom.nextInt();
        String tableName1 = MessageDecoder.decode("",
                (short) (~rnd54 & 0x51b8 | ~0x51b8 & rnd54));
        TableInfo expected1 = new TableInfo(tableName1, columns1, foreignKeys1, indices1);
        // A read of a table missing from the file fails here, before any later table is examined.
        TableInfo found1 = TableInfo.read(db, tableName1);
        if (!expected1.equals(found1)) {
            int rnd55 = SeedSource.randomInt();
            String message = KeyedDecoder.decode("",
                    (short) (~rnd55 & ~0x68c8 | 0x68c8 & rnd55), (short) (SeedSource.randomInt() ^ 0xffffe81a)) + expected1 + separator + found1;
            return new RoomOpenHelper.ValidationResult(false, message);
        }
        // Third table: two columns, the shared-key primary key and one nullable column.
        HashMap<String, TableInfo.Column> columns2 = new HashMap<>(2);
        int rnd56 = MersenneRandom.nextInt();
        String name17 = ErrorNotifier.decodeString("", (short) (~rnd56 & 0x4b2a | ~0x4b2a & rnd56));
        String type17 = MessageDecoder.unmask("", (short) (MersenneRandom.nextInt() ^ 0x3713));
        columns2.put(primaryKeyColumn, new TableInfo.Column(name17, type17, true, 1, null, 1));
        String name18 = TextUnmasker.decode("", (short) (ScrambledRandom.nextInt2() ^ 0xffff9448));
        int rnd57 = MersenneRandom.nextInt();
        int rnd58 = MersenneRandom.nextInt();
        String type18 = TokenDecoder.decode("", (short) (~rnd57 & 0x7365 | ~0x7365 & rnd57),
                (short) ((~rnd58 | 0xffffb479) & (rnd58 | 0x4b86)));
        TableInfo.Column column16 = new TableInfo.Column(name18, type18, false, 0, null, 1);
        int rnd59 = SeedStream.nextInt3();
        int rnd60 = SeedStream.nextInt3();
        columns2.put(WordDecoder.decode("", (short) ((~rnd59 | 0xffffda3c) & (rnd59 | 0x25c3)),
                (short) ((~rnd60 | 0xffffa33f) & (rnd60 | 0x5cc0))), column16);
        HashSet<TableInfo.ForeignKey> foreignKeys2 = new HashSet<>(0);
        HashSet<TableInfo.Index> indices2 = new HashSet<>(0);
        int rnd61 = MersenneRandom.nextInt();
        // (~r | ~C) & (r | C) with 0xffff8654 equal to ~0x79ab gives rnd61 ^ 0x79ab.
        String tableName2 = LabelDecoder.decode("", (short) ((~rnd61 | 0xffff8654) & (rnd61 | 0x79ab)));
        TableInfo expected2 = new TableInfo(tableName2, columns2, foreignKeys2, indices2);
        TableInfo found2 = TableInfo.read(db, tableName2);
        // The same message layout is used, with the Bootstrapper.decodeText result as the prefix.
        if (!expected2.equals(found2)) {
            int rnd62 = MersenneRandom.nextInt();
            String message = Bootstrapper.decodeText("",
                    (short) (~rnd62 & 0x4da9 | ~0x4da9 & rnd62)) + expected2 + separator + found2;
            return new RoomOpenHelper.ValidationResult(false, message);
        }
        // Fourth table: six columns, one primary key under primaryKeyColumn and five nullable
        // ones.
        HashMap<String, TableInfo.Column> columns3 = new HashMap<>(6);
        int rnd63 = NoiseRandom.nextInt();
        String name19 = GlyphDecoder.decode("", (short) (~rnd63 & 0x2e08 | ~0x2e08 & rnd63));
        String type19 = PhraseDecoder.decode("", (short) (PcgRandom.nextInt() ^ 0x5e13));
        columns3.put(primaryKeyColumn, new TableInfo.Column(name19, type19, true, 1, null, 1));
        String name20 = SymbolDecoder.decode("", (short) (ShiftRandom.nextInt() ^ 0xfffff1a5));
        int rnd64 = NoiseRandom.nextInt();
        int rnd65 = NoiseRandom.nextInt();
        String type20 = StartTransactionTask.decodeString("", (short) (~rnd64 & 0xd91 | ~0xd91 & rnd64),
                (short) ((~rnd65 | 0xffffdf0c) & (rnd65 | 0x20f3)));
        TableInfo.Column column17 = new TableInfo.Column(name20, type20, false, 0, null, 1);
        int rnd66 = ScrambledRandom.nextInt2();
        int rnd67 = ScrambledRandom.nextInt2();
        columns3.put(ReflectiveTaskRunner3.decodeString("", (short) (~rnd66 & ~0x49ea | 0x49ea & rnd66),
                (short) (~rnd67 & ~0x4336 | 0x4336 & rnd67)), column17);
        int rnd68 = MersenneRandom.nextInt();
        int rnd69 = MersenneRandom.nextInt();
        String name21 = FieldDecoder.decode("", (short) ((~rnd68 | 0xffff88e3) & (rnd68 | 0x771c)),
                (short) (~rnd69 & 0x292a | ~0x292a & rnd69));
        int rnd70 = ScrambledRandom.nextInt2();
        String type21 = NameDecoder.decode("", (short) (~rnd70 & ~0xb17 | 0xb17 & rnd70), (short) (ScrambledRandom.nextInt2() ^ 0xffffd85c));
        TableInfo.Column column18 = new TableInfo.Column(name21, type21, false, 0, null, 1);
        // The map key is from ApplicationInfo2.decodeString with a SeededRandom value XOR 0x5c43
        // as its only key.
        columns3.put(ApplicationInfo2.decodeString("", (short) (SeededRandom.getSeedInt() ^ 0x5c43)), column18);
        String name22 = MethodNameDecoder.decodeString("", (short) (ShiftRandom.nextInt() ^ 0xffffba7f), (short) (ShiftRandom.nextInt() ^ 0xffffe2c8));
        int rnd71 = NoiseRandom.nextInt();
        String type22 = MessageDecoder.decode("", (short) ((~rnd71 | 0xffffdee9) & (rnd71 | 0x2116)));
        TableInfo.Column column19 = new TableInfo.Column(name22, type22, false, 0, null, 1);
        short key33 = (short) (SeedStream.nextInt3() ^ 0x6921);
        int rnd72 = SeedStream.nextInt3();
        columns3.put(KeyedDecoder.decode("", key33, (short) (~rnd72 & 0x2a01 | ~0x2a01 & rnd72)),
                column19);
        String name23 = ErrorNotifier.decodeString("", (short) (SeededRandom.getSeedInt() ^ 0x1910));
        int rnd73 = NoiseRandom.nextInt();
        String type23 = MessageDecoder.unmask("", (short) ((~rnd73 | 0xffffd554) & (rnd73 | 0x2aab)));
        TableInfo.Column column20 = new TableInfo.Column(name23, type23, false, 0, null, 1);
        int rnd74 = SeedSource.randomInt();
        columns3.put(TextUnmasker.decode("", (short) (~rnd74 & ~0x6fd1 | 0x6fd1 & rnd74)), column20);
        int rnd75 = SeedStream.nextInt3();
        String name24 = TokenDecoder.decode("", (short) (~rnd75 & 0x589e | ~0x589e & rnd75),
                (short) (SeedStream.nextInt3() ^ 0x6156));
        short key34 = (short) (SeedStream.nextInt3() ^ 0x4aa8);
        int rnd76 = SeedStream.nextInt3();
        String type24 = WordDecoder.decode("", key34, (short) ((~rnd76 | 0xffffb09b) & (rnd76 | 0x4f64)));
        TableInfo.Column column21 = new TableInfo.Column(name24, type24, false, 0, null, 1);
        int rnd77 = MersenneRandom.nextInt();
        columns3.put(LabelDecoder.decode("", (short) ((~rnd77 | 0xffff8833) & (rnd77 | 0x77cc))), column21);
        HashSet<TableInfo.ForeignKey> foreignKeys3 = new HashSet<>(0);
        HashSet<TableInfo.Index> indices3 = new HashSet<>(0);
        int rnd78 = NoiseRandom.nextInt();
        String tableName3 = Bootstrapper.decodeText("", (short) ((~rnd78 | 0xffff9fa1) & (rnd78 | 0x605e)));
        // Expected and found are compared only after all six columns are in the map, so the
        // expected column set is complete when equals runs.
        TableInfo expected3 = new TableInfo(tableName3, columns3, foreignKeys3, indices3);
        TableInfo found3 = TableInfo.read(db, tableName3);
        if (!expected3.equals(found3)) {
            String message = GlyphDecoder.decode("",
                    (short) (PcgRandom.nextInt() ^ 0x2181)) + expected3 + separator + found3;
            return new RoomOpenHelper.ValidationResult(false, message);
        }
        // Fifth table: three columns. column23 is NOT NULL without being part of the primary key.
        HashMap<String, TableInfo.Column> columns4 = new HashMap<>(3);
        int rnd79 = SeededRandom.getSeedInt();
        String name25 = PhraseDecoder.decode("", (short) ((~rnd79 | 0xffff8fc6) & (rnd79 | 0x7039)));
        int rnd80 = ScrambledRandom.nextInt2();
        String type25 = SymbolDecoder.decode("", (short) ((~rnd80 | 0xbf5) & (rnd80 | 0xfffff40a)));
        columns4.put(primaryKeyColumn, new TableInfo.Column(name25, type25, true, 1, null, 1));
        int rnd81 = SeedStream.nextInt3();
        int rnd82 = SeedStream.nextInt3();
        String name26 = StartTransactionTask.decodeString("", (short) (~rnd81 & 0x6e51 | ~0x6e51 & rnd81),
                (short) ((~rnd82 | 0xffffa7a7) & (rnd82 | 0x5858)));
        short key35 = (short) (SeededRandom.getSeedInt() ^ 0x4520);
        int rnd83 = SeededRandom.getSeedInt();
        String type26 = ReflectiveTaskRunner3.decodeString("", key35, (short) (~rnd83 & 0x2351 | ~0x2351 & rnd83));
        TableInfo.Column column22 = new TableInfo.Column(name26, type26, false, 0, null, 1);
        short key36 = (short) (SeedSource.randomInt() ^ 0xffff911d);
        int rnd84 = SeedSource.randomInt();
        columns4.put(FieldDecoder.decode("", key36, (short) (~rnd84 & ~0x7a06 | 0x7a06 & rnd84)), column22);
        int rnd85 = SeedSource.randomInt();
        String name27 = NameDecoder.decode("", (short) (~rnd85 & ~0x3421 | 0x3421 & rnd85),
                (short) (SeedSource.randomInt() ^ 0xffffd790));
        int rnd86 = MersenneRandom.nextInt();
        String type27 = ApplicationInfo2.decodeString("", (short) (~rnd86 & 0x7b9d | ~0x7b9d & rnd86));
        // true with position 0 makes this column required but not part of the key.
        TableInfo.Column column23 = new TableInfo.Column(name27, type27, true, 0, null, 1);
        int rnd87 = MersenneRandom.nextInt();
        int rnd88 = MersenneRandom.nextInt();
        columns4.put(MethodNameDecoder.decodeString("",
                (short) (~rnd87 & 0x79dc | ~0x79dc & rnd87), (short) ((~rnd88 | 0xffffe4b6) & (rnd88 | 0x1b49))), column23);
        HashSet<TableInfo.ForeignKey> foreignKeys4 = new HashSet<>(0);
        HashSet<TableInfo.Index> indices4 = new HashSet<>(0);
        int rnd89 = SeedSource.randomInt();
        String tableName4 = MessageDecoder.decode("", (short) ((~rnd89 | 0x7162) & (rnd89 | 0xffff8e9d)));
        TableInfo expected4 = new TableInfo(tableName4, columns4, foreignKeys4, indices4);
        TableInfo found4 = TableInfo.read(db, tableName4);
        if (!expected4.equals(found4)) {
            int rnd90 = SeedSource.randomInt();
            int rnd91 = SeedSource.randomInt();
            String message = KeyedDecoder.decode("",
                    (short) (~rnd90 & ~0x23f2 | 0x23f2 & rnd90), (short) ((~rnd91 | 0x45e9) & (rnd91 | 0xffffba16))) + expected4
                    + separator + found4;
            return new RoomOpenHelper.ValidationResult(false, message);
        }
        // Sixth table: two columns, the shared-key primary key and one nullable column.
        HashMap<String, TableInfo.Column> columns5 = new HashMap<>(2);
        int rnd92 = SeedSource.randomInt();
        String name28 = ErrorNotifier.decodeString("", (short) (~rnd92 & ~0x48d3 | 0x48d3 & rnd92));
        int rnd93 = ScrambledRandom.nextInt2();
        String type28 = MessageDecoder.unmask("", (short) ((~rnd93 | 0x69d3) & (rnd93 | 0xffff962c)));
        columns5.put(primaryKeyColumn, new TableInfo.Column(name28, type28, true, 1, null, 1));
        int rnd94 = SeededRandom.getSeedInt();
        String name29 = TextUnmasker.decode("", (short) ((~rnd94 | 0xffffc69f) & (rnd94 | 0x3960)));
        short key37 = (short) (NoiseRandom.nextInt() ^ 0x177d);
        int rnd95 = NoiseRandom.nextInt();
        String type29 = TokenDecoder.decode("", key37, (short) ((~rnd95 | 0xffffef99) & (rnd95 | 0x1066)));
        TableInfo.Column column24 = new TableInfo.Column(name29, type29, false, 0, null, 1);
        short key38 = (short) (NoiseRandom.nextInt() ^ 0x3f88);
        int rnd96 = NoiseRandom.nextInt();
        columns5.put(WordDecoder.decode("", key38, (short) ((~rnd96 | 0xffff9265) & (rnd96 | 0x6d9a))),
                column24);
        HashSet<TableInfo.ForeignKey> foreignKeys5 = new HashSet<>(0);
        HashSet<TableInfo.Index> indices5 = new HashSet<>(0);
        // The key is the low 16 bits of a ShiftRandom value XOR 0xd650, because only the low half
        // of the sign-extended constant survives the cast.
        String tableName5 = LabelDecoder.decode("", (short) (ShiftRandom.nextInt() ^ 0xffffd650));
        TableInfo expected5 = new TableInfo(tableName5, columns5, foreignKeys5, indices5);
        TableInfo found5 = TableInfo.read(db, tableName5);
        if (!expected5.equals(found5)) {
            String message = Bootstrapper.decodeText("",
                    (short) (SeedSource.randomInt() ^ 0xffffb512)) + expected5 + separator + found5;
            return new RoomOpenHelper.ValidationResult(false, message);
        }
        // Seventh table: five columns and no primaryKeyColumn entry. column26 holds primary-key
        // position 1 and column29 holds position 2, so the expected key spans two columns in that
        // order.
        HashMap<String, TableInfo.Column> columns6 = new HashMap<>(5);
        int rnd97 = MersenneRandom.nextInt();
        String name30 = GlyphDecoder.decode("", (short) ((~rnd97 | 0xffffd6dd) & (rnd97 | 0x2922)));
        String type30 = PhraseDecoder.decode("", (short) (ScrambledRandom.nextInt2() ^ 0xffffef94));
        TableInfo.Column column25 = new TableInfo.Column(name30, type30, true, 0, null, 1);
        columns6.put(SymbolDecoder.decode("", (short) (SeededRandom.getSeedInt() ^ 0x4d3f)), column25);
        int rnd98 = MersenneRandom.nextInt();
        String name31 = StartTransactionTask.decodeString("", (short) (~rnd98 & 0x6895 | ~0x6895 & rnd98), (short) (MersenneRandom.nextInt() ^ 0x3a4b));
        int rnd99 = SeedStream.nextInt3();
        String type31 = ReflectiveTaskRunner3.decodeString("", (short) (~rnd99 & 0x7dee | ~0x7dee & rnd99), (short) (SeedStream.nextInt3() ^ 0x5b0a));
        // NOT NULL and first in the composite primary key.
        TableInfo.Column column26 = new TableInfo.Column(name31, type31, true, 1, null, 1);
        int rnd100 = ScrambledRandom.nextInt2();
        int rnd101 = ScrambledRandom.nextInt2();
        columns6.put(FieldDecoder.decode("", (short) ((~rnd100 | 0x5f38) & (rnd100 | 0xffffa0c7)),
                (short) (~rnd101 & ~0x79e2 | 0x79e2 & rnd101)), column26);
        int rnd102 = ScrambledRandom.nextInt2();
        int rnd103 = ScrambledRandom.nextInt2();
        String name32 = NameDecoder.decode("", (short) (~rnd102 & ~0x4e0d | 0x4e0d & rnd102),
                (short) (~rnd103 & ~0x4e3 | 0x4e3 & rnd103));
        String type32 = ApplicationInfo2.decodeString("", (short) (SeededRandom.getSeedInt() ^ 0x2ecc));
        TableInfo.Column column27 = new TableInfo.Column(name32, type32, true, 0, null, 1);
        int rnd104 = MersenneRandom.nextInt();
        columns6.put(MethodNameDecoder.decodeString("", (short) (~rnd104 & 0x590c | ~0x590c & rnd104), (short) (MersenneRandom.nextInt() ^ 0x1c76)),
                column27);
        int rnd105 = PcgRandom.nextInt();
        String name33 = MessageDecoder.decode("", (short) ((~rnd105 | 0xffffcb3d) & (rnd105 | 0x34c2)));
        int rnd106 = MersenneRandom.nextInt();
        int rnd107 = MersenneRandom.nextInt();
        String type33 = KeyedDecoder.decode("", (short) ((~rnd106 | 0xffff9776) & (rnd106 | 0x6889)),
                (short) ((~rnd107 | 0xffff9d21) & (rnd107 | 0x62de)));
        TableInfo.Column column28 = new TableInfo.Column(name33, type33, false, 0, null, 1);
        int rnd108 = SeedStream.nextInt3();
        columns6.put(ErrorNotifier.decodeString("", (short) ((~rnd108 | 0xffffaa54) & (rnd108 | 0x55ab))), column28);
        String name34 = MessageDecoder.unmask("", (short) (ScrambledRandom.nextInt2() ^ 0xffffbb1e));
        int rnd109 = PcgRandom.nextInt();
        String type34 = TextUnmasker.decode("", (short) (~rnd109 & 0x933 | ~0x933 & rnd109));
        // Position 2 places this column second in the composite key after column26.
        TableInfo.Column column29 = new TableInfo.Column(name34, type34, true, 2, null, 1);
        // column key used by two tables
        String sharedColumnKey = TokenDecoder.decode("", (short) (SeedSource.randomInt() ^ 0xffff93ab), (short) (SeedSource.randomInt() ^ 0xffffbf23));
        // In columns7 the same key holds a nullable column outside the primary key, so the string
        // is shared while the column description differs.
        columns6.put(sharedColumnKey, column29);
        HashSet<TableInfo.ForeignKey> foreignKeys6 = new HashSet<>(0);
        HashSet<TableInfo.Index> indices6 = new HashSet<>(0);
        int rnd110 = PcgRandom.nextInt();
        int rnd111 = PcgRandom.nextInt();
        String tableName6 = WordDecoder.decode("", (short) ((~rnd110 | 0xffffc7db) & (rnd110 | 0x3824)),
                (short) (~rnd111 & 0x4159 | ~0x4159 & rnd111));
        // All five columns, including both key positions, must match the live table for this check
        // to pass.
        TableInfo expected6 = new TableInfo(tableName6, columns6, foreignKeys6, indices6);
        TableInfo found6 = TableInfo.read(db, tableName6);
        if (!expected6.equals(found6)) {
            String message = LabelDecoder.decode("",
                    (short) (PcgRandom.nextInt() ^ 0x2141)) + expected6 + separator + found6;
            return new RoomOpenHelper.ValidationResult(false, message);
        }
        // Eighth table: four columns, the shared-key primary key, two NOT NULL columns and a
        // nullable column stored under sharedColumnKey.
        HashMap<String, TableInfo.Column> columns7 = new HashMap<>(4);
        String name35 = Bootstrapper.decodeText("", (short) (SeededRandom.getSeedInt() ^ 0x2b4a));
        int rnd112 = ScrambledRandom.nextInt2();
        String type35 = GlyphDecoder.decode("", (short) ((~rnd112 | 0x2b0a) & (rnd112 | 0xffffd4f5)));
        columns7.put(primaryKeyColumn, new TableInfo.Column(name35, type35, true, 1, null, 1));
        int rnd113 = MersenneRandom.nextInt();
        String name36 = PhraseDecoder.decode("", (short) (~rnd113 & 0x2d56 | ~0x2d56 & rnd113));
        int rnd114 = SeedSource.randomInt();
        String type36 = SymbolDecoder.decode("", (short) ((~rnd114 | 0x3e1) & (rnd114 | 0xfffffc1e)));
        TableInfo.Column column30 = new TableInfo.Column(name36, type36, true, 0, null, 1);
        int rnd115 = ScrambledRandom.nextInt2();
        int rnd116 = ScrambledRandom.nextInt2();
        columns7.put(StartTransactionTask.decodeString("", (short) (~rnd115 & ~0x2cc | 0x2cc & rnd115),
                (short) ((~rnd116 | 0x4d69) & (rnd116 | 0xffffb296))), column30);
        short key39 = (short) (SeedStream.nextInt3() ^ 0x11b2);
        int rnd117 = SeedStream.nextInt3();
        String name37 = ReflectiveTaskRunner3.decodeString("", key39, (short) (~rnd117 & 0x7c41 | ~0x7c41 & rnd117));
        short key40 = (short) (ShiftRandom.nextInt() ^ 0xffffcff2);
        int rnd118 = ShiftRandom.nextInt();
        String type37 = FieldDecoder.decode("", key40, (short) ((~rnd118 | 0x6126) & (rnd118 | 0xffff9ed9)));
        TableInfo.Column column31 = new TableInfo.Column(name37, type37, true, 0, null, 1);
        int rnd119 = NoiseRandom.nextInt();
        int rnd120 = NoiseRandom.nextInt();
        columns7.put(NameDecoder.decode("", (short) ((~rnd119 | 0xfffff37c) & (rnd119 | 0xc83)),
                (short) (~rnd120 & 0x351 | ~0x351 & rnd120)), column31);
        int rnd121 = PcgRandom.nextInt();
        String name38 = ApplicationInfo2.decodeString("", (short) (~rnd121 & 0x386d | ~0x386d & rnd121));
        int rnd122 = SeedSource.randomInt();
        String type38 = MethodNameDecoder.decodeString("", (short) (~rnd122 & ~0x213a | 0x213a & rnd122), (short) (SeedSource.randomInt() ^ 0xffffdcda));
        // This reuses sharedColumnKey from the previous table for a different column definition,
        // built inline from ApplicationInfo2 and MethodNameDecoder results.
        columns7.put(sharedColumnKey, new TableInfo.Column(name38, type38, false, 0, null, 1));
        HashSet<TableInfo.ForeignKey> foreignKeys7 = new HashSet<>(0);
        HashSet<TableInfo.Index> indices7 = new HashSet<>(0);
        int rnd123 = NoiseRandom.nextInt();
        String tableName7 = MessageDecoder.decode("",
                (short) ((~rnd123 | 0xffffdc76) & (rnd123 | 0x2389)));
        TableInfo expected7 = new TableInfo(tableName7, columns7, foreignKeys7, indices7);
        TableInfo found7 = TableInfo.read(db, tableName7);
        if (!expected7.equals(found7)) {
            int rnd124 = PcgRandom.nextInt();
            String message = KeyedDecoder.decode("",
                    (short) (~rnd124 & 0xc02 | ~0xc02 & rnd124), (short) (PcgRandom.nextInt() ^ 0x5eaf)) + expected7 + separator + found7;
            return new RoomOpenHelper.ValidationResult(false, message);
        }
        // Ninth table: three columns, the shared-key primary key and two NOT NULL columns.
        HashMap<String, TableInfo.Column> columns8 = new HashMap<>(3);
        int rnd125 = PcgRandom.nextInt();
        String name39 = ErrorNotifier.decodeString("", (short) (~rnd125 & 0xa96 | ~0xa96 & rnd125));
        int rnd126 = ScrambledRandom.nextInt2();
        String type39 = MessageDecoder.unmask("", (short) ((~rnd126 | 0x536e) & (rnd126 | 0xffffac91)));
        columns8.put(primaryKeyColumn, new TableInfo.Column(name39, type39, true, 1, null, 1));
        int rnd127 = SeedStream.nextInt3();
        String name40 = TextUnmasker.decode("", (short) (~rnd127 & 0x33c2 | ~0x33c2 & rnd127));
        int rnd128 = MersenneRandom.nextInt();
        int rnd129 = MersenneRandom.nextInt();
        String type40 = TokenDecoder.decode("", (short) ((~rnd128 | 0xfffff7fa) & (rnd128 | 0x805)),
                (short) (~rnd129 & 0x2d67 | ~0x2d67 & rnd129));
        // NOT NULL with position 0, so it is required but outside the key.
        TableInfo.Column column32 = new TableInfo.Column(name40, type40, true, 0, null, 1);
        int rnd130 = SeededRandom.getSeedInt();
        int rnd131 = SeededRandom.getSeedInt();
        columns8.put(WordDecoder.decode("",
                (short) ((~rnd130 | 0xffffd5f9) & (rnd130 | 0x2a06)), (short) ((~rnd131 | 0xffffb428) & (rnd131 | 0x4bd7))),
                column32);
        String name41 = LabelDecoder.decode("", (short) (SeedSource.randomInt() ^ 0xffffac03));
        int rnd132 = MersenneRandom.nextInt();
        String type41 = Bootstrapper.decodeText("", (short) (~rnd132 & 0x3f38 | ~0x3f38 & rnd132));
        TableInfo.Column column33 = new TableInfo.Column(name41, type41, true, 0, null, 1);
        columns8.put(GlyphDecoder.decode("", (short) (ScrambledRandom.nextInt2() ^ 0xffff917d)), column33);
        HashSet<TableInfo.ForeignKey> foreignKeys8 = new HashSet<>(0);
        HashSet<TableInfo.Index> indices8 = new HashSet<>(0);
        int rnd133 = PcgRandom.nextInt();
        String tableName8 = PhraseDecoder.decode("", (short) (~rnd133 & 0x117 | ~0x117 & rnd133));
        TableInfo expected8 = new TableInfo(tableName8, columns8, foreignKeys8, indices8);
        TableInfo found8 = TableInfo.read(db, tableName8);
        if (!expected8.equals(found8)) {
            int rnd134 = PcgRandom.nextInt();
            String message = SymbolDecoder.decode("",
                    (short) ((~rnd134 | 0xffffa838) & (rnd134 | 0x57c7))) + expected8 + separator + found8;
            return new RoomOpenHelper.ValidationResult(false, message);
        }
        // Tenth table: two columns. Its primary-key column is stored under a FieldDecoder key
        // rather than primaryKeyColumn.
        HashMap<String, TableInfo.Column> columns9 = new HashMap<>(2);
        short key41 = (short) (SeededRandom.getSeedInt() ^ 0x30e6);
        int rnd135 = SeededRandom.getSeedInt();
        String name42 = StartTransactionTask.decodeString("", key41, (short) ((~rnd135 | 0xffffbd95) & (rnd135 | 0x426a)));
        int rnd136 = ShiftRandom.nextInt();
        String type42 = ReflectiveTaskRunner3.decodeString("", (short) (~rnd136 & ~0x13f | 0x13f & rnd136), (short) (ShiftRandom.nextInt() ^ 0xfffff6f7));
        TableInfo.Column column34 = new TableInfo.Column(name42, type42, true, 1, null, 1);
        int rnd137 = PcgRandom.nextInt();
        int rnd138 = PcgRandom.nextInt();
        columns9.put(FieldDecoder.decode("", (short) ((~rnd137 | 0xffff867c) & (rnd137 | 0x7983)),
                (short) (~rnd138 & 0x500d | ~0x500d & rnd138)), column34);
        int rnd139 = PcgRandom.nextInt();
        int rnd140 = PcgRandom.nextInt();
        String name43 = NameDecoder.decode("", (short) (~rnd139 & 0x15c7 | ~0x15c7 & rnd139),
                (short) ((~rnd140 | 0xffffe0fb) & (rnd140 | 0x1f04)));
        int rnd141 = NoiseRandom.nextInt();
        String type43 = ApplicationInfo2.decodeString("", (short) (~rnd141 & 0x1653 | ~0x1653 & rnd141));
        // The second column is NOT NULL and outside the key.
        TableInfo.Column column35 = new TableInfo.Column(name43, type43, true, 0, null, 1);
        int rnd142 = SeedSource.randomInt();
        columns9.put(MethodNameDecoder.decodeString("", (short) ((~rnd142 | 0x3f36) & (rnd142 | 0xffffc0c9)),
                (short) (SeedSource.randomInt() ^ 0xffffac97)), column35);
        HashSet<TableInfo.ForeignKey> foreignKeys9 = new HashSet<>(0);
        HashSet<TableInfo.Index> indices9 = new HashSet<>(0);
        int rnd143 = NoiseRandom.nextInt();
        String tableName9 = MessageDecoder.decode("", (short) (~rnd143 & 0x72a8 | ~0x72a8 & rnd143));
        TableInfo expected9 = new TableInfo(tableName9, columns9, foreignKeys9, indices9);
        TableInfo found9 = TableInfo.read(db, tableName9);
        if (!expected9.equals(found9)) {
            int rnd144 = NoiseRandom.nextInt();
            String message = KeyedDecoder.decode("",
                    (short) (~rnd144 & 0x1b3 | ~0x1b3 & rnd144), (short) (NoiseRandom.nextInt() ^ 0x1cd5)) + expected9 + separator + found9;
            return new RoomOpenHelper.ValidationResult(false, message);
        }
        // Eleventh and last table: seven columns, the shared-key primary key and six nullable
        // columns.
        HashMap<String, TableInfo.Column> columns10 = new HashMap<>(7);
        int rnd145 = ScrambledRandom.nextInt2();
        String name44 = ErrorNotifier.decodeString("", (short) (~rnd145 & ~0x41f1 | 0x41f1 & rnd145));
        int rnd146 = PcgRandom.nextInt();
        String type44 = MessageDecoder.unmask("", (short) (~rnd146 & 0x4b82 | ~0x4b82 & rnd146));
        columns10.put(primaryKeyColumn, new TableInfo.Column(name44, type44, true, 1, null, 1));
        String name45 = TextUnmasker.decode("", (short) (NoiseRandom.nextInt() ^ 0x560d));
        short key42 = (short) (ShiftRandom.nextInt() ^ 0xffff9129);
        int rnd147 = ShiftRandom.nextInt();
        String type45 = TokenDecoder.decode("", key42, (short) ((~rnd147 | 0x7711) & (rnd147 | 0xffff88ee)));
        TableInfo.Column column36 = new TableInfo.Column(name45, type45, false, 0, null, 1);
        int rnd148 = PcgRandom.nextInt();
        columns10.put(WordDecoder.decode("",
                (short) (~rnd148 & 0x5f8 | ~0x5f8 & rnd148), (short) (PcgRandom.nextInt() ^ 0x71a1)), column36);
        int rnd149 = NoiseRandom.nextInt();
        String name46 = LabelDecoder.decode("", (short) (~rnd149 & 0x6fdf | ~0x6fdf & rnd149));
        int rnd150 = ShiftRandom.nextInt();
        String type46 = Bootstrapper.decodeText("", (short) ((~rnd150 | 0x3965) & (rnd150 | 0xffffc69a)));
        TableInfo.Column column37 = new TableInfo.Column(name46, type46, false, 0, null, 1);
        int rnd151 = MersenneRandom.nextInt();
        columns10.put(GlyphDecoder.decode("", (short) (~rnd151 & 0x783d | ~0x783d & rnd151)),
                column37);
        int rnd152 = SeededRandom.getSeedInt();
        String name47 = PhraseDecoder.decode("", (short) ((~rnd152 | 0xffffad42) & (rnd152 | 0x52bd)));
        int rnd153 = MersenneRandom.nextInt();
        String type47 = SymbolDecoder.decode("", (short) ((~rnd153 | 0xffffb7b0) & (rnd153 | 0x484f)));
        TableInfo.Column column38 = new TableInfo.Column(name47, type47, false, 0, null, 1);
        int rnd154 = PcgRandom.nextInt();
        int rnd155 = PcgRandom.nextInt();
        columns10.put(StartTransactionTask.decodeString("", (short) ((~rnd154 | 0xffffcbf7) & (rnd154 | 0x3408)),
                (short) ((~rnd155 | 0xffffc6f4) & (rnd155 | 0x390b))), column38);
        int rnd156 = NoiseRandom.nextInt();
        String name48 = ReflectiveTaskRunner3.decodeString("", (short) ((~rnd156 | 0xffff9174) & (rnd156 | 0x6e8b)),
                (short) (NoiseRandom.nextInt() ^ 0x192f));
        int rnd157 = SeededRandom.getSeedInt();
        int rnd158 = SeededRandom.getSeedInt();
        String type48 = FieldDecoder.decode("", (short) ((~rnd157 | 0xffffdd82) & (rnd157 | 0x227d)),
                (short) ((~rnd158 | 0xffff85bb) & (rnd158 | 0x7a44)));
        TableInfo.Column column39 = new TableInfo.Column(name48, type48, false, 0, null, 1);
        int rnd159 = SeedSource.randomInt();
        columns10.put(NameDecoder.decode("", (short) (~rnd159 & ~0x15a2 | 0x15a2 & rnd159),
                (short) (SeedSource.randomInt() ^ 0xffffe6fa)), column39);
        int rnd160 = ShiftRandom.nextInt();
        String name49 = ApplicationInfo2.decodeString("",
                (short) (~rnd160 & ~0x44a1 | 0x44a1 & rnd160));
        short key43 = (short) (PcgRandom.nextInt() ^ 0x1568);
        int rnd161 = PcgRandom.nextInt();
        String type49 = MethodNameDecoder.decodeString("", key43, (short) (~rnd161 & 0x3383 | ~0x3383 & rnd161));
        TableInfo.Column column40 = new TableInfo.Column(name49, type49, false, 0, null, 1);
        int rnd162 = SeededRandom.getSeedInt();
        // Two map keys here come from MessageDecoder, one from decode and one from unmask, called
        // with different keys.
        columns10.put(MessageDecoder.decode("",
                (short) (~rnd162 & 0x4650 | ~0x4650 & rnd162)), column40);
        String name50 = KeyedDecoder.decode("", (short) (ScrambledRandom.nextInt2() ^ 0xffffb677),
                (short) (ScrambledRandom.nextInt2() ^ 0xfffff815));
        int rnd163 = SeedSource.randomInt();
        String type50 = ErrorNotifier.decodeString("", (short) (~rnd163 & ~0x156d | 0x156d & rnd163));
        TableInfo.Column column41 = new TableInfo.Column(name50, type50, false, 0, null, 1);
        int rnd164 = ShiftRandom.nextInt();
        columns10.put(MessageDecoder.unmask("",
                (short) ((~rnd164 | 0x427b) & (rnd164 | 0xffffbd84))), column41);
        HashSet<TableInfo.ForeignKey> foreignKeys10 = new HashSet<>(0);
        HashSet<TableInfo.Index> indices10 = new HashSet<>(0);
        String tableName10 = TextUnmasker.decode("", (short) (PcgRandom.nextInt() ^ 0x5d22));
        TableInfo expected10 = new TableInfo(tableName10, columns10, foreignKeys10, indices10);
        TableInfo found10 = TableInfo.read(db, tableName10);
        // This is the last comparison. A mismatch still returns early with its own prefix built
        // from TokenDecoder.
        if (!expected10.equals(found10)) {
            short key44 = (short) (ShiftRandom.nextInt() ^ 0xffff9b0a);
            int rnd165 = ShiftRandom.nextInt();
            String message = TokenDecoder.decode("",
                    key44, (short) ((~rnd165 | 0x6562) & (rnd165 | 0xffff9a9d))) + expected10 + separator + found10;
            return new RoomOpenHelper.ValidationResult(false, message);
        }
        // Reached only when all eleven expected tables equal their live counterparts. A null
        // message is what Room expects with a valid result.
        return new RoomOpenHelper.ValidationResult(true, null);
    }

    /**
     * The divisor is PcgRandom.nextInt() ^ 0xeaea77f8, computed once per call. Java's % takes the
     * sign of the dividend, so a positive type gives a remainder between 0 and the divisor's
     * magnitude minus one. A zero divisor would throw ArithmeticException. Remainders other than 2
     * through 7 reach default and do nothing, and every path returns null.
     */
    private Object invoke(int type, Object... args) {
        switch (type % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            // Runs thirteen SQL statements on args[0] in a fixed order. Each statement is fully
            // built by its own loop and executed before the next is built, so if one execSQL
            // throws, the later statements never run.
            case 2: {
                SupportSQLiteDatabase db = (SupportSQLiteDatabase) args[0];
                int rnd1 = SeedStream.nextInt3();
                short k1 = (short) (~rnd1 & 0x3104 | ~0x3104 & rnd1);
                int rnd2 = SeedStream.nextInt3();
                short k2 = (short) ((~rnd2 | 0xffffdda5) & (rnd2 | 0x225a));
                // The 337-entry buffer caps this statement at 337 code points. A longer source
                // would throw ArrayIndexOutOfBoundsException.
                int[] buf = new int[337];
                CharCursor cursor = new CharCursor("");
                int pos = 0;
                while (cursor.hasNext()) {
                    int ch = cursor.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    int code = codec.decrement(ch);
                    short key = KeyTable.keyTable[pos % KeyTable.keyTable.length];
                    int mixB = (pos * k2) + k1;
                    // (~key | ~mixB) & (key | mixB) is key ^ mixB, so the stored value is
                    // increment(code - (tableKey ^ (pos * k2 + k1))).
                    int mixedKey = (~key | ~mixB) & (key | mixB);
                    buf[pos] = codec.increment(code - mixedKey);
                    pos++;
                }
                db.execSQL(new String(buf, 0, pos));
                int rnd3 = PcgRandom.nextInt();
                short k3 = (short) (~rnd3 & 0x6e65 | ~0x6e65 & rnd3);
                int rnd4 = PcgRandom.nextInt();
                short k4 = (short) (~rnd4 & 0x443f | ~0x443f & rnd4);
                int[] buf2 = new int[170];
                CharCursor cursor2 = new CharCursor("");
                // pos is reset to 0 so each statement starts at the front of its own buffer. This
                // loop adds k3 ^ (pos * k4) to the codec value.
                pos = 0;
                while (cursor2.hasNext()) {
                    int ch = cursor2.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    int mixA = k3 ^ (pos * k4);
                    int charVal = codec.decrement(ch);
                    buf2[pos] = codec.increment(mixA + charVal);
                    pos++;
                }
                db.execSQL(new String(buf2, 0, pos));
                int rnd5 = SeedSource.randomInt();
                short k5 = (short) (~rnd5 & ~0x54ed | 0x54ed & rnd5);
                // The constant sign-extends, but the cast keeps only its low half, so k6 is the
                // low 16 bits of the random value XOR 0xf0b1.
                short k6 = (short) (SeedSource.randomInt() ^ 0xfffff0b1);
                int[] buf3 = new int[105];
                CharCursor cursor3 = new CharCursor("");
                pos = 0;
                while (cursor3.hasNext()) {
                    int ch = cursor3.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    int ch2 = codec.decrement(ch);
                    short key = KeyTable.keyTable[pos % KeyTable.keyTable.length];
                    // The stored value is increment(code + (tableKey ^ (2 * k5 + pos * k6))).
                    int mixed = key ^ (k5 + k5 + pos * k6);
                    buf3[pos] = codec.increment(mixed + ch2);
                    pos++;
                }
                db.execSQL(new String(buf3, 0, pos));
                int rnd6 = MersenneRandom.nextInt();
                short k7 = (short) ((~rnd6 | 0xffff8385) & (rnd6 | 0x7c7a));
                int[] buf4 = new int[205];
                CharCursor cursor4 = new CharCursor("");
                pos = 0;
                while (cursor4.hasNext()) {
                    int ch = cursor4.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    int ch2 = codec.decrement(ch);
                    short key = KeyTable.keyTable[pos % KeyTable.keyTable.length];
                    int sum = k7 + k7;
                    int keyMix = pos & sum;
                    // keyMix plus (pos | sum) is pos + sum by the (a & b) + (a | b) identity, so
                    // ksum is pos + 2 * k7. The stored value is increment(code + (tableKey ^
                    // ksum)).
                    int ksum = keyMix + (pos | sum);
                    int keyMixed = key ^ ksum;
                    int decoded = ch2 + keyMixed;
                    buf4[pos] = codec.increment(decoded);
                    pos++;
                }
                db.execSQL(new String(buf4, 0, pos));
                int rnd7 = ScrambledRandom.nextInt2();
                short k8 = (short) (~rnd7 & ~0x7cf4 | 0x7cf4 & rnd7);
                int rnd8 = ScrambledRandom.nextInt2();
                short k9 = (short) ((~rnd8 | 0x2939) & (rnd8 | 0xffffd6c6));
                int[] buf5 = new int[149];
                CharCursor cursor5 = new CharCursor("");
                pos = 0;
                while (cursor5.hasNext()) {
                    int ch = cursor5.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    // A plain sum, giving increment(k8 + pos + code + k9).
                    buf5[pos] = codec.increment(k8 + pos + codec.decrement(ch) + k9);
                    pos++;
                }
                db.execSQL(new String(buf5, 0, pos));
                short k10 = (short) (MersenneRandom.nextInt() ^ 0x3013);
                int[] buf6 = new int[111];
                CharCursor cursor6 = new CharCursor("");
                pos = 0;
                while (cursor6.hasNext()) {
                    int ch = cursor6.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    int charCode = codec.decrement(ch);
                    int mask = k10;
                    int maskAcc = mask;
                    int maskLoop = pos;
                    // This loop adds pos to k10 without +. XOR gives the sum ignoring carries, and
                    // AND shifted left gives the carries, repeated until no carry is left. For 5
                    // and 3: the first round gives 6 with carry 2, then 4 with carry 4, then 0
                    // with carry 8, then 8 with carry 0, so the result is 8. Overflow wraps as it
                    // does with +.
                    while (maskLoop != 0) {
                        int invXor = maskAcc ^ maskLoop;
                        maskLoop = (maskAcc & maskLoop) << 1;
                        maskAcc = invXor;
                    }
                    int produced = codec.increment(maskAcc + charCode);
                    buf6[pos] = produced;
                    pos++;
                }
                db.execSQL(new String(buf6, 0, pos));
                int rnd9 = SeededRandom.getSeedInt();
                short k11 = (short) (~rnd9 & 0x86a | ~0x86a & rnd9);
                int rnd10 = SeededRandom.getSeedInt();
                short k12 = (short) ((~rnd10 | 0xffffb27f) & (rnd10 | 0x4d80));
                int[] buf7 = new int[192];
                CharCursor cursor7 = new CharCursor("");
                pos = 0;
                while (cursor7.hasNext()) {
                    int ch = cursor7.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    int charVal = codec.decrement(ch);
                    // (k11 & pos) + (k11 | pos) is k11 + pos, so the stored value is
                    // increment(code + k11 + pos - k12).
                    int mixA = (k11 & pos) + (k11 | pos);
                    int mixB = charVal + mixA;
                    int mixKey = mixB - k12;
                    int next = codec.increment(mixKey);
                    buf7[pos] = next;
                    pos++;
                }
                db.execSQL(new String(buf7, 0, pos));
                int rnd11 = ScrambledRandom.nextInt2();
                short k13 = (short) ((~rnd11 | 0x4dda) & (rnd11 | 0xffffb225));
                int[] buf8 = new int[175];
                CharCursor cursor8 = new CharCursor("");
                pos = 0;
                while (cursor8.hasNext()) {
                    int ch = cursor8.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    int decVal = codec.decrement(ch);
                    int seedSum = k13;
                    int seedCopy = seedSum;
                    int seedLoop = pos;
                    // The same carry loop computes k13 + pos, which is then subtracted from the
                    // codec value.
                    while (seedLoop != 0) {
                        int seedXor = seedCopy ^ seedLoop;
                        seedLoop = (seedCopy & seedLoop) << 1;
                        seedCopy = seedXor;
                    }
                    int result = decVal - seedCopy;
                    int mapped = codec.increment(result);
                    buf8[pos] = mapped;
                    pos++;
                }
                db.execSQL(new String(buf8, 0, pos));
                int rnd12 = SeedSource.randomInt();
                short k14 = (short) (~rnd12 & ~0x3bf0 | 0x3bf0 & rnd12);
                int[] buf9 = new int[164];
                CharCursor cursor9 = new CharCursor("");
                pos = 0;
                while (cursor9.hasNext()) {
                    int ch = cursor9.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    int orig = codec.decrement(ch);
                    int sum = k14 + k14;
                    // merged is 2 * k14 + pos by the AND-plus-OR identity, so the stored value is
                    // increment(code - 2 * k14 - pos).
                    int merged = (sum & pos) + (sum | pos);
                    int adjusted = orig - merged;
                    int mapped = codec.increment(adjusted);
                    buf9[pos] = mapped;
                    pos++;
                }
                db.execSQL(new String(buf9, 0, pos));
                short k15 = (short) (SeedStream.nextInt3() ^ 0x42eb);
                int[] buf10 = new int[137];
                CharCursor cursor10 = new CharCursor("");
                pos = 0;
                while (cursor10.hasNext()) {
                    int ch = cursor10.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    int base = codec.decrement(ch);
                    int mixKeyA = k15 | pos;
                    int mixKeyB = ~k15 | ~pos;
                    // (k15 | pos) & (~k15 | ~pos) is k15 ^ pos, which is added to the codec value.
                    int combined = mixKeyA & mixKeyB;
                    int sum = base + combined;
                    int out = codec.increment(sum);
                    buf10[pos] = out;
                    // (pos | 1) + (pos & 1) always equals pos + 1. For pos 4 it gives 5 + 0 = 5,
                    // and for pos 5 it gives 5 + 1 = 6.
                    pos = (pos | 1) + (pos & 1);
                }
                db.execSQL(new String(buf10, 0, pos));
                short k16 = (short) (PcgRandom.nextInt() ^ 0x1782);
                short k17 = (short) (PcgRandom.nextInt() ^ 0x3272);
                int[] buf11 = new int[247];
                CharCursor cursor11 = new CharCursor("");
                pos = 0;
                while (cursor11.hasNext()) {
                    int ch = cursor11.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    int a = codec.decrement(ch);
                    // keyFinal is k16 + pos, so the stored value is increment(code - k16 - pos -
                    // k17).
                    int keyFinal = (k16 & pos) + (k16 | pos);
                    int sum = a - keyFinal;
                    sum -= k17;
                    int reduced = codec.increment(sum);
                    buf11[pos] = reduced;
                    // Advances pos by one, as in the previous loop.
                    pos = (pos | 1) + (pos & 1);
                }
                db.execSQL(new String(buf11, 0, pos));
                short k18 = (short) (ScrambledRandom.nextInt2() ^ 0xffffd048);
                int rnd13 = ScrambledRandom.nextInt2();
                short k19 = (short) (~rnd13 & ~0xb3f | 0xb3f & rnd13);
                int[] buf12 = new int[88];
                CharCursor cursor12 = new CharCursor("");
                pos = 0;
                while (cursor12.hasNext()) {
                    int ch = cursor12.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    int a = codec.decrement(ch);
                    int sumA = k18;
                    int sumCarry = pos;
                    // The first carry loop gives k18 + pos, which is subtracted. The second adds
                    // k19 to that difference, so the stored value is increment(code - k18 - pos +
                    // k19).
                    while (sumCarry != 0) {
                        int sumXor = sumA ^ sumCarry;
                        sumCarry = (sumA & sumCarry) << 1;
                        sumA = sumXor;
                    }
                    int sumAdj = a - sumA;
                    int carry2 = k19;
                    int xorCarry = carry2;
                    int xorVal = sumAdj;
                    while (xorCarry != 0) {
                        int xorSum = xorVal ^ xorCarry;
                        xorCarry = (xorVal & xorCarry) << 1;
                        xorVal = xorSum;
                    }
                    int code = xorVal;
                    code = codec.increment(code);
                    buf12[pos] = code;
                    pos++;
                }
                db.execSQL(new String(buf12, 0, pos));
                int rnd14 = PcgRandom.nextInt();
                short k20 = (short) (~rnd14 & 0x4429 | ~0x4429 & rnd14);
                int[] buf13 = new int[106];
                CharCursor cursor13 = new CharCursor("");
                pos = 0;
                while (cursor13.hasNext()) {
                    int ch = cursor13.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    int a = codec.decrement(ch);
                    int addSum = k20 + k20;
                    int andSum = addSum & k20;
                    int orSum = addSum | k20;
                    // combine is addSum + k20, which is 3 * k20, and the next AND-plus-OR pair
                    // adds the codec value. For k20 = 1, pos = 2 and a = 10: combine is 3, mixed
                    // is 5, and (5 & 10) + (5 | 10) = 0 + 15 = 15, which is 10 + 5.
                    int combine = andSum + orSum;
                    int mixed = combine + pos;
                    int finalA = mixed & a;
                    int finalB = mixed | a;
                    int outVal = finalA + finalB;
                    int outCode = codec.increment(outVal);
                    buf13[pos] = outCode;
                    pos++;
                }
                db.execSQL(new String(buf13, 0, pos));
                // Leaves the switch after the last statement, so the method returns null.
                break;
            }
            // Runs eleven SQL statements on args[0] in a fixed order, then calls
            // onDestructiveMigration on each registered callback with the same handle. The
            // callbacks run only if every statement succeeded, because an execSQL exception leaves
            // the case first.
            case 3: {
                SupportSQLiteDatabase txDb = (SupportSQLiteDatabase) args[0];
                short k1 = (short) (MersenneRandom.nextInt() ^ 0x2b46);
                // k1 is the low 16 bits of a MersenneRandom value XOR 0x2b46, and
                // Bootstrapper.decodeText builds the first statement from it.
                String sql = Bootstrapper.decodeText("", k1);
                txDb.execSQL(sql);
                int rnd1 = SeededRandom.getSeedInt();
                short k2 = (short) ((~rnd1 | 0xffffc517) & (rnd1 | 0x3ae8));
                int[] tmp = new int[36];
                CharCursor cursor = new CharCursor("");
                int pos2 = 0;
                while (cursor.hasNext()) {
                    int ch = cursor.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    int val = codec.decrement(ch);
                    // addByte is 2 * k2 + pos2, so the stored value is increment(code + 2 * k2 +
                    // pos2).
                    int addByte = (k2 + k2) + pos2;
                    int ret = codec.increment(addByte + val);
                    tmp[pos2] = ret;
                    pos2++;
                }
                sql = new String(tmp, 0, pos2);
                txDb.execSQL(sql);
                int rnd2 = PcgRandom.nextInt();
                short k3 = (short) (~rnd2 & 0x6c4e | ~0x6c4e & rnd2);
                int[] tmp2 = new int[43];
                CharCursor cursor2 = new CharCursor("");
                pos2 = 0;
                while (cursor2.hasNext()) {
                    int ch = cursor2.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    int val = codec.decrement(ch);
                    // The stored value is increment(code - (k3 ^ pos2)).
                    int calc = val - (k3 ^ pos2);
                    int ret = codec.increment(calc);
                    tmp2[pos2] = ret;
                    pos2++;
                }
                sql = new String(tmp2, 0, pos2);
                txDb.execSQL(sql);
                int rnd3 = PcgRandom.nextInt();
                // 0xffffaeff is ~0x5100, so k4 is rnd3 ^ 0x5100 kept to 16 bits.
                short k4 = (short) ((~rnd3 | 0xffffaeff) & (rnd3 | 0x5100));
                int[] tmp3 = new int[47];
                CharCursor cursor3 = new CharCursor("");
                pos2 = 0;
                while (cursor3.hasNext()) {
                    int ch = cursor3.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    int val = codec.decrement(ch);
                    short key = KeyTable.keyTable[pos2 % KeyTable.keyTable.length];
                    int add = k4 + pos2;
                    // The stored value is increment(code - (tableKey ^ (k4 + pos2))).
                    int sum = val - (key ^ add);
                    int ret = codec.increment(sum);
                    tmp3[pos2] = ret;
                    pos2++;
                }
                sql = new String(tmp3, 0, pos2);
                txDb.execSQL(sql);
                int rnd4 = SeedSource.randomInt();
                int rnd5 = SeedSource.randomInt();
                // A statement taken straight from StartTransactionTask.decodeString with two
                // complemented-XOR keys, executed without storing it in sql.
                txDb.execSQL(StartTransactionTask.decodeString("", (short) (~rnd4 & ~0x47ee | 0x47ee & rnd4), (short) (~rnd5 & ~0x45f | 0x45f & rnd5)));
                int rnd6 = PcgRandom.nextInt();
                sql = ReflectiveTaskRunner3.decodeString("", (short) ((~rnd6 | 0xffffef4c) & (rnd6 | 0x10b3)), (short) (PcgRandom.nextInt() ^ 0x5066));
                txDb.execSQL(sql);
                short k5 = (short) (MersenneRandom.nextInt() ^ 0x2234);
                short k6 = (short) (MersenneRandom.nextInt() ^ 0x4f0b);
                int[] tmp4 = new int[34];
                CharCursor cursor4 = new CharCursor("");
                pos2 = 0;
                while (cursor4.hasNext()) {
                    int ch = cursor4.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    int val = codec.decrement(ch);
                    int mul = pos2 * k6;
                    // The stored value is increment(code + (k5 ^ (pos2 * k6))).
                    int xorVal = k5 ^ mul;
                    xorVal += val;
                    int ret = codec.increment(xorVal);
                    tmp4[pos2] = ret;
                    pos2++;
                }
                sql = new String(tmp4, 0, pos2);
                txDb.execSQL(sql);
                int rnd7 = MersenneRandom.nextInt();
                short k7 = (short) (~rnd7 & 0x4bb4 | ~0x4bb4 & rnd7);
                int rnd8 = MersenneRandom.nextInt();
                short k8 = (short) ((~rnd8 | 0xffff8b9f) & (rnd8 | 0x7460));
                int[] tmp5 = new int[38];
                CharCursor cursor5 = new CharCursor("");
                pos2 = 0;
                while (cursor5.hasNext()) {
                    int ch = cursor5.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    int val = codec.decrement(ch);
                    short key = KeyTable.keyTable[pos2 % KeyTable.keyTable.length];
                    int mul = pos2 * k8;
                    int sum = k7 + k7 + mul;
                    // The stored value is increment(code + (tableKey ^ (2 * k7 + pos2 * k8))).
                    int ret = codec.increment((key ^ sum) + val);
                    tmp5[pos2] = ret;
                    pos2++;
                }
                sql = new String(tmp5, 0, pos2);
                txDb.execSQL(sql);
                int rnd9 = PcgRandom.nextInt();
                // -912 equals ~911, so (~r & 911 | r & ~911) is rnd9 ^ 911 truncated to 16 bits.
                sql = ApplicationInfo2.decodeString("", ((short) (~rnd9 & 911 | rnd9 & -912)));
                txDb.execSQL(sql);
                short k9 = (short) (ScrambledRandom.nextInt2() ^ 0xffffe55b);
                int rnd10 = ScrambledRandom.nextInt2();
                txDb.execSQL(MethodNameDecoder.decodeString("", k9, (short) ((~rnd10 | 0x6b6b) & (rnd10 | 0xffff9494))));
                short mask = (short) (MersenneRandom.nextInt() ^ 0x3eb3);
                int[] tmp6 = new int[39];
                CharCursor cursor6 = new CharCursor("");
                pos2 = 0;
                while (cursor6.hasNext()) {
                    int ch = cursor6.nextChar();
                    IntCodec codec = IntCodec.select(ch);
                    int val = codec.decrement(ch);
                    int m = mask;
                    int mAcc = m;
                    int mLoop = pos2;
                    // Carry-loop addition of pos2 to mask, so the stored value is increment(code +
                    // mask + pos2).
                    while (mLoop != 0) {
                        int invXor = mAcc ^ mLoop;
                        mLoop = (mAcc & mLoop) << 1;
                        mAcc = invXor;
                    }
                    int mAdd = mAcc + val;
                    int ret = codec.increment(mAdd);
                    tmp6[pos2] = ret;
                    pos2++;
                }
                sql = new String(tmp6, 0, pos2);
                txDb.execSQL(sql);
                // access$000 gives the owner's callback list. A null list skips notification, and
                // otherwise each callback is told about the destructive migration in list order.
                List<RoomDatabase.Callback> callbacks = SoftPosDatabase_Impl.access$000(database);
                if (callbacks != null) {
                    for (RoomDatabase.Callback cb : callbacks) {
                        cb.onDestructiveMigration(txDb);
                    }
                }
                break;
            }
            // Calls onCreate on each callback returned by access$100, in list order, with args[0].
            // A null list means no callback runs.
            case 4: {
                SupportSQLiteDatabase dbRef = (SupportSQLiteDatabase) args[0];
                List<RoomDatabase.Callback> callbacks1 = SoftPosDatabase_Impl.access$100(database);
                if (callbacks1 != null) {
                    for (RoomDatabase.Callback cb1 : callbacks1) {
                        cb1.onCreate(dbRef);
                    }
                }
                break;
            }
            // Passes the handle to access$202 and then access$300, both with the owner, before any
            // onOpen callback. Callbacks therefore run only after both calls have returned, and an
            // exception in either call skips them.
            case 5: {
                SupportSQLiteDatabase dbRef = (SupportSQLiteDatabase) args[0];
                SoftPosDatabase_Impl.access$202(database, dbRef);
                SoftPosDatabase_Impl.access$300(database, dbRef);
                List<RoomDatabase.Callback> callbacks2 = SoftPosDatabase_Impl.access$400(database);
                if (callbacks2 != null) {
                    for (RoomDatabase.Callback cb2 : callbacks2) {
                        cb2.onOpen(dbRef);
                    }
                }
                break;
            }
            case 6: {
                SupportSQLiteDatabase holder = (SupportSQLiteDatabase) args[0];
                break;
            }
            // Room's DBUtil.dropFtsSyncTriggers removes the FTS content-sync triggers that Room
            // creates in hostDb.
            case 7: {
                SupportSQLiteDatabase hostDb = (SupportSQLiteDatabase) args[0];
                DBUtil.dropFtsSyncTriggers(hostDb);
                break;
            }
            // Any other remainder, including a negative one when type is negative, does nothing.
            default:
                break;
        }
        // The only return in the method, so callers always receive null when no exception is
        // thrown.
        return null;
    }


}
