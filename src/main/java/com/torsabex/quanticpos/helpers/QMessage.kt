/*
 * Shows messages to the user: snackbars on the current view, styled toasts, a single modal loader
 * dialog, and message or error dialogs handed to MPDialogManager. The loader lives in the shared
 * progressDialog field, which showLoader replaces, hideLoader clears and isShowing reads. Work
 * that touches views is moved to the main thread, either by posting to the main looper or through
 * the activity's runOnUiThread. For showError, the button actions are kept in two shared fields
 * that showError clears first, so addOkListener and addCancelListener must be called after it.
 */
package com.torsabex.quanticpos.helpers

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.databinding.LayoutLoaderBinding
import com.torsabex.quanticpos.dialogs.loader.MPLoaderView
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.utils.MPTheme
import es.dmoral.toasty.Toasty
import me.drakeet.support.toast.ToastCompat

object QMessage {
    /**
     * The one loader dialog. Each showLoader replaces it, and hideLoader dismisses it and sets it
     * back to null.
     */
    private var progressDialog: AlertDialog? = null
    private val loaderID = View.generateViewId()
    /**
     * Shows a long snackbar with its background set to color, on MPUtility.currentView.
     */
    fun showSnackBar(message: String, color: Int = MPTheme.darkColor) {
        val snackView =
            MPUtility.currentView
        if (snackView == null) {
            // No view yet: retry shortly, falling back to a plain toast
            Handler(Looper.getMainLooper()).postDelayed({
               // The view is read again after the 100 ms wait, because it may have been set in the
               // meantime.
               val uiSnackView = MPUtility.currentView
                if (uiSnackView != null) {
                    Snackbar.make(uiSnackView, message, Snackbar.LENGTH_LONG).also {
                        it.view.setBackgroundColor(color)
                        it.show()
                    }
                } else {
                    // Uses the global context, so this fallback needs no view or activity. It
                    // shows for a short time, while the snackbar shows for a long time.
                    Toast.makeText(MPGlobalCache.globalContext, message, Toast.LENGTH_SHORT).show()
                }
            }, 100)
        } else {
            val uiSnackView = snackView
            if (uiSnackView != null) {
                Snackbar.make(uiSnackView, message, Snackbar.LENGTH_LONG).also {
                    it.view.setBackgroundColor(color)
                    it.show()
                }
            }
        }
    }

    /**
     * A null message is shown as an empty toast. Building and showing the toast are posted to the
     * main looper, so this can be called from any thread.
     */
    fun showToast(message: String?) {
        val message = message ?: ""

        // The try covers only the post call. The lambda runs later on the main thread, outside
        // this catch.
        try {
            Handler(Looper.getMainLooper()).post {
                // Toasty.custom with no icon, the serviceAreaColor tint, white text and a short
                // duration.
                var appToast = Toasty.custom(
                    MPGlobalCache.globalContext, message, null, MPTheme.serviceAreaColor,
                    ContextCompat.getColor(MPGlobalCache.globalContext, R.color.white).toInt(), Toast.LENGTH_SHORT, false, true
                )
                if (appToast != null) {
                    // Placed at the bottom, raised 20 px by the y offset.
                    appToast?.setGravity(Gravity.BOTTOM, 0, 20)
                }
                if (appToast != null) {
                    appToast?.show()
                }
            }
        } catch (ex: Exception) {

        }
    }

    private fun showToastDelayed(message: String, appToast: Toast) {
        Handler(Looper.getMainLooper()).postDelayed({
            val toastCompat = ToastCompat.makeText(MPGlobalCache.globalContext, message, Toast.LENGTH_SHORT)
            toastCompat.setBadTokenListener { }
            toastCompat.show()
        }, 10) // 10ms delay
    }

    /**
     * Unlike showToast, this is not posted to the main looper, so it runs on the caller's thread.
     * Any exception while building or showing the toast is swallowed by the catch.
     */
    fun showLongToast(message: String) {

        try {
            var appToast = Toasty.custom(
                MPGlobalCache.globalContext, message, null, MPTheme.serviceAreaColor,
                ContextCompat.getColor(MPGlobalCache.globalContext, R.color.white).toInt(), Toast.LENGTH_LONG, false, true
            )
            if (appToast != null) {
                // Centred, with no offset.
                appToast?.setGravity(Gravity.CENTER, 0, 0)
            }
            if (appToast != null) {
                appToast?.show()
            }
        } catch (ex: Exception) {

        }
    }


    private fun showLongToastDelayed(message: String, appToast: Toast) {
        Handler(Looper.getMainLooper()).postDelayed({
            val toastCompat = ToastCompat.makeText(MPGlobalCache.globalContext, message, Toast.LENGTH_LONG)
            toastCompat.setBadTokenListener { }
            toastCompat.show()
        }, 100) // 100ms delay
    }

    /**
     * Displays a toast prefixed with "Debug Toast: " at the bottom of the screen.
     *
     * @param message The base message to be displayed in the toast.
     */
    private fun showDebugToastNow(message: String) {
        val appToast = Toasty.custom(
            MPGlobalCache.globalContext, "Debug Toast: $message", null, MPTheme.serviceAreaColor,
            ContextCompat.getColor(MPGlobalCache.globalContext, R.color.white).toInt(), Toast.LENGTH_SHORT, false, true
        )
        appToast?.setGravity(Gravity.BOTTOM, 0, 20)
        appToast?.show()
    }

    /**
     * Displays a toast prefixed with "Debug Toast: " after a short delay.
     *
     * @param message The message to be displayed in the toast.
     * @param appToast The original toast instance.
     */
    private fun showDebugToastDelayed(message: String, appToast: Toast) {
        Handler(Looper.getMainLooper()).postDelayed({
            val toastCompat = ToastCompat.makeText(MPGlobalCache.globalContext, "Debug Toast: $message", Toast.LENGTH_SHORT)
            toastCompat.setBadTokenListener { }
            toastCompat.show()
        }, 10) // 10ms delay
    }

    /**
     * hideLoader runs first so two loaders never stack. Nothing is shown if there is no top
     * activity. text, where a caller names it so, is the message.
     */
    fun showLoader(message: String = "Loading...", listener: MPLoaderView.LoaderListener? = null, text: String? = null) {
        hideLoader()
        val activity: Activity? = MPUtility.topActivity
        activity?.runOnUiThread {
            // Skips an activity that is finishing, so no dialog is attached to a window that is
            // going away.
            if (activity.isFinishing) return@runOnUiThread
            val context: Context = activity
            val builder = AlertDialog.Builder(context)
            val inflater = LayoutInflater.from(context)
            val customProgressDialog  = LayoutLoaderBinding.inflate(inflater, null, false)
            customProgressDialog.btnCancel.setTextColor(MPTheme.darkColor)
            customProgressDialog.tvMessage.text = text ?: message
            val inner = AnimationUtils.loadAnimation(context, R.anim.rotate_item_reverse)
            val outer = AnimationUtils.loadAnimation(context, R.anim.rotate_item)
            customProgressDialog.ivInnerLoader.startAnimation(inner)
            customProgressDialog.ivOuterLoader.startAnimation(outer)
            // Cancel is shown only when a listener is given. Because setCancelable(false) is set
            // below, a loader with no listener closes only through hideLoader or dismissLoader.
            customProgressDialog.btnCancel.visibility = if (listener != null) View.VISIBLE else View.GONE
            customProgressDialog.btnCancel.setOnClickListener {
                // progressDialog stays set after this dismiss. isShowing still returns false,
                // because it also checks the dialog's own isShowing.
                progressDialog?.dismiss()
                listener?.onCancel()
            }
            builder.setView(customProgressDialog.root)
            // hideLoader ran before this runnable was queued. An earlier showLoader runnable that
            // ran in between may have created a dialog, and this dismisses it before it is
            // replaced.
            progressDialog?.dismiss()
            progressDialog = builder.create()
            progressDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Back presses and outside touches do not close the loader.
            progressDialog?.setCancelable(false)
            progressDialog?.show()
        }
    }

    fun hideLoader() {
        // When called off the main thread, this reposts itself so that the dismiss and the field
        // write always happen on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post { hideLoader() }
            return
        }
        progressDialog?.dismiss()
        progressDialog = null
    }

    /**
     * Rebuilds the whole loader through showLoader with no listener. The Cancel button is hidden,
     * and any listener from the earlier loader is not carried over.
     */
    fun changeLoaderMessage(message: String) {
        showLoader(message)
    }

    /**
     * The width is computed first because the height is derived from it. The view is placed at 0,0
     * and centred only when its params turn out to be FrameLayout.LayoutParams.
     */
    fun setFrameForLoaderView(contentView: MPLoaderView) {
        val width = contentView.getRequiredWidth()
        val height = contentView.getRequiredHeight(width)
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, width, height)
        (contentView.layoutParams as? FrameLayout.LayoutParams)?.gravity = Gravity.CENTER
        contentView.setFrameOfActivityView()
    }

    /**
     * True only when a loader exists and is currently on screen.
     */
    fun isShowing(): Boolean {
        return progressDialog != null && progressDialog?.isShowing == true
    }

    /**
     * The title defaults to empty, and no listeners are passed.
     */
    fun showErrorMessagePrompt(message: String, title: String = "") {
        MPDialogManager.showSmallMessageDialog(title = title, message = message)
    }

    /** A message with a title, shown as the message dialog. */
    fun showAlert(message: String?, title: String = "") {
        MPDialogManager.showSmallMessageDialog(title = title, message = message ?: "")
    }

    /** What the OK / Cancel buttons of the last showError do (set right after it by addOkListener / addCancelListener). */
    private var okListener: (() -> Unit)? = null
    private var cancelListener: (() -> Unit)? = null

    /**
     * An error message with an OK button, titled buttonTitle when one is given, and a Cancel
     * button too unless isOneButton. addOkListener / addCancelListener, called right after, set
     * what the buttons do.
     */
    fun showError(message: String, buttonTitle: String? = null, isOneButton: Boolean = true) {
        // Clearing here means callbacks from a previous showError never fire for this dialog's
        // buttons.
        okListener = null
        cancelListener = null
        // The fields are read at click time, not now, so listeners added after showError returns
        // still take effect.
        val listeners = object : com.torsabex.quanticpos.callbacks.CommonListeners {
            override fun onPositive() { okListener?.invoke() }
            override fun onNegative() { cancelListener?.invoke() }
        }
        // Falls back to the R.string.ok text when no buttonTitle is given.
        val okTitle = buttonTitle ?: localizedString(R.string.ok)
        if (isOneButton) {
            MPDialogManager.showSmallMessageDialog(positiveTxt = okTitle, message = message, listeners = listeners)
        } else {
            // The two-button form uses a confirmation dialog with a localized Cancel label and an
            // empty title.
            MPDialogManager.showSmallConfirmationDialog(positiveTxt = okTitle, negativeTxt = localizedString(R.string.cancel),
                message = message, title = "", listeners = listeners)
        }
    }

    /**
     * Replaces any earlier OK action. The next showError clears it, so it applies only to the most
     * recent error dialog.
     */
    fun addOkListener(listener: () -> Unit) {
        okListener = listener
    }

    fun addCancelListener(listener: () -> Unit) {
        cancelListener = listener
    }

    /**
     * Same as hideLoader, including the hop to the main thread.
     */
    fun dismissLoader() = hideLoader()

    /**
     * Debug toast hook; currently shows nothing.
     *
     * @param message The base message to be displayed in the toast.
     */
    fun showDebugToast(message: String) {

    }
}
