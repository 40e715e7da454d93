/*
 * Reads the Settlement parameters from the DAO on background tasks, decodes the auto-settlement
 * fields and schedules a broadcast to ScheduledTaskReceiver at the configured daily time. Each
 * schedule is recorded as a single AutoSettlementInfo row with task ID 1001. reScheduleSettlement
 * loads that row and the parameters again, then either sets a retry alarm or falls back through
 * checkAndScheduleAutoSettlement to the next daily schedule. Every alarm here uses request code
 * 1001 and an intent for the same receiver, so all of them share one PendingIntent identity.
 */
package com.bellera.app.top.uilayer.settlement;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.bellera.app.top.business.models.AutoSettlementInfo;
import com.bellera.app.top.business.models.parameters.Settlement;
import com.bellera.app.top.uilayer.Asos.AsosManager;
import com.bellera.app.top.uilayer.taskScheduler.AlarmManagers;
import com.bellera.app.top.uilayer.taskScheduler.ScheduledTaskReceiver;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class SettlementParamManager {
    /**
     * Calls back only when the DAO returns a Settlement; when no record exists, settlementCallBack
     * is never invoked.
     */
    public static void getSettlementInfoFromDB(final Activity activity, DAO dao, SettlementCallBack settlementCallBack) {
        new BackgroundDBTask(activity) {
            @Override
            public Object doInBackground() {
                return dao.getSettlement();
            }

            @Override
            public void onPostExecute(Object o) {
                if (o instanceof Settlement) {
                    Settlement settlement = (Settlement) o;
                    settlementCallBack.getData(settlement);
                }
            }
        }.execute();
    }

    /**
     * True only when SETTLEMENT_OPTION is "1", SETTLEMENT_MODE is "2" and AUTO_SETTLEMENT_MODE is
     * "1", with only the last one compared case-insensitively. Every getter below that reads
     * auto-settlement values returns 0 or false unless this holds.
     */
    public static boolean autoSettlementIsAvailable(Settlement settlement) {
        return settlement != null && settlement.getSETTLEMENT_OPTION()
                .equals("1") && settlement.getSETTLEMENT_MODE()
                .equals("2") && settlement.getAUTO_SETTLEMENT_MODE().
                equalsIgnoreCase("1");
    }

    /**
     * Unlike getSettlementInfoFromDB, this always calls back, with Boolean false when no record is
     * stored.
     */
    public static void isSettlementEnabled(Activity activity, DAO dao, SettlementCallBack settlementCallBack) {
        new BackgroundDBTask(activity){

            @Override
            public Object doInBackground() {
                return dao.getSettlement();
            }

            @Override
            public void onPostExecute(Object o) {
                if (o instanceof Settlement){
                    Settlement settlement = (Settlement) o;
                    settlementCallBack.getData(settlement.getSETTLEMENT_OPTION().equals("1"));
                } else {
                    settlementCallBack.getData(false);
                }
            }
        }.execute();
    }

    /**
     * Returns 0 when auto settlement is off or the JSON cannot be parsed. For example,
     * {"hour":"14","minute":"30"} gives 14; getString also accepts a numeric 14. A non-numeric
     * value throws NumberFormatException, which this catch does not cover.
     */
    public static int getAutoSettlementHour(Settlement settlement) {
        int hour = 0;
        if (autoSettlementIsAvailable(settlement)) {

            // AUTOMATIC_SETTLEMENT holds JSON with "hour" and "minute" keys

            String settlementString = settlement.getAUTOMATIC_SETTLEMENT();
            try {
                JSONObject settlementJson = new JSONObject(settlementString);
                hour = Integer.parseInt(settlementJson.getString("hour"));

            } catch (JSONException e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }
        }
        return hour;
    }

    /**
     * Always 0, so the scheduled alarm falls on the start of the configured minute.
     */
    public static int getAutoSettlementSeconds(Settlement settlement) {
        return 0;
    }

    /**
     * Same parsing as getAutoSettlementHour with the "minute" key; the example JSON gives 30.
     */
    public static int getAutoSettlementMints(Settlement settlement) {
        int mints = 0;
        if (autoSettlementIsAvailable(settlement)) {
            String settlementString = settlement.getAUTOMATIC_SETTLEMENT();
            try {
                JSONObject settlementJson = new JSONObject(settlementString);
                mints = Integer.parseInt(settlementJson.getString("minute"));

            } catch (JSONException e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }
        }
        return mints;
    }

    /**
     * The maximum number of retries, parsed from SETTLEMENT_TIMES; 0 when auto settlement is off.
     */
    public static int getRetryCount(Settlement settlement) {
        int settlementCount = 0;
        if (autoSettlementIsAvailable(settlement)) {
            settlementCount = Integer.parseInt(settlement.getSETTLEMENT_TIMES());
        }
        return settlementCount;
    }

    /**
     * Minutes between retries, parsed from SETTLEMENT_MIN; 0 when auto settlement is off.
     */
    public static int getRetryMints(Settlement settlement) {
        int mints = 0;
        if (autoSettlementIsAvailable(settlement)) {
            mints = Integer.parseInt(settlement.getSETTLEMENT_MIN());
        }
        return mints;
    }

    /**
     * PRINT_REPORT "1" or "2" enables the summary, while canPrintDetails needs "2", so "2" prints
     * both reports.
     */
    public static boolean canPrintSummery(Settlement settlement) {
        return autoSettlementIsAvailable(settlement) && settlement.getPRINT_REPORT().equalsIgnoreCase("1") ||
                autoSettlementIsAvailable(settlement) && settlement.getPRINT_REPORT().equalsIgnoreCase("2");
    }

    public static boolean canPrintDetails(Settlement settlement) {
        return autoSettlementIsAvailable(settlement) && settlement.getPRINT_REPORT().equalsIgnoreCase("2");
    }

    /**
     * Fires at the configured time today if that time is still ahead, otherwise at the same time
     * tomorrow. For example, with the clock at 15:00, a setting of 14:30 schedules tomorrow at
     * 14:30, while 16:00 schedules today. A time equal to now also moves to tomorrow, because the
     * comparison uses <= 0.
     */
    public static void scheduleSettlement(Context context, Settlement settlement, DAO dao) {
        Calendar currentTime = Calendar.getInstance();
        final Calendar instance = Calendar.getInstance();

        AutoSettlementInfo settlementInfo = new AutoSettlementInfo();

        int hour = getAutoSettlementHour(settlement);
        int mints = getAutoSettlementMints(settlement);
        int secs = getAutoSettlementSeconds(settlement);

        instance.set(Calendar.HOUR_OF_DAY, hour);
        instance.set(Calendar.MINUTE, mints);
        instance.set(Calendar.SECOND, secs);

        if (instance.compareTo(currentTime) <= 0) {
            instance.add(Calendar.DATE, 1);
        }

        long triggerMilliseconds = instance.getTimeInMillis();

        Intent intent = new Intent(context, ScheduledTaskReceiver.class);
        intent.putExtra("settlement", 1001);

        // From Android 12 (S) on, a PendingIntent must state its mutability, so FLAG_IMMUTABLE is
        // used there; older releases get FLAG_UPDATE_CURRENT.
        PendingIntent intent1 = PendingIntent.getBroadcast(context, 1001,
                intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        ? PendingIntent.FLAG_IMMUTABLE
                        : PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManagers.getInstance().setAlarm(context, intent1, triggerMilliseconds);

        // The stored record starts with a retry count of 0, so every fresh daily schedule restarts
        // the retry budget used by reScheduleSettle.
        settlementInfo.setTaskID(String.valueOf(1001));
        settlementInfo.setTaskHour(String.valueOf(hour));
        settlementInfo.setTaskMint(String.valueOf(mints));
        settlementInfo.setTaskSec(String.valueOf(secs));
        settlementInfo.setScheduled(true);
        settlementInfo.setReadyToFire(false);
        settlementInfo.setFired(false);
        settlementInfo.setRetryCount(0);

        // The context is cast to Activity for BackgroundDBTask. Any stored info is deleted before
        // the new record is inserted, and the DB work runs after the alarm has already been set.
        new BackgroundDBTask((Activity) context) {
            @Override
            public Object doInBackground() {

                int autoSettlementInfoCount = dao.getAutoSettlementInfoCount();

                if (autoSettlementInfoCount > 0) {
                    dao.deleteAutoSettlementInfo();
                }
                dao.insertAutoSettlementInfo(settlementInfo);

                return null;
            }

            @Override
            public void onPostExecute(Object o) {

            }
        }.execute();

        Utils.logPrint('I', "time h "+getAutoSettlementHour(settlement)+" m "+getAutoSettlementMints(settlement)+" s "+ getAutoSettlementSeconds(settlement));
        Utils.logPrint('I', "time milliseconds "+instance.getTimeInMillis());
        Utils.logPrint('I', "Alarm is set.");

    }

    /**
     * Does nothing if either the Settlement or the AutoSettlementInfo with ID 1001 is missing.
     */
    public static void reScheduleSettlement(Activity activity, DAO dao) {
        getSettlementInfoFromDB(activity, dao, o -> {
            if (o instanceof Settlement) {
                Settlement settlement = (Settlement) o;
                new BackgroundDBTask(activity) {
                    @Override
                    public Object doInBackground() {
                        return dao.findAutoSettlementInfo(1001);
                    }

                    @Override
                    public void onPostExecute(Object o) {
                        if (o instanceof AutoSettlementInfo) {
                            reScheduleSettle(activity, dao, (AutoSettlementInfo) o, settlement);
                        }
                    }
                }.execute();
            }
        });
    }

    /**
     * Retries while both retry settings are non-zero and the stored count is below the limit. For
     * example, SETTLEMENT_TIMES "3" and SETTLEMENT_MIN "5" give retries 5 minutes apart at stored
     * counts 0, 1 and 2. At count 3, the else branch schedules the next daily run, and
     * scheduleSettlement resets the count to 0.
     */
    private static void reScheduleSettle(Activity activity, DAO dao, AutoSettlementInfo autoSettlementInfo, Settlement settlement) {

        int retryMints = getRetryMints(settlement);
        int retryCount = getRetryCount(settlement);
        Utils.logPrint('I', "retry count before insert " + autoSettlementInfo.getRetryCount());
        if (retryMints != 0 && retryCount != 0 && autoSettlementInfo.getRetryCount() < retryCount) {
            // An absolute wall-clock time retryMints minutes from now, in epoch milliseconds.
            long fiveMinutesLater = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(retryMints);
            Intent intent = new Intent(activity, ScheduledTaskReceiver.class);
            intent.putExtra("settlement", 1001);

            PendingIntent retryIntent = PendingIntent.getBroadcast(activity, 1001,
                    intent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                            ? PendingIntent.FLAG_IMMUTABLE
                            : PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManagers.getInstance().setAlarm(activity, retryIntent, fiveMinutesLater);

            new BackgroundDBTask(activity) {
                @Override
                public Object doInBackground() {
                    autoSettlementInfo.setTaskID(String.valueOf(1001));
                    autoSettlementInfo.setScheduled(true);
                    autoSettlementInfo.setReadyToFire(false);
                    autoSettlementInfo.setFired(false);
                    // RetryMint stores the epoch-millisecond trigger time, not a number of
                    // minutes.
                    autoSettlementInfo.setRetryMint(String.valueOf(fiveMinutesLater));
                    // Incrementing here, before the update, is what moves the stored count toward
                    // the limit checked above.
                    autoSettlementInfo.setRetryCount(autoSettlementInfo.getRetryCount() + 1);
                    Utils.logPrint('I', "retry count after insert " + autoSettlementInfo.getRetryCount());
                    dao.updateAutoSettlementInfo(autoSettlementInfo);
                    return null;
                }

                @Override
                public void onPostExecute(Object o) {
                    // Runs after the DB update, so currentRetryCount already includes this retry.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("retryLimit", retryCount);
                        jsonObject.put("currentRetryCount" , autoSettlementInfo.getRetryCount());
                        jsonObject.put("scheduledRetryTime", autoSettlementInfo.getRetryMint());
                        if (Utils.isLogRequired()) {
                            AsosManager.getInstance().sendSos(activity, dao, "SETTLEMENT_RETRY", jsonObject);
                        }
                    } catch (Exception e) {
                        if (Utils.isLogRequired()) {
                            AsosManager.getInstance().sendSos(activity, dao, "SETTLEMENT_RETRY", jsonObject);
                        }
                       Utils.logPrint('E', Utils.stackTraceToString(e));
                    }

                }
            }.execute();

            Utils.logPrint('I', "time milliseconds "+fiveMinutesLater);
            Utils.logPrint('I', "Alarm is set.");

        } else {
            if (Utils.isLogRequired()) {
                AsosManager.getInstance().sendSos(activity, dao, "SETTLEMENT_RETRY", "RetryLimit "+retryCount+" Reached. Scheduled next day." );
            }
            checkAndScheduleAutoSettlement(activity, dao);
        }
    }

    /**
     * Writes status onto the stored record with ID 1001 on a background thread; nothing runs on
     * completion.
     */
    public static void updateStatus(Activity activity, DAO dao, String status) {
        new BackgroundDBTask(activity) {
            @Override
            public Object doInBackground() {
                AutoSettlementInfo info = dao.findAutoSettlementInfo(1001);
                info.setStatus(status);
                dao.updateAutoSettlementInfo(info);
                return null;
            }

            @Override
            public void onPostExecute(Object o) {

            }
        }.execute();
    }

    public static void cancelScheduledAlarm(Context context, int requestCode) {
        AlarmManagers.getInstance().cancelScheduledAlarm(context, requestCode);
    }

    /**
     * Schedules the daily alarm when auto settlement is enabled. Otherwise, if any
     * AutoSettlementInfo is stored, it deletes the stored info and cancels the alarm with request
     * code 1001, so turning the feature off removes both.
     */
    public static void checkAndScheduleAutoSettlement(Activity activity, DAO dao) {
        getSettlementInfoFromDB(activity, dao, o -> {
            if (o instanceof Settlement) {
                Settlement settlement = (Settlement) o;
                if (autoSettlementIsAvailable(settlement)) {
                    scheduleSettlement(activity, settlement, dao);
                } else {
                    new BackgroundDBTask(activity) {
                        @Override
                        public Object doInBackground() {
                            int countAutoSettlementInfo = dao.getAutoSettlementInfoCount();
                            if (countAutoSettlementInfo > 0) {
                                dao.deleteAutoSettlementInfo();
                                cancelScheduledAlarm(activity, 1001);
                            }
                            return null;
                        }

                        @Override
                        public void onPostExecute(Object o) {

                        }
                    }.execute();
                }
            } else {
                if (Utils.isLogRequired()) {
                    AsosManager.getInstance().sendSos(activity, dao, "SETTLEMENT_FAIL", "Settlement object is empty. call from " + activity.getClass().getSimpleName());
                }
            }
        });
    }
}
