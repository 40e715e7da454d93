package com.zebra.scannercontrol;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Zebra scanner SDK (no registry serves it; the scanner is not rebuilt): one
 * scanner's attribute store. Attribute 533 holds its model and 534 its serial; a set or store
 * command writes the attributes it carries, a get answers the ones it lists. Every command is kept
 * in sent as "OPCODE scannerId inXML".
 */
public class SDKHandler {
    private static final Pattern ATTRIBUTE = Pattern.compile("<attribute><id>\\s*(\\d+)\\s*</id>.*?<value>(.*?)</value></attribute>");
    private static final Pattern LIST = Pattern.compile("<attrib_list>([\\d,\\s]*)</attrib_list>");

    public final List<String> sent = new ArrayList<>();
    public final Map<Integer, String> attributes = new TreeMap<>();

    public SDKHandler(String model, String serial) {
        attributes.put(533, model);
        attributes.put(534, serial);
    }

    public DCSSDKDefs.DCSSDK_RESULT dcssdkExecuteCommandOpCodeInXMLForScanner(DCSSDKDefs.DCSSDK_COMMAND_OPCODE opcode, String inXML, StringBuilder outXML) {
        return dcssdkExecuteCommandOpCodeInXMLForScanner(opcode, inXML, outXML, -1);
    }

    public DCSSDKDefs.DCSSDK_RESULT dcssdkExecuteCommandOpCodeInXMLForScanner(DCSSDKDefs.DCSSDK_COMMAND_OPCODE opcode, String inXML, StringBuilder outXML, int scannerId) {
        sent.add(opcode + " " + scannerId + " " + inXML);
        if (opcode == DCSSDKDefs.DCSSDK_COMMAND_OPCODE.DCSSDK_RSM_ATTR_GET) {
            Matcher list = LIST.matcher(inXML);
            if (!list.find()) return DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_FAILURE;
            outXML.append("<outArgs><arg-xml><attrib_list>");
            for (String id : list.group(1).split(",")) {
                int number = Integer.parseInt(id.trim());
                if (!attributes.containsKey(number)) return DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_FAILURE;
                outXML.append("<attribute><id>").append(number).append("</id><value>")
                        .append(attributes.get(number)).append("</value></attribute>");
            }
            outXML.append("</attrib_list></arg-xml></outArgs>");
        } else {
            Matcher attribute = ATTRIBUTE.matcher(inXML);
            while (attribute.find()) attributes.put(Integer.parseInt(attribute.group(1)), attribute.group(2));
        }
        return DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS;
    }

    /** The barcode a scanner reads to pair over USB SNAPI; this stand-in has none to show. */
    public BarCodeView dcssdkGetUSBSNAPIWithImagingBarcode() {
        return null;
    }

    public DCSSDKDefs.DCSSDK_RESULT dcssdkExecuteSSICommandOpCodeInXMLForScanner(DCSSDKDefs.DCSSDK_COMMAND_OPCODE opcode, String inXML, StringBuilder outXML, int scannerId) {
        return dcssdkExecuteCommandOpCodeInXMLForScanner(opcode, inXML, outXML, scannerId);
    }
}
