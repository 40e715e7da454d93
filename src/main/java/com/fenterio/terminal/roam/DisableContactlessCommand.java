package com.fenterio.terminal.roam;

public class DisableContactlessCommand extends RuaResponse {
}
