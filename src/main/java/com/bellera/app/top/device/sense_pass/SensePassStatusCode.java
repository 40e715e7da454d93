/*
 * Lists SensePass transaction states, pairing each with a numeric code and a display name; the
 * negative codes and INIT have empty names except NETWORK_ERROR.
 */
package com.bellera.app.top.device.sense_pass;

public enum SensePassStatusCode {
    CODE_NON(-1,""),
    CODE_CLOSE(-2,""),
    NETWORK_ERROR(-3,"Network Error"),
    INIT(0,""),
    APPROVED(5,"Approved"),
    TIMEOUT(8,"Timeout"),
    /**
     * TIMEOUT and DISCONNECT both carry code 8, so the code alone does not tell them apart.
     */
    DISCONNECT(8,"Disconnect"),
    CANCELED(9,"Canceled"),
    REFUND(11,"Refund");

    public final int code;
    public final String name;

    SensePassStatusCode(int code, String name) {
        this.code = code;
        this.name = name;
    }
}
