/*
 * Single callback that receives a status as an untyped object.
 */
package com.bellera.app.top.uilayer.tracking;

public interface AppTrackListener {

    void getStatus(Object object);
}
