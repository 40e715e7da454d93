package com.zebra.barcode.sdk.sms;

import com.zebra.barcode.sdk.sms.entities.ScannerConfig;
import com.zebra.barcode.sdk.sms.entities.ScannerConfigAttribute;
import com.zebra.barcode.sdk.sms.entities.ScannerConfigModel;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.Locale;

/**
 * Reads a .scncfg file into a ScannerConfig. Element names are matched without case: each
 * "attribute" element with "id", "datatype" and "value" children is one attribute, each "model"
 * element one model, and "rsmattrexclist" and "rsmattrbatchsize" fill the header.
 */
public class ConfigFileHandler extends DefaultHandler {

    private final ScannerConfig scannerConfig = new ScannerConfig();
    private final StringBuilder text = new StringBuilder();
    private ScannerConfigAttribute attribute;

    public ScannerConfig getScannerConfig() {
        return scannerConfig;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        text.setLength(0);
        if ("attribute".equals(name(localName, qName))) {
            attribute = new ScannerConfigAttribute();
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String value = text.toString().trim();
        switch (name(localName, qName)) {
            case "attribute":
                if (attribute != null) scannerConfig.getAttrList().add(attribute);
                attribute = null;
                break;
            case "id":
                if (attribute != null) attribute.setId(value);
                break;
            case "datatype":
                if (attribute != null) attribute.setDataType(value);
                break;
            case "value":
                if (attribute != null) attribute.setValue(value);
                break;
            case "model":
                scannerConfig.getSCNCNFGMetaData().getModels().add(new ScannerConfigModel(value));
                break;
            case "rsmattrexclist":
                scannerConfig.getSCNCNFGMetaData().setRsmAttrExcList(value);
                break;
            case "rsmattrbatchsize":
                scannerConfig.getSCNCNFGMetaData().setRsmAttrBatchSize(value);
                break;
        }
        text.setLength(0);
    }

    private static String name(String localName, String qName) {
        return (localName == null || localName.isEmpty() ? qName : localName).toLowerCase(Locale.ROOT);
    }
}
