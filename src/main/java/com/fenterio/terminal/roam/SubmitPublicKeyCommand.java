package com.fenterio.terminal.roam;

public class SubmitPublicKeyCommand { //GEN
}
