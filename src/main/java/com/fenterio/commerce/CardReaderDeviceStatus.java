package com.fenterio.commerce;

public class CardReaderDeviceStatus { //GEN
}
