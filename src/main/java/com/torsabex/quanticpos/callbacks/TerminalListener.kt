/*
 * Terminal selection callbacks. Only onBackClicked has a default, and both selectors are abstract.
 */
package com.torsabex.quanticpos.callbacks

interface TerminalListener {
    fun onBackClicked(){}
    fun onTerminalSelect(terminalID: String?)
    fun onTerminalSettingSelect(terminalID: String?)
}
