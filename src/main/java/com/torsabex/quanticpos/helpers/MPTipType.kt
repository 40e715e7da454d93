/*
 * Names three tip modes, PCT, AMT and NoTip, with no raw values.
 */
package com.torsabex.quanticpos.helpers

enum class MPTipType {
    PCT,
    AMT,
    NoTip,
}
