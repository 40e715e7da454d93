/*
 * Shows a report in a sized dialog, either as a prepared bitmap or as HTML, and can send that
 * report to the printer. onCreate sizes the window, wraps an MPWebViewReportDialogView in a common
 * background frame and loads the content into it. Printing prefers the logo bitmap, then the plain
 * bitmap, and otherwise wraps the HTML in a new MPImageObject. Closing tears down the view,
 * dismisses the dialog and then runs the optional callback.
 */
package com.torsabex.quanticpos.dialogs.webviewreport

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseFullDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.getPhoneHeight
import com.torsabex.quanticpos.helpers.getPhoneWidth
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPPrinterManager
import com.torsabex.quanticpos.model.MPImageObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MPWebViewReportDialog(
    val ctx: Context,
    private val htmlString: String,
    private val reportBitmap: MPImageObject?,
    private val reportBitmapWithLogo: MPImageObject?,
    private val title: String,
    private val callback: (()->Unit)?,
    private val showPrintButton: Boolean=true,
    private val sizeFractionWidth: Float = 1f, private val sizeFractionHeight: Float = 1f
) : MPBaseFullDialog(ctx), MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    private lateinit var contentView: MPWebViewReportDialogView
    private lateinit var mainLayout: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The window takes a fraction of the phone size; for example, a width of 1080 with
        // sizeFractionWidth 0.5 gives 540.
        window?.setLayout((getPhoneWidth() * sizeFractionWidth).toInt(), (getPhoneHeight() * sizeFractionHeight).toInt())
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        contentView = MPWebViewReportDialogView(ctx, this, { printReport()}, showPrintButton)
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        // This must run after addView because it replaces contentView's layoutParams. It subtracts
        // a small padding from the window size and centers the view inside the frame.
        setFrameOfView(sizeFractionWidth, sizeFractionHeight)
        // A non-null bitmap takes precedence, so htmlString is ignored whenever reportBitmap is
        // present.
        if(reportBitmap != null) {
            contentView.refreshWebBitmap(reportBitmap, title)
        }else {
            contentView.refreshWebData(htmlString, title)
        }
    }

    private fun setFrameOfView(sizeFractionWidth: Float, sizeFractionHeight: Float) {
        val w = (getPhoneWidth() * sizeFractionWidth).toInt() - MPUtility.kDefaultInternalSmallPadding()
        val h = (getPhoneHeight() * sizeFractionHeight).toInt() - MPUtility.kDefaultInternalSmallPadding()
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, w, h)
        val layParams = contentView.layoutParams as FrameLayout.LayoutParams
        layParams.gravity = Gravity.CENTER
        contentView.setFrameOfActivityView()
    }

    private fun printReport() {
        // The logo version is printed when it exists, even though the plain bitmap is the one
        // displayed.
        val bmp = reportBitmapWithLogo ?: reportBitmap
        if(bmp != null) {
            bmp.loaderMessage = "" + localizedString(R.string.printing_report) + "..."
            MPPrinterManager.doCodeToFinalPrintReceipt(
                bmp, ctx,
                loaderMessage = localizedString(R.string.printing_report) + "...")
        }else if(htmlString.isNotEmpty()) {
            // The loader is shown on the main thread, the image object is built off it, and the
            // loader is hidden before the print call, which gets its own loader message.
            CoroutineScope(Dispatchers.IO).launch {
                withContext(Dispatchers.Main) {
                    QMessage.showLoader("" + localizedString(R.string.printing_report) + "...")
                }
                val mpImageObject = MPImageObject()
                mpImageObject.htmlStr = htmlString
                mpImageObject.loaderMessage = "" + localizedString(R.string.printing_report) + "..."
                withContext(Dispatchers.Main) {
                    QMessage.hideLoader()
                    MPPrinterManager.doCodeToFinalPrintReceipt(
                        mpImageObject, ctx,
                        loaderMessage = localizedString(R.string.printing_report) + "..."
                    )
                }
            }
        }
    }

    /**
     * The top bar's save action acts as the print action.
     */
    override fun onSaveClicked() {
        printReport()
    }

    override fun onRightIconClicked() {
    }

    override fun onCloseDialog() {
        contentView.onDestroyCalled()
        dismiss()
        // The callback runs only after dismissal and is skipped when it is null.
        callback?.invoke()
    }

}
