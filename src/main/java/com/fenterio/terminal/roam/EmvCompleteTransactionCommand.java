package com.fenterio.terminal.roam;

public class EmvCompleteTransactionCommand extends RuaResponse {
}
