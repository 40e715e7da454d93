package com.bellera.app.top.uilayer.spin;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.utility.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Turns one request XML string into the flat JSON map in spinTempBuffer, copies tag labels into
 * BaseActivity, then reports success or failure to the listener.
 */
public class LocalSpinConnector {

    /**
     * Static, so all instances share it. Each processRequest call replaces it with a new object,
     * and readers see only the last request.
     */
    public static JSONObject spinTempBuffer;
    private onReqListener mReqListener;

    /*
       PROCESSING GIVEN XML REQUEST
    * ************************/
    private void processRequest(String response) throws JSONException {
        // Escaped quotes become literal double quotes before logging, the raw substring reads and
        // parsing, so all of them see the same text.
        if (response.contains("&quot;")) {
            response = response.replaceAll("&quot;", "\"");
        }
        // the auth key is masked before the request is written to the log
        String loggableRequest = response.replaceAll("<AuthKey>[^<]*</AuthKey>", "<AuthKey>***</AuthKey>");
        String extReceiptData = "";
        Utils.logPrint('I', "after quote removal:::" + loggableRequest);
        if (Utils.checkStringValue(response) && response.contains("<ExtReceiptData>")) {
            // 16 is the length of "<ExtReceiptData>". The content is cut from the raw string
            // rather than the DOM, so any markup inside it is kept as written.
            int extStart = response.indexOf("<ExtReceiptData>") + 16;
            int extEnd = response.indexOf("</ExtReceiptData>", extStart);
            // If the closing tag is missing, indexOf gives -1, which is below extStart, so the
            // value stays empty.
            if (extEnd >= extStart) {
                extReceiptData = response.substring(extStart, extEnd);
            }
            Utils.logPrint('I', "extReceipt:::" + extReceiptData);
        }
        // Cleared before parsing so a request without tag labels cannot carry over the previous
        // request's custom fields.
        BaseActivity.setCust1("");
        BaseActivity.setCust1Value("");
        BaseActivity.setCust2("");
        BaseActivity.setCust2Value("");
        BaseActivity.setCust3("");
        BaseActivity.setCust3Value("");
        Document document = convertStringToDocument(response);
        // Expects at least one request element. Only the first one is read.
        NodeList nodeList = document.getElementsByTagName("request");
        Node node = nodeList.item(0);
        Utils.logPrint('I', "Current Element::::" + node.getNodeName());
        spinTempBuffer = new JSONObject();
        if (node.getNodeType() == Node.ELEMENT_NODE) {
            Element element = (Element) node;
            // Defaults of "" mean an absent tag is stored as an empty string, so these keys are
            // always present and never null.
            String paymentType = "", TransType = "", ReportType = "", Amount = "", Tip = "", Cashback = "", customFee = "",
                    RefId = "", RegisterId = "", AuthKey = "", Frequency = "", Param = "", param = "",
                    TransNum = "", op, tpn, sigCapture, InvNum, SigCapable = "", Sign = "",
                    perBy, performedBy = "";
            boolean getParam = false;

            JSONArray jsArray = new JSONArray();
            String fromTransNo, toTransNo;
            String stateTaxRemoved, localTaxRemoved, cust1Val, cust2Val, cust3Val;

            // getElementsByTagName matches descendants at any depth and is case-sensitive, so
            // "Param" and "param" are separate fields.
            if (element.getElementsByTagName("PaymentType").item(0) != null) {
                paymentType = element.getElementsByTagName("PaymentType").item(0).getTextContent();
            }
            if (element.getElementsByTagName("TransType").item(0) != null) {
                TransType = element.getElementsByTagName("TransType").item(0).getTextContent();
            }
            if (element.getElementsByTagName("ReportType").item(0) != null) {
                ReportType = element.getElementsByTagName("ReportType").item(0).getTextContent();
            }
            if (element.getElementsByTagName("Amount").item(0) != null) {
                Amount = element.getElementsByTagName("Amount").item(0).getTextContent();
            }
            if (element.getElementsByTagName("Tip").item(0) != null) {
                Tip = element.getElementsByTagName("Tip").item(0).getTextContent();
            }
            if (element.getElementsByTagName("CashbackAmount").item(0) != null) {
                Cashback = element.getElementsByTagName("CashbackAmount").item(0).getTextContent();
            }
            if (element.getElementsByTagName("Param").item(0) != null) {
                Param = element.getElementsByTagName("Param").item(0).getTextContent();
            }
            if (element.getElementsByTagName("param").item(0) != null) {
                param = element.getElementsByTagName("param").item(0).getTextContent();
            }
            if (element.getElementsByTagName("Frequency").item(0) != null) {
                Frequency = element.getElementsByTagName("Frequency").item(0).getTextContent();
            }
            if (element.getElementsByTagName("CustomFee").item(0) != null) {
                customFee = element.getElementsByTagName("CustomFee").item(0).getTextContent();
            }
            if (element.getElementsByTagName("RefId").item(0) != null) {
                RefId = element.getElementsByTagName("RefId").item(0).getTextContent();
            }
            if (element.getElementsByTagName("RegisterId").item(0) != null) {
                RegisterId = element.getElementsByTagName("RegisterId").item(0).getTextContent();
            }
            if (element.getElementsByTagName("AuthKey").item(0) != null) {
                AuthKey = element.getElementsByTagName("AuthKey").item(0).getTextContent();
            }
            if (element.getElementsByTagName("PrintReceipt").item(0) != null) {
                op = element.getElementsByTagName("PrintReceipt").item(0).getTextContent();
            } else {
                op = "";
            }
            String getReceipt = "";
            if (element.getElementsByTagName("GetReceipt").item(0) != null) {
                getReceipt = element.getElementsByTagName("GetReceipt").item(0).getTextContent();
            }

            if (element.getElementsByTagName("SigCapture").item(0) != null) {
                sigCapture = element.getElementsByTagName("SigCapture").item(0).getTextContent();
            } else {
                sigCapture = "";
            }
            if (element.getElementsByTagName("TransNum").item(0) != null) {
                TransNum = element.getElementsByTagName("TransNum").item(0).getTextContent();
            }
            if (element.getElementsByTagName("TPN").item(0) != null) {
                tpn = element.getElementsByTagName("TPN").item(0).getTextContent();
            } else {
                tpn = "";
            }
            if (element.getElementsByTagName("FromTransNo").item(0) != null) {
                fromTransNo = element.getElementsByTagName("FromTransNo").item(0).getTextContent();
            } else {
                fromTransNo = "";
            }
            if (element.getElementsByTagName("ToTransNo").item(0) != null) {
                toTransNo = element.getElementsByTagName("ToTransNo").item(0).getTextContent();
            } else {
                toTransNo = "";
            }
            if (element.getElementsByTagName("InvNum").item(0) != null) {
                InvNum = element.getElementsByTagName("InvNum").item(0).getTextContent();
            } else {
                InvNum = "";
            }
            if (element.getElementsByTagName(SpinConstants.SignCapable).item(0) != null) {
                SigCapable = element.getElementsByTagName(SpinConstants.SignCapable).item(0).getTextContent();
            }
            if (element.getElementsByTagName(SpinConstants.Sign).item(0) != null) {
                Sign = element.getElementsByTagName(SpinConstants.Sign).item(0).getTextContent();
            }
            if (element.getElementsByTagName(SpinConstants.feeRemoved).item(0) != null) {
                perBy = element.getElementsByTagName(SpinConstants.feeRemoved).item(0).getTextContent();
            } else {
                perBy = "";
            }
            if (element.getElementsByTagName(SpinConstants.performedBy).item(0) != null) {
                performedBy = element.getElementsByTagName(SpinConstants.performedBy).item(0).getTextContent();
            }
            if (element.getElementsByTagName(SpinConstants.tax1Removed).item(0) != null) {
                stateTaxRemoved = element.getElementsByTagName(SpinConstants.tax1Removed).item(0).getTextContent();
            } else {
                stateTaxRemoved = "";
            }
            if (element.getElementsByTagName(SpinConstants.tax2Removed).item(0) != null) {
                localTaxRemoved = element.getElementsByTagName(SpinConstants.tax2Removed).item(0).getTextContent();
            } else {
                localTaxRemoved = "";
            }
            if (element.getElementsByTagName(SpinConstants.cust1Value).item(0) != null) {
                cust1Val = element.getElementsByTagName(SpinConstants.cust1Value).item(0).getTextContent();
            } else {
                cust1Val = "";
            }
            if (element.getElementsByTagName(SpinConstants.cust2Value).item(0) != null) {
                cust2Val = element.getElementsByTagName(SpinConstants.cust2Value).item(0).getTextContent();
            } else {
                cust2Val = "";
            }
            if (element.getElementsByTagName(SpinConstants.cust3Value).item(0) != null) {
                cust3Val = element.getElementsByTagName(SpinConstants.cust3Value).item(0).getTextContent();
            } else {
                cust3Val = "";
            }
            // The flag depends only on the tag being present. An empty GetParam still sets it.
            if (element.getElementsByTagName("GetParam").item(0) != null) {
                getParam = true;
            }
            boolean choice = false, input = false;
            String title = "", type = "", length = "", timeout = "", title1 = "";
            // UserChoice takes precedence. When both are present, only the choice is recorded and
            // userInput stays false.
            if (element.getElementsByTagName("UserChoice").item(0) != null) {
                NamedNodeMap map = element.getElementsByTagName("UserChoice").item(0).getAttributes();
                NodeList list = element.getElementsByTagName("UserChoice").item(0).getChildNodes();
                for (int i = 0; i < map.getLength(); i++) {
                    // Attribute names are compared case-insensitively, unlike element names.
                    if (map.item(i).getNodeName().equalsIgnoreCase(SpinConstants.title)) {
                        title1 = map.item(i).getTextContent();
                    }
                    if (map.item(i).getNodeName().equalsIgnoreCase(SpinConstants.timeout)) {
                        timeout = map.item(i).getTextContent();
                    }
                }
                for (int i = 0; i < list.getLength(); i++) {
                    // Every child node becomes an array entry, including text nodes between child
                    // elements.
                    jsArray.put(list.item(i).getTextContent());
                }
                choice = true;


            } else if (element.getElementsByTagName("UserInput").item(0) != null) {
                NamedNodeMap map = element.getElementsByTagName("UserInput").item(0).getAttributes();
                element.getElementsByTagName("UserInput").item(0).getChildNodes();
                for (int i = 0; i < map.getLength(); i++) {
                    if (map.item(i).getNodeName().equalsIgnoreCase(SpinConstants.title)) {
                        title = map.item(i).getTextContent();
                    }
                    if (map.item(i).getNodeName().equalsIgnoreCase(SpinConstants.type)) {
                        type = map.item(i).getTextContent();
                    }
                    if (map.item(i).getNodeName().equalsIgnoreCase(SpinConstants.maxLen)) {
                        length = map.item(i).getTextContent();
                    }
                }

                input = true;
            }
            if (getParam) {
                String node1 = "", node2 = "", attr = "", attr1 = "";
                // Attributes are taken by position from a NamedNodeMap, which DOM does not keep in
                // document order. The names are stored next to the values so the two can be paired
                // by name.
                if (element.getElementsByTagName("GetParam").item(0) != null && element.getElementsByTagName("GetParam").item(0).getAttributes().item(0) != null) {
                    node1 = element.getElementsByTagName("GetParam").item(0).getAttributes().item(0).getNodeName();
                }
                if (element.getElementsByTagName("GetParam").item(0) != null && element.getElementsByTagName("GetParam").item(0).getAttributes().item(1) != null) {
                    node2 = element.getElementsByTagName("GetParam").item(0).getAttributes().item(1).getNodeName();
                }
                if (element.getElementsByTagName("GetParam").item(0) != null && element.getElementsByTagName("GetParam").item(0).getAttributes().item(0) != null) {
                    attr = element.getElementsByTagName("GetParam").item(0).getAttributes().item(0).getTextContent();
                }
                if (element.getElementsByTagName("GetParam").item(0) != null && element.getElementsByTagName("GetParam").item(0).getAttributes().item(1) != null) {
                    attr1 = element.getElementsByTagName("GetParam").item(0).getAttributes().item(1).getTextContent();
                }
                Utils.logPrint('I', "getParam:node1::" + node1);
                Utils.logPrint('I', "getParam:node2::" + node2);
                Utils.logPrint('I', "getParam:attr::" + attr);
                Utils.logPrint('I', "getParam:attr1::" + attr1);
                spinTempBuffer.put("getParam", getParam);
                spinTempBuffer.put("getParamNode1", node1);
                spinTempBuffer.put("getParamNode2", node2);
                spinTempBuffer.put("getParamData1", attr);
                spinTempBuffer.put("getParamData2", attr1);
            }
            Utils.logPrint('I', "getParam:::" + getParam);

            boolean printer = false;
            String xmlData = "", printData, printerStr;
            Node printerNode;
            printerNode = element.getElementsByTagName(SpinConstants.printer).item(0);
            if (printerNode != null) {
                // The printer content is cut from the raw string so its inner markup survives as
                // text instead of being split into DOM nodes.
                if (Utils.checkStringValue(response) && response.contains("<printer")) {
                    Utils.logPrint('I', "print data" + loggableRequest);
                    printData = response.substring(response.indexOf("<printer"));
                    Utils.logPrint('I', "printerData1::" + printData);
                    // The content starts after the first '>' following "<printer". For <printer
                    // a="1">Hi</printer>, contentStart is 15, contentEnd is 17, and the result is
                    // "Hi". If no '>' is found, contentStart is 0 and the guard yields "".
                    int contentStart = printData.indexOf(">") + 1;
                    int contentEnd = printData.indexOf("</printer>");
                    if (contentStart > 0 && contentEnd >= contentStart) {
                        printerStr = printData.substring(contentStart, contentEnd);
                    } else {
                        printerStr = "";
                    }
                    printer = true;
                    xmlData = printerStr;
                    Utils.logPrint('I', "printerData:::" + xmlData);

                } else {
                    // The element parsed but the literal "<printer" is not in the string, so the
                    // flag is set with empty print data.
                    printer = true;
                }
            }

            spinTempBuffer.put("PaymentType", paymentType);
            spinTempBuffer.put("TransType", TransType);
            spinTempBuffer.put("ReportType", ReportType);
            spinTempBuffer.put("Amount", Amount);
            spinTempBuffer.put("Tip", Tip);
            spinTempBuffer.put("CashbackAmount", Cashback);
            spinTempBuffer.put("Frequency", Frequency);
            spinTempBuffer.put(SpinConstants.customFee, customFee);
            spinTempBuffer.put("RefId", RefId);
            spinTempBuffer.put("RegisterId", RegisterId);
            spinTempBuffer.put("AuthKey", AuthKey);
            spinTempBuffer.put("PrintReceipt", op);
            spinTempBuffer.put("SigCapture", sigCapture);
            spinTempBuffer.put("Param", Param);
            spinTempBuffer.put("TransNum", TransNum);
            spinTempBuffer.put("TPN", tpn);
            spinTempBuffer.put("param", param);
            spinTempBuffer.put(SpinConstants.feeRemoved, perBy);
            spinTempBuffer.put(SpinConstants.performedBy, performedBy);
            spinTempBuffer.put(SpinConstants.extReceiptData, extReceiptData);
            spinTempBuffer.put(SpinConstants.getReceipt, getReceipt);


            spinTempBuffer.put("userChoice", choice);
            spinTempBuffer.put("userInput", input);
            spinTempBuffer.put(SpinConstants.printer, printer);
            spinTempBuffer.put(SpinConstants.printerData, xmlData);
            spinTempBuffer.put(SpinConstants.SignCapable, SigCapable);
            spinTempBuffer.put(SpinConstants.Sign, Sign);

            Utils.logPrint('I', "tag value: " + BaseActivity.getValueAdd().TAG_LABL);
            Utils.logPrint('I', "tag getTagLabel1: " + BaseActivity.getTagLabel1());
            Utils.logPrint('I', "tag getTagValue1: " + BaseActivity.getTagValue1());
            Utils.logPrint('I', "tag cust1Value: " + cust1Val);
            // A custom field is stored only when its label is configured. The request's value
            // wins, and the stored tag value is used when checkStringValue rejects it.
            if (BaseActivity.getValueAdd().TAG_LABL != null) {
                if (!Utils.checkStringValue(cust1Val)) {
                    cust1Val = BaseActivity.getTagValue1();
                }
                Utils.logPrint('I', "tag cust1Value: " + cust1Val);
                spinTempBuffer.put(SpinConstants.cust1, BaseActivity.getValueAdd().TAG_LABL);
                spinTempBuffer.put(SpinConstants.cust1Value, cust1Val);
                BaseActivity.setCust1(BaseActivity.getValueAdd().TAG_LABL);
                BaseActivity.setCust1Value(cust1Val);
            }
            if (BaseActivity.getValueAdd().TAG_TABLE_ID != null) {
                if (!Utils.checkStringValue(cust2Val)) {
                    cust2Val = BaseActivity.getTagValue2();
                }
                Utils.logPrint('I', "tag cust2Value: " + cust2Val);
                spinTempBuffer.put(SpinConstants.cust2, BaseActivity.getValueAdd().TAG_TABLE_ID);
                spinTempBuffer.put(SpinConstants.cust2Value, cust2Val);
                BaseActivity.setCust2(BaseActivity.getValueAdd().TAG_TABLE_ID);
                BaseActivity.setCust2Value(cust2Val);
            }
            if (BaseActivity.getValueAdd().TAG_INVOICE_NO != null) {
                if (!Utils.checkStringValue(cust3Val)) {
                    cust3Val = BaseActivity.getTagValue3();
                }
                spinTempBuffer.put(SpinConstants.cust3, BaseActivity.getValueAdd().TAG_INVOICE_NO);
                spinTempBuffer.put(SpinConstants.cust3Value, cust3Val);
                BaseActivity.setCust3(BaseActivity.getValueAdd().TAG_INVOICE_NO);
                BaseActivity.setCust3Value(cust3Val);
            }
            if (choice) {
                spinTempBuffer.put("userChoiceTitle", title1);
                spinTempBuffer.put("userChoiceArray", jsArray);
                spinTempBuffer.put(SpinConstants.timeout, timeout);
            }
            if (input) {

                spinTempBuffer.put("userInputTitle", title);
                spinTempBuffer.put("userInputType", type);
                spinTempBuffer.put("userInputLength", length);
            }
            // A transaction range is stored only for "Get", and only when both ends are present.
            // Otherwise neither key is written.
            if (TransType.equalsIgnoreCase("Get")) {
                if (Utils.checkStringValue(fromTransNo) && Utils.checkStringValue(toTransNo)) {
                    spinTempBuffer.put("FromTransNo", fromTransNo);
                    spinTempBuffer.put("ToTransNo", toTransNo);
                }
            }
            // Written for every request, so these keys exist even when empty.
            spinTempBuffer.put("InvNum", InvNum);
            spinTempBuffer.put(SpinConstants.state_tax_removed, stateTaxRemoved);
            spinTempBuffer.put(SpinConstants.local_tax_removed, localTaxRemoved);

        }
        // spinTempBuffer is never null here because it was replaced above. Failure is reported
        // only when nothing was put into it. The listener must be set before this method runs.
        if (spinTempBuffer != null && spinTempBuffer.length() > 0) {
            mReqListener.onSuccess();
        } else {
            mReqListener.onFailure();
        }

    }
}
