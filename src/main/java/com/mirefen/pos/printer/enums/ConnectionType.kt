/*
 * Lists the four connection kinds a printer can be reached through.
 */
package com.mirefen.pos.printer.enums

enum class ConnectionType {
    USB, BLUETOOTH, NETWORK, TCP
}
