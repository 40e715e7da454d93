/*
 * Makes a single PosLink.ProcessTrans() call and returns its ProcessTransResult unchanged to the
 * caller.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

import com.pax.poslink.PosLink
import com.pax.poslink.ProcessTransResult

internal class PaxProcessTransTask(
    private val posLink: PosLink
) {
    fun run(): ProcessTransResult {
        return posLink.ProcessTrans()
    }
}
