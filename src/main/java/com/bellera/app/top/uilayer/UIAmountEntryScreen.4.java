package com.bellera.app.top.uilayer;
import android.app.Activity;
import android.content.Context;

import com.bellera.app.top.R;
import com.bellera.app.top.business.checkstatus.onFinalStatusListener;
import com.bellera.app.top.business.models.AutoSettlementInfo;
import com.bellera.app.top.business.models.DeviceDetails;
import com.bellera.app.top.business.models.open_batch.BatchProfiles;
import com.bellera.app.top.business.models.parameters.DeviceProfile;
import com.bellera.app.top.business.models.parameters.Receipt;
import com.bellera.app.top.business.models.parameters.ScreenTimer;
import com.bellera.app.top.business.models.parameters.Settlement;
import com.bellera.app.top.business.workmanager.SignManager;
import com.bellera.app.top.device.screenTimeOut.MyCallback;
import com.bellera.app.top.uilayer.Asos.AsosManager;
import com.bellera.app.top.uilayer.dialogs.ProgressDialog;
import com.bellera.app.top.uilayer.home.AmountManager;
import com.bellera.app.top.uilayer.interfaces.CalculatorFragmentListener;
import com.bellera.app.top.uilayer.settlement.SettlementParamManager;
import com.bellera.app.top.uilayer.tap_on_phone.interfaces.UpdateClickListener;
import com.bellera.app.top.uilayer.tap_on_phone.timer_heartbeat.TimerHeartBeat;
import com.bellera.app.top.uilayer.taskScheduler.AlarmManagers;
import com.bellera.app.top.uilayer.uibatch.BatchCallBack;
import com.bellera.app.top.uilayer.uibatch.BatchManager;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

public class UIAmountEntryScreen extends BaseActivity implements MyCallback,
        onFinalStatusListener, CalculatorFragmentListener {

    Context context;
    Activity activity;
    ProgressDialog progressDialog;
    Receipt receipt;
    CommonAppPreference preference;
    DAO dao = null;
    /**
     * Set when a scheduled settlement starts. Every path in prepareData that stops short of
     * sending the batch resets it to false.
     */
    Boolean autoSettleFlag =false;
    BatchProfiles batchProfiles = null;
    private DeviceDetails deviceDetails = null;
    private DeviceProfile deviceProfile = null;
    private Settlement settlement;
    /**
     * When true, failures in prepareData show a prompt and reset this field, instead of marking
     * the scheduled run as failed and rescheduling it.
     */
    boolean spinSettle = false;
    private int batchTotalTxnCount = 0;
    private ScreenTimer screenTimer;


    /**
     * Decides on a background thread whether a due automatic settlement should start now.
     */
    private void checkAutoSettlement() {
        new BackgroundDBTask(UIAmountEntryScreen.this) {
            @Override
            public Object doInBackground() {
                Utils.logPrint('I',"autoSettleFlag BackgroundDBTask: "
                        +Thread.currentThread().getId());
                AutoSettlementInfo autoSettlementInfo = dao.getAutoSettlement();
                settlement = dao.getSettlement();
                // Acts only when the stored schedule matches the current settlement configuration.
                // An out-of-date schedule is left for scheduleAutoSettlement to replace.
                if (isChangeFromTime(autoSettlementInfo, settlement)) {
                    Utils.logPrint('I', "isScheduled " + autoSettlementInfo.isScheduled() + "  isReadyToFire  " + autoSettlementInfo.isReadyToFire());
                    // Settlement starts only when the alarm is scheduled and marked ready to fire.
                    // Otherwise spinAcceptFlag is set to true.
                    if (autoSettlementInfo.isScheduled() && autoSettlementInfo.isReadyToFire()) {
                        SignManager.getInstance().checkPendingTxn("batch", true, true);
                        autoSettleFlag = true;
                        Utils.logPrint('I',"autoSettleFlag1:::"+autoSettleFlag);
                        closeFavBottomSheet();
                        prepareData();
                    } else {
                        preference.putBoolean("spinAcceptFlag", true);
                    }
                }else {
                    preference.putBoolean("spinAcceptFlag", true);
                    Utils.logPrint('I', "checkAutoSettlement time not changed");
                }

                return null;
            }

            @Override
            public void onPostExecute(Object result) {
            }
        }.execute();
    }

    /**
     * Keeps the auto-settlement alarm in line with the configured settlement time.
     */
    private void scheduleAutoSettlement() {
        new BackgroundDBTask(UIAmountEntryScreen.this) {
            @Override
            public Object doInBackground() {
                AutoSettlementInfo autoSettlementInfo = dao.getAutoSettlement();
                settlement = dao.getSettlement();
                // 1001 is the same id that prepareData passes to findAutoSettlementInfo, so the
                // two must stay in step.
                boolean isScheduledAlarmIsActive = AlarmManagers.getInstance().scheduledAlarmIsActive(context, 1001);
                // Re-schedules when the stored time no longer matches the configured one, or when
                // the alarm is no longer active. If both agree, the existing alarm is kept.
                if (!isChangeFromTime(autoSettlementInfo, settlement) || !isScheduledAlarmIsActive) {
                    SettlementParamManager.checkAndScheduleAutoSettlement(UIAmountEntryScreen.this, dao);
                }
                return null;
            }

            @Override
            public void onPostExecute(Object result) {
            }
        }.execute();
    }

    /**
     * Returns true only when the stored task hour, minute and second all match the configured
     * settlement time, so false means the schedule is missing or out of date. Any null field also
     * yields false. Values are compared as strings: if the configured hour is 2, String.valueOf
     * gives "2", so a stored "02" would not match.
     */
    private boolean isChangeFromTime(AutoSettlementInfo autoSettlementInfo, Settlement settlementInfo) {
        if (autoSettlementInfo == null || autoSettlementInfo.getTaskHour() == null || autoSettlementInfo.getTaskMint() == null || autoSettlementInfo.getTaskSec() == null) {
            return false;
        } else if (autoSettlementInfo.getTaskHour().equals(String.valueOf(SettlementParamManager.getAutoSettlementHour(settlementInfo))) &&
                autoSettlementInfo.getTaskMint().equals(String.valueOf(SettlementParamManager.getAutoSettlementMints(settlementInfo))) &&
                autoSettlementInfo.getTaskSec().equals(String.valueOf(SettlementParamManager.getAutoSettlementSeconds(settlementInfo)))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Starts a batch settlement: shows the progress dialog, loads the open batch, and either sends
     * it or reports why nothing was sent. With spinSettle false, the failure paths mark the run as
     * Failure and reschedule it. With spinSettle true, they prompt instead and clear spinSettle.
     */
    private void prepareData() {
        if (preference == null) {
            preference = new CommonAppPreference(context);
        }

        try {
            // Waits a random 1 to 999 ms before reading the flag, since the upper bound of nextInt
            // is exclusive. This blocks the calling thread, and prepareData is reached from
            // doInBackground. An interrupt is swallowed and the method carries on.
            long sleep_time = ThreadLocalRandom.current().nextInt(1, 1000);
            Utils.logPrint('I',"sleep_time delay" + sleep_time);
            TimeUnit.MILLISECONDS.sleep(sleep_time);
            Utils.logPrint('I',"sleep_time end");
        } catch (Exception e) {
        }

        boolean isAutoSettleInitiated = preference.getBoolean("AUTO_SETTLEMENT_INIT", false);
        Utils.logPrint('I',"auto_settlement_time settlement_init_flag------"+isAutoSettleInitiated);
        boolean auto_settlement_time=false;
        if (isAutoSettleInitiated) {
            auto_settlement_time = Utils.getAutoSettleTimeDifference(preference,context);
            Utils.logPrint('I',"auto_settlement_time prepareData------"+auto_settlement_time);
            if (auto_settlement_time) {
                isAutoSettleInitiated = true;
            }
        }

        Utils.logPrint('I', "processSettleReq    Req---prepareData:::inside"+isAutoSettleInitiated);
        // AUTO_SETTLEMENT_INIT keeps a second settlement from starting while one is under way. It
        // is set here before the batch is fetched. The empty-batch, missing-batch and exception
        // branches below clear it so the next attempt can run.
        if (!isAutoSettleInitiated) {
            Utils.logPrint('I',"processSettleReq    Req---prepareData:::inside"+isAutoSettleInitiated +"   auto_settlement_time"+auto_settlement_time);
            preference.putBoolean("AUTO_SETTLEMENT_INIT", true);
            // Formatted with a 24-hour clock in the device's default time zone.
            final String currentDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            Utils.logPrint('I',"auto settlement time" + currentDateTime);
            preference.putString("AUTO_SETTLEMENT_TIME", currentDateTime);
            // prepareData runs on a background thread, so the dialog has to be built on the UI
            // thread.
            runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            Utils.logPrint('I',"autoSettleFlag prepareData: "
                                    +Thread.currentThread().getId());
                            setEditTxtDefaultValue();
                            progressDialog = new ProgressDialog(UIAmountEntryScreen.this.context);
                            // The dialog is only initialised while the activity is neither
                            // finishing nor destroyed.
                            if (context !=null && !((Activity) context).isFinishing() && !((Activity) context).isDestroyed()){
                                progressDialog.initDialog(UIAmountEntryScreen.this.activity,UIAmountEntryScreen.this.context);
                            }
                            if (progressDialog != null) {
                                progressDialog.setDialogMessage(getResources().getString(R.string.Settlement));
                            }
                        }
                    });
            BatchManager.getBatchData(context, dao, new BatchCallBack() {
                @Override
                public void getData(Object obj) {
                    try {
                        if (obj instanceof BatchProfiles) {
                            batchProfiles = (BatchProfiles) obj;
                            if (batchProfiles != null) {
                                batchTotalTxnCount = batchProfiles.getTotal_transactions();

                                // A batch with zero transactions is not sent. It is reported as
                                // no_trans and the next automatic run is scheduled.
                                if (batchTotalTxnCount > 0) {

                                    new BackgroundDBTask(UIAmountEntryScreen.this) {
                                        @Override
                                        public Object doInBackground() {
                                            Utils.logPrint('I',"BackgroundDBTask getbatchdata: "
                                                    +Thread.currentThread().getId());
                                            deviceDetails = dao.getDeviceDetails();
                                            receipt = dao.getReceipt();
                                            deviceProfile = dao.getDeviceProfile();
                                            screenTimer = dao.getScreenTimer();
                                            setDeviceModelInfo(deviceDetails.deviceModelName);
                                            AmountManager.getInstance().setTpn(context, deviceProfile);
                                            if (!spinSettle) {
                                                // Marking the record as fired and no longer ready to
                                                // fire stops checkAutoSettlement from starting the
                                                // same scheduled run again. Only the scheduled path
                                                // does this; a spinSettle run leaves the record
                                                // untouched.
                                                AutoSettlementInfo autoSettlementInfo = dao.findAutoSettlementInfo(1001);
                                                autoSettlementInfo.setFired(true);
                                                autoSettlementInfo.setReadyToFire(false);
                                                dao.updateAutoSettlementInfo(autoSettlementInfo);
                                            }
                                            return null;
                                        }

                                        @Override
                                        public void onPostExecute(Object result) {
                                            Utils.logPrint('I', "txn count " + batchTotalTxnCount);
                                            if (batchTotalTxnCount > 0 && batchProfiles != null) {
                                                // Without a network the batch is not sent. A
                                                // scheduled run is marked Failure and rescheduled,
                                                // while a spinSettle run only shows the prompt.
                                                if (Utils.isNetWorkConnected()) {
                                                    setDataToServer();
                                                } else {
                                                    autoSettleFlag = false;
                                                    closeProgressDialog(progressDialog);
                                                    if (!spinSettle) {
                                                        SettlementParamManager.updateStatus(UIAmountEntryScreen.this, dao, "Failure");
                                                        SettlementParamManager.reScheduleSettlement(UIAmountEntryScreen.this, dao);
                                                        if (Utils.isLogRequired()) {
                                                            AsosManager.getInstance().sendSos(context, dao, "SETTLEMENT_FAIL", getResources().getString(R.string.network_not_available_to_settle_bath));
                                                        }
                                                        Utils.showToastMsgInThread(context, getResources().getString(R.string.network_not_available_to_settle_bath));
                                                    } else {
                                                        throwErrorMsgWithPrompt(getString(R.string.network_not_available_to_settle_bath), Utils.getEnStringResource(context, R.string.network_not_available_to_settle_bath));
                                                        spinSettle = false;
                                                    }
                                                }
                                            } else {
                                                if (null != preference)
                                                    preference.putBoolean("AUTO_SETTLEMENT_INIT", false);
                                                autoSettleFlag = false;
                                                closeProgressDialog(progressDialog);
                                                if(!spinSettle){
                                                    rescheduleAutoSettleSpinSettle(getResources().getString(R.string.no_trans));
                                                    Utils.showToastMsgInThread(context, getResources().getString(R.string.no_trans));
                                                    if (Utils.isLogRequired())
                                                        AsosManager.getInstance().sendSos(context, dao, "SETTLEMENT_FAIL", getResources().getString(R.string.no_trans));
                                                }else{
                                                    throwErrorMsgWithPrompt(getString(R.string.no_trans), Utils.getEnStringResource(context, R.string.no_trans));
                                                    spinSettle = false;
                                                }
                                            }
                                        }
                                    }.execute();

                                } else {
                                    if (null != preference)
                                        preference.putBoolean("AUTO_SETTLEMENT_INIT", false);
                                    autoSettleFlag = false;
                                    closeProgressDialog(progressDialog);
                                    if(!spinSettle){
                                        rescheduleAutoSettleSpinSettle(getResources().getString(R.string.no_trans));
                                        if (Utils.isLogRequired())
                                            AsosManager.getInstance().sendSos(context, dao, "SETTLEMENT_FAIL", getResources().getString(R.string.no_trans));
                                        Utils.showToastMsgInThread(context, getResources().getString(R.string.no_trans));
                                    }else{
                                        throwErrorMsgWithPrompt(getString(R.string.no_trans), Utils.getEnStringResource(context, R.string.no_trans));
                                        spinSettle = false;
                                    }

                                }
                            } else {
                                if (null != preference) {
                                    preference.putBoolean("AUTO_SETTLEMENT_INIT", false);
                                }
                                autoSettleFlag = false;
                                closeProgressDialog(progressDialog);
                                if(!spinSettle){
                                    SettlementParamManager.updateStatus(UIAmountEntryScreen.this, dao, "Failure");
                                    SettlementParamManager.reScheduleSettlement(UIAmountEntryScreen.this, dao);
                                    if (Utils.isLogRequired())
                                        AsosManager.getInstance().sendSos(context, dao, "SETTLEMENT_FAIL", getResources().getString(R.string.batch_not_found));
                                    Utils.showToastMsgInThread(context, getResources().getString(R.string.batch_not_found));
                                }else{
                                    throwErrorMsgWithPrompt(getString(R.string.batch_not_found), Utils.getEnStringResource(context, R.string.batch_not_found));
                                    spinSettle = false;
                                }

                            }
                        } else {
                            if (null != preference)
                                preference.putBoolean("AUTO_SETTLEMENT_INIT", false);
                            autoSettleFlag = false;
                            closeProgressDialog(progressDialog);
                            if(!spinSettle){
                                SettlementParamManager.updateStatus(UIAmountEntryScreen.this, dao, "Failure");
                                SettlementParamManager.reScheduleSettlement(UIAmountEntryScreen.this, dao);
                                if (Utils.isLogRequired())
                                    AsosManager.getInstance().sendSos(context, dao, "SETTLEMENT_FAIL", getResources().getString(R.string.batch_not_found));
                                Utils.showToastMsgInThread(context, getResources().getString(R.string.batch_not_found));
                            }else{
                                throwErrorMsgWithPrompt(getString(R.string.batch_not_found), Utils.getEnStringResource(context, R.string.batch_not_get));
                                spinSettle = false;
                            }

                        }
                    } catch (Exception e) {
                        if (null != preference) {
                            preference.putBoolean("AUTO_SETTLEMENT_INIT", false);
                        }
                        autoSettleFlag = false;
                        closeProgressDialog(progressDialog);
                        if(!spinSettle){
                            SettlementParamManager.updateStatus(UIAmountEntryScreen.this, dao, "Failure");
                            SettlementParamManager.reScheduleSettlement(UIAmountEntryScreen.this, dao);
                            if (Utils.isLogRequired())
                                AsosManager.getInstance().sendSos(context, dao, "SETTLEMENT_FAIL", getResources().getString(R.string.batch_not_get));
                            Utils.showToastMsgInThread(context, getResources().getString(R.string.batch_not_get));
                        }else{
                            throwErrorMsgWithPrompt(getString(R.string.batch_not_get), Utils.getEnStringResource(context, R.string.batch_not_get));
                            spinSettle = false;
                        }
                        Utils.logPrint('E',Utils.stackTraceToString(e));
                    }
                }
            });
        }
    }

    /**
     * Ends a settlement that had nothing to send. With spinSettle false, it schedules the next
     * automatic run and calls webserviceCallForHB. Its update callback opens the update screen,
     * and its dismiss callback records the dismissal. With spinSettle true, it shows the no_trans
     * error instead.
     */
    private void rescheduleAutoSettleSpinSettle(String rspMsg){
        autoSettleFlag = false;
        // The report is sent only when the message is non-empty and logging is enabled.
        if(Utils.checkStringValue(rspMsg) && Utils.isLogRequired()){
            AsosManager.getInstance().sendSos(context, dao, "SETTLEMENT_FAIL", rspMsg);
        }

        if(!spinSettle){
            SettlementParamManager.checkAndScheduleAutoSettlement(UIAmountEntryScreen.this, dao);
            AsosManager.getInstance().webserviceCallForHB(context, dao, "SETTLEMENT",
                    activity, new UpdateClickListener() {
                        @Override
                        public void onUpdateClicked() {
                            // call to open Ui update screen
                            AsosManager.getInstance().openUIUpdateScreen(context);
                        }

                        @Override
                        public void onDismissClicked() {
                            // click on dismissal
                            keepAppUpdateFlag();
                        }

                        @Override
                        public void onNothingRequired() {
                        }

                        @Override
                        public void onParamDownloadFailed(String rspMsg, String rspType) {
                        }

                        @Override
                        public void onParamDownloadSuccess() {
                        }
                    });
        }else{
            spinSettle = false;
            throwErrorMsg(getString(R.string.no_trans), Utils.getEnStringResource(context, R.string.no_trans), true);
            // Transaction details are cleared only when getReversal() returns 0.
            if(BaseActivity.getReversal()==0)
                clearTransactionDetails();
        }
    }

    /**
     * Records the dismissal of the update prompt through TimerHeartBeat.
     */
    private void keepAppUpdateFlag() {
        TimerHeartBeat.getInstance().appUpdateDismissed(activity);
    }

}
