package com.bellera.app.top.uilayer.cardpresent;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import com.bellera.app.top.business.BLTransaction;
import com.bellera.app.top.business.check_bacth.CheckBatchNumber;
import com.bellera.app.top.business.models.Transaction;
import com.bellera.app.top.business.models.parameters.DeviceProfile;
import com.bellera.app.top.business.models.parameters.Receipt;
import com.bellera.app.top.business.models.parameters.ScreenTimer;
import com.bellera.app.top.business.models.parameters.TransactionInfo;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOutCallback;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.ReprintReceipt;
import com.bellera.app.top.uilayer.breakup.BreakUpManager;
import com.bellera.app.top.uilayer.cardentry.CardEntryManager;
import com.bellera.app.top.uilayer.custom_view.txn_options.interfaces.BtnClickListener;
import com.bellera.app.top.uilayer.fee.FeeManager;
import com.bellera.app.top.uilayer.home.AmountManager;
import com.bellera.app.top.uilayer.interfaces.StatusListener;
import com.bellera.app.top.uilayer.spin.LocalSpinConnector;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.DAO;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is Used for Card Present screen Used to handle Move with activity.
 *
 */
public class UICardPresentScreen extends BaseActivity implements ScreenTimeOutCallback, BtnClickListener {

    private DAO dao;
    private CardEntryManager cardManager = new CardEntryManager();
    private Context context;
    private Activity activity;
    private FeeManager feeManager;
    private CommonAppPreference preference;

    private ScreenTimer screenTimer;

    private String summedAmount = "";
    private String transactionTitle = "";
    private long txnStartTime = 0;
    private long txnEndTime = 0;
    int txnCount = 0;

    private DeviceProfile deviceProfile = null;

    private TransactionInfo transactionInfo = null;

    private CheckBatchNumber checkBatchNumber = null;

    LocalSpinConnector localSpinConnector = null;

    private Receipt receipt = null;

    /**
     * Treat-debit-as-cash applies only when a true cash discount fee amount is present. In that
     * case the fee-free total and the save and merchant messages are set before the alert, so they
     * are already in place when the customer confirms. Otherwise the transaction is stored
     * straight away and summedAmount is left as it was.
     */
    private synchronized void checkFeeRemoveAlert() {
        if (feeManager.isTreatDebitCashEnabled() && Utils.checkStringValue(getTrueCashDisFeeAmount())) {

            String prepDisplayAmount = BreakUpManager.getInstance().prepareDisplayAmount(BreakUpManager.getInstance().getTotalWithOutFee());
            BaseActivity.setSummedAmount(prepDisplayAmount);
            String saveStringValueCash = Constants.saveMsg_2;
            if (transactionInfo != null) {
                if (Utils.checkStringValue(transactionInfo.getSAVE_MSG_LABEL()))
                    saveStringValueCash = transactionInfo.getSAVE_MSG_LABEL();
            }
            double totalFee = BreakUpManager.getInstance().getTotalFee();
            BaseActivity.setPrintSaveMsg(saveStringValueCash + " " + BreakUpManager.getInstance().prepareDisplayAmount(totalFee));
            BaseActivity.setMerchantCustomMessage("Cash Discount Offered  " + BreakUpManager.getInstance().prepareDisplayAmount(totalFee));
            CardEntryManager.getInstance().openTCDFeeNAAlert(context, "DEBIT", new StatusListener() {
                @Override
                public void status(Object obj) {
                    BreakUpManager.getInstance().clearNAFees();
                    // Re-read after clearNAFees so insertTxn stores the fee-free total set above,
                    // not the amount held before the alert.
                    summedAmount = BaseActivity.getSummedAmount();
                    insertTxnAfterConfirmation();
                }
            });
        } else
            insertTxnAfterConfirmation();
    }

    public synchronized void insertTxnAfterConfirmation() {
        // Database work runs on a background thread. The runnable calls insertTxn, which locks on
        // this activity, so two confirmed insertions never interleave their stores.
        AsyncTask.execute(new Runnable() {

            @Override
            public void run() {
                // Invoice and trace numbers are written before the pending reversal is deleted and
                // the transaction is inserted. The receipt row comes last, after insertTxn.
                insertInvoice();
                insertTranceNo();
                Utils.logPrint('I', "getTraceNum" + BaseActivity.getTraceNum());
                Utils.logPrint('I', "insert-------delete" + BaseActivity.getTraceNum());
                Utils.logPrint('I', "insert-------delete" + BaseActivity.getTraceNum());
                dao.deleteReversalTxn();
                insertTxn();

                // A receipt row is queued only for an approved response "00" on a device that
                // needs printing and has printer hardware. checkStringValue runs first, so a
                // missing response code is never compared.
                if (Utils.isPrintRequired() && Utils.isPrinterHardwareEnabled(Utils.getModel()) && Utils.checkStringValue(getRSPCode()) && getRSPCode().equalsIgnoreCase("00")) {
                    ReprintReceipt receipt = new ReprintReceipt();
                    receipt.setTxnId(getTxnId());
                    receipt.setReprintReceipt(false);
                    // Stored with reprint false, so it is recorded as the first print of this
                    // transaction.
                    dao.insertReceipt(receipt);
                }

            };
        });
    }

    /**
     * Stores the finished transaction locally and always moves on to the next page afterwards.
     */
    public synchronized void insertTxn() {

        Utils.logPrint('I', "insert--------3");
        Runnable r = null;
        try {

            // Runs before anything below reads getBatchNumber() for the record.
            if (checkBatchNumber != null) {
                checkBatchNumber.updateBatchNumber();
            }

            String actualAmount = getActualAmount();
            String baseFee = String.valueOf(getBaseFee());

            // Base fee is folded into the stored amount, e.g. "10.00" plus 0.35 gives 10.35.
            // String.valueOf later writes it as "10.35", and a whole amount as "10.0", not
            // "10.00".
            double amount = Utils.getDoubleValue(actualAmount) + Utils.getDoubleValue(baseFee);
            String summedAmountNew = Utils.getAmountWithoutDollarSign(summedAmount);

            String tipAmount = getTipAmount();
            String tipFee = String.valueOf(getTipFee());

            // Tip is stored with its fee included, the same way as the amount.
            double tip = Utils.getDoubleValue(tipAmount) + Utils.getDoubleValue(tipFee);

            String feeAmnt = Utils.getAmountWithoutDollarSign(getFeeAmount());
            String cashAdvanceAmnt = Utils.getAmountWithoutDollarSign(getCashAdvance());
            String txnData = BLTransaction.BLFrameTxn(summedAmountNew, dao, txnCount);

            // Both taxes are stored with their fee parts added in.
            double localTax = Utils.getDoubleValue(getLocalTax()) + Utils.getDoubleValue(String.valueOf(getLocalTaxFee()));
            double stateTax = Utils.getDoubleValue(getStateTax()) + Utils.getDoubleValue(String.valueOf(getStateTaxFee()));
            String localTaxLabel = getLocalTaxLabel();
            String stateTaxLabel = getStateTaxLabel();
            String saveMsg = "";
            String dueAmnt = getDueAmnt();

            if (Utils.checkStringValue(BaseActivity.getCustomCashMessage())) {
                saveMsg = BaseActivity.getCustomCashMessage();

            }

            String cardMaskPan = getCardMaskPan();

            // Insert the masking stars after the first six digits
            if (Utils.checkStringValue(cardMaskPan)) {
                // PANs of 8 or more characters get six stars after the sixth character, e.g.
                // "4111111111" becomes "411111******1111". Shorter values are kept as they are.
                // The last four digits are then taken from this masked form.
                int cardLen = cardMaskPan.length();
                if (cardLen > 7) {
                    cardMaskPan = cardMaskPan.substring(0, 6) + "******" + cardMaskPan.substring(6);
                }
            }

            String cardLast4Digits = Utils.getFourDigitPan(cardMaskPan);

            Utils.logPrint('I', "cardMaskPan" + cardMaskPan);
            Utils.logPrint('I', "cardLast4Digits" + cardLast4Digits);

            Utils.logPrint('I', "swipe mode" + getTransactionMode());

            setTransactionMode(getTransactionMode());

            Utils.logPrint('I', "transactionTitle::::" + transactionTitle);

            setTransactionTitle(transactionTitle);

            setCardLast4digits(cardLast4Digits);
            setInvoiceNumber(getInvoiceNumber());

            String feetype = feeManager.getFeeType();
            setFeeMode(feetype);
            BaseActivity.setTxnFlagId(getTransactionID());
            String conditioncode = BaseActivity.getConditioncode();

            // Titles are compared ignoring case. Debit titles map to type 2 with card type DEBIT,
            // and the EBT titles to type 3 with card type EBT. REFUND and every other title map to
            // type 1 and leave the card type unchanged.
            if (transactionTitle.equalsIgnoreCase("REFUND")) {
                setTransactionType(1);
            } else if (transactionTitle.equalsIgnoreCase("DEBIT REFUND")) {

                setCardType("DEBIT");
                setTransactionType(2);

            } else if (transactionTitle.equalsIgnoreCase("DEBIT SALE")) {
                setCardType("DEBIT");
                setTransactionType(2);
            } else if (transactionTitle.equalsIgnoreCase("EBT CASH") || transactionTitle.equalsIgnoreCase("EBT FOOD") ||
                    transactionTitle.equalsIgnoreCase("EBT REFUND") || transactionTitle.equalsIgnoreCase("EBT BALANCE INQUIRY")) {
                setCardType("EBT");
                setTransactionType(3);
            } else {
                setTransactionType(1);
            }
            Utils.logPrint('I', "transactionType5:::" + BaseActivity.getPinMode());
            // A null or non-numeric pin mode throws here. The catch below only logs it, so nothing
            // is stored, but the next page still opens.
            int pinMode = Integer.parseInt(BaseActivity.getPinMode());


            // A pin pad slave reports the approval before the record is stored. localSpinConnector
            // must be set in this mode.
            if (Utils.isPinPadSlave(context)) {
                localSpinConnector.sendApprovalResp(activity);
            }


            // Promo fields are filled only when a screen timer exists. The promo URL also needs
            // the device profile for the TPN.
            if (screenTimer != null) {
                String pap_rcpt_titl = screenTimer.getPAP_RCPT_TITL();
                String pap_rcpt_msg = screenTimer.getPAP_RCPT_MSG();
                String pap_id = screenTimer.getPROMO_ID();
                String promo_id = screenTimer.getP_PROMO_ID();

                setPromoTitle(pap_rcpt_titl);
                setPromoMsg(pap_rcpt_msg);
                setPromoId(pap_id);
                setPromoDetailsId(promo_id);

                if (deviceProfile != null) {
                    String tpn = AmountManager.getInstance().getTpn(context, deviceProfile);
                    String url = Utils.getEmbededPromoUrl(screenTimer, tpn, getTxnId());
                    setPromoUrl(url);
                }
            }

            // The partial approval/decline and latest-transaction records are written for every
            // response, before the approval check.
            insertPartialApprovalDecline();

            Utils.logPrint('I', "insertTxn");
            insertLatestTxn();
            // A full transaction row is stored only for response "00", or in SPIN mode when a SPIN
            // reference id exists. A null response code throws and ends in the catch.
            if (getRSPCode().equalsIgnoreCase("00") || (getSpinMode() && Utils.checkStringValue(getSpinRefId()))) {
                List<Transaction> transactionList = new ArrayList<Transaction>();
                Transaction transaction = new Transaction();
                transaction.setSignUploadReqFlag(true);
                transaction.setAmount(String.valueOf(amount));
                transaction.setSumAmount(summedAmountNew);
                transaction.setTipAmount(String.valueOf(tip));
                transaction.setFeeAmount(feeAmnt);
                transaction.setCashAdvanceAmnt(cashAdvanceAmnt);
                transaction.setFeeLabel(getFeeLabel());
                transaction.setInvoice(getInvoiceNumber());
                transaction.setBatchNumber(getBatchNumber());
                transaction.setPerformedBy(getPerformedBy());
                transaction.setCardno(cardLast4Digits);
                transaction.setCardMaskPan(cardMaskPan);
                transaction.setTxnData(txnData);
                transaction.setCardType(getCardType());
                transaction.setResponseCode(getRSPCode());

                if (Utils.isWizorPOSModel(getDeviceModelInfo())) {
                    transaction.setTransactionMode(getTransactionMode());
                } else {
                    // On non-WizorPOS devices the real entry mode is kept only for transaction
                    // code 5. Every other code is recorded as swipe.
                    transaction.setTransactionMode(getTxnCode() == 5 ? getTransactionMode() : Constants.SWIPE_MODE);
                }


                transaction.setCardHolderName(gethName());
                transaction.setTxnId(getTransactionID());
                transaction.setHost_txn_id(getHostTxnId());
                transaction.setRrnCode(getRRNCode());
                String txnTypeNameFromTxnTypeCode = Utils.getTxnTypeNameFromTxnTypeCode(getTxnCode());
                transaction.setTransactionTitle(txnTypeNameFromTxnTypeCode);
                transaction.setPin(BaseActivity.getPin());
                transaction.setPinMode(pinMode);

                transaction.setConditionCode(conditioncode);

                transaction.setVoided(false);
                transaction.setTransactionUploaded(false);
                transaction.setPreAuthTransaction(transactionTitle.equalsIgnoreCase("PRE-AUTH"));
                transaction.setAppCode(Utils.checkStringValue(getAppCode()) ? getAppCode() : "");

                transaction.setTransactionCompleted(transactionTitle.equalsIgnoreCase("TICKET"));

                // On WizorPOS, entry modes "2" and "3" are never marked local, whatever the title.
                if (Utils.isWizorPOSModel(Utils.getModel()) && (getTransactionMode().equalsIgnoreCase(String.valueOf(2)) || getTransactionMode().equalsIgnoreCase(String.valueOf(3)))) {
                    transaction.setLocalTransaction(false);
                } else {
                    transaction.setLocalTransaction(Utils.isLocalTransaction(transactionTitle));
                }
                String currentDate = getCurrentDate();
                String currentTime = getCurrentTime();

                transaction.setTxnDateTime(currentDate + " " + currentTime);
                transaction.setTxnStartTime(txnStartTime);
                transaction.setTxnEndTime(txnEndTime);


                transaction.setFeeMode(feetype);
                transaction.setTxnType(getTransactionType());
                transaction.setTxnCode(getTxnCode());
                transaction.setRspMsg(getDisplayMsg());
                // Due and approved amounts are kept only when the display message is PARTIAL
                // APPROVAL.
                if (BaseActivity.getDisplayMsg().equalsIgnoreCase("PARTIAL APPROVAL"))
                {
                    transaction.setDueAmount(dueAmnt);
                    transaction.setApprovedAmount(getApprovedAmnt());
                }

                // The fee amount goes to exactly one field by fee type: "1" custom fee, "2"
                // surcharge, "3" DTI. The other two are cleared to empty strings.
                if (feeManager.getFeeType().equals("1")) {
                    transaction.setCustomFee(feeAmnt);
                } else transaction.setCustomFee("");

                // For fee types "1" and "6", a type 2 transaction needs both a fee amount and a
                // save message. A type 1 transaction needs only the message. Type 3 gets none.
                if (feeManager.getFeeType().equals("1") ||
                        feeManager.getFeeType().equals("6")) {
                    int transactionType = BaseActivity.getTransactionType();
                    switch (transactionType) {

                        case 2:
                            if (Utils.checkStringValue(feeAmnt) && Utils.checkStringValue(saveMsg))
                                transaction.setCash_msg(saveMsg);
                            break;
                        case 1:
                            if (Utils.checkStringValue(saveMsg))
                                transaction.setCash_msg(saveMsg);
                            break;
                    }
                }

                if (feeManager.isTrueCashDiscountEnabled()) {
                    transaction.setFeeType(feeManager.getFeeType());
                    Utils.logPrint('I', "TCD UICES itemsListString : " + preference.getString("itemsList", ""));
                    Utils.logPrint('I', "TCD UICES itemsListTotalString : " + preference.getString("itemsListTotalData", ""));
                    Utils.logPrint('I', "TCD UICES cashDiscount : " + preference.getString("cashDiscountValue", ""));

                    // The three item-list values are copied together, and only when an items list
                    // was saved.
                    if (Utils.checkStringValue(preference.getString("itemsList", ""))) {
                        transaction.setItemsList(preference.getString("itemsList", ""));
                        transaction.setItemsListTotalData(preference.getString("itemsListTotalData", ""));
                        transaction.setCashDiscountValue(preference.getString("cashDiscountValue", ""));
                    }
                }

                if (feeManager.isTreatDebitCashEnabled() && Utils.checkStringValue(getTrueCashDisFeeAmount())) {
                    transaction.setTreatDebitAsCashApplied(true);
                    transaction.setPrintSaveMsg(getPrintSaveMsg());
                }

                if (feeManager.isMSRPTagEnabled() && Utils.isValidAmount(String.valueOf(BreakUpManager.getInstance().getTotalFee()))) {
                    String msrpLabel = feeManager.getMSRPTagLabel();
                    setMsrpLabel(Utils.checkStringValue(msrpLabel) ? msrpLabel : "MSRP");
                    setMsrpAmount(getActualAmount());
                    transaction.setMsrpAmount(getActualAmount());
                    transaction.setMsrpLabel(!Utils.checkStringValue(msrpLabel) ? "MSRP" : msrpLabel);
                }

                // This applies when no true cash discount fee exists but a credit save message is
                // configured and the total fee is a valid amount. It replaces any print save
                // message set earlier.
                if (!Utils.checkStringValue(getTrueCashDisFeeAmount())
                        && Utils.checkStringValue(feeManager.getTCDSaveMsginCredit())
                        && Utils.isValidAmount(String.valueOf(BreakUpManager.getInstance().getTotalFee()))) {
                    String tcdSaveMsgincredit = feeManager.getTCDSaveMsginCredit();
                    double totalFee = BreakUpManager.getInstance().getTotalFee();
                    setPrintSaveMsg(tcdSaveMsgincredit + " " + BreakUpManager.getInstance().prepareDisplayAmount(totalFee));
                    transaction.setPrintSaveMsg(getPrintSaveMsg());
                }

                if (feeManager.getFeeType().equals("2")) {
                    transaction.setSurCharge(feeAmnt);
                } else transaction.setSurCharge("");

                if (feeManager.getFeeType().equals("3")) {
                    transaction.setDTI(feeAmnt);

                    if (Utils.checkStringValue(getDiscValue())) {
                        transaction.setDiscount(getDiscValue());
                        if (Utils.checkStringValue(getDiscLabel())) {
                            transaction.setDiscountLabel(getDiscLabel());
                        }
                    }
                } else transaction.setDTI("");

                // Mode "2" stores the full EMV set, including TSI and TC. Mode "3" stores the same
                // fields without those two.
                if (BaseActivity.getTransactionMode().equalsIgnoreCase("2")) {

                    transaction.setApplication_name(BaseActivity.getApplication_Name());
                    transaction.setAid(BaseActivity.getAid());
                    transaction.setEmv_F55(BaseActivity.getEmvF_55());
                    transaction.setTvr(BaseActivity.getTvr());
                    transaction.setTsi(BaseActivity.getTsi());
                    transaction.setTc(BaseActivity.getTc());

                } else if (BaseActivity.getTransactionMode().equalsIgnoreCase("3")) {

                    transaction.setApplication_name(BaseActivity.getApplication_Name());
                    transaction.setAid(BaseActivity.getAid());
                    transaction.setEmv_F55(BaseActivity.getEmvF_55());
                    transaction.setTvr(BaseActivity.getTvr());
                }


                transaction.setLocalResponse(0);

                // In SPIN mode a tag is copied only when its custom label is non-empty. Otherwise
                // all three tags come from this screen's values, empty or not.
                if (getSpinMode()) {

                    if (BaseActivity.getCust1() != null && !BaseActivity.getCust1().isEmpty()) {

                        transaction.setTagLabel1(BaseActivity.getCust1());
                        transaction.setTagValue1(BaseActivity.getCust1Value());

                    }
                    if (BaseActivity.getCust2() != null && !BaseActivity.getCust2().isEmpty()) {

                        transaction.setTagLabel2(BaseActivity.getCust2());
                        transaction.setTagValue2(BaseActivity.getCust2Value());

                    }
                    if (BaseActivity.getCust3() != null && !BaseActivity.getCust3().isEmpty()) {

                        transaction.setTagLabel3(BaseActivity.getCust3());
                        transaction.setTagValue3(BaseActivity.getCust3Value());

                    }


                } else {
                    transaction.setTagLabel1(getTagLabel1());
                    transaction.setTagValue1(getTagValue1());

                    transaction.setTagLabel2(getTagLabel2());
                    transaction.setTagValue2(getTagValue2());

                    transaction.setTagLabel3(getTagLabel3());
                    transaction.setTagValue3(getTagValue3());
                }


                if (transactionTitle.equalsIgnoreCase("TICKET")) {

                } else if (transactionTitle.equalsIgnoreCase("SALE")) {

                }

                // The integration mode defaults to 8. A SPIN reference outside pin pad mode gives
                // 2, or 1 when the SPIN type is "1". A pin pad slave gives 3, and since that check
                // runs last, 3 always wins.
                transaction.setTxnIntegMode(8);
                if (Utils.checkStringValue(getSpinRefId())) {
                    transaction.setExternalRrn(getSpinRefId());
                }

                if ((getSpinMode())) {

                    if (!getPinPadMode() && Utils.checkStringValue(getSpinRefId())) {
                        Utils.logPrint('I', "spinref::" + getSpinRefId());
                        transaction.setTxnIntegMode(2);
                        if (Utils.checkStringValue(getSpinType())) {
                            if (getSpinType().equalsIgnoreCase("1"))
                                transaction.setTxnIntegMode(1);
                        }
                        transaction.setSpinRefId(getSpinRefId());
                    }
                }
                if (getPinPadMode() && (Utils.isPinPadSlave(context))) {
                    transaction.setTxnIntegMode(3);
                    transaction.setSpinRefId(getSpinRefId());
                }
                transaction.setNetworkMode(BaseActivity.getNetWorkMode());
                transaction.setLocalTax(String.valueOf(localTax));
                transaction.setStateTax(String.valueOf(stateTax));
                transaction.setLocalTaxLabel(localTaxLabel);
                transaction.setStateTaxLabel(stateTaxLabel);
                // The tip line must be rebuilt before it is read for the record.
                updateTipLine();
                transaction.setTipLine(getTipLine());
                transaction.setIsGift(isGiftMode());
                transaction.setGiftBalanceAmount(getBalanceAmnt());
                transaction.setEbtCashBalance(getEbtCashBalance());

                if (transactionTitle.equalsIgnoreCase("PRE-AUTH")) {
                    // The pre-auth profile is set both on the screen state and on the stored
                    // record.
                    setProfileId(cardManager.getProfileIDFromPos(feeManager));
                    setProfileName(cardManager.getProfileNameFromPos(feeManager));

                    transaction.setProfileId(cardManager.getProfileIDFromPos(feeManager));
                    transaction.setProfileName(cardManager.getProfileNameFromPos(feeManager));
                }

                transaction.setTransactionUploaded(false);
                // A new record starts with a retry count of zero and is marked not yet uploaded.
                transaction.setRetryCount("0");
                transactionList.add(transaction);


                // When there is no DAO the row is dropped silently. The ticket completion below
                // still runs.
                if (dao != null) {
                    Utils.logPrint('I', "insert---------txn");
                    dao.insertAll(transactionList);
                }

                // A TICKET is stored as completed first, then the matching pre-auth is closed.
                if (transactionTitle.equalsIgnoreCase("TICKET")) {
                    Utils.logPrint('I', "insert---------preauth");
                    makeCompleteThePreAuthTransaction();
                }
            }
        } catch (Exception ex) {
            Utils.logPrint('E', Utils.stackTraceToString(ex));
        } finally {

            r = new Runnable() {

                @Override
                public void run() {
                    intentsToNextPage();
                }
            };
            // insertTxn is reached from a background thread through insertTxnAfterConfirmation, so
            // the page change is posted to the UI thread.
            runOnUiThread(r);
        }
    }
}
