package com.fenterio.terminal.roam;

public class ConfigureContactlessTransactionCommand { //GEN
}
