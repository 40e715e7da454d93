/*
 * Names the stages of NFC card handling: generic tag steps, Classic 1K and 4K detect, read, ready
 * and write steps, and DESFire version, select, read, authenticate and value steps.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers.magtekdynaflex.txnflow

enum class NFCState {
    NONE,
    ENABLED,
    TAG_DETECTED,
    GET_VERSION,
    FAST_READ,
    READY,
    WRITE,

    CLASSIC_1K_DETECTED,
    CLASSIC_4K_DETECTED,
    CLASSIC_1K_READ,
    CLASSIC_4K_READ,
    CLASSIC_1K_READY,
    CLASSIC_4K_READY,
    CLASSIC_1K_WRITE,
    CLASSIC_4K_WRITE,

    DESFIRE_DETECTED,
    DESFIRE_GET_VERSION_P1,
    DESFIRE_GET_VERSION_P2,
    DESFIRE_GET_VERSION_P3,
    DESFIRE_SELECT,
    DESFIRE_READ_DATA,
    DESFIRE_AUTHENTICATE_P1,
    DESFIRE_AUTHENTICATE_P2,
    DESFIRE_GET_VALUE
}
