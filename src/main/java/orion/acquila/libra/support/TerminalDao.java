package orion.acquila.libra.support;

import androidx.sqlite.db.SimpleSQLiteQuery;

import androidx.sqlite.db.SupportSQLiteQuery;

import com.pelriren.softpos.model.entity.CardAppInfo;
import com.pelriren.softpos.model.entity.TerminalCurrency;

import java.util.List;

public interface TerminalDao extends com.pelriren.softpos.db.SoftPosDao {

    List<TerminalPermission> getPermissions();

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

    long[] insertPermissions(List<TerminalPermission> terminalPermissions);

    PasswordHolder queryHolder(SupportSQLiteQuery query);

    StateBox queryFirst(SupportSQLiteQuery query);

    SessionData queryEntity(SupportSQLiteQuery query);

    UuidHolder queryRow(SupportSQLiteQuery query);

    List<TerminalCurrency> getCurrencies();

    default List<CountedRecord> getFkList() {
        return getCountedRecords();
    }

    TerminalConfig3 queryRecord(SupportSQLiteQuery query);

    ConfigStore queryOneSession(SupportSQLiteQuery query);

    int countByQuery(SupportSQLiteQuery query);

    boolean existsByQuery(SupportSQLiteQuery query);

    default long[] insertFkList(List<CountedRecord> fk) {
        return insertCountedRecords(fk);
    }

    long[] insertCurrencies(List<TerminalCurrency> currencyList);

    int deleteByQuery(SupportSQLiteQuery query);

    default CountedRecord getFkByName(String name) {
        return getCountedRecord(name);
    }

    int updateByQuery(SupportSQLiteQuery query);

    static int nextState() {
        return 0;
    }

    default void QAz(SimpleSQLiteQuery a0) {
        updateByQuery(a0);
    }

    default void deleteSecureDeviceUniqueId(UuidHolder a0) {
    }

    default void executeRawQuery(SimpleSQLiteQuery a0) {
        updateByQuery(a0);
    }

    default CountedRecord findByTxnType(String a0) {
        return getCountedRecord(a0);
    }

    default List<CardAppInfo> getApplications() {
        return getAllCardApps();
    }

    default List<CardAppInfo> getCardAppInfos(String a0) {
        return getCardAppsByAid(a0);
    }

    CountedRecord getCountedRecord(String a0);

    List<CountedRecord> getCountedRecords();

    default void insertCardAppInfos(List<CardAppInfo> a0) {
        insertCardApps(a0);
    }

    long[] insertCountedRecords(List<CountedRecord> a0);

    default void insertHistory(TransactionData3 a0) {
        insertTransaction(a0);
    }

    default void insertTerminalPermissions(List<TerminalPermission> a0) {
        insertPermissions(a0);
    }

    default SessionData querySession(SimpleSQLiteQuery a0) {
        return queryEntity(a0);
    }

    default TerminalConfig3 queryTerminalConfig(SimpleSQLiteQuery a0) {
        return queryRecord(a0);
    }

    default TransactionData3 queryTransactionData(SimpleSQLiteQuery a0) {
        return queryTerminal(a0);
    }

    default UuidHolder rawQuery(SimpleSQLiteQuery a0) {
        return queryRow(a0);
    }

    default StateBox runRawQuery(SimpleSQLiteQuery a0) {
        return queryFirst(a0);
    }

    default void saveMultiCurrencies(List<TerminalCurrency> a0) {
        insertCurrencies(a0);
    }
}
