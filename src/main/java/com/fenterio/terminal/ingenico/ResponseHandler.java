package com.fenterio.terminal.ingenico;

public interface ResponseHandler { //GEN
    void handle(ResponseVisitor responseVisitor);
}
