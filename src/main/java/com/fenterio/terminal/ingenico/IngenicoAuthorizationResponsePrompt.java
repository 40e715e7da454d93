package com.fenterio.terminal.ingenico;

public enum IngenicoAuthorizationResponsePrompt { //GEN
    APPROVED, DECLINED, REENTER_PIN;
}
