/*
 * Lets an implementer receive a success flag through starPrintsReceived.
 */
package com.torsabex.quanticpos.printer

interface MPStarPrinterHelperDelegate {
    fun starPrintsReceived(success: Boolean)
}
