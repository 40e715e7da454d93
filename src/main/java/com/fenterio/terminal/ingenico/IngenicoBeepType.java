package com.fenterio.terminal.ingenico;

public enum IngenicoBeepType {
    ATTENTION_REQUESTED_NON_ERROR;
    private Object tone;
    public Object getTone() { return tone; }
    private Object duration;
    public Object getDuration() { return duration; }
}
