/*
 * Shows a full-screen, non-cancellable alert about the account's subscription expiry, using the
 * expiry timestamp from the SSO auth object held by MPSSOManager. onCreate inflates the binding
 * and then calls initViews, which wires the cross button and fills the texts. Remaining time is
 * shown only in its largest non-zero unit. Tapping the cross stores a future time in Prefs under
 * "accountExpiredAlert" and then dismisses the dialog.
 */
package com.torsabex.quanticpos.dialogs.alert

import android.content.Context
import android.os.Bundle
import android.view.Window
import com.torsabex.quanticpos.base.MPBaseFullXMLDialog
import com.torsabex.quanticpos.databinding.AcccountExpAlertBinding
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.Prefs
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.managers.MPSSOManager
import java.util.Calendar
import java.util.concurrent.TimeUnit

class MPAccountExpryAlertDialog(private val context: Context) : MPBaseFullXMLDialog(context) {

    //region Private Variables

    private lateinit var dialogBinding: AcccountExpAlertBinding

    //endregion

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogBinding = AcccountExpAlertBinding.inflate(layoutInflater)
        setContentView(dialogBinding.root)
        // Back press and outside taps cannot close it, so the only way out is the cross button,
        // which always writes the pref before dismissing.
        setCancelable(false)
        initViews()
    }

    //region Init Views

    private fun initViews() {
        dialogBinding.tvCross.setClickWithDebounce {
            clickToCrossButton()
        }
        setDataForScreen()
    }

    private fun setDataForScreen() {
        // Cleared first so that with no auth object or no positive expiry, the subtitle stays
        // empty and the title keeps its layout text.
        dialogBinding.tvSubTitle.text = ""
        val ssoAuthObject = MPSSOManager.getSSOAuthObject()
        val expirationDate = ssoAuthObject?.expDate
        val expiryCalendar = MPUtility.getLocalCalender()
        if (ssoAuthObject != null && expirationDate != null && expirationDate > 0) {
            expiryCalendar.timeInMillis = ssoAuthObject.expDate!!.toLong()
            // Negative once the expiry has passed; every unit is then zero or below, the string
            // stays empty and the "has been expired" title is used.
            val timeRemaining = expiryCalendar.timeInMillis - MPUtility.getLocalCalender().timeInMillis
            val days = TimeUnit.MILLISECONDS.toDays(timeRemaining)
            val hours = TimeUnit.MILLISECONDS.toHours(timeRemaining) % 24
            val minutes = TimeUnit.MILLISECONDS.toMinutes(timeRemaining) % 60
            val seconds = TimeUnit.MILLISECONDS.toSeconds(timeRemaining) % 60
            // Example: 90,061,000 ms is 1 day 1 h 1 m 1 s, giving "1 day"; 7,200,000 ms has 0 days
            // and 2 hours, giving "2 hours".
            val timeRemainingString = if (days > 0) {
                "$days day" + if (days == 1L) "" else "s"
            } else if (hours > 0) {
                "$hours hour" + if (hours == 1L) "" else "s"
            } else if (minutes > 0) {
                "$minutes minute" + if (minutes == 1L) "" else "s"
            } else if (seconds > 0) {
                "$seconds second" + if (seconds == 1L) "" else "s"
            } else ""
            val title = if (timeRemainingString.isNotEmpty()) "Your subscription is going to be expired in $timeRemainingString" else "Your subscription has been expired."
            dialogBinding.tvTitle.text = title
            dialogBinding.tvSubTitle.text = ssoAuthObject.expiredText ?: ""
        }
    }

    //endregion

    //region Click Listeners

    private fun clickToCrossButton() {
        // The next-alert time is one hour ahead if authentication has already expired, otherwise
        // six hours, stored as epoch milliseconds.
        val hoursToAdd = if (MPSSOManager.isApplicationAuthenticationExpired()) 1 else 6
        val calendar = MPUtility.getLocalCalender()
        calendar.add(Calendar.HOUR_OF_DAY, hoursToAdd)
        Prefs.getInstance(context).setSomeLongValue("accountExpiredAlert", calendar.timeInMillis)
        closeDialog()
    }

    //endregion

    private fun closeDialog() {
        dismiss()
    }
}
