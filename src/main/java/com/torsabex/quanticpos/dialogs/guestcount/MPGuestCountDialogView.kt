/*
 * A card dialog for entering a guest count on a number pad, then either reporting the count or
 * starting a tab. Pad presses arrive through onAmountSelect, which edits the digit buffer,
 * currentAmount and the tvAmount text together. An Rx subscription on tvAmount's text shows or
 * hides the start-tab button from the configuration flag and whether the text is empty.
 * setFrameOfActivityView reads its size from this view's layoutParams, so those must be set before
 * it runs. onEnterClicked and the start-tab button send currentAmount to the callback, or close
 * the dialog when the text is not an integer.
 */
package com.torsabex.quanticpos.dialogs.guestcount

import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import com.google.android.material.button.MaterialButton
import com.jakewharton.rxbinding2.widget.RxTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPNormalAmountPadView
import com.torsabex.quanticpos.helpers.invisible
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.toUpper
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.helpers.MPUtility
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class MPGuestCountDialogView(
    private val ctx: Context,
    private val listeners: MPDiningGuestCountViewStartTabCallBack,
    private val topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener
) : CardView(ctx), MPNormalAmountPadView.MPAmountViewListener {

    //UI components
    private lateinit var vwTopBar: MPCommonDialogTopBar
    private lateinit var tvAmount : AppCompatTextView
    private lateinit var amountPadView: MPNormalAmountPadView

    private val contentViewMain = MPBaseView(ctx)

    private val btnStartTab = MaterialButton(ctx)

    /**
     * Digits typed so far, at most three; currentAmount is always this buffer parsed as an Int, or
     * 0 when it is empty.
     */
    private var enteredAmountStr = StringBuilder()

    private var disposable: Disposable? = null

    /**
     * Read once at construction; any value other than 1 (the default is 0) keeps the start-tab
     * button hidden for the dialog's lifetime.
     */
    private val enableTab = MPConfigurationManager.getConfigurationIntValueForKey("enableStartTabForTable",0)==1

    init {
        this.initializeAllView()
    }

    /**
     * Every method has an empty default body, so an implementer overrides only the events it
     * handles.
     */
    interface MPDiningGuestCountViewStartTabCallBack {
        fun updateCount(updateCount: Int) {}
        fun startTab(updateCount: Int) {}
        fun onCloseDialogWithoutAnyTask() {}
    }

    private var currentAmount: Int = 0

    /**
     * Children are added to contentViewMain before designActivityView styles them and hooks up the
     * text-change subscription.
     */
    private fun initializeAllView() {

        vwTopBar = MPCommonDialogTopBar(ctx,topBarListener)
        contentViewMain.addView(vwTopBar)

        tvAmount = AppCompatTextView(ctx)
        contentViewMain.addView(tvAmount)

        amountPadView = MPNormalAmountPadView(ctx, this)
        contentViewMain.addView(amountPadView)

        contentViewMain.addView(btnStartTab)

        addView(contentViewMain)

        designActivityView()

        setCardBackgroundColor(MPTheme.whiteColor)
        radius = MPUtility.getDialogCornerRadius()

    }

    private fun designActivityView() {

        vwTopBar.setTitleForHeader(
            localizedString(R.string.number_of_guest),
            localizedString(R.string.update)
        )

        tvAmount.setTextColor(MPTheme.darkColor)
        tvAmount.setBackgroundColor(MPTheme.offWhiteColor)
        tvAmount.typeface = MPTheme.regularFont
        setCustomTextSize(tvAmount,R.dimen._20ssp)
        tvAmount.text = ""
        tvAmount.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        tvAmount.setPadding(0,MPUtility.kDefaultMediumPadding(),0,MPUtility.kDefaultMediumPadding())

        // The start tab button is only visible while an amount is entered and tabs are enabled
        disposable = RxTextView.textChangeEvents(tvAmount).skipInitialValue()
            .debounce(50, TimeUnit.MILLISECONDS)
            .map { it.text().toString() }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { amount ->

                if(enableTab){
                    // Visibility depends on whether the text is empty, not on its value: after
                    // clearAll the text is "0", which is non-empty, so the button shows.
                    if(amount.isNullOrEmpty()){
                        invisible(btnStartTab)
                    }else{
                        show(btnStartTab)
                    }
                }else{
                    invisible(btnStartTab)
                }
            }


        btnStartTab.backgroundTintList = ColorStateList.valueOf(MPTheme.primaryColor)
        btnStartTab.text = localizedString(R.string.start_tab).toUpper()
        btnStartTab.typeface = MPTheme.regularFont
        btnStartTab.setTextColor(MPTheme.whiteColor)
        btnStartTab.insetTop = 0
        btnStartTab.insetBottom = 0
        setCustomTextSize(btnStartTab,R.dimen._7ssp)
        btnStartTab.setPadding(
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultExtraSmallMediumPadding(),
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultExtraSmallMediumPadding()
        )

        btnStartTab.setOnClickListener {
            clickToStartTab()
        }

        // Hidden at start because skipInitialValue stops the subscription from firing for the
        // initial empty text.
        invisible(btnStartTab)
    }

    private fun clickToStartTab(){

        // The text only decides between starting the tab and closing; the value sent is
        // currentAmount. After backspacing to nothing the text is "", so parsing gives null and
        // the dialog closes. After clearAll the text is "0", so startTab(0) is sent.
        val enteredAmountValue = tvAmount.text.toString().toIntOrNull()

        if(enteredAmountValue!=null){
            listeners.startTab(currentAmount)
        }else{
            topBarListener.onCloseDialog()
        }

    }



    /**
     * measure(0,0) passes an unspecified spec, so each child reports its natural size, which is
     * then used for its frame.
     */
    fun setFrameOfActivityView() {

        val kDialogWidth = this.layoutParams.width
        val kDialogHeight = this.layoutParams.height

        contentViewMain.layoutParams = MPUtility.getFrameLayoutParam(0,0,kDialogWidth,kDialogHeight)

        vwTopBar.measure(0,0)

        tvAmount.measure(0,0)

        amountPadView.measure(0,0)

        //set layout

        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0,0, kDialogWidth, vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()
        var currentYPos = vwTopBar.requiredHeight

        btnStartTab.measure(0,0)
        // The button sits at the top-right of the amount row, inset by the small padding, so it
        // overlaps tvAmount rather than taking its own row.
        btnStartTab.layoutParams = MPUtility.getConstraintLayoutParam(
            kDialogWidth - btnStartTab.measuredWidth - MPUtility.kDefaultInternalSmallPadding(),
            currentYPos + MPUtility.kDefaultInternalSmallPadding(),
            btnStartTab.measuredWidth,
            btnStartTab.measuredHeight
        )

        tvAmount.layoutParams = MPUtility.getConstraintLayoutParam(0, currentYPos, kDialogWidth, tvAmount.measuredHeight)
        currentYPos += tvAmount.measuredHeight

        // The pad fills the height left after the amount row and any top margin on it; with a 500
        // px dialog and an 80 px row that gives 420.
        val kAmountPadHeight = kDialogHeight - tvAmount.measuredHeight - ((tvAmount.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0)

        // The pad takes 65% of the width and is centred; for a 600 px dialog it is 390 px wide.
        val kAmountPadWidth = (kDialogWidth * 0.65).toInt()

        amountPadView.layoutParams = MPUtility
            .getConstraintLayoutParam(MPUtility.centerOrigin(kDialogWidth, kAmountPadWidth),
                                      currentYPos,
                                      kAmountPadWidth,
                                      kAmountPadHeight)
        amountPadView.setFrameOfView()
    }

    /**
     * Drops the last digit. Buffer "12" becomes "1" and shows 1; buffer "5" becomes empty,
     * currentAmount is 0 and the text is cleared, which hides the start-tab button.
     */
    private fun removePinByOne() {
        if (enteredAmountStr.isNotEmpty()) {
            enteredAmountStr.setLength(enteredAmountStr.length - 1)
            currentAmount = if (enteredAmountStr.isNotEmpty()) enteredAmountStr.toString().toInt() else 0
            if (currentAmount == 0) {
                tvAmount.text = ""
            } else {
                tvAmount.text = currentAmount.toString()
            }
        }
    }

    /**
     * Caps input at three digits: once the buffer holds three, a further press leaves it
     * unchanged, so "123" followed by 4 stays 123. A leading zero stays in the buffer but not in
     * the display: "0" then 5 gives buffer "05" and text "5".
     */
    private fun onAmountEntered(pin: String) {
        if (this.enteredAmountStr.length < 3) {
            this.enteredAmountStr.append(pin)
        } else {
            this.enteredAmountStr.setLength(3)
        }
        currentAmount = this.enteredAmountStr.toString().toInt()
        this.tvAmount.text = currentAmount.toString()
    }

    /**
     * Shows "0" rather than an empty string, so a later Enter or start tab sends 0 instead of
     * closing. The layout is then recomputed.
     */
    private fun clearAll() {
        this.enteredAmountStr.setLength(0)
        currentAmount = 0
        this.tvAmount.text = currentAmount.toString()
        setFrameOfActivityView()
    }
    /**
     * Pad positions 10, 11 and 12 are clear, zero and backspace; any other position is taken as
     * the digit itself.
     */
    override fun onAmountSelect(position: Int) {
        when (position) {
            10 -> this.clearAll()
            11 -> {
                if (this.enteredAmountStr.toString() == "0") {
                    // a further zero after a single zero is ignored
                } else {
                    this.onAmountEntered("0")
                }
            }
            12 -> this.removePinByOne()
            else ->{
                this.onAmountEntered(position.toString())
            }
        }

    }

    /**
     * Same rule as the start-tab button: empty text closes the dialog, and any integer text
     * reports currentAmount through updateCount.
     */
    fun onEnterClicked(){
        val enteredAmountValue = tvAmount.text.toString().toIntOrNull()

        if(enteredAmountValue!=null){
            listeners.updateCount(currentAmount)
        }else{
            topBarListener.onCloseDialog()
        }

    }

    override fun onDetachedFromWindow() {

        // Disposing here stops the debounced subscription from touching the button after the view
        // leaves the window.
        disposable?.dispose()
        disposable = null

        super.onDetachedFromWindow()
    }

}
