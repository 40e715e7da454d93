package com.fenterio.terminal.roam;

public interface RuaPersistentSettingsInterface { //GEN
    void clearSettingForKey(String key);
    String retrieveSettingForKey(String key);
    void saveSetting(String key, String value);
}
