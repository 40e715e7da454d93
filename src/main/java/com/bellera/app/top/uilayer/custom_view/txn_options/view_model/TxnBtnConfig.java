/*
 * Builds the set of payment-method buttons offered for the current transaction and hands them to
 * the screen. loadBtnOptionsToUI starts getTxnOptionsBasedOnParameter. That method reads
 * integration and transaction settings through the DAO inside a BackgroundDBTask. In onPostExecute
 * it runs the private predicates to decide each option and returns an OptionsData through a
 * StatusCallBack. The class has no fields; the predicates read static state from BaseActivity
 * (transaction title, transaction type, txn code, gift, spin and pin pad modes) and
 * LocalSpinConnector.spinBuffer, so results depend on that state when onPostExecute runs. The
 * callback then fills TxnBtnOptions and reports either the fragment list or no options to
 * TxnBtnUIListener.
 */
package com.bellera.app.top.uilayer.custom_view.txn_options.view_model;

import android.app.Activity;

import com.bellera.app.top.business.models.Integration;
import com.bellera.app.top.business.models.parameters.TransactionInfo;
import com.bellera.app.top.business.workmanager.StatusCallBack;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.cardentry.CardEntryManager;
import com.bellera.app.top.uilayer.custom_view.txn_options.TxnBtnOptions;
import com.bellera.app.top.uilayer.custom_view.txn_options.fragments.OptionsFragment;
import com.bellera.app.top.uilayer.custom_view.txn_options.interfaces.BtnClickListener;
import com.bellera.app.top.uilayer.custom_view.txn_options.interfaces.TxnBtnUIListener;
import com.bellera.app.top.uilayer.custom_view.txn_options.model.BtnOptions;
import com.bellera.app.top.uilayer.custom_view.txn_options.model.ConfigParameters;
import com.bellera.app.top.uilayer.custom_view.txn_options.model.FragListData;
import com.bellera.app.top.uilayer.custom_view.txn_options.model.OptionsData;
import com.bellera.app.top.uilayer.custom_view.txn_options.model.SpinTypes;
import com.bellera.app.top.uilayer.fee.FeeManager;
import com.bellera.app.top.uilayer.spin.LocalSpinConnector;
import com.bellera.app.top.uilayer.spin.SpinConstants;
import com.bellera.app.top.uilayer.transactionInfo.TransactionManager;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Holds no fields, so each call works only from its arguments and the static state it reads.
 */
public class TxnBtnConfig {

    /**
     * Method has been used for load btn options to UI
     * check validations, helps to set btn options to ui.
     */
    public void loadBtnOptionsToUI(Activity mAct, TxnBtnOptions txnBtnOptions, DAO dao, CommonAppPreference commonAppPreference,
                                   TxnBtnUIListener txnBtnUIListener) {

        // One FeeManager is passed into the background step for the debit and gift amounts and is
        // then read again here to pick the view type, so both decisions use the same fee manager.
        FeeManager feeManager = new FeeManager();
        // This callback is invoked from the task's onPostExecute once the options list has been
        // assembled.
        getTxnOptionsBasedOnParameter(mAct, dao, feeManager, commonAppPreference, new StatusCallBack() {
            @Override
            public void getStatus(Object object) {

                // getTxnOptionsBasedOnParameter only passes an OptionsData, so the instanceof
                // check mainly guards the cast.
                if (object instanceof OptionsData) {
                    OptionsData optionsData = (OptionsData) object;
                    ArrayList<BtnOptions> btnOptionsArrayList = optionsData.getBtnOptionsArrayList();
                    // An empty list ends in onNoBtnOptions without touching txnBtnOptions. This
                    // happens, for example, when the background step hit an exception before
                    // adding anything.
                    if (btnOptionsArrayList.size() > 0) {

                        txnBtnOptions.setBtnOptionsArrayList(btnOptionsArrayList);
                        // A fee type of "6" selects the tender-based layout; any other, empty or
                        // missing fee type gives the default layout.
                        txnBtnOptions.setViewType(isTenderBasedPricingEnabled(feeManager) ? "TENDER_BASED_PRICING_OPTIONS" : "DEFAULT_OPTIONS");

                        // Clicks on any option fragment are forwarded unchanged, with the fragment
                        // and button position, to the UI listener.
                        txnBtnOptions.setOptionSelectionListener(new BtnClickListener() {
                            @Override
                            public void onBtnClicked(OptionsFragment optionsFragment, int buttonPosition) {
                                txnBtnUIListener.onBtnClicked(optionsFragment, buttonPosition);
                            }
                        });

                        // The fragment list is requested only after the options, view type and
                        // click listener have been set on txnBtnOptions, and it is copied into a
                        // new list. If it comes back empty even though options exist, the listener
                        // still gets onNoBtnOptions.
                        ArrayList fragmentList = new ArrayList<>(txnBtnOptions.getOptionFragmentList(mAct));
                        if (fragmentList.size() > 0) {
                            // The manual entry option travels separately in FragListData. It can
                            // be non-null even when it is not in the button list, because it is
                            // built whenever the transaction modes parse to a non-empty list.
                            txnBtnUIListener.onFragmentOptions(new FragListData(fragmentList, optionsData.getCardEntryBtnOption()));
                        } else {
                            txnBtnUIListener.onNoBtnOptions();
                        }
                    } else {
                        txnBtnUIListener.onNoBtnOptions();
                    }
                }
            }
        });

    }

    /**
     * True only when the fee manager is present, its fee type passes Utils.checkStringValue and it
     * equals "6".
     */
    private boolean isTenderBasedPricingEnabled(FeeManager feeManager){
        return (feeManager !=null && Utils.checkStringValue(feeManager.getFeeType()) && feeManager.getFeeType().equals("6"));
    }

    /**
     * program help to check card types and txn modes available or not,
     * program helps to perform validations, and set btn style to
     * respective btn options.
     */
    private void getTxnOptionsBasedOnParameter(Activity mAct, DAO dao, FeeManager feeManager, CommonAppPreference commonAppPreference,
                                               StatusCallBack statusCallBack) {

        // This preference object is built from the activity and is the one read for
        // "securePairFlag" below.
        CommonAppPreference cmp = new CommonAppPreference(mAct);
        new BackgroundDBTask(mAct) {
            @Override
            public Object doInBackground() {

                // Both DAO reads happen in doInBackground and are bundled in ConfigParameters, so
                // onPostExecute only inspects the object it is handed.
                Integration integration = dao.getIntegData();
                TransactionInfo transactionInfo = dao.getTransactionInfo();

                return new ConfigParameters(integration, transactionInfo);
            }

            @Override
            public void onPostExecute(Object object) {
                // cardEntryBtnOption stays null unless the transaction modes parse to a non-empty
                // list. btnOptionsArrayList starts empty and collects options in a fixed order:
                // debit, EBT, gift, cash, manual entry, wallet, QR-code, Pago, send-link, key-in.
                OptionsData optionsData = null;
                BtnOptions cardEntryBtnOption = null;

                ArrayList<BtnOptions> btnOptionsArrayList = new ArrayList<BtnOptions>();

            // The finally block reports whatever was collected, even if building stopped part way.
            // The inner catch turns any Exception into a log line, so a null transactionInfo, a
            // null integration or malformed JSON yields a partial or empty list instead of a
            // crash.
            try {
                String debitAmount, ebtAmount, cashAmount, summedAmount, sensePassAmount, giftAmount;

                try {
                    // Any other result type skips all checks, and an empty list is reported.
                    if (object instanceof ConfigParameters) {
                        CardEntryManager cardEntryManager = new CardEntryManager();

                        //get txn amount details based on host and different fee type
                        debitAmount = cardEntryManager.getDebitTxnAmount(feeManager);
                        ebtAmount = cardEntryManager.getEbtTxnAmount();
                        cashAmount = cardEntryManager.getCashTxnAmount();
                        giftAmount = cardEntryManager.getGiftTxnAmount(feeManager);
                        sensePassAmount = cardEntryManager.getSensePassTxnAmount();
                        // summedAmount is shared by the manual entry, QR-code, Pago, send-link and
                        // key-in options. All amounts are computed up front, whether or not their
                        // option ends up enabled.
                        summedAmount = BaseActivity.getSummedAmount();

                        boolean isTenderBasedPricingEnabled = isTenderBasedPricingEnabled(feeManager);

                        // Both flags are set before any style getter below is called.
                        BtnView btnView = new BtnView();
                        btnView.setTenderBasedPricing(isTenderBasedPricingEnabled);
                        btnView.setElegantView(Constants.IS_ELEGANT);

                        ConfigParameters configParameters = (ConfigParameters) object;

                        Integration integration = configParameters.getIntegration();
                        TransactionInfo transactionInfo = configParameters.getTransactionInfo();
                        // Every predicate switches on this title string. If it is null, the first
                        // switch reached throws NullPointerException, which the catch below logs,
                        // keeping only the options already added.
                        String txnModes = "", transactionType = BaseActivity.getTransactionTitle();
                        String cardTypes = "";
                        boolean isCashEnabled, isGiftEnabled , isDebitEnabled,
                                isEBTEnabled, isSensePassEnabled, isQRCodeEnabled, isManualCardEntryEnabled, isPagoEnabled;
                        // All flags start false, so a section skipped for missing data leaves its
                        // options out.
                        isCashEnabled = isGiftEnabled =  isDebitEnabled = isEBTEnabled = isSensePassEnabled = isQRCodeEnabled = isManualCardEntryEnabled = isPagoEnabled = false;

                        // A null card type or mode becomes an empty string, which skips the
                        // matching section.
                        if (transactionInfo.getCARD_TYPE() != null) {
                            cardTypes = transactionInfo.getCARD_TYPE();
                        }

                        if (transactionInfo.getTX_MODE() != null) {
                            txnModes = transactionInfo.getTX_MODE();
                        }


                        // load debit, ebt, cash and gift options
                        if (Utils.checkStringValue(cardTypes)) {

                            // Card types are stored as a JSON array of strings, for example
                            // ["2","4"]. isDebitEnabled looks for "2", isEBTEnabled for "3",
                            // isCashEnabled for "4" and isGiftEnabled for "5".
                            Type type = new TypeToken<List<String>>() {
                            }.getType();
                            List<String> cardTypesList = new Gson().fromJson(cardTypes, type);
                            if (cardTypesList.size() > 0) {

                                // Example: card types ["2","4"], title "SALE", txn code 1,
                                // transaction type 1, no cash advance, no gift or spin mode and no
                                // user-chosen card give DEBIT then CASH. The flags are computed in
                                // a different order from the one used to add the buttons.
                                isCashEnabled = isCashEnabled(mAct, transactionType, cardTypesList);
                                isEBTEnabled = isEBTEnabled(transactionType, cardTypesList);
                                isDebitEnabled = isDebitEnabled(transactionType, cardTypesList);
                                isGiftEnabled = isGiftEnabled(integration, transactionType, cardTypesList);

                                if (isDebitEnabled) {
                                    BtnOptions btnOption = new BtnOptions("DEBIT", debitAmount, btnView.getDebitBtnStyle());
                                    btnOptionsArrayList.add(btnOption);
                                }

                                if (isEBTEnabled) {
                                    BtnOptions btnOption = new BtnOptions("EBT", ebtAmount, btnView.getEBTBtnStyle());
                                    btnOptionsArrayList.add(btnOption);
                                }

                                if (isGiftEnabled) {
                                    BtnOptions btnOption = new BtnOptions("GIFT", giftAmount, btnView.getGiftBtnStyle());
                                    btnOptionsArrayList.add(btnOption);
                                }

                                if (isCashEnabled) {
                                    BtnOptions btnOption = new BtnOptions("CASH", cashAmount, btnView.getCashBtnStyle());
                                    btnOptionsArrayList.add(btnOption);
                                }
                            }
                        }

                        //load manual card entry
                        if (Utils.checkStringValue(txnModes)) {
                            Type type = new TypeToken<List<String>>() {
                            }.getType();
                            // Transaction modes use the same JSON string-array form, and
                            // isManualCardEntryEnabled looks for "4" in them.
                            List<String> txnModesList = new Gson().fromJson(txnModes, type);
                            if (txnModesList.size() > 0) {

                                isManualCardEntryEnabled = isManualCardEntryEnabled(transactionType, txnModesList);

                                // Built before the enabled check so that it can be returned
                                // through OptionsData even when it is not added as a button.
                                cardEntryBtnOption = new BtnOptions("MANUAL ENTRY", summedAmount, btnView.getCardEntryBtnStyle());

                                if (isManualCardEntryEnabled) {
                                    btnOptionsArrayList.add(cardEntryBtnOption);
                                }
                            }
                        }

                        // Unlike isGiftEnabled, these three call integration methods without a
                        // null check. They run even when card types and modes were empty.
                        isSensePassEnabled = isSensePassEnabled(integration, transactionType);
                        isPagoEnabled = isPagoEnabled(integration, transactionType);
                        isQRCodeEnabled = isQRCodeEnabled(integration, transactionType);

                        // load sense pass
                        if (isSensePassEnabled) {
                            BtnOptions btnOption = new BtnOptions("WALLET", sensePassAmount, btnView.getWalletBtnStyle());
                            btnOptionsArrayList.add(btnOption);
                        }

                        // load qr-code
                        if (isQRCodeEnabled) {
                            BtnOptions btnOptions = new BtnOptions("QR-CODE", summedAmount, btnView.getQrcodeBtnStyle());
                            btnOptionsArrayList.add(btnOptions);
                        }

                        // load pago options
                        if (isPagoEnabled) {
                            BtnOptions btnOptions = new BtnOptions("PAGO", summedAmount, btnView.getPagoBtnStyle());
                            btnOptionsArrayList.add(btnOptions);
                        }

                        //load link button
                        TransactionManager transactionManager = new TransactionManager(mAct);
                        // TransactionManager decides whether the payment link feature applies; the
                        // log lines that follow do not change the list.
                        boolean isSentPaymentLinkEnabled = transactionManager.isSentPaymentLinkEnabled(transactionInfo);

                        Utils.logPrint('E', "isSentPaymentLinkEnabled: " + isSentPaymentLinkEnabled);
                        Utils.logPrint('E', "!BaseActivity.getPinPadMode(): " + BaseActivity.getPinPadMode());
                        Utils.logPrint('E', "Utils.isPinPadSlave(activity): " + Utils.isPinPadSlave(mAct));
                        Utils.logPrint('E', "Utils.isPinPadMaster(Utils.getModel(), activity): " + Utils.isPinPadMaster(Utils.getModel(), mAct));
                        Utils.logPrint('E', "!BaseActivity.getSpinMode(): " + !BaseActivity.getSpinMode());
                        Utils.logPrint('E', "!BaseActivity.getSpinMode(): " + cmp.getBoolean("securePairFlag", false));

                        boolean result = BaseActivity.getPinPadMode() && cmp.getBoolean("securePairFlag", false) && !Utils.isPinPadMaster(Utils.getModel(), mAct);
                        Utils.logPrint('E', "result::: " + result);

                        // hide Send link button in case of pinPad slave
                        if (isSentPaymentLinkEnabled && !Utils.isPinPadSlave(mAct)
                                && !BaseActivity.getSpinMode()
                                && (BaseActivity.getTransactionType() == 1 ) && BaseActivity.getTxnCode() == 1) {
                            // The link button needs the feature enabled, a device that is not a
                            // pin pad slave, spin mode off, transaction type 1 and txn code 1.
                            BtnOptions btnOption = new BtnOptions("SEND-LINK", summedAmount, btnView.getSendLinkBtnStyle());
                            btnOptionsArrayList.add(btnOption);
                        }

                        // key-in
                        boolean isKeyInEnabled = new TransactionManager(mAct).isKeyInEnabled(transactionInfo);
                        // Key-in shares the manual entry style but is added independently of it.
                        // isTransactionTypeSupported further limits it to transaction type 1.
                        if (isKeyInEnabled && isTransactionTypeSupported(transactionType)) {
                            BtnOptions btnOption = new BtnOptions("ENTER-CARD-HPP", summedAmount, btnView.getCardEntryBtnStyle());
                            btnOptionsArrayList.add(btnOption);
                        }

                    }
                } catch (Exception e) {
                    // Logging here lets the finally block still deliver the options gathered
                    // before the failure.
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }

            } finally {

                //  set callback
                if (statusCallBack != null) {
                    // The OptionsData is created only when a callback exists, and
                    // cardEntryBtnOption may still be null here.
                    optionsData = new OptionsData(btnOptionsArrayList, cardEntryBtnOption);
                    statusCallBack.getStatus(optionsData);
                }
            }

            }
        }.execute();
    }


    /**
     * program helps to perform validations on manual card entry
     */
    private boolean isManualCardEntryEnabled(String transactionType, List<String> txnModesList) {

        // Needs mode "4". Then either the title allows manual entry and no Debit spin payment type
        // is set, or gift mode is on. Example: in gift mode, "DEBIT SALE" with mode "4" still
        // enables manual entry.
        boolean isManualCardEntryEnabled = false;
        if (txnModesList.contains("4")) {
            boolean isSpinModeApplicableForManualEntry = isSpinModeApplicableForManualEntry();
            if (((isManualEntrySupported(transactionType)) && (!isSpinModeApplicableForManualEntry)) || BaseActivity.isGiftMode()) {
                isManualCardEntryEnabled = true;
            }
        }

        return isManualCardEntryEnabled;
    }

    /**
     * Check whether Manual Entry is supported by applied Spin Payment type or not.
     *
     * @return boolean
     */
    private boolean isSpinModeApplicableForManualEntry() {
        // Narrower than isSpinModeApplicable: only the "Debit" spin payment type blocks manual
        // entry, while "Credit" or the EBT types leave it allowed. Calling equals on the literal
        // returns false for a null payment type.
        SpinTypes spinTypes = getSpinTypes();
        if (spinTypes != null) {
            String payType = spinTypes.getPaymentType();
            return "Debit".equals(payType);
        }
        return false;
    }

    /**
     * program helps to handle txn type which is supported for manual card entry
     */
    private boolean isManualEntrySupported(String transactionType) {

        boolean enabled = true;
        // Only "DEBIT REFUND" and "DEBIT SALE" disable manual entry. Every other title, including
        // "SALE" and "REFUND", keeps it enabled.
        switch (transactionType) {
            case "DEBIT REFUND":
            case "DEBIT SALE":
                enabled = false;
                break;
        }

        return enabled;
    }

    /**
     * program helps to check pago is enabled or not
     */
    private boolean isPagoEnabled(Integration integration, String transactionType) {

        boolean isPagoEnabled = false;
        // The CRYPTO_PAGO flag must equal "1", ignoring case. Even then, an unsupported title or a
        // restricting spin payment type turns Pago off.
        if (integration.getCRYPTO_PAGO() != null && integration.getCRYPTO_PAGO().equalsIgnoreCase("1")) {
            isPagoEnabled = true;

            if (!isPagoSupported(transactionType) || (isSpinModeApplicable())) {
                isPagoEnabled = false;
            }
        }

        return isPagoEnabled;
    }

    /**
     * program to check wheather pago could perform or not
     */
    private boolean isPagoSupported(String transactionType) {

        boolean enabled;

        // "SALE" and "DEBIT SALE" allow Pago regardless of gift mode. The listed refund, ticket,
        // pre-auth and EBT titles never do. Any other title allows it only outside gift mode.
        switch (transactionType) {
            case "REFUND":
            case "TICKET":
            case "DEBIT REFUND":
            case "PRE-AUTH":
            case "EBT BALANCE INQUIRY":
            case "EBT REFUND":
                enabled = false;
                break;

            case "SALE":
            case "DEBIT SALE":
                enabled = true;
                break;

            default:
                enabled = !BaseActivity.isGiftMode();
                break;
        }
        return enabled;
    }

    /**
     * program verifies whether SensePass could perform or not
     */
    private boolean isSensePassEnabled(Integration integration, String transactionType) {

        boolean isSenPassEnabled = false;
        // SEN_PASS must equal "1", ignoring case. Gift mode then disables the wallet outright,
        // which rules out "SALE" in gift mode even though isWalletSupported accepts it.
        if (integration.getSEN_PASS() != null && integration.getSEN_PASS().equalsIgnoreCase("1")) {
            isSenPassEnabled = true;

            if (BaseActivity.isGiftMode() || !isWalletSupported(transactionType) || (isSpinModeApplicable())) {
                isSenPassEnabled = false;
            }
        }

        return isSenPassEnabled;
    }

    /**
     * program to check whether wallet payment could be auth or not
     */
    private boolean isWalletSupported(String transactionType) {

        boolean enabled = false;

        // Differs from isPagoSupported in that "DEBIT SALE" is refused. "SALE" is the only title
        // accepted unconditionally here.
        switch (transactionType) {
            case "SALE":
                enabled = true;
                break;

            case "REFUND":
            case "TICKET":
            case "DEBIT REFUND":
            case "PRE-AUTH":
            case "EBT BALANCE INQUIRY":
            case "DEBIT SALE":
            case "EBT REFUND":
                enabled = false;
                break;

            default:
                enabled = !BaseActivity.isGiftMode();
                break;
        }

        return enabled;
    }

    /**
     * program helps to handle QR-CODE Payment options availability
     */
    private boolean isQRCodeEnabled(Integration integration, String transactionType) {

        boolean isQRCodeEnabled = false;

        // QR_CODE must equal "1", ignoring case. After that, the title and spin checks can still
        // turn it off.
        if (integration.getQR_CODE() != null && integration.getQR_CODE().equalsIgnoreCase("1")) {
            isQRCodeEnabled = true;

            if (!isQRCodeSupported(transactionType) || (isSpinModeApplicable())) {
                isQRCodeEnabled = false;
            }
        }

        return isQRCodeEnabled;
    }

    /**
     * program helps to perform validations on QR-CODE
     */
    private boolean isQRCodeSupported(String transactionType) {

        boolean enabled;

        // "EBT BALANCE INQUIRY" is not listed, so it falls to the default and allows QR-code
        // outside gift mode. "SALE" is allowed even in gift mode.
        switch (transactionType) {
            case "REFUND":
            case "TICKET":
            case "DEBIT REFUND":
            case "PRE-AUTH":
            case "DEBIT SALE":
            case "EBT REFUND":
                enabled = false;
                break;

            case "SALE":
                enabled = true;
                break;

            default:
                enabled = !BaseActivity.isGiftMode();
                break;
        }

        return enabled;
    }

    /**
     * program will check button click perform then add debit option or not based on validations as follows:
     * 1. card type support
     * 2. cash advance
     * 3. transaction type
     * 4. txn code
     * 5. spin mode
     */
    private boolean isDebitEnabled(String txnType, List<String> cardTypesList) {

        boolean isDebitEnabled;
        // All five conditions must hold: card type "2", no valid cash advance amount, a
        // transaction type other than 2, a title accepted by isDebitSupported, and no restricting
        // spin payment type.
        isDebitEnabled = cardTypesList.contains("2") && !Utils.isValidAmount(BaseActivity.getCashAdvance())
                && BaseActivity.getTransactionType() != 2 && (isDebitSupported(txnType)) && !isSpinModeApplicable();
        return isDebitEnabled;
    }

    /**
     * Used by the debit, EBT, cash, gift, wallet, QR-code and Pago checks. The payment types
     * "Debit", "EBT_Cash", "EBT_Food" and "Credit" hide these options; any other type, or no
     * SpinTypes, leaves them available.
     */
    private boolean isSpinModeApplicable() {
        SpinTypes spinTypes = getSpinTypes();
        if (spinTypes != null) {
            String payType = spinTypes.getPaymentType();
            switch (payType) {
                case "Debit":
                case "EBT_Cash":
                case "EBT_Food":
                case "Credit":
                    return true;
            }
        }
        return false;
    }


    /**
     * help to get spin types based on spin connection
     */
    private SpinTypes getSpinTypes() {
        SpinTypes spinTypes = null;
        try {
            // SpinTypes is built only in spin mode without pin pad mode, from a buffer holding a
            // paymentType that passes Utils.checkStringValue. Otherwise null is returned and no
            // spin restriction applies.
            if (BaseActivity.getSpinMode() && !BaseActivity.getPinPadMode() && LocalSpinConnector.spinBuffer != null) {
                Utils.logPrint('I', "LocalSpinConnector.spinBuffer:::" + LocalSpinConnector.spinBuffer);

                if (LocalSpinConnector.spinBuffer.has(SpinConstants.paymentType)) {
                    String paymentType = LocalSpinConnector.spinBuffer.getString(SpinConstants.paymentType);
                    // If transType is absent, an empty string is used and spin restrictions still
                    // apply from the payment type.
                    String transType = LocalSpinConnector.spinBuffer.optString(SpinConstants.transType);
                    if (Utils.checkStringValue(paymentType)) {
                        spinTypes = new SpinTypes(paymentType, transType);
                    }
                }
            }

        } catch (JSONException e) {
            // A JSONException is logged and null is returned, which lifts every spin restriction.
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }

        return spinTypes;
    }

    /**
     * program helps to handle debit functionality based on transaction type, which is supported
     */
    private boolean isDebitSupported(String transactionType) {

        boolean enabled;
        // "PRE-AUTH", "EBT BALANCE INQUIRY" and "DEBIT SALE" exclude debit. Any other title,
        // including "REFUND", allows it unless txn code is 4 or gift mode is on.
        switch (transactionType) {
            case "PRE-AUTH":
            case "EBT BALANCE INQUIRY":
            case "DEBIT SALE":
                enabled = false;
                break;

            default:
                enabled = !(BaseActivity.getTxnCode() == 4 || BaseActivity.isGiftMode());

                break;
        }

        return enabled;
    }


    /**
     * program will check whether cash option could be added or not based on card types,
     * transaction type and spin mode
     */
    private boolean isCashEnabled(Activity activity, String transactionType, List<String> cardTypesList) {

        boolean isCashEnabled = false;
        // Requires card type "4", a title and state accepted by isCashSupported, and no
        // restricting spin payment type.
        if (cardTypesList.contains("4") && isCashSupported(activity, transactionType)
                && !isSpinModeApplicable()) {
            isCashEnabled = true;
        }

        return isCashEnabled;
    }


    private boolean isCashSupported(Activity activity, String transactionType) {

        boolean enabled = false;
        // Listed titles break out with enabled still false. Other titles need txn code 1,
        // transaction type 1 or 2, no user-chosen card and no gift mode. Example: "SALE" with
        // transaction type 2 and txn code 1 shows cash, while isDebitEnabled refuses debit for the
        // same type 2.
        switch (transactionType) {
            case "REFUND":
            case "TICKET":
            case "DEBIT REFUND":
            case "PRE-AUTH":
            case "EBT BALANCE INQUIRY":
            case "EBT REFUND":
                break;

            default:
                if ((BaseActivity.getTxnCode() == 1) && (BaseActivity.getTransactionType() == 1
                        || BaseActivity.getTransactionType() == 2)
                        && !BaseActivity.isUserChoiceCardSelected() && !BaseActivity.isGiftMode()) {
                    enabled = true;
                }
                break;
        }

        return enabled;
    }

    /**
     * program will check button click perform then add ebt option or not based on validations as follows:
     * 1. card type support
     * 2. transaction type
     * 3. txn code
     * 4. Gift txn mode
     */
    private boolean isEBTEnabled(String txnType, List<String> cardTypesList) {

        boolean isEBTEnabled = false;

        // Needs card type "3", a title accepted by isEBTSupported and no restricting spin payment
        // type.
        if (cardTypesList.contains("3") && (isEBTSupported(txnType)) && !isSpinModeApplicable()) {
            isEBTEnabled = true;
        }

        return isEBTEnabled;
    }

    /**
     * program helps to handle ebt functionality based on transaction type, which is supported
     */
    private boolean isEBTSupported(String txnType) {

        boolean enabled = true;

        // The first group breaks with enabled still true, so "REFUND", "TICKET", "DEBIT REFUND",
        // "DEBIT SALE" and "EBT REFUND" allow EBT even in gift mode or with txn code 4. Only
        // "PRE-AUTH" and "EBT BALANCE INQUIRY" always refuse it. Other titles need no gift mode
        // and a txn code other than 4.
        switch (txnType) {
            case "REFUND":
            case "TICKET":
            case "DEBIT REFUND":
            case "DEBIT SALE":
            case "EBT REFUND":
                break;

            case "PRE-AUTH":
            case "EBT BALANCE INQUIRY":
                enabled = false;
                break;

            default:
                enabled = !(BaseActivity.isGiftMode() || BaseActivity.getTxnCode() == 4);
                break;
        }

        return enabled;
    }

    /**
     * program helps to handle gift card functionality based on validations as follows:
     * 1. card type and gift host support
     * 2. if already gift card mode applied in transaction.
     * 3. transaction type, which is support for gift
     * 4. txn code
     * 5. spin mode
     */
    private boolean isGiftEnabled(Integration integration, String txnType, List<String> cardTypesList) {

        boolean isGIFTEnabled = false;
        // Requires card type "5" and GIFT_HOST equal to "1", ignoring case; a null integration
        // makes the host check false. Gift is then offered only when gift mode is not already on.
        boolean isGiftSupportedCardType = cardTypesList.contains("5");
        boolean isGiftSupportedHost = (integration != null && integration.getGIFT_HOST() != null
                && integration.getGIFT_HOST().equalsIgnoreCase("1"));
        if ((isGiftSupportedCardType) && isGiftSupportedHost) {
            if (!isGiftModeAlreadyApplied()) {
                isGIFTEnabled = true;

                if (!isGiftSupported(txnType) || (isSpinModeApplicable())) {
                    isGIFTEnabled = false;
                }

            }
        }
        return isGIFTEnabled;
    }

    private boolean isGiftModeAlreadyApplied() {
        return BaseActivity.isGiftMode();
    }

    /**
     * program helps to handle Gift functionality based on transaction type, which is supported
     */
    private boolean isGiftSupported(String transactionType) {

        boolean enabled = true;

        // "DEBIT SALE" breaks with enabled still true, so it allows gift for any txn code. Other
        // unlisted titles refuse gift when txn code is 3 or 4.
        switch (transactionType) {
            case "REFUND":
            case "TICKET":
            case "DEBIT REFUND":
            case "PRE-AUTH":
            case "EBT BALANCE INQUIRY":
            case "EBT REFUND":
                enabled = false;
                break;

            case "DEBIT SALE":
                break;

            default:
                enabled = !(BaseActivity.getTxnCode() == 4 || BaseActivity.getTxnCode() == 3);
                break;
        }

        return enabled;
    }


    /**
     * program to check whether transaction supported or not, which is entered by card entry.
     */
    private boolean isTransactionTypeSupported(String transactionType) {

        boolean enabled = false;

        // Any transaction type other than 1 rules key-in out before the title is checked.
        if (BaseActivity.getTransactionType() == 1) {
            enabled = isKeyInTxnTypeSupported(transactionType);
        }

        return enabled;
    }


    /**
     * program helps to handle KeyIn functionality based on transaction type, which is supported
     */
    private boolean isKeyInTxnTypeSupported(String txnType) {

        boolean enabled;

        // "REFUND", "PRE-AUTH" and "SALE" allow key-in even in gift mode. Unlisted titles allow it
        // only outside gift mode.
        switch (txnType) {
            case "REFUND":
            case "PRE-AUTH":
            case "SALE":
                enabled = true;
                break;

            case "TICKET":
            case "DEBIT REFUND":
            case "DEBIT SALE":
            case "EBT REFUND":
                enabled = false;
                break;

            default:
                enabled = !BaseActivity.isGiftMode();
                break;
        }

        return enabled;
    }
}
