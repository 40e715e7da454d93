package com.fenterio.commerce;

public class RuaVersionInfo {
    //GEN
    private static String ruaVersion;
    public static String getRuaVersion() { return ruaVersion; } //GEN??
    private static String ruaWrapperVersion;
    public static String getRuaWrapperVersion() { return ruaWrapperVersion; } //GEN??
}
