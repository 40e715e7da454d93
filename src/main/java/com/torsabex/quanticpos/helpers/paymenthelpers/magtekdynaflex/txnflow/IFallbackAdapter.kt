/*
 * Receives the four prompts FallbackManager sends during card reading.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers.magtekdynaflex.txnflow

interface IFallbackAdapter {
    fun onUseChipReader()

    fun onUseMSR()

    fun onTryAgain()

    fun onSignatureCaptureRequested()
}
