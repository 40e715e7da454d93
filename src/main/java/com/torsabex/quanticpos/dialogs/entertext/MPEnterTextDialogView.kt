/*
 * Builds a card-style dialog body that stacks a top bar, a multi-line text field and an optional
 * column of three checkboxes inside one base view. The caller sets the card's layoutParams first
 * and then calls updateUI. updateUI sets the input type, header, hint, prefill text and copy
 * options, then calls setFrameOfActivityView to position the children from that width and height.
 * Checkbox changes write straight into the options object passed to updateUI, so the caller sees
 * the edits on that same instance. clickToDone either marks an empty field with an error or hands
 * the text to the listeners.
 */
package com.torsabex.quanticpos.dialogs.entertext

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.cardview.widget.CardView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonEditText
import com.torsabex.quanticpos.helpers.addCornerRadius
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility.dialogCornerRadius
import com.torsabex.quanticpos.helpers.MPUtility.getConstraintLayoutParam
import com.torsabex.quanticpos.helpers.MPUtility.getFrameLayoutParam
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultExtraSmallPadding
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultInternalSmallPadding
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultMediumPadding
import com.torsabex.quanticpos.utils.MPTheme

class MPEnterTextDialogView(
        private val ctx: Context,
        private val listeners: CommonListeners,
        private val listenersTopBar: MPCommonDialogTopBar.MPCommonTopBarDialogListener
) :
        CardView(ctx) {
    private lateinit var etText: MPCommonEditText
    private lateinit var vwTopBar: MPCommonDialogTopBar
    /**
     * Starts hidden; updateUI makes it visible only when copy options are supplied.
     */
    private val copyOptionsLayout = LinearLayout(ctx).apply {
        orientation = LinearLayout.VERTICAL
        visibility = View.GONE
    }
    private val copyKitchenName=AppCompatCheckBox(ctx).apply {
        text= ctx.getString(R.string.copy_to_kitchen_name)
    }
    private val copyReceiptName=AppCompatCheckBox(ctx).apply {
        text= ctx.getString(R.string.copy_to_receipt_name)
    }
    private val copyWebName=AppCompatCheckBox(ctx).apply {
        text= ctx.getString(R.string.copy_to_web_name)
    }
    /**
     * The checkbox listeners change this object in place; null means the options row is hidden and
     * is not laid out.
     */
    private var nameCopyOptions: MPItemNameCopyOptions?=null

    private val contentViewMain: MPBaseView = MPBaseView(ctx)
    private var isLongText = false

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        vwTopBar = MPCommonDialogTopBar(ctx, listenersTopBar)
        contentViewMain.addView(vwTopBar)
        etText = MPCommonEditText(ctx)
        contentViewMain.addView(etText)
        listOf(copyKitchenName,copyReceiptName,copyWebName).forEach {
            it.setTextColor(MPTheme.darkColor)
            it.typeface=MPTheme.regularFont
            copyOptionsLayout.addView(it)
        }

        // The safe calls make these listeners do nothing while no options are set. Setting
        // isChecked in updateUI also fires them, which writes back the values just read.
        copyKitchenName.setOnCheckedChangeListener { _, isChecked ->
            nameCopyOptions?.kitchenName=isChecked
        }
        copyReceiptName.setOnCheckedChangeListener { _, isChecked ->
            nameCopyOptions?.receiptName=isChecked
        }
        copyWebName.setOnCheckedChangeListener { _, isChecked ->
            nameCopyOptions?.webName=isChecked
        }
        contentViewMain.addView(copyOptionsLayout)

        setBackgroundColor(MPTheme.whiteColor)
        addView(contentViewMain)
        designActivityView()
    }

    private fun designActivityView() {
        vwTopBar.setTitleForHeader("", localizedString(R.string.submit))
        etText.setTextColor(MPTheme.darkColor)
        etText.setCustomTextSize(R.dimen._7ssp)
        etText.typeface = MPTheme.regularFont
        etText.hint = localizedString(R.string.add_note)
        etText.setPadding(kDefaultInternalSmallPadding(), kDefaultInternalSmallPadding(), kDefaultInternalSmallPadding(), kDefaultInternalSmallPadding())
        etText.gravity = Gravity.START
        etText.addCornerRadius(MPTheme.offWhiteColor, customSizeDimens(R.dimen._2sdp))
        // updateUI replaces this with its own inputType argument, which defaults to plain text.
        etText.inputType = InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE
        etText.isSingleLine = false
        contentViewMain.setPadding(0, 0, 0, kDefaultMediumPadding())
        radius = dialogCornerRadius
        setCardBackgroundColor(MPTheme.whiteColor)
    }

    fun setFrameOfActivityView() {
        // The caller must have set layoutParams before this runs, directly or through updateUI,
        // because the size comes from them and null params would throw here.
        val wView: Int = layoutParams.width
        val hView: Int = layoutParams.height
        contentViewMain.layoutParams = getFrameLayoutParam(0, 0, wView, hView)
        // Both views are measured with unspecified size before requiredHeight is read below.
        vwTopBar.measure(0, 0)
        etText.measure(0, 0)
        vwTopBar.layoutParams = getConstraintLayoutParam(0, 0, wView, vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()
        var nextY = vwTopBar.requiredHeight + kDefaultMediumPadding()
        // Default frame: the field takes the full width minus medium padding on each side and all
        // the height below the top bar.
        etText.layoutParams = getConstraintLayoutParam(kDefaultMediumPadding(), nextY, wView - kDefaultMediumPadding() * 2, hView - nextY)
        if (nameCopyOptions!=null) {
            // The text field is shortened so the options row fits below it, under the height
            // given to it here.
            copyOptionsLayout.measure(View.MeasureSpec.makeMeasureSpec(wView - kDefaultMediumPadding() * 2, View.MeasureSpec.EXACTLY), 0)
            // Example: hView 500, nextY 60, an options row 120 tall and extra small padding 4 give
            // a field height of 316, and the options start at y 380.
            val hText = hView - nextY - copyOptionsLayout.measuredHeight - kDefaultExtraSmallPadding()
            etText.layoutParams = getConstraintLayoutParam(kDefaultMediumPadding(), nextY, wView - kDefaultMediumPadding() * 2, hText)
            nextY+= hText
            nextY+= kDefaultExtraSmallPadding()
            copyOptionsLayout.layoutParams = getConstraintLayoutParam(kDefaultMediumPadding(), nextY,  wView - kDefaultMediumPadding() * 2)
        }

    }

    fun clickToDone() {
        // A null or empty field shows its hint as the error and skips the listener. Any other
        // text, even only spaces, is sent with index 0.
        if (etText.text.isNullOrEmpty()) {
            etText.error = etText.hint.toString()
        } else {
            listeners.onItemSelect(0, etText.text.toString())
        }
    }

    /**
     * Every argument has a default, so a bare call resets the input type to plain text and passes
     * an empty title, button text and hint.
     */
    fun updateUI(inputType: Int = InputType.TYPE_CLASS_TEXT, positiveTxt: String = "", title: String = "", preText: String = "", hint: String = "", nameCopyOptions :MPItemNameCopyOptions?=null) {
        etText.inputType = inputType
        vwTopBar.setTitleForHeader(title, positiveTxt)
        etText.hint = hint
        // An empty preText leaves the field's current text as it is instead of clearing it.
        if (preText.isNotEmpty()) {
            etText.setText(preText)
        }
        // The options are stored before the boxes are checked so that the listeners fired below
        // write into this same object.
        this.nameCopyOptions=nameCopyOptions
        this.copyOptionsLayout.visibility=if (nameCopyOptions==null) View.GONE else View.VISIBLE
        if (nameCopyOptions!=null){
            copyKitchenName.isChecked=nameCopyOptions.kitchenName
            copyReceiptName.isChecked=nameCopyOptions.receiptName
            copyWebName.isChecked=nameCopyOptions.webName
        }

        // Layout has to run again because the presence of options changes the field's height.
        setFrameOfActivityView()
        // Focusability is switched on 200 ms later on the main thread, not during this call.
        Handler(Looper.getMainLooper()).postDelayed({
            etText.isFocusable = true
            etText.isFocusableInTouchMode = true
        }, 200)
    }
}
