/*
 * Renders a collapsible "track inventory" section of the add-item dialog: a header label with a
 * plus/minus icon, and, when open, fields for vendor, UPC, SKU, ALU, quantity and reorder point.
 * Header clicks are only reported to the delegate, and the caller flips isOpen, which restyles the
 * header, shows or hides the fields and lays them out again. Edits to the typed fields stream
 * through RxBinding into currentObject, the model the caller reads back. The vendor field is not
 * typed into: a tap asks the delegate to pick one, and the result comes back through
 * setVendorText. Children are placed by absolute origins in setFrameOfActivityView, and
 * getRequiredHeight reports the height that layout needs.
 */
package com.torsabex.quanticpos.dialogs.additem.additemupc

import android.animation.LayoutTransition
import android.content.Context
import android.text.InputType
import android.view.View
import android.widget.TextView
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
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

class MPAddItemTrackInventView(
    private val ctx: Context,
    private val listener: MPAddItemTrackInventViewDelegate
) : MPBaseView(ctx) {

    private val lblTrackInventory = MaterialTextView(ctx)
    private val lblPlus = MaterialTextView(ctx)
    private val txtVendor = MPIconTextField(ctx)
    /**
     * Public, unlike the other fields, so code outside this view can reach the UPC field directly.
     */
    val txtUPC = MPIconTextField(ctx)
    private val txtSKU = MPIconTextField(ctx)
    private val txtALU = MPIconTextField(ctx)
    private val txtQTY = MPIconTextField(ctx)
    private val txtReorderPoint = MPIconTextField(ctx)
    private val disposableHandler = CompositeDisposable()
    /**
     * Every listener and model write below goes through this reference to reach the view's
     * currentObject.
     */
    private var weakReference : WeakReference<MPAddItemTrackInventView>? = WeakReference(this)

    /**
     * Change listeners look this property up on every event, so after removeCurrentObject swaps
     * it, later edits land in the new instance.
     */
    var currentObject = MPAddItemTrackInventViewDM()
    /**
     * Open state gets a bottom medium padding, and getRequiredHeight counts that padding.
     */
    var isOpen = false
        set(value) {
            field = value
            if (field) {
                lblTrackInventory.setTextColor(MPTheme.primaryColor)
                lblPlus.setTextColor(MPTheme.primaryColor)
                lblPlus.text = localizedString(R.string.icon_minus)
                setPadding(
                    0, 0, 0,
                    MPUtility.kDefaultMediumPadding()
                )
                showViews()
            } else {
                lblTrackInventory.setTextColor(MPTheme.grayColor)
                lblPlus.setTextColor(MPTheme.grayColor)
                lblPlus.text = localizedString(R.string.icon_plus2)
                setPadding(0, 0, 0, 0)
                hideViews()
            }
            // setFrameOfActivityView reads layoutParams.width, so relayout waits until a parent
            // has assigned params.
            if (layoutParams != null)
                setFrameOfActivityView()
        }

    /**
     * Runs after the property initializers above, so all child views exist when they are added and
     * styled.
     */
    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        addView(lblTrackInventory)
        addView(lblPlus)
        addView(txtVendor)
        addView(txtUPC)
        addView(txtSKU)
        addView(txtALU)
        addView(txtQTY)
        addView(txtReorderPoint)
        // Styling runs after addView, so the hideViews call at its end acts on views already in
        // this container.
        designActivityView()
    }

    private fun designActivityView() {
        setBackgroundColor(MPTheme.offWhiteColor)

        lblTrackInventory.typeface = MPTheme.regularFont
        lblTrackInventory.text = localizedString(R.string.track_inventory)
        lblTrackInventory.setCustomTextSize(R.dimen._8ssp)
        lblTrackInventory.setPadding(
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultMediumPadding(),
            MPUtility.kDefaultMediumPadding()
        )
        lblTrackInventory.setTextColor(MPTheme.grayColor)

        lblPlus.typeface = MPTheme.fontIcon
        lblPlus.setCustomTextSize(R.dimen._10ssp)
        lblPlus.typeface = MPTheme.fontIcon
        // The plus glyph matches the initial closed state; the isOpen setter swaps it for the
        // minus glyph.
        lblPlus.text = localizedString(R.string.icon_plus2)

        txtVendor.setPlaceholderText(localizedString(R.string.vendor))
        txtVendor.editText.maxLines = 1
        txtVendor.removeAllBackgroundColor()
        // Tags select the branch in addEditTextChangeListeners; tag 1 has no branch there, so
        // typed vendor text is never copied into the model.
        txtVendor.tag = 1
        addEditTextChangeListeners(weakReference?.get()?.txtVendor)
        // With focus disabled, a tap does not open the keyboard and only triggers the delegate's
        // vendor picker.
        txtVendor.editText.isClickable = true
        txtVendor.editText.isFocusable = false
        txtVendor.editText.isFocusableInTouchMode = false
        txtVendor.editText.setOnClickListener {
            listener.clickToVendorGesture(txtVendor)
        }

        txtALU.setPlaceholderText(localizedString(R.string.alu))
        txtALU.editText.maxLines = 1
        txtALU.removeAllBackgroundColor()
        txtALU.tag = 4
        addEditTextChangeListeners(weakReference?.get()?.txtALU)

        txtUPC.setPlaceholderText(localizedString(R.string.upc))
        txtUPC.editText.maxLines = 1
        txtUPC.removeAllBackgroundColor()
        txtUPC.tag = 2
        addEditTextChangeListeners(weakReference?.get()?.txtUPC)

        txtSKU.setPlaceholderText(localizedString(R.string.sku))
        txtSKU.editText.maxLines = 1
        txtSKU.removeAllBackgroundColor()
        txtSKU.tag = 3
        addEditTextChangeListeners(weakReference?.get()?.txtSKU)

        txtQTY.setPlaceholderText(localizedString(R.string.quantity_in_hand))
        txtQTY.editText.maxLines = 1
        txtQTY.removeAllBackgroundColor()
        txtQTY.tag = 5
        addEditTextChangeListeners(weakReference?.get()?.txtQTY)

        txtReorderPoint.setPlaceholderText(localizedString(R.string.reorder_point))
        txtReorderPoint.editText.maxLines = 1
        txtReorderPoint.removeAllBackgroundColor()
        txtReorderPoint.setTextInputType(InputType.TYPE_CLASS_NUMBER)
        txtReorderPoint.tag = 6
        addEditTextChangeListeners(weakReference?.get()?.txtReorderPoint)

        lblTrackInventory.setOnClickListener {
            listener.clickDelegateTrackInventory()
        }

        // Starts collapsed with zero padding, matching isOpen's default of false; the
        // LayoutTransition animates later show and hide changes.
        hideViews()
        setPadding(0, 0, 0, 0)
        layoutTransition = LayoutTransition()
    }

    /*
       custom methods
     */
    fun setFrameOfActivityView() {
        // Every child width is derived from the width in this view's own layout params.
        val viewWidth = layoutParams.width
        var originY = 0
        // A measure spec of 0 is UNSPECIFIED, so each child reports its natural size.
        lblTrackInventory.measure(0, 0)
        lblTrackInventory.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            originY, viewWidth, lblTrackInventory.measuredHeight
        )
        lblPlus.measure(0, 0)
        // The icon is right-aligned, one medium padding from the edge, and vertically centered on
        // the header label.
        lblPlus.layoutParams = MPUtility.getConstraintLayoutParam(
            viewWidth - lblPlus.measuredWidth - MPUtility.kDefaultMediumPadding(),
            MPUtility.centerOriginByViewV(lblTrackInventory, lblPlus),
            lblPlus.measuredWidth,
            lblPlus.measuredHeight
        )
        // originY is the running top edge; each field adds its height plus a small gap.
        originY += lblTrackInventory.measuredHeight
        if (isOpen) {
            // Full-width rows keep a medium padding on both sides, e.g. viewWidth 1000 and padding
            // 20 give itemWidth 960 at x = 20.
            val itemWidth = viewWidth - MPUtility.kDefaultMediumPadding() * 2
            txtVendor.measure(0, 0)
            txtVendor.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultMediumPadding(),
                originY,
                itemWidth,
                txtVendor.measuredHeight
            )
            txtVendor.setFrameOfView()
            originY += txtVendor.measuredHeight + MPUtility.kDefaultInternalSmallPadding()
            txtUPC.measure(0, 0)
            txtUPC.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultMediumPadding(),
                originY,
                itemWidth,
                txtUPC.measuredHeight
            )
            txtUPC.setFrameOfView()
            originY += txtUPC.measuredHeight + MPUtility.kDefaultInternalSmallPadding()
            txtSKU.measure(0, 0)
            txtSKU.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultMediumPadding(),
                originY,
                itemWidth,
                txtSKU.measuredHeight
            )
            txtSKU.setFrameOfView()
            originY += txtSKU.measuredHeight + MPUtility.kDefaultInternalSmallPadding()
            txtALU.measure(0, 0)
            txtALU.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultMediumPadding(),
                originY,
                itemWidth,
                txtALU.measuredHeight
            )
            txtALU.setFrameOfView()
            originY += txtALU.measuredHeight + MPUtility.kDefaultInternalSmallPadding()

            // Quantity and reorder point share one row, with three paddings: left, middle and
            // right. With 1000 and 20, itemWidth2 = 470, quantity sits at x = 20 and reorder point
            // at x = 510, ending at 980.
            val itemWidth2 = (viewWidth - MPUtility.kDefaultMediumPadding() * 3) / 2
            txtQTY.measure(0, 0)
            txtQTY.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultMediumPadding(),
                originY,
                itemWidth2,
                txtQTY.measuredHeight
            )
            txtQTY.setFrameOfView()
            txtReorderPoint.measure(0, 0)
            txtReorderPoint.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultMediumPadding() * 2 + itemWidth2,
                originY,
                itemWidth2,
                txtReorderPoint.measuredHeight
            )
            txtReorderPoint.setFrameOfView()
            originY += txtReorderPoint.measuredHeight + MPUtility.kDefaultInternalSmallPadding()
        }
    }

    /**
     * Each field gets one subscription: skipInitialValue drops the event emitted on subscribe, and
     * debounce(10 ms) keeps only the last text of a quick burst. The subscriber runs on the main
     * thread and copies the text into the model field chosen by the view's tag.
     */
    private fun addEditTextChangeListeners(txtView: MPIconTextField?) {
        if (txtView != null) {
            val observable = RxTextView.textChangeEvents(txtView.editText)
                .skipInitialValue()
                .debounce(10, TimeUnit.MILLISECONDS)
                .map { it.text().toString() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

            val disposable = observable.subscribe {
                when (txtView.tag) {
                    2 -> {
                        weakReference?.get()?.currentObject?.upc = txtView.text
                    }
                    3 -> {
                        weakReference?.get()?.currentObject?.sku = txtView.text
                    }
                    4 -> {
                        weakReference?.get()?.currentObject?.alu = txtView.text
                    }
                    5 -> {
                        // Non-numeric or empty text stores 0.0, e.g. "12.5" gives 12.5 and ""
                        // gives 0.0.
                        weakReference?.get()?.currentObject?.qty = txtQTY.text.toDoubleOrNull() ?: 0.0
                    }
                    6 -> {
                        // toIntOrNull rejects decimals, so "3.5" stores 0, like empty input.
                        weakReference?.get()?.currentObject?.reporderPoint = txtReorderPoint.text.toIntOrNull() ?: 0
                    }
                }
            }
            disposableHandler.add(disposable)
        }
    }

    /**
     * The vendor's display name and ID are written together here, the only place this view sets
     * them in the model.
     */
    fun setVendorText(text: String, venderID : String) {
        txtVendor.text = text
        currentObject.vendorID = venderID
        currentObject.vendorName = text
    }

    /**
     * Reorder point shares the quantity row, so five field heights are summed. The five small gaps
     * and the medium bottom padding match the open layout's spacing.
     */
    fun getRequiredHeight(): Int {
        var height = 0
        lblTrackInventory.measure(0, 0)
        height += lblTrackInventory.measuredHeight
        if (isOpen) {
            txtVendor.measure(0, 0)
            txtSKU.measure(0, 0)
            txtUPC.measure(0, 0)
            txtALU.measure(0, 0)
            txtQTY.measure(0, 0)
            height +=
                (txtVendor.measuredHeight + txtSKU.measuredHeight + txtUPC.measuredHeight +
                        txtALU.measuredHeight + txtQTY.measuredHeight +
                        MPUtility.kDefaultMediumPadding() +
                        (MPUtility.kDefaultInternalSmallPadding() * 5))
        }
        return height
    }

    private fun hideViews() {
        txtALU.hide()
        txtQTY.hide()
        txtReorderPoint.hide()
        txtSKU.hide()
        txtUPC.hide()
        txtVendor.hide()
    }

    private fun showViews() {
        txtALU.show()
        txtQTY.show()
        txtReorderPoint.show()
        txtSKU.show()
        txtUPC.show()
        txtVendor.show()
    }

    /**
     * Only the displayed text is cleared here; the vendor ID and name in currentObject stay until
     * removeCurrentObject replaces the model.
     */
    fun emptyAllTextField() {
        val fields = arrayListOf(txtVendor, txtUPC, txtSKU, txtALU, txtQTY, txtReorderPoint)
        fields.forEach {
            it.text = ""
        }
    }

    fun removeCurrentObject() {
        currentObject = MPAddItemTrackInventViewDM()
    }

    /**
     * clear() disposes the field subscriptions. They are created only in init, so after this the
     * fields no longer update currentObject.
     */
    override fun onDetachedFromWindow() {
        disposableHandler.clear()
        super.onDetachedFromWindow()
    }

    /**
     * A plain mutable holder filled by this view; arySN is never set here.
     */
    class MPAddItemTrackInventViewDM {
        var vendorID = ""
        var vendorName = ""
        var upc = ""
        var sku = ""
        var alu = ""
        var qty = 0.0
        var reporderPoint = 0
        var arySN : ArrayList<String>? = null
    }

    /**
     * Implemented by the owner: the first call reports header taps, the second hands over the
     * vendor field so a picker can fill it.
     */
    interface MPAddItemTrackInventViewDelegate {
        fun clickDelegateTrackInventory()
        fun clickToVendorGesture(textVw: MPIconTextField)
    }
}
