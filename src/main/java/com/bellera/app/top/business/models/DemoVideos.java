package com.bellera.app.top.business.models;

/**
 * A demo video: title, address and thumbnail.
 */
public class DemoVideos {

    private String title;
    private String url;
    private String thumbnail;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
