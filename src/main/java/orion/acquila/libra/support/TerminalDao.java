package orion.acquila.libra.support;

import androidx.sqlite.db.SimpleSQLiteQuery;

import androidx.sqlite.db.SupportSQLiteQuery;

import com.pelriren.softpos.model.entity.CardAppInfo;
import com.pelriren.softpos.model.entity.TerminalCurrency;

import java.util.List;

public interface TerminalDao {

    List<PermissionEntity> getPermissions();

    List<CardAppInfo> getAllCardApps();

    List<CardAppInfo> getCardAppsByAid(String param);

    TransactionData3 queryTerminal(SupportSQLiteQuery query);

    long insertTransaction(TransactionData3 result);

    long insertRecord(TerminalConfig3 terminalConfig);

    long insertCardApp(CardAppInfo params);

    long[] insertCardApps(List<CardAppInfo> params);

    long insertLink(StateBox link);

    long insertEntry(PasswordHolder passwordHolder);

    long insertRow(UuidHolder uuidHolder);

    long insertEntity(SessionData entity);

    long insertSession(ConfigStore session);

    long[] insertPermissions(List<PermissionEntity> terminalPermissions);

    PasswordHolder queryHolder(SupportSQLiteQuery query);

    StateBox queryFirst(SupportSQLiteQuery query);

    SessionData queryEntity(SupportSQLiteQuery query);

    UuidHolder queryRow(SupportSQLiteQuery query);

    List<TerminalCurrency> getCurrencies();

    List<CountedRecord> getFkList();

    TerminalConfig3 queryRecord(SupportSQLiteQuery query);

    ConfigStore queryOneSession(SupportSQLiteQuery query);

    int countByQuery(SupportSQLiteQuery query);

    boolean existsByQuery(SupportSQLiteQuery query);

    long[] insertFkList(List<CountedRecord> fk);

    long[] insertCurrencies(List<TerminalCurrency> currencyList);

    int deleteByQuery(SupportSQLiteQuery query);

    CountedRecord getFkByName(String name);

    int updateByQuery(SupportSQLiteQuery query);

    static int nextState() {
        return 0;
    }

    default void QAz(SimpleSQLiteQuery a0) {
    }

    default void deleteSecureDeviceUniqueId(UuidHolder a0) {
    }

    default void executeRawQuery(SimpleSQLiteQuery a0) {
    }

    default CountedRecord findByTxnType(String a0) {
        return null;
    }

    default int getApplications() {
        return 0;
    }

    default List getCardAppInfos(String a0) {
        return null;
    }

    default CountedRecord getCountedRecord(String a0) {
        return null;
    }

    default List<CountedRecord> getCountedRecords() {
        return null;
    }

    default void insertCardAppInfos(List a0) {
    }

    default long[] insertCountedRecords(List<CountedRecord> a0) {
        return new long[0];
    }

    default void insertHistory(TransactionData3 a0) {
    }

    default void insertTerminalPermissions(List a0) {
    }

    default SessionData querySession(SimpleSQLiteQuery a0) {
        return null;
    }

    default TerminalConfig3 queryTerminalConfig(SimpleSQLiteQuery a0) {
        return null;
    }

    default TransactionData3 queryTransactionData(SimpleSQLiteQuery a0) {
        return null;
    }

    default void rawQuery(SimpleSQLiteQuery a0) {
    }

    default void runRawQuery(SimpleSQLiteQuery a0) {
    }

    default void saveMultiCurrencies(List a0) {
    }


}
