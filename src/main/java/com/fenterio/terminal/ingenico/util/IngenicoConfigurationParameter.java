package com.fenterio.terminal.ingenico.util;

public class IngenicoConfigurationParameter {
    private Object group;
    public Object getGroup() { return group; }
    private Object index;
    public Object getIndex() { return index; }
    private Object data;
    public Object getData() { return data; }
    public IngenicoConfigurationParameter(String string0, String string1, String string2) { }
}
