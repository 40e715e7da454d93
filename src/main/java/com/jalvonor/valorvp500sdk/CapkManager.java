package com.jalvonor.valorvp500sdk;

/**
 * Takes the CA public keys ConfigLoader reads; addKey is false when the kernel refuses the key.
 */
public interface CapkManager extends Marker {
    boolean addKey(KeyInfo keyInfo);
}
