package com.fenterio.terminal.roam;

public interface RuaEventListener { //GEN
    void onEvent(RuaResponse ruaResponse);
}
