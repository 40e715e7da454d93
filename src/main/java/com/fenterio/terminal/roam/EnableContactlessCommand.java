package com.fenterio.terminal.roam;

public class EnableContactlessCommand extends RuaResponse {
}
