/*
 * Runs the firmware-upgrade flow: it decides whether an upgrade is offered, asks the user to
 * confirm, checks the downloaded package and the device's readiness, and hands the package to the
 * system installer. checkFWUpgradeStatus reads the upgrade flag and target version from a
 * ScreenTimer, using the cached one or loading it from the DAO, and sends the popup's outcome to a
 * MultiStatusCallBack. checkForFirmwareUpgrade asks the server whether a download is ready.
 * isReadyForUpgrade and startFWInstallation both work on the same update.zip in the app's external
 * files folder: the first checks it, and the second broadcasts it for installation. The battery
 * receiver field is the only state kept between calls.
 */
package com.bellera.app.top.uilayer.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.StatFs;
import android.widget.Toast;

import com.bellera.app.top.business.models.parameters.ScreenTimer;
import com.bellera.app.top.business.webservice.NetworkCall;
import com.bellera.app.top.business.webservice.RetrofitCallBack;
import com.bellera.app.top.device.battery_manager.BatteryLevelReceiver;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOut;
import com.bellera.app.top.uilayer.Asos.AsosManager;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.dialogs.PopUpDialog;
import com.bellera.app.top.uilayer.interfaces.DialogListener;
import com.bellera.app.top.uilayer.interfaces.MultiStatusCallBack;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;
import com.google.android.material.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipFile;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;

public class FirmwareUpgradeManager {

    /**
     * Null means no receiver is registered. isReadyForUpgrade registers it, and
     * unRegisterBatteryReceiver unregisters it and nulls it again, so the next readiness check
     * registers a fresh one.
     */
    private BatteryLevelReceiver batteryReceiver = null;

    /**
     * The context is cast to Activity on both paths, so callers must pass an Activity. Each path
     * ends in exactly one getStatus call: (false,false) when no upgrade is offered, or the popup's
     * result.
     */
    public void checkFWUpgradeStatus(Context context, DAO dao,final MultiStatusCallBack statusCallBack) {
        // The cached ScreenTimer is used when present, which avoids a database read. Otherwise the
        // same checks run on the object loaded in the background.
        if (BaseActivity.getScreenTimerObject() != null) {
            ScreenTimer screenTimerObject = BaseActivity.getScreenTimerObject();
            // An upgrade is offered only when the FWU flag equals "1" (case-insensitive) and
            // checkModelForFWDownload accepts the target version name.
            if (Utils.checkStringValue(screenTimerObject.getFWU()) && screenTimerObject.getFWU().equalsIgnoreCase("1")) {
                if (checkModelForFWDownload(screenTimerObject.getFW_NAME())) {
                    Utils.logPrint('I',"FW upgrade available:"+Utils.isNonWorkingHour());
                    Utils.logPrint('E',"ScreenTimerObject from Buffer_OBJ checkFWUpgradeStatus");
                    showConfirmationAlertForFWUpdate(context, dao,statusCallBack);
                } else {
                    Utils.logPrint('E',"ScreenTimerObject from Buffer_OBJ checkFWUpgradeStatus");
                    statusCallBack.getStatus(false,false);
                }
            } else {
                Utils.logPrint('E',"ScreenTimerObject from Buffer_OBJ checkFWUpgradeStatus");
                statusCallBack.getStatus(false,false);
            }
        } else {
            new BackgroundDBTask((Activity)context) {
                @Override
                public Object doInBackground() {
                    // A null DAO yields null, which falls through to the instanceof check below
                    // and reports (false,false).
                    return dao != null ? dao.getScreenTimer() : null;
                }

                @Override
                public void onPostExecute(Object timerObject) {
                    if (timerObject instanceof ScreenTimer) {
                        Utils.logPrint('I',"timerObject available");
                        ScreenTimer timer = (ScreenTimer) timerObject;
                        if (Utils.checkStringValue(timer.getFWU()) && timer.getFWU().equalsIgnoreCase("1")) {
                            if (checkModelForFWDownload(timer.getFW_NAME())) {
                                Utils.logPrint('I',"FW upgrade available:"+Utils.isNonWorkingHour());
                                showConfirmationAlertForFWUpdate(context, dao,statusCallBack);
                            } else {
                                statusCallBack.getStatus(false,false);
                            }
                        } else {
                            statusCallBack.getStatus(false,false);
                        }
                    } else {
                        statusCallBack.getStatus(false,false);
                    }
                }
            }.execute();
        }
    }

    /**
     * Builds a confirmation popup. Accepting it, or letting it reach its lifetime limit, reports
     * (true,true). Cancelling records a postponement and reports (false,false).
     */
    private void showConfirmationAlertForFWUpdate(Context context, DAO dao,MultiStatusCallBack statusCallBack) {
        PopUpDialog dialog = new PopUpDialog((Activity)context);
        int colorPrimary = Utils.getColorCodeFromAttr(context, R.attr.colorPrimary);
        dialog.setTitle(context.getResources().getString(com.bellera.app.top.R.string.info), context.getResources().getColor(com.bellera.app.top.R.color.white), colorPrimary);
        dialog.setContent(context.getString(com.bellera.app.top.R.string.nonhourcheck), context.getResources().getColor(com.bellera.app.top.R.color.black), context.getResources().getColor(com.bellera.app.top.R.color.white));
        dialog.setNegButtonTxt(context.getResources().getString(com.bellera.app.top.R.string.cancel), context.getResources().getColor(com.bellera.app.top.R.color.white), context.getResources().getColor(com.bellera.app.top.R.color.red));
        dialog.setPosButtonTxt(context.getResources().getString(com.bellera.app.top.R.string.ok), context.getResources().getColor(com.bellera.app.top.R.color.white), context.getResources().getColor(com.bellera.app.top.R.color.green_light));
        dialog.setAlertBackgroundColor(colorPrimary);
        dialog.setHighLightNeutralBtn(false);
        dialog.setHighLightNegativeBtn(true);
        dialog.setHighLightPositiveBtn(true);
        dialog.setButtonPosition(1001);
        dialog.setCancellable(false);
        // An unanswered popup counts as acceptance: when the long popup lifetime expires, the same
        // (true,true) is reported as for the positive button.
        dialog.setAlertLifeTime(ScreenTimeOut.SCREEN_TIME_OUT_POPUP_LONG, (o) -> {
            statusCallBack.getStatus(true,true);
        });
        dialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                statusCallBack.getStatus(true,true);
            }

            @Override
            public void onNegativeButtonClicked() {
                // Stores the "fwUpdateDoLater" preference and sends an SOS report that the user
                // cancelled, before telling the caller nothing will proceed.
                new CommonAppPreference(context).putBoolean("fwUpdateDoLater", true);
                AsosManager.getInstance().sendDefaultSos(context,dao,"FW_UPGRADE","Firmware upgrade confirmation ignored by user. Action->Cancel");
                statusCallBack.getStatus(false,false);
            }

            // The neutral button is not highlighted and has no action.
            @Override
            public void onNeutralButtonClicked() {

            }
        });
        dialog.showPopUpDialog();
    }

    /**
     * Function to check whether the file is a readable zip archive
     */
    public boolean isValidZipFile(File filePath) {
        // The archive's entries are never read; a file counts as valid if ZipFile can open it. An
        // IOException, including ZipException for a damaged archive, gives false.
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(filePath);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // The finally block runs before the return value is handed back. A failure while
            // closing is ignored and does not change that result.
            try {
                if (zipfile != null) {
                    zipfile.close();
                    zipfile = null;
                }
            } catch (IOException e) {
            }
        }
    }


    /**
     * Integer division truncates at each step. For example, 5,000,000 bytes gives 4882 KB and then
     * 4 MB, and any file under 1 MB reports 0.
     */
    public long getFileSizeInMB(File filePath){
        // Get length of file in bytes
        long fileSizeInBytes = filePath.length();
        // Convert the bytes to Kilobytes (1 KB = 1024 Bytes)
        long fileSizeInKB = fileSizeInBytes / 1024;
        // Convert the KB to MegaBytes (1 MB = 1024 KBytes)
        long fileSizeInMB = fileSizeInKB / 1024;
        return fileSizeInMB;
    }

    public long getAvailableSizeInMB(){
        // Measures free space on the external storage volume, not on the app's own files folder.
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Both factors are cast to long before multiplying so large volumes don't overflow int.
        // For example, 4096-byte blocks × 262,144 free blocks = 1,073,741,824 bytes = 1024 MB.
        long bytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
        long megAvailable = bytesAvailable / (1024 * 1024);
        return megAvailable;
    }

    /**
     * Checks run in order: the file exists, it opens as a zip, there is enough free space, and the
     * battery is charged enough. The first failure reports onError with a JSON object whose
     * "error_msg" is always set. A JSON building failure reports onException instead. Success
     * arrives only later, from the battery callback.
     */
    public void isReadyForUpgrade(Context context, FirmwareUpgradeListener firmwareUpgradeListener) {
        File upgradeFile = new File(context.getExternalFilesDir(null),"update.zip");
        Utils.logPrint('I',"upgradeFile:::"+upgradeFile);
        if (upgradeFile.exists()){
            // Any copy of update.zip at the external storage root is deleted first. If the delete
            // fails, only the log line is skipped and the checks go on.
            File file = new File(Environment.getExternalStorageDirectory().getPath()+"/update.zip");
            Utils.logPrint('I',"file:::"+file);
            if (file.exists()) {
                Utils.logPrint('I',"file.exists:::");
                boolean deleted = file.delete();
                if (deleted) {
                    Utils.logPrint('I',"file.deleted:::");
                }
            }
            if (isValidZipFile(upgradeFile)) {
                Utils.logPrint('I',"isValidZipFile:::true");
                Utils.logPrint('I',"getFileSizeInMB:::"+getFileSizeInMB(upgradeFile));
                Utils.logPrint('I',"getAvailableSizeInMB:::"+getAvailableSizeInMB());
                // Free space must be more than twice the package size. For example, a 300 MB
                // package needs at least 601 MB free, so exactly 600 MB fails.
                if (2 * getFileSizeInMB(upgradeFile) < getAvailableSizeInMB()) {
                    // A receiver left over from an earlier check is reused, not registered again.
                    // Only the listener set below is replaced.
                    if (batteryReceiver == null) {
                        batteryReceiver = new BatteryLevelReceiver();
                        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the
                        // current battery state soon after registering without waiting for a
                        // change.
                        context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                    }
                    initBatteryPowerListener(context,firmwareUpgradeListener);
                } else {
                    try {
                        JSONObject errorObj = new JSONObject();
                        errorObj.put("error_msg","Insufficient memory to load file. Please try again.");
                        // Sizes are sent as truncated whole-megabyte strings such as "300MB",
                        // matching the values the comparison used.
                        errorObj.put("file_size",getFileSizeInMB(upgradeFile)+"MB");
                        errorObj.put("avail_size",getAvailableSizeInMB()+"MB");
                        firmwareUpgradeListener.onError(errorObj);
                    } catch (Exception e){
                        Utils.logPrint('E',Utils.stackTraceToString(e));
                        firmwareUpgradeListener.onException(e.getLocalizedMessage());
                    }
                }
            } else {
                Utils.logPrint('I',"isValidZipFile:::false");
                try {
                    JSONObject errorObj = new JSONObject();
                    errorObj.put("error_msg","Downloaded file is corrupted. Please try again.");
                    firmwareUpgradeListener.onError(errorObj);
                } catch (Exception e){
                    Utils.logPrint('E',Utils.stackTraceToString(e));
                    firmwareUpgradeListener.onException(e.getLocalizedMessage());
                }
            }
        } else {
            Utils.logPrint('I',"no file in download folder");
            try {
                JSONObject errorObj = new JSONObject();
                errorObj.put("error_msg","Unable to find the firmware file in download folder. Please try again.");
                errorObj.put("current_fw",Utils.getDisplay());
                firmwareUpgradeListener.onError(errorObj);
            } catch (Exception e){
                Utils.logPrint('E',Utils.stackTraceToString(e));
                firmwareUpgradeListener.onException(e.getLocalizedMessage());
            }
        }
    }

    /**
     * Waits for the battery status and reports whether the battery level allows the upgrade.
     * @param firmwareUpgradeListener  receives the result of the battery check
     */
    private void initBatteryPowerListener(Context context, FirmwareUpgradeListener firmwareUpgradeListener) {
        if (batteryReceiver != null) {
            Utils.logPrint('I',"batteryReceiver != null");
            // The decision is made on the first battery event that reaches the listener. Each
            // branch unregisters the receiver before reporting, so later battery broadcasts do not
            // report a second result.
            batteryReceiver.setBatteryEventListener(batteryStatusInfo -> {
                int batteryPercentage = batteryStatusInfo.getBatteryLevel();
                boolean isCharging = batteryStatusInfo.isCharging();
                Utils.logPrint('I',"batteryPercentage:::"+batteryPercentage);
                Utils.logPrint('I',"isCharging:::"+isCharging);
                // The threshold is inclusive: 30% passes and 29% fails, whether or not the device
                // is charging. The charging state only changes the wording of the error message.
                if (batteryPercentage >= 30) {
                    unRegisterBatteryReceiver(context);
                    firmwareUpgradeListener.onSuccess();
                } else {
                    try {
                        String chargingMsg = isCharging ? "Battery is low. Device should have minimum 30% power to continue firmware upgrade.\n\n Please try again later." : "Battery is low. Device should have minimum 30% power to continue firmware upgrade.\n\n Please connect to power and try again later.";
                        unRegisterBatteryReceiver(context);
                        JSONObject errorObj = new JSONObject();
                        errorObj.put("error_msg",chargingMsg);
                        errorObj.put("current_fw",Utils.getDisplay());
                        // The battery level is added as a number, not a string, so the
                        // "battery_avail" value can be read numerically.
                        errorObj.put("battery_avail",batteryPercentage);
                        firmwareUpgradeListener.onError(errorObj);
                    } catch (Exception e){
                        unRegisterBatteryReceiver(context);
                        Utils.logPrint('E',Utils.stackTraceToString(e));
                        firmwareUpgradeListener.onException(e.getLocalizedMessage());
                    }
                }
            });
        } else {
            Utils.logPrint('I',"batteryReceiver != null");
            try {
                JSONObject errorObj = new JSONObject();
                errorObj.put("error_msg","Unable to validate battery status");
                errorObj.put("current_fw",Utils.getDisplay());
                firmwareUpgradeListener.onError(errorObj);
            } catch (Exception e){
                Utils.logPrint('E',Utils.stackTraceToString(e));
                firmwareUpgradeListener.onException(e.getLocalizedMessage());
            }
        }
    }

    /**
     * The null guard makes repeated calls harmless, since unregistering a receiver that is not
     * registered would throw IllegalArgumentException. Nulling the field afterwards lets
     * isReadyForUpgrade register a new one.
     */
    public void unRegisterBatteryReceiver(Context context) {
        if (batteryReceiver != null) {
            Utils.logPrint('I',"battery--instance--destroyed");
            context.unregisterReceiver(getBatteryLevelReceiverInstance());
            batteryReceiver = null;
        }
    }

    /**
     * Called only from unRegisterBatteryReceiver after its null check, so it returns the
     * registered receiver rather than creating one.
     */
    private BatteryLevelReceiver getBatteryLevelReceiverInstance() {
        if (batteryReceiver == null) {
            batteryReceiver = new BatteryLevelReceiver();
        }
        return batteryReceiver;
    }

    /**
     * Function to start firmware updating
     */
    public void startFWInstallation(Context context, boolean isAutoFWDownload) {
        Utils.logPrint('E',"isAutoFWDownload: "+isAutoFWDownload);
        storeFWVersionForBackUp();
        if (isAutoFWDownload)
            insertFWRetryCount();

        if (Utils.isTordedexPOSModel(Utils.getModel())) {
            // The boot-up preference is written before the broadcast, so it is already stored if
            // the installer restarts the device.
            new CommonAppPreference(context).putBoolean("FWUpdatedBootUpRequired", true);
            Utils.logPrint('E',"isTordedexPOSModel");
            Intent updateBroadCastIntent = new Intent();
            updateBroadCastIntent.setAction("android.intent.action.XC_ACTION_CUSTOM_UPDATE_SYSTEM");
            updateBroadCastIntent.addFlags(0x01000000);
            // The path sent is the same update.zip in the app's external files folder that
            // isReadyForUpgrade checked.
            updateBroadCastIntent.putExtra("update_file_path", new File(context.getExternalFilesDir(null),"update.zip").getAbsolutePath());
            context.sendBroadcast(updateBroadCastIntent);
        } else {
            Toast.makeText(context, ""+ context.getString(com.bellera.app.top.R.string.featurenotavailable), Toast.LENGTH_SHORT).show();
        }
    }

    private void storeFWVersionForBackUp() {
    }

    public void insertFWRetryCount() {
    }


    /**
     * Sends a heartbeat request built with the "TIMER" type and reads the server's
     * "readyToFirmwareDownload" answer. The listener gets onSuccess with that flag, onError for a
     * failed call or empty response, or onException when the body cannot be parsed.
     */
    public void checkForFirmwareUpgrade(Context context, DAO dao,FirmwareUpgradeCheckListener upgradeCheckListener){
        new NetworkCall();
        NetworkCall.getInstance(context)
                .getHBFromServer(context,dao,AsosManager.getInstance().getHBRequest(context, "TIMER").toString(), new RetrofitCallBack() {
            @Override
            public void onSuccess(int resCode, Object resultObj) {
                if(resultObj instanceof Response) {
                    Response response = (Response) resultObj;
                    if(response.body() != null) {
                        try {
                            // ResponseBody.string() consumes the stream, so the body can be read
                            // only once. The parsed JSON must be used from here on.
                            String responseString = ((ResponseBody) response.body()).string();
                                JSONObject obj = new JSONObject(responseString);
                                Boolean fwDownloadAvailable = false;
                                if (obj.has("readyToFirmwareDownload")) {
                                    // A missing key leaves the flag false. Boolean.parseBoolean
                                    // accepts only the text "true", ignoring case, so a JSON true
                                    // or "TRUE" gives true, while 1 or "yes" gives false.
                                    fwDownloadAvailable = Boolean.parseBoolean(obj.get("readyToFirmwareDownload").toString());
                                }
                                Utils.logPrint('I',"firmwareDownload::::"+fwDownloadAvailable);
                                upgradeCheckListener.onSuccess(fwDownloadAvailable);
                        } catch (Exception e){
                            Utils.logPrint('E',Utils.stackTraceToString(e));
                            // Parse failures are also sent as an SOS report with the exception
                            // message before the listener is told.
                            AsosManager.getInstance().sendDefaultSos(context,dao,"FW_UPGRADE",e.getLocalizedMessage());
                            upgradeCheckListener.onException(e.getLocalizedMessage());
                        }
                    } else {
                        upgradeCheckListener.onError();
                    }
                } else {
                    upgradeCheckListener.onError();
                }
            }

            @Override
            public void onFailure(int resCode, Object ErrorObject) {
                Utils.logPrint('I',"ErrorObject:::"+ErrorObject);
                // A failed network call is sent as an SOS report with the error object's text, and
                // then the listener gets onError, which carries no details.
                AsosManager.getInstance().sendDefaultSos(context,dao,"FW_UPGRADE",ErrorObject.toString());
                upgradeCheckListener.onError();
            }
        });
    }

    /**
     * Function to check the model is eligible to upgrade firmware or not
     */
    public boolean checkModelForFWDownload(String FWName) {
        Utils.logPrint('E',"Current FW version name: " + Utils.getDisplay());
        Utils.logPrint('E',"Received FW version name: " + FWName);
        return Utils.isTordedexP1Model(Utils.getModel()) && isUnSupportedTMSVersion(Utils.getDisplay()) && Utils.checkStringValue(FWName)
                && !Utils.getDisplay().equalsIgnoreCase(FWName);
    }

    /**
     * Firmware versions without TMS support; only devices on one of these versions
     * are offered the firmware upgrade.
     * @param currentFWName current device FW version
     * @return true if the current version is in the unsupported list
     */
    private boolean isUnSupportedTMSVersion(String currentFWName) {
        // Only an exact match, ignoring case, to one of the two listed names counts; a prefix or
        // partial name does not. A null current name matches nothing, so the result is false.
        ArrayList<String> unSupportedVersion = new ArrayList<>();
        unSupportedVersion.add("B17C3_J1T_Dejavoo_V1.1_20220613");
        unSupportedVersion.add("B17C3_J1T_Dejavoo_V1.2_20220617");
        for (String version : unSupportedVersion) {
            if (version.equalsIgnoreCase(currentFWName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Result of the server check. onSuccess carries the parsed flag, onError carries no details,
     * and onException gets the exception message.
     */
    public interface FirmwareUpgradeCheckListener{
        void onSuccess(boolean isAvailable);
        void onError();
        void onException(String error);
    }

    /**
     * Result of isReadyForUpgrade. onSuccess means every check passed. onError gets a JSON object
     * that always has "error_msg" and may add "file_size", "avail_size", "current_fw" or
     * "battery_avail".
     */
    public interface FirmwareUpgradeListener {
        void onSuccess();
        void onError(JSONObject errorObj);
        void onException(String error);
    }
}
