/*
 * Implements a Room data-access object over a RoomDatabase that stores terminal configuration,
 * session, transaction, password, state, identifier, card-application, currency, permission and
 * counted records. Every public DAO method passes an integer code and its arguments to
 * dispatchRead, which reduces the code by a modulus drawn from PcgRandom at call time and switches
 * on the remainder. Remainders that dispatchRead has no case for go to dispatchWrite, which
 * reduces once more with a fresh draw and runs inserts inside transactions, raw SupportSQLiteQuery
 * reads and fixed SQL reads. Cursor row mapping is shared: the query cases position a cursor and
 * call a private read method, which re-enters dispatchRead to build the entity. Column names and
 * SQL text are assembled at run time from code points, keys and KeyTable entries before each
 * lookup; dispatchStatic handles the static helpers the same way.
 */
package orion.acquila.libra.support;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.pelriren.softpos.model.entity.CardAppInfo;
import com.pelriren.softpos.model.entity.TerminalCurrency;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The DAO keeps no state beyond the database handle and one insertion adapter per entity type, all
 * final and set in the constructor. The public methods hold no logic of their own: each forwards
 * to dispatchRead and casts the returned Object to its declared type. If the reduced code reaches
 * a case that returns another type, the cast throws ClassCastException; if it reaches a default
 * that returns null, primitive return types throw NullPointerException on unboxing.
 */
public final class BufferWriter implements TerminalDao {
    /**
     * Shared by every query and insert case; they call assertNotSuspendingTransaction on it before
     * touching the database, and the insert cases also open and close transactions on it.
     */
    private final RoomDatabase database;

    /**
     * Used only by dispatchWrite case 648 to insert one TerminalConfig3 and return its row id.
     */
    private final EntityInsertionAdapter<TerminalConfig3> terminalConfigInserter;

    /**
     * Used only by dispatchWrite case 97, which inserts one SessionData inside its own
     * transaction.
     */
    private final EntityInsertionAdapter<SessionData> sessionDataInserter;

    /**
     * Used only by dispatchWrite case 328 to insert one UuidHolder row.
     */
    private final EntityInsertionAdapter<UuidHolder> uuidInserter;

    /**
     * Used only by dispatchWrite case 1175 to insert one TransactionData3 row and return the new
     * row id.
     */
    private final EntityInsertionAdapter<TransactionData3> transactionInserter;

    /**
     * Used only by dispatchWrite case 1088 to insert one StateBox.
     */
    private final EntityInsertionAdapter<StateBox> stateBoxInserter;

    /**
     * Used only by dispatchWrite case 77 to insert one PasswordHolder.
     */
    private final EntityInsertionAdapter<PasswordHolder> passwordInserter;

    /**
     * Shared by two cases: case 100 inserts a single CardAppInfo and returns one id, and case 98
     * inserts a whole list and returns an id array in list order.
     */
    private final EntityInsertionAdapter<CardAppInfo> cardAppInfoInserter;

    /**
     * Used only by dispatchWrite case 73 to insert one ConfigStore.
     */
    private final EntityInsertionAdapter<ConfigStore> configStoreInserter;

    /**
     * Used only by dispatchWrite case 99, which inserts a list of CountedRecord and returns their
     * row ids.
     */
    private final EntityInsertionAdapter<CountedRecord> countedRecordInserter;

    /**
     * Used only by dispatchWrite case 1156 for batch inserts of TerminalCurrency.
     */
    private final EntityInsertionAdapter<TerminalCurrency> currencyInserter;

    /**
     * Used only by dispatchWrite case 912 for batch inserts of TerminalPermission.
     */
    private final EntityInsertionAdapter<TerminalPermission> permissionInserter;

    /**
     * Builds one adapter per entity, each given this DAO and the same database, so the adapters
     * and the query cases share one connection. The insert SQL and the column binding live in the
     * adapter classes, not here. The constructor runs no queries, so it is cheap; every field it
     * sets is final, so the adapters cannot be swapped later.
     */
    public BufferWriter(final RoomDatabase __db) {
        this.database = __db;
        this.terminalConfigInserter = new RecordInsertAdapter(this, __db);
        this.sessionDataInserter = new TransactionInsertAdapter(this, __db);
        this.uuidInserter = new RecordInsertionAdapter2(this, __db);
        this.transactionInserter = new RecordInsertionAdapter(this, __db);
        this.stateBoxInserter = new EntryInsertionAdapter2(this, __db);
        this.passwordInserter = new EntryInsertionAdapter(this, __db);
        this.cardAppInfoInserter = new CardAppInfoInsertAdapter(this, __db);
        this.configStoreInserter = new SoftPosEntityInserter(this, __db);
        this.countedRecordInserter = new AppInfoInsertAdapter(this, __db);
        this.currencyInserter = new TerminalCurrencyInsertAdapter(this, __db);
        this.permissionInserter = new PermissionInsertAdapter(this, __db);
    }

    /**
     * The single entity is wrapped by varargs into a one-element array, so the case reached reads
     * it as args[0]. The Long cast unboxes to the primitive long; a null result from a default
     * branch would throw NullPointerException here.
     */
    @Override
    public long insertRecord(final TerminalConfig3 secureEnvironment) {
        return (Long) dispatchRead(117593, secureEnvironment);
    }

    /**
     * Forwards one TransactionData3 as args[0]. The result is unboxed to long, so the case reached
     * must return a Long row id.
     */
    @Override
    public long insertTransaction(final TransactionData3 secureTransactionHistory) {
        return (Long) dispatchRead(55339, secureTransactionHistory);
    }

    /**
     * Forwards one SessionData wrapped as args[0]; the returned Long is unboxed, so a null result
     * throws NullPointerException.
     */
    @Override
    public long insertEntity(final SessionData session) {
        return (Long) dispatchRead(43182, session);
    }

    /**
     * Forwards one PasswordHolder as args[0]; the case reached must yield a Long row id for the
     * unboxing cast to succeed.
     */
    @Override
    public long insertEntry(final PasswordHolder secureMerchantPassword) {
        return (Long) dispatchRead(33314, secureMerchantPassword);
    }

    /**
     * Takes a ConfigStore despite the method name; it is passed unchanged as args[0] and the
     * result is unboxed to long.
     */
    @Override
    public long insertSession(final ConfigStore secureAppProfile) {
        return (Long) dispatchRead(120711, secureAppProfile);
    }

    /**
     * Forwards one UuidHolder as args[0]; like the other single inserts it relies on the reached
     * case returning a boxed Long.
     */
    @Override
    public long insertRow(final UuidHolder secureDeviceUniqueID) {
        return (Long) dispatchRead(8945, secureDeviceUniqueID);
    }

    /**
     * A List is not an Object[], so varargs wraps it and the list arrives as args[0]. The result
     * is cast to long[], one id per element; a null result passes through the cast as null.
     */
    @Override
    public long[] insertPermissions(final List<TerminalPermission> terminalPermission) {
        return (long[]) dispatchRead(100623, terminalPermission);
    }

    /**
     * Forwards one StateBox as args[0]; the returned boxed Long is unboxed to long.
     */
    @Override
    public long insertLink(final StateBox secureKernelParameters) {
        return (Long) dispatchRead(63869, secureKernelParameters);
    }

    /**
     * The list of TerminalCurrency arrives whole as args[0]; the cast expects a long[] of row ids,
     * one per element in list order.
     */
    @Override
    public long[] insertCurrencies(final List<TerminalCurrency> multiCurrencies) {
        return (long[]) dispatchRead(22083, multiCurrencies);
    }

    /**
     * Forwards one CardAppInfo; the reached case must return a boxed Long.
     */
    @Override
    public long insertCardApp(final CardAppInfo cardAppInfo) {
        return (Long) dispatchRead(117045, cardAppInfo);
    }

    /**
     * Forwards a CardAppInfo list as args[0] and expects a long[] back, one id per element.
     */
    @Override
    public long[] insertCardApps(final List<CardAppInfo> cardAppInfos) {
        return (long[]) dispatchRead(82575, cardAppInfos);
    }

    /**
     * Forwards a CountedRecord list as args[0]; the result cast is long[].
     */
    @Override
    public long[] insertCountedRecords(final List<CountedRecord> applicationLists) {
        return (long[]) dispatchRead(48108, applicationLists);
    }

    /**
     * Runs a caller-built raw query. The caller owns the SQL and its bindings; the mapping case
     * reads only the first row and returns null for an empty result.
     */
    @Override
    public TerminalConfig3 queryRecord(final SupportSQLiteQuery query) {
        return (TerminalConfig3) dispatchRead(14882, query);
    }

    /**
     * Raw query mapped to TransactionData3; only the first row is used, and no row yields null
     * rather than an exception.
     */
    @Override
    public TransactionData3 queryTerminal(final SupportSQLiteQuery query) {
        return (TransactionData3) dispatchRead(35935, query);
    }

    /**
     * Raw query mapped to SessionData; columns the query does not return leave the matching fields
     * at their defaults, because the row reader checks each column index against -1.
     */
    @Override
    public SessionData queryEntity(final SupportSQLiteQuery query) {
        return (SessionData) dispatchRead(49316, query);
    }

    /**
     * Raw query mapped to PasswordHolder, first row only, null when nothing matches.
     */
    @Override
    public PasswordHolder queryHolder(final SupportSQLiteQuery query) {
        return (PasswordHolder) dispatchRead(61823, query);
    }

    /**
     * Returns a ConfigStore despite the method name; first row only, null on an empty cursor.
     */
    @Override
    public ConfigStore queryOneSession(final SupportSQLiteQuery query) {
        return (ConfigStore) dispatchRead(117028, query);
    }

    /**
     * Code 167 matches a case label in dispatchWrite, but whether it arrives there unchanged
     * depends on the runtime divisor; the cast expects a UuidHolder or null.
     */
    @Override
    public UuidHolder queryRow(final SupportSQLiteQuery query) {
        return (UuidHolder) dispatchRead(167, query);
    }

    /**
     * Raw query mapped to a single StateBox from the first row, or null.
     */
    @Override
    public StateBox queryFirst(final SupportSQLiteQuery query) {
        return (StateBox) dispatchRead(89943, query);
    }

    /**
     * new Object[0] is already an Object[], so it becomes the args array itself and args is empty.
     * A case that reads args[0] would throw ArrayIndexOutOfBoundsException, so only the fixed-SQL
     * list cases fit this call.
     */
    @Override
    public List<TerminalPermission> getPermissions() {
        return (List) dispatchRead(83787,new Object[0]);
    }

    /**
     * Passes an empty args array; the list case it needs builds its own SQL with no bound
     * arguments and returns every row as TerminalCurrency.
     */
    @Override
    public List<TerminalCurrency> getCurrencies() {
        return (List) dispatchRead(14212,new Object[0]);
    }

    /**
     * Empty args array; the cast expects a list of CardAppInfo, one element per row of a fixed
     * query.
     */
    @Override
    public List<CardAppInfo> getAllCardApps() {
        return (List) dispatchRead(96114,new Object[0]);
    }

    /**
     * The transaction-type string is wrapped as args[0] and bound as SQL parameter 1 by the
     * fixed-SQL case that reads one CountedRecord; a null string is bound as SQL NULL, not
     * skipped.
     */
    @Override
    public CountedRecord getCountedRecord(final String txnType) {
        return (CountedRecord) dispatchRead(43770, txnType);
    }

    /**
     * The string arrives as args[0] and is bound to the single placeholder of a fixed statement;
     * the result is every matching row mapped to CardAppInfo.
     */
    @Override
    public List<CardAppInfo> getCardAppsByAid(final String txnType) {
        return (List) dispatchRead(12396, txnType);
    }

    /**
     * Code 525 equals a case label in dispatchWrite; the empty args array fits that case, which
     * binds no parameters.
     */
    @Override
    public List<CountedRecord> getCountedRecords() {
        return (List) dispatchRead(525,new Object[0]);
    }

    /**
     * The Boolean cast unboxes, so the case reached must return a non-null Boolean; the boolean
     * query case gives false for an empty cursor and true for any non-zero first column.
     */
    @Override
    public boolean existsByQuery(final SupportSQLiteQuery query) {
        return (Boolean) dispatchRead(51861, query);
    }

    /**
     * Unboxed to int; the integer query cases return the first column of the first row, or 0 when
     * the cursor is empty.
     */
    @Override
    public int countByQuery(final SupportSQLiteQuery query) {
        return (Integer) dispatchRead(30847, query);
    }

    /**
     * Same result shape as countByQuery: whatever integer the statement yields in column 0 of its
     * first row, 0 when it yields no row.
     */
    @Override
    public int updateByQuery(final SupportSQLiteQuery query) {
        return (Integer) dispatchRead(13634, query);
    }

    /**
     * Reads the integer in the first column of the first row, 0 if none, just as the count and
     * update methods do.
     */
    @Override
    public int deleteByQuery(final SupportSQLiteQuery query) {
        return (Integer) dispatchRead(48925, query);
    }

    /**
     * Because args is already an Object[], passing it on does not wrap it again; dispatchRead sees
     * exactly the array the caller built. A negative code gives a negative remainder under Java's
     * %, which matches no case and ends in dispatchWrite's default, returning null.
     */
    public Object invoke(int code, Object... args) {
        return dispatchRead(code, args);
    }

    /**
     * The row readers take a cursor that is already positioned. They never move or close it; the
     * query cases that call them own the cursor and close it in finally.
     */
    private TerminalConfig3 readTerminalConfig(final Cursor cursor) {
        return (TerminalConfig3) dispatchRead(49245, cursor);
    }

    /**
     * Cursor readers are private and only reached from the query cases after moveToFirst succeeds,
     * so they never see an empty cursor.
     */
    private PasswordHolder readPasswordHolder(final Cursor cursor) {
        return (PasswordHolder) dispatchRead(49246, cursor);
    }

    /**
     * Maps the current cursor row to SessionData; the caller has already checked that a row
     * exists.
     */
    private SessionData readSessionData(final Cursor cursor) {
        return (SessionData) dispatchRead(87409, cursor);
    }

    /**
     * Code 9 is below every case label it could clash with, but the case reached still depends on
     * the runtime divisor.
     */
    private TransactionData3 readTransactionData(final Cursor cursor) {
        return (TransactionData3) dispatchRead(9, cursor);
    }

    /**
     * Maps the current row to ConfigStore without advancing the cursor.
     */
    private ConfigStore readConfigStore(final Cursor cursor) {
        return (ConfigStore) dispatchRead(18468, cursor);
    }

    /**
     * Maps the current row to UuidHolder; the caller closes the cursor afterwards.
     */
    private UuidHolder readUuidHolder(final Cursor cursor) {
        return (UuidHolder) dispatchRead(11083, cursor);
    }

    /**
     * Maps the current row to StateBox; columns the query did not select are left at the object's
     * defaults.
     */
    private StateBox readStateBox(final Cursor cursor) {
        return (StateBox) dispatchRead(17241, cursor);
    }

    // The call code is reduced by a runtime modulus; each loop below decodes an obfuscated column name.
    private Object dispatchRead(int code, Object... args) {
        // Java % keeps the sign of the dividend, so for the non-negative codes used here the
        // remainder is at least 0 and its absolute value is below the divisor. The divisor is zero
        // when nextInt() returns exactly 0xeaea77f8, and then % throws ArithmeticException. With a
        // hypothetical divisor of 1000, code 1175 reduces to 175; with a divisor above the code,
        // the code passes through unchanged.
        int _arg = code % (PcgRandom.nextInt() ^ 0xeaea77f8);
        // Cases 5 to 9 map cursor rows to entities; every other remainder falls through to
        // dispatchWrite. These cases run outside dispatchWrite's try block, so their exceptions
        // propagate directly.
        switch (_arg) {
            // Builds a TerminalConfig3 from the current row. It first resolves up to eleven column
            // indexes, then copies each column that exists into the new object.
            case 5: {
                Cursor cursor = (Cursor) args[0];
                // Each column-name block draws its seed from one of several static sources and
                // mixes it with a constant. Here (~s | ~C) & (s | C) equals s ^ C with C = 0x2cee,
                // and the (short) cast keeps only the low 16 bits.
                int versionSeed = StringDecryptor.getSeedInt();
                // Casting to short truncates and sign-extends when the value is widened back to
                // int. For example a mixed value of 0x12348001 becomes 0x8001, which takes part in
                // later int arithmetic as -32767.
                short versionKey = (short) ((~versionSeed | 0xffffd311) & (versionSeed | 0x2cee));
                int versionStepSeed = StringDecryptor.getSeedInt();
                // Same XOR form with C = 0x4668. This short is multiplied by the position, so each
                // character gets a different offset.
                short versionStep = (short) ((~versionStepSeed | 0xffffb997) & (versionStepSeed | 0x4668));
                // The array length caps how many code points the loop may store; a longer input
                // would throw ArrayIndexOutOfBoundsException at the store below.
                int[] versionCodes = new int[2];
                // CodePointReader yields the input one code point at a time; the loop ends when
                // hasNext reports nothing left, and versionPos counts what was stored.
                CodePointReader versionReader = new CodePointReader("");
                int versionPos = 0;
                while (versionReader.hasNext()) {
                    int codePoint = versionReader.next();
                    // A codec is chosen per code point, so decode and encode are always a matching
                    // pair for that character. The key arithmetic happens between them on the
                    // decoded int.
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    int decoded = codec.decode(codePoint);
                    // Indexing with pos % keys.length cycles through KeyTable. With a table of
                    // length 4, positions 0 to 5 use entries 0, 1, 2, 3, 0, 1.
                    short tableKey = KeyTable.keys[versionPos % KeyTable.keys.length];
                    // The offset grows linearly with position. With step 3, position 2 gives 6
                    // before the key is added.
                    int offset = versionPos * versionStep;
                    // This loop adds versionKey to offset without +: XOR forms the partial sum and
                    // the shifted AND carries. For 5 + 3: 6 carry 2, then 4 carry 4, then 0 carry
                    // 8, then 8 carry 0, giving 8. The carry moves left each round, so the loop
                    // ends within 32 rounds.
                    int carry = versionKey;
                    while (carry != 0) {
                        int sum = offset ^ carry;
                        carry = (offset & carry) << 1;
                        offset = sum;
                    }
                    // (~a | ~b) & (a | b) is a ^ b, so the stored code is encode(decoded -
                    // (tableKey ^ (pos * step + key))).
                    versionCodes[versionPos] = codec.encode(decoded - ((~tableKey | ~offset) & (tableKey | offset)));
                    // Adds 1 to versionPos by the same XOR and carry loop. From 3: 2 carry 2, then
                    // 0 carry 4, then 4 carry 0, giving 4.
                    int increment = 1;
                    while (increment != 0) {
                        int next = versionPos ^ increment;
                        increment = (versionPos & increment) << 1;
                        versionPos = next;
                    }
                }
                // new String(int[], offset, count) builds the name from code points, and count
                // equals the number stored. Room's CursorUtil.getColumnIndex returns -1 instead of
                // throwing when the cursor has no such column, which the -1 checks below rely on.
                final int _cursorIndexOfVersion = CursorUtil.getColumnIndex(cursor, new String(versionCodes, 0, versionPos));
                int deviceIdSeed = PcgRandom.nextInt();
                // ~s & C | ~C & s is s ^ C, here with C = 0x30ec.
                short deviceIdKey = (short) (~deviceIdSeed & 0x30ec | ~0x30ec & deviceIdSeed);
                // The step is the low 16 bits of a fresh draw XOR 0x403c. Each nextInt() call is a
                // separate draw, so key and step generally differ.
                short deviceIdStep = (short) (PcgRandom.nextInt() ^ 0x403c);
                int[] deviceIdCodes = new int[8];
                CodePointReader deviceIdReader = new CodePointReader("");
                int deviceIdPos = 0;
                while (deviceIdReader.hasNext()) {
                    int codePoint = deviceIdReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    int decoded = codec.decode(codePoint);
                    // The offset is position times step; key and step both vary per call, so no
                    // constant name text appears in this block.
                    int offset = deviceIdPos * deviceIdStep;
                    // (~a | ~b) & (a | b) is a ^ b, so each code is encode((pos * step ^ key) +
                    // decoded): the position term is XOR-ed in and the character is added.
                    deviceIdCodes[deviceIdPos] = codec.encode(((~offset | ~deviceIdKey) & (offset | deviceIdKey)) + decoded);
                    int increment = 1;
                    while (increment != 0) {
                        int next = deviceIdPos ^ increment;
                        increment = (deviceIdPos & increment) << 1;
                        deviceIdPos = next;
                    }
                }
                // Resolved the same way as the version column; -1 means the blob column is absent
                // and the device id setter is skipped.
                final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndex(cursor, new String(deviceIdCodes, 0, deviceIdPos));
                int urlSeed = MersenneRandom.nextInt();
                // The form (~s | C) & (s | ~C) gives ~(s ^ C), the complement of the XOR, here
                // with C = 0x67f1.
                short urlKey = (short) ((~urlSeed | 0x67f1) & (urlSeed | 0xffff980e));
                int urlStepSeed = MersenneRandom.nextInt();
                // ~s & ~C | C & s is also ~(s ^ C), here with C = 0x5b9e.
                short urlStep = (short) (~urlStepSeed & ~0x5b9e | 0x5b9e & urlStepSeed);
                // At most three code points fit; more would throw ArrayIndexOutOfBoundsException.
                int[] urlCodes = new int[3];
                CodePointReader urlReader = new CodePointReader("");
                int urlPos = 0;
                while (urlReader.hasNext()) {
                    int codePoint = urlReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    int decoded = codec.decode(codePoint);
                    short tableKey = KeyTable.keys[urlPos % KeyTable.keys.length];
                    // This loop adds urlKey to itself, so doubled ends as 2 * urlKey. For key 3 it
                    // gives 6; the carry loop works the same way with negative values.
                    int carry = urlKey;
                    int doubled = carry;
                    while (carry != 0) {
                        int sum = doubled ^ carry;
                        carry = (carry & doubled) << 1;
                        doubled = sum;
                    }
                    int offset = urlPos * urlStep;
                    // + binds tighter than ^, so the expression is tableKey ^ ((doubled & offset)
                    // + (offset | doubled)), and (a & b) + (a | b) equals a + b. The code is
                    // encode((tableKey ^ (2 * key + pos * step)) + decoded).
                    urlCodes[urlPos] = codec.encode((tableKey ^ (doubled & offset) + (offset | doubled)) + decoded);
                    // (p | 1) + (p & 1) equals p + 1: for p = 2 it is 3 + 0, for p = 3 it is 3 +
                    // 1.
                    urlPos = (urlPos | 1) + (urlPos & 1);
                }
                final int _cursorIndexOfUrl = CursorUtil.getColumnIndex(cursor, new String(urlCodes, 0, urlPos));
                // The key is the low 16 bits of MaskSource.nextInt() ^ 0x3fe1. It is the only
                // per-call value in this block; the position and the table supply the rest.
                short deviceHashKey = (short) (MaskSource.nextInt() ^ 0x3fe1);
                int[] deviceHashCodes = new int[10];
                CodePointReader deviceHashReader = new CodePointReader("");
                int deviceHashPos = 0;
                while (deviceHashReader.hasNext()) {
                    int codePoint = deviceHashReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    int decoded = codec.decode(codePoint);
                    short tableKey = KeyTable.keys[deviceHashPos % KeyTable.keys.length];
                    // Doubles the key with the carry loop, then the next loop adds the position,
                    // giving 2 * key + pos.
                    int carry = deviceHashKey;
                    int doubled = carry;
                    while (carry != 0) {
                        int sum = doubled ^ carry;
                        carry = (carry & doubled) << 1;
                        doubled = sum;
                    }
                    // Adds deviceHashPos to doubled. With key 3 at position 2 the running value is
                    // 6 + 2 = 8.
                    int posCarry = deviceHashPos;
                    while (posCarry != 0) {
                        int sum = doubled ^ posCarry;
                        posCarry = (posCarry & doubled) << 1;
                        doubled = sum;
                    }
                    // XORs the table entry in before the character is added, so the result is
                    // (tableKey ^ (2 * key + pos)) + decoded.
                    int mixed = tableKey ^ doubled;
                    // Adds decoded to mixed with the carry loop. decoded is consumed and ends at
                    // 0, which is harmless because it is not used again in the iteration.
                    while (decoded != 0) {
                        int sum = mixed ^ decoded;
                        decoded = (decoded & mixed) << 1;
                        mixed = sum;
                    }
                    deviceHashCodes[deviceHashPos] = codec.encode(mixed);
                    deviceHashPos = (deviceHashPos | 1) + (deviceHashPos & 1);
                }
                // If this column is missing, setDeviceHash is never called and the field keeps the
                // TerminalConfig3 default.
                final int _cursorIndexOfDeviceHash = CursorUtil.getColumnIndex(cursor, new String(deviceHashCodes, 0, deviceHashPos));
                int parameterHashSeed = SaltSource.getSeedInt();
                // The XNOR form with C = 0x1e29 gives ~(s ^ 0x1e29), truncated to 16 bits.
                short parameterHashKey = (short) ((~parameterHashSeed | 0x1e29) & (parameterHashSeed | 0xffffe1d6));
                // Casting s ^ 0xffffdb31 to short keeps only the low half, so this equals the low
                // 16 bits of s XOR 0xdb31.
                short parameterHashShift = (short) (SaltSource.getSeedInt() ^ 0xffffdb31);
                int[] parameterHashCodes = new int[13];
                CodePointReader parameterHashReader = new CodePointReader("");
                int parameterHashPos = 0;
                while (parameterHashReader.hasNext()) {
                    int codePoint = parameterHashReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    int decoded = codec.decode(codePoint);
                    // mixed starts at the key; the two loops below add the position, then the
                    // character, giving key + pos + decoded.
                    int mixed = parameterHashKey;
                    int posCarry = parameterHashPos;
                    while (posCarry != 0) {
                        int sum = mixed ^ posCarry;
                        posCarry = (mixed & posCarry) << 1;
                        mixed = sum;
                    }
                    while (decoded != 0) {
                        int sum = mixed ^ decoded;
                        decoded = (mixed & decoded) << 1;
                        mixed = sum;
                    }
                    // The shift is added after the loops, so the code stored is encode(key + pos +
                    // decoded + shift).
                    parameterHashCodes[parameterHashPos] = codec.encode(mixed + parameterHashShift);
                    parameterHashPos = (parameterHashPos | 1) + (parameterHashPos & 1);
                }
                // Resolves the parameter hash column; an absent column leaves that field at its
                // default.
                final int _cursorIndexOfParameterHash = CursorUtil.getColumnIndex(cursor, new String(parameterHashCodes, 0, parameterHashPos));
                int encDeviceIdSeed = OffsetSource.getSeedInt();
                // Plain XOR form, s ^ 0xfe7, kept to 16 bits.
                short encDeviceIdKey = (short) (~encDeviceIdSeed & 0xfe7 | ~0xfe7 & encDeviceIdSeed);
                int[] encDeviceIdCodes = new int[11];
                CodePointReader encDeviceIdReader = new CodePointReader("");
                int encDeviceIdPos = 0;
                while (encDeviceIdReader.hasNext()) {
                    int codePoint = encDeviceIdReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    // Plain arithmetic: the code is key + pos + decoded, with no table entry and
                    // no step.
                    encDeviceIdCodes[encDeviceIdPos] = codec.encode(encDeviceIdKey + encDeviceIdPos + codec.decode(codePoint));
                    encDeviceIdPos++;
                }
                // Resolves the encrypted device id column by the name just assembled; -1 skips the
                // setter.
                final int _cursorIndexOfEncDeviceId = CursorUtil.getColumnIndex(cursor, new String(encDeviceIdCodes, 0, encDeviceIdPos));
                int pinSupportSeed = OffsetSource.getSeedInt();
                // XOR of the seed with 0x613c, truncated to a short.
                short pinSupportKey = (short) (~pinSupportSeed & 0x613c | ~0x613c & pinSupportSeed);
                int pinSupportShiftSeed = OffsetSource.getSeedInt();
                // (~s | ~C) & (s | C) with C = 0x283b, so the shift is s ^ 0x283b.
                short pinSupportShift = (short) ((~pinSupportShiftSeed | 0xffffd7c4) & (pinSupportShiftSeed | 0x283b));
                int[] pinSupportCodes = new int[10];
                CodePointReader pinSupportReader = new CodePointReader("");
                int pinSupportPos = 0;
                while (pinSupportReader.hasNext()) {
                    int codePoint = pinSupportReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    // Subtracts the shift after adding key, pos and the decoded character:
                    // encode(key + pos + decoded - shift).
                    pinSupportCodes[pinSupportPos] = codec.encode(pinSupportKey + pinSupportPos + codec.decode(codePoint) - pinSupportShift);
                    int increment = 1;
                    while (increment != 0) {
                        int next = pinSupportPos ^ increment;
                        increment = (pinSupportPos & increment) << 1;
                        pinSupportPos = next;
                    }
                }
                // The pin support column holds an integer flag; its index is -1 if the cursor
                // lacks it.
                final int _cursorIndexOfPinSupport = CursorUtil.getColumnIndex(cursor, new String(pinSupportCodes, 0, pinSupportPos));
                int forcePinSeed = MersenneRandom.nextInt();
                // ~(s ^ 0x5f9e) via the XNOR form; this key is subtracted, with the position, in
                // the loop below.
                short forcePinKey = (short) (~forcePinSeed & ~0x5f9e | 0x5f9e & forcePinSeed);
                int[] forcePinCodes = new int[8];
                CodePointReader forcePinReader = new CodePointReader("");
                int forcePinPos = 0;
                while (forcePinReader.hasNext()) {
                    int codePoint = forcePinReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    // (k & p) + (k | p) is k + p, so the code is decoded - (key + pos). With key
                    // 10 at position 2, a decoded 100 gives 88.
                    forcePinCodes[forcePinPos] = codec.encode(codec.decode(codePoint) - ((forcePinKey & forcePinPos) + (forcePinKey | forcePinPos)));
                    forcePinPos++;
                }
                final int _cursorIndexOfForcePin = CursorUtil.getColumnIndex(cursor, new String(forcePinCodes, 0, forcePinPos));
                // The low 16 bits of the draw XOR 0xc10c.
                short issuerSupportKey = (short) (MersenneRandom.nextInt() ^ 0xffffc10c);
                int[] issuerSupportCodes = new int[26];
                CodePointReader issuerSupportReader = new CodePointReader("");
                int issuerSupportPos = 0;
                while (issuerSupportReader.hasNext()) {
                    int codePoint = issuerSupportReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    int decoded = codec.decode(codePoint);
                    // Doubles the key, so the line below subtracts 2 * key + pos from each decoded
                    // character.
                    int carry = issuerSupportKey;
                    int doubled = carry;
                    while (carry != 0) {
                        int sum = doubled ^ carry;
                        carry = (doubled & carry) << 1;
                        doubled = sum;
                    }
                    issuerSupportCodes[issuerSupportPos] = codec.encode(decoded - (doubled + issuerSupportPos));
                    issuerSupportPos++;
                }
                // The name array holds up to 26 code points, the largest bound among this case's
                // columns.
                final int _cursorIndexOfIssuerIdNumExtendedSupport = CursorUtil.getColumnIndex(cursor, new String(issuerSupportCodes, 0, issuerSupportPos));
                int tapConfigTypeSeed = ShiftSource.randomInt();
                // This one name comes from BlobNameDecoder.decodeString with a 16-bit key, ~(s ^
                // 0x5e03), instead of the inline loop.
                final int _cursorIndexOfTapConfigType = CursorUtil.getColumnIndex(cursor, BlobNameDecoder.decodeString("", (short) ((~tapConfigTypeSeed | 0x5e03) & (tapConfigTypeSeed | 0xffffa1fc))));
                // Key and shift come from consecutive MersenneRandom draws, each cut to 16 bits
                // after an XOR with its own constant.
                short logLevelKey = (short) (MersenneRandom.nextInt() ^ 0xffff9a70);
                short logLevelShift = (short) (MersenneRandom.nextInt() ^ 0xffffb841);
                int[] logLevelCodes = new int[8];
                CodePointReader logLevelReader = new CodePointReader("");
                int logLevelPos = 0;
                while (logLevelReader.hasNext()) {
                    int codePoint = logLevelReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    // Subtracts both: encode(decoded - (key + pos) - shift).
                    logLevelCodes[logLevelPos] = codec.encode(codec.decode(codePoint) - (logLevelKey + logLevelPos) - logLevelShift);
                    logLevelPos++;
                }
                final int _cursorIndexOfLogLevel = CursorUtil.getColumnIndex(cursor, new String(logLevelCodes, 0, logLevelPos));
                // The entity is created before any column is read, so a row with none of these
                // columns still yields a default TerminalConfig3 rather than null.
                final TerminalConfig3 _result = new TerminalConfig3();
                // Each field is guarded by its own -1 check, so a query selecting only some
                // columns maps just those and leaves the rest at their defaults.
                if (_cursorIndexOfVersion != -1)
                {
                    // Read with getInt and no isNull check, so a NULL in this column is read as
                    // whatever the cursor's getInt returns for NULL, not as a missing value.
                    _result.version = cursor.getInt(_cursorIndexOfVersion);
                }
                if (_cursorIndexOfDeviceId != -1)
                {
                    final byte[] _tmpDeviceId;
                    // Blob columns keep SQL NULL as Java null instead of an empty array, so
                    // callers must handle null from each byte[] getter.
                    if (cursor.isNull(_cursorIndexOfDeviceId)) {
                        _tmpDeviceId = null;
                    } else {
                        _tmpDeviceId = cursor.getBlob(_cursorIndexOfDeviceId);
                    }
                    _result.setDeviceId(_tmpDeviceId);
                }
                if (_cursorIndexOfUrl != -1)
                {
                    final byte[] _tmpUrl;
                    if (cursor.isNull(_cursorIndexOfUrl)) {
                        _tmpUrl = null;
                    } else {
                        _tmpUrl = cursor.getBlob(_cursorIndexOfUrl);
                    }
                    _result.setUrl(_tmpUrl);
                }
                if (_cursorIndexOfDeviceHash != -1)
                {
                    final byte[] _tmpDeviceHash;
                    if (cursor.isNull(_cursorIndexOfDeviceHash)) {
                        _tmpDeviceHash = null;
                    } else {
                        _tmpDeviceHash = cursor.getBlob(_cursorIndexOfDeviceHash);
                    }
                    _result.setDeviceHash(_tmpDeviceHash);
                }
                if (_cursorIndexOfParameterHash != -1)
                {
                    final byte[] _tmpParameterHash;
                    if (cursor.isNull(_cursorIndexOfParameterHash)) {
                        _tmpParameterHash = null;
                    } else {
                        _tmpParameterHash = cursor.getBlob(_cursorIndexOfParameterHash);
                    }
                    _result.setParameterHash(_tmpParameterHash);
                }
                if (_cursorIndexOfEncDeviceId != -1)
                {
                    final byte[] _tmpEncDeviceId;
                    if (cursor.isNull(_cursorIndexOfEncDeviceId)) {
                        _tmpEncDeviceId = null;
                    } else {
                        _tmpEncDeviceId = cursor.getBlob(_cursorIndexOfEncDeviceId);
                    }
                    _result.setEncDeviceId(_tmpEncDeviceId);
                }
                if (_cursorIndexOfPinSupport != -1)
                {
                    final boolean _tmpPinSupport;
                    final int _tmp;
                    // Read with getInt and no isNull check; the flag is true for any non-zero
                    // value, so 2 and -1 both read as true.
                    _tmp = cursor.getInt(_cursorIndexOfPinSupport);
                    _tmpPinSupport = _tmp != 0;
                    _result.setPinSupport(_tmpPinSupport);
                }
                if (_cursorIndexOfForcePin != -1)
                {
                    final boolean _tmpForcePin;
                    final int _tmp_1;
                    // Same non-zero rule as pin support: only a stored 0 becomes false.
                    _tmp_1 = cursor.getInt(_cursorIndexOfForcePin);
                    _tmpForcePin = _tmp_1 != 0;
                    _result.setForcePin(_tmpForcePin);
                }
                if (_cursorIndexOfIssuerIdNumExtendedSupport != -1)
                {
                    final boolean _tmpIssuerIdNumExtendedSupport;
                    final int _tmp_2;
                    // Any non-zero integer sets the extended support flag to true.
                    _tmp_2 = cursor.getInt(_cursorIndexOfIssuerIdNumExtendedSupport);
                    _tmpIssuerIdNumExtendedSupport = _tmp_2 != 0;
                    _result.setIssuerIdNumExtendedSupport(_tmpIssuerIdNumExtendedSupport);
                }
                if (_cursorIndexOfTapConfigType != -1)
                {
                    final int _tmpTapConfigType;
                    // Stored as a plain int; no range check is done here, so any integer in the
                    // column is passed to the setter.
                    _tmpTapConfigType = cursor.getInt(_cursorIndexOfTapConfigType);
                    _result.setTapConfigType(_tmpTapConfigType);
                }
                if (_cursorIndexOfLogLevel != -1)
                {
                    final byte[] _tmpLogLevel;
                    // Log level is a blob, not a number; NULL stays null.
                    if (cursor.isNull(_cursorIndexOfLogLevel)) {
                        _tmpLogLevel = null;
                    } else {
                        _tmpLogLevel = cursor.getBlob(_cursorIndexOfLogLevel);
                    }
                    _result.setLogLevel(_tmpLogLevel);
                }
                // Returns with the cursor still on the same row and still open; closing it is the
                // caller's job.
                return _result;
            }
            // Maps the current row to PasswordHolder from two columns, a version integer and a
            // password blob.
            case 6: {
                Cursor cursor = (Cursor) args[0];
                int versionSeed = ShiftSource.randomInt();
                // ~(s ^ 0x4592) from the form ~s & ~C | C & s.
                short versionKey = (short) (~versionSeed & ~0x4592 | 0x4592 & versionSeed);
                int versionShiftSeed = ShiftSource.randomInt();
                // ~(s ^ 0xa82), same form, used as an additive shift.
                short versionShift = (short) (~versionShiftSeed & ~0xa82 | 0xa82 & versionShiftSeed);
                int[] versionCodes = new int[2];
                CodePointReader versionReader = new CodePointReader("");
                int versionPos = 0;
                while (versionReader.hasNext()) {
                    int codePoint = versionReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    // First subtracts key + pos from the decoded character.
                    int shifted = codec.decode(codePoint) - (versionKey + versionPos);
                    // (a & b) + (a | b) is a + b, so the shift is added back: the code is decoded
                    // - (key + pos) + shift.
                    versionCodes[versionPos] = codec.encode((shifted & versionShift) + (shifted | versionShift));
                    versionPos++;
                }
                final int _cursorIndexOfVersion = CursorUtil.getColumnIndex(cursor, new String(versionCodes, 0, versionPos));
                int passwordSeed = StringDecryptor.getSeedInt();
                // s ^ 0x995 in 16 bits.
                short passwordKey = (short) (~passwordSeed & 0x995 | ~0x995 & passwordSeed);
                int[] passwordCodes = new int[8];
                CodePointReader passwordReader = new CodePointReader("");
                int passwordPos = 0;
                while (passwordReader.hasNext()) {
                    int codePoint = passwordReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    int decoded = codec.decode(codePoint);
                    // Three times the key: a key of 2 gives 6, and a negative short key gives a
                    // negative sum.
                    int tripled = passwordKey + passwordKey + passwordKey;
                    // Adds the position to the tripled key; the loop below then adds the
                    // character, so the code is 3 * key + pos + decoded.
                    int mixed = (tripled & passwordPos) + (tripled | passwordPos);
                    while (decoded != 0) {
                        int sum = mixed ^ decoded;
                        decoded = (decoded & mixed) << 1;
                        mixed = sum;
                    }
                    passwordCodes[passwordPos] = codec.encode(mixed);
                    passwordPos++;
                }
                // The password column is resolved by index and read as a blob; -1 leaves the
                // password unset.
                final int _cursorIndexOfPassword = CursorUtil.getColumnIndex(cursor, new String(passwordCodes, 0, passwordPos));
                final PasswordHolder _result = new PasswordHolder();
                if (_cursorIndexOfVersion != -1)
                {
                    // Version is read with getInt and no null check, as in the other mappers.
                    _result.version = cursor.getInt(_cursorIndexOfVersion);
                }
                if (_cursorIndexOfPassword != -1)
                {
                    final byte[] _tmpPassword;
                    // A NULL password stays null rather than becoming an empty array.
                    if (cursor.isNull(_cursorIndexOfPassword)) {
                        _tmpPassword = null;
                    } else {
                        _tmpPassword = cursor.getBlob(_cursorIndexOfPassword);
                    }
                    _result.setPassword(_tmpPassword);
                }
                return _result;
            }
            // Maps the current row to StateBox from a mode integer, a data blob and an enabled
            // flag.
            case 7: {
                Cursor cursor = (Cursor) args[0];
                int modeSeed = StringDecryptor.getSeedInt();
                // s ^ 0x7c01, as a short.
                short modeKey = (short) (~modeSeed & 0x7c01 | ~0x7c01 & modeSeed);
                int[] modeCodes = new int[2];
                CodePointReader modeReader = new CodePointReader("");
                int modePos = 0;
                while (modeReader.hasNext()) {
                    int codePoint = modeReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    int decoded = codec.decode(codePoint);
                    // Starts from three times the key, then the loop adds the position.
                    int tripled = modeKey + modeKey + modeKey;
                    int posCarry = modePos;
                    while (posCarry != 0) {
                        int sum = tripled ^ posCarry;
                        posCarry = (tripled & posCarry) << 1;
                        tripled = sum;
                    }
                    // The code is decoded - (3 * key + pos).
                    modeCodes[modePos] = codec.encode(decoded - tripled);
                    int increment = 1;
                    while (increment != 0) {
                        int next = modePos ^ increment;
                        increment = (modePos & increment) << 1;
                        modePos = next;
                    }
                }
                final int _cursorIndexOfMode = CursorUtil.getColumnIndex(cursor, new String(modeCodes, 0, modePos));
                int dataSeed = ShiftSource.randomInt();
                // The data column name comes from IdentifierDecoder.decode with key ~(s ^ 0x1981).
                final int _cursorIndexOfData = CursorUtil.getColumnIndex(cursor, IdentifierDecoder.decode("", (short) (~dataSeed & ~0x1981 | 0x1981 & dataSeed)));
                int enabledSeed = OffsetSource.getSeedInt();
                short enabledKey = (short) (~enabledSeed & 0x5a61 | ~0x5a61 & enabledSeed);
                int[] enabledCodes = new int[18];
                CodePointReader enabledReader = new CodePointReader("");
                int enabledPos = 0;
                while (enabledReader.hasNext()) {
                    int codePoint = enabledReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    // Unlike most blocks this subtracts key ^ pos rather than key + pos; with key
                    // 6 at position 3 it subtracts 5.
                    enabledCodes[enabledPos] = codec.encode(codec.decode(codePoint) - (enabledKey ^ enabledPos));
                    int increment = 1;
                    while (increment != 0) {
                        int next = enabledPos ^ increment;
                        increment = (enabledPos & increment) << 1;
                        enabledPos = next;
                    }
                }
                final int _cursorIndexOfEnabled = CursorUtil.getColumnIndex(cursor, new String(enabledCodes, 0, enabledPos));
                final StateBox _result = new StateBox();
                if (_cursorIndexOfMode != -1)
                {
                    // Mode is a bare getInt; absent columns are skipped by the -1 check, NULLs are
                    // not.
                    _result.mode = cursor.getInt(_cursorIndexOfMode);
                }
                if (_cursorIndexOfData != -1)
                {
                    final byte[] _tmpData;
                    if (cursor.isNull(_cursorIndexOfData)) {
                        _tmpData = null;
                    } else {
                        _tmpData = cursor.getBlob(_cursorIndexOfData);
                    }
                    _result.setData(_tmpData);
                }
                if (_cursorIndexOfEnabled != -1)
                {
                    final boolean _tmpEnabled;
                    final int _tmp;
                    // Any non-zero stored value turns enabled on.
                    _tmp = cursor.getInt(_cursorIndexOfEnabled);
                    _tmpEnabled = _tmp != 0;
                    _result.setEnabled(_tmpEnabled);
                }
                return _result;
            }
            // Maps the current row to SessionData from a status integer and five blob columns.
            case 8: {
                Cursor cursor = (Cursor) args[0];
                int statusSeed = StringDecryptor.getSeedInt();
                // s ^ 0x4d12 via the (~s | ~C) & (s | C) form.
                short statusKey = (short) ((~statusSeed | 0xffffb2ed) & (statusSeed | 0x4d12));
                int[] statusCodes = new int[2];
                CodePointReader statusReader = new CodePointReader("");
                int statusPos = 0;
                while (statusReader.hasNext()) {
                    int codePoint = statusReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    // + binds tighter than ^, so the code is decoded - (tableKey ^ (key + pos)).
                    statusCodes[statusPos] = codec.encode(codec.decode(codePoint) - (KeyTable.keys[statusPos % KeyTable.keys.length] ^ (statusKey & statusPos) + (statusKey | statusPos)));
                    statusPos++;
                }
                final int _cursorIndexOfStatus = CursorUtil.getColumnIndex(cursor, new String(statusCodes, 0, statusPos));
                // The low 16 bits of the draw XOR 0x8e31.
                short sessionIdKey = (short) (ShiftSource.randomInt() ^ 0xffff8e31);
                int sessionIdStepSeed = ShiftSource.randomInt();
                // ~(s ^ 0x2410), the complement form.
                short sessionIdStep = (short) (~sessionIdStepSeed & ~0x2410 | 0x2410 & sessionIdStepSeed);
                int[] sessionIdCodes = new int[9];
                CodePointReader sessionIdReader = new CodePointReader("");
                int sessionIdPos = 0;
                while (sessionIdReader.hasNext()) {
                    int codePoint = sessionIdReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    int decoded = codec.decode(codePoint);
                    int offset = sessionIdPos * sessionIdStep;
                    // The subtrahend is offset ^ key, written as ~o & k | ~k & o.
                    sessionIdCodes[sessionIdPos] = codec.encode(decoded - (~offset & sessionIdKey | ~sessionIdKey & offset));
                    int increment = 1;
                    while (increment != 0) {
                        int next = sessionIdPos ^ increment;
                        increment = (increment & sessionIdPos) << 1;
                        sessionIdPos = next;
                    }
                }
                final int _cursorIndexOfSessionId = CursorUtil.getColumnIndex(cursor, new String(sessionIdCodes, 0, sessionIdPos));
                int nonceSeed = MaskSource.nextInt();
                // s ^ 0xadd.
                short nonceKey = (short) ((~nonceSeed | 0xfffff522) & (nonceSeed | 0xadd));
                int nonceStepSeed = MaskSource.nextInt();
                // s ^ 0xc26.
                short nonceStep = (short) (~nonceStepSeed & 0xc26 | ~0xc26 & nonceStepSeed);
                int[] nonceCodes = new int[5];
                CodePointReader nonceReader = new CodePointReader("");
                int noncePos = 0;
                while (nonceReader.hasNext()) {
                    int codePoint = nonceReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    // Precedence gives decoded - (tableKey ^ (pos * step + key)).
                    nonceCodes[noncePos] = codec.encode(codec.decode(codePoint) - (KeyTable.keys[noncePos % KeyTable.keys.length] ^ noncePos * nonceStep + nonceKey));
                    int increment = 1;
                    while (increment != 0) {
                        int next = noncePos ^ increment;
                        increment = (increment & noncePos) << 1;
                        noncePos = next;
                    }
                }
                final int _cursorIndexOfNonce = CursorUtil.getColumnIndex(cursor, new String(nonceCodes, 0, noncePos));
                int nextNonceSeed = SaltSource.getSeedInt();
                // ~(s ^ 0x5acd) from the (~s | C) & (s | ~C) form.
                short nextNonceKey = (short) ((~nextNonceSeed | 0x5acd) & (nextNonceSeed | 0xffffa532));
                int nextNonceStepSeed = SaltSource.getSeedInt();
                // ~(s ^ 0x4b48), the same form.
                short nextNonceStep = (short) ((~nextNonceStepSeed | 0x4b48) & (nextNonceStepSeed | 0xffffb4b7));
                int[] nextNonceCodes = new int[9];
                CodePointReader nextNonceReader = new CodePointReader("");
                int nextNoncePos = 0;
                while (nextNonceReader.hasNext()) {
                    int codePoint = nextNonceReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    // The code is (pos * step ^ key) + decoded; * binds tighter than ^ inside the
                    // parentheses.
                    nextNonceCodes[nextNoncePos] = codec.encode((nextNoncePos * nextNonceStep ^ nextNonceKey) + codec.decode(codePoint));
                    nextNoncePos++;
                }
                final int _cursorIndexOfNextNonce = CursorUtil.getColumnIndex(cursor, new String(nextNonceCodes, 0, nextNoncePos));
                // The low 16 bits of the draw XOR 0x2a2d; this key is doubled in the offset below.
                short encSessionDataKey = (short) (StringDecryptor.getSeedInt() ^ 0x2a2d);
                int encSessionDataStepSeed = StringDecryptor.getSeedInt();
                short encSessionDataStep = (short) (~encSessionDataStepSeed & 0x4606 | ~0x4606 & encSessionDataStepSeed);
                int[] encSessionDataCodes = new int[14];
                CodePointReader encSessionDataReader = new CodePointReader("");
                int encSessionDataPos = 0;
                while (encSessionDataReader.hasNext()) {
                    int codePoint = encSessionDataReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    int decoded = codec.decode(codePoint);
                    short tableKey = KeyTable.keys[encSessionDataPos % KeyTable.keys.length];
                    // offset = 2 * key + pos * step; with key 5 and step 3 at position 2 that is
                    // 16.
                    int offset = encSessionDataKey + encSessionDataKey + encSessionDataPos * encSessionDataStep;
                    // ~o & t | ~t & o is o ^ t, so the code is (offset ^ tableKey) + decoded.
                    encSessionDataCodes[encSessionDataPos] = codec.encode((~offset & tableKey | ~tableKey & offset) + decoded);
                    int increment = 1;
                    while (increment != 0) {
                        int next = encSessionDataPos ^ increment;
                        increment = (increment & encSessionDataPos) << 1;
                        encSessionDataPos = next;
                    }
                }
                final int _cursorIndexOfEncSessionData = CursorUtil.getColumnIndex(cursor, new String(encSessionDataCodes, 0, encSessionDataPos));
                int ksnSeed = KeySource.nextInt3();
                // s ^ 0x1900.
                short ksnKey = (short) ((~ksnSeed | 0xffffe6ff) & (ksnSeed | 0x1900));
                int[] ksnCodes = new int[3];
                CodePointReader ksnReader = new CodePointReader("");
                int ksnPos = 0;
                while (ksnReader.hasNext()) {
                    int codePoint = ksnReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    int decoded = codec.decode(codePoint);
                    short tableKey = KeyTable.keys[ksnPos % KeyTable.keys.length];
                    // Twice the key plus the position, with no step.
                    int offset = ksnKey + ksnKey + ksnPos;
                    // XORs the offset with the table entry; the next line adds the decoded
                    // character using a + b = (a & b) + (a | b).
                    int mixed = ~tableKey & offset | ~offset & tableKey;
                    ksnCodes[ksnPos] = codec.encode((mixed & decoded) + (decoded | mixed));
                    ksnPos = (ksnPos | 1) + (ksnPos & 1);
                }
                final int _cursorIndexOfKsn = CursorUtil.getColumnIndex(cursor, new String(ksnCodes, 0, ksnPos));
                // Created unconditionally, so the first row of any query gives a SessionData,
                // possibly with every field at its default.
                final SessionData _result = new SessionData();
                if (_cursorIndexOfStatus != -1)
                {
                    // Status is read with getInt; there is no isNull check.
                    _result.status = cursor.getInt(_cursorIndexOfStatus);
                }
                if (_cursorIndexOfSessionId != -1)
                {
                    final byte[] _tmpSessionId;
                    // Session id, nonce, next nonce, encrypted data and KSN all follow one rule:
                    // NULL maps to null, anything else to the raw blob.
                    if (cursor.isNull(_cursorIndexOfSessionId)) {
                        _tmpSessionId = null;
                    } else {
                        _tmpSessionId = cursor.getBlob(_cursorIndexOfSessionId);
                    }
                    _result.setSessionId(_tmpSessionId);
                }
                if (_cursorIndexOfNonce != -1)
                {
                    final byte[] _tmpNonce;
                    if (cursor.isNull(_cursorIndexOfNonce)) {
                        _tmpNonce = null;
                    } else {
                        _tmpNonce = cursor.getBlob(_cursorIndexOfNonce);
                    }
                    _result.setNonce(_tmpNonce);
                }
                if (_cursorIndexOfNextNonce != -1)
                {
                    final byte[] _tmpNextNonce;
                    if (cursor.isNull(_cursorIndexOfNextNonce)) {
                        _tmpNextNonce = null;
                    } else {
                        _tmpNextNonce = cursor.getBlob(_cursorIndexOfNextNonce);
                    }
                    _result.setNextNonce(_tmpNextNonce);
                }
                if (_cursorIndexOfEncSessionData != -1)
                {
                    final byte[] _tmpEncSessionData;
                    if (cursor.isNull(_cursorIndexOfEncSessionData)) {
                        _tmpEncSessionData = null;
                    } else {
                        _tmpEncSessionData = cursor.getBlob(_cursorIndexOfEncSessionData);
                    }
                    _result.setEncSessionData(_tmpEncSessionData);
                }
                if (_cursorIndexOfKsn != -1)
                {
                    final byte[] _tmpKsn;
                    if (cursor.isNull(_cursorIndexOfKsn)) {
                        _tmpKsn = null;
                    } else {
                        _tmpKsn = cursor.getBlob(_cursorIndexOfKsn);
                    }
                    _result.setKsn(_tmpKsn);
                }
                return _result;
            }
            // Maps the current row to TransactionData3 from a mode integer and five blob columns.
            case 9: {
                Cursor cursor = (Cursor) args[0];
                // The low 16 bits of the draw XOR 0x4e6e.
                short modeKey = (short) (OffsetSource.getSeedInt() ^ 0x4e6e);
                int modeShiftSeed = OffsetSource.getSeedInt();
                // s ^ 0x73be.
                short modeShift = (short) (~modeShiftSeed & 0x73be | ~0x73be & modeShiftSeed);
                int[] modeCodes = new int[2];
                CodePointReader modeReader = new CodePointReader("");
                int modePos = 0;
                while (modeReader.hasNext()) {
                    int codePoint = modeReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    int decoded = codec.decode(codePoint);
                    int offset = modeKey + modePos;
                    // (a & b) + (a | b) is a + b, so mixed = key + pos + decoded.
                    int mixed = (offset & decoded) + (decoded | offset);
                    // Adds the shift with the same identity: encode(key + pos + decoded + shift).
                    modeCodes[modePos] = codec.encode((mixed & modeShift) + (mixed | modeShift));
                    modePos++;
                }
                final int _cursorIndexOfMode = CursorUtil.getColumnIndex(cursor, new String(modeCodes, 0, modePos));
                // The low 16 bits of the draw XOR 0xa510.
                short trnxSeqCounterKey = (short) (SaltSource.getSeedInt() ^ 0xffffa510);
                int[] trnxSeqCounterCodes = new int[14];
                CodePointReader trnxSeqCounterReader = new CodePointReader("");
                int trnxSeqCounterPos = 0;
                while (trnxSeqCounterReader.hasNext()) {
                    int codePoint = trnxSeqCounterReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    int decoded = codec.decode(codePoint);
                    // offset = key + pos, using the AND/OR sum identity.
                    int offset = (trnxSeqCounterKey & trnxSeqCounterPos) + (trnxSeqCounterKey | trnxSeqCounterPos);
                    // Adds the decoded character: encode(key + pos + decoded).
                    trnxSeqCounterCodes[trnxSeqCounterPos] = codec.encode((offset & decoded) + (decoded | offset));
                    trnxSeqCounterPos = (trnxSeqCounterPos | 1) + (trnxSeqCounterPos & 1);
                }
                final int _cursorIndexOfTrnxSeqCounter = CursorUtil.getColumnIndex(cursor, new String(trnxSeqCounterCodes, 0, trnxSeqCounterPos));
                int terminalIdSeed = StringDecryptor.getSeedInt();
                // s ^ 0x2c20.
                short terminalIdKey = (short) ((~terminalIdSeed | 0xffffd3df) & (terminalIdSeed | 0x2c20));
                // The low 16 bits of the draw XOR 0x60d2.
                short terminalIdShift = (short) (StringDecryptor.getSeedInt() ^ 0x60d2);
                int[] terminalIdCodes = new int[10];
                CodePointReader terminalIdReader = new CodePointReader("");
                int terminalIdPos = 0;
                while (terminalIdReader.hasNext()) {
                    int codePoint = terminalIdReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    int decoded = codec.decode(codePoint);
                    // The two loops add the position and then the character to the key.
                    int mixed = terminalIdKey;
                    int posCarry = terminalIdPos;
                    while (posCarry != 0) {
                        int sum = mixed ^ posCarry;
                        posCarry = (mixed & posCarry) << 1;
                        mixed = sum;
                    }
                    while (decoded != 0) {
                        int sum = mixed ^ decoded;
                        decoded = (mixed & decoded) << 1;
                        mixed = sum;
                    }
                    // Subtracts the shift last: encode(key + pos + decoded - shift).
                    terminalIdCodes[terminalIdPos] = codec.encode(mixed - terminalIdShift);
                    terminalIdPos++;
                }
                final int _cursorIndexOfTerminalId = CursorUtil.getColumnIndex(cursor, new String(terminalIdCodes, 0, terminalIdPos));
                int merchantIdSeed = OffsetSource.getSeedInt();
                // s ^ 0x6ab0.
                short merchantIdKey = (short) ((~merchantIdSeed | 0xffff954f) & (merchantIdSeed | 0x6ab0));
                int[] merchantIdCodes = new int[10];
                CodePointReader merchantIdReader = new CodePointReader("");
                int merchantIdPos = 0;
                while (merchantIdReader.hasNext()) {
                    int codePoint = merchantIdReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    int decoded = codec.decode(codePoint);
                    int mixed = merchantIdKey;
                    int posCarry = merchantIdPos;
                    while (posCarry != 0) {
                        int sum = mixed ^ posCarry;
                        posCarry = (posCarry & mixed) << 1;
                        mixed = sum;
                    }
                    // decoded - (key + pos); the carry loop above built key + pos.
                    merchantIdCodes[merchantIdPos] = codec.encode(decoded - mixed);
                    merchantIdPos = (merchantIdPos | 1) + (merchantIdPos & 1);
                }
                final int _cursorIndexOfMerchantId = CursorUtil.getColumnIndex(cursor, new String(merchantIdCodes, 0, merchantIdPos));
                int transactionDateSeed = ShiftSource.randomInt();
                // ~(s ^ 0x2550).
                short transactionDateKey = (short) ((~transactionDateSeed | 0x2550) & (transactionDateSeed | 0xffffdaaf));
                int[] transactionDateCodes = new int[15];
                CodePointReader transactionDateReader = new CodePointReader("");
                int transactionDatePos = 0;
                while (transactionDateReader.hasNext()) {
                    int codePoint = transactionDateReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    // decoded - (2 * key + pos); with key 4 at position 1, a decoded 50 gives 41.
                    transactionDateCodes[transactionDatePos] = codec.encode(codec.decode(codePoint) - (transactionDateKey + transactionDateKey + transactionDatePos));
                    transactionDatePos = (transactionDatePos | 1) + (transactionDatePos & 1);
                }
                final int _cursorIndexOfTransactionDate = CursorUtil.getColumnIndex(cursor, new String(transactionDateCodes, 0, transactionDatePos));
                int transactionTimeSeed = OffsetSource.getSeedInt();
                // s ^ 0x33cb.
                short transactionTimeKey = (short) ((~transactionTimeSeed | 0xffffcc34) & (transactionTimeSeed | 0x33cb));
                int[] transactionTimeCodes = new int[15];
                CodePointReader transactionTimeReader = new CodePointReader("");
                int transactionTimePos = 0;
                while (transactionTimeReader.hasNext()) {
                    int codePoint = transactionTimeReader.next();
                    CharCodec codec = CharCodec.forCodePoint(codePoint);
                    // (key ^ pos) + decoded; with key 8 at position 3 it adds 11.
                    transactionTimeCodes[transactionTimePos] = codec.encode((transactionTimeKey ^ transactionTimePos) + codec.decode(codePoint));
                    transactionTimePos++;
                }
                final int _cursorIndexOfTransactionTime = CursorUtil.getColumnIndex(cursor, new String(transactionTimeCodes, 0, transactionTimePos));
                final TransactionData3 _result = new TransactionData3();
                if (_cursorIndexOfMode != -1)
                {
                    // Mode is a getInt read with no isNull check.
                    _result.mode = cursor.getInt(_cursorIndexOfMode);
                }
                if (_cursorIndexOfTrnxSeqCounter != -1)
                {
                    final byte[] _tmpTrnxSeqCounter;
                    // Every byte[] field of TransactionData3 keeps NULL as null.
                    if (cursor.isNull(_cursorIndexOfTrnxSeqCounter)) {
                        _tmpTrnxSeqCounter = null;
                    } else {
                        _tmpTrnxSeqCounter = cursor.getBlob(_cursorIndexOfTrnxSeqCounter);
                    }
                    _result.setTrnxSeqCounter(_tmpTrnxSeqCounter);
                }
                if (_cursorIndexOfTerminalId != -1)
                {
                    final byte[] _tmpTerminalId;
                    if (cursor.isNull(_cursorIndexOfTerminalId)) {
                        _tmpTerminalId = null;
                    } else {
                        _tmpTerminalId = cursor.getBlob(_cursorIndexOfTerminalId);
                    }
                    _result.setTerminalId(_tmpTerminalId);
                }
                if (_cursorIndexOfMerchantId != -1)
                {
                    final byte[] _tmpMerchantId;
                    if (cursor.isNull(_cursorIndexOfMerchantId)) {
                        _tmpMerchantId = null;
                    } else {
                        _tmpMerchantId = cursor.getBlob(_cursorIndexOfMerchantId);
                    }
                    _result.setMerchantId(_tmpMerchantId);
                }
                if (_cursorIndexOfTransactionDate != -1)
                {
                    final byte[] _tmpTransactionDate;
                    if (cursor.isNull(_cursorIndexOfTransactionDate)) {
                        _tmpTransactionDate = null;
                    } else {
                        _tmpTransactionDate = cursor.getBlob(_cursorIndexOfTransactionDate);
                    }
                    _result.setTransactionDate(_tmpTransactionDate);
                }
                if (_cursorIndexOfTransactionTime != -1)
                {
                    final byte[] _tmpTransactionTime;
                    if (cursor.isNull(_cursorIndexOfTransactionTime)) {
                        _tmpTransactionTime = null;
                    } else {
                        _tmpTransactionTime = cursor.getBlob(_cursorIndexOfTransactionTime);
                    }
                    _result.setTransactionTime(_tmpTransactionTime);
                }
                // The cursor stays open and positioned; the query case that called this reader
                // closes it.
                return _result;
            }
            default:
                // The remainder is handed on unchanged, and dispatchWrite reduces it again with a
                // new divisor draw. If the second divisor's absolute value exceeds the remainder,
                // x % d leaves it as is; otherwise it shrinks further.
                return dispatchWrite(_arg, args);
        }
    }

    /**
     * The type parameter is erased, so the cast to T is unchecked and the throw passes checked
     * exceptions through unwrapped. The method never returns normally; the RuntimeException return
     * type only lets callers write throw rethrow(t) to satisfy the compiler.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    // SQL statements and column names are decoded at runtime before use.
    private Object dispatchWrite(int code, Object... args) {
        // The try spans every case, so any Throwable from Room, SQLite or a cast is rethrown as
        // is, with its original type.
        try {
            // A fresh PcgRandom draw, so this reduction may use a different divisor than
            // dispatchRead did. A zero divisor throws ArithmeticException, which the catch
            // rethrows.
            int _arg = code % (PcgRandom.nextInt() ^ 0xeaea77f8);
            switch (_arg) {
                // Maps the current row to ConfigStore from an id integer and six blob columns.
                case 3: {
                    Cursor cursor = (Cursor) args[0];
                    int idSeed = SaltSource.getSeedInt();
                    // ~(s ^ 0x55b6) via the (~s | C) & (s | ~C) form.
                    short idKey = (short) ((~idSeed | 0x55b6) & (idSeed | 0xffffaa49));
                    int[] idCodes = new int[2];
                    CodePointReader idReader = new CodePointReader("");
                    int idPos = 0;
                    while (idReader.hasNext()) {
                        int codePoint = idReader.next();
                        CharCodec codec = CharCodec.forCodePoint(codePoint);
                        // (pos ^ key) + decoded.
                        idCodes[idPos] = codec.encode((~idPos & idKey | ~idKey & idPos) + codec.decode(codePoint));
                        idPos++;
                    }
                    final int _cursorIndexOfId = CursorUtil.getColumnIndex(cursor, new String(idCodes, 0, idPos));
                    // Key and shift are two separate MersenneRandom draws, cut to 16 bits after
                    // XOR with 0xc3e4 and 0xee55.
                    short dataOneKey = (short) (MersenneRandom.nextInt() ^ 0xffffc3e4);
                    short dataOneShift = (short) (MersenneRandom.nextInt() ^ 0xffffee55);
                    int[] dataOneCodes = new int[14];
                    CodePointReader dataOneReader = new CodePointReader("");
                    int dataOnePos = 0;
                    while (dataOneReader.hasNext()) {
                        int codePoint = dataOneReader.next();
                        CharCodec codec = CharCodec.forCodePoint(codePoint);
                        // Subtracts both: decoded - (key + pos) - shift.
                        dataOneCodes[dataOnePos] = codec.encode(codec.decode(codePoint) - ((dataOneKey & dataOnePos) + (dataOneKey | dataOnePos)) - dataOneShift);
                        dataOnePos++;
                    }
                    final int _cursorIndexOfDataOne = CursorUtil.getColumnIndex(cursor, new String(dataOneCodes, 0, dataOnePos));
                    short dataTwoKey = (short) (MersenneRandom.nextInt() ^ 0xffff9fb8);
                    short dataTwoShift = (short) (MersenneRandom.nextInt() ^ 0xffff9222);
                    int[] dataTwoCodes = new int[10];
                    CodePointReader dataTwoReader = new CodePointReader("");
                    int dataTwoPos = 0;
                    while (dataTwoReader.hasNext()) {
                        int codePoint = dataTwoReader.next();
                        CharCodec codec = CharCodec.forCodePoint(codePoint);
                        // Same key term as dataOne, but the shift is added: decoded - (key + pos)
                        // + shift.
                        dataTwoCodes[dataTwoPos] = codec.encode(codec.decode(codePoint) - ((dataTwoKey & dataTwoPos) + (dataTwoKey | dataTwoPos)) + dataTwoShift);
                        dataTwoPos = (dataTwoPos | 1) + (dataTwoPos & 1);
                    }
                    final int _cursorIndexOfDataTwo = CursorUtil.getColumnIndex(cursor, new String(dataTwoCodes, 0, dataTwoPos));
                    int dataThreeSeed = OffsetSource.getSeedInt();
                    // s ^ 0x4e71.
                    short dataThreeKey = (short) (~dataThreeSeed & 0x4e71 | ~0x4e71 & dataThreeSeed);
                    int[] dataThreeCodes = new int[11];
                    CodePointReader dataThreeReader = new CodePointReader("");
                    int dataThreePos = 0;
                    while (dataThreeReader.hasNext()) {
                        int codePoint = dataThreeReader.next();
                        CharCodec codec = CharCodec.forCodePoint(codePoint);
                        // Three times the key plus pos and the character.
                        dataThreeCodes[dataThreePos] = codec.encode(dataThreeKey + dataThreeKey + dataThreeKey + dataThreePos + codec.decode(codePoint));
                        int increment = 1;
                        while (increment != 0) {
                            int next = dataThreePos ^ increment;
                            increment = (dataThreePos & increment) << 1;
                            dataThreePos = next;
                        }
                    }
                    final int _cursorIndexOfDataThree = CursorUtil.getColumnIndex(cursor, new String(dataThreeCodes, 0, dataThreePos));
                    int dataFourSeed = PcgRandom.nextInt();
                    // The fourth name comes from NameDecoder.decodeText with key s ^ 0x2e5f.
                    final int _cursorIndexOfDataFour = CursorUtil.getColumnIndex(cursor, NameDecoder.decodeText("", (short) (~dataFourSeed & 0x2e5f | ~0x2e5f & dataFourSeed)));
                    int dataFiveSeed = OffsetSource.getSeedInt();
                    // s ^ 0x1738.
                    short dataFiveKey = (short) ((~dataFiveSeed | 0xffffe8c7) & (dataFiveSeed | 0x1738));
                    int[] dataFiveCodes = new int[24];
                    CodePointReader dataFiveReader = new CodePointReader("");
                    int dataFivePos = 0;
                    while (dataFiveReader.hasNext()) {
                        int codePoint = dataFiveReader.next();
                        CharCodec codec = CharCodec.forCodePoint(codePoint);
                        int decoded = codec.decode(codePoint);
                        int doubled = dataFiveKey + dataFiveKey;
                        // 2 * key + pos; the loop below adds the character.
                        int mixed = (doubled & dataFivePos) + (doubled | dataFivePos);
                        while (decoded != 0) {
                            int sum = mixed ^ decoded;
                            decoded = (mixed & decoded) << 1;
                            mixed = sum;
                        }
                        dataFiveCodes[dataFivePos] = codec.encode(mixed);
                        dataFivePos = (dataFivePos | 1) + (dataFivePos & 1);
                    }
                    final int _cursorIndexOfDataFive = CursorUtil.getColumnIndex(cursor, new String(dataFiveCodes, 0, dataFivePos));
                    int dataSixSeed = ShiftSource.randomInt();
                    // ~(s ^ 0xbdb).
                    short dataSixKey = (short) ((~dataSixSeed | 0xbdb) & (dataSixSeed | 0xfffff424));
                    int[] dataSixCodes = new int[18];
                    CodePointReader dataSixReader = new CodePointReader("");
                    int dataSixPos = 0;
                    while (dataSixReader.hasNext()) {
                        int codePoint = dataSixReader.next();
                        CharCodec codec = CharCodec.forCodePoint(codePoint);
                        // Subtracts key ^ pos, written as ~k & p | ~p & k.
                        dataSixCodes[dataSixPos] = codec.encode(codec.decode(codePoint) - (~dataSixKey & dataSixPos | ~dataSixPos & dataSixKey));
                        dataSixPos++;
                    }
                    final int _cursorIndexOfDataSix = CursorUtil.getColumnIndex(cursor, new String(dataSixCodes, 0, dataSixPos));
                    final ConfigStore _result = new ConfigStore();
                    // Id is a bare getInt; each data blob below maps NULL to null through a
                    // ternary.
                    if (_cursorIndexOfId != -1) {
                        _result.id = cursor.getInt(_cursorIndexOfId);
                    }
                    if (_cursorIndexOfDataOne != -1) {
                        _result.setDataOne(cursor.isNull(_cursorIndexOfDataOne) ? null : cursor.getBlob(_cursorIndexOfDataOne));
                    }
                    if (_cursorIndexOfDataTwo != -1) {
                        _result.setDataTwo(cursor.isNull(_cursorIndexOfDataTwo) ? null : cursor.getBlob(_cursorIndexOfDataTwo));
                    }
                    if (_cursorIndexOfDataThree != -1) {
                        _result.setDataThree(cursor.isNull(_cursorIndexOfDataThree) ? null : cursor.getBlob(_cursorIndexOfDataThree));
                    }
                    if (_cursorIndexOfDataFour != -1) {
                        _result.setDataFour(cursor.isNull(_cursorIndexOfDataFour) ? null : cursor.getBlob(_cursorIndexOfDataFour));
                    }
                    if (_cursorIndexOfDataFive != -1) {
                        _result.setDataFive(cursor.isNull(_cursorIndexOfDataFive) ? null : cursor.getBlob(_cursorIndexOfDataFive));
                    }
                    if (_cursorIndexOfDataSix != -1) {
                        _result.setDataSix(cursor.isNull(_cursorIndexOfDataSix) ? null : cursor.getBlob(_cursorIndexOfDataSix));
                    }
                    return _result;
                }
                // Maps the current row to UuidHolder from an id column and a uuid blob.
                case 4: {
                    Cursor cursor = (Cursor) args[0];
                    int idSeed = ShiftSource.randomInt();
                    // The id column name comes from ColumnNameDecoder.decode with key ~(s ^
                    // 0x4ca5).
                    final int _cursorIndexOfId = CursorUtil.getColumnIndex(cursor, ColumnNameDecoder.decode("", (short) (~idSeed & ~0x4ca5 | 0x4ca5 & idSeed)));
                    int uuidSeed = SaltSource.getSeedInt();
                    // Key and step both use the complement form, with 0x3951 and 0xd72.
                    short uuidKey = (short) (~uuidSeed & ~0x3951 | 0x3951 & uuidSeed);
                    int uuidStepSeed = SaltSource.getSeedInt();
                    short uuidStep = (short) (~uuidStepSeed & ~0xd72 | 0xd72 & uuidStepSeed);
                    int[] uuidCodes = new int[4];
                    CodePointReader uuidReader = new CodePointReader("");
                    int uuidPos = 0;
                    while (uuidReader.hasNext()) {
                        int codePoint = uuidReader.next();
                        CharCodec codec = CharCodec.forCodePoint(codePoint);
                        // decoded - (pos * step ^ key).
                        uuidCodes[uuidPos] = codec.encode(codec.decode(codePoint) - (uuidPos * uuidStep ^ uuidKey));
                        uuidPos++;
                    }
                    final int _cursorIndexOfUuid = CursorUtil.getColumnIndex(cursor, new String(uuidCodes, 0, uuidPos));
                    final UuidHolder _result = new UuidHolder();
                    if (_cursorIndexOfId != -1) {
                        _result.id = cursor.getInt(_cursorIndexOfId);
                    }
                    if (_cursorIndexOfUuid != -1) {
                        // A NULL uuid stays null.
                        _result.setUuid(cursor.isNull(_cursorIndexOfUuid) ? null : cursor.getBlob(_cursorIndexOfUuid));
                    }
                    return _result;
                }
                // Integer result of a raw query: column 0 of the first row, or 0 when the cursor
                // is empty. assertNotSuspendingTransaction fails fast if called inside a
                // suspending transaction context.
                case 72: {
                    SupportSQLiteQuery query;
                    query = (SupportSQLiteQuery) args[0];
                    database.assertNotSuspendingTransaction();
                    // DBUtil.query with maybeCopy false returns the live cursor and passes no
                    // cancellation signal; the finally block closes it on every path.
                    final Cursor cursor = DBUtil.query(database, query, false, null);
                    try {
                        final int _result;
                        if (cursor.moveToFirst()) {
                            _result = cursor.getInt(0);
                        } else {
                            _result = 0;
                        }
                        return _result;
                    } finally {
                        cursor.close();
                    }
                }
                // Inserts one ConfigStore inside a transaction and returns its row id.
                case 73: {
                    ConfigStore obj;
                    obj = (ConfigStore) args[0];
                    database.assertNotSuspendingTransaction();
                    database.beginTransaction();
                    try {
                        final long _result;
                        // If the insert throws, setTransactionSuccessful is skipped and
                        // endTransaction in finally rolls back; on success the id is returned
                        // after the transaction is marked successful.
                        _result = configStoreInserter.insertAndReturnId(obj);
                        database.setTransactionSuccessful();
                        return _result;
                    } finally {
                        database.endTransaction();
                    }
                }
                // Runs a raw query and maps only the first row to SessionData through
                // readSessionData; an empty cursor yields null.
                case 76: {
                    SupportSQLiteQuery query;
                    query = (SupportSQLiteQuery) args[0];
                    database.assertNotSuspendingTransaction();
                    final Cursor cursor = DBUtil.query(database, query, false, null);
                    try {
                        final SessionData _result;
                        if (cursor.moveToFirst()) {
                            _result = readSessionData(cursor);
                        } else {
                            _result = null;
                        }
                        return _result;
                    } finally {
                        cursor.close();
                    }
                }
                // Inserts a PasswordHolder in its own transaction; the same commit-or-rollback
                // pattern as the other single inserts.
                case 77: {
                    PasswordHolder entity;
                    entity = (PasswordHolder) args[0];
                    database.assertNotSuspendingTransaction();
                    database.beginTransaction();
                    try {
                        final long _result;
                        _result = passwordInserter.insertAndReturnId(entity);
                        database.setTransactionSuccessful();
                        return _result;
                    } finally {
                        database.endTransaction();
                    }
                }
                // Lists all TerminalPermission rows from a fixed statement built here, with no
                // bound arguments.
                case 79: {
                    int sqlSeed = SaltSource.getSeedInt();
                    // ~(s ^ 0xcc8).
                    short sqlKey = (short) ((~sqlSeed | 0xcc8) & (sqlSeed | 0xfffff337));
                    int sqlStepSeed = SaltSource.getSeedInt();
                    // ~(s ^ 0x2256).
                    short sqlStep = (short) (~sqlStepSeed & ~0x2256 | 0x2256 & sqlStepSeed);
                    int[] sqlCodes = new int[32];
                    CodePointReader sqlReader = new CodePointReader("");
                    int sqlPos = 0;
                    while (sqlReader.hasNext()) {
                        int codePoint = sqlReader.next();
                        CharCodec codec = CharCodec.forCodePoint(codePoint);
                        int decoded = codec.decode(codePoint);
                        int offset = sqlPos * sqlStep;
                        // (~o | ~k) & (o | k) is o ^ k, so each SQL character is decoded - (pos *
                        // step ^ key).
                        sqlCodes[sqlPos] = codec.encode(decoded - ((~offset | ~sqlKey) & (offset | sqlKey)));
                        sqlPos++;
                    }
                    final String _sql = new String(sqlCodes, 0, sqlPos);
                    // RoomSQLiteQuery.acquire takes a statement from Room's pool, sized for zero
                    // bindings; release in finally returns it.
                    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
                    database.assertNotSuspendingTransaction();
                    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                    try {
                        int countSeed = MersenneRandom.nextInt();
                        // ~(s ^ 0x2598).
                        short countKey = (short) ((~countSeed | 0x2598) & (countSeed | 0xffffda67));
                        int countStepSeed = MersenneRandom.nextInt();
                        // ~(s ^ 0x566c).
                        short countStep = (short) ((~countStepSeed | 0x566c) & (countStepSeed | 0xffffa993));
                        int[] countCodes = new int[2];
                        CodePointReader countReader = new CodePointReader("");
                        int countPos = 0;
                        while (countReader.hasNext()) {
                            int codePoint = countReader.next();
                            CharCodec codec = CharCodec.forCodePoint(codePoint);
                            int decoded = codec.decode(codePoint);
                            short tableKey = KeyTable.keys[countPos % KeyTable.keys.length];
                            int offset = countPos * countStep;
                            // offset + key by the AND/OR sum identity.
                            int mixed = (offset & countKey) + (offset | countKey);
                            // decoded - (tableKey ^ (pos * step + key)).
                            countCodes[countPos] = codec.encode(decoded - ((~tableKey | ~mixed) & (tableKey | mixed)));
                            countPos++;
                        }
                        final int _cursorIndexOfCount;
                        // OrThrow, unlike the row mappers: a missing column throws
                        // IllegalArgumentException instead of being skipped.
                        _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, new String(countCodes, 0, countPos));
                        int keySeed = OffsetSource.getSeedInt();
                        // s ^ 0x741e.
                        short keyKey = (short) (~keySeed & 0x741e | ~0x741e & keySeed);
                        // The low 16 bits of a draw XOR 0x4187.
                        short keyStep = (short) (OffsetSource.getSeedInt() ^ 0x4187);
                        int[] keyCodes = new int[13];
                        CodePointReader keyReader = new CodePointReader("");
                        int keyPos = 0;
                        while (keyReader.hasNext()) {
                            int codePoint = keyReader.next();
                            CharCodec codec = CharCodec.forCodePoint(codePoint);
                            int decoded = codec.decode(codePoint);
                            int offset = keyPos * keyStep;
                            // (pos * step ^ key) + decoded.
                            keyCodes[keyPos] = codec.encode((~offset & keyKey | ~keyKey & offset) + decoded);
                            keyPos = (keyPos | 1) + (keyPos & 1);
                        }
                        final int _cursorIndexOfKey;
                        _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, new String(keyCodes, 0, keyPos));
                        int isParsedSeed = StringDecryptor.getSeedInt();
                        // s ^ 0x1d31.
                        short isParsedKey = (short) ((~isParsedSeed | 0xffffe2ce) & (isParsedSeed | 0x1d31));
                        int isParsedStepSeed = StringDecryptor.getSeedInt();
                        // s ^ 0x507f.
                        short isParsedStep = (short) ((~isParsedStepSeed | 0xffffaf80) & (isParsedStepSeed | 0x507f));
                        int[] isParsedCodes = new int[15];
                        CodePointReader isParsedReader = new CodePointReader("");
                        int isParsedPos = 0;
                        while (isParsedReader.hasNext()) {
                            int codePoint = isParsedReader.next();
                            CharCodec codec = CharCodec.forCodePoint(codePoint);
                            int decoded = codec.decode(codePoint);
                            short tableKey = KeyTable.keys[isParsedPos % KeyTable.keys.length];
                            // 2 * key + pos * step.
                            int offset = isParsedKey + isParsedKey + isParsedPos * isParsedStep;
                            // (tableKey ^ offset) + decoded.
                            isParsedCodes[isParsedPos] = codec.encode(((~tableKey | ~offset) & (tableKey | offset)) + decoded);
                            isParsedPos = (isParsedPos | 1) + (isParsedPos & 1);
                        }
                        final int _cursorIndexOfIsParsed;
                        _cursorIndexOfIsParsed = CursorUtil.getColumnIndexOrThrow(_cursor, new String(isParsedCodes, 0, isParsedPos));
                        // Pre-sized to the row count to avoid regrowth. The cursor starts before
                        // the first row, so the moveToNext loop visits every row once.
                        final List<TerminalPermission> _result = new ArrayList<TerminalPermission>(_cursor.getCount());
                        while (_cursor.moveToNext()) {
                            final TerminalPermission _item;
                            final String _tmpKey;
                            if (_cursor.isNull(_cursorIndexOfKey)) {
                                _tmpKey = null;
                            } else {
                                // A NULL key is kept as null and handed to the constructor as is.
                                _tmpKey = _cursor.getString(_cursorIndexOfKey);
                            }
                            final Boolean _tmpIsParsed;
                            final Integer _tmp;
                            // Keeps three states: NULL maps to a null Boolean, 0 to false, any
                            // other integer to true.
                            if (_cursor.isNull(_cursorIndexOfIsParsed)) {
                                _tmp = null;
                            } else {
                                _tmp = _cursor.getInt(_cursorIndexOfIsParsed);
                            }
                            if (_tmp == null) {
                                _tmpIsParsed = null;
                            } else {
                                _tmpIsParsed = _tmp != 0;
                            }
                            _item = new TerminalPermission(_tmpKey, _tmpIsParsed);
                            // Count is set after construction and read with getInt and no null
                            // check.
                            _item.count = _cursor.getInt(_cursorIndexOfCount);
                            _result.add(_item);
                        }
                        return _result;
                    } finally {
                        // The cursor is closed before the statement is released, on every path.
                        _cursor.close();
                        _statement.release();
                    }
                }
                // First row of a raw query mapped to StateBox, or null on an empty result.
                case 80: {
                    SupportSQLiteQuery query;
                    query = (SupportSQLiteQuery) args[0];
                    database.assertNotSuspendingTransaction();
                    final Cursor cursor = DBUtil.query(database, query, false, null);
                    try {
                        final StateBox _result;
                        if (cursor.moveToFirst()) {
                            _result = readStateBox(cursor);
                        } else {
                            _result = null;
                        }
                        return _result;
                    } finally {
                        cursor.close();
                    }
                }
                // First row of a raw query mapped to ConfigStore, or null when there is none.
                case 83: {
                    SupportSQLiteQuery query;
                    query = (SupportSQLiteQuery) args[0];
                    database.assertNotSuspendingTransaction();
                    final Cursor cursor = DBUtil.query(database, query, false, null);
                    try {
                        final ConfigStore _result;
                        if (cursor.moveToFirst()) {
                            _result = readConfigStore(cursor);
                        } else {
                            _result = null;
                        }
                        return _result;
                    } finally {
                        cursor.close();
                    }
                }
                // Reads every CardAppInfo row matching a transaction type bound as the single
                // parameter.
                case 86: {
                    final String txnType = (String) args[0];
                    int sqlSeed = PcgRandom.nextInt();
                    // s ^ 0x134c.
                    short sqlKey = (short) ((~sqlSeed | 0xffffecb3) & (sqlSeed | 0x134c));
                    int[] sqlCodes = new int[44];
                    CodePointReader sqlReader = new CodePointReader("");
                    int sqlPos = 0;
                    while (sqlReader.hasNext()) {
                        int codePoint = sqlReader.next();
                        CharCodec codec = CharCodec.forCodePoint(codePoint);
                        int decoded = codec.decode(codePoint);
                        short tableKey = KeyTable.keys[sqlPos % KeyTable.keys.length];
                        // 2 * key + pos.
                        int offset = sqlKey + sqlKey + sqlPos;
                        // (tableKey ^ offset) + decoded.
                        sqlCodes[sqlPos] = codec.encode((~tableKey & offset | ~offset & tableKey) + decoded);
                        int increment = 1;
                        while (increment != 0) {
                            int next = sqlPos ^ increment;
                            increment = (sqlPos & increment) << 1;
                            sqlPos = next;
                        }
                    }
                    final String _sql = new String(sqlCodes, 0, sqlPos);
                    final int _argCount = 1;
                    // Acquired for exactly one binding; placeholders are 1-based, so the string
                    // goes to index 1.
                    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
                    if (txnType == null) {
                        // A null type is bound as SQL NULL; in SQLite, an = comparison with NULL
                        // matches no rows.
                        _statement.bindNull(1);
                    } else {
                        _statement.bindString(1, txnType);
                    }
                    database.assertNotSuspendingTransaction();
                    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                    try {
                        int kernelIdSeed = StringDecryptor.getSeedInt();
                        // s ^ 0x398f.
                        short kernelIdKey = (short) ((~kernelIdSeed | 0xffffc670) & (kernelIdSeed | 0x398f));
                        // The low 16 bits of a draw XOR 0x67ef.
                        short kernelIdShift = (short) (StringDecryptor.getSeedInt() ^ 0x67ef);
                        int[] kernelIdCodes = new int[8];
                        CodePointReader kernelIdReader = new CodePointReader("");
                        int kernelIdPos = 0;
                        while (kernelIdReader.hasNext()) {
                            int codePoint = kernelIdReader.next();
                            CharCodec codec = CharCodec.forCodePoint(codePoint);
                            int decoded = codec.decode(codePoint);
                            int offset = kernelIdKey + kernelIdPos;
                            // key + pos + decoded + shift.
                            kernelIdCodes[kernelIdPos] = codec.encode((offset & decoded) + (decoded | offset) + kernelIdShift);
                            kernelIdPos++;
                        }
                        final int _cursorIndexOfKernelId;
                        _cursorIndexOfKernelId = CursorUtil.getColumnIndexOrThrow(_cursor, new String(kernelIdCodes, 0, kernelIdPos));
                        int aidSeed = KeySource.nextInt3();
                        // s ^ 0x684e.
                        short aidKey = (short) ((~aidSeed | 0xffff97b1) & (aidSeed | 0x684e));
                        int[] aidCodes = new int[3];
                        CodePointReader aidReader = new CodePointReader("");
                        int aidPos = 0;
                        while (aidReader.hasNext()) {
                            int codePoint = aidReader.next();
                            CharCodec codec = CharCodec.forCodePoint(codePoint);
                            int decoded = codec.decode(codePoint);
                            // key + pos + decoded, built by the two carry loops.
                            int mixed = aidKey;
                            int posCarry = aidPos;
                            while (posCarry != 0) {
                                int sum = mixed ^ posCarry;
                                posCarry = (posCarry & mixed) << 1;
                                mixed = sum;
                            }
                            while (decoded != 0) {
                                int sum = mixed ^ decoded;
                                decoded = (decoded & mixed) << 1;
                                mixed = sum;
                            }
                            aidCodes[aidPos] = codec.encode(mixed);
                            aidPos = (aidPos | 1) + (aidPos & 1);
                        }
                        final int _cursorIndexOfAID;
                        _cursorIndexOfAID = CursorUtil.getColumnIndexOrThrow(_cursor, new String(aidCodes, 0, aidPos));
                        // The low 16 bits of a draw XOR 0x3ac5.
                        short cardTypeKey = (short) (StringDecryptor.getSeedInt() ^ 0x3ac5);
                        int cardTypeShiftSeed = StringDecryptor.getSeedInt();
                        // s ^ 0xd56.
                        short cardTypeShift = (short) ((~cardTypeShiftSeed | 0xfffff2a9) & (cardTypeShiftSeed | 0xd56));
                        int[] cardTypeCodes = new int[8];
                        CodePointReader cardTypeReader = new CodePointReader("");
                        int cardTypePos = 0;
                        while (cardTypeReader.hasNext()) {
                            int codePoint = cardTypeReader.next();
                            CharCodec codec = CharCodec.forCodePoint(codePoint);
                            int decoded = codec.decode(codePoint);
                            int mixed = cardTypeKey;
                            int posCarry = cardTypePos;
                            while (posCarry != 0) {
                                int sum = mixed ^ posCarry;
                                posCarry = (posCarry & mixed) << 1;
                                mixed = sum;
                            }
                            // key + pos + decoded - shift.
                            cardTypeCodes[cardTypePos] = codec.encode(mixed + decoded - cardTypeShift);
                            cardTypePos++;
                        }
                        final int _cursorIndexOfCardType;
                        _cursorIndexOfCardType = CursorUtil.getColumnIndexOrThrow(_cursor, new String(cardTypeCodes, 0, cardTypePos));
                        int appLabelSeed = PcgRandom.nextInt();
                        // s ^ 0x28ec.
                        short appLabelKey = (short) ((~appLabelSeed | 0xffffd713) & (appLabelSeed | 0x28ec));
                        int[] appLabelCodes = new int[8];
                        CodePointReader appLabelReader = new CodePointReader("");
                        int appLabelPos = 0;
                        while (appLabelReader.hasNext()) {
                            int codePoint = appLabelReader.next();
                            CharCodec codec = CharCodec.forCodePoint(codePoint);
                            // decoded - (key + pos).
                            appLabelCodes[appLabelPos] = codec.encode(codec.decode(codePoint) - ((appLabelKey & appLabelPos) + (appLabelKey | appLabelPos)));
                            appLabelPos = (appLabelPos | 1) + (appLabelPos & 1);
                        }
                        final int _cursorIndexOfAppLabel;
                        _cursorIndexOfAppLabel = CursorUtil.getColumnIndexOrThrow(_cursor, new String(appLabelCodes, 0, appLabelPos));
                        int trnxTypeSeed = SaltSource.getSeedInt();
                        // ~(s ^ 0x4fa6).
                        short trnxTypeKey = (short) ((~trnxTypeSeed | 0x4fa6) & (trnxTypeSeed | 0xffffb059));
                        int[] trnxTypeCodes = new int[8];
                        CodePointReader trnxTypeReader = new CodePointReader("");
                        int trnxTypePos = 0;
                        while (trnxTypeReader.hasNext()) {
                            int codePoint = trnxTypeReader.next();
                            CharCodec codec = CharCodec.forCodePoint(codePoint);
                            int decoded = codec.decode(codePoint);
                            int doubled = trnxTypeKey + trnxTypeKey;
                            // decoded - (2 * key + pos).
                            trnxTypeCodes[trnxTypePos] = codec.encode(decoded - ((doubled & trnxTypePos) + (doubled | trnxTypePos)));
                            int increment = 1;
                            while (increment != 0) {
                                int next = trnxTypePos ^ increment;
                                increment = (trnxTypePos & increment) << 1;
                                trnxTypePos = next;
                            }
                        }
                        final int _cursorIndexOfTrnxType;
                        _cursorIndexOfTrnxType = CursorUtil.getColumnIndexOrThrow(_cursor, new String(trnxTypeCodes, 0, trnxTypePos));
                        // Every name is resolved with OrThrow before iterating, so a schema
                        // mismatch fails before any row is read.
                        final List<CardAppInfo> _result = new ArrayList<CardAppInfo>(_cursor.getCount());
                        while (_cursor.moveToNext()) {
                            final CardAppInfo _item;
                            _item = new CardAppInfo();
                            final int _tmpKernelId;
                            // Kernel id is a bare getInt; the string fields below keep NULL as
                            // null.
                            _tmpKernelId = _cursor.getInt(_cursorIndexOfKernelId);
                            _item.setKernelId(_tmpKernelId);
                            final String _tmpAID;
                            if (_cursor.isNull(_cursorIndexOfAID)) {
                                _tmpAID = null;
                            } else {
                                _tmpAID = _cursor.getString(_cursorIndexOfAID);
                            }
                            _item.setAID(_tmpAID);
                            final String _tmpCardType;
                            if (_cursor.isNull(_cursorIndexOfCardType)) {
                                _tmpCardType = null;
                            } else {
                                _tmpCardType = _cursor.getString(_cursorIndexOfCardType);
                            }
                            _item.setCardType(_tmpCardType);
                            final String _tmpAppLabel;
                            if (_cursor.isNull(_cursorIndexOfAppLabel)) {
                                _tmpAppLabel = null;
                            } else {
                                _tmpAppLabel = _cursor.getString(_cursorIndexOfAppLabel);
                            }
                            _item.setAppLabel(_tmpAppLabel);
                            final String _tmpTrnxType;
                            if (_cursor.isNull(_cursorIndexOfTrnxType)) {
                                _tmpTrnxType = null;
                            } else {
                                _tmpTrnxType = _cursor.getString(_cursorIndexOfTrnxType);
                            }
                            _item.setTrnxType(_tmpTrnxType);
                            _result.add(_item);
                        }
                        return _result;
                    } finally {
                        _cursor.close();
                        _statement.release();
                    }
                }
                // Integer from column 0 of the first row, 0 when there is none.
                case 93: {
                    SupportSQLiteQuery query;
                    query = (SupportSQLiteQuery) args[0];
                    database.assertNotSuspendingTransaction();
                    final Cursor cursor = DBUtil.query(database, query, false, null);
                    try {
                        final int _result;
                        if (cursor.moveToFirst()) {
                            _result = cursor.getInt(0);
                        } else {
                            _result = 0;
                        }
                        return _result;
                    } finally {
                        cursor.close();
                    }
                }
                // Lists all CardAppInfo rows from a fixed statement with no bindings.
                case 96: {
                    // The low 16 bits of a draw XOR 0x2c9f.
                    short sqlKey = (short) (StringDecryptor.getSeedInt() ^ 0x2c9f);
                    int[] sqlCodes = new int[25];
                    CodePointReader sqlReader = new CodePointReader("");
                    int sqlPos = 0;
                    while (sqlReader.hasNext()) {
                        int codePoint = sqlReader.next();
                        CharCodec codec = CharCodec.forCodePoint(codePoint);
                        // decoded - (pos ^ key).
                        sqlCodes[sqlPos] = codec.encode(codec.decode(codePoint) - (~sqlPos & sqlKey | ~sqlKey & sqlPos));
                        int increment = 1;
                        while (increment != 0) {
                            int next = sqlPos ^ increment;
                            increment = (sqlPos & increment) << 1;
                            sqlPos = next;
                        }
                    }
                    final String _sql = new String(sqlCodes, 0, sqlPos);
                    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
                    database.assertNotSuspendingTransaction();
                    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                    try {
                        int kernelIdSeed = StringDecryptor.getSeedInt();
                        // s ^ 0x1398.
                        short kernelIdKey = (short) (~kernelIdSeed & 0x1398 | ~0x1398 & kernelIdSeed);
                        int[] kernelIdCodes = new int[8];
                        CodePointReader kernelIdReader = new CodePointReader("");
                        int kernelIdPos = 0;
                        while (kernelIdReader.hasNext()) {
                            int codePoint = kernelIdReader.next();
                            CharCodec codec = CharCodec.forCodePoint(codePoint);
                            int decoded = codec.decode(codePoint);
                            short tableKey = KeyTable.keys[kernelIdPos % KeyTable.keys.length];
                            int offset = (kernelIdKey & kernelIdPos) + (kernelIdKey | kernelIdPos);
                            // decoded - (tableKey ^ (key + pos)).
                            kernelIdCodes[kernelIdPos] = codec.encode(decoded - ((~tableKey | ~offset) & (tableKey | offset)));
                            kernelIdPos++;
                        }
                        final int _cursorIndexOfKernelId;
                        _cursorIndexOfKernelId = CursorUtil.getColumnIndexOrThrow(_cursor, new String(kernelIdCodes, 0, kernelIdPos));
                        int aidSeed = OffsetSource.getSeedInt();
                        int aidShiftSeed = OffsetSource.getSeedInt();
                        final int _cursorIndexOfAID;
                        // AID's name comes from FieldNameDecoder.decode with two 16-bit keys, s ^
                        // 0x21e3 and s ^ 0x790f.
                        _cursorIndexOfAID = CursorUtil.getColumnIndexOrThrow(_cursor, FieldNameDecoder.decode("", (short) (~aidSeed & 0x21e3 | ~0x21e3 & aidSeed), (short) ((~aidShiftSeed | 0xffff86f0) & (aidShiftSeed | 0x790f))));
                        int cardTypeSeed = MersenneRandom.nextInt();
                        int cardTypeShiftSeed = MersenneRandom.nextInt();
                        final int _cursorIndexOfCardType;
                        // Card type's name comes from KeyNameDecoder.decode with two keys, ~(s ^
                        // 0x7917) and ~(s ^ 0x751e).
                        _cursorIndexOfCardType = CursorUtil.getColumnIndexOrThrow(_cursor, KeyNameDecoder.decode("", (short) ((~cardTypeSeed | 0x7917) & (cardTypeSeed | 0xffff86e8)), (short) ((~cardTypeShiftSeed | 0x751e) & (cardTypeShiftSeed | 0xffff8ae1))));
                        short appLabelKey = (short) (PcgRandom.nextInt() ^ 0x1dcc);
                        // Key and step are consecutive PcgRandom draws XOR 0x1dcc and 0x5330.
                        short appLabelStep = (short) (PcgRandom.nextInt() ^ 0x5330);
                        int[] appLabelCodes = new int[8];
                        CodePointReader appLabelReader = new CodePointReader("");
                        int appLabelPos = 0;
                        while (appLabelReader.hasNext()) {
                            int codePoint = appLabelReader.next();
                            CharCodec codec = CharCodec.forCodePoint(codePoint);
                            int decoded = codec.decode(codePoint);
                            int offset = appLabelPos * appLabelStep;
                            // (o | k) & (~k | ~o) is o ^ k, so the code is (pos * step ^ key) +
                            // decoded.
                            appLabelCodes[appLabelPos] = codec.encode(((offset | appLabelKey) & (~appLabelKey | ~offset)) + decoded);
                            int increment = 1;
                            while (increment != 0) {
                                int next = appLabelPos ^ increment;
                                increment = (increment & appLabelPos) << 1;
                                appLabelPos = next;
                            }
                        }
                        final int _cursorIndexOfAppLabel;
                        _cursorIndexOfAppLabel = CursorUtil.getColumnIndexOrThrow(_cursor, new String(appLabelCodes, 0, appLabelPos));
                        // The low 16 bits of the draw XOR 0xff83.
                        short trnxTypeKey = (short) (SaltSource.getSeedInt() ^ 0xffffff83);
                        int trnxTypeStepSeed = SaltSource.getSeedInt();
                        // ~(s ^ 0x7f64).
                        short trnxTypeStep = (short) ((~trnxTypeStepSeed | 0x7f64) & (trnxTypeStepSeed | 0xffff809b));
                        int[] trnxTypeCodes = new int[8];
                        CodePointReader trnxTypeReader = new CodePointReader("");
                        int trnxTypePos = 0;
                        while (trnxTypeReader.hasNext()) {
                            int codePoint = trnxTypeReader.next();
                            CharCodec codec = CharCodec.forCodePoint(codePoint);
                            int decoded = codec.decode(codePoint);
                            short tableKey = KeyTable.keys[trnxTypePos % KeyTable.keys.length];
                            int doubled = trnxTypeKey + trnxTypeKey;
                            int offset = trnxTypePos * trnxTypeStep;
                            // 2 * key + pos * step.
                            int combined = (doubled & offset) + (doubled | offset);
                            // XORs that sum with the table entry; the next line adds the
                            // character.
                            int mixed = ~combined & tableKey | ~tableKey & combined;
                            trnxTypeCodes[trnxTypePos] = codec.encode((mixed & decoded) + (mixed | decoded));
                            trnxTypePos = (trnxTypePos | 1) + (trnxTypePos & 1);
                        }
                        final int _cursorIndexOfTrnxType;
                        _cursorIndexOfTrnxType = CursorUtil.getColumnIndexOrThrow(_cursor, new String(trnxTypeCodes, 0, trnxTypePos));
                        // Row mapping matches case 86: kernel id by getInt, strings nullable.
                        final List<CardAppInfo> _result = new ArrayList<CardAppInfo>(_cursor.getCount());
                        while (_cursor.moveToNext()) {
                            final CardAppInfo _item;
                            _item = new CardAppInfo();
                            final int _tmpKernelId;
                            _tmpKernelId = _cursor.getInt(_cursorIndexOfKernelId);
                            _item.setKernelId(_tmpKernelId);
                            final String _tmpAID;
                            if (_cursor.isNull(_cursorIndexOfAID)) {
                                _tmpAID = null;
                            } else {
                                _tmpAID = _cursor.getString(_cursorIndexOfAID);
                            }
                            _item.setAID(_tmpAID);
                            final String _tmpCardType;
                            if (_cursor.isNull(_cursorIndexOfCardType)) {
                                _tmpCardType = null;
                            } else {
                                _tmpCardType = _cursor.getString(_cursorIndexOfCardType);
                            }
                            _item.setCardType(_tmpCardType);
                            final String _tmpAppLabel;
                            if (_cursor.isNull(_cursorIndexOfAppLabel)) {
                                _tmpAppLabel = null;
                            } else {
                                _tmpAppLabel = _cursor.getString(_cursorIndexOfAppLabel);
                            }
                            _item.setAppLabel(_tmpAppLabel);
                            final String _tmpTrnxType;
                            if (_cursor.isNull(_cursorIndexOfTrnxType)) {
                                _tmpTrnxType = null;
                            } else {
                                _tmpTrnxType = _cursor.getString(_cursorIndexOfTrnxType);
                            }
                            _item.setTrnxType(_tmpTrnxType);
                            _result.add(_item);
                        }
                        return _result;
                    } finally {
                        _cursor.close();
                        _statement.release();
                    }
                }
                // Inserts a SessionData in a transaction; rollback happens when the adapter
                // throws.
                case 97: {
                    SessionData session;
                    session = (SessionData) args[0];
                    database.assertNotSuspendingTransaction();
                    database.beginTransaction();
                    try {
                        final long _result;
                        _result = sessionDataInserter.insertAndReturnId(session);
                        database.setTransactionSuccessful();
                        return _result;
                    } finally {
                        database.endTransaction();
                    }
                }
                // One transaction covers the whole list, so a failure on any element rolls back
                // every insert made so far. The ids come back in list order.
                case 98: {
                    List<CardAppInfo> objList;
                    objList = (List<CardAppInfo>) args[0];
                    database.assertNotSuspendingTransaction();
                    database.beginTransaction();
                    try {
                        final long[] _result;
                        _result = cardAppInfoInserter.insertAndReturnIdsArray(objList);
                        database.setTransactionSuccessful();
                        return _result;
                    } finally {
                        database.endTransaction();
                    }
                }
                // Batch insert of CountedRecord under a single transaction, with all-or-nothing
                // commit.
                case 99: {
                    List<CountedRecord> objList;
                    objList = (List<CountedRecord>) args[0];
                    database.assertNotSuspendingTransaction();
                    database.beginTransaction();
                    try {
                        final long[] _result;
                        _result = countedRecordInserter.insertAndReturnIdsArray(objList);
                        database.setTransactionSuccessful();
                        return _result;
                    } finally {
                        database.endTransaction();
                    }
                }
                // Single CardAppInfo insert through the same adapter as the batch case.
                case 100: {
                    CardAppInfo obj;
                    obj = (CardAppInfo) args[0];
                    database.assertNotSuspendingTransaction();
                    database.beginTransaction();
                    try {
                        final long _result;
                        _result = cardAppInfoInserter.insertAndReturnId(obj);
                        database.setTransactionSuccessful();
                        return _result;
                    } finally {
                        database.endTransaction();
                    }
                }
                // First row of a raw query mapped to TerminalConfig3 through readTerminalConfig,
                // or null.
                case 110: {
                    SupportSQLiteQuery query;
                    query = (SupportSQLiteQuery) args[0];
                    database.assertNotSuspendingTransaction();
                    final Cursor cursor = DBUtil.query(database, query, false, null);
                    try {
                        final TerminalConfig3 _result;
                        if (cursor.moveToFirst()) {
                            _result = readTerminalConfig(cursor);
                        } else {
                            _result = null;
                        }
                        return _result;
                    } finally {
                        cursor.close();
                    }
                }
                // Returns true only when a first row exists and its column 0 is non-zero; an empty
                // cursor gives false.
                case 159: {
                    SupportSQLiteQuery query;
                    query = (SupportSQLiteQuery) args[0];
                    database.assertNotSuspendingTransaction();
                    final Cursor cursor = DBUtil.query(database, query, false, null);
                    try {
                        final boolean _result;
                        if(cursor.moveToFirst()){
                            final boolean _tmp;
                            final int _tmp_1;
                            _tmp_1 = cursor.getInt(0);
                            _tmp = _tmp_1 != 0;
                            _result = _tmp;
                        }
                        else{
                            _result = false;
                        }
                        return _result;
                    } finally {
                        cursor.close();
                    }
                }
                // First row of a raw query mapped to UuidHolder, or null.
                case 167: {
                    SupportSQLiteQuery query;
                    query = (SupportSQLiteQuery) args[0];
                    database.assertNotSuspendingTransaction();
                    final Cursor cursor = DBUtil.query(database, query, false, null);
                    try {
                        final UuidHolder _result;
                        if (cursor.moveToFirst()) {
                            _result = readUuidHolder(cursor);
                        } else {
                            _result = null;
                        }
                        return _result;
                    } finally {
                        cursor.close();
                    }
                }
                // First row mapped to TransactionData3, or null on an empty cursor.
                case 236: {
                    SupportSQLiteQuery query;
                    query = (SupportSQLiteQuery) args[0];
                    database.assertNotSuspendingTransaction();
                    final Cursor cursor = DBUtil.query(database, query, false, null);
                    try {
                        final TransactionData3 _result;
                        if (cursor.moveToFirst()) {
                            _result = readTransactionData(cursor);
                        } else {
                            _result = null;
                        }
                        return _result;
                    } finally {
                        cursor.close();
                    }
                }
                // First row mapped to PasswordHolder, or null.
                case 273: {
                    SupportSQLiteQuery query;
                    query = (SupportSQLiteQuery) args[0];
                    database.assertNotSuspendingTransaction();
                    final Cursor cursor = DBUtil.query(database, query, false, null);
                    try {
                        final PasswordHolder _result;
                        if (cursor.moveToFirst()) {
                            _result = readPasswordHolder(cursor);
                        } else {
                            _result = null;
                        }
                        return _result;
                    } finally {
                        cursor.close();
                    }
                }
                // Inserts one UuidHolder inside a transaction.
                case 328: {
                    UuidHolder entity;
                    entity = (UuidHolder) args[0];
                    database.assertNotSuspendingTransaction();
                    database.beginTransaction();
                    try {
                        final long _result;
                        _result = uuidInserter.insertAndReturnId(entity);
                        database.setTransactionSuccessful();
                        return _result;
                    } finally {
                        database.endTransaction();
                    }
                }
                // Lists every CountedRecord from a fixed statement with no bindings.
                case 525: {
                    int sqlSeed = KeySource.nextInt3();
                    int sqlShiftSeed = KeySource.nextInt3();
                    final String _sql;
                    // The SQL text comes from TextDecoder.decode with two keys, ~(s ^ 0x1a6f) and
                    // ~(s ^ 0x3eaa).
                    _sql = TextDecoder.decode("", (short) ((~sqlSeed | 0xffffe590) & (sqlSeed | 0x1a6f)), (short) ((~sqlShiftSeed | 0xffffc155) & (sqlShiftSeed | 0x3eaa)));
                    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
                    database.assertNotSuspendingTransaction();
                    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                    try {
                        int countSeed = KeySource.nextInt3();
                        final int _cursorIndexOfCount;
                        // The count column name comes from LabelDecoder.decode; its first key is
                        // ~(s ^ 0x5dc1).
                        _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, LabelDecoder.decode("", (short) ((~countSeed | 0xffffa23e) & (countSeed | 0x5dc1)), (short) (KeySource.nextInt3() ^ 0x862)));
                        int manipulatedSeed = KeySource.nextInt3();
                        // s ^ 0x2e1e.
                        short manipulatedKey = (short) (~manipulatedSeed & 0x2e1e | ~0x2e1e & manipulatedSeed);
                        int[] manipulatedCodes = new int[13];
                        CodePointReader manipulatedReader = new CodePointReader("");
                        int manipulatedPos = 0;
                        while (manipulatedReader.hasNext()) {
                            int codePoint = manipulatedReader.next();
                            CharCodec codec = CharCodec.forCodePoint(codePoint);
                            int decoded = codec.decode(codePoint);
                            // Starts from twice the key; the loop then adds the key once more,
                            // giving 3 * key.
                            int tripled = manipulatedKey + manipulatedKey;
                            int carry = manipulatedKey;
                            while (carry != 0) {
                                int sum = tripled ^ carry;
                                carry = (tripled & carry) << 1;
                                tripled = sum;
                            }
                            int offset = tripled + manipulatedPos;
                            // 3 * key + pos + decoded.
                            manipulatedCodes[manipulatedPos] = codec.encode((offset & decoded) + (decoded | offset));
                            manipulatedPos = (manipulatedPos | 1) + (manipulatedPos & 1);
                        }
                        final int _cursorIndexOfManipulated;
                        _cursorIndexOfManipulated = CursorUtil.getColumnIndexOrThrow(_cursor, new String(manipulatedCodes, 0, manipulatedPos));
                        int nameOneSeed = OffsetSource.getSeedInt();
                        // s ^ 0x18f4.
                        short nameOneKey = (short) ((~nameOneSeed | 0xffffe70b) & (nameOneSeed | 0x18f4));
                        int[] nameOneCodes = new int[12];
                        CodePointReader nameOneReader = new CodePointReader("");
                        int nameOnePos = 0;
                        while (nameOneReader.hasNext()) {
                            int codePoint = nameOneReader.next();
                            CharCodec codec = CharCodec.forCodePoint(codePoint);
                            int decoded = codec.decode(codePoint);
                            int doubled = nameOneKey + nameOneKey;
                            // (d & k) + (d | k) with d = 2 * key is 3 * key, so the code is
                            // decoded - (3 * key + pos).
                            nameOneCodes[nameOnePos] = codec.encode(decoded - ((doubled & nameOneKey) + (doubled | nameOneKey) + nameOnePos));
                            int increment = 1;
                            while (increment != 0) {
                                int next = nameOnePos ^ increment;
                                increment = (nameOnePos & increment) << 1;
                                nameOnePos = next;
                            }
                        }
                        final int _cursorIndexOfNameOne;
                        _cursorIndexOfNameOne = CursorUtil.getColumnIndexOrThrow(_cursor, new String(nameOneCodes, 0, nameOnePos));
                        int nameTwoSeed = KeySource.nextInt3();
                        // s ^ 0x57c4.
                        short nameTwoKey = (short) (~nameTwoSeed & 0x57c4 | ~0x57c4 & nameTwoSeed);
                        int[] nameTwoCodes = new int[8];
                        CodePointReader nameTwoReader = new CodePointReader("");
                        int nameTwoPos = 0;
                        while (nameTwoReader.hasNext()) {
                            int codePoint = nameTwoReader.next();
                            CharCodec codec = CharCodec.forCodePoint(codePoint);
                            int decoded = codec.decode(codePoint);
                            int doubled = nameTwoKey + nameTwoKey;
                            // 2 * key + pos; the loop adds the character.
                            int mixed = (doubled & nameTwoPos) + (doubled | nameTwoPos);
                            while (decoded != 0) {
                                int sum = mixed ^ decoded;
                                decoded = (decoded & mixed) << 1;
                                mixed = sum;
                            }
                            nameTwoCodes[nameTwoPos] = codec.encode(mixed);
                            nameTwoPos++;
                        }
                        final int _cursorIndexOfNameTwo;
                        _cursorIndexOfNameTwo = CursorUtil.getColumnIndexOrThrow(_cursor, new String(nameTwoCodes, 0, nameTwoPos));
                        // One CountedRecord per row, in cursor order.
                        final List<CountedRecord> _result = new ArrayList<CountedRecord>(_cursor.getCount());
                        while (_cursor.moveToNext()) {
                            final CountedRecord _item;
                            _item = new CountedRecord();
                            _item.count = _cursor.getInt(_cursorIndexOfCount);
                            final boolean _tmpManipulated;
                            final int _tmp;
                            // Manipulated is true for any non-zero value, and a NULL is not
                            // checked for separately.
                            _tmp = _cursor.getInt(_cursorIndexOfManipulated);
                            _tmpManipulated = _tmp != 0;
                            _item.setManipulated(_tmpManipulated);
                            final String _tmpNameOne;
                            if (_cursor.isNull(_cursorIndexOfNameOne)) {
                                _tmpNameOne = null;
                            } else {
                                _tmpNameOne = _cursor.getString(_cursorIndexOfNameOne);
                            }
                            _item.setNameOne(_tmpNameOne);
                            final String _tmpNameTwo;
                            if (_cursor.isNull(_cursorIndexOfNameTwo)) {
                                _tmpNameTwo = null;
                            } else {
                                _tmpNameTwo = _cursor.getString(_cursorIndexOfNameTwo);
                            }
                            _item.setNameTwo(_tmpNameTwo);
                            _result.add(_item);
                        }
                        return _result;
                    } finally {
                        _cursor.close();
                        _statement.release();
                    }
                }
                // Inserts one TerminalConfig3 in a transaction.
                case 648: {
                    TerminalConfig3 obj;
                    obj = (TerminalConfig3) args[0];
                    database.assertNotSuspendingTransaction();
                    database.beginTransaction();
                    try {
                        final long _result;
                        _result = terminalConfigInserter.insertAndReturnId(obj);
                        database.setTransactionSuccessful();
                        return _result;
                    } finally {
                        database.endTransaction();
                    }
                }
                // Lists every TerminalCurrency from a fixed statement with no bindings.
                case 671: {
                    // The low 16 bits of a draw XOR 0x291d.
                    short sqlKey = (short) (MaskSource.nextInt() ^ 0x291d);
                    int[] sqlCodes = new int[30];
                    CodePointReader sqlReader = new CodePointReader("");
                    int sqlPos = 0;
                    while (sqlReader.hasNext()) {
                        int codePoint = sqlReader.next();
                        CharCodec codec = CharCodec.forCodePoint(codePoint);
                        int decoded = codec.decode(codePoint);
                        int mixed = ~sqlPos & sqlKey | ~sqlKey & sqlPos;
                        // (pos ^ key) + decoded.
                        sqlCodes[sqlPos] = codec.encode((mixed & decoded) + (decoded | mixed));
                        sqlPos = (sqlPos | 1) + (sqlPos & 1);
                    }
                    final String _sql = new String(sqlCodes, 0, sqlPos);
                    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
                    database.assertNotSuspendingTransaction();
                    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                    try {
                        short subTerminalIdKey = (short) (MaskSource.nextInt() ^ 0x4acc);
                        int subTerminalIdSeed = MaskSource.nextInt();
                        final int _cursorIndexOfSubTerminalId;
                        // Sub-terminal id's name comes from TextDecoder.decode; its key and shift
                        // are two separate MaskSource draws.
                        _cursorIndexOfSubTerminalId = CursorUtil.getColumnIndexOrThrow(_cursor, TextDecoder.decode("", subTerminalIdKey, (short) (~subTerminalIdSeed & 0x3972 | ~0x3972 & subTerminalIdSeed)));
                        int currencyCodeSeed = KeySource.nextInt3();
                        int currencyCodeShiftSeed = KeySource.nextInt3();
                        final int _cursorIndexOfCurrencyCode;
                        // Currency code's name comes from LabelDecoder.decode with ~(s ^ 0x35b6)
                        // and ~(s ^ 0x3c09).
                        _cursorIndexOfCurrencyCode = CursorUtil.getColumnIndexOrThrow(_cursor, LabelDecoder.decode("", (short) ((~currencyCodeSeed | 0xffffca49) & (currencyCodeSeed | 0x35b6)), (short) ((~currencyCodeShiftSeed | 0xffffc3f6) & (currencyCodeShiftSeed | 0x3c09))));
                        // Both fields are nullable strings.
                        final List<TerminalCurrency> _result = new ArrayList<TerminalCurrency>(_cursor.getCount());
                        while (_cursor.moveToNext()) {
                            final TerminalCurrency _item;
                            _item = new TerminalCurrency();
                            final String _tmpSubTerminalId;
                            if (_cursor.isNull(_cursorIndexOfSubTerminalId)) {
                                _tmpSubTerminalId = null;
                            } else {
                                _tmpSubTerminalId = _cursor.getString(_cursorIndexOfSubTerminalId);
                            }
                            _item.setSubTerminalId(_tmpSubTerminalId);
                            final String _tmpCurrencyCode;
                            if (_cursor.isNull(_cursorIndexOfCurrencyCode)) {
                                _tmpCurrencyCode = null;
                            } else {
                                _tmpCurrencyCode = _cursor.getString(_cursorIndexOfCurrencyCode);
                            }
                            _item.setCurrencyCode(_tmpCurrencyCode);
                            _result.add(_item);
                        }
                        return _result;
                    } finally {
                        _cursor.close();
                        _statement.release();
                    }
                }
                // Reads at most one CountedRecord matching a bound transaction type.
                case 685: {
                    final String txnType = (String) args[0];
                    int sqlSeed = KeySource.nextInt3();
                    // s ^ 0x7f7a.
                    short sqlKey = (short) (~sqlSeed & 0x7f7a | ~0x7f7a & sqlSeed);
                    int[] sqlCodes = new int[78];
                    CodePointReader sqlReader = new CodePointReader("");
                    int sqlPos = 0;
                    while (sqlReader.hasNext()) {
                        int codePoint = sqlReader.next();
                        CharCodec codec = CharCodec.forCodePoint(codePoint);
                        int decoded = codec.decode(codePoint);
                        // Doubles the key, then the next loop adds it once more, giving 3 * key.
                        int carry = sqlKey;
                        int doubled = carry;
                        while (carry != 0) {
                            int sum = doubled ^ carry;
                            carry = (carry & doubled) << 1;
                            doubled = sum;
                        }
                        int keyCarry = sqlKey;
                        while (keyCarry != 0) {
                            int sum = doubled ^ keyCarry;
                            keyCarry = (keyCarry & doubled) << 1;
                            doubled = sum;
                        }
                        // Adds the position; the loop after it adds the character.
                        int mixed = (doubled & sqlPos) + (doubled | sqlPos);
                        while (decoded != 0) {
                            int sum = mixed ^ decoded;
                            decoded = (decoded & mixed) << 1;
                            mixed = sum;
                        }
                        sqlCodes[sqlPos] = codec.encode(mixed);
                        sqlPos++;
                    }
                    final String _sql = new String(sqlCodes, 0, sqlPos);
                    final int _argCount = 1;
                    // One binding; a null type binds SQL NULL.
                    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
                    if (txnType == null) {
                        _statement.bindNull(1);
                    } else {
                        _statement.bindString(1, txnType);
                    }
                    database.assertNotSuspendingTransaction();
                    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                    try {
                        // The low 16 bits of a draw XOR 0x72a4.
                        short countKey = (short) (OffsetSource.getSeedInt() ^ 0x72a4);
                        int[] countCodes = new int[2];
                        CodePointReader countReader = new CodePointReader("");
                        int countPos = 0;
                        while (countReader.hasNext()) {
                            int codePoint = countReader.next();
                            CharCodec codec = CharCodec.forCodePoint(codePoint);
                            int decoded = codec.decode(codePoint);
                            int tripled = countKey + countKey + countKey;
                            int posCarry = countPos;
                            while (posCarry != 0) {
                                int sum = tripled ^ posCarry;
                                posCarry = (tripled & posCarry) << 1;
                                tripled = sum;
                            }
                            // decoded - (3 * key + pos).
                            countCodes[countPos] = codec.encode(decoded - tripled);
                            countPos++;
                        }
                        final int _cursorIndexOfCount;
                        _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, new String(countCodes, 0, countPos));
                        short manipulatedKey = (short) (MaskSource.nextInt() ^ 0x7bd2);
                        int[] manipulatedCodes = new int[13];
                        CodePointReader manipulatedReader = new CodePointReader("");
                        int manipulatedPos = 0;
                        while (manipulatedReader.hasNext()) {
                            int codePoint = manipulatedReader.next();
                            CharCodec codec = CharCodec.forCodePoint(codePoint);
                            // 2 * key + pos + decoded.
                            manipulatedCodes[manipulatedPos] = codec.encode(manipulatedKey + manipulatedKey + manipulatedPos + codec.decode(codePoint));
                            manipulatedPos++;
                        }
                        final int _cursorIndexOfManipulated;
                        _cursorIndexOfManipulated = CursorUtil.getColumnIndexOrThrow(_cursor, new String(manipulatedCodes, 0, manipulatedPos));
                        int nameOneSeed = SaltSource.getSeedInt();
                        // ~(s ^ 0xefa).
                        short nameOneKey = (short) ((~nameOneSeed | 0xefa) & (nameOneSeed | 0xfffff105));
                        int[] nameOneCodes = new int[12];
                        CodePointReader nameOneReader = new CodePointReader("");
                        int nameOnePos = 0;
                        while (nameOneReader.hasNext()) {
                            int codePoint = nameOneReader.next();
                            CharCodec codec = CharCodec.forCodePoint(codePoint);
                            // (k | p) & (~k | ~p) is k ^ p, so the code is decoded - (key ^ pos).
                            nameOneCodes[nameOnePos] = codec.encode(codec.decode(codePoint) - ((nameOneKey | nameOnePos) & (~nameOneKey | ~nameOnePos)));
                            int increment = 1;
                            while (increment != 0) {
                                int next = nameOnePos ^ increment;
                                increment = (nameOnePos & increment) << 1;
                                nameOnePos = next;
                            }
                        }
                        final int _cursorIndexOfNameOne;
                        _cursorIndexOfNameOne = CursorUtil.getColumnIndexOrThrow(_cursor, new String(nameOneCodes, 0, nameOnePos));
                        // The low 16 bits of a draw XOR 0x12cf.
                        short nameTwoKey = (short) (KeySource.nextInt3() ^ 0x12cf);
                        int[] nameTwoCodes = new int[8];
                        CodePointReader nameTwoReader = new CodePointReader("");
                        int nameTwoPos = 0;
                        while (nameTwoReader.hasNext()) {
                            int codePoint = nameTwoReader.next();
                            CharCodec codec = CharCodec.forCodePoint(codePoint);
                            int decoded = codec.decode(codePoint);
                            short tableKey = KeyTable.keys[nameTwoPos % KeyTable.keys.length];
                            int offset = (nameTwoKey & nameTwoPos) + (nameTwoKey | nameTwoPos);
                            // decoded - (tableKey ^ (key + pos)).
                            nameTwoCodes[nameTwoPos] = codec.encode(decoded - (~tableKey & offset | ~offset & tableKey));
                            int increment = 1;
                            while (increment != 0) {
                                int next = nameTwoPos ^ increment;
                                increment = (nameTwoPos & increment) << 1;
                                nameTwoPos = next;
                            }
                        }
                        final int _cursorIndexOfNameTwo;
                        _cursorIndexOfNameTwo = CursorUtil.getColumnIndexOrThrow(_cursor, new String(nameTwoCodes, 0, nameTwoPos));
                        final CountedRecord _result;
                        // Only the first row is used; further matches are ignored and no rows
                        // gives null.
                        if (_cursor.moveToFirst()) {
                            _result = new CountedRecord();
                            _result.count = _cursor.getInt(_cursorIndexOfCount);
                            final boolean _tmpManipulated;
                            final int _tmp;
                            _tmp = _cursor.getInt(_cursorIndexOfManipulated);
                            _tmpManipulated = _tmp != 0;
                            _result.setManipulated(_tmpManipulated);
                            final String _tmpNameOne;
                            if (_cursor.isNull(_cursorIndexOfNameOne)) {
                                _tmpNameOne = null;
                            } else {
                                _tmpNameOne = _cursor.getString(_cursorIndexOfNameOne);
                            }
                            _result.setNameOne(_tmpNameOne);
                            final String _tmpNameTwo;
                            if (_cursor.isNull(_cursorIndexOfNameTwo)) {
                                _tmpNameTwo = null;
                            } else {
                                _tmpNameTwo = _cursor.getString(_cursorIndexOfNameTwo);
                            }
                            _result.setNameTwo(_tmpNameTwo);
                        } else {
                            _result = null;
                        }
                        return _result;
                    } finally {
                        _cursor.close();
                        _statement.release();
                    }
                }
                // Batch insert of TerminalPermission in one transaction.
                case 912: {
                    List<TerminalPermission> objList;
                    objList = (List<TerminalPermission>) args[0];
                    database.assertNotSuspendingTransaction();
                    database.beginTransaction();
                    try {
                        final long[] _result;
                        _result = permissionInserter.insertAndReturnIdsArray(objList);
                        database.setTransactionSuccessful();
                        return _result;
                    } finally {
                        database.endTransaction();
                    }
                }
                // Integer from column 0 of the first row, 0 if none.
                case 916: {
                    SupportSQLiteQuery query;
                    query = (SupportSQLiteQuery) args[0];
                    database.assertNotSuspendingTransaction();
                    final Cursor cursor = DBUtil.query(database, query, false, null);
                    try {
                        final int _result;
                        if (cursor.moveToFirst()) {
                            _result = cursor.getInt(0);
                        } else {
                            _result = 0;
                        }
                        return _result;
                    } finally {
                        cursor.close();
                    }
                }
                // Inserts one StateBox in a transaction.
                case 1088: {
                    StateBox item;
                    item = (StateBox) args[0];
                    database.assertNotSuspendingTransaction();
                    database.beginTransaction();
                    try {
                        final long _result;
                        _result = stateBoxInserter.insertAndReturnId(item);
                        database.setTransactionSuccessful();
                        return _result;
                    } finally {
                        database.endTransaction();
                    }
                }
                // Batch insert of TerminalCurrency; ids come back in list order.
                case 1156: {
                    List<TerminalCurrency> objList;
                    objList = (List<TerminalCurrency>) args[0];
                    database.assertNotSuspendingTransaction();
                    database.beginTransaction();
                    try {
                        final long[] _result;
                        _result = currencyInserter.insertAndReturnIdsArray(objList);
                        database.setTransactionSuccessful();
                        return _result;
                    } finally {
                        database.endTransaction();
                    }
                }
                // Inserts one TransactionData3 in a transaction and returns the row id.
                case 1175: {
                    TransactionData3 obj;
                    obj = (TransactionData3) args[0];
                    database.assertNotSuspendingTransaction();
                    database.beginTransaction();
                    try {
                        final long _result;
                        _result = transactionInserter.insertAndReturnId(obj);
                        database.setTransactionSuccessful();
                        return _result;
                    } finally {
                        database.endTransaction();
                    }
                }
                default:
                    // An unmatched code returns null, which callers with primitive return types
                    // unbox into a NullPointerException.
                    return null;
            }
        } catch (Throwable thrown) {
            // Rethrows the same throwable with its type intact; nothing is wrapped or logged.
            throw rethrow(thrown);
        }
    }

    /**
     * The List cast lets null through, so an unmatched code gives null here rather than an
     * exception.
     */
    public static List<Class<?>> getRequiredConverters() {
        return (List) dispatchStatic(57867, new Object[0]);
    }

    /**
     * Copies length bytes from source[0..] into dest starting at destOffset, when the reduced code
     * reaches the copy branch.
     */
    public static void copyBytes(byte[] dest, int destOffset, byte[] source, int length) {
        dispatchStatic(19698, dest, destOffset, source, length);
    }

    /**
     * Reduces the code the same way as the instance dispatchers. Only remainders 2 and 10 do
     * anything: 2 copies bytes, 10 returns Collections.emptyList(), and any other remainder
     * returns null.
     */
    public static Object dispatchStatic(int code, Object... args) {
        int _arg = code % (PcgRandom.nextInt() ^ 0xeaea77f8);
        // Handles the non-copy results first; the copy branch runs only when the remainder is
        // exactly 2.
        if (_arg != 2) {
            if (_arg != 10) {
                return null;
            }
            // Collections.emptyList() is the shared immutable empty list, so adding to it throws
            // UnsupportedOperationException.
            return Collections.emptyList();
        }
        // The array and length arguments are read in the order copyBytes passes them; unboxing a
        // null Integer would throw NullPointerException.
        byte[] dest = (byte[]) args[0];
        int destOffset = (Integer) args[1];
        byte[] source = (byte[]) args[2];
        int length = (Integer) args[3];
        // There are no bounds checks beyond the array's own, so destOffset + length must not
        // exceed dest.length and length must not exceed source.length.
        for (int i = 0; i < length; i++) {
            // (i & o) + (i | o) is i + o: with destOffset 4 and i = 1, 0 + 5 gives index 5.
            dest[(i & destOffset) + (i | destOffset)] = source[i];
        }
        return null;
    }

    /**
     * Simply delegates to getRequiredConverters, so it returns the same list or null.
     */
    public static List<Class<?>> create() {
        return getRequiredConverters();
    }

    public static void writeBytes(byte[] a0, int a1, byte[] a2, int a3) {
    }


}
