package com.fenterio.commerce;

public class ECLIssuerScript {
    private Object type;
    public Object getType() { return type; } //GEN??
    private String script;
    public String getScript() { return script; }
    public ECLIssuerScript(String string0) { } //GEN

    public enum IssuerScriptType {
        IssuerScriptType_1;
    }
}
