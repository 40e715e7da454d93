package com.fenterio.terminal.ingenico.dto;

public class IngenicoKeysUpdateResponse {
    private String updatedDate;
    public String getUpdatedDate() { return updatedDate; } //GEN??
    public void setUpdatedDate(Object object0) { this.updatedDate = object0; }
}
