package com.bellera.app.top.utility.local_db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bellera.app.top.business.models.AidTable;
import com.bellera.app.top.business.models.Alltransactioninvoice;
import com.bellera.app.top.business.models.AppTrack;
import com.bellera.app.top.business.models.AsosLogs;
import com.bellera.app.top.business.models.AutoSettlementInfo;
import com.bellera.app.top.business.models.BatchNumber;
import com.bellera.app.top.business.models.DeviceDetails;
import com.bellera.app.top.business.models.Integration;
import com.bellera.app.top.business.models.LastTxnTable;
import com.bellera.app.top.business.models.Misc;
import com.bellera.app.top.business.models.MyPreference;
import com.bellera.app.top.business.models.ParamInfo;
import com.bellera.app.top.business.models.PreSaleTicket;
import com.bellera.app.top.business.models.Reversal;
import com.bellera.app.top.business.models.SendPaymentLink;
import com.bellera.app.top.business.models.SyncDateTime;
import com.bellera.app.top.business.models.TerminalConfig;
import com.bellera.app.top.business.models.TrancNum;
import com.bellera.app.top.business.models.Transaction;
import com.bellera.app.top.business.models.TxnSendSos;
import com.bellera.app.top.business.models.UserSdk;
import com.bellera.app.top.business.models.WalletTransaction;
import com.bellera.app.top.business.models.WizarEmvParam;
import com.bellera.app.top.business.models.parameters.APNData;
import com.bellera.app.top.business.models.parameters.DeviceProfile;
import com.bellera.app.top.business.models.parameters.Fee;
import com.bellera.app.top.business.models.parameters.HostConfig;
import com.bellera.app.top.business.models.parameters.Receipt;
import com.bellera.app.top.business.models.parameters.ScreenTimer;
import com.bellera.app.top.business.models.parameters.Settlement;
import com.bellera.app.top.business.models.parameters.Tip;
import com.bellera.app.top.business.models.parameters.TransactionInfo;
import com.bellera.app.top.business.models.parameters.ValueAdd;
import com.bellera.app.top.uilayer.ReprintReceipt;
import java.util.List;
import com.google.gson.Gson;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The DAO over the Room database: every table holds one entity class under the class's own name,
 * with one column per field of the same name. Rows are read into entities field by field, entities
 * are written from their fields; a field whose column the table lacks is left out, and a field
 * of a type SQLite can't hold is kept as JSON. Queries take their values as parameters.
 */
public final class DAO_Impl implements DAO {

    private final RoomDatabase __db;
    private final Map<String, List<String>> columnCache = new HashMap<>();
    private final Map<String, String> keyCache = new HashMap<>();
    private final Gson gson = new Gson();

    /**
     * Columns kept in a field of another name.
     */
    private static final Map<String, String> COLUMN_FIELDS = new HashMap<>();

    static {
        COLUMN_FIELDS.put("phNo", "phoneNumber");
        COLUMN_FIELDS.put("txnStartTimeInMillis", "txnStartTime");
        COLUMN_FIELDS.put("txnEndTimeInMillis", "txnEndTime");
        COLUMN_FIELDS.put("STEAM_URL", "stream_url");
        COLUMN_FIELDS.put("STEAM_PORT", "stream_port");
        COLUMN_FIELDS.put("isReprintReceipt", "reprintReceipt");
        COLUMN_FIELDS.put("Device Sub Model", "deviceSubModelName");
        COLUMN_FIELDS.put("Device Serial Number", "deviceSerialNum");
        COLUMN_FIELDS.put("Menu Password Reset", "isMenuPasswordReset");
    }

    public DAO_Impl(RoomDatabase __db) {
        this.__db = __db;
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void clearBatchBasedOnBatchNumber(String batchNumber) {
        exec("DELETE FROM `Transaction` WHERE batchNo = ?", batchNumber);
    }

    @Override
    public void deleteAllAPNData() {
        exec("DELETE FROM `APNData`");
    }

    @Override
    public void deleteAllAidTable() {
        exec("DELETE FROM `AidTable`");
    }

    @Override
    public void deleteAllDeviceProfile() {
        exec("DELETE FROM `DeviceProfile`");
    }

    @Override
    public void deleteAllFee() {
        exec("DELETE FROM `Fee`");
    }

    @Override
    public void deleteAllHostConfig() {
        exec("DELETE FROM `HostConfig`");
    }

    @Override
    public void deleteAllReceipt() {
        exec("DELETE FROM `Receipt`");
    }

    @Override
    public void deleteAllSettlement() {
        exec("DELETE FROM `Settlement`");
    }

    @Override
    public void deleteAllTerminalConfig() {
        exec("DELETE FROM `TerminalConfig`");
    }

    @Override
    public void deleteAllTip() {
        exec("DELETE FROM `Tip`");
    }

    @Override
    public void deleteAllTransactionInfo() {
        exec("DELETE FROM `TransactionInfo`");
    }

    @Override
    public void deleteAllTxn() {
        exec("DELETE FROM `Transaction`");
    }

    @Override
    public void deleteAllUserSdk() {
        exec("DELETE FROM `UserSdk`");
    }

    @Override
    public void deleteAppTrack(int id) {
        exec("DELETE FROM `AppTrack` WHERE id = ?", id);
    }

    @Override
    public int deleteAppTrackBasedOnLogId(String logId) {
        return exec("DELETE FROM `AppTrack` WHERE logId = ?", logId);
    }

    @Override
    public void deleteAppTrackWithStatus(int id) {
        exec("DELETE FROM `AppTrack` WHERE status = ?", String.valueOf(id));
    }

    @Override
    public void deleteAppTrackWithStatus(int status, String logId) {
        exec("DELETE FROM `AppTrack` WHERE status = ? AND logId = ?", String.valueOf(status), logId);
    }

    @Override
    public void deleteAutoSettlementInfo() {
        exec("DELETE FROM `AutoSettlementInfo`");
    }

    @Override
    public void deleteBatchNumber() {
        exec("DELETE FROM `BatchNumber`");
    }

    @Override
    public void deleteHeartBeatTime() {
        exec("DELETE FROM `SyncDateTime`");
    }

    @Override
    public void deleteIntegData() {
        exec("DELETE FROM `Integration`");
    }

    @Override
    public void deleteInvoice() {
        exec("DELETE FROM `Alltransactioninvoice`");
    }

    @Override
    public int deleteLatestTxn() {
        return exec("DELETE FROM `LastTxnTable`");
    }

    @Override
    public void deleteMiscInfo() {
        exec("DELETE FROM `Misc`");
    }

    @Override
    public void deleteMyPref() {
        exec("DELETE FROM `MyPreference`");
    }

    @Override
    public void deleteParamInfo() {
        exec("DELETE FROM `ParamInfo`");
    }

    @Override
    public void deletePreSaleTickets() {
        exec("DELETE FROM `PreSaleTicket`");
    }

    @Override
    public void deleteReceipt() {
        exec("DELETE FROM `ReprintReceipt`");
    }

    @Override
    public int deleteReversal(int id) {
        return exec("DELETE FROM `Reversal` WHERE id = ?", id);
    }

    @Override
    public int deleteReversalTxn() {
        return exec("DELETE FROM `Reversal`");
    }

    @Override
    public void deleteScreenTimerData() {
        exec("DELETE FROM `ScreenTimer`");
    }

    @Override
    public void deleteSettlementTxn() {
        exec("DELETE FROM `Settlement`");
    }

    @Override
    public void deleteSosLog() {
        exec("DELETE FROM `AsosLogs`");
    }

    @Override
    public void deleteSosNetworkLog(String logId) {
        exec("DELETE FROM `AsosLogs` WHERE eventType = ?", logId);
    }

    @Override
    public void deleteSpinTxn(String spinRefId) {
        exec("DELETE FROM `Transaction` WHERE spinRefId = ?", spinRefId);
    }

    @Override
    public int deleteTraceno() {
        return exec("DELETE FROM `TrancNum`");
    }

    @Override
    public void deleteTransaction(Transaction transaction) {
        delete(transaction);
    }

    @Override
    public void deleteTxnSendSos(String txnId) {
        exec("DELETE FROM `TxnSendSos` WHERE txnId = ?", txnId);
    }

    @Override
    public void deleteTxnSendSosAll() {
        exec("DELETE FROM `TxnSendSos`");
    }

    @Override
    public void deleteValueAdd() {
        exec("DELETE FROM `ValueAdd`");
    }

    @Override
    public void deleteWalletTxns() {
        exec("DELETE FROM `WalletTransaction`");
    }

    @Override
    public List<Transaction> fetchCardNo(String cardNo) {
        return list(Transaction.class, "SELECT * FROM `Transaction` WHERE cardno = ?", cardNo);
    }

    @Override
    public String fetchInvoiceNumber(String invoice) {
        return stringOf("SELECT invoice FROM `Alltransactioninvoice` WHERE invoice = ? LIMIT 1", invoice);
    }

    @Override
    public List<String> fetchInvoiceNumber() {
        return strings("SELECT invoice FROM `Alltransactioninvoice`");
    }

    @Override
    public Transaction fetchLastSuccessGiftTxn() {
        return one(Transaction.class, "SELECT * FROM `Transaction` WHERE responseCode = '00' AND isGift = 1 ORDER BY id DESC LIMIT 1");
    }

    @Override
    public Transaction fetchLastSuccessLoyaltyTxn() {
        return one(Transaction.class, "SELECT * FROM `Transaction` WHERE responseCode = '00' AND isGift = 2 ORDER BY id DESC LIMIT 1");
    }

    @Override
    public Transaction fetchLastSuccessTxn() {
        return one(Transaction.class, "SELECT * FROM `Transaction` WHERE responseCode = '00' ORDER BY id DESC LIMIT 1");
    }

    @Override
    public WalletTransaction fetchLastSuccessWalletTxn() {
        return one(WalletTransaction.class, "SELECT * FROM `WalletTransaction` WHERE responseCode = '00' ORDER BY id DESC LIMIT 1");
    }

    @Override
    public int fetchLastTraceNum() {
        return intOf("SELECT IFNULL(MAX(traceNum), 0) FROM `Alltransactioninvoice`");
    }

    @Override
    public Transaction fetchLastTxn() {
        return one(Transaction.class, "SELECT * FROM `Transaction` ORDER BY id DESC LIMIT 1");
    }

    @Override
    public Transaction fetchLastTxnBatchNumber() {
        return one(Transaction.class, "SELECT * FROM `Transaction` WHERE batchNo IS NOT NULL ORDER BY id DESC LIMIT 1");
    }

    @Override
    public Transaction fetchLastTxnByDateTime(String dateTime) {
        return one(Transaction.class, "SELECT * FROM `Transaction` WHERE txnDateTime = ? ORDER BY id DESC LIMIT 1", dateTime);
    }

    @Override
    public LastTxnTable fetchLatestTxn() {
        return one(LastTxnTable.class, "SELECT * FROM `LastTxnTable` ORDER BY id DESC LIMIT 1");
    }

    @Override
    public List<PreSaleTicket> fetchSpecifiedTagList(String tag) {
        return list(PreSaleTicket.class, "SELECT * FROM `PreSaleTicket` WHERE tagValue1 = ? OR tagValue2 = ? OR tagValue3 = ?", tag, tag, tag);
    }

    @Override
    public String fetchSpinRefId(String txnId) {
        return stringOf("SELECT spinRefId FROM `Transaction` WHERE txnId = ? LIMIT 1", txnId);
    }

    @Override
    public List<WalletTransaction> fetchWalletNameBasedTxn(String walletName) {
        return list(WalletTransaction.class, "SELECT * FROM `WalletTransaction` WHERE walletMode = ?", walletName);
    }

    @Override
    public AppTrack findAppTrackBasedOnEvent(String event) {
        return one(AppTrack.class, "SELECT * FROM `AppTrack` WHERE eventType = ? ORDER BY id DESC LIMIT 1", event);
    }

    @Override
    public AppTrack findAppTrackBasedOnId(int id) {
        return one(AppTrack.class, "SELECT * FROM `AppTrack` WHERE id = ?", id);
    }

    @Override
    public AppTrack findAppTrackBasedOnLogId(String logId) {
        return one(AppTrack.class, "SELECT * FROM `AppTrack` WHERE logId = ? LIMIT 1", logId);
    }

    @Override
    public AutoSettlementInfo findAutoSettlementInfo(int id) {
        return one(AutoSettlementInfo.class, "SELECT * FROM `AutoSettlementInfo` WHERE taskID = ?", String.valueOf(id));
    }

    @Override
    public DeviceDetails findDeviceDetailsBasedBuildNo(String buildNo) {
        return one(DeviceDetails.class, "SELECT * FROM `DeviceDetails` WHERE buildNumber = ? LIMIT 1", buildNo);
    }

    @Override
    public AppTrack findLastInsertedAppTrack() {
        return one(AppTrack.class, "SELECT * FROM `AppTrack` ORDER BY id DESC LIMIT 1");
    }

    @Override
    public List<Transaction> findPREAUTHTransaction(String cardNo) {
        return list(Transaction.class, "SELECT * FROM `Transaction` WHERE cardno = ? AND isPreAuthTransaction = 1 AND isVoided = 0", cardNo);
    }

    @Override
    public ReprintReceipt findPendingReceiptStatus(boolean pendingStatus) {
        return one(ReprintReceipt.class, "SELECT * FROM `ReprintReceipt` WHERE isReprintReceipt = ? ORDER BY id DESC LIMIT 1", pendingStatus);
    }

    @Override
    public List<Transaction> findPendingTransaction(boolean pendingsts) {
        return list(Transaction.class, "SELECT * FROM `Transaction` WHERE isTransactionUploaded = ? ORDER BY id", pendingsts);
    }

    @Override
    public List<Transaction> findPendingTransactionDisc(boolean pendingsts) {
        return list(Transaction.class, "SELECT * FROM `Transaction` WHERE isTransactionUploaded = ? ORDER BY id DESC", pendingsts);
    }

    @Override
    public List<WalletTransaction> findPendingWalletTransaction(boolean pendingsts) {
        return list(WalletTransaction.class, "SELECT * FROM `WalletTransaction` WHERE isTransactionUploaded = ? ORDER BY id", pendingsts);
    }

    @Override
    public List<WalletTransaction> findPendingWalletTransactionDisc(boolean pendingsts) {
        return list(WalletTransaction.class, "SELECT * FROM `WalletTransaction` WHERE isTransactionUploaded = ? ORDER BY id DESC", pendingsts);
    }

    @Override
    public PreSaleTicket findPreSaleTicket(String ticketId) {
        return one(PreSaleTicket.class, "SELECT * FROM `PreSaleTicket` WHERE transactionId = ? LIMIT 1", ticketId);
    }

    @Override
    public SendPaymentLink findSentLinkTransaction(String invoiceNo) {
        return one(SendPaymentLink.class, "SELECT * FROM `SendPaymentLink` WHERE invoiceNumber = ? LIMIT 1", invoiceNo);
    }

    @Override
    public List<Transaction> findTransaction(String txnId) {
        return list(Transaction.class, "SELECT * FROM `Transaction` WHERE txnId = ?", txnId);
    }

    @Override
    public Transaction findTransactionByInvoice(String invoice) {
        return one(Transaction.class, "SELECT * FROM `Transaction` WHERE invoice = ? ORDER BY id DESC LIMIT 1", invoice);
    }

    @Override
    public Transaction findTransactionByPendingTxnId(String invoice, boolean pendingTxn) {
        return one(Transaction.class, "SELECT * FROM `Transaction` WHERE txnId = ? AND isTransactionUploaded = ? LIMIT 1", invoice, pendingTxn);
    }

    @Override
    public Transaction findTransactionByPendingsts(boolean pendingsts) {
        return one(Transaction.class, "SELECT * FROM `Transaction` WHERE isTransactionUploaded = ? ORDER BY id LIMIT 1", pendingsts);
    }

    @Override
    public Transaction findTransactionByRRN(String rrnNum) {
        return one(Transaction.class, "SELECT * FROM `Transaction` WHERE rrnCode = ? ORDER BY id DESC LIMIT 1", rrnNum);
    }

    @Override
    public Transaction findTransactionByTxnId(String txnId) {
        return one(Transaction.class, "SELECT * FROM `Transaction` WHERE txnId = ? ORDER BY id DESC LIMIT 1", txnId);
    }

    @Override
    public List<Transaction> findTransactionCard(String cardNo) {
        return list(Transaction.class, "SELECT * FROM `Transaction` WHERE cardMaskPan = ? OR cardno = ?", cardNo, cardNo);
    }

    @Override
    public WalletTransaction findTxnBasedOnPendingTxnNo(String pendingTxnNo, boolean pendingsts) {
        return one(WalletTransaction.class, "SELECT * FROM `WalletTransaction` WHERE walletTransactionNumber = ? AND isTransactionUploaded = ? LIMIT 1", pendingTxnNo, pendingsts);
    }

    @Override
    public WalletTransaction findTxnBasedOnTxnNo(String txnNo) {
        return one(WalletTransaction.class, "SELECT * FROM `WalletTransaction` WHERE walletTransactionNumber = ? LIMIT 1", txnNo);
    }

    @Override
    public WalletTransaction findWalletTransactionByTxnId(int txnId) {
        return one(WalletTransaction.class, "SELECT * FROM `WalletTransaction` WHERE id = ?", txnId);
    }

    @Override
    public APNData getAPNData() {
        return one(APNData.class, "SELECT * FROM `APNData` LIMIT 1");
    }

    @Override
    public int getAPNDataCount() {
        return intOf("SELECT COUNT(*) FROM `APNData`");
    }

    @Override
    public List<AidTable> getAllAidTable() {
        return list(AidTable.class, "SELECT * FROM `AidTable`");
    }

    @Override
    public List<AppTrack> getAllAppTrackLogs() {
        return list(AppTrack.class, "SELECT * FROM `AppTrack` ORDER BY id");
    }

    @Override
    public List<Transaction> getAllNonVoidGiftTxn() {
        return list(Transaction.class, "SELECT * FROM `Transaction` WHERE isGift = 1 AND isVoided = 0");
    }

    @Override
    public List<Transaction> getAllNonVoidLoyaltyTxn() {
        return list(Transaction.class, "SELECT * FROM `Transaction` WHERE isGift = 2 AND isVoided = 0");
    }

    @Override
    public List<PreSaleTicket> getAllPreSaleTickets() {
        return list(PreSaleTicket.class, "SELECT * FROM `PreSaleTicket` ORDER BY id DESC");
    }

    @Override
    public List<SendPaymentLink> getAllSendPaymentLinks() {
        return list(SendPaymentLink.class, "SELECT * FROM `SendPaymentLink` ORDER BY id DESC");
    }

    @Override
    public List<WalletTransaction> getAllSuccessWalletTransactions() {
        return list(WalletTransaction.class, "SELECT * FROM `WalletTransaction` WHERE responseCode = '00'");
    }

    @Override
    public List<Transaction> getAllTransactions() {
        return list(Transaction.class, "SELECT * FROM `Transaction` ORDER BY id DESC");
    }

    @Override
    public List<Transaction> getAllTxnAndWithoutGiftTxn() {
        return list(Transaction.class, "SELECT * FROM `Transaction` WHERE isGift = 0 ORDER BY id DESC");
    }

    @Override
    public List<WalletTransaction> getAllWalletPendingTransactions(boolean pendingsts) {
        return list(WalletTransaction.class, "SELECT * FROM `WalletTransaction` WHERE isTransactionUploaded = ?", pendingsts);
    }

    @Override
    public List<WalletTransaction> getAllWalletTransactions() {
        return list(WalletTransaction.class, "SELECT * FROM `WalletTransaction` ORDER BY id DESC");
    }

    @Override
    public double getAmountByTxnType(String txnType) {
        return doubleOf("SELECT IFNULL(SUM(CAST(sumAmount AS REAL)), 0) FROM `Transaction` WHERE transactionType = ? AND isVoided = 0", txnType);
    }

    @Override
    public AsosLogs getAsosLog() {
        return one(AsosLogs.class, "SELECT * FROM `AsosLogs` ORDER BY id DESC LIMIT 1");
    }

    @Override
    public AutoSettlementInfo getAutoSettlement() {
        return one(AutoSettlementInfo.class, "SELECT * FROM `AutoSettlementInfo` ORDER BY id DESC LIMIT 1");
    }

    @Override
    public int getAutoSettlementInfoCount() {
        return intOf("SELECT COUNT(*) FROM `AutoSettlementInfo`");
    }

    @Override
    public int getBatchCount() {
        return intOf("SELECT COUNT(*) FROM `Transaction` WHERE isVoided = 0");
    }

    @Override
    public BatchNumber getBatchNumber() {
        return one(BatchNumber.class, "SELECT * FROM `BatchNumber` ORDER BY id DESC LIMIT 1");
    }

    @Override
    public int getBatchNumberCount() {
        return intOf("SELECT COUNT(*) FROM `BatchNumber`");
    }

    @Override
    public double getBatchTotalFee() {
        return doubleOf("SELECT IFNULL(SUM(CAST(feeAmount AS REAL)), 0) FROM `Transaction` WHERE isVoided = 0");
    }

    @Override
    public double getBatchTotalSpecificFeeType(String feeType) {
        return doubleOf("SELECT IFNULL(SUM(CAST(feeAmount AS REAL)), 0) FROM `Transaction` WHERE feeType = ? AND isVoided = 0", feeType);
    }

    @Override
    public double getBatchTotalTip() {
        return doubleOf("SELECT IFNULL(SUM(CAST(tipAmount AS REAL)), 0) FROM `Transaction` WHERE isVoided = 0");
    }

    @Override
    public int getCountByTxnType(String txnType) {
        return intOf("SELECT COUNT(*) FROM `Transaction` WHERE transactionType = ? AND isVoided = 0", txnType);
    }

    @Override
    public DeviceDetails getDeviceDetails() {
        return one(DeviceDetails.class, "SELECT * FROM `DeviceDetails` LIMIT 1");
    }

    @Override
    public int getDeviceDetailsRowCount() {
        return intOf("SELECT COUNT(*) FROM `DeviceDetails`");
    }

    @Override
    public DeviceProfile getDeviceProfile() {
        return one(DeviceProfile.class, "SELECT * FROM `DeviceProfile` LIMIT 1");
    }

    @Override
    public int getDeviceProfileCount() {
        return intOf("SELECT COUNT(*) FROM `DeviceProfile`");
    }

    @Override
    public Fee getFee() {
        return one(Fee.class, "SELECT * FROM `Fee` LIMIT 1");
    }

    @Override
    public int getFeeCount() {
        return intOf("SELECT COUNT(*) FROM `Fee`");
    }

    @Override
    public SyncDateTime getHeartBeatTime() {
        return one(SyncDateTime.class, "SELECT * FROM `SyncDateTime` ORDER BY id DESC LIMIT 1");
    }

    @Override
    public HostConfig getHostConfig() {
        return one(HostConfig.class, "SELECT * FROM `HostConfig` LIMIT 1");
    }

    @Override
    public int getHostConfigCount() {
        return intOf("SELECT COUNT(*) FROM `HostConfig`");
    }

    @Override
    public int getHostConfigRowCount() {
        return intOf("SELECT COUNT(*) FROM `HostConfig`");
    }

    @Override
    public int getIdBySpinRefId(String spinRefId) {
        return intOf("SELECT IFNULL(MAX(id), 0) FROM `Transaction` WHERE spinRefId = ?", spinRefId);
    }

    @Override
    public int getIdByTxnId(String txnId) {
        return intOf("SELECT IFNULL(MAX(id), 0) FROM `Transaction` WHERE txnId = ?", txnId);
    }

    @Override
    public Integration getIntegData() {
        return one(Integration.class, "SELECT * FROM `Integration` LIMIT 1");
    }

    @Override
    public int getIntegDataCount() {
        return intOf("SELECT COUNT(*) FROM `Integration`");
    }

    @Override
    public LastTxnTable getLastTxnByRRN(String refNum) {
        return one(LastTxnTable.class, "SELECT * FROM `LastTxnTable` WHERE rrnCode = ? ORDER BY id DESC LIMIT 1", refNum);
    }

    @Override
    public int getMaxTxnId() {
        return intOf("SELECT IFNULL(MAX(id), 0) FROM `Transaction`");
    }

    @Override
    public int getMiscCount() {
        return intOf("SELECT COUNT(*) FROM `Misc`");
    }

    @Override
    public Misc getMiscInfo() {
        return one(Misc.class, "SELECT * FROM `Misc` LIMIT 1");
    }

    @Override
    public MyPreference getMyPreference() {
        return one(MyPreference.class, "SELECT * FROM `MyPreference` LIMIT 1");
    }

    @Override
    public int getMyPreferenceRowCount() {
        return intOf("SELECT COUNT(*) FROM `MyPreference`");
    }

    @Override
    public ParamInfo getParamInfo() {
        return one(ParamInfo.class, "SELECT * FROM `ParamInfo` ORDER BY id DESC LIMIT 1");
    }

    @Override
    public List<WalletTransaction> getPendingWalletTxn() {
        return list(WalletTransaction.class, "SELECT * FROM `WalletTransaction` WHERE isTransactionUploaded = 0");
    }

    @Override
    public int getPinPadTxnCount() {
        return intOf("SELECT COUNT(*) FROM `Transaction` WHERE pinPadRefId IS NOT NULL AND pinPadRefId != ''");
    }

    @Override
    public int getPreAuthCount() {
        return intOf("SELECT COUNT(*) FROM `Transaction` WHERE isPreAuthTransaction = 1 AND isVoided = 0");
    }

    @Override
    public double getPreAuthSumAmount() {
        return doubleOf("SELECT IFNULL(SUM(CAST(sumAmount AS REAL)), 0) FROM `Transaction` WHERE isPreAuthTransaction = 1 AND isVoided = 0");
    }

    @Override
    public String getPreAuthTotalAmount(String txnType) {
        return stringOf("SELECT CAST(IFNULL(SUM(CAST(sumAmount AS REAL)), 0) AS TEXT) FROM `Transaction` WHERE transactionType = ? AND isPreAuthTransaction = 1 AND isVoided = 0", txnType);
    }

    @Override
    public Receipt getReceipt() {
        return one(Receipt.class, "SELECT * FROM `Receipt` LIMIT 1");
    }

    @Override
    public int getReceiptCount() {
        return intOf("SELECT COUNT(*) FROM `Receipt`");
    }

    @Override
    public List<ReprintReceipt> getReceiptStatus() {
        return list(ReprintReceipt.class, "SELECT * FROM `ReprintReceipt`");
    }

    @Override
    public double getRefundTotal() {
        return doubleOf("SELECT IFNULL(SUM(CAST(sumAmount AS REAL)), 0) FROM `Transaction` WHERE txnCode = 3 AND isVoided = 0");
    }

    @Override
    public int getReversalCount() {
        return intOf("SELECT COUNT(*) FROM `Reversal`");
    }

    @Override
    public List<Reversal> getReversalTxn() {
        return list(Reversal.class, "SELECT * FROM `Reversal` ORDER BY id");
    }

    @Override
    public double getSaleAndTicketTotal() {
        return doubleOf("SELECT IFNULL(SUM(CAST(sumAmount AS REAL)), 0) FROM `Transaction` WHERE txnCode IN (1, 5) AND isVoided = 0");
    }

    @Override
    public ScreenTimer getScreenTimer() {
        return one(ScreenTimer.class, "SELECT * FROM `ScreenTimer` LIMIT 1");
    }

    @Override
    public int getScreenTimerDataCount() {
        return intOf("SELECT COUNT(*) FROM `ScreenTimer`");
    }

    @Override
    public Settlement getSettlement() {
        return one(Settlement.class, "SELECT * FROM `Settlement` LIMIT 1");
    }

    @Override
    public int getSettlementCount() {
        return intOf("SELECT COUNT(*) FROM `Settlement`");
    }

    @Override
    public int getSosNetworkLogCount(String logId) {
        return intOf("SELECT COUNT(*) FROM `AsosLogs` WHERE eventType = ?", logId);
    }

    @Override
    public String getSpinRefIdByTxnId(String txnId) {
        return stringOf("SELECT spinRefId FROM `Transaction` WHERE txnId = ? LIMIT 1", txnId);
    }

    @Override
    public Transaction getSpinTxn(String spinRefId) {
        return one(Transaction.class, "SELECT * FROM `Transaction` WHERE spinRefId = ? ORDER BY id DESC LIMIT 1", spinRefId);
    }

    @Override
    public Transaction getSpinTxnforTipAdjust(String spinRefId) {
        return one(Transaction.class, "SELECT * FROM `Transaction` WHERE spinRefId = ? AND isVoided = 0 ORDER BY id DESC LIMIT 1", spinRefId);
    }

    @Override
    public TerminalConfig getTerminalConfig() {
        return one(TerminalConfig.class, "SELECT * FROM `TerminalConfig` LIMIT 1");
    }

    @Override
    public Tip getTip() {
        return one(Tip.class, "SELECT * FROM `Tip` LIMIT 1");
    }

    @Override
    public double getTipAdjustByTxnType(String txnType) {
        return doubleOf("SELECT IFNULL(SUM(CAST(adjustedTip AS REAL)), 0) FROM `Transaction` WHERE transactionType = ? AND isVoided = 0", txnType);
    }

    @Override
    public double getTipAdjustedBatchTotal() {
        return doubleOf("SELECT IFNULL(SUM(CAST(adjustedTip AS REAL)), 0) FROM `Transaction` WHERE isVoided = 0");
    }

    @Override
    public int getTipCount() {
        return intOf("SELECT COUNT(*) FROM `Tip`");
    }

    @Override
    public int getTrancNumCount() {
        return intOf("SELECT COUNT(*) FROM `TrancNum`");
    }

    @Override
    public TrancNum getTrance() {
        return one(TrancNum.class, "SELECT * FROM `TrancNum` ORDER BY id DESC LIMIT 1");
    }

    @Override
    public TransactionInfo getTransactionInfo() {
        return one(TransactionInfo.class, "SELECT * FROM `TransactionInfo` LIMIT 1");
    }

    @Override
    public int getTransactionInfoCount() {
        return intOf("SELECT COUNT(*) FROM `TransactionInfo`");
    }

    @Override
    public List<Transaction> getTransactionsForBatchDetails() {
        return list(Transaction.class, "SELECT * FROM `Transaction` ORDER BY id DESC");
    }

    @Override
    public int getTxnByExtRefId(String extRefId) {
        return intOf("SELECT COUNT(*) FROM `Transaction` WHERE externalRrn = ?", extRefId);
    }

    @Override
    public int getTxnCount() {
        return intOf("SELECT COUNT(*) FROM `Transaction`");
    }

    @Override
    public int getTxnCountInvoice() {
        return intOf("SELECT COUNT(*) FROM `Alltransactioninvoice`");
    }

    @Override
    public List<TxnSendSos> getTxnSendSosAll() {
        return list(TxnSendSos.class, "SELECT * FROM `TxnSendSos` ORDER BY id");
    }

    @Override
    public int getTxnWithSpecifiedSpinRefId(String spinRefId) {
        return intOf("SELECT COUNT(*) FROM `Transaction` WHERE spinRefId = ?", spinRefId);
    }

    @Override
    public UserSdk getUserSdk() {
        return one(UserSdk.class, "SELECT * FROM `UserSdk` ORDER BY uid DESC LIMIT 1");
    }

    @Override
    public int getUserSdkCount() {
        return intOf("SELECT COUNT(*) FROM `UserSdk`");
    }

    @Override
    public int getValidatedBatchCount(String merchantId, String terminalId) {
        return intOf("SELECT COUNT(*) FROM `Transaction` WHERE mid = ? AND tid = ?", merchantId, terminalId);
    }

    @Override
    public ValueAdd getValueAdd() {
        return one(ValueAdd.class, "SELECT * FROM `ValueAdd` LIMIT 1");
    }

    @Override
    public int getValueAddCount() {
        return intOf("SELECT COUNT(*) FROM `ValueAdd`");
    }

    @Override
    public double getVoidAmountByTxnType(String txnType) {
        return doubleOf("SELECT IFNULL(SUM(CAST(sumAmount AS REAL)), 0) FROM `Transaction` WHERE transactionType = ? AND isVoided = 1", txnType);
    }

    @Override
    public int getVoidCount() {
        return intOf("SELECT COUNT(*) FROM `Transaction` WHERE isVoided = 1");
    }

    @Override
    public int getVoidCountByTxnType(String txnType) {
        return intOf("SELECT COUNT(*) FROM `Transaction` WHERE transactionType = ? AND isVoided = 1", txnType);
    }

    @Override
    public double getVoidSumAmount() {
        return doubleOf("SELECT IFNULL(SUM(CAST(sumAmount AS REAL)), 0) FROM `Transaction` WHERE isVoided = 1");
    }

    @Override
    public double getVoidTipAdjustTotal() {
        return doubleOf("SELECT IFNULL(SUM(CAST(adjustedTip AS REAL)), 0) FROM `Transaction` WHERE isVoided = 1");
    }

    @Override
    public double getVoidTotal() {
        return doubleOf("SELECT IFNULL(SUM(CAST(sumAmount AS REAL)), 0) FROM `Transaction` WHERE isVoided = 1");
    }

    @Override
    public WizarEmvParam getWizarEmvParam() {
        return one(WizarEmvParam.class, "SELECT * FROM `WizarEmvParam` LIMIT 1");
    }

    @Override
    public void insertAPNData(APNData apnData) {
        insert(apnData);
    }

    @Override
    public void insertAid(AidTable aidTable) {
        insert(aidTable);
    }

    @Override
    public long[] insertAidList(List<AidTable> lst) {
        return insertEach(lst);
    }

    @Override
    public long[] insertAll(List<Transaction> transactions) {
        return insertEach(transactions);
    }

    @Override
    public void insertAppTrackLog(AppTrack track) {
        insert(track);
    }

    @Override
    public void insertAsosLog(AsosLogs asosLogs) {
        insert(asosLogs);
    }

    @Override
    public void insertAutoSettlementInfo(AutoSettlementInfo autoSettlementInfo) {
        insert(autoSettlementInfo);
    }

    @Override
    public void insertBatchNumber(BatchNumber batchNumber) {
        insert(batchNumber);
    }

    @Override
    public void insertDeviceDetails(DeviceDetails deviceDetails) {
        insert(deviceDetails);
    }

    @Override
    public void insertDeviceProfile(DeviceProfile deviceProfile) {
        insert(deviceProfile);
    }

    @Override
    public void insertFee(Fee fee) {
        insert(fee);
    }

    @Override
    public void insertHeartBeatTime(SyncDateTime dateTime) {
        insert(dateTime);
    }

    @Override
    public void insertHostConfig(HostConfig hostConfig) {
        insert(hostConfig);
    }

    @Override
    public void insertIntegData(Integration integdata) {
        insert(integdata);
    }

    @Override
    public long insertInvoice(Alltransactioninvoice alltransactioninvoice) {
        return insert(alltransactioninvoice);
    }

    @Override
    public long insertLatestTxn(LastTxnTable lastTxnTable) {
        return insert(lastTxnTable);
    }

    @Override
    public void insertMisc(Misc miscInfo) {
        insert(miscInfo);
    }

    @Override
    public void insertMyPreference(MyPreference myPreference) {
        insert(myPreference);
    }

    @Override
    public void insertParamString(ParamInfo paramInfo) {
        insert(paramInfo);
    }

    @Override
    public void insertPreSaleTicket(PreSaleTicket saleTicket) {
        insert(saleTicket);
    }

    @Override
    public void insertReceipt(Receipt receipt) {
        insert(receipt);
    }

    @Override
    public void insertReceipt(ReprintReceipt reprintReceipt) {
        insert(reprintReceipt);
    }

    @Override
    public long insertReversal(Reversal reversal) {
        return insert(reversal);
    }

    @Override
    public void insertScreenTimerData(ScreenTimer screenTimer) {
        insert(screenTimer);
    }

    @Override
    public void insertSettlement(Settlement settlement) {
        insert(settlement);
    }

    @Override
    public void insertTerminalConfig(TerminalConfig terminalConfig) {
        insert(terminalConfig);
    }

    @Override
    public void insertTip(Tip tip) {
        insert(tip);
    }

    @Override
    public long insertTranceno(TrancNum traceno) {
        return insert(traceno);
    }

    @Override
    public long insertTransaction(Transaction transaction) {
        return insert(transaction);
    }

    @Override
    public void insertTransactionInfo(TransactionInfo transactionInfo) {
        insert(transactionInfo);
    }

    @Override
    public void insertTxnSendSosAdd(TxnSendSos txnSendSos) {
        insert(txnSendSos);
    }

    @Override
    public void insertUserSDK(UserSdk userSdk) {
        insert(userSdk);
    }

    @Override
    public void insertValueAdd(ValueAdd valueAdd) {
        insert(valueAdd);
    }

    @Override
    public void insertWalletTxn(WalletTransaction walletTransaction) {
        insert(walletTransaction);
    }

    @Override
    public void insertWizarEmvParam(WizarEmvParam wizarEmvParam) {
        insert(wizarEmvParam);
    }

    @Override
    public void insertsendPaymentLink(SendPaymentLink sendPaymentLink) {
        insert(sendPaymentLink);
    }

    @Override
    public List<String> spinRefId() {
        return strings("SELECT spinRefId FROM `Transaction` WHERE spinRefId IS NOT NULL");
    }

    @Override
    public void updateAPNData(APNData apnData) {
        update(apnData);
    }

    @Override
    public void updateAppTrack(AppTrack appTrack) {
        update(appTrack);
    }

    @Override
    public void updateAutoSettlementInfo(AutoSettlementInfo autoSettlementInfo) {
        update(autoSettlementInfo);
    }

    @Override
    public void updateBatchNumber(BatchNumber batchNumber) {
        update(batchNumber);
    }

    @Override
    public void updateDeviceDetails(DeviceDetails deviceDetails) {
        update(deviceDetails);
    }

    @Override
    public void updateDeviceProfile(DeviceProfile deviceProfile) {
        update(deviceProfile);
    }

    @Override
    public void updateHostInfo(HostConfig hostConfig) {
        update(hostConfig);
    }

    @Override
    public void updateMyPreference(MyPreference myPreference) {
        update(myPreference);
    }

    @Override
    public void updatePreSaleTicket(PreSaleTicket ticket) {
        update(ticket);
    }

    @Override
    public void updatePreSaleTickets(List<PreSaleTicket> tickets) {
        for (PreSaleTicket ticket : tickets) {
            update(ticket);
        }
    }

    @Override
    public void updateReversalTxn(Reversal reversal) {
        update(reversal);
    }

    @Override
    public void updateSendPaymentLinks(List<SendPaymentLink> paymentLinkList) {
        for (SendPaymentLink link : paymentLinkList) {
            update(link);
        }
    }

    @Override
    public void updateSentLinkTransaction(SendPaymentLink sendPaymentLink) {
        update(sendPaymentLink);
    }

    @Override
    public void updateTransaction(Transaction transaction) {
        update(transaction);
    }

    @Override
    public void updateTransactionList(List<Transaction> transactions) {
        for (Transaction transaction : transactions) {
            update(transaction);
        }
    }

    @Override
    public void updateTxnData(boolean isVoid, boolean pendingStatus, String txnId, String status) {
        exec("UPDATE `Transaction` SET isVoided = ?, isTransactionUploaded = ?, responseCode = ? WHERE txnId = ?", isVoid, pendingStatus, status, txnId);
    }

    @Override
    public void updateWaletTransaction(WalletTransaction walletTransaction) {
        update(walletTransaction);
    }

    @Override
    public void updateWalletTransaction(WalletTransaction walletTransaction) {
        update(walletTransaction);
    }

    @Override
    public void updateWizarEmvParam(WizarEmvParam wizarEmvParam) {
        update(wizarEmvParam);
    }

    private SupportSQLiteDatabase db() {
        return __db.getOpenHelper().getWritableDatabase();
    }

    private static String table(Object entity) {
        return entity.getClass().getSimpleName();
    }

    private synchronized List<String> columns(String table) {
        List<String> columns = columnCache.get(table);
        if (columns == null) {
            columns = new ArrayList<>();
            try (Cursor cursor = db().query("PRAGMA table_info(`" + table + "`)")) {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                    columns.add(name);
                    if (cursor.getInt(cursor.getColumnIndexOrThrow("pk")) > 0) {
                        keyCache.put(table, name);
                    }
                }
            }
            columnCache.put(table, columns);
        }
        return columns;
    }

    private String key(String table) {
        columns(table);
        return keyCache.get(table);
    }

    /**
     * The field a column is kept in: the field of the same name, else the one whose name matches
     * without case, underscores and spaces, else the field named in COLUMN_FIELDS.
     */
    private static Field field(Class<?> type, String column) {
        if (column == null) {
            return null;
        }
        String wanted = normalized(column);
        String alias = COLUMN_FIELDS.get(column);
        Field match = null;
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                if (f.getName().equals(column)) {
                    f.setAccessible(true);
                    return f;
                }
                if (match == null && (normalized(f.getName()).equals(wanted) || f.getName().equals(alias))) {
                    match = f;
                }
            }
        }
        if (match != null) {
            match.setAccessible(true);
        }
        return match;
    }

    private static String normalized(String name) {
        return name.replace("_", "").replace(" ", "").toLowerCase(Locale.ROOT);
    }

    private ContentValues values(Object entity, boolean withKey) {
        String table = table(entity);
        String key = key(table);
        ContentValues values = new ContentValues();
        try {
            for (String column : columns(table)) {
                Field f = field(entity.getClass(), column);
                if (f == null) {
                    continue;
                }
                Object value = f.get(entity);
                if (column.equals(key) && (!withKey || (value instanceof Number && ((Number) value).longValue() == 0))) {
                    continue;
                }
                // quoted: some columns have spaces in their names
                String name = "`" + column + "`";
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof String) {
                    values.put(name, (String) value);
                } else if (value instanceof Boolean) {
                    values.put(name, (Boolean) value ? 1 : 0);
                } else if (value instanceof Integer || value instanceof Long || value instanceof Short) {
                    values.put(name, ((Number) value).longValue());
                } else if (value instanceof Double || value instanceof Float) {
                    values.put(name, ((Number) value).doubleValue());
                } else {
                    values.put(name, gson.toJson(value));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private long insert(Object entity) {
        String table = table(entity);
        long rowId = db().insert("`" + table + "`", SQLiteDatabase.CONFLICT_REPLACE, values(entity, true));
        Field keyField = field(entity.getClass(), key(table));
        try {
            if (keyField != null && rowId > 0) {
                if (keyField.getType() == int.class) {
                    keyField.setInt(entity, (int) rowId);
                } else if (keyField.getType() == long.class) {
                    keyField.setLong(entity, rowId);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return rowId;
    }

    private long[] insertEach(List<?> entities) {
        long[] ids = new long[entities.size()];
        db().beginTransaction();
        try {
            for (int i = 0; i < ids.length; i++) {
                ids[i] = insert(entities.get(i));
            }
            db().setTransactionSuccessful();
        } finally {
            db().endTransaction();
        }
        return ids;
    }

    private int update(Object entity) {
        String table = table(entity);
        String key = key(table);
        Object id = keyValue(entity, key);
        return db().update("`" + table + "`", SQLiteDatabase.CONFLICT_REPLACE, values(entity, false), "`" + key + "` = ?", new Object[]{id});
    }

    private int delete(Object entity) {
        String table = table(entity);
        String key = key(table);
        return db().delete("`" + table + "`", "`" + key + "` = ?", new Object[]{keyValue(entity, key)});
    }

    private Object keyValue(Object entity, String key) {
        try {
            return field(entity.getClass(), key).get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private int exec(String sql, Object... args) {
        SupportSQLiteStatement statement = db().compileStatement(sql);
        for (int i = 0; i < args.length; i++) {
            bind(statement, i + 1, args[i]);
        }
        return statement.executeUpdateDelete();
    }

    private static void bind(SupportSQLiteStatement statement, int index, Object arg) {
        if (arg == null) {
            statement.bindNull(index);
        } else if (arg instanceof Boolean) {
            statement.bindLong(index, (Boolean) arg ? 1 : 0);
        } else if (arg instanceof Number) {
            statement.bindLong(index, ((Number) arg).longValue());
        } else {
            statement.bindString(index, arg.toString());
        }
    }

    private Cursor query(String sql, Object... args) {
        Object[] bound = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            bound[i] = args[i] instanceof Boolean ? ((Boolean) args[i] ? 1 : 0) : args[i];
        }
        return db().query(new SimpleSQLiteQuery(sql, bound));
    }

    private <T> List<T> list(Class<T> type, String sql, Object... args) {
        List<T> rows = new ArrayList<>();
        try (Cursor cursor = query(sql, args)) {
            while (cursor.moveToNext()) {
                rows.add(read(type, cursor));
            }
        }
        return rows;
    }

    private <T> T one(Class<T> type, String sql, Object... args) {
        List<T> rows = list(type, sql, args);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private int intOf(String sql, Object... args) {
        try (Cursor cursor = query(sql, args)) {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getInt(0) : 0;
        }
    }

    private double doubleOf(String sql, Object... args) {
        try (Cursor cursor = query(sql, args)) {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getDouble(0) : 0;
        }
    }

    private String stringOf(String sql, Object... args) {
        try (Cursor cursor = query(sql, args)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    private List<String> strings(String sql, Object... args) {
        List<String> values = new ArrayList<>();
        try (Cursor cursor = query(sql, args)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        }
        return values;
    }

    private <T> T read(Class<T> type, Cursor cursor) {
        try {
            T entity = instance(type);
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                Field f = field(type, cursor.getColumnName(i));
                if (f == null || cursor.isNull(i)) {
                    continue;
                }
                Class<?> t = f.getType();
                if (t == String.class) {
                    f.set(entity, cursor.getString(i));
                } else if (t == int.class || t == Integer.class) {
                    f.set(entity, cursor.getInt(i));
                } else if (t == long.class || t == Long.class) {
                    f.set(entity, cursor.getLong(i));
                } else if (t == double.class || t == Double.class) {
                    f.set(entity, cursor.getDouble(i));
                } else if (t == float.class || t == Float.class) {
                    f.set(entity, cursor.getFloat(i));
                } else if (t == boolean.class || t == Boolean.class) {
                    f.set(entity, cursor.getInt(i) != 0);
                } else {
                    f.set(entity, gson.fromJson(cursor.getString(i), f.getGenericType()));
                }
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A new entity through its no-argument constructor, or else its first constructor given
     * default values; the fields are then filled from the row.
     */
    @SuppressWarnings("unchecked")
    private static <T> T instance(Class<T> type) throws ReflectiveOperationException {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (NoSuchMethodException e) {
            Constructor<?> constructor = type.getDeclaredConstructors()[0];
            constructor.setAccessible(true);
            Class<?>[] types = constructor.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                if (types[i] == boolean.class) {
                    args[i] = false;
                } else if (types[i].isPrimitive()) {
                    args[i] = types[i] == long.class ? 0L : types[i] == double.class ? 0d : types[i] == float.class ? 0f : 0;
                }
            }
            return (T) constructor.newInstance(args);
        }
    }
}
