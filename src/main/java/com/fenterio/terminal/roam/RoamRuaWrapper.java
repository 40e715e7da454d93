package com.fenterio.terminal.roam;

import com.fenterio.terminal.roam.ConnectivitySettings.ConnectivityType;
import deckard.content.Context;
import java.util.EnumSet;

public class RoamRuaWrapper {
    private RuaPersistentSettingsInterface ruaPersistentSettings;
    public void setRuaPersistentSettings(RuaPersistentSettingsInterface ruaPersistentSettingsInterface) { this.ruaPersistentSettings = ruaPersistentSettingsInterface; }
    public Object findPairableDevices(RuaCardReaderProvider.RuaCardReaderFindListener ruaCardReaderFindListener) { return null; } //GEN??
    public Object stopFindingDevices() { return null; } //GEN??
    private static String ruaVersion;
    public static String getRuaVersion() { return ruaVersion; }
    public Object findDevices(RuaCardReaderProvider.RuaCardReaderFindListener ruaCardReaderFindListener, EnumSet<ConnectivityType> enumSet) { return null; } //GEN??
    public RoamRuaWrapper(Object object0, Context context, boolean p2) { } //GEN
}
