/*
 * Builds the student ID entry form: a top bar above a scroll view that holds a text field and a
 * centred submit button, all placed by explicit layout params. Construction creates and styles the
 * children, but nothing is sized until the host assigns this view's layout params and calls
 * setFrameOfActivityView. That method derives every child frame from this view's width and height.
 * Pressing submit validates the field and passes non-empty text to the callback given at
 * construction, while top bar events go to the supplied listener.
 */
package com.torsabex.quanticpos.views.studentid

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.text.InputFilter
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.widget.ScrollView
import com.google.android.material.button.MaterialButton
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonTopBar
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.utils.MPTheme

@SuppressLint("ViewConstructor")
class MPStudentIDFragmentView(
    private val ctx: Context,
    private val listenersTopBar: MPCommonTopBar.MPCommonTopBarListener,
    private val callback: (String) -> Unit,
) : MPBaseView(ctx) {
    private lateinit var vwTopBar: MPCommonTopBar
    private lateinit var contentView: MPBaseView
    private lateinit var scrollView: ScrollView
    /**
     * Initialised at declaration, before the init block runs, so it already exists when
     * initializeAllView adds it to the content view.
     */
    private val txtInputAccount = MPIconTextField(ctx)
    private lateinit var btnSubmit: MaterialButton

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        vwTopBar = MPCommonTopBar(ctx, listenersTopBar)
        addView(vwTopBar)

        contentView = MPBaseView(ctx)
        scrollView = ScrollView(ctx)
        btnSubmit = MaterialButton(ctx)
        contentView.addView(btnSubmit)
        contentView.addView(txtInputAccount)
        scrollView.addView(contentView)
        // isFillViewport stretches the content to the scroll view's height when the content is
        // shorter.
        scrollView.isFillViewport = true
        addView(scrollView)

        designActivityView()
    }

    private fun designActivityView() {
        setBackgroundColor(MPTheme.whiteColor)

        vwTopBar.setTitleForHeader(localizedString(R.string.gift_card_operations))
        vwTopBar.setLeftIcon(localizedString(R.string.icon_menu))
        MPEmployeeManager.getCurrentEmployee()?.let { accountInfo ->
            vwTopBar.setSubtitleName(
                formatName((accountInfo.firstName + " " + accountInfo.lastName).trim())
            )
        }
        // This is the last title set, so the header shows the student_id string.
        vwTopBar.setTitleForHeader(localizedString(R.string.student_id))

        btnSubmit.setTextColor(MPTheme.whiteColor)
        btnSubmit.typeface = MPTheme.mediumFont
        btnSubmit.setCustomTextSize(R.dimen._8ssp)
        btnSubmit.isAllCaps = false
        btnSubmit.text = localizedString(R.string.submit)
        btnSubmit.gravity = Gravity.CENTER
        btnSubmit.insetBottom = 0
        btnSubmit.insetTop = 0
        btnSubmit.backgroundTintList = ColorStateList.valueOf(MPTheme.primaryColor)
        btnSubmit.setPadding(MPUtility.kDefaultLeftSidePadding(), 0, MPUtility.kDefaultLeftSidePadding(), 0)
        // The click only validates; the callback is invoked from validateAccountNumber.
        btnSubmit.setClickWithDebounce {
            validateAccountNumber()
        }

        txtInputAccount.setPlaceholderText(localizedString(R.string.enter_id))
        // Input is capped at 80 characters.
        txtInputAccount.editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(80))
        txtInputAccount.setTextInputType(InputType.TYPE_CLASS_TEXT)
        txtInputAccount.setTextSize(R.dimen._8ssp)
        txtInputAccount.textInputLayout.isErrorEnabled = true

        contentView.setPadding(0, 0, 0, MPUtility.kDefaultMediumPadding())

        isFocusable = true
        isFocusableInTouchMode = true
    }

    fun setFrameOfActivityView() {
        // Requires layoutParams to be set beforehand, because its width and height drive every
        // child frame below.
        val width = layoutParams.width
        val height = layoutParams.height

        vwTopBar.layoutParams =
            MPUtility.getConstraintLayoutParam(0, 0, width, vwTopBar.getRequiredHeight())
        vwTopBar.setFrameOfView()

        scrollView.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            vwTopBar.getRequiredHeight(),
            width,
            height - vwTopBar.getRequiredHeight()
        )

        contentView.layoutParams = MPUtility.getFrameLayoutParam(
            0,
            0,
            width,
            height - vwTopBar.getRequiredHeight()
        )

        // Measuring with UNSPECIFIED gives the button's natural size, and its measured width is
        // then used to centre it horizontally.
        btnSubmit.measure(
            View.MeasureSpec.UNSPECIFIED,
            View.MeasureSpec.UNSPECIFIED
        )

        // The field's top is the top bar height plus the side padding.
        val contentViewTop = vwTopBar.getRequiredHeight() + MPUtility.kDefaultSidePadding()

        txtInputAccount.measure(
            View.MeasureSpec.UNSPECIFIED,
            View.MeasureSpec.UNSPECIFIED
        )

        // The field takes 65% of 78% of the width. For example, with a width of 1000, (1000 ×
        // 0.78).toInt() = 780, and (780 × 0.65).toInt() = 507.
        val textFieldWidth = ((width * 0.78).toInt() * 0.65).toInt()

        txtInputAccount.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.centerOrigin(width, textFieldWidth),
            contentViewTop,
            textFieldWidth,
            txtInputAccount.measuredHeight
        )
        txtInputAccount.setFrameOfView()

        // The button sits below the field, separated by the medium padding.
        val contentViewMiddle = contentViewTop + (txtInputAccount.measuredHeight + MPUtility.kDefaultMediumPadding())

        val paddingEdges = MPUtility.kDefaultExtraSmallPadding() * 2
        // The button is shorter than the field by twice the extra-small padding. For example, a
        // 100 px field with 8 px padding gives an 84 px button.
        val buttonHeight = txtInputAccount.measuredHeight - paddingEdges
        val marginLeft = MPUtility.centerOrigin(width, btnSubmit.measuredWidth)

        btnSubmit.layoutParams = MPUtility.getConstraintLayoutParam(
            marginLeft,
            contentViewMiddle,
            btnSubmit.measuredWidth,
            buttonHeight
        )
    }

    fun requestFocusInput() {
        txtInputAccount.editText.requestFocus()
    }

    private fun validateAccountNumber() {
        // Only an empty string is rejected; whitespace-only text is passed on. On rejection, the
        // field shows the enter_id string as its error and the callback is not called.
        if (txtInputAccount.text.isEmpty()) {
            txtInputAccount.editText.error = localizedString(R.string.enter_id)
            return
        } else {
            // Clears any earlier error before the text is handed on.
            txtInputAccount.editText.error = null
        }

        callback(txtInputAccount.text)
    }

}
