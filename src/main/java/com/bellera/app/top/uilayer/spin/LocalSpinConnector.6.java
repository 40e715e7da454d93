package com.bellera.app.top.uilayer.spin;

import static com.bellera.app.top.uilayer.BaseActivity.getSpinType;
import static com.bellera.app.top.uilayer.spin.SpinConstants.TPN;
import static com.bellera.app.top.uilayer.spin.SpinConstants.regId;
import static com.bellera.app.top.utility.Utils.checkStringValue;

import android.app.Activity;
import android.util.Log;
import com.bellera.app.top.utility.Utils;
import com.sun.net.httpserver.HttpExchange;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds the <xmp><response> XML replies for a local spin request and sends them back on the
 * channel chosen by getSpinType(). Each public method starts its own thread and returns at once.
 * The reply state lives in static fields shared by all instances.
 */
public class LocalSpinConnector {

    /**
     * Shared by every send method; it is cleared after one HTTP reply.
     */
    static HttpExchange httpExchangeRes;
    public static boolean isProcessStarted = false;
    /**
     * Holds the current request's fields; every successful send sets it back to null.
     */
    public static JSONObject spinBuffer = null;

    /**
     * Replies to a user-input prompt. UserInput is added only when msg passes checkStringValue.
     */
    public void sendUserInputResp(Activity act, String msg) {
        new Thread(() -> {
            try {                
                DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
                builderFactory.setNamespaceAware(false);
                DocumentBuilder builder = builderFactory.newDocumentBuilder();
                Document xmlDoc = builder.newDocument();
                Element xmpE = xmlDoc.createElement("xmp");
                xmlDoc.appendChild(xmpE);

                Element responseE = xmlDoc.createElement("response");
                xmpE.appendChild(responseE);

                if (spinBuffer != null) {
                    // getString throws JSONException when the key is absent, so a buffer without
                    // regId or TPN aborts the whole reply and falls into the catch below. A
                    // present value only leaves the element out when checkStringValue rejects it.
                    String strRegId = spinBuffer.getString(regId);
                    if (checkStringValue(strRegId)) {
                        Element RegId = xmlDoc.createElement("RegisterId");
                        RegId.appendChild(xmlDoc.createTextNode(strRegId));
                        responseE.appendChild(RegId);
                    }
                    String strTPN = spinBuffer.getString(TPN);
                    if (checkStringValue(strTPN)) {
                        Element tpn = xmlDoc.createElement("TPN");
                        tpn.appendChild(xmlDoc.createTextNode(strTPN));
                        responseE.appendChild(tpn);
                    }
                }

                Element message = xmlDoc.createElement("Message");
                // Message is always "Success" here, whatever msg holds.
                message.appendChild(xmlDoc.createTextNode("Success"));
                responseE.appendChild(message);

                if (checkStringValue(msg)) {
                    Element userInp = xmlDoc.createElement("UserInput");
                    userInp.appendChild(xmlDoc.createTextNode(msg));
                    responseE.appendChild(userInp);
                }

                String responseBody = convertDocumentToString(xmlDoc);

                // Spin type "1" answers over HTTP, "2" over the socket
                if (checkStringValue(getSpinType())
                        && (isProcessStarted)) {
                    if (getSpinType().equalsIgnoreCase("1")) {
                        // sendResponseHeaders needs the byte count, not responseBody.length(). For
                        // example, "Café" is 4 chars but 5 bytes in UTF-8, which is the Android
                        // default charset.
                        byte[] responseBytes = responseBody.getBytes();
                        // A positive length fixes the body size, so exactly responseBytes.length
                        // bytes must be written next.
                        httpExchangeRes.sendResponseHeaders(200, responseBytes.length);
                        httpExchangeRes.getResponseBody().write(responseBytes);
                        
                        // Clearing both fields after the write makes each exchange get one reply.
                        // A later send skips the HTTP branch until isProcessStarted is set true
                        // again.
                        httpExchangeRes = null;
                        isProcessStarted = false;
                    } else if (getSpinType().equalsIgnoreCase("2")) {
                        sendSocketResp(act, responseBody);
                    }
                }

                // The buffer is dropped after every attempt, even when no reply went out because
                // the spin type was blank or no process was started. The next reply then carries
                // no RegisterId or TPN until the buffer is filled again.
                spinBuffer = null;
            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
                resetFlags();
            }
        }).start();
    }

    /**
     * Cancel reply; errMsg goes into RespMSG only when checkStringValue accepts it.
     */
    public void sendUserInputErrorResponse(Activity act, String errMsg) {
        new Thread(() -> {
            try {
                DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
                builderFactory.setNamespaceAware(false);
                DocumentBuilder builder = builderFactory.newDocumentBuilder();
                Document xmlDoc = builder.newDocument();
                Element xmpE = xmlDoc.createElement("xmp");
                xmlDoc.appendChild(xmpE);

                Element responseE = xmlDoc.createElement("response");
                xmpE.appendChild(responseE);

                if (spinBuffer != null) {
                    String strRegId = spinBuffer.getString(regId);
                    if (checkStringValue(strRegId)) {
                        Element RegId = xmlDoc.createElement("RegisterId");
                        RegId.appendChild(xmlDoc.createTextNode(strRegId));
                        responseE.appendChild(RegId);
                    }
                    String strTPN = spinBuffer.getString(TPN);
                    if (checkStringValue(strTPN)) {
                        Element tpn = xmlDoc.createElement("TPN");
                        tpn.appendChild(xmlDoc.createTextNode(strTPN));
                        responseE.appendChild(tpn);
                    }
                }

                Element message = xmlDoc.createElement("Message");
                message.appendChild(xmlDoc.createTextNode("Cancel"));
                responseE.appendChild(message);

                if (checkStringValue(errMsg)) {
                    Element respMsg = xmlDoc.createElement("RespMSG");
                    respMsg.appendChild(xmlDoc.createTextNode(errMsg));
                    responseE.appendChild(respMsg);
                }

                String responseBody = convertDocumentToString(xmlDoc);

                if (checkStringValue(getSpinType())
                        && (isProcessStarted)) {
                    if (getSpinType().equalsIgnoreCase("1")) {
                        byte[] responseBytes = responseBody.getBytes();
                        httpExchangeRes.sendResponseHeaders(200, responseBytes.length);
                        httpExchangeRes.getResponseBody().write(responseBytes);
                        
                        httpExchangeRes = null;
                        isProcessStarted = false;
                    } else if (getSpinType().equalsIgnoreCase("2")) {
                        sendSocketResp(act, responseBody);
                    }
                }
                
                spinBuffer = null;
            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
                resetFlags();
            }
        }).start();
    }

    /**
     * Sends ResultCode 0 with two flat TransReport lines, card then cash. cardJSON and cashJson
     * must not be null.
     */
    public void sendStatusSummaryResp(Activity act, JSONObject cardJSON, JSONObject cashJson) {
        new Thread(() -> {
            try {
                DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
                builderFactory.setNamespaceAware(false);
                DocumentBuilder builder = builderFactory.newDocumentBuilder();
                Document xmlDoc = builder.newDocument();
                Element xmpE = xmlDoc.createElement("xmp");
                xmlDoc.appendChild(xmpE);

                Element responseE = xmlDoc.createElement("response");
                xmpE.appendChild(responseE);

                // RefId is always sent, and always empty.
                Element refId = xmlDoc.createElement("RefId");
                refId.appendChild(xmlDoc.createTextNode(""));
                responseE.appendChild(refId);

                // Only RegisterId is copied from the buffer for the summary; TPN is not sent here.
                if (spinBuffer != null) {
                    String strRegId = spinBuffer.getString(regId);
                    if (checkStringValue(strRegId)) {
                        Element RegId = xmlDoc.createElement("RegisterId");
                        RegId.appendChild(xmlDoc.createTextNode(strRegId));
                        responseE.appendChild(RegId);
                    }
                }

                Element resultCode = xmlDoc.createElement("ResultCode");
                resultCode.appendChild(xmlDoc.createTextNode("0"));
                responseE.appendChild(resultCode);

                Element message = xmlDoc.createElement("Message");
                message.appendChild(xmlDoc.createTextNode("Success"));
                responseE.appendChild(message);

                // Every key must be present in cardJSON, or getString throws and no summary is
                // sent. The result is one text node such as "App=X, SaleAmt=10.00, TrnsCnt=2, ...,
                // TotalAmt=10.00".
                String credit = "App=" + cardJSON.getString("App")
                        + ", SaleAmt=" + cardJSON.getString("SaleAmt")
                        + ", TrnsCnt=" + cardJSON.getString("TrnsCnt")
                        + ", ReturnAmt=" + cardJSON.getString("ReturnAmt")
                        + ", VoidAmt=" + cardJSON.getString("VoidAmt")
                        + ", AuthAmt=" + cardJSON.getString("AuthAmt")
                        + ", TicketAmt=" + cardJSON.getString("TicketAmt")
                        + ", ReversalAmt=" + cardJSON.getString("ReversalAmt")
                        + ", CashAdvanceAmt=" + cardJSON.getString("CashAdvanceAmt")
                        + ", TotalAmt=" + cardJSON.getString("TotalAmt");

                // The card report is appended before the cash report. Both use the tag
                // TransReport, so apart from the App value, order is what tells them apart.
                Element transReport1 = xmlDoc.createElement("TransReport");
                transReport1.appendChild(xmlDoc.createTextNode(credit));
                responseE.appendChild(transReport1);


                // cashJson needs only these five keys; TrnsCnt, AuthAmt and the other card-only
                // fields are not read.
                String cash = "App=" + cashJson.getString("App")
                        + ", SaleAmt=" + cashJson.getString("SaleAmt")
                        + ", ReturnAmt=" + cashJson.getString("ReturnAmt")
                        + ", VoidAmt=" + cashJson.getString("VoidAmt")
                        + ", TotalAmt=" + cashJson.getString("TotalAmt");

                Element transReport2 = xmlDoc.createElement("TransReport");
                transReport2.appendChild(xmlDoc.createTextNode(cash));
                responseE.appendChild(transReport2);

                String responseBody = convertDocumentToString(xmlDoc);
                Log.d("SpinDebug", "sendUserInputResp: "+ responseBody);

                if (checkStringValue(getSpinType())
                        && (isProcessStarted)) {
                    if (getSpinType().equalsIgnoreCase("1")) {
                        byte[] responseBytes = responseBody.getBytes();
                        httpExchangeRes.sendResponseHeaders(200, responseBytes.length);
                        httpExchangeRes.getResponseBody().write(responseBytes);
                        
                        httpExchangeRes = null;
                        isProcessStarted = false;
                    } else if (getSpinType().equalsIgnoreCase("2")) {
                        sendSocketResp(act, responseBody);
                    }
                }

                spinBuffer = null;
            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
                resetFlags();
            }
        }).start();
    }

    /**
     * Sends the daily status as two structured TransReport blocks: the entries of jsonArray first,
     * then those of jsonArrayAlter.
     */
    public void sendStatusDailyResp(Activity activity, JSONArray jsonArray, JSONArray jsonArrayAlter, String capTotalAmt, String totalOtherTxnAmt) {
        new Thread(() -> {
            try {
                DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
                builderFactory.setNamespaceAware(false);
                DocumentBuilder builder = builderFactory.newDocumentBuilder();
                Document xmlDoc = builder.newDocument();
                Element xmpE = xmlDoc.createElement("xmp");
                xmlDoc.appendChild(xmpE);

                Element responseE = xmlDoc.createElement("response");
                xmpE.appendChild(responseE);

                if (spinBuffer != null) {
                    String strRegId = spinBuffer.getString(regId);
                    if (checkStringValue(strRegId)) {
                        Element RegId = xmlDoc.createElement("RegisterId");
                        RegId.appendChild(xmlDoc.createTextNode(strRegId));
                        responseE.appendChild(RegId);
                    }
                }

                Element resultCode = xmlDoc.createElement("ResultCode");
                resultCode.appendChild(xmlDoc.createTextNode("0"));
                responseE.appendChild(resultCode);

                Element message = xmlDoc.createElement("Message");
                message.appendChild(xmlDoc.createTextNode("Success"));
                responseE.appendChild(message);

                Element credit2 = xmlDoc.createElement("TransReport");
                Element app = xmlDoc.createElement("App");
                app.appendChild(xmlDoc.createTextNode("DvPayLiteCredit"));
                credit2.appendChild(app);

                // Total is the number of entries, not a sum: three entries give "3", and an empty
                // array gives "0" with no Trans children. The amount comes in as capTotalAmt and
                // is not checked against the entries.
                String total = String.valueOf(jsonArray.length());
                Element eTotal = xmlDoc.createElement("Total");
                eTotal.appendChild(xmlDoc.createTextNode(total));
                credit2.appendChild(eTotal);

                Element totalAmt = xmlDoc.createElement("TotalAmt");
                totalAmt.appendChild(xmlDoc.createTextNode(capTotalAmt));
                credit2.appendChild(totalAmt);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String num = jsonObject.getString("NUM");
                    String transType = jsonObject.getString("TransType");
                    String amt = jsonObject.getString("Amt");
                    // For example "NUM=1, TransType=Sale, Amt=10.00". Each entry must carry NUM,
                    // TransType and Amt, or the whole report is dropped through the catch.
                    String credit4 = "NUM=" + num + ", TransType=" + transType + ", Amt=" + amt;
                    Element eTrans = xmlDoc.createElement("Trans");
                    eTrans.appendChild(xmlDoc.createTextNode(credit4));
                    credit2.appendChild(eTrans);
                }

                responseE.appendChild(credit2);

                Element credit3 = xmlDoc.createElement("TransReport");
                Element dvPayLite = xmlDoc.createElement("App");
                dvPayLite.appendChild(xmlDoc.createTextNode("DvPayLiteCashAlter"));
                credit3.appendChild(dvPayLite);

                // Same rules as the first block: the count of jsonArrayAlter entries, with
                // totalOtherTxnAmt passed through as is.
                String size = String.valueOf(jsonArrayAlter.length());
                Element eSize = xmlDoc.createElement("Total");
                eSize.appendChild(xmlDoc.createTextNode(size));
                credit3.appendChild(eSize);

                Element capAmt = xmlDoc.createElement("TotalAmt");
                capAmt.appendChild(xmlDoc.createTextNode(totalOtherTxnAmt));
                credit3.appendChild(capAmt);

                for (int i = 0; i < jsonArrayAlter.length(); i++) {
                    JSONObject jsonObject = jsonArrayAlter.getJSONObject(i);
                    String num = jsonObject.getString("NUM");
                    String transType = jsonObject.getString("TransType");
                    String amt = jsonObject.getString("Amt");
                    String credit4 = "NUM=" + num + ", TransType=" + transType + ", Amt=" + amt;
                    Element eTrans = xmlDoc.createElement("Trans");
                    eTrans.appendChild(xmlDoc.createTextNode(credit4));
                    credit3.appendChild(eTrans);
                }

                responseE.appendChild(credit3);

                String responseBody = convertDocumentToString(xmlDoc);
                Utils.logPrint('I', "sendUserInputResp: "+ responseBody);

                if (checkStringValue(getSpinType())
                        && (isProcessStarted)) {
                    if (getSpinType().equalsIgnoreCase("1")) {
                        byte[] responseBytes = responseBody.getBytes();
                        httpExchangeRes.sendResponseHeaders(200, responseBytes.length);
                        httpExchangeRes.getResponseBody().write(responseBytes);
                        
                        httpExchangeRes = null;
                        isProcessStarted = false;
                    } else if (getSpinType().equalsIgnoreCase("2")) {
                        sendSocketResp(activity, responseBody);
                    }
                }
                spinBuffer = null;
            } catch (Exception e) {
                Utils.logPrint('E', Utils.stackTraceToString(e));
                resetFlags();
            }
        }).start();
    }

}
