package com.bellera.app.top.uilayer;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.bellera.app.top.R;
import com.bellera.app.top.business.checkstatus.onFinalStatusListener;
import com.bellera.app.top.business.models.CashTransaction;
import com.bellera.app.top.business.models.Transaction;
import com.bellera.app.top.device.battery_manager.BatteryEventListener;
import com.bellera.app.top.device.battery_manager.BatteryInfo;
import com.bellera.app.top.device.battery_manager.BatteryLevelReceiver;
import com.bellera.app.top.device.internet_service.InternetEventReceiver;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.uilayer.Fragments.ItemListManager;
import com.bellera.app.top.uilayer.cardpresent.UICardPresentScreen;
import com.bellera.app.top.uilayer.dialogs.BatteryAlertDialog;
import com.bellera.app.top.uilayer.dialogs.PopUpDialog;
import com.bellera.app.top.uilayer.interfaces.CalculatorFragmentListener;
import com.bellera.app.top.uilayer.interfaces.DialogListener;
import com.bellera.app.top.uilayer.spin.LocalSpinConnector;
import com.bellera.app.top.uilayer.spin.SpinConstants;
import com.bellera.app.top.uilayer.ticket.UITicketScreen;
import com.bellera.app.top.uilayer.tracking.AppTrackListener;
import com.bellera.app.top.uilayer.tracking.TrackingManager;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.lang.ref.WeakReference;

/**
 * Amount entry activity: it receives the results of the screens it starts, resets its own state
 * and view afterwards, and watches network and battery changes while it is shown.
 */
public class UIAmountEntryScreen extends BaseActivity implements
        MyCallback, onFinalStatusListener, CalculatorFragmentListener {
    /**
     * Static, so it is shared by all instances. setScreenDefault uses it as a one-shot guard and
     * onActivityResultCallback sets it back to false.
     */
    public static boolean isReversal;
    private RelativeLayout logoLinear;
    private RelativeLayout fanMenuLayout;
    LinearLayout spinBypassLinear;
    private LinearLayout amountViewLinear;
    private BottomNavigationView bottomNavigationView;
    private AppCompatImageView isoLogoImgView;
    private AppCompatImageView spinBackIcon;
    Toolbar ma_toolbar;
    Toolbar split_lay;
    CommonAppPreference preference;
    Context context;
    private AppCompatEditText amountEntryEdt;
    private BatteryLevelReceiver batteryLevelReceiver = null;
    BatteryAlertDialog batteryAlertDialog = new BatteryAlertDialog(this);
    private AppDatabase database = null;
    DAO dao = null;
    private StringBuilder logCatList;
    private StringBuilder txnFlowLogList;
    private boolean requestSendingToSlave;
    boolean isPinpadRequestSend;
    private boolean click_singleActivity;

    /**
     * Compares the stored spin network type and IP with the current ones. If the stored type is
     * empty, nothing is stored and no dialog is shown.
     */
    private void updateNetworkDetails(final String networkType) {
        // Only one dialog at a time: any showing dialog is dismissed and the field is replaced.
        if (popUpDialog != null && popUpDialog.isShowing()) {
            popUpDialog.dissmissDialog();
        }
        popUpDialog = new PopUpDialog(this);
        popUpDialog.setTitle(getString(R.string.info), getResources().getColor(R.color.white),
                getResources().getColor(R.color.primary));
        popUpDialog.setPosButtonTxt(
                getString(R.string.ok), getResources().getColor(R.color.white),
                getResources().getColor(R.color.primary));
        popUpDialog.setAlertBackgroundColor(
                getResources().getColor(R.color.primary));
        popUpDialog.setButtonPosition(1002);
        popUpDialog.setHighLightPositiveBtn(true);
        popUpDialog.setHighLightNegativeBtn(false);
        // Not cancellable, so the user must press OK to close it.
        popUpDialog.setCancellable(false);
        popUpDialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                // Re-stores the network data with the IP read at click time, which may differ from
                // when the dialog opened.
                insertSpinNetworkData(networkType);
            }

            @Override
            public void onNegativeButtonClicked() {

            }

            @Override
            public void onNeutralButtonClicked() {

            }
        });
        Utils.logPrint('I', "networktype:::" + getSpinNetworkType());
        Utils.logPrint('I', "getSpinIp:::" + getSpinIp());
        // Same network type: the new IP is stored and reported only when a stored IP exists and
        // differs from the current one, ignoring case.
        if (Utils.checkStringValue(getSpinNetworkType()) && getSpinNetworkType()
                .equalsIgnoreCase(networkType)) {
            if (Utils.checkStringValue(getSpinIp()) && !getSpinIp().equalsIgnoreCase(
                    Utils.getIpAddress(context))) {
                insertSpinNetworkData(networkType);
                // Pin pad mode asks for re-pairing; the other mode asks for registration in the
                // cash register.
                if (getPinPadMode()) {
                    popUpDialog.setContent(getResources().getString(
                                    R.string.ip_address_change_detected_new_ip_address_is) + " " + Utils.getIpAddress(
                                    context) + ". " + getResources().getString(
                                    R.string.kindly_unpair_and_re_pair_master_pinpad_device),
                            getResources().getColor(R.color.black),
                            getResources().getColor(R.color.white));
                } else {
                    popUpDialog.setContent(getResources().getString(
                                    R.string.ip_address_change_detected_new_ip_address_is) + " " + Utils.getIpAddress(
                                    context) + ". " + getResources().getString(
                                    R.string.kindly_register_the_same_in_cash_register),
                            getResources().getColor(R.color.black),
                            getResources().getColor(R.color.white));
                }
                popUpDialog.showPopUpDialog();
            }
        } else if (Utils.checkStringValue(getSpinNetworkType()) && !getSpinNetworkType()
                .equalsIgnoreCase(networkType)) {
            insertSpinNetworkData(networkType);
            if (getPinPadMode()) {
                popUpDialog.setContent(getResources().getString(
                                R.string.ip_address_change_detected_new_ip_address_is) + " " + Utils.getIpAddress(
                                context) + ". " + getResources().getString(
                                R.string.kindly_unpair_and_re_pair_master_pinpad_device),
                        getResources().getColor(R.color.black),
                        getResources().getColor(R.color.white));
            } else {
                popUpDialog.setContent(getResources().getString(
                                R.string.ip_address_change_detected_new_ip_address_is) + " " + Utils.getIpAddress(
                                context) + ". " + getResources().getString(
                                R.string.kindly_register_the_same_in_cash_register),
                        getResources().getColor(R.color.black),
                        getResources().getColor(R.color.white));
            }
            popUpDialog.showPopUpDialog();
        }
    }

    /**
     * Reads the device IP at call time, so each call stores the current address.
     */
    private void insertSpinNetworkData(String networkType) {
        setSpinIp(Utils.getIpAddress(context));
        setSpinNetworkType(networkType);
    }

    private InternetEventReceiver internetEventReceiverAmount = null;

    /**
     * The field is nulled after unregistering, so a second call does nothing. This avoids
     * unregisterReceiver throwing for a receiver that is not registered.
     */
    public void unRegisterInterNetBroadcast() {
        if (internetEventReceiverAmount != null) {
            Utils.logPrint('I', "internet--instance--destroyed");
            unregisterReceiver(internetEventReceiverAmount);
            internetEventReceiverAmount = null;
        }
    }

    public void unRegisterBatteryReceiver() {
        if (batteryLevelReceiver != null) {
            Utils.logPrint('I', "battery--instance--destroyed");
            // The field is non-null here, so this returns the existing receiver and does not
            // create a new one.
            unregisterReceiver(getBatteryLevelReceiverInstance());
            batteryLevelReceiver = null;
        }

    }

    /**
     * Lazily creates the receiver once and reuses it until it is unregistered.
     */
    private BatteryLevelReceiver getBatteryLevelReceiverInstance() {
        if (batteryLevelReceiver == null) {
            Utils.logPrint('I', "battery getBatteryLevelReceiverInstance init");
            batteryLevelReceiver = new BatteryLevelReceiver();
        }
        return batteryLevelReceiver;
    }

    /**
     * Does nothing unless the receiver was already created. getBatteryLevelReceiverInstance must
     * run first.
     */
    private void initBatteryPowerListener() {
        if (batteryLevelReceiver != null) {
            batteryLevelReceiver.setBatteryEventListener(
                    new BatteryEventListener() {
                        @Override
                        public void onBatteryStatus(BatteryInfo batteryInfo) {
                            int battPerc = batteryInfo.getBatteryLevel();
                            if (!batteryInfo.isCharging()) {
                                // Alerts at 5 percent or less, and only while not charging.
                                if (battPerc < 6) {
                                    // Avoids stacking a second alert; the flag is set only when
                                    // the alert is shown.
                                    if (!batteryAlertDialog
                                            .isDialogShowing()) {
                                        isLowBattery = true;
                                        batteryAlertDialog.showPopUpDialog();
                                    }
                                } else {
                                    isLowBattery = false;
                                    batteryAlertDialog.dismissDialog();
                                }
                            } else {
                                isLowBattery = false;
                                batteryAlertDialog.dismissDialog();
                            }
                        }
                    }
            );
        }
    }

    private boolean isLowBattery;

    private void setScreenDefault() {
        requestSendingToSlave = false;
        setToDefault();
        // Set to true before the print and pending-transaction check, so later calls skip them
        // until the flag is cleared again.
        if (!isReversal) {
            isReversal = true;
            if (Utils.isPrinterHardwareEnabled(Utils.getModel())) {
                if (Utils.isPrintRequired()) {
                    initialisePrintThread();
                } else {
                    checkPendingTxnAndPrint(false);
                }
            } else {
                checkPendingTxnAndPrint(false);
            }
        }
        uploadAppTrackLogs();
    }

    /**
     * Both totals are reset to empty strings on every activity result.
     */
    private String cashTotalAmount, cardTotalAmount;

    /**
     * Item preferences and the cash and card totals are cleared for every result, before
     * dispatching on the request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.logPrint('I', "AmountEntry onActivityResult:requestCode:" + requestCode + ":resultCode:" + resultCode);
        ItemListManager.getInstance().clearItemsPreferenceValues(context);
        cashTotalAmount = "";
        cardTotalAmount = "";
        BaseActivity.setTotalCashAmount(null);
        BaseActivity.setCardTotalAmount(null);
        switch (requestCode) {
            case 2:
            case 3:
                onActivityResultCallback();
                spinBypassFlag = false;
                // In pin pad mode without spin mode, no abort message is shown. Otherwise a
                // missing or false spinAcceptFlag shows it.
                if (!getSpinMode() && getPinPadMode()) {
                    //Do nothing
                } else if (preference != null &&
                        !preference.getBoolean("spinAcceptFlag", false)) {
                    throwErrorMsg(getString(
                                    R.string.txnaborted),
                            Utils.getEnStringResource(context,
                                    R.string.txnaborted), false);
                }

                if (getTransactionTitle().equalsIgnoreCase("TICKET")) {
                    clearTicketMode();
                    amountEntryEdt.setText("0.00");
                    amountEntryEdt.requestFocus();
                }

                if (resultCode == 0) {
                    Utils.logPrint('I', "setToDefault:::ACTIVITY_BACK");
                    setToDefault();
                } else if (resultCode == 1) {
                    Utils.logPrint('I', "activity close");
                    // A pin pad master resets the screen at once. Other modes reset it in the
                    // upload task's onPostExecute.
                    if (getPinPadMode() && Utils.isPinPadMaster(Utils.getModel(), context)) {
                        setToDefault();
                    } else {
                        Utils.logPrint('I', "Sign upload from onActivityResult");
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                uploadTransactionData();
                            }
                        });
                    }
                    // Split mode "0" makes menu group 0 non-checkable.
                    if (preference != null && preference.getString("split_mode_enable_app", "").equals("0")) {
                        bottomNavigationView.getMenu().setGroupCheckable(0, false, true);

                    }
                } else if (resultCode == 4) {
                    // Expects data to carry "pinpadCashTransaction" for this result code.
                    intentsToCashPagePinpad((CashTransaction) data.getSerializableExtra(
                            "pinpadCashTransaction"));
                    AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            uploadTransactionData();
                        }
                    });
                }
                break;

            case 4:
                onActivityResultCallback();
                if (resultCode == 6) {
                    adaptToRefundMode();
                } else if (resultCode == 11) {
                    setEditTxtDefaultValue();
                    closeFavBottomSheet();
                    openMenuList();
                } else if (resultCode == 12) {
                    adaptToPreAuthMode();
                } else if (resultCode == 13) {
                    Intent intent = new Intent(context, UITicketScreen.class);
                    startActivityForResult(intent, 7);
                } else if (resultCode == 5) {
                    if (spinBackIcon.isEnabled()) {
                        spinBypassFlag = false;
                        setToDefault();
                        Utils.logPrint('I', "UIamount onActivity result PASSWORD_ACTIVITY_CANCEL setUpSpinLayout");
                    }
                } else if (resultCode == 0) {
                    Utils.logPrint('I', "password:::data closing");
                    isSettingSelected = false;
                    // Transaction details are kept while the reversal value is non-zero.
                    if (BaseActivity.getReversal() == 0) {
                        clearTransactionDetails();
                    }
                    closeFavBottomSheet();
                    if (spinBackIcon.isEnabled()) {
                        spinBypassFlag = false;
                        setToDefault();
                        Utils.logPrint('I', "UIamount onActivity result ACTIVITY_BACK setUpSpinLayout");
                    }
                } else if (resultCode == 1) {
                    Utils.logPrint('I', "password:::data closing");
                    isSettingSelected = false;
                    if (BaseActivity.getReversal() == 0) {
                        clearTransactionDetails();
                    }
                    if (spinBackIcon.isEnabled()) {
                        spinBypassFlag = false;
                        setToDefault();
                        Utils.logPrint('I', "UIamount onActivity result ACTIVITY_CLOSE setUpSpinLayout");
                    }
                } else if (resultCode == 14) {
                    showConfirmationDialog(getResources().getString(R.string.dialog_confirmation), getResources().getString(R.string.spinbypassmsg));
                }
                break;
            case 7:
                onActivityResultCallback();
                if (resultCode == 23) {
                    clearTicketMode();
                    amountEntryEdt.setText("0.00");
                    amountEntryEdt.requestFocus();
                } else if (resultCode == 1) {
                    clearTicketMode();
                    amountEntryEdt.setText("0.00");
                    amountEntryEdt.requestFocus();
                }

                // The amount is applied only if valid, but the RRN, app code and ref id are copied
                // even when null. Ticket mode is entered even without data.
                if (resultCode == 8) {
                    if (data != null) {
                        String amount = data.getStringExtra("TICKET_AMOUNT");
                        String rrnCode = data.getStringExtra("RRNCODE");
                        String appCode = data.getStringExtra("appCode");
                        String refId = data.getStringExtra(SpinConstants.refId);

                        if (Utils.isValidAmount(amount)) {
                            amountEntryEdt.setText(amount);
                            amountEntryEdt.requestFocus();
                        }
                        ticketModeRRN = rrnCode;
                        ticketModeAppCode = appCode;
                        ticketModeRefId = refId;
                        setRRNofPreauth(rrnCode);
                        setRRNCode(rrnCode);
                        setAppCode(appCode);
                        setSpinRefId(refId);
                        if (data.hasExtra("selectedTicketTxn")) {
                            selectedTicketTxn = (Transaction) data.getSerializableExtra("selectedTicketTxn");
                        }
                    }
                    adaptToTicketMode();
                } else if (resultCode == 9) {
                    Utils.logPrint('I', "TICKET_ACTIVITY_CLOSE::::setToDefault");
                    setToDefault();
                }
                break;
            // Only the back result runs the reset callback. Result 1 forwards the amount and
            // removal flags to sendReq without resetting.
            case 9:
                if (resultCode == 0) {
                    Utils.logPrint('I', "setToDefault:::PINPAD_ACTIVITY_BACK");
                    onActivityResultCallback();
                    setToDefault();
                } else if (resultCode == 1) {
                    if (data != null) {
                        boolean local_tax_removed = data.getBooleanExtra("LOCAL_TAX_REMOVED", false);
                        boolean fee_removed = data.getBooleanExtra("FEE_REMOVED", false);
                        boolean state_tax_removed = data.getBooleanExtra("STATE_TAX_REMOVED", false);
                        String req_amount = data.getStringExtra("PINPAD_REQ_AMOUNT");
                        sendReq(req_amount, fee_removed, local_tax_removed, state_tax_removed);
                    } else {
                        Utils.logPrint('E', "PINPAD ACTIVITY CODE-" + resultCode);
                    }
                }

                break;
            // The reset callback is not run here; only results 27 and 28 send the post-settlement
            // heartbeat.
            case 26:
                if (resultCode == 27 ||
                        resultCode == 28) {
                    sendHBAfterSettlement();
                }
                break;
            case 24:
                onActivityResultCallback();
                if (resultCode == 1) {
                    uploadTransactionData();
                }
                break;

            // Any other request code resets the flags and the screen.
            default:
                onActivityResultCallback();
                setToDefault();
                break;
        }
    }

    LocalSpinConnector localSpinConnector_obj;
    boolean spinBypassFlag = false;

    private void enableSpinBypassIcon(boolean isVisible) {
        try {
            if (spinBypassLinear != null) {
                spinBypassLinear.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
        } catch (Exception ex) {
            Utils.stackTraceToString(ex);
        }
    }
    private PopUpDialog popUpDialog = null;

    boolean connDiscStatus = false;

    /**
     * Resets the per-transaction flags after any returning screen. It must run before setToDefault
     * in the branches that call both, so the flags and preference are fresh.
     */
    private void onActivityResultCallback() {
        isPinpadRequestSend = false;
        isIntentCalled = false;
        connDiscStatus = false;
        isReversal = false;
        Constants.CARD_ENTRY_SCREEN = false;
        click_singleActivity = false;

        if (context != null) {
            preference = new CommonAppPreference(context);
        }
        // The strong reference in localSpinConnector_obj keeps the weakly referenced connector
        // from being collected while this activity holds it.
        if (localSpinConnector == null) {
            localSpinConnector_obj = new LocalSpinConnector();
            localSpinConnector = new WeakReference<>(localSpinConnector_obj);
        }
        // Falls back to this activity as the context so the database lookup gets a usable context.
        if (dao == null) {
            if (context == null) {
                context = this;
            }
            dao = AppDatabase.getDatabase(context).dao();
        }
        deleteTranceno();
        Utils.logPrint('I', "trace no");

        slideUpBottomNavigationPanel();
        setTagValues();
        // Defaults to keeping tags. Tags are cleared only when the preference is explicitly false.
        if (!preference.getBoolean("saveTagForEachTxn", true)) {
            clearTagBuffer();
            clearTagValueFromView();
        }
        enableTagEditTextLayout(false);
        uploadAppTrackLogs();
    }

    private boolean isSettingSelected;

    boolean isIntentCalled;
    WeakReference<LocalSpinConnector> localSpinConnector;

    /**
     * Clears the local log buffers, then hands any signature or customer copy logs to the tracking
     * manager. The customer copy logs are merged in only when both signature buffers are
     * non-empty; otherwise they are sent on their own.
     */
    private void uploadAppTrackLogs() {
        UICardPresentScreen.clearLogs();
        if (logCatList != null && logCatList.length() > 0) {
            logCatList.delete(0, logCatList.length());
        }
        if (txnFlowLogList != null && txnFlowLogList.length() > 0) {
            txnFlowLogList.delete(0, txnFlowLogList.length());
        }
        StringBuilder logCatBuffer;
        StringBuilder txnFlowLogBuffer;
        StringBuilder customerLogCatBuffer;
        StringBuilder customerTxnFlowLogBuffer;
        // These are the static buffers themselves, not copies, so the appends below also change
        // what those screens hold.
        logCatBuffer = UISignatureScreen.logCatList;
        txnFlowLogBuffer = UISignatureScreen.txnFlowLogList;
        customerLogCatBuffer = UICustomerCopyScreen.logCatList;
        customerTxnFlowLogBuffer = UICustomerCopyScreen.txnFlowLogList;

        if ((logCatBuffer != null && logCatBuffer.length() > 0) &&
                txnFlowLogBuffer != null && txnFlowLogBuffer.length() > 0) {

            if (customerLogCatBuffer != null && customerLogCatBuffer.length() > 0 &&
                    customerTxnFlowLogBuffer != null && customerTxnFlowLogBuffer.length() > 0) {
                logCatBuffer.append(customerLogCatBuffer);
                txnFlowLogBuffer.append(customerTxnFlowLogBuffer);
            }

            TrackingManager trackingManager = new TrackingManager();
            Utils.logPrint('I', "Track logs-22" + logCatBuffer.toString());
            trackingManager.getInstance(context)
                    .updateTxnSuccessLog(context, logCatBuffer.toString(), txnFlowLogBuffer.toString(),
                            database, dao);
        } else if (customerLogCatBuffer != null && customerLogCatBuffer.length() > 0 &&
                customerTxnFlowLogBuffer != null && customerTxnFlowLogBuffer.length() > 0) {
            TrackingManager trackingManager = new TrackingManager();
            Utils.logPrint('I', "Track logs-2" + customerLogCatBuffer.toString());
            trackingManager.getInstance(context)
                    .updateTxnSuccessLog(context, customerLogCatBuffer.toString(), customerTxnFlowLogBuffer.toString(),
                            database, dao);
        }

        // Runs 600 ms later on the main thread. The track log id is cleared before the stored logs
        // are sent, and the send result is ignored.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                BaseActivity.setAppTrackLogId("");
                Utils.logPrint('I', "Track logs-3");
                new TrackingManager()
                        .sendAppTrackLogToServer(context, database, dao, new
                                AppTrackListener() {
                                    @Override
                                    public void getStatus(Object object) {

                                    }
                                });
            }
        }, 600);
    }

    private void clearLogs() {
        UICardPresentScreen.clearLogs();
        if (logCatList != null && logCatList.length() > 0) {
            logCatList.delete(0, logCatList.length());
        }
        if (txnFlowLogList != null && txnFlowLogList.length() > 0) {
            txnFlowLogList.delete(0, txnFlowLogList.length());
        }
    }

    /**
     * Deletes stored trace numbers inside one database transaction, only when any exist. The
     * screen is then reset on completion.
     */
    private void uploadTransactionData() {
        new BackgroundDBTask(this) {

            @Override
            public Object doInBackground() {
                database.runInTransaction(() -> {
                    if (dao.getTrancNumCount() > 0) {
                        Utils.logPrint('I', "getTrancNumCount()::");
                        dao.deleteTraceno();
                    }
                });
                Utils.logPrint('I', "clear log g c doInBackground");
                return null;
            }

            @Override
            public void onPostExecute(Object object) {
                Utils.logPrint('I', "onPostExecute::::setToDefault");
                setToDefault();
            }
        }.execute();
    }

    /**
     * Split mode "1" shows only the split layout and amount view. Any other value restores the
     * normal layout.
     */
    private void setToDefault() {
        Utils.logPrint('I', "set default split " + preference.getString("split_mode_enable_app", ""));
        if (preference != null && preference.getString("split_mode_enable_app", "").equals("1")) {
            ma_toolbar.setVisibility(View.GONE);
            fanMenuLayout.setVisibility(View.GONE);
            logoLinear.setVisibility(View.GONE);
            isoLogoImgView.setVisibility(View.GONE);
            split_lay.setVisibility(View.VISIBLE);
            amountViewLinear.setVisibility(View.VISIBLE);
            setTextSplit();
        } else {
            Utils.logPrint('I', "set default split else" + preference.getString("split_mode_enable_app", ""));
            // INVISIBLE, not GONE, so the split toolbar keeps its space in the layout.
            split_lay.setVisibility(View.INVISIBLE);
            ma_toolbar.setVisibility(View.VISIBLE);
            fanMenuLayout.setVisibility(View.VISIBLE);
            setEditTxtDefaultValue();
            Utils.logPrint('I', "setToDefault:::");
            // As in onActivityResult, details survive while the reversal value is non-zero.
            if (BaseActivity.getReversal() == 0) {
                clearTransactionDetails();
            }
            setToDefaultFanViewMode();
            animateTagLabel();
            closeFragment(false);
            checkForCalculatorIcon();
        }
    }

    String ticketModeRRN;
    String ticketModeAppCode;
    String ticketModeRefId;
    Transaction selectedTicketTxn;


}
