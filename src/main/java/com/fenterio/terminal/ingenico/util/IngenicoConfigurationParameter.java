package com.fenterio.terminal.ingenico.util;

public class IngenicoConfigurationParameter {
    private Object group;
    public Object getGroup() { return group; } //GEN??
    private Object index;
    public Object getIndex() { return index; } //GEN??
    private Object data;
    public Object getData() { return data; } //GEN??
    public IngenicoConfigurationParameter(String string0, String string1, String string2) { } //GEN
}
