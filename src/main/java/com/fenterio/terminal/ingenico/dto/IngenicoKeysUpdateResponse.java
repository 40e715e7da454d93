package com.fenterio.terminal.ingenico.dto;

public class IngenicoKeysUpdateResponse {
    private String updatedDate;
    public String getUpdatedDate() { return updatedDate; }
    public void setUpdatedDate(String object0) { this.updatedDate = object0; }
}
