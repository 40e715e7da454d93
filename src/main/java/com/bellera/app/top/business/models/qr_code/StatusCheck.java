package com.bellera.app.top.business.models.qr_code;

/**
 * Host answer to a QR code payment status check: Success, Pending or another status, and the
 * payment result.
 */
public class StatusCheck {

    private String status;
    private StatusData data;

    public String getStatus() {
        return status;
    }

    public StatusData getData() {
        return data;
    }
}
