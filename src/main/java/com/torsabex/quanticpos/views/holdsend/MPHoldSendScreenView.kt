package com.torsabex.quanticpos.views.holdsend

import android.app.TimePickerDialog
import android.content.Context
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.socketmanager.MPCBSocketManager
import com.torsabex.quanticpos.utils.MPTheme
import java.lang.ref.WeakReference
import java.util.Calendar

/**
 * The hold and send screen: the checked carts of the current check are held until a chosen time, when their
 * kitchen ticket is sent (validateHoldKitchenTicket), or their hold is cleared.
 */
class MPHoldSendScreenView(
    private val ctx: Context,
    listener: MPHoldSendScreenTopBar.MPCommonTopBarDialogListener
) : MPBaseView(ctx) {

    private val vwTopBar = MPHoldSendScreenTopBar(ctx, listener)
    private val listenerRef = WeakReference(listener)
    private val aryTimeButtons = ArrayList<AppCompatTextView>()
    private val btnHold = AppCompatTextView(ctx)
    private val btnClearHold = AppCompatTextView(ctx)

    /** Index of the chosen delay in [holdMinutes], the custom entry after them, or -1 for none. */
    var selectionTime: Int = -1

    /** The custom time in milliseconds, 0 when none was picked. */
    var customDateTimeMillis: Double = 0.0

    private val holdMinutes = listOf(15, 30, 45, 60)

    init {
        addView(vwTopBar)
        vwTopBar.setTitleForHeader(localizedString(R.string.hold))
        (holdMinutes.map { "$it min" } + localizedString(R.string.custom)).forEachIndexed { index, title ->
            val btn = AppCompatTextView(ctx)
            btn.text = title
            btn.setOnClickListener { onTimeSelected(index) }
            aryTimeButtons.add(btn)
            addView(btn)
        }
        btnHold.text = localizedString(R.string.hold)
        btnHold.setOnClickListener { holdCheckedCarts() }
        addView(btnHold)
        btnClearHold.text = localizedString(R.string.clear_hold)
        btnClearHold.setOnClickListener { clearHoldOfCheckedCarts() }
        addView(btnClearHold)
        designActivityView()
    }

    private fun designActivityView() {
        setBackgroundColor(MPTheme.offWhiteColor2)
        (aryTimeButtons + btnHold + btnClearHold).forEach {
            it.gravity = Gravity.CENTER
            it.typeface = MPTheme.getRegularFont()
            it.setCustomTextSize(R.dimen._10ssp)
        }
        refreshTimeButtons()
        btnHold.setTextColor(MPTheme.getWhiteColor())
        btnHold.addBorderWithBg(MPTheme.primaryColor, MPTheme.primaryColor)
        btnClearHold.setTextColor(MPTheme.darkColor)
        btnClearHold.addBorderWithBg(MPTheme.borderGrayColor2, MPTheme.getWhiteColor())
    }

    private fun refreshTimeButtons() {
        aryTimeButtons.forEachIndexed { index, btn ->
            val selected = index == selectionTime
            btn.setTextColor(if (selected) MPTheme.getWhiteColor() else MPTheme.darkColor)
            btn.addBorderWithBg(MPTheme.borderGrayColor2, if (selected) MPTheme.primaryColor else MPTheme.getWhiteColor())
        }
        val custom = aryTimeButtons.last()
        custom.text = if (customDateTimeMillis > 0.0) MPUtility.getDateTimeByFormat(customDateTimeMillis, "hh:mm a", null)
        else localizedString(R.string.custom)
    }

    fun setFrameOfActivityView() {
        val w = layoutParams.width
        val pad = MPUtility.kDefaultInternalSmallPadding()
        val btnHeight = MPUtility.kDefaultButtonHeight()
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, w, vwTopBar.getRequiredHeight())
        vwTopBar.setFrameOfView()
        var y = vwTopBar.getRequiredHeight() + pad
        val btnWidth = (w - pad * (aryTimeButtons.size + 1)) / aryTimeButtons.size
        aryTimeButtons.forEachIndexed { index, btn ->
            btn.layoutParams = MPUtility.getConstraintLayoutParam(pad + index * (btnWidth + pad), y, btnWidth, btnHeight)
        }
        y += btnHeight + pad
        val actionWidth = (w - pad * 3) / 2
        btnClearHold.layoutParams = MPUtility.getConstraintLayoutParam(pad, y, actionWidth, btnHeight)
        btnHold.layoutParams = MPUtility.getConstraintLayoutParam(pad * 2 + actionWidth, y, actionWidth, btnHeight)
    }

    private fun onTimeSelected(index: Int) {
        if (index < holdMinutes.size) {
            selectionTime = index
            customDateTimeMillis = 0.0
            refreshTimeButtons()
            return
        }
        val now = Calendar.getInstance()
        TimePickerDialog(ctx, { _, hour, minute ->
            val cal = Calendar.getInstance()
            cal.set(Calendar.HOUR_OF_DAY, hour)
            cal.set(Calendar.MINUTE, minute)
            cal.set(Calendar.SECOND, 0)
            // A time already past today means that time tomorrow.
            if (cal.before(now)) cal.add(Calendar.DAY_OF_YEAR, 1)
            selectionTime = index
            customDateTimeMillis = cal.timeInMillis.toDouble()
            refreshTimeButtons()
        }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), false).show()
    }

    /** The time the kitchen ticket is due, 0 when no time is chosen. */
    private fun getTriggerTime(): Double = when {
        selectionTime in holdMinutes.indices -> MPUtility.getCurrentMilliSecond() + holdMinutes[selectionTime] * 60_000.0
        selectionTime == holdMinutes.size -> customDateTimeMillis
        else -> 0.0
    }

    private fun getCheckedCarts() = MPAddOrderManager.getAllCartItemByCartID(
        ArrayList(MPAddOrderManager.dictChecked.keys), MPAddOrderManager.getCurrentCheckID() ?: "")

    private fun holdCheckedCarts() {
        val triggerTime = getTriggerTime()
        val carts = getCheckedCarts()
        if (carts.isEmpty() || triggerTime <= 0.0) {
            QMessage.showToast(localizedString(R.string.please_select_one_option_to_proceed))
            return
        }
        val updates = HashMap<String, Any?>()
        carts.forEach {
            updates[it.cartID] = hashMapOf("sentToHold" to 1, "holdTime" to triggerTime)
            MPCBSocketManager.createHoldTicketEntry(it, triggerTime)
        }
        CouchbaseDBHelper.updateSelectedKeysForCartDocumentinBatch(updates)
        MPAddOrderManager.updateCurrentOrderCartView()
        listenerRef.get()?.onHoldSendScreenClose()
    }

    private fun clearHoldOfCheckedCarts() {
        val order = MPAddOrderManager.currentOrder ?: return
        val carts = getCheckedCarts()
        if (carts.isEmpty()) {
            QMessage.showToast(localizedString(R.string.please_select_one_option_to_proceed))
            return
        }
        MPDialogManager.showSmallConfirmationDialog(message = localizedString(R.string.clear_hold), title = localizedString(R.string.hold),
            listeners = CartClearHoldListener(carts, order))
    }
}
