package com.fenterio.terminal.ingenico;

public class DeviceCommand { //GEN
}
