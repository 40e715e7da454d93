/*
 * Data-access interface over SoftPosDao for terminal permissions, card apps, currencies, counted
 * records, sessions and related holder entities. Abstract methods run a given SupportSQLiteQuery
 * or insert entities. The default methods are thin aliases that delegate to them, often dropping
 * the returned values, so an implementation need only supply the abstract members.
 */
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

    /**
     * Each query method, and countByQuery and existsByQuery, takes a prepared query carrying its
     * own SQL and arguments, so the caller decides which rows are read.
     */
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

    /**
     * getFkList, getFkByName and findByTxnType are aliases for getCountedRecords and
     * getCountedRecord; the name or txnType string is passed unchanged as the lookup key.
     */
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

    /**
     * Always returns 0 and touches no state.
     */
    static int nextState() {
        return 0;
    }

    /**
     * QAz and executeRawQuery both run their query through updateByQuery and discard the int it
     * returns.
     */
    default void QAz(SimpleSQLiteQuery query) {
        updateByQuery(query);
    }

    default void deleteSecureDeviceUniqueId(UuidHolder a0) {
    }

    default void executeRawQuery(SimpleSQLiteQuery query) {
        updateByQuery(query);
    }

    default CountedRecord findByTxnType(String txnType) {
        return getCountedRecord(txnType);
    }

    /**
     * These wrappers forward the call unchanged to the matching abstract method.
     */
    default List<CardAppInfo> getApplications() {
        return getAllCardApps();
    }

    default List<CardAppInfo> getCardAppInfos(String aid) {
        return getCardAppsByAid(aid);
    }

    CountedRecord getCountedRecord(String name);

    List<CountedRecord> getCountedRecords();

    /**
     * The insert wrappers discard the long or long[] result of the underlying insert.
     */
    default void insertCardAppInfos(List<CardAppInfo> cardApps) {
        insertCardApps(cardApps);
    }

    long[] insertCountedRecords(List<CountedRecord> records);

    default void insertHistory(TransactionData3 transaction) {
        insertTransaction(transaction);
    }

    default void insertTerminalPermissions(List<TerminalPermission> permissions) {
        insertPermissions(permissions);
    }

    /**
     * The query wrappers narrow the parameter to SimpleSQLiteQuery and return the abstract query's
     * result as it is.
     */
    default SessionData querySession(SimpleSQLiteQuery query) {
        return queryEntity(query);
    }

    default TerminalConfig3 queryTerminalConfig(SimpleSQLiteQuery query) {
        return queryRecord(query);
    }

    default TransactionData3 queryTransactionData(SimpleSQLiteQuery query) {
        return queryTerminal(query);
    }

    default UuidHolder rawQuery(SimpleSQLiteQuery query) {
        return queryRow(query);
    }

    default StateBox runRawQuery(SimpleSQLiteQuery query) {
        return queryFirst(query);
    }

    default void saveMultiCurrencies(List<TerminalCurrency> currencies) {
        insertCurrencies(currencies);
    }
}
