/*
 * Stores transaction tracking rows (AppTrack) in the local database, grows their flow-log and
 * logcat text, and later uploads and deletes them. The current row is found through the static log
 * id in BaseActivity. insertTxnLog sets a fresh id and inserts the row, and the update methods
 * read and rewrite the row with that id. deleteSuccessTxnLogsFromLocalDB removes that row and
 * clears the id, so updates find nothing until the next insert. Most writes first ask
 * AsosParamManager whether an event type is enabled, and act only when its callback yields Boolean
 * true. sendAppTrackLogToServer reads every stored row, posts each one through AsosManager, and
 * deletes rows whose send returns "Success", whose event is not enabled, or whose logs are empty.
 */
package com.bellera.app.top.uilayer.tracking;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;

import com.bellera.app.top.business.models.AppTrack;
import com.bellera.app.top.uilayer.Asos.AsosManager;
import com.bellera.app.top.uilayer.Asos.AsosParamManager;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.UICustomerCopyScreen;
import com.bellera.app.top.uilayer.UISignatureScreen;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.AppDatabase;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;

import java.util.List;

import org.json.JSONObject;

/**
 * Keeps AppTrack rows in the local database, keyed by the log id held in BaseActivity. Every
 * append is gated by an AsosParamManager callback that must return Boolean true. A row is read,
 * appended to and written back in one background step under a lock, so no update overwrites
 * another.
 */
public class TrackingManager {

    private DAO dao;
    /**
     * Single shared instance, created on the first getInstance call and kept for the life of the
     * process.
     */
    private static TrackingManager trackingManager;

    /**
     * Builds an HTML timestamp prefix: the current date and time, joined by one space, inside a
     * span with a fixed inline color, followed by a <br> so text appended after it begins on a new
     * line when shown as HTML.
     */
    public static String getLogDateTime() {
        String logTime = "<span style=\"color: #BB55E6\";>" + Utils.getCurrentDate() + " " + Utils.getCurrentTime() + "</span><br>";
        return logTime;
    }

    /**
     * Static synchronized, so it locks TrackingManager.class, the same monitor the background
     * read-modify-write blocks take. Two threads racing here still get one instance, and a caller
     * waits while such a block is running.
     */
    public static synchronized TrackingManager getInstance(Context context) {
        if (trackingManager == null) {
            trackingManager = new TrackingManager();
        }
        return trackingManager;
    }


    /**
     * Creates a new tracking row for evenType. Control passes through the enabled check first.
     * Only on Boolean true, and when some log text is present, a background step sets a new log id
     * and inserts the row. context must be an Activity, since it is cast for BackgroundDBTask;
     * another Context type throws ClassCastException inside the callback. Nothing is returned, and
     * failures are only logged.
     */
    public void insertTxnLog(Context context, String logCatList, String appFlowLogList, String evenType, DAO dao) {
        AsosParamManager instance = AsosParamManager.getInstance();
        // Everything below runs inside this callback, so nothing is inserted unless
        // AsosParamManager invokes it.
        instance.sosEnabledEventMulti(context, evenType, dao, result -> {
            if (result instanceof Boolean) {
                if ((Boolean) result) {
                    // Returns only when all three strings are empty. With evenType set but both
                    // logs empty, the check passes, yet the background step takes its else branch
                    // and inserts nothing, so evenType alone never creates a row.
                    if (!Utils.checkStringValue(appFlowLogList) && !Utils.checkStringValue(logCatList) && !Utils.checkStringValue(evenType)) {
                        Utils.logPrint('E', "Empty insert id " + BaseActivity.getAppTrackLogId());
                        return;
                    }
                    new BackgroundDBTask((Activity) context) {

                        @Override
                        public Object doInBackground() {
                            try {
                                if (Utils.checkStringValue(appFlowLogList) || Utils.checkStringValue(logCatList)) {
                                    Utils.logPrint('E', "New insert id " + BaseActivity.getAppTrackLogId());
                                    // The id is the current epoch time in milliseconds as a
                                    // decimal string. Replacing it points every later update,
                                    // append and delete at this new row. Any earlier row keeps its
                                    // data but is reached only through getAllTrackLogs or
                                    // sendAppTrackLogToServer.
                                    BaseActivity.setAppTrackLogId(String.valueOf(System.currentTimeMillis()));
                                    // Also saves the id under the preference key "logid"; this
                                    // class never reads it back and uses only the static field.
                                    new CommonAppPreference(context).putString("logid", BaseActivity.getAppTrackLogId());
                                    Utils.logPrint('E', "track id " + BaseActivity.getAppTrackLogId());
                                    AppTrack appTrack = new AppTrack();
                                    appTrack.setLogId(BaseActivity.getAppTrackLogId());
                                    appTrack.setEventType(evenType);
                                    appTrack.setCreatedDateAndTime(Utils.getCurrentDate() + " " + Utils.getCurrentTime());
                                    // New rows start as "notCompleted"; in this class only
                                    // updateTxnLogSQL_new changes status, and only when given a
                                    // non-empty value.
                                    appTrack.setStatus("notCompleted");
                                    // Fills an empty JSONObject through AsosManager and stores its
                                    // string form, so the row keeps that data as it was at insert
                                    // time; sendAppTrackLogToServer later posts it as "systemLog".
                                    JSONObject jsonObject = AsosManager.getInstance().getEventDataForFlow(context, new JSONObject());
                                    appTrack.setSystemLogs(jsonObject.toString());
                                    appTrack.setUpdatedDateAndTime(Utils.getCurrentDate() + " " + Utils.getCurrentTime());
                                    if (Utils.checkStringValue(appFlowLogList)) {
                                        // The null check matters because string concatenation
                                        // turns null into the text "null": with no stored value
                                        // and appFlowLogList "step1", the result is "step1", not
                                        // "nullstep1".
                                        String flowLogs = appTrack.getFlowLogs();
                                        if (flowLogs == null) {
                                            flowLogs = "";
                                        }

                                        flowLogs += appFlowLogList;
                                        appTrack.setFlowLogs(flowLogs);
                                    }
                                    if (Utils.checkStringValue(logCatList)) {
                                        String logCatLog = appTrack.getLogCat();
                                        if (logCatLog == null) {
                                            logCatLog = "";
                                        }
                                        logCatLog += logCatList;
                                        appTrack.setLogCat(logCatLog);
                                    }

                                    // Any exception from building or inserting the row is caught
                                    // below and only logged. The id has already been replaced by
                                    // then, so a failed insert leaves a current id with no row,
                                    // and later updates log that the row was not found.
                                    dao.insertAppTrackLog(appTrack);

                                } else {
                                    Utils.logPrint('E', "Empty insert id " + BaseActivity.getAppTrackLogId());
                                }
                            } catch (Exception e) {
                                Utils.logPrint('E', Utils.stackTraceToString(e));
                            }
                            return null;
                        }

                        @Override
                        public void onPostExecute(Object object) {

                        }

                    }.execute();
                } else {
                    // A false result writes nothing and leaves the current id unchanged.
                    Utils.logPrint('E', "SOS not enabled for this event " + evenType);
                }
            } else {
                // Any non-Boolean result, including null, is treated like a disabled event:
                // nothing is written.
                Utils.logPrint('E', "cast mismatch " + result);
            }

        });
    }

    /**
     * Updates the current row in one locked background step. The row is fetched by the stored log
     * id, txnId, status and event type are overwritten only when they are non-empty, both logs are
     * appended, and the row is written back.
     */
    public void updateTxnLogSQL_new(Context context, String logCatList, String appFlowLogList,
                                String status, String eventType, String txnId, AppDatabase appDatabase, DAO dao) {

        // Gates on the eventType passed in, not on the event type stored in the row.
        AsosParamManager instance = AsosParamManager.getInstance();
        instance.sosEnabledEventMulti(context, eventType, dao, result -> {
            if (result instanceof Boolean) {
                if ((Boolean) result) {

                    Utils.logPrint('E', "logCatLogs: " + logCatList);
                    Utils.logPrint('E', "txnFlowLogs: " + appFlowLogList);
                    // Returns only when both logs, status and eventType are all empty. txnId is
                    // not part of the check, so a call carrying only a txnId returns here and the
                    // txnId is never stored.
                    if (!Utils.checkStringValue(appFlowLogList) && !Utils.checkStringValue(logCatList) && !Utils.checkStringValue(status) && !Utils.checkStringValue(eventType)) {
                        Utils.logPrint('E', "no app track data.");
                        return;
                    }

                    new BackgroundDBTask((Activity) context) {

                        @Override
                        public Object doInBackground() {
                            try {
                                // With no current id (never set, or cleared by
                                // deleteSuccessTxnLogsFromLocalDB), nothing is read and null goes
                                // to onPostExecute.
                                if (Utils.checkStringValue(BaseActivity.getAppTrackLogId())) {
                                    Utils.logPrint('E', "Updating old one- id " + BaseActivity.getAppTrackLogId());
                                    // The find and the update run under the same class lock as
                                    // appendToLocalDb and updateAppTrack. Otherwise two steps
                                    // could read the same text, and the later write would drop the
                                    // earlier append.
                                    synchronized (TrackingManager.class) {
                                        AppTrack appTrack = dao.findAppTrackBasedOnLogId(BaseActivity.getAppTrackLogId());
                                        if (appTrack != null) {
                                            // Each field is overwritten only when its argument is
                                            // non-empty, so null or "" keeps the stored value; for
                                            // example, status "" with eventType "Y" changes only
                                            // the event type.
                                            if (Utils.checkStringValue(txnId)) {
                                                appTrack.setTxnId(txnId);
                                            }
                                            if (Utils.checkStringValue(status)) {
                                                appTrack.setStatus(status);
                                            }
                                            if (Utils.checkStringValue(eventType)) {
                                                appTrack.setEventType(eventType);
                                            }
                                            if (Utils.checkStringValue(appFlowLogList)) {
                                                String flowLogs = appTrack.getFlowLogs();
                                                if (flowLogs == null) {
                                                    flowLogs = "";
                                                }
                                                flowLogs += appFlowLogList;
                                                appTrack.setFlowLogs(flowLogs);
                                            }
                                            if (Utils.checkStringValue(logCatList)) {
                                                String logCatLog = appTrack.getLogCat();
                                                if (logCatLog == null)
                                                    logCatLog = "";
                                                logCatLog += logCatList;
                                                appTrack.setLogCat(logCatLog);
                                            }
                                            appTrack.setUpdatedDateAndTime(Utils.getCurrentDate() + " " + Utils.getCurrentTime());
                                            dao.updateAppTrack(appTrack);
                                        }
                                        // Returning the row, or null when no row has the current
                                        // id, lets onPostExecute tell the two cases apart; the
                                        // update is already stored by then.
                                        return appTrack;
                                    }
                                } else {
                                    Utils.logPrint('E', "getAppTrsackLogId EMPTY");
                                    return null;
                                }

                            } catch (NullPointerException e) {
                                // All three catch branches log and return null, so any failure
                                // looks to onPostExecute like a missing row.
                                Utils.logPrint('E', Utils.stackTraceToString(e));
                                return null;
                            } catch (SQLiteException e) {
                                Utils.logPrint('E', Utils.stackTraceToString(e));
                                return null;
                            } catch (Exception e) {
                                Utils.logPrint('E', Utils.stackTraceToString(e));
                                return null;
                            }
                        }

                        @Override
                        public void onPostExecute(Object object) {
                            // Only logs; the caller gets no result or callback.
                            try {
                                if (object instanceof AppTrack) {
                                    Utils.logPrint('E', "Updating old one.");

                                } else {
                                    Utils.logPrint('E', "tired to update old AppTrack. but object not found.");
                                }

                            } catch (Exception e) {
                                Utils.logPrint('E', Utils.stackTraceToString(e));
                            }

                        }

                    }.execute();

                } else {
                    // A non-Boolean result has no branch here and is dropped without a log line.
                    Utils.logPrint('E', "SOS not enabled for this event ");
                }
            }
        });


    }

    /**
     * Appends both logs to the current row in three stages. First, a background read of the row by
     * the current id. Second, an enabled check on the event type stored in that row. Third,
     * appendToLocalDb, which reads the row again under the class lock and writes it. The first
     * read only decides whether a row exists and which event type to check; its content is not
     * written back. context must be an Activity for the cast below.
     */
    public void updateTxnLogSQL(Context context, String logCatLogs, String txnFlowLogs, AppDatabase appDatabase, DAO dao) {
        Utils.logPrint('E', "logCatLogs : " + logCatLogs);
        Utils.logPrint('E', "txnFlowLogs: " + txnFlowLogs);

        try {
            // Returns only when both logs are empty; one non-empty log is enough to go on.
            if (!Utils.checkStringValue(txnFlowLogs) && !Utils.checkStringValue(logCatLogs)) {
                Utils.logPrint('E', "Empty log received. id " + BaseActivity.getAppTrackLogId());
                return;
            }
            new BackgroundDBTask((Activity) context) {

                @Override
                public Object doInBackground() {
                    try {
                        if (Utils.checkStringValue(BaseActivity.getAppTrackLogId())) {
                            Utils.logPrint('E', "Updating old  sql one- id " + BaseActivity.getAppTrackLogId());
                            // Exceptions in the read become null, the same as no row, so
                            // onPostExecute logs "not found" and skips the append.
                            return dao.findAppTrackBasedOnLogId(BaseActivity.getAppTrackLogId());
                        } else {
                            Utils.logPrint('E', "getAppTrackLogId EMPTY");
                            return null;
                        }

                    } catch (NullPointerException e) {
                        Utils.logPrint('E', Utils.stackTraceToString(e));
                        return null;
                    } catch (SQLiteException e) {
                        Utils.logPrint('E', Utils.stackTraceToString(e));
                        return null;
                    } catch (Exception e) {
                        Utils.logPrint('E', Utils.stackTraceToString(e));
                        return null;
                    }
                }

                @Override
                public void onPostExecute(Object object) {
                    try {
                        if (object instanceof AppTrack) {
                            Utils.logPrint('E', "Updating old one.");
                            if (Utils.checkStringValue(txnFlowLogs) || Utils.checkStringValue(logCatLogs)) {
                                AppTrack appTrack = (AppTrack) object;
                                AsosParamManager instance = AsosParamManager.getInstance();
                                // Gates on the event type read from the row, so a row inserted for
                                // a disabled event never grows through this path.
                                instance.sosEnabledEventMulti(context, appTrack.getEventType(), dao, result -> {
                                    if (result instanceof Boolean) {
                                        if ((Boolean) result) {
                                            appendToLocalDb(logCatLogs, txnFlowLogs, dao);
                                        } else {
                                            Utils.logPrint('E', "SOS not enabled for this event " + appTrack.getEventType());
                                        }
                                    } else {
                                        Utils.logPrint('E', "cast mismatch =" + result);
                                    }

                                });
                            } else {
                                Utils.logPrint('E', "Empty log received. id " + BaseActivity.getAppTrackLogId());
                            }


                        } else {
                            Utils.logPrint('E', "tired to update old AppTrack. but object not found.");
                        }

                    } catch (Exception e) {
                        Utils.logPrint('E', Utils.stackTraceToString(e));
                    }
                }

            }.execute();

        } catch (Exception e) {
            // Catches only errors raised while creating or starting the task, such as the Activity
            // cast; errors inside the task are handled by its own catches.
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }


    /**
     * Same three stages as updateTxnLogSQL: read the current row in the background, check its
     * stored event type, then append through appendToLocalDb under the class lock. An empty
     * current id or a missing row ends in a log line with no write.
     */
    public void updateTxnLog(Context context, String logCatList, String appFlowLogList, AppDatabase appDatabase, DAO dao) {

        Utils.logPrint('E', "logCatLogs: " + logCatList);
        Utils.logPrint('E', "txnFlowLogs: " + appFlowLogList);

        try {
            if (!Utils.checkStringValue(appFlowLogList) && !Utils.checkStringValue(logCatList)) {
                Utils.logPrint('E', "Empty log received. id " + BaseActivity.getAppTrackLogId());
                return;
            }
            new BackgroundDBTask((Activity) context) {

                @Override
                public Object doInBackground() {
                    try {
                        if (Utils.checkStringValue(BaseActivity.getAppTrackLogId())) {
                            Utils.logPrint('E', "Updating old one- id " + BaseActivity.getAppTrackLogId());
                            // Only this row's event type is used later; the append reads the row
                            // afresh.
                            return dao.findAppTrackBasedOnLogId(BaseActivity.getAppTrackLogId());
                        } else {
                            Utils.logPrint('E', "getAppTrackLogId EMPTY");
                            return null;
                        }

                    } catch (NullPointerException e) {
                        Utils.logPrint('E', Utils.stackTraceToString(e));
                        return null;
                    } catch (SQLiteException e) {
                        Utils.logPrint('E', Utils.stackTraceToString(e));
                        return null;
                    } catch (Exception e) {
                        Utils.logPrint('E', Utils.stackTraceToString(e));
                        return null;
                    }
                }

                @Override
                public void onPostExecute(Object object) {
                    try {
                        if (object instanceof AppTrack) {
                            Utils.logPrint('E', "Updating old one.");
                            if (Utils.checkStringValue(appFlowLogList) || Utils.checkStringValue(logCatList)) {
                                AppTrack appTrack = (AppTrack) object;
                                AsosParamManager instance = AsosParamManager.getInstance();
                                instance.sosEnabledEventMulti(context, appTrack.getEventType(), dao, result -> {
                                    if (result instanceof Boolean) {
                                        if ((Boolean) result) {
                                            appendToLocalDb(logCatList, appFlowLogList, dao);
                                        } else {
                                            Utils.logPrint('E', "SOS not enabled for this event " + appTrack.getEventType());
                                        }
                                    } else {
                                        Utils.logPrint('E', "cast mismatch =" + result);
                                    }

                                });
                            } else {
                                Utils.logPrint('E', "Empty log received. id " + BaseActivity.getAppTrackLogId());
                            }


                        } else {
                            Utils.logPrint('E', "tired to update old AppTrack. but object not found.");
                        }

                    } catch (Exception e) {
                        Utils.logPrint('E', Utils.stackTraceToString(e));
                    }
                }

            }.execute();

        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }

    }


    /**
     * First step of the chain started by updateTxnSuccessLog. It marks the current row's event
     * type as "SuccessTxnLog" under the class lock, then hands the logs to AppTrackBasedOnLogId,
     * which appends them. The method-level synchronized covers only creating and starting the
     * task; the database work runs later on the background thread. No enabled check guards the
     * retype itself.
     */
    public synchronized void updateAppTrack(Context context, String logCatList, String appFlowLogList, AppDatabase appDatabase, DAO dao) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                try {

                    if (Utils.checkStringValue(BaseActivity.getAppTrackLogId())) {
                        Utils.logPrint('E', "Updating old one- id " + BaseActivity.getAppTrackLogId());
                        synchronized (TrackingManager.class) {
                            // Without a row for the current id, nothing changes, but the chain
                            // still continues from onPostExecute, where AppTrackBasedOnLogId finds
                            // no row and only logs.
                            AppTrack appTrack = dao.findAppTrackBasedOnLogId(BaseActivity.getAppTrackLogId());
                            if (appTrack != null) {
                                // The new type changes later gating. AppTrackBasedOnLogId checks
                                // the row's stored type, so from here on the append depends on
                                // "SuccessTxnLog" being enabled, not on the type the row was
                                // inserted with.
                                appTrack.setEventType("SuccessTxnLog");
                                dao.updateAppTrack(appTrack);
                            }
                        }
                    } else {
                        Utils.logPrint('E', "Empty log received. id " + BaseActivity.getAppTrackLogId());
                    }

                } catch (NullPointerException e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                } catch (SQLiteException e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                } catch (Exception e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }


                return null;
            }

            @Override
            public void onPostExecute(Void object) {
                try {
                    // AsyncTask.onPostExecute runs on the main thread, so this pause holds that
                    // thread for 200 ms before the next read starts. An interruption is swallowed
                    // and the chain goes on.
                    Thread.sleep(200);
                } catch (Exception e) {

                }

                // Called from onPostExecute, after the retype has been written, so the next read
                // sees the new event type.
                AppTrackBasedOnLogId(context, logCatList, appFlowLogList, appDatabase, dao);

            }
        }.execute();
    }


    /**
     * Second step of the chain. It reads the current row in the background. Then, on the main
     * thread, it clears the log buffers of UICustomerCopyScreen and UISignatureScreen, pauses 100
     * ms, and passes the row to sonEnableMultiEvent for the gated append. A missing id, a missing
     * row, or two empty logs end the chain with no write.
     */
    public synchronized void AppTrackBasedOnLogId(Context context, String logCatList, String appFlowLogList, AppDatabase appDatabase, DAO dao) {
        new AsyncTask<Void, Void, Object>() {

            @Override
            protected Object doInBackground(Void... voids) {
                try {

                    if (Utils.checkStringValue(BaseActivity.getAppTrackLogId())) {
                        Utils.logPrint('E', "Updating old one- id " + BaseActivity.getAppTrackLogId());
                        // Any exception during the read falls through to return null and is
                        // treated as no row.
                        return dao.findAppTrackBasedOnLogId(BaseActivity.getAppTrackLogId());
                    }
                } catch (NullPointerException e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                } catch (SQLiteException e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                } catch (Exception e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }
                return null;
            }

            @Override
            public void onPostExecute(Object object) {
                try {
                    if (object instanceof AppTrack) {

                        Utils.logPrint('E', "Updating old one.");
                        if (Utils.checkStringValue(appFlowLogList) || Utils.checkStringValue(logCatList)) {
                            Utils.logPrint('E', "Updating old one- id---- " + BaseActivity.getAppTrackLogId());
                            AppTrack appTrack = (AppTrack) object;
                            // logCatList and appFlowLogList are Strings, so their values are
                            // already fixed; clearing the screens' logs does not change the text
                            // appended afterwards.
                            UICustomerCopyScreen.clearLogs();
                            UISignatureScreen.clearLogs();
                            try {
                                // A second main-thread pause, 100 ms, before the enabled check; an
                                // interruption is ignored.
                                Thread.sleep(100);
                            } catch (Exception ee) {
                            }
                            sonEnableMultiEvent(context, logCatList, appFlowLogList, appDatabase, dao, appTrack);
                        }
                    } else {
                        Utils.logPrint('E', "tired to update old AppTrack. but object not found.");
                    }

                } catch (Exception e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }


            }
        }.execute();
    }


    /**
     * Gates on the event type of the AppTrack passed in, then appends through appendToLocalDb, so
     * an enabled event always bumps updatedDateAndTime.
     */
    public synchronized void sonEnableMultiEvent(Context context, String logCatList, String appFlowLogList,
                                                 AppDatabase appDatabase, DAO dao, AppTrack appTrack) {
        AsosParamManager instance = AsosParamManager.getInstance();
        // appTrack must not be null, since its event type is read here.
        instance.sosEnabledEventMulti(context, appTrack.getEventType(), dao, result -> {
            if (result instanceof Boolean) {
                if ((Boolean) result) {
                    Utils.logPrint('I', "Track logs-33");
                    // appendToLocalDb reads the row again by the current id, so the appTrack
                    // argument only supplies the event type. If the id changed after appTrack was
                    // read, the text goes to the newer row.
                    appendToLocalDb(logCatList, appFlowLogList, dao);
                } else {
                    Utils.logPrint('E', "SOS not enabled for this event " + appTrack.getEventType());
                }
            } else {
                Utils.logPrint('E', "cast mismatch =" + result);
            }

        });


    }


    /**
     * Entry point for appending success logs. It returns when both logs are empty; otherwise it
     * starts the chain updateAppTrack, then AppTrackBasedOnLogId, then sonEnableMultiEvent, then
     * appendToLocalDb. Example: flow log "paid" with "SuccessTxnLog" enabled leaves the row typed
     * "SuccessTxnLog" with "paid" added after its existing flow log, after at least 300 ms of
     * pauses.
     */
    public synchronized void updateTxnSuccessLog(Context context, String logCatList, String appFlowLogList, AppDatabase appDatabase, DAO dao) {

        try {
            if (!Utils.checkStringValue(appFlowLogList) && !Utils.checkStringValue(logCatList)) {
                Utils.logPrint('E', "Empty log received. id " + BaseActivity.getAppTrackLogId());
                return;
            }


            updateAppTrack(context, logCatList, appFlowLogList, appDatabase, dao);


        } catch (Exception e) {
            // Catches only synchronous errors; errors in the background steps are logged inside
            // them.
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }


    }


    /**
     * Does the retype and the append in fewer steps. One background step sets the event type to
     * "SuccessTxnLog" and rereads the row. After an enabled check on that type, the logs are
     * appended to the reread object, which is written whole through updateLocalDb. That write
     * takes no class lock, unlike appendToLocalDb.
     */
    public void updateTxnSuccessLog2(Context context, String logCatList, String appFlowLogList, AppDatabase appDatabase, DAO dao) {

        Utils.logPrint('E', "logCatLogs: " + logCatList);
        Utils.logPrint('E', "txnFlowLogs: " + appFlowLogList);

        try {
            if (!Utils.checkStringValue(appFlowLogList) && !Utils.checkStringValue(logCatList)) {
                Utils.logPrint('E', "Empty log received. id " + BaseActivity.getAppTrackLogId());
                return;
            }
            new BackgroundDBTask((Activity) context) {

                @Override
                public Object doInBackground() {
                    try {
                        Utils.logPrint('E', "before Updating old one- id " + BaseActivity.getAppTrackLogId());
                        if (Utils.checkStringValue(BaseActivity.getAppTrackLogId())) {
                            Utils.logPrint('E', "Updating old one- id " + BaseActivity.getAppTrackLogId());
                            AppTrack appTrack = dao.findAppTrackBasedOnLogId(BaseActivity.getAppTrackLogId());
                            // If no row has the current id, appTrack is null and this line throws
                            // NullPointerException. The handler below returns null, and
                            // onPostExecute logs that no row was found.
                            appTrack.setEventType("SuccessTxnLog");
                            dao.updateAppTrack(appTrack);
                            // Reading again after the update hands onPostExecute the stored state,
                            // including the new event type used by the check below.
                            return dao.findAppTrackBasedOnLogId(BaseActivity.getAppTrackLogId());
                        } else {
                            Utils.logPrint('E', "getAppTrackLogId EMPTY");
                            return null;
                        }

                    } catch (NullPointerException e) {
                        Utils.logPrint('E', Utils.stackTraceToString(e));
                        return null;
                    } catch (SQLiteException e) {
                        Utils.logPrint('E', Utils.stackTraceToString(e));
                        return null;
                    } catch (Exception e) {
                        Utils.logPrint('E', Utils.stackTraceToString(e));
                        return null;
                    }
                }

                @Override
                public void onPostExecute(Object object) {
                    try {
                        Utils.logPrint('E', "Updating old one- id--- " + BaseActivity.getAppTrackLogId());
                        if (object instanceof AppTrack) {
                            Utils.logPrint('E', "Updating old one.");
                            if (Utils.checkStringValue(appFlowLogList) || Utils.checkStringValue(logCatList)) {
                                Utils.logPrint('E', "Updating old one- id---- " + BaseActivity.getAppTrackLogId());
                                AppTrack appTrack = (AppTrack) object;
                                // Clears the two screens' logs before the check; the String
                                // arguments are unaffected.
                                UICustomerCopyScreen.clearLogs();
                                UISignatureScreen.clearLogs();
                                AsosParamManager instance = AsosParamManager.getInstance();
                                instance.sosEnabledEventMulti(context, appTrack.getEventType(), dao, result -> {
                                    if (result instanceof Boolean) {
                                        if ((Boolean) result) {
                                            // Appends to the object read in the background step
                                            // rather than to a fresh read; for example, stored
                                            // flow log "a" plus "b" is written as "ab".
                                            if (Utils.checkStringValue(appFlowLogList)) {
                                                String flowLogs = appTrack.getFlowLogs();
                                                if (flowLogs == null) {
                                                    flowLogs = "";
                                                }
                                                flowLogs = flowLogs + appFlowLogList;
                                                appTrack.setFlowLogs(flowLogs);
                                            }
                                            if (Utils.checkStringValue(logCatList)) {
                                                String logCatLog = appTrack.getLogCat();
                                                if (logCatLog == null) {
                                                    logCatLog = "";
                                                }

                                                logCatLog = logCatLog + logCatList;
                                                appTrack.setLogCat(logCatLog);
                                            }

                                            appTrack.setUpdatedDateAndTime(Utils.getCurrentDate() + " " + Utils.getCurrentTime());
                                            Utils.logPrint('I', "Track logs-33");
                                            // updateLocalDb writes the whole object, so every
                                            // field it holds, not only the logs, is stored as it
                                            // is at this point.
                                            updateLocalDb(context, appTrack, dao);
                                        } else {
                                            Utils.logPrint('E', "SOS not enabled for this event " + appTrack.getEventType());
                                        }
                                    } else {
                                        Utils.logPrint('E', "cast mismatch =" + result);
                                    }

                                });
                            } else {
                                Utils.logPrint('E', "Empty log received. id " + BaseActivity.getAppTrackLogId());
                            }


                        } else {
                            Utils.logPrint('E', "tired to update old AppTrack. but object not found.");
                        }

                    } catch (Exception e) {
                        Utils.logPrint('E', Utils.stackTraceToString(e));
                    }


                }

            }.execute();

        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }

    }

    /**
     * Same as updateTxnSuccessLog2, except the event type is left unchanged. The current row is
     * read in the background and checked against its stored event type. The logs are then appended
     * to that object, which is written whole through updateLocalDb.
     */
    public void updateTxnSucsLog(Context context, String logCatLogs, String txnFlowLogs, AppDatabase appDatabase, DAO dao) {
        Utils.logPrint('E', "logCatLogs: " + logCatLogs);
        Utils.logPrint('E', "txnFlowLogs: " + txnFlowLogs);

        try {
            if (!Utils.checkStringValue(txnFlowLogs) && !Utils.checkStringValue(logCatLogs)) {
                Utils.logPrint('E', "Empty log received. id " + BaseActivity.getAppTrackLogId());
                return;
            }
            new BackgroundDBTask((Activity) context) {

                @Override
                public Object doInBackground() {
                    try {
                        Utils.logPrint('E', "before Updating old one- id " + BaseActivity.getAppTrackLogId());
                        if (Utils.checkStringValue(BaseActivity.getAppTrackLogId())) {
                            Utils.logPrint('E', "Updating old one- id " + BaseActivity.getAppTrackLogId());
                            // Only the event type and the logs of this row are used below.
                            return dao.findAppTrackBasedOnLogId(BaseActivity.getAppTrackLogId());
                        } else {
                            Utils.logPrint('E', "getAppTrackLogId EMPTY");
                            return null;
                        }

                    } catch (NullPointerException e) {
                        Utils.logPrint('E', Utils.stackTraceToString(e));
                        return null;
                    } catch (SQLiteException e) {
                        Utils.logPrint('E', Utils.stackTraceToString(e));
                        return null;
                    } catch (Exception e) {
                        Utils.logPrint('E', Utils.stackTraceToString(e));
                        return null;
                    }
                }

                @Override
                public void onPostExecute(Object object) {
                    try {
                        Utils.logPrint('E', "Updating old one- id--- " + BaseActivity.getAppTrackLogId());
                        if (object instanceof AppTrack) {
                            Utils.logPrint('E', "Updating old one.");
                            if (Utils.checkStringValue(txnFlowLogs) || Utils.checkStringValue(logCatLogs)) {
                                Utils.logPrint('E', "Updating old one- id---- " + BaseActivity.getAppTrackLogId());
                                AppTrack appTrack = (AppTrack) object;
                                UICustomerCopyScreen.clearLogs();
                                UISignatureScreen.clearLogs();
                                AsosParamManager instance = AsosParamManager.getInstance();
                                instance.sosEnabledEventMulti(context, appTrack.getEventType(), dao, result -> {
                                    if (result instanceof Boolean) {
                                        if ((Boolean) result) {
                                            if (Utils.checkStringValue(txnFlowLogs)) {
                                                String flowLogs = appTrack.getFlowLogs();
                                                if (flowLogs == null) {
                                                    flowLogs = "";
                                                }
                                                flowLogs = flowLogs + txnFlowLogs;
                                                appTrack.setFlowLogs(flowLogs);
                                            }
                                            if (Utils.checkStringValue(logCatLogs)) {
                                                String logCatLog = appTrack.getLogCat();
                                                if (logCatLog == null) {
                                                    logCatLog = "";
                                                }

                                                logCatLog = logCatLog + logCatLogs;
                                                appTrack.setLogCat(logCatLog);
                                            }

                                            // The update time is set only after an enabled check
                                            // passes, so a disabled event leaves the stored
                                            // timestamp as it was.
                                            appTrack.setUpdatedDateAndTime(Utils.getCurrentDate() + " " + Utils.getCurrentTime());
                                            Utils.logPrint('I', "Track logs-33");
                                            updateLocalDb(context, appTrack, dao);
                                        } else {
                                            Utils.logPrint('E', "SOS not enabled for this event " + appTrack.getEventType());
                                        }
                                    } else {
                                        Utils.logPrint('E', "cast mismatch =" + result);
                                    }

                                });
                            } else {
                                Utils.logPrint('E', "Empty log received. id " + BaseActivity.getAppTrackLogId());
                            }


                        } else {
                            Utils.logPrint('E', "tired to update old AppTrack. but object not found.");
                        }

                    } catch (Exception e) {
                        Utils.logPrint('E', Utils.stackTraceToString(e));
                    }


                }

            }.execute();

        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }


    }


    /**
     * Appends the non-empty logs to the current row in one locked background step: the row is read
     * again by the stored log id and written back before another update can read it, so two updates
     * close together both keep their text.
     */
    private void appendToLocalDb(String logCatList, String appFlowLogList, DAO dao) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    synchronized (TrackingManager.class) {
                        // The id is read when the step runs, not when the append was requested; if
                        // insertTxnLog set a new id in between, the text goes to the new row.
                        AppTrack appTrack = dao.findAppTrackBasedOnLogId(BaseActivity.getAppTrackLogId());
                        // With no row for the id, nothing is written and nothing is logged.
                        if (appTrack != null) {
                            if (Utils.checkStringValue(appFlowLogList)) {
                                String flowLogs = appTrack.getFlowLogs();
                                if (flowLogs == null) {
                                    flowLogs = "";
                                }
                                // For example, stored "A" and appFlowLogList "B" give "AB"; a null
                                // stored value gives "B".
                                flowLogs = flowLogs + appFlowLogList;
                                appTrack.setFlowLogs(flowLogs);
                            }
                            if (Utils.checkStringValue(logCatList)) {
                                String logCatLog = appTrack.getLogCat();
                                if (logCatLog == null) {
                                    logCatLog = "";
                                }
                                logCatLog = logCatLog + logCatList;
                                appTrack.setLogCat(logCatLog);
                            }
                            appTrack.setUpdatedDateAndTime(Utils.getCurrentDate() + " " + Utils.getCurrentTime());
                            dao.updateAppTrack(appTrack);
                        }
                    }
                } catch (Exception e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }
                return null;
            }
        }.execute();
    }

    /**
     * Writes the given row as it stands in a BackgroundDBTask; a null row is ignored. There is no
     * reread and no class lock, and context must be an Activity.
     */
    private synchronized void updateLocalDb2(Context context, AppTrack appTrack, DAO dao) {
        if (appTrack != null) {
            new BackgroundDBTask((Activity) context) {


                @Override
                public Object doInBackground() {
                    try {
                        dao.updateAppTrack(appTrack);
                        Utils.logPrint('I', "Track logs-333");
                    } catch (Exception e) {
                        Utils.logPrint('E', Utils.stackTraceToString(e));
                    }
                    return null;
                }

                @Override
                public void onPostExecute(Object object) {

                }

            }.execute();

        }
    }

    /**
     * Writes the given row as it stands on an AsyncTask thread; a null row is ignored. Unlike
     * updateLocalDb2 it needs no Activity cast. The write takes no class lock and stores the
     * object exactly as the caller built it.
     */
    private synchronized void updateLocalDb(Context context, AppTrack appTrack, DAO dao) {
        if (appTrack != null) {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        dao.updateAppTrack(appTrack);
                        Utils.logPrint('I', "Track logs-333");
                    } catch (Exception e) {
                        Utils.logPrint('E', Utils.stackTraceToString(e));
                    }
                    return null;
                }
            }.execute();

        }
    }


    /**
     * Reads every stored row in the background and passes the list to listener.getStatus. Any
     * non-List result is reported as "", so the listener sees either a list or an empty string.
     * context must be an Activity.
     */
    public void getAllTrackLogs(Context context, AppDatabase database, DAO dao, AppTrackListener listener) {


        new BackgroundDBTask((Activity) context) {

            @Override
            public Object doInBackground() {
                Utils.logPrint('I', "getAllTrackLogs::amount entry:");
                return dao.getAllAppTrackLogs();
            }

            @Override
            public void onPostExecute(Object object) {
                if (object instanceof List) {
                    // Unchecked cast: the elements are taken to be AppTrack as returned by the
                    // DAO.
                    List<AppTrack> appTracks = (List<AppTrack>) object;
                    listener.getStatus(appTracks);
                } else {
                    listener.getStatus("");
                }
            }

        }.execute();


    }

    /**
     * Deletes by the given log id in a background step; the current id in BaseActivity is left as
     * it is, unlike in deleteSuccessTxnLogsFromLocalDB.
     */
    public void deleteAppTrack(Context context, DAO dao, String appLogId) {


        new BackgroundDBTask((Activity) context) {

            @Override
            public Object doInBackground() {
                dao.deleteAppTrackBasedOnLogId(appLogId);
                return null;
            }

            @Override
            public void onPostExecute(Object object) {

            }

        }.execute();


    }

    /**
     * Deletes the row with the current id and, only when the delete did not throw, clears the id
     * to "". After that, the update methods find an empty id and write nothing until insertTxnLog
     * sets a new one. The value saved under "logid" in preferences is not cleared here.
     */
    public void deleteSuccessTxnLogsFromLocalDB(Context context, DAO dao) {


        try {
            new BackgroundDBTask((Activity) context) {

                @Override
                public Object doInBackground() {
                    try {
                        Utils.logPrint('I', "deleteAppTrackBasedOnLogId");
                        // The id is read when the step runs; if it is already empty, the delete
                        // runs with "" and the id is set to "" again.
                        dao.deleteAppTrackBasedOnLogId(BaseActivity.getAppTrackLogId());
                    } catch (Exception e) {
                        Utils.logPrint('E', Utils.stackTraceToString(e));
                        return false;
                    }
                    return true;
                }

                @Override
                public void onPostExecute(Object object) {
                    if (object instanceof Boolean) {
                        if ((Boolean) object) {
                            // Runs after the background step returns true, so the id is cleared
                            // only once the delete has finished.
                            BaseActivity.setAppTrackLogId("");
                        }
                    }
                }

            }.execute();
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    /**
     * Uploads every stored row, one per loop pass. Rows with either log empty are deleted unsent.
     * The rest are checked with sosEnabledEvent on their event type. Not enabled, or a non-Boolean
     * result, deletes the row unsent. Enabled with no network keeps it for a later call. Enabled
     * with network posts it through AsosManager.sendSos and deletes it only when the reply is the
     * String "Success", in any letter case.
     */
    public void sendAppTrackLogToServer(Context context, AppDatabase database, DAO dao, AppTrackListener listener) {


        // listener.getStatus("") is called once per row that reaches the network check and once
        // when the read yields no list; an empty list calls it zero times.
        getAllTrackLogs(context, database, dao, result -> {
            if (result instanceof List) {

                List<AppTrack> appTracks = (List<AppTrack>) result;
                for (AppTrack track : appTracks) {
                    Utils.logPrint('E', "LogCat: " + track.getLogCat());
                    Utils.logPrint('E', "FlowLog: " + track.getFlowLogs());
                    Utils.logPrint('E', "status: " + track.getStatus());
                    Utils.logPrint('E', "id: " + track.getId());
                    Utils.logPrint('E', "id: " + track.getLogId());
                    Utils.logPrint('E', "EventType: " + track.getEventType());

                    // Needs both logs. A row with flow log "x" and a null or empty logcat is
                    // deleted here without being sent, and the listener is not called for it.
                    if (!Utils.checkStringValue(track.getLogCat()) || !Utils.checkStringValue(track.getFlowLogs())) {
                        deleteAppTrack(context, dao, track.getLogId());
                        continue;
                    }

                    JSONObject param = new JSONObject();
                    try {
                        // A null event type or status throws here. The exception is caught, the
                        // param stays empty, and the row still goes on to the check below.
                        if (track.getEventType().equalsIgnoreCase("TxnAttemptLog") && track.getStatus().equalsIgnoreCase("notCompleted")) {
                            track.setEventType("TxnAttemptLog");
                        }

                        // The keys match those built in sendLogToServer, plus "txnId", which only
                        // stored rows carry.
                        param.put("systemLog", track.getSystemLogs());
                        param.put("appFlowLog", track.getFlowLogs());
                        param.put("additionalDebugLog", track.getLogCat());
                        param.put("eventType", track.getEventType());
                        param.put("createdDateAndTime", track.getCreatedDateAndTime());
                        param.put("updatedDateAndTime", track.getUpdatedDateAndTime());
                        param.put("txnId", track.getTxnId());
                    } catch (Exception e) {
                        Utils.logPrint('E', Utils.stackTraceToString(e));
                    }


                    AsosParamManager instance = AsosParamManager.getInstance();
                    // The loop does not wait for this check or the send; each callback acts only
                    // on the track and param it captured.
                    instance.sosEnabledEvent(context, track.getEventType(), dao, result1 -> {
                        if (result1 instanceof Boolean) {
                            if ((Boolean) result1) {
                                //------------Send to server----------
                                if (Utils.isNetWorkConnected()) {

                                    AsosManager asosManager = AsosManager.getInstance();
                                    asosManager.sendSos(context, dao, track.getEventType(), param, true, result2 -> {
                                        if (result2 instanceof String) {
                                            if (((String) result2).equalsIgnoreCase("Success")) {
                                                // Deletes by the row's own log id; any other reply
                                                // leaves the row stored for a later call.
                                                deleteAppTrack(context, dao, track.getLogId());
                                            }
                                        }

                                        // Called after every reply, whether or not the row was
                                        // deleted.
                                        listener.getStatus("");
                                    });

                                } else {
                                    listener.getStatus("");
                                }

                            } else {

                                // Not enabled: the row is deleted without being sent.
                                deleteAppTrack(context, dao, track.getLogId());
                            }
                        } else {
                            deleteAppTrack(context, dao, track.getLogId());
                        }
                    });


                }
            } else {
                listener.getStatus("");
            }

        });


    }


    /**
     * Sends log text straight from the caller's builders without storing a row. Both builders are
     * turned into strings and wrapped with fresh system-log data, the event type, and the current
     * time. The result is posted through AsosManager.sendSos with the caller's sendSoS flag.
     * appFlowLogList and logCatList must not be null, since toString is called on them first.
     */
    public void sendLogToServer(StringBuilder appFlowLogList, DAO dao, StringBuilder logCatList, Context context, String EventType, boolean sendSoS) {
        String appFlowLog = appFlowLogList.toString();
        String logCat = logCatList.toString();

        JSONObject param = new JSONObject();
        try {
            param.put("appFlowLog", appFlowLog);
            param.put("additionalDebugLog", logCat);
            JSONObject jsonObject = AsosManager.getInstance().getEventDataForFlow(context, new JSONObject());
            param.put("systemLog", jsonObject.toString());
            param.put("eventType", EventType);
            // Created and updated times are both taken now, since this text was never stored as a
            // row.
            param.put("createdDateAndTime", Utils.getCurrentDate() + " " + Utils.getCurrentTime());
            param.put("updatedDateAndTime", Utils.getCurrentDate() + " " + Utils.getCurrentTime());

        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }


        AsosManager asosManager = AsosManager.getInstance();
        asosManager.sendSos(context, dao, EventType, param, sendSoS, result -> {
            // All three branches empty both builders; the reply does not decide whether the text
            // is kept.
            if (result instanceof String) {
                if (((String) result).equalsIgnoreCase("Success")) {
                    clearLogs(appFlowLogList, logCatList);
                } else {
                    clearLogs(appFlowLogList, logCatList);
                }
            } else {
                clearLogs(appFlowLogList, logCatList);
            }
        });

    }


    /**
     * Empties each builder in place with delete(0, length), so callers holding the same
     * StringBuilder see it empty and can keep appending to it; a null or already empty builder is
     * skipped.
     */
    public void clearLogs(StringBuilder appFlowLogList, StringBuilder logCatList) {
        if (logCatList != null && logCatList.length() > 0)
            logCatList.delete(0, logCatList.length());
        if (appFlowLogList != null && appFlowLogList.length() > 0)
            appFlowLogList.delete(0, appFlowLogList.length());
    }

}
