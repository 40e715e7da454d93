/*
 * Outcome codes: Success, followed by six error kinds for port steps.
 */
package com.torsabex.quanticpos.helpers

enum class Results {
    Success,
    ErrorUnknown,
    ErrorOpenPort,
    ErrorBeginCheckedBlock,
    ErrorEndCheckedBlock,
    ErrorWritePort,
    ErrorReadPort
}
