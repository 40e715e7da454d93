package com.fenterio.terminal.roam;

public class ConfigureContactlessTransactionCommand extends RuaResponse {
}
