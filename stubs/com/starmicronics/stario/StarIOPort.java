package com.starmicronics.stario;

import java.util.List;
import java.util.Map;

/** Stand-in for com.starmicronics.stario.StarIOPort (device SDK that no registry serves): the members this project calls. */
public class StarIOPort {
    public StarPrinterStatus retreiveStatus() { return null; } //GEN??
    private Map<?, ?> firmwareInformation;
    public Map<?, ?> getFirmwareInformation() { return firmwareInformation; }
    public StarPrinterStatus beginCheckedBlock() { return null; } //GEN
    public void writePort(byte[] p0, int p1, int p2) { } //GEN
    public StarPrinterStatus endCheckedBlock() { return null; } //GEN
    public static StarIOPort getPort(String string0, String string1, int p2) { return null; } //GEN
    public static void releasePort(StarIOPort starIOPort) { } //GEN
    public static List<PortInfo> searchPrinter(String string0) { return null; } //GEN
    private static String starIOVersion;
    public static String getStarIOVersion() { return starIOVersion; } //GEN??
}
