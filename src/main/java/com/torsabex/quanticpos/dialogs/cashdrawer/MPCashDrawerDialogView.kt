/*
 * Builds a card-style dialog that asks for a cash drawer name and passes the typed name to a
 * caller-supplied callback. The constructor creates the top bar, a description label, a
 * single-line name field and an Add button, styles them and wires the button's check. Nothing is
 * positioned automatically: the owner must first give this card layoutParams with a concrete width
 * and height, then call setFrameOfActivityView, which stacks the children from the top using a
 * running vertical offset.
 */
package com.torsabex.quanticpos.dialogs.cashdrawer

import android.content.Context
import android.content.res.ColorStateList
import android.text.InputType
import androidx.cardview.widget.CardView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.utils.MPTheme

/**
 * listener receives the drawer name whenever Add is pressed with a non-empty field;
 * dialogTopBarListener is handed unchanged to the top bar.
 */
class MPCashDrawerDialogView(private val ctx:Context, private val listener:(String)->Unit, private val dialogTopBarListener:MPCommonDialogTopBar.MPCommonTopBarDialogListener):CardView(ctx) {

    // ==========================================================
    // Layout Properties
    // ==========================================================
    private val txtDrawerName = MPIconTextField(ctx)

    private val contentViewMain = MPBaseView(ctx)
    /**
     * These lateinit views are assigned inside initializeAllView, which runs from init, so they
     * exist before any other method reads them.
     */
    private lateinit var vwTopBar : MPCommonDialogTopBar
    private lateinit var tvDesc : MaterialTextView

    private lateinit var btnAddCashDrawer : MaterialButton

    // ======================================================================
    // Init
    // ======================================================================
    init {
        initializeAllView()
    }

    // Initialization Code
    private fun initializeAllView() {


        vwTopBar = MPCommonDialogTopBar(ctx,dialogTopBarListener)
        contentViewMain.addView(vwTopBar)

        btnAddCashDrawer = MaterialButton(ctx)
        tvDesc = MaterialTextView(ctx)
        contentViewMain.addView(tvDesc)

        txtDrawerName.setPlaceholderText(localizedString(R.string.cash_drawer_name))
        txtDrawerName.setTextInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
        txtDrawerName.editText.maxLines = 1
        setCustomTextSize(txtDrawerName.editText,R.dimen._7ssp)


        contentViewMain.addView(txtDrawerName)


        contentViewMain.addView(btnAddCashDrawer)

        addView(contentViewMain)
        // Styling runs only after the top bar, label and button have all been created, because
        // designActivityView reads every one of them and would throw on an unassigned lateinit.
        designActivityView()

        // Initialize element actions
        btnAddCashDrawer.setOnClickListener {

            // Only an empty string is rejected; a name made only of spaces is not empty and
            // reaches the listener.
            if (txtDrawerName.text.isEmpty())
            {
                QMessage.showToast(localizedString(R.string.please_enter_cash_drawer_name))
                return@setOnClickListener
            }
            // The view does not close or disable itself here, so each further valid press calls
            // the listener again.
            listener(txtDrawerName.text)
        }

        // Customizing View
        setCardBackgroundColor(MPTheme.whiteColor)
        radius = MPUtility.dialogCornerRadius
        preventCornerOverlap = false;
        useCompatPadding = true;

    }

    // Font Designing and font size change code
    private fun designActivityView() {

        vwTopBar.setTitleForHeader(localizedString(R.string.add_cash_drawer))

        // If there is no terminal object or it has no display name, the safe calls yield null and
        // the label shows no text.
        tvDesc.text = MPTerminalManager.getTerminalObject()?.displayName?.formatName()
        tvDesc.typeface = MPTheme.mediumFont
        tvDesc.setTextColor(MPTheme.darkGrayColor)
        setCustomTextSize(tvDesc,R.dimen._7ssp)
        tvDesc.setPadding(MPUtility.kDefaultMediumPadding(),0,MPUtility.kDefaultMediumPadding(),0)

        setCustomTextSize(btnAddCashDrawer,R.dimen._8ssp)
        btnAddCashDrawer.setTextColor(MPTheme.whiteColor)
        btnAddCashDrawer.typeface = MPTheme.mediumFont
        btnAddCashDrawer.text = localizedString(R.string.add)
        btnAddCashDrawer.isAllCaps = false
        btnAddCashDrawer.insetBottom = 0
        btnAddCashDrawer.insetTop = 0
        btnAddCashDrawer.backgroundTintList = ColorStateList.valueOf(MPTheme.redColor)
        btnAddCashDrawer.setPadding(MPUtility.kDefaultInternalMediumPadding(), MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultInternalMediumPadding(), MPUtility.kDefaultInternalSmallPadding())
    }

    // Frame Setting Code
    fun setFrameOfActivityView() {

        // Make calculation for whole view
        val newContentWidth = layoutParams.width
        // layoutParams must already be set by the owner; its width and height drive every child
        // position below.
        val newContentHeight = layoutParams.height

        // Main Views
        contentViewMain.layoutParams = MPUtility.getFrameLayoutParam(0,0,newContentWidth,newContentHeight)
        var nextViewTopY = 0

        // measure(0,0) passes an unspecified size spec, so each child reports its natural size
        // before it is placed.
        vwTopBar.measure(0,0)
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0,0,newContentWidth,vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()
        // nextViewTopY is the running top edge; each block adds its own height plus a gap so the
        // next child starts below it.
        nextViewTopY += vwTopBar.requiredHeight + MPUtility.kDefaultMediumPadding()

        // Description Label
        tvDesc.measure(0,0)
        tvDesc.invalidate()
        // The label keeps its measured width at x 0, and the side padding set during styling keeps
        // the text off the card edge.
        tvDesc.layoutParams = MPUtility.getConstraintLayoutParam(0,nextViewTopY,tvDesc.measuredWidth,tvDesc.measuredHeight)
        nextViewTopY += tvDesc.measuredHeight + MPUtility.kDefaultInternalSmallPadding()

        // Cash Drawer Name Material Edit Text
        txtDrawerName.measure(0,0)
        // The field takes 65% of the content width, truncated by toInt; for a 400 px wide card
        // that is 260 px.
        val editTextWidth = (newContentWidth*0.65).toInt()
        txtDrawerName.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.centerOrigin(newContentWidth,editTextWidth),nextViewTopY,editTextWidth,txtDrawerName.measuredHeight)
        txtDrawerName.setFrameOfView()
        nextViewTopY += txtDrawerName.measuredHeight + MPUtility.kDefaultMediumPadding()

        // Add Cash Drawer Button
        btnAddCashDrawer.measure(0,0)
        // The button keeps its natural width and height and is the last child, directly under the
        // name field.
        btnAddCashDrawer.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.centerOrigin(newContentWidth,btnAddCashDrawer.measuredWidth),nextViewTopY,btnAddCashDrawer.measuredWidth,btnAddCashDrawer.measuredHeight)
        nextViewTopY += btnAddCashDrawer.measuredHeight + MPUtility.kDefaultMediumPadding()
    }
}
