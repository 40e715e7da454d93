package com.fenterio.terminal.roam;

public interface RuaPersistentSettingsInterface {
    default void clearSettingForKey(String key) {}
    default String retrieveSettingForKey(String key) { return null; }
    default void saveSetting(String key, String value) {}
}
