/*
 * Checks whether the time zone from the downloaded parameters differs from the device's default
 * zone and, on supported models, asks the user in a timed dialog before applying it.
 * getParamTimeZone reads the ScreenTimer parameters, from the BaseActivity cache or from the DAO
 * on a background task. checkTimeZone compares the result with getCurrentTimeZone and opens
 * openConfirmationAlert, whose outcome handlers call updateTimeZone. On models for which
 * Utils.isWizorPOSModel is true, the class is its own ServiceConnection, and the serviceConnected
 * flag set by the binding callbacks decides whether updateTimeZone may proceed. The remaining
 * public helpers switch the Settings.Global AUTO_TIME and AUTO_TIME_ZONE flags and report the
 * values read back.
 */
package com.bellera.app.top.uilayer.settings.timezone;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.provider.Settings;

import com.bellera.app.top.R;
import com.bellera.app.top.business.models.parameters.ScreenTimer;
import com.bellera.app.top.business.workmanager.StatusCallBack;
import com.bellera.app.top.device.time_zone.TimeZoneChange;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.dialogs.PopUpDialog;
import com.bellera.app.top.uilayer.interfaces.DialogListener;
import com.bellera.app.top.uilayer.interfaces.MultiStatusCallBack;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;

import java.util.Calendar;
import java.util.TimeZone;

public class TimeZoneManger implements ServiceConnection {
    /**
     * Set by onServiceConnected and cleared by onServiceDisconnected; only the isWizorPOSModel
     * branch of updateTimeZone reads it.
     */
    private boolean serviceConnected = false;

    /**
     * Passes DEFAULT_TIMEZONE to statusCallBack only when TIMEZONE is "1" and both values pass
     * Utils.checkStringValue, otherwise "". For example, TIMEZONE "1" with DEFAULT_TIMEZONE
     * "Asia/Dubai" gives "Asia/Dubai", while TIMEZONE "0" gives "". The cached ScreenTimer is used
     * when present; otherwise the answer arrives later, from onPostExecute.
     */
    public void getParamTimeZone(final Context context, DAO dao, StatusCallBack statusCallBack) {
        if (context != null) {
            if (BaseActivity.getScreenTimerObject() != null) {
                ScreenTimer screenTimerObject = BaseActivity.getScreenTimerObject();
                if (Utils.checkStringValue(screenTimerObject.getTIMEZONE()) &&
                        screenTimerObject.getTIMEZONE().equalsIgnoreCase("1") &&
                        Utils.checkStringValue(screenTimerObject.getDEFAULT_TIMEZONE())) {
                    Utils.logPrint('E', "ScreenTimerObject from Buffer_OBJ getParamTimeZone");
                    statusCallBack.getStatus(screenTimerObject.getDEFAULT_TIMEZONE());
                } else {
                    statusCallBack.getStatus("");
                }
            } else {
                // BackgroundDBTask is built from an Activity, so this path needs the context to be
                // an Activity; any other Context fails the cast.
                new BackgroundDBTask((Activity) context) {
                    @Override
                    public Object doInBackground() {
                        return dao.getScreenTimer();
                    }

                    @Override
                    public void onPostExecute(Object o) {
                        if (o instanceof ScreenTimer) {
                            ScreenTimer screenTimer = (ScreenTimer) o;
                            if (Utils.checkStringValue(screenTimer.getTIMEZONE()) &&
                                    screenTimer.getTIMEZONE().equalsIgnoreCase("1") &&
                                    Utils.checkStringValue(screenTimer.getDEFAULT_TIMEZONE())) {
                                statusCallBack.getStatus(screenTimer.getDEFAULT_TIMEZONE());
                            } else {
                                statusCallBack.getStatus("");
                            }
                        } else {
                            // Reached when the DAO returns no ScreenTimer, so a missing record is
                            // treated like a disabled time zone.
                            statusCallBack.getStatus("");
                        }
                    }
                }.execute();
            }
        } else {
            statusCallBack.getStatus("");
        }
    }

    /**
     * The ID of the JVM default zone, such as "Europe/London", compared against the parameter
     * value in checkTimeZone.
     */
    public String getCurrentTimeZone() {
        TimeZone timeZone = TimeZone.getDefault();
        return timeZone.getID();
    }

    /**
     * Ends in exactly one of these results: "Not Available" at once, or "Success"/"Failure" later
     * from the dialog, except that the neutral button reports nothing.
     */
    public void checkTimeZone(Context context, DAO dao, StatusCallBack statusCallBack) {
        getParamTimeZone(
                context,
                dao,
                paramTimeZone -> {
                    String currentTimeZone = getCurrentTimeZone();
                    // The callback delivers an Object, so it is turned into a String before
                    // comparing; an empty string means no zone is requested.
                    String zone = String.valueOf(paramTimeZone);
                    // Asked only on models whose zone updateTimeZone sets; a Wizor model binds its service first.
                    if (!zone.isEmpty() && !zone.equals(currentTimeZone) && (Utils.isTordedexPOSModel(Utils.getModel())
                            || Utils.isWizorPOSModel(Utils.getModel()) && bindSystemExtService(context))) {
                        ((Activity) context).runOnUiThread(() -> openConfirmationAlert(context, zone, currentTimeZone, statusCallBack));
                    } else {
                        // Covers an empty parameter, a zone equal to the current one, an
                        // unsupported model and a failed bind request.
                        statusCallBack.getStatus("Not Available");
                    }
                });
    }

    /**
     * Requests a BIND_AUTO_CREATE binding with this object as the connection. A true result only
     * means the request was accepted; serviceConnected turns true later, when onServiceConnected
     * runs. Any exception, such as a SecurityException, is logged and gives false.
     */
    public boolean bindSystemExtService(Context context) {
        try {
            return startConnectService(context, "com.wizarpos.wizarviewagentassistant", "com.wizarpos.wizarviewagentassistant.SystemExtApiService", this);
        } catch (Exception e) {
            Utils.logPrint('E', "TimeZoneManger : " + Utils.stackTraceToString(e));
            return false;
        }
    }

    protected boolean startConnectService(Context mContext, String packageName, String serviceName, ServiceConnection conn) {
        return startConnectService(mContext, new ComponentName(packageName, serviceName), conn);
    }

    /**
     * Setting both the package and the component makes the intent explicit, which bindService
     * requires. The return value is bindService's own result.
     */
    protected boolean startConnectService(Context context, ComponentName serviceName, ServiceConnection conn) {
        final Intent intent = new Intent();
        intent.setPackage(serviceName.getPackageName());
        intent.setComponent(serviceName);
        return context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Builds the prompt from both zone IDs, for example "... UTC ... time zone.\n...
     * Asia/Dubai.\n\n...". The listener and the timer below are the only paths that call
     * updateTimeZone or report a status.
     */
    private void openConfirmationAlert(Context context, String paramTimeZone, String currentTimeZone, StatusCallBack statusCallBack) {
        PopUpDialog popUpDialog = new PopUpDialog((Activity) context);
        int color = Utils.getColorCodeFromAttr(context, com.google.android.material.R.attr.colorPrimary);
        String contentTxt = context.getResources().getString(R.string.terminal_is_configured_for) + " " +
                currentTimeZone + " " +
                context.getResources().getString(R.string.time_zone) + ".\n" +
                context.getResources().getString(R.string.parameter_download_is_requesting_this_to_be_changed_to) + " " +
                paramTimeZone + ".\n\n" +
                context.getResources().getString(R.string.do_you_want_to_accept_this_change);

        popUpDialog.setTitle(context.getResources().getString(R.string.confirmation),
                context.getResources().getColor(R.color.white),
                color);
        popUpDialog.setContent(contentTxt,
                context.getResources().getColor(R.color.black),
                context.getResources().getColor(R.color.white));
        popUpDialog.setPosButtonTxt(
                context.getResources().getString(R.string.dialog_yes_button),
                context.getResources().getColor(R.color.white),
                context.getResources().getColor(R.color.green_light)
        );
        popUpDialog.setNegButtonTxt(
                context.getResources().getString(R.string.dialog_no_button),
                context.getResources().getColor(R.color.white),
                context.getResources().getColor(R.color.red));

        popUpDialog.setCancellable(false);
        popUpDialog.setTimerIsShown(true);
        popUpDialog.setHighLightPositiveBtn(true);
        popUpDialog.setHighLightNegativeBtn(true);
        popUpDialog.setContentPosition(1001);
        popUpDialog.setButtonPosition(1001);

        // When the 20000 ms (20 s) lifetime ends, updateTimeZone runs whatever isDone holds, so an
        // unanswered prompt applies the new zone just as "Yes" does.
        popUpDialog.setAlertLifeTime(20000L, isDone -> updateTimeZone(context, paramTimeZone, popUpDialog, statusCallBack));

        popUpDialog.setDialogListener(new DialogListener() {
            @Override
            public void onPositiveButtonClicked() {
                updateTimeZone(context, paramTimeZone, popUpDialog, statusCallBack);
            }

            @Override
            public void onNegativeButtonClicked() {
                popUpDialog.dissmissDialog();
                statusCallBack.getStatus("Failure");
                if (Utils.isWizorPOSModel(Utils.getModel())) {
                    context.unbindService(TimeZoneManger.this);
                }
            }

            @Override
            public void onNeutralButtonClicked() {
                if (Utils.isWizorPOSModel(Utils.getModel())) {
                    context.unbindService(TimeZoneManger.this);
                }
            }
        });

        popUpDialog.showPopUpDialog();
    }

    /**
     * Applies paramTimeZone on the two supported model families and always dismisses the dialog
     * and reports "Success" or "Failure". On any other model, nothing in the try block runs, so no
     * status is sent.
     */
    private void updateTimeZone(Context context, String paramTimeZone, PopUpDialog popUpDialog, StatusCallBack statusCallBack) {
        try {
            if (Utils.isTordedexPOSModel(Utils.getModel())) {
                // Settings.Global.getInt without a default throws SettingNotFoundException when
                // the setting is absent; the catch below turns that into "Failure".
                int autoTime = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME);
                int autoTimeZone = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME_ZONE);

                // Automatic time and automatic time zone are switched off before the manual change
                // so the automatic setting does not replace the new zone. Writing Settings.Global
                // needs a system-level permission; a SecurityException also ends in the catch.
                if (autoTime == 1) {
                    Settings.Global.putInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 0);
                }

                if (autoTimeZone == 1) {
                    Settings.Global.putInt(context.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 0);
                }

                new TimeZoneChange(context).changeTimeZone(paramTimeZone);
                popUpDialog.dissmissDialog();
                statusCallBack.getStatus("Success");
            } else if (Utils.isWizorPOSModel(Utils.getModel())) {
                // The change goes ahead only once onServiceConnected has run; a prompt answered
                // before the connection arrives reports "Failure".
                if (serviceConnected) {
                    if (getAutoTimeStatus()) {
                        setAutoTime(false);
                    }
                    if (getAutoTimeZoneStatus()) {
                        setAutoTimeZone(false);
                    }
                    new TimeZoneChange(context).changeTimeZone(paramTimeZone);
                    popUpDialog.dissmissDialog();
                    statusCallBack.getStatus("Success");
                } else {
                    popUpDialog.dissmissDialog();
                    statusCallBack.getStatus("Failure");
                }
                // The binding from checkTimeZone is released on both the success and the failure
                // result of this branch.
                context.unbindService(TimeZoneManger.this);
            }
        } catch (Exception e) {
            e.printStackTrace();
            popUpDialog.dissmissDialog();
            statusCallBack.getStatus("Failure");
            if (Utils.isWizorPOSModel(Utils.getModel())) {
                context.unbindService(TimeZoneManger.this);
            }
        }
    }

    private boolean getAutoTimeStatus() {
        return false;
    }

    private void setAutoTime(boolean status) {
    }

    private boolean getAutoTimeZoneStatus() {
        return false;
    }

    private void setAutoTimeZone(boolean status) {
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Utils.logPrint('E',"status onServiceConnected");
        serviceConnected = true;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        serviceConnected = false;
    }

    /**
     * Turns on any flag that reads 0 and leaves other values unchanged, then reads both again so
     * the caller gets the stored values rather than the intended ones. For example, AUTO_TIME 0
     * and AUTO_TIME_ZONE 1 leads to one write and reports (1, 1). A missing setting or a refused
     * write reports (0, 0).
     */
    public void getAutoTimeAndTimeZoneTurnOnStatus(Context context, MultiStatusCallBack multiStatusCallBack) {
        try {
            int autoTime = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME);
            int autoTimeZone = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME_ZONE);

            Utils.logPrint('E', "timeSettings EF " + autoTime);
            Utils.logPrint('E', "timeZoneSettings EF " + autoTimeZone);

            if (autoTime == 0) {
                Settings.Global.putInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 1);
            }

            if (autoTimeZone == 0) {
                Settings.Global.putInt(context.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 1);
            }

            autoTime = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME);
            autoTimeZone = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME_ZONE);

            Utils.logPrint('E', "timeSettings E " + autoTime);
            Utils.logPrint('E', "timeZoneSettings E " + autoTimeZone);

            multiStatusCallBack.getStatus(autoTime, autoTimeZone);
        } catch (Exception e) {
            e.printStackTrace();
            multiStatusCallBack.getStatus(0, 0);
        }
    }

    /**
     * Mirror of getAutoTimeAndTimeZoneTurnOnStatus: turns off any flag that reads 1 and reports
     * the values read back. On an exception it reports (0, 0), the same pair a successful disable
     * gives.
     */
    public void disableAutoTimeAndTimeZone(Context context, MultiStatusCallBack multiStatusCallBack) {
        try {
            int autoTime = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME);
            int autoTimeZone = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME_ZONE);

            Utils.logPrint('E', "timeSettings DF " + autoTime);
            Utils.logPrint('E', "timeZoneSettings DF " + autoTimeZone);

            if (autoTime == 1) {
                Settings.Global.putInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 0);
            }

            if (autoTimeZone == 1) {
                Settings.Global.putInt(context.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 0);
            }

            autoTime = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME);
            autoTimeZone = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME_ZONE);

            Utils.logPrint('E', "timeSettings D " + autoTime);
            Utils.logPrint('E', "timeZoneSettings D " + autoTimeZone);

            multiStatusCallBack.getStatus(autoTime, autoTimeZone);
        } catch (Exception e) {
            e.printStackTrace();
            multiStatusCallBack.getStatus(0, 0);
        }
    }

    /**
     * The year comes from a Calendar in the default time zone and locale, and is passed to the
     * callback as a boxed Integer.
     */
    public void getCurrentYear(StatusCallBack statusCallBack) {
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        Utils.logPrint('E', "year => " + currentYear);
        statusCallBack.getStatus(currentYear);
    }
}
