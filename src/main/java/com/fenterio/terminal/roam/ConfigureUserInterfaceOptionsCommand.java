package com.fenterio.terminal.roam;

public class ConfigureUserInterfaceOptionsCommand { //GEN
}
