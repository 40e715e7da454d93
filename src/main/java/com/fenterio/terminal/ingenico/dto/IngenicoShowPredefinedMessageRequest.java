package com.fenterio.terminal.ingenico.dto;

import com.fenterio.terminal.ingenico.IngenicoPredefinedMessageType;

public class IngenicoShowPredefinedMessageRequest {
    private IngenicoPredefinedMessageType predefinedMessageType;
    public void setPredefinedMessageType(IngenicoPredefinedMessageType ingenicoPredefinedMessageType) { this.predefinedMessageType = ingenicoPredefinedMessageType; }
    public IngenicoPredefinedMessageType getPredefinedMessageType() { return predefinedMessageType; }
    private Integer displayTime;
    public Integer getDisplayTime() { return displayTime; }
}
