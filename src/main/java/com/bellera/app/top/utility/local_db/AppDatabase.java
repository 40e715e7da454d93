/*
 * Keeps one Room database per process, opened lazily on the first request, with DAO as its only
 * access point. Double-checked locking on the volatile INSTANCE lets concurrent first callers
 * share a single instance and skips the lock on later calls.
 */
package com.bellera.app.top.utility.local_db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public abstract class AppDatabase extends RoomDatabase {
    public abstract DAO dao();

    private static volatile AppDatabase INSTANCE;

    /**
     * Creates the Transaction table keyed by an integer id, with every other column as text.
     */
    static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {

        database.execSQL("CREATE TABLE `Transaction` (`id` INTEGER, `amount` TEXT,"
                + "`cardno` TEXT,`txnId` TEXT,`txnData` TEXT,'invoice' TEXT, PRIMARY KEY(`id`))");
        }
    };

    public static AppDatabase getDatabase(final Context context) {
        if (INSTANCE == null) {
            synchronized (AppDatabase.class) {
                if (INSTANCE == null) {
                    // Using the application context stops the long-lived singleton from holding on
                    // to an Activity.
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class,"DenovoPayDemo_0100.db")
                            .fallbackToDestructiveMigration().build();
                }
            }
        }
        return INSTANCE;
    }
}
