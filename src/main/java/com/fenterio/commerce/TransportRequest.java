/*
 * Holds one transport exchange: the content and content type to send, a timeout in seconds, and
 * the response status, response content type and error recorded afterward. Subclasses supply the
 * body bytes and parse the response stream. An error of null means no failure was recorded.
 */
package com.fenterio.commerce;

import com.fenterio.commerce.common.ECCError;

import java.io.IOException;
import java.io.InputStream;

abstract class TransportRequest {
    private ECCError error;
    private int responseStatus;
    private String responseContentType;
    private long timeoutSeconds;
    private String contentType;

    public TransportRequest(int timeoutSeconds, String contentType) {
        this.timeoutSeconds = timeoutSeconds;
        this.contentType = contentType;
    }

    public void failed(ECCError error) {
        this.error = error;
    }

    public long getTimeoutInMilliseconds() {
        // Converts seconds to milliseconds, for example 45 becomes 45000. Multiplying the long
        // field keeps large values from overflowing int.
        return timeoutSeconds * 1000;
    }

    public String getContentType() {
        return contentType;
    }

    public void setResponseContentType(String responseContentType) {
        this.responseContentType = responseContentType;
    }

    public void setResponseStatus(int responseStatus) {
        this.responseStatus = responseStatus;
    }

    public int getResponseStatus() {
        return responseStatus;
    }

    /**
     * Clears only the error. The response status and content type keep their last values.
     */
    public void resetResponse() {
        this.error = null;
    }

    public ECCError getError() {
        return error;
    }

    public abstract byte[] getContent();

    public abstract void processResponse(InputStream is) throws IOException;

    /**
     * True only for status 200 with a content type containing text/xml in any case, for example
     * "Text/XML; charset=UTF-8". With status 200 the content type must be non-null because it is
     * lowercased.
     */
    boolean isXmlResponse(int responseStatus, String contentType) {
        if (responseStatus == 200) {
            String lcContent = contentType.toLowerCase();
            return lcContent.contains("text/xml");
        } else {
            return false;
        }
    }
}
