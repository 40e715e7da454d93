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
    public void enableSwipe(boolean p0) { }
    public void enableMsdProximity(boolean p0) { }
    public void enableChipContact(boolean p0) { }
    public void enableChipProximity(boolean p0) { }
    public void enableManualEntry(boolean p0) { }
    private boolean forbidLanguageSelection;
    public void setForbidLanguageSelection(boolean p0) { this.forbidLanguageSelection = p0; }
}
