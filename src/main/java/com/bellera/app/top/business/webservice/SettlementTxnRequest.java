/*
 * Gson-serialized settlement request body made of three nested objects, TxDetail, DeviceInfo and
 * SocketTimeout, each filled only through its constructor, with no setters or getters. The JSON
 * names come from the @SerializedName values, so the Java names can change freely but the
 * annotation text cannot.
 */
package com.bellera.app.top.business.webservice;

import com.google.gson.annotations.SerializedName;

public class SettlementTxnRequest {
    @SerializedName("TxDetail")
    private TxDetail txDetail;

    @SerializedName("DeviceInfo")
    private DeviceInfo deviceInfo;

    @SerializedName("SocketTimeout")
    private SocketTimeout socketTimeout;

    public SettlementTxnRequest(TxDetail txDetail, DeviceInfo deviceInfo, SocketTimeout socketTimeout) {
        this.txDetail = txDetail;
        this.deviceInfo = deviceInfo;
        this.socketTimeout = socketTimeout;
    }

    // Inner classes for nested models
    public static class TxDetail {
        @SerializedName("Tpn")
        private String tpn;

        @SerializedName("DateNTime")
        private String dateNTime;

        @SerializedName("TxType")
        private int txType;

        public TxDetail(String tpn, String dateNTime, int txType) {
            this.tpn = tpn;
            this.dateNTime = dateNTime;
            this.txType = txType;
        }
    }

    public static class DeviceInfo {
        @SerializedName("Type")
        private int type;

        public DeviceInfo(int type) {
            this.type = type;
        }
    }

    public static class SocketTimeout {
        /**
         * Serializes as a nested object, so the JSON reads {"SocketTimeout":{"SocketTimeout":n}},
         * not a plain number.
         */
        @SerializedName("SocketTimeout")
        private int timeout;

        public SocketTimeout(int timeout) {
            this.timeout = timeout;
        }
    }
}
