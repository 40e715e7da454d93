package com.fenterio.terminal.ingenico.dto;

import com.fenterio.terminal.ingenico.IngenicoStatusIndicator;

public class IngenicoGetStatusResponse {
    public IngenicoGetStatusResponse(IngenicoStatusIndicator ingenicoStatusIndicator, String string1, String string2) { }
}
