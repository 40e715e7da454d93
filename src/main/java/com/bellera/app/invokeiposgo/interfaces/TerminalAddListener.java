package com.bellera.app.invokeiposgo.interfaces;

import org.json.JSONObject;

/**
 * Outcome of IntentApplication.addTerminal: the payment app was launched or not, and the terminal
 * was added or not.
 */
public interface TerminalAddListener {

    void onApplicationLaunched(JSONObject addTerminal);

    void onApplicationLaunchFailed(JSONObject errorResult);

    void onTerminalAdded(JSONObject terminalResult);

    void onTerminalAddFailed(JSONObject errorResult);
}
