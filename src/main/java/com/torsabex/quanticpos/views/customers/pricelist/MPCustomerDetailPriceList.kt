/*
 * A bordered card that lists the price lists tied to a customer. Assigning currentCustomer
 * rebuilds the rows at once: old item views are removed, and if the customer has a priceListID,
 * the matching documents for the current location are fetched through CouchbaseDBHelper3, with one
 * MPCustomerDetailPriceItem added for each document. The parent calls getRequiredHeight() to size
 * the card and setLayoutParams() to stack the title and the rows from top to bottom.
 * getPriceList() exposes the documents from the last rebuild.
 */
package com.torsabex.quanticpos.views.customers.pricelist

import android.content.Context
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper3
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.cbmodels.CBCustomer
import com.torsabex.quanticpos.model.cbmodels.CBPriceList
import com.torsabex.quanticpos.utils.MPTheme

class MPCustomerDetailPriceList(private  val ctx: Context) : MPBaseView(ctx) {
    private  val tvTitle = MaterialTextView(ctx)
    /**
     * Every assignment triggers a rebuild and a fresh query, including null and the same customer
     * again.
     */
    var currentCustomer: CBCustomer? = null
        set(currentCustomer) {
            field = currentCustomer
            this.createPriceList()
        }
    /**
     * createPriceList replaces this list with the query result rather than filling it, so a
     * reference from an earlier getPriceList() call keeps the old list.
     */
    private var aryPrices = ArrayList<CBPriceList>()
    /**
     * Rows keyed by priceListID; only the views in this map are measured, placed and removed. Rows
     * are stacked in HashMap iteration order, which need not match the order of aryPrices.
     */
    private val dictPrice = hashMapOf<String, MPCustomerDetailPriceItem>()


    init {
        //Label
        tvTitle.typeface = MPTheme.regularFont
        tvTitle.setCustomTextSize(R.dimen._7ssp)
        tvTitle.text = localizedString(R.string.price_list_for_this_customer) + ":"
        tvTitle.setTextColor(MPTheme.darkColor)
        addView(tvTitle)

        val radius = MPUtility.dialogCornerRadius

        // The same border width is applied to all four sides, with the dialog corner radius.
        val b = MPUtility.kDefaultBorderWidth()
        addBorderWithBg(
            MPTheme.borderGrayColor2,
            MPTheme.whiteColor,
            b,
            b,
            b,
            b,
            radius
        )
    }

    fun setLayoutParams() {
        val width = layoutParams.width
        val height = layoutParams.height
        var h = 0

        // Title label
        tvTitle.measure(0, 0)
        var y = MPUtility.kDefaultExtraSmallMediumPadding2()
        tvTitle.setLayoutParams(
            MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultInternalSmallPadding(),
                y,
                tvTitle.measuredWidth,
                tvTitle.measuredHeight
            )
        )

        // The title's top padding is counted twice to leave the same gap below it, so the first
        // row starts there; with a padding of 6 and a title of 18, the first row sits at y = 30.
        h += y * 2
        h += tvTitle.measuredHeight

        for (priceItem in dictPrice.values) {
            // Measuring comes before placement because the item's own setLayoutParams() reads its
            // label's measured height.
            val itemHeight = priceItem.getRequiredHeight()
            // Each row is inset by one border width on the left and is narrower by two border
            // widths, so it stays inside the card's border.
            priceItem.setLayoutParams(
                MPUtility.getConstraintLayoutParam(
                    MPUtility.kDefaultBorderWidth(),
                    h,
                    width - MPUtility.kDefaultBorderWidth() * 2,
                    itemHeight
                )
            )
            // This no-argument overload lays out the item's own children from the params set just
            // above.
            priceItem.setLayoutParams()
            h += itemHeight
        }


    }

    private fun createPriceList() {
        // The views must be detached before the map is cleared, because the map is the only record
        // of which children are rows.
        for (priceItem in dictPrice.values) {
            removeView(priceItem)
        }
        dictPrice.clear()
        aryPrices.clear()

        // isNullOrEmpty is true for a null customer as well as a null or empty ID, so in those
        // cases no query runs and the list stays empty.
        if (!currentCustomer?.priceListID.isNullOrEmpty()) {
            aryPrices = CouchbaseDBHelper3.getPriceListDocumentForPriceList(currentCustomer?.priceListID!!, MPLocationManager.getLocationID())
            for (objPriceItem in aryPrices) {
                val priceItem = MPCustomerDetailPriceItem(ctx)
                priceItem.setCustomerPriceName(objPriceItem.name, objPriceItem.priceListID)
                addView(priceItem)
                dictPrice.set(objPriceItem.priceListID, priceItem)
            }
        }

    }

    /**
     * This is the same sum setLayoutParams builds, plus one border width at the bottom; with a
     * padding of 6, a title of 18 and two rows of 29, it gives 12 + 18 + 58 + 1 = 89.
     */
    fun getRequiredHeight(): Int {
        var h = 0
        h += MPUtility.kDefaultExtraSmallMediumPadding2() * 2
        tvTitle.measure(0, 0)
        h += tvTitle.measuredHeight
        for (item in dictPrice.values) {
            h += item.getRequiredHeight()
        }
        h += MPUtility.kDefaultBorderWidth()
        return h
    }

    fun getPriceList(): ArrayList<CBPriceList> {
        return aryPrices
    }

}
