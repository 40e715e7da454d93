package com.bellera.app.top.uilayer.interfaces;

/**
 * Hands back the result of a request; the listener casts it.
 */
public interface StatusListener {

    void status(Object object);
}
