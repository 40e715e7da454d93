package com.elo.device.exceptions;

/** Stand-in for the Elo device SDK's error on a device that is not an Elo (no registry serves the SDK). */
public class UnsupportedEloPlatform extends RuntimeException {
    public UnsupportedEloPlatform(String message) {
        super(message);
    }
}
