package com.fenterio.commerce;

public class ECLIssuerScript {
    private Object type;
    public Object getType() { return type; }
    private String script;
    public String getScript() { return script; }
    public ECLIssuerScript(String string0) { }

    public enum IssuerScriptType {
        IssuerScriptType_1;
    }
}
