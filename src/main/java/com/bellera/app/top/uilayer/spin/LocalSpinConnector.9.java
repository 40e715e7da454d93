package com.bellera.app.top.uilayer.spin;

import android.app.Activity;

import com.bellera.app.top.R;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.pinpad.CryptClass;
import com.bellera.app.top.utility.CommonAppPreference;
import com.bellera.app.top.utility.Utils;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

// Builds and sends the approval and interim responses to the spin client, in JSON or XML form.
public class LocalSpinConnector {

    static Socket socket;
    static boolean connectionAccepted;
    public static boolean isProcessStarted;
    public static JSONObject spinBuffer;
    static boolean isJsonReq;

    /**
     * check response type is Complete and Send data for both JSON and XML case.
     * @param context  for context of this class.
     * @param exchangeStream for sending data back to the HTTP client
     */
    private void processApprovalResponse(Activity context, HttpExchange exchangeStream) throws ParserConfigurationException, JSONException {

        try {
            Document doc;
            String responseText = "";
            if (isJsonReq) {

                // Static state (socket, spinBuffer, flags) is shared by every instance. spinBuffer
                // must be set before either response is built, because it is read here without a
                // null check.
                JSONObject jsonRespObject = new JSONObject(), json = new JSONObject();
                // Optional request fields fall back to "". paymentType and transType are read with
                // getString, so if either is missing a JSONException is thrown out of the method.
                json.put(SpinConstants.regId, spinBuffer.has(SpinConstants.regId)?spinBuffer.getString(SpinConstants.regId):"");
                json.put(SpinConstants.TPN, spinBuffer.has(SpinConstants.TPN)?spinBuffer.getString(SpinConstants.TPN):"");
                json.put(SpinConstants.paymentType, spinBuffer.getString(SpinConstants.paymentType));
                json.put(SpinConstants.transNum, spinBuffer.has(SpinConstants.transNum)?spinBuffer.getString(SpinConstants.transNum):"");
                // Both "00" and "85" count as success here, in the Message below and in the XML
                // branch. Any other code, including an empty one, gives ResultCode "1".
                if (BaseActivity.getRSPCode().equals("00") || BaseActivity.getRSPCode().equals("85"))
                    json.put("ResultCode", "0");
                else
                    json.put("ResultCode", "1");

                if (BaseActivity.getRSPCode().equals("00") || BaseActivity.getRSPCode().equals("85"))
                    json.put("Message", "Approved");
                else
                    json.put("Message", "Canceled");

                if (Utils.checkStringValue(BaseActivity.getTxnId()))
                    json.put("txnId", BaseActivity.getTxnId());

                json.put("RespMsg", BaseActivity.getDisplayMsg());
                json.put("SN", Utils.getDeviceSerialNumber(Utils.getModel()));

                json.put("PrintCustCopy",spinBuffer.has("PrintCustCopy")?spinBuffer.getString("PrintCustCopy"):"");
                json.put(SpinConstants.transType, spinBuffer.getString(SpinConstants.transType));
                // && binds tighter than ||. This is voided when (code "00" and txn code 2) or when
                // the void status flag is set on its own.
                boolean isTrxnVoided = Utils.checkStringValue(BaseActivity.getRSPCode()) && BaseActivity.getRSPCode().equalsIgnoreCase("00") && BaseActivity.getTxnCode() == 2 || BaseActivity.getVoidStatus();
                json.put("Voided", isTrxnVoided ? "true" : "false");

                // ExtData comes from the display message in JSON but from the rsp message in XML.
                // SN also comes from a different helper in each format.
                StringBuilder finalData = getStringData(context, Utils.checkStringValue(BaseActivity.getDisplayMsg()) ? BaseActivity.getDisplayMsg() : "");
                json.put("ExtData", finalData);

                CommonAppPreference preference = new CommonAppPreference(context);
                String pairTypemode = preference.getString("pairingType", "");
                Utils.logPrint('I',"pin pad processInterimResponse slave pairType"+pairTypemode);
                json.put("pairType",pairTypemode);

                jsonRespObject.put("xmp", json);

                String spinRespString = jsonRespObject.toString();
                Utils.logPrint('I', "responseText::::" + spinRespString);

                // Only the JSON form is encrypted, using the stored server key and pairing type.
                // The XML form is sent as plain text.
                responseText= CryptClass.encryptByPlainMasterKey(spinRespString,preference.getString("serverPubKey",""),pairTypemode);
            } else {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                dbf.setNamespaceAware(false);
                DocumentBuilder builder = dbf.newDocumentBuilder();
                doc = builder.newDocument();
                Element xml = doc.createElement("xmp");
                doc.appendChild(xml);
                Element response = doc.createElement("response");
                xml.appendChild(response);
                Element refid = doc.createElement("RefId");
                // Unlike the JSON branch, these reads require the keys. A missing RefId,
                // RegisterId, TPN or transNum throws JSONException to the caller.
                refid.appendChild(doc.createTextNode(spinBuffer.getString(SpinConstants.refId)));

                response.appendChild(refid);
                Element peNumber = doc.createElement("RegisterId");
                peNumber.appendChild(doc.createTextNode(spinBuffer.getString(SpinConstants.regId)));

                response.appendChild(peNumber);
                Element tpnNumber = doc.createElement("TPN");
                tpnNumber.appendChild(doc.createTextNode(spinBuffer.getString(SpinConstants.TPN)));
                response.appendChild(tpnNumber);

                Element authCode = doc.createElement("AuthCode");
                authCode.appendChild(doc.createTextNode(BaseActivity.getAppCode()));
                response.appendChild(authCode);

                Element RRNNo = doc.createElement("PNRef");
                RRNNo.appendChild(doc.createTextNode(BaseActivity.getRRNCode()));

                response.appendChild(RRNNo);

                Element Invoice = doc.createElement("TransNum");
                // An empty transNum falls back to the invoice number.
                if (Utils.checkStringValue(spinBuffer.getString(SpinConstants.transNum)))
                    Invoice.appendChild(doc.createTextNode(spinBuffer.getString(SpinConstants.transNum)));
                else Invoice.appendChild(doc.createTextNode(BaseActivity.getInvoiceNumber()));
                response.appendChild(Invoice);

                Element resultCode = doc.createElement("ResultCode");

                if (BaseActivity.getRSPCode().equals("00") || BaseActivity.getRSPCode().equals("85"))
                    resultCode.appendChild(doc.createTextNode("0"));
                else resultCode.appendChild(doc.createTextNode("1"));

                response.appendChild(resultCode);
                Element message = doc.createElement("Message");

                // There are no braces here. The inner else ("Approved") pairs with the "param"
                // check, and the outer else ("Canceled") pairs with the response-code check. A
                // non-empty "param" turns an approval into "Success".
                if (BaseActivity.getRSPCode().equals("00") || BaseActivity.getRSPCode().equals("85"))
                    if (spinBuffer != null && spinBuffer.has("param") && Utils.checkStringValue(spinBuffer.getString("param"))) {
                        message.appendChild(doc.createTextNode("Success"));
                    } else
                        message.appendChild(doc.createTextNode("Approved"));
                else message.appendChild(doc.createTextNode("Canceled"));
                response.appendChild(message);

                String transactionType = "";
                if (spinBuffer != null && spinBuffer.has("PaymentType")) {
                    // "userChoice" is replaced with the name of the transaction type that actually
                    // ran.
                    if (spinBuffer.getString("PaymentType").equalsIgnoreCase("userChoice")) {
                        transactionType = Utils.getTxnNameFromTxnTypeCode(BaseActivity.getTransactionType());
                    } else {
                        transactionType = spinBuffer.getString("PaymentType");
                    }
                }
                // Transaction type 4 always reports "Cash" unless the payment type is empty.
                if (BaseActivity.getTransactionType() == 4 && Utils.checkStringValue(transactionType) && !transactionType.equalsIgnoreCase("Cash"))
                    transactionType = "Cash";

                Element card = doc.createElement("PaymentType");
                card.appendChild(doc.createTextNode(transactionType));
                response.appendChild(card);

                Element voided = doc.createElement("Voided");
                boolean isTrxnVoid = Utils.checkStringValue(BaseActivity.getRSPCode()) && BaseActivity.getRSPCode().equalsIgnoreCase("00") && BaseActivity.getTxnCode() == 2 || BaseActivity.getVoidStatus();

                voided.appendChild(doc.createTextNode(isTrxnVoid ? "true" : "false"));
                response.appendChild(voided);

                Element transType = doc.createElement("TransType");

                transType.appendChild(doc.createTextNode(spinBuffer.getString(SpinConstants.transType)));
                response.appendChild(transType);

                Element sn = doc.createElement("SN");
                sn.appendChild(doc.createTextNode(Utils.getSerialNumber()));
                response.appendChild(sn);
                Element extData = doc.createElement("ExtData");
                StringBuilder finalData = getStringData(context, Utils.checkStringValue(BaseActivity.getRspMsg()) ? BaseActivity.getRspMsg() : "");
                extData.appendChild(doc.createTextNode(finalData.toString()));
                response.appendChild(extData);

                // The element is added only when an AID exists, since getEMVData returns ""
                // otherwise.
                if (Utils.checkStringValue(getEMVData())) {
                    Element EMVData = doc.createElement("EMVData");
                    EMVData.appendChild(doc.createTextNode(getEMVData()));
                    response.appendChild(EMVData);
                }
                responseText = convertDocumentToString(doc);
            }
            Utils.logPrint('I',"responseText::::"+responseText);
            Utils.logPrint('I',"isProcessStarted::::"+isProcessStarted);

            // Nothing is sent unless a spin type is set and a process is in progress. Otherwise
            // the built response is dropped.
            if (Utils.checkStringValue(BaseActivity.getSpinType()) && isProcessStarted ) {

                if (BaseActivity.getSpinType().equalsIgnoreCase("1") ) {
                    exchangeStream.sendResponseHeaders(200, responseText.length());
                    OutputStream os = exchangeStream.getResponseBody();
                    os.write(responseText.getBytes());
                    // Only the HTTP path clears isProcessStarted. The socket path leaves it set.
                    isProcessStarted = false;
                }else if(BaseActivity.getSpinType().equalsIgnoreCase("2") && BaseActivity.getPinPadMode()){

                    // The prefix tells approval messages apart from the "#RespInterimResp="
                    // messages sent on the same socket.
                    String approvalSendString = "#RespApprovalResp=" + responseText;
                    OutputStream outputStream = socket.getOutputStream();
                    outputStream.write(approvalSendString.getBytes());

                }

            }

        } catch (IOException e) {
            Utils.logPrint('E',Utils.stackTraceToString(e));

        } catch (TransformerException e) {
            Utils.logPrint('E',Utils.stackTraceToString(e));
        }

    }

    /**
     * Builds a comma list in which IAD and ARC are always empty. For example, AID "a", app name
     * "b", TVR "c" and TSI "d" give "AID=a,AppName=b,TVR=c,TSI=d,IAD=,ARC=".
     */
    private static String getEMVData() {
        String EMVDetails = "";
        if (Utils.checkStringValue(BaseActivity.getAid())) {

            String AID = "AID=" + BaseActivity.getAid();
            String APPNAME = "AppName=" + BaseActivity.getApplication_Name();
            String TVR = "TVR=" + BaseActivity.getTvr();
            String TSI = "TSI=" + BaseActivity.getTsi();
            String IAD = "IAD=";
            String ARC = "ARC=";

            EMVDetails = AID + "," + APPNAME + "," + TVR + "," + TSI + ","+IAD+","+ARC;
        }

        return EMVDetails;

    }

    /**
     * send interim response to the pin pad socket
     * @param exchange exchange of the request being answered
     * @param data message string
     */
    private void processInterimResponse(HttpExchange exchange, String data, Activity context) throws JSONException {

        try {

            // Interim responses are sent only for JSON requests. For XML requests this method does
            // nothing.
            if (isJsonReq ) {

                CommonAppPreference preference = new CommonAppPreference(context);
                String interimResp;

                JSONObject respObj = new JSONObject();
                JSONObject json = new JSONObject();
                JSONObject cashJson = new JSONObject();
                json.put("DisplayMsg", data);

                String pairTypemode = preference.getString("pairingType", "");
                Utils.logPrint('I',"pin pad processInterimResponse slave pairType"+pairTypemode);
                json.put("pairType",pairTypemode);

                // The cash amounts, taxes and tag values are attached only when the message
                // contains the cash-abort text.
                if(data.contains(context.getResources().getString(R.string.txnabortedcash))){
                    cashJson.put("tip",BaseActivity.getTipAmount());
                    cashJson.put("tipFee",BaseActivity.getTipFee());
                    cashJson.put("actualAmount",BaseActivity.getActualAmount());
                    cashJson.put("fee",BaseActivity.getFeeAmount());
                    cashJson.put("baseFee",BaseActivity.getBaseFee());
                    cashJson.put("feeLabel",BaseActivity.getFeeLabel());
                    cashJson.put("lTax",BaseActivity.getLocalTax());
                    cashJson.put("lTaxFee",BaseActivity.getLocalTaxFee());
                    cashJson.put("lTaxCash",BaseActivity.getLocalTaxForCash());
                    cashJson.put("sTaxCash",BaseActivity.getStateTaxForCash());
                    cashJson.put("sTax",BaseActivity.getStateTax());
                    cashJson.put("sTaxFee",BaseActivity.getStateTaxFee());
                    cashJson.put("summedAmount",BaseActivity.getSummedAmount());
                    cashJson.put("lTaxLabel",BaseActivity.getLocalTaxLabel());
                    cashJson.put("sTaxLabel",BaseActivity.getStateTaxLabel());
                    cashJson.put("cashSavingMsg",BaseActivity.getPrintSaveMsg());
                    cashJson.put("cashMessageCredit",BaseActivity.getCustomCreditMessage());
                    cashJson.put("navigationFrom",BaseActivity.getNavigationFrom());

                    //for tag values and tag labels
                    cashJson.put(SpinConstants.tagValue1,BaseActivity.getTagValue1());
                    cashJson.put(SpinConstants.tagLabel1,BaseActivity.getTagLabel1());
                    cashJson.put(SpinConstants.tagValue2,BaseActivity.getTagValue2());
                    cashJson.put(SpinConstants.tagLabel2,BaseActivity.getTagLabel2());
                    cashJson.put(SpinConstants.tagValue3,BaseActivity.getTagValue3());
                    cashJson.put(SpinConstants.tagLabel3,BaseActivity.getTagLabel3());


                }

                respObj.put("InterimResp", json);
                // CashTxnData is always present. It is an empty object unless the cash-abort
                // branch ran.
                respObj.put("CashTxnData", cashJson);
                interimResp = respObj.toString();
                Utils.logPrint('I',"interimresponseText::::"+interimResp);
                interimResp = CryptClass.encryptByPlainMasterKey(interimResp,preference.getString("serverPubKey",""),pairTypemode);

                // An interim response that finds no connected socket is logged and dropped.
                if (socket != null && socket.isConnected()) {


                    String interimResponse = "#RespInterimResp=" + interimResp;

                    OutputStream outputStream = socket.getOutputStream();
                    Utils.logPrint('I',"RespInterimResp write start");
                    outputStream.write(interimResponse.getBytes());
                    // The socket is closed only after the cash-abort message has been written, so
                    // the receiver gets it first.
                    if(data.contains(context.getResources().getString(R.string.txnabortedcash))){
                        Utils.logPrint('I',"RespInterimResp closeSocketForPinpadCash");
                        closeSocketForPinpadCash();
                    }

                    Utils.logPrint('I', "RespInterimResp");

                }else Utils.logPrint('I',"RespInterimResp socket not connected");

            }
        } catch (IOException e) {
            Utils.logPrint('I',"IOException local spin connector");
            Utils.logPrint('E',Utils.stackTraceToString(e));

        }catch (Exception e){
            Utils.logPrint('I',"Exception local spin connector");
        } catch (Error error){
            Utils.logPrint('I',"Error processInterimResponse"+ error.getLocalizedMessage());
        }
    }

    private void closeSocketForPinpadCash() throws IOException {
        // The process flag is cleared even outside pin pad mode. Only the socket close and
        // connectionAccepted depend on that mode.
        isProcessStarted =false;
        Utils.logPrint('E', "isProcessStarted-" + isProcessStarted);
        if(BaseActivity.getPinPadMode()) {
            if (socket != null)
                socket.close();
            connectionAccepted =false;
        }
    }


}
