/*
 * Builds the JSON body for a support ticket request and hands it to a status callback.
 * getSupportTicketRequest reads the stored device details and profile through the DAO inside a
 * BackgroundDBTask. It fills a top-level object with ticket fields and a nested device_details
 * object, then passes that object to StatusUpdateInterface.getData in onPostExecute.
 * getTicketMessage turns the topic string into the ticket's message text.
 */
package com.bellera.app.top.uilayer.hardwareDiagnosis;

import android.app.Activity;
import android.content.Context;

import com.bellera.app.top.business.models.DeviceDetails;
import com.bellera.app.top.business.models.parameters.DeviceProfile;
import com.bellera.app.top.uilayer.UIUpdateAppScreen;
import com.bellera.app.top.uilayer.status.StatusUpdateInterface;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Constants;
import com.bellera.app.top.utility.Utils;
import com.bellera.app.top.utility.local_db.BackgroundDBTask;
import com.bellera.app.top.utility.local_db.DAO;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateSupportTicket {
    Context context;
    /**
     * Shared instance, created lazily by getInstance.
     */
    static CreateSupportTicket createSupportTicket;

    public CreateSupportTicket(){

    }

    /**
     * Stores the given context on the instance it is called on, then returns the shared static
     * instance, creating it on the first call. Because the method is not static, an instance is
     * needed to call it.
     */
    public CreateSupportTicket getInstance(Context context) {
        this.context = context;
        if (createSupportTicket == null) {
            createSupportTicket = new CreateSupportTicket();
        }
        return createSupportTicket;
    }


    /**
     * mContext must be an Activity because it is cast for BackgroundDBTask. The topic and message
     * are resolved before the task starts, so both use their values at call time.
     */
    public void getSupportTicketRequest(Context mContext, String phoneNumber, DAO dao, StatusUpdateInterface statusUpdateInterface) {
        JSONObject jsonObject = new JSONObject();
        String topic = Constants.SUPPORT_MODE;
        String message = getTicketMessage(topic);

        CommonAppPreference commonAppPreference = new CommonAppPreference(mContext);
        new BackgroundDBTask((Activity) mContext)
        {
            @Override
            public Object doInBackground() {
                DeviceDetails deviceDetails = dao.getDeviceDetails();
                DeviceProfile deviceProfile = dao.getDeviceProfile();
                // When no device details are stored, nothing is put and the callback receives an
                // empty JSON object.
                if (deviceDetails!=null) {
                    String serialNumber = deviceDetails.getDeviceSerialNum();
                    String deviceManufacturerSHORT = deviceDetails.getDeviceManufacturerSHORT();
                    String deviceModelSHORT = deviceDetails.getDeviceModelSHORT();
                    String buildNo = deviceDetails.getBuildNumber();
                    // With no profile the tpn is null, and org.json's put with a null value
                    // removes the key, so tpn is then absent from both objects.
                    String tpn = deviceProfile != null ? deviceProfile.getTPN() : null;
                    JSONObject deviceDetailsJobject = new JSONObject();
                    try {
                        jsonObject.put("tpn", tpn);
                        jsonObject.put("topic", topic);
                        jsonObject.put("message", message);
                        jsonObject.put("phoneNumber", phoneNumber);
                        deviceDetailsJobject.put("tpn", tpn);
                        deviceDetailsJobject.put("serialNumber", serialNumber);
                        deviceDetailsJobject.put("applicationSignatureId", UIUpdateAppScreen.DEVICE_SIGNATURE);
                        deviceDetailsJobject.put("buildNumber", buildNo);
                        deviceDetailsJobject.put("manufacturer", deviceManufacturerSHORT);
                        deviceDetailsJobject.put("identifier", deviceModelSHORT);
                        // pinPad is added only when the secure pair preference is set and the
                        // model is not the pin pad master; otherwise the key is absent rather than
                        // false.
                        if (commonAppPreference.getBoolean("securePairFlag",false)){
                            if (!Utils.isPinPadMaster(deviceDetails.deviceModelName,mContext)) {
                                deviceDetailsJobject.put("pinPad", true);
                            }
                        }
                        jsonObject.put("device_details", deviceDetailsJobject);
                        Utils.logPrint('I', "UISMSReceipt raising ticket request json : " + jsonObject);
                    } catch (
                            JSONException e) {
                        // A JSONException keeps the fields put before it, and the object is still
                        // delivered.
                        Utils.logPrint('E', Utils.stackTraceToString(e));
                    }

                }

                return jsonObject;
            }

            @Override
            public void onPostExecute(Object result) {
                // Passes the captured jsonObject, the same object that doInBackground returned.
                statusUpdateInterface.getData(jsonObject);

            }
        }.execute();
    }

    /**
     * Matches the issue name exactly and case-sensitively. Unknown names keep the generic help
     * text, and a null issue throws NullPointerException from the string switch. For example,
     * "Battery Issue" gives the battery message.
     */
    public String getTicketMessage(String issue) {
        String message = "Hi, I require some help. Please contact me, Thanks!";
        switch (issue) {
            case "Charger Issue":
                message = "Hi, I am facing issue with Charger. Please contact me.";
                break;

            case "Battery Issue":
                message = "Hi, I am facing issue with Battery. Please contact me.";
                break;
            case "Network / Sim Issue":
                message = "Hi, I am facing issue with Network connection. Please contact me.";
                break;
            case "Settlement Issue":
                message = "Hi, I am  am facing issue with Settlement.";
                break;
            case "Card Issue":
                message = "Hi, I am facing issue with reading card data in device. Please contact me.";
                break;
            case "Help/Support":
                message = "Hi, I need some Help regarding TPN, Thanks.";
                break;
            case "Paper Roll":
                // This message and the keypad one embed Constants.EXTRA_INFO_OF_ISSUE as it reads
                // at the moment of the call.
                message = "Hi, I require " + Constants.EXTRA_INFO_OF_ISSUE + " Paper rolls, Thanks!";
                break;
            // Both printer topics share one message.
            case "PRINTER TEST":
            case "Printer Issue":
                message = "Hi, I am facing issue with Printer. Please contact me.";
                break;
            case "NFC TEST":
                message = "Hi, I am facing issue with NFC Reader of Device. Please contact me.";
                break;
            case "EMV TEST":
                message = "Hi, I am facing issue with EMV Reader of Device. Please contact me.";
                break;
            case "SWIPE TEST":
                message = "Hi, I am facing issue with Magnetic Swipe Reader of Device. Please contact me.";
                break;
            case "KEYPAD TEST":
                message = "Hi, I am facing issue with Device Keypad with " + Constants.EXTRA_INFO_OF_ISSUE + " Key(s). Please contact me.";
                break;
            case "Demo Required":
                message = "Hi, I want to know how to use device, Thanks.";
                break;


        }
        return message;
    }
}
