/*
 * Hides the loader and shows a small dialog titled with the localized report string. Its message
 * is the map's msg entry, which must be a String.
 */
package com.torsabex.quanticpos.views.cashmanagement.detail

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPDialogManager

internal suspend fun showReportMessage(hashMap: Map<String, Any?>) {
    QMessage.hideLoader()
    MPDialogManager.showSmallMessageDialog(
        title = localizedString(R.string.report),
        message = hashMap["msg"] as String
    )
}
