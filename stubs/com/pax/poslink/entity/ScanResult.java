package com.pax.poslink.entity;

/** Stand-in for the PAX POSLink SDK's scan (no registry serves the SDK). */
public class ScanResult {
    private final String content;

    public ScanResult(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
