package com.bellera.app.invokekozen.secondarydisplay.models;

/**
 * Final status screen (approved, declined ...).
 */
public class StatusScreen {
}
