/*
 * Builds the employee PIN login screen, or its clock-in/out variant when isClockIn is true, as one
 * hand-laid-out view. Digit taps from the on-screen pad arrive in onPinSelect, build up in
 * enteredPin and are mirrored into enterPinView; when enterPinView reports a finished entry, the
 * PIN goes to the listener for validation. The bottom scan button either returns to PIN entry or
 * opens a camera scan dialog whose result goes to the employee listener. setFrameOfActivityView
 * stacks the children upward from the bottom edge and must run after this view's layoutParams
 * carry a real width and height.
 */
package com.torsabex.quanticpos.views.pin

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.EmployeeListeners
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPEmployeeLoginMode
import com.torsabex.quanticpos.helpers.MPServiceAreaType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCircleView
import com.torsabex.quanticpos.helpers.setClickWithDebounce
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPMerchantManager
import com.torsabex.quanticpos.managers.MPServiceAreaManager
import com.torsabex.quanticpos.model.MPLocationLogo
import com.torsabex.quanticpos.model.cbmodels.CBClockInOut
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.MPOrderScreen
import com.torsabex.quanticpos.views.pin.MPPinPadView.MPPinViewListener
import java.lang.ref.WeakReference

/**
 * The screen registers itself as listener and delegate for its own children, so pad, indicator and
 * scan button callbacks all come back into this class before anything reaches the outer listeners.
 */
class MPPinScreenView(
    private val ctx: Context,
    private val listeners: MPPinViewListener,
    private val listenersEmp: EmployeeListeners,
    private val isClockIn: Boolean = false
) : MPBaseView(ctx), MPPinViewListener, EmployeeListeners,
    MPPinScanButtonView.MPPinScanButtonViewDelegate {


    private lateinit var vwTopBar: MPPinScreenTopBar
    private lateinit var lblVersion: AppCompatTextView
    private lateinit var pinView: MPPinPadView
    private lateinit var btnClockIn: MaterialTextView
    private lateinit var tvClockIn: MaterialTextView
    private lateinit var ivLogo: AppCompatImageView
    private lateinit var enterPinView: MPPinEnteredView
    /**
     * Read once at construction. When true, pinView is never assigned, so every later use of the
     * lateinit pinView must sit behind this flag or it throws.
     */
    private val isHavingKeyPad = MPUtility.isHavingKeypad()
    /**
     * The getter is renamed on the JVM because the explicit getQrCodeView below would otherwise
     * clash with the generated one.
     */
    @get:JvmName("qrCodeViewProperty")
    val qrCodeView = MPPinScanButtonView(ctx, this)

    /**
     * Holds the digits typed so far. onPinEntered keeps its length within enterPinView.valueLimit.
     */
    private val enteredPin = StringBuilder()

    /**
     * Outer callbacks go through weak references and null-safe get(), so a collected listener
     * makes clicks do nothing instead of crashing. The top bar, by contrast, receives the strong
     * listeners reference.
     */
    private val listenerRef = WeakReference(listeners)
    private val listenersEmpRef = WeakReference(listenersEmp)
    /**
     * The setter is renamed on the JVM so that setDisableEnterPin can exist beside it. The flag is
     * set to true once a full PIN has been entered.
     */
    var disableEnterPin = false
        @JvmName("disableEnterPinProperty") set

    fun getQrCodeView(): MPPinScanButtonView = qrCodeView

    fun setDisableEnterPin(disable: Boolean) {
        disableEnterPin = disable
    }

    /**
     * Runs after the property initializers above, so qrCodeView and both weak references already
     * exist when the children are added.
     */
    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        vwTopBar = MPPinScreenTopBar(ctx, listeners)
        addView(vwTopBar)

        lblVersion = AppCompatTextView(ctx)
        addView(lblVersion)

        btnClockIn = MaterialTextView(ctx)
        addView(btnClockIn)

        tvClockIn = MaterialTextView(ctx)
        addView(tvClockIn)
        ivLogo = AppCompatImageView(ctx)
        addView(ivLogo)

        addView(qrCodeView)

        if (!isHavingKeyPad) {
            pinView = MPPinPadView(ctx, this, isClockIn)
            addView(pinView)
        }

        enterPinView = MPPinEnteredView(ctx, this)
        addView(enterPinView)

        // Styling needs every child created first, so it runs last.
        designActivityView()
    }

    private fun designActivityView() {
        if (!isClockIn) {
            setBackgroundColor(MPTheme.whiteColor)
        } else {
            setBackgroundColor(MPTheme.clockInBgColor)
        }

        if (!isClockIn) {
            vwTopBar.setTitleForHeader(localizedString(R.string.employee_login))
        } else {
            vwTopBar.setTitleForHeader(localizedString(R.string.clock_in_out))
            // Clock-in mode swaps the header's menu icon for a cross glyph from the icon font.
            vwTopBar.setMenuIcon(localizedString(R.string.icon_cross))
            vwTopBar.setMenuIconSize(R.dimen._14ssp)
        }
        lblVersion.text = MPUtility.getAppVersionTxt()
        lblVersion.setTextColor(MPTheme.grayColor)
        setCustomTextSize(lblVersion, R.dimen._6ssp)
        lblVersion.typeface = MPTheme.regularFont
        if (isClockIn) {
            hide(lblVersion)
        }

        if (!isClockIn) {
            btnClockIn.typeface = MPTheme.fontIcon
            setCustomTextSize(btnClockIn, R.dimen._18ssp)
            btnClockIn.setTextColor(MPTheme.whiteColor)
            btnClockIn.text = localizedString(R.string.icon_clock_in)
            btnClockIn.setPadding(
                MPUtility.kDefaultMediumPadding(),
                MPUtility.kDefaultMediumPadding(),
                MPUtility.kDefaultMediumPadding(),
                MPUtility.kDefaultMediumPadding()
            )
            // Measured before setCircleView, so the button already has its natural padded size
            // when it is shaped into a circle.
            btnClockIn.measure(0, 0)
            btnClockIn.elevation = customSizeDimens(R.dimen._4sdp)
            setCircleView(btnClockIn, MPTheme.highlightColor)

            tvClockIn.text = localizedString(R.string.clock_in_clock_out)
            tvClockIn.setTextColor(MPTheme.darkColor)
            setCustomTextSize(tvClockIn, R.dimen._6ssp)
            tvClockIn.typeface = MPTheme.regularFont

            // Debounced so that a quick double tap does not open the clock screen twice.
            btnClockIn.setClickWithDebounce {
                listenerRef.get()?.onOpenClockScreen()
            }
            show(btnClockIn)
            show(tvClockIn)
        } else {
            hide(btnClockIn)
            hide(tvClockIn)
        }
        // Loads the current location's logo as a bitmap. With no location object the model is
        // null. Any exception thrown here is swallowed, so the logo simply stays empty.
        try {
            Glide.with(this)
                .asBitmap()
                .load(MPLocationManager.getLocationObject()?.logo)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        // The loaded image is resized to 500x500, encoded and stored on the
                        // merchant. It is then shown here, and also on the order screen's customer
                        // display when the host context is an MPOrderScreen.
                        val bitmap = MPUtility.resizeBitmap(resource, 500, 500)
                        val encodeBitmap = MPUtility.encodeImage(bitmap)
                        MPMerchantManager.updateMerchantLogo(
                            MPLocationLogo(
                                encodeBitmap,
                                ""
                            )
                        )
                        ivLogo.setImageBitmap(bitmap)
                        (ctx as? MPOrderScreen)?.showLogoOnCDS()
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                        // Nothing to do
                    }
                })
        } catch (_: Exception) {
        }
    }


    /**
     * Positions come from this view's own layoutParams. With a width of zero or less, such as
     * MATCH_PARENT or WRAP_CONTENT, nothing is laid out. Views are placed bottom-up: version
     * label, pad, entered-PIN indicator, then the logo in the space left under the top bar.
     */
    fun setFrameOfActivityView() {
        val width = layoutParams.width
        val height = layoutParams.height
        if (width > 0) {
            vwTopBar.measure(0, 0)
            vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(
                0,
                0,
                width,
                vwTopBar.requiredHeight
            )
            vwTopBar.setFrameOfView()
            lblVersion.measure(0, 0)
            // yAxis starts at the version label's top, half a small padding above the bottom edge.
            // For example, height 800, label 20 and padding 8 give 800 − (20 + 4) = 776.
            var yAxis = height - (lblVersion.measuredHeight + MPUtility.kDefaultInternalSmallPadding() / 2)
            var xAxis = MPUtility.centerOrigin(width, lblVersion.measuredWidth)
            lblVersion.layoutParams = MPUtility.getConstraintLayoutParam(
                xAxis,
                yAxis,
                lblVersion.measuredWidth,
                lblVersion.measuredHeight
            )


            // The pad gets half the screen width in clock-in mode and 40% otherwise. A width of
            // 1000 gives 500 or 400.
            val percent: Double = if (isClockIn) {
                0.5
            } else {
                0.4
            }
            val pinViewSize = (width * percent).toInt()


            if (!isHavingKeyPad) {
                // The pad's height is worked out from the space below the top bar, and the pad
                // sits directly above the version label.
                yAxis -= pinView.getPinViewHeight(
                    (height - vwTopBar.requiredHeight)
                ) + MPUtility.kDefaultInternalSmallPadding() / 2

                xAxis = MPUtility.centerOrigin(width, pinViewSize)

                pinView.layoutParams = MPUtility.getConstraintLayoutParam(
                    xAxis,
                    yAxis,
                    pinViewSize,
                    pinView.getPinViewHeight()
                )
                pinView.setFrameOfView()
            }
            // The indicator goes above the pad, or straight above the version label when the
            // device has a hardware keypad and no pad exists.
            yAxis -= (enterPinView.enteredPinViewHeight + MPUtility.kDefaultInternalSmallPadding())
            enterPinView.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.centerOrigin(width, enterPinView.enteredPinViewWidth),
                yAxis,
                enterPinView.enteredPinViewWidth,
                enterPinView.enteredPinViewHeight
            )
            enterPinView.setFrameOfView()

            // The logo is a square the size of the gap between the top bar and the indicator,
            // minus four small paddings, centred in that gap. For example, yAxis 500, bar 100 and
            // padding 8 give a 368 square.
            val logoSize = yAxis - vwTopBar.requiredHeight -
                    ((MPUtility.kDefaultInternalSmallPadding()) * 4)
            ivLogo.layoutParams = MPUtility.getConstraintLayoutParam(
                xAxis = MPUtility.centerOrigin(width, logoSize),
                yAxis = vwTopBar.requiredHeight.plus(
                    MPUtility.centerOrigin(yAxis - vwTopBar.requiredHeight, logoSize)
                ),
                width = logoSize,
                height = logoSize
            )
            // Only laid out when shown, that is outside clock-in mode. The caption sits at the
            // bottom-right with medium padding, and the round button is centred horizontally over
            // it.
            if (btnClockIn.visibility == VISIBLE) {
                tvClockIn.measure(0, 0)
                yAxis = height - tvClockIn.measuredHeight -
                        MPUtility.kDefaultMediumPadding()
                xAxis = width - tvClockIn.measuredWidth -
                        MPUtility.kDefaultMediumPadding()

                tvClockIn.layoutParams = MPUtility.getConstraintLayoutParam(
                    xAxis,
                    yAxis,
                    tvClockIn.measuredWidth,
                    tvClockIn.measuredHeight
                )
                btnClockIn.measure(0, 0)
                xAxis = MPUtility.centerOriginByViewH(tvClockIn, btnClockIn)
                yAxis -= btnClockIn.measuredHeight + MPUtility.kDefaultExtraSmallMediumPadding()
                btnClockIn.layoutParams = MPUtility.getConstraintLayoutParam(
                    xAxis,
                    yAxis,
                    btnClockIn.measuredWidth,
                    btnClockIn.measuredHeight
                )
            }
            // The scan/PIN toggle is pinned to the bottom-left corner: 30sdp tall, and 90sdp wide
            // in clock-in mode or 100sdp otherwise.
            if (qrCodeView.visibility == VISIBLE) {
                val bottomHeight = customSizeDimens(R.dimen._30sdp).toInt()
                val bootomWidth = customSizeDimens(
                    if (isClockIn) {
                        R.dimen._90sdp
                    } else {
                        R.dimen._100sdp
                    }
                ).toInt()
                qrCodeView.measure(0, 0)
                qrCodeView.layoutParams = MPUtility.getConstraintLayoutParam(
                    0,
                    height - bottomHeight,
                    bootomWidth,
                    bottomHeight
                )
                qrCodeView.setLayoutParamsForViews()
            }
        }
    }

    fun showPinEnterMode() {
        qrCodeView.setBottomViewMode(
            MPEmployeeLoginMode.PIN_ENTER_MODE
        )
    }

    // MPPinScanButtonView
    override fun clickDelegateToPinScanBottom(
        vw: MPPinScanButtonView,
        type: MPEmployeeLoginMode
    ) {
        // Choosing PIN mode only switches the button. Any other mode opens the camera scan.
        if (type == MPEmployeeLoginMode.PIN_ENTER_MODE) {
            showPinEnterMode()
        } else {
            showScanPinMode()
        }
    }

    /**
     * While the camera dialog is open the button shows PIN_ENTER_MODE. The dialog's second
     * callback sets it back to SCAN_PIN_MODE. A scanned code goes to the employee listener, not
     * through enteredPin.
     */
    private fun showScanPinMode() {
        qrCodeView.setBottomViewMode(
            MPEmployeeLoginMode.PIN_ENTER_MODE
        )
        MPDialogManager.showCameraScanDialog(
            ctx,
            {
                listenersEmpRef.get()?.clickDelegateToCode(it)
            },
            {
                qrCodeView.setBottomViewMode(
                    MPEmployeeLoginMode.SCAN_PIN_MODE
                )
            },
            !isClockIn
        )
    }

    // MPPinViewListener
    override fun onPinSelect(position: Int) {
        // Pad positions map as follows: 10 clears, 11 types 0, 12 deletes one digit, and any other
        // position is typed as its own number. For example, 1, 11, 12 gives "1", then "10", then
        // "1".
        when (position) {
            10 -> {
                clearPin()
            }
            11 -> {
                onPinEntered("0")
            }
            12 -> {
                removePinByOne()
            }
            else -> {
                onPinEntered(position.toString())
            }
        }
    }

    /**
     * Back and close events are passed straight to the employee listener.
     */
    override fun onBackClicked() {
        listenersEmpRef.get()?.onBackClicked()
    }

    override fun onCloseDialog() {
        listenersEmpRef.get()?.onCloseDialog()
    }

    fun removePinByOne() {
        // On an empty entry the delete is skipped, but the indicator is still refreshed.
        if (enteredPin.isNotEmpty()) {
            enteredPin.setLength(enteredPin.length - 1)
        }
        enterPinView.setFilledColorForText(enteredPin.toString())
    }

    fun clearPin() {
        enteredPin.clear()
        enterPinView.setFilledColorForText("")
    }

    private fun onPinEntered(pin: String) {
        // Once the entry holds valueLimit digits, the next key clears it instead of appending.
        // With a limit of 4, "1234" plus any digit becomes "".
        if (enteredPin.length < enterPinView.valueLimit) {
            enteredPin.append(pin)
            enterPinView.setFilledColorForText(enteredPin.toString())
        } else {
            clearPin()
        }
    }


    /**
     * Called by enterPinView when the entry is complete. The flag is raised before validation is
     * requested.
     */
    override fun enteredPinValueCompleted(pin: String) {
        disableEnterPin = true
        validateEmployee(pin)
    }

    override fun validateEmployee(pin: String) {
        listenerRef.get()?.validateEmployee(pin)
    }

    override fun onShowClockInOut(
        roleID: String,
        cbClockInOut: CBClockInOut?,
        showFromEmpPinScreen: Boolean
    ) {
        // The clock-in/out dialog opens only when both a top activity and a current employee
        // exist; otherwise nothing happens. This screen is passed to the dialog as its listener.
        if (showFromEmpPinScreen) {
            MPUtility.getTopActivity()?.let { topActivity ->
                MPEmployeeManager.getCurrentEmployee()?.let {
                    MPDialogManager.showClockInOutDialog(
                        it,
                        cbClockInOut,
                        topActivity,
                        "",
                        this
                    )
                }
            }
        } else {
            onProceedToNextScreen()
        }
    }

    override fun onProceedToNextScreen() {
        // Every branch calls goToOrderScreen, so the landing area and the default service area
        // type do not change where navigation goes.
        if (MPEmployeeManager.employeeObject != null
            && !MPEmployeeManager.employeeObject?.landingSAreaID.isNullOrEmpty()
        ) {
            MPCommonFunctions.goToOrderScreen()
        } else if (MPServiceAreaManager.defaultServiceArea != null
            && MPServiceAreaManager.defaultServiceArea?.serviceAreaType ==
            MPServiceAreaType.QUICK_SERVE.rawValue
        ) {
            MPCommonFunctions.goToOrderScreen()
        } else {
            MPCommonFunctions.goToOrderScreen()
        }
    }

    /**
     * The indicator is restyled first, and then the whole screen is laid out again, so positions
     * that depend on the indicator's width and height are recomputed.
     */
    fun refreshPinButtons() {
        enterPinView.designScreenUI()
        setFrameOfActivityView()
    }


    override fun clickDelegateToCode(pin: String) {
    }
}
