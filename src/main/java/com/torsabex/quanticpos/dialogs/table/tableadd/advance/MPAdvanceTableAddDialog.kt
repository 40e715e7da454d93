/*
 * Shows a table add or edit form in a transparent full-screen dialog, centred in the frame, and
 * passes its create, update and delete results on to the caller's TableListener after closing.
 * onCreate builds the frame and sizes the form. It then gives the form the service area, the table
 * being moved and the table list, and prefills the fields when an existing table is being edited.
 * Each exit path hides the keyboard before dismissing. A keyboard listener resizes the form's
 * scroll view, and every touch resets the shared inactivity counter.
 */
package com.torsabex.quanticpos.dialogs.table.tableadd.advance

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
import com.torsabex.quanticpos.utils.keyboardvisiblity.KeyboardVisibilityEventListener
import com.torsabex.quanticpos.views.table.MPTableCellView
import com.torsabex.quanticpos.views.table.MPTableEditView
import com.torsabex.quanticpos.views.table.TableListener
import java.util.Calendar
import kotlin.math.roundToInt

class MPAdvanceTableAddDialog(private val ctx: Context, private val tableShape: MPTableEditView.MPTableShapeDM, private val aryTables: ArrayList<CBTableLayout>, private val currServiceArea: CBServiceArea?, private val currMovingTable: MPTableCellView?, private val listener: TableListener):
    MPBaseDialog(ctx), TableListener,
    MPCommonDialogTopBar.MPCommonTopBarDialogListener {

    private lateinit var mainLayout: FrameLayout
    private lateinit var contentView: MPAdvanceTableAddDialogView
    /**
     * Set on ACTION_DOWN while a view has focus, and read on ACTION_UP to measure how long the
     * press lasted.
     */
    private var startClickTime: Long = 0
    /**
     * Threshold in milliseconds: an UP that comes less than 100 ms after its DOWN counts as a
     * quick tap.
     */
    private val MaxClickDuration = 100

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(this.context)

        // This dialog is passed as both the TableListener and the top bar listener, so the form's
        // results arrive here before reaching the outer listener.
        contentView = MPAdvanceTableAddDialogView(ctx, tableShape, this, this)
        mainLayout.setBackgroundColor(Color.TRANSPARENT)

        setContentView(mainLayout)
        mainLayout.addView(contentView)

        setFrameOfView()

        contentView.currentServiceArea = currServiceArea
        contentView.currentMovingItem = currMovingTable
        contentView.aryTables = aryTables
        // A prefill happens only when there is a moving table that has a current item; otherwise
        // the form opens blank for a new table.
        if (currMovingTable!=null && currMovingTable.currentItem!=null){
            contentView.prefilledValuesForEditTable(currMovingTable.currentItem!!)
        }

        // A tap that lands on the frame rather than on the form closes the dialog without saving.
        mainLayout.setOnClickListener {
            MPUtility.hideKeyboard(it)
            dismiss()
        }
        observeKeyboard()
    }

    private fun setFrameOfView(){
        val width = mainLayout.measuredWidth * MPUtility.kDefaultWidthRatioForDialog()
        val height = mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()
        // Each side is the frame's measured size times a ratio and is rounded; for example, a
        // width of 1000 with a ratio of 0.8 gives 800.
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, MPUtility.kDefaultExtraSmallPadding(), width.roundToInt(), height.roundToInt())

        val gravityTop: FrameLayout.LayoutParams = contentView.layoutParams as FrameLayout.LayoutParams
        // This changes the params object the view already holds, so the form is centred without
        // reassigning layoutParams.
        gravityTop.gravity = Gravity.CENTER
        contentView.setFrameOfActivityView()
    }

    override fun onCloseDialog() {
        MPUtility.hideKeyboard(contentView)
        dismiss()
    }

    override fun onSaveClicked() {
        MPUtility.hideKeyboard(contentView)
        // Saving only asks the form to validate; the dialog stays open until the form calls one of
        // the relay methods below.
        contentView.validateContentsForTable()
    }

    override fun clickToTableUpdateButton(
        layout: CBTableLayout
    ) {
        MPUtility.hideKeyboard(contentView)
        // Each relay closes the dialog first and then forwards the same argument to the outer
        // listener.
        dismiss()
        listener.clickToTableUpdateButton(layout)
    }

    override fun clickToTableCreateButton(
        layout: CBTableLayout
    ) {
        MPUtility.hideKeyboard(contentView)
        dismiss()
        listener.clickToTableCreateButton(layout)
    }

    override fun clickToTableDeleteButton(currentMovingItem: MPTableCellView?) {
        MPUtility.hideKeyboard(contentView)
        dismiss()
        listener.clickToTableDeleteButton(currentMovingItem)
    }

    private fun observeKeyboard(){
        // The dialog height is taken once, when the observer is registered, and reused for every
        // keyboard close.
        val dialogHeight = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        // ctx must be an MPBaseScreen, or this cast throws.
        KeyboardVisibilityEvent.setEventListener((ctx as MPBaseScreen), KeyboardVisibilityEventListener { isOpen ->

            val layoutParams = contentView.scrollView.getLayoutParams()
            if (isOpen) {
                // While the keyboard is open, the scroll view height follows the keypad-derived
                // height.
                layoutParams.height = MPUtility.getKeyPadHeight(contentView)
                contentView.scrollView.layoutParams = layoutParams

            } else {
                // On close, the scroll view goes back to the dialog height minus the top bar, and
                // the frame takes focus away from the field.
                layoutParams.height =  dialogHeight - MPUtility.getScreenTopBarHeight()
                contentView.scrollView.layoutParams = layoutParams
                mainLayout.requestFocus()
            }
        })
    }
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {

        // Tap timing is tracked only while some view in the dialog has focus.
        if (currentFocus!=null) {
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> startClickTime = Calendar.getInstance().timeInMillis
            }

            when (ev.action) {
                MotionEvent.ACTION_UP -> {
                    val clickDuration = Calendar.getInstance().timeInMillis - startClickTime
                    // For example, a DOWN at 1000 ms and an UP at 1080 ms give 80, which hides the
                    // keyboard; a 150 ms press leaves it shown.
                    if (clickDuration < MaxClickDuration) {
                        //click event has occurred
                        val inputMethodManager = ctx.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                        inputMethodManager.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
                        mainLayout.requestFocus()
                    }
                }
            }
        }

        // Every touch resets the shared counter, whether or not a view has focus, before normal
        // dispatch.
        Constants.screenInactivity = 0
        return super.dispatchTouchEvent(ev)
    }


}
