/*
 * Builds a localized title and a sentence that counts the orders, then schedules it right away as
 * a notification.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.cbmodels.CBOrder

internal suspend fun scheduleOnlineOrderNotification(aryOr: ArrayList<CBOrder>) {
    val title =
        localizedString(R.string.online_order)
    var body = ""
    // The plural string is used only when there is more than one order. For example, 3 orders give
    // you_have_got + " 3 " + new_online_orders + ".", while 1 or 0 gets the singular form.
    body = if (aryOr.size > 1) localizedString(R.string.you_have_got) +
            " " + aryOr.size
                .toString() + " " + localizedString(R.string.new_online_orders) + "." else localizedString(R.string.you_have_got) +
                " " + aryOr.size
            .toString() + " " + localizedString(
        R.string.new_online_order
    ) + "."
    MPCommonFunctions.scheduleNotificationNow(title, body, "")
}
