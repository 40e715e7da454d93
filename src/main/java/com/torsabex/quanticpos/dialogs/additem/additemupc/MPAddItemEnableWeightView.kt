/*
 * A collapsible panel for turning on weight-based selling: a tappable header with a plus/minus
 * icon and, when open, a tare-weight field beside a unit field. Setting isOpen recolours the
 * header, swaps the icon, shows or hides both fields and re-runs the layout. The host can size the
 * panel with getRequiredHeight. Tare-weight edits reach currentObject.weight through a debounced
 * Rx stream. Taps on the header and unit field go to the listener, and setUnitText stores the
 * chosen unit.
 */
package com.torsabex.quanticpos.dialogs.additem.additemupc

import android.animation.LayoutTransition
import android.content.Context
import android.text.InputType
import android.view.ViewGroup
import com.google.android.material.textview.MaterialTextView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.utils.MPTheme
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

class MPAddItemEnableWeightView (private val ctx: Context, private val listener: MPAddItemEnableWeightViewDelegate): MPBaseView(ctx) {

    /**
     * Holds the entered values: weight is written only by the debounced tare stream, unitID and
     * unitName only by setUnitText.
     */
    val currentObject = MPAddItemEnableWeightViewDM()

    private var disposable: Disposable? = null

    private val lblEnableWeight = MaterialTextView(ctx)
    private val lblPlus = MaterialTextView(ctx)
    private val txtTareWeight = MPIconTextField(ctx)
    private val txtUnit = MPIconTextField(ctx)

    /**
     * Layout is only redone once layoutParams exist, because setFrameOfActivityView reads
     * layoutParams.width; before that, only colours, icon, visibility and padding change.
     */
    var isOpen = false
    set(value) {
        field = value
        if (field) {
            lblEnableWeight.setTextColor(MPTheme.primaryColor)
            lblPlus.setTextColor(MPTheme.primaryColor)
            lblPlus.text = localizedString(R.string.icon_minus)
            showViews()
            setPadding(0, 0, 0, MPUtility.kDefaultMediumPadding())
        }
        else {
            lblEnableWeight.setTextColor(MPTheme.grayColor)
            lblPlus.setTextColor(MPTheme.grayColor)
            lblPlus.text = localizedString(R.string.icon_plus2)
            hideViews()
            setPadding(0, 0, 0, 0)
        }
        if (layoutParams != null) {
            setFrameOfActivityView()
        }
    }

    private fun initializeAllView() {
        addView(lblEnableWeight)
        addView(lblPlus)
        addView(txtTareWeight)
        addView(txtUnit)
        designActivityView()
    }

    private fun designActivityView() {
        setBackgroundColor(MPTheme.offWhiteColor)
        lblEnableWeight.typeface = MPTheme.regularFont
        lblEnableWeight.text = localizedString(R.string.enable_weight)
        lblEnableWeight.setCustomTextSize(R.dimen._8ssp)
        lblEnableWeight.setPadding(MPUtility.kDefaultMediumPadding(), MPUtility.kDefaultMediumPadding(), MPUtility.kDefaultMediumPadding(), MPUtility.kDefaultMediumPadding())
        lblEnableWeight.setTextColor(MPTheme.grayColor)
        lblPlus.setTextColor(MPTheme.grayColor)
        lblPlus.typeface = MPTheme.fontIcon
        lblPlus.text = localizedString(R.string.icon_plus2)
        lblPlus.setCustomTextSize(R.dimen._10ssp)
        txtTareWeight.setPlaceholderText(localizedString(R.string.tare_weight))
        txtTareWeight.editText.setMaxLines(1)
        txtTareWeight.removeAllBackgroundColor()
        txtTareWeight.setTextInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        txtUnit.setPlaceholderText(localizedString(R.string.unit))
        txtUnit.editText.setMaxLines(1)
        txtUnit.removeAllBackgroundColor()
        txtUnit.editText.isClickable = true
        // With focus disabled, tapping the unit field opens no keyboard and the tap goes to the
        // click listener below, so the unit can only be set through setUnitText.
        txtUnit.editText.isFocusable = false
        txtUnit.editText.isFocusableInTouchMode = false
        txtUnit.editText.setOnClickListener { listener.clickDelegateToUnitGesture(txtUnit) }
        lblEnableWeight.setOnClickListener { listener.clickDelegateToEnableWeight() }
        // Fields start hidden to match the initial closed state of isOpen.
        hideViews()
        WeakReference(this).get()?.also {
            // skipInitialValue keeps setup from emitting, and debounce waits until typing has
            // paused for 1000 ms before emitting the latest text.
            disposable =
                RxTextView
                    .textChangeEvents(it.txtTareWeight.editText)
                    .skipInitialValue()
                    .debounce(1000, TimeUnit.MILLISECONDS)
                    .map { textViewText -> textViewText.text().toString() }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { _ ->
                        // Reads the field's current text rather than the emitted value
                        val weight = it.txtTareWeight.text.toDoubleOrNull()
                        // Unparseable or empty text falls back to zero: "2.5" gives 2.5, while ""
                        // or "abc" gives 0.0.
                        if (weight != null) {
                            it.currentObject.weight = weight
                        }
                        else {
                            it.currentObject.weight = 0.0
                        }
                    }
        }
        setPadding(0,0,0,0)
        // Animation
        layoutTransition = LayoutTransition()
    }

    /**
     * Requires layoutParams to be set. The header spans the full width at the top. The icon sits
     * one medium padding from the right edge, vertically centred on the header. The two fields
     * share the row below the header only while open.
     */
    fun setFrameOfActivityView() {
        val width = layoutParams.width
        lblEnableWeight.measure(0, 0)
        lblEnableWeight.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, width, lblEnableWeight.measuredHeight) as ViewGroup.LayoutParams
        lblPlus.measure(0, 0)
        lblPlus.layoutParams = MPUtility.getConstraintLayoutParam(width - lblPlus.measuredWidth - MPUtility.kDefaultMediumPadding(), MPUtility.centerOriginByViewV(lblEnableWeight, lblPlus), lblPlus.measuredWidth, lblPlus.measuredHeight) as ViewGroup.LayoutParams
        var originY = 0 + lblEnableWeight.measuredHeight
        // Splits the width minus three paddings (left, middle, right) in two. For width 400 and
        // padding 10, each field is 185 wide, tare at x=10, unit at x=205.
        val viewWidth = (width - (MPUtility.kDefaultMediumPadding() * 3)) / 2
        if (isOpen) {
            txtTareWeight.measure(0, 0)
            txtTareWeight.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultMediumPadding(), originY, viewWidth, txtTareWeight.measuredHeight) as ViewGroup.LayoutParams
            txtTareWeight.setFrameOfView()
            txtUnit.measure(0, 0)
            txtUnit.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultMediumPadding() * 2 + viewWidth, originY, viewWidth, txtUnit.measuredHeight) as ViewGroup.LayoutParams
            txtUnit.setFrameOfView()
        }
    }

    /**
     * Returns header height, plus tare field height and one padding when open. Only the tare
     * field's height is added, though both fields are measured.
     */
    fun getRequiredHeight() : Int {
        lblEnableWeight.measure(0, 0)
        var originalH = lblEnableWeight.measuredHeight
        if (isOpen) {
            txtTareWeight.measure(0, 0)
            txtUnit.measure(0, 0)
            originalH += txtTareWeight.measuredHeight + MPUtility.kDefaultMediumPadding()
        }

        return originalH
    }

    init {
        initializeAllView()
    }

    private fun hideViews() {
        txtUnit.hide()
        txtTareWeight.hide()
    }

    private fun showViews() {
        txtUnit.show()
        txtTareWeight.show()
    }

    /**
     * Clears only the visible text. Clearing the tare field changes its text, so while the stream
     * is live, weight becomes 0.0 about a second later. Unit values in currentObject are kept.
     */
    fun emptyAllTxtField() {
        val arrManualField = arrayListOf(txtTareWeight, txtUnit)
        for (field in arrManualField) {
            field.text = ""
        }
    }

    /**
     * text is both shown in the field and stored as unitName.
     */
    fun setUnitText(text: String, unitID: String) {
        txtUnit.text = text
        currentObject.unitID = unitID
        currentObject.unitName = text
    }

    /**
     * Plain value holder with empty strings and 0.0 as defaults.
     */
    class MPAddItemEnableWeightViewDM {
        var unitID = ""
        var unitName = ""
        var weight = 0.toDouble()
    }

    /**
     * Receives taps on the header and on the unit field, the latter passing the field itself.
     */
    interface MPAddItemEnableWeightViewDelegate {
        fun clickDelegateToEnableWeight()
        fun clickDelegateToUnitGesture(txtView: MPIconTextField)
    }

    /**
     * The tare subscription is created only in init, so after disposal here, re-attaching the view
     * does not restart weight updates.
     */
    override fun onDetachedFromWindow() {
        disposable?.dispose()
        disposable = null
        super.onDetachedFromWindow()
    }
}
