/*
 * Declares backlight, clear and per-line text operations for a CFD.
 */
package com.torsabex.quanticpos.elo

interface MPCFDCallback {
    public fun cfdSetBacklight(on: Boolean);

    public fun cfdClear();

    public fun cfdSetLine(line: Int, text: String?);
}
