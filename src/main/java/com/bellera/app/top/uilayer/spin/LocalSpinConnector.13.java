package com.bellera.app.top.uilayer.spin;

import android.app.Activity;
import com.bellera.app.top.business.models.open_batch.BatchData;
import com.bellera.app.top.business.models.open_batch.BatchDetailsData;
import com.bellera.app.top.business.models.open_batch.BatchProfiles;
import com.bellera.app.top.uilayer.BaseActivity;
import com.bellera.app.top.uilayer.breakup.BreakUpManager;
import com.bellera.app.top.utility.Utils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class LocalSpinConnector
{

    public static boolean isProcessStarted = false;

    static Socket socket;

    static ServerSocket serverSocket;

    static boolean connectionAccepted = false;

    static boolean isJsonReq = false;

    static boolean pinpadServerStarted = false;

    static boolean isServerStarted;

    static HttpServer mHttpServer;

    static HttpExchange httpExchangeRes;

    public static JSONObject spinBuffer = null;


    public interface onReqListener
    {
        void onBusy();

        void onNetworkConnect();

        void onNetworkDisconnect();

        void onSuccess() throws JSONException;

        void onFailure();

        void onCmdListener(JSONObject buff);
    }


    /**
     * Sends the GetParam response with the register id and the device TPN.
     */
    public void sendGetParamResponse(Activity activity)
    {
        try
        {
            /**** Creating the document builder which inturn creates a document ****/
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            documentBuilderFactory.setNamespaceAware(false);
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();

            /******* Creating the document ******/
            Document document = documentBuilder.newDocument();
            Element xmpNode = document.createElement("xmp");
            document.appendChild(xmpNode);

            Element responseNode = document.createElement("response");
            xmpNode.appendChild(responseNode);

            Element registerIdNode = document.createElement("RegisterId");
            registerIdNode.appendChild(document.createTextNode((spinBuffer != null && spinBuffer.has(SpinConstants.regId)) ? spinBuffer.getString(SpinConstants.regId) : ""));
            responseNode.appendChild(registerIdNode);

            Element paramNode = document.createElement("GetParam");
            paramNode.setAttribute(spinBuffer.getString(SpinConstants.getParamNode1), spinBuffer.getString(SpinConstants.getParamData1));
            Element getParamNode1 = document.createElement("MMS_TPN");
            getParamNode1.setAttribute("value", BaseActivity.getDeviceTPNNumber());
            getParamNode1.setAttribute("perm", "W");
            paramNode.appendChild(getParamNode1);
            responseNode.appendChild(paramNode);

            /******* Converting XML document to XML string *****/
            String responseText = convertDocumentToString(document);
            Utils.logPrint('I', "responseText::::" + responseText);

            if (Utils.checkStringValue(BaseActivity.getSpinType()) && Utils.checkStringValue(responseText))
            {
                if (BaseActivity.getSpinType().equalsIgnoreCase("1"))
                {
                    httpExchangeRes.sendResponseHeaders(200, responseText.length());
                    OutputStream outputStream = httpExchangeRes.getResponseBody();
                    outputStream.write(responseText.getBytes());
                    httpExchangeRes = null;
                }
                else if (BaseActivity.getSpinType().equalsIgnoreCase("2"))
                {
                    sendSocketResp(activity, responseText);
                }
            }

        }
        catch (Exception e)
        {
            Utils.logPrint('I', Utils.stackTraceToString(e));
        }
    }


    public void stopServer()
    {
        Utils.logPrint('I', "socket:::" + socket);
        if (Utils.checkStringValue(BaseActivity.getSpinType()))
        {
            Utils.logPrint('I', "spin type:::" + BaseActivity.getSpinType());
            if (BaseActivity.getSpinType().equalsIgnoreCase("1"))
            {
                if (mHttpServer != null)
                {
                    mHttpServer.stop(0);
                    mHttpServer = null;
                    isServerStarted = false;

                    isProcessStarted = false;
                }

            }
            else if (BaseActivity.getSpinType().equalsIgnoreCase("2"))
            {
                if (socket != null)
                {
                    try
                    {
                        socket.close();
                        socket = null;
                        isProcessStarted = false;
                    }
                    catch (IOException e)
                    {
                        Utils.logPrint('E', Utils.stackTraceToString(e));
                    }
                }

                if (BaseActivity.getPinPadMode())
                {
                    connectionAccepted = false;
                    pinpadServerStarted = false; // to set server started flag to false

                    if (serverSocket != null)
                    {
                        try
                        {
                            serverSocket.close();
                            serverSocket = null;
                        }
                        catch (IOException e)
                        {
                            Utils.logPrint('E', Utils.stackTraceToString(e));
                        }
                    }
                }
                else
                {
                    isJsonReq = false;
                }

                removeHBCallBack();
            }
        }
    }

    public void sendSettlementResponse(Activity activity, BatchProfiles batch)
    {
        Utils.logPrint('I', "sendSettlementResponse:::");

        if (spinBuffer != null)
        {
            try
            {
                /**** Creating the document builder which inturn creates a document ****/
                DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                documentBuilderFactory.setNamespaceAware(false);
                DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();

                /******* Creating the document ******/
                Document document = documentBuilder.newDocument();
                Element xmpNode = document.createElement("xmp");
                document.appendChild(xmpNode);

                Element responseNode = document.createElement("response");
                xmpNode.appendChild(responseNode);

                Element refIdNode = document.createElement("RefId");
                refIdNode.appendChild(document.createTextNode(spinBuffer.getString(SpinConstants.refId)));
                responseNode.appendChild(refIdNode);

                Element registerIdNode = document.createElement("RegisterId");
                registerIdNode.appendChild(document.createTextNode(spinBuffer.getString(SpinConstants.regId)));
                responseNode.appendChild(registerIdNode);

                Element TPNNode = document.createElement("TPN");
                TPNNode.appendChild(document.createTextNode(spinBuffer.getString(SpinConstants.TPN)));
                responseNode.appendChild(TPNNode);

                Element resultCodeNode = document.createElement("ResultCode");
                if (BaseActivity.getRSPCode().equals("00") || BaseActivity.getRSPCode().equals("85"))
                {
                    resultCodeNode.appendChild(document.createTextNode("0"));
                }
                else
                {
                    resultCodeNode.appendChild(document.createTextNode("1"));
                }
                responseNode.appendChild(resultCodeNode);

                Element messageNode = document.createElement("Message");
                if (BaseActivity.getRSPCode().equals("00") || BaseActivity.getRSPCode().equals("85"))
                {
                    messageNode.appendChild(document.createTextNode("Success"));
                }
                else
                {
                    messageNode.appendChild(document.createTextNode("Canceled"));
                }
                responseNode.appendChild(messageNode);

                Element extDataNode = document.createElement("ExtData");
                extDataNode.appendChild(document.createTextNode(getStringSettleData(batch)));
                responseNode.appendChild(extDataNode);

                Element transReportNode = document.createElement("TransReport");
                transReportNode.appendChild(document.createTextNode(getTransReportData(batch).toString()));
                responseNode.appendChild(transReportNode);


                // Adds the EMV data only when it is present
                if (Utils.checkStringValue(getEMVData()))
                {
                    Element emvDataNode = document.createElement("EMVData");
                    emvDataNode.appendChild(document.createTextNode(getEMVData()));
                    responseNode.appendChild(emvDataNode);
                }

                /******* Converting XML document to XML string *****/
                String responseText = convertDocumentToString(document);
                Utils.logPrint('I', "responseText::::" + responseText);
                Utils.logPrint('I', "isProcessStarted::::" + isProcessStarted);

                if (Utils.checkStringValue(BaseActivity.getSpinType()) && isProcessStarted)
                {
                    if (BaseActivity.getSpinType().equalsIgnoreCase("1"))
                    {
                        httpExchangeRes.sendResponseHeaders(200, responseText.length());
                        OutputStream outputStream = httpExchangeRes.getResponseBody();
                        outputStream.write(responseText.getBytes());
                        httpExchangeRes = null;
                        isProcessStarted = false;
                    }
                    else if (BaseActivity.getSpinType().equalsIgnoreCase("2"))
                    {
                        sendSocketResp(activity, responseText);
                    }
                }
                spinBuffer = null;
            }
            catch (Exception e)
            {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }
        }
    }


    public void sendPrinterResponse(Activity activity)
    {
        Utils.logPrint('I', "sendPrinterResponse:::");

        if (spinBuffer != null)
        {
            try
            {
                /**** Creating the document builder which inturn creates a document ****/
                DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                documentBuilderFactory.setNamespaceAware(false);
                DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();

                /******* Creating the document ******/
                Document document = documentBuilder.newDocument();
                Element xmpNode = document.createElement("xmp");
                document.appendChild(xmpNode);

                Element responseNode = document.createElement("response");
                xmpNode.appendChild(responseNode);

                Element registerIdNode = document.createElement("RegisterId");
                registerIdNode.appendChild(document.createTextNode((spinBuffer != null && spinBuffer.has(SpinConstants.regId)) ? spinBuffer.getString(SpinConstants.regId) : ""));
                responseNode.appendChild(registerIdNode);

                Element TPNNode = document.createElement("TPN");
                TPNNode.appendChild(document.createTextNode((spinBuffer != null && spinBuffer.has(SpinConstants.TPN)) ? spinBuffer.getString(SpinConstants.TPN) : ""));
                responseNode.appendChild(TPNNode);

                Element resultCodeNode = document.createElement("ResultCode");
                resultCodeNode.appendChild(document.createTextNode("0"));
                responseNode.appendChild(resultCodeNode);

                Element messageNode = document.createElement("Message");
                messageNode.appendChild(document.createTextNode("Success"));
                responseNode.appendChild(messageNode);

                /******* Converting XML document to XML string *****/
                String responseText = convertDocumentToString(document);
                Utils.logPrint('I', "responseText::::" + responseText);
                Utils.logPrint('I', "isProcessStarted::::" + isProcessStarted);

                if (Utils.checkStringValue(BaseActivity.getSpinType()) && isProcessStarted)
                {
                    if (BaseActivity.getSpinType().equalsIgnoreCase("1"))
                    {
                        httpExchangeRes.sendResponseHeaders(200, responseText.length());
                        OutputStream outputStream = httpExchangeRes.getResponseBody();
                        outputStream.write(responseText.getBytes());
                        httpExchangeRes = null;
                        isProcessStarted = false;
                    }
                    else if (BaseActivity.getSpinType().equalsIgnoreCase("2"))
                    {
                        sendSocketResp(activity, responseText);


                    }

                }
                spinBuffer = null;
            }
            catch (Exception e)
            {
                Utils.logPrint('E', Utils.stackTraceToString(e));
            }
        }
    }

    public void sendPrinterErrorResponse(Activity activity, String rspErrMsg)
    {
        Utils.logPrint('I', "sendPrinterErrorResponse:::");

        try
        {
            /**** Creating the document builder which inturn creates a document ****/
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            documentBuilderFactory.setNamespaceAware(false);
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();

            /******* Creating the document ******/
            Document document = documentBuilder.newDocument();
            Element xmpNode = document.createElement("xmp");
            document.appendChild(xmpNode);

            Element responseNode = document.createElement("response");
            xmpNode.appendChild(responseNode);

            Element resultCodeNode = document.createElement("ResultCode");
            resultCodeNode.appendChild(document.createTextNode("1"));
            responseNode.appendChild(resultCodeNode);

            Element messageNode = document.createElement("Message");
            messageNode.appendChild(document.createTextNode(rspErrMsg));
            responseNode.appendChild(messageNode);

            /******* Converting XML document to XML string *****/
            String responseText = convertDocumentToString(document);
            Utils.logPrint('I', "responseText::::" + responseText);
            Utils.logPrint('I', "isProcessStarted::::" + isProcessStarted);

            if (Utils.checkStringValue(BaseActivity.getSpinType()) && isProcessStarted)
            {
                if (BaseActivity.getSpinType().equalsIgnoreCase("1"))
                {
                    httpExchangeRes.sendResponseHeaders(200, responseText.length());
                    OutputStream outputStream = httpExchangeRes.getResponseBody();
                    outputStream.write(responseText.getBytes());
                    httpExchangeRes = null;
                    isProcessStarted = false;
                }
                else if (BaseActivity.getSpinType().equalsIgnoreCase("2"))
                {
                    sendSocketResp(activity, responseText);


                }

            }
            spinBuffer = null;
        }
        catch (Exception e)
        {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }
    }


    private String getStringSettleData(BatchProfiles profiles)
    {
        StringBuilder data = new StringBuilder("App=DvPayLite,");

        if (BaseActivity.getRSPCode().equals("00") || BaseActivity.getRSPCode().equals("85"))
        {
            data.append("ResultCode=0");
        }
        else
        {
            data.append("ResultCode=1");
        }

        data.append(",").append("BatchNum=" + profiles.getBatch_number());
        data.append(",").append("Rsp=" + (Utils.checkStringValue(BaseActivity.getDisplayMsg()) ? BaseActivity.getDisplayMsg().trim() : ""));
        data.append(",").append("Status=GB");
        data.append(",").append("TipAmt=" + Utils.getAmountWithoutDollarSign(BreakUpManager.getInstance().prepareDisplayAmount(profiles.getTotal_tip())));
        data.append(",").append("TotalAmt=" + Utils.getAmountWithoutDollarSign(BreakUpManager.getInstance().prepareDisplayAmount(profiles.getBatch_total())));
        data.append(",").append("SHFee=" + Utils.getAmountWithoutDollarSign(BreakUpManager.getInstance().prepareDisplayAmount(profiles.getTotal_fee())));
        data.append(",").append("NumTrans=" + profiles.getTotal_transactions());

        String cDate = Utils.getCurrentDate().replace("-", "/");
        String cTime = Utils.getCurrentTime();

        StringBuilder sb, sbExp = new StringBuilder();
        StringBuilder printData = new StringBuilder();

        sb = new StringBuilder();
        sb.append("<SEP c=\".\"></SEP><SEP c=\"-\"></SEP><B><C>" + "CR/DB Settle Daily Batch" + "</C></B><BR/><BR/>");
        sb.append("<SEP c=\"=\"></SEP><L>" + cDate + "</L><R>" + cTime + "</R><BR/><SEP c=\"-\"></SEP><L>Terminal Number:</L><R>" + BaseActivity.getDeviceTPNNumber() + "</R><BR/><L>Merchant</L><R>" + profiles.getBatch_profiles().get(0).getProcessorData().getMid() + "</R><BR/><L>Batch Number:</L><R>" + profiles.getBatch_number() + "</R><BR/><L>Status:</L><R>GB</R>");
        sb.append("<BR/><L>Host Rsp:</L><R>" + BaseActivity.getDisplayMsg().trim() + "</R>");
        sb.append("<BR/><SEP c=\"-\"></SEP><L>Trn Crd Tp Acct $Amount</L><BR/><L> Tip</L><BR/>");
        sb.append("<SEP c=\"*\"></SEP>");
        printData.append(sb);


        ArrayList<BatchData> data1 = profiles.getBatch_profiles();
        ArrayList<BatchDetailsData> data2 = new ArrayList<>();

        for (int i = 0; i < data1.size(); i++)
        {
            data2.addAll(data1.get(i).getBatch_details());
        }

        for (int i = 0; i < data2.size(); i++)
        {
            sb = new StringBuilder();
            sb.append("<L>" + (Utils.checkStringValue(data2.get(i).getInvoiceNumber()) ? Integer.parseInt(data2.get(i).getInvoiceNumber()) : 0) + " " + Utils.getCardTypePrefix(data2.get(i).getCard()) + " " + Utils.getTransactionTitlePrefix(data2.get(i).getType()) + " " + (Utils.checkStringValue(data2.get(i).getAccount()) ? Utils.getCardLast4Digits(data2.get(i).getAccount()) : ""));
            sb.append("</L><R>" + Utils.getAmountWithoutDollarSign(BreakUpManager.getInstance().prepareDisplayAmount(data2.get(i).getAmount())));
            sb.append("</R><BR/><L>" + Utils.getAmountWithoutDollarSign(BreakUpManager.getInstance().prepareDisplayAmount(data2.get(i).getTipAmount())));
            sb.append("</L><BR/>");
            printData.append(sb);
        }

        sbExp.append("<SEP c=\"*\"></SEP><L>Records:</L><R>" + profiles.getTotal_transactions() + "</R><BR/>");
        sbExp.append("<L>Total:</L><R>" + Utils.getAmountWithoutDollarSign(BreakUpManager.getInstance().prepareDisplayAmount(profiles.getBatch_total())) + "</R><BR/>");
        sbExp.append("<L>Custom Fee Total:</L><R>" + Utils.getAmountWithoutDollarSign(BreakUpManager.getInstance().prepareDisplayAmount(profiles.getTotal_fee())) + "</R><BR/>");
        sbExp.append("<L>TOTAL w/o Custom Fee</L><R>" + Utils.getAmountWithoutDollarSign(BreakUpManager.getInstance().prepareDisplayAmount(profiles.getTotal_without_fee())) + "</R><BR/>");
        sbExp.append("<B><C>End of Report</C></B><BR/><SEP c=\"-\"></SEP><BR/><BR/><BR/><BR/><BR/><BR/><BR/>");

        printData.append(sbExp);

        String strLevel = "Receipt=" + Utils.percentEncoding(printData.toString());

        Utils.logPrint('I', "Receipt::::" + strLevel);

        data.append(",").append(strLevel);

        return data.toString();
    }


    private Document convertStringToDocument(String xmlStr) throws JSONException
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);

        try
        {
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.parse(new InputSource(new StringReader(xmlStr)));
            return doc;
        }
        catch (Exception e)
        {
            Utils.logPrint('E', Utils.stackTraceToString(e));
        }

        return null;
    }


    public static String convertDocumentToString(Document doc) throws ParserConfigurationException, TransformerException
    {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        DocumentBuilder docBuilder = dbf.newDocumentBuilder();

        DOMSource domSource = new DOMSource(doc);
        StringWriter writer = new StringWriter();
        StreamResult result = new StreamResult(writer);
        TransformerFactory tf = TransformerFactory.newInstance();
        Transformer transformer = tf.newTransformer();
        transformer.transform(domSource, result);
        return writer.toString();
    }


    public boolean isPaymentTypeUserChoice()
    {
        boolean decision = false;
        try
        {
            if (spinBuffer != null && spinBuffer.has(SpinConstants.paymentType))
            {
                String payType = spinBuffer.getString(SpinConstants.paymentType);
                if (Utils.checkStringValue(payType) && payType.equalsIgnoreCase("userchoice"))
                {
                    decision = true;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return decision;
    }

    class MyTask implements Runnable
    {
        @Override
        public void run()
        {
            sendHeartBeatMsg();
        }
    }
}
