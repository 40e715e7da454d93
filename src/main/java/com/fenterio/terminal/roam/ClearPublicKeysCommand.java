package com.fenterio.terminal.roam;

public class ClearPublicKeysCommand extends RuaResponse {
}
