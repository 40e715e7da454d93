/*
 * Declares the data-access surface that AppDatabase.dao() returns: deletes, lookups, counts, sums,
 * inserts and updates over transaction, wallet, configuration, log and ticket records. Every
 * method is synchronous and returns its value directly. The builder in AppDatabase does not allow
 * main-thread queries, so Room rejects calls made on the UI thread, and callers need a worker such
 * as the thread BackgroundDBTask starts. Many single-row records come as a getter paired with an
 * int count, so callers can test for a row before reading or replacing it.
 */
package com.bellera.app.top.utility.local_db;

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

public interface DAO {
    /**
     * Takes the batch number as a String, not as a BatchNumber object like the one getBatchNumber
     * returns.
     */
    void clearBatchBasedOnBatchNumber(String batchNumber);

    /**
     * Each deleteAll method takes no key and returns void, so the call alone cannot tell a caller
     * whether any rows were removed.
     */
    void deleteAllAPNData();

    void deleteAllAidTable();

    void deleteAllDeviceProfile();

    void deleteAllFee();

    void deleteAllHostConfig();

    void deleteAllReceipt();

    void deleteAllSettlement();

    void deleteAllTerminalConfig();

    void deleteAllTip();

    void deleteAllTransactionInfo();

    void deleteAllTxn();

    void deleteAllUserSdk();

    /**
     * Removal by int id returns void, while the log-id variant below returns an int.
     */
    void deleteAppTrack(int id);

    int deleteAppTrackBasedOnLogId(String logId);

    void deleteAppTrackWithStatus(int id);

    /**
     * Overloads the one-int version above; a call with a single int always binds to that version,
     * so the status filter applies only when a log id is also passed.
     */
    void deleteAppTrackWithStatus(int status, String logId);

    void deleteAutoSettlementInfo();

    void deleteBatchNumber();

    void deleteHeartBeatTime();

    void deleteIntegData();

    void deleteInvoice();

    /**
     * Like deleteReversal, deleteReversalTxn and deleteTraceno, this delete returns an int instead
     * of void.
     */
    int deleteLatestTxn();

    void deleteMiscInfo();

    void deleteMyPref();

    void deleteParamInfo();

    void deletePreSaleTickets();

    void deleteReceipt();

    int deleteReversal(int id);

    int deleteReversalTxn();

    void deleteScreenTimerData();

    void deleteSettlementTxn();

    void deleteSosLog();

    void deleteSosNetworkLog(String logId);

    void deleteSpinTxn(String spinRefId);

    int deleteTraceno();

    /**
     * Takes the whole Transaction rather than a key, so the caller must first load or build the
     * entity it wants removed.
     */
    void deleteTransaction(Transaction transaction);

    /**
     * TxnSendSos records are read with getTxnSendSosAll and added with insertTxnSendSosAdd; they
     * are removed either one at a time by txnId here or all at once below.
     */
    void deleteTxnSendSos(String txnId);

    void deleteTxnSendSosAll();

    void deleteValueAdd();

    void deleteWalletTxns();

    List<Transaction> fetchCardNo(String cardNo);

    /**
     * Overloaded: with an invoice String it returns a single String, and with no argument it
     * returns a List of String.
     */
    String fetchInvoiceNumber(String invoice);

    List<String> fetchInvoiceNumber();

    Transaction fetchLastSuccessGiftTxn();

    Transaction fetchLastSuccessLoyaltyTxn();

    Transaction fetchLastSuccessTxn();

    WalletTransaction fetchLastSuccessWalletTxn();

    /**
     * Returns a primitive int, so a query with no matching row reaches the caller as 0 rather than
     * null; the same holds for the other int counts and lookups here.
     */
    int fetchLastTraceNum();

    Transaction fetchLastTxn();

    Transaction fetchLastTxnBatchNumber();

    Transaction fetchLastTxnByDateTime(String dateTime);

    LastTxnTable fetchLatestTxn();

    List<PreSaleTicket> fetchSpecifiedTagList(String tag);

    String fetchSpinRefId(String txnId);

    List<WalletTransaction> fetchWalletNameBasedTxn(String walletName);

    AppTrack findAppTrackBasedOnEvent(String event);

    AppTrack findAppTrackBasedOnId(int id);

    AppTrack findAppTrackBasedOnLogId(String logId);

    AutoSettlementInfo findAutoSettlementInfo(int id);

    DeviceDetails findDeviceDetailsBasedBuildNo(String buildNo);

    AppTrack findLastInsertedAppTrack();

    List<Transaction> findPREAUTHTransaction(String cardNo);

    /**
     * Returns a ReprintReceipt, a type from the UI layer package, selected by a boolean pending
     * flag.
     */
    ReprintReceipt findPendingReceiptStatus(boolean pendingStatus);

    /**
     * Shares its signature with findPendingTransactionDisc below: both take the same boolean and
     * return a Transaction list, so only the method name tells them apart.
     */
    List<Transaction> findPendingTransaction(boolean pendingsts);

    List<Transaction> findPendingTransactionDisc(boolean pendingsts);

    List<WalletTransaction> findPendingWalletTransaction(boolean pendingsts);

    List<WalletTransaction> findPendingWalletTransactionDisc(boolean pendingsts);

    PreSaleTicket findPreSaleTicket(String ticketId);

    SendPaymentLink findSentLinkTransaction(String invoiceNo);

    List<Transaction> findTransaction(String txnId);

    Transaction findTransactionByInvoice(String invoice);

    Transaction findTransactionByPendingTxnId(String invoice, boolean pendingTxn);

    Transaction findTransactionByPendingsts(boolean pendingsts);

    Transaction findTransactionByRRN(String rrnNum);

    Transaction findTransactionByTxnId(String txnId);

    List<Transaction> findTransactionCard(String cardNo);

    WalletTransaction findTxnBasedOnPendingTxnNo(String pendingTxnNo, boolean pendingsts);

    WalletTransaction findTxnBasedOnTxnNo(String txnNo);

    /**
     * Takes the transaction id as an int, whereas Transaction lookups such as
     * findTransactionByTxnId take it as a String.
     */
    WalletTransaction findWalletTransactionByTxnId(int txnId);

    /**
     * Object getters like this one come back null when the table holds no row, while the paired
     * count method always yields a number; checking getAPNDataCount first avoids handling the
     * null.
     */
    APNData getAPNData();

    int getAPNDataCount();

    List<AidTable> getAllAidTable();

    List<AppTrack> getAllAppTrackLogs();

    List<Transaction> getAllNonVoidGiftTxn();

    List<Transaction> getAllNonVoidLoyaltyTxn();

    List<PreSaleTicket> getAllPreSaleTickets();

    List<SendPaymentLink> getAllSendPaymentLinks();

    List<WalletTransaction> getAllSuccessWalletTransactions();

    List<Transaction> getAllTransactions();

    List<Transaction> getAllTxnAndWithoutGiftTxn();

    List<WalletTransaction> getAllWalletPendingTransactions(boolean pendingsts);

    List<WalletTransaction> getAllWalletTransactions();

    /**
     * Sums come back as a primitive double, so callers never receive null, even when nothing
     * matches the transaction type.
     */
    double getAmountByTxnType(String txnType);

    AsosLogs getAsosLog();

    AutoSettlementInfo getAutoSettlement();

    int getAutoSettlementInfoCount();

    int getBatchCount();

    BatchNumber getBatchNumber();

    int getBatchNumberCount();

    double getBatchTotalFee();

    double getBatchTotalSpecificFeeType(String feeType);

    double getBatchTotalTip();

    int getCountByTxnType(String txnType);

    DeviceDetails getDeviceDetails();

    int getDeviceDetailsRowCount();

    DeviceProfile getDeviceProfile();

    int getDeviceProfileCount();

    Fee getFee();

    int getFeeCount();

    SyncDateTime getHeartBeatTime();

    HostConfig getHostConfig();

    int getHostConfigCount();

    int getHostConfigRowCount();

    int getIdBySpinRefId(String spinRefId);

    int getIdByTxnId(String txnId);

    Integration getIntegData();

    int getIntegDataCount();

    LastTxnTable getLastTxnByRRN(String refNum);

    int getMaxTxnId();

    int getMiscCount();

    Misc getMiscInfo();

    MyPreference getMyPreference();

    int getMyPreferenceRowCount();

    ParamInfo getParamInfo();

    List<WalletTransaction> getPendingWalletTxn();

    int getPinPadTxnCount();

    int getPreAuthCount();

    double getPreAuthSumAmount();

    /**
     * Unlike the double totals around it, this pre-auth total comes back as a String, so callers
     * must parse it before doing arithmetic.
     */
    String getPreAuthTotalAmount(String txnType);

    Receipt getReceipt();

    int getReceiptCount();

    List<ReprintReceipt> getReceiptStatus();

    double getRefundTotal();

    int getReversalCount();

    List<Reversal> getReversalTxn();

    double getSaleAndTicketTotal();

    ScreenTimer getScreenTimer();

    int getScreenTimerDataCount();

    Settlement getSettlement();

    int getSettlementCount();

    int getSosNetworkLogCount(String logId);

    String getSpinRefIdByTxnId(String txnId);

    Transaction getSpinTxn(String spinRefId);

    Transaction getSpinTxnforTipAdjust(String spinRefId);

    TerminalConfig getTerminalConfig();

    Tip getTip();

    double getTipAdjustByTxnType(String txnType);

    double getTipAdjustedBatchTotal();

    int getTipCount();

    int getTrancNumCount();

    TrancNum getTrance();

    TransactionInfo getTransactionInfo();

    int getTransactionInfoCount();

    List<Transaction> getTransactionsForBatchDetails();

    int getTxnByExtRefId(String extRefId);

    int getTxnCount();

    int getTxnCountInvoice();

    List<TxnSendSos> getTxnSendSosAll();

    int getTxnWithSpecifiedSpinRefId(String spinRefId);

    UserSdk getUserSdk();

    int getUserSdkCount();

    /**
     * Takes a merchant id and a terminal id, both Strings, so passing them in the wrong order
     * still compiles.
     */
    int getValidatedBatchCount(String merchantId, String terminalId);

    ValueAdd getValueAdd();

    int getValueAddCount();

    double getVoidAmountByTxnType(String txnType);

    int getVoidCount();

    int getVoidCountByTxnType(String txnType);

    double getVoidSumAmount();

    double getVoidTipAdjustTotal();

    double getVoidTotal();

    WizarEmvParam getWizarEmvParam();

    void insertAPNData(APNData apnData);

    void insertAid(AidTable aidTable);

    /**
     * Both list inserts return a long array rather than void, and each handles the whole list in
     * one call.
     */
    long[] insertAidList(List<AidTable> lst);

    long[] insertAll(List<Transaction> transactions);

    void insertAppTrackLog(AppTrack track);

    void insertAsosLog(AsosLogs asosLogs);

    void insertAutoSettlementInfo(AutoSettlementInfo autoSettlementInfo);

    void insertBatchNumber(BatchNumber batchNumber);

    void insertDeviceDetails(DeviceDetails deviceDetails);

    void insertDeviceProfile(DeviceProfile deviceProfile);

    void insertFee(Fee fee);

    void insertHeartBeatTime(SyncDateTime dateTime);

    void insertHostConfig(HostConfig hostConfig);

    void insertIntegData(Integration integdata);

    /**
     * Like insertLatestTxn, insertReversal, insertTranceno and insertTransaction, this
     * single-entity insert returns a long rather than void.
     */
    long insertInvoice(Alltransactioninvoice alltransactioninvoice);

    long insertLatestTxn(LastTxnTable lastTxnTable);

    void insertMisc(Misc miscInfo);

    void insertMyPreference(MyPreference myPreference);

    void insertParamString(ParamInfo paramInfo);

    void insertPreSaleTicket(PreSaleTicket saleTicket);

    void insertReceipt(Receipt receipt);

    /**
     * Overloads insertReceipt by argument type, Receipt or ReprintReceipt. The overload is chosen
     * at compile time from the static type, and a bare null argument does not compile because it
     * matches both.
     */
    void insertReceipt(ReprintReceipt reprintReceipt);

    long insertReversal(Reversal reversal);

    void insertScreenTimerData(ScreenTimer screenTimer);

    void insertSettlement(Settlement settlement);

    void insertTerminalConfig(TerminalConfig terminalConfig);

    void insertTip(Tip tip);

    long insertTranceno(TrancNum traceno);

    long insertTransaction(Transaction transaction);

    void insertTransactionInfo(TransactionInfo transactionInfo);

    void insertTxnSendSosAdd(TxnSendSos txnSendSos);

    void insertUserSDK(UserSdk userSdk);

    void insertValueAdd(ValueAdd valueAdd);

    void insertWalletTxn(WalletTransaction walletTransaction);

    void insertWizarEmvParam(WizarEmvParam wizarEmvParam);

    void insertsendPaymentLink(SendPaymentLink sendPaymentLink);

    List<String> spinRefId();

    void updateAPNData(APNData apnData);

    void updateAppTrack(AppTrack appTrack);

    void updateAutoSettlementInfo(AutoSettlementInfo autoSettlementInfo);

    void updateBatchNumber(BatchNumber batchNumber);

    void updateDeviceDetails(DeviceDetails deviceDetails);

    void updateDeviceProfile(DeviceProfile deviceProfile);

    void updateHostInfo(HostConfig hostConfig);

    void updateMyPreference(MyPreference myPreference);

    void updatePreSaleTicket(PreSaleTicket ticket);

    /**
     * List form of updatePreSaleTicket that covers many tickets in a single call.
     */
    void updatePreSaleTickets(List<PreSaleTicket> tickets);

    void updateReversalTxn(Reversal reversal);

    void updateSendPaymentLinks(List<SendPaymentLink> paymentLinkList);

    void updateSentLinkTransaction(SendPaymentLink sendPaymentLink);

    void updateTransaction(Transaction transaction);

    void updateTransactionList(List<Transaction> transactions);

    /**
     * Updates a transaction by txnId without loading the entity. The two booleans sit next to each
     * other, and so do the two Strings, so swapping isVoid with pendingStatus, or txnId with
     * status, still compiles.
     */
    void updateTxnData(boolean isVoid, boolean pendingStatus, String txnId, String status);

    /**
     * This method and updateWalletTransaction below are separate methods that both take a single
     * WalletTransaction and return void.
     */
    void updateWaletTransaction(WalletTransaction walletTransaction);

    void updateWalletTransaction(WalletTransaction walletTransaction);

    void updateWizarEmvParam(WizarEmvParam wizarEmvParam);
}
