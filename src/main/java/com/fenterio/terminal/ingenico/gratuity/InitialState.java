package com.fenterio.terminal.ingenico.gratuity;

public class InitialState { //GEN
}
