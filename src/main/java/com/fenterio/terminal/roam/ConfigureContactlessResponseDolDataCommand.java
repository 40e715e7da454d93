package com.fenterio.terminal.roam;

public class ConfigureContactlessResponseDolDataCommand { //GEN
}
