package com.bellera.app.top.uilayer.interfaces;

/**
 * Reports whether a background communication or step finished successfully.
 */
public interface CommunicationListener {

    void communicationStatus(Boolean status);
}
