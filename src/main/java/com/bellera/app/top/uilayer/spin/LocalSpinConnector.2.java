package com.bellera.app.top.uilayer.spin;

import android.app.Activity;
import android.util.Base64;

import com.bellera.app.top.R;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.pinpad.CryptClass;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Utils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connection state (socket, busy flag, heartbeat handle, request buffer) is static and shared by
 * all instances, but each instance has its own one-thread heartbeat executor and listener.
 */
public class LocalSpinConnector {
    static boolean timerStarted;
    static boolean isJsonReq;
    public static boolean isProcessStarted;
    static boolean socketConnected;
    static Socket socket;
    public static JSONObject spinTempBuffer;
    StringBuilder inputReq = new StringBuilder();
    static ScheduledFuture<?> hbTimer;
    /**
     * Every framed request ends with "</request>" followed by this control character twice, and
     * the non-pin-pad heartbeat ends with it once.
     */
    static String TERMINAL_END_STRING = "" + (char) 4;
    ScheduledThreadPoolExecutor exec = new ScheduledThreadPoolExecutor(1);
    private onReqListener mReqListener;

    /**
     * Blocks the calling thread on socket reads until end of stream or until the socket is
     * cleared, and sleeps 3 s before reporting a disconnect.
     */
    private void respReceiveBlock(Activity activity) throws IOException, JSONException {
        String respStr;
        boolean isRead = true;
        if (socket != null && socket.isConnected() && isRead) {
            do {
                Utils.logPrint('I', "loop running------");
                try {
                    // The heartbeat task can set the static socket to null at any time, so this
                    // takes a local copy and treats null as the end of the loop.
                    Socket currentSocket = socket;
                    if (currentSocket == null) {
                        Utils.logPrint('I', "loop exit------");
                        break;
                    }

                    byte[] buffer = new byte[4180];
                    int ret = 0;
                    try {
                        // A failed read leaves ret at 0, so that pass neither processes data nor
                        // ends the loop, and the next pass reads again.
                        ret = currentSocket.getInputStream().read(buffer);
                        Utils.logPrint('I', "spin proxy server received bytes " + ret);
                    } catch (Exception e) {
                        Utils.logPrint('I', "exception receive block " + e.getLocalizedMessage());
                    }

                    if (ret > 0) {
                        Utils.logPrint('I', "processInputReqData" + isProcessStarted);
                        // ISO-8859-1 maps each byte to exactly one char, so the first ret chars
                        // match the ret bytes read.
                        respStr = new String(buffer, "ISO-8859-1");
                        // The string spans the whole 4180-byte buffer, so a 100-byte read leaves
                        // 4080 trailing NULs that this strips. Runs of one to three NULs are kept.
                        String replacedRespStr = respStr.replaceAll("\\x00{4,}", "");
                        Utils.logPrint('I', "resp:::" + replacedRespStr);
                        Utils.logPrint('I', "spin proxy server request socket Data" + socket);
                        Utils.logPrint('I', "spin proxy server connect Tunnel Socket getReceiveBufferSize : " + socket.getReceiveBufferSize());

                        processInputReqData(activity, replacedRespStr, ret);
                    } else if (ret == -1) {
                        Utils.logPrint('I', "ret::-1:");
                        socketConnected = false;
                        removeHBCallBack();
                        socket.close();
                        socket = null;
                        isRead = false;
                        try {
                            // If the sleep throws, the busy flag stays set and the listener is not
                            // told of the disconnect.
                            Thread.sleep(3000);
                            // The busy flag is cleared before the listener runs, so the listener
                            // sees the connector as idle.
                            isProcessStarted = false;
                            mReqListener.onNetworkDisconnect();
                        } catch (Exception e) {
                            Utils.logPrint('E', Utils.stackTraceToString(e));
                        }
                    }
                } catch (NullPointerException e) {
                    // keep reading
                } catch (SocketException ex) {
                    Utils.logPrint('I', "loop running- SocketException-----");
                } catch (Exception e) {
                    // keep reading
                }
            } while (isRead);

            // the socket was cleared while the loop was running
            if (isRead) {
                Utils.logPrint('I', "socket not connected");
                socketConnected = false;
                removeHBCallBack();
                if (socket != null) {
                    socket.close();
                    socket = null;
                }
                try {
                    Thread.sleep(3000);
                    isProcessStarted = false;
                    mReqListener.onNetworkDisconnect();
                } catch (Exception e1) {
                    Utils.logPrint('E', Utils.stackTraceToString(e1));
                }
            }
        } else {
            Utils.logPrint('I', "socket not connected");
            socketConnected = false;
            removeHBCallBack();
            if (socket != null) {
                socket.close();
            }
            socket = null;
            try {
                Thread.sleep(3000);
                isProcessStarted = false;
                mReqListener.onNetworkDisconnect();
            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }
        }
    }

    private void processInputReqData(Activity activity, String respStr, int ret) throws JSONException {
        Utils.logPrint('I', "processInputReqData" + isProcessStarted);
        // While a request is in progress, each incoming chunk gets a "service busy" reply and is
        // not buffered.
        if (!isProcessStarted) {
            // The whole request arrived in one read.
            if (respStr.startsWith("<request>") && respStr.endsWith("</request>" + TERMINAL_END_STRING + TERMINAL_END_STRING)) {
                isProcessStarted = true;
                inputReq = null;
                processRequest(respStr);
            } else if (respStr.startsWith("<request>")) {
                if (inputReq == null) {
                    inputReq = new StringBuilder();
                }
                Utils.logPrint('I', "respos::::" + respStr);
                inputReq.append(respStr);
            } else if (BaseActivity.getPinPadMode()) {
                isProcessStarted = true;
                processJsonReq(activity, respStr.substring(0, ret));
            } else {
                // A continuation chunk is buffered until a chunk ends with the full "</request>"
                // plus two-terminator sequence.
                if (!respStr.endsWith(TERMINAL_END_STRING)) {
                    if (inputReq == null) {
                        inputReq = new StringBuilder();
                    }
                    inputReq.append(respStr);
                } else if (respStr.endsWith("</request>" + TERMINAL_END_STRING + TERMINAL_END_STRING)) {
                    if (inputReq == null) {
                        inputReq = new StringBuilder();
                    }
                    inputReq.append(respStr);
                    isProcessStarted = true;
                    Utils.logPrint('I', "inputReq:::" + inputReq.toString());
                    processRequest(inputReq.toString());

                    inputReq = null;
                }
            }
        } else {
            Utils.logPrint('I', "sendErrorResponse");
            sendErrorResponse(activity, activity.getString(R.string.servicebusy), Utils.getEnStringResource(activity, R.string.servicebusy));
        }
    }

    private void setHandler(Activity activity) {
        try {
            CommonAppPreference preference = new CommonAppPreference(activity);
            // SPIN_PROXY_HB is in seconds and defaults to 30. A value that is not a number throws,
            // and the catch below then leaves no heartbeat scheduled.
            int hbInterval = (Utils.checkStringValue(preference.getString("SPIN_PROXY_HB", ""))) ? Integer.parseInt(preference.getString("SPIN_PROXY_HB", "")) : 30;
            Utils.logPrint('I', "hbInterval::" + hbInterval);

            // The first beat fires after one full interval, for example 30000 ms, then every
            // interval after that.
            hbTimer = exec.scheduleAtFixedRate(new MyTask(), hbInterval * 1000L, hbInterval * 1000L, TimeUnit.MILLISECONDS);
        } catch (NullPointerException en) {
            Utils.logPrint('I', "NullPointerException" + Utils.stackTraceToString(en));
        } catch (Exception e) {
            Utils.logPrint('I', "Exception" + Utils.stackTraceToString(e));
        }
    }

    class MyTask implements Runnable {
        @Override
        public void run() {
            sendHeartBeatMsg();
        }
    }

    private void sendHeartBeatMsg() {

        try {
            // A null socket throws here and is handled like a failed write.
            OutputStream responseWriter = socket.getOutputStream();
            if (BaseActivity.getPinPadMode()) {

                String payloadAsXmlString = "Command:TerminalHeartbeat";
                // Pin pad heartbeats carry no terminator character. The other mode appends one.
                responseWriter.write(payloadAsXmlString.getBytes());
            } else {

                String payloadAsXmlString = "Command:TerminalHeartbeat" + TERMINAL_END_STRING;

                responseWriter.write(payloadAsXmlString.getBytes());
                Utils.logPrint('I', "sendheartbeatmsg :::");
                // Each heartbeat in this mode also wakes the screen if the device is asleep.
                if (Utils.isSleepState(BaseActivity.getmContext().get()))
                    Utils.turnOnScreen(BaseActivity.getmContext().get());
            }
        } catch (NullPointerException e) {
            socketConnected = false;
            Utils.logPrint('I', "send hb. stop alarm");
            removeHBCallBack();
            if (socket != null) {
                socket = null;
            }
            isProcessStarted = false;
            mReqListener.onNetworkDisconnect();

        } catch (SocketException e) {
            socketConnected = false;
            Utils.logPrint('I', "send hb. stop alarm");
            removeHBCallBack();
            if (socket != null) {
                socket = null;
            }
            isProcessStarted = false;
            mReqListener.onNetworkDisconnect();
        } catch (IOException e) {
            socketConnected = false;
            Utils.logPrint('I', "send hb. stop alarm");
            removeHBCallBack();
            if (socket != null) {
                socket = null;
            }
            isProcessStarted = false;
            mReqListener.onNetworkDisconnect();

        }
    }

    private void removeHBCallBack() {
        Utils.logPrint('I', "removeHBCallBack");
        try {
            if (hbTimer != null) {
                // Passing true interrupts a heartbeat that is already running.
                hbTimer.cancel(true);
                Utils.logPrint('I', "hbTimer::cancel");
            }
            timerStarted = false;
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    /**
     * Missing keys default to "" or false. A non-boolean value for a boolean key, or a missing
     * "request" object, throws and ends in onFailure.
     */
    private void processJsonReq(Activity activity, String req) {

        Utils.logPrint('I', "pin pad request receive------------");
        String decryptedReq;
        try {
            decryptedReq = decryptReq(activity, req);
            if (Utils.checkStringValue(decryptedReq)) {
                JSONObject requestObj = new JSONObject(decryptedReq);
                requestObj = requestObj.getJSONObject("request");
                Utils.logPrint('I', "reqObj:::" + requestObj);

                String paymentType = (requestObj.has("PaymentType")) ? requestObj.getString("PaymentType") : "";
                String transType = (requestObj.has("TransType")) ? requestObj.getString("TransType") : "";
                String amount = (requestObj.has("Amount")) ? requestObj.getString("Amount") : "";
                String tipAmount = (requestObj.has("Tip")) ? requestObj.getString("Tip") : "";
                String cashbackAmount = (requestObj.has("CashbackAmount")) ? requestObj.getString("CashbackAmount") : "";
                String param = (requestObj.has("Param")) ? requestObj.getString("Param") : "";
                String frequency = (requestObj.has("Frequency")) ? requestObj.getString("Frequency") : "";
                String customFee = (requestObj.has("CustomFee")) ? requestObj.getString("CustomFee") : "";
                String ref_id = (requestObj.has("RefId")) ? requestObj.getString("RefId") : "";
                String regId = (requestObj.has("RegisterId")) ? requestObj.getString("RegisterId") : "";
                String authKey = (requestObj.has("AuthKey")) ? requestObj.getString("AuthKey") : "";
                String sendReceipt = (requestObj.has("PrintReceipt")) ? requestObj.getString("PrintReceipt") : "";
                String sigCap = (requestObj.has("SigCapture")) ? requestObj.getString("SigCapture") : "";
                String rrn = (requestObj.has("RRN")) ? requestObj.getString("RRN") : "";
                String appCode = (requestObj.has("appCode")) ? requestObj.getString("appCode") : "";
                String traceNo = (requestObj.has("traceNo")) ? requestObj.getString("traceNo") : "";
                String batchNum = (requestObj.has(SpinConstants.batchNum)) ? requestObj.getString(SpinConstants.batchNum) : "";
                boolean isFeeRemoved = (requestObj.has(SpinConstants.feeRemoved)) && requestObj.getBoolean(SpinConstants.feeRemoved);
                boolean isLocalTaxRemoved = (requestObj.has(SpinConstants.local_tax_removed)) && requestObj.getBoolean(SpinConstants.local_tax_removed);
                boolean isStateTaxRemoved = (requestObj.has(SpinConstants.state_tax_removed)) && requestObj.getBoolean(SpinConstants.state_tax_removed);

                // A failure while setting tags is only logged and does not stop the request.
                try {
                    BaseActivity.setTagLabel1((requestObj.has(SpinConstants.tagLabel1)) ? requestObj.getString(SpinConstants.tagLabel1) : "");
                    BaseActivity.setTagLabel2((requestObj.has(SpinConstants.tagLabel2)) ? requestObj.getString(SpinConstants.tagLabel2) : "");
                    BaseActivity.setTagLabel3((requestObj.has(SpinConstants.tagLabel3)) ? requestObj.getString(SpinConstants.tagLabel3) : "");

                    BaseActivity.setTagValue1((requestObj.has(SpinConstants.tagValue1)) ? requestObj.getString(SpinConstants.tagValue1) : "");
                    BaseActivity.setTagValue2((requestObj.has(SpinConstants.tagValue2)) ? requestObj.getString(SpinConstants.tagValue2) : "");
                    BaseActivity.setTagValue3((requestObj.has(SpinConstants.tagValue3)) ? requestObj.getString(SpinConstants.tagValue3) : "");
                } catch (Exception e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                }
                //temp buffer
                spinTempBuffer = new JSONObject();
                spinTempBuffer.put("PaymentType", paymentType);
                spinTempBuffer.put("TransType", transType);
                spinTempBuffer.put("Amount", amount);
                spinTempBuffer.put("Tip", tipAmount);
                spinTempBuffer.put("CashbackAmount", cashbackAmount);
                spinTempBuffer.put("Frequency", frequency);
                spinTempBuffer.put("CustomFee", customFee);
                spinTempBuffer.put("RefId", ref_id);
                spinTempBuffer.put("RegisterId", regId);
                spinTempBuffer.put("AuthKey", authKey);
                spinTempBuffer.put("PrintReceipt", sendReceipt);
                spinTempBuffer.put("SigCapture", sigCap);
                spinTempBuffer.put("Param", param);
                spinTempBuffer.put("RRN", rrn);
                spinTempBuffer.put("appCode", appCode);
                spinTempBuffer.put("traceNo", traceNo);
                spinTempBuffer.put(SpinConstants.batchNum, batchNum);
                spinTempBuffer.put(SpinConstants.feeRemoved, isFeeRemoved);
                spinTempBuffer.put(SpinConstants.local_tax_removed, isLocalTaxRemoved);
                spinTempBuffer.put(SpinConstants.state_tax_removed, isStateTaxRemoved);

                if (spinTempBuffer != null && spinTempBuffer.length() > 0) {
                    // isJsonReq is set before onSuccess so the listener can see which kind of
                    // request is active.
                    isJsonReq = true;
                    mReqListener.onSuccess();
                } else {
                    mReqListener.onFailure();
                }
            } else {
                mReqListener.onFailure();
            }


        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            mReqListener.onFailure();
        }
    }

    /**
     * Unlike processJsonReq, JSON errors here reach the caller. The busy flag is set before the
     * listener is called.
     */
    private void processCmndReq(Activity activity, String req) throws JSONException {
        if (Utils.checkStringValue(req)) {
            String decryptedReq = decryptReq(activity, req);
            JSONObject requestObj = new JSONObject(decryptedReq);
            requestObj = requestObj.getJSONObject("request");

            isProcessStarted = true;
            isJsonReq = true;

            mReqListener.onCmdListener(requestObj);
        }
    }


    /**
     * Returns "" for empty input. An empty or unknown pairingType is treated like ENCRYPT and
     * Base64-decoded.
     */
    private String decryptReq(Activity activity, String req) {
        String decryptedReq = "";
        if (Utils.checkStringValue(req)) {
            CommonAppPreference preference = new CommonAppPreference(activity);
            String encryptType = preference.getString("pairingType", "");
            String serverKey = preference.getString("serverPubKey", "");

            decryptedReq = CryptClass.decryptByPlainMasterKey(activity, req, serverKey, encryptType);
            Utils.logPrint('I', "Pairing type" + encryptType);
            // plain pairing leaves the request as decrypted; other types are Base64-wrapped
            if (encryptType.equalsIgnoreCase("ENCRYPT")) {
                // The decoded bytes are read in the platform default charset, which is UTF-8 on
                // Android.
                decryptedReq = new String(Base64.decode(decryptedReq, Base64.DEFAULT));
            } else if (!encryptType.equalsIgnoreCase("PLAIN")) {
                decryptedReq = new String(Base64.decode(decryptedReq, Base64.DEFAULT));
            }
            Utils.logPrint('I', "decryptedReq:::--------------2" + decryptedReq);
        }
        return decryptedReq;
    }

}
