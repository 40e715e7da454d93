package com.fenterio.terminal.roam;

public class ConfigureAmountDolDataCommand extends RuaResponse {
}
