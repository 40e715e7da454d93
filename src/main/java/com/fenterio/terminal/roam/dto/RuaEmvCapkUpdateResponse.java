package com.fenterio.terminal.roam.dto;

public class RuaEmvCapkUpdateResponse {
    private String updatedDate;
    public String getUpdatedDate() { return updatedDate; }
}
