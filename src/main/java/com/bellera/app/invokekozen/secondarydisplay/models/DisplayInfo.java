/*
 * Immutable snapshot of a display's pixel size, touch support, supported media types and maximum
 * brightness; every field is fixed at construction and read back through getters.
 */
package com.bellera.app.invokekozen.secondarydisplay.models;

import com.bellera.app.invokekozen.secondarydisplay.enums.MediaType;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Capabilities and metrics of the secondary display.
 */
public class DisplayInfo {
    private final int widthPx;
    private final int heightPx;
    private final boolean supportsTouch;
    private final Set<MediaType> supportedMediaTypes;
    private final int maxBrightness;

    public DisplayInfo(int widthPx, int heightPx, boolean supportsTouch,
                       Set<MediaType> supportedMediaTypes, int maxBrightness) {
        this.widthPx = widthPx;
        this.heightPx = heightPx;
        this.supportsTouch = supportsTouch;
        // The caller's set is copied and wrapped read-only, so later changes to it do not show
        // here and the set returned by getSupportedMediaTypes cannot be modified; a null argument
        // becomes an empty set, not null.
        this.supportedMediaTypes = supportedMediaTypes != null
                ? Collections.unmodifiableSet(new HashSet<>(supportedMediaTypes))
                : Collections.emptySet();
        this.maxBrightness = maxBrightness;
    }

    public int getWidthPx() { return widthPx; }
    public int getHeightPx() { return heightPx; }
    public boolean isSupportsTouch() { return supportsTouch; }
    public Set<MediaType> getSupportedMediaTypes() { return supportedMediaTypes; }
    public int getMaxBrightness() { return maxBrightness; }
}
