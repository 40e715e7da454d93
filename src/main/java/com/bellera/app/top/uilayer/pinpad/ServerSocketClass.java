/*
 * Runs a TCP listener that accepts one connection at a time for pairing and command exchange, plus
 * an HTTP GET client for transactions. startListening must run first to open the shared static
 * server socket. run then accepts a connection on a background task, polls it for data, and passes
 * either a decrypted command or parsed pairing responses to a listener. The accepted socket is
 * also static, so sendResp and sendInterimResp write replies on whichever connection run accepted
 * last. processTxn does not use the sockets, and every listener callback fires on a background
 * thread rather than the UI thread.
 */
package com.bellera.app.top.uilayer.pinpad;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.bellera.app.top.R;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Utils;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class ServerSocketClass {

    /**
     * Shared by all instances: startListening creates it, run accepts on it, and closeServerSocket
     * closes it without clearing the reference, which startListening detects through isClosed.
     */
    public static ServerSocket ss;
    /**
     * Holds the connection most recently accepted by run; the pairing path leaves it open so
     * sendResp and sendInterimResp can reply on it, while the command path closes it after
     * acknowledging.
     */
    public static Socket s;
    onCmndListener onCmndListener;
    onTxnListener onTxnListener;
    onPairingReceiver onPairingReceiver;
    onDataReceiver onDataReceiver;
    boolean restartPair = false;
    /**
     * Bounds the read loop in run: passes are counted from 0 through this value inclusive, so up
     * to 31 reads, each followed by a one-second sleep.
     */
    int SOCKET_TIMEOUT = 30;
    /**
     * Keeps the text of the latest read so the check after the loop can tell whether anything
     * arrived.
     */
    String receivedData = "";
    public static final String connectException = "ConnectException";

    /**
     * Each constructor stores only its own listener and the others stay null, so the instance must
     * match its use: run with isCmnd true calls onCmndListener, run with isCmnd false calls
     * onPairingReceiver, and processTxn calls onTxnListener.
     */
    public ServerSocketClass(onCmndListener listener){
        this.onCmndListener = listener;
    }
    public ServerSocketClass(onDataReceiver listener){
        this.onDataReceiver = listener;
    }

    public ServerSocketClass(onPairingReceiver listener){
        this.onPairingReceiver = listener;
    }
    public ServerSocketClass(onTxnListener listener){
        this.onTxnListener = listener;
    }

    public ServerSocketClass(boolean restart, onPairingReceiver listener){
        this.onPairingReceiver = listener;
        restartPair = false;
    }

    /**
     * Opens a server socket only when none exists or the existing one is closed; an open socket is
     * kept and the port argument is then ignored. Failures are logged rather than thrown, so
     * callers learn of them only when run finds ss null.
     */
    public static void startListening(final int port) {
        try {
            if (ss == null) {
                Utils.logPrint('I', "start listening");
                ss = new ServerSocket(port);
                ss.setReuseAddress(true);
            } else if (ss != null && ss.isClosed()) {
                Utils.logPrint('I', "open and start listening");
                ss = new ServerSocket(port);
                ss.setReuseAddress(true);
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            try {
                // If the failure came after ss was assigned, closing it marks it closed so a later
                // call creates a new one.
                if (ss != null)
                    ss.close();
            } catch (Exception e1) {
                Utils.logPrint('E', Utils.stackTraceToString(e1));
            }
        }
    }


    public void run(final Context context, final Activity activity, final int portNo, final boolean isCmnd, String paringType) {
        AsyncTask.execute(new Runnable() {

            @Override

            public void run() {

                try {
                    // When no server socket was ever created this block is skipped, and with
                    // receivedData still empty the check after it reports failure.
                    if (ss != null) {
                        Utils.logPrint('I', "ss Socket:= " + ss);
                        // Accept waits at most 40 seconds; expiry raises SocketTimeoutException,
                        // which is reported through the socket_timeout message.
                        ss.setSoTimeout(1000 * 40);
                        Utils.logPrint('I', "ready to accept");

                        s = ss.accept();
                        s.setKeepAlive(true);
                        s.setReuseAddress(true);
                        int socketCount = 0;
                        while (socketCount <= SOCKET_TIMEOUT) {

                            byte[] data = new byte[2048];
                            // The whole 2048-byte buffer is decoded regardless of how many bytes
                            // arrived, so unfilled slots become NUL characters, which trim removes
                            // with surrounding whitespace. The replace drops U+FFFD characters
                            // produced by bytes not valid in the default charset. A message longer
                            // than 2048 bytes arrives split across passes.
                            s.getInputStream().read(data);
                            receivedData = new String(data);
                            receivedData = receivedData.replace("\uFFFD", "").trim();
                            if (Utils.checkStringValue(receivedData)) {
                                if (isCmnd) {
                                    Utils.logPrint('I', "decryptedReq:::-------" + receivedData);
                                    if (Utils.checkStringValue(receivedData)) {
                                        CommonAppPreference appPreferences = new CommonAppPreference(context);
                                        String paringType = appPreferences.getString("pairingType", "");
                                        Utils.logPrint('I', "paringType:::-------" + paringType);
                                        // Decryption uses the stored server public key and the
                                        // pairing type from preferences. For any type other than
                                        // PLAIN, the decrypted text is then Base64-decoded into
                                        // the final command string.
                                        String decryptedReq = CryptClass.decryptByPlainMasterKey(activity, receivedData, appPreferences.getString("serverPubKey", ""), paringType);
                                        if (!paringType.equalsIgnoreCase("PLAIN")) {
                                            decryptedReq = paringType.equalsIgnoreCase("ENCRYPT") ? new String(Base64.decode(decryptedReq, Base64.DEFAULT)) : new String(Base64.decode(decryptedReq, Base64.DEFAULT));
                                        }
                                        Utils.logPrint('I', "decryptedReq:::" + decryptedReq);
                                        // The acknowledgement is written before the callback, and
                                        // the socket is closed right after, so each call to run
                                        // serves exactly one command.
                                        s.getOutputStream().write("Command Received.".getBytes());
                                        onCmndListener.onSuccess(decryptedReq);
                                    } else {
                                        onCmndListener.onFailure(context.getResources().getString(R.string.no_data));
                                    }
                                    s.close();
                                    return;
                                } else {
                                    Utils.logPrint('I', "str Master response received=--------- " + receivedData);
                                    // Data without a #Resp marker triggers no callback, and the
                                    // loop keeps reading.
                                    if (receivedData.contains("#Resp")) {
                                        String[] respData = receivedData.split("#Resp");
                                        // Index 0 holds whatever precedes the first marker and is
                                        // skipped. For example, "#RespInterimResp=42#ETX" splits
                                        // into "" and "InterimResp=42#ETX", and the interim
                                        // callback receives "42#ETX" because the terminator is not
                                        // stripped. Interim segments do not end the loop, so a
                                        // final segment in the same read is still handled.
                                        for (int i = 1; i < respData.length; i++) {
                                            Utils.logPrint('E', "respData[i]:" + respData[i]);
                                            if (respData[i].contains("InterimResp=")) {
                                                // 12 is the length of "InterimResp="
                                                onPairingReceiver.onInterimResp(respData[i].substring(respData[i].indexOf("InterimResp=") + 12));
                                            } else {
                                                // The first segment that is not an interim response
                                                // settles pairing. A status of Success, in any
                                                // letter case, calls onSuccess; anything else,
                                                // including text that is not JSON, calls onFailure.
                                                // Either way the task returns and the socket stays
                                                // open for later replies.
                                                try {
                                                    if (respData[i] != null) {
                                                        JSONObject object1 = new JSONObject(respData[i]);
                                                        String response = object1.optString("status");
                                                        if (Utils.checkStringValue(response) && response.equalsIgnoreCase("Success")) {
                                                            Utils.logPrint('E', "object1:" + response);
                                                            Utils.logPrint('I', "Pairing is successful-----" + receivedData);
                                                            onPairingReceiver.onSuccess(respData[i]);
                                                            return;
                                                        } else {
                                                            Utils.logPrint('I', "Pairing is else failure-----" + receivedData);
                                                            onPairingReceiver.onFailure(respData[i]);
                                                            return;
                                                        }
                                                    } else {
                                                        Utils.logPrint('I', "Pairing is else failure-----" + receivedData);
                                                        onPairingReceiver.onFailure(respData[i]);
                                                        return;
                                                    }
                                                } catch (Exception exception) {
                                                    exception.printStackTrace();
                                                    Utils.logPrint('I', "Pairing is else failure-----" + receivedData);
                                                    onPairingReceiver.onFailure(respData[i]);
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Counting happens after every pass, whether or not data arrived, so
                            // the limit bounds total passes, not empty ones.
                            socketCount++;
                            Thread.sleep(1000 * 1);
                        }
                    }
                    // Reached when the loop runs out or ss was null. Failure is reported only when
                    // the last read was empty; if it held text that produced no callback, the task
                    // ends without one.
                    if (!Utils.checkStringValue(receivedData)) {
                        if (isCmnd) {
                            onCmndListener.onFailure(context.getResources().getString(R.string.no_data));
                        } else {
                            onPairingReceiver.onFailure(context.getResources().getString(R.string.time_out_msg));
                        }
                    }
                } catch (SocketTimeoutException e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                    if (isCmnd) {
                        onCmndListener.onFailure(context.getResources().getString(R.string.socket_timeout));
                    } else {
                        onPairingReceiver.onFailure(context.getResources().getString(R.string.socket_timeout));

                    }
                } catch (IOException e) {
                    // Any other I/O error, such as a reset connection during a read, maps to the
                    // connect_exception message and closes the accepted socket.
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                    if (isCmnd) {
                        onCmndListener.onFailure(context.getResources().getString(R.string.connect_exception));
                    } else {
                        onPairingReceiver.onFailure(context.getResources().getString(R.string.connect_exception));
                    }
                    try {
                        if (s != null && s.isConnected())
                            s.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                } catch (InterruptedException e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                    if (isCmnd) {
                        onCmndListener.onFailure(context.getResources().getString(R.string.connect_exception));
                    } else {
                        onPairingReceiver.onFailure(context.getResources().getString(R.string.connect_exception));
                    }
                    try {
                        if (s != null && s.isConnected())
                            s.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }

        });
    }

    /**
     * Sends one GET request on a new thread and reports the body or an error message to
     * onTxnListener. The payload travels URL-encoded in the query string rather than in a request
     * body.
     */
    public void processTxn(Context context, String body, String urlPoint) {
        new Thread(() -> {
            CommonAppPreference appPreferences = new CommonAppPreference(context);
            HttpURLConnection urlConnection = null;
            String ipAddr = "";
            // Print commands go to the address stored as masterIpAddr; every other endpoint goes
            // to pinPadIpAddress.
            if (urlPoint.equalsIgnoreCase("PrintCommand=")) {
                ipAddr = appPreferences.getString("masterIpAddr", "");
            } else {
                ipAddr = appPreferences.getString("pinPadIpAddress", "");

            }
            Utils.logPrint('I', "ipAddr:::" + ipAddr);
            if (Utils.checkStringValue(ipAddr)) {
                try {

                    String urlReq = "http://" + ipAddr + ":9001/?" + urlPoint + URLEncoder.encode(body, "UTF-8");
                    Utils.logPrint('I', "urlReq:::" + urlReq);
                    URL urlToRequest = new URL(urlReq);
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(urlToRequest.openConnection());
                    urlConnection.setRequestMethod("GET");
                    // Connecting may take up to 10 seconds and each read up to 60, so a slow peer
                    // can hold this thread for over a minute.
                    urlConnection.setConnectTimeout(10000);
                    urlConnection.setReadTimeout(60000);

                    urlConnection.connect();

                    int statusCode = urlConnection.getResponseCode();
                    Utils.logPrint('I', "status:::" + statusCode);
                    // Any status other than 200, including other 2xx codes, is reported as "status
                    // error::" plus the code, for example "status error::500", without reading the
                    // body.
                    if (statusCode != HttpURLConnection.HTTP_OK) {
                        onTxnListener.onFailure("status error::" + statusCode);
                    } else {
                        InputStream inStr = urlConnection.getInputStream();
                        // Reads one char at a time with the platform default charset until end of
                        // stream, then passes the whole body to onSuccess.
                        InputStreamReader inputStreamReader = new InputStreamReader(inStr);
                        StringBuffer stringBuffer = new StringBuffer();
                        int c = inputStreamReader.read();
                        while (c != -1) {
                            stringBuffer.append((char) c);
                            c = inputStreamReader.read();
                        }
                        onTxnListener.onSuccess(stringBuffer.toString());
                    }

                } catch (FileNotFoundException e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                    onTxnListener.onFailure(context.getResources().getString(R.string.file_not_found));
                } catch (ConnectException | NoRouteToHostException e) {
                    // These specific catches must precede the general Exception. A refused or
                    // unreachable host shares the connect_exception message with every other
                    // unexpected error.
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                    onTxnListener.onFailure(context.getResources().getString(R.string.connect_exception));

                } catch (Exception e) {
                    Utils.logPrint('E', Utils.stackTraceToString(e));
                    onTxnListener.onFailure(context.getResources().getString(R.string.connect_exception));
                } finally {
                    // The finally block runs after every outcome inside the try and releases the
                    // connection.
                    if (urlConnection != null)
                        urlConnection.disconnect();
                }
            } else {
                // An empty stored address fails at once without any network call.
                onTxnListener.onFailure(context.getString(R.string.ipaddreq));
            }

        }).start();
    }

    /**
     * Closes the accepted connection but leaves s set. isConnected still returns true for a closed
     * socket, so a later sendResp attempts the write, which throws and is only logged.
     */
    public static void closeSocket() {
        Utils.logPrint('I', "closeSocketserver::::");
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }
        }
    }

    /**
     * Closing without clearing ss makes isClosed true, which is what lets startListening open a
     * fresh socket.
     */
    public static void closeServerSocket() {
        Utils.logPrint('I', "closeServerSocket::::");
        if (ss != null) {
            try {
                ss.close();
            } catch (IOException e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }
        }
    }

    /**
     * Frames the payload in the same shape run parses on the receiving side, so "7" is sent as
     * "#RespInterimResp=7#ETX". Without a connection the payload is only logged, and write errors
     * are logged rather than thrown.
     */
    public static void sendInterimResp(String respParam) {
        try {
            if (s != null && s.isConnected()) {
                Utils.logPrint('I', "respParamObj:::" + respParam);
                s.getOutputStream().write(("#RespInterimResp=" + respParam + "#ETX").getBytes());
            }else {
                Utils.logPrint('I', "sendInterimResp  respParamObj------:::" + respParam);
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    /**
     * Sends a final reply framed as "#Resp" plus payload plus "#ETX", encoded with the default
     * charset. Callers get no signal whether the write happened.
     */
    public static void sendResp(String respParamObj) {
        try {
            if (s != null && s.isConnected()) {

                Utils.logPrint('I', "respObj:::" + respParamObj);
                s.getOutputStream().write(("#Resp" + respParamObj + "#ETX").getBytes());
            } else {
                Utils.logPrint('I', "socket not connected respObj:::" + respParamObj);
            }
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    /**
     * onInterimResp can fire several times, once per interim segment, before one final onSuccess
     * or onFailure; onSuccess receives the raw JSON segment, not a decrypted value.
     */
    public interface onPairingReceiver {
        void onSuccess(String decryptData);
        void onFailure(String message);
        void onInterimResp(String resp);
    }
    public interface onCmndListener {
        void onSuccess(String decryptData);
        void onFailure(String message);
    }
    public interface onDataReceiver {
        void onSuccess(String decryptData);
        void onFailure(String message);
    }
    public interface onTxnListener {
        void onSuccess(String decryptData);
        void onFailure(String message);
    }
}
