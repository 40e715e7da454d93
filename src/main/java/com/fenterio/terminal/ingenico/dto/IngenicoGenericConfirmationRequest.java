package com.fenterio.terminal.ingenico.dto;

public class IngenicoGenericConfirmationRequest {
    private Object promptIdOrText;
    public Object getPromptIdOrText() { return promptIdOrText; }
    /** The form's buttons by their key: L the negative answer, R the positive one. */
    private final java.util.Map<String, String> buttonIdToPromptMap = new java.util.LinkedHashMap<>();
    public java.util.Map<String, String> getButtonIdToPromptMap() { return buttonIdToPromptMap; }
    public void setPromptIdOrText(String promptIdOrText) { this.promptIdOrText = promptIdOrText; }
    public void setButtonNegative(String string0) { buttonIdToPromptMap.put("L", string0); }
    public void setButtonPositive(String string0) { buttonIdToPromptMap.put("R", string0); }
}
