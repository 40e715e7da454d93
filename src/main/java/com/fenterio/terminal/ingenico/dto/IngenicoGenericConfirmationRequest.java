package com.fenterio.terminal.ingenico.dto;

public class IngenicoGenericConfirmationRequest {
    private Object promptIdOrText;
    public Object getPromptIdOrText() { return promptIdOrText; }
    private java.util.Map<String, String> buttonIdToPromptMap;
    public java.util.Map<String, String> getButtonIdToPromptMap() { return buttonIdToPromptMap; }
    public void setPromptIdOrText(String string0) { this.promptIdOrText = string0; }
    private String buttonNegative;
    public void setButtonNegative(String string0) { this.buttonNegative = string0; }
    private String buttonPositive;
    public void setButtonPositive(String string0) { this.buttonPositive = string0; }
}
