package com.fenterio.terminal.roam;

public class EmvTransactionDataCommand extends RuaResponse {
}
