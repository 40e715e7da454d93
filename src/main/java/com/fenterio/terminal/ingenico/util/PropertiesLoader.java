package com.fenterio.terminal.ingenico.util;

import deckard.hardware.DeviceGroup;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

/**
 * Reads device lists from properties files on the class path. A value may list several entries
 * separated by commas; device ids are hex, with or without colons.
 */
public class PropertiesLoader {

    /** One device group for every id listed under any key of the file. */
    public static Collection<DeviceGroup> loadDeviceGroups(String fileName) throws IOException {
        Properties properties = load(fileName);
        List<DeviceGroup> groups = new ArrayList<>();
        for (String key : properties.stringPropertyNames()) {
            for (String id : split(properties.getProperty(key))) {
                groups.add(new DeviceGroup(Integer.parseInt(id.replaceAll(":", ""), 16)));
            }
        }
        return groups;
    }

    /** The entries listed under one key; none when the key is absent. */
    public static Collection<String> loadValues(String fileName, String key) throws IOException {
        return split(load(fileName).getProperty(key));
    }

    private static Properties load(String fileName) throws IOException {
        InputStream in = PropertiesLoader.class.getClassLoader() != null
                ? PropertiesLoader.class.getClassLoader().getResourceAsStream(fileName)
                : ClassLoader.getSystemResourceAsStream(fileName);
        if (in == null) {
            throw new IOException("Resource not found: " + fileName);
        }
        try (InputStream stream = in) {
            Properties properties = new Properties();
            properties.load(stream);
            return properties;
        }
    }

    private static List<String> split(String value) {
        List<String> entries = new ArrayList<>();
        if (value != null) {
            for (String entry : value.split(",")) {
                if (!entry.trim().isEmpty()) {
                    entries.add(entry.trim());
                }
            }
        }
        return entries;
    }
}
