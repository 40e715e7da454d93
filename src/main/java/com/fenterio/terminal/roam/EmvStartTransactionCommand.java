package com.fenterio.terminal.roam;

public class EmvStartTransactionCommand extends RuaResponse {
}
