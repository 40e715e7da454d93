package com.bellera.app.invokekozen.secondarydisplay.models;

/**
 * Waiting screen with a message.
 */
public class WaitingScreen {
}
