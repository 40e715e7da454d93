/*
 * Turns the DE48 field of a transaction result into tag/value pairs. getD48FromCustomMessage reads
 * the "DE48" entry of the result's custom message and decodes it with Utils.hexToString.
 * extractMessage then parses that text as repeated records of a three-character tag, a two-digit
 * hex length and that many characters of value, and passes the collected map to the listener.
 * Parsing stops at the first record that cannot be read, so the listener still gets the entries
 * found before it. getMessageBasedOnTag and getSurchargeFlag each read a single record from a
 * string that is already decoded.
 */
package com.bellera.app.top.business.tap_on_phone.d48_extractor;

import com.pelriren.softpos.results.TransactionResult;
import com.bellera.app.top.utility.Utils;

import java.util.HashMap;
import java.util.Map;

public class D48Extractor {
    public String getD48FromCustomMessage(TransactionResult transactionResult) {
        Map<String, String> customMessageMap = new HashMap<>();
        if (transactionResult.getCustomMessage() != null) {
            // Copying into a local map lets a null custom message behave like an empty one.
            customMessageMap.putAll(transactionResult.getCustomMessage());
        }
        String d48CustomMessage = "";
        if (customMessageMap.size() > 0) {
            if (customMessageMap.containsKey("DE48")) {
                d48CustomMessage = customMessageMap.get("DE48");
            }
        }
        Utils.logPrint('E', "customMessage-" + d48CustomMessage);
        if (Utils.checkStringValue(d48CustomMessage)) {
            return Utils.hexToString(d48CustomMessage);
        }
        return "";
    }

    public void extractMessage(TransactionResult transactionResult, D48ExtractListener d48ExtractListener) {
        HashMap<String, String> dataMap = new HashMap<>();
        try {
            String input = getD48FromCustomMessage(transactionResult);
            Utils.logPrint('E', "getStringFromHex-" + input);
            extractDataFromD48(dataMap, input, d48ExtractListener);
        } catch (Exception ex) {
            Utils.logPrint('E', Utils.stackTraceToString(ex));
            // Reached when reading the custom message throws, for instance on a null transaction
            // result, so the listener is still called, with an empty map.
            d48ExtractListener.onMessageExtracted(dataMap);
        }

    }

    // Each entry is a 3-char tag, a 2-digit hex length, then the value; parsed recursively
    private void extractDataFromD48(HashMap<String, String> dataMap, String input, D48ExtractListener d48ExtractListener) {
        try {
            // Fewer than six characters cannot hold a tag, a length and a value, so a tail of up
            // to five characters ends parsing and the map is delivered.
            if (input.length() > 5) {
                String key = input.substring(0, 3);
                String keyLengthRemoved = input.substring(key.length());
                String valueLengthRemoved = keyLengthRemoved.substring(2);
                int valueLength = getHexToDecimal(keyLengthRemoved.substring(0, 2));
                // Example: "INV03123TPN02AB" maps INV to "123" with remainder "TPN02AB", then maps
                // TPN to "AB" with an empty remainder. A length larger than the characters left
                // makes substring throw, and the catch delivers the partial map.
                String value = valueLengthRemoved.substring(0, valueLength);
                String remaining = valueLengthRemoved.substring(valueLength);
                // A repeated tag overwrites the earlier value.
                dataMap.put(key, value);
                extractDataFromD48(dataMap, remaining, d48ExtractListener);
            } else {
                d48ExtractListener.onMessageExtracted(dataMap);
            }
        } catch (Exception ex) {
            Utils.logPrint('E', Utils.stackTraceToString(ex));
            d48ExtractListener.onMessageExtracted(dataMap);
        }
    }

    public String getMessageBasedOnTag(String tagName, String input) {
        try {
            //Keyword to search
            int indexFound = input.indexOf(tagName);  //Search it
            Utils.logPrint('E', "tagIndex--" + indexFound);
            String dataAfterKeyword = input.substring(indexFound); //Reduce the text
            Utils.logPrint('E', "dataAfterKeyword--" + dataAfterKeyword);
            String keyName = dataAfterKeyword.substring(0, 3);
            String keyLengthRemoved = dataAfterKeyword.substring(keyName.length());
            String valueLengthRemoved = keyLengthRemoved.substring(2);
            int valueLength = getHexToDecimal(keyLengthRemoved.substring(0, 2));
            String messageData = valueLengthRemoved.substring(0, valueLength);
            Utils.logPrint('E', "messageData--" + messageData);
            return messageData;
        } catch (Exception ex) {
            Utils.logPrint('E', Utils.stackTraceToString(ex));
            return "";
        }
    }

    public String getSurchargeFlag(String feeTagValue) {
        try {
            // Unlike the other parsers, this record has a four-character key: "ABCD02XY" yields
            // "XY".
            String keyName = feeTagValue.substring(0, 4);
            String keyLengthRemoved = feeTagValue.substring(keyName.length());
            String valueLengthRemoved = keyLengthRemoved.substring(2);
            int valueLength = getHexToDecimal(keyLengthRemoved.substring(0, 2));
            String messageData = valueLengthRemoved.substring(0, valueLength);
            String remaining = valueLengthRemoved.substring(valueLength);
            return messageData;
        } catch (Exception ex) {
            Utils.logPrint('E', Utils.stackTraceToString(ex));
            return "";
        }
    }

    private int getHexToDecimal(String hexString) {
        // Two hex digits give lengths from 0 to 255; a non-hex length throws
        // NumberFormatException, which each caller catches.
        return Integer.parseInt(hexString, 16);
    }
}
