package com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.hpp_result;

import com.bellera.app.top.device.tap_on_phone.epay.hppDataResult.models.ConnectionError;

/**
 * Host answer to the payment status query, or the connection error that stopped it.
 */
public class HppResultRespData {

    private String status;
    private RespData data;
    private ConnectionError connectionError;

    public String getStatus() {
        return status;
    }

    public RespData getData() {
        return data;
    }

    public ConnectionError getConnectionError() {
        return connectionError;
    }

    public void setConnectionError(ConnectionError connectionError) {
        this.connectionError = connectionError;
    }
}
