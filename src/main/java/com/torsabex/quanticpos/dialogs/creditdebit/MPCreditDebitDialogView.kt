/*
 * Builds a card-style "pay by" dialog holding a top bar with two centred buttons, and reports the
 * chosen card type to the listener. The init block creates and adds the views, then styles them,
 * including optional colour overrides for the debit button taken from the launch object's "theme"
 * map. The caller must set this card's layoutParams before calling setFrameOfActivityView or
 * updateData, since the layout is computed from that width and height.
 */
package com.torsabex.quanticpos.dialogs.creditdebit

import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import androidx.cardview.widget.CardView
import com.google.android.material.button.MaterialButton
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.helpers.MPLauncherThemeKey
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPCacheManager
import com.torsabex.quanticpos.utils.MPTheme
import kotlin.math.roundToInt

class MPCreditDebitDialogView(private val ctx: Context, private val isCDS: Boolean, private val listeners: MPCommonDialogTopBar.MPCommonTopBarDialogListener): CardView(ctx) {

    private val cashTxt : String = ""
    private val creditTxt : String = ""

    private val contentViewMain = MPBaseView(ctx)

    //Views
    private lateinit var btnDebit : MaterialButton
    private lateinit var btnCredit : MaterialButton
    private lateinit var vwTopBar : MPCommonDialogTopBar

    /**
     * Runs after the property initializers, so contentViewMain already exists when views are added
     * to it.
     */
    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        vwTopBar = MPCommonDialogTopBar(ctx, listeners)
        contentViewMain.addView(vwTopBar)

        btnDebit = MaterialButton(ctx)
        contentViewMain.addView(btnDebit)

        btnCredit = MaterialButton(ctx)
        contentViewMain.addView(btnCredit)

        //Add main view
        addView(contentViewMain)
        // Styling must follow creation because it touches every lateinit button.
        designActivityView()
    }

    private fun designActivityView() {
        vwTopBar.setTitleForHeader(localizedString(R.string.pay_by))

        // In CDS mode both buttons share the highlight colour and the smaller text size, and the
        // credit text turns white.
        btnCredit.setTextColor(if(isCDS) MPTheme.whiteColor else MPTheme.cardButtonTextColor)
        btnCredit.backgroundTintList = ColorStateList.valueOf(if(isCDS) MPTheme.cDSHighlightColor else MPTheme.cardButtonColor)
        btnCredit.typeface = MPTheme.mediumFont
        btnCredit.setCustomTextSize(if(isCDS) R.dimen._10ssp else R.dimen._13ssp)
        btnCredit.isAllCaps = false
        btnCredit.text = creditTxt
        btnCredit.gravity = Gravity.CENTER
        btnCredit.setPadding(0, MPUtility.kDefaultSidePadding(), 0, MPUtility.kDefaultSidePadding())

        btnDebit.setTextColor(MPTheme.whiteColor)
        btnDebit.backgroundTintList = ColorStateList.valueOf(if(isCDS) MPTheme.cDSHighlightColor else MPTheme.primaryColor)
        btnDebit.typeface = MPTheme.mediumFont
        btnDebit.setCustomTextSize(if(isCDS) R.dimen._10ssp else R.dimen._13ssp)
        btnDebit.isAllCaps = false
        btnDebit.text = cashTxt
        btnDebit.gravity = Gravity.CENTER
        btnDebit.setPadding(0, MPUtility.kDefaultSidePadding(), 0, MPUtility.kDefaultSidePadding())

        // Looks up extraData["theme"], then the ORDER_DEBIT_BUTTON entry, then its "bgColor" and
        // "textColor" strings; any missing level or wrong type skips the override. In CDS mode the
        // colours set here are still the highlight and white ones, so the theme values only take
        // effect outside CDS.
        MPCacheManager.launchObj?.extraData?.let {
            (MPCacheManager.launchObj?.extraData?.get("theme") as? Map<*, *>)?.let {
                val designMap = it
                ///Main UI customizations
                (designMap.get(MPLauncherThemeKey.ORDER_DEBIT_BUTTON.rawValue) as? Map<*, *>)?.let {
                    val buttonDesignMap = it

                    (buttonDesignMap.get("bgColor") as? String)?.let {
                        btnDebit.backgroundTintList = ColorStateList.valueOf(if(isCDS) MPTheme.cDSHighlightColor else MPTheme.getParsedColor(it))
                    }
                    (buttonDesignMap.get("textColor") as? String)?.let {
                        btnDebit.setTextColor(if(isCDS) MPTheme.whiteColor else MPTheme.getParsedColor(it))
                    }
                }
                ///Main UI customizations
            }
        }

        // Each button passes its own pay type to the listener; the debounce helper wraps the click
        // handling.
        btnDebit.setClickWithDebounce {
            listeners.onSelectOption(MPOrderPayType.DEBIT_CARD)
        }
        btnCredit.setClickWithDebounce {
            listeners.onSelectOption(MPOrderPayType.CREDIT_CARD)
        }

        setCardBackgroundColor(MPTheme.whiteColor)
        radius = MPUtility.dialogCornerRadius
    }

    fun setFrameOfActivityView() {
        // Reads this card's own layoutParams, so they must be assigned before this runs.
        var fullWidth = layoutParams.width
        var fullHeight = layoutParams.height
        // A measure spec of 0 is UNSPECIFIED with size 0, so measuredHeight becomes the button's
        // natural height.
        btnCredit.measure(0, 0)

        var currentY = 0
        val contentWidth = fullWidth

        contentViewMain.layoutParams = MPUtility.getFrameLayoutParam(0, 0, fullWidth, fullHeight)

        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, currentY, contentWidth, (vwTopBar.requiredHeight))
        vwTopBar.setFrameOfView()
        currentY += vwTopBar.requiredHeight

        // Both buttons take 55% of the width, e.g. 400 px gives 220 px, centred horizontally.
        var btnWidth = (contentWidth * 0.55).roundToInt()

        btnDebit.measure(0, 0)
        // Despite its name, this is the vertical midpoint of the area below the top bar: with a 60
        // px bar and a 300 px card it is 60 + 120 = 180.
        var btnHeight = vwTopBar.requiredHeight + (fullHeight - vwTopBar.requiredHeight) / 2
        // Debit is placed so that its bottom plus the small padding meets the midpoint: with a 50
        // px button and 8 px padding, y = 180 − 50 − 8 = 122.
        currentY = btnHeight - btnDebit.measuredHeight - MPUtility.kDefaultInternalSmallPadding()
        btnDebit.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.centerOrigin(contentWidth, btnWidth), currentY, btnWidth, btnDebit.measuredHeight)

        // Credit then starts at 122 + 50 + 8 = 180, exactly at the midpoint, so the pair sits on
        // either side of that line.
        currentY += btnDebit.measuredHeight + MPUtility.kDefaultInternalSmallPadding()
        btnCredit.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.centerOrigin(contentWidth, btnWidth), currentY, btnWidth, btnCredit.measuredHeight)
    }

    /**
     * Sets both labels and then lays the buttons out again, because new text can change their
     * measured height.
     */
    fun updateData(debitTxt: String, card: String) {
        btnDebit.text = debitTxt
        btnCredit.text = card
        setFrameOfActivityView()
    }
}
