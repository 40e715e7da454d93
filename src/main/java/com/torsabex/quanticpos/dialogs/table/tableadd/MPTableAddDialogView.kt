/*
 * Builds and runs a card dialog that creates a new table layout or edits an existing one for a
 * service area. Its form has a name field, four mutually exclusive size presets, width and height
 * fields tied by a proportional toggle, three state colours picked through a colour dialog, and a
 * delete control. The host constructs it, sets its layout params and calls setFrameOfActivityView.
 * For editing, the host also fills aryTables and currentMovingItem and calls
 * prefilledValuesForEditTable. validateContentsForTable checks the form and hands the result to
 * addTableValue, which reports a create or update through listener. tableShape, the ratios and
 * checkProportional decide how the two dimensions derive from each other.
 */
package com.torsabex.quanticpos.dialogs.table.tableadd

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.Editable
import android.text.InputType
import android.view.View
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.MPCheckMarkView
import com.torsabex.quanticpos.commonui.MPCheckMarkViewListner
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.helpers.MPTableShape
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.phoneWidth
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.toUpper
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPTableManager
import com.torsabex.quanticpos.model.cbmodels.CBServiceArea
import com.torsabex.quanticpos.model.cbmodels.CBTableLayout
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.table.MPTableCellView
import com.torsabex.quanticpos.views.table.MPTableEditView
import com.torsabex.quanticpos.views.table.TableListener
import java.util.Locale

/**
 * tableShape selects the preset labels, the preset numbers and the proportional formula. listener
 * receives the create, update and delete results. listenersTopBar is passed unchanged to the top
 * bar.
 */
class MPTableAddDialogView(ctx: Context,private var tableShape : MPTableEditView.MPTableShapeDM,private val listener : TableListener, private val listenersTopBar : MPCommonDialogTopBar.MPCommonTopBarDialogListener) : CardView(ctx), TableListener {

    private lateinit var vwTopBar          : MPCommonDialogTopBar
    private lateinit var contentView        : MPBaseView
    /**
     * This field shadows the constructor parameter and is assigned in init. The property
     * initialisers below still use the constructor parameter directly.
     */
    private var ctx                         : Context
    /**
     * When this is non-null, addTableValue treats the form as an edit. Its currentItem.layoutID
     * picks which entry in aryTables is updated. It is also the value handed to the delete
     * callback.
     */
    var currentMovingItem                   : MPTableCellView?               = null
    private var txtTableName                : MPIconTextField               = MPIconTextField(ctx)
    private var txtWidth                    : MPIconTextField               = MPIconTextField(ctx)
    private var txtHeight                   : MPIconTextField               = MPIconTextField(ctx)
    private var lblTblSize                  : MaterialTextView              = MaterialTextView(ctx)
    private var lblSelectColor              : MaterialTextView              = MaterialTextView(ctx)
    private var lblAvailCol                 : MaterialTextView              = MaterialTextView(ctx)
    private var lblOccpCol                  : MaterialTextView              = MaterialTextView(ctx)
    private var lblCheckCol                 : MaterialTextView              = MaterialTextView(ctx)
    private var btnDelete                   : MaterialTextView              = MaterialTextView(ctx)
    private var ivDelete                    : MaterialTextView              = MaterialTextView(ctx)
    /**
     * The width and height of this area are upper bounds in validateContentsForTable. A null area,
     * or a non-positive dimension, skips that bound.
     */
    var currentServiceArea                  : CBServiceArea?                = null
    lateinit var scrollView                  : ScrollView
    private var contentViewMain             : MPBaseView                    = MPBaseView(ctx)
    private var checkVwsmallSize            : MPCheckMarkView               = MPCheckMarkView(ctx)
    private var checkVwmediumSize           : MPCheckMarkView               = MPCheckMarkView(ctx)
    private var checkVwlargeSize            : MPCheckMarkView               = MPCheckMarkView(ctx)
    private var checkVwcustomSize           : MPCheckMarkView               = MPCheckMarkView(ctx)
    private var btnAvailCol                 : MaterialTextView              = MaterialTextView(ctx)
    private var btnOccpCol                  : MaterialTextView              = MaterialTextView(ctx)
    private var btnCheckCol                 : MaterialTextView              = MaterialTextView(ctx)
    private var btnYPosIcon                 : MaterialButton                = MaterialButton(ctx)
    private var vwAvail                     : MPBaseView                    = MPBaseView(ctx)
    private var vwOccp                      : MPBaseView                    = MPBaseView(ctx)
    private var vwCheck                     : MPBaseView                    = MPBaseView(ctx)
    private var imgOccpCol                  : AppCompatImageView            = AppCompatImageView(ctx)
    private var imgAvailCol                 : AppCompatImageView            = AppCompatImageView(ctx)
    private var imgCheckCol                 : AppCompatImageView            = AppCompatImageView(ctx)
    private var vwSepartorAvailCol          : MPBaseView                    = MPBaseView(ctx)
    private var vwSepartorOccpCol           : MPBaseView                    = MPBaseView(ctx)
    private var vwSepartorCheckCol          : MPBaseView                    = MPBaseView(ctx)
    /**
     * ratioRect is width divided by height for RECTANGLE, and ratioVertRect is height divided by
     * width for VERTICLERECTANGLE. Both start at 2.0, so a rectangle 100 wide is 50 high and a
     * vertical rectangle 200 high is 100 wide.
     */
    private var ratioRect                   = 2.0
    private var ratioPent                   = 2.0
    private var ratioVertRect               = 2.0
    /**
     * This flag is flipped by btnYPosIcon. While it is true, leaving either size field rewrites
     * the other field, and addTableValue re-derives one dimension before saving.
     */
    private var checkProportional           = true
    /**
     * These are the tables already in the area. They are used for name uniqueness and to find the
     * model to update. If the list is empty, delete shows a toast instead of asking for
     * confirmation.
     */
    var aryTables                           : java.util.ArrayList<CBTableLayout> = java.util.ArrayList()
    /**
     * A create fills this single instance and hands it to clickToTableCreateButton.
     */
    private var tblLayout                   = CBTableLayout()



    init
    {
        // ctx must be set before initializeAllView, because that method reads the field to build
        // the top bar, the containers and the scroll view.
        this.ctx = ctx

        initializeAllView()
    }

    /**
     * Builds the view tree: the card holds contentViewMain, which holds the top bar and a scroll
     * view wrapping contentView with all form controls. Each colour box (vwAvail, vwOccp, vwCheck)
     * groups a separator, a swatch and a hex label. No positions are set here;
     * setFrameOfActivityView does that later.
     */
    private fun initializeAllView() {

        //   topbar
        vwTopBar = MPCommonDialogTopBar(ctx, listenersTopBar)
        contentViewMain.addView(vwTopBar)

        //   activity contents
        contentView = MPBaseView(ctx)
        scrollView = ScrollView(ctx)


        contentView.addView(txtTableName)
        contentView.addView(txtWidth)
        contentView.addView(txtHeight)
        contentView.addView(lblTblSize)
        contentView.addView(lblSelectColor)
        contentView.addView(lblAvailCol)
        contentView.addView(lblOccpCol)
        contentView.addView(lblCheckCol)

        contentView.addView(checkVwsmallSize)
        contentView.addView(checkVwmediumSize)
        contentView.addView(checkVwlargeSize)
        contentView.addView(checkVwcustomSize)
        contentView.addView(btnDelete)
        contentView.addView(ivDelete)
        vwAvail.addView(vwSepartorAvailCol)
        vwAvail.addView(imgAvailCol)
        vwAvail.addView(btnAvailCol)
        contentView.addView(vwAvail)
        vwOccp.addView(vwSepartorOccpCol)
        vwOccp.addView(imgOccpCol)
        vwOccp.addView(btnOccpCol)
        contentView.addView(vwOccp)
        vwCheck.addView(vwSepartorCheckCol)
        vwCheck.addView(imgCheckCol)
        vwCheck.addView(btnCheckCol)
        contentView.addView(vwCheck)
        contentView.addView(btnYPosIcon)
        scrollView.addView(contentView)
        contentViewMain.addView(scrollView)
        addView(contentViewMain)
        // Styling and listeners are applied only after every child is attached, so the listeners
        // can refer to the final views.
        designActivityView()


    }


    /**
     * Runs once, from init. The preset labels are therefore chosen from the tableShape given at
     * construction; prefilledValuesForEditTable relabels them when an edit changes the shape.
     */
    private fun designActivityView() {

        vwTopBar.setTitleForHeader(localizedString(R.string.add_a_table), localizedString(R.string.save))

        // The four checkmarks act as a radio group by hand: checking one unchecks the other three.
        // Unchecking the preset empties both fields, which makes validation report a missing
        // width.
        checkVwsmallSize.checkmarkLister = (object: MPCheckMarkViewListner {
            override fun clickToCheckMarkView(isCheck: Boolean) {
                if (isCheck) {
                    if (tableShape.shape == MPTableShape.RECTANGLE)
                    {
                        // Small rectangle: width is fixed at 100 and height is 100 / 2.0 = 50,
                        // written as "50.00".
                        val h = 100/ratioRect
                        txtWidth.setText("100.0")
                        txtHeight.setText(String.format(Locale.US, "%.2f", h))

                    }
                    else if (tableShape.shape == MPTableShape.VERTICLERECTANGLE)
                    {
                        // Small vertical rectangle: height is fixed at 200 and width is 200 / 2.0
                        // = 100, written as "100.00".
                        val h = 200/ratioVertRect
                        txtHeight.setText("200.0")
                        txtWidth.setText(String.format(Locale.US, "%.2f", h))

                    }
                    else {

                        // Any other shape gets a square preset.
                        txtWidth.setText("100.0")
                        txtHeight.setText("100.0")
                    }
                    checkVwmediumSize.setCheckmarkState(false)
                    checkVwlargeSize.setCheckmarkState(false)
                    checkVwcustomSize.setCheckmarkState(false)
                } else {
                    txtWidth.setText("")
                    txtHeight.setText("")
                }

            }
        })


        // Medium uses the same rules as small. A rectangle gets 150 by 75.00, a vertical rectangle
        // gets 300 high by 150.00 wide, and other shapes get 150 by 150.
        checkVwmediumSize.checkmarkLister = (object: MPCheckMarkViewListner {
            override fun clickToCheckMarkView(isCheck: Boolean) {

                if (isCheck)
                {   if (tableShape.shape == MPTableShape.RECTANGLE)
                {
                    val h = 150/ratioRect
                    txtWidth.setText("150.0")
                    txtHeight.setText(String.format(Locale.US, "%.2f", h))
                }
                else if (tableShape.shape == MPTableShape.VERTICLERECTANGLE)
                {
                    val h = 300/ratioVertRect
                    txtHeight.setText("300.0")
                    txtWidth.setText(String.format(Locale.US, "%.2f", h))
                }
                else {

                    txtWidth.setText("150.0")
                    txtHeight.setText("150.0")
                }

                    checkVwsmallSize.setCheckmarkState(false)
                    checkVwlargeSize.setCheckmarkState(false)
                    checkVwcustomSize.setCheckmarkState(false)
                }
                else
                {
                    txtWidth.setText("")
                    txtHeight.setText("")
                }

            }
        })

        // Large: a rectangle gets 250 by 125.00, a vertical rectangle gets 500 high by 250.00
        // wide, and other shapes get 250 by 250.
        checkVwlargeSize.checkmarkLister = (object: MPCheckMarkViewListner {
            override fun clickToCheckMarkView(isCheck: Boolean) {

                if (isCheck)
                {   if (tableShape.shape == MPTableShape.RECTANGLE)
                {
                    val h = 250/ratioRect
                    txtWidth.setText("250.0")
                    txtHeight.setText(String.format(Locale.US, "%.2f", h))
                }
                else if (tableShape.shape == MPTableShape.VERTICLERECTANGLE)
                {
                    val h = 500/ratioVertRect
                    txtHeight.setText("500.0")
                    txtWidth.setText(String.format(Locale.US, "%.2f", h))
                }
                else {

                    txtWidth.setText("250.0")
                    txtHeight.setText("250.0")
                }

                    checkVwsmallSize.setCheckmarkState(false)
                    checkVwmediumSize.setCheckmarkState(false)
                    checkVwcustomSize.setCheckmarkState(false)
                }
                else
                {
                    txtWidth.setText("")
                    txtHeight.setText("")
                }

            }
        })

        // Custom size unchecks the presets and clears both fields for the user to type values.
        // Unchecking it also clears them.
        checkVwcustomSize.checkmarkLister = (object: MPCheckMarkViewListner {
            override fun clickToCheckMarkView(isCheck: Boolean) {

                if (isCheck)
                {
                    checkVwsmallSize.setCheckmarkState(false)
                    checkVwmediumSize.setCheckmarkState(false)
                    checkVwlargeSize.setCheckmarkState(false)
                    txtWidth.setText("")
                    txtHeight.setText("")
                }
                else
                {
                    txtWidth.setText("")
                    txtHeight.setText("")
                }

            }
        })










        //   activity material edittext style
        txtTableName.setPlaceholderText(localizedString(R.string.table_number))
        txtTableName.getTextInputLayout().setErrorEnabled(true)
        txtTableName.getEditText().setMaxLines(1)
        // The name field takes free text. Uniqueness against aryTables is checked only when the
        // form is saved.
        txtTableName.setTextInputType(InputType.TYPE_CLASS_TEXT)
        txtTableName.hideFloatingLabel()


        txtWidth.setPlaceholderText(localizedString(R.string.width))
        txtWidth.getEditText().setMaxLines(1)
        txtWidth.setTextInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_VARIATION_NORMAL or InputType.TYPE_CLASS_NUMBER)
        // The width is recalculated when the field loses focus, not on each keystroke. The setText
        // calls inside afterTextChanged therefore do not trigger it again.
        txtWidth.getEditText().setOnFocusChangeListener { view, b -> if (!b) afterTextChanged(txtWidth.getEditText().getEditableText()) }
        txtWidth.hideFloatingLabel()


        txtHeight.setPlaceholderText(localizedString(R.string.height))
        txtHeight.getEditText().setMaxLines(1)
        txtHeight.setTextInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_VARIATION_NORMAL or InputType.TYPE_CLASS_NUMBER)
        txtHeight.hideFloatingLabel()
        // Same focus-loss hook for height. It lets afterTextChanged derive the width from the
        // height.
        txtHeight.getEditText().setOnFocusChangeListener { view, b -> if (!b) afterTextChanged(txtHeight.getEditText().getEditableText()) }


        //   activity small text
        lblTblSize.setCustomTextSize(R.dimen._9ssp)
        lblTblSize.setTypeface(MPTheme.regularFont)
        lblTblSize.setTextColor(MPTheme.darkColor)
        lblTblSize.setText(localizedString(R.string.select_table_size))


        //   activity small text
        lblSelectColor.setCustomTextSize(R.dimen._9ssp)
        lblSelectColor.setTypeface(MPTheme.regularFont)
        lblSelectColor.setTextColor(MPTheme.darkColor)
        lblSelectColor.setText(localizedString(R.string.select_colors))

        //   activity small text
        lblAvailCol.setCustomTextSize(R.dimen._8ssp)
        lblAvailCol.setTypeface(MPTheme.regularFont)
        lblAvailCol.setTextColor(MPTheme.darkColor)
        lblAvailCol.setText(localizedString(R.string.available))


        //   activity small text
        lblOccpCol.setCustomTextSize(R.dimen._8ssp)
        lblOccpCol.setTypeface(MPTheme.regularFont)
        lblOccpCol.setTextColor(MPTheme.darkColor)
        lblOccpCol.setText(localizedString(R.string.occupied))


        //   activity small text
        lblCheckCol.setCustomTextSize(R.dimen._8ssp)
        lblCheckCol.setTypeface(MPTheme.regularFont)
        lblCheckCol.setTextColor(MPTheme.darkColor)
        lblCheckCol.setText(localizedString(R.string.checkout))


        //   delete button design
        btnDelete.setCustomTextSize(R.dimen._8ssp)
        btnDelete.setTypeface(MPTheme.regularFont)
        btnDelete.setTextColor(MPTheme.primaryColor)
        btnDelete.setText(toUpper(localizedString(R.string.delete_table)))
        btnDelete.hide()


        //   delete icon design
        ivDelete.setCustomTextSize(R.dimen._10ssp)
        ivDelete.setTypeface(MPTheme.fontIcon)
        ivDelete.setTextColor(MPTheme.primaryColor)
        ivDelete.setText(localizedString(R.string.icon_delete))
        ivDelete.hide()


        //   Y - position icon design
        btnYPosIcon.setCustomTextSize(R.dimen._10ssp)
        btnYPosIcon.setTypeface(MPTheme.fontIcon)
        btnYPosIcon.setTextColor(MPTheme.whiteColor)
        btnYPosIcon.setText(localizedString(R.string.icon_link))
        btnYPosIcon.setInsetBottom(0)
        btnYPosIcon.setInsetTop(0)
        btnYPosIcon.setBackgroundTintList(ColorStateList.valueOf(MPTheme.highlightColor))


        //   checkvw design
        checkVwsmallSize.setCheckmarkTextColor(MPTheme.darkGrayColor)
        checkVwsmallSize.setCheckBoxColor(MPTheme.primaryColor)
        checkVwmediumSize.setCheckmarkTextColor(MPTheme.darkGrayColor)
        checkVwmediumSize.setCheckBoxColor(MPTheme.primaryColor)
        checkVwlargeSize.setCheckmarkTextColor(MPTheme.darkGrayColor)
        checkVwlargeSize.setCheckBoxColor(MPTheme.primaryColor)
        checkVwcustomSize.setCheckmarkTextColor(MPTheme.darkGrayColor)
        checkVwcustomSize.setCheckBoxColor(MPTheme.primaryColor)
        checkVwcustomSize.setCheckmarkText(localizedString(R.string.custom_size))


        // The preset labels are picked with the same shape test that the checkmark listeners use,
        // so the text shown matches the numbers those listeners write.
        if (tableShape.shape == MPTableShape.RECTANGLE)
        {
            checkVwsmallSize.setCheckmarkText(localizedString(R.string.small_100_50))
            checkVwmediumSize.setCheckmarkText(localizedString(R.string.medium_150_75))
            checkVwlargeSize.setCheckmarkText(localizedString(R.string.large_250_125))
        }

        else if (tableShape.shape == MPTableShape.VERTICLERECTANGLE)
        {
            checkVwsmallSize.setCheckmarkText(localizedString(R.string.small_100_200))
            checkVwmediumSize.setCheckmarkText(localizedString(R.string.medium_150_300))
            checkVwlargeSize.setCheckmarkText(localizedString(R.string.large_250_500))
        }
        else
        {
            checkVwsmallSize.setCheckmarkText(localizedString(R.string.small_100_100))
            checkVwmediumSize.setCheckmarkText(localizedString(R.string.medium_150_150))
            checkVwlargeSize.setCheckmarkText(localizedString(R.string.large_250_50))
        }








        //   default available-occupied-checkout colur design
        btnAvailCol.setTypeface(MPTheme.regularFont)
        // The text of each colour label is the data source: addTableValue and updateTable save
        // btnAvailCol.text as colorFree. The build flavour selects which of two default strings is
        // shown.
        btnAvailCol.setText(if (MPUtility.isJustkbPOSFlavor) "676868" else "#C3C5C2")
        btnAvailCol.setTextColor(MPTheme.availableColor)
        btnAvailCol.setCustomTextSize(R.dimen._8ssp)

        btnOccpCol.setTypeface(MPTheme.regularFont)
        btnOccpCol.setText(if (MPUtility.isJustkbPOSFlavor) "104864" else "#e74c3c")
        btnOccpCol.setTextColor(MPTheme.occupiedColor)
        btnOccpCol.setCustomTextSize(R.dimen._8ssp)



        btnCheckCol.setTypeface(MPTheme.regularFont)
        // The checkout default is the same string for both flavours.
        btnCheckCol.setText("#2ecc71")
        btnCheckCol.setTextColor(MPTheme.checkoutColor)
        btnCheckCol.setCustomTextSize(R.dimen._8ssp)


        // The initial swatches take the theme colours directly rather than parsing the label text.
        imgAvailCol.setBackgroundColor(MPTheme.availableColor)
        imgOccpCol.setBackgroundColor(MPTheme.occupiedColor)
        imgCheckCol.setBackgroundColor(MPTheme.checkoutColor)


        vwSepartorAvailCol.setBackgroundColor(MPTheme.borderGrayColor)
        vwSepartorOccpCol.setBackgroundColor(MPTheme.borderGrayColor)
        vwSepartorCheckCol.setBackgroundColor(MPTheme.borderGrayColor)


        //   activiyt button click events
        vwAvail.setOnClickListener(OnClickListener { v: View? -> openColorPicker(0) })
        vwOccp.setOnClickListener(OnClickListener { v: View? -> openColorPicker(1) })
        vwCheck.setOnClickListener(OnClickListener { v: View? -> openColorPicker(2) })
        // btnYPosIcon toggles proportional sizing.
        btnYPosIcon.setOnClickListener(OnClickListener { v: View? -> clickToBtnProportional() })
        // btnDelete asks for confirmation, then reports the deletion. It is hidden until edit mode
        // shows it.
        btnDelete.setOnClickListener(OnClickListener { v: View? -> clickDelegateToDeleteTable() })

        //   full screen design
        scrollView.setFillViewport(true)
        contentView.setPadding(0, 0, 0, MPUtility.kDefaultSmallMediumPadding())
        setRadius(MPUtility.dialogCornerRadius)
        isFocusable = (true)
        isFocusableInTouchMode = (true)
    }


    /**
     * Lays out every child with absolute positions. Y accumulates from top to bottom, so the order
     * of the run blocks is the visual order. This card's layout params must already carry concrete
     * width and height before the call; prefilledValuesForEditTable calls it again after changing
     * texts.
     */
    fun setFrameOfActivityView() {
        var parentWidth = getLayoutParams().width
        var parentHeight = getLayoutParams().height
        contentViewMain.setLayoutParams(MPUtility.getFrameLayoutParam(0, 0, parentWidth, parentHeight))
        vwTopBar.setLayoutParams(MPUtility.getConstraintLayoutParam(0, 0, parentWidth, vwTopBar.getRequiredHeight()))
        vwTopBar.setFrameOfView()
        // The scroll view starts below the top bar and takes the remaining height.
        scrollView.setLayoutParams(MPUtility.getConstraintLayoutParam(0, vwTopBar.getRequiredHeight(), parentWidth, parentHeight - vwTopBar.getRequiredHeight()))
        contentView.setLayoutParams(MPUtility.getFrameLayoutParam(0, 0, parentWidth, parentHeight - vwTopBar.getRequiredHeight()))
        var X: Int
        var Y = MPUtility.kDefaultInternalMediumPadding()
        // Full-width rows span the parent less one small padding on each side.
        var width = parentWidth - (MPUtility.kDefaultInternalSmallPadding() * 2)
        //   activity view frame setup
        run {
            txtTableName.measure(0, 0)
            X = MPUtility.kDefaultInternalSmallPadding()
            txtTableName.setLayoutParams(MPUtility.getConstraintLayoutParam(X, Y, width, txtTableName.getMeasuredHeight()))
            txtTableName.setFrameOfView()
            // No gap is added after the name field; the size label follows directly.
            Y += txtTableName.getMeasuredHeight()
        }

        run {
            lblTblSize.measure(0, 0)
            X = MPUtility.kDefaultInternalSmallPadding()
            lblTblSize.setLayoutParams(MPUtility.getConstraintLayoutParam(X, Y, lblTblSize.getMeasuredWidth(), lblTblSize.getMeasuredHeight()))
            Y += lblTblSize.getMeasuredHeight() + MPUtility.kDefaultInternalSmallPadding()
        }

        run {
            checkVwsmallSize.measure(0, 0)
            checkVwsmallSize.setLayoutParams(MPUtility.getConstraintLayoutParam(MPUtility.kDefaultInternalSmallPadding(), Y, width, checkVwsmallSize.getMeasuredHeight()))
            checkVwsmallSize.setFrameOfView()
            Y += checkVwsmallSize.getMeasuredHeight() + MPUtility.kDefaultInternalSmallPadding()
        }

        run {
            checkVwmediumSize.measure(0, 0)
            checkVwmediumSize.setLayoutParams(MPUtility.getConstraintLayoutParam(MPUtility.kDefaultInternalSmallPadding(), Y, width, checkVwmediumSize.getMeasuredHeight()))
            checkVwmediumSize.setFrameOfView()
            Y += checkVwmediumSize.getMeasuredHeight() + MPUtility.kDefaultInternalSmallPadding()
        }

        run {
            checkVwlargeSize.measure(0, 0)
            checkVwlargeSize.setLayoutParams(MPUtility.getConstraintLayoutParam(MPUtility.kDefaultInternalSmallPadding(), Y, width, checkVwlargeSize.getMeasuredHeight()))
            checkVwlargeSize.setFrameOfView()
            Y += checkVwlargeSize.getMeasuredHeight() + MPUtility.kDefaultInternalSmallPadding()
        }

        run {
            checkVwcustomSize.measure(0, 0)
            checkVwcustomSize.setLayoutParams(MPUtility.getConstraintLayoutParam(MPUtility.kDefaultInternalSmallPadding(), Y, width, checkVwcustomSize.getMeasuredHeight()))
            checkVwcustomSize.setFrameOfView()
            Y += checkVwcustomSize.getMeasuredHeight() + MPUtility.kDefaultExtraSmallMediumPadding()
        }

        // The width and height fields sit below the custom checkmark, indented by its width. With
        // parentWidth 600, padding 10, a custom width of 200 and an icon 40 wide: X = 210,
        // totalwidth = 390, width = (390 - 30) / 2 = 180, then 180 - 50 = 130 per field.
        X = MPUtility.kDefaultInternalSmallPadding() + checkVwcustomSize.getRequiredWidth()
        var totalwidth = parentWidth - X
        width = (totalwidth - (MPUtility.kDefaultInternalSmallPadding() * 3)) / 2
        run {
            btnYPosIcon.measure(0, 0)
            txtWidth.measure(0, 0)
            // Reserving the link icon's width plus a padding inside each field's width lets two
            // fields and the icon fit in totalwidth.
            width -= btnYPosIcon.getMeasuredWidth() + MPUtility.kDefaultInternalSmallPadding()
            txtWidth.setLayoutParams(MPUtility.getConstraintLayoutParam(MPUtility.kDefaultInternalSmallPadding() + X, Y, width, txtWidth.getMeasuredHeight()))
            txtWidth.setFrameOfView()
        }

        run {
            // Height field X = previous X + padding + width + padding. In the example above, 210 +
            // 10 + 130 + 10 = 360.
            X += MPUtility.kDefaultInternalSmallPadding() + width + MPUtility.kDefaultInternalSmallPadding()
            txtHeight.measure(0, 0)
            txtHeight.setLayoutParams(MPUtility.getConstraintLayoutParam(X, Y, width, txtHeight.getMeasuredHeight()))
            txtHeight.setFrameOfView()
        }

        run {
            btnYPosIcon.measure(0, 0)
            // The icon sits right of the height field. centerOriginByViewV aligns it vertically
            // with txtHeight, and it is raised by an extra small padding. Y then moves past the
            // field row.
            btnYPosIcon.setLayoutParams(MPUtility.getConstraintLayoutParam(X + width + MPUtility.kDefaultMediumPadding(), MPUtility.centerOriginByViewV(txtHeight, btnYPosIcon) - MPUtility.kDefaultExtraSmallPadding(), btnYPosIcon.getMeasuredWidth(), txtHeight.getMeasuredHeight()))
            Y += txtHeight.getMeasuredHeight() + MPUtility.kDefaultInternalSmallPadding()
        }

        run {
            lblSelectColor.measure(0, 0)
            X = MPUtility.kDefaultInternalSmallPadding()
            lblSelectColor.setLayoutParams(MPUtility.getConstraintLayoutParam(X, Y, lblSelectColor.getMeasuredWidth(), lblSelectColor.getMeasuredHeight()))
            Y += lblSelectColor.getMeasuredHeight() + MPUtility.kDefaultInternalSmallPadding()
        }

        // There are three equal colour columns between two outer paddings and two inner gaps. With
        // parentWidth 600 and padding 10: (580 - 20) / 3 = 186, so the columns start at 10, 206
        // and 402.
        var colorBoxWidth = ((parentWidth - (MPUtility.kDefaultInternalSmallPadding() * 2)) - MPUtility.kDefaultInternalSmallPadding() * 2) / 3
        run {
            lblAvailCol.measure(0, 0)
            lblAvailCol.setLayoutParams(MPUtility.getConstraintLayoutParam(MPUtility.kDefaultInternalSmallPadding(), Y, colorBoxWidth, lblAvailCol.getMeasuredHeight()))
            lblOccpCol.measure(0, 0)
            lblOccpCol.setLayoutParams(MPUtility.getConstraintLayoutParam(MPUtility.kDefaultInternalSmallPadding() * 2 + colorBoxWidth, Y, colorBoxWidth, lblOccpCol.getMeasuredHeight()))
            lblCheckCol.measure(0, 0)
            lblCheckCol.setLayoutParams(MPUtility.getConstraintLayoutParam(MPUtility.kDefaultInternalSmallPadding() * 3 + colorBoxWidth * 2, Y, colorBoxWidth, lblCheckCol.getMeasuredHeight()))
            Y += lblAvailCol.getMeasuredHeight() + MPUtility.kDefaultExtraSmallMediumPadding()
        }

        run {
            // The colour boxes reuse the column X positions of the labels above them.
            vwAvail.setLayoutParams(MPUtility.getConstraintLayoutParam(MPUtility.kDefaultInternalSmallPadding(), Y, colorBoxWidth))
            vwOccp.setLayoutParams(MPUtility.getConstraintLayoutParam(MPUtility.kDefaultInternalSmallPadding() * 2 + colorBoxWidth, Y, colorBoxWidth))
            vwCheck.setLayoutParams(MPUtility.getConstraintLayoutParam(MPUtility.kDefaultInternalSmallPadding() * 3 + colorBoxWidth * 2, Y, colorBoxWidth))
        }

        // ivEdge is the square swatch size. Each separator lies under its swatch at ivEdge plus a
        // padding, is 1sdp tall and spans the column width.
        var ivEdge = customSizeDimens(R.dimen._12sdp).toInt()
        run {
            imgAvailCol.measure(0, 0)
            imgAvailCol.setLayoutParams(MPUtility.getConstraintLayoutParam(0, 0, ivEdge, ivEdge))
            btnAvailCol.measure(0, 0)
            btnAvailCol.setLayoutParams(MPUtility.getConstraintLayoutParam(ivEdge + MPUtility.kDefaultExtraSmallPadding(), 0, btnAvailCol.getMeasuredWidth(), btnAvailCol.getMeasuredHeight()))
            vwSepartorAvailCol.measure(0, 0)
            vwSepartorAvailCol.setLayoutParams(MPUtility.getConstraintLayoutParam(0, (ivEdge + MPUtility.kDefaultInternalSmallPadding()), colorBoxWidth, customSizeDimens(R.dimen._1sdp).toInt()))
            imgOccpCol.measure(0, 0)
            imgOccpCol.setLayoutParams(MPUtility.getConstraintLayoutParam(0, 0, ivEdge, ivEdge))
            btnOccpCol.measure(0, 0)
            btnOccpCol.setLayoutParams(MPUtility.getConstraintLayoutParam(ivEdge + MPUtility.kDefaultExtraSmallPadding(), 0, btnOccpCol.getMeasuredWidth(), btnOccpCol.getMeasuredHeight()))
            vwSepartorOccpCol.measure(0, 0)
            vwSepartorOccpCol.setLayoutParams(MPUtility.getConstraintLayoutParam(0, (ivEdge + MPUtility.kDefaultInternalSmallPadding()), colorBoxWidth, customSizeDimens(R.dimen._1sdp).toInt()))
            imgCheckCol.measure(0, 0)
            imgCheckCol.setLayoutParams(MPUtility.getConstraintLayoutParam(0, 0, ivEdge, ivEdge))
            btnCheckCol.measure(0, 0)
            btnCheckCol.setLayoutParams(MPUtility.getConstraintLayoutParam(ivEdge + MPUtility.kDefaultExtraSmallPadding(), 0, btnCheckCol.getMeasuredWidth(), btnCheckCol.getMeasuredHeight()))
            vwSepartorCheckCol.measure(0, 0)
            vwSepartorCheckCol.setLayoutParams(MPUtility.getConstraintLayoutParam(0, (ivEdge + MPUtility.kDefaultInternalSmallPadding()), colorBoxWidth, customSizeDimens(R.dimen._1sdp).toInt()))
            // Only vwAvail is measured, with a width capped at colorBoxWidth. The three boxes give
            // their children the same sizes, so its height is used to advance Y.
            val h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
            val w = MeasureSpec.makeMeasureSpec(colorBoxWidth, MeasureSpec.AT_MOST)
            vwAvail.measure(w, h)
            Y += vwAvail.getMeasuredHeight() + MPUtility.kDefaultInternalMediumPadding()
        }

        run {
            btnDelete.measure(0, 0)
            // The delete text is right-aligned to the parent's edge, and its icon is placed just
            // to its left on the same row.
            X = parentWidth - btnDelete.getMeasuredWidth() - MPUtility.kDefaultInternalSmallPadding()
            btnDelete.setLayoutParams(MPUtility.getConstraintLayoutParam(X, Y, btnDelete.getMeasuredWidth(), btnDelete.getMeasuredHeight()))
            ivDelete.measure(0, 0)
            ivDelete.setLayoutParams(MPUtility.getConstraintLayoutParam(X - ivDelete.getMeasuredWidth() - MPUtility.kDefaultExtraSmallPadding(), Y, ivDelete.getMeasuredWidth(), ivDelete.getMeasuredHeight()))
        }

    }


    //   for edit table
    fun prefilledValuesForEditTable(layout: CBTableLayout) {

        // Turns the dialog into edit mode: it changes the header texts, shows the delete controls,
        // copies the saved name, size and colours into the form, and lays the view out again at
        // the end, so layout params must already be set.
        vwTopBar.setTitleForHeader(localizedString(R.string.edit_table), toUpper(localizedString(R.string.update)))


        btnDelete.show()
        ivDelete.show()

        txtTableName.setText(layout.tableNum)
        txtWidth.setText(layout.width.toString())
        txtHeight.setText(layout.height.toString())
        // Checking custom size makes the "select a size" validation pass while keeping the saved
        // width and height, rather than letting a preset overwrite them.
        checkVwcustomSize.setCheckmarkState(true)
        btnAvailCol.text = layout.colorFree
        btnAvailCol.setTextColor(MPTheme.getParsedColor(layout.colorFree))

        btnOccpCol.text = layout.colorBusy
        btnOccpCol.setTextColor(MPTheme.getParsedColor(layout.colorBusy))

        btnCheckCol.text = layout.colorTransactionMode
        btnCheckCol.setTextColor(MPTheme.getParsedColor(layout.colorTransactionMode))

        // An empty colour string gives a white swatch instead of a parsed colour. The same test is
        // used for all three colours.
        if (layout.colorFree.length > 0)
        {
            imgAvailCol.setBackgroundColor(MPTheme.getParsedColor(layout.colorFree))
        }
        else
        {
            imgAvailCol.setBackgroundColor(MPTheme.whiteColor)
        }

        if (layout.colorBusy.length > 0)
        {
            imgOccpCol.setBackgroundColor(MPTheme.getParsedColor(layout.colorBusy))
        }
        else
        {
            imgOccpCol.setBackgroundColor(MPTheme.whiteColor)
        }

        if (layout.colorTransactionMode.length > 0)
        {
            imgCheckCol.setBackgroundColor(MPTheme.getParsedColor(layout.colorTransactionMode))
        }
        else
        {
            imgCheckCol.setBackgroundColor(MPTheme.whiteColor)

        }

        // The shape is looked up in the manager's option list by rawValue. Without a match it
        // falls back to a default MPTableShapeDM. This changes which ratio afterTextChanged and
        // addTableValue apply from now on.
        tableShape = MPTableManager.tableEditViewOptions.firstOrNull { it.shape.rawValue == layout.layoutShape } ?: MPTableEditView.MPTableShapeDM()



        // The two fontIcon codes choose the RECTANGLE and VERTICLERECTANGLE label sets used in
        // designActivityView. Any other code keeps the labels set at construction.
        if (layout.fontIcon == "e965")
        {
            checkVwsmallSize.setCheckmarkText(localizedString(R.string.small_100_50))
            checkVwmediumSize.setCheckmarkText(localizedString(R.string.medium_150_75))
            checkVwlargeSize.setCheckmarkText(localizedString(R.string.large_250_125))
            checkVwcustomSize.setCheckmarkText(localizedString(R.string.custom_size))
        }

        else if (layout.fontIcon == "e997") {
            checkVwsmallSize.setCheckmarkText(localizedString(R.string.small_100_200))
            checkVwmediumSize.setCheckmarkText(localizedString(R.string.medium_150_300))
            checkVwlargeSize.setCheckmarkText(localizedString(R.string.large_250_500))
            checkVwcustomSize.setCheckmarkText(localizedString(R.string.custom_size))
        }



        // A new layout pass is needed because the header text and labels changed width and the
        // delete controls are now visible.
        setFrameOfActivityView()

    }



    /**
     * Called from the two focus-loss listeners. An identity check on the Editable tells which
     * field left focus. Text that does not parse as a Double is left as typed, and nothing is
     * derived from it.
     */
    private fun afterTextChanged(editable: Editable) {


        if (editable === txtWidth.getEditText().getEditableText())
        {
            val value = editable.toString().toDoubleOrNull()
            if (value != null)
            {
                // The typed value is rewritten with two decimals, for example "120" becomes
                // "120.00".
                var h =  String.format(Locale.US, "%.2f", value)
                txtWidth.setText(h)
                // setText would otherwise leave the caret at the start, so it is moved to the end.
                setWidthTextVSelection()


                if (checkProportional)
                {
                    if (tableShape.shape == MPTableShape.RECTANGLE)
                    {
                        // Rectangle: height = width / ratioRect. For example, 120 gives "60.00".
                        val h = value/ratioRect
                        txtHeight.setText(String.format(Locale.US, "%.2f", h))
                        setHeightTextVSelection()
                    }
                    else if (tableShape.shape == MPTableShape.VERTICLERECTANGLE)
                    {
                        // Vertical rectangle: height = width × ratioVertRect. For example, 120
                        // gives "240.00".
                        val h = value*ratioVertRect
                        txtHeight.setText(String.format(Locale.US, "%.2f", h))
                        setHeightTextVSelection()
                    }
                    else
                    {
                        // Other shapes stay square: height copies the width.
                        val h = 1*value
                        txtHeight.setText(String.format(Locale.US, "%.2f", h))
                        setHeightTextVSelection()
                    }
                }
            }
        }
        if (editable === txtHeight.getEditText().getEditableText())
        {
            val value = editable.toString().toDoubleOrNull()
            if (value != null)
            {
                var h =  String.format(Locale.US, "%.2f", value)
                txtHeight.setText(h)
                setHeightTextVSelection()


                if (checkProportional)
                {
                    if (tableShape.shape == MPTableShape.RECTANGLE)
                    {
                        // Inverse of the width rule. A rectangle height of 80 gives a width of
                        // "160.00".
                        val h = value * ratioRect
                        txtWidth.setText(String.format(Locale.US, "%.2f", h))
                        setWidthTextVSelection()
                    }
                    else if (tableShape.shape == MPTableShape.VERTICLERECTANGLE)
                    {
                        // A vertical rectangle height of 80 gives a width of "40.00".
                        val h = value /ratioVertRect
                        txtWidth.setText(String.format(Locale.US, "%.2f", h))
                        setWidthTextVSelection()
                    }
                    else
                    {
                        val h = 1* value
                        txtWidth.setText(String.format(Locale.US, "%.2f", h))
                        setWidthTextVSelection()
                    }
                }
            }
        }

    }


    /**
     * Asks for confirmation only when aryTables is non-empty. Only the positive choice is handled
     * here; it reports currentMovingItem to the listener, which performs the removal.
     */
    private fun clickDelegateToDeleteTable() {


        if (aryTables.size>0)
        {
            var btnYesTitle =  localizedString(R.string.yes)
            var btnNoTitle =  localizedString(R.string.no)
            var titileTitle =  localizedString(R.string.delete_table)
            MPDialogManager.showSmallConfirmationDialog(
                btnYesTitle
                , btnNoTitle
                ,"${localizedString(R.string.are_you_sure_you_want_to_delete_this_table)}"
                ,titileTitle, object: CommonListeners{
                    override fun onPositive() {

                        listener.clickToTableDeleteButton(currentMovingItem)
                    }
                }
            )

        }else
        {
            QMessage.showToast(localizedString(R.string.table_not_exist))
        }

    }

    /**
     * The caret is moved to the end only when the field has text, so an empty field is left alone.
     */
    private fun setWidthTextVSelection() {
        if (txtWidth.getText().length > 0)
            txtWidth.getEditText().setSelection(txtWidth.getText().length)
    }

    private fun setHeightTextVSelection() {
        if (txtHeight.getText().length > 0)
            txtHeight.getEditText().setSelection(txtHeight.getText().length)
    }

    /**
     * Flips proportional sizing and recolours the link icon: highlight with white text when on,
     * gray with dark text when off. Values already in the fields are not recalculated by the
     * toggle.
     */
    private fun clickToBtnProportional() {

        if (checkProportional)
        {
            checkProportional = false
            btnYPosIcon.setBackgroundColor(MPTheme.grayColor)
            btnYPosIcon.setTextColor(MPTheme.darkColor)

        }else
        {
            checkProportional = true
            btnYPosIcon.setTextColor(MPTheme.whiteColor)
            btnYPosIcon.setBackgroundColor(MPTheme.highlightColor)
        }
    }

    /**
     * Opens the colour dialog and writes the trimmed hex into the label of the chosen column and
     * into its swatch. Color.parseColor throws IllegalArgumentException for a string it cannot
     * parse. The label text is what gets saved.
     */
    private fun openColorPicker(colorIndex: Int) {
        MPDialogManager.showColorPickedDialog { hex: String ->

            var parsedColor = Color.parseColor(hex.trim())

            when (colorIndex)
            {
                0 -> {
                    btnAvailCol.text = hex.trim()
                    btnAvailCol.setTextColor(parsedColor)
                    imgAvailCol.setBackgroundColor(parsedColor)
                }

                1 -> {
                    btnOccpCol.text = hex.trim()
                    btnOccpCol.setTextColor(parsedColor)
                    imgOccpCol.setBackgroundColor(parsedColor)
                }

                else -> {
                    btnCheckCol.text = hex.trim()
                    btnCheckCol.setTextColor(parsedColor)
                    imgCheckCol.setBackgroundColor(parsedColor)
                }

            }

        }
    }




    /**
     * Checks run in a fixed order and stop at the first failure, which shows a single toast: name,
     * a chosen size, width text, height text, width bound, then height bound. Only when all pass
     * does addTableValue run.
     */
    fun validateContentsForTable()
    {

        var tblW  = txtWidth.getText()
        var tblH = txtHeight.getText()
        var tblWidth            = tblW.toDoubleOrNull() ?: 0.0
        var tblHeight           = tblH.toDoubleOrNull() ?: 0.0
        // These formatted area sizes are used only to finish the "less than" messages, for example
        // "300.50".
        var mainWidth           = "${String.format("%.2f", currentServiceArea?.width ?: 0.0)}"
        var mainHeight          = "${String.format("%.2f", currentServiceArea?.height ?: 0.0)}"


        if (txtTableName.getText().length== 0)
        {
            QMessage.showToast(localizedString(R.string.please_enter_table_number))
        }
        else if (!checkVwsmallSize.isChecked
            && !checkVwlargeSize.isChecked
            && !checkVwmediumSize.isChecked
            && !checkVwcustomSize.isChecked)
        {
            QMessage.showToast(localizedString(R.string.select_any_table_size))
        }

        else if (tblW.length== 0)
        {
            QMessage.showToast(localizedString(R.string.enter_custom_width))
        }
        else if (tblH.length== 0)
        {
            QMessage.showToast(localizedString(R.string.enter_custom_height))
        }
        else if ((currentServiceArea?.width ?: 0.0) > 0 && tblWidth.toInt() > (currentServiceArea?.width ?: 0.0).toInt())
        {
            QMessage.showToast(localizedString(R.string.enter_width_less_than) + " " + mainWidth)
        }
        else if ((currentServiceArea?.height ?: 0.0) > 0 && tblHeight.toInt() > (currentServiceArea?.height ?: 0.0).toInt())
        {
            QMessage.showToast(localizedString(R.string.enter_height_less_than) + " " + mainHeight)
        }
        else {

            // Reaching here means both size texts are non-empty, but they may still fail to parse
            // in addTableValue.
            addTableValue()
        }


    }

    /**
     * Parses both sizes and returns without any message if either is not a number. It then decides
     * between updating the selected table and creating a new one.
     */
    private fun addTableValue() {

        var tblLayoutWidth = txtWidth.getText().toDoubleOrNull() ?: return
        var tblLayoutHeight = txtHeight.getText().toDoubleOrNull() ?: return


        // While proportional sizing is on, the saved size is re-derived from one side, ignoring
        // the other field. With width 120 and height 70 on a rectangle, 60 is saved as the height.
        if (checkProportional)
        {
            if (tableShape.shape == MPTableShape.RECTANGLE)
            {
                tblLayoutHeight = tblLayoutWidth/ratioRect
            }
            else if (tableShape.shape == MPTableShape.VERTICLERECTANGLE)
            {
                // For a vertical rectangle the height drives the width, for example 300 gives 150.
                // Other shapes keep both typed values.
                tblLayoutWidth =  tblLayoutHeight/ratioVertRect
            }
        }

        if (currentMovingItem != null)
        {
            // The model to edit is the aryTables entry with the same layoutID. If none is found,
            // the method returns silently.
            var model = aryTables.firstOrNull { it.layoutID == currentMovingItem?.currentItem?.layoutID } ?: return

            // The name check includes the table being edited. Keeping its own name matches itself
            // and is allowed; taking another table's name shows a toast.
            if ((aryTables.any { it.tableNum == txtTableName.getText()}))
            {
                if (currentMovingItem?.currentItem?.tableNum == txtTableName.getText())
                {
                    updateTable(model, tblLayoutWidth, tblLayoutHeight)
                }
                else
                {
                    QMessage.showToast(localizedString(R.string.table_name_already_exist))

                }
            }
            else
            {
                updateTable(model, tblLayoutWidth, tblLayoutHeight)
            }

        }
        else
        {
            // When creating, any existing table with the same name blocks the create.
            if ((aryTables.any { it.tableNum == txtTableName.getText()}))
            {
                QMessage.showToast(localizedString(R.string.table_name_already_exist))
            }
            else
            {

                // A new table starts at position 0,0. Its shape rawValue and icon come from the
                // current tableShape, and its colours come from the label texts.
                tblLayout.let {

                    it.tableNum = txtTableName.getText()
                    it.xPositon = 0.0
                    it.yPosition = 0.0
                    it.width = tblLayoutWidth
                    it.height = tblLayoutHeight
                    it.colorFree = btnAvailCol.text.toString()
                    it.colorBusy = btnOccpCol.text.toString()
                    it.colorTransactionMode = btnCheckCol.text.toString()
                    it.layoutShape = tableShape.shape.rawValue
                    it.fontIcon = tableShape.icon

                }

                // The caller receives tblLayout itself, not a copy.
                listener.clickToTableCreateButton(tblLayout)

            }
        }

    }



    /**
     * Writes the name, size, colours and a new modification time into the given model, which is
     * the object held in aryTables, then reports it. Position, shape and icon keep their saved
     * values.
     */
    private fun updateTable(layout: CBTableLayout, tblLayoutWidth: Double, tblLayoutHeight: Double)
    {
        layout.let {

            it.tableNum = txtTableName.getText()
            it.width = tblLayoutWidth
            it.height = tblLayoutHeight
            it.colorFree = btnAvailCol.text.toString()
            it.colorBusy = btnOccpCol.text.toString()
            it.colorTransactionMode = btnCheckCol.text.toString()
            it.dateModified = MPUtility.getCurrentMilliSecond()


        }
        listener.clickToTableUpdateButton(layout)
    }






}
