/*
 * Shows the next printer reroute prompt after a 250 ms pause. It retries when there is no usable
 * activity or when no dialog comes back. Each early exit clears isReroutePromptShowing under
 * reroutePromptLock, so a later showNextReroutePrompt call can start again. When there are no
 * items to show, it calls tryCompletePendingRerouteDecision instead of opening a dialog.
 */
package com.torsabex.quanticpos.printer

import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPDialogManager
import kotlinx.coroutines.delay

internal suspend fun showNextReroutePromptAfterDelay() {
    delay(250)

    val activity = MPUtility.getTopActivity()
    // A finishing or destroyed activity cannot host a dialog, so the prompt waits and retries.
    if (activity == null || activity.isFinishing || activity.isDestroyed) {
        synchronized(MPFailedPrintManager.reroutePromptLock) {
            MPFailedPrintManager.isReroutePromptShowing = false
        }
        // Retry sooner while the app is in the foreground
        val delayMs = if (MPGlobalCache.isAppInForeground()) 250L else 1000L
        delay(delayMs)
        MPFailedPrintManager.showNextReroutePrompt()
        return
    }

    val rerouteDisplayItems = MPFailedPrintManager.rerouteDisplayItems
    if (rerouteDisplayItems.isEmpty()) {
        synchronized(MPFailedPrintManager.reroutePromptLock) {
            MPFailedPrintManager.isReroutePromptShowing = false
        }
        MPFailedPrintManager.tryCompletePendingRerouteDecision()
        return
    }

    // The third argument ends the prompts with finishReroutePrompts(true, true), which is a
    // different call from the listener's positive answer.
    MPFailedPrintManager.activeRerouteDialog = MPDialogManager.showPrinterRerouteDialog(
        rerouteDisplayItems,
        RerouteDecisionListener(),
        {
            MPFailedPrintManager.finishReroutePrompts(
                true,
                true
            )
        },
    )

    // A null result means no dialog was shown, so it retries after 250 ms.
    if (MPFailedPrintManager.activeRerouteDialog == null) {
        synchronized(MPFailedPrintManager.reroutePromptLock) {
            MPFailedPrintManager.isReroutePromptShowing = false
        }
        delay(250)
        MPFailedPrintManager.showNextReroutePrompt()
    }
}
