package com.fenterio.terminal.ingenico;

public enum IngenicoAuthorizationResponsePrompt {
    APPROVED, DECLINED, REENTER_PIN;
}
