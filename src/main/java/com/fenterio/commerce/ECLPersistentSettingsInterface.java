package com.fenterio.commerce;

public interface ECLPersistentSettingsInterface {
    void saveSetting(String string0, String string1);
    String retrieveSettingForKey(String string0);
    void clearSettingForKey(String string0);
}
