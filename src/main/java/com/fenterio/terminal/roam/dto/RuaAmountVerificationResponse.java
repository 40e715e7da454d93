package com.fenterio.terminal.roam.dto;

public class RuaAmountVerificationResponse {
    public Object didAcceptAmount() { return null; }
}
