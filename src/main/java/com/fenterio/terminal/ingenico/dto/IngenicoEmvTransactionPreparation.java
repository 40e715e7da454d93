package com.fenterio.terminal.ingenico.dto;

import com.fenterio.terminal.ingenico.util.IngenicoTlvData;

public class IngenicoEmvTransactionPreparation {
    private IngenicoTlvData tlvData;
    public void setTlvData(IngenicoTlvData ingenicoTlvData) { this.tlvData = ingenicoTlvData; }
    public IngenicoTlvData getTlvData() { return tlvData; }
}
