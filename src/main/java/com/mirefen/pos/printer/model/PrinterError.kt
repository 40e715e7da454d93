package com.mirefen.pos.printer.model

/**
 * Kinds of printing failure.
 */
enum class PrinterError {
    /** The printer was used before being initialized. */
    NOT_INITIALIZED,

    /** The printer is offline. */
    OFFLINE,

    /** Connecting to the printer failed. */
    CONNECTION_FAILED,

    /** Initializing the printer failed. */
    INITIALIZATION_FAILED,

    /** A failure whose cause could not be classified. */
    UNKNOWN,

    /** The print target is invalid. */
    INVALID_TARGET,
}
