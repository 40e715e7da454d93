package com.fenterio.terminal.ingenico.util;

public class IngenicoSupportedLanguages {
    private String count;
    public String getCount() { return count; }
    private String data;
    public String getData() { return data; }
}
