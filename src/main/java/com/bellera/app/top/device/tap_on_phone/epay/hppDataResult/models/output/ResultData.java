package com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.output;

import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.hpp_result.RespData;
import java.io.Serializable;

/**
 * Result handed back from the hosted payment page: status code and message, and the payment result.
 */
public class ResultData implements Serializable {

    private String statusCode;
    private String statusMessage;
    private RespData respData;

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public RespData getRespData() {
        return respData;
    }

    public void setRespData(RespData respData) {
        this.respData = respData;
    }
}
