package com.fenterio.terminal.roam;

public class ConfigureContactlessOnlineDolDataCommand extends RuaResponse {
}
