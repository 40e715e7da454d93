package com.zebra.barcode.sdk.sms;

import android.content.Context;
import android.util.Log;

import com.zebra.barcode.sdk.sms.entities.ScannerConfig;
import com.zebra.barcode.sdk.sms.entities.ScannerConfigAttribute;
import com.zebra.barcode.sdk.sms.entities.ScannerConfigModel;
import com.zebra.scannercontrol.CommandPacket;
import com.zebra.scannercontrol.DCSSDKDefs;
import com.zebra.scannercontrol.SDKHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ConfigHelper {

    private static final String PROGRAM_CONSTANT_TO_GENERATE_HASH = "1b9aed3c04496c104f32f623e9bce727";
    private int storeAttrGiveUpCount = 5;
    CommandPacket commandPacket;
    public static ScannerConfig scannerConfig;
    SDKHandler sdkHandler;
    private String scannerModelNumber="";
    private String scannerSerialNumber="";
    public static final String SCANNER_MODEL_CS4070 = "CS4070";
    private static final int CONFIGURATION_PUSH_PROGRESS_EVENT_COUNT = 8;
    private static ConfigHelper configHelper;

    public ConfigHelper() {
    }

    /**
     * Initialize the CommandPacket
     *
     * @param commandPacket
     */
    public ConfigHelper(CommandPacket commandPacket) {
        this.sdkHandler = commandPacket.getSdkHandler();
        this.commandPacket = commandPacket;
    }

    /**
     * Provides the instance of the ConfigHelper
     *
     * @return the instance of ConfigHelper
     */
    public static ConfigHelper getInstance() {
        if (configHelper == null) {
            configHelper = new ConfigHelper();
        }
        return configHelper;
    }

    /**
     * Provides validation for the scncfg file
     *
     * @param filePath - path to the config file
     * @return true or false
     */
    public boolean validateConfigurationSelfHash(final String filePath)
    {
        boolean result = false;

        BufferedReader reader = null;
        FileReader fileReader = null;

        try
        {
            File inputFile = new File(filePath);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(inputFile);
            doc.getDocumentElement().normalize();


            final String configurationHashPushed = doc.getDocumentElement().getElementsByTagName("self-hash").item(0).getTextContent();

            //create a new file reader
            fileReader = new FileReader(inputFile);
            reader = new BufferedReader(fileReader);

            String line = reader.readLine();
            StringBuilder content = new StringBuilder();

            while (line != null)
            {
                content.append(line).append("\n");
                line = reader.readLine();
            }

            final String newContent = content.toString();

            if(newContent != null)
            {

                final String finalString = newContent.
                        replaceAll(">[\\s\r\n]*<", "><").
                        replace("UTF-8", "utf-8").
                        replaceAll("<self-hash>.*?</self-hash>","").
                        replaceFirst("\ufeff", "")
                        .trim();

                final String hash = md5(finalString + md5(PROGRAM_CONSTANT_TO_GENERATE_HASH));
                if(!configurationHashPushed.isEmpty() && !hash.isEmpty())
                {
                    if(configurationHashPushed.equals(hash))
                    {
                        result = true;
                        Log.d("TAG", "validateConfigurationSelfHash: passed ");
                    }
                }

            }


        }
        catch (IOException | ParserConfigurationException | SAXException exception)
        {
            Log.d(exception.getClass().getSimpleName(), exception.getMessage());
        }
        finally
        {
            //close safely the reader and file reader
            SmsPackageUpdateManager.getInstance().closeSafely(fileReader);
            SmsPackageUpdateManager.getInstance().closeSafely(reader);
        }

        return result;
    }

    /**
     * Provides validation for the scanner
     *
     * @param scannerModelList - list of the configured model(s)
     * @param currentScannerModel - scanner current model
     * @return True or False depending on if the scanner model matched with the on
     * the scncfg file model(s)
     */
    public boolean validateScannerModel(final List<ScannerConfigModel> scannerModelList,
                                        final String currentScannerModel)
    {
        boolean result = false;

        for(ScannerConfigModel model : scannerModelList)
        {
            if(model.getModelValue().equals(currentScannerModel))
            {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Provides an hash code for the given string
     *
     * @param s - string to be hashed by MD5 algorithm
     * @return - the hash code generated for the specified string
     */
    private String md5(final String s)
    {
        String hashCode = "";
        try
        {
            final MessageDigest digested_files = MessageDigest.getInstance("MD5");
            digested_files.update(s.getBytes());
            byte messageDigest[] = digested_files.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();

            for(int i = 0; i < messageDigest.length; i++)
            {
                final String hex = Integer.toHexString(0xFF & messageDigest[i]);

                if (hex.length() == 1)
                    hexString.append('0');
                hexString.append(hex);
            }

            hashCode = hexString.toString();
        }
        catch (NoSuchAlgorithmException exception)
        {
            Log.d(exception.getClass().getSimpleName(), exception.getMessage());
        }

        return hashCode;
    }

    /**
     * Provides the associated exception list
     *
     * @param scannerConfig - the specific scanner config received from the
     *                      read config file
     * @return a list of exceptions ids
     * @throws NumberFormatException - if obtained number format is not an integer
     */
    public List<Integer> getExceptionList(final ScannerConfig scannerConfig) throws NumberFormatException
    {
        final String rsmAttrExcList = scannerConfig.getSCNCNFGMetaData().getRsmAttrExcList();
        final List<String> excList = Arrays.asList(rsmAttrExcList.split(","));
        List<Integer> exceptionList = new ArrayList<>();

        for(String exception : excList)
        {
            exceptionList.add(Integer.parseInt(exception));
        }

        return exceptionList;
    }

    /**
     * Loads the configuration from given context
     *
     * @param context the context
     * @return returns  sdk result
     */
    public DCSSDKDefs.DCSSDK_RESULT loadConfiguration(Context context)
    {
        DCSSDKDefs.DCSSDK_RESULT result = DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_FAILURE;

        scannerConfig = fileReadWithHandler(context, commandPacket.getScannerInfo().getScannerModel());

        if(scannerConfig != null)
        {
            try {

                // Now, from the obtained configuration check if the compatibility
                //check is valid
                final ArrayList<ScannerConfigModel> scannerConfigModels = scannerConfig.getSCNCNFGMetaData().getModels();

                result = getScannerDetails();

                if(result != DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS){
                    return result;
                }

                boolean isScannerValid = validateScannerModel(scannerConfigModels, scannerModelNumber);

                // if not valid notify the listener
                if (!isScannerValid)
                {
                    result = DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_INCOMPATIBLE_CONFIG_FILE;
                    generateConfigurationEvent(DCSSDKDefs.DCSSDK_UC_EVENT_TYPE.SCANNER_UC_STATUS, result, 0, 0);
                    return result;
                }

                //retrieve the exception
                final List<Integer> exceptionList = getExceptionList(scannerConfig);
                //get the attribute list
                final ArrayList<ScannerConfigAttribute> scannerConfigAttributes = scannerConfig.getAttrList();
                //obtain and set the batch size to be stored
                int batchSize;
                String bSize = scannerConfig.getSCNCNFGMetaData().getRsmAttrBatchSize();
                batchSize = Integer.parseInt(bSize);

                final int attributeCount = scannerConfigAttributes.size();

                final int progressStep = attributeCount / 7;

                if (enableSupervisorMode(commandPacket.getScannerInfo().getScannerID()) == DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS) {

                    int progressStepCount = 0;
                    int numAttrStored = 0;

                    StringBuilder attributes = new StringBuilder();
                    StringBuilder exceptionAttributesList = new StringBuilder("");
                    String scannerSerialNumber = "";

                    generateConfigurationEvent(DCSSDKDefs.DCSSDK_UC_EVENT_TYPE.SCANNER_UC_SESS_START,
                            DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS,
                            0, attributeCount);

                    for (int index = 0; index < attributeCount; index++) {

                        //keep attribute 616 to store it at the end
                        if (Integer.parseInt(scannerConfigAttributes.get(index).getId()) == 616) {
                            scannerSerialNumber = generateAttribute(
                                    scannerConfigAttributes.get(index).getId(),
                                    scannerConfigAttributes.get(index).getDataType(),
                                    scannerConfigAttributes.get(index).getValue());
                        }

                        // if current attribute id is an exception id process it and
                        // update its in scanner
                        if (exceptionList.contains(Integer.parseInt(scannerConfigAttributes.get(index).getId())))
                        {
                            exceptionAttributesList = new StringBuilder(generateAttribute(
                                    scannerConfigAttributes.get(index).getId(),
                                    scannerConfigAttributes.get(index).getDataType(),
                                    scannerConfigAttributes.get(index).getValue()));
                            result = DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_FAILURE;
                            for(int i=1; result != DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS;i++){
                                if(i >= storeAttrGiveUpCount){
                                    return result;
                                }
                                result = executeStoreAttribute(
                                        commandPacket.getScannerInfo().getScannerID(),
                                        commandPacket.getScannerInfo().getScannerModel(),
                                        String.valueOf(exceptionAttributesList));
                                if(result != DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS){
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        // Restore interrupted state...
                                        Thread.currentThread().interrupt();
                                        e.printStackTrace();
                                    }
                                }
                            }
                            progressStepCount++;

                            //if not exception attribute
                        } else
                        {
                            numAttrStored++;

                            attributes.append(generateAttribute(
                                    scannerConfigAttributes.get(index).getId(),
                                    scannerConfigAttributes.get(index).getDataType(),
                                    scannerConfigAttributes.get(index).getValue()));
                            //if the count is enough 'batch size', then
                            if (numAttrStored == batchSize)
                            {
                                result = executeStoreAttribute(
                                        commandPacket.getScannerInfo().getScannerID(),
                                        commandPacket.getScannerInfo().getScannerModel(),
                                        String.valueOf(attributes));

                                //return fail on detection of fail
                                if(result != DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS){
                                    return result;
                                }
                                progressStepCount += batchSize;
                                numAttrStored = 0;
                                attributes = new StringBuilder("");
                            }
                        }

                        // report progress every progressStep attributes
                        if (progressStep != 0 && index % progressStep == 0 && index != 0) {
                            generateConfigurationEvent(DCSSDKDefs.DCSSDK_UC_EVENT_TYPE.SCANNER_UC_PROGRESS, DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS, progressStepCount, attributeCount);
                        }

                    }
                    //if still some data left in the list, then store it on this step

                    if (!attributes.toString().equals("")) {
                        result = executeStoreAttribute(
                                commandPacket.getScannerInfo().getScannerID(),
                                commandPacket.getScannerInfo().getScannerModel(),
                                String.valueOf(attributes));

                        //return fail on detection of fail
                        if(result != DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS){
                            return result;
                        }
                    }

                    //store attribute 616 at the end
                    result = executeStoreAttribute(
                            commandPacket.getScannerInfo().getScannerID(),
                            commandPacket.getScannerInfo().getScannerModel(),
                            String.valueOf(scannerSerialNumber));


                    //return fail on detection of fail
                    if(result != DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS){
                        return result;
                    }

                    generateConfigurationEvent(DCSSDKDefs.DCSSDK_UC_EVENT_TYPE.SCANNER_UC_PROGRESS, DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS, attributeCount, scannerConfigAttributes.size());
                    generateConfigurationEvent(DCSSDKDefs.DCSSDK_UC_EVENT_TYPE.SCANNER_UC_SESS_END, DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS, attributeCount, scannerConfigAttributes.size());

                    disableSupervisorMode(commandPacket.getScannerInfo().getScannerID());
                    result = DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS ;
                } else {
                    result = DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_FAILURE;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                result = DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_FAILURE;
            }


        }

        return result;
    }

    /**
     * generate configuration event for given params
     *
     * @param eventType    the event type
     * @param sdkResult    the sdk result
     * @param eventCount   the event count
     * @param attrListSize the attr list size
     */
    public void generateConfigurationEvent(
            DCSSDKDefs.DCSSDK_UC_EVENT_TYPE eventType,
            final DCSSDKDefs.DCSSDK_RESULT sdkResult,
            final int eventCount,
            final int attrListSize){

        final ConfigurationUpdateEvent event =
                new ConfigurationUpdateEvent(eventType,
                        attrListSize,
                        eventCount,
                        sdkResult,
                        scannerModelNumber, scannerSerialNumber, commandPacket.getScannerInfo());

        commandPacket.getiDcsSdkApiDelegate().dcssdkEventConfigurationUpdate(event);
    }

    /**
     * Provides enabling the supervisor mode
     *
     * @param scannerId - scanner id to enable supervisor command
     * @return returns  sdk result
     */
    private DCSSDKDefs.DCSSDK_RESULT enableSupervisorMode(final int scannerId){
        DCSSDKDefs.DCSSDK_RESULT result;
        final String attributeToEnableSupervisorMode = generateAttribute(String.valueOf(20010), "B", "1");
        final StringBuilder outXML = new StringBuilder();
        final String startConfig = prepareAttributeStoreInXML(scannerId, attributeToEnableSupervisorMode);

        result = sdkHandler.dcssdkExecuteCommandOpCodeInXMLForScanner(
                DCSSDKDefs.DCSSDK_COMMAND_OPCODE.DCSSDK_RSM_ATTR_SET,
                startConfig, outXML);

        if(result == DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS){
            final String attributeToEnablePrefResetMode =
                    generateAttribute(String.valueOf(20010), "B", "2");
            StringBuilder outXML2 = new StringBuilder();
            final String startConfig2 = prepareAttributeStoreInXML(scannerId, attributeToEnablePrefResetMode);

            result = sdkHandler.dcssdkExecuteCommandOpCodeInXMLForScanner(
                    DCSSDKDefs.DCSSDK_COMMAND_OPCODE.DCSSDK_RSM_ATTR_SET,
                    startConfig2, outXML2);
        } else {
            result = DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_FAILURE;
        }
        return result;
    }

    /**
     * Provides disabling the supervisor mode
     *
     * @param scannerId - scanner id to disable supervisor command
     * @return returns sdk result
     */
    private DCSSDKDefs.DCSSDK_RESULT disableSupervisorMode(final int scannerId){
        final String disableSupervisorCommand =
                generateAttribute(String.valueOf(20010), "B", "0");
        final StringBuilder outXML = new StringBuilder();
        final String startConfig = prepareAttributeStoreInXML(scannerId, disableSupervisorCommand);

        return sdkHandler.dcssdkExecuteCommandOpCodeInXMLForScanner(
                DCSSDKDefs.DCSSDK_COMMAND_OPCODE.DCSSDK_RSM_ATTR_SET,
                startConfig, outXML);
    }

    /**
     * Provides a generated attribute
     *
     * @param attributeNumber - the numbers of the attribute
     * @param dataType - the data type of the attribute
     * @param value - the value of the attribute
     * @return - the attribute generated
     */
    public String generateAttribute(final String attributeNumber, final String dataType, final String value){
        StringBuilder attribute = new StringBuilder(
                "<attribute>" +
                        "<id>" + attributeNumber + "</id>" +
                        "<datatype>" + dataType + "</datatype>" +
                        "<value>" + value + "</value>" +
                        "</attribute>");
        return String.valueOf(attribute);

    }

    /**
     * Gets the scanner details
     *
     * @return returns the sdk result
     */
    private DCSSDKDefs.DCSSDK_RESULT getScannerDetails(){
        DCSSDKDefs.DCSSDK_RESULT result;
        String attributeToEnableSupervisorMode = "";
        attributeToEnableSupervisorMode += "<inArgs><scannerID>" + commandPacket.getScannerInfo().getScannerID();
        attributeToEnableSupervisorMode += " </scannerID><cmdArgs><arg-xml><attrib_list>";
        attributeToEnableSupervisorMode += 533; // model number attribute id
        attributeToEnableSupervisorMode += ",";
        attributeToEnableSupervisorMode += 534; // serial number attribute id
        attributeToEnableSupervisorMode += "</attrib_list></arg-xml></cmdArgs></inArgs>";
        final StringBuilder outXML = new StringBuilder();

        result = sdkHandler.dcssdkExecuteCommandOpCodeInXMLForScanner(
                DCSSDKDefs.DCSSDK_COMMAND_OPCODE.DCSSDK_RSM_ATTR_GET,
                attributeToEnableSupervisorMode, outXML);

        if(result == DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS){
            try {
                //get the model and serial details
                String id;
                String val;
                String xmlrecords = outXML.toString();
                Document doc = loadXMLFromString(xmlrecords);

                NodeList nodes = doc.getDocumentElement().getElementsByTagName("attribute");

                for (int i = 0; i < nodes.getLength(); i++) {
                    Node fstNode = nodes.item(i);
                    if (fstNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element fstElmnt = (Element) fstNode;
                        NodeList idElmntLst = fstElmnt.getElementsByTagName("id");
                        id = idElmntLst.item(0).getTextContent();
                        NodeList valueElmntLst = fstElmnt.getElementsByTagName("value");
                        val = valueElmntLst.item(0).getTextContent();
                        // store value on detection of specific id
                        if(Integer.parseInt(id) == 533){
                            scannerModelNumber = val;
                        } else if(Integer.parseInt(id) == 534) {
                            scannerSerialNumber = val;
                        }
                    }
                }
                scannerModelNumber = scannerModelNumber.replace(" ", "");
                scannerSerialNumber = scannerSerialNumber.replace(" ", "");
            } catch (Exception e) {
                result = DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_FAILURE;
            }
        }
        return result;
    }

    /**
     * Load xml from string document.
     *
     * @param xml the xml
     * @return the document
     * @throws ParserConfigurationException the parser configuration exception
     * @throws IOException                  the io exception
     * @throws SAXException                 the sax exception
     */
    public static Document loadXMLFromString(String xml) throws  ParserConfigurationException,IOException,SAXException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        return builder.parse(new InputSource(new StringReader(xml)));
    }

    /**
     * Provides the scncfg file in the app cache for the specified scanner mode
     *
     * @param context   -  Global information about an application environment
     * @param modelNumber - scanner model number
     * @return - the loaded scanner configuration for the specified model, or null
     * if none
     */
    public ScannerConfig fileReadWithHandler(Context context, final String modelNumber){

        ConfigFileHandler handler;
        ScannerConfig scannerConfig = null;
        SAXParserFactory factory;
        SAXParser parser;
        File folderPath = new File(context.getCacheDir().getAbsolutePath() + File.separator + "ZebraSMS/work" + File.separator+"config_files");
        File[] files = folderPath.listFiles();
        File file = null;


        // Iterate through config files
        // get file with hex equal to model
        // get file which ends with file extension
        final String[] modelNumberSplit = modelNumber.split("-");
        for(File f : files){
            if(f.getName().startsWith("Config_File_" + modelNumberSplit[0]) && ".scncfg".equals(f.getAbsolutePath().substring(f.getAbsolutePath().lastIndexOf(".")))){
                file = f;
            }
        }

        if(file == null){
            return scannerConfig;
        }

        factory = SAXParserFactory.newInstance();    // get an SAXParserFactory instance.
        try {
            //Disable external entity parsing
            factory.setFeature("http://xml.org/sax/features/external-general-entities",false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities",false);

            parser = factory.newSAXParser();            // get a SAX based parser from the factory
            handler = new ConfigFileHandler();            // get new handler object
            parser.parse(new File(file.getPath()), handler);     // parse the file
            scannerConfig = handler.getScannerConfig();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return scannerConfig;
    }

    /**
     * Produce an XML that can be used to send for store attribute type command
     *
     * @param scannerId the scanner id
     * @param inXMLBody the in xml body
     * @return a string that represent an XML structure to be processed by RSM attributes
     */
    public String prepareAttributeStoreInXML(int scannerId, String inXMLBody){
        String result;
        result = "<inArgs><scannerID>" + scannerId + "</scannerID>";
        result += "<cmdArgs><arg-xml><attrib_list>";
        result += inXMLBody;
        result += "</attrib_list></arg-xml></cmdArgs></inArgs>";
        return result;
    }

    /**
     * Execute RSM store attribute command and push the config to the scanner
     *
     * @param scannerId the scanner id
     * @param modelNum  the model num
     * @param inXML     the in xml
     * @return sdk result
     */
    public DCSSDKDefs.DCSSDK_RESULT executeStoreAttribute( int scannerId, String modelNum, String inXML ) {
        DCSSDKDefs.DCSSDK_RESULT result;
        final String startConfig = prepareAttributeStoreInXML(scannerId, inXML);

        StringBuilder outXML = new StringBuilder();
        // in case of CS4070 we will execute SSI , else rsm attribute store command
        if(modelNum.startsWith(SCANNER_MODEL_CS4070)) {
            result = sdkHandler.dcssdkExecuteSSICommandOpCodeInXMLForScanner(
                    DCSSDKDefs.DCSSDK_COMMAND_OPCODE.DCSSDK_RSM_ATTR_STORE, startConfig,
                    outXML, scannerId);
        } else  {
            result = sdkHandler.dcssdkExecuteCommandOpCodeInXMLForScanner(
                    DCSSDKDefs.DCSSDK_COMMAND_OPCODE.DCSSDK_RSM_ATTR_STORE, startConfig,
                    outXML, scannerId);
        }

        return  result;
    }

}
