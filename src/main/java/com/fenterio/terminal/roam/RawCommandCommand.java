package com.fenterio.terminal.roam;

public class RawCommandCommand extends RuaResponse {
}
