/*
 * Builds an employee-selection panel for a sale transfer: a title above a full-width text field.
 * init builds the views and starts a debounced text-change subscription that calls the delegate
 * after typing pauses for 300 ms. setLayoutParamsForViews places both children from the panel's
 * layoutParams width. The subscription in disposable is disposed on detach, or disposed and
 * restarted when the text is cleared.
 */
package com.torsabex.quanticpos.views.transfersale

import android.content.Context
import android.graphics.Color
import android.view.View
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

class MPTransferSaleEmpView(
    private val ctx: Context,
    private val listener: MPTransferSaleEmpViewDelegate
) :  MPBaseView(ctx) {
    // MARK:- CALLBACK MODEL
    interface MPTransferSaleEmpViewDelegate {

        /**
         * LISTEN THE CLICK
         * @param textView UI INSTANCE
         */
        fun clickToEnterEmpName(textView: MPIconTextField)
        fun clickToEnterEmpNameBegin(textView: MPIconTextField)
    }

    // Declaration
    private val lblTitle = MaterialTextView(ctx)
    private val txtSelectView =
        MPIconTextField(ctx)

    /**
     * The live text-change subscription. removeTextFromTextView disposes it before subscribing
     * again, so only one feeds the delegate.
     */
    private var disposable: Disposable? = null
    /**
     * The subscriber reads the delegate through this reference and skips the call whenever get()
     * returns null.
     */
    private val listenerRef = WeakReference(listener)

    init {
        designViews()
    }

    private fun designViews() {

        // lblTitle
        lblTitle.setText(localizedString(R.string.select_employee))
        lblTitle.setTextColor(MPTheme.darkColor)
        lblTitle.setTypeface(MPTheme.regularFont)
        lblTitle.setCustomTextSize(R.dimen._9ssp)
        addView(lblTitle)


        // txtSelectView
        txtSelectView.setPlaceholderText(localizedString(R.string.select_employee))
        txtSelectView.tag = 2
        txtSelectView.setBackgroundColor(Color.TRANSPARENT)
        addView(txtSelectView)

        initSearchTextView()

    }

    /**
     * SET THE FRAMES FOR THE VIEW
     */
    fun setLayoutParamsForViews() {
        // Must be an exact pixel width; the field's width is derived from it.
        val widthOfView = layoutParams.width
        // lbl Title

        lblTitle.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)

        // Despite its name, this is the title's y offset, not a height.
        val lblTitleHeight = MPUtility.kDefaultMediumPadding()

        lblTitle.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.kDefaultMediumPadding(),
            lblTitleHeight,
            lblTitle.measuredWidth,
            lblTitle.measuredHeight
        )

        // Set y
        var txtSelectViewHeight = lblTitleHeight + lblTitle.measuredHeight + MPUtility.kDefaultMediumPadding()

        txtSelectView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        txtSelectView.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.kDefaultMediumPadding(),
            txtSelectViewHeight,
            widthOfView - (MPUtility.kDefaultMediumPadding() * 2),
            txtSelectView.measuredHeight
        )
        txtSelectView.setFrameOfView()
    }


    /**
     * Listen for debounced text changes of the search field
     */
    fun initSearchTextView() {
        // skipInitialValue stops an immediate emission of the current text. debounce forwards only
        // the last change after 300 ms of quiet and by default emits on the computation scheduler,
        // hence observeOn main before the delegate touches UI.
        disposable = RxTextView.textChangeEvents(txtSelectView.getEditText())
            .skipInitialValue()
            .debounce(300, TimeUnit.MILLISECONDS)
            .map { it.text().toString() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // The delegate receives the field itself, not the mapped string, and reads the
                // text from it.
                listenerRef.get()?.clickToEnterEmpName(txtSelectView)
            }
    }

    /**
     * DISPOSE THE RECIEVER
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        disposable?.dispose()
        disposable = null
    }


    /**
     * CLEAR THE LISTNER OF TEXTSEARCH VIEW
     */
    fun removeTextChangeListner() {
        // Stops text-change callbacks; calling it when nothing is subscribed only sets null again.
        disposable?.dispose()
        disposable = null
    }

    /**
     * CLEAR THE TEXT AND ENABLE THE LISTNER AGAIN
     */
    fun removeTextFromTextView() {
        // Disposing first means setText("") reaches no subscriber, and the new subscription skips
        // its initial value, so clearing never notifies the delegate.
        removeTextChangeListner()
        txtSelectView.setText("")
        initSearchTextView()
    }


}
