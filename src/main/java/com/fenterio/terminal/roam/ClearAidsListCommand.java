package com.fenterio.terminal.roam;

public class ClearAidsListCommand extends RuaResponse {
}
