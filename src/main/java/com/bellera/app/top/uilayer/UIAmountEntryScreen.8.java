package com.bellera.app.top.uilayer;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.bellera.app.top.R;
import com.bellera.app.top.business.BLParam;
import com.bellera.app.top.business.checkstatus.onFinalStatusListener;
import com.bellera.app.top.business.models.DeviceDetails;
import com.bellera.app.top.business.models.SyncDateTime;
import com.bellera.app.top.business.models.Transaction;
import com.bellera.app.top.business.models.parameters.DeviceProfile;
import com.bellera.app.top.business.models.parameters.Receipt;
import com.bellera.app.top.business.models.parameters.ScreenTimer;
import com.bellera.app.top.business.models.parameters.Tip;
import com.bellera.app.top.business.models.parameters.TransactionInfo;
import com.bellera.app.top.business.models.parameters.ValueAdd;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOut;
import com.bellera.app.top.uilayer.custom_view.fan_menu.FanMenuElegant;
import com.bellera.app.top.uilayer.custom_view.fan_menu.FanMenuListener;
import com.bellera.app.top.uilayer.custom_view.fan_menu.FanMenuView;
import com.bellera.app.top.uilayer.dialogs.PopUpDialog;
import com.bellera.app.top.uilayer.home.AmountManager;
import com.bellera.app.top.uilayer.interfaces.CalculatorFragmentListener;
import com.bellera.app.top.uilayer.interfaces.CommunicationListener;
import com.bellera.app.top.uilayer.interfaces.DialogListener;
import com.bellera.app.top.uilayer.spin.LocalSpinConnector;
import com.bellera.app.top.uilayer.spin.SpinConstants;
import com.bellera.app.top.uilayer.transactionInfo.TransactionManager;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.MyApplication;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;

import java.lang.ref.WeakReference;
import org.json.JSONException;

public class UIAmountEntryScreen extends BaseActivity implements MyCallback, onFinalStatusListener, CalculatorFragmentListener {
    Activity activity;
    Context context;
    public static boolean isReversal;
    WeakReference<LocalSpinConnector> localSpinConnector;
    private AppDatabase database = null;
    DAO dao = null;
    CommonAppPreference preference = null;
    boolean spinSettle = false;
    boolean spinBypassFlag = false;

    private String paramRegId = "";
    private boolean isConnProcessStarted;
    Receipt receipt;

    private LinearLayoutCompat linearLayoutTagSection;
    private LinearLayoutCompat linearLayoutTagSection1;
    private LinearLayoutCompat linearLayoutTagSection2;
    private String tagLabel1;
    private String tagLabel2;
    private String tagLabel3;
    private boolean tagIsEnabledByParam;

    LocalSpinConnector spinConnector;
    ScreenTimeOut screenTimeOut;

    // Fan Menu
    private FanMenuElegant fanMenuElegant;
    private FanMenuView fanMenuView;

    /**
     * This method will show popup to unpair pinpad device
     *
     * @param context
     */
    private void showPinPadDisconnPrompt(Context context) {
        // Dismisses any dialog still showing so that only one dialog is held in popUpDialog.
        if (popUpDialog != null && popUpDialog.isShowing()) {
            popUpDialog.dissmissDialog();
        }
        Activity activity = (Activity) context;
        popUpDialog = new PopUpDialog(activity);
        int color = Utils.getColorCodeFromAttr(context, com.google.android.material.R.attr.colorPrimary);
        popUpDialog.setTitle(context.getResources().getString(R.string.info), context.getResources().getColor(R.color.white), color);
        popUpDialog.setContent(context.getResources().getString(R.string.pinpadconnreset),
                context.getResources().getColor(R.color.black), context.getResources().getColor(R.color.white));
        popUpDialog.setPosButtonTxt(context.getResources().getString(R.string.continuepairing),
                context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.green_light));
        popUpDialog.setNegButtonTxt(context.getResources().getString(R.string.skipfornow),
                context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.red));
        popUpDialog.setAlertBackgroundColor(color);
        popUpDialog.setHighLightPositiveBtn(true);
        popUpDialog.setHighLightNegativeBtn(true);
        popUpDialog.setButtonPosition(1001);
        popUpDialog.setCancellable(false);
        popUpDialog.setTimerIsShown(true);
        // 20000L is 20 seconds. If the dialog is left unanswered that long, the device is reset
        // just as with the negative button.
        popUpDialog.setAlertLifeTime(20000L, new CommunicationListener() {
            @Override
            public void communicationStatus(Boolean communicationStatus) {
                resetPinpadDevice();
            }
        });
        popUpDialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                // Pin pad data and profile tables are cleared on a worker thread. The screen
                // change below does not wait for that thread to finish.
                new Thread(new Runnable() {
                    public void run() {
                        // delete all values stored in preference
                        preference.clearAllPinPadData();
                        // delete all bl params
                        BLParam.deleteAllParams(dao);
                        // delete updated device related data
                        dao.deleteAllDeviceProfile();
                        // delete all app preferences stored in tables
                        dao.deleteMyPref();
                    }
                }).start();
                movetoPinpadScreen();
            }

            @Override
            public void onNegativeButtonClicked() {
                resetPinpadDevice();
            }

            @Override
            public void onNeutralButtonClicked() {

            }
        });
        // When the activity cannot show a dialog (finishing, destroyed or not visible), the reset
        // runs at once with only a Toast.
        if (context == null || activity.isFinishing() || activity.isDestroyed() || !MyApplication.isActivityVisible()) {
            Utils.logPrint('I', "resetPinpadDevice unpair");
            Toast.makeText(context, getString(R.string.unpairdone), Toast.LENGTH_LONG).show();
            resetPinpadDevice();
        } else {
            Utils.logPrint('I', "inside showPopUpDialog unpair");
            popUpDialog.showPopUpDialog();
        }
    }

    /**
     * This method will used to reset pinpad device
     */
    private void resetPinpadDevice() {
        // Table clearing runs off the main thread, since Room's clearAllTables may not run on the
        // main thread.
        new Thread(new Runnable() {
            public void run() {
                setPinPadEnabled(false);
                setPinPadMode(false);
                setSpinMode(false);
                // delete all values stored in preference
                preference.clearAllPinPadData();
                // delete all Local DB Tables Data
                database.clearAllTables();
            }
        }).start();
        // restart app
        Utils.reStartApp(context);
    }

    private PopUpDialog popUpDialog = null;
    private boolean isSleepMode = false;

    /**
     * Runs one queued spin request. It is rejected as busy when bypass or settle is active, when
     * spin requests are not being accepted, or when the screen is not in front.
     */
    private void proceedSpinProcess() throws JSONException {
        Utils.logPrint('I', "sleep mode::::" + isSleepMode);
        Utils.logPrint('I', "current Activity::::" + context);
        Utils.logPrint('I', "spinAcceptFlag::::" + preference.getBoolean("spinAcceptFlag", false));
        if (spinBypassFlag || !preference.getBoolean("spinAcceptFlag", false) || spinSettle ||
                context == null || !MyApplication.isActivityVisible()) {
            throwErrorMsg(getString(R.string.servicebusy), Utils.getEnStringResource(context, R.string.servicebusy), true);
            return;
        }
        isSleepMode = false;
        // Moves the pending request into the working buffer and clears the pending slot, so each
        // request is handled at most once.
        LocalSpinConnector.spinBuffer = LocalSpinConnector.spinTempBuffer;
        LocalSpinConnector.spinTempBuffer = null;
        if (LocalSpinConnector.spinBuffer != null) {
            Utils.logPrint('I', "authkey present::::" + LocalSpinConnector.spinBuffer.has(SpinConstants.authKey));
            if (LocalSpinConnector.spinBuffer.has(SpinConstants.authKey)
                    && Utils.checkStringValue(LocalSpinConnector.spinBuffer.getString(SpinConstants.authKey))) {
                if (LocalSpinConnector.spinBuffer.has(SpinConstants.regId)) {
                    try {
                        // Stops further requests from being accepted while this one is handled.
                        // The catch below turns acceptance back on if handling throws.
                        preference.putBoolean("spinAcceptFlag", false);
                        String reqRegId = LocalSpinConnector.spinBuffer.getString(SpinConstants.regId);
                        // The stored registration id takes precedence, then paramRegId. With
                        // neither present, the request runs without an id check.
                        String localRegId = getSpinRegId();
                        if (Utils.checkStringValue(localRegId)) {
                            processRegId(reqRegId, localRegId);
                        } else if (Utils.checkStringValue(paramRegId)) {
                            processRegId(reqRegId, paramRegId);
                        } else {
                            processSpinReq();
                        }
                    } catch (Exception e) {
                        preference.putBoolean("spinAcceptFlag", true);
                        Utils.logPrint('E',Utils.stackTraceToString(e));
                    }
                } else {
                    // A request with no registration id goes straight to the reversal check. The
                    // static isReversal flag lets only one check start until it is cleared.
                    if (!isReversal) {
                        isReversal = true;
                        recheckReversalSpin(database, dao);
                    }
                }
            } else {
                throwErrorMsg(getString(R.string.authfailed), Utils.getEnStringResource(context, R.string.authfailed), true);
            }
        } else {
            throwErrorMsg(getString(R.string.txnfailed), Utils.getEnStringResource(context, R.string.txnfailed), true);
        }
    }

    /**
     * Pin pad mode takes precedence over spin type. Type "1" starts a local server and type "2"
     * registers over a tunnel socket.
     */
    private void startSpinServer(String DejavooStatus) {
        Utils.logPrint('I', "startSpinServer:::" + DejavooStatus);
        if (getPinPadMode()) {
            Utils.logPrint('I', "startPinPadServer----------");
            spinConnector.startPinPadServer(this);
        }else if (getSpinType().equalsIgnoreCase("1")) {
            setSpinType("1");
            spinConnector.startServer(this);
        } else if (getSpinType().equalsIgnoreCase("2")) {
            setSpinType("2");
            Utils.logPrint('I', "spinConnector:::" + LocalSpinConnector.isConnected());
            // isConnProcessStarted stops a second tunnel connect while one is pending. Once it is
            // set, later calls skip connecting even if the socket is still down.
            if (!LocalSpinConnector.isConnected() && !isConnProcessStarted) {
                isConnProcessStarted = true;
                Utils.logPrint('I', "spinConnector connectTunnelSocket:::" + DejavooStatus);
                // Resets txnProcessFlag before registration is sent.
                preference.putBoolean("txnProcessFlag", false);
                String sb = String.format("<dejavoo key=\"\"><command>Register</command><model>%s</model><tpn>%s</tpn><serial_no>%s</serial_no>" +
                                "<mac></mac><ip>test.proxy-host.example</ip><port>80</port><connection_type>proxy</connection_type><spin_version>1</spin_version>" +
                                "<disconnect_error>%s</disconnect_error><disconnect_error_prereg></disconnect_error_prereg></dejavoo>",
                        Utils.getDeviceModelShortName(Utils.getModel()), getDeviceTPNNumber(), getHardwareSerialNumber(), DejavooStatus);
                spinConnector.connectTunnelSocket(sb, activity);
            }
        }
    }
    /**
     * Ids are compared ignoring case. A match leads to the reversal check and a mismatch rejects
     * the request. If either id is empty, it is treated as a match.
     */
    private void processRegId(String reqRegId, String localRegId) {
        if (Utils.checkStringValue(reqRegId) && Utils.checkStringValue(localRegId)) {
            if (reqRegId.equalsIgnoreCase(localRegId)) {
                if (!isReversal) {
                    isReversal = true;
                    recheckReversalSpin(database, dao);
                }
            } else {
                invalidRegData();
            }
        } else {
            if (!isReversal) {
                isReversal = true;
                recheckReversalSpin(database, dao);
            }
        }
    }

    /**
     * Runs on the UI thread because it shows a Toast. It turns request acceptance back on so the
     * next spin request can be taken.
     */
    private void invalidRegData() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                preference.putBoolean("spinAcceptFlag", true);
                Toast.makeText(UIAmountEntryScreen.this, getString(R.string.invalidregid), Toast.LENGTH_SHORT).show();
                localSpinConnector.get().sendErrorResponse(activity,  getString(R.string.invalidregid),
                        Utils.getEnStringResource(context, R.string.invalidregid));
                // Clears transaction details only when getReversal() returns 0.
                if (BaseActivity.getReversal() == 0) {
                    clearTransactionDetails();
                }
            }
        });
    }

    private void initialiseDB() {
        database = AppDatabase.getDatabase(this);
        // dao is taken from the same database instance, so transactions run on database cover dao
        // calls.
        dao = database.dao();
    }

    private void setUpMenuIcon() {
        enableTxnTypes();
        // IS_ELEGANT picks which fan menu view gets the listener. The setUpMenu*FanMenu methods
        // use the same switch.
        if (Constants.IS_ELEGANT) {
            fanMenuElegant.setFanMenuListener(getFanMenuListener(fanMenuElegant));
        } else {
            fanMenuView.setFanMenuListener(getFanMenuListener(fanMenuView));
        }
    }
    private FanMenuListener getFanMenuListener(final View view) {
        return new FanMenuListener() {
            @Override
            public void onItemClicked(int item) {
                // Any menu choice stops the screen timeout. It restarts only when the menu closes
                // with the close button visible.
                stopScreenTimeOutThread();
                checkForCalculatorIcon();
                TransactionManager transactionManager = new TransactionManager(context);
                // Items 0 to 3 are void, refund, pre-auth and ticket. Choosing refund, pre-auth or
                // ticket while already in that mode turns the mode off.
                switch (item) {
                    case 0:
                        intentsToVoidPage();
                        break;
                    case 1:
                        if (!BaseActivity.getTransactionTitle().equalsIgnoreCase("REFUND")) {
                            // If refund is password protected, the password screen opens before
                            // the mode is set.
                            if (transactionManager.getInstance(context).menuPasswordProtectionAvailable(transactionInfo, "REFUND")) {
                                intentsToPasswordWithConstant(context, "REFUND", "");
                            } else {
                                adaptToRefundMode();
                            }
                        } else {
                            clearRefundMode();
                        }
                        break;
                    case 2:
                        if (!BaseActivity.getTransactionTitle().equalsIgnoreCase("PRE-AUTH")) {
                            if (transactionManager.getInstance(context).menuPasswordProtectionAvailable(transactionInfo, "PRE-AUTH")) {
                                intentsToPasswordWithConstant(context, "PRE-AUTH", "");
                            } else {
                                adaptToPreAuthMode();
                            }
                        } else {
                            clearPreAuthMode();
                        }
                        break;
                    case 3:
                        if (!BaseActivity.getTransactionTitle().equalsIgnoreCase("TICKET")) {
                            intentsToTicketsScreen(context);
                        } else {
                            clearTicketMode();
                        }
                        break;
                }
            }

            @Override
            public void onClosed(boolean isCloseBtnVisible) {
                if (view.getVisibility() == View.VISIBLE) {
                    view.setVisibility(View.GONE);

                    if(isCloseBtnVisible){
                        startScreenTimeOutThread(ScreenTimeOut.SCREEN_TIME_OUT);

                    }
                }
            }

        };
    }

    private void setUpMenuTwoOfFanMenu(int vectorIcon, String iconTxt) {
        if (Constants.IS_ELEGANT) {
            fanMenuElegant.setSecondItemIconTxt(vectorIcon, iconTxt);
        } else {
            fanMenuView.setSecondItemIconTxt(vectorIcon, iconTxt);
        }
    }

    private void setUpMenuThreeOfFanMenu(int vectorIcon, String iconTxt) {
        if (Constants.IS_ELEGANT) {
            fanMenuElegant.setThirdItemIconTxt(vectorIcon, iconTxt);
        } else {
            fanMenuView.setThirdItemIconTxt(vectorIcon, iconTxt);
        }
    }

    private void setUpMenuFourOfFanMenu(int vectorIcon, String iconTxt) {
        if (Constants.IS_ELEGANT) {
            fanMenuElegant.setFourItemIconTxt(vectorIcon, iconTxt);
        } else {
            fanMenuView.setFourItemIconTxt(vectorIcon, iconTxt);
        }
    }

    private SyncDateTime syncDateTime;
    private DeviceDetails deviceDetails = null;
    private TransactionInfo transactionInfo = null;
    private DeviceProfile deviceProfile = null;
    private ScreenTimer screenTimer = null;
    private Tip tipData = null;
    private ValueAdd valueAdd = null;
    private void getTaggingParamValue() {
        // doInBackground runs off the UI thread. Any view work there is posted with runOnUiThread.
        BackgroundDBTask backgroundDBTask = new BackgroundDBTask(this) {
            @Override
            public Object doInBackground() {
                TransactionManager transactionManager = new TransactionManager(context);
                final Transaction[] transaction = new Transaction[1];
                // Reads all parameter rows in one transaction so they form a single consistent
                // snapshot.
                database.runInTransaction(new Runnable() {
                    @Override
                    public void run() {
                        syncDateTime = dao.getHeartBeatTime();
                        deviceDetails = dao.getDeviceDetails();
                        transactionInfo = dao.getTransactionInfo();
                        deviceProfile = dao.getDeviceProfile();
                        screenTimer = dao.getScreenTimer();
                        // Sets the receipt field. The local receipt below is read again and
                        // shadows this field.
                        receipt = dao.getReceipt();
                        transaction[0] = dao.fetchLastSuccessTxn();
                    }
                });
                BaseActivity.setPrintSaveMsgEnabled(transactionInfo.getPRINT_SAVE_MSG());
                BaseActivity.setSaveMsgLabel(transactionInfo.getSAVE_MSG_LABEL());
                if (screenTimer != null) {
                    BaseActivity.setScreenTimerObject(screenTimer);
                }
                tipData = dao.getTip();
                if (tipData != null) {
                    BaseActivity.setTipObject(tipData);
                }
                Receipt receipt = dao.getReceipt();
                if (receipt != null) {
                    BaseActivity.setReceiptObject(receipt);
                }
                AmountManager.getInstance().setTpn(context, deviceProfile);
                // The condition code comes from the last successful transaction, when one exists.
                if (transaction[0] != null) {
                    setConditioncode(transaction[0].getConditionCode());
                }
                if (transactionInfo != null) {
                    if (transactionManager.getInstance(context).debitEnabledAndCheckingRelevantCardEntryMode(transactionInfo)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AmountManager.getInstance().showDebitTxnWarning(context);
                            }
                        });
                    }
                }
                // deviceDetails is used without a null check.
                setDeviceModelInfo(deviceDetails.getDeviceModelName());
                return dao.getValueAdd();
            }

            @Override
            public void onPostExecute(final Object result) {
                // saveTagForEachTxn defaults to true when no ValueAdd row exists. With a row, it
                // is true only when both TAG_TX and SAVE_TAG_EACH_TXN are "1". For example, TAG_TX
                // "1" with SAVE_TAG_EACH_TXN "0" gives false.
                if (result != null) {
                    valueAdd = (ValueAdd) result;
                    BaseActivity.setValueAdd(valueAdd);
                    BaseActivity.setValueAddObject(valueAdd);
                    if (valueAdd != null) {
                        boolean value = Utils.checkStringValue(valueAdd.getTAG_TX()) && valueAdd.getTAG_TX().
                                equalsIgnoreCase("1");
                        boolean save_flag = Utils.checkStringValue(valueAdd.getSAVE_TAG_EACH_TXN()) && valueAdd.getSAVE_TAG_EACH_TXN().
                                equalsIgnoreCase("1");
                        preference.putBoolean("saveTagForEachTxn", ((value && save_flag) ? true : false));
                    } else {
                        preference.putBoolean("saveTagForEachTxn", true);
                    }
                    setTagData();
                } else {
                    preference.putBoolean("saveTagForEachTxn", true);
                }
                // Called even when valueAdd is null.
                setSplitOption(valueAdd);
            }
        };
        backgroundDBTask.execute();
    }

    /**
     * Tagging is shown only when TAG_TX is "1". Each of the three labels controls its own row, and
     * an empty label hides that row.
     */
    private void setTagData() {
        if (valueAdd != null) {
            String tagValue = valueAdd.getTAG_TX();
            if (Utils.checkStringValue(tagValue) && tagValue.equalsIgnoreCase("1")) {
                tagIsEnabledByParam = true;
                setTagCommonData();
                tagMandatoryCheck();
                if (Utils.checkStringValue(tagLabel1)) {
                    initialiseTagging(tagLabel1);
                } else {
                    linearLayoutTagSection.setVisibility(View.GONE);
                }
                if (Utils.checkStringValue(tagLabel2)) {
                    initialiseTagging1(tagLabel2);
                } else {
                    linearLayoutTagSection1.setVisibility(View.GONE);
                }
                if (Utils.checkStringValue(tagLabel3)) {
                    initialiseTagging2(tagLabel3);
                } else {
                    linearLayoutTagSection2.setVisibility(View.GONE);
                }
            } else {
                tagIsEnabledByParam = false;
                setTagView(View.GONE);
            }
        } else {
            tagIsEnabledByParam = false;
            setTagView(View.GONE);
        }
    }

}
