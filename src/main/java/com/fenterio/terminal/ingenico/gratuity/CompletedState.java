package com.fenterio.terminal.ingenico.gratuity;

public class CompletedState { //GEN
}
