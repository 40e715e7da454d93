package com.fenterio.terminal.roam;

public class ClearPublicKeysCommand { //GEN
}
