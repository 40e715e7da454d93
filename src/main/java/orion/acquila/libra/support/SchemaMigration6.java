/*
 * Applies a Room schema migration by rebuilding five SQL statements and running them one after
 * another on the database being upgraded. migrate and invokeDispatch both go through
 * runMigrationSteps, which first checks a selector gate and then runs five blocks. Each block
 * rebuilds one statement from encoded code points using its own key scheme, and some blocks also
 * use a step, an offset or a salt. The five blocks run in fixed order, and an exception from
 * execSQL in one block stops the later blocks.
 */
package orion.acquila.libra.support;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

// [독자 주석] 복원한 SQL 문 다섯 개를 차례로 실행하는 Room 마이그레이션.
public class SchemaMigration6 extends Migration
{
    // [독자 주석] 생성자: 시작/종료 DB 버전을 Migration 기본 클래스에 전달.
    public SchemaMigration6(final int startVersion, final int endVersion) {
        // Room uses this start and end version pair to decide when this migration applies.
        super(startVersion, endVersion);
    }

    // [독자 주석] 마이그레이션 SQL들을 실행하는 내부 로직.
    private Object runMigrationSteps(int selector, Object... args)
    {
        // The steps run only when the remainder is 2; otherwise no SQL executes and the method
        // returns null, so migrate completes without changing the schema.
        if (selector % (PcgRandom.nextInt() ^ 0xEAEA77F8) == 2)
        {
            // args[0] must be the database; a missing or wrong-typed first argument from
            // invokeDispatch throws before any SQL runs.
            final SupportSQLiteDatabase db = (SupportSQLiteDatabase) args[0];
            {
            // Key and step are cut to 16 bits; the mask is the key XOR index times step, so a key
            // of 5 and a step of 3 at index 2 give 5 ^ 6 = 3.
            short __sql_key = (short) (PcgRandom.nextInt() ^ 0x222C);
            short __sql_step = (short) (PcgRandom.nextInt() ^ 0x304D);
            // Each block's array caps its statement length, here 42 code points; longer text
            // throws ArrayIndexOutOfBoundsException.
            final int[] __sql_codes = new int[42];

            final CharCursor __sql_cursor_init = new CharCursor("");
            int __sql_i = 0;
            while (__sql_cursor_init.hasNext())
            {
                final int __sql_enc = __sql_cursor_init.nextChar();
                final IntCodec __sql_codec = IntCodec.select(__sql_enc);
                int __sql_dec = __sql_codec.decrement(__sql_enc);
                int __sql_x = __sql_key ^ (__sql_i * __sql_step);
                __sql_x = __sql_x + __sql_dec;
                __sql_codes[__sql_i] = __sql_codec.increment(__sql_x);
                __sql_i += 1;
            }
            final String __sql_text = new String(__sql_codes, 0, __sql_i);
            db.execSQL(__sql_text);
            }
            {
            short __sql_key = (short) (MersenneRandom.nextInt() ^ 0x19F9);
            short __sql_step = (short) (MersenneRandom.nextInt() ^ 0x163F);
            final int[] __sql_codes = new int[165];

            final CharCursor __sql_cursor_init = new CharCursor("");
            int __sql_i = 0;
            while (__sql_cursor_init.hasNext())
            {
                final int __sql_enc = __sql_cursor_init.nextChar();
                final IntCodec __sql_codec = IntCodec.select(__sql_enc);
                int __sql_dec = __sql_codec.decrement(__sql_enc);
                // The salt cycles through KeyTable by index modulo its length, so an empty table
                // would throw ArithmeticException.
                final short __sql_salt = KeyTable.keyTable[__sql_i % KeyTable.keyTable.length];
                final int __sql_double = __sql_key + __sql_key;
                // (a & b) + (a | b) equals a + b, so the mask is twice the key plus index times
                // step; for example, 6 and 3 give 2 + 7 = 9.
                final int __sql_mask = (__sql_double & (__sql_i * __sql_step)) + (__sql_double | (__sql_i * __sql_step));
                // (~s | ~m) & (s | m) equals s XOR m; for s = 6 and m = 3 it gives ~2 & 7 = 5.
                int __sql_x = (~__sql_salt | ~__sql_mask) & (__sql_salt | __sql_mask);
                // As above, (d & x) + (d | x) equals d + x.
                __sql_x = ((__sql_dec & __sql_x) + (__sql_dec | __sql_x));
                __sql_codes[__sql_i] = __sql_codec.increment(__sql_x);
                {
                    // [독자 주석] 비트 연산으로 __sql_i에 1을 더함.
                    int i__sql_m = 1;
                    // The carry loop stops once no carry is left; from 3 it gives 2 with carry 2,
                    // then 0 with carry 4, then 4.
                    while (i__sql_m != 0)
                    {
                        final int i__sql_xor = __sql_i ^ i__sql_m;
                        i__sql_m = (__sql_i & i__sql_m) << 1;
                        __sql_i = i__sql_xor;
                    }
                }
            }
            final String __sql_text = new String(__sql_codes, 0, __sql_i);
            db.execSQL(__sql_text);
            }
            {
            short __sql_key = (short) (SeedSource.randomInt() ^ 0xFFFFB35F);
            final int[] __sql_codes = new int[159];

            final CharCursor __sql_cursor_init = new CharCursor("");
            int __sql_i = 0;
            while (__sql_cursor_init.hasNext())
            {
                final int __sql_enc = __sql_cursor_init.nextChar();
                final IntCodec __sql_codec = IntCodec.select(__sql_enc);
                int __sql_dec = __sql_codec.decrement(__sql_enc);
                final short __sql_salt = KeyTable.keyTable[__sql_i % KeyTable.keyTable.length];
                // The mask is twice the key plus the index, and it is combined with the salt by
                // the XOR identity below.
                final int __sql_mask = __sql_key + __sql_key + __sql_i;
                int __sql_x = (~__sql_salt | ~__sql_mask) & (__sql_salt | __sql_mask);
                __sql_x = __sql_x + __sql_dec;
                __sql_codes[__sql_i] = __sql_codec.increment(__sql_x);
                // (i | 1) + (i & 1) equals i + 1; for example, 4 gives 5 + 0 and 5 gives 5 + 1.
                __sql_i = (__sql_i | 1) + (__sql_i & 1);
            }
            final String __sql_text = new String(__sql_codes, 0, __sql_i);
            db.execSQL(__sql_text);
            }
            {
            // [독자 주석] ~(a ^ b): 두 값의 XNOR.
            short __sql_key = (short) ~(SeedGenerator.getSeedInt() ^ 0x241B);
            short __sql_offset = (short) (SeedGenerator.getSeedInt() ^ 0xFFFFD4B3);
            final int[] __sql_codes = new int[38];

            final CharCursor __sql_cursor_init = new CharCursor("");
            int __sql_i = 0;
            while (__sql_cursor_init.hasNext())
            {
                final int __sql_enc = __sql_cursor_init.nextChar();
                final IntCodec __sql_codec = IntCodec.select(__sql_enc);
                int __sql_dec = __sql_codec.decrement(__sql_enc);
                // The same AND/OR sum identity gives key plus index, and the offset is added after
                // it.
                final int __sql_base = (__sql_key & __sql_i) + (__sql_key | __sql_i);
                __sql_dec = __sql_base + __sql_dec + __sql_offset;
                __sql_codes[__sql_i] = __sql_codec.increment(__sql_dec);
                __sql_i = (__sql_i | 1) + (__sql_i & 1);
            }
            final String __sql_text = new String(__sql_codes, 0, __sql_i);
            db.execSQL(__sql_text);
            }
            {
            short __sql_key = (short) (PcgRandom.nextInt() ^ 0x680B);
            final int[] __sql_codes = new int[61];

            final CharCursor __sql_cursor_init = new CharCursor("");
            int __sql_i = 0;
            while (__sql_cursor_init.hasNext())
            {
                final int __sql_enc = __sql_cursor_init.nextChar();
                final IntCodec __sql_codec = IntCodec.select(__sql_enc);
                int __sql_dec = __sql_codec.decrement(__sql_enc);
                // The simplest scheme: each code point gets the key plus its index added.
                __sql_codes[__sql_i] = __sql_codec.increment(__sql_key + __sql_i + __sql_dec);
                __sql_i += 1;
            }
            final String __sql_text = new String(__sql_codes, 0, __sql_i);
            db.execSQL(__sql_text);
            }
        }
        // The result is always null, whether or not the steps ran.
        return null;
    }

    // [독자 주석] Room Migration 계약 메서드: 스키마 변경을 실행.
    @Override
    public void migrate(final SupportSQLiteDatabase database) {
        // Passes the fixed selector 70169, so whether any statement runs depends on the gate.
        runMigrationSteps(70169, database);
    }

    // [독자 주석] 선택자 값을 그대로 내부 처리 메서드에 전달.
    public Object invokeDispatch(int selector, Object... args)
    {
        // Forwards any selector and argument list, so callers bypass migrate and must supply the
        // database themselves.
        return runMigrationSteps(selector, args);
    }


}
