/*
 * Settings categories, used to tell which settings section is shown.
 */
package com.torsabex.quanticpos.helpers

enum class MPSettingType    {
    CONFIG,
    SERVICE_AREA_BASED,
    TERMINAL_BASED,
    EMP_BASED,
    TERMINAL,
    PRINTER,
    LOGS,
    RESETORDERNUM,
    SYNC_SERVER,
    RE_SYNC,
    TAX,
    NONE
}
