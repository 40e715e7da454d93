/*
 * Hides the loader, then shows a small localized gift card dialog saying the process is not active
 * and to contact support.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString

internal fun showOtpNotActiveMessage() {
    QMessage.hideLoader()
    MPDialogManager.showSmallMessageDialog(
            message = localizedString(R.string.your_gift_card_process_not_act_plz_cont_support),
            title = localizedString(R.string.gift_card))
}
