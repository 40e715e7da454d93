package com.fenterio.terminal.roam;

public class SubmitPublicKeyCommand extends RuaResponse {
}
