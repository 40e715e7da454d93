package com.pelriren.softpos.outcome;

import com.squareup.moshi.Json;

import orion.acquila.libra.support.DaoWriteTask;
import orion.acquila.libra.support.SeedProvider;
import orion.acquila.libra.support.SeedStream;

public class UIRequest {

    // Picks the field accessor from the seed modulo a runtime-derived divisor.
    private Object accessField(int seed, Object... args) {
        switch (seed % (SeedProvider.nextInt() ^ 0xEAEA77F8)) {
            case 1:
                return this.currencyCode;
            case 2:
                return this.holdTime;
            case 3:
                return this.languagePreference;
            case 4:
                return String.format(DaoWriteTask.decodeString("E\u00031y", (short) (SeedStream.nextInt3() ^ 0x2622)), Integer.valueOf(this.msgId));
            case 5:
                return Integer.valueOf(this.transactionStatus);
            case 6:
                return this.value;
            case 7:
                return this.valueQualifier;
            case 8:
                return Boolean.valueOf(this.present);
            case 9:
                this.currencyCode = (String) args[0];
                return null;
            case 10:
                this.holdTime = (String) args[0];
                return null;
            case 11:
                this.languagePreference = (String) args[0];
                return null;
            case 12:
                this.msgId = ((Integer) args[0]).intValue();
                return null;
            case 13:
                this.present = ((Boolean) args[0]).booleanValue();
                return null;
            case 14:
                this.transactionStatus = ((Integer) args[0]).intValue();
                return null;
            case 15:
                this.value = (String) args[0];
                return null;
            case 16:
                this.valueQualifier = (ValueQualifierType) args[0];
                return null;
            default:
                return null;
        }
    }

    @Json(name = "currencyCode")
    private String currencyCode;
    @Json(name = "holdTime")
    private String holdTime;
    @Json(name = "languagePreference")
    private String languagePreference;
    @Json(name = "msgId")
    private int msgId;
    @Json(name = "present")
    private boolean present;
    @Json(name = "transactionStatus")
    private int transactionStatus;
    @Json(name = "value")
    private String value;
    @Json(name = "valueQualifier")
    private ValueQualifierType valueQualifier;

    public Object dispatch(int seed, Object... args) {
        return accessField(seed, args);
    }

    public String getCurrencyCode() {
        return (String) accessField(25852);
    }

    public void setCurrencyCode(String currencyCode) {
        accessField(88641, currencyCode);
    }

    public String getHoldTime() {
        return (String) accessField(89865);
    }

    public void setHoldTime(String holdTime) {
        accessField(81256, holdTime);
    }

    public String getLanguagePreference() {
        return (String) accessField(20930);
    }

    public void setLanguagePreference(String languagePreference) {
        accessField(64023, languagePreference);
    }

    public String getMsgId() {
        return (String) accessField(100946);
    }

    public void setMsgId(int msgId) {
        accessField(121881, Integer.valueOf(msgId));
    }

    public boolean isPresent() {
        return ((Boolean) accessField(73868)).booleanValue();
    }

    public void setPresent(boolean present) {
        accessField(110803, Boolean.valueOf(present));
    }

    public int getTransactionStatus() {
        return ((Integer) accessField(62786)).intValue();
    }

    public void setTransactionStatus(int transactionStatus) {
        accessField(8631, Integer.valueOf(transactionStatus));
    }

    public String getValue() {
        return (String) accessField(16009);
    }

    public void setValue(String value) {
        accessField(102188, value);
    }

    public ValueQualifierType getValueQualifier() {
        return (ValueQualifierType) accessField(62788);
    }

    public void setValueQualifier(ValueQualifierType valueQualifier) {
        accessField(86186, valueQualifier);
    }


}
