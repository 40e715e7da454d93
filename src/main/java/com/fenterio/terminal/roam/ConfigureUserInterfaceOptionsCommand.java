package com.fenterio.terminal.roam;

public class ConfigureUserInterfaceOptionsCommand extends RuaResponse {
}
