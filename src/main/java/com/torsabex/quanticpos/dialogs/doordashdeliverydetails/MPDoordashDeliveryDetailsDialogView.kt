/*
 * Shows a third-party delivery's details for one order inside a card-style dialog, with a common
 * top bar, a scrolling body of text views and a Track button pinned to the bottom-right corner.
 * The constructor builds and styles every view, then applies the card look and the header title.
 * requestToCallDeliveryDetailAPI takes the provider URL and key from the first configured provider
 * and launches the detail request on the IO dispatcher. setData reads a response map, fills the
 * name, status pills, address, times and amount rows, and finishes by calling
 * setFrameOfActivityView. setFrameOfActivityView places every child in absolute pixels from the
 * card's own layoutParams, so those must hold real sizes before it runs.
 */
package com.torsabex.quanticpos.dialogs.doordashdeliverydetails

import android.content.Context
import android.view.View
import android.view.View.MeasureSpec.UNSPECIFIED
import android.widget.ScrollView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.google.gson.internal.LinkedTreeMap
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.retrofit.MPAPIRequestHandler
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.lighterColor
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.delivery.MPThirdPartyDeliveryView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.max

/**
 * details.first supplies the order number for the header and the doorDashID for the delivery line.
 * aryThirdPartyDelivery is only read through its first entry. listenersTopBar drives the top bar
 * and also closes the dialog before tracking opens.
 */
class MPDoordashDeliveryDetailsDialogView(private val ctx: Context, private var details: Pair<CBOrder, MPThirdPartyDeliveryView.MPTPDDemoModel>, private var aryThirdPartyDelivery: ArrayList<Pair<Boolean, HashMap<String, Any>>>, private val listenersTopBar: MPCommonDialogTopBar.MPCommonTopBarDialogListener): CardView(ctx) {

    private lateinit var vwTopBar: MPCommonDialogTopBar
    /**
     * Root container that holds the top bar, the scroll view and the Track button, so the button
     * stays fixed while the body scrolls.
     */
    private val contentViewMain: MPBaseView = MPBaseView(ctx)
    /**
     * Sits inside scrollView and holds every detail view except the Track button.
     */
    lateinit var contentView: MPBaseView

    lateinit var tvName: TextView
    private lateinit var tvStatus: TextView
    private lateinit var tvAddressIcon:TextView
    private lateinit var tvAddressTxt:TextView
    private lateinit var tvAddress: TextView
    private lateinit var tvDateIcon:TextView
    private lateinit var tvDateTxt:TextView
    private lateinit var tvDate: TextView

    private lateinit var line: View
    private lateinit var tvTotalTxt: TextView
    private lateinit var tvTotal: TextView

    private lateinit var tvDasherDetailTxt:TextView
    private lateinit var tvDasherDetails:TextView
    private lateinit var tvDasherStatus:TextView

    private lateinit var tvPickupIcon:TextView
    private lateinit var tvPickupTxt:TextView
    private lateinit var tvPickup: TextView
    private lateinit var tvDelivery: TextView
    private lateinit var tvTrackBtn:TextView

    /**
     * fillViewport is set so contentView stretches to the viewport height when its content is
     * short.
     */
    lateinit var scrollView: ScrollView

    /**
     * Every lateinit view is assigned in initializeAllView, so no other method may run before this
     * block finishes.
     */
    init {
        initializeAllView()
    }

    /**
     * Creates, styles and nests all views in a fixed order: top bar into the root, detail views
     * into contentView, contentView into scrollView, then scrollView and the Track button into the
     * root, which is added to the card. designActivityView runs last because it needs vwTopBar and
     * contentView to exist.
     */
    private fun initializeAllView() {
        vwTopBar = MPCommonDialogTopBar(ctx, listenersTopBar)
        contentViewMain.addView(vwTopBar)
        contentView = MPBaseView(ctx)

        tvName = TextView(ctx)
        tvStatus = TextView(ctx)
        tvAddressIcon = TextView(ctx)
        tvAddressTxt = TextView(ctx)
        tvAddress = TextView(ctx)
        tvDateIcon = TextView(ctx)
        tvDateTxt = TextView(ctx)
        tvDate = TextView(ctx)

        line = View(ctx)
        tvTotalTxt = TextView(ctx)
        tvTotal = TextView(ctx)

        tvDasherDetailTxt = TextView(ctx)
        tvDasherDetails = TextView(ctx)
        tvDasherStatus = TextView(ctx)

        tvPickupIcon = TextView(ctx)
        tvPickupTxt = TextView(ctx)
        tvPickup = TextView(ctx)
        tvDelivery = TextView(ctx)
        tvTrackBtn = TextView(ctx)

        tvName.setCustomTextSize(R.dimen._7ssp)
        tvName.setTypeface(MPTheme.semiBoldFont)
        tvName.setTextColor(MPTheme.darkColor)

        tvDasherDetailTxt.setCustomTextSize(R.dimen._6ssp)
        tvDasherDetailTxt.setTypeface(MPTheme.mediumFont)
        tvDasherDetailTxt.setTextColor(MPTheme.darkColor)

        tvDasherDetails.setCustomTextSize(R.dimen._6ssp)
        tvDasherDetails.setTypeface(MPTheme.mediumFont)
        tvDasherDetails.setTextColor(MPTheme.grayColor)


        line.setBackgroundColor(MPTheme.lightGrayColor)

        tvStatus.setCustomTextSize(R.dimen._9ssp)
        tvStatus.setTypeface(MPTheme.mediumFont)
        tvStatus.setTextColor(MPTheme.whiteColor)
        tvStatus.setPadding(
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultExtraSmallPadding(), MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultExtraSmallPadding()
        )

        // Until setData finds a tracking URL, the button keeps the listener below and only shows a
        // toast.
        tvTrackBtn.text = "Track"
        tvTrackBtn.setCustomTextSize(R.dimen._10ssp)
        tvTrackBtn.setTypeface(MPTheme.mediumFont)
        tvTrackBtn.setTextColor(MPTheme.whiteColor)
        tvTrackBtn.setPadding(
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultMediumPadding() / 2,
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultMediumPadding() / 2
        )
        // Border and fill both use the primary color, so the button reads as a solid rounded pill
        // with no visible outline.
        tvTrackBtn.addBorderWithBg(
            MPTheme.primaryColor, MPTheme.primaryColor, 0, 0, 0, 0, MPUtility.dialogCornerRadius)
        tvTrackBtn.setOnClickListener(View.OnClickListener {
            QMessage.showToast("Unable to fetch Tracking Details")
        })

        tvDasherStatus.setCustomTextSize(R.dimen._9ssp)
        tvDasherStatus.setTypeface(MPTheme.mediumFont)
        tvDasherStatus.setTextColor(MPTheme.whiteColor)
        tvDasherStatus.setPadding(
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultExtraSmallPadding(), MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultExtraSmallPadding()
        )


        tvAddressIcon.setCustomTextSize(R.dimen._8ssp)
        tvAddressIcon.setTypeface(MPTheme.fontIcon)
        tvAddressIcon.setTextColor(MPTheme.darkColor)

        tvDateIcon.setCustomTextSize(R.dimen._8ssp)
        tvDateIcon.setTypeface(MPTheme.fontIcon)
        tvDateIcon.setTextColor(MPTheme.darkColor)

        tvPickupIcon.setCustomTextSize(R.dimen._8ssp)
        tvPickupIcon.setTypeface(MPTheme.fontIcon)
        tvPickupIcon.setTextColor(MPTheme.primaryColor)

        tvAddressTxt.setCustomTextSize(R.dimen._8ssp)
        tvAddressTxt.setTypeface(MPTheme.mediumFont)
        tvAddressTxt.setTextColor(MPTheme.darkColor)

        tvDateTxt.setCustomTextSize(R.dimen._8ssp)
        tvDateTxt.setTypeface(MPTheme.mediumFont)
        tvDateTxt.setTextColor(MPTheme.darkColor)

        tvPickupTxt.setCustomTextSize(R.dimen._8ssp)
        tvPickupTxt.setTypeface(MPTheme.mediumFont)
        tvPickupTxt.setTextColor(MPTheme.primaryColor)

        tvAddress.setCustomTextSize(R.dimen._8ssp)
        tvAddress.setTypeface(MPTheme.lightFont)
        tvAddress.setTextColor(MPTheme.darkColor)

        tvDate.setCustomTextSize(R.dimen._8ssp)
        tvDate.setTypeface(MPTheme.lightFont)
        tvDate.setTextColor(MPTheme.darkColor)

        tvPickup.setCustomTextSize(R.dimen._8ssp)
        tvPickup.setTypeface(MPTheme.regularFont)
        tvPickup.setTextColor(MPTheme.primaryColor)

        tvDelivery.setCustomTextSize(R.dimen._8ssp)
        tvDelivery.setTypeface(MPTheme.regularFont)
        tvDelivery.setTextColor(MPTheme.primaryColor)

        tvTotalTxt.setCustomTextSize(R.dimen._9ssp)
        tvTotalTxt.setTypeface(MPTheme.mediumFont)
        tvTotalTxt.setTextColor(MPTheme.darkColor)

        tvTotal.setCustomTextSize(R.dimen._9ssp)
        tvTotal.setTypeface(MPTheme.mediumFont)
        tvTotal.setTextColor(MPTheme.darkColor)


        // The order of these addView calls sets only the stacking order; positions come entirely
        // from the layout params set in setFrameOfActivityView.
        contentView.addView(tvName)
        contentView.addView(tvStatus)
        contentView.addView(tvAddressIcon)
        contentView.addView(tvAddressTxt)
        contentView.addView(tvAddress)
        contentView.addView(tvDateIcon)
        contentView.addView(tvDateTxt)
        contentView.addView(tvDate)
        contentView.addView(line)
        contentView.addView(tvTotalTxt)
        contentView.addView(tvTotal)
        contentView.addView(tvDasherDetailTxt)
        contentView.addView(tvDasherDetails)
        contentView.addView(tvDasherStatus)
        contentView.addView(tvPickupIcon)
        contentView.addView(tvPickupTxt)
        contentView.addView(tvPickup)
        contentView.addView(tvDelivery)

        // This padding is overwritten with zeros by designActivityView, which runs after it in the
        // same method.
        contentView.setPadding(0, MPUtility.kDefaultMediumPadding(), 0, MPUtility.kDefaultMediumPadding())

        scrollView = ScrollView(ctx)
        scrollView.addView(contentView)
        scrollView.isFillViewport = true

        contentViewMain.addView(scrollView)
        // Added after scrollView so the button is drawn above the scrolling content where the two
        // overlap.
        contentViewMain.addView(tvTrackBtn)


        addView(contentViewMain)
        designActivityView()
    }

    /**
     * Does nothing when the order has no doorDashID or when no provider entry exists. A toast
     * appears only when a provider entry exists but its apiUrl or apiKey is missing or empty.
     */
    fun requestToCallDeliveryDetailAPI(order: CBOrder) {

        if (!order.doorDashID.isNullOrEmpty() && order.doorDashID!!.length > 0) {

            // Only the first provider entry is used; any later entries are ignored here.
            val fProviderDoordash =  aryThirdPartyDelivery.firstOrNull()

            if(fProviderDoordash != null) {

                // The safe casts turn a missing key or a non-String value into null, and the check
                // below treats null the same as an empty string.
                val tpdUrl = fProviderDoordash.second["apiUrl"] as? String?
                val tpdKey = fProviderDoordash.second["apiKey"] as? String?
                if(!tpdUrl.isNullOrEmpty() && !tpdKey.isNullOrEmpty()) {
                    // The request map carries exactly three String entries: apiUrl, doorDashID and
                    // apiKey. The !! calls cannot throw because the values were checked just
                    // above.
                    val hMap = hashMapOf<String, Any>().apply {
                        this["apiUrl"] = tpdUrl!!
                        this["doorDashID"] = order.doorDashID!!
                        this["apiKey"] = tpdKey!!
                    }

                    // Runs the request off the main thread on the IO dispatcher and passes this
                    // view along with the map. Each call creates a new scope, so nothing here
                    // cancels a request that is still running when the dialog closes.
                    CoroutineScope(Dispatchers.IO).launch {
                        MPAPIRequestHandler().fetchDeliveryDetails(hMap, this@MPDoordashDeliveryDetailsDialogView)
                    }
                    // The early return keeps the failure toast below from showing after a request
                    // has been started.
                    return
                }
                QMessage.showToast("Unable to fetch Order Details")
            }
        }
    }

    /**
     * A null map leaves every view as it was. Any single missing or wrongly typed key only skips
     * its own part, because each value goes through a safe cast and a null check.
     */
    fun setData(data: HashMap<String, Any?>?) {

        if(data != null) {

            // Collects the converted amounts and the drop-off instructions under local keys, which
            // the two amount-text builders read further down.
            val hOrder = hashMapOf<String, Any?>()

            // Labels and icon glyphs are set here rather than in the constructor, so they stay
            // blank until the first response arrives.
            tvDasherDetailTxt.setText("Dasher Details")
            tvAddressIcon.setText(localizedString(R.string.icon_location))
            tvDateIcon.setText(localizedString(R.string.icon_timer))
            tvPickupIcon.setText(localizedString(R.string.icon_timer))

            tvAddressTxt.setText("Delivery Address: ")
            tvDateTxt.setText("Delivery Date/Time: ")
            tvPickupTxt.setText("Pickup Time: ")



            // Nested JSON objects are expected as Gson LinkedTreeMap; any other type makes the
            // cast yield null and skips the block.
            val dropoffPerson = data["customer"] as? LinkedTreeMap<String, Any?>
            if (dropoffPerson != null) {

                // A missing first or last name becomes an empty string, so a customer with only a
                // last name shows a leading space before it.
                tvName.text = "${dropoffPerson["first_name"] as? String ?: ""} ${dropoffPerson["last_name"] as? String?: ""}"
            }

            val status = (data["status"] as? String)
            if(status != null) {
                setOrderStatus(status)
            }

            // Stays NA only when the response has no dasher object. If the object is present but
            // has no name or phone, the text becomes empty.
            tvDasherDetails.setText("NA")

            val dasher = data["dasher"] as? LinkedTreeMap<String, Any?>
            if (dasher != null) {

                // For first "A", last "B" and phone "P" the text is "A B" followed by a new line
                // and "P". The space and the new line are added only before a non-empty part, so a
                // missing first name with a present last name still gets the leading space.
                val dasherDetails = StringBuilder()

                if(dasher["first_name"] as? String != null) {
                    dasherDetails.append(dasher["first_name"] as? String)
                }

                // The outer check rejects a missing or non-String value, and the inner check then
                // skips only the separator for an empty string.
                if(dasher["last_name"] as? String != null) {
                    val dasherLName = dasher["last_name"] as? String

                    if(!dasherLName.isNullOrEmpty()) {
                        dasherDetails.append(" ")
                    }
                    dasherDetails.append(dasherLName)
                }

                if(dasher["phone_number"] as? String != null) {

                    val dasherPNumber = dasher["phone_number"] as? String

                    if(!dasherPNumber.isNullOrEmpty()) {
                        dasherDetails.append("\n")
                    }
                    dasherDetails.append(dasherPNumber)
                }
                tvDasherDetails.text = dasherDetails.toString()
            }


           // When dasher_status is missing, tvDasherStatus keeps its earlier text and background,
           // which is blank on the first call.
           val dasherStatus = data["dasher_status"] as? String
           if(dasherStatus != null) {
                setDriverStatus(dasherStatus)
            }

            // The instructions are shown only in the label column built by
            // getrOrderAmountInfoText, after the amount labels.
            if(data["dropoff_instructions"] as? String != null) {
                hOrder["dropInstruction"] = data["dropoff_instructions"] as? String
            }

            // Amounts arrive in cents
            if(fromAnyToDouble(data["tip"]) != null) {
                // Divides by 100 to turn cents into currency units: a tip of 250 becomes 2.5.
                hOrder["tipAmount"] = fromAnyToDouble(data["tip"])!!/100
            }

            // Empty parts are still joined with commas; only the unit and its comma are left out
            // when the unit is empty. The parking details value is read but never shown.
            val deliveryAddress = data["dropoff_address"] as? LinkedTreeMap<String, Any?>
            if (deliveryAddress != null) {

                val city = (deliveryAddress["city"] as? String) ?: ""
                val state = (deliveryAddress["state"] as? String) ?: ""
                val street = (deliveryAddress["street"] as? String) ?: ""
                val unit = (deliveryAddress["unit"] as? String) ?: ""
                val zipCode = (deliveryAddress["zip_code"] as? String) ?: ""
                val parking_details = (deliveryAddress["dasher_parking_details"] as? String) ?: ""


                // With street S, unit U, city C, state T and zip Z this gives "S, U, C, T, Z";
                // with an empty unit it gives "S, C, T, Z".
                tvAddress.text = street+", "+
                        (if(unit.length > 0) {
                            "$unit, "
                        }
                        else {
                            ""
                        } ) +
                        city+", "+state+", "+zipCode
            }

            // order_value and fee also arrive in cents: 2000 becomes 20.0 and 599 becomes 5.99.
            if(fromAnyToDouble(data["order_value"]) != null) {
                hOrder["total"] = fromAnyToDouble(data["order_value"])!!/100
            }

            if(fromAnyToDouble(data["fee"]) != null) {
                hOrder["deliveryCharge"] = fromAnyToDouble(data["fee"])!!/100
            }

            // Labels go in tvTotalTxt and values go in tvTotal, and both builders use the same
            // greater-than-zero tests, so each label lines up with its amount.
            tvTotalTxt.text = getrOrderAmountInfoText(hOrder)

            // The string is passed together with an ISO-style pattern that has no zone or fraction
            // part, and the formatted result comes back from MPUtility.getDateTimeByString.
            if(data["estimated_delivery_time"] as? String != null) {
                tvDate.text = MPUtility.getDateTimeByString((data["estimated_delivery_time"] as? String).toString(), "yyyy-MM-dd'T'HH:mm:ss")
            }

            if(data["estimated_pickup_time"] as? String != null) {
                tvPickup.text = MPUtility.getDateTimeByString((data["estimated_pickup_time"] as? String).toString(), "yyyy-MM-dd'T'HH:mm:ss")
            }

            // Reads the ID from the order given to the constructor, not from the response map.
            tvDelivery.text = "${localizedString(R.string.delivery)}# ${details.first.doorDashID}"

            tvTotal.text = getrOrderAmount(hOrder)

            // Replaces the default toast listener only when a tracking URL is present. The
            // captured value was already checked as non-null, so the !! inside the listener cannot
            // throw.
            if(data["delivery_tracking_url"] as? String != null) {

                val deliveryTrackingURL = data["delivery_tracking_url"] as? String

                tvTrackBtn.setOnClickListener {

                    // Closes this dialog through the top-bar listener before the tracking dialog
                    // opens, so the two are never shown together.
                    listenersTopBar.onCloseDialog()

                    MPDialogManager.showDoordashDeliveryTrackDialog(ctx, deliveryTrackingURL!!)
                }
            }

            // Layout must run again after the texts change, because every position depends on
            // measured text sizes.
            setFrameOfActivityView()
        }
    }

    /**
     * Builds the left-hand label column. "Total:" is always present, while the tip and fee labels
     * appear only for values above zero. For tip 0 and fee 5.99 the result is "Total:" and "Third
     * Party Fee:" on two lines.
     */
    private fun getrOrderAmountInfoText(order: HashMap<String, Any?>): String {
        val text = StringBuilder()

        text.append("Total:")

        if ((fromAnyToDouble(order["tipAmount"]) ?: 0.0) > 0) {
            text.append("\n" + localizedString(R.string.tip) + ":")
        }
        if ((fromAnyToDouble(order["deliveryCharge"]) ?: 0.0) > 0) {
            text.append("\nThird Party Fee:")
        }

        // The instruction text goes under its own heading line at the end, so it sits below the
        // amounts that tvTotal lists on the right.
        if (!(order["dropInstruction"] as? String).isNullOrEmpty()) {
            text.append("\nOrder Instructions:\n" + (order["dropInstruction"] as? String))
        }

        return text.toString()
    }

    /**
     * Builds the right-hand value column in the same row order as getrOrderAmountInfoText. A
     * missing total gives an empty first line while its label stays.
     */
    private fun getrOrderAmount(order: HashMap<String, Any?>): String {

        val amount = StringBuilder()


        amount.append(fromAnyToDouble(order["total"])?.getAmountWithCurrency() ?: "")
        if ((fromAnyToDouble(order["tipAmount"]) ?: 0.0) > 0) {
            amount.append("\n" + fromAnyToDouble(order["tipAmount"])?.getAmountWithCurrency())
        }

        if ((fromAnyToDouble(order["deliveryCharge"]) ?: 0.0) > 0) {
            amount.append("\n" + fromAnyToDouble(order["deliveryCharge"])?.getAmountWithCurrency())
        }
        return amount.toString()
    }

    /**
     * Maps a dasher status code to a label and a pill color, some of them lightened by 0.2 with
     * lighterColor. Any code not listed keeps the "N/A" sentinel.
     */
    private fun setDriverStatus(status: String) {
        var dasherStatus: String? = "N/A"
        var dasherColor: Int = 0
        when (status) {
            "accepted" -> {
                dasherStatus = "Accepted"
                dasherColor = lighterColor(MPTheme.greenBtnColor, 0.2f)
            }

            "arrived_at_consumer" -> {
                dasherStatus = "Arrived at consumer"
                dasherColor = lighterColor(MPTheme.greenBtnColor, 0.2f)
            }

            "arrived_at_return" -> {
                dasherStatus = "Arrived at return"
                dasherColor = MPTheme.greenBtnColor
            }

            "arrived_at_store" -> {
                dasherStatus = "Arrived at store"
                dasherColor = lighterColor(MPTheme.colorOrange, 0.2f)
            }

            "assigned" -> {
                dasherStatus = "Assigned"
                dasherColor = MPTheme.greenBtnColor
            }

            "dropped_off" -> {
                dasherStatus = "Dropped off"
                dasherColor = MPTheme.greenBtnColor
            }

            "enroute_to_dropoff" -> {
                dasherStatus = "Enroute to dropoff"
                dasherColor = MPTheme.colorOrange
            }

            "enroute_to_pickup" -> {
                dasherStatus = "Enroute to pickup"
                dasherColor = MPTheme.lightGrayColor
            }

            "enroute_to_return" -> {
                dasherStatus = "Enroute to return"
                dasherColor = MPTheme.colorYellow
            }

            "picked_up" -> {
                dasherStatus = "Picked up"
                dasherColor = MPTheme.colorYellow
            }

            "unassigned" -> {
                dasherStatus = "Not Assigned"
                dasherColor = MPTheme.darkGrayColor
            }
        }

        // The "N/A" sentinel and the "unassigned" code both show as Not Assigned on dark gray, so
        // the two cases look the same.
        tvDasherStatus.text = if (dasherStatus == "N/A") "Not Assigned" else dasherStatus

        tvDasherStatus.addBorderWithBg(
            if (dasherStatus == "N/A") MPTheme.darkGrayColor else dasherColor,
            if (dasherStatus == "N/A") MPTheme.darkGrayColor else dasherColor,
            0, 0, 0, 0,
            MPUtility.dialogCornerRadius
        )
    }

    /**
     * Maps an order status code to a label and a pill color. An unlisted code leaves the text
     * empty and the color 0, which is fully transparent in Android's ARGB ints.
     */
    private fun setOrderStatus(status: String) {
        var orderStatus: String? = ""
        var orderColor: Int = 0
        when (status) {
            "assigned" -> {
                orderStatus = "Assigned"
                orderColor = MPTheme.hintGrayColor
            }

            "cancelled" -> {
                orderStatus = "Cancelled"
                orderColor = MPTheme.redColor
            }

            "could_not_deliver" -> {
                orderStatus = "Could Not Delivered"
                orderColor = MPTheme.redColor
            }

            "delivered" -> {
                orderStatus = "Delivered"
                orderColor = MPTheme.greenBtnColor
            }

            "picked_up" -> {
                orderStatus = "Picked up"
                orderColor = MPTheme.colorYellow
            }

            "returned" -> {
                orderStatus = "Returned"
                orderColor = MPTheme.lightGrayColor
            }

            "scheduled" -> {
                orderStatus = "Confirmed"
                orderColor = MPTheme.hintGrayColor
            }
        }
        tvStatus.text = orderStatus

        tvStatus.addBorderWithBg(
            orderColor,
            orderColor,
            0, 0, 0, 0,
            MPUtility.dialogCornerRadius
        )
    }

    /**
     * Sets the header to the order number with a refresh button, and gives the card a white
     * background, the shared dialog corner radius and a 3-pixel elevation.
     */
    private fun designActivityView() {
        vwTopBar.setTitleWithRightIconBtnForHeader("Order#: ${details.first.orderNumber}",
            localizedString(R.string.refresh), localizedString(R.string.icon_reload))
        // Runs after the padding set in initializeAllView, so contentView ends up with no padding
        // at all.
        contentView.setPadding(0, 0, 0, 0)
        // Letting contentView take focus, including in touch mode, keeps focus on the container
        // instead of the first child view.
        contentView.isFocusable = true
        contentView.isFocusableInTouchMode = true
        setCardBackgroundColor(MPTheme.whiteColor)
        radius = MPUtility.dialogCornerRadius
        useCompatPadding = true
        cardElevation = 3f
    }

    /**
     * All positions are absolute x and y offsets inside the parent containers, and the code moves
     * downward with running y values. Calling it before this card's layoutParams hold pixel sizes
     * gives wrong or negative positions.
     */
    fun setFrameOfActivityView() {
        val viewWidth = layoutParams.width
        val viewHeight = layoutParams.height
        // Text that may wrap is limited to the card width minus 30sdp, less the icon and label
        // widths on its row.
        val availableWidth = (layoutParams.width - customSizeDimens(R.dimen._30sdp)).toInt()
        val margin = customSizeDimens(R.dimen._10sdp).toInt()
        val topBottomMargin = customSizeDimens(R.dimen._25sdp)
        contentViewMain.layoutParams = MPUtility.getFrameLayoutParam(0, 0, viewWidth, viewHeight)

        // The top bar takes its own required height at the top, and everything below is offset by
        // that height.
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, viewWidth, vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()

        // UNSPECIFIED lets the button take its natural size. With viewWidth 600, padding 16 and a
        // button 100 wide, it sits at x 484, and its y keeps the same padding from the bottom
        // edge.
        tvTrackBtn.measure(UNSPECIFIED, UNSPECIFIED)
        tvTrackBtn.layoutParams = MPUtility.getConstraintLayoutParam(
            (viewWidth - (MPUtility.kDefaultMediumPadding() + tvTrackBtn.measuredWidth)), (viewHeight - (MPUtility.kDefaultMediumPadding() + tvTrackBtn.measuredHeight)))

        // The scroll view fills the space between the top bar and the button area. For viewHeight
        // 800, top bar 80, padding 16 and button height 40, it gets 800 − (80 + 32 + 40) = 648.
        scrollView.layoutParams = MPUtility.getConstraintLayoutParam(0, vwTopBar.requiredHeight, viewWidth, (viewHeight - (vwTopBar.requiredHeight + (MPUtility.kDefaultMediumPadding() * 2  + tvTrackBtn.measuredHeight))))

        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, viewWidth, viewHeight - (vwTopBar.requiredHeight + (MPUtility.kDefaultMediumPadding() * 2  + tvTrackBtn.measuredHeight)))

        val verticalMargin = MPUtility.kDefaultMediumPadding()

        // The status pill is right-aligned first, because the name's y is centered against the
        // pill's measured height.
        tvStatus.measure(UNSPECIFIED, UNSPECIFIED)
        tvStatus.layoutParams = MPUtility.getConstraintLayoutParam((viewWidth - (MPUtility.kDefaultMediumPadding() + tvStatus.measuredWidth)), verticalMargin)

        tvName.measure(UNSPECIFIED, UNSPECIFIED)
        tvName.layoutParams = MPUtility.getConstraintLayoutParam(margin, (verticalMargin + MPUtility.centerOrigin(tvStatus.measuredHeight, tvName.measuredHeight)))
        // The address row starts below the pill's height, not the name's, plus a small gap.
        val tvAddressY = (verticalMargin + (MPUtility.centerOrigin(tvStatus.measuredHeight, tvName.measuredHeight) + tvStatus.measuredHeight)) + MPUtility.kDefaultExtraSmallMediumPadding()

        tvAddressIcon.measure(UNSPECIFIED, UNSPECIFIED)
        tvDateIcon.measure(UNSPECIFIED, UNSPECIFIED)
        // Both icons use the wider of the two widths, so the address and date labels start at the
        // same x.
        val tempWidth = max(tvDateIcon.measuredWidth, tvAddressIcon.measuredWidth)
        tvAddressIcon.layoutParams = MPUtility.getConstraintLayoutParam(margin, tvAddressY)

        tvAddressTxt.measure(UNSPECIFIED, UNSPECIFIED)
        tvAddressTxt.layoutParams = MPUtility.getConstraintLayoutParam((margin + tempWidth) + MPUtility.kDefaultExtraSmallMediumPadding(), tvAddressY)

        tvAddress.measure(UNSPECIFIED, UNSPECIFIED)
        tvAddress.layoutParams = MPUtility.getConstraintLayoutParam((((margin + tempWidth) + tvAddressTxt.measuredWidth) + (MPUtility.kDefaultExtraSmallMediumPadding() * 2)), tvAddressY)

        // tempHeight holds a width here: the room left after the icon, the label and two gaps. The
        // AT_MOST remeasure makes the address wrap, so its measured height counts every line
        // before the date row is placed below it.
        var tempHeight =
            availableWidth - ((tempWidth + tvAddressTxt.measuredWidth) + (MPUtility.kDefaultExtraSmallMediumPadding() * 2))
        tvAddress.measure(View.MeasureSpec.makeMeasureSpec(tempHeight, View.MeasureSpec.AT_MOST), UNSPECIFIED)
        // The date row's y depends on the wrapped address height from the remeasure just above.
        val tvDateY = ((tvAddressY + tvAddress.measuredHeight) + customSizeDimens(R.dimen._5sdp).toInt())

        tvDateIcon.layoutParams = MPUtility.getConstraintLayoutParam(margin, tvDateY)

        tvDateTxt.measure(UNSPECIFIED, UNSPECIFIED)
        tvDateTxt.layoutParams = MPUtility.getConstraintLayoutParam((margin + tempWidth) + MPUtility.kDefaultExtraSmallMediumPadding(), tvDateY)

        tvDate.measure(UNSPECIFIED, UNSPECIFIED)
        tvDate.layoutParams = MPUtility.getConstraintLayoutParam((((margin + tempWidth) + tvDateTxt.measuredWidth) + (MPUtility.kDefaultExtraSmallMediumPadding() * 2)), tvDateY)

        tempHeight =
            availableWidth - ((tempWidth + tvDateTxt.measuredWidth) + (MPUtility.kDefaultExtraSmallMediumPadding() * 2))
        tvDate.measure(View.MeasureSpec.makeMeasureSpec(tempHeight, View.MeasureSpec.AT_MOST), UNSPECIFIED)
        val lineY = tvDateY + tvDate.measuredHeight + customSizeDimens(R.dimen._5sdp).toInt()

        // A divider across the full card width, half of 1sdp thick after integer division.
        line.layoutParams = MPUtility.getConstraintLayoutParam(0, lineY, viewWidth, customSizeDimens(R.dimen._1sdp).toInt()/2)

        // Moves past the divider and a 5sdp gap to the amounts block.
        var tempY = ((lineY + customSizeDimens(R.dimen._1sdp).toInt()/2)) + customSizeDimens(R.dimen._5sdp).toInt()

        tvTotalTxt.measure(UNSPECIFIED, UNSPECIFIED)
        tvTotalTxt.layoutParams = MPUtility.getConstraintLayoutParam(margin, tempY)

        tvTotal.measure(UNSPECIFIED, UNSPECIFIED)
        // Amounts are right-aligned, so longer values grow toward the left.
        tvTotal.layoutParams = MPUtility.getConstraintLayoutParam((viewWidth - (MPUtility.kDefaultMediumPadding() + tvTotal.measuredWidth)), tempY)
        // The next block starts below the amount column's height, which counts tip, fee and total
        // lines. The label column may be taller when instructions are present.
        tempY += tvTotal.measuredHeight + MPUtility.kDefaultMediumPadding()

        tvDasherDetailTxt.measure(UNSPECIFIED, UNSPECIFIED)
        tvDasherDetails.measure(UNSPECIFIED, UNSPECIFIED)
        tvDasherStatus.measure(UNSPECIFIED, UNSPECIFIED)
        // Compares the status pill's height with the stacked label and details height to decide
        // which side gets centered against the other.
        val heightOfDasher = tvDasherStatus.measuredHeight
        val heightOfDasherDetails = tvDasherDetailTxt.measuredHeight + tvDasherDetails.measuredHeight
        // When the pill is taller, the two texts are placed around the pill's center line with
        // centerOrigin and half their own heights. Otherwise they simply stack from tempY.
        val tempYup = if (heightOfDasher > heightOfDasherDetails) (tempY + MPUtility.centerOrigin(heightOfDasher, tvDasherDetailTxt.measuredHeight)) - (tvDasherDetailTxt.measuredHeight/2) else tempY

        tvDasherDetailTxt.layoutParams = MPUtility.getConstraintLayoutParam(margin, tempYup)

        val tempYdown = if (heightOfDasher > heightOfDasherDetails) (tempY + MPUtility.centerOrigin(heightOfDasher, tvDasherDetails.measuredHeight)) + (tvDasherDetails.measuredHeight/2) else tvDasherDetailTxt.measuredHeight + tempY

        tvDasherDetails.layoutParams = MPUtility.getConstraintLayoutParam(margin, tempYdown)

        // The pill is shifted down with centerOrigin only when the text stack is taller; otherwise
        // it starts at tempY.
        tvDasherStatus.layoutParams = MPUtility.getConstraintLayoutParam((viewWidth - (MPUtility.kDefaultMediumPadding() + tvDasherStatus.measuredWidth)), if (heightOfDasher < heightOfDasherDetails) (tempY + MPUtility.centerOrigin(heightOfDasherDetails, tvDasherStatus.measuredHeight)) else tempY)

        // Moves past the taller of the two sides and a 5sdp gap.
        tempY += max(heightOfDasher, heightOfDasherDetails) + customSizeDimens(R.dimen._5sdp).toInt()

        tvPickupIcon.measure(UNSPECIFIED, UNSPECIFIED)
        tvPickupIcon.layoutParams = MPUtility.getConstraintLayoutParam(margin, tempY)

        tvPickupTxt.measure(UNSPECIFIED, UNSPECIFIED)
        // The pickup row uses only its own icon width, not the shared tempWidth used by the
        // address and date rows.
        tvPickupTxt.layoutParams = MPUtility.getConstraintLayoutParam((tvPickupIcon.measuredWidth + margin) + MPUtility.kDefaultExtraSmallMediumPadding(), tempY)

        tvPickup.measure(UNSPECIFIED, UNSPECIFIED)
        tvPickup.layoutParams = MPUtility.getConstraintLayoutParam((((tvPickupIcon.measuredWidth + margin) + tvPickupTxt.measuredWidth) + (MPUtility.kDefaultExtraSmallMediumPadding() * 2)), tempY)

        // The delivery line is placed using the pickup text's natural single-line height from its
        // first measure.
        tempY += tvPickup.measuredHeight + MPUtility.kDefaultExtraSmallMediumPadding()
        tvDelivery.measure(UNSPECIFIED, UNSPECIFIED)
        tvDelivery.layoutParams = MPUtility.getConstraintLayoutParam(margin, tempY)

        // Remeasures the pickup time limited to the width left on its row, then adds its height
        // and a medium gap to tempY.
        tempHeight =
            availableWidth - ((tvPickupIcon.measuredWidth + tvPickupTxt.measuredWidth) + (MPUtility.kDefaultExtraSmallMediumPadding() * 2))
        tvPickup.measure(View.MeasureSpec.makeMeasureSpec(tempHeight, View.MeasureSpec.AT_MOST), UNSPECIFIED)
        tempY += tvPickup.measuredHeight + MPUtility.kDefaultMediumPadding()
    }
}
