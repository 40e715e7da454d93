/*
 * Decides whether a named event should be reported through SOS, using the SOS_TYP list of string
 * codes held in a ScreenTimer parameter object. The ScreenTimer is taken from a static cache on
 * BaseActivity or, if that is empty, loaded through the DAO on a background task and then cached.
 * The query methods deliver their answer through an AsosRequestCallBack instead of returning it,
 * so callers must act inside the callback. sosEnabledEventMulti also keeps the raw code list in
 * shared preferences under "sosType" and checks it with a narrower mapping of codes 10 to 16.
 */
package com.bellera.app.top.uilayer.Asos;

import android.app.Activity;
import android.content.Context;

import com.bellera.app.top.business.models.parameters.ScreenTimer;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;

import org.json.JSONArray;
import org.json.JSONException;

public class AsosParamManager {

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static AsosParamManager manager;

    public static AsosParamManager getInstance() {
        if (manager == null) {
            manager = new AsosParamManager();
        }
        return manager;
    }


    /**
     * Resolves the ScreenTimer and hands it to the callback, either at once from the cache or
     * after the background load finishes.
     */
    private void getObjectFromDB(final Context context, final DAO dao, final AsosRequestCallBack AsosRequestCallBack) {
        // A cached object skips the database entirely, so later changes in the DB are not seen
        // while the cache is set.
        if (BaseActivity.getScreenTimerObject() != null) {
            ScreenTimer screenTimerObject = BaseActivity.getScreenTimerObject();
            Utils.logPrint('E', "ScreenTimerObject from Buffer_OBJ getObjectFromDB");
            AsosRequestCallBack.getData(screenTimerObject);
            return;
        }
        // The context is cast to Activity, so callers must pass an Activity or this throws
        // ClassCastException.
        new BackgroundDBTask((Activity) context) {
            public Object doInBackground() {
                return dao.getScreenTimer();
            }

            // Whatever the DAO returned, including null, is cached and passed on; callers treat
            // anything that is not a ScreenTimer as not found.
            public void onPostExecute(Object object) {
                BaseActivity.setScreenTimerObject((ScreenTimer) object);
                Utils.logPrint('E', "set ScreenTimerObject getObjectFromDB");
                AsosRequestCallBack.getData(object);
            }
        }.execute();
    }

    /**
     * Each code in SOS_TYP enables one group of events; the loop stops at the first code that
     * matches the event. Example: SOS_TYP ["3","9"] with event "NW_FAIL" skips "3" because it only
     * covers settlement events, then matches "9" and reports true.
     */
    public void sosEnabledEvent(Context context, String event, DAO dao, AsosRequestCallBack AsosRequestCallBack) {
        getObjectFromDB(context, dao, object -> {
            boolean isEnableForEvent = false;
            if (object instanceof ScreenTimer) {
                ScreenTimer screenTimerObject = (ScreenTimer) object;
                try {
                    if (Utils.checkStringValue(screenTimerObject.getSOS_TYP())) {
                        String sos_types = screenTimerObject.getSOS_TYP();
                        // Entries must be JSON strings: a bare number such as 1 parses as an
                        // Integer and never equals "1".
                        JSONArray jsonArray = new JSONArray(sos_types);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (jsonArray.get(i).equals("1") && event.equalsIgnoreCase("APP_FAIL")) {
                                isEnableForEvent = true;
                                break;
                            } else if (jsonArray.get(i).equals("2") && (event.equalsIgnoreCase("PARAM_DOWNLOAD_FAIL") || event.equalsIgnoreCase("PARAM_INIT_FAIL"))) {
                                isEnableForEvent = true;
                                break;
                            } else if (jsonArray.get(i).equals("3") && (event.equalsIgnoreCase("SETTLEMENT_FAIL") || event.equalsIgnoreCase("SETTLEMENT_RETRY"))) {
                                isEnableForEvent = true;
                                break;
                            } else if (jsonArray.get(i).equals("4") && (event.equalsIgnoreCase("REVERSAL_FAIL") || event.equalsIgnoreCase("REVERSAL") || event.equalsIgnoreCase("REVERSAL_SUCCESS"))) {
                                isEnableForEvent = true;
                                break;
                            } else if (jsonArray.get(i).equals("5") && (event.equalsIgnoreCase("TXN_RESP_DATA_MISSING"))) {
                                isEnableForEvent = true;
                                break;
                            } else if (jsonArray.get(i).equals("6") && (event.equalsIgnoreCase("SIGNATURE_UPLOAD_FAIL"))) {
                                isEnableForEvent = true;
                                break;
                            } else if (jsonArray.get(i).equals("7") && (event.equalsIgnoreCase("KIAttemptLog"))) {
                                isEnableForEvent = true;
                                break;
                            } else if (jsonArray.get(i).equals("8") && (event.equalsIgnoreCase("SensePassParingFail"))) {
                                isEnableForEvent = true;
                                break;
                            } else if (jsonArray.get(i).equals("9") && (event.equalsIgnoreCase("NW_FAIL"))) {
                                isEnableForEvent = true;
                                break;
                            } else if (jsonArray.get(i).equals("10") && (event.equalsIgnoreCase("TxnAttemptLog"))) {
                                isEnableForEvent = true;
                                break;
                            } else if (jsonArray.get(i).equals("11") && (event.equalsIgnoreCase("TxnFailureLog"))) {
                                isEnableForEvent = true;
                                break;
                            } else if (jsonArray.get(i).equals("12") && (event.equalsIgnoreCase("PinpadPairingLog"))) {
                                isEnableForEvent = true;
                                break;
                            } else if (jsonArray.get(i).equals("13") && (event.equalsIgnoreCase("LogoDownloadLog"))) {
                                isEnableForEvent = true;
                                break;
                            } else if (jsonArray.get(i).equals("14") && (event.equalsIgnoreCase("printFailLog"))) {
                                isEnableForEvent = true;
                                break;
                            } else if (jsonArray.get(i).equals("15") && (event.equalsIgnoreCase("DeviceTimeLog"))) {
                                isEnableForEvent = true;
                                break;
                            } else if (jsonArray.get(i).equals("16") && (event.equalsIgnoreCase("SuccessTxnLog"))) {
                                isEnableForEvent = true;
                                break;
                            }
                        }
                    }
                    // SSL events are reported whenever a ScreenTimer exists, whatever the code
                    // list says or whether it is blank.
                    if (event.equalsIgnoreCase("SSL Failure") || event.equalsIgnoreCase("New ssl pin")) {
                        isEnableForEvent = true;
                    }
                    AsosRequestCallBack.getData(isEnableForEvent);
                } catch (Exception e) {
                    // A parse failure of SOS_TYP reports false for every event, including the SSL
                    // ones.
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                    AsosRequestCallBack.getData(false);
                }
            } else {
                // With no parameters loaded, only app failure and parameter download or init
                // failures are reported, so startup problems still get out.
                Utils.logPrint('E', "Object not found to check param based sos. Event = " + event);
                if (event.equalsIgnoreCase("APP_FAIL") || event.equalsIgnoreCase("PARAM_DOWNLOAD_FAIL") || event.equalsIgnoreCase("PARAM_INIT_FAIL")) {
                    isEnableForEvent = true;
                }
                AsosRequestCallBack.getData(isEnableForEvent);
            }
        });
    }


    /**
     * Sets the BaseActivity success-log flag from SOS_TYP and returns nothing; a null ScreenTimer
     * or a blank list leaves the flag as it was.
     */
    public void isSuccessLogEnabled(String event, ScreenTimer screenTimer) {
        if (screenTimer == null) {
            return;
        }
        try {
            if (Utils.checkStringValue(screenTimer.getSOS_TYP())) {
                String sos_types = screenTimer.getSOS_TYP();
                JSONArray jsonArray = new JSONArray(sos_types);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each entry other than "16" clears the flag, so the result depends on order.
                    // Example with "SuccessTxnLog": ["3","16"] clears at "3", then sets true at
                    // "16" and stops; ["16","3"] sets true and stops at once.
                    if (jsonArray.get(i).equals("16")) {
                        if (event.equalsIgnoreCase("SuccessTxnLog")) {
                            BaseActivity.setSuccessLogEnabled(true);
                            break;
                        }
                    } else {
                        BaseActivity.setSuccessLogEnabled(false);
                    }

                }
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    /**
     * Prefers the code list cached in shared preferences; only when that is blank does it load the
     * ScreenTimer from the cache or DB.
     */
    public void sosEnabledEventMulti(final Context context, String event, final DAO dao, AsosRequestCallBack AsosRequestCallBack) {
        CommonAppPreference appPreference = new CommonAppPreference(context);
        String sosType = appPreference.getString("sosType",null);
        // Once a non-blank list is stored under "sosType", every later call uses it and never
        // reads the ScreenTimer again.
        if (Utils.checkStringValue(sosType)){
            Utils.logPrint('E', "sos types taking from shared preference");
            checkEventIsEnabled(event, sosType, AsosRequestCallBack);
        }else {
            Utils.logPrint('E', "sos types taking from DB");
            getObjectFromDB(context, dao, object -> {
                Boolean isEnableForEvent = false;
                if (object instanceof ScreenTimer) {
                    ScreenTimer screenTimerObject = (ScreenTimer) object;
                    try {
                        if (Utils.checkStringValue(screenTimerObject.getSOS_TYP())) {
                            String sos_types = screenTimerObject.getSOS_TYP();
                            // Stores the list before checking so the next call can take the
                            // preference path.
                            appPreference.putString("sosType",sos_types);
                            checkEventIsEnabled(event, sos_types, AsosRequestCallBack);
                        } else {
                            // A ScreenTimer with a blank SOS_TYP reports false and stores nothing,
                            // so the next call loads again.
                            Utils.logPrint('E', "Object not found to check param based sos. Event = " + event);
                            AsosRequestCallBack.getData(isEnableForEvent);
                        }
                    } catch (Exception e) {
                        Utils.logPrint('E', Utils.stackTraceToString(e));
                        AsosRequestCallBack.getData(false);
                    }
                } else {
                    Utils.logPrint('E', "Object not found to check param based sos. Event = " + event);
                    AsosRequestCallBack.getData(isEnableForEvent);
                }
            });
        }

    }

    /**
     * Parses the code list and reports through the callback whether the event is enabled; only
     * codes 10 to 16 can enable anything here.
     */
    private void checkEventIsEnabled(String event, String sos_types, AsosRequestCallBack AsosRequestCallBack) {
        try {
            JSONArray jsonArray = new JSONArray(sos_types);
            boolean isEnableForEvent = false;
            for (int i = 0; i < jsonArray.length(); i++) {

                // Codes 10, 11 and 16 each enable all three transaction log events, unlike
                // sosEnabledEvent's one-to-one mapping. Example: ["11"] with "SuccessTxnLog"
                // reports true here but false in sosEnabledEvent.
                if (jsonArray.get(i).equals("10") || jsonArray.get(i).equals("11") || jsonArray.get(i).equals("16")) {
                    if (event.equalsIgnoreCase("TxnAttemptLog") || event.equalsIgnoreCase("TxnFailureLog") || event.equalsIgnoreCase("SuccessTxnLog")) {
                        isEnableForEvent = true;
                        break;
                    }

                } else if (jsonArray.get(i).equals("12")) {
                    if (event.equalsIgnoreCase("PinpadPairingLog")) {
                        isEnableForEvent = true;
                        break;
                    }
                } else if (jsonArray.get(i).equals("13")) {
                    if (event.equalsIgnoreCase("LogoDownloadLog")) {
                        isEnableForEvent = true;
                        break;
                    }
                } else if (jsonArray.get(i).equals("14")) {
                    if (event.equalsIgnoreCase("printFailLog")) {
                        isEnableForEvent = true;
                        break;
                    }
                } else if (jsonArray.get(i).equals("15")) {
                    if (event.equalsIgnoreCase("DeviceTimeLog")) {
                        isEnableForEvent = true;
                        break;
                    }
                } else if (jsonArray.get(i).equals("16")) {
                    if (event.equalsIgnoreCase("SuccessTxnLog")) {
                        isEnableForEvent = true;
                        break;
                    }
                }

            }
            // The callback is called exactly once, after the whole list is scanned or on the first
            // match.
            AsosRequestCallBack.getData(isEnableForEvent);
        } catch (JSONException e) {
            // Malformed JSON reports false so the caller still gets an answer.
            e.printStackTrace();
            AsosRequestCallBack.getData(false);
        }
    }
    /**
     * Reports true at once without reading the context or the DAO.
     */
    public void appDownloadViaGprs(Context context, DAO dao, AsosRequestCallBack AsosRequestCallBack) {
        AsosRequestCallBack.getData(true);
    }
}
