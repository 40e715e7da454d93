/*
 * Turns a map of key records into KeyInfo objects, registers each with a CapkManager and reports
 * whether every registration succeeded. The outer map's keys are ignored. Each inner map is one
 * record whose field names are matched case-insensitively, and unrecognised names are skipped.
 */
package com.jalvonor.valorvp500sdk;

import android.content.Context;

import java.util.Map;

public final class             ConfigLoader {

    public final Context           context;

    public AppLogger               store = new AppLogger();

    public ConfigLoader(Context context) {

        this.context = context;

    }

    /**
     * validator must be a CapkManager or the cast throws. Null data returns false and an empty map
     * returns true. A non-numeric Index or algorithm value throws NumberFormatException out of
     * this method after any earlier records were already passed to addKey.
     */
    public final boolean           processEntries(Map<String, Map<String, String>> data, Marker validator) {

        if (data == null) {

            return false;

        }

        boolean isPassed = true;

        for(Map.Entry<String, Map<String, String>> entry : data.entrySet()) {

            KeyInfo keyInfo = new KeyInfo();

            Map<String, String> map = entry.getValue();

            for (Map.Entry<String, String> infoPair : map.entrySet()) {

                String key      = infoPair.getKey();

                String value    = infoPair.getValue();

                if ("RID".equalsIgnoreCase(key)) {

                    keyInfo.rid = value;

                    continue;

                }

                boolean sign_algorithm = "Index".equalsIgnoreCase(key);

                final String some_string = "Sign Algorithm";

                final String some_string_two = "Hash Algorithm";

                final String some_string_three = "Modulus";

                final String some_string_four = "Exponent";

                final String some_indexIs = "Hash";

                int sign_index = 16;

                if (sign_algorithm) {

                    // Index is read as hex, so "0A" becomes 10, while the algorithm fields below
                    // are decimal.
                    keyInfo.index = Integer.parseInt(value, sign_index);

                } else if (some_indexIs.equalsIgnoreCase(key)) {

                    keyInfo.hash = value;

                } else if (some_string_four.equalsIgnoreCase(key)) {

                    keyInfo.exponent = value;

                } else if (some_string_three.equalsIgnoreCase(key)) {

                    keyInfo.modulus = value;

                } else if (some_string_two.equalsIgnoreCase(key)) {

                    int hashAlgorithm = Integer.parseInt(value);

                    keyInfo.hashAlgorithm = hashAlgorithm;

                } else if (some_string.equalsIgnoreCase(key)) {

                    int signAlgorithm = Integer.parseInt(value);

                    keyInfo.signAlgorithm = signAlgorithm;

                }

            }

            boolean statusResponse = ((CapkManager) validator).addKey(keyInfo);

            // Non-short-circuit & keeps adding the remaining records after a failure, and the
            // result is false if any addKey returned false.
            isPassed = isPassed & statusResponse;

        }

        return isPassed;

    }

}
