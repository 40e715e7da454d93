/*
 * Builds the dialog for adding a weighted item: a weight band at the top, an optional manual-entry
 * checkbox and field, an optional quantity picker at the bottom, and a log panel. All weight
 * sources write the shared currentObject.itemWeight: scale callbacks, the text watcher, the amount
 * pad and the checkbox toggle. autoWeight keeps the last scale reading so that turning manual mode
 * off can bring it back. The view is built with no model, so setAddItemModel must be called before
 * setFrameForView and save. Save checks the weight and quantity and then hands the model to the
 * callback.
 */
package com.torsabex.quanticpos.dialogs.additem.weighteditem

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.widget.ScrollView
import com.google.android.material.textview.MaterialTextView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.AmountListener
import com.torsabex.quanticpos.commonui.MPCheckMarkView
import com.torsabex.quanticpos.commonui.MPCheckMarkViewListner
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.helpers.MPAmountPadType
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.MPUtility.getConstraintLayoutParam
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.roundTo2Decimal
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.paymenthelpers.MPEpsonScaleManager
import com.torsabex.quanticpos.managers.MPCacheManager
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.model.MPAddItemModel
import com.torsabex.quanticpos.utils.MPTheme
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.nio.charset.StandardCharsets

/**
 * callback receives this view and the filled model once save passes its checks; this class also
 * acts as the checkbox listener, so toggles arrive in clickToCheckMarkView.
 */
class MPProductWeightDialogView(private val ctx: Context, private val callback: (dialogView: MPProductWeightDialogView, model: MPAddItemModel) -> (Unit), private val topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener) : MPBaseView(ctx), MPCheckMarkViewListner {

    /**
     * Read from configuration on every access, so a changed setting takes effect without
     * rebuilding the view; a missing key counts as 0, which means off.
     */
    private val startScaleAutomatically: Boolean
        get() = MPConfigurationManager.getConfigurationIntValueForKey("enableScaleMeasurementAutomatically", 0) == 1


    private lateinit var vwTopBar: MPCommonDialogTopBar
    private val vwWeightBG = MPBaseView(ctx)
    private val checkMarkManual = MPCheckMarkView(ctx, this)
    private val txtManualWeight =  MPIconTextField(ctx)
    private val lblWeightUnit = MaterialTextView(ctx)
    private val lblWeightValue = MaterialTextView(ctx)
    private val lblLogs = MaterialTextView(ctx)
    private val scrollView = ScrollView(ctx)
    private val contentView = MPBaseView(ctx)
    private val compositeDisposable = CompositeDisposable()
    /**
     * Unit text from the last reading passed to scaleWeightCollectedByPDNScale; empty until such a
     * reading arrives.
     */
    private var unitFromScale = ""
    /**
     * Last scale reading minus tare; it is updated even in manual mode, so unchecking manual entry
     * can restore it.
     */
    private var autoWeight = 0.0
    /**
     * Null until setAddItemModel; every write uses a safe call, so weight updates before then
     * change nothing.
     */
    var currentObject: MPAddItemModel? = null


    private val vwSeperator = MPBaseView(ctx)
    private val lblQuantityText = MaterialTextView(ctx)
    private val vwWeightQuantity = MPWeightQuantityView(ctx)
    private val lblWeightPlaceHolder = MaterialTextView(ctx)

    /**
     * Runs before any model exists, so the weight label first shows 0.0 followed by the default
     * unit.
     */
    init {
        initializeAllView()
    }

    private  var scaleLogID = ""

    private fun initializeAllView() {
        // Created before designActivityView runs, because that method sets the header title on it.
        vwTopBar = MPCommonDialogTopBar(ctx, topBarListener)
        contentView.addView(lblLogs)
        scrollView.addView(contentView)
        addView(vwTopBar)
        designActivityView()
        // Added after all other children, so the log panel draws above them where they overlap.
        addView(scrollView)
    }

    private fun designActivityView() {
        setBackgroundColor(MPTheme.whiteColor)
        vwTopBar.setTitleForHeader(ctx.getString(R.string.weight), localizedString(R.string.add))
        vwWeightBG.setBackgroundColor(MPTheme.colorLightBG)
        addView(vwWeightBG)
        lblWeightValue.setTextColor(MPTheme.darkColor)
        lblWeightValue.setTypeface(MPTheme.regularFont)
        lblWeightValue.setCustomTextSize(R.dimen._11ssp)

        // Unit falls back to "lb" when the item has no unitID, or when the cache returns no unit
        // or an empty one; an item whose cached unit is "kg" gives "kg".
        val unit = if (currentObject?.currentItem?.unitID.isNullOrEmpty()) "lb" else MPCacheManager.getUnitFromID(currentObject?.currentItem?.unitID!!).let {
            if (it?.unit.isNullOrEmpty()) "lb" else it?.unit ?: ""
        }

        // No separator between number and unit, e.g. weight 1.25 with unit "kg" shows "1.25kg".
        lblWeightValue.text = "${currentObject?.itemWeight ?: 0.0}${unit}"
        addView(lblWeightValue)

        vwSeperator.setBackgroundColor(MPTheme.borderGrayColor2)
        addView(vwSeperator)

        lblQuantityText.setText(localizedString(R.string.select_quantity))
        lblQuantityText.setTextColor(MPTheme.darkColor)
        lblQuantityText.setTypeface(MPTheme.regularFont)
        lblQuantityText.setCustomTextSize(R.dimen._8ssp)
        addView(lblQuantityText)


        lblWeightPlaceHolder.setText(localizedString(R.string.scanning_weight) + " ...")
        lblWeightPlaceHolder.setTextColor(MPTheme.darkColor)
        lblWeightPlaceHolder.setTypeface(MPTheme.regularFont)
        lblWeightPlaceHolder.setCustomTextSize(R.dimen._8ssp)

        // The log panel is set up only when enableUSBScale is 1.
        if (MPConfigurationManager.getConfigurationIntValueForKey("enableUSBScale", 0) == 1) {
            lblLogs.text = ""
            lblLogs.setTextColor(MPTheme.darkColor)
            lblLogs.setTypeface(MPTheme.mediumFont)
            lblLogs.setCustomTextSize(R.dimen._5ssp)
            lblLogs.show()
            scrollView.isFillViewport = true
            scrollView.show()
            contentView.show()
        } else {
            lblLogs.hide()
            scrollView.hide()
            contentView.hide()
        }
        // Hidden after either branch, so setFrameForView skips the log panel unless something
        // shows it later.
        scrollView.hide()

        addView(lblWeightPlaceHolder)
        addView(vwWeightQuantity)

        // Manual entry exists only when allowManualWeight is 1; the checkbox starts checked, so
        // manual mode is on and the placeholder says weighing is stopped.
        if (MPConfigurationManager.getConfigurationIntValueForKey("allowManualWeight", 0) == 1) {
            checkMarkManual.setCheckBoxColor(MPTheme.primaryColor)
            checkMarkManual.setCheckmarkState(true)
            checkMarkManual.setCheckmarkText(localizedString(R.string.enter_manually))
            checkMarkManual.setTextSize(R.dimen._7ssp)
            addView(checkMarkManual)



            txtManualWeight.setText("")
            txtManualWeight.setPlaceholderText(localizedString(R.string.enter_weight))
            txtManualWeight.getEditText().inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            addView(txtManualWeight)

            // With the number-pad setting at 1 the keyboard cannot focus the field, and a tap
            // opens the amount dialog instead.
            if (MPCommonFunctions.getNumberPadOnManualWeight() == 1) {
                txtManualWeight.getEditText().isFocusableInTouchMode = false
                txtManualWeight.getEditText().isFocusable = false
                txtManualWeight.getEditText().isClickable = true
                txtManualWeight.getEditText().setOnClickListener { clickToManualWeightPadOpen() }
            }

            // Fixed text until setAddItemModel or a checkbox toggle replaces it with the item's
            // unit.
            lblWeightUnit.setText("/lb")
            lblWeightUnit.setTextColor(MPTheme.darkColor)
            lblWeightUnit.setTypeface(MPTheme.mediumFont)
            lblWeightUnit.setCustomTextSize(R.dimen._8ssp)
            addView(lblWeightUnit)
            lblWeightPlaceHolder.setText(localizedString(R.string.weighting_stopped))

        } else {
            checkMarkManual.hide()
            txtManualWeight.hide()
        }


        // Placeholder visibility tracks whether the weight label is empty; skipInitialValue stops
        // the current text from firing on subscription, and results are observed on the main
        // thread because they touch views.
        RxTextView.textChangeEvents(lblWeightValue).skipInitialValue().map { i -> i.text().toString() }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe { t: String ->
                    if (t.isEmpty()) {
                        lblWeightPlaceHolder.show()
                    } else {
                        lblWeightPlaceHolder.hide()
                    }
                }.let { compositeDisposable.add(it) }


        // Every edit overwrites itemWeight: "2.5" stores 2.5, while empty or non-numeric text
        // stores 0.0, so clearing the field also clears the weight.
        RxTextView.textChangeEvents(txtManualWeight.getEditText()).skipInitialValue().map { i -> i.text().toString() }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe { t: String ->
                    if (t.toDoubleOrNull() != null) {
                        currentObject?.itemWeight = t.toDoubleOrNull()
                    } else {
                        currentObject?.itemWeight = 0.0
                    }
                }.let { compositeDisposable.add(it) }
    }


    /**
     * Places every child with absolute constraint params from the dialog's own size; it returns
     * early until layoutParams exist and is called again after each weight change, because the
     * weight label's width changes.
     */
    fun setFrameForView() {
       if(layoutParams == null) return
       var  intWid = layoutParams.width
        var intHei = layoutParams.height
        vwTopBar.measure(0, 0)
        vwTopBar.layoutParams = getConstraintLayoutParam(0, 0, intWid, vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()
        var intHeight = vwTopBar.requiredHeight

        // The weight band is 50sdp tall under the top bar; the weight label is offset inside it
        // with MPUtility.centerOrigin for both axes.
        val intWeightBG = customSizeDimens(R.dimen._50sdp).toInt()
        vwWeightBG.layoutParams = getConstraintLayoutParam(0, intHeight, intWid, intWeightBG)
        lblWeightValue.measure(0, 0)
        var intYPos = intHeight + MPUtility.centerOrigin(intWeightBG, lblWeightValue.measuredHeight)
        lblWeightValue.layoutParams = getConstraintLayoutParam(MPUtility.centerOrigin(intWid, lblWeightValue.measuredWidth), intYPos, lblWeightValue.measuredWidth, lblWeightValue.measuredHeight)
        lblWeightPlaceHolder.measure(0, 0)
        lblWeightPlaceHolder.layoutParams = getConstraintLayoutParam(MPUtility.centerOrigin(intWid, lblWeightPlaceHolder.measuredWidth), intYPos + lblWeightValue.measuredHeight + MPUtility.kDefaultExtraSmallMediumPadding(), lblWeightPlaceHolder.measuredWidth, lblWeightPlaceHolder.measuredHeight)
        // Controls below the band start one medium padding under it, whatever the placeholder's
        // position.
        intYPos = intHeight + intWeightBG + MPUtility.kDefaultMediumPadding()
        if (checkMarkManual.visibility == VISIBLE) {
            checkMarkManual.measure(0, 0)
            checkMarkManual.layoutParams = getConstraintLayoutParam(MPUtility.kDefaultInternalMediumPadding(), intYPos, intWid - 2 * MPUtility.kDefaultInternalMediumPadding(), checkMarkManual.measuredHeight)
            checkMarkManual.setFrameOfView()
            intYPos += checkMarkManual.measuredHeight + MPUtility.kDefaultExtraSmallMediumPadding2()
            // The manual field is positioned only while the checkbox is checked; it takes a third
            // of the width, e.g. 300 of 900, and the unit label sits just right of it.
            if (checkMarkManual.getCheckmarkState()) {
                var intWidForWeight = intWid / 3
                txtManualWeight.measure(0, 0)
                txtManualWeight.layoutParams = getConstraintLayoutParam(MPUtility.kDefaultInternalMediumPadding(), intYPos, intWidForWeight, txtManualWeight.measuredHeight)
                txtManualWeight.setFrameOfView()

                lblWeightUnit.measure(0, 0)
                lblWeightUnit.layoutParams = getConstraintLayoutParam(intWidForWeight + MPUtility.kDefaultInternalSmallPadding(), intYPos + MPUtility.kDefaultInternalSmallPadding(), lblWeightUnit.measuredWidth, lblWeightUnit.measuredHeight)
            }
        }


        // Quantity picker is pinned to the bottom edge; the separator and the "select quantity"
        // caption are stacked upward from its top.
        if (currentObject != null && currentObject?.currentItem?.enableWeightQty == 1) {
            val currentYPos = intHei - vwWeightQuantity.requiredHeightForItem() - MPUtility.kDefaultExtraSmallPadding()
            vwWeightQuantity.layoutParams = getConstraintLayoutParam(0, currentYPos, intWid, vwWeightQuantity.requiredHeightForItem())
            vwWeightQuantity.setFrameForView()

            vwSeperator.layoutParams = getConstraintLayoutParam(0, currentYPos - MPUtility.kDefaultExtraSmallPadding(), intWid, MPUtility.kDefaultBorderWidth())
            lblQuantityText.measure(0, 0)
            lblQuantityText.layoutParams = getConstraintLayoutParam(MPUtility.kDefaultInternalMediumPadding(), currentYPos - MPUtility.kDefaultExtraSmallPadding() - (lblQuantityText.measuredHeight + MPUtility.kDefaultExtraSmallMediumPadding()), lblQuantityText.measuredWidth, lblQuantityText.measuredHeight)
        }

        // Log panel takes the right 30% below the top bar, e.g. width 1000 gives a panel 300 wide
        // starting at x = 700.
        var lblWidth = (0.3 * intWid).toInt()
        if (scrollView.visibility == VISIBLE) {
            scrollView.layoutParams = getConstraintLayoutParam(intWid - lblWidth, vwTopBar.requiredHeight, lblWidth, intHei - vwTopBar.requiredHeight)
            contentView.layoutParams = getConstraintLayoutParam(0, 0, lblWidth, intHei - vwTopBar.requiredHeight)
            lblLogs.measure(0, 0)
            lblLogs.layoutParams = getConstraintLayoutParam(0, 0, lblWidth)
        }

    }

    /**
     * Does nothing unless automatic scale measurement is enabled; negative readings from the
     * manager are dropped.
     */
    fun startScale() {
        if (startScaleAutomatically) {
            MPEpsonScaleManager.startScale {
                if (it >= 0) {
                    scaleWeightCollected(it)
                }
            }
        }
    }


    /**
     * The amount dialog is seeded with the current weight; on confirm it updates the model, the
     * label and the field, then lays out again.
     */
    private fun clickToManualWeightPadOpen() {
        MPDialogManager.showAmountEnterDialog(localizedString(R.string.enter_weight), object : AmountListener {
            override fun onAmountEnter(amount: Double) {
                currentObject?.itemWeight = amount
                var unit = if (currentObject?.currentItem?.unitID.isNullOrEmpty()) "lb" else MPCacheManager.getUnitFromID(currentObject?.currentItem?.unitID!!).let {
                    if (it?.unit.isNullOrEmpty()) "lb" else it?.unit ?: ""
                }

                lblWeightValue.text = "${currentObject?.itemWeight ?: 0.0}${unit}"
                // Setting the field text also fires the text watcher, which writes the same value
                // back to itemWeight.
                txtManualWeight.setText((currentObject?.itemWeight ?: 0.0).toString())
                if (currentObject?.itemWeight ?: 0.0 > 0.0) {
                    lblWeightPlaceHolder.hide()
                } else {
                    lblWeightPlaceHolder.show()
                }
                setFrameForView()
            }

        }, MPAmountPadType.NUMBERDECIMAL, (currentObject?.itemWeight ?: 0.0).toString())
    }



    /** Called with a weight read from a PDN scale; the label shows the unit reported by the scale. **/

    fun scaleWeightCollectedByPDNScale(unitText: String, weight: Float) {

        // Tare is subtracted before rounding with roundTo2Decimal, e.g. 2.50 read with tare 0.25
        // stores 2.25; this runs even in manual mode.
        autoWeight = ((weight) - (currentObject?.currentItem?.tareWeight ?: 0.0)).roundTo2Decimal() // subtract the item's tare weight
        unitFromScale = unitText
        // While manual entry is checked, the reading is only remembered in autoWeight and
        // unitFromScale; the model and labels are left alone.
        if (!checkMarkManual.getCheckmarkState()) {
            currentObject?.itemWeight = autoWeight
        } else {
            return
        }
        // View updates are posted to the main looper, so this method can be called from any
        // thread.
        Handler(Looper.getMainLooper()).post(Runnable {
            lblWeightValue.text = "${currentObject?.itemWeight ?: 0.0}${unitText}"

            if (currentObject?.itemWeight ?: 0.0 > 0.0) {
                lblWeightPlaceHolder.hide()
            } else {
                lblWeightPlaceHolder.show()
            }
            setFrameForView()
        })
    }


    /**
     * Same flow as the PDN path, but the label uses the item's configured unit instead of one
     * reported by the scale.
     */
    private fun scaleWeightCollected(scaleWeight: Float) {
        autoWeight =
                ((scaleWeight.toDouble()) - (currentObject?.currentItem?.tareWeight ?: 0.0)).roundTo2Decimal()
        // subtract the item's tare weight
        if (!checkMarkManual.getCheckmarkState()) {
            currentObject?.itemWeight = autoWeight
        } else {
            return
        }

        Handler(Looper.getMainLooper()).post(Runnable {
            var unit = if (currentObject?.currentItem?.unitID.isNullOrEmpty()) "lb" else MPCacheManager.getUnitFromID(currentObject?.currentItem?.unitID!!).let {
                if (it?.unit.isNullOrEmpty()) "lb" else it?.unit ?: ""
            }

            lblWeightValue.text = "${currentObject?.itemWeight ?: 0.0}${unit}"

            if (currentObject?.itemWeight ?: 0.0 > 0.0) {
                lblWeightPlaceHolder.hide()
            } else {
                lblWeightPlaceHolder.show()
            }
            setFrameForView()
        })
    }


    /**
     * Each toggle clears the manual field and resets itemWeight to 0.0. Checking shows the item
     * unit beside the field; unchecking restores autoWeight and redraws the weight label only when
     * it is positive.
     */
    override fun clickToCheckMarkView(isCheck: Boolean) {
        txtManualWeight.setVisibility(if (isCheck) VISIBLE else GONE)
        // Clearing the text also fires the watcher, which sets itemWeight to 0.0 as well.
        txtManualWeight.setText("")
        lblWeightUnit.setText("")
        currentObject?.itemWeight = 0.0
        var unit = if (currentObject?.currentItem?.unitID.isNullOrEmpty()) "lb" else MPCacheManager.getUnitFromID(currentObject?.currentItem?.unitID!!).let {
            if (it?.unit.isNullOrEmpty()) "lb" else it?.unit ?: ""
        }
        if (isCheck) {
            lblWeightUnit.setText(unit)
            lblWeightPlaceHolder.setText(localizedString(R.string.weighting_stopped))
        } else {
            // A unit reported by the scale takes priority over the item's configured unit.
            if (unitFromScale.isNotEmpty()) unit = unitFromScale
            lblWeightUnit.setText("")
            lblWeightPlaceHolder.setText(localizedString(R.string.scanning_weight) + "...")
            currentObject?.itemWeight = autoWeight
            if (autoWeight > 0.0) {
                lblWeightValue.setText("${currentObject?.itemWeight?:0.0}${unit}")
                lblWeightPlaceHolder.hide()
            }
        }
        setFrameForView()
    }

    /******************************************delegate  Method for the top action*******************************************/
    fun clickDelegateTopViewSave() {
        // The selected quantity is truncated to a whole number, e.g. 2.7 becomes 2.0, before
        // validation.
        vwWeightQuantity.getCurrentSelectedQuantity()?.let { currentObject?.quantity = it.toInt().toDouble() }
        // A missing or non-positive weight stops the save with a toast; the quantity check below
        // applies only to items with enableWeightQty 1.
        if(currentObject?.itemWeight ?: 0.0 <= 0.0) return QMessage.showToast(localizedString(R.string.there_is_no_weight_to_add))
        if(currentObject?.currentItem != null && currentObject?.currentItem?.enableWeightQty == 1 && (currentObject?.quantity ?: 0.0) <= 0.0) return QMessage.showToast(localizedString(R.string.please_enter_quantity_to_add))
        // Marks the model as weighted before it reaches the callback.
        currentObject?.enableWeight = 1

        if(currentObject != null){
                // In automatic mode the scale is disconnected and its callback cleared before
                // handing off, so no later reading reaches this view.
                if(startScaleAutomatically) {
                    disconnectScale()
                    callback(this, currentObject!!)
                } else {
                    callback(this, currentObject!!)
                }
        }
    }


    fun setAddItemModel(add : MPAddItemModel) {
        this.currentObject = add
        // The quantity row is hidden only for enableWeightQty 0; setFrameForView positions it only
        // for enableWeightQty 1.
        if (currentObject?.currentItem != null && currentObject?.currentItem?.enableWeightQty == 0) {
            vwSeperator.hide()
            lblQuantityText.hide()
            vwWeightQuantity.hide()
        }
        // A weight already in the cart pre-fills the field and the model; the field text also
        // passes through the text watcher.
        currentObject?.cartItem?.let {
            if (it.itemWeight != null) {
                txtManualWeight.setText(currentObject?.cartItem?.itemWeight.toString())
                currentObject?.itemWeight =  currentObject?.cartItem?.itemWeight
            }
        }

        // When the item's cached unit is non-empty, both the unit label and the weight label
        // switch to it.
        if(!currentObject?.currentItem?.unitID.isNullOrEmpty()){
            val unitObj = MPCacheManager.getUnitFromID(currentObject?.currentItem?.unitID!!)
            if (!unitObj?.unit.isNullOrEmpty()) {
                lblWeightUnit.text = unitObj?.getUnit() ?: ""
                if(unitObj!!.unit.isNotEmpty()) lblWeightValue.setText("${currentObject?.itemWeight ?: 0.0}${unitObj?.unit}")

            }
        }

        setFrameForView()
    }


    fun addLogs(text : String, bytesArr : ByteArray?) {
    }



    fun setUSBScaleStatus(message: String) {
    }



    override fun onDetachedFromWindow() {
        // Disposes the text-change subscriptions so they do not outlive the view.
        compositeDisposable.clear()
        super.onDetachedFromWindow()
    }

    /**
     * The manager is touched only in automatic mode, mirroring startScale.
     */
    fun disconnectScale() {
        if(startScaleAutomatically) {
            MPEpsonScaleManager.disconnectScale()
            MPEpsonScaleManager.clearCallBack()
        }
    }


    /**
     * Decodes the bytes as UTF-8, drops line feeds and turns carriage returns into "~"; the first
     * segment is the weight and the second, if present, is the tare.
     */
    private  fun parseResponse(byteArray: ByteArray): Float {
        var scaleValue = 0.0F
        try {
            var receivedStr = String(byteArray, StandardCharsets.UTF_8).replace("\n", "").replace("\r", "~")
            var scaleStr = receivedStr.split("~")[0]
            var tareWeight = if (receivedStr.contains("~") && receivedStr.split("~").count() > 1) receivedStr.split("~")[1].toFloat() else 0.0F

            // values without an "LB" suffix are read as ounces
            if(scaleStr.contains("LB")) scaleValue = scaleStr.replace("LB", "").toFloat()
            else scaleValue = scaleStr.replace("OZ", "").toFloat() / 16

            // "LB" values are read as pounds; others have "OZ" stripped and are divided by 16,
            // e.g. "12OZ" gives 0.75. Tare is subtracted only from a positive reading.
            if (scaleValue > 0.0) {
                scaleValue -= tareWeight
            }
        } catch (e: java.lang.Exception) {

        }
        // Any parse exception leaves scaleValue at 0.0, since it is assigned only after both
        // segments parse.
        return  scaleValue
    }

}
