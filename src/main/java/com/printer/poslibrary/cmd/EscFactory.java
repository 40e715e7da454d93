package com.printer.poslibrary.cmd;

public class EscFactory {
    public Cmd create() {
        return new EscCmd();
    }
}
