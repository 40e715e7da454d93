/*
 * Builds a JSON status report about a download or update attempt and delivers it as a string
 * through StatusUpdateInterface. Device details are read from the DAO on a BackgroundDBTask, and
 * the payload is assembled in onPostExecute, so the callback fires only after the database read,
 * not before getStatusRequest returns. When details are found, the payload carries device
 * identifiers, build numbers, status code, timing, source and tpn. Otherwise a reduced payload
 * with a fallback message is sent. A failure sends the exception's localized message through the
 * same callback instead of JSON.
 */
package com.bellera.app.top.uilayer.status;

import android.app.Activity;

import com.bellera.app.top.business.models.DeviceDetails;
import com.bellera.app.top.uilayer.UIUpdateAppScreen;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusUpdateManager {
    /**
     * Shared instance, created on the first getInstance call and reused afterwards.
     */
    private static StatusUpdateManager manager;

    public static StatusUpdateManager getInstance() {
        if(manager==null){
            manager = new StatusUpdateManager();
        }
        return manager;
    }

    /**
     * The callback receives either the JSON text or an exception message, so callers must tell the
     * two apart.
     */
    public void getStatusRequest(Activity activity,DAO dao,String errorString,String errorMessage,String
            requestLogTime,String previousVersionNumber,String tpnString,String source,String currentVersion,
                                 StatusUpdateInterface statusUpdateRequest) {
        try {
            // Created here but filled only inside onPostExecute, after the database read finishes;
            // the anonymous task captures it.
            JSONObject finalJson = new JSONObject();
            CommonAppPreference commonAppPreference = new CommonAppPreference(activity);
            BackgroundDBTask backgroundDBTask = new BackgroundDBTask(activity) {
                @Override
                public Object doInBackground() {
                    // With no DAO the task yields null, which sends control to the reduced-payload
                    // branch below.
                    if (dao != null) {
                        return dao.getDeviceDetails();
                    }
                    return null;
                }

                @Override
                public void onPostExecute(Object object) {
                    // A null or non-DeviceDetails result fails this test and falls to the else
                    // branch.
                    if (object instanceof DeviceDetails) {
                        DeviceDetails deviceDetails = (DeviceDetails) object;
                        if (null != deviceDetails) {

                            String serialNumberString = deviceDetails.getDeviceSerialNum();
                            String manufacturerIdString = deviceDetails.getDeviceManufacturerSHORT();
                            String deviceModelIdString = deviceDetails.getDeviceModelSHORT();

                            JSONObject downloadLogObj = new JSONObject();

                            try {
                                finalJson.put("serialNumber", serialNumberString);
                                finalJson.put("manufacturerId", manufacturerIdString);
                                finalJson.put("deviceModelId", deviceModelIdString);
                                finalJson.put("applicationSignatureId", UIUpdateAppScreen.DEVICE_SIGNATURE);

                                // With a previous version, e.g. previous "2.0" and current "2.1",
                                // the report holds buildNumber "2.0" and currentBuildNumber "2.1";
                                // otherwise buildNumber is "2.1" and currentBuildNumber is absent.
                                if (Utils.checkStringValue(previousVersionNumber)) {
                                    finalJson.put("buildNumber", previousVersionNumber);
                                    finalJson.put("currentBuildNumber", currentVersion);
                                } else {
                                    finalJson.put("buildNumber", currentVersion);
                                }

                                finalJson.put("statusCode", errorString);
                                finalJson.put("downloadReqTime", Utils.getRequestCurrentDateTime());
                                finalJson.put("downloadType", source);
                                finalJson.put("downloadDuration", requestLogTime);
                                finalJson.put("tpn", tpnString);

                                // pinPad is added only when secure pairing is stored as on and
                                // this device model is not the pin pad master; in every other case
                                // the key is left out rather than set to false.
                                if (commonAppPreference.getBoolean("securePairFlag", false) &&
                                        !Utils.isPinPadMaster(deviceDetails.deviceModelName, activity)) {
                                    finalJson.put("pinPad", true);
                                }
                                // The message is nested as downloadLog.message, not stored at the
                                // top level.
                                downloadLogObj.put("message", errorMessage);
                                finalJson.put("downloadLog",downloadLogObj);
                                statusUpdateRequest.getData(finalJson.toString());
                            } catch (JSONException pEx) {
                                Utils.logPrint('E', Utils.stackTraceToString(pEx));
                                // On a JSON error the partly filled finalJson is dropped and the
                                // exception text is sent instead.
                                statusUpdateRequest.getData(pEx.getLocalizedMessage());
                            }
                        }
                    } else {
                        // Reduced payload: statusCode and tpn are included only when they pass
                        // Utils.checkStringValue, and the device and build fields are omitted.
                        try {
                            JSONObject downloadLogObj = new JSONObject();
                            if(Utils.checkStringValue(errorString))
                                finalJson.put("statusCode", errorString);
                            if(Utils.checkStringValue(tpnString))
                                finalJson.put("tpn", tpnString);
                            if(Utils.checkStringValue(errorMessage)){
                                downloadLogObj.put("message", errorMessage);
                            }else{
                                // A fixed message replaces one that fails the check, so
                                // downloadLog.message is present in this branch either way.
                                downloadLogObj.put("message", "Unable to get device details while updating status.");
                            }
                            finalJson.put("downloadLog",downloadLogObj);
                            statusUpdateRequest.getData(finalJson.toString());
                        } catch (Exception pE) {
                            Utils.logPrint('E', Utils.stackTraceToString(pE));
                            statusUpdateRequest.getData(pE.getLocalizedMessage());
                        }
                    }
                }
            };
            // Starts the database read; the report is delivered later from onPostExecute.
            backgroundDBTask.execute();
        } catch (Exception pEx) {
            // Failures while setting up or starting the task are reported through the callback as
            // their message.
            Utils.logPrint('E', Utils.stackTraceToString(pEx));
            statusUpdateRequest.getData(pEx.getLocalizedMessage());
        }
    }

}
