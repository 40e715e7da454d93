/*
 * Plain data holder for one terminal cell: its names, its ID and whether a settings icon shows.
 */
package com.torsabex.quanticpos.views.terminal

class MPTerminalAdapterDM {

    var showSettingIcon: Boolean = false
    var terminalName: String = ""
    var displayName: String = ""
    var terminalID: String = ""
}
