/*
 * Shows a centered dialog around MPTableAddDialogView for creating, editing or deleting a table
 * layout in a service area. onCreate builds and sizes the frame, then gives the view the service
 * area, the table being moved and the existing tables, and prefills the form when that table has
 * an item. The dialog listens for both the view's table buttons and its top bar. Each table action
 * hides the keyboard, dismisses the dialog and forwards the layout to the outer listener. A
 * keyboard observer resizes the scroll view, and touch dispatch hides the keyboard on quick taps.
 */
package com.torsabex.quanticpos.dialogs.table.tableadd

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.MotionEvent
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.base.MPBaseScreen
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.helpers.Constants
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.cbmodels.CBServiceArea
import com.torsabex.quanticpos.model.cbmodels.CBTableLayout
import com.torsabex.quanticpos.utils.keyboardvisiblity.KeyboardVisibilityEvent
import com.torsabex.quanticpos.views.table.MPTableCellView
import com.torsabex.quanticpos.views.table.MPTableEditView
import com.torsabex.quanticpos.views.table.TableListener
import java.util.Calendar
import kotlin.math.roundToInt

class MPTableAddDialog
    (
        private val ctx: Context,
        private val tableShape: MPTableEditView.MPTableShapeDM,
        private val aryTables: ArrayList<CBTableLayout>,
        private val currServiceArea: CBServiceArea?,
        private val currMovingTable: MPTableCellView?,
        private val listener: TableListener

    ) : MPBaseDialog(ctx), TableListener, MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    private lateinit var mainLayout: FrameLayout
    private lateinit var contentView: MPTableAddDialogView
    // Set on ACTION_DOWN and compared on ACTION_UP to measure how long a tap lasted, in
    // milliseconds.
    private var startClickTime: Long = 0
    // Tap-length limit in milliseconds: a press at 1000 released at 1080 lasts 80, which is under
    // 100, so it closes the keyboard.
    private val MaxClickDuration = 100




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        contentView = MPTableAddDialogView(ctx, tableShape, this, this)
        mainLayout.setBackgroundColor(Color.TRANSPARENT)
        setContentView(mainLayout)
        mainLayout.addView(contentView)
        setFrameOfView()

        // These are assigned after sizing and before prefilling, so the prefill step can already
        // use the area, the moving table and the table list.
        contentView.currentServiceArea = currServiceArea
        contentView.currentMovingItem = currMovingTable
        contentView.aryTables = aryTables

        // With no moving table, or one without an item, the form stays empty.
        val currentItem = currMovingTable?.currentItem
        if(currentItem != null)
        {
            contentView.prefilledValuesForEditTable(currentItem)

        }

        // A click on the surrounding frame hides the keyboard and dismisses the dialog without
        // saving.
        mainLayout.setOnClickListener {
            MPUtility.hideKeyboard(it)
            this.dismiss()
        }


        observeKeyboard()

    }

    private fun setFrameOfView() {
        val width = (mainLayout.measuredWidth * MPUtility.kDefaultWidthRatioForDialog()).roundToInt()
        val height = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).roundToInt()
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, MPUtility.kDefaultExtraSmallPadding(), width, height)
        (contentView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
        contentView.setFrameOfActivityView()
    }

    override fun onSaveClicked() {
        MPUtility.hideKeyboard(contentView)
        // The result does not come back here; the view reports it through the clickToTable
        // callbacks below.
        contentView.validateContentsForTable()
    }

    override fun onCloseDialog() {
        MPUtility.hideKeyboard(contentView)
        this.dismiss()
    }


    override fun clickToTableUpdateButton(layout: CBTableLayout) {
        MPUtility.hideKeyboard(contentView)
        // The dialog is dismissed before the outer listener is called, so that listener runs with
        // the dialog already closing.
        this@MPTableAddDialog.dismiss()
        listener.clickToTableUpdateButton(layout)
    }

    override fun clickToTableCreateButton(layout: CBTableLayout) {
        MPUtility.hideKeyboard(contentView)
        this@MPTableAddDialog.dismiss()
        listener.clickToTableCreateButton(layout)
    }

    override fun clickToTableDeleteButton(currentMovingItem: MPTableCellView?) {
        MPUtility.hideKeyboard(contentView)
        this@MPTableAddDialog.dismiss()
        listener.clickToTableDeleteButton(currentMovingItem)
    }


    private fun observeKeyboard() {
        // Computed once when the observer is registered, then reused on every keyboard-close
        // event.
        val mainLayoutHeight = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        // ctx must be an MPBaseScreen, or this cast throws.
        KeyboardVisibilityEvent.setEventListener(ctx as MPBaseScreen) { isOpen ->
            val params = contentView.scrollView.layoutParams
            if (isOpen) {
                // While the keyboard is open, the scroll view shrinks to the keypad-based height
                // so the fields stay reachable.
                params.height = MPUtility.getKeyPadHeight(contentView)
                contentView.scrollView.layoutParams = params
            } else {
                // When the keyboard closes, the height goes back to the dialog height minus the
                // top bar, and focus moves to the frame.
                params.height = mainLayoutHeight - MPUtility.getScreenTopBarHeight()
                contentView.scrollView.layoutParams = params
                mainLayout.requestFocus()
            }
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Keyboard handling applies only while some view in the dialog has focus.
        if (this@MPTableAddDialog.currentFocus != null) {

            if (ev.action == MotionEvent.ACTION_DOWN) {
                startClickTime = Calendar.getInstance().timeInMillis
            }
            if (ev.action == MotionEvent.ACTION_UP) {

                val clickDuration = Calendar.getInstance().timeInMillis - startClickTime
                // Longer presses, such as drags or long presses, leave the keyboard open.
                if (clickDuration < MaxClickDuration) {
                    val imm = ctx.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(this@MPTableAddDialog.currentFocus!!.windowToken, 0)
                    mainLayout.requestFocus()

                }

            }
        }
        // Every touch resets the inactivity counter, whether or not anything has focus.
        Constants.setScreenInactivity(0)
        // The event is still passed on, so child views receive the touch.
        return super.dispatchTouchEvent(ev)
    }

}
