/*
 * Collects a device telemetry snapshot and runs the terminal's heartbeat and event-report traffic
 * with the server, plus the update flows a heartbeat reply can start. webserviceCallForHB sends a
 * heartbeat and reads the reply's download flags, then either hands them to an UpdateClickListener
 * or passes them to checkData. checkData opens an app-update popup, a parameter download or a
 * firmware screen, or stores "auto...FromHB" preference flags for later. The sendSos family asks
 * AsosParamManager whether an event is enabled, builds an "SF" JSON request and sends it, or
 * stores it in the DAO while offline for sendOfflineLog to replay. The singleton shares the retry
 * counter, canDownloadApp and preference keys such as "spinAcceptFlag", and many methods cast the
 * Context to Activity, so callers must pass an Activity.
 */
package com.bellera.app.top.uilayer.Asos;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.AsosLogs;
import com.bellera.app.top.business.models.WifiModel;
import com.bellera.app.top.business.models.parameters.ScreenTimer;
import com.bellera.app.top.business.webservice.NetworkCall;
import com.bellera.app.top.business.webservice.RetrofitCallBack;
import com.bellera.app.top.device.internet_service.ConnectivityListener;
import com.bellera.app.top.device.network.NetworkHelper;
import com.bellera.app.top.device.network.TelephonyManagerPlus;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.UIUpdateAppScreen;
import com.bellera.app.top.uilayer.dialogs.PopUpDialog;
import com.bellera.app.top.uilayer.dialogs.ProgressDialog;
import com.bellera.app.top.uilayer.dialogs.ProgressLoader;
import com.bellera.app.top.uilayer.interfaces.AsyncTaskListener;
import com.bellera.app.top.uilayer.interfaces.DialogListener;
import com.bellera.app.top.uilayer.interfaces.MultiStatusCallBack;
import com.bellera.app.top.uilayer.isoLogo.BitmapLogo;
import com.bellera.app.top.uilayer.pinpad.ClientPinPadSocketClass;
import com.bellera.app.top.uilayer.pinpad.CryptClass;
import com.bellera.app.top.uilayer.pinpad.PinPadManager;
import com.bellera.app.top.uilayer.settings.FirmwareUpgradeManager;
import com.bellera.app.top.uilayer.settings.UISettingsScreen;
import com.bellera.app.top.uilayer.settings.timezone.TimeZoneManger;
import com.bellera.app.top.uilayer.splash.SplashManager;
import com.bellera.app.top.uilayer.splash.SuccessActivity;
import com.bellera.app.top.uilayer.tap_on_phone.interfaces.UpdateClickListener;
import com.bellera.app.top.uilayer.tap_on_phone.timer_heartbeat.AppUpdateManager;
import com.bellera.app.top.uilayer.tracking.AppTrackListener;
import com.bellera.app.top.utility.BuildMode;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.MyApplication;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;
import com.bellera.app.top.utility.local_db.WebserviceAsyncTask;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class AsosManager {

    /**
     * Text labels returned by getBatteryHealth, one for each BatteryManager health code that the
     * switch there handles.
     */
    private final String BATTERY_HEALTH_COLD = "cold";
    private final String BATTERY_HEALTH_DEAD = "dead";
    private final String BATTERY_HEALTH_GOOD = "good";
    private final String BATTERY_HEALTH_OVERHEAT = "Over Heat";
    private final String BATTERY_HEALTH_OVER_VOLTAGE = "Over Voltage";
    private final String BATTERY_HEALTH_UNKNOWN = "Unknown";
    private final String BATTERY_HEALTH_UNSPECIFIED_FAILURE = "Unspecified failure";

    /**
     * BATTERY_PLUGGED_UNKNOWN is what chargingMode returns when the plugged extra is none of AC,
     * wireless or USB, including 0 when the device is unplugged.
     */
    private final String BATTERY_PLUGGED_AC = "AC";
    private final String BATTERY_PLUGGED_USB = "USB";
    private final String BATTERY_PLUGGED_WIRELESS = "Wireless";
    private final String BATTERY_PLUGGED_UNKNOWN = "Not in charge";
    /**
     * Lazily created single instance; because of it, retry and canDownloadApp below are shared by
     * every caller.
     */
    private static AsosManager manager;
    /**
     * Heartbeat retry counter, kept in a one-element array so the anonymous callbacks can change
     * it; it goes back to 0 on any successful reply or after the third retry.
     */
    final int[] retry = {0};
    /**
     * Whether the update popup may open the update screen; showAppUpdateInfo sets it, and it is
     * read later when OK is pressed or the auto-timeout fires, so the latest popup's decision
     * wins.
     */
    boolean canDownloadApp = true;

    /**
     * Creates the instance on first use and returns the same one afterwards; there is no locking
     * around the null check.
     */
    public static AsosManager getInstance() {
        if (manager == null) {
            manager = new AsosManager();
        }
        return manager;
    }
    /**
     * Adds one calendar day to the current moment and keeps the time of day, so a call at 14:30
     * returns the millis for 14:30 tomorrow; used as the next "HB_TIMER" due time.
     */
    public long getNextDayTimeStamp() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(calendar.getTime());
        calendar.add(Calendar.DATE, 1);
        return calendar.getTimeInMillis();
    }

    /**
     * Returns the current epoch millis through Calendar; the setTime call hands the calendar its
     * own time back, so the result equals Calendar.getInstance().getTimeInMillis().
     */
    public long getCurrentTimeStamp() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(calendar.getTime());
        return calendar.getTimeInMillis();
    }

    /**
     * Sends a heartbeat whose minor event type is timerString and acts on the download flags in
     * the reply. With a listener, it records the next heartbeat time and reports one outcome to
     * it; without one, it hands everything to checkData.
     */
    public void webserviceCallForHB(final Context context, final DAO dao, String timerString, final Activity activity, final UpdateClickListener listener) {
        NetworkCall networkCall = new NetworkCall();
        CommonAppPreference appPreference = new CommonAppPreference(context);
        networkCall = networkCall.getInstance(context);
        // The body is the full "HB" request from getHBRequest, including the device snapshot, so
        // each heartbeat reads battery, memory, screen and network state.
        networkCall.getHBFromServer(context, dao, getHBRequest(context, timerString).toString(), new RetrofitCallBack() {
            @Override
            public void onSuccess(int flag, Object response) {
                // A reply arrived, so the shared retry budget is restored for the next failure
                // sequence.
                retry[0] = 0;
                if (response instanceof Response) {
                    Response<ResponseBody> responseBody = (Response<ResponseBody>) response;
                    // A response with no body is ignored, so neither the listener nor checkData
                    // runs for it.
                    if (null != responseBody.body()) {
                        try {
                            JSONObject innerObject = new JSONObject(responseBody.body().string());
                            // Starts from the device TPN and is replaced only when the reply
                            // carries a "tpn" key.
                            String tpn = BaseActivity.getDeviceTPNNumber();
                            boolean paramDownload = false, appDownload = false, firmwareDownload;
                            if (innerObject.has("tpn")) {
                                tpn = innerObject.get("tpn").toString();
                            }
                            if (innerObject.has("readyToParamDownload")) {

                                // Non-slave devices take the param flag straight from the reply.
                                // On a pin-pad slave, "heartBeatData" must be true (the default);
                                // when it is false, this reply's flag is not used and the
                                // preference is set back to true, so the next heartbeat's flag
                                // counts again.
                                if (!Utils.isPinPadSlave(context)) {
                                    paramDownload = Boolean.parseBoolean(innerObject.get("readyToParamDownload").toString());
                                } else {
                                    boolean heartBeatData = appPreference.getBoolean("heartBeatData", true);
                                    if (heartBeatData) {
                                        paramDownload = Boolean.parseBoolean(innerObject.get("readyToParamDownload").toString());
                                    } else {
                                        appPreference.putBoolean("heartBeatData", true);
                                    }
                                }
                            }
                            if (innerObject.has("readyToAppDownload")) {
                                // Flag values are read with toString plus parseBoolean, so
                                // anything other than a case-insensitive "true" counts as false.
                                appDownload = Boolean.parseBoolean(innerObject.get("readyToAppDownload").toString());
                            }
                            if (innerObject.has("readyToFirmwareDownload")) {
                                firmwareDownload = Boolean.parseBoolean(innerObject.get("readyToFirmwareDownload").toString());
                            }
                            // The firmware flag handed to checkData is taken from the
                            // "fwUpdateDoLater" preference, which defaults to false.
                            firmwareDownload = new CommonAppPreference(context).getBoolean("fwUpdateDoLater", false);


                            Utils.logPrint('I', "via timer firmwareDownload::::" + firmwareDownload + " tpn " + tpn);
                            // Listener path: "HB_TIMER" is set to this time tomorrow before
                            // anything else. App update wins over param download; if neither is
                            // flagged, onNothingRequired is called. The firmware flag is not used
                            // in this branch.
                            if (listener != null) {
                                long nextDayDate = getNextDayTimeStamp();

                                Utils.logPrint('E', "--HB-nextDayDateAndTime--" + nextDayDate);
                                CommonAppPreference appPreference1 = new CommonAppPreference(context);
                                appPreference1.putLong("HB_TIMER", nextDayDate);
                                if (appDownload) {
                                    // With an Activity, the update is offered as a card through
                                    // AppUpdateManager; otherwise the popup is shown against the
                                    // passed context, which showAppUpdateInfo casts to Activity.
                                    if (activity != null) {
                                        AppUpdateManager.getInstance().showAppUpdateCardView(activity, listener);
                                    } else {
                                        showAppUpdateInfo(context, dao, listener);
                                    }
                                } else if (paramDownload) {
                                    getParamInfoFromServer(context, dao, tpn, listener);
                                } else {
                                    listener.onNothingRequired();
                                }
                            } else {
                                checkData(context, dao, tpn, appDownload, paramDownload, firmwareDownload);
                            }
                        } catch (Exception ex) {
                            Utils.logPrint('E', Utils.stackTraceToString(ex));
                        }
                    }
                }
            }

            @Override
            public void onFailure(int flag, Object response) {
                // Retries up to three times with minor type "TIMER", whatever timerString the
                // first call used. Trace: failures with retry at 0, 1 and 2 each schedule another
                // call, and the failure with retry at 3 resets it to 0 and stops, so one heartbeat
                // costs at most four requests.
                if (retry[0] < 3) {
                    retry[0]++;
                    Utils.logPrint('E', "retry count-" + retry[0]);
                    webserviceCallForHB(context, dao, "TIMER", activity, listener);
                } else {
                    retry[0] = 0;
                    Utils.logPrint('E', "retry completed--" + retry[0]);

                }
            }
        });
    }

    /**
     * Converts free space to whole megabytes and warns at 500 MB or less. Example: 4096-byte
     * blocks with 100000 available give 409600000 / 1048576 = 390 MB, so the toast is shown.
     */
    private void outOfMemoryCheck(final Context context) {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long avaialableInternalMemory = (statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong()) / (1024 * 1024);
        Utils.logPrint('E', "avaialableInternalMemory" + avaialableInternalMemory);
        if (avaialableInternalMemory <= 500) {
            Utils.showToastMsgInThread(context, context.getResources().getString(R.string.device_is_Running_Out_of_Memory));
        }
    }

    /**
     * Decides what a listener-less heartbeat reply leads to. "spinAcceptFlag" is cleared first and
     * set back to true on each branch that starts no update flow; the branches that do start one
     * leave it false.
     */
    private void checkData(Context context, DAO dao, String tpn, boolean appDownload, boolean paramDownload, boolean firmwareDownload) {
        CommonAppPreference appPreference = new CommonAppPreference(context);
        appPreference.putBoolean("spinAcceptFlag", false);
        // A missing or empty TPN skips every update and simply re-enables spinAcceptFlag.
        if (Utils.checkStringValue(tpn)) {
            Utils.logPrint('I', "checkData tpn -- " + tpn);
            if (Utils.appInForeground(context)) {
                Utils.logPrint('I', "Open AmountEntryScreen. visible -- " + MyApplication.isActivityVisible());
                // Foreground and visible: act now, in the order app update, then params, then
                // firmware.
                if (MyApplication.isActivityVisible()) {
                    if (appDownload) {
                        Utils.logPrint('I', "appUploadAvailableSkipMultipleCall-----" + appPreference.getBoolean("appUploadAvailableSkipMultipleCall", false));

                        // "appUploadAvailableSkipMultipleCall" lets the popup open only once; this
                        // method sets it to true and never clears it, so later app-update replies
                        // here only re-enable spinAcceptFlag.
                        if (!appPreference.getBoolean("appUploadAvailableSkipMultipleCall", false)) {
                            Utils.logPrint('I', "appUploadAvailableSkipMultipleCall-----");

                            appPreference.putBoolean("appUploadAvailableSkipMultipleCall", true);

                            showAppUpdateInfo(context, dao, null);
                        } else {
                            appPreference.putBoolean("spinAcceptFlag", true);
                        }
                    } else if (paramDownload) {
                        getParamInfoFromServer(context, dao, tpn, null);
                    } else if (firmwareDownload) {
                        showFirmwareUpdateInfo(context, dao);
                    } else {
                        appPreference.putBoolean("spinAcceptFlag", true);
                    }
                } else {
                    // App in the foreground but no activity visible: nothing is shown. The pending
                    // work is stored as a preference flag, with firmware first, then app, then
                    // params, which differs from the visible order above.
                    if (firmwareDownload) {
                        appPreference.putBoolean("autoFWDownloadFromHB", true);
                    } else if (appDownload) {
                        appPreference.putBoolean("autoAppDownloadFromHB", true);
                    } else if (paramDownload) {
                        appPreference.putBoolean("autoParamDownloadFromHB", true);
                    } else {
                        appPreference.putBoolean("spinAcceptFlag", true);
                    }
                }
            } else {
                // App in the background: same deferred flags and same priority as the
                // hidden-activity branch.
                Utils.logPrint('I', "Open App..");
                if (firmwareDownload) {
                    appPreference.putBoolean("autoFWDownloadFromHB", true);
                } else if (appDownload) {
                    appPreference.putBoolean("autoAppDownloadFromHB", true);
                } else if (paramDownload) {
                    appPreference.putBoolean("autoParamDownloadFromHB", true);
                } else {
                    appPreference.putBoolean("spinAcceptFlag", true);
                }
            }
        } else {
            appPreference.putBoolean("spinAcceptFlag", true);
        }
    }

    /**
     * Sends a plain-text SF report only when AsosParamManager says the event type is enabled. A
     * callback value that is not a Boolean drops the report without logging.
     */
    public void sendSos(final Context context, final DAO dao, final String eventType, final String appFlowMessage) {
        AsosParamManager.getInstance().sosEnabledEvent(context, eventType, dao, response -> {
            if (response instanceof Boolean) {
                boolean isSosEnabled = (boolean) response;
                if (isSosEnabled) {
                    String sosRequest = getSFRequest(context, eventType, appFlowMessage).toString();
                    sendOrInsertDataIntoDB(context, dao, sosRequest, null);
                } else {
                    Utils.logPrint('E', "SOS not enabled for this event " + eventType);
                }
            }
        });
    }

    /**
     * Same gate as the String form, but the JSON object becomes the request's eventData as-is
     * instead of being wrapped under "Report".
     */
    public void sendSos(final Context context, final DAO dao, final String eventType, final JSONObject appFlowMessage) {
        AsosParamManager.getInstance().sosEnabledEvent(context, eventType, dao, response -> {
            if (response instanceof Boolean) {
                boolean isSosEnabled = (boolean) response;
                if (isSosEnabled) {
                    String sosRequest = getSFRequest(context, eventType, appFlowMessage).toString();
                    sendOrInsertDataIntoDB(context, dao, sosRequest, null);
                } else {
                    Utils.logPrint('E', "SOS not enabled for this event " + eventType);
                }
            }
        });
    }

    /**
     * Same gate, but when isOptionLibraryRequest is true the full device snapshot is merged into
     * eventData beside "Report".
     */
    public void sendSos(final Context context, final DAO dao, final String eventType, final String appFlowMessage, final boolean isOptionLibraryRequest) {
        AsosParamManager.getInstance().sosEnabledEvent(context, eventType, dao, response -> {
            if (response instanceof Boolean) {
                boolean isSosEnabled = (boolean) response;
                if (isSosEnabled) {
                    String sosRequest = getSFRequest(context, eventType, appFlowMessage, isOptionLibraryRequest).toString();
                    sendOrInsertDataIntoDB(context, dao, sosRequest, null);
                } else {
                    Utils.logPrint('E', "SOS not enabled for this event " + eventType);
                }
            }
        });
    }

    /**
     * Wraps a message with the current date-time and the lighter getEventDataForFlow snapshot,
     * serialized as a string under "systemLog", then sends it unconditionally through
     * sendDefaultSos. The built JSON object becomes the request's eventData.
     */
    public void sendSSLAlert(final Context context, final DAO dao, final String eventType, final String appFlowMessage) {
        JSONObject jsonObject = new JSONObject();
        JSONObject request = new JSONObject();
        try {
            jsonObject.put("DateAndTime", Utils.getDateTime());
            jsonObject.put("systemLog", getInstance().getEventDataForFlow(context, new JSONObject()).toString());
            jsonObject.put("Message", appFlowMessage);
            request.put("eventData", jsonObject.toString());
        } catch (JSONException e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
        Utils.logPrint('I', "getSSLRequest eventType : " + eventType + ", appFlowMessage : " + appFlowMessage);
        getInstance().sendDefaultSos(context, dao, eventType, jsonObject);
    }

    /**
     * With fromStart true the report goes through the enabled-event check; with false it is sent
     * without asking AsosParamManager. The AppTrackListener receives "Success" or "Failure" from
     * the send or offline-store path.
     */
    public void sendSos(final Context context, final DAO dao, final String eventType, final JSONObject appFlowMessage, boolean fromStart, final AppTrackListener listener) {
        if (fromStart) {
            AsosParamManager.getInstance().sosEnabledEvent(context, eventType, dao, response -> {
                if (response instanceof Boolean) {
                    boolean isSosEnabled = (boolean) response;
                    if (isSosEnabled) {
                        Utils.logPrint('E', "SOS enabled for this event " + eventType);
                        String sosRequest = getSFRequest(context, eventType, appFlowMessage).toString();
                        sendOrInsertDataIntoDB(context, dao, sosRequest, listener);
                    } else {
                        Utils.logPrint('E', "SOS not enabled for this event " + eventType);
                    }
                }
            });
        } else {
            String sosRequest = getSFRequest(context, eventType, appFlowMessage).toString();
            sendOrInsertDataIntoDB(context, dao, sosRequest, listener);
        }
    }

    /**
     * Sends without any enabled check. Most events use the billing-shaped request; "FW_UPGRADE"
     * (case-insensitive) uses getSFRequest instead. Both put the text under eventData.Report.
     */
    public void sendDefaultSos(final Context context, final DAO dao, final String eventType, final String appFlowMessage) {
        String request = getSFBillingRequest(context, eventType, appFlowMessage).toString();
        if (Utils.checkStringValue(eventType) && eventType.equalsIgnoreCase("FW_UPGRADE")) {
            String sosRequest = getSFRequest(context, eventType, appFlowMessage).toString();
            request = sosRequest;
        }
        sendOrInsertDataIntoDB(context, dao, request, null);
    }

    /**
     * Ungated JSON variant: the object becomes eventData directly.
     */
    public void sendDefaultSos(final Context context, final DAO dao, final String eventType, final JSONObject appFlowMessage) {
        String sosRequest = getSFRequest(context, eventType, appFlowMessage).toString();
        sendOrInsertDataIntoDB(context, dao, sosRequest, null);
    }

    /**
     * Builds {tpn, buildNumber, serialNumber, majorEventType "SF", minorEventType, reqDate,
     * eventData:{Report}} plus "pinPad": true on slaves. On an exception the partly filled object
     * is still returned.
     */
    public JSONObject getSFBillingRequest(Context context, String minorEventType, String report) {
        JSONObject jsonObject = new JSONObject();
        JSONObject eventData = new JSONObject();
        try {
            setBaseRequestData(context, "SF", minorEventType, jsonObject);
            eventData.put("Report", report);
            jsonObject.put("eventData", eventData);
            if (Utils.isPinPadSlave(context))
                jsonObject.put("pinPad", true);

        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
        return jsonObject;
    }


    // Sends the request when online, otherwise stores it in the local DB for later delivery.
    private void sendOrInsertDataIntoDB(final Context context, final DAO dao, final String request, final Object listener) {
        // Offline, the request is stored only as a row built inside the "NW_FAIL" enabled-check
        // callback. If that callback returns a non-Boolean, nothing is stored and the listener
        // still hears "Success".
        Utils.logPrint('I', "sendSos request : " + request);
        Utils.logPrint('I', "sos n/w status - " + Utils.isNetWorkConnected());
        if (Utils.isNetWorkConnected()) {
            sendDataToWebservice(context, dao, request, listener);
        } else {
            // When "NW_FAIL" is enabled, the row carries event type and down time, which
            // sendOfflineLog later turns into an "HF" recovery report. When it is disabled, both
            // stay unset, so only the stored request is replayed.
            AsosParamManager.getInstance().sosEnabledEvent(context, "NW_FAIL", dao, response -> {
                if (response instanceof Boolean) {
                    boolean isSosEnabled = (boolean) response;
                    AsosLogs asosLogs = new AsosLogs();
                    if (isSosEnabled) {
                        CommonAppPreference appPreference = new CommonAppPreference(context);
                        asosLogs.setEventType("NW_FAIL");
                        asosLogs.setNetworkDownTime(Utils.getRequestCurrentDateTime());
                        String crashLog = appPreference.getString("crashLog", "");
                        // A pending "crashLog" preference changes the row's event type to "crash"
                        // and clears the preference, so it is consumed only once.
                        if (Utils.checkStringValue(crashLog)) {
                            asosLogs.setEventType("crash");
                            asosLogs.setNetworkDownTime(Utils.getRequestCurrentDateTime());
                            asosLogs.setLogInfo(crashLog);
                            appPreference.putString("crashLog", "");
                        }
                    } else {
                        Utils.logPrint('E', "SOS not enabled for this event " + "NW_FAIL");
                    }
                    // Whatever was set above, the row's log info always ends up holding the
                    // request that failed to go out.
                    asosLogs.setLogInfo(request);
                    // The context is cast to Activity for BackgroundDBTask, so this path needs an
                    // Activity context. The listener hears "Success" after the insert even though
                    // nothing reached the server.
                    BackgroundDBTask manager = new BackgroundDBTask((Activity) context) {
                        @Override
                        public Object doInBackground() {
                            dao.insertAsosLog(asosLogs);
                            return null;
                        }

                        @Override
                        public void onPostExecute(Object result) {
                            if (listener != null) {
                                ((AppTrackListener) listener).getStatus("Success");
                            }
                            Utils.logPrint('I', "Sos offline log inserted local DB.");
                        }
                    };
                    manager.execute();
                } else {
                    if (listener != null) {
                        ((AppTrackListener) listener).getStatus("Success");
                    }
                }
            });
        }
    }

    /**
     * Does nothing while offline. Online, it reads one stored row on the background task, re-sends
     * its request and, if the row recorded an outage, also sends an "HF" report. It then deletes
     * through deleteSosLog right after the sends are issued, before their callbacks report back.
     */
    public void sendOfflineLog(final Context context, final DAO dao) {
        Utils.logPrint('I', "Sos started to sending offline log.");
        if (Utils.isNetWorkConnected()) {
            new BackgroundDBTask((Activity) context) {
                @Override
                public Object doInBackground() {
                    AsosLogs asosLog = dao.getAsosLog();
                    if (asosLog != null) {
                        sendDataToWebservice(context, dao, asosLog.getLogInfo(), null);
                        if (asosLog.getEventType() != null && asosLog.getNetworkDownTime() != null) {
                            // getHFNetworkRequest takes the stored down time and stamps the
                            // current time as networkUpTime, giving the server the outage window.
                            sendDataToWebservice(context, dao, getHFNetworkRequest(context, asosLog.getEventType(), asosLog.getNetworkDownTime()), null);
                        }
                        dao.deleteSosLog();
                    }
                    return null;
                }

                @Override
                public void onPostExecute(Object result) {
                }
            }.execute();
        }
    }

    /**
     * Every report, whatever its major type, goes through the same getHBFromServer call as the
     * heartbeat. A success also clears the "crashLog" preference, storing null, so a crash log
     * already sent is not attached again offline.
     */
    private void sendDataToWebservice(final Context context, final DAO dao, String request, final Object listener) {
        new NetworkCall().getInstance(context).getHBFromServer(context, dao, request, new RetrofitCallBack() {
            @Override
            public void onSuccess(int flag, Object response) {
                new CommonAppPreference(context).putString("crashLog", null);
                // The listener is typed Object; only an AppTrackListener hears the result, and any
                // other value is ignored.
                if (listener instanceof AppTrackListener) {
                    ((AppTrackListener) listener).getStatus("Success");
                }
                Utils.logPrint('I', "sos sent successfully");
            }

            @Override
            public void onFailure(int flag, Object response) {
                if (listener instanceof AppTrackListener) {
                    ((AppTrackListener) listener).getStatus("Failure");
                }
                Utils.logPrint('I', "sos failed");
            }
        });
    }

    /**
     * Reads the ScreenTimer parameters off the UI thread. The settings screen opens only when FWU
     * is "1" (case-insensitive) and FirmwareUpgradeManager accepts FW_NAME for this model;
     * otherwise, or with a null DAO or no timer row, spinAcceptFlag is re-enabled.
     */
    public void showFirmwareUpdateInfo(final Context context, final DAO dao) {
        new BackgroundDBTask((Activity) context) {
            @Override
            public Object doInBackground() {
                if (dao != null) {
                    return dao.getScreenTimer();
                }
                return null;
            }

            @Override
            public void onPostExecute(Object result) {
                final CommonAppPreference appPreference = new CommonAppPreference(context);
                if (result instanceof ScreenTimer) {
                    Utils.logPrint('I', "timerObject available");
                    ScreenTimer timerDao = (ScreenTimer) result;
                    if (Utils.checkStringValue(timerDao.getFWU()) && timerDao.getFWU().equalsIgnoreCase("1") && new FirmwareUpgradeManager().checkModelForFWDownload(timerDao.getFW_NAME())) {
                        Utils.logPrint('I', "FW upgrade available");
                        // Both hour branches open the settings screen with auto-download
                        // confirmation false, which openUISettingsScreen passes as the
                        // "intentAutoFWDownloadConfirmed" extra.
                        if (Utils.isNonWorkingHour()) {
                            Utils.logPrint('I', "isNonWorkingHour");
                            openUISettingsScreen(context, false);
                        } else {
                            Utils.logPrint('I', "is Working Hour");
                            openUISettingsScreen(context, false);
                        }
                    } else {
                        Utils.logPrint('I', "FW upgrade not available");
                        appPreference.putBoolean("spinAcceptFlag", true);
                    }
                } else {
                    Utils.logPrint('I', "timerObject not available");
                    appPreference.putBoolean("spinAcceptFlag", true);
                }
            }
        }.execute();
    }

    /**
     * Shows a non-cancellable info popup with one OK button. On a mobile connection the text
     * depends on AsosParamManager's GPRS permission, and the auto-close timer is armed only when
     * downloading is allowed.
     */
    public void showAppUpdateInfo(final Context context, final DAO dao, final UpdateClickListener updateClickListener) {
        final PopUpDialog popUpDialog = new PopUpDialog((Activity) context);
        Integer accentColor = Utils.getColorCodeFromAttr(context, com.google.android.material.R.attr.colorPrimary);
        popUpDialog.setTitle(context.getResources().getString(R.string.info), context.getResources().getColor(R.color.white), accentColor);

        String connectivityType = new ConnectivityListener().getConnectivityInstance(context);
        Utils.logPrint('E', "Connectivity asos: " + connectivityType);
        // canDownloadApp is set false before the asynchronous permission check so that an early OK
        // press cannot open the update screen. A non-Boolean answer is treated as allowed.
        if (Utils.checkStringValue(connectivityType) && connectivityType.equalsIgnoreCase("MOBILE")) {
            canDownloadApp = false;
            AsosParamManager.getInstance().appDownloadViaGprs(context, dao, response -> {
                if (response instanceof Boolean) {
                    boolean isAllowed = (boolean) response;
                    canDownloadApp = isAllowed;
                    if (canDownloadApp) {
                        popUpDialog.setContent(context.getResources().getString(R.string.new_version_of_app_is_available), context.getResources().getColor(R.color.black), context.getResources().getColor(R.color.white));
                        setAlertTimeout(context, popUpDialog);
                    } else {
                        // When GPRS download is refused, the popup shows a network-mode warning
                        // with no timeout, and OK only dismisses it.
                        popUpDialog.setContent(context.getString(R.string.notwork_mode_warning), context.getResources().getColor(R.color.black), context.getResources().getColor(R.color.white));
                    }
                } else {
                    canDownloadApp = true;
                    popUpDialog.setContent(context.getResources().getString(R.string.new_version_of_app_is_available), context.getResources().getColor(R.color.black), context.getResources().getColor(R.color.white));
                    setAlertTimeout(context, popUpDialog);
                }
            });
        } else  {
            // Any other connectivity type, including an empty or null one, allows the download at
            // once.
            canDownloadApp = true;
            popUpDialog.setContent(context.getResources().getString(R.string.new_version_of_app_is_available), context.getResources().getColor(R.color.black), context.getResources().getColor(R.color.white));
            setAlertTimeout(context, popUpDialog);
        }
        popUpDialog.setNeuButtonTxt(context.getResources().getString(R.string.ok), context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.green_light));
        popUpDialog.setAlertBackgroundColor(accentColor);
        popUpDialog.setHighLightNeutralBtn(true);
        // 1001 and the highlighted neutral button match showFailurePopUp's single-OK layout.
        popUpDialog.setButtonPosition(1001);
        popUpDialog.setCancellable(false);
        popUpDialog.setDialogListener(new DialogListener() {
            @Override
            public void onNeutralButtonClicked() {
                // A supplied UpdateClickListener takes over the OK press completely. Otherwise OK
                // opens the update screen when allowed, or re-enables spinAcceptFlag and dismisses
                // the popup.
                if (updateClickListener != null) {
                    updateClickListener.onUpdateClicked();
                } else {
                    if (canDownloadApp) {
                        openUIUpdateScreen(context);
                    } else {
                        new CommonAppPreference(context).putBoolean("spinAcceptFlag", true);
                        popUpDialog.dissmissDialog();
                    }
                }
            }

            @Override
            public void onPositiveButtonClicked() {

            }

            @Override
            public void onNegativeButtonClicked() {
            }
        });
        popUpDialog.showPopUpDialog();
    }

    /**
     * Arms a 5 * 1000 = 5000 ms auto-close. When the callback reports true, it acts like OK
     * without a listener: it opens the update screen if allowed, else dismisses. It never calls
     * the UpdateClickListener.
     */
    private void setAlertTimeout(Context context, PopUpDialog popUpDialog) {
        popUpDialog.setAlertLifeTime(5 * 1000, result -> {
            if (result) {
                if (canDownloadApp) {
                    openUIUpdateScreen(context);
                } else {
                    popUpDialog.dissmissDialog();
                }
            }
        });
    }


    /**
     * Stores the TPN first so that setBaseRequestData stamps later requests with it. It then runs
     * the parameter download under a progress dialog, and that dialog's context is cast to
     * Activity.
     */
    public void getParamInfoFromServer(final Context context, final DAO dao, String tpn, final UpdateClickListener listener) {
        new CommonAppPreference(context).putString("tpn", tpn);
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.initDialog((Activity) context, context);
        WebserviceAsyncTask asyncTask = new WebserviceAsyncTask(new AsyncTaskListener() {
            @Override
            public void onPreExecute() {
                progressDialog.setDialogMessage(context.getResources().getString(R.string.param_downloading));
            }

            @Override
            public void onDoInBackGround() {
                // Chain on success: parameters, then setTPNPassword, then a firmware-upgrade
                // check. An available upgrade opens the settings screen; any other status,
                // including a non-Boolean one, continues to logo, time zone and pin-pad steps in
                // checkOtherProcess.
                SplashManager.getInstance().getParamInfoFromServer((Activity) context, context, dao, response -> {
                    if (response instanceof String) {
                        String responseStatus = (String) response;
                        if (responseStatus.equalsIgnoreCase("Success")) {
                            progressDialog.setDialogMessage(context.getResources().getString(R.string.paramdatareceived));
                            SplashManager.getInstance().setTPNPassword((Activity) context, dao, status -> {
                                new FirmwareUpgradeManager().checkFWUpgradeStatus(context, dao, new MultiStatusCallBack() {
                                    @Override
                                    public void getStatus(Object status, Object object) {
                                        if (status instanceof Boolean) {
                                            boolean fwUpgradeAvailable = (boolean) status;
                                            Utils.logPrint('E', "Asos checkFWUpgradeStatus: " + fwUpgradeAvailable);
                                            if (fwUpgradeAvailable) {
                                                progressDialog.closeProgressDialog();
                                                // The callback's second value is passed on as the
                                                // confirmation extra and must be a Boolean, or
                                                // openUISettingsScreen's cast throws.
                                                openUISettingsScreen(context, object);
                                            } else {
                                                checkOtherProcess(context, dao, progressDialog, listener);
                                            }
                                        } else {
                                            checkOtherProcess(context, dao, progressDialog, listener);
                                        }
                                    }
                                });
                            });
                        } else {
                            // A non-"Success" string is shown as the failure text with an empty
                            // error code.
                            progressDialog.closeProgressDialog();
                            String message = responseStatus;
                            String errorCode = "";
                            showFailurePopUp(context, message, errorCode);
                        }
                    } else if (response instanceof JSONObject) {
                        // A JSON error needs both "message" and "error_code"; if either is
                        // missing, get throws, and the dialog closes with only a log entry and no
                        // popup.
                        try {
                            JSONObject jsonObject = (JSONObject) response;
                            String message = jsonObject.get("message").toString();
                            String errorCode = jsonObject.get("error_code").toString();

                            progressDialog.closeProgressDialog();
                            showFailurePopUp(context, message, errorCode);
                        } catch (Exception ex) {
                            progressDialog.closeProgressDialog();
                            Utils.logPrint('E', Utils.stackTraceToString(ex));
                        }
                    }
                });
            }

            @Override
            public void onPostExecute() {
            }
        });
        asyncTask.execute();
    }

    /**
     * Runs after a parameter download with no firmware upgrade: logo download, then closing the
     * progress dialog, then the time-zone check. A pin-pad master with integration type "2" and a
     * secure pair sends the new parameters to the pin pad. Other masters unpair the pin pad, and
     * non-masters go straight to the success screen.
     */
    private void checkOtherProcess(Context context, DAO dao, ProgressDialog progressDialog, UpdateClickListener updateClickListener) {
        new BitmapLogo().downloadLogo((Activity) context, dao, context, progressDialog, resp -> {
            progressDialog.closeProgressDialog();
            new TimeZoneManger().checkTimeZone(context, dao, response -> {
                if (Utils.isPinPadMaster(Utils.getModel(), context)) {
                    CommonAppPreference appPreference = new CommonAppPreference(context);
                    if (Utils.checkStringValue(appPreference.getString("TYP_INTG", "")) && appPreference.getString("TYP_INTG", "").equalsIgnoreCase("2") && appPreference.getBoolean("securePairFlag", false)) {
                        ProgressLoader progressLoader = new ProgressLoader((Activity) context);
                        ((Activity) context).runOnUiThread(() -> {
                            // A 90 * 1000 = 90000 ms guard. Its callback always closes the socket,
                            // and when it reports true it also closes the loader, shows "Time out"
                            // and then tells the listener that params succeeded, or opens the
                            // success screen.
                            progressLoader.setTimer(true, 90 * 1000, result -> {
                                Utils.logPrint('I', "time out case");
                                ClientPinPadSocketClass.closeSocket();
                                if (result) {
                                    if (progressLoader != null) {
                                        progressLoader.closeProgressDialog();
                                    }
                                    Toast.makeText(context, "Time out", Toast.LENGTH_LONG).show();
                                    if (updateClickListener != null) {
                                        updateClickListener.onParamDownloadSuccess();
                                    } else {
                                        openSuccessScreen(context);
                                    }
                                }
                            }, null);
                            progressLoader.showProgressDialog();
                            progressLoader.setProgressDescription(context.getResources().getString(R.string.sendingparamtopinpad));
                        });
                        // Socket work runs on a plain thread. Every UI change from its callbacks
                        // is posted back with runOnUiThread.
                        new Thread(() -> {
                            try {
                                // Payload shape is {"request":{"ParamData":<stored param
                                // JSON>,"PCS":<checksum>,"pairType":<pairing type>}}. It is
                                // encrypted with the stored server key and pairing type, then
                                // framed as "Command=" + cipher + "#ETX".
                                JSONObject requestToPinPad = new JSONObject();
                                JSONObject requestBody = new JSONObject();
                                requestBody.put("ParamData", new JSONObject(dao.getParamInfo().getParamData()));
                                requestBody.put("PCS", dao.getParamInfo().getParamCheckSum());
                                String pairType = appPreference.getString("pairingType", "");
                                Utils.logPrint('I', "pairType--" + pairType);
                                requestBody.put("pairType", pairType);
                                requestToPinPad.put("request", requestBody);

                                String getReq = CryptClass.encryptByPlainMasterKey(requestToPinPad.toString(), appPreference.getString("serverPubKey", ""), pairType);
                                new ClientPinPadSocketClass().processTxn(appPreference.getString("pinPadIpAddress", ""), "Command=" + getReq + "#ETX", context, new ClientPinPadSocketClass.onDataListener() {
                                    @Override
                                    public void onSuccess(String response) {
                                        Utils.logPrint('I', "param sent success");
                                        ClientPinPadSocketClass.closeSocket();
                                        ((Activity) context).runOnUiThread(() -> {
                                            if (progressLoader != null) {
                                                progressLoader.closeProgressDialog();
                                            }
                                            openSuccessScreen(context);
                                        });
                                    }

                                    @Override
                                    public void onFailure(String response) {
                                        Utils.logPrint('I', "param sent failed::");
                                        ClientPinPadSocketClass.closeSocket();
                                        ((Activity) context).runOnUiThread(() -> {
                                            if (progressLoader != null) {
                                                progressLoader.closeProgressDialog();
                                            }
                                        });
                                        new CommonAppPreference(context).putBoolean("spinAcceptFlag", true);
                                    }

                                    @Override
                                    public void onApprovalResp(String response) {
                                    }

                                    @Override
                                    public void onInterimResp(String response) {
                                        // Interim messages are progress text from the pin pad.
                                        // After decryption, any pairing type other than "PLAIN" is
                                        // Base64-decoded once more before JSON parsing.
                                        if (Utils.checkStringValue(response)) {

                                            String pairType = appPreference.getString("pairingType", "");
                                            Utils.logPrint('I', "pairType--" + pairType);
                                            String decryptedResp = CryptClass.decryptByPlainMasterKey((Activity) context, response, appPreference.getString("serverPubKey", ""), pairType);
                                            if (!pairType.equalsIgnoreCase("PLAIN")) {
                                                if (pairType.equalsIgnoreCase("ENCRYPT")) {
                                                    decryptedResp = new String(Base64.decode(decryptedResp, Base64.DEFAULT));
                                                } else {
                                                    decryptedResp = new String(Base64.decode(decryptedResp, Base64.DEFAULT));
                                                }
                                            }

                                            try {
                                                JSONObject jsonObject = new JSONObject(decryptedResp);
                                                // Shows the pin pad's DisplayMsg in the loader,
                                                // except when it is empty or "UICmdShowInfo". A
                                                // reply without "InterimResp.DisplayMsg" is only
                                                // logged.
                                                String pinPadMessage = jsonObject.getJSONObject("InterimResp").getString("DisplayMsg");
                                                ((Activity) context).runOnUiThread(() -> {
                                                    if (progressLoader != null) {
                                                        if (Utils.checkStringValue(pinPadMessage) && !pinPadMessage.equalsIgnoreCase("UICmdShowInfo")) {
                                                            progressLoader.setProgressDescription(pinPadMessage);
                                                        }
                                                    }
                                                });
                                            } catch (Exception ex) {
                                                Utils.logPrint('E', Utils.stackTraceToString(ex));
                                            }
                                        }
                                    }

                                    @Override
                                    public void onDecline(String response) {
                                        Utils.logPrint('I', "onDecline while sending params:::" + response);
                                        ClientPinPadSocketClass.closeSocket();
                                        ((Activity) context).runOnUiThread(() -> {
                                            if (progressLoader != null) {
                                                progressLoader.closeProgressDialog();
                                            }
                                        });
                                        new CommonAppPreference(context).putBoolean("spinAcceptFlag", true);
                                    }
                                });
                            } catch (Exception ex) {
                                // If building or sending the payload throws, the loader is closed
                                // from this background thread and the flow still ends on the
                                // success screen.
                                Utils.logPrint('E', Utils.stackTraceToString(ex));
                                if (progressLoader != null) {
                                    progressLoader.closeProgressDialog();
                                }
                                openSuccessScreen(context);
                            }

                        }).start();
                    } else {
                        PinPadManager pinPadManager = new PinPadManager(context);
                        pinPadManager.unPairPinPad();
                        openSuccessScreen(context);
                    }
                } else {
                    openSuccessScreen(context);
                }
            });
        });
    }

    /**
     * Starts SuccessActivity with the "IntentRestart" extra and finishes the current Activity, so
     * the caller must be an Activity that may close.
     */
    private void openSuccessScreen(Context context) {
        Intent intent = new Intent(context, SuccessActivity.class);
        intent.putExtra("IntentRestart", "restart");
        context.startActivity(intent);
        ((Activity) context).finish();
    }

    /**
     * Builds not from the Play Store open the in-app updater with request code 2 and the
     * auto-download extra. Play Store builds go to the store listing instead.
     */
    public void openUIUpdateScreen(Context context) {
        if (!BuildMode.isPlayStoreApp()) {
            Intent intent = new Intent(context, UIUpdateAppScreen.class);
            intent.putExtra("intentAutoDownload", "autoDownload");
            ((Activity) context).startActivityForResult(intent, 2);
        } else {
            openPlayStore(context);
        }
    }

    /**
     * The intent is pinned to the Play Store package. If starting it throws, for example because
     * the store app is absent, a short toast tells the user to update from the store.
     */
    public void openPlayStore(Context context) {
        try {
            final String appPackageName = "com.bellera.app.top";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
            intent.setPackage("com.android.vending");
            ((Activity) context).startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "Get latest app from play store", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * firmwareDownload is cast to Boolean for the confirmation extra, so any other non-null type
     * throws ClassCastException. The result comes back to the caller's onActivityResult under
     * request code 27.
     */
    public void openUISettingsScreen(Context context, Object firmwareDownload) {
        Intent intent = new Intent(context, UISettingsScreen.class);
        intent.putExtra("intentAutoFWDownload", "autoFWDownload");
        intent.putExtra("intentAutoFWDownloadConfirmed", (Boolean) firmwareDownload);
        ((Activity) context).startActivityForResult(intent, 27);
    }


    /**
     * Heartbeat request: the common header with major type "HB", the given minor type, and the
     * full getEventData snapshot as eventData, plus "pinPad" on slaves.
     */
    public JSONObject getHBRequest(Context context, String minorEventType) {
        JSONObject jsonObject = new JSONObject();
        JSONObject eventData = new JSONObject();
        try {
            setBaseRequestData(context, "HB", minorEventType, jsonObject);
            eventData = getEventData(context, eventData);
            jsonObject.put("eventData", eventData);
            if (Utils.isPinPadSlave(context))
                jsonObject.put("pinPad", true);

        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
        return jsonObject;
    }

    public JSONObject getSFRequest(Context context, String minorEventType, String report) {
        JSONObject jsonObject = new JSONObject();
        JSONObject eventData = new JSONObject();
        try {
            setBaseRequestData(context, "SF", minorEventType, jsonObject);
            eventData.put("Report", report);
            jsonObject.put("eventData", eventData);
            if (Utils.isPinPadSlave(context))
                jsonObject.put("pinPad", true);
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
        return jsonObject;
    }

    /**
     * "Report" is written before the device snapshot, and the snapshot is merged into the same
     * eventData object, so both appear together when isOptionLibraryRequest is true.
     */
    public JSONObject getSFRequest(Context context, String minorEventType, String report, boolean isOptionLibraryRequest) {
        JSONObject jsonObject = new JSONObject();
        JSONObject eventData = new JSONObject();
        try {
            setBaseRequestData(context, "SF", minorEventType, jsonObject);
            eventData.put("Report", report);
            if (Utils.isPinPadSlave(context))
                jsonObject.put("pinPad", true);
            if (isOptionLibraryRequest) {
                eventData = getEventData(context, eventData);
                jsonObject.put("eventData", eventData);
            } else {
                jsonObject.put("eventData", eventData);
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
        return jsonObject;
    }

    /**
     * The caller's JSON is attached as eventData unchanged, so its keys make up the whole event
     * body.
     */
    public JSONObject getSFRequest(Context context, String minorEventType, JSONObject json) {
        JSONObject jsonObject = new JSONObject();
        try {
            setBaseRequestData(context, "SF", minorEventType, jsonObject);
            jsonObject.put("eventData", json);
            if (Utils.isPinPadSlave(context))
                jsonObject.put("pinPad", true);
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
        return jsonObject;
    }

    /**
     * Adds "errorMsg" to the given object and returns that same object, which JSONObject.put
     * returns; on a JSON error it is returned unchanged.
     */
    public JSONObject getFormedError(JSONObject json, String error) {
        try {
            return json.put("errorMsg", error);
        } catch (JSONException e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
        return json;
    }

    /**
     * Network-recovery report with major type "HF": eventData holds the stored networkDownTime,
     * the current time as networkUpTime, then the full device snapshot. It returns the serialized
     * string, ready for sendDataToWebservice.
     */
    public String getHFNetworkRequest(Context context, String minorEventType, String networkDownTime) {
        JSONObject jsonObject = new JSONObject();
        JSONObject eventData = new JSONObject();
        try {
            setBaseRequestData(context, "HF", minorEventType, jsonObject);
            eventData.put("networkDownTime", networkDownTime);
            eventData.put("networkUpTime", Utils.getRequestCurrentDateTime());
            eventData = getEventData(context, eventData);
            jsonObject.put("eventData", eventData);
            if (Utils.isPinPadSlave(context))
                jsonObject.put("pinPad", true);

        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
        return jsonObject.toString();
    }

    /**
     * Writes the header fields shared by every request. An empty stored "tpn" falls back to the
     * device serial number, so unprovisioned devices still identify themselves. Any exception
     * leaves the header partly filled and is only logged.
     */
    private void setBaseRequestData(Context context, String majorEventType, String minorEventType, JSONObject jsonObject) {
        try {
            CommonAppPreference appPreference = new CommonAppPreference(context);
            String buildNumber = Utils.getCustomBuildNumber();
            String deviceSerialNumber = Utils.getDeviceSerialNumber(Utils.getModel());
            String TPN = appPreference.getString("tpn", "");
            if (!Utils.checkStringValue(TPN)) {
                TPN = deviceSerialNumber;
            }
            Utils.logPrint('E', "AOS-TPN--" + TPN);
            jsonObject.put("tpn", TPN);
            jsonObject.put("buildNumber", buildNumber);
            jsonObject.put("serialNumber", deviceSerialNumber);
            jsonObject.put("majorEventType", majorEventType);
            jsonObject.put("minorEventType", minorEventType);
            jsonObject.put("reqDate", Utils.getRequestCurrentDateTime());
            if (Utils.isPinPadSlave(context)) {
                jsonObject.put("pinPad", true);
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    /**
     * Fills eventObject in place and returns it with build, locale, screen, battery, storage, RAM,
     * SIM, identifier and network details. If any step throws, the keys already written are kept
     * and the partial object is returned.
     */
    private JSONObject getEventData(Context context, JSONObject eventObject) {
        try {
            TelephonyManagerPlus telephonyManagerPlus = new TelephonyManagerPlus(context);
            String simOpNameOne = telephonyManagerPlus.getSimOperatorName1();
            String simOpNameTwo = telephonyManagerPlus.getSimOperatorName2();
            String simOpCodeOne = telephonyManagerPlus.getSimOperatorCode1();
            String simOpCodeTwo = telephonyManagerPlus.getSimOperatorCode2();
            String simSerialNoOne = telephonyManagerPlus.getSimSerialNumber1();
            String simSerialNoTwo = telephonyManagerPlus.getSimSerialNumber2();
            String imeiNumberOne = "";
            String imeiNumberTwo = "";
            String androidID = "";
            // From API 29 (Q) on, only the Android ID is collected; on older versions the IMEIs of
            // slots 0 and 1 are read instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                androidID = telephonyManagerPlus.getAndroidID();
            } else {
                imeiNumberOne = telephonyManagerPlus.getDeviceIMEI(0);
                imeiNumberTwo = telephonyManagerPlus.getDeviceIMEI(1);
            }
            NetworkHelper networkHelper = new NetworkHelper(context);
            WifiModel wifiInformation = networkHelper.getWifiInformation();
            boolean wifiStatus = networkHelper.getWifiStatus();

            TimeZone tz = TimeZone.getDefault();
            eventObject.put("model", Utils.getModel());
            eventObject.put("brand", Utils.getBrand());
            eventObject.put("BuildNo", Utils.getCustomBuildNumber());
            eventObject.put("posDateTime", Utils.getDateTime());
            // Time zone is reported as the short standard-time name plus the zone ID, for example
            // "IST Asia/Kolkata".
            eventObject.put("TimeZone", tz.getDisplayName(false, TimeZone.SHORT) + " " + tz.getID());
            eventObject.put("buildVersionCodeName", getBuildVersionCodeName());
            eventObject.put("releaseBuildVersion", getReleaseBuildVersion());
            eventObject.put("product", getProduct());
            eventObject.put("fingerprint", getFingerprint());
            eventObject.put("hardware", getHardware());
            eventObject.put("radioVersion", getRadioVer());
            eventObject.put("board", getBoard());
            eventObject.put("buildHost", getBuildHost());
            eventObject.put("buildTime", getBuildTime());
            eventObject.put("buildUser", getBuildUser());
            eventObject.put("osVersion", Utils.getOsVersion());
            eventObject.put("language", getLanguage());
            eventObject.put("sdk", getSdkVersion());
            eventObject.put("displayVersion", Utils.getDisplay());

            eventObject.put("screenDensity", getScreenDensity(context));
            eventObject.put("screenHeight", getScreenHeight(context));
            eventObject.put("screenWidth", getScreenWidth(context));
            eventObject.put("batteryPercent", batteryPercentage(context));
            eventObject.put("charging", isCharging(context));
            eventObject.put("batteryHealth", getBatteryHealth(context));
            eventObject.put("batteryTechnology", getBatteryTechnology(context));
            eventObject.put("batteryTemperature", getBatteryTemperature(context));
            eventObject.put("batteryVoltage", getBatteryVoltage(context));
            eventObject.put("chargingMode", chargingMode(context));
            eventObject.put("batteryPresent", isBatteryPresent(context));
            eventObject.put("availMemo", getAvailableInternalMemorySize());
            eventObject.put("totalMemo", getTotalInternalMemorySize());
            eventObject.put("availExternalMemo", getAvailableExternalMemorySize());
            eventObject.put("totalExternalMemo", getTotalExternalMemorySize());
            eventObject.put("totalRam", getTotalRamSize(context));
            eventObject.put("availRam", getAvailableRamSize(context));
            eventObject.put("lowMemory", isLowMemory(context));
            eventObject.put("isPlayStoreApp", false);
            // SIM and identifier keys are added only when their values are non-empty, so the
            // server must treat them as optional.
            if (Utils.checkStringValue(simOpNameOne))
                eventObject.put("simOpNameOne", simOpNameOne);
            if (Utils.checkStringValue(simOpNameTwo))
                eventObject.put("simOpNameTwo", simOpNameTwo);
            if (Utils.checkStringValue(simOpCodeOne))
                eventObject.put("simOpCodeOne", simOpCodeOne);
            if (Utils.checkStringValue(simOpCodeTwo))
                eventObject.put("simOpCodeTwo", simOpCodeTwo);
            if (Utils.checkStringValue(simSerialNoOne))
                eventObject.put("simSerialNoOne", simSerialNoOne);
            if (Utils.checkStringValue(simSerialNoTwo))
                eventObject.put("simSerialNoTwo", simSerialNoTwo);
            if (Utils.checkStringValue(imeiNumberOne))
                eventObject.put("imeiNumberOne", imeiNumberOne);
            if (Utils.checkStringValue(imeiNumberTwo))
                eventObject.put("imeiNumberTwo", imeiNumberTwo);
            if (Utils.checkStringValue(androidID)) {
                eventObject.put("androidID", androidID);
            }
            // Wi-Fi details are included only when Wi-Fi information exists and Wi-Fi is reported
            // on. SSID, IP and gateway are also skipped when empty.
            if (null != wifiInformation & wifiStatus) {
                if (Utils.checkStringValue(wifiInformation.getSsID()))
                    eventObject.put("wifiSSID", wifiInformation.getSsID());
                if (Utils.checkStringValue(wifiInformation.getIpAddress()))
                    eventObject.put("wifiIpAdd", wifiInformation.getIpAddress());
                if (Utils.checkStringValue(wifiInformation.getGatewayIP()))
                    eventObject.put("wifiGatewayIP", wifiInformation.getGatewayIP());
                eventObject.put("wifiNetSpeed", wifiInformation.getNetworkSpeed());
                eventObject.put("wifiSignalStrength", wifiInformation.getSignalStrengthSuffix());
            }
            eventObject.put("connectedNetworkMode", new ConnectivityListener().getConnectivityInstance(context));
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
        return eventObject;
    }

    /**
     * Lighter snapshot for flow and SSL reports. It leaves out SIM serials, IMEIs, Android ID,
     * product, fingerprint, hardware, radio, board, build host, time and user, and battery health,
     * technology, temperature and voltage. On an exception it returns the partial object without
     * the final log line.
     */
    public JSONObject getEventDataForFlow(Context context, JSONObject eventObject) {
        try {
            TelephonyManagerPlus telephonyManagerPlus = new TelephonyManagerPlus(context);
            String simOpNameOne = telephonyManagerPlus.getSimOperatorName1();
            String simOpNameTwo = telephonyManagerPlus.getSimOperatorName2();
            String simOpCodeOne = telephonyManagerPlus.getSimOperatorCode1();
            String simOpCodeTwo = telephonyManagerPlus.getSimOperatorCode2();

            NetworkHelper networkHelper = new NetworkHelper(context);
            WifiModel wifiInformation = networkHelper.getWifiInformation();
            boolean wifiStatus = networkHelper.getWifiStatus();

            TimeZone tz = TimeZone.getDefault();
            eventObject.put("model", Utils.getModel());
            eventObject.put("brand", Utils.getBrand());
            eventObject.put("BuildNo", Utils.getCustomBuildNumber());
            eventObject.put("posDateTime", Utils.getDateTime());
            eventObject.put("TimeZone", tz.getDisplayName(false, TimeZone.SHORT) + " " + tz.getID());
            eventObject.put("buildVersionCodeName", getBuildVersionCodeName());
            eventObject.put("releaseBuildVersion", getReleaseBuildVersion());
            eventObject.put("osVersion", Utils.getOsVersion());
            eventObject.put("language", getLanguage());
            eventObject.put("sdk", getSdkVersion());
            eventObject.put("displayVersion", Utils.getDisplay());

            eventObject.put("screenDensity", getScreenDensity(context));
            eventObject.put("screenHeight", getScreenHeight(context));
            eventObject.put("screenWidth", getScreenWidth(context));
            eventObject.put("batteryPercent", batteryPercentage(context));
            eventObject.put("charging", isCharging(context));
            eventObject.put("chargingMode", chargingMode(context));
            eventObject.put("batteryPresent", isBatteryPresent(context));
            eventObject.put("availMemo", getAvailableInternalMemorySize());
            eventObject.put("totalMemo", getTotalInternalMemorySize());
            eventObject.put("availExternalMemo", getAvailableExternalMemorySize());
            eventObject.put("totalExternalMemo", getTotalExternalMemorySize());
            eventObject.put("totalRam", getTotalRamSize(context));
            eventObject.put("availRam", getAvailableRamSize(context));
            eventObject.put("lowMemory", isLowMemory(context));
            eventObject.put("isPlayStoreApp", false);
            if (Utils.checkStringValue(simOpNameOne))
                eventObject.put("simOpNameOne", simOpNameOne);
            if (Utils.checkStringValue(simOpNameTwo))
                eventObject.put("simOpNameTwo", simOpNameTwo);
            if (Utils.checkStringValue(simOpCodeOne))
                eventObject.put("simOpCodeOne", simOpCodeOne);
            if (Utils.checkStringValue(simOpCodeTwo))
                eventObject.put("simOpCodeTwo", simOpCodeTwo);
            if (null != wifiInformation & wifiStatus) {
                if (Utils.checkStringValue(wifiInformation.getSsID()))
                    eventObject.put("wifiSSID", wifiInformation.getSsID());
                if (Utils.checkStringValue(wifiInformation.getIpAddress()))
                    eventObject.put("wifiIpAdd", wifiInformation.getIpAddress());
                if (Utils.checkStringValue(wifiInformation.getGatewayIP()))
                    eventObject.put("wifiGatewayIP", wifiInformation.getGatewayIP());
                eventObject.put("wifiNetSpeed", wifiInformation.getNetworkSpeed());
                eventObject.put("wifiSignalStrength", wifiInformation.getSignalStrengthSuffix());
            }
            eventObject.put("connectedNetworkMode", new ConnectivityListener().getConnectivityInstance(context));
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            return eventObject;
        }
        Utils.logPrint('E', "HeartBeat" + eventObject);
        return eventObject;
    }


    /**
     * The Activity cast means RAM queries need an Activity context; lowMemory is the system's own
     * low-memory verdict.
     */
    private boolean isLowMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) ((Activity) context).getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        Utils.logPrint('E', "Ram lowMemory " + memoryInfo.lowMemory);
        return memoryInfo.lowMemory;
    }

    /**
     * The runtime heap figures are only logged. The returned value is the system-wide available
     * RAM from MemoryInfo, formatted by formatSize.
     */
    private String getAvailableRamSize(Context context) {
        ActivityManager activityManager = (ActivityManager) ((Activity) context).getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        Utils.logPrint('E', "Ram lowMemory " + memoryInfo.lowMemory);

        final Runtime runtime = Runtime.getRuntime();
        Utils.logPrint('E', "Runtime Mac memry " + formatSize(runtime.maxMemory()));
        Utils.logPrint('E', "Runtime total memry " + formatSize(runtime.totalMemory()));
        Utils.logPrint('E', "Runtime free memry " + formatSize(runtime.freeMemory()));

        return formatSize(memoryInfo.availMem);
    }

    private String getTotalRamSize(Context context) {
        ActivityManager activityManager = (ActivityManager) ((Activity) context).getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        Utils.logPrint('E', "Ram in bytes " + memoryInfo.totalMem);
        return formatSize(memoryInfo.totalMem);
    }


    /**
     * Only the MEDIA_MOUNTED state counts as available; read-only or removed storage returns
     * false.
     */
    public boolean externalMemoryAvailable() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Available bytes are available blocks times block size. When external storage is not mounted
     * this returns "" rather than a size.
     */
    public String getAvailableExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            return formatSize(availableBlocks * blockSize);
        } else {
            Utils.logPrint('E', "no External memory");
            return "";
        }
    }

    /**
     * Same block arithmetic with the total block count. It also returns "" when not mounted.
     */
    public String getTotalExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();
            long totalBlocks = stat.getBlockCountLong();
            return formatSize(totalBlocks * blockSize);
        } else {
            Utils.logPrint('E', "no External memory");
            return "";
        }
    }


    /**
     * Measures the system partition given by Environment.getRootDirectory, not the data partition
     * used by the two methods below.
     */
    public String getTotalInternalRootMemorySize() {
        File path = Environment.getRootDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();
        Utils.logPrint('E', "Root total " + formatSize(totalBlocks * blockSize));
        return formatSize(totalBlocks * blockSize);
    }

    /**
     * Free space of the data partition. Example: 4096-byte blocks with 2621440 available give
     * 10737418240 bytes, formatted as "10.00 GB".
     */
    public String getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        return formatSize(availableBlocks * blockSize);
    }

    public String getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();
        return formatSize(totalBlocks * blockSize);
    }

    /**
     * Always two decimals with a US locale, so the separator is a dot whatever the device
     * language.
     */
    private String floatForm(double d) {
        return String.format(Locale.US, "%.2f", d);
    }

    /**
     * Picks the largest 1024-based unit that keeps the value at least 1. Example: 1536 gives 1536
     * / 1024 = "1.50 KB", and 512 gives "512.00 byte". The top divisor, 1024^6, still fits in a
     * long.
     */
    public String formatSize(long size) {
        if (size < 1024) {
            return (floatForm((double) (size)) + " byte");
        } else if (size >= 1024 && size < (1024 * 1024)) {
            return (floatForm((double) size / 1024L) + " KB");
        } else if (size >= (1024L * 1024) && size < (1024L * 1024 * 1024)) {
            return (floatForm((double) size / (1024L * 1024)) + " MB");
        } else if (size >= (1024L * 1024 * 1024) && size < (1024L * 1024 * 1024 * 1024)) {
            return (floatForm((double) size / (1024L * 1024 * 1024)) + " GB");
        } else if (size >= (1024L * 1024 * 1024 * 1024) && size < (1024L * 1024 * 1024 * 1024 * 1024)) {
            return (floatForm((double) size / (1024L * 1024 * 1024 * 1024)) + " TB");
        } else if (size >= (1024L * 1024 * 1024 * 1024 * 1024) && size < (1024L * 1024 * 1024 * 1024 * 1024 * 1024)) {
            return (floatForm((double) size / (1024L * 1024 * 1024 * 1024 * 1024)) + " Pb");
        } else if (size >= (1024L * 1024 * 1024 * 1024 * 1024 * 1024)) {
            return (floatForm((double) size / (1024L * 1024 * 1024 * 1024 * 1024 * 1024)) + " Eb");
        }
        return ("0");
    }


    public final String getBuildVersionCodeName() {
        return android.os.Build.VERSION.CODENAME;
    }

    public final String getReleaseBuildVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public String getProduct() {
        return Build.PRODUCT;
    }

    public final String getFingerprint() {
        return android.os.Build.FINGERPRINT;
    }


    public final String getHardware() {
        return android.os.Build.HARDWARE;
    }

    public final String getRadioVer() {
        return android.os.Build.getRadioVersion();
    }


    public final String getBoard() {
        return android.os.Build.BOARD;
    }


    public final String getBuildHost() {
        return android.os.Build.HOST;
    }


    public final long getBuildTime() {
        return android.os.Build.TIME;
    }


    public final String getBuildUser() {
        return android.os.Build.USER;
    }


    public final String getLanguage() {
        return Locale.getDefault().getLanguage();
    }


    public final int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Only the low, medium, high and extra-high buckets get names. Any other dpi, such as 480
     * (DENSITY_XXHIGH) or a non-standard value, is reported as "other".
     */
    public String getScreenDensity(Context context) {
        String screenDensity = null;
        int density = context.getResources().getDisplayMetrics().densityDpi;
        switch (density) {
            case DisplayMetrics.DENSITY_LOW:
                screenDensity = "ldpi";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                screenDensity = "mdpi";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                screenDensity = "hdpi";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                screenDensity = "xhdpi";
                break;
            default:
                screenDensity = "other";
        }
        return screenDensity;

    }

    /**
     * Height and width read the default display's size into a Point through the WindowManager
     * service of the given context.
     */
    public int getScreenHeight(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    public int getScreenWidth(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    /**
     * Counts only AC and USB as charging, so wireless charging returns false here while
     * chargingMode reports "Wireless".
     */
    public boolean isCharging(Context context) {
        int plugged = getBatteryStatusIntent(context).getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        return plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB;
    }

    public String chargingMode(Context context) {
        int plugged = getBatteryStatusIntent(context).getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        switch (plugged) {
            case BatteryManager.BATTERY_PLUGGED_AC:
                return "AC";
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                return "Wireless";
            case BatteryManager.BATTERY_PLUGGED_USB:
                return "USB";
            default:
                return BATTERY_PLUGGED_UNKNOWN;
        }
    }

    /**
     * Registering a null receiver for ACTION_BATTERY_CHANGED returns the last sticky battery
     * intent without keeping a registration. Each battery getter calls this again, so one snapshot
     * reads it several times.
     */
    private Intent getBatteryStatusIntent(Context context) {
        return context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * Level divided by scale, times 100, truncated to an int. Example: level 45 with scale 100
     * gives 45, and level 87 with scale 200 gives 43.5, which becomes "43".
     */
    public String batteryPercentage(Context context) {
        Intent batteryIntent = getBatteryStatusIntent(context);
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        return String.valueOf((int) ((level / (double) scale) * 100.0));
    }

    /**
     * Codes with no matching case, such as the default 0 used when the extra is missing, keep the
     * "Unknown" label.
     */
    public String getBatteryHealth(Context context) {
        String health = BATTERY_HEALTH_UNKNOWN;
        int healthCode = getBatteryStatusIntent(context).getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
        switch (healthCode) {
            case BatteryManager.BATTERY_HEALTH_COLD:
                health = BATTERY_HEALTH_COLD;
                break;
            case BatteryManager.BATTERY_HEALTH_DEAD:
                health = BATTERY_HEALTH_DEAD;
                break;
            case BatteryManager.BATTERY_HEALTH_GOOD:
                health = BATTERY_HEALTH_GOOD;
                break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                health = BATTERY_HEALTH_OVERHEAT;
                break;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                health = BATTERY_HEALTH_OVER_VOLTAGE;
                break;
            case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                health = BATTERY_HEALTH_UNKNOWN;
                break;
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                health = BATTERY_HEALTH_UNSPECIFIED_FAILURE;
                break;
        }
        return health;
    }

    /**
     * getStringExtra gives null when the battery intent has no technology extra, and that null
     * goes into the snapshot.
     */
    public final String getBatteryTechnology(Context context) {
        return getBatteryStatusIntent(context).getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
    }

    /**
     * The extra is in tenths of a degree Celsius, so 315 becomes 31.5; a missing extra gives 0.0.
     */
    public final float getBatteryTemperature(Context context) {
        Intent batteryIntent = getBatteryStatusIntent(context);
        return (float) (batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0);
    }

    /**
     * Raw value of the voltage extra, in millivolts, with 0 when absent.
     */
    public final int getBatteryVoltage(Context context) {
        return getBatteryStatusIntent(context).getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
    }

    public final boolean isBatteryPresent(Context context) {
        return getBatteryStatusIntent(context).getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
    }

    /**
     * Shows a non-cancellable single-OK popup with the given text; errorCode is not displayed.
     * Pressing OK re-enables spinAcceptFlag so normal operation can continue.
     */
    public void showFailurePopUp(final Context context, String failureMsg, String errorCode) {
        final PopUpDialog popUpDialog = new PopUpDialog((Activity) context);
        Integer accentColor = Utils.getColorCodeFromAttr(context, com.google.android.material.R.attr.colorPrimary);
        popUpDialog.setTitle(context.getResources().getString(R.string.info), context.getResources().getColor(R.color.white), accentColor);
        popUpDialog.setContent(failureMsg, context.getResources().getColor(R.color.black), context.getResources().getColor(R.color.white));
        popUpDialog.setNeuButtonTxt(context.getResources().getString(R.string.ok), context.getResources().getColor(R.color.white), context.getResources().getColor(R.color.green_light));
        popUpDialog.setAlertBackgroundColor(accentColor);
        popUpDialog.setHighLightNeutralBtn(true);
        popUpDialog.setButtonPosition(1001);
        popUpDialog.setCancellable(false);
        popUpDialog.setDialogListener(new DialogListener() {
            @Override
            public void onNeutralButtonClicked() {
                new CommonAppPreference(context).putBoolean("spinAcceptFlag", true);
            }

            @Override
            public void onPositiveButtonClicked() {

            }

            @Override
            public void onNegativeButtonClicked() {
            }
        });
        popUpDialog.showPopUpDialog();
    }

    /**
     * Wraps the given text as {"crashLog": text} and sends it unconditionally as a "crash" event.
     * Since "crash" is not "FW_UPGRADE", it goes out in the billing shape, with the JSON text
     * under eventData.Report.
     */
    public void sendCrashLog(Context context, String eventType, DAO dao) {
        try {
            JSONObject crashLog = new JSONObject();
            crashLog.put("crashLog", eventType);
            AsosManager.getInstance().sendDefaultSos(context, dao, "crash", crashLog.toString());
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }
}
