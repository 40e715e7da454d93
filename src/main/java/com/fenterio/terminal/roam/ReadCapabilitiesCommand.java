package com.fenterio.terminal.roam;

public class ReadCapabilitiesCommand { //GEN
}
