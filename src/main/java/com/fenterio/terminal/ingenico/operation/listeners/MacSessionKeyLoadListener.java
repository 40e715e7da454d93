package com.fenterio.terminal.ingenico.operation.listeners;

public interface MacSessionKeyLoadListener { //GEN
}
