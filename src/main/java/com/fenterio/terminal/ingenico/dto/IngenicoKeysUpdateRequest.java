package com.fenterio.terminal.ingenico.dto;

import com.fenterio.terminal.ingenico.IngenicoPublicKeyData;
import java.util.List;

public class IngenicoKeysUpdateRequest {
    private java.util.List<IngenicoPublicKeyData> keys;
    public java.util.List<IngenicoPublicKeyData> getKeys() { return keys; }
    private String emvKeyDate;
    public String getEmvKeyDate() { return emvKeyDate; }
    public void setEmvKeyDate(String emvKeyDate) { this.emvKeyDate = emvKeyDate; }
    public void setKeys(List<IngenicoPublicKeyData> list) { this.keys = list; }
}
