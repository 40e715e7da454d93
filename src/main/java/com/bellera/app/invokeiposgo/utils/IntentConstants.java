package com.bellera.app.invokeiposgo.utils;

/**
 * Holder of the intent library's constants; IntentApplication keeps one instance.
 */
public class IntentConstants {
}
