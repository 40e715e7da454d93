package com.fenterio.terminal.ingenico.dto;

import com.fenterio.terminal.ingenico.IngenicoCardData;

public class IngenicoCardReadResponse {
    private IngenicoCardData cardData;
    public void setCardData(IngenicoCardData ingenicoCardData) { this.cardData = ingenicoCardData; }
    public IngenicoCardData getCardData() { return cardData; }
}
