/*
 * Terminal-add listener that only logs: each of the four SDK events writes its own event name
 * under the tag onTerminalAdded through showLogs. The result and error JSON objects are never
 * read, so no outcome reaches any other code.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.bellera.app.invokeiposgo.interfaces.TerminalAddListener
import com.torsabex.quanticpos.helpers.showLogs
import org.json.JSONObject

class TerminalAddLogListener : TerminalAddListener {
    override fun onTerminalAdded(terminalResult: JSONObject?) {
        showLogs("onTerminalAdded", "onTerminalAdded")
    }

    override fun onTerminalAddFailed(errorResult: JSONObject) {
        showLogs("onTerminalAdded", "onTerminalAddFailed")
    }

    override fun onApplicationLaunched(addTerminal: JSONObject?) {
        showLogs("onTerminalAdded", "onApplicationLaunched")
    }

    override fun onApplicationLaunchFailed(errorResult: JSONObject) {
        showLogs("onTerminalAdded", "onApplicationLaunchFailed")
    }
}
