package com.bellera.app.top.uilayer;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;
import androidx.appcompat.widget.AppCompatTextView;

import com.bellera.app.top.R;
import com.bellera.app.top.business.BLParam;
import com.bellera.app.top.business.checkstatus.onFinalStatusListener;
import com.bellera.app.top.business.models.MyPreference;
import com.bellera.app.top.business.workmanager.StatusCallBack;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.uilayer.Asos.AsosManager;
import com.bellera.app.top.uilayer.dialogs.ProgressDialog;
import com.bellera.app.top.uilayer.interfaces.CalculatorFragmentListener;
import com.bellera.app.top.uilayer.isoLogo.BitmapLogo;
import com.bellera.app.top.uilayer.settings.timezone.TimeZoneManger;
import com.bellera.app.top.uilayer.spin.DotProgress;
import com.bellera.app.top.uilayer.spin.LocalSpinConnector;
import com.bellera.app.top.uilayer.splash.SplashCallBack;
import com.bellera.app.top.uilayer.splash.SplashManager;
import com.bellera.app.top.uilayer.tracking.TrackingManager;
import com.bellera.app.top.uilayer.uibatch.BatchManager;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.MyApplication;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.DAO;

import java.lang.ref.WeakReference;
import org.json.JSONException;
import org.json.JSONObject;

public class UIAmountEntryScreen extends BaseActivity implements MyCallback, onFinalStatusListener, CalculatorFragmentListener {

    public static boolean isReversal = false;

    Context context;
    Activity activity;
    DotProgress dotProgress;
    CommonAppPreference preference;
    ProgressDialog progressDialog;
    private AppDatabase database = null;
    DAO dao = null;
    boolean spinSettle = false;
    boolean spinBypassFlag = false;
    Boolean autoSettleFlag = false;
    boolean connDiscStatus = false;
    private boolean isSleepMode = false;

    private boolean isLowBattery;
    boolean paramUpdate;
    private StringBuilder logCatList;
    private StringBuilder txnFlowLogList;
    boolean isActivityDestroyed;
    WeakReference<LocalSpinConnector> localSpinConnector;
    AppCompatTextView spinMsgTxt;
    LocalSpinConnector spinConnector;

    private boolean isConnProcessStarted;

    private void processSpinConnection(String msg) {
        Utils.logPrint('I',  "processSpinConnection:::");
        if (spinConnector == null) {
            spinConnector = new LocalSpinConnector(new LocalSpinConnector.onReqListener() {
                @Override
                public void onSuccess() throws JSONException {
                    Utils.logPrint('I',  "spinSettle:::" + spinSettle);
                    Utils.logPrint('I',  "Utils.isSleepState(UIAmountEntryScreen.this):::" + Utils.isSleepState(UIAmountEntryScreen.this));
                    Utils.logPrint('I',  "preference.getBoolean(CommonAppPreference.spinAcceptFlag,false):::" + preference.getBoolean("spinAcceptFlag", false));
                    if (BaseActivity.getSpinMode() && !BaseActivity.getPinPadMode()) {
                        if (Utils.isLogRequired()) {
                            if (logCatList.toString().contains("<b><span style=\"color: #46A748\";>[AmountEntryScreen]</span></b><br>")) {
                                clearLogs();
                            }
                            logCatList.append("<b><span style=\"color: #46A748\";>[AmountEntryScreen]</span></b><br>").append(TrackingManager.getLogDateTime());
                            txnFlowLogList.append("<b><span style=\"color: #46A748\";>[AmountEntryScreen]</span></b><br>").append(TrackingManager.getLogDateTime());
                            logCatList.append("<b>Mode:Spin</b>").append(", ").append("Request received at : ").append(Utils.getCurrentDate()).append(" ").append(Utils.getCurrentTime());
                            txnFlowLogList.append("<b>Mode:Spin</b>").append(", ").append("Request received at : ").append(Utils.getCurrentDate()).append(" ").append(Utils.getCurrentTime());
                        }
                    }
                    Utils.logPrint('I',  "spinBypassFlag ------" + spinBypassFlag);
                    Utils.logPrint('I',  "autoSettleFlag ------" + autoSettleFlag);
                    Utils.logPrint('I',  "isReversal ------" + isReversal);
                    if ((!spinBypassFlag && !autoSettleFlag && !isReversal
                            && preference.getBoolean("spinAcceptFlag", false))
                            || Utils.isSleepState(UIAmountEntryScreen.this)) {
                        Utils.logPrint('I',  "amount ------start");
                        Utils.logPrint('I',  "param update:::" + paramUpdate);
                        if (context != null && context instanceof UIAmountEntryScreen && !spinBypassFlag) {
                            preference.putBoolean("spinAcceptFlag", true);
                            isSleepMode = true;
                            if (!isLowBattery) {
                                if (Utils.isSleepState(UIAmountEntryScreen.this) && !paramUpdate) {
                                    Utils.logPrint('I',  "isSleepState:::");

                                    Utils.turnOnScreen(UIAmountEntryScreen.this);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        Utils.logPrint('I',  "started after delay:::");
                                                        proceedSpinProcess();
                                                    } catch (JSONException e) {
                                                        Utils.logPrint('I',  Utils.stackTraceToString(e));
                                                    }
                                                }
                                            }, 1000);
                                        }
                                    });
                                } else {
                                    proceedSpinProcess();
                                }
                            } else {
                                throwErrorMsgWithPrompt(getString(R.string.unabletoprocessreqinlowbattery),
                                        Utils.getEnStringResource(context, R.string.unabletoprocessreqinlowbattery));
                            }
                        } else {
                            Utils.logPrint('I',  "throwErrorMsg:::");
                            throwErrorMsg(getString(R.string.servicebusy),
                                    Utils.getEnStringResource(context, R.string.servicebusy), true);
                        }
                    } else {
                        throwErrorMsg(getString(R.string.servicebusy),
                                Utils.getEnStringResource(context, R.string.servicebusy), true);
                    }
                }

                @Override
                public void onFailure() {
                    throwErrorMsgWithPrompt(getString(R.string.txnfailed),
                            Utils.getEnStringResource(context, R.string.txnfailed));
                }

                @Override
                public void onBusy() {
                    Utils.logPrint('I',  "servicebusy:::");
                    localSpinConnector.get().sendErrorResponse(activity,
                            getString(R.string.servicebusy), Utils.getEnStringResource(context, R.string.servicebusy));
                }

                @Override
                public void onNetworkDisconnect() {
                    isConnProcessStarted = false;
                    Utils.logPrint('I',  "connDiscStatus:::::" + connDiscStatus);
                    Utils.logPrint('I',  "connDiscStatus getSpinMode():::::" + BaseActivity.getSpinMode());
                    Utils.logPrint('I',  "connDiscStatus getPinPadMode():::::" + BaseActivity.getPinPadMode());
                    Utils.logPrint('I',  "LocalSpinConnector.isConnected():::::" + LocalSpinConnector.isConnected());
                    Utils.logPrint('I',  "spinBypassFlag:::::" + spinBypassFlag);
                    if (localSpinConnector != null) {
                        localSpinConnector.get().resetFlags();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Utils.logPrint('I',  "LocalSpinConnector.isConnected()---:::::" + LocalSpinConnector.isConnected());
                            final Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Utils.logPrint('I',  "LocalSpinConnector.isConnected()------:::::" + LocalSpinConnector.isConnected());
                                    handler.removeCallbacksAndMessages(null);
                                    if (!LocalSpinConnector.isConnected() && getSpinMode() && !getPinPadMode()) {
                                        Utils.logPrint('I',  "connect error");
                                        spinMsgTxt.setText(getString(R.string.waitforconnection));
                                        dotProgress.setmDotColor(getResources().getColor(R.color.red));
                                        connDiscStatus = true;
                                        if (!isActivityDestroyed && !spinBypassFlag) {
                                            Utils.logPrint('I',  "onNetworkDisconnect-----");
                                            startSpinNetworkTimer();
                                        }
                                    } else {
                                        Utils.logPrint('I',  "spin else part");
                                    }
                                }
                            }, 3000);
                        }
                    });
                }

                @Override
                public void onNetworkConnect() {
                    Utils.logPrint('I',  "onNetworkConnect:::");
                    connDiscStatus = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            spinMsgTxt.setText(getString(R.string.listenfortxn));
                            dotProgress.setmDotColor(getResources().getColor(R.color.primary_light));
                        }
                    });
                }

                @Override
                public void onCmdListener(JSONObject cmnd) {
                    if (cmnd != null) {
                        try {
                            // cmd for settlement
                            if (cmnd.has("Settlement")) {
                                if (cmnd.getString("Settlement").equalsIgnoreCase("Done")) {
                                    BatchManager.clearBatchInfo(context, dao);
                                    localSpinConnector.get().sendCommandResponse(activity, "Settlement");
                                    preference.putBoolean("spinAcceptFlag", true);
                                }
                            } else if (cmnd.has("ParamData")) {
                                preference.putBoolean("spinAcceptFlag", false);
                                paramUpdate = true;

                                if (context != null && Utils.isSleepState(context)) {
                                    Utils.turnOnScreen(context);
                                } else if (Utils.isSleepState(UIAmountEntryScreen.this)) {
                                    Utils.turnOnScreen(UIAmountEntryScreen.this);
                                }

                                if (cmnd.has("PCS")) {
                                    Utils.logPrint('I',  "PCS::" + cmnd.getString("PCS"));
                                    Utils.logPrint('I',  "PCS1::" + preference.getString("PCS", ""));
                                    if (!cmnd.getString("PCS").equalsIgnoreCase(preference.getString("PCS", ""))) {
                                        localSpinConnector.get().sendInterimResponse(activity, "New params received");
                                        ProgressDialog progressDialog = new ProgressDialog(context);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (context != null && !((Activity) context).isDestroyed() && !((Activity) context).isFinishing()) {
                                                    progressDialog.initDialog(activity, context);
                                                    progressDialog.setDialogMessage(getResources().getString(R.string.initializing_params_please_wait));
                                                }
                                            }
                                        });
                                        BLParam.insertParamInfo(dao, UIAmountEntryScreen.this, context, cmnd.getString("ParamData"),
                                                "", "", new SplashCallBack() {
                                                    @Override
                                                    public void getStatus(Object object) {
                                                        SplashManager.getInstance().setTPNPassword(UIAmountEntryScreen.this, dao, new SplashCallBack() {
                                                            @Override
                                                            public void getStatus(Object object) {

                                                                try {
                                                                    BaseActivity.setDisplayMsg(getResources().getString(R.string.param_init_success));
                                                                    localSpinConnector.get().sendCommandResponse(activity, "ParamData");
                                                                    // update PCS
                                                                    preference.putString("PCS", cmnd.getString("PCS"));
                                                                    Utils.logPrint('I',  "tpn updated in profile");
                                                                    if (Utils.checkStringValue(preference.getString("TYP_INTG", ""))
                                                                            && !preference.getString("TYP_INTG", "").equalsIgnoreCase("2")) {
                                                                        preference.clearAllPinPadData();
                                                                        runOnUiThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                localSpinConnector.get().closeSocket();
                                                                            }
                                                                        });
                                                                        setPinPadMode(false);
                                                                        BaseActivity.setPinPadEnabled(false);
                                                                        BaseActivity.setSpinMode(false);
                                                                        Toast.makeText(context, getResources().getString(R.string.pinpad_disabled_in_master), Toast.LENGTH_LONG).show();
                                                                        new Thread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                database.clearAllTables();
                                                                            }
                                                                        }).start();
                                                                    }
                                                                    checkLogoForSlave(progressDialog);
                                                                } catch (Exception e) {
                                                                    paramUpdate = false;
                                                                    if (progressDialog != null) {
                                                                        progressDialog.closeProgressDialog();
                                                                    }
                                                                    Utils.logPrint('E',  Utils.stackTraceToString(e));
                                                                }
                                                            }
                                                        });
                                                    }
                                                });
                                    } else {
                                        new TimeZoneManger().checkTimeZone(context, dao, new StatusCallBack() {
                                            @Override
                                            public void getStatus(Object object) {
                                                paramUpdate = false;
                                                BaseActivity.setDisplayMsg(getResources().getString(R.string.same_param_already_init));
                                                localSpinConnector.get().sendCommandResponse(activity, "ParamData");
                                                preference.putBoolean("spinAcceptFlag", true);
                                            }
                                        });
                                    }
                                } else {
                                    paramUpdate = false;
                                }

                            }  else if (cmnd.has("PwdReset")) {

                                if (cmnd.getString("PwdReset").equalsIgnoreCase("true")) {
                                    // store the reset menu password

                                    MyPreference myPreference = dao.getMyPreference();
                                    myPreference.setMenuPassword(cmnd.getString("PwdData"));
                                    myPreference.setMenuPasswordReset(true);
                                    if (dao.getDeviceDetailsRowCount() > 0) {
                                        dao.updateMyPreference(myPreference);
                                        Constants.isdefaultMenuPassword = false;
                                    }
                                    localSpinConnector.get().sendCommandResponse(activity, "PwdReset");
                                }

                            } else if (cmnd.has("Command")) {
                                if (cmnd.getString("Command").equalsIgnoreCase("Unpair Pin Pad")) {
                                    localSpinConnector.get().sendCommandResponse(activity, "Unpair Pin Pad");
                                    preference.clearAllPinPadData();
                                    localSpinConnector.get().stopServer();
                                    setPinPadMode(false);
                                    BaseActivity.setPinPadEnabled(false);
                                    BaseActivity.setSpinMode(false);
                                    if (context != null && MyApplication.isActivityVisible()) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Utils.logPrint('I',  "inside runOnUiThread unpair");
                                                showPinPadDisconnPrompt(context);
                                            }
                                        });
                                    } else {
                                        Utils.logPrint('I',  "inside resetPinpadDevice unpair");
                                        resetPinpadDevice();
                                    }

                                }
                            } else if (cmnd.has("UpdateApp")) {
                                if (cmnd.getString("UpdateApp").equalsIgnoreCase("true")) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Utils.logPrint('I',  "UpdateApp cmd-----" +
                                                    preference.getBoolean("appUploadAvailableSkipMultipleCall", false));
                                            if (Utils.isPinPadSlave(context) &&
                                                    !preference.getBoolean("appUploadAvailableSkipMultipleCall", false)) {
                                                preference.putBoolean("appUploadAvailableSkipMultipleCall", true);
                                                BaseActivity.setDisplayMsg("Update command received.");
                                                localSpinConnector.get().sendCommandResponse(activity, "UpdateApp");
                                                AsosManager.getInstance().openUIUpdateScreen(context);
                                            }
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            Utils.logPrint('E',  Utils.stackTraceToString(e));
                        }
                    }
                }
            });
            Utils.logPrint('I',  "start spin server msg" + msg);
        }
        startSpinServer(msg);
    }

    private void checkLogoForSlave(ProgressDialog progressDialog) {
        if (progressDialog != null) {
            new BitmapLogo().downloadLogo(activity, dao, context, progressDialog, new StatusCallBack() {
                @Override
                public void getStatus(Object object) {
                    progressDialog.closeProgressDialog();
                    new TimeZoneManger().checkTimeZone(context, dao, new StatusCallBack() {
                        @Override
                        public void getStatus(Object object) {
                            Utils.reStartApp(context);
                        }
                    });
                }
            });
        } else {
            paramUpdate = false;
            Utils.reStartApp(context);
        }
    }

}
