/*
 * Builds the header strip of a tips screen. The left side shows a "total tips" caption with the
 * amount below it. The right side has a search field with a camera glyph over its right end, and
 * an optional search button to the right of the field. designUI runs once from init to create,
 * style and add the children and to route their clicks to the delegate. setFrameForViews places
 * every child from the header's own layoutParams width and height, so those must already be set,
 * and setTotalTipAmount reruns it after each amount change.
 */
package com.torsabex.quanticpos.views.tips

import android.content.Context
import android.text.InputType
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.getAmountWithCurrency
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.lighterColor
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.utils.MPTheme
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job

class MPTipViewTotalHeader(
    private val ctx: Context,
    val listener: MPTipViewTotalHeaderDelegate
) :
    MPBaseView(ctx) {
    /**
     * Job that onDetachedFromWindow cancels and clears; resetSearch also clears the reference.
     */
    private var disposable: Job? = null


    private val lblTotalTipsText = MaterialTextView(ctx)
    private val lbltotalTipsVal = MaterialTextView(ctx)
    /**
     * Public so the owner can read or set the query; its text is what the search button sends to
     * the delegate.
     */
    val txtSearchBar = MPIconTextField(ctx)
    /**
     * A text view rather than an image: it draws the camera glyph from the icon font set in
     * designUI.
     */
    private val ivSearchBar = AppCompatTextView(ctx)
    private val btnCaptureAll: MaterialButton = MaterialButton(ctx)
    /**
     * A styled text view acting as a button; setFrameForViews reserves room for it only while it
     * is VISIBLE.
     */
    val btnSearch = MaterialTextView(ctx)

    /**
     * Children are added in drawing order, so the camera glyph, added last, draws on top of the
     * search field it overlaps.
     */
    private fun designUI() {

        // lblTotalTipsText
        lblTotalTipsText.setText(localizedString(R.string.total_tips))
        lblTotalTipsText.setTextColor(
            lighterColor(MPTheme.darkColor, .3f)
        )
        lblTotalTipsText.setTypeface(MPTheme.regularFont)
        lblTotalTipsText.setAllCaps(true)
        lblTotalTipsText.setCustomTextSize(R.dimen._7ssp)
        addView(lblTotalTipsText)

        // lbltotalTipsVal
        lbltotalTipsVal.setText(0.0.getAmountWithCurrency())
        lbltotalTipsVal.setTextColor(
            MPTheme.darkColor
        )
        lbltotalTipsVal.setTypeface(MPTheme.regularFont)
        lbltotalTipsVal.setCustomTextSize(R.dimen._11ssp)
        addView(lbltotalTipsVal)

        // btnSearch
        btnSearch.setText(localizedString(R.string.search))
        btnSearch.setTextColor(
            MPTheme.whiteColor
        )
        btnSearch.setTypeface(MPTheme.regularFont)
        btnSearch.setGravity(Gravity.CENTER)
        btnSearch.setCustomTextSize(R.dimen._7ssp)
        btnSearch.setPadding(
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultExtraSmallMediumPadding(),
            MPUtility.kDefaultInternalSmallPadding(),
            MPUtility.kDefaultExtraSmallMediumPadding()
        )
        // setting background
        btnSearch.addBorderWithBg(
            strokeColor = MPTheme.colorGray2,
            bgColor = MPTheme.colorGray2,
            radius = customSizeDimens(R.dimen._2sdp)
        )
        //button
        btnSearch.setClickWithDebounce {
            // The field's current text is passed to the delegate exactly as typed, with no
            // trimming or validation here.
            val phone = txtSearchBar.getText()
            listener.clickDelegateOfSearchBar(phone)
        }

        addView(btnSearch)

        // txtSearchBar
        txtSearchBar.setPlaceholderText(
            localizedString(R.string.search_ref_number) + ", " + localizedString(
                R.string.last_4
            )
        )
        // Plain text input rather than numeric, so a reference containing letters can be typed.
        txtSearchBar.getEditText().setInputType(InputType.TYPE_CLASS_TEXT)
        txtSearchBar.setLeftText(localizedString(R.string.icon_search_big))
        txtSearchBar.showLeftSideIcon()

        addView(txtSearchBar)

        ivSearchBar.setText(localizedString(R.string.icon_camera))
        ivSearchBar.setTextColor(
            MPTheme.darkColor
        )
        ivSearchBar.setTypeface(MPTheme.fontIcon)
        ivSearchBar.setCustomTextSize(R.dimen._16ssp)
        // Unlike the search button, this uses a plain click listener, so every tap reaches the
        // delegate.
        ivSearchBar.setOnClickListener { listener.onCameraClicked() }
        addView(ivSearchBar)

    }

    /**
     * Needs layoutParams.width and height to be exact pixel sizes; the MATCH_PARENT or
     * WRAP_CONTENT constants are negative and would give negative positions.
     */
    fun setFrameForViews() {
           val mWidth = layoutParams.width
           val mHeight = layoutParams.height
           lblTotalTipsText.measure(
               View.MeasureSpec.UNSPECIFIED,
               View.MeasureSpec.UNSPECIFIED
           )
           // The caption's bottom sits 1sdp above the vertical middle and the amount's top sits
           // 1sdp below it. For example, with height 100, caption height 20 and 1sdp = 2, the
           // caption y is 50 - 20 - 2 = 28 and the amount y is 52.
           lblTotalTipsText.layoutParams = MPUtility.getConstraintLayoutParam(
               MPUtility.kDefaultInternalMediumPadding(),
               mHeight / 2 - lblTotalTipsText.measuredHeight - customSizeDimens(R.dimen._1sdp).toInt(),
               lblTotalTipsText.measuredWidth,
               lblTotalTipsText.measuredHeight
           )
           lbltotalTipsVal.measure(
               View.MeasureSpec.UNSPECIFIED,
               View.MeasureSpec.UNSPECIFIED
           )
           lbltotalTipsVal.layoutParams = MPUtility.getConstraintLayoutParam(
               MPUtility.kDefaultInternalMediumPadding(),
               mHeight / 2 + customSizeDimens(R.dimen._1sdp).toInt(),
               lbltotalTipsVal.measuredWidth,
               lbltotalTipsVal.measuredHeight
           )
           // The x at which the right-hand group must end: the search button's left edge, or the
           // full width when the button is hidden.
           val ttotalViewWidth: Int
           if (btnSearch.visibility == View.VISIBLE) {
               btnSearch.measure(
                   View.MeasureSpec.UNSPECIFIED,
                   View.MeasureSpec.UNSPECIFIED
               )
               // For example, width 1000, button 120 and padding 16 give 864; the button's right
               // edge then lands at 984, leaving the padding at the right.
               ttotalViewWidth =
                   mWidth - btnSearch.measuredWidth - MPUtility.kDefaultInternalMediumPadding()
               btnSearch.layoutParams =
                   MPUtility.getConstraintLayoutParam(
                       ttotalViewWidth,
                       MPUtility.centerOrigin(mHeight, btnSearch.measuredHeight),
                       btnSearch.measuredWidth,
                       btnSearch.measuredHeight
                   )
           } else {
               ttotalViewWidth = mWidth
           }
           txtSearchBar.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
           // The search bar takes 30% of the width and sits left of the search button
           val searchBarWidth = (mWidth * 0.3).toInt()
           // The field's right edge stays one medium padding left of ttotalViewWidth. With width
           // 1000 the field is 300 wide; with ttotalViewWidth 864 and padding 20, x = 544, and
           // without the button x = 680.
           val searchBarX = ttotalViewWidth - (MPUtility.kDefaultMediumPadding() + searchBarWidth)
           txtSearchBar.layoutParams = MPUtility.getConstraintLayoutParam(
               searchBarX,
               MPUtility.centerOrigin(mHeight, txtSearchBar.measuredHeight),
               searchBarWidth,
               txtSearchBar.measuredHeight
           )
           txtSearchBar.setFrameOfView()

           ivSearchBar.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
           // The glyph's right edge is aligned with the field's right edge and it is centred
           // vertically on the field, so it sits inside the field's frame.
           ivSearchBar.layoutParams = MPUtility.getConstraintLayoutParam(
               searchBarX + searchBarWidth - ivSearchBar.measuredWidth,
               MPUtility.centerOriginByViewV(txtSearchBar, ivSearchBar),
               ivSearchBar.measuredWidth,
               ivSearchBar.measuredHeight
           )
    }

    init {
        designUI()

    }

    /**
     * The amount is rounded to two decimals before currency formatting. Layout is redone because
     * the new text can change the label's measured width, so this also requires layoutParams to be
     * set.
     */
    fun setTotalTipAmount(tipAmount: Double) {
        lbltotalTipsVal.setText(tipAmount.roundTo2Decimal().getAmountWithCurrency())
        btnCaptureAll.hide()
        setFrameForViews()
    }

    /**
     * Counts only the two stacked labels plus small padding above and below; the search field and
     * button heights are not included.
     */
    fun getRequiredHeight(): Int {
        lblTotalTipsText.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        lbltotalTipsVal.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)

        return lblTotalTipsText.measuredHeight + lbltotalTipsVal.measuredHeight + (MPUtility.kDefaultInternalSmallPadding() * 2)

    }

    /**
     * RESET THE SEARCH
     */
    fun resetSearch() {
        // Only clears the stored Job reference; the field is emptied and loses focus, and the
        // delegate is not notified.
        disposable = null
        txtSearchBar.setText("")
        txtSearchBar.getEditText().clearFocus()
    }

    override fun onDetachedFromWindow() {
        try {
            // Cancelled before super so no job outlives the view's attachment.
            disposable?.cancel()
        } catch (e: CancellationException) {
        }
        disposable = null
        super.onDetachedFromWindow()
    }

    /**
     * The owner implements this. clickDelegateOfSearchBar receives the field text from the search
     * button, and onCameraClicked fires from the camera glyph.
     */
    interface MPTipViewTotalHeaderDelegate {
        /**
         * FIRE THE SEARCH FOR TRANSACTION ID
         */
        fun clickDelegateOfSearchBar(text: String)

        /**
         * RESET THE SEARCH
         */
        fun resetSearch()

        /**
         * CAMERA IMAGE CLICK
         */
        fun onCameraClicked()
    }

}
