package com.torsabex.quanticpos.helpers

/**
 * Plain constants for how an employee logs in, with NONE.
 */
enum class MPEmployeeLoginMode {
    NONE,
    PIN_ENTER_MODE,
    SCAN_PIN_MODE
}
