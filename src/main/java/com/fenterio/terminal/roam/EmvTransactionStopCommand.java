package com.fenterio.terminal.roam;

public class EmvTransactionStopCommand extends RuaResponse {
}
