/*
 * Pairs a parameter data string with a checksum string under a public int id; nothing here
 * computes or compares the checksum.
 */
package com.bellera.app.top.business.models;

public class ParamInfo {
    public int id;
    String paramData;
    String paramCheckSum;

    public String getParamData() {
        return paramData;
    }

    public void setParamData(String paramData) {
        this.paramData = paramData;
    }

    public String getParamCheckSum() {
        return paramCheckSum;
    }

    public void setParamCheckSum(String paramCheckSum) {
        this.paramCheckSum = paramCheckSum;
    }
}
