package com.fenterio.terminal.roam;

public class EmvFinalApplicationSelectionCommand extends RuaResponse {
}
