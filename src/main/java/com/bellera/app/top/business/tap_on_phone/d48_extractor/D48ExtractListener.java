package com.bellera.app.top.business.tap_on_phone.d48_extractor;

import java.util.HashMap;

/**
 * Callback receiving the tag/value pairs extracted from DE48
 **/
public interface D48ExtractListener {

    /**
     * The map may be partial or empty if parsing stopped on malformed data.
     */
    void onMessageExtracted(HashMap<String, String> dataMap);
}
