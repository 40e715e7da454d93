/*
 * Serializable wrapper for a DemoVideos list that starts empty; the setter keeps the passed list
 * itself, not a copy.
 */
package com.bellera.app.top.business.models;

import java.io.Serializable;
import java.util.ArrayList;

public class VideoList implements Serializable {

    private ArrayList<DemoVideos> Demo_videos = new ArrayList<DemoVideos>();

    public ArrayList<DemoVideos> getDemo_videos() {
        return Demo_videos;
    }

    public void setDemo_videos(ArrayList<DemoVideos> demo_videos) {
        Demo_videos = demo_videos;
    }
}
