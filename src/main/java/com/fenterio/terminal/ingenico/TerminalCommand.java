package com.fenterio.terminal.ingenico;

public class TerminalCommand { //GEN
}
