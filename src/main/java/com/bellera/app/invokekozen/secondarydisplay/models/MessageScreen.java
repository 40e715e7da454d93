package com.bellera.app.invokekozen.secondarydisplay.models;

/**
 * Screen with a plain message.
 */
public class MessageScreen {
}
