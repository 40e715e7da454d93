/*
 * Room database holding one static instance and the schema migrations from version 3 to 17.
 * getInstance and create pass fixed opcodes to dispatchDatabase, whose switch picks a branch from
 * the opcode modulo a value derived from PcgRandom.nextInt(). One branch builds the database: it
 * assembles the name from an encoded character cursor, registers all fourteen migrations and falls
 * back to a destructive rebuild. The other branch creates the instance lazily under the class lock
 * and returns the cached one.
 */
package com.pelriren.softpos.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;

import orion.acquila.libra.support.CardAppMigration;
import orion.acquila.libra.support.CharCursor;
import orion.acquila.libra.support.DatabaseMigration;
import orion.acquila.libra.support.DatabaseMigration2;
import orion.acquila.libra.support.ExecSqlMigration;
import orion.acquila.libra.support.IntCodec;
import orion.acquila.libra.support.PcgRandom;
import orion.acquila.libra.support.SchemaMigration;
import orion.acquila.libra.support.SchemaMigration2;
import orion.acquila.libra.support.SchemaMigration3;
import orion.acquila.libra.support.SchemaMigration4;
import orion.acquila.libra.support.SchemaMigration5;
import orion.acquila.libra.support.SchemaMigration6;
import orion.acquila.libra.support.SqlMigration;
import orion.acquila.libra.support.SqlMigration2;
import orion.acquila.libra.support.SqlSchemaMigration;
import orion.acquila.libra.support.TerminalDao;
import orion.acquila.libra.support.VersionMigration;

public abstract class SoftPosDatabase extends RoomDatabase {
    /**
     * Declared volatile so a reading thread sees a fully published instance; it is written only
     * inside the synchronized block of dispatchDatabase.
     */
    private static volatile SoftPosDatabase instance;
    static final Migration MIGRATION_10_11;
    static final Migration MIGRATION_11_12;
    static final Migration MIGRATION_12_13;
    static final Migration MIGRATION_13_14;
    static final Migration MIGRATION_14_15;
    static final Migration MIGRATION_15_16;
    static final Migration MIGRATION_16_17;
    static final Migration MIGRATION_3_4;
    static final Migration MIGRATION_4_5;
    static final Migration MIGRATION_5_6;
    static final Migration MIGRATION_6_7;
    static final Migration MIGRATION_7_8;
    static final Migration MIGRATION_8_9;
    static final Migration MIGRATION_9_10;

    static {
        // Each migration moves the schema exactly one version, and Room chains them, so a database
        // at version 3 passes through every step up to 17.
        MIGRATION_3_4 = new SqlMigration(3, 4);
        MIGRATION_4_5 = new SchemaMigration5(4, 5);
        MIGRATION_5_6 = new VersionMigration(5, 6);
        MIGRATION_6_7 = new DatabaseMigration2(6, 7);
        MIGRATION_7_8 = new SchemaMigration4(7, 8);
        MIGRATION_8_9 = new SchemaMigration2(8, 9);
        MIGRATION_9_10 = new SchemaMigration6(9, 10);
        MIGRATION_10_11 = new DatabaseMigration(10, 11);
        MIGRATION_11_12 = new SqlMigration2(11, 12);
        MIGRATION_12_13 = new SqlSchemaMigration(12, 13);
        MIGRATION_13_14 = new CardAppMigration(13, 14);
        MIGRATION_14_15 = new SchemaMigration3(14, 15);
        MIGRATION_15_16 = new SchemaMigration(15, 16);
        MIGRATION_16_17 = new ExecSqlMigration(16, 17);
    }

    public static Object dispatchDatabase(final int i, final Object... varArgs) {
        switch (i % (PcgRandom.nextInt() ^ 0xEAEA77F8)) {
            case 3:
                final Context context = (Context)varArgs[0];
                // Builds the obfuscated database name character by character
                final short key = (short)(PcgRandom.nextInt() ^ 0x6267);
                final int seed = PcgRandom.nextInt();
                // Since 0xffffe9cc is the complement of 0x1633, this expression equals seed XOR
                // 0x1633, cut to a short.
                final short step = (short)((~seed | 0xffffe9cc) & (seed | 0x1633));
                final int[] decoded = new int[18];
                final CharCursor cursor = new CharCursor("");
                int length = 0;
                while (cursor.hasNext()) {
                    final int encodedChar = cursor.next();
                    final IntCodec codec = IntCodec.of(encodedChar);
                    final int value = codec.decode(encodedChar);
                    final int offset = length * step;
                    // (~a | ~b) & (a | b) equals a XOR b, so each character's mask is its index
                    // times step, XOR key.
                    final int mask = (~offset | ~key) & (offset | key);
                    // (a & b) + (a | b) equals a + b, so the stored value is the decoded value
                    // plus the mask, encoded again by the same codec.
                    decoded[length] = codec.encode((mask & value) + (value | mask));
                    // (length | 1) + (length & 1) equals length + 1 for even and odd values alike,
                    // so length counts the characters written; more than 18 would throw
                    // ArrayIndexOutOfBoundsException.
                    length = (length | 1) + (length & 1);
                }
                // Only the first length entries form the name, read as code points;
                // fallbackToDestructiveMigration drops and recreates the tables, losing stored
                // data, when Room finds no migration path, such as from a schema older than 3.
                return (SoftPosDatabase)Room.databaseBuilder(context, SoftPosDatabase.class, new String(decoded, 0, length))
                        .addMigrations(MIGRATION_3_4).addMigrations(MIGRATION_4_5).addMigrations(MIGRATION_5_6)
                        .addMigrations(MIGRATION_6_7).addMigrations(MIGRATION_7_8).addMigrations(MIGRATION_8_9)
                        .addMigrations(MIGRATION_9_10).addMigrations(MIGRATION_10_11).addMigrations(MIGRATION_11_12)
                        .addMigrations(MIGRATION_12_13).addMigrations(MIGRATION_13_14).addMigrations(MIGRATION_14_15)
                        .addMigrations(MIGRATION_15_16).addMigrations(MIGRATION_16_17).fallbackToDestructiveMigration().build();
            case 4:
                final Context context2 = (Context)varArgs[0];
                // Locks the class object, the same monitor getInstance holds as a static
                // synchronized method, so the nested lock is re-entrant and at most one instance
                // is created.
                synchronized (SoftPosDatabase.class) {
                    if (SoftPosDatabase.instance == null) {
                        SoftPosDatabase.instance = create(context2);
                    }
                    // Later calls get the cached instance, and their context argument is ignored.
                    return SoftPosDatabase.instance;
                }
            default:
                return null;
        }
    }

    private static SoftPosDatabase create(final Context context) {
        // Builds a new database on every call with no caching; getInstance is the path that reuses
        // one instance.
        return (SoftPosDatabase)dispatchDatabase(88635, context);
    }

    public static synchronized SoftPosDatabase getInstance(Context context) {
        return (SoftPosDatabase)dispatchDatabase(113256, context);
    }

    /**
     * Room generates the implementation of this DAO accessor.
     */
    public abstract TerminalDao getSoftPosDao();

    public abstract Object dispatch(int i, Object... varArgs);


}
