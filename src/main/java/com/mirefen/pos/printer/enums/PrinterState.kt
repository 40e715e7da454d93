/*
 * Gives five printer states; nothing here restricts moves between them.
 */
package com.mirefen.pos.printer.enums

enum class PrinterState {
    IDLE,
    CONNECTED,
    PRINTING,
    ERROR,
    DISCONNECTED
}
