package orion.acquila.libra.support;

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
}
