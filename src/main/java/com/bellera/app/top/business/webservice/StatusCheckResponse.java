/*
 * Gson model of a status check reply carrying the unique transaction id, rrn, response message and
 * response code.
 */
package com.bellera.app.top.business.webservice;

import com.google.gson.annotations.SerializedName;

public class StatusCheckResponse {

    @SerializedName("unique_TxnId")
    private String uniqueTxnId;

    @SerializedName("rrn")
    private String rrn;

    @SerializedName("Rsp_Msg")
    private String rspMsg;

    @SerializedName("rspcode")
    private String rspcode;

    public String getRspcode() {
        return rspcode;
    }

    public String getRspMsg() {
        return rspMsg;
    }

    public String getRrn() {
        return rrn;
    }

    public String getUniqueTxnId() {
        return uniqueTxnId;
    }

    /**
     * True only for the exact text "00"; a null or missing rspcode gives false without an
     * exception, since equals is called on the literal.
     */
    public boolean isSuccessful() {
        return "00".equals(rspcode);
    }
}
