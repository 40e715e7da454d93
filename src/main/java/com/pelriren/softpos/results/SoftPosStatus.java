/*
 * Holds a readiness snapshot made of config and TMK version texts, an attached SoftPosError, and
 * flags for config, key, NFC and POS readiness. Each accessor passes its own fixed opcode to
 * accessState. There, the remainder by a divisor from PcgRandom.nextInt() selects a read case from
 * 1 to 7 or a write case from 8 to 14 that stores args[0].
 */
package com.pelriren.softpos.results;

import orion.acquila.libra.support.PcgRandom;

/**
 * Durum class
 */
public class SoftPosStatus {
    private String configVersion;
    private SoftPosError error;
    private String tmkVersion;
    /**
     * The four flags start false, and the texts and the error start null, until their setters run.
     */
    private boolean configPresent;
    private boolean keyPresent;
    private boolean nfcActive;
    private boolean posReady;

    private Object accessState(int opcode, Object... args) {
        // A remainder outside 1 to 14 returns null and leaves every field unchanged.
        switch (opcode % (PcgRandom.nextInt() ^ 0xeaea77f8)) {
            case 1:
                return configVersion;
            case 2:
                return error;
            case 3:
                return tmkVersion;
            case 4:
                // Boolean fields are boxed on return, so read cases always hand back an Object.
                return configPresent;
            case 5:
                return keyPresent;
            case 6:
                return nfcActive;
            case 7:
                return posReady;
            case 8:
                // The setters autobox their boolean argument, which this cast then unboxes.
                configPresent = (Boolean) args[0];
                break;
            case 9:
                configVersion = (String) args[0];
                break;
            case 10:
                error = (SoftPosError) args[0];
                break;
            case 11:
                keyPresent = (Boolean) args[0];
                break;
            case 12:
                nfcActive = (Boolean) args[0];
                break;
            case 13:
                posReady = (Boolean) args[0];
                break;
            case 14:
                tmkVersion = (String) args[0];
                break;
        }
        return null;
    }

    public String getConfigVersion() {
        return (String) accessState(92326);
    }

    public SoftPosError getError() {
        return (SoftPosError) accessState(75093);
    }

    public String getTMKVersion() {
        return (String) accessState(105869);
    }

    public boolean isConfigPresent() {
        // Unboxing a null result from an unmatched case throws NullPointerException, so the
        // boolean getters work only when their opcode hits its read case.
        return (Boolean) accessState(104639);
    }

    public boolean isKeyPresent() {
        return (Boolean) accessState(77558);
    }

    public boolean isNfcActive() {
        return (Boolean) accessState(105872);
    }

    public boolean isPosReady() {
        return (Boolean) accessState(112028);
    }

    public Object dispatch(int opcode, Object... args) {
        // Write cases read args[0], so a write opcode passed here with no arguments throws
        // ArrayIndexOutOfBoundsException.
        return accessState(opcode, args);
    }

    public void setConfigPresent(boolean configPresent) {
        accessState(45555, configPresent);
    }

    public void setConfigVersion(String configVersion) {
        accessState(88641, configVersion);
    }

    public void setError(SoftPosError error) {
        accessState(40633, error);
    }

    public void setKeyPresent(boolean keyPresent) {
        accessState(18476, keyPresent);
    }

    public void setNfcActive(boolean nfcActive) {
        accessState(89875, nfcActive);
    }

    public void setPosReady(boolean posReady) {
        accessState(55408, posReady);
    }

    public void setTMKVersion(String TMKVersion) {
        accessState(49254, TMKVersion);
    }


}
