/*
 * Mutable holder for idle-screen branding that can be filled through setters or through the fluent
 * Builder. The Builder forwards each call to the matching setter on one shared instance. The
 * slideshow list is kept as a read-only copy and is never null.
 */
package com.bellera.app.invokekozen.secondarydisplay.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Branding for the idle screen: logo, background color, texts and an optional slideshow of media assets.
 */
public class IdleBrandingConfig {
    private MediaAsset logo;
    private String backgroundColorHex;
    private String merchantName;
    private String tagline;
    /**
     * Starts as an empty list, so getSlideshow never returns null even when no slideshow is set.
     */
    private List<MediaAsset> slideshow = Collections.emptyList();
    /**
     * Defaults to 5000 ms; the setter stores any long as given.
     */
    private long slideshowIntervalMs = 5000;

    public IdleBrandingConfig() {}

    public static Builder builder() { return new Builder(); }

    public MediaAsset getLogo() { return logo; }
    public void setLogo(MediaAsset logo) { this.logo = logo; }

    public String getBackgroundColorHex() { return backgroundColorHex; }
    public void setBackgroundColorHex(String backgroundColorHex) { this.backgroundColorHex = backgroundColorHex; }

    public String getMerchantName() { return merchantName; }
    public void setMerchantName(String merchantName) { this.merchantName = merchantName; }

    public String getTagline() { return tagline; }
    public void setTagline(String tagline) { this.tagline = tagline; }

    public List<MediaAsset> getSlideshow() { return slideshow; }
    /**
     * Copies the given list and wraps it read-only, so the caller's later edits have no effect
     * here; passing null resets the slideshow to an empty list.
     */
    public void setSlideshow(List<MediaAsset> slideshow) {
        this.slideshow = slideshow != null
                ? Collections.unmodifiableList(new ArrayList<>(slideshow))
                : Collections.emptyList();
    }

    public long getSlideshowIntervalMs() { return slideshowIntervalMs; }
    public void setSlideshowIntervalMs(long slideshowIntervalMs) { this.slideshowIntervalMs = slideshowIntervalMs; }

    public static final class Builder {
        private final IdleBrandingConfig c = new IdleBrandingConfig();
        public Builder logo(MediaAsset logo) { c.setLogo(logo); return this; }
        public Builder backgroundColorHex(String hex) { c.setBackgroundColorHex(hex); return this; }
        public Builder merchantName(String name) { c.setMerchantName(name); return this; }
        public Builder tagline(String tagline) { c.setTagline(tagline); return this; }
        public Builder slideshow(List<MediaAsset> items) { c.setSlideshow(items); return this; }
        public Builder slideshowIntervalMs(long ms) { c.setSlideshowIntervalMs(ms); return this; }
        /**
         * Returns the same instance the builder has been mutating, so builder calls made after
         * build still change the returned object.
         */
        public IdleBrandingConfig build() { return c; }
    }
}
