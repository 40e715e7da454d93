package com.fenterio.terminal.roam;

public class SubmitAidsListCommand extends RuaResponse {
}
