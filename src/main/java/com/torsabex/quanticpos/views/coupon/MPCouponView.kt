/*
 * Shows the location's coupon vouchers in a searchable list and prints coupon codes from them. The
 * init block calls designViews, which builds a top bar, a header row and a RecyclerView. It then
 * loads coupons from Couchbase into two lists: tempCouponList keeps every loaded row, and
 * couponList holds what the adapter shows and is rebuilt in place on each search keystroke. A
 * print tap goes through onPrintClick, an optional quantity dialog and
 * validateCouponVoucherForQuanity, which rechecks the stored voucher before printing. Each printed
 * code is appended as an entry to the voucher's coupon list and the document is saved, either once
 * after a loop or, on an internal PAX device, after a callback chain finishes the last print.
 */
package com.torsabex.quanticpos.views.coupon

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.AmountListener
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPAmountPadType
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.toLower
import com.torsabex.quanticpos.helpers.toUpper
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPPrintTriggerManager
import com.torsabex.quanticpos.model.MPCouponObj
import com.torsabex.quanticpos.model.MPImageObject
import com.torsabex.quanticpos.model.cbmodels.CBCouponVoucher
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.settings.MPSettingTopBar
import com.torsabex.quanticpos.views.settings.SettingsListener
import java.lang.ref.WeakReference
import java.util.Calendar

class MPCouponView(private val ctx: Context, private val listenersTopBar: SettingsListener) :
    MPBaseView(ctx), CouponPrintListener {

    /**
     * One display row per coupon voucher: issuedOn and expDate hold MM/dd/yyyy text for the list,
     * while issuedOnDouble and expDateDouble keep the same moments as epoch milliseconds.
     */
    data class CouponsData(
        val couponID: String? = "",
        val name: String? = "",
        val couponCode: String? = "",
        val issuedOn: String? = "",
        val issuedOnDouble: Long? = 0,
        val expDate: String? = "",
        val expDateDouble: Long? = 0,
        val qty: Int? = 0,
        val commChannel: String? = "",
        val createdBy: String? = "",
        val dateCreated: Double? = 0.0,
        val dateModified: Double? = 0.0,
        val modifiedBy: String? = "",
        val status: Int? = 0,
        val couponDescription1: String? = "",
        val couponDescription2: String? = "",
    )

    /**
     * Rows the adapter shows; fetchCoupons and searchCoupons clear and refill it in place and then
     * notify the adapter, so it is never reassigned.
     */
    private val couponList: ArrayList<CouponsData> = arrayListOf()
    /**
     * Every row loaded by fetchCoupons, in the same order; searches filter from here, so clearing
     * the search text restores the full list.
     */
    private val tempCouponList: ArrayList<CouponsData> = arrayListOf()
    private lateinit var rvCoupons: RecyclerView
    private lateinit var couponListAdapter: MPCouponsAdapter
    private lateinit var vwTopBar: MPSettingTopBar
    private lateinit var vwHeader: MPCouponItemView
    /**
     * Held weakly; designViews returns before building anything if the listener is already gone,
     * and the lateinit views then stay unset.
     */
    private val listenerRef: WeakReference<SettingsListener> = WeakReference(listenersTopBar)

    init {
        // Build UI
        designViews()
    }

    fun designViews() {
        // Build Top Bar UI
        vwTopBar = MPSettingTopBar(ctx, listenerRef.get() ?: return)

        vwTopBar.getTxtSearch().hint = "Search Coupons"

        vwHeader = MPCouponItemView(ctx, this)
        vwHeader.setData(null)

        rvCoupons = RecyclerView(ctx)
        rvCoupons.layoutManager = LinearLayoutManager(ctx)

        couponListAdapter = MPCouponsAdapter(couponList, this)
        rvCoupons.adapter = couponListAdapter

        // Runs after the adapter is attached, so the notifyDataSetChanged at the end of
        // fetchCoupons reaches it.
        fetchCoupons()

        // Add them to layer
        addView(vwTopBar)
        addView(vwHeader)
        addView(rvCoupons)

        // Add Title to top bar
        vwTopBar.setTitleForHeader(ctx.getString(R.string.coupon))
        rvCoupons.setBackgroundColor(MPTheme.getLightGrayColor())

        // Listeners
        onClick()

    }

    fun onClick() {
        // Every text change re-filters from tempCouponList, so deleting characters widens the
        // results again.
        vwTopBar.getTxtSearch().addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                searchCoupons(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable?) {}

        })
    }

    /**
     * Needs designViews to have finished and this view's own layoutParams to be set, since it
     * reads both the parent size and the lateinit children.
     */
    fun setLayoutParams() {
        val baseWidth = layoutParams.width
        val height = layoutParams.height

        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(
            left = 0, top = 0, width = baseWidth, height = vwTopBar.getRequiredHeight()
        )
        vwTopBar.setFrameOfView()

        // The header reuses the top bar's required height, so it sits directly beneath the bar
        // with the same height.
        vwHeader.layoutParams = MPUtility.getConstraintLayoutParam(
            left = 0,
            top = vwTopBar.getRequiredHeight(),
            width = baseWidth,
            height = vwTopBar.getRequiredHeight()
        )
        vwHeader.setLayoutParams()

        // The list takes the remaining space: with a total height of 800 and a bar height of 60 it
        // starts at 120 and is 680 tall.
        rvCoupons.layoutParams = MPUtility.getConstraintLayoutParam(
            left = 0,
            top = vwTopBar.getRequiredHeight() * 2,
            width = baseWidth,
            height = height - (vwTopBar.getRequiredHeight() * 2)
        )

    }

    /**
     * Rebuilds both lists from the Couchbase vouchers for the current location and comm channel,
     * leaving out expired ones.
     */
    private fun fetchCoupons() {
        couponList.clear()
        tempCouponList.clear()

        val couponVoucherList = CouchbaseDBHelper.getCouponsList(
            locationId = MPLocationManager.getLocationID(),
            commChannel = MPLocationManager.getCommChannel()
        )

        // Location-based start and end of today, shown as the dates of current-day coupons.
        val (currentCalendar, tomorrowCalendar) = MPCommonFunctions.getLocationTodayStartEndTime()
        couponVoucherList.forEach { item ->
            val now: Long = Calendar.getInstance().timeInMillis

            // Expired coupons are skipped unless they are current day coupons
            if (now > (item.getExpDate()?.toLong() ?: 0L) && item.isCurrentDay() != 1) {
                // A voucher with a null expiry compares as 0 and so is skipped too, unless
                // isCurrentDay is 1.
                return@forEach
            }

            // Current-day coupons display today's location start and end instead of their stored
            // dates.
            val issuedOn: Number?
            val expDate: Number?
            if (item.isCurrentDay() == 1) {
                issuedOn = currentCalendar.timeInMillis
                expDate = tomorrowCalendar.timeInMillis
            } else {
                issuedOn = item.getIssuedOn()
                expDate = item.getExpDate()
            }

            // When a date is missing, its text is formatted from 0.0 and its millisecond field
            // stays null.
            val data = CouponsData(
                couponID = item.getCouponID(),
                name = item.getName(),
                couponCode = item.getCouponCode(),
                issuedOn = MPUtility.getDateTimeByFormat(
                    issuedOn?.toDouble() ?: 0.0, "MM/dd/yyyy", null
                ),
                issuedOnDouble = issuedOn?.toLong(),
                expDate = MPUtility.getDateTimeByFormat(
                    expDate?.toDouble() ?: 0.0, "MM/dd/yyyy", null
                ),
                expDateDouble = expDate?.toLong(),
                qty = item.getQty(),
                commChannel = item.getCommChannel(),
                createdBy = item.getCreatedBy(),
                dateCreated = item.getDateCreated(),
                dateModified = item.getDateModified(),
                modifiedBy = item.getModifiedBy(),
                status = item.getStatus(),
                couponDescription1 = item.getCouponDescription1(),
                couponDescription2 = item.getCouponDescription2(),
            )
            couponList.add(data)
            tempCouponList.add(data)
        }

        if (couponList.size > 1) {
            // Newest dateCreated first; Kotlin's descending sort places rows with a null
            // dateCreated after all others.
            couponList.sortByDescending { it.dateCreated }
        }
        if (tempCouponList.size > 1) {
            tempCouponList.sortByDescending { it.dateCreated }
        }

        couponListAdapter.notifyDataSetChanged()
    }

    /**
     * Keeps rows whose code or name, after toLower, contains the toLower form of the text; for
     * example "ab" matches code "xab1". Null codes and names count as empty and never match
     * non-empty text.
     */
    fun searchCoupons(searchText: String) {
        couponList.clear()
        if (searchText.isEmpty()) {
            couponList.addAll(tempCouponList)
        } else {
            val lowercase = searchText.toLower()
            val result = tempCouponList.filter {
                val codeLowercase = it.couponCode?.toLower() ?: ""
                val nameLowercase = it.name?.toLower() ?: ""
                codeLowercase.contains(
                    other = lowercase
                ) || nameLowercase.contains(
                    other = lowercase
                )
            }

            couponList.addAll(result)
        }

        couponListAdapter.notifyDataSetChanged()
        // Also shown when the text is empty and no coupons were loaded.
        if (couponList.size == 0) {
            QMessage.showToast("No Coupon Found")
        }
    }

    /**
     * Row print taps arrive here; a null row is ignored.
     */
    override fun onPrintClick(data: CouponsData?) {
        if (data != null) {
            clickDelegateToButtonPrint(data)
        }
    }

    private fun clickDelegateToButtonPrint(item: CouponsData) {
        // Only a quantity above 1 opens the quantity dialog; a null, 0 or 1 quantity prints one
        // code directly.
        if (item.qty ?: 0 > 1) {
            promptForQuantitySelect(item)
        } else {
            validateCouponVoucherForQuanity(1, item.couponID ?: "")
        }
    }

    /**
     * Prefills the dialog with the lesser of the voucher's quantity and its remaining prints:
     * quantity 5 with 3 entries already in its coupon list gives 2.
     */
    private fun promptForQuantitySelect(optionItem: CouponsData) {
        var qty: Int
        val locationId = MPLocationManager.getLocationID()
        // Read fresh from Couchbase rather than from the row, so codes generated since the list
        // loaded are counted.
        val item = CouchbaseDBHelper.getCouponVoucherByCouponID(
            locationId = locationId, couponID = optionItem.couponID ?: ""
        )
        val vouchersQty = item?.getQty() ?: 0
        val isnt = vouchersQty
        qty = vouchersQty

        val couponVouchers = item?.getCouponList()
        val couponVouchersCount = couponVouchers?.size ?: 0

        if (!isnt.isNilOrZero()) {
            val remPrints = isnt - couponVouchersCount
            qty = if (remPrints > qty) qty else remPrints
        } else {
            // The dialog still opens afterward, prefilled with 0.
            QMessage.showToast("Can't use this Coupon")
        }
        MPDialogManager.showAmountEnterDialog(
            message = localizedString(R.string.enter_quantity),
            callback = object : AmountListener {
                override fun onAmountEnter(amount: Int) {
                    // Amounts of zero or less print nothing.
                    if (amount > 0) {
                        validateCouponVoucherForQuanity(amount, optionItem.couponID ?: "")
                    }
                }
            },
            amountPadType = MPAmountPadType.NUMBER,
            title = "",
            amount = qty.toDouble(),
            positiveButtonTitle = localizedString(R.string.print),
        )
    }

    /**
     * Reloads the voucher, checks its dates and remaining prints, caps the requested count, prints
     * that many codes and records each one as an entry in the voucher's coupon list.
     */
    fun validateCouponVoucherForQuanity(qnty: Int, couponID: String) {
        val couponVoucher = CouchbaseDBHelper.getCouponVoucherByCouponID(
            locationId = MPLocationManager.getLocationID(), couponID = couponID
        )
        var codeID: String? = null
        var flagUsable = false
        var printingQty = qnty
        if (couponVoucher != null) {
            val reportStartTime = MPCommonFunctions.getLocationTodayStartEndTime()
            val isCurrentDay = couponVoucher.isCurrentDay()
            val startTime = couponVoucher.getIssuedOn() ?: 0.0
            val endTime = Calendar.getInstance().timeInMillis.toDouble()

            // Current-day coupons skip the date and quantity checks, so printingQty stays at the
            // requested amount.
            if (!isCurrentDay.isNilOrZero() && isCurrentDay == 1) {
                // Currently allowed for current day Coupon
                flagUsable = true
            } else if (startTime.isNilOrZero() || endTime.isNilOrZero()) {
                flagUsable = false
                QMessage.showToast("Coupon not valid")
            } else if (startTime < endTime) {
                val expDateDouble = couponVoucher.getExpDate() ?: 0.0
                if (expDateDouble > endTime) {
                    val couponVouchers = couponVoucher.getCouponList()
                    val couponVouchersCount = couponVouchers?.size ?: 0
                    if (!couponVoucher.getQty().isNilOrZero()) {
                        val remPrints =
                            (couponVoucher.getQty() ?: 0) - couponVouchersCount
                        // Caps the request at the remaining prints: quantity 10, 8 entries already
                        // generated and a request of 5 prints 2.
                        printingQty = if (remPrints > printingQty) printingQty else remPrints
                        flagUsable = true
                    } else {
                        QMessage.showToast("Can't use this Coupon")
                    }
                } else {
                    QMessage.showToast("Coupon Expired")
                }
            } else {
                QMessage.showToast("Coupon not valid")
            }

            // When no prints remain, flagUsable is true but printingQty is zero or below, so
            // nothing prints and the message below appears.
            if (flagUsable && printingQty > 0) {

                // On an internal PAX device, prints run one after another through callbacks;
                // otherwise the loop below starts every print and saves once after the loop.
                if (MPUtility.isRunningOnInternalPax()) {
                    startPrinting(
                        printingQty = printingQty,
                        reportStartTime = reportStartTime,
                        coupon = couponVoucher
                    )
                } else {
                    // Generated codes are saved in Couchbase after printing
                    val aryGeneratedCode: ArrayList<String> = arrayListOf()
                    for (printNo in 1..printingQty) {
                        val uniqueCode = MPUtility.getRandomString(8).toUpper()
                        // The printed code is the coupon ID, a colon and an 8-character random
                        // suffix.
                        codeID = "${couponVoucher.getCouponID()}:${uniqueCode}"

                        val barCodeUI = MPImageObject()
                        val couponCode = MPCouponObj()

                        // Add to Quantity couponCode Field
                        couponCode.setCode(codeID)

                        // The default entry is the suffix followed by ":::1"; for current-day
                        // coupons, the location's start of today in milliseconds goes between the
                        // second and third colons.
                        var newCouponEntry = "$uniqueCode:::1"

                        val hashCouponMap = CBCouponVoucher().getHashMapFromObject(couponVoucher)

                        // A separate CBCouponVoucher built from the stored voucher's map form;
                        // only this object's expiry is changed below, and it is printed but not
                        // saved.
                        val newCoupon = CBCouponVoucher().getObjectFromDictonary(hashCouponMap)

                        // SPECIFIC CASE FOR DATE
                        if (!couponVoucher.isCurrentDay().isNilOrZero() && couponVoucher.isCurrentDay() == 1) {
                            newCouponEntry =
                                "$uniqueCode::${reportStartTime.first.timeInMillis}:1"
                            // The printed voucher expires at the location's end of today.
                            newCoupon.setExpDate(reportStartTime.second.timeInMillis.toDouble())
                        }

                        aryGeneratedCode.add(newCouponEntry)

                        couponCode.setNewCoupon(newCoupon)
                        barCodeUI.setCouponObj(couponCode)

                        MPPrintTriggerManager.startPrintingCouponImage(
                            barCodeUI = barCodeUI,
                            newCoupon = newCoupon
                        )
                    }
                    // Creates the coupon list when it is missing or empty, so the entries can be
                    // appended; the whole batch is saved in one document update.
                    if (couponVoucher.getCouponList().isNullOrEmpty()) {
                        couponVoucher.setCouponList(arrayListOf())
                    }

                    couponVoucher.getCouponList()?.addAll(aryGeneratedCode)
                    CouchbaseDBHelper.updateCouponVoucherDocument(couponVoucher)
                }
            } else {
                if (codeID.isNullOrEmpty()) {
                    QMessage.showToast("Coupon code cannot be used")
                } else {
                    QMessage.showToast("$codeID")
                }

            }
        } else {
            QMessage.showToast("Coupon not found")
        }
    }

    // region Printing related methods
    private fun startPrinting(
        printingQty: Int,
        reportStartTime: Pair<Calendar, Calendar>,
        coupon: CBCouponVoucher,
        aryGenerated: ArrayList<String>? = null,
        currentVisit: Int? = 1,
    ) {

        // Prints one code per call; printCoupon calls this again with currentVisit + 1 until
        // currentVisit reaches printingQty.
        var couponCode: String? = null

        // Copies the entries collected by earlier calls, so each step passes along a list with one
        // more entry.
        val aryGeneratedCode: ArrayList<String> = arrayListOf()
        aryGenerated?.let {
            aryGeneratedCode.addAll(aryGenerated)
        }

        val uniqueCode = MPUtility.getRandomString(8).toUpper()
        couponCode = "${coupon.getCouponID()}:${uniqueCode}"

        val barCodeUI = MPImageObject()
        val couponCodeObj = MPCouponObj()

        // Add to Quantity couponCode Field
        couponCodeObj.setCode(couponCode)

        var newCouponEntry = "$uniqueCode:::1"

        val hashCouponMap = CBCouponVoucher().getHashMapFromObject(coupon)

        val newCoupon = CBCouponVoucher().getObjectFromDictonary(hashCouponMap)

        // SPECIFIC CASE FOR DATE
        if (!coupon.isCurrentDay().isNilOrZero() && coupon.isCurrentDay() == 1) {
            // Here the middle field holds the location's end of today, and the printed voucher
            // gets the same moment as its expiry.
            newCouponEntry = "$uniqueCode::${reportStartTime.second.timeInMillis}:1"
            newCoupon.setExpDate(reportStartTime.second.timeInMillis.toDouble())
        }

        aryGeneratedCode.add(newCouponEntry)
        // The code object gets the stored voucher, while the print call below receives newCoupon.
        couponCodeObj.setNewCoupon(coupon)
        barCodeUI.setCouponObj(couponCodeObj)

        printCoupon(
            barCodeUI = barCodeUI,
            newCoupon = newCoupon,
            coupon = coupon,
            aryGeneratedCode = aryGeneratedCode,
            reportStartTime = reportStartTime,
            totalVisits = printingQty,
            currentVisit = currentVisit ?: 1
        )

    }

    /**
     * Starts one print and continues in its completion callback, so prints never overlap: with
     * totalVisits 3 it prints visits 1, 2 and 3, then saves the three entries after the third
     * finishes.
     */
    private fun printCoupon(
        barCodeUI: MPImageObject?,
        newCoupon: CBCouponVoucher,
        coupon: CBCouponVoucher,
        aryGeneratedCode: ArrayList<String>,
        reportStartTime: Pair<Calendar, Calendar>,
        totalVisits: Int,
        currentVisit: Int,
    ) {
        barCodeUI?.let {
            MPPrintTriggerManager.startPrintingCouponImage(barCodeUI = it, newCoupon = newCoupon) {
                // When above line execute code written below will run
                // So, this will execute once per print not at once
                if (currentVisit == totalVisits) {
                    updateCouchbase(coupon = coupon, aryGeneratedCode = aryGeneratedCode)
                } else {
                    startPrinting(
                        printingQty = totalVisits,
                        reportStartTime = reportStartTime,
                        coupon = coupon,
                        aryGenerated = aryGeneratedCode,
                        currentVisit = currentVisit + 1
                    )
                }
            }
        }
    }

    /**
     * Appends the generated entries to the voucher's coupon list, creating the list first when it
     * is null or empty, then writes the document back to Couchbase.
     */
    private fun updateCouchbase(coupon: CBCouponVoucher, aryGeneratedCode: ArrayList<String>) {
        // Update the Coupon Voucher
        if (coupon.getCouponList().isNullOrEmpty()) {
            coupon.setCouponList(arrayListOf())
        }

        coupon.getCouponList()?.addAll(aryGeneratedCode)
        CouchbaseDBHelper.updateCouponVoucherDocument(coupon)
    }

    // endregion Printing related methods
}
