package com.fenterio.terminal.roam.dto;

public class RuaCardReadResponse {
    private Object cardData;
    public Object getCardData() { return cardData; }
}
