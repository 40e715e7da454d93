package com.bellera.app.top.business.crypto;

import com.bellera.app.top.utility.Utils;

import java.util.HashMap;

public class FormData {

    /* METHOD NAME : formData
     * PURPOSE     : This method reorders the split parts and returns the joined data*/
    public static String formData(String formData) {
        if (Utils.checkStringValue(formData)) {
            try {
                HashMap<Integer, String> formMap = FormData.getSplitHashMap(formData);
                String part1 = formMap.get(1);
                String part2 = formMap.get(2);
                String part3 = formMap.get(3);
                String part4 = formMap.get(4);
                String part5 = formMap.get(5);
                String part6 = formMap.get(6);
                String finalData = part2 + part1 + part4 + part3 + part6 + part5;
                finalData = finalData.replaceAll("\\*", "");
                Utils.logPrint('E', "authData formed");
                return finalData;
            } catch (Exception e) {
                Utils.logPrint('E', "Exp--" + e.getMessage());
            }
        }
        return "";
    }

    /* METHOD NAME   : getSplitHashMap
     * PURPOSE       : Responsible to split the enc key and return hashmap
     * INPUT VALUE   : String
     * OUTPUT VALUE  : HashMap*/
    public static HashMap<Integer, String> getSplitHashMap(String authData) {
        HashMap<Integer, String> hashMap = new HashMap<>();
        try {
            int max_length = authData.length();
            int no_parts = 6;
            int part_length = (int) Math.ceil(((double) max_length) / no_parts);
            //Split the string and store it in an array:
            int start_index = 0;
            for (int i = 0; i < no_parts; i++) {
                int part_id = i + 1;
                String part = authData.substring(start_index + 2, Math.min(authData.length(), (part_id * part_length)) - 2);
                start_index += part_length;
                hashMap.put(part_id, part);
            }
        } catch (Throwable ignored) {

        }
        return hashMap;
    }
}
