/*
 * Converts stored print-copy settings from numeric codes into the option names used elsewhere in
 * the program.
 */
package com.bellera.app.top.business;

import com.bellera.app.top.utility.Utils;

import org.json.JSONArray;

public class BLUtils {

    /**
     * Returns the merchant print copy setting.
     */
    public static String getMerchantCopy(String merchantCopy){
        // This default covers input that fails Utils.checkStringValue as well as any code other
        // than "1", so "2" and unknown codes both give NO_PRINT.
        String result = "NO_PRINT";
        if(Utils.checkStringValue(merchantCopy)){
            if(merchantCopy.equals("1")){
                result = "PRINT";
            }else if(merchantCopy.equals("2")){
                result = "NO_PRINT";
            }
        }
        return result;
    }

    public static String getCustomerCopy(String customerCopy) {
        // Stays empty when the input fails the check or is not a valid JSON array, because the
        // exception skips the assignment below.
        String result = "";
        if(Utils.checkStringValue(customerCopy)){
            JSONArray resultJSON = new JSONArray();
            try {
                JSONArray jsonArray = new JSONArray(customerCopy);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String element = jsonArray.getString(i);
                    // Codes map 1 to SMS, 2 to email and 3 to PRINT, and any other code is
                    // dropped. Example: ["3","1","9"] gives ["PRINT","SMS"].
                    switch (element) {
                        case "1":
                            resultJSON.put("SMS");
                            break;
                        case "2":
                            resultJSON.put("email");
                            break;
                        case "3":
                            resultJSON.put("PRINT");
                            break;
                    }
                }
                result = resultJSON.toString();
            }catch (Exception e){
                Utils.logPrint('E',Utils.stackTraceToString(e));
            }
        }
        return result;
    }


}
