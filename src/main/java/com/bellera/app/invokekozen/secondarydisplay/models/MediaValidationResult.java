/*
 * Immutable outcome of a media check: a validity flag, an optional message and the detected media
 * type.
 */
package com.bellera.app.invokekozen.secondarydisplay.models;

import com.bellera.app.invokekozen.secondarydisplay.enums.MediaType;

public class MediaValidationResult {
    private final boolean valid;
    private final String message;
    private final MediaType detectedType;

    public MediaValidationResult(boolean valid, String message, MediaType detectedType) {
        this.valid = valid;
        this.message = message;
        this.detectedType = detectedType;
    }

    /**
     * ok sets a detected type and leaves the message null, while fail sets a message and leaves
     * the type null; check isValid before reading either one.
     */
    public static MediaValidationResult ok(MediaType type) {
        return new MediaValidationResult(true, null, type);
    }

    public static MediaValidationResult fail(String message) {
        return new MediaValidationResult(false, message, null);
    }

    public boolean isValid() { return valid; }
    public String getMessage() { return message; }
    public MediaType getDetectedType() { return detectedType; }
}
