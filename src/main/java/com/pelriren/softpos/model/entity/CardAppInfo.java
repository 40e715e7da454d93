/*
 * Describes one card application with its AID, label, card type, kernel id and transaction type.
 * Moshi fills it from JSON through the empty constructor and the annotated field names. Callers
 * read the values through the getters.
 */
package com.pelriren.softpos.model.entity;

import com.squareup.moshi.Json;

public class CardAppInfo {

    /**
     * The JSON key is the upper-case AID, the same spelling as the field.
     */
    @Json(name = "AID")
    private String AID;

    @Json(name = "appLabel")
    private String appLabel;

    @Json(name = "cardType")
    private String cardType;

    /**
     * If the key is absent this stays 0, while absent string fields stay null.
     */
    @Json(name = "kernelId")
    private int kernelId;

    @Json(name = "trnxType")
    private String trnxType;

    public CardAppInfo() { }


    public String getAID() {
        return AID;
    }

    public void setAID(String AID) {
        this.AID = AID;
    }

    public String getAppLabel() {
        return appLabel;
    }

    public void setAppLabel(String appLabel) {
        this.appLabel = appLabel;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public int getKernelId() {
        return kernelId;
    }

    public void setKernelId(int kernelId) {
        this.kernelId = kernelId;
    }

    public String getTrnxType() {
        return trnxType;
    }

    public void setTrnxType(String trnxType) {
        this.trnxType = trnxType;
    }
}
