package com.fenterio.terminal.roam;

public class SubmitContactlessAidsListCommand { //GEN
}
