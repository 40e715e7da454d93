package com.fenterio.terminal.roam;

public class ConfigureOnlineDolDataCommand extends RuaResponse {
}
