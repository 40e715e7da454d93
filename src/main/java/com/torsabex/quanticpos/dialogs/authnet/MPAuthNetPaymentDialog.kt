package com.torsabex.quanticpos.dialogs.authnet

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.MPPaymentRequestObject

/**
 * Dialog that shows the web payment page at webUrl for payRequest. The view's result goes to
 * handler, and a top-bar close goes to cancelCallback.
 */
class MPAuthNetPaymentDialog (private val ctx: Context, private val webUrl: String, private val payRequest: MPPaymentRequestObject, private val handler: (MPAuthNetPaymentDialogView.MPAuthNetManualCreditWebViewObjectDM?) -> Unit, private val cancelCallback: () -> Unit) : MPBaseDialog(ctx), MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    //on below line we are creating a variable for our content view and frame layout.
    private lateinit var mContentView: MPAuthNetPaymentDialogView
    lateinit var mainLayout: FrameLayout

    // on below line we are calling on create method and initializing our variables.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //on below line we are initializing our variables.
         mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(getContext())
        // The view's completion callback closes the dialog before passing its result, which may be
        // null, on to handler.
        mContentView = MPAuthNetPaymentDialogView(ctx, this, webUrl) {
            dismiss()
            handler(it)
        }
        //on below line we are letting the layout fit the system windows.
        mainLayout.setFitsSystemWindows(true)

        //on below line we are setting our content view to dialog.
        setContentView(mainLayout)

        mainLayout.addView(mContentView)
        //on below line we are calling a method to set frame
        setFrameOfView()

        // The request details are handed to the view only after it has been added and framed.
        mContentView.setRequestLogObject(payRequest, webUrl)
    }

    // on below line we are creating a method to set frame for our dialog view.
    private fun setFrameOfView() {
        //on below line we are passing width and height according to percentage.
        val viewWidth = (mainLayout.getMeasuredWidth() * MPUtility.kDefaultWidthRatioForDialog()).toInt()
        val viewHeight = (mainLayout.getMeasuredHeight() * MPUtility.kDefaultHeightRatioForDialog()).toInt()

        //on below line we are setting layout params
        mContentView.setLayoutParams(MPUtility.getFrameLayoutParam(0, 0 , viewWidth, viewHeight))
        //on below line we are setting gravity
        (mContentView.getLayoutParams() as FrameLayout.LayoutParams).gravity = Gravity.CENTER
        //on below line we are setting frame.
        mContentView.setFrameOfActivityView( )
    }

    /**
     * A top-bar close dismisses the dialog and reports through cancelCallback instead of handler.
     */
    override fun onCloseDialog() {
        dismiss()
        cancelCallback()
    }
}
