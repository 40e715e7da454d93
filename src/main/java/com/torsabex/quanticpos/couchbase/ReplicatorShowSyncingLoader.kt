/*
 * Changes the loader text to the localized syncing string plus "..." and flags the loader as
 * showing.
 */
package com.torsabex.quanticpos.couchbase

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import kotlin.jvm.internal.Ref

suspend fun replicatorShowSyncingLoader(isLoaderShowing: Ref.BooleanRef)
{
    QMessage.changeLoaderMessage(localizedString(R.string.syncing) + "...")
    // The BooleanRef lets the caller read this flag afterwards.
    isLoaderShowing.element = true
}
