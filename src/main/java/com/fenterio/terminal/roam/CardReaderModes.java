/*
 * Tracks which card reader modes stay enabled in a set the caller supplies and this class changes
 * in place, plus a fallback flag set by inFallback.
 */
package com.fenterio.terminal.roam;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

public class CardReaderModes {

    private Set<RuaCardReaderMode> modes;
    private boolean fallback;

    public CardReaderModes(Set<RuaCardReaderMode> set) {
        this.modes = set;
    }

    public boolean isIncluded(RuaCardReaderMode mode) {

        return this.modes.contains(mode);
    }

	public boolean isFallback() {
		return fallback;
	}

	/**
	 * Entering fallback also drops CHIP from the set, so isIncluded(CHIP) turns false afterwards.
	 */
	public void inFallback() {
	    this.fallback = true;
		removeMode(RuaCardReaderMode.CHIP);
	}

	public void removeMode(RuaCardReaderMode mode) {
		modes.remove(mode);
	}

	public boolean isEmpty() {
        return modes.isEmpty();
    }

    public boolean isDefault() {
        // Comparison goes by set contents, so the order or concrete set type of the default modes
        // does not matter.
        return modes.equals(new HashSet<RuaCardReaderMode>(RuaCardReaderMode.enumSetForDefaultCardReaderModes()));
    }

    public boolean isOnly(RuaCardReaderMode mode) {
        return modes.equals(new HashSet<RuaCardReaderMode>(Collections.singletonList(mode)));
    }

    public void setOnly(RuaCardReaderMode mode) {
        modes = new HashSet<RuaCardReaderMode>(EnumSet.of(mode));
    }

}
