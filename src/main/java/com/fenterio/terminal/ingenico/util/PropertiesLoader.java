package com.fenterio.terminal.ingenico.util;

import java.util.Collection;
import deckard.hardware.DeviceGroup;

public class PropertiesLoader {
    public static Collection<? extends DeviceGroup> loadDeviceGroups(String string0) { return null; } //GEN??
    public static Collection<? extends String> loadValues(String string0, String string1) { return null; } //GEN??
}
