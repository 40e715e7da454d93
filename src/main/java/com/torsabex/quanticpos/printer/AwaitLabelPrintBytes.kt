/*
 * Suspends the caller until the deferred completes, then returns its label bytes; an exceptional
 * completion is rethrown by await.
 */
package com.torsabex.quanticpos.printer

import kotlinx.coroutines.CompletableDeferred

private suspend fun awaitLabelPrintBytes(deferred: CompletableDeferred<ByteArray>): ByteArray =
    deferred.await()
