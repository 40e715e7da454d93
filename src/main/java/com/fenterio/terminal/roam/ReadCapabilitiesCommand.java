package com.fenterio.terminal.roam;

public class ReadCapabilitiesCommand extends RuaResponse {
}
