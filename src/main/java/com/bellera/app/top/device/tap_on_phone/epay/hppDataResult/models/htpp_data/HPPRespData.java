package com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.htpp_data;

import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.ConnectionError;

import java.util.ArrayList;
import java.util.List;

/**
 * Host answer to the hosted payment page request: a message and the page link (information), the
 * errors the host found, or the connection error that stopped the request.
 */
public class HPPRespData {

    private String message;
    private String information;
    private List<Error> errors = new ArrayList<>();
    private ConnectionError connectionError;

    public String getMessage() {
        return message;
    }

    public String getInformation() {
        return information;
    }

    public List<Error> getErrors() {
        return errors != null ? errors : new ArrayList<>();
    }

    public ConnectionError getConnectionError() {
        return connectionError;
    }

    public void setConnectionError(ConnectionError connectionError) {
        this.connectionError = connectionError;
    }

    /**
     * One error the host reports.
     */
    public static class Error {
        private String message;

        public String getMessage() {
            return message;
        }
    }
}
