package com.fenterio.terminal.ingenico;

public class IngenicoRbaInitializationException extends Exception {
}
