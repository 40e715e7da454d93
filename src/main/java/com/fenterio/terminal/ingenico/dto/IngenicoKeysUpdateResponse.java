package com.fenterio.terminal.ingenico.dto;

public class IngenicoKeysUpdateResponse {
    private String updatedDate;
    public String getUpdatedDate() { return updatedDate; }
    public void setUpdatedDate(String updatedDate) { this.updatedDate = updatedDate; }
}
