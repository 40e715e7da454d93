package com.fenterio.terminal.roam;

public class ConfigureContactlessResponseDolDataCommand extends RuaResponse {
}
