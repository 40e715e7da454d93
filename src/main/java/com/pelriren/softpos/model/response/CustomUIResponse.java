/*
 * Holds UI customisation settings from a response as a Moshi JSON model: colour and icon maps
 * keyed by string, an index and a log level. Every getter and setter passes a fixed code to the
 * private accessField switch. The code's remainder, against a divisor computed on each call, picks
 * the field to read or write. The public dispatch method gives outside callers the same switch.
 */
package com.pelriren.softpos.model.response;

import com.squareup.moshi.Json;

import java.util.Map;

import orion.acquila.libra.support.SeedProvider;

public class CustomUIResponse {

    // Picks the field accessor from the code modulo a runtime-derived divisor.
    private Object accessField(int code, Object... args) {
        // SeedProvider.nextInt() runs on every access, so each getter or setter makes one call to
        // it; every code used here is positive, and Java's % keeps the dividend's sign, so the
        // case number is never negative.
        switch (code % (SeedProvider.nextInt() ^ 0xEAEA77F8)) {
            case 1:
                return this.appColorsMap;
            case 2:
                return this.appIconsMap;
            case 3:
                // customUIIndex is boxed so the switch can return it as Object, and no case here
                // ever writes it.
                return Integer.valueOf(this.customUIIndex);
            case 4:
                return this.logLevel;
            case 5:
                // Setter cases take the new value from args[0] and return null; the Map cast
                // throws ClassCastException if args[0] holds anything else.
                this.appColorsMap = (Map) args[0];
                return null;
            case 6:
                this.appIconsMap = (Map) args[0];
                return null;
            case 7:
                this.logLevel = (String) args[0];
                return null;
            default:
                return null;
        }
    }

    @Json(name = "appColorsMap")
    private Map<String, String> appColorsMap = null;
    @Json(name = "appIconsMap")
    private Map<String, String> appIconsMap = null;
    @Json(name = "customUIIndex")
    private int customUIIndex;
    @Json(name = "logLevel")
    private String logLevel;

    public Object dispatch(int code, Object... args) {
        return accessField(code, args);
    }

    public Map<String, String> getAppColorsMap() {
        return (Map) accessField(94788);
    }

    public void setAppColorsMap(Map<String, String> appColorsMap) {
        accessField(72634, appColorsMap);
    }

    public Map<String, String> getAppIconsMap() {
        return (Map) accessField(73862);
    }

    public void setAppIconsMap(Map<String, String> appIconsMap) {
        accessField(82483, appIconsMap);
    }

    public int getCustomUIIndex() {
        // The result is unboxed, so any case other than the boxed index makes this throw:
        // ClassCastException for a non-Integer, NullPointerException for null.
        return ((Integer) accessField(23392)).intValue();
    }

    public String getLogLevel() {
        return (String) accessField(13545);
    }

    public void setLogLevel(String logLevel) {
        accessField(55402, logLevel);
    }


}
