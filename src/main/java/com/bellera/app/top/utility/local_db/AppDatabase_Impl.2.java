package com.bellera.app.top.utility.local_db;
import androidx.room.InvalidationTracker;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
  private volatile DAO _dAO;

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Every table listed here must match a table cleared below, or observers of it will miss
    // changes.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Transaction", "DeviceDetails", "Receipt",
        "Tip", "Settlement", "TransactionInfo", "Fee", "DeviceProfile", "HostConfig", "ValueAdd", "Reversal",
        "MyPreference", "BatchNumber", "Alltransactioninvoice", "AutoSettlementInfo", "Integration", "AsosLogs",
        "LastTxnTable", "WalletTransaction", "ParamInfo", "ScreenTimer", "Misc", "AppTrack", "WizarEmvParam",
        "TrancNum", "PreSaleTicket", "TxnSendSos", "ReprintReceipt", "SyncDateTime", "AidTable", "TerminalConfig",
        "SendPaymentLink", "APNData", "UserSdk");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, since clearing and vacuuming block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All deletes share one transaction, so a failure rolls back every table rather than leaving
      // some emptied.
      super.beginTransaction();
      // Backticks are required because Transaction is an SQL keyword.
      _db.execSQL("DELETE FROM `Transaction`");
      _db.execSQL("DELETE FROM `DeviceDetails`");
      _db.execSQL("DELETE FROM `Receipt`");
      _db.execSQL("DELETE FROM `Tip`");
      _db.execSQL("DELETE FROM `Settlement`");
      _db.execSQL("DELETE FROM `TransactionInfo`");
      _db.execSQL("DELETE FROM `Fee`");
      _db.execSQL("DELETE FROM `DeviceProfile`");
      _db.execSQL("DELETE FROM `HostConfig`");
      _db.execSQL("DELETE FROM `ValueAdd`");
      _db.execSQL("DELETE FROM `Reversal`");
      _db.execSQL("DELETE FROM `MyPreference`");
      _db.execSQL("DELETE FROM `BatchNumber`");
      _db.execSQL("DELETE FROM `Alltransactioninvoice`");
      _db.execSQL("DELETE FROM `AutoSettlementInfo`");
      _db.execSQL("DELETE FROM `Integration`");
      _db.execSQL("DELETE FROM `AsosLogs`");
      _db.execSQL("DELETE FROM `LastTxnTable`");
      _db.execSQL("DELETE FROM `WalletTransaction`");
      _db.execSQL("DELETE FROM `ParamInfo`");
      _db.execSQL("DELETE FROM `ScreenTimer`");
      _db.execSQL("DELETE FROM `Misc`");
      _db.execSQL("DELETE FROM `AppTrack`");
      _db.execSQL("DELETE FROM `WizarEmvParam`");
      _db.execSQL("DELETE FROM `TrancNum`");
      _db.execSQL("DELETE FROM `PreSaleTicket`");
      _db.execSQL("DELETE FROM `TxnSendSos`");
      _db.execSQL("DELETE FROM `ReprintReceipt`");
      _db.execSQL("DELETE FROM `SyncDateTime`");
      _db.execSQL("DELETE FROM `AidTable`");
      _db.execSQL("DELETE FROM `TerminalConfig`");
      _db.execSQL("DELETE FROM `SendPaymentLink`");
      _db.execSQL("DELETE FROM `APNData`");
      _db.execSQL("DELETE FROM `UserSdk`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs even when a delete failed; the full checkpoint copies the write-ahead log back into
      // the main file before it is compacted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when the caller still holds an
      // outer one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(DAO.class, DAO_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs, so schema changes rely on explicit migrations.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public DAO dao() {
    // Double-checked locking: the volatile field lets later calls skip the lock, and the second
    // check keeps one DAO_Impl per database.
    if (_dAO != null) {
      return _dAO;
    } else {
      synchronized(this) {
        if(_dAO == null) {
          _dAO = new DAO_Impl(this);
        }
        return _dAO;
      }
    }
  }
}
