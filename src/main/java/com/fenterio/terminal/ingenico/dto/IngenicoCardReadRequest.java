package com.fenterio.terminal.ingenico.dto;

public class IngenicoCardReadRequest {
    private boolean msdProximityEnabled;
    public boolean isMsdProximityEnabled() { return msdProximityEnabled; }
    private boolean chipProximityEnabled;
    public boolean isChipProximityEnabled() { return chipProximityEnabled; }
    private boolean manualEntryEnabled;
    public boolean isManualEntryEnabled() { return manualEntryEnabled; }
    private boolean swipeEnabled;
    public boolean isSwipeEnabled() { return swipeEnabled; }
    private boolean chipContactEnabled;
    public boolean isChipContactEnabled() { return chipContactEnabled; }
    private boolean languageSelectionForbidden;
    public boolean isLanguageSelectionForbidden() { return languageSelectionForbidden; }
    public void enableSwipe(boolean enabled) { }
    public void enableMsdProximity(boolean enabled) { }
    public void enableChipContact(boolean enabled) { }
    public void enableChipProximity(boolean enabled) { }
    public void enableManualEntry(boolean enabled) { }
    private boolean forbidLanguageSelection;
    public void setForbidLanguageSelection(boolean forbidLanguageSelection) { this.forbidLanguageSelection = forbidLanguageSelection; }
}
