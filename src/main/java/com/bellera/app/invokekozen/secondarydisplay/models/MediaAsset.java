/*
 * Immutable reference to a media file or URI, with an optional media type and a fit mode; the two
 * shorter constructors delegate to the three-argument one.
 */
package com.bellera.app.invokekozen.secondarydisplay.models;

import com.bellera.app.invokekozen.secondarydisplay.enums.MediaFitMode;
import com.bellera.app.invokekozen.secondarydisplay.enums.MediaType;

/**
 * Reference to a renderable media asset by file path or URI. The fit mode defaults to
 * {@link MediaFitMode#CENTER_CROP}.
 */
public class MediaAsset {
    private final String pathOrUri;
    private final MediaType type;
    private final MediaFitMode fitMode;

    public MediaAsset(String pathOrUri) {
        this(pathOrUri, null, MediaFitMode.CENTER_CROP);
    }

    public MediaAsset(String pathOrUri, MediaType type) {
        this(pathOrUri, type, MediaFitMode.CENTER_CROP);
    }

    public MediaAsset(String pathOrUri, MediaType type, MediaFitMode fitMode) {
        this.pathOrUri = pathOrUri;
        this.type = type;
        // A null fit mode falls back to CENTER_CROP, so getFitMode never returns null, while
        // pathOrUri and type may still be null.
        this.fitMode = fitMode != null ? fitMode : MediaFitMode.CENTER_CROP;
    }

    public String getPathOrUri() { return pathOrUri; }
    public MediaType getType() { return type; }
    public MediaFitMode getFitMode() { return fitMode; }
}
