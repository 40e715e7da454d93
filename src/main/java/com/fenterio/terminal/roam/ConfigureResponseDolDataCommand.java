package com.fenterio.terminal.roam;

public class ConfigureResponseDolDataCommand extends RuaResponse {
}
