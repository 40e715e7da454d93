/*
 * Draws one row of a resale card list: four single-line labels side by side show card type and
 * number, customer name, reference number and auth code. The constructor styles and adds the
 * labels through designViews. The owner sets the cell's layoutParams and then calls
 * setFrameForViews to place the columns. setDataForCellWith fills the labels from an
 * MPResaleCardCellDM and tints the row by whether the item has a token. getRequiredHeight gives
 * the row height to use before layout.
 */
package com.torsabex.quanticpos.dialogs.resale

import android.content.Context
import android.view.Gravity
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.utils.MPTheme

class MPResaleCardCell(
    private val ctx: Context
) : MPBaseView(ctx) {

    private val lblCardType = MaterialTextView(ctx)
    private val lblCustName = MaterialTextView(ctx)
    private val lblRefNumber = MaterialTextView(ctx)
    private val lblAuthCode = MaterialTextView(ctx)
    private val ivDelete = MaterialTextView(ctx)

    init {
        designViews()
    }

    /**
     * Every label gets the same color, font, size and single-line setting, so measuring
     * lblCardType alone stands in for the row in getRequiredHeight.
     */
    fun designViews() {
        setBackgroundColor(MPTheme.whiteColor)
        lblCardType.setTextColor(MPTheme.darkColor)
        lblCardType.isSingleLine = true
        lblCardType.maxLines = 1
        lblCardType.typeface = MPTheme.regularFont
        lblCardType.setCustomTextSize(R.dimen._6ssp)
        addView(lblCardType)

        lblCustName.setTextColor(MPTheme.darkColor)
        lblCustName.isSingleLine = true
        lblCustName.maxLines = 1
        lblCustName.typeface = MPTheme.regularFont
        lblCustName.setCustomTextSize(R.dimen._6ssp)
        addView(lblCustName)

        lblRefNumber.setTextColor(MPTheme.darkColor)
        lblRefNumber.isSingleLine = true
        lblRefNumber.maxLines = 1
        lblRefNumber.typeface = MPTheme.regularFont
        lblRefNumber.setCustomTextSize(R.dimen._6ssp)
        addView(lblRefNumber)

        lblAuthCode.setTextColor(MPTheme.darkColor)
        lblAuthCode.isSingleLine = true
        lblAuthCode.maxLines = 1
        lblAuthCode.typeface = MPTheme.regularFont
        lblAuthCode.setCustomTextSize(R.dimen._6ssp)
        addView(lblAuthCode)

        // The delete icon is styled but not added to the cell
        ivDelete.text = localizedString(R.string.icon_delete)
        ivDelete.setCustomTextSize(R.dimen._12ssp)
        ivDelete.setTextColor(MPTheme.whiteColor)
        ivDelete.typeface = MPTheme.fontIcon
        ivDelete.gravity = Gravity.CENTER
        ivDelete.setPadding(
            MPUtility.kDefaultMediumPadding(), 0,
            MPUtility.kDefaultMediumPadding(), 0
        )
    }

    /**
     * Width and height come from the cell's own layoutParams, so those must be set before this
     * call. Only the labels' layoutParams are assigned here.
     */
    fun setFrameForViews() {
        val tWidth = layoutParams.width
        val tHeight = layoutParams.height
        val tStartX = MPUtility.kDefaultInternalSmallPadding()
        // Four internal paddings are kept out of the width, and the columns take 30%, 30%, 20% and
        // 20% of the rest. For example, width 1000 with padding 10 leaves 960, giving tW1 288 and
        // tW2 192. The labels then start at x 10, 298, 586 and 778 and end at 970.
        val tAvailWidth = tWidth - MPUtility.kDefaultInternalSmallPadding() * 4
        val tW1 = (.3 * tAvailWidth).toInt()
        val tW2 = (.2 * tAvailWidth).toInt()

        var tRefX = tStartX
        // measure(0, 0) passes an unspecified spec, so measuredHeight is the label's natural text
        // height, which is then centered in the cell height.
        lblCardType.measure(0, 0)
        lblCardType.layoutParams = MPUtility.getConstraintLayoutParam(
            tRefX, MPUtility.centerOrigin(tHeight, lblCardType.measuredHeight),
            tW1, lblCardType.measuredHeight
        )

        tRefX += tW1
        lblCustName.measure(0, 0)
        lblCustName.layoutParams = MPUtility.getConstraintLayoutParam(
            tRefX, MPUtility.centerOrigin(tHeight, lblCustName.measuredHeight),
            tW1, lblCustName.measuredHeight
        )

        tRefX += tW1
        lblRefNumber.measure(0, 0)
        lblRefNumber.layoutParams = MPUtility.getConstraintLayoutParam(
            tRefX, MPUtility.centerOrigin(tHeight, lblRefNumber.measuredHeight),
            tW2, lblRefNumber.measuredHeight
        )

        tRefX += tW2
        lblAuthCode.measure(0, 0)
        lblAuthCode.layoutParams = MPUtility.getConstraintLayoutParam(
            tRefX, MPUtility.centerOrigin(tHeight, lblAuthCode.measuredHeight),
            tW2, lblAuthCode.measuredHeight
        )
    }

    fun setDataForCellWith(item: MPResaleCardCellDM) {
        // Type and number are joined with a space, so the space appears even when either is empty.
        lblCardType.text = item.cardType + " " + item.cardNum
        lblCustName.text = item.custName
        lblRefNumber.text = item.refNumber
        lblAuthCode.text = item.authCode

        // A row whose item has an empty token is shown light gray; any other row is white.
        if (item.token.isEmpty()) {
            setBackgroundColor(MPTheme.lightGrayColor)
        } else {
            setBackgroundColor(MPTheme.whiteColor)
        }
    }

    /**
     * The result is the natural height of one label plus one internal padding above and one below.
     */
    fun getRequiredHeight(): Int {
        lblCardType.measure(0, 0)
        return lblCardType.measuredHeight + MPUtility.kDefaultInternalSmallPadding() * 2
    }

    /**
     * Mutable holder for one row. Fields default to an empty string, 0.0 or false, and
     * setDataForCellWith reads only the card, name, reference, auth code and token fields.
     */
    class MPResaleCardCellDM {
        var transactionID = ""
        var cardNum = ""
        var cardType = ""
        var custName = ""
        var refNumber = ""
        var authCode = ""
        var dateCreated = 0.0
        var showDeleteOption = false
        var token = ""
        var gateWay = ""

        var paymentType = ""
    }
}
