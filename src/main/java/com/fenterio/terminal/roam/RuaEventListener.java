package com.fenterio.terminal.roam;

public interface RuaEventListener {
    default void onEvent(RuaResponse ruaResponse) {}
}
