package com.bellera.app.top.uilayer.spin;

import android.app.Activity;
import com.bellera.app.top.business.workmanager.SignManager;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.pinpad.CryptClass;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Utils;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds the reply to a SPIN request from the shared request buffer and the transaction results
 * held by BaseActivity, and sends it over HTTP or a socket.
 */
public class LocalSpinConnector
{
    /**
     * Chooses the reply format: true gives an encrypted JSON object, false gives an XML document.
     */
    static boolean isJsonReq;
    /**
     * Request fields kept until the reply is sent; processResponse sets it back to null after a
     * successful pass so the next request starts empty.
     */
    public static JSONObject spinBuffer;

   /**
    * Must be true for any reply to go out; only the HTTP path clears it here.
    */
   public static boolean isProcessStarted = false;

    /**
     * Every exception and Error is caught and logged, so callers never see a failure; in that case
     * nothing is sent and spinBuffer keeps its old value.
     */
    private void processResponse(Activity activity, HttpExchange httpExchangeRes) throws ParserConfigurationException, JSONException
    {
        Utils.logPrint('I',"processResponse::");
        String responseText = "";
        try
        {
            // With a JSON request and a null spinBuffer, responseText stays empty and the send
            // step writes an empty body.
            if(isJsonReq)
            {
                if (spinBuffer != null)
                {
                    JSONObject responseJson = new JSONObject();
                    JSONObject xmpJson = new JSONObject();
                    {
                        // A missing key becomes an empty string instead of raising JSONException,
                        // so the JSON reply always carries these fields.
                        xmpJson.put(SpinConstants.regId, spinBuffer != null && spinBuffer.has(SpinConstants.regId) ? spinBuffer.getString(SpinConstants.regId) : "");
                        xmpJson.put(SpinConstants.TPN, spinBuffer != null && spinBuffer.has(SpinConstants.TPN) ? spinBuffer.getString(SpinConstants.TPN) : "");
                        xmpJson.put(SpinConstants.paymentType, spinBuffer != null && spinBuffer.has(SpinConstants.paymentType) ? spinBuffer.getString(SpinConstants.paymentType) : "");
                        xmpJson.put(SpinConstants.transNum, spinBuffer != null && spinBuffer.has(SpinConstants.transNum) ? spinBuffer.getString(SpinConstants.transNum) : "");
                        xmpJson.put("EMVData", getEMVData());
                        // RSP codes "00" and "85" both count as approved; the same pair decides
                        // Message further down and in the XML branch.
                        if (BaseActivity.getRSPCode().equals("00") || BaseActivity.getRSPCode().equals("85"))
                        {
                            xmpJson.put("ResultCode", "0");
                        }
                        else
                        {
                            xmpJson.put("ResultCode", "1");
                        }
                        if (Utils.checkStringValue(BaseActivity.getAppCode()))
                        {
                            xmpJson.put("AuthCode", BaseActivity.getAppCode());
                        }
                        if (Utils.checkStringValue(BaseActivity.getDisplayMsg()))
                        {
                            xmpJson.put("RespMsg", BaseActivity.getDisplayMsg());
                        }

                        Utils.logPrint('I',"BaseActivity.getEmail():::" + BaseActivity.getEmail());
                        if (Utils.checkStringValue(BaseActivity.getEmail()))
                        {
                            xmpJson.put("Email", BaseActivity.getEmail());
                        }

                        Utils.logPrint('I',"BaseActivity.getMobile():::" + BaseActivity.getMobile());
                        if (Utils.checkStringValue(BaseActivity.getMobile()))
                        {
                            xmpJson.put("PhNo", BaseActivity.getMobile());
                        }

                        if (Utils.checkStringValue(BaseActivity.getTxnId())) {
                            xmpJson.put("txnId", BaseActivity.getTxnId());
                        }
                        if (BaseActivity.getRSPCode().equals("00") || BaseActivity.getRSPCode().equals("85"))
                        {
                            xmpJson.put("Message", "Approved");
                        } else {
                            xmpJson.put("Message", "Canceled");
                        }
                        // Written without the empty check, so RespMsg is always present and holds
                        // the display message even when that is empty.
                        xmpJson.put("RespMsg", BaseActivity.getDisplayMsg());
                        xmpJson.put("SN", Utils.getDeviceSerialNumber(Utils.getModel()));
                        xmpJson.put("PrintCustCopy", spinBuffer != null && spinBuffer.has("PrintCustCopy") ? spinBuffer.getString("PrintCustCopy") : "");
                        xmpJson.put(SpinConstants.transType, spinBuffer != null && spinBuffer.has(SpinConstants.transType) ? spinBuffer.getString(SpinConstants.transType) : "");

                        // Java binds && before ||, so this is true when the code is "00" on txn
                        // code 2, or whenever the void status is set.
                        if (Utils.checkStringValue(BaseActivity.getRSPCode()) && BaseActivity.getRSPCode().equalsIgnoreCase("00") && BaseActivity.getTxnCode() == 2 || BaseActivity.getVoidStatus())
                        {
                            xmpJson.put("Voided", "true");
                        }
                        else
                        {
                            xmpJson.put("Voided", "false");
                        }
                        String serverSpinMessage = "";
                        if (Utils.checkStringValue(BaseActivity.getDisplayMsg()))
                        {
                            serverSpinMessage = BaseActivity.getDisplayMsg();
                        }
                        // The JSON reply nests whatever getStringData returns; the XML branch
                        // stores its toString() form instead.
                        xmpJson.put("ExtData", getStringData(activity, serverSpinMessage));

                        CommonAppPreference commonAppPreference = new CommonAppPreference(activity);
                        String pairType = commonAppPreference.getString("pairingType", "");
                        Utils.logPrint('I', "pin pad processInterimResponse slave pairType" + pairType);

                        // pairType is sent in the reply and also chooses the encryption used
                        // below.
                        xmpJson.put("pairType", pairType);
                        responseJson.put("xmp", xmpJson);
                        responseText = responseJson.toString();
                        Utils.logPrint('I', "responseText::::" + responseText);
                        String key = commonAppPreference.getString("serverPubKey", "");
                        // Only the JSON reply is encrypted, and this happens after the plain text
                        // has been logged; XML replies go out as plain text.
                        responseText = CryptClass.encryptByPlainMasterKey(responseText, key, pairType);
                    }
                }
            }
            else
            {
                // A user-choice reply has its own short XML layout and skips all the transaction
                // fields below.
                if(spinBuffer != null && spinBuffer.has("userChoice") && spinBuffer.getBoolean("userChoice"))
                {
                    DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                    documentBuilderFactory.setNamespaceAware(false);
                    DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                    Document document = documentBuilder.newDocument();
                    Element rootElement = document.createElement("xmp");
                    document.appendChild(rootElement);
                    Element rResponse = document.createElement("response");
                    rootElement.appendChild(rResponse);
                    // getString throws JSONException when a key is absent, so regId, TPN and
                    // userSelectedChoiceStatus must all be in the buffer or no reply is sent.
                    String regId = spinBuffer.getString(SpinConstants.regId);
                    if (Utils.checkStringValue(regId))
                    {
                        Element rRef = document.createElement("RegisterId");
                        rRef.appendChild(document.createTextNode(regId));
                        rResponse.appendChild(rRef);
                    }
                    String tpn = spinBuffer.getString(SpinConstants.TPN);
                    if (Utils.checkStringValue(tpn))
                    {
                        Element rTPN = document.createElement("TPN");
                        rTPN.appendChild(document.createTextNode(tpn));
                        rResponse.appendChild(rTPN);
                    }
                    String status = spinBuffer.getString("userSelectedChoiceStatus");
                    if (Utils.checkStringValue(status))
                    {
                        Element message = document.createElement("Message");
                        message.appendChild(document.createTextNode(status));
                        rResponse.appendChild(message);
                    }
                    // UserChoice is added only when the status is "Success", compared without
                    // case.
                    if(Utils.checkStringValue(status) && status.equalsIgnoreCase("Success"))
                    {
                        Element UserChoice = document.createElement("UserChoice");
                        UserChoice.appendChild(document.createTextNode(spinBuffer.getString("userSelectedChoice")));
                        rResponse.appendChild(UserChoice);
                    }
                    responseText = convertDocumentToString(document);
                }
                else
                {
                    Utils.logPrint('I', "Preparing spin return response.");
                    DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                    documentBuilderFactory.setNamespaceAware(false);
                    DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                    Document document = documentBuilder.newDocument();
                    Element rootElement = document.createElement("xmp");
                    document.appendChild(rootElement);
                    Element rResponse = document.createElement("response");
                    rootElement.appendChild(rResponse);
                    Element rRef = document.createElement("RefId");
                    // RefId is read without a presence check, so a request without it ends in the
                    // catch block.
                    rRef.appendChild(document.createTextNode(spinBuffer.getString(SpinConstants.refId)));
                    rResponse.appendChild(rRef);
                    if (spinBuffer != null && Utils.checkStringValue(spinBuffer.getString(SpinConstants.regId)))
                    {
                        Element rRegisterId = document.createElement("RegisterId");
                        rRegisterId.appendChild(document.createTextNode(spinBuffer.getString(SpinConstants.regId)));
                        rResponse.appendChild(rRegisterId);
                    }
                    if (spinBuffer != null && Utils.checkStringValue(spinBuffer.getString(SpinConstants.TPN)))
                    {
                        Element rTPN = document.createElement("TPN");
                        rTPN.appendChild(document.createTextNode(spinBuffer.getString(SpinConstants.TPN)));
                        rResponse.appendChild(rTPN);
                    }
                    if (Utils.checkStringValue(BaseActivity.getAppCode()))
                    {
                        Element rApprCode = document.createElement("AuthCode");
                        rApprCode.appendChild(document.createTextNode(BaseActivity.getAppCode()));
                        rResponse.appendChild(rApprCode);
                    }
                    if (Utils.checkStringValue(BaseActivity.getRRNCode()))
                    {
                        Element rApprRefCode = document.createElement("PNRef");
                        rApprRefCode.appendChild(document.createTextNode(BaseActivity.getRRNCode()));
                        rResponse.appendChild(rApprRefCode);
                    }
                    Element rTrNum = document.createElement("TransNum");
                    // Falls back to the invoice number when the request had an empty transNum.
                    if (Utils.checkStringValue(spinBuffer.getString(SpinConstants.transNum)))
                    {
                        rTrNum.appendChild(document.createTextNode(spinBuffer.getString(SpinConstants.transNum)));
                    } else
                    {
                        rTrNum.appendChild(document.createTextNode(BaseActivity.getInvoiceNumber()));
                    }
                    rResponse.appendChild(rTrNum);
                    Element rResultCode = document.createElement("ResultCode");
                    if (BaseActivity.getRSPCode().equals("00") || BaseActivity.getRSPCode().equals("85"))
                    {
                        rResultCode.appendChild(document.createTextNode("0"));
                    } else
                    {
                        rResultCode.appendChild(document.createTextNode("1"));
                    }
                    rResponse.appendChild(rResultCode);

                    Element rMessage = document.createElement("Message");
                    if (BaseActivity.getRSPCode().equals("00") || BaseActivity.getRSPCode().equals("85"))
                    {
                        // An approved request that carried a non-empty "param" is reported as
                        // "Success" instead of "Approved".
                        if(spinBuffer != null && spinBuffer.has("param") && Utils.checkStringValue(spinBuffer.getString("param")))
                        {
                            rMessage.appendChild(document.createTextNode("Success"));
                        }
                        else
                        {
                            rMessage.appendChild(document.createTextNode("Approved"));
                        }
                    }
                    else
                    {
                        // A failed Status query reports "Not found"; every other failure reports
                        // "Canceled".
                        if(spinBuffer.has(SpinConstants.transType) && spinBuffer.getString(SpinConstants.transType).equalsIgnoreCase("Status"))
                        {
                            rMessage.appendChild(document.createTextNode("Not found"));
                        }
                        else
                        {
                            rMessage.appendChild(document.createTextNode("Canceled"));
                        }
                    }

                    rResponse.appendChild(rMessage);

                    if (Utils.checkStringValue(BaseActivity.getRspMsg()))
                    {
                        Element rRespMSG = document.createElement("RespMSG");
                        // The response message is percent-encoded before it goes into the XML
                        // text.
                        rRespMSG.appendChild(document.createTextNode(Utils.percentEncoding(BaseActivity.getRspMsg())));
                        rResponse.appendChild(rRespMSG);
                    }
                    String paymentType = "";

                    if (spinBuffer != null && spinBuffer.has("PaymentType")) {
                        // "userChoice" as the requested payment type is replaced by the name of
                        // the transaction type that actually ran.
                        if (spinBuffer.getString("PaymentType").equalsIgnoreCase("userChoice")) {
                            paymentType = Utils.getTxnNameFromTxnTypeCode(BaseActivity.getTransactionType());
                        } else {
                            paymentType = spinBuffer.getString("PaymentType");
                        }
                    }
                    // Transaction type 4 always reports "Cash", unless no payment type was
                    // resolved, in which case the field stays empty.
                    if (BaseActivity.getTransactionType() == 4 && Utils.checkStringValue(paymentType) && !paymentType.equalsIgnoreCase("Cash")) {
                        paymentType = "Cash";
                    }
                    Element rPaymentType = document.createElement("PaymentType");
                    rPaymentType.appendChild(document.createTextNode(paymentType));
                    rResponse.appendChild(rPaymentType);

                    Element rVoided = document.createElement("Voided");
                    if (Utils.checkStringValue(BaseActivity.getRSPCode()) && BaseActivity.getRSPCode().equalsIgnoreCase("00") && BaseActivity.getTxnCode() == 2 || BaseActivity.getVoidStatus())
                        rVoided.appendChild(document.createTextNode("true"));
                    else
                        rVoided.appendChild(document.createTextNode("false"));
                    rResponse.appendChild(rVoided);

                    Element rTransType = document.createElement("TransType");
                    Utils.logPrint('I', "spinBuffer.getString(SpinConstants.transType)()::::" + spinBuffer.getString(SpinConstants.transType));
                    // For a Status query TransType carries the title of the transaction that was
                    // looked up, not the word "Status".
                    if (spinBuffer != null && spinBuffer.has(SpinConstants.transType) && spinBuffer.getString(SpinConstants.transType).equalsIgnoreCase("Status")) {
                        Utils.logPrint('I', "getTransactionTitle()::::" + BaseActivity.getTransactionTitle());
                        rTransType.appendChild(document.createTextNode(BaseActivity.getTransactionTitle()));
                    } else
                        rTransType.appendChild(document.createTextNode(spinBuffer.getString(SpinConstants.transType)));
                    rResponse.appendChild(rTransType);

                    Element rSN = document.createElement("SN");
                    rSN.appendChild(document.createTextNode(Utils.getSerialNumber()));
                    rResponse.appendChild(rSN);

                    if (spinBuffer != null && Utils.checkStringValue(spinBuffer.getString(SpinConstants.getReceipt))) {
                        // Only "Customer", "Merchant" and "Both" add a Receipt element; "Both"
                        // puts the merchant copy first. Any other value adds none.
                        switch (spinBuffer.getString(SpinConstants.getReceipt)) {
                            case "Customer": {
                                Element rReceipt = document.createElement("Receipt");
                                rReceipt.appendChild(document.createTextNode(getReceipt(false)));
                                rResponse.appendChild(rReceipt);
                                break;
                            }
                            case "Merchant": {
                                Element rReceipt = document.createElement("Receipt");
                                rReceipt.appendChild(document.createTextNode(getReceipt(true)));
                                rResponse.appendChild(rReceipt);
                                break;
                            }
                            case "Both": {
                                Element rReceipt = document.createElement("Receipt");
                                rReceipt.appendChild(document.createTextNode(getReceipt(true) + getReceipt(false)));
                                rResponse.appendChild(rReceipt);
                                break;
                            }
                        }
                    }
                    // The signature is attached only in SPIN mode without pin pad mode, and only
                    // when a signature path is set.
                    if (Utils.checkStringValue(BaseActivity.getSignaturePath()) && BaseActivity.getSpinMode() && !BaseActivity.getPinPadMode())
                    {
                        String signature = SignManager.getInstance().convertPathToBase64New(BaseActivity.getSignaturePath());
                        Element rSign = document.createElement("Sign");
                        rSign.appendChild(document.createTextNode(signature));
                        rResponse.appendChild(rSign);
                    }
                    Element rExtData = document.createElement("ExtData");
                    String serverSpinMessage = "";
                    if (Utils.checkStringValue(BaseActivity.getDisplayMsg()))
                    {
                        serverSpinMessage = BaseActivity.getDisplayMsg();
                    }
                    rExtData.appendChild(document.createTextNode(getStringData(activity, serverSpinMessage).toString()));
                    rResponse.appendChild(rExtData);

                    // getEMVData is called twice; EMVData is left out when it returns an empty
                    // value.
                    if (Utils.checkStringValue(getEMVData()))
                    {
                        Element rEmvData = document.createElement("EMVData");
                        rEmvData.appendChild(document.createTextNode(getEMVData()));
                        rResponse.appendChild(rEmvData);
                    }

                    if (Utils.checkStringValue(BaseActivity.getCardHolderDataToken()))
                    {
                        Element rCardToken = document.createElement("iPOSToken");
                        rCardToken.appendChild(document.createTextNode(BaseActivity.getCardHolderDataToken()));
                        rResponse.appendChild(rCardToken);
                    }
                    responseText = convertDocumentToString(document);
                }
            }

            Utils.logPrint('I',"responseText::::"+responseText);
            Utils.logPrint('I',"isProcessStarted::::"+isProcessStarted);

            // Nothing is sent unless a SPIN type is set and a process is running; spinBuffer is
            // still cleared afterward.
            if(Utils.checkStringValue(BaseActivity.getSpinType()) && isProcessStarted)
            {
                // Type "1" answers the pending HTTP exchange and type "2" goes through the socket;
                // any other value sends nothing.
                if(BaseActivity.getSpinType().equalsIgnoreCase("1"))
                {
                    // Content length must be the byte count, not the character count
                    byte[] responseBytes = responseText.getBytes();
                    httpExchangeRes.sendResponseHeaders(200, responseBytes.length);
                    httpExchangeRes.getResponseBody().write(responseBytes);
                    isProcessStarted = false;
                }
                else if(BaseActivity.getSpinType().equalsIgnoreCase("2"))
                {
                    sendSocketResp(activity,responseText);
                }
            }
            // Reached only when no exception occurred, so a failed reply leaves the old request in
            // the buffer.
            spinBuffer = null;
        }
        catch (NullPointerException | IOException | TransformerException e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        } catch (Exception e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
        catch (Error e) {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }
}
