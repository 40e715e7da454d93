package com.bellera.app.top.uilayer.cardpresent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.bellera.app.top.R;
import com.bellera.app.top.business.hpp.HppPayLoader;
import com.bellera.app.top.business.models.parameters.Receipt;
import com.bellera.app.top.business.tap_on_phone.host_config.TopTxnManager;
import com.bellera.app.top.business.webservice.NetworkCall;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOut;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOutCallback;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.HppService;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.interfaces.HPPTransactionListener;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.ErrorData;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.hpp_result.RespData;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.input.HppData;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.input.MerchantAuthentication;
import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.output.ResultData;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.custom_view.seperator_txt.SeperatorTextView;
import com.bellera.app.top.uilayer.custom_view.txn_options.TxnBtnOptions;
import com.bellera.app.top.uilayer.custom_view.txn_options.adapters.OptionsRecyclerAdapter;
import com.bellera.app.top.uilayer.custom_view.txn_options.adapters.TenderOptionsAdapter;
import com.bellera.app.top.uilayer.custom_view.txn_options.interfaces.BtnClickListener;
import com.bellera.app.top.uilayer.custom_view.txn_options.model.BtnOptions;
import com.bellera.app.top.uilayer.custom_view.txn_options.model.FragListData;
import com.bellera.app.top.uilayer.dialogs.PopUpDialog;
import com.bellera.app.top.uilayer.fee.FeeManager;
import com.bellera.app.top.uilayer.interfaces.CommunicationListener;
import com.bellera.app.top.uilayer.interfaces.DialogListener;
import com.bellera.app.top.uilayer.send_link.SendLinkActivity;
import com.bellera.app.top.uilayer.send_link.business.SendLinkManager;
import com.bellera.app.top.uilayer.spin.LocalSpinConnector;
import com.bellera.app.top.uilayer.tracking.TrackingManager;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.HashMap;

public class UICardPresentScreen extends BaseActivity implements ScreenTimeOutCallback, BtnClickListener {
    /**
     * Static, so these logs are shared by every instance of this screen and keep growing until
     * clearLogs() runs after they are written to the transaction log.
     */
    public static StringBuilder logCatList = new StringBuilder();
    public static StringBuilder txnFlowLogList = new StringBuilder();
    private ViewGroup btnOptionsRelative;
    private RecyclerView optionsRecyclerView;
    private OptionsRecyclerAdapter optionsRecyclerAdapter;
    private TenderOptionsAdapter tenderOptionsRecyclerAdapter;
    private CardPresentUiStateViewModel cardPresentUiStateViewModel;

    private AppDatabase database;
    private DAO dao;
    private CommonAppPreference preference;
    private Activity activity;
    private Context context;
    private TxnBtnOptions txnBtnOptions = null;
    private SeperatorTextView seperatorTxtView;
    private FeeManager feeManager;
    LocalSpinConnector localSpinConnector = null;
    private HppService hppService = null;
    private long txnStartTime = 0;
    private AlertDialog hppDialogLoader = null;
    private Receipt receipt = null;
    /**
     * Rebuilds the options list from txnBtnOptions. If there is no view, no options object or no
     * options, it returns before touching the existing adapters.
     */
    private void bindTxnOptionsToRecyclerView(FragListData frgListData){
        if (null == txnBtnOptions || null == optionsRecyclerView) {
            return;
        }
        ArrayList<BtnOptions> btnOptions = txnBtnOptions.getBtnOptionsForUi();
        if (null == btnOptions || btnOptions.isEmpty()) {
            return;
        }

        // A null view type is treated as DEFAULT_OPTIONS.
        String adapterType = txnBtnOptions.getViewType() != null ? txnBtnOptions.getViewType() : "DEFAULT_OPTIONS";
        // Old adapters are detached from txnBtnOptions and both fields cleared, so only the
        // adapter built below stays attached.
        txnBtnOptions.clearCardPresentRecyclerAdapters();
        optionsRecyclerAdapter = null;
        tenderOptionsRecyclerAdapter = null;
        switch (adapterType) {
            case "TENDER_BASED_PRICING_OPTIONS":
                optionsRecyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
                tenderOptionsRecyclerAdapter = new TenderOptionsAdapter(activity, btnOptions);
                tenderOptionsRecyclerAdapter.setOptionsFragment(null);
                tenderOptionsRecyclerAdapter.setListItemClickListener(txnBtnOptions);
                optionsRecyclerView.setAdapter(tenderOptionsRecyclerAdapter);
                txnBtnOptions.attachCardPresentRecyclerAdapters(null, tenderOptionsRecyclerAdapter);
                break;
            case "DEFAULT_OPTIONS":
                // More than four options use three columns, otherwise two. For example, 5 options
                // give 3 columns and 4 options give 2.
                int gridCnt = btnOptions.size() > 4 ? 3 : 2;
                optionsRecyclerView.setLayoutManager(new GridLayoutManager(activity, gridCnt));
                optionsRecyclerAdapter = new OptionsRecyclerAdapter(activity, btnOptions);
                optionsRecyclerAdapter.setGridCount(gridCnt);
                optionsRecyclerAdapter.setOptionsFragment(null);
                optionsRecyclerAdapter.setListItemClickListener(txnBtnOptions);
                optionsRecyclerView.setAdapter(optionsRecyclerAdapter);
                txnBtnOptions.attachCardPresentRecyclerAdapters(optionsRecyclerAdapter, null);
                break;
            // Any other view type returns after the old adapters were detached, and skips the
            // state restore and relayout.
            default:
                return;
        }
        // Restore the saved layout state of the options list, if any
        if (cardPresentUiStateViewModel != null) {
            // The saved state is applied to the layout manager set just above, so this must stay
            // after setLayoutManager.
            Parcelable savedState = cardPresentUiStateViewModel.getTxnOptionsRvLayoutState();
            if (savedState != null && optionsRecyclerView.getLayoutManager() != null) {
                optionsRecyclerView.getLayoutManager().onRestoreInstanceState(savedState);
            }
        }
        // This runs on a later message-loop turn, so the views are checked again before the
        // relayout. Re-enabling the alternate options waits until the new adapter is in place.
        optionsRecyclerView.post(() -> {
            if (null != optionsRecyclerView) {
                optionsRecyclerView.requestLayout();
            }
            if (null != btnOptionsRelative) {
                btnOptionsRelative.requestLayout();
            }
            reEnableAlternateMopTxnOptionsIfIdle();
        });
    }

    private void showOnlyOneTxnModeLayout(int txnType) {
        seperatorTxtView.setVisibility(View.GONE);
        btnOptionsRelative.setVisibility(View.GONE);
    }

    private void disableAllMode() {
        if (null != txnBtnOptions) {
            txnBtnOptions.disableAllTxnOptions();
        }
    }

    private void disableTxnBtnOptions(String[] btnTagArray) {
        if (null != txnBtnOptions) {
            txnBtnOptions.disableButtonItems(btnTagArray);
        }
    }

    private void disableTxnBtnOption(String btnTag) {
        if (null != txnBtnOptions) {
            txnBtnOptions.disableButtonByTag(btnTag);
        }
    }

    private void updateTxnBtnTitleTxt(String tag, int updatedTitle) {
        if (null != txnBtnOptions) {
            txnBtnOptions.updateBtnTitleTxt(tag, updatedTitle);
        }
    }

    private void disableOtherModes(boolean isSaleTxn) {
        // For a sale, an empty tag takes the place of "EBT", so EBT stays out of the disabled set.
        // Every other listed mode is always disabled.
        disableTxnBtnOptions(new String[]{isSaleTxn ? "" : "EBT", "DEBIT", "WALLET", "GIFT", "PAGO", "CASH", "QR-CODE", "SEND-LINK"});
    }

    private void changeMopPriceAmount(String[] btnTagArray, String mopPriceTotalAmount) {
        if (null != txnBtnOptions) {
            txnBtnOptions.updateMopPriceAmount(btnTagArray, mopPriceTotalAmount);
        }
    }

    /**
     * An option with no matching case does nothing.
     */
    private void selectTxnOption(String txnOption) {
        switch (txnOption) {
            case "WALLET":
                sensePassOptionFlow();
                break;
            case "SEND-LINK":
                sendLinkOptionFlow();
                break;
            case "ENTER-CARD-HPP":
                enterCardOptionFlow();
                break;
            case "QR-CODE":
                validateTipForQRCode();
                break;
            case "CASH":
                // A pin-pad slave aborts the host request with an interim response and then shows
                // the cash info dialog. SPIN mode sends an error response and shows no dialog.
                // Only the local case runs the cash flow.
                if (getPinPadMode() && Utils.isPinPadSlave(context)) {
                    setNavigationFrom("CardEntryPage");
                    localSpinConnector.sendInterimResponse(activity, getString(R.string.txnabortedcash));
                    setDisplayMsg(getString(R.string.txn_was_canceled));
                    setRspMsg(Utils.getEnStringResource(context, R.string.txn_was_canceled));
                    setReversal(0);
                    // Logs are saved before clearLogs(), and only when logging is required;
                    // otherwise they keep building up.
                    if (Utils.isLogRequired()) {
                        new TrackingManager().updateTxnLogSQL(context, logCatList.toString(),txnFlowLogList.toString(), database, dao);
                        clearLogs();
                    }
                    // Acceptance of SPIN requests stays off until the cash dialog is closed.
                    preference.putBoolean("spinAcceptFlag", false);
                    cashInfoDialog();
                } else if (getSpinMode()) {
                    localSpinConnector.sendErrorResponse(activity, getString(R.string.txnabortedcash_spin), Utils.getEnStringResource(context, R.string.txnabortedcash_spin));
                    setDisplayMsg(getString(R.string.txn_was_canceled));
                    setRspMsg(Utils.getEnStringResource(context, R.string.txn_was_canceled));
                    setReversal(0);
                    if (Utils.isLogRequired()) {
                        new TrackingManager().updateTxnLogSQL(context, logCatList.toString(),txnFlowLogList.toString(), database, dao);
                        clearLogs();
                    }
                    preference.putBoolean("spinAcceptFlag", false);
                } else {
                    cashOptionFlow();
                }
                break;
        }
    }
    /**
     * Nothing is stopped unless a non-empty token comes back; without one only a toast is shown
     * and the current tap flow keeps running.
     */
    private void sendLinkOptionFlow(){
        new SendLinkManager().getAuthToken(context,dao, response -> {
            if(response instanceof String){
                String tokenNo = (String) response;
                if(Utils.checkStringValue(tokenNo)){
                    // Order matters: the button is disabled first so it cannot start a second link
                    // flow. The running tap transaction and countdown are then stopped before the
                    // link screen opens.
                    stopScreenTimeOutThread();
                    disableTxnBtnOption("SEND-LINK");
                    cancelTransaction();
                    stopTapReadyCountDownTimer(false);
                    markAlternatePaymentEngaged();
                    Intent intent = new Intent(context, SendLinkActivity.class);
                    // The result returns through request code 1007.
                    startActivityForResult(intent,1007);
                }else{
                    Utils.showToastMsgInThread(context, context.getResources().getString(R.string.send_link_no_token));
                }
            }else{
                Utils.showToastMsgInThread(context, context.getResources().getString(R.string.send_link_no_token));
            }
        });
    }
    private void enterCardOptionFlow(){
        new SendLinkManager().getAuthToken(context,dao, response -> {
            if(response instanceof String){
                String tokenNo = (String) response;
                if(Utils.checkStringValue(tokenNo)){
                    stopScreenTimeOutThread();
                    // The start time is taken only once a token is present, so failed token
                    // lookups leave the previous value.
                    txnStartTime = System.currentTimeMillis();
                    disableTxnBtnOption("ENTER-CARD-HPP");
                    cancelTransaction();
                    stopTapReadyCountDownTimer(false);
                    enterCardOnHppOptionFlow(tokenNo);
                }else{
                    Utils.showToastMsgInThread(context, context.getResources().getString(R.string.send_link_no_token));
                }
            }else{
                Utils.showToastMsgInThread(context, context.getResources().getString(R.string.send_link_no_token));
            }
        });
    }
    /**
     * The service is created now, but the request is completed only inside the portal URL
     * callback, because the notification option needs that URL.
     */
    private void enterCardOnHppOptionFlow(String tokenNo) {

        hppService = new HppService(UICardPresentScreen.this);
        HppData hppData = new HppData();
        hppData.setAccessToken(tokenNo);

        MerchantAuthentication merchantAuthentication = new MerchantAuthentication();
        String mid = getDeviceTPNNumber();
        merchantAuthentication.setMerchantId(mid);
        hppData.setMerchantAuthentication(merchantAuthentication);

        new NetworkCall().getPortalBaseUrl(context,dao, url->{
            String portalBaseUrl = (String) url;
            HppPayLoader hppPayLoader = new HppPayLoader();
            hppData.setTransactionRequest(hppPayLoader.getTransactionRequest(feeManager));

            hppData.setNotificationOption(hppPayLoader.getNotificationOption(portalBaseUrl));

            hppData.setEnvironment(hppPayLoader.getEnvironment());

            hppData.setReceiptOptions(hppPayLoader.getReceiptOptionButtonConfiguration(receipt));

            hppService.init(hppData);
            // The alternate payment is marked as engaged before the page opens, so callbacks
            // arrive in that state.
            markAlternatePaymentEngaged();
            hppService.showHppPage(new HPPTransactionListener() {
                @Override
                public void onShowProgress(boolean isShow) {
                    // While deferred, a loader may be hidden but never shown, because the activity
                    // is not visible.
                    if (shouldDeferAlternateFlowCallback()) {
                        if (!isShow) {
                            dismissHppDialogLoaderIfShowing();
                        }
                    } else {
                        showHppPageLoader(isShow);
                    }
                }

                @Override
                public void onTransactionError(ErrorData errorData) {
                    Utils.logPrint('E',"errorResponse--" + new Gson().toJson(errorData));
                    String declineMsg = new HppPayLoader().formDeclineMessage(errorData);
                    // The decline text is parked in the view model instead of opening the decline
                    // page from a stopped activity.
                    if (shouldDeferAlternateFlowCallback()) {
                        deferAlternateFlowOutcomeIfNeeded(declineMsg, false);
                        return;
                    }
                    qrCodeTxnFailed(declineMsg);
                }

                @Override
                public void onTransactionSuccess(ResultData responseData) {
                    Utils.logPrint('E',"responseData--" + new Gson().toJson(responseData));
                    // While deferred, a success only closes the loader and
                    // handleHPPSuccessResponse is not called.
                    if (shouldDeferAlternateFlowCallback()) {
                        dismissHppDialogLoaderIfShowing();
                        return;
                    }
                    handleHPPSuccessResponse(responseData);
                }

                @Override
                public void onTransactionFailed(ResultData responseData) {
                    // A null result is ignored, so no screen change and no log write happen.
                    if (responseData != null) {
                        String responseMsg = responseData.getStatusMessage();
                        if (shouldDeferAlternateFlowCallback()) {
                            // An empty status message is replaced by the generic tap failure text,
                            // and the outcome is marked as declined.
                            deferAlternateFlowOutcomeIfNeeded(
                                    !Utils.checkStringValue(responseMsg)
                                            ? getString(R.string.tap_trans_fail)
                                            : responseMsg,
                                    true);
                            return;
                        }
                        setDisplayMsg(responseMsg);
                        setRspMsg(responseMsg);
                        setCurrentDate(Utils.getCurrentDate());
                        setCurrentTime(Utils.getCurrentTime());
                        // Logs are written before clearLogs() so the failed attempt is kept, then
                        // status "32" is recorded before leaving for the decline page.
                        if (Utils.isLogRequired()) {
                            new TrackingManager().updateTxnLogSQL(context, logCatList.toString(),txnFlowLogList.toString(), database, dao);
                        }
                        setTransactionStatus("32", responseMsg);
                        clearLogs();
                        intentToDeclinePage(responseMsg);
                    }
                }
            });
        });
    }
    /**
     * Maps a successful HPP result into the tag map and receipt fields that insertTransaction
     * expects. getRespData() must not return null, or this throws before anything is saved.
     */
    private void handleHPPSuccessResponse(ResultData responseData) {
        RespData respData = responseData.getRespData();
        respData.getResponseCode();
        respData.getResponseMessage();
        String transactionReferenceId = respData.getTransactionReferenceId();
        String uid = respData.getTransactionId();
        respData.getTransactionType();
        String referenceNumber = respData.getTransactionNumber();
        String batchNumber = respData.getBatchNumber();
        String cardType = respData.getCardType();
        String cardNumberLast4Digits = respData.getCardLast4Digit();
        String amount = respData.getAmount();
        respData.getTips();
        respData.getCustomFee();
        respData.getFeeLabel();
        respData.getLocalTax();
        respData.getStateTax();
        respData.getlTaxLabel();
        respData.getgTaxLabel();
        respData.getTotalAmount();
        String approvalCode = respData.getResponseApprovalCode();
        respData.getCardPaymentMethod();
        respData.getCard();
        String r42Fee = respData.getFeeRemoved();
        String rrn = respData.getRrn();
        HashMap<String, String> d48HashMap = new HashMap<>();
        d48HashMap.put("RTX",approvalCode);
        d48HashMap.put("BAT",batchNumber);
        d48HashMap.put("UID",uid);
        d48HashMap.put("INV",referenceNumber);
        d48HashMap.put("BRD",cardType);
        d48HashMap.put("PMT","");
        d48HashMap.put("FEE",new TopTxnManager().getFeeTagForHppTxn(r42Fee));
        HashMap<String, String> receiptHashMap = new HashMap<>();
        receiptHashMap.put("f04",amount);
        receiptHashMap.put("f37",rrn);
        receiptHashMap.put("f38",transactionReferenceId);
        // Both card-number fields get the same last four digits.
        receiptHashMap.put("CT112",cardNumberLast4Digits);
        receiptHashMap.put("CT100",cardNumberLast4Digits);
        receiptHashMap.put("CT111","0");

        setTransactionID(uid);
        // The response code is always "00" here and the mode is "4", whatever code the HPP result
        // carried.
        setRSPCode("00");
        setTransactionMode("4");
        insertTransaction(receiptHashMap, d48HashMap);
    }
    /**
     * The context must be an Activity because of the cast. Each show replaces the stored dialog
     * reference.
     */
    private void showHppPageLoader(boolean isShow){
        if(isShow){
            hppDialogLoader= Utils.showLoader((Activity)context, "", context.getResources().getString(R.string.please_wait_msg));
        }else{
            dismissHppDialogLoaderIfShowing();
        }
    }

    /**
     * Dismiss errors are swallowed. The reference is cleared only when the dialog was showing.
     */
    private void dismissHppDialogLoaderIfShowing() {
        if (hppDialogLoader != null && hppDialogLoader.isShowing()) {
            try {
                hppDialogLoader.dismiss();
            } catch (Exception ignored) {
            }
            hppDialogLoader = null;
        }
    }

    // HPP callbacks are deferred while the screen is destroyed or not yet started
    private boolean shouldDeferAlternateFlowCallback() {
        if (cardPresentUiStateViewModel == null) {
            return false;
        }
        return isDestroyed() || !getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }

    /**
     * A null message or missing view model drops the outcome, and the loader is then left as it
     * is.
     */
    private void deferAlternateFlowOutcomeIfNeeded(String message, boolean isDeclined) {
        if (message == null || cardPresentUiStateViewModel == null) {
            return;
        }
        cardPresentUiStateViewModel.setPendingAlternateFlowOutcome(message, isDeclined);
        dismissHppDialogLoaderIfShowing();
    }
    /**
     * The dialog cannot be cancelled, so it only closes by timeout or the OK button. Both paths
     * re-enable SPIN acceptance and close the page the same way.
     */
    private void cashInfoDialog(){
        PopUpDialog popUpDialog = new PopUpDialog(activity);
        int statusColorCode = Utils.getColorCodeFromAttr(context, com.google.android.material.R.attr.colorPrimary);

        popUpDialog.setTitle(getResources().getString(R.string.info), getResources().getColor(R.color.white), statusColorCode);
        popUpDialog.setContent(getResources().getString(R.string.CASH_TXN_PINPAD_MSG), getResources().getColor(R.color.black), getResources().getColor(R.color.white), context.getResources().getDimension(com.intuit.sdp.R.dimen._10sdp));
        popUpDialog.setNeuButtonTxt(context.getString(R.string.ok), context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.primary));
        popUpDialog.setButtonPosition(1001);
        popUpDialog.setAlertBackgroundColor(statusColorCode);
        popUpDialog.setHighLightNeutralBtn(true);
        popUpDialog.setCancellable(false);

        popUpDialog.setAlertLifeTime(ScreenTimeOut.SCREEN_TIME_OUT, new CommunicationListener() {
            @Override
            public void communicationStatus(Boolean isAlive) {
                Utils.logPrint('I', "communicationStatus-cashInfoDialog");
                if (popUpDialog != null) popUpDialog.dissmissDialog();
                preference.putBoolean("spinAcceptFlag", true);
                closePage(1);
            }
        });

        popUpDialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {

            }

            @Override
            public void onNegativeButtonClicked() {

            }

            @Override
            public void onNeutralButtonClicked() {
                if (popUpDialog != null) popUpDialog.dissmissDialog();
                preference.putBoolean("spinAcceptFlag", true);
                closePage(1);

            }
        });

        popUpDialog.showPopUpDialog();
    }
}
