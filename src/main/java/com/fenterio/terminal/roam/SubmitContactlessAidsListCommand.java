package com.fenterio.terminal.roam;

public class SubmitContactlessAidsListCommand extends RuaResponse {
}
