package com.bellera.app.top.uilayer.spin;

import android.app.Activity;
import com.bellera.app.top.business.workmanager.SignManager;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.pinpad.CryptClass;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Utils;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Holds one pending spin request and turns it into a reply. The request and progress flags are
 * static, so every instance and thread shares one request at a time.
 */
public class LocalSpinConnector {
    public static JSONObject spinBuffer;
    public static boolean isProcessStarted = false;
    static boolean isJsonReq = false;
    /**
     * Instance-level trace text. Each call appends to it and never resets it, so repeated calls on
     * one instance return ever longer text.
     */
    String StrValue = "this sample";

    /**
     * Builds the reply for the request in spinBuffer as encrypted JSON when isJsonReq is set,
     * otherwise as XML. The reply is sent only while isProcessStarted is true. Returns the trace
     * text, with a stack trace appended on failure. On failure nothing after the throw runs, so
     * spinBuffer is not cleared.
     */
    private String processResponseExtn(Activity context, HttpExchange os) throws ParserConfigurationException, JSONException {
        Utils.logPrint('I', "processResponse::");
        StrValue += "Spin initiate Process Response";
        String responseText = "", signaturePath;
        try {
            // With a null spinBuffer this branch leaves responseText empty, yet that empty text
            // still goes through the send step below.
            if (isJsonReq) {
                if (spinBuffer != null) {
                    JSONObject jsDevice = new JSONObject();
                    JSONObject jsObjTransData = new JSONObject();
                    // Request fields that are missing are echoed as empty strings, not omitted.
                    jsObjTransData.put(SpinConstants.regId, spinBuffer != null && spinBuffer.has(SpinConstants.regId) ? spinBuffer.getString(SpinConstants.regId) : "");
                    jsObjTransData.put(SpinConstants.TPN, spinBuffer != null && spinBuffer.has(SpinConstants.TPN) ? spinBuffer.getString(SpinConstants.TPN) : "");
                    jsObjTransData.put(SpinConstants.paymentType, spinBuffer != null && spinBuffer.has(SpinConstants.paymentType) ? spinBuffer.getString(SpinConstants.paymentType) : "");
                    jsObjTransData.put(SpinConstants.transNum, spinBuffer != null && spinBuffer.has(SpinConstants.transNum) ? spinBuffer.getString(SpinConstants.transNum) : "");
                    jsObjTransData.put("EMVData", getEMVData());

                    // Response codes "00" and "85" count as success
                    if (BaseActivity.getRSPCode().equals("00") || BaseActivity.getRSPCode().equals("85")) {
                        jsObjTransData.put("ResultCode", String.valueOf("0"));
                    } else {
                        jsObjTransData.put("ResultCode", String.valueOf("1"));
                    }

                    if (Utils.checkStringValue(BaseActivity.getAppCode())) {
                        jsObjTransData.put("AuthCode", BaseActivity.getAppCode());
                    }

                    if (Utils.checkStringValue(BaseActivity.getDisplayMsg())) {
                        jsObjTransData.put("RespMsg", BaseActivity.getDisplayMsg());
                    }

                    Utils.logPrint('I', "BaseActivity.getEmail():::" + BaseActivity.getEmail());
                    if (Utils.checkStringValue(BaseActivity.getEmail())) {
                        jsObjTransData.put("Email", BaseActivity.getEmail());
                    }

                    Utils.logPrint('I', "BaseActivity.getMobile():::" + BaseActivity.getMobile());
                    if (Utils.checkStringValue(BaseActivity.getMobile())) {
                        jsObjTransData.put("PhNo", BaseActivity.getMobile());
                    }

                    if (Utils.checkStringValue(BaseActivity.getTxnId())) {
                        jsObjTransData.put("txnId", BaseActivity.getTxnId());
                    }

                    if (BaseActivity.getRSPCode().equals("00") || BaseActivity.getRSPCode().equals("85")) {
                        jsObjTransData.put("Message", "Approved");
                    } else {
                        jsObjTransData.put("Message", "Canceled");
                    }

                    // Writes RespMsg a second time without the emptiness check, replacing any
                    // value put above.
                    jsObjTransData.put("RespMsg", BaseActivity.getDisplayMsg());
                    jsObjTransData.put("SN", Utils.getDeviceSerialNumber(Utils.getModel()));
                    jsObjTransData.put("PrintCustCopy", spinBuffer != null && spinBuffer.has("PrintCustCopy") ? spinBuffer.getString("PrintCustCopy") : "");
                    jsObjTransData.put(SpinConstants.transType, spinBuffer != null && spinBuffer.has(SpinConstants.transType) ? spinBuffer.getString(SpinConstants.transType) : "");

                    // A plain "00" counts as voided only for transaction code 2; the "85" success
                    // code never sets it here. The void-status flag alone also marks it as voided.
                    if ((Utils.checkStringValue((BaseActivity.getRSPCode())) && BaseActivity.getRSPCode().equalsIgnoreCase("00") && BaseActivity.getTxnCode() == 2) || BaseActivity.getVoidStatus()) {
                        jsObjTransData.put("Voided", "true");
                    } else {
                        jsObjTransData.put("Voided", "false");
                    }
                    jsObjTransData.put("ExtData", getStringData(context, Utils.checkStringValue(BaseActivity.getDisplayMsg()) ? BaseActivity.getDisplayMsg() : ""));

                    CommonAppPreference commonAppPreference = new CommonAppPreference(context);
                    String pairingType = commonAppPreference.getString("pairingType", "");
                    Utils.logPrint('I', "pin pad processInterimResponse slave pairType" + pairingType);
                    jsObjTransData.put("pairType", pairingType);

                    jsDevice.put("xmp", jsObjTransData);

                    responseText = jsDevice.toString();
                    Utils.logPrint('I', "responseText::::" + responseText);
                    StrValue += " Response send to spin";
                    // Only the JSON reply is encrypted, keyed by the stored server key and pairing
                    // type; the XML replies below go out as plain text.
                    responseText = CryptClass.encryptByPlainMasterKey(responseText, commonAppPreference.getString("serverPubKey", ""), pairingType);
                }
            } else {
                // A user-choice reply carries only register, TPN, message and choice, with no
                // transaction result fields.
                if (spinBuffer != null && spinBuffer.has("userChoice") && spinBuffer.getBoolean("userChoice")) {
                    DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
                    dbfac.setNamespaceAware(false);
                    Document userSelDoc = dbfac.newDocumentBuilder().newDocument();
                    Element userSelRoot = userSelDoc.createElement("xmp");
                    userSelDoc.appendChild(userSelRoot);

                    Element userSelChoiceResponse = userSelDoc.createElement("response");
                    userSelRoot.appendChild(userSelChoiceResponse);

                    // getString throws JSONException when the key is absent. The catch-all below
                    // then returns the error text, and no reply is sent.
                    String regId = spinBuffer.getString(SpinConstants.regId);
                    if (Utils.checkStringValue(regId)) {
                        Element element = userSelDoc.createElement("RegisterId");
                        element.appendChild(userSelDoc.createTextNode(regId));
                        userSelChoiceResponse.appendChild(element);
                    }

                    String tpn = spinBuffer.getString(SpinConstants.TPN);
                    if (Utils.checkStringValue(tpn)) {
                        Element element = userSelDoc.createElement("TPN");
                        element.appendChild(userSelDoc.createTextNode(tpn));
                        userSelChoiceResponse.appendChild(element);
                    }

                    String userSelectedChoiceStatus = spinBuffer.getString("userSelectedChoiceStatus");
                    if (Utils.checkStringValue(userSelectedChoiceStatus)) {
                        Element element = userSelDoc.createElement("Message");
                        element.appendChild(userSelDoc.createTextNode(userSelectedChoiceStatus));
                        userSelChoiceResponse.appendChild(element);
                    }

                    // The chosen value is read only when the status is "Success", ignoring case.
                    // Any other status omits UserChoice.
                    if (Utils.checkStringValue(userSelectedChoiceStatus) && userSelectedChoiceStatus.equalsIgnoreCase("Success")) {
                        Element element = userSelDoc.createElement("UserChoice");
                        element.appendChild(userSelDoc.createTextNode(spinBuffer.getString("userSelectedChoice")));
                        userSelChoiceResponse.appendChild(element);
                    }
                    responseText = convertDocumentToString(userSelDoc);
                } else {
                    Utils.logPrint('I', "Preparing spin return response.");
                    StrValue += " Preparing spin return response.";
                    DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
                    dbfac.setNamespaceAware(false);
                    Document doc = dbfac.newDocumentBuilder().newDocument();
                    Element root = doc.createElement("xmp");
                    doc.appendChild(root);

                    Element response = doc.createElement("response");
                    root.appendChild(response);

                    Element refId = doc.createElement("RefId");
                    // RefId is required. If it is absent, getString throws before any reply is
                    // built.
                    refId.appendChild(doc.createTextNode(spinBuffer.getString(SpinConstants.refId)));
                    response.appendChild(refId);

                    if (spinBuffer != null && Utils.checkStringValue(spinBuffer.getString(SpinConstants.regId))) {
                        Element element = doc.createElement("RegisterId");
                        element.appendChild(doc.createTextNode(spinBuffer.getString(SpinConstants.regId)));
                        response.appendChild(element);
                    }

                    if (spinBuffer != null && Utils.checkStringValue(spinBuffer.getString(SpinConstants.TPN))) {
                        Element element = doc.createElement("TPN");
                        element.appendChild(doc.createTextNode(spinBuffer.getString(SpinConstants.TPN)));
                        response.appendChild(element);
                    }

                    if (Utils.checkStringValue(BaseActivity.getAppCode())) {
                        Element authCode = doc.createElement("AuthCode");
                        authCode.appendChild(doc.createTextNode(BaseActivity.getAppCode()));
                        response.appendChild(authCode);
                    }

                    if (Utils.checkStringValue(BaseActivity.getRRNCode())) {
                        Element pnRef = doc.createElement("PNRef");
                        pnRef.appendChild(doc.createTextNode(BaseActivity.getRRNCode()));
                        response.appendChild(pnRef);
                    }

                    Element transNum = doc.createElement("TransNum");
                    // An empty transaction number in the request falls back to the local invoice
                    // number, so TransNum is never omitted.
                    if (Utils.checkStringValue(spinBuffer.getString(SpinConstants.transNum))) {
                        transNum.appendChild(doc.createTextNode(spinBuffer.getString(SpinConstants.transNum)));
                    } else {
                        transNum.appendChild(doc.createTextNode(BaseActivity.getInvoiceNumber()));
                    }
                    response.appendChild(transNum);

                    Element resultCode = doc.createElement("ResultCode");
                    if (BaseActivity.getRSPCode().equals("00") || BaseActivity.getRSPCode().equals("85")) {
                        resultCode.appendChild(doc.createTextNode("0"));
                    } else {
                        resultCode.appendChild(doc.createTextNode("1"));
                    }
                    response.appendChild(resultCode);

                    Element message = doc.createElement("Message");
                    if (BaseActivity.getRSPCode().equals("00") || BaseActivity.getRSPCode().equals("85")) {
                        // An approval for a request that carries a non-empty "param" reports
                        // "Success" instead of "Approved". A declined Status query reports "Not
                        // found" rather than "Canceled".
                        if (spinBuffer != null && spinBuffer.has("param") && Utils.checkStringValue(spinBuffer.getString("param"))) {
                            message.appendChild(doc.createTextNode("Success"));
                        } else {
                            message.appendChild(doc.createTextNode("Approved"));
                        }
                    } else if (spinBuffer.has(SpinConstants.transType) && spinBuffer.getString(SpinConstants.transType).equalsIgnoreCase("Status")) {
                        message.appendChild(doc.createTextNode("Not found"));
                    } else {
                        message.appendChild(doc.createTextNode("Canceled"));
                    }
                    response.appendChild(message);

                    if (Utils.checkStringValue(BaseActivity.getRspMsg())) {
                        Element respMsg = doc.createElement("RespMSG");
                        // The response message is percent-encoded before it goes into the XML text
                        // node.
                        respMsg.appendChild(doc.createTextNode(Utils.percentEncoding(BaseActivity.getRspMsg())));
                        response.appendChild(respMsg);
                    }

                    String paymentType = "";
                    if (spinBuffer != null && spinBuffer.has("PaymentType")) {
                        // A request that left the payment type to the user reports the type
                        // actually run, named from the transaction type code.
                        paymentType = spinBuffer.getString("PaymentType").equalsIgnoreCase("userChoice") ? Utils.getTxnNameFromTxnTypeCode(BaseActivity.getTransactionType()) : spinBuffer.getString("PaymentType");
                    }
                    // Transaction type 4 is always reported as "Cash". This applies only when some
                    // payment type was already set; an empty type stays empty.
                    if (BaseActivity.getTransactionType() == 4 && Utils.checkStringValue(paymentType) && !paymentType.equalsIgnoreCase("Cash")) {
                        paymentType = "Cash";
                    }

                    Element pType = doc.createElement("PaymentType");
                    pType.appendChild(doc.createTextNode(paymentType));
                    response.appendChild(pType);

                    Element voidStatus = doc.createElement("Voided");
                    if ((Utils.checkStringValue((BaseActivity.getRSPCode())) && BaseActivity.getRSPCode().equalsIgnoreCase("00") && BaseActivity.getTxnCode() == 2) || BaseActivity.getVoidStatus()) {
                        voidStatus.appendChild(doc.createTextNode("true"));
                    } else {
                        voidStatus.appendChild(doc.createTextNode("false"));
                    }
                    response.appendChild(voidStatus);

                    Element transType = doc.createElement("TransType");
                    // This log line reads transType with getString before the has() check below. A
                    // request without transType therefore throws here.
                    Utils.logPrint('I',"spinBuffer.getString(SpinConstants.transType)()::::"+spinBuffer.getString(SpinConstants.transType));
                    // Status queries report the title of the looked-up transaction instead of
                    // echoing "Status".
                    if (spinBuffer != null && spinBuffer.has(SpinConstants.transType) && spinBuffer.getString(SpinConstants.transType).equalsIgnoreCase("Status")) {
                        Utils.logPrint('I',"getTransactionTitle()::::"+BaseActivity.getTransactionTitle());
                        transType.appendChild(doc.createTextNode(BaseActivity.getTransactionTitle()));
                    } else {

                        transType.appendChild(doc.createTextNode(spinBuffer.getString(SpinConstants.transType)));
                    }
                    response.appendChild(transType);
                    Element sn = doc.createElement("SN");
                    sn.appendChild(doc.createTextNode(Utils.getSerialNumber()));
                    response.appendChild(sn);

                    // Attach the receipt copy requested by the caller
                    if (spinBuffer != null && Utils.checkStringValue(spinBuffer.getString(SpinConstants.getReceipt))) {
                        // Matching is case-sensitive. Any other value adds no Receipt element, and
                        // "Both" puts the merchant copy first in a single element.
                        switch (spinBuffer.getString(SpinConstants.getReceipt)) {
                            case "Merchant":
                                Element receipt = doc.createElement("Receipt");
                                receipt.appendChild(doc.createTextNode(getReceipt(true)));
                                response.appendChild(receipt);
                                break;
                            case "Customer":
                                Element receipt1 = doc.createElement("Receipt");
                                receipt1.appendChild(doc.createTextNode(getReceipt(false)));
                                response.appendChild(receipt1);
                                break;
                            case "Both":
                                Element receipt2 = doc.createElement("Receipt");
                                receipt2.appendChild(doc.createTextNode(getReceipt(true) + getReceipt(false)));
                                response.appendChild(receipt2);
                                break;

                        }
                    }

                    // The signature is attached only in spin mode without pin pad mode, and only
                    // when a signature path exists.
                    if (Utils.checkStringValue(BaseActivity.getSignaturePath()) && BaseActivity.getSpinMode() && !BaseActivity.getPinPadMode()) {
                        signaturePath = SignManager.getInstance().convertPathToBase64New(BaseActivity.getSignaturePath());
                        Element sign = doc.createElement("Sign");
                        sign.appendChild(doc.createTextNode(signaturePath));
                        response.appendChild(sign);
                    }
                    Element extData = doc.createElement("ExtData");
                    extData.appendChild(doc.createTextNode(getStringData(context, Utils.checkStringValue(BaseActivity.getDisplayMsg()) ? BaseActivity.getDisplayMsg() : "").toString()));
                    response.appendChild(extData);
                    // EMVData is added only when non-empty. getEMVData is called a second time to
                    // fill it.
                    if (Utils.checkStringValue(getEMVData())) {
                        Element emvData = doc.createElement("EMVData");
                        emvData.appendChild(doc.createTextNode(getEMVData()));
                        response.appendChild(emvData);
                    }
                    if (Utils.checkStringValue(BaseActivity.getCardHolderDataToken())) {
                        Element iPOSToken = doc.createElement("iPOSToken");
                        iPOSToken.appendChild(doc.createTextNode(BaseActivity.getCardHolderDataToken()));
                        response.appendChild(iPOSToken);
                    }
                    responseText = convertDocumentToString(doc);
                }
            }

            StrValue += " response text:" + responseText + "isProcess Started " + isProcessStarted;
            Utils.logPrint('I', "responseText::::" + responseText);
            Utils.logPrint('I', "isProcessStarted::::" + isProcessStarted);
            // Spin type "1" answers over HTTP, "2" over the socket
            if (Utils.checkStringValue(BaseActivity.getSpinType()) && isProcessStarted) {
                if (BaseActivity.getSpinType().equalsIgnoreCase("1")) {
                    // The header length is taken from the same byte array that is written, so the
                    // two always match.
                    byte[] responseBytes = responseText.getBytes();
                    os.sendResponseHeaders(200, responseBytes.length);
                    os.getResponseBody().write(responseBytes);
                    // Only the HTTP path clears the flag here. The socket path leaves
                    // isProcessStarted as it was.
                    isProcessStarted = false;
                } else if (BaseActivity.getSpinType().equalsIgnoreCase("2")) {
                    sendSocketResp(context, responseText);
                }
            }
            // Reached only when no exception was thrown, so a failed request stays buffered.
            spinBuffer = null;
        } catch (NullPointerException e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            return StrValue + "Null Poimter Error:" + Utils.stackTraceToString(e);

        } catch (IOException | TransformerException e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            return StrValue + "TransformerException Error:" + Utils.stackTraceToString(e);

        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            return StrValue + "Exception Error:" + Utils.stackTraceToString(e);

        } catch (Error e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
            return StrValue + "Error:" + Utils.stackTraceToString(e);
        }
        return StrValue;
    }
}
