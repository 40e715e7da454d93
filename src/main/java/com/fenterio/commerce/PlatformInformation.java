package com.fenterio.commerce;

/**
 * The platform the RBA connector runs on, which decides the native libraries it loads.
 */
public class PlatformInformation {

    public enum Platform {
        ANDROID, WINDOWS
    }

    private Platform platform;

    public Platform getPlatform() {
        return platform;
    }

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }
}
