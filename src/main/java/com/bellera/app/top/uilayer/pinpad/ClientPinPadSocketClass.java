/*
 * Runs a TCP client for a PIN pad on port 9001. Pairing, payment requests and status checks each
 * open a new connection on a worker thread, send the request, read replies split on "#Resp"
 * markers, and report through listener callbacks on that worker thread. All instances share one
 * static socket and static run flags, so the static helpers that reply or close act on whichever
 * request connected last. processTxn and processPinpadStatusTxn must first pass tryStartTxn, which
 * refuses a new request while isTxnStarted is set. Reply segments are decrypted through CryptClass
 * using the stored pairing type and server public key, then parsed as JSON to choose the outcome.
 */
package com.bellera.app.top.uilayer.pinpad;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.bellera.app.top.R;
import com.bellera.app.top.device.screenTimeOut.ScreenTimeOut;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.spin.SpinConstants;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Utils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance holds only the listener its constructor was given. The socket and the flags are
 * static, so every instance and the static helpers share a single connection and a single
 * in-progress state.
 */
public class ClientPinPadSocketClass
{
    /**
     * Set only by the pairing-receiver constructor. processPairing calls it without a null check,
     * so an instance used for pairing has to be built with that constructor.
     */
    onPairingReceiver onPairingReceiver;
    onParamListener onParamListener;
    onDataListener onDataListener;
    /**
     * Each request method replaces this socket and closeSocket sets it to null. The polling loops
     * copy it into a local on every pass and stop when they find null, which is how a close from
     * another thread ends them.
     */
    static volatile Socket socketPinPad;
    /**
     * Collects pairing reads until a complete frame arrives. It is set to null after each frame is
     * split and rebuilt on the next read.
     */
    StringBuilder responseStr;
    /**
     * Counts seconds. Pairing uses it as the connect timeout (30 * 1000 ms) and as the read-loop
     * bound. The loop runs i from 0 to 30 inclusive, which gives up to 31 reads.
     */
    int CLIENT_SOCKET_TIMEOUT = 30;
    /**
     * runLoop keeps the processTxn polling loop going and runStatusLoop keeps the status-check
     * loop going. Both are cleared on those methods' end paths and by closeSocket, so another
     * thread can stop either loop at its next condition check.
     */
    static volatile boolean runLoop, runStatusLoop;
    /**
     * Single in-progress guard shared by processTxn and processPinpadStatusTxn. It is set through
     * tryStartTxn and cleared on their end paths and by closeSocket.
     */
    static volatile boolean isTxnStarted;


    /**
     * Leaves every listener field null. This suits processTxn and processPinpadStatusTxn, which
     * take their listener as a parameter.
     */
    public ClientPinPadSocketClass()
    {

    }

    public ClientPinPadSocketClass(onPairingReceiver pairingReceiver)
    {
        this.onPairingReceiver = pairingReceiver;
    }


    public ClientPinPadSocketClass(onParamListener onParamListener)
    {
        this.onParamListener = onParamListener;
    }

    /**
     * The stored listener is not what processTxn reports to: that method uses its own
     * onDataListener parameter, which shadows this field inside it.
     */
    public ClientPinPadSocketClass(onDataListener dataListener)
    {
        this.onDataListener = dataListener;
    }

    /**
     * Being static and synchronized makes the check and the set one atomic step across all
     * instances. If two threads call it at once, the first gets true and sets the flag, and the
     * second gets false and is told a transaction is in progress.
     */
    private static synchronized boolean tryStartTxn()
    {
        if (isTxnStarted)
            return false;
        isTxnStarted = true;
        return true;
    }


    /**
     * Returns at once and does the work on a new thread, so every onPairingReceiver callback runs
     * on that thread. Interim replies can arrive several times before the final success or
     * failure. This method does not check isTxnStarted.
     */
    public void processPairing(String ipAddr, String inputData)
    {
        Thread thread = new Thread(() ->
        {
            try
            {
                // Overwrites the shared socket, so closeSocket, sendInterimResp and sendResp
                // called afterwards act on this pairing connection.
                socketPinPad = new Socket();

                Utils.logPrint('I', "ipAddr:::." + ipAddr);
                InetSocketAddress serverAddress = new InetSocketAddress(ipAddr, 9001);
                // If a read waits 30000 ms with no data, it throws SocketTimeoutException. That is
                // an IOException, so the receiver gets "Unknown exception" rather than the timeout
                // message.
                socketPinPad.setSoTimeout(30000);
                socketPinPad.setKeepAlive(true);
                socketPinPad.setReuseAddress(true);
                // A refused connection throws ConnectException and reports "Connect exception". A
                // connect that takes longer than 30 s throws SocketTimeoutException instead, which
                // lands in the IOException handler.
                socketPinPad.connect(serverAddress, CLIENT_SOCKET_TIMEOUT * 1000);

                if (socketPinPad.isConnected())
                {

                    Utils.logPrint('I', "PINPAD:::socketPinPad connected....");

                    Utils.logPrint('I', "inputData...." + inputData);
                    // Sends the payload with the same "#RespInterimResp=" framing that
                    // sendInterimResp uses.
                    socketPinPad.getOutputStream().write(("#RespInterimResp=" + inputData).getBytes());
                    Utils.logPrint('I', "after write....");

                    responseStr = new StringBuilder();

                    for (int i = 0; i <= CLIENT_SOCKET_TIMEOUT; i++)
                    {
                        Utils.logPrint('I', "inside while...." + i);

                        String str;
                        byte[] targetArray = new byte[2048];
                        // The return value of read is ignored and the buffer is new on every pass,
                        // so bytes that are not filled stay zero. At end of stream nothing is
                        // filled, the text becomes empty, and the loop just keeps going until its
                        // 31 passes run out.
                        socketPinPad.getInputStream().read(targetArray);
                        // Strip NUL padding and replacement characters from the raw buffer
                        str = new String(targetArray, "ISO-8859-1").replaceAll("\\x00{4,}", "").replace("\ufffd", "").trim();
                        // Needed because responseStr is set to null after each complete frame
                        // while the loop may still be waiting for the final segment.
                        if (responseStr == null)
                            responseStr = new StringBuilder();
                        responseStr.append(str);
                        Utils.logPrint('I', "str = " + str);
                        Utils.logPrint('I', "responseStr = " + responseStr);

                        // A frame counts as complete only once the accumulated text contains
                        // "#Resp" and ends with "#ETX", so partial reads keep appending. For
                        // example, reads "#RespInterimResp=A" then "#RespOK#ETX" complete on the
                        // second pass.
                        if (Utils.checkStringValue(responseStr.toString()) && responseStr.toString().contains("#Resp") && responseStr.toString().endsWith("#ETX"))
                        {
                            // Element 0 is whatever came before the first marker; it is empty when
                            // the frame starts with "#Resp", so the loop below starts at 1. The
                            // example frame splits into "", "InterimResp=A" and "OK#ETX".
                            String[] arraySegment = responseStr.toString().split("#Resp");

                            responseStr = null;

                            for (int j = 1; j < arraySegment.length; j++)
                            {
                                // The first segment without "InterimResp=" is taken as the final
                                // result, and the return skips the timeout failure. Interim
                                // segments drop the 12 characters of "InterimResp=". The example
                                // gives onInterimResp("A") and then onSuccess("OK#ETX"), with the
                                // "#ETX" left on.
                                if (!arraySegment[j].contains("InterimResp="))
                                {
                                    onPairingReceiver.onSuccess(arraySegment[j]);
                                    return;
                                } else
                                    onPairingReceiver.onInterimResp(arraySegment[j].substring(arraySegment[j].indexOf("InterimResp=") + 12));
                            }
                        }

                        // One-second pause between reads. With the 30 s read timeout, a single
                        // pass can take much longer than a second.
                        Thread.sleep(1000);
                    }
                }

                // Reached when all passes end without a final segment, or when the socket reports
                // not connected.
                onPairingReceiver.onFailure("Response receive timeout");

            } catch (ConnectException connectException)
            {
                // ConnectException is a subclass of IOException, so its handler has to come first
                // to report the separate message.
                Utils.logPrint('E', Utils.stackTraceToString(connectException));
                onPairingReceiver.onFailure("Connect exception");

            } catch (IOException ioException)
            {
                Utils.logPrint('E', Utils.stackTraceToString(ioException));
                onPairingReceiver.onFailure("Unknown exception");

            } catch (InterruptedException e)
            {
                // Raised if the worker is interrupted during the one-second sleep.
                Utils.logPrint('E', Utils.stackTraceToString(e));
                onPairingReceiver.onFailure("Unknown exception");

            } catch (Exception e)
            {
                // Also catches runtime exceptions thrown by the receiver's own callbacks. For
                // example, if onSuccess throws, onFailure("Unknown exception") is then called as
                // well.
                Utils.logPrint('E', Utils.stackTraceToString(e));
                onPairingReceiver.onFailure("Unknown exception");
            }

        });

        thread.start();
    }


    /**
     * Refuses to start while isTxnStarted is set, and reports txninprogress synchronously on the
     * caller's thread. Otherwise it returns at once and all callbacks run on the new worker
     * thread. The mContext passed in has to be an Activity because the decrypt calls cast it.
     */
    public void processTxn(String ipAddr, String inputData, Context mContext, onDataListener onDataListener)
    {

        Utils.logPrint('I', "isTxnStarted:::" + isTxnStarted);

        if (tryStartTxn())
        {
            // Built on the caller's thread before the worker starts. The worker reads the pairing
            // type and server public key from it for every segment it decrypts.
            CommonAppPreference commonAppPreference = new CommonAppPreference(mContext);
            Thread thread = new Thread(() ->
            {
                try
                {
                    isTxnStarted = true;
                    runLoop = true;

                    Utils.logPrint('I', "inputData:::" + inputData);
                    Utils.logPrint('I', "ipAddr:::" + ipAddr);

                    // DEFAULT_RESP_TIMEOUT is in milliseconds here. The loop bound divides the sum
                    // by 1000, so it is in passes of about a second each. For example, a screen
                    // timer of 90000 ms gives a bound of 120, allowing up to 121 passes.
                    int DEFAULT_RESP_TIMEOUT = 30000, index = 0;
                    String respStr = "";
                    // isRespReceived turns true once any non-empty read has been handled.
                    // isErrorOcuured marks that a final outcome was already reported, which keeps
                    // later decrypt failures or end of stream from reporting again.
                    boolean isRespReceived = false, isErrorOcuured = false;

                    socketPinPad = null;
                    socketPinPad = new Socket();

                    InetSocketAddress serverAddress = new InetSocketAddress(ipAddr, 9001);
                    socketPinPad.setSoTimeout(30000);
                    socketPinPad.setKeepAlive(true);
                    socketPinPad.setReuseAddress(true);
                    // Connect timeout is 15 s. Any failure goes to the outer handler and reports
                    // unabletoconnectpinpad.
                    socketPinPad.connect(serverAddress, 15000);

                    if (socketPinPad.isConnected())
                    {
                        Thread.sleep(50);

                        Utils.logPrint('I', "PINPAD:::socketPinPad connected....");
                        // Written as-is with no "#Resp" prefix, unlike the pairing request. The
                        // same bytes are sent again later if an empty reply arrives before any
                        // real one.
                        socketPinPad.getOutputStream().write(inputData.getBytes());

                        Utils.logPrint('I', "output buffer..." + socketPinPad.getSendBufferSize());

                        Utils.logPrint('E', "UICmd sending");
                        // Fires before any reply. The listener's onInterimResp therefore receives
                        // this literal command string as well as the display messages decoded
                        // below.
                        onDataListener.onInterimResp("UICmdShowInfo");

                        while (runLoop && index <= (DEFAULT_RESP_TIMEOUT + ScreenTimeOut.CARD_SCREEN_TIMER_IN_MS) / 1000)
                        {
                            Utils.logPrint('I', "runLoop::::" + runLoop);

                            // Every 60 iterations, give up if nothing has been received yet
                            if (index != 0 && index % 60 == 0)
                            {
                                Utils.logPrint('I', "respReceived::::" + isRespReceived);

                                // Once any data has arrived, this check passes at every later
                                // multiple of 60, so only the loop bound or a final outcome ends a
                                // slow transaction.
                                if (!isRespReceived)
                                {
                                    Utils.logPrint('I', "Sri time out");

                                    isTxnStarted = false;
                                    runLoop = false;
                                    onDataListener.onFailure(mContext.getString(R.string.unabletoprocessreq));

                                    break;
                                }
                            }

                            // The local copy keeps a concurrent closeSocket, which nulls the
                            // field, from causing a null dereference between the check and the
                            // reads.
                            Socket socket = socketPinPad;
                            if (socket != null)
                            {
                                String str;
                                // The buffer is sized to the bytes already available. When none
                                // are, the array is empty and read returns 0 at once without
                                // blocking, so each pass is a non-blocking poll followed by the
                                // one-second sleep.
                                byte[] targetArray = new byte[socket.getInputStream().available()];
                                Utils.logPrint('I', "targetArray length" + (targetArray.length));
                                int bytesRead = socket.getInputStream().read(targetArray);

                                Utils.logPrint('I', "targetArray length-----" + bytesRead);

                                if (bytesRead > 0)
                                {
                                    // Decoded with the default charset. Each poll is parsed on its
                                    // own and nothing carries over to the next pass, so a frame
                                    // split across two polls is handled as two separate pieces.
                                    str = new String(targetArray).replace("\ufffd", "").trim();
                                    // Holds only the most recent read and is used just for the log
                                    // line after the loop.
                                    respStr = str;

                                    Utils.logPrint('I', "Sri length= " + str.length() + " server key = " + str);

                                    if (Utils.checkStringValue(str))
                                    {

                                        if (str.contains("#Resp"))
                                        {
                                            String[] arraySegment = str.split("#Resp");
                                            // A final response stops processing of the remaining segments
                                            for (int i = 1; i < arraySegment.length; i++)
                                            {
                                                // Interim segments drop the 12 characters of
                                                // "InterimResp=" and, unlike in pairing, are
                                                // decrypted and parsed before being forwarded.
                                                if (arraySegment[i].contains("InterimResp="))
                                                {
                                                    String resp = arraySegment[i].substring(arraySegment[i].indexOf("InterimResp=") + 12);

                                                    if (!Utils.checkStringValue(resp))
                                                        continue;

                                                    String pairType = commonAppPreference.getString("pairingType", "");
                                                    // The context cast throws ClassCastException for a
                                                    // non-Activity context. That is a RuntimeException,
                                                    // so the outer handler reports
                                                    // unabletoconnectpinpad. Missing preferences are
                                                    // passed as empty strings.
                                                    String encryptJpsRspMsg = CryptClass.decryptByPlainMasterKey((Activity) mContext, resp, commonAppPreference.getString("serverPubKey", ""), pairType);

                                                    // Only the PLAIN pairing type uses the decrypted
                                                    // text directly. Both other branches Base64-decode
                                                    // it. A decode failure throws
                                                    // IllegalArgumentException outside the JSON try, so
                                                    // it reaches the outer handler.
                                                    if (pairType.equalsIgnoreCase("PLAIN"))
                                                        resp = encryptJpsRspMsg;
                                                    else {
                                                        if (pairType.equalsIgnoreCase("ENCRYPT"))
                                                            resp = new String(Base64.decode(encryptJpsRspMsg, Base64.DEFAULT));
                                                        else
                                                            resp = new String(Base64.decode(encryptJpsRspMsg, Base64.DEFAULT));
                                                    }

                                                    try
                                                    {
                                                        JSONObject jsonObject = new JSONObject(resp);
                                                        // Interim JSON without an "InterimResp" object is
                                                        // skipped silently. A value that is not an object
                                                        // makes getJSONObject throw JSONException, which
                                                        // also just skips the segment.
                                                        if (!jsonObject.has("InterimResp"))
                                                            continue;

                                                        Utils.logPrint('I', "Sri onInterimResp received.");
                                                        JSONObject rspObj = jsonObject.getJSONObject("InterimResp");
                                                        Utils.logPrint('I', "interimResp master:::" + rspObj);

                                                        // A missing DisplayMsg stays empty, and the empty
                                                        // string is still forwarded to onInterimResp below.
                                                        String displayMsg = "";
                                                        if (rspObj.has("DisplayMsg")) {
                                                            displayMsg = rspObj.getString("DisplayMsg");
                                                        }

                                                        // A display message containing "Transaction aborted
                                                        // Cash" ends the transaction. Before that, the
                                                        // CashTxnData fields are copied into BaseActivity's
                                                        // static setters so other screens can read them.
                                                        if (Utils.checkStringValue(displayMsg) && displayMsg.contains("Transaction aborted Cash")) {
                                                            // Without a CashTxnData object none of the
                                                            // BaseActivity values are touched, so whatever they
                                                            // held before stays in place; the flags are still
                                                            // cleared and the message still forwarded.
                                                            if (jsonObject.has("CashTxnData")) {
                                                                JSONObject cashTxnData = jsonObject.getJSONObject("CashTxnData");

                                                                String tipAmount = "";
                                                                if (cashTxnData.has("tip")) {
                                                                    tipAmount = cashTxnData.getString("tip");
                                                                }
                                                                // Every field below follows the same rule: a missing
                                                                // key stores "" rather than leaving the previous
                                                                // value.
                                                                BaseActivity.setTipAmount(tipAmount);
                                                                String tipFee = "";
                                                                if (cashTxnData.has("tipFee")) {
                                                                    tipFee = cashTxnData.getString("tipFee");
                                                                }
                                                                BaseActivity.setTipFee(tipFee);
                                                                String actualAmount = "";
                                                                if (cashTxnData.has("actualAmount")) {
                                                                    actualAmount = cashTxnData.getString("actualAmount");
                                                                }
                                                                BaseActivity.setActualAmount(actualAmount);
                                                                String fee = "";
                                                                if (cashTxnData.has("fee")) {
                                                                    fee = cashTxnData.getString("fee");
                                                                }
                                                                BaseActivity.setFeeAmount(fee);
                                                                String baseFee = "";
                                                                if (cashTxnData.has("baseFee")) {
                                                                    baseFee = cashTxnData.getString("baseFee");
                                                                }
                                                                BaseActivity.setBaseFee(baseFee);
                                                                String summedAmount = "";
                                                                if (cashTxnData.has("summedAmount")) {
                                                                    summedAmount = cashTxnData.getString("summedAmount");
                                                                }
                                                                BaseActivity.setSummedAmount(summedAmount);
                                                                String feeLabel = "";
                                                                if (cashTxnData.has("feeLabel")) {
                                                                    feeLabel = cashTxnData.getString("feeLabel");
                                                                }
                                                                BaseActivity.setCustomFeeLabel(feeLabel);
                                                                String lTax = "";
                                                                if (cashTxnData.has("lTax")) {
                                                                    lTax = cashTxnData.getString("lTax");
                                                                }
                                                                BaseActivity.setLocalTax(lTax);
                                                                String lTaxCash = "";
                                                                if (cashTxnData.has("lTaxCash")) {
                                                                    lTaxCash = cashTxnData.getString("lTaxCash");
                                                                }
                                                                BaseActivity.setLocalTaxForCash(lTaxCash);
                                                                String sTaxCash = "";
                                                                if (cashTxnData.has("sTaxCash")) {
                                                                    sTaxCash = cashTxnData.getString("sTaxCash");
                                                                }
                                                                BaseActivity.setStateTaxForCash(sTaxCash);
                                                                String lTaxLabel = "";
                                                                if (cashTxnData.has("lTaxLabel")) {
                                                                    lTaxLabel = cashTxnData.getString("lTaxLabel");
                                                                }
                                                                BaseActivity.setLocalTaxLabel(lTaxLabel);
                                                                String lTaxFee = "";
                                                                if (cashTxnData.has("lTaxFee")) {
                                                                    lTaxFee = cashTxnData.getString("lTaxFee");
                                                                }
                                                                BaseActivity.setLocalTaxFee(lTaxFee);
                                                                String sTax = "";
                                                                if (cashTxnData.has("sTax")) {
                                                                    sTax = cashTxnData.getString("sTax");
                                                                }
                                                                BaseActivity.setStateTax(sTax);
                                                                String sTaxLabel = "";
                                                                if (cashTxnData.has("sTaxLabel")) {
                                                                    sTaxLabel = cashTxnData.getString("sTaxLabel");
                                                                }
                                                                BaseActivity.setStateTaxLabel(sTaxLabel);
                                                                String sTaxFee = "";
                                                                if (cashTxnData.has("sTaxFee")) {
                                                                    sTaxFee = cashTxnData.getString("sTaxFee");
                                                                }
                                                                BaseActivity.setStateTaxFee(sTaxFee);
                                                                String cashSavingMsg = "";
                                                                if (cashTxnData.has("cashSavingMsg")) {
                                                                    cashSavingMsg = cashTxnData.getString("cashSavingMsg");
                                                                }
                                                                BaseActivity.setPrintSaveMsg(cashSavingMsg);
                                                                String cashMessageCredit = "";
                                                                if (cashTxnData.has("cashMessageCredit")) {
                                                                    cashMessageCredit = cashTxnData.getString("cashMessageCredit");
                                                                }
                                                                BaseActivity.setCustomCreditMessage(cashMessageCredit);
                                                                String navigationFrom = "";
                                                                if (cashTxnData.has("navigationFrom")) {
                                                                    navigationFrom = cashTxnData.getString("navigationFrom");
                                                                }
                                                                BaseActivity.setNavigationFrom(navigationFrom);

                                                                String tagValue1 = "";
                                                                // These six keys come from SpinConstants rather than
                                                                // string literals, so renaming a constant changes
                                                                // which JSON field is read.
                                                                if (cashTxnData.has(SpinConstants.tagValue1)) {
                                                                    tagValue1 = cashTxnData.getString(SpinConstants.tagValue1);
                                                                }
                                                                BaseActivity.setTagValue1(tagValue1);

                                                                String tagLabel1 = "";
                                                                if (cashTxnData.has(SpinConstants.tagLabel1)) {
                                                                    tagLabel1 = cashTxnData.getString(SpinConstants.tagLabel1);
                                                                }
                                                                BaseActivity.setTagLabel1(tagLabel1);

                                                                String tagValue2 = "";
                                                                if (cashTxnData.has(SpinConstants.tagValue2)) {
                                                                    tagValue2 = cashTxnData.getString(SpinConstants.tagValue2);
                                                                }
                                                                BaseActivity.setTagValue2(tagValue2);

                                                                String tagLabel2 = "";
                                                                if (cashTxnData.has(SpinConstants.tagLabel2)) {
                                                                    tagLabel2 = cashTxnData.getString(SpinConstants.tagLabel2);
                                                                }
                                                                BaseActivity.setTagLabel2(tagLabel2);

                                                                String tagValue3 = "";
                                                                if (cashTxnData.has(SpinConstants.tagValue3)) {
                                                                    tagValue3 = cashTxnData.getString(SpinConstants.tagValue3);
                                                                }
                                                                BaseActivity.setTagValue3(tagValue3);

                                                                String tagLabel3 = "";
                                                                if (cashTxnData.has(SpinConstants.tagLabel3)) {
                                                                    tagLabel3 = cashTxnData.getString(SpinConstants.tagLabel3);
                                                                }
                                                                BaseActivity.setTagLabel3(tagLabel3);

                                                            }
                                                            // The flags are cleared before the callback. The
                                                            // break leaves the segment loop, and the cleared
                                                            // runLoop then ends the while loop at its next
                                                            // check.
                                                            isTxnStarted = false;
                                                            runLoop = false;

                                                            onDataListener.onInterimResp(displayMsg);
                                                            isErrorOcuured = true;
                                                            break;
                                                        }

                                                        // An ordinary interim message leaves every flag set,
                                                        // so polling continues.
                                                        onDataListener.onInterimResp(displayMsg);
                                                    }
                                                    catch (JSONException e) {
                                                        // A segment that is not valid JSON is ignored, and
                                                        // the next segment in the same read is still
                                                        // processed.
                                                        e.printStackTrace();
                                                    }
                                                }
                                                else if (arraySegment[i].contains("ApprovalResp="))
                                                {
                                                    // Only isTxnStarted is cleared here. runLoop stays
                                                    // true, so this loop keeps polling while a new
                                                    // request can already pass tryStartTxn. The 13
                                                    // characters of "ApprovalResp=" are dropped.
                                                    isTxnStarted = false;
                                                    String resp = arraySegment[i].substring(arraySegment[i].indexOf("ApprovalResp=") + 13);

                                                    onDataListener.onApprovalResp(resp);

                                                } else if (Utils.checkStringValue(arraySegment[i]))
                                                {
                                                    // Any other non-empty segment is taken as the final
                                                    // transaction result. It is decrypted the same way
                                                    // and must hold JSON with an "xmp" object carrying
                                                    // "Message"; if either is missing, getJSONObject or
                                                    // getString throws into the handler below.
                                                    String transactionMessage;
                                                    try
                                                    {
                                                        String pairType = commonAppPreference.getString("pairingType", "");
                                                        Utils.logPrint('I', "pairType--" + pairType);
                                                        String encryptJpsRspMsg = CryptClass.decryptByPlainMasterKey((Activity) mContext, arraySegment[i], commonAppPreference.getString("serverPubKey", ""), pairType);
                                                        String decryRespStr;
                                                        if (pairType.equalsIgnoreCase("PLAIN"))
                                                            decryRespStr = encryptJpsRspMsg;
                                                        else {
                                                            if (pairType.equalsIgnoreCase("ENCRYPT"))
                                                                decryRespStr = new String(Base64.decode(encryptJpsRspMsg, Base64.DEFAULT));
                                                            else
                                                                decryRespStr = new String(Base64.decode(encryptJpsRspMsg, Base64.DEFAULT));
                                                        }
                                                        Utils.logPrint('I', "decrypted response:::" + decryRespStr);
                                                        JSONObject jsonObject = new JSONObject(decryRespStr);
                                                        JSONObject xmpObject = jsonObject.getJSONObject("xmp");
                                                        transactionMessage = xmpObject.getString("Message");
                                                        Utils.logPrint('I', "transaction message-----" + transactionMessage);
                                                    } catch (Exception e) {
                                                        Utils.logPrint('E', Utils.stackTraceToString(e));

                                                        // If decrypting or parsing fails and no outcome has
                                                        // been reported yet, the raw segment is passed to
                                                        // onSuccess and both flags are cleared, which ends
                                                        // the loop. After an earlier outcome, the segment is
                                                        // skipped instead.
                                                        if (!isErrorOcuured) {
                                                            isTxnStarted = false;
                                                            runLoop = false;
                                                            onDataListener.onSuccess(arraySegment[i]);
                                                            break;
                                                        }
                                                        continue;
                                                    }

                                                    try
                                                    {
                                                        // The outcome is chosen from Message. "Transaction
                                                        // aborted" gives onFailure(txnaborted). Any other
                                                        // non-empty text, for example "Approved", gives
                                                        // onSuccess with the segment as it was read, not the
                                                        // decrypted JSON. Empty text or "Decryption Error"
                                                        // gives onDecline.
                                                        if (Utils.checkStringValue(transactionMessage) && !transactionMessage.equalsIgnoreCase("Decryption Error")) {
                                                            if (Utils.checkStringValue(transactionMessage) && transactionMessage.equalsIgnoreCase("Transaction aborted")) {
                                                                Utils.logPrint('I', "transaction aborted new-----");
                                                                isTxnStarted = false;
                                                                runLoop = false;
                                                                onDataListener.onFailure(mContext.getString(R.string.txnaborted));
                                                            } else {
                                                                isTxnStarted = false;
                                                                runLoop = false;
                                                                onDataListener.onSuccess(arraySegment[i]);
                                                            }
                                                        } else {
                                                            isTxnStarted = false;
                                                            runLoop = false;
                                                            onDataListener.onDecline("Unable to decrypt the response. Please try again.");
                                                        }
                                                        // Marks that an outcome was reported, so a later end
                                                        // of stream does not report again, and the break
                                                        // stops handling the rest of this read.
                                                        isErrorOcuured = true;
                                                        break;
                                                    } catch (Exception e) {
                                                        // Catches exceptions thrown by the listener's
                                                        // callbacks. The flags were already cleared, so the
                                                        // while loop ends after the rest of this read's
                                                        // segments are handled.
                                                        isErrorOcuured = true;
                                                        Utils.logPrint('E', Utils.stackTraceToString(e));
                                                    }
                                                }
                                            }
                                        }
                                        // Set after any non-empty read, even one with no "#Resp"
                                        // marker. That disables the 60-pass no-data failure and
                                        // the resend below.
                                        isRespReceived = true;
                                    }
                                    else
                                    {
                                        // A read whose text fails checkStringValue before any real
                                        // reply makes the request be sent again on the same
                                        // socket.
                                        if (!isRespReceived)
                                             if(socket.isConnected())
                                                socket.getOutputStream().write(inputData.getBytes());
                                    }

                                } else if (bytesRead == -1)
                                {
                                    // End of stream fails the request and returns only when no
                                    // outcome was reported. After an outcome, the loop continues
                                    // until runLoop or the bound stops it.
                                    Utils.logPrint('I', "Sri Unable to process the request");
                                    if (!isErrorOcuured)
                                    {
                                        isTxnStarted = false;
                                        runLoop = false;
                                        onDataListener.onFailure(mContext.getString(R.string.unabletoprocessreq));
                                        return;
                                    }

                                }
                            }
                            else
                            {
                                // A null socket means closeSocket ran, so the loop ends with no
                                // callback.
                                Utils.logPrint('I', "while loop break-----");
                                runLoop = false;
                                break;
                            }

                            // index counts passes. With the one-second sleep after each, it
                            // roughly tracks elapsed seconds for the 60-pass check and the loop
                            // bound.
                            index++;

                            Thread.sleep(1000);
                        }

                        Utils.logPrint('I', "str res" + respStr);
                        // Clears both flags once the loop ends. Reaching the bound without a final
                        // outcome makes no listener call here.
                        isTxnStarted = false;
                        runLoop = false;
                    }
                }
                catch (IOException | InterruptedException | RuntimeException ioException)
                {
                    // Covers connect failures, write errors, interruption during a sleep, the
                    // Activity cast, Base64 decode errors and exceptions from the listener's
                    // callbacks. All of them report unabletoconnectpinpad.
                    Utils.logPrint('E', Utils.stackTraceToString(ioException));
                    isTxnStarted = false;
                    runLoop = false;
                    Utils.logPrint('I', "cash Exception::::");
                    onDataListener.onFailure(mContext.getString(R.string.unabletoconnectpinpad));

                }
            });

            thread.start();

            Utils.logPrint('I', "txn thread::::" + thread);
        }
        else
        {
            Utils.logPrint('I', "txn in progress::::");
            onDataListener.onFailure(mContext.getString(R.string.txninprogress));
        }
    }

    /**
     * Uses the same isTxnStarted guard as processTxn, so a status check is refused while a
     * transaction is marked started, and the other way round. Work runs through AsyncTask.execute,
     * which queues it on AsyncTask's shared serial executor, so callbacks run on that background
     * thread.
     */
    public void processPinpadStatusTxn(String ipAddr, String inputData, Context mContext, onPinpadStatusCheckListener onDataListener)
    {

        Utils.logPrint('I', "isTxnStarted status:::" + isTxnStarted);

        if (tryStartTxn())
        {
            CommonAppPreference commonAppPreference = new CommonAppPreference(mContext);

            AsyncTask.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        isTxnStarted = true;
                        runStatusLoop = true;

                        Utils.logPrint('I', "inputData status:::" + inputData);
                        Utils.logPrint('I', "ipAddr status:::" + ipAddr);

                        boolean isErrorOcuured = false;

                        socketPinPad = null;
                        socketPinPad = new Socket();

                        InetSocketAddress serverAddress = new InetSocketAddress(ipAddr, 9001);
                        socketPinPad.setSoTimeout(30000);
                        socketPinPad.setKeepAlive(true);
                        socketPinPad.setReuseAddress(true);
                        // Connect timeout is 10 s, shorter than processTxn's 15 s. A failure
                        // reports unabletoconnectpinpad through the outer handler.
                        socketPinPad.connect(serverAddress, 10000);


                        if (socketPinPad.isConnected())
                        {
                            Thread.sleep(50);

                            // Unlike processTxn, DEFAULT_RESP_TIMEOUT here counts passes directly
                            // and is added to CARD_SCREEN_TIMER with no division. There is also no
                            // 60-pass no-data check and no resend of the request.
                            int DEFAULT_RESP_TIMEOUT = 30, index = 0;

                            Utils.logPrint('I', "PINPAD status:::socketPinPad connected....");
                            socketPinPad.getOutputStream().write(inputData.getBytes());

                            Utils.logPrint('I', "output buffer status..." + socketPinPad.getSendBufferSize());

                            while (runStatusLoop && index <= (DEFAULT_RESP_TIMEOUT + ScreenTimeOut.CARD_SCREEN_TIMER))
                            {

                                Socket socket = socketPinPad;
                                if (socket != null)
                                {
                                    String str;
                                    // Same non-blocking poll as processTxn: the buffer is sized to
                                    // the available bytes, so with nothing waiting the read
                                    // returns 0.
                                    byte[] targetArray = new byte[socket.getInputStream().available()];
                                    int bytesRead = socket.getInputStream().read(targetArray);

                                    Utils.logPrint('I', "targetArray length-----" + bytesRead);

                                    if (bytesRead > 0)
                                    {
                                        str = new String(targetArray).replace("\ufffd", "").trim();

                                        Utils.logPrint('I', "length= " + str.length() + " server key = " + str);

                                        if (Utils.checkStringValue(str))
                                        {
                                            // Every non-empty segment is treated as a final
                                            // result. There is no interim or approval branch here.
                                            if (str.contains("#Resp")) {
                                                String[] arraySegment = str.split("#Resp");
                                                // A final response stops processing of the remaining segments
                                                for (int i = 1; i < arraySegment.length; i++)
                                                {
                                                    if (Utils.checkStringValue(arraySegment[i]))
                                                    {
                                                        String transactionMessage;
                                                        try
                                                        {
                                                            String pairType = commonAppPreference.getString("pairingType", "");
                                                            Utils.logPrint('I', "pairType status--" + pairType);
                                                            String encryptJpsRspMsg = CryptClass.decryptByPlainMasterKey((Activity) mContext, arraySegment[i], commonAppPreference.getString("serverPubKey", ""), pairType);
                                                            String decryRespStr;
                                                            if (pairType.equalsIgnoreCase("PLAIN"))
                                                                decryRespStr = encryptJpsRspMsg;
                                                            else {
                                                                if (pairType.equalsIgnoreCase("ENCRYPT"))
                                                                    decryRespStr = new String(Base64.decode(encryptJpsRspMsg, Base64.DEFAULT));
                                                                else
                                                                    decryRespStr = new String(Base64.decode(encryptJpsRspMsg, Base64.DEFAULT));
                                                            }
                                                            Utils.logPrint('I', "decrypted response status:::" + decryRespStr);
                                                            JSONObject jsonObject = new JSONObject(decryRespStr);
                                                            JSONObject xmpObject = jsonObject.getJSONObject("xmp");
                                                            transactionMessage = xmpObject.getString("Message");
                                                            Utils.logPrint('I', "transaction message status-----" + transactionMessage);

                                                        } catch (Exception e) {
                                                            Utils.logPrint('E', Utils.stackTraceToString(e));

                                                            // Unlike processTxn, this path sets isErrorOcuured
                                                            // after passing the raw segment to onSuccess. That
                                                            // keeps the failure after the loop from firing as
                                                            // well.
                                                            if (!isErrorOcuured) {
                                                                isTxnStarted = false;
                                                                runStatusLoop = false;
                                                                onDataListener.onSuccess(arraySegment[i]);
                                                                isErrorOcuured = true;
                                                                break;
                                                            }
                                                            continue;
                                                        }

                                                        try
                                                        {
                                                            // The outcomes match processTxn, except that an
                                                            // empty Message or "Decryption Error" goes to
                                                            // onFailure, because this listener has no decline
                                                            // callback.
                                                            if (Utils.checkStringValue(transactionMessage) && !transactionMessage.equalsIgnoreCase("Decryption Error")) {
                                                                if (Utils.checkStringValue(transactionMessage) && transactionMessage.equalsIgnoreCase("Transaction aborted")) {
                                                                    Utils.logPrint('I', "transaction aborted new- status----");
                                                                    isTxnStarted = false;
                                                                    runStatusLoop = false;
                                                                    onDataListener.onFailure(mContext.getString(R.string.txnaborted));
                                                                } else {
                                                                    isTxnStarted = false;
                                                                    runStatusLoop = false;
                                                                    onDataListener.onSuccess(arraySegment[i]);
                                                                }
                                                            } else {
                                                                isTxnStarted = false;
                                                                runStatusLoop = false;
                                                                onDataListener.onFailure("Unable to decrypt the response. Please try again.");
                                                            }
                                                            isErrorOcuured = true;
                                                            break;
                                                        } catch (Exception e) {
                                                            // Catches exceptions from the listener's callbacks.
                                                            // The flags were already cleared, so the loop ends
                                                            // after the rest of this read.
                                                            isErrorOcuured = true;
                                                            Utils.logPrint('E', Utils.stackTraceToString(e));
                                                        }

                                                    }

                                                }
                                               }
                                         }

                                    } else if (bytesRead == -1)
                                    {
                                        Utils.logPrint('I', "Unable to process the request");
                                        // End of stream fails the check and returns only if no
                                        // outcome was reported yet. Otherwise polling continues
                                        // until the loop condition ends it.
                                        if (!isErrorOcuured) {
                                            isTxnStarted = false;
                                            runStatusLoop = false;
                                            onDataListener.onFailure(mContext.getString(R.string.unabletoprocessreq));
                                            return;
                                        }

                                    }
                                }
                                else
                                {
                                    // A null socket means closeSocket ran. The break still reaches
                                    // the failure report below, because no outcome was recorded.
                                    Utils.logPrint('I', "while loop break-----");
                                    runStatusLoop = false;

                                    break;
                                }

                                index++;

                                Thread.sleep(1000);
                            }

                            Utils.logPrint('I', "loop exit");

                            isTxnStarted = false;
                            runStatusLoop = false;

                            // Fires whenever the loop ended without an outcome. That covers
                            // running out of passes, closeSocket clearing runStatusLoop, and the
                            // socket becoming null.
                            if (!isErrorOcuured) {
                                onDataListener.onFailure(mContext.getString(R.string.unabletoprocessreq));
                            }

                        }
                    }
                    catch (IOException | InterruptedException | RuntimeException ioException)
                    {
                        // Same coverage as processTxn's outer handler, including exceptions thrown
                        // by this listener's own callbacks.
                        Utils.logPrint('E', Utils.stackTraceToString(ioException));
                        isTxnStarted = false;
                        runStatusLoop = false;
                        Utils.logPrint('I', "cash Exception status::::");
                        onDataListener.onFailure(mContext.getString(R.string.unabletoconnectpinpad));

                    }
                }
            });

        }
        else
        {
            Utils.logPrint('I', "txn in progress status::::");
            // Reported synchronously on the caller's thread, and no background work is queued.
            onDataListener.onFailure(mContext.getString(R.string.txninprogress));
        }
    }

    /**
     * Clears every flag before closing, so the polling loops stop at their next check, and a new
     * request can pass tryStartTxn at once. A pairing thread blocked in read gets a
     * SocketException and reports "Unknown exception". If close throws, the field is not set to
     * null.
     */
    public static void closeSocket()
    {
        isTxnStarted = false;
        runLoop = false;
        runStatusLoop = false;

        if (socketPinPad != null)
        {
            try
            {
                Utils.logPrint('I', "socketPinPad close:::");
                socketPinPad.close();
                socketPinPad = null;
            } catch (Exception e)
            {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }
        }
    }

    /**
     * Writes to whichever socket is currently shared, with the same "#RespInterimResp=" framing
     * pairing uses. When no connection exists, or the write fails, it only logs and the caller is
     * never told.
     */
    public static void sendInterimResp(String inputData)
    {
        try
        {
            if (socketPinPad != null && socketPinPad.isConnected())
            {
                Utils.logPrint('I', "inputData:::" + inputData);
                OutputStream outputStream = socketPinPad.getOutputStream();
                outputStream.write(("#RespInterimResp=" + inputData).getBytes());
                outputStream.flush();
            } else
                Utils.logPrint('I', "sendInterimResp socket not connected:::" + inputData);

        } catch (Exception e)
        {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    /**
     * Sends the final "#Resp"-framed reply and then calls closeSocket. That also stops any running
     * poll loop and clears isTxnStarted. If the write throws, closeSocket is skipped and the
     * socket stays open.
     */
    public static void sendResp(String inputData)
    {
        try
        {
            if (socketPinPad != null && socketPinPad.isConnected())
            {
                socketPinPad.getOutputStream().write(("#Resp" + inputData).getBytes());

                closeSocket();
            } else
                Utils.logPrint('I', "sendResp socket not connected:::" + inputData);

        } catch (Exception e)
        {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }

    /**
     * Stores status 2 together with the reference id and type under fixed preference keys. A null
     * preference object makes it do nothing.
     */
    public void insertPendingTxnData(CommonAppPreference commonAppPreference, String refId, String txnType)
    {
        if (commonAppPreference != null)
        {
            commonAppPreference.putInt("lastTxnStatus", 2);
            commonAppPreference.putString("lastTxnRefId", refId);
            commonAppPreference.putString("lastTxnType", txnType);
        }
    }

    /**
     * Called from processPairing on its worker thread. onInterimResp may fire several times, and
     * the run ends with onSuccess or onFailure. If onSuccess throws, onFailure follows it.
     */
    public interface onPairingReceiver
    {
        void onSuccess(String response);

        void onFailure(String description);

        void onInterimResp(String response);
    }


    public interface onParamListener
    {
        void onSuccess();

        void onFailure();

        void onDecline();

        void onApprovalResp(String resp);

        void onInterimResp(String response);

    }

    /**
     * Called from processTxn's worker thread. onInterimResp receives "UICmdShowInfo" and display
     * messages, and onSuccess receives the reply segment as it was read.
     */
    public interface onDataListener
    {
        void onSuccess(String response);

        void onFailure(String description);

        void onDecline(String description);

        void onInterimResp(String response);

        void onApprovalResp(String resp);

    }

    /**
     * Called on the background thread that runs processPinpadStatusTxn. onSuccess receives the
     * reply segment as it was read.
     */
    public interface onPinpadStatusCheckListener
    {
        void onSuccess(String response);

        void onFailure(String description);

    }
}
