package com.fenterio.terminal.roam;

public class ConfigureOnlineDolDataCommand { //GEN
}
