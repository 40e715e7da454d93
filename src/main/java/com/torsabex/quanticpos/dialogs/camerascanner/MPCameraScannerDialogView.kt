/*
 * Lays out a rounded card with a ZXing camera preview above a full-width cancel button. It
 * forwards decoded text to `listener` and forwards cancel taps to `topBarListener.onCloseDialog`.
 * Its owner must assign `layoutParams` before calling `setFrameOfActivityView`, because that
 * method sizes the children from them and then starts the camera. `stopCamera` is the matching
 * call to release it.
 */
package com.torsabex.quanticpos.dialogs.camerascanner

import android.content.Context
import android.view.Gravity
import androidx.cardview.widget.CardView
import com.google.android.material.textview.MaterialTextView
import com.google.zxing.Result
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.utils.qrcodeapi.ZXingScannerView

class MPCameraScannerDialogView(
    private var ctx: Context,
    private val topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener,
    private val listener: (String) -> Unit,
) : CardView(ctx), ZXingScannerView.ResultHandler {

    private val cameraView = ZXingScannerView(ctx)
    private val contentView = MPBaseView(ctx)
    private lateinit var btnSave: MaterialTextView

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        btnSave = MaterialTextView(ctx)
        contentView.addView(btnSave)
        contentView.addView(cameraView)
        addView(contentView)
        setBackgroundColor(MPTheme.whiteColor)
        designActivityView()
        isFocusable = true
        isFocusableInTouchMode = true
    }

    private fun designActivityView() {
        // Registers this view so that decoded frames arrive in `handleResult`.
        cameraView.setResultHandler(this)
        btnSave.setCustomTextSize(R.dimen._8ssp)
        btnSave.setTextColor(MPTheme.whiteColor)
        btnSave.typeface = MPTheme.regularFont
        btnSave.text = resources.getString(R.string.cancel)
        btnSave.isAllCaps = false
        btnSave.gravity = Gravity.CENTER
        btnSave.setBackgroundColor(MPTheme.highlightColor)
        btnSave.setPadding(0, MPUtility.kDefaultMediumPadding(), 0, MPUtility.kDefaultMediumPadding())
        // Closing goes through the owning dialog, which also stops the camera.
        btnSave.setOnClickListener { topBarListener.onCloseDialog() }
        setCardBackgroundColor(MPTheme.whiteColor)
        radius = MPUtility.getDialogCornerRadius()
    }

    /**
     * Precondition: `layoutParams` must already be set. The camera fills the height left above the
     * button, and the button sits at the bottom.
     */
    fun setFrameOfActivityView() {
        val width = layoutParams.width
        val height = layoutParams.height
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, width, height)
        // Measuring with zero specs, which means unspecified, gives the button's natural height
        // for the split below. For example, a height of 600 and a button of 80 give the camera
        // 520, with the button starting at y = 520.
        btnSave.measure(0, 0)
        cameraView.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, width, height - btnSave.measuredHeight)
        btnSave.layoutParams = MPUtility.getConstraintLayoutParam(
            0,
            height - btnSave.measuredHeight,
            width,
            btnSave.measuredHeight
        )
        // Posted so that the camera starts only after the new layout params have been applied.
        post { cameraView.startCamera() }
    }

    override fun handleResult(rawResult: Result?) {
        // A null result becomes an empty string. The dialog's `onScannerResult` ignores blank
        // text.
        val result = rawResult?.text ?: ""
        listener(result)
    }

    fun stopCamera() {
        cameraView.stopCamera()
    }
}
