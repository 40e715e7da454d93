package com.fenterio.terminal.roam;

public class RuaManager {
    private static final RuaManager instance = new RuaManager();
    public static RuaManager getInstance() { return instance; }
}
