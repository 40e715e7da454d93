package com.bellera.app.top.uilayer.sense_pass;

/**
 * Hands back a SensePass response or error.
 */
public interface SensePassCallback {

    void status(Object object);
}
