package com.bellera.app.top.uilayer.cardpresent;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import androidx.appcompat.widget.AppCompatImageView;
import com.pelriren.softpos.results.SoftPosError;
import com.bellera.app.top.business.BLTransaction;
import com.bellera.app.top.business.check_bacth.CheckBatchNumber;
import com.bellera.app.top.business.models.BatchNumber;
import com.bellera.app.top.business.models.Transaction;
import com.bellera.app.top.business.models.WalletTransaction;
import com.bellera.app.top.business.models.qr_code.StatusData;
import com.bellera.app.top.device.internet_service.ConnectivityListener;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOut;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOutCallback;
import com.bellera.app.top.device.tap_on_phone.detect_tap.CardTapManager;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.breakup.BreakUpManager;
import com.bellera.app.top.uilayer.cardentry.CardEntryManager;
import com.bellera.app.top.uilayer.custom_view.txn_options.TxnBtnOptions;
import com.bellera.app.top.uilayer.custom_view.txn_options.fragments.OptionsFragment;
import com.bellera.app.top.uilayer.custom_view.txn_options.interfaces.BtnClickListener;
import com.bellera.app.top.uilayer.custom_view.txn_options.model.BtnOptions;
import com.bellera.app.top.uilayer.fee.FeeManager;
import com.bellera.app.top.uilayer.sense_pass.UIVoidWalletScreen;
import com.bellera.app.top.uilayer.tracking.TrackingManager;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class UICardPresentScreen extends BaseActivity implements ScreenTimeOutCallback, BtnClickListener {

    private Context context;

    /**
     * Static, so both log buffers are shared by every instance and persist across recreation until
     * clearLogs() runs.
     */
    public static  StringBuilder logCatList = new StringBuilder();
    public static  StringBuilder txnFlowLogList = new StringBuilder();

    private AppCompatImageView closeImageView;
    private CommonAppPreference preference;
    private DAO dao;
    private BatchNumber batchNumber = null;
    private ScreenTimeOutCallback screenTimeOutCallback = null;

    private ScreenTimeOut screenTimeOut = null;

    private CardPresentUiStateViewModel cardPresentUiStateViewModel;
    private AppDatabase database;
    private FeeManager feeManager;
    private TxnBtnOptions txnBtnOptions = null;
    private String transactionTitle = "";
    private long txnStartTime = 0L;
    private long txnEndTime = 0L;
    int txnCount = 0;

    /**
     * Saves a QR-code result as a local Transaction on a new single-thread executor.
     * moveToSignScreen() runs on the caller's thread right after the task is submitted, so the
     * sign screen can open before the row is written.
     */
    private void insertTransactionForQRCode(StatusData statusData) {
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                statusData.getResponseCode();
                String transMessage = statusData.getResponseMessage();
                String transactionReferenceId = statusData.getTransactionReferenceId();
                String transactionId = statusData.getTransactionId();
                String invoiceNumber = statusData.getTransactionNumber();
                statusData.getTransactionType();
                String inputBatchNumber = statusData.getBatchNumber();
                String cardType = statusData.getCardType();
                String cardMaskPan = statusData.getCardLast4Digit();
                String approvalCode = statusData.getResponseApprovalCode();
                String rrnNumber = statusData.getRRN();


                double totalAmountD = Utils.getDoubleValue(statusData.getTotalAmount());
                // Amounts in StatusData are divided by 100 before formatting, so a total of "1250"
                // becomes 12.5 and is then passed to prepareDisplayAmount.
                totalAmountD = totalAmountD / 100;
                String total = BreakUpManager.getInstance().prepareDisplayAmount(totalAmountD);


                double actualAmountD = Utils.getDoubleValue(statusData.getAmount());
                actualAmountD = actualAmountD / 100;
                String actualAmount = BreakUpManager.getInstance().prepareDisplayAmount(actualAmountD);

                double tipsD = Utils.getDoubleValue(statusData.getTips());
                tipsD = tipsD / 100;
                String tips = BreakUpManager.getInstance().prepareDisplayAmount(tipsD);



                double customFeeD = Utils.getDoubleValue(statusData.getCustomFee());
                customFeeD = customFeeD / 100;
                String customFee = BreakUpManager.getInstance().prepareDisplayAmount(customFeeD);

                // The batch number is formatted and updateBatchNumber() runs before the row is
                // built, so the stored batch matches the one checked by validateBatchNumber()
                // after the insert.
                String batchNo = getFormattedBatchNumber(inputBatchNumber);
                CheckBatchNumber checkBatchNumber = new CheckBatchNumber(context, dao, batchNo);
                checkBatchNumber.updateBatchNumber();

                // The end time is taken when the response is processed, not when the row is
                // inserted.
                txnEndTime = System.currentTimeMillis();
                 String feeTypes = feeManager.getFeeType();
                //set values to base model
                setCardType(cardType);
                // The approval code set here is replaced by transMessage a few lines below; only
                // the later display and response messages remain.
                setDisplayMsg(approvalCode);
                setRspMsg(approvalCode);
                setTxnId(transactionId);
                setRRNCode(rrnNumber);
                setAppCode(transactionReferenceId);
                setFeeMode(feeTypes);
                setInvoiceNumber(invoiceNumber);
                setCardMaskPan(cardMaskPan);
                setCardLast4digits(cardMaskPan);
                // Mode "3" is written both to the screen state and to the Transaction row, so the
                // two must be kept in step.
                setTransactionMode("3");
                setCurrentDate(Utils.getCurrentDate());
                setCurrentTime(Utils.getCurrentTime());
                setSummedAmount(total);
                setActualAmount(actualAmount);
                setTipAmount(tips);
                setFeeAmount(customFee);
                setCustomFeeLabel("Fee");
                setDisplayMsg(transMessage);
                setRspMsg(transMessage);
                // A QR result that reaches this method is always recorded with response code "00";
                // failures go through qrCodeTxnFailed instead.
                setRSPCode("00");

                if (Utils.isValidAmount(tips)) {
                    setTipLine("0");
                }
                // Only "DEBIT REFUND" and "DEBIT SALE" map to type 2. "REFUND" and every other
                // title, including an empty one, map to type 1.
                if (transactionTitle.equalsIgnoreCase("REFUND")) {
                    setTransactionType(1);
                } else if (transactionTitle.equalsIgnoreCase("DEBIT REFUND")) {
                    setTransactionType(2);
                } else if (transactionTitle.equalsIgnoreCase("DEBIT SALE")) {
                    setTransactionType(2);
                } else {
                    setTransactionType(1);
                }
                List<Transaction> transactions = new ArrayList<>();
                Transaction transaction = new Transaction();

                // These values are read back from the BaseActivity state written by the setters
                // above, so the setters must run first.
                transaction.setCardMaskPan(BaseActivity.getCardMaskPan());
                transaction.setCardType(BaseActivity.getCardType());
                transaction.setAmount(BaseActivity.getActualAmount());
                transaction.setSumAmount(BaseActivity.getSummedAmount());
                transaction.setTipAmount(BaseActivity.getTipAmount());
                transaction.setFeeAmount(BaseActivity.getFeeAmount());
                transaction.setFeeLabel(BaseActivity.getFeeLabel());
                transaction.setFeeMode(feeTypes);

                // Only one fee field receives customFee: type "1" fills custom fee, "2" fills
                // surcharge, "3" fills DTI. The other two are set to empty strings, and any other
                // type leaves all three empty.
                if (feeManager.getFeeType().equals("1")) {
                    transaction.setCustomFee(customFee);
                } else {
                    transaction.setCustomFee("");
                }

                if (feeManager.getFeeType().equals("2")) {
                    transaction.setSurCharge(customFee);
                } else {
                    transaction.setSurCharge("");
                }

                if (feeManager.getFeeType().equals("3")) {
                    transaction.setDTI(customFee);
                } else {
                    transaction.setDTI("");
                }
                transaction.setTxnId(transactionId);

                transaction.setBatchNumber(batchNo);
                transaction.setPerformedBy(BaseActivity.getPerformedBy());

                transaction.setTxnType(BaseActivity.getTransactionType());
                transaction.setTxnDateTime(BaseActivity.getCurrentDate() + " " + BaseActivity.getCurrentTime());
                transaction.setTxnStartTime(txnStartTime);
                transaction.setTxnEndTime(txnEndTime);
                transaction.setTransactionTitle(Utils.getTxnTypeNameFromTxnTypeCode(getTxnCode()));


                transaction.setTransactionMode("3");
                transaction.setAid(transactionReferenceId);
                transaction.setApplication_name("");
                transaction.setResponseCode(BaseActivity.getRSPCode());
                transaction.setInvoice(invoiceNumber);
                transaction.setAppCode(transactionReferenceId);
                transaction.setLocalResponse(0);
                transaction.setPreAuthTransaction(transactionTitle.equalsIgnoreCase("PRE-AUTH"));
                transaction.setLocalTransaction(Utils.isLocalTransaction(transactionTitle));
                transaction.setVoided(false);
                // The row is marked as uploaded with local response 0, because the result came
                // back from the QR status rather than being queued offline.
                transaction.setTransactionUploaded(true);
                transaction.setRrnCode(rrnNumber);
                transaction.setNetworkMode(new ConnectivityListener().getConnectivityInstance(context));
                transaction.setTagLabel1(BaseActivity.getTagLabel1());
                transaction.setTagValue1(BaseActivity.getTagValue1());
                transaction.setTagLabel2(BaseActivity.getTagLabel2());
                transaction.setTagValue2(BaseActivity.getTagValue2());
                transaction.setTagLabel3(BaseActivity.getTagLabel3());
                transaction.setTagValue3(BaseActivity.getTagValue3());
                // Only SALE and TICKET rows are flagged as tip-adjusted.
                if(transactionTitle.equalsIgnoreCase("SALE") || transactionTitle.equalsIgnoreCase("TICKET")){
                    transaction.setISOTipAdjusted(true);
                    transaction.setTipAdjustTxnStatus(true);
                }
                if(transactionTitle.equalsIgnoreCase("PRE-AUTH")){
                    // For PRE-AUTH the profile is stored both in BaseActivity state and on the
                    // row.
                    BaseActivity.setProfileId(CardEntryManager.getInstance().getProfileIDFromPos(feeManager));
                    BaseActivity.setProfileName(CardEntryManager.getInstance().getProfileNameFromPos(feeManager));
                    transaction.setProfileId(CardEntryManager.getInstance().getProfileIDFromPos(feeManager));
                    transaction.setProfileName(CardEntryManager.getInstance().getProfileNameFromPos(feeManager));
                }
                // The integration mode defaults to 8. It becomes 2 only in spin mode, without
                // pin-pad mode, and with a non-empty spin ref id. Spin type "1" raises it further
                // to 1.
                transaction.setTxnIntegMode(8);
                /* Spin integration part */
                if(BaseActivity.getSpinMode()){
                    if(!BaseActivity.getPinPadMode() && Utils.checkStringValue(BaseActivity.getSpinRefId())){
                        transaction.setTxnIntegMode(2);
                        if(Utils.checkStringValue(BaseActivity.getSpinType()) && BaseActivity.getSpinType().equalsIgnoreCase("1")){
                            transaction.setTxnIntegMode(1);
                        }
                        transaction.setSpinRefId(BaseActivity.getSpinRefId());
                    }
                }
                transactions.add(transaction);
                // insertInvoice() runs before the rows are written. With a null dao the
                // transaction is dropped without notice, but the batch is still validated.
                insertInvoice();

                if (dao != null) {
                    dao.insertAll(transactions);
                }
                checkBatchNumber.validateBatchNumber();
            }
        });

        moveToSignScreen();
    }

    private void qrCodeTxnFailed(String statusMessage) {
        setDisplayMsg(statusMessage);
        setRspMsg(statusMessage);
        playAudioTone(false);
        setCurrentDate(Utils.getCurrentDate());
        setCurrentTime(Utils.getCurrentTime());
       // Logs go to the database only when logging is required, but they are cleared in every case
       // after the decline screen opens.
       if(Utils.isLogRequired()) new TrackingManager().updateTxnLogSQL(context, logCatList.toString(), txnFlowLogList.toString(), database, dao);
        //end log
        setTransactionStatus("32", statusMessage);
        openDeclineScreen();
        clearLogs();
    }

    /**
     * Builds and stores a WalletTransaction from the current screen state. The amounts have the
     * dollar sign removed first.
     */
    public void insertWalletTxn() {

        Utils.logPrint('I', "insertTxn");
        String actualAmountTemp = Utils.getAmountWithoutDollarSign(getActualAmount());
        String sumWithTips = Utils.getAmountWithoutDollarSign(getSummedAmount());
        String tipAmountTemp = Utils.getAmountWithoutDollarSign(getTipAmount());
        Utils.getAmountWithoutDollarSign(getFeeAmount());
        String txnData = null;
        // For PAGO no txnData is framed, and the row stores null.
        if(!(getWalletPaymentMethod().equalsIgnoreCase("PAGO"))){
            txnData = BLTransaction.BLFrameTxn(sumWithTips, dao, txnCount);
        }
        setTransactionTitle(transactionTitle);
        WalletTransaction transaction = new WalletTransaction();
        transaction.setAmount(actualAmountTemp);
        transaction.setSumAmount(sumWithTips);
        transaction.setTxnData(txnData);
        transaction.setResponseCode(this.getRSPCode());
        transaction.setTransactionTitle(this.transactionTitle);
        transaction.setVoided(false);
        transaction.setTxnDateTime(getCurrentDate() + " " + getCurrentTime());
        // Wallet rows store 0 for start and end time, unlike card rows.
        transaction.setTxnStartTime(0L);
        transaction.setTxnEndTime(0L);
        transaction.setTpn(preference.getString("tpn", ""));
        transaction.setDiscount("");
        transaction.setDiscountLabel("");
        transaction.setTransactionType("WALLET");
        transaction.setDestType(getWalletPaymentMethod());
        transaction.setPinpad(Utils.isPinPadSlave(context));
        transaction.setSpin(getSpinMode());

        transaction.setTagLabel1(getTagLabel1());
        transaction.setTagValue1(getTagValue1());
        transaction.setTagLabel2(getTagLabel2());
        transaction.setTagValue2(getTagValue2());
        transaction.setTagLabel3(getTagLabel3());
        transaction.setTagValue3(getTagValue3());
        transaction.setTipAmount(tipAmountTemp);
        transaction.setTransactionUploaded(false);
        transaction.setNetworkMode(BaseActivity.getNetWorkMode());
        transaction.setWalletMode(isWalletMode());
        transaction.setWalletTransactionNumber(getWalletPaymentTxnNumber());
        transaction.setWalletPaymentMethod(getWalletPaymentMethod());
        transaction.setWalletTxnData(getWalletTxnData());
        transaction.setWalletConfirmationId(getWalletTxnConfirmationID());
        transaction.setDeviceId(preference.getString("sensePassDeviceAliasKey", ""));
        transaction.setPagoWalletFlashMessage(getPagoWalletFlashMessage());
        transaction.setPagoCommittedTransactionId(getPagoCommittedTransactionId());
        transaction.setPagoMerchantTransactionId(getPagoMerchantTransactionId());
        transaction.setPagoConfirmationCode(getPagoConfirmationCode());
        if (dao != null) {
            this.dao.insertWalletTxn(transaction);
        }
        Utils.logPrint('I', "wallet txn inserted");
    }
    /**
     * Logs are uploaded before the void screen starts. The screen is started with request code 2,
     * which the result handling must match.
     */
    private void openWalletVoidScreen() {
        uploadLogsToDB();
        Intent intent = new Intent(context, UIVoidWalletScreen.class);
        startActivityForResult(intent, 2);
        clearLogs();
    }
    /**
     * All interaction flags are switched together, so a dimmed view cannot still receive clicks,
     * focus or long presses.
     */
    private void setAlphaToView(boolean isEnabled, View view, float alpha) {
        view.setAlpha(alpha);
        view.setClickable(isEnabled);
        view.setFocusable(isEnabled);
        view.setLongClickable(isEnabled);
        view.setEnabled(isEnabled);
    }

    /**
     * Logs are uploaded before the activity finishes. DEBIT REFUND and EBT REFUND are reported
     * back as REFUND.
     */
    private void closePage(int resultCode) {
        uploadLogsToDB();
        if (getTransactionTitle().equalsIgnoreCase("DEBIT REFUND") || getTransactionTitle().equalsIgnoreCase("EBT REFUND")) {
            setTransactionTitle("REFUND");
        }
        setResult(resultCode, new Intent());
        finish();
    }

    @Override
    protected void onDestroy() {
        // On a configuration change the activity is recreated, so the transaction and tap flow
        // state must survive. Only a fully finishing activity cancels the transaction.
        if (isChangingConfigurations()) {
            // Config change (like rotation) - only dismiss the dialog.
            dismissHppDialogLoaderIfShowing();
        } else {
            cancelTransaction();
            // Fully finishing - clear tap flow state
            if (cardPresentUiStateViewModel != null) {
                cardPresentUiStateViewModel.clearTapFlowState();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the close button is disabled, so it cannot abort a step the UI has
        // locked.
        if (closeImageView.isEnabled()) {
            checkAndShowAbortDialog();
        }
    }

    private void logActivityName() {
        logCatList.append("<br><b><span style=\"color: #46A748\";>" + "[CardEntryScreen]" + "</span></b><br>");
        txnFlowLogList.append("<br><b><span style=\"color: #46A748\";>" + "[CardEntryScreen]" + "</span></b><br>");
    }

    private void logEvents(String message) {
        logCatList.append(message).append(", ");
        txnFlowLogList.append(message).append(", ");
    }

    private void uploadLogsToDB() {
            new TrackingManager().updateTxnLogSQL(context, logCatList.toString(), txnFlowLogList.toString(), database, dao);
            clearLogs();
    }

    private void updateLogs(String scanner, String errorLog){
        logCatList.append(scanner).append(errorLog).append(", ");
        txnFlowLogList.append(scanner).append(errorLog).append(", ");
    }
    /**
     * Empties both shared buffers in place; empty buffers are left untouched.
     */
    public static void clearLogs(){
        if (logCatList != null && logCatList.length() > 0) {
            logCatList.delete(0, logCatList.length());
        }
        if (txnFlowLogList != null && txnFlowLogList.length() > 0) {
            txnFlowLogList.delete(0, txnFlowLogList.length());
        }
    }
    private void printSoftPosErrorLogs(String displayMessage, SoftPosError softPosError) {
        CardTapManager cardTapManager = new CardTapManager();
        cardTapManager.printSoftPosError(displayMessage, softPosError);
    }

    @Override
    public void timeOut() {
        // A timeout sets status "33" and closes with result code 1.
        updateLogs("<br><b><span style=\"color: #46A748\";>" + "[CardEntryScreen]" + "</span></b><br>", "Screen timeout");
        setTransactionStatus("33", "Screen Timeout");
        closePage(1);

    }

    public void stopScreenTimeOutThread() {
        if (screenTimeOut != null) {
            screenTimeOut.stopScreenTimeOutThread();
        }
    }

    private void startScreenTimeOutThread() {
        // The same ScreenTimeOut is reused, so restarting does not create a second timer object.
        if (screenTimeOut == null) {
            screenTimeOut = new ScreenTimeOut();
        }
        screenTimeOut.startScreenTimeOutThread(ScreenTimeOut.SCREEN_TIME_OUT, screenTimeOutCallback);
    }

    private void setTransactionStatus(String status, String message) {
        setRSPCode(status);
        setDisplayMsg(message);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    @Override
    protected boolean supportsTabletRotatableLayouts() {
        // Allow this activity to rotate on tablets.
        return true;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    public void onBtnClicked(OptionsFragment optionsFragment, int btnPosition) {
        // The list from the fragment takes precedence over txnBtnOptions. If neither is available,
        // or the position is outside the list, the click is ignored.
        ArrayList<BtnOptions> btnOptionsArrayList = null;
        if (optionsFragment != null) {
            btnOptionsArrayList = optionsFragment.getBtnOptionsArrayList();
        } else {
            if (txnBtnOptions != null) {
                btnOptionsArrayList = txnBtnOptions.getBtnOptionsForUi();
            }
        }

        if (btnOptionsArrayList != null &&
                btnPosition >= 0 && btnPosition < btnOptionsArrayList.size()) {
            String tag = btnOptionsArrayList.get(btnPosition).getTag();
            Utils.logPrint('E', "OptionsTag:" + tag);

            selectTxnOption(tag);
        }
    }

}
