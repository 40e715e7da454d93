package com.bellera.app.top.device.printer;

import com.bellera.skin.printer.data.XmlPrintDataParser;

import org.json.JSONObject;

/**
 * Turns the printer XML a POS sends over SPIn into the JSON print body that PrintReceipt prints.
 */
public class PrintDataParserClass {

    public JSONObject parsePrinterData(String printerData) {
        return new XmlPrintDataParser().parseToJson(printerData);
    }
}
