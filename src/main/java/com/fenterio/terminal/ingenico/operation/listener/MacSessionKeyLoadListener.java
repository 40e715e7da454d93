package com.fenterio.terminal.ingenico.operation.listener;

public interface MacSessionKeyLoadListener { //GEN
}
