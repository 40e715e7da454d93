package com.starmicronics.stario;

/** Stand-in for com.starmicronics.stario.StarIOPortException (device SDK that no registry serves): the members this project calls. */
public class StarIOPortException extends Exception {
    private Object message;
    public Object getMessage() { return message; } //GEN??
    private Object localizedMessage;
    public Object getLocalizedMessage() { return localizedMessage; } //GEN??
    public StarIOPortException(String string0) { } //GEN
}
