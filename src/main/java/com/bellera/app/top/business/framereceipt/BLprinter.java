/*
 * Parses a receipt-layout JSON string into a PrinterMainPojo that holds an optional list of logos
 * and a list of body lines, each paired with a FontPojo built from its "format" string. The static
 * getPrintData reads the "logo" array first and the "body" array second. Any failure stops
 * parsing, but the partly filled object is still returned, so the method never returns null. Both
 * passes split the format the same way, so a token's position, not a key, decides which FontPojo
 * field it sets.
 */
package com.bellera.app.top.business.framereceipt;

import com.bellera.app.top.utility.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BLprinter {

    /**
     * @return PrinterMainPojo Pojo.
     */
    public static PrinterMainPojo getPrintData(String response_json) {
        PrinterMainPojo printerMainPojo = new PrinterMainPojo();
        try {
            JSONObject object = new JSONObject(response_json);


            List<PrinterLogoPojo> PrinterLogoPojoList = new ArrayList<>();

            // The logo list is attached only after an entry has been added, so a missing or empty
            // "logo" array leaves getLogos() null.
            if(object.has("logo")){
                JSONArray logoArray = object.getJSONArray("logo");
                for(int logo = 0; logo < logoArray.length(); logo++){
                    PrinterLogoPojo printerLogoPojo = new PrinterLogoPojo();

                    String path = logoArray.getJSONObject(logo).getString("path");
                    printerLogoPojo.setPath(path);

                    String format = logoArray.getJSONObject(logo).getString("format");
                    // Brackets and quotes are stripped before splitting on commas, so a value like
                    // [24,0,0,384,60,"CENTER","BOLD",0,1] becomes 24,0,0,384,60,CENTER,BOLD,0,1.
                    format = format.replace("[", "");
                    format = format.replace("]", "");
                    format = format.replace("\"", "");
                    format = format.trim();
                    String token[] = format.split(",");
                    FontPojo fontPojo = new FontPojo();

                    // Tokens map by position: 0 is size, 1 to 4 are x/y/w/h, 5 is align, 6 is
                    // style, 7 is reverse mode and 8 is line feed. Tokens past index 8 are
                    // ignored, and a shorter list leaves the later fields unset. Tokens are not
                    // trimmed, so " 0" with a space makes parseInt throw and the outer catch ends
                    // parsing.
                    for(int n = 0; n < token.length; n++){
                        if(n==0){
                            fontPojo.setFont_size(Integer.parseInt(token[n]));
                        }else if(n == 1){
                            fontPojo.setX_position(Integer.parseInt(token[n]));
                        }else if(n == 2){
                            fontPojo.setY_position(Integer.parseInt(token[n]));
                        }else if(n == 3){
                            fontPojo.setW_position(Integer.parseInt(token[n]));
                        }else if(n == 4){
                            fontPojo.setH_position(Integer.parseInt(token[n]));
                        }else if(n == 5){
                            fontPojo.setFont_align(token[n]);
                        }else if(n == 6){
                            fontPojo.setFont_style(token[n]);
                        }else if(n == 7){
                            fontPojo.setReverse_mode(Integer.parseInt(token[n]));
                        }else if(n == 8){
                            fontPojo.setLine_feed(Integer.parseInt(token[n]));
                        }
                    }

                    printerLogoPojo.setFontPojo(fontPojo);
                    Utils.logPrint('I',"printerLogoPojo:::" + printerLogoPojo.getPath());
                    PrinterLogoPojoList.add(printerLogoPojo);
                    printerMainPojo.setLogos(PrinterLogoPojoList);
                }
            }

            // getJSONArray throws if "body" is absent, which ends parsing with only the logos
            // filled.
            JSONArray bodyArray = object.getJSONArray("body");
            List<PrinterDataItemPojo> printerDataItemPojoList = new ArrayList<>();

            for (int body = 0; body < bodyArray.length(); body++) {
                PrinterDataItemPojo printerDataItemPojo = new PrinterDataItemPojo();

                String data = "";
                try {
                    // The three keys are checked in order and each later one overwrites data, so
                    // "pro_url" wins over "path" and "path" wins over "data". Only "pro_url" also
                    // sets the promotion URL.
                    if(bodyArray.getJSONObject(body).has("data")) {
                        data = bodyArray.getJSONObject(body).getString("data");
                    }

                    if(bodyArray.getJSONObject(body).has("path")) {
                        data = bodyArray.getJSONObject(body).getString("path");
                    }

                    if(bodyArray.getJSONObject(body).has("pro_url")) {
                        data = bodyArray.getJSONObject(body).getString("pro_url");
                        printerDataItemPojo.setPromotionUrl(data);
                    }

                } catch (Exception e) {
                    Utils.logPrint('E',Utils.stackTraceToString(e));
                    if(e.getLocalizedMessage().equalsIgnoreCase("No value for data")){
                        data = bodyArray.getJSONObject(body).getString("path");
                    }
                }

                // An entry with no text gets the literal "space", so every body item carries
                // non-empty data.
                if (data.isEmpty()){
                    data = "space";
                }

                printerDataItemPojo.setData(data);

                // Unlike the text keys, "format" is required for each body entry. A missing key
                // throws and stops parsing at that entry, while earlier entries are kept.
                String format = bodyArray.getJSONObject(body).getString("format");
                format = format.replace("[", "");
                format = format.replace("]", "");
                format = format.replace("\"", "");
                format = format.trim();
                String token[] = format.split(",");
                FontPojo fontPojo = new FontPojo();

                for (int n = 0; n < token.length; n++) {
                    if (n == 0) {
                        fontPojo.setFont_size(Integer.parseInt(token[n]));
                    } else if (n == 1) {
                        fontPojo.setX_position(Integer.parseInt(token[n]));
                    } else if (n == 2) {
                        fontPojo.setY_position(Integer.parseInt(token[n]));
                    } else if (n == 3) {
                        fontPojo.setW_position(Integer.parseInt(token[n]));
                    } else if (n == 4) {
                        fontPojo.setH_position(Integer.parseInt(token[n]));
                    } else if (n == 5) {
                        fontPojo.setFont_align(token[n]);
                    } else if (n == 6) {
                        fontPojo.setFont_style(token[n]);
                    } else if (n == 7) {
                        fontPojo.setReverse_mode(Integer.parseInt(token[n]));
                    } else if (n == 8) {
                        fontPojo.setLine_feed(Integer.parseInt(token[n]));
                    }
                }

                printerDataItemPojo.setFontPojo(fontPojo);
                printerDataItemPojoList.add(printerDataItemPojo);
                // Setting the list inside the loop means entries parsed before a failure are
                // already attached. An empty "body" array leaves getBodys() null.
                printerMainPojo.setBodys(printerDataItemPojoList);
            }
        } catch (Exception e) {
            Utils.logPrint('E',Utils.stackTraceToString(e));
        }

        return printerMainPojo;
    }
}
