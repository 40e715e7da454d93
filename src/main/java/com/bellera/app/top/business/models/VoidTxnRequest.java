/*
 * Builds a void request as three nested objects that Gson writes under their annotation keys,
 * giving JSON shaped like
 * {"TxDetail":{"TxType":…,"DateNTime":…,"Tpn":…},"DeviceInfo":{"Type":…},"Response":{"Rrn":…}}.
 * Values are set only through the constructors and there are no getters, so the objects stay fixed
 * once built and are read only by serialization.
 */
package com.bellera.app.top.business.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VoidTxnRequest implements Serializable {

    @SerializedName("TxDetail")
    private TxDetail txDetail;

    @SerializedName("DeviceInfo")
    private DeviceInfo deviceInfo;

    @SerializedName("Response")
    private ResponseData response;

    /**
     * A null argument is accepted; with Gson's default settings its key is then left out of the
     * JSON.
     */
    public VoidTxnRequest(TxDetail txDetail, DeviceInfo deviceInfo, ResponseData response) {
        this.txDetail = txDetail;
        this.deviceInfo = deviceInfo;
        this.response = response;
    }

    // Nested class TxDetail
    public static class TxDetail implements Serializable {

        @SerializedName("TxType")
        private int txType;

        @SerializedName("DateNTime")
        private String dateNTime;

        @SerializedName("Tpn")
        private String tpn;

        public TxDetail(int txType, String dateNTime, String tpn) {
            this.txType = txType;
            this.dateNTime = dateNTime;
            this.tpn = tpn;
        }

    }

    // Nested class DeviceInfo
    public static class DeviceInfo implements Serializable {

        @SerializedName("Type")
        private int type;

        public DeviceInfo(int type) {
            this.type = type;
        }

    }

    // Nested class ResponseData
    public static class ResponseData implements Serializable {

        @SerializedName("Rrn")
        private String rrn;

        public ResponseData(String rrn) {
            this.rrn = rrn;
        }

    }
}
