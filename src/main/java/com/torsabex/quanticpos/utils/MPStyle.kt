/*
 * Shared, reassignable six-digit hex colour strings with no leading '#'.
 */
package com.torsabex.quanticpos.utils

class MPStyle {

    companion object {
        var primaryColorString = "FF6161"
        var highlightedColorString = "324158"
        var cardCellButtonColorString = "011A20"
    }

}
