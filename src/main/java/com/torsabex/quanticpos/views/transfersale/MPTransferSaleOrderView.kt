/*
 * Shows a white card holding a title and a reference-number text field, and notifies a delegate
 * once typing in the field pauses. Text changes flow through RxBinding: the value present at
 * subscription is skipped, bursts are debounced by 300 ms, and each result is delivered on the
 * main thread to the delegate read from a weak reference. setLayoutParamsForViews must be called
 * only after the card's own layoutParams are set, because it reads their width and height to place
 * both children. The subscription is disposed when the card leaves the window.
 */
package com.torsabex.quanticpos.views.transfersale

import android.content.Context
import android.graphics.Color
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.google.android.material.textview.MaterialTextView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.utils.MPTheme

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

class MPTransferSaleOrderView(private val ctx: Context,
                              private val listener: MPTransferSaleOrderViewDelegate): CardView(ctx) {

    private val lblTitle = MaterialTextView(ctx)
    private val txtSelectView = MPIconTextField(ctx)
    private val contentView = MPBaseView(ctx)
    private var disposable: Disposable? = null
    /**
     * The subscription reads the delegate through this reference and does nothing if get() returns
     * null.
     */
    private val listenerRef: WeakReference<MPTransferSaleOrderViewDelegate?> =
        WeakReference(listener)

    init {
        designViews()
    }

    private fun designViews() {
        lblTitle.text = localizedString(R.string.enter_ref_number)
        lblTitle.setTextColor(MPTheme.darkColor)
        lblTitle.typeface = MPTheme.regularFont
        lblTitle.setCustomTextSize(R.dimen._9ssp)
        contentView.addView(lblTitle)

        txtSelectView.text = ""
        txtSelectView.placeholderText = (localizedString(R.string.enter_ref_number))
        txtSelectView.tag = 1
        txtSelectView.setBackgroundColor(Color.TRANSPARENT)
        // Because of the debounce, typing "AB" quickly produces one callback 300 ms after the B.
        // The callback ignores the mapped string and passes the field itself to the delegate.
        disposable = RxTextView.textChangeEvents(txtSelectView.editText as TextView)
            .skipInitialValue()
            .debounce(300, TimeUnit.MILLISECONDS)
            .map { data-> data.text().toString() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).
            subscribe { listenerRef.get()?.clickToEnterRefNumber(txtSelectView) }

        contentView.addView(txtSelectView)
        this.addView(contentView)
        this.cardElevation = 4f
        this.radius = 2f
        this.setCardBackgroundColor(MPTheme.whiteColor)
    }

    fun setLayoutParamsForViews() {
        // Reads the card's own layout params, so they must be assigned before this method is
        // called.
        val totalWidth = this.layoutParams.width
        val totalHeight = this.layoutParams.height
        contentView.layoutParams = MPUtility.getFrameLayoutParam(
            0,
            0,
            totalWidth,
            totalHeight
        )

        // Stacks the children vertically: the title sits at the padding, and the field sits below
        // it by the title's height plus the padding. With a padding of 16 and a title 40 tall, the
        // field lands at y = 16 + 40 + 16 = 72.
        var yPadding = MPUtility.kDefaultMediumPadding()
        lblTitle.measure(0, 0)
        lblTitle.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.kDefaultMediumPadding(),
            yPadding,
            lblTitle.measuredWidth,
            lblTitle.measuredHeight
        )
        yPadding += lblTitle.measuredHeight + MPUtility.kDefaultMediumPadding()

        txtSelectView.measure(0,0)
        // The field spans the card minus the padding on both sides; a 600-wide card gives 600 - 32
        // = 568.
        txtSelectView.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.kDefaultMediumPadding(),
            yPadding,
            totalWidth - (MPUtility.kDefaultMediumPadding() * 2),
            txtSelectView.measuredHeight
        )

        txtSelectView.setFrameOfView()
    }

    fun removeTextFromTextView() {
        txtSelectView.text = ""
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops delegate callbacks once the card is detached. The subscription is created only in
        // init.
        disposable?.dispose()
        disposable = null
    }

    interface MPTransferSaleOrderViewDelegate {
        fun clickToEnterRefNumber(textView: MPIconTextField)
    }
}
