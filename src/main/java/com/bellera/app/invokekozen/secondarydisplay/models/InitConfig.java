/*
 * Mutable set of SDK start-up options whose defaults are set where the fields are declared:
 * brightness 80, keep-awake on, and automatic return to idle after 3000 ms; the locale tag and
 * fallback branding stay null until set.
 */
package com.bellera.app.invokekozen.secondarydisplay.models;

/**
 * Configuration used to initialize the secondary display SDK.
 */
public class InitConfig {
    /**
     * The setters store values exactly as given, with no range checks, so each field keeps
     * whatever the caller passes.
     */
    private int defaultBrightness = 80;
    private boolean keepAwakeDuringSession = true;
    private long autoReturnToIdleMs = 3000;
    /**
     * Null by default; the locale tag is stored as a plain string and is not parsed here.
     */
    private String localeTag;
    /** Optional fallback idle branding. */
    private IdleBrandingConfig fallbackIdleBranding;

    public int getDefaultBrightness() { return defaultBrightness; }
    public void setDefaultBrightness(int defaultBrightness) { this.defaultBrightness = defaultBrightness; }
    public boolean isKeepAwakeDuringSession() { return keepAwakeDuringSession; }
    public void setKeepAwakeDuringSession(boolean keepAwakeDuringSession) { this.keepAwakeDuringSession = keepAwakeDuringSession; }
    public long getAutoReturnToIdleMs() { return autoReturnToIdleMs; }
    public void setAutoReturnToIdleMs(long autoReturnToIdleMs) { this.autoReturnToIdleMs = autoReturnToIdleMs; }
    public String getLocaleTag() { return localeTag; }
    public void setLocaleTag(String localeTag) { this.localeTag = localeTag; }
    public IdleBrandingConfig getFallbackIdleBranding() { return fallbackIdleBranding; }
    public void setFallbackIdleBranding(IdleBrandingConfig fallbackIdleBranding) { this.fallbackIdleBranding = fallbackIdleBranding; }
}
