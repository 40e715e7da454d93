/*
 * Builds a card dialog where a manager enters a PIN, either by tapping an on-screen pin pad or by
 * opening a camera scan dialog from the bottom button. The pin pad appears only when
 * MPUtility.isHavingKeypad() is false. Tapped digits collect in a StringBuilder and are echoed to
 * MPPinEnteredView. A completed value goes to listeners.validateEmployee, and a scanned code goes
 * to listeners.clickDelegateToCode. Child views are created in init, but setFrameOfActivityView
 * must run after this card's layoutParams are set, because it reads their width and height to
 * place every child.
 */
package com.torsabex.quanticpos.dialogs.managerpin

import android.content.Context
import android.view.View

import androidx.cardview.widget.CardView

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar.MPCommonTopBarDialogListener
import com.torsabex.quanticpos.helpers.MPEmployeeLoginMode
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.views.pin.MPPinEnteredView
import com.torsabex.quanticpos.views.pin.MPPinPadView
import com.torsabex.quanticpos.views.pin.MPPinPadView.MPPinViewListener
import com.torsabex.quanticpos.views.pin.MPPinScanButtonView
import com.torsabex.quanticpos.views.pin.MPPinScanButtonView.MPPinScanButtonViewDelegate

/**
 * Manager pin card. It collects digits up to enterPinView.getValueLimit(), or hands off to camera
 * scanning.
 */
class MPManagerPinDialogView(
    private val ctx: Context,
    private val listeners: MPPinViewListener,
    private val topBarListner: MPCommonTopBarDialogListener
) : CardView(ctx), MPPinViewListener, MPPinScanButtonViewDelegate {

    /**
     * Digits typed so far; only onPinEntered, removePinByOne and clearPin change it, and each
     * change is pushed to enterPinView.
     */
    private val enteredPin = StringBuilder()
    private lateinit var pinPadView: MPPinPadView
    /**
     * Read once at construction. When true, pinPadView is never initialized, so every use of it
     * sits behind a !isHavingKeyPad check.
     */
    private val isHavingKeyPad = MPUtility.isHavingKeypad()
    private lateinit var vwTopBar: MPCommonDialogTopBar
    private lateinit var mContentView: MPBaseView
    private lateinit var enterPinView: MPPinEnteredView
    /**
     * Built during property initialization, before init runs, with this card as its delegate.
     */
    private val qrCodeView = MPPinScanButtonView(ctx, this)

    init {

        initializeAllView()
    }

    private fun initializeAllView() {

        // Must exist before addViewToLayout, which adds every child to it.
        mContentView = MPBaseView(ctx)
        addViewToLayout()
        designActivityView()
    }

    private fun addViewToLayout() {

        //------------------------------------------------------------------------------------------
        //Adding top bar view
        //------------------------------------------------------------------------------------------
        vwTopBar = MPCommonDialogTopBar(ctx, topBarListner)
        mContentView.addView(vwTopBar)

        //------------------------------------------------------------------------------------------
        //Pin Pad
        //------------------------------------------------------------------------------------------
        if (!isHavingKeyPad) {
            pinPadView = MPPinPadView(ctx, this)
            mContentView.addView(pinPadView)
        }

        //------------------------------------------------------------------------------------------
        //Enter pin view
        //------------------------------------------------------------------------------------------
        enterPinView = MPPinEnteredView(ctx, this)
        mContentView.addView(enterPinView)

        //------------------------------------------------------------------------------------------
        //Bar code scanner view
        //------------------------------------------------------------------------------------------
        mContentView.addView(qrCodeView)

        // The top bar, pad, PIN display and scan button are all in mContentView before it is
        // attached to the card.
        addView(mContentView)
    }

    //----------------------------------------------------------------------------------------------
    // Setting layout params for views
    //----------------------------------------------------------------------------------------------
    private fun designActivityView() {

        vwTopBar.setTitleForHeader(localizedString(R.string.enter_manager_pin))
        //------------------------------------------------------------------------------------------
        //Setting card view corner radius
        //------------------------------------------------------------------------------------------
        radius = customSizeDimens(R.dimen._4sdp)
        preventCornerOverlap = false
        useCompatPadding = true

    }

    /**
     * Lays out children inside layoutParams.width and height, so it fails or misplaces views if
     * called before those are set.
     */
    fun setFrameOfActivityView() {

        val width = layoutParams.width
        val height = layoutParams.height

        mContentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, width, height)

        vwTopBar.measure(0, 0)
        enterPinView.measure(0, 0)

        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, width, vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()

        // Starts near the bottom edge and moves up by the pad's height, so it ends as the pad's
        // top edge.
        var kPinViewY = height - MPUtility.kDefaultExtraSmallMediumPadding()
        var kTopBarHeight = vwTopBar.requiredHeight

        if (!isHavingKeyPad) {

            // The pad takes 40% of the card width and is centered, e.g. width 600 gives a 240-wide
            // pad at x 180 if centerOrigin returns (600-240)/2.
            val kPinPadWidth = (width * 0.4).toInt()

            // The pad height is measured against the space left under the top bar, plus half the
            // small internal padding as a gap.
            val kWithoutTopWithPinView =
                pinPadView.getPinViewHeight(height - kTopBarHeight) + (MPUtility.kDefaultInternalSmallPadding() / 2)

            kPinViewY -= kWithoutTopWithPinView

            pinPadView.measure(0, 0)
            val x = MPUtility.centerOrigin(width, kPinPadWidth)
            val y = kPinViewY

            pinPadView.layoutParams = MPUtility.getConstraintLayoutParam(
                x, y,
                kPinPadWidth, pinPadView.getPinViewHeight()
            )

            pinPadView.setFrameOfView()

        } else {

            // With a hardware keypad there is no pad, so the card only gets bottom padding.
            setPadding(0, 0, 0, MPUtility.kDefaultInternalPadding())
        }

        val kX = MPUtility.centerOrigin(width, enterPinView.getEnteredPinViewWidth())
        // Centers the PIN display vertically in the band between the top bar's bottom and
        // kPinViewY.
        var kY = kTopBarHeight + MPUtility.centerOrigin(
            kPinViewY - vwTopBar.requiredHeight,
            enterPinView.getEnteredPinViewHeight()
        )
        enterPinView.layoutParams = MPUtility.getConstraintLayoutParam(
            kX,
            kY,
            enterPinView.getEnteredPinViewWidth(),
            enterPinView.getEnteredPinViewHeight()
        )

        enterPinView.setFrameOfView()

        // Bar code scanner view
        kY = height
        // The scan button is pinned to the bottom-left corner, 100sdp by 30sdp, and is only laid
        // out while visible.
        if (qrCodeView.visibility == View.VISIBLE) {
            val kQRViewHeight = customSizeDimens(R.dimen._30sdp).toInt()
            val kQRViewWidth = customSizeDimens(R.dimen._100sdp).toInt()
            qrCodeView.measure(0, 0)

            qrCodeView.layoutParams = MPUtility.getConstraintLayoutParam(
                0,
                kY - kQRViewHeight,
                kQRViewWidth, kQRViewHeight
            )
            qrCodeView.setLayoutParamsForViews()

        }
    }

    fun showPinEnterMode() {

        qrCodeView.setBottomViewMode(MPEmployeeLoginMode.PIN_ENTER_MODE)
    }

    override fun clickDelegateToPinScanBottom(
        vw: MPPinScanButtonView,
        type: MPEmployeeLoginMode
    ) {

        // PIN_ENTER_MODE only resets the button. Any other mode opens the camera scanner.
        if (type == MPEmployeeLoginMode.PIN_ENTER_MODE) {

            showPinEnterMode()
        } else {

            showScanPinMode()
        }
    }

    //----------------------------------------------------------------------------------------------
    // MARK - Observable actions
    //----------------------------------------------------------------------------------------------

    private fun showScanPinMode() {

        // The button shows PIN_ENTER_MODE while the camera dialog is open. The first callback
        // forwards the scanned code to listeners, and the second sets the button back to
        // SCAN_PIN_MODE.
        qrCodeView.setBottomViewMode(MPEmployeeLoginMode.PIN_ENTER_MODE)
        MPDialogManager.showCameraScanDialog(ctx, {
            listeners.clickDelegateToCode(it)
        }, {
            qrCodeView.setBottomViewMode(MPEmployeeLoginMode.SCAN_PIN_MODE)
        })
    }

    //----------------------------------------------------------------------------------------------
    // Inner Pin handling
    //----------------------------------------------------------------------------------------------
    private fun removePinByOne() {

        // A backspace on an empty PIN is ignored, but the display is still refreshed.
        if (enteredPin.isNotEmpty()) {
            enteredPin.setLength(enteredPin.length - 1)
        }

        enterPinView.setFilledColorForText(enteredPin.toString())

    }

    fun clearPin() {

        enteredPin.clear()
        enterPinView.setFilledColorForText("")
    }

    /**
     * Forwards the full PIN for validation without clearing enteredPin; callers use clearPin to
     * reset it.
     */
    override fun enteredPinValueCompleted(pin: String) {

        listeners.validateEmployee(pin)
    }

    private fun onPinEntered(pin: String) {

        val pinCount = enteredPin.length

        // Once the limit is reached, the next digit clears the PIN instead of appending. For
        // example, with a limit of 4 and "1234" entered, tapping 5 resets it to empty.
        if (pinCount < enterPinView.getValueLimit()) {

            enteredPin.append(pin)
            enterPinView.setFilledColorForText(enteredPin.toString())
        } else {

            clearPin()
        }
    }

    override fun onPinSelect(position: Int) {

        // Pad positions 10, 11 and 12 mean clear, zero and backspace. Every other position is
        // appended as its own number, so positions 1 to 9 become those digits.
        when (position) {

            10 -> clearPin()
            11 -> onPinEntered("0")
            12 -> removePinByOne()
            else -> onPinEntered(position.toString())
        }
    }


}
