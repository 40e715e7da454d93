package com.fenterio.terminal.roam;

public class EmvFinalApplicationSelectionCommand { //GEN
}
