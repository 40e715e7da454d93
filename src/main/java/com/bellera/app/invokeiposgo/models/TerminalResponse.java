package com.bellera.app.invokeiposgo.models;

/**
 * Result of adding a terminal in the payment app, as the host app receives it.
 */
public class TerminalResponse {
}
