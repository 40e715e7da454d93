/*
 * Sends control commands to a paired pinpad over ClientPinPadSocketClass: one to unpair it and one
 * telling it to update its app. Both build JSON shaped as {"request": {..., "pairType": ...}},
 * taking the pair type from the pairingType preference. The JSON is encrypted with
 * CryptClass.encryptByPlainMasterKey, using the stored serverPubKey string as master key, framed
 * as Command=<payload>#ETX and sent to the pinPadIpAddress preference. Pairing state is shared
 * only through CommonAppPreference and the BaseActivity mode flags. unPairPinPad casts the context
 * to Activity, so a manager used for it must be built with an Activity.
 */
package com.bellera.app.top.uilayer.pinpad;

import android.app.Activity;
import android.content.Context;

import com.bellera.app.top.R;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.dialogs.ProgressLoader;
import com.bellera.app.top.uilayer.spin.LocalSpinConnector;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Pinpad related functionalities
 */

public class PinPadManager {

    /**
     * Used for preferences and resources, and in unPairPinPad as the Activity that hosts the
     * progress dialog and runs UI work.
     */
    Context context;
    /**
     * Left null by the single-argument constructor.
     */
    onTxnDataListener onTxnDataListener;

    public PinPadManager(Context context, onTxnDataListener onTxnDataListener) {

        this.context = context;
        this.onTxnDataListener = onTxnDataListener;
    }

    public PinPadManager(Context context) {
        this.context = context;
    }

    /**
     * Runs the whole unpair exchange on a new background thread, so socket work stays off the
     * caller's thread.
     */
    public void unPairPinPad() {
        CommonAppPreference appPreferences = new CommonAppPreference(context);
        Thread thread = new Thread(() -> {
            try {
                JSONObject jsonObject = new JSONObject(), paramCmnd = new JSONObject();
                paramCmnd.put("Command", "Unpair Pin Pad");
                String pairType = appPreferences.getString("pairingType", "");
                Utils.logPrint('I', "Unpair pin pad paringType" + pairType);
                paramCmnd.put("pairType", pairType);

                jsonObject.put("request", paramCmnd);

                Utils.logPrint('I', "paramCmnd.toString():::" + jsonObject.toString());

                // Without a stored serverPubKey the method does nothing, and local pairing data is
                // kept.
                if (Utils.checkStringValue(appPreferences.getString("serverPubKey", ""))) {
                    ProgressLoader mProgress = new ProgressLoader((Activity) context);
                    ((Activity) context).runOnUiThread(() -> {
                        // Skips the dialog when the Activity is finishing or destroyed, since this
                        // thread can outlive the screen.
                        if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                            mProgress.showProgressDialog();
                            mProgress.setProgressDescription(context.getResources().getString(R.string.unpairing_pinpad_please_wait));
                        }
                    });
                    // With pairType PLAIN the JSON goes out as is. Any other value is
                    // DESede-encrypted with the first 24 bytes of serverPubKey; a shorter key
                    // makes the result null, which concatenates into Command=null#ETX.
                    String input = CryptClass.encryptByPlainMasterKey(jsonObject.toString(), appPreferences.getString("serverPubKey", ""), pairType);

                    ClientPinPadSocketClass clientPinPadSocketClass = new ClientPinPadSocketClass();
                    String ipAddress = appPreferences.getString("pinPadIpAddress", "");
                    // The same Command=...#ETX wrapping is used for every command in this class.
                    String input_data = "Command=" + input + "#ETX";

                    clientPinPadSocketClass.processTxn(ipAddress, input_data, context, new ClientPinPadSocketClass.onDataListener() {
                        @Override
                        public void onSuccess(String result) {

                            ((Activity) context).runOnUiThread(() -> {
                                if (mProgress != null)
                                    mProgress.closeProgressDialog();

                                // On success the socket is closed inside the UI runnable after the
                                // dialog. The failure and decline paths close it directly on the
                                // callback's thread.
                                ClientPinPadSocketClass.closeSocket();
                            });
                            Utils.logPrint('I', "pinpad unpaired");
                        }

                        @Override
                        public void onFailure(String error) {
                            ((Activity) context).runOnUiThread(() -> {
                                if (mProgress != null)
                                    mProgress.closeProgressDialog();
                            });
                            Utils.logPrint('I', "pinpad unpair failed::" + error);
                            ClientPinPadSocketClass.closeSocket();
                        }

                        @Override
                        public void onDecline(String error) {
                            ((Activity) context).runOnUiThread(() -> {
                                if (mProgress != null)
                                    mProgress.closeProgressDialog();
                            });
                            Utils.logPrint('I', "pinpad unpair failed::" + error);
                            ClientPinPadSocketClass.closeSocket();
                        }

                        // Interim and approval responses are ignored for control commands.
                        @Override
                        public void onInterimResp(String resp) {

                        }

                        @Override
                        public void onApprovalResp(String resp) {

                        }
                    });

                    // Runs right after processTxn is called, not inside a callback. Local pairing
                    // data is therefore cleared and pin pad and spin modes switched off whichever
                    // callback fires, or if none does.
                    appPreferences.clearAllPinPadData();
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            BaseActivity.setPinPadMode(false);
                            BaseActivity.setSpinMode(false);
                            new LocalSpinConnector().stopServer();
                        }
                    });

                }
            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }
        });
        thread.start();

    }

    /**
     * Sends the update command on the caller's thread only when TYP_INTG is "2", pin pad mode is
     * on, securePairFlag is true and this device is the pinpad master. Otherwise it returns
     * silently. The outcome is recorded in the appUploadAvailable preference.
     */
    public void sendUpdateAppCommand() {
        try {
            CommonAppPreference commonAppPreference = new CommonAppPreference(context);
            if (Utils.checkStringValue(commonAppPreference.getString("TYP_INTG", "")) && commonAppPreference.getString("TYP_INTG", "").equalsIgnoreCase("2") &&
                    BaseActivity.getPinPadMode() && commonAppPreference.getBoolean("securePairFlag", false)
                    && Utils.isPinPadMaster(Utils.getModel(), context)) {

                JSONObject jsonObject = new JSONObject(), paramCmnd = new JSONObject();
                try {

                    paramCmnd.put("UpdateApp", "true");

                    commonAppPreference = new CommonAppPreference(context);
                    String pairType = commonAppPreference.getString("pairingType", "");
                    Utils.logPrint('I', "pairType--" + pairType);
                    paramCmnd.put("pairType", pairType);

                    jsonObject.put("request", paramCmnd);

                    String input = CryptClass.encryptByPlainMasterKey(jsonObject.toString(), commonAppPreference.getString("serverPubKey", ""), pairType);

                    final String input_data = "Command=" + input + "#ETX";
                    ClientPinPadSocketClass clientPinPadSocketClass = new ClientPinPadSocketClass();

                    String ipAddress = commonAppPreference.getString("pinPadIpAddress", "");

                    // A final copy is needed because the anonymous listener can capture only
                    // effectively final locals, and commonAppPreference is reassigned above.
                    final CommonAppPreference finalCommonAppPreference = commonAppPreference;
                    clientPinPadSocketClass.processTxn(ipAddress, input_data, context, new ClientPinPadSocketClass.onDataListener() {
                        @Override
                        public void onSuccess(String result) {
                            // Success sets appUploadAvailable to false, while failure and decline
                            // set it to true.
                            finalCommonAppPreference.putBoolean("appUploadAvailable", false);

                            Utils.logPrint('I', "UpdateApp command sent");
                        }

                        @Override
                        public void onFailure(String error) {
                            finalCommonAppPreference.putBoolean("appUploadAvailable", true);
                            Utils.logPrint('I', "UpdateApp send command failed onfailure:::" + error);

                        }

                        @Override
                        public void onDecline(String error) {
                            finalCommonAppPreference.putBoolean("appUploadAvailable", true);
                            Utils.logPrint('I', "UpdateApp send command failed onDecline::" + error);
                        }

                        @Override
                        public void onInterimResp(String resp) {

                        }

                        @Override
                        public void onApprovalResp(String resp) {

                        }
                    });


                } catch (Exception e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }
            }

        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    /**
     * Result callbacks for transaction data: onSuccess hands over a raw ArrayList of details,
     * onFailure an error string, and onTimeOut takes no arguments.
     */
    public interface onTxnDataListener {
        void onSuccess(ArrayList txnDetailsArray);

        void onFailure(String error);

        void onTimeOut();
    }

}
