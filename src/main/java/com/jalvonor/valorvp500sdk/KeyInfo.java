package com.jalvonor.valorvp500sdk;

/**
 * One certification authority public key (CAPK) of the EMV configuration: RID, index, modulus,
 * exponent, hash and the algorithms they use.
 */
public final class KeyInfo {
    public String rid;
    public int index;
    public String hash;
    public String exponent;
    public String modulus;
    public int hashAlgorithm;
    public int signAlgorithm;
}
