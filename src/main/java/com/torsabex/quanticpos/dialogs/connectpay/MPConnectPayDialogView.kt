/*
 * Builds a white card for a dialog body with a title bar and, below it, one row holding a text
 * input for an ID and a submit button. The constructor creates and styles the views but gives them
 * no sizes. The host must call setFrameOfActivityView once this card has layout params with a
 * concrete width and height. That call sizes the top bar, then the center row, then the input and
 * button inside the row. A debounced submit checks that the field is not empty, then passes the
 * text to the listener's onItemSelect.
 */
package com.torsabex.quanticpos.dialogs.connectpay

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.text.InputFilter
import android.text.InputType
import android.view.Gravity
import androidx.cardview.widget.CardView
import com.google.android.material.button.MaterialButton
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.paymenthelpers.MPConnectPayHelper
import com.torsabex.quanticpos.utils.MPTheme

/**
 * The lint suppression covers the single constructor that takes listener arguments, which layout
 * inflation cannot call.
 */
@SuppressLint("ViewConstructor")
class MPConnectPayDialogView(
    private val ctx: Context,
    private val listener: CommonListeners,
    private val listenersTopBar: MPCommonDialogTopBar.MPCommonTopBarDialogListener
) : CardView(ctx) {

    /**
     * Root container inside the card. It holds the top bar and the center row, and
     * setFrameOfActivityView sizes it to the card's own layout params.
     */
    private val contentViewMain: MPBaseView = MPBaseView(ctx)
    private lateinit var vwTopBar: MPCommonDialogTopBar
    private lateinit var btnSubmit: MaterialButton
    private val txtInputAccount: MPIconTextField = MPIconTextField(ctx)
    /**
     * Row with the input on the left and the button on the right. Children are placed with
     * coordinates relative to this row.
     */
    private val centerView: MPBaseView = MPBaseView(ctx)

    init {
        initializeAllView()
    }

    /**
     * Assigns the lateinit fields vwTopBar and btnSubmit. designActivityView and
     * setFrameOfActivityView read both fields, so this must run before either of them.
     */
    private fun initializeAllView() {
        vwTopBar = MPCommonDialogTopBar(ctx, listenersTopBar)
        contentViewMain.addView(vwTopBar)

        btnSubmit = MaterialButton(ctx)
        centerView.addView(btnSubmit)
        centerView.addView(txtInputAccount)

        contentViewMain.addView(centerView)
        addView(contentViewMain)

        designActivityView()
    }

    private fun designActivityView() {
        vwTopBar.setTitleForHeader(MPConnectPayHelper.getConnectPayName())

        btnSubmit.setTextColor(MPTheme.whiteColor)
        btnSubmit.setTypeface(MPTheme.mediumFont)
        btnSubmit.setCustomTextSize(R.dimen._8ssp)
        btnSubmit.setAllCaps(false)
        btnSubmit.setText(localizedString(R.string.submit))
        btnSubmit.setGravity(Gravity.CENTER)
        btnSubmit.setInsetBottom(0)
        btnSubmit.setInsetTop(0)
        btnSubmit.setBackgroundTintList(ColorStateList.valueOf(MPTheme.primaryColor))
        btnSubmit.setPadding(
            MPUtility.kDefaultInternalSmallPadding(), 0,
            MPUtility.kDefaultInternalSmallPadding(), 0
        )
        btnSubmit.setClickWithDebounce {
            validateAccountNumber()
        }

        txtInputAccount.setPlaceholderText(localizedString(R.string.enter_id))
        // Caps entry at 80 characters.
        txtInputAccount.getEditText().setFilters(arrayOf(InputFilter.LengthFilter(80)))
        txtInputAccount.setTextInputType(InputType.TYPE_CLASS_TEXT)
        txtInputAccount.setTextSize(R.dimen._7ssp)
        txtInputAccount.getTextInputLayout().setErrorEnabled(true)

        setCardBackgroundColor(MPTheme.whiteColor)
        setRadius(MPUtility.getDialogCornerRadius())
        contentViewMain.setBackgroundColor(MPTheme.whiteColor)
    }

    fun requestFocusInput() {
        txtInputAccount.getEditText().requestFocus()
    }

    /**
     * Reads this card's layout params directly, so the parent must have assigned pixel sizes
     * first. The negative MATCH_PARENT or WRAP_CONTENT constants would produce negative widths
     * below.
     */
    fun setFrameOfActivityView() {
        val constraintLayoutWidth = getLayoutParams().width
        val constraintLayoutHeight = getLayoutParams().height
        contentViewMain.setLayoutParams(MPUtility.getFrameLayoutParam(0, 0, constraintLayoutWidth, constraintLayoutHeight))

        vwTopBar.setLayoutParams(
            MPUtility.getConstraintLayoutParam(
                0, 0, constraintLayoutWidth,
                vwTopBar.getRequiredHeight()
            )
        )
        // The top bar lays out its own children only after its params have been set above.
        vwTopBar.setFrameOfView()

        val _btnReqHeight = vwTopBar.getRequiredHeight()

        btnSubmit.measure(0, 0)

        // The row starts one side padding below the top bar.
        var btnSubmitTopMargin = vwTopBar.getRequiredHeight() + MPUtility.kDefaultSidePadding()

        // The row spans 78% of the card width. For example, a width of 1000 gives a 780 row and a
        // 507 input.
        var _centerViewWidth = (constraintLayoutWidth * 0.78).toInt()

        txtInputAccount.measure(0, 0)
        // The input field takes 65% of the center row; the button fills the rest
        var txtInputAccountWidth = (_centerViewWidth * 0.65).toInt()

        // The row is the input's measured height plus twice the small padding p.
        var _centerViewHeight =
            txtInputAccount.getMeasuredHeight() + (2 * MPUtility.kDefaultInternalSmallPadding())

        centerView.setLayoutParams(
            MPUtility.getConstraintLayoutParam(
                MPUtility.centerOrigin(
                    constraintLayoutWidth,
                    _centerViewWidth
                ),
                btnSubmitTopMargin, _centerViewWidth, _centerViewHeight
            )
        )

        // The input sits at x = p and y = rowHeight - inputHeight = 2p, so it touches the row's
        // bottom edge with 2p above it.
        txtInputAccount.setLayoutParams(
            MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultInternalSmallPadding(),
                _centerViewHeight - txtInputAccount.getMeasuredHeight(),
                txtInputAccountWidth,
                txtInputAccount.getMeasuredHeight()
            )
        )
        txtInputAccount.setFrameOfView()

        // The button starts at inputWidth + 2p, leaving a p gap after the input's right edge at p
        // + inputWidth. With p = 10 and a 780 row, the input spans 10 to 517 and the button spans
        // 527 to 780.
        val btnOriginInputX =
            txtInputAccountWidth + (2 * MPUtility.kDefaultInternalSmallPadding())

        val _buttonWidth =
            _centerViewWidth - txtInputAccountWidth - (2 * MPUtility.kDefaultInternalSmallPadding())

        // The button is shorter than the input by two extra-small paddings, so it fits inside the
        // row's vertical span.
        val _buttonHeight =
            txtInputAccount.getMeasuredHeight() - (2 * MPUtility.kDefaultExtraSmallPadding())

        // Button is vertically centered within the center row
        btnSubmit.setLayoutParams(
            MPUtility.getConstraintLayoutParam(
                btnOriginInputX,
                MPUtility.centerOrigin(_centerViewHeight, _buttonHeight),
                _buttonWidth,
                _buttonHeight
            )
        )


    }

    /**
     * Only the length is checked, so text made only of spaces passes. Empty text shows the error
     * and returns without calling the listener.
     */
    private fun validateAccountNumber() {

        if (txtInputAccount.getText().length == 0) {
            txtInputAccount.getEditText().setError(localizedString(R.string.enter_id))
            return
        }

        // Clears any earlier error before the value is handed off.
        txtInputAccount.getEditText().setError(null)

        // Passes position 0 together with the entered text.
        listener.onItemSelect(0, txtInputAccount.getText())
    }


}
