/*
 * Carries one log entry: its level, message, labels, stream name and device fingerprint. All five
 * are set once in the constructor, and the class has no setters or getters.
 */
package com.pelriren.softpos.model.request;

import java.io.Serializable;
import java.util.Map;

public class LogEventRequest implements Serializable {


    private String level;
    private String message;
    private Map<String,String> labels;
    private String streamName;
    private String deviceFingerprint;

    /**
     * The labels map is kept by reference, so later changes made by the caller appear in this
     * request.
     */
    public LogEventRequest(String level, String message, Map<String, String> labels, String streamName, String deviceFingerprint) {
        this.level = level;
        this.message = message;
        this.labels = labels;
        this.streamName = streamName;
        this.deviceFingerprint = deviceFingerprint;
    }
}
