/*
 * Builds the card that adds or edits one table on a floor layout: a name field, four size presets,
 * width and height fields with a proportion lock, and five status colours. The constructor calls
 * initializeAllView, which builds the view tree and then calls designActivityView to style it and
 * wire its listeners. A caller must set layoutParams and then call setFrameOfActivityView, which
 * places every child by hand. Saving goes from validateContentsForTable to addTableValue, and then
 * to the listener's create callback or, through updateTable, its update callback. The shared state
 * read along the way is tableShape, checkProportional, currentMovingItem, aryTables and
 * currentServiceArea.
 */
package com.torsabex.quanticpos.dialogs.table.tableadd.advance

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.Editable
import android.text.InputType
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
 * tableShape picks the presets, labels and proportion rule. It is a var because
 * prefilledValuesForEditTable replaces it with the stored table's shape. listener receives the
 * create, update and delete results, and listenersTopBar is handed to the top bar that holds the
 * Save button.
 */
@SuppressLint("ViewConstructor")
class MPAdvanceTableAddDialogView(
    private val ctx: Context,
    private var tableShape: MPTableEditView.MPTableShapeDM,
    private val listener: TableListener,
    private val listenersTopBar: MPCommonDialogTopBar.MPCommonTopBarDialogListener,
) : CardView(ctx), TableListener {

    /**
     * Created in initializeAllView, because the top bar needs listenersTopBar at construction. It
     * must not be touched before init has run.
     */
    private lateinit var vwTopBar: MPCommonDialogTopBar
    private val txtTableName = MPIconTextField(ctx)
    private val txtWidth = MPIconTextField(ctx)
    private val txtHeight = MPIconTextField(ctx)
    private val lblTblSize = MaterialTextView(ctx)
    private val lblSelectColor = MaterialTextView(ctx)
    private val lblAvailCol = MaterialTextView(ctx)
    private val lblOccpCol = MaterialTextView(ctx)
    private val lblCheckCol = MaterialTextView(ctx)
    private val lblSplitCol = MaterialTextView(ctx)
    private val lblPrintCol = MaterialTextView(ctx)
    /**
     * Stays hidden in add mode and is only shown by prefilledValuesForEditTable, so deleting is
     * reachable only while editing.
     */
    private val btnDelete = MaterialTextView(ctx)
    /**
     * An icon-font glyph drawn as text beside the delete label. It is hidden and shown together
     * with btnDelete.
     */
    private val ivDelete = MaterialTextView(ctx)
    /**
     * The root of the card. It holds the top bar and the scroll view, so only the form below the
     * bar scrolls.
     */
    private val contentViewMain = MPBaseView(ctx)

    /**
     * Size presets that the listeners in designActivityView keep as an either-or group.
     * validateContentsForTable refuses to save unless one of the four is checked.
     */
    private val checkVwsmallSize = MPCheckMarkView(ctx)
    private val checkVwmediumSize = MPCheckMarkView(ctx)
    private val checkVwlargeSize = MPCheckMarkView(ctx)
    private val checkVwcustomSize = MPCheckMarkView(ctx)

    /**
     * Each of these shows a colour as hex text. addTableValue and updateTable save that text as
     * the table's colour, so the text, not the tint, is the saved value.
     */
    private val btnAvailCol = MaterialTextView(ctx)
    private val btnOccpCol = MaterialTextView(ctx)
    private val btnCheckCol = MaterialTextView(ctx)
    private val btnSplitCol = MaterialTextView(ctx)
    private val btnPrintCol = MaterialTextView(ctx)
    /**
     * Toggles checkProportional. Its colours show the lock state: highlight colour when the lock
     * is on, grey when it is off.
     */
    private val btnYPosIcon = MaterialButton(ctx)

    /**
     * Clickable tiles, one per status colour. Each holds a swatch, a hex label and a separator
     * line, and opens the colour picker for its index.
     */
    private val vwAvail = MPBaseView(ctx)
    private val vwOccp = MPBaseView(ctx)
    private val vwCheck = MPBaseView(ctx)
    private val vwSplit = MPBaseView(ctx)
    private val vwPrint = MPBaseView(ctx)

    /**
     * Swatches painted with the current colour. openColorPicker and prefilledValuesForEditTable
     * repaint them together with the matching button text.
     */
    private val imgOccpCol = AppCompatImageView(ctx)
    private val imgAvailCol = AppCompatImageView(ctx)
    private val imgCheckCol = AppCompatImageView(ctx)
    private val imgSplitCol = AppCompatImageView(ctx)
    private val imgPrintCol = AppCompatImageView(ctx)

    /**
     * Thin lines under each tile's swatch row. setFrameOfActivityView places them one leftDistance
     * below the swatch.
     */
    private val vwSepartorAvailCol = MPBaseView(ctx)
    private val vwSepartorOccpCol = MPBaseView(ctx)
    private val vwSepartorCheckCol = MPBaseView(ctx)
    private val vwSepartorSplitCol = MPBaseView(ctx)
    private val vwSepartorPrintCol = MPBaseView(ctx)
    /**
     * Created in initializeAllView, so it is not ready before init has run.
     */
    private lateinit var contentView: MPBaseView
    /**
     * Width-to-height ratio for RECTANGLE: height = width / 2.0, so 120 gives 60.00.
     */
    private val ratioRect = 2.0
    private val ratioPent = 2.0
    /**
     * Height-to-width ratio for VERTICLERECTANGLE: width = height / 2.0, so 200 gives 100.00.
     */
    private val ratioVertRect = 2.0
    /**
     * Starts true, which matches the highlight tint given to btnYPosIcon. When true, editing one
     * dimension rewrites the other, and addTableValue derives one side again from the other.
     */
    private var checkProportional = true
    /**
     * Public so the host can reach the scroller, for example to scroll it. It is assigned during
     * init.
     */
    lateinit var scrollView: ScrollView
    /**
     * Set by the host. Used for duplicate-name checks and to find the stored record to update. An
     * empty list also blocks the delete flow.
     */
    var aryTables = ArrayList<CBTableLayout>()

    /**
     * Gives the upper bounds checked by validateContentsForTable. A null area or a zero size turns
     * the matching bound check off.
     */
    var currentServiceArea: CBServiceArea? = null
    /**
     * The record filled and passed to clickToTableCreateButton in create mode. The same instance
     * is filled again on each create in this view.
     */
    private var tblLayout = CBTableLayout()

    /**
     * Chooses the save mode: null means create, non-null means update the record whose layoutID
     * matches its currentItem. It is also the item passed to the delete callback.
     */
    var currentMovingItem: MPTableCellView? = null

    init {
        initializeAllView()
    }

    /**
     * Builds the view tree only. No sizes or positions are set here; setFrameOfActivityView does
     * that later, once the card's own layoutParams exist.
     */
    private fun initializeAllView() {
        //Adding in main subview
        vwTopBar = MPCommonDialogTopBar(ctx, listenersTopBar)
        contentViewMain.addView(vwTopBar)

        contentView = MPBaseView(ctx)
        scrollView = ScrollView(ctx)

        // first page ui element
        contentView.addView(txtTableName)
        contentView.addView(txtWidth)
        contentView.addView(txtHeight)
        contentView.addView(lblTblSize)
        contentView.addView(lblSelectColor)
        contentView.addView(lblAvailCol)
        contentView.addView(lblOccpCol)
        contentView.addView(lblCheckCol)
        contentView.addView(lblSplitCol)
        contentView.addView(lblPrintCol)
        contentView.addView(checkVwsmallSize)
        contentView.addView(checkVwmediumSize)
        contentView.addView(checkVwlargeSize)
        contentView.addView(checkVwcustomSize)
        contentView.addView(btnDelete)
        contentView.addView(ivDelete)

        // Each colour tile adds the separator first, then the swatch, then the hex label, so the
        // label draws above the others if they overlap.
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

        vwSplit.addView(vwSepartorSplitCol)
        vwSplit.addView(imgSplitCol)
        vwSplit.addView(btnSplitCol)
        contentView.addView(vwSplit)

        vwPrint.addView(vwSepartorPrintCol)
        vwPrint.addView(imgPrintCol)
        vwPrint.addView(btnPrintCol)
        contentView.addView(vwPrint)

        contentView.addView(btnYPosIcon)

        // contentView goes inside the ScrollView, so its fixed height can run past the visible
        // area and still scroll.
        scrollView.addView(contentView)
        contentViewMain.addView(scrollView)
        // Attaches the root to the card. designActivityView runs after this because it styles
        // views that must already exist.
        addView(contentViewMain)

        designActivityView()
    }

    /**
     * Sets texts, fonts, colours, preset labels and click handling. It does not touch layout, so
     * every view it configures still needs setFrameOfActivityView before it shows up correctly.
     */
    private fun designActivityView() {
        vwTopBar.setTitleForHeader(localizedString(R.string.add_a_table), localizedString(R.string.save))

        // The four size options behave as one group: checking one unchecks the other three, and
        // unchecking clears both fields. RECTANGLE small gives width "100.0" and height 100 / 2.0
        // = "50.00". VERTICLERECTANGLE small gives height "200.0" and width 200 / 2.0 = "100.00".
        checkVwsmallSize.checkmarkLister = (object : MPCheckMarkViewListner {
            override fun clickToCheckMarkView(isCheck: Boolean) {
                if (isCheck) {
                    when (tableShape.shape) {
                        MPTableShape.RECTANGLE -> {
                            val myHeight = 100 / ratioRect
                            txtWidth.text = "100.0"
                            txtHeight.text = String.format(Locale.US, "%.2f", myHeight)
                        }

                        MPTableShape.VERTICLERECTANGLE -> {
                            val tblWidth = 200 / ratioVertRect
                            txtHeight.text = "200.0"
                            txtWidth.text = String.format(Locale.US, "%.2f", tblWidth)
                        }

                        else -> {
                            txtWidth.text = "100.0"
                            txtHeight.text = "100.0"
                        }
                    }
                    checkVwmediumSize.setCheckmarkState(false)
                    checkVwlargeSize.setCheckmarkState(false)
                    checkVwcustomSize.setCheckmarkState(false)
                } else {
                    txtWidth.text = ""
                    txtHeight.text = ""
                }
            }
        })

        // Same rules as the small option. RECTANGLE gives 150 and 75.00, and VERTICLERECTANGLE
        // gives height 300 and width 300 / 2.0 = 150.00.
        checkVwmediumSize.checkmarkLister = (object : MPCheckMarkViewListner {
            override fun clickToCheckMarkView(isCheck: Boolean) {
                if (isCheck) {
                    when (tableShape.shape) {
                        MPTableShape.RECTANGLE -> {
                            val myHeight = 150 / ratioRect
                            txtWidth.text = "150.0"
                            txtHeight.text = String.format(Locale.US, "%.2f", myHeight)
                        }

                        MPTableShape.VERTICLERECTANGLE -> {
                            val tblWidth = 300 / ratioVertRect
                            txtHeight.text = "300.0"
                            txtWidth.text = String.format(Locale.US, "%.2f", tblWidth)
                        }

                        else -> {
                            txtWidth.text = "150.0"
                            txtHeight.text = "150.0"
                        }
                    }
                    checkVwsmallSize.setCheckmarkState(false)
                    checkVwlargeSize.setCheckmarkState(false)
                    checkVwcustomSize.setCheckmarkState(false)
                } else {
                    txtWidth.text = ""
                    txtHeight.text = ""
                }
            }
        })

        // Same rules. RECTANGLE gives 250 and 125.00, and VERTICLERECTANGLE gives height 500 and
        // width 500 / 2.0 = 250.00.
        checkVwlargeSize.checkmarkLister = (object : MPCheckMarkViewListner {
            override fun clickToCheckMarkView(isCheck: Boolean) {
                if (isCheck) {
                    when (tableShape.shape) {
                        MPTableShape.RECTANGLE -> {
                            val myHeight = 250 / ratioRect
                            txtWidth.text = "250.0"
                            txtHeight.text = String.format(Locale.US, "%.2f", myHeight)
                        }

                        MPTableShape.VERTICLERECTANGLE -> {
                            val tblWidth = 500 / ratioVertRect
                            txtHeight.text = "500.0"
                            txtWidth.text = String.format(Locale.US, "%.2f", tblWidth)
                        }

                        else -> {
                            txtWidth.text = "250.0"
                            txtHeight.text = "250.0"
                        }
                    }
                    checkVwsmallSize.setCheckmarkState(false)
                    checkVwmediumSize.setCheckmarkState(false)
                    checkVwcustomSize.setCheckmarkState(false)
                } else {
                    txtWidth.text = ""
                    txtHeight.text = ""
                }
            }
        })

        // Checking custom clears the other three presets and empties both fields so the user types
        // their own values. Unchecking also empties both fields.
        checkVwcustomSize.checkmarkLister = (object : MPCheckMarkViewListner {
            override fun clickToCheckMarkView(isCheck: Boolean) {
                if (isCheck) {
                    checkVwsmallSize.setCheckmarkState(false)
                    checkVwmediumSize.setCheckmarkState(false)
                    checkVwlargeSize.setCheckmarkState(false)
                    txtWidth.text = ""
                    txtHeight.text = ""
                } else {
                    txtWidth.text = ""
                    txtHeight.text = ""
                }
            }
        })

        // The table name is required. validateContentsForTable refuses an empty name, and
        // addTableValue refuses a name already in aryTables.
        txtTableName.setPlaceholderText(localizedString(R.string.table_number))
        txtTableName.textInputLayout.setErrorEnabled(true)
        txtTableName.editText.setMaxLines(1)
        txtTableName.setTextInputType(InputType.TYPE_CLASS_TEXT)
        txtTableName.hideFloatingLabel()

        txtWidth.setPlaceholderText(localizedString(R.string.width))
        txtWidth.editText.setMaxLines(1)
        txtWidth.setTextInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        // Rounding and proportional sync run when the field loses focus, not on each keystroke, so
        // the other dimension only changes once the user leaves the field.
        txtWidth.editText.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                afterTextChanged(txtWidth.editText.editableText)
            }
        }

        txtWidth.hideFloatingLabel()

        txtHeight.setPlaceholderText(localizedString(R.string.height))
        txtHeight.editText.setMaxLines(1)
        txtHeight.setTextInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        txtHeight.hideFloatingLabel()
        // Same as for width: leaving the height field runs the sync in the other direction.
        txtHeight.editText.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                afterTextChanged(txtHeight.editText.editableText)
            }
        }

        lblTblSize.setCustomTextSize(R.dimen._9ssp)
        lblTblSize.typeface = MPTheme.regularFont
        lblTblSize.setTextColor(MPTheme.darkColor)
        lblTblSize.text = localizedString(R.string.select_table_size)

        lblSelectColor.setCustomTextSize(R.dimen._9ssp)
        lblSelectColor.typeface = MPTheme.regularFont
        lblSelectColor.setTextColor(MPTheme.darkColor)
        lblSelectColor.text = localizedString(R.string.select_colors)

        lblAvailCol.setCustomTextSize(R.dimen._8ssp)
        lblAvailCol.typeface = MPTheme.regularFont
        lblAvailCol.setTextColor(MPTheme.darkColor)
        lblAvailCol.text = localizedString(R.string.available)

        lblOccpCol.setCustomTextSize(R.dimen._8ssp)
        lblOccpCol.typeface = MPTheme.regularFont
        lblOccpCol.setTextColor(MPTheme.darkColor)
        lblOccpCol.text = localizedString(R.string.occupied)

        lblCheckCol.setCustomTextSize(R.dimen._8ssp)
        lblCheckCol.typeface = MPTheme.regularFont
        lblCheckCol.setTextColor(MPTheme.darkColor)
        lblCheckCol.text = localizedString(R.string.checkout)

        lblSplitCol.setCustomTextSize(R.dimen._8ssp)
        lblSplitCol.typeface = MPTheme.regularFont
        lblSplitCol.setTextColor(MPTheme.darkColor)
        lblSplitCol.text = localizedString(R.string.split)

        lblPrintCol.setCustomTextSize(R.dimen._8ssp)
        lblPrintCol.typeface = MPTheme.regularFont
        lblPrintCol.setTextColor(MPTheme.darkColor)
        lblPrintCol.text = localizedString(R.string.print)

        btnDelete.setCustomTextSize(R.dimen._8ssp)
        btnDelete.typeface = MPTheme.regularFont
        btnDelete.setTextColor(MPTheme.primaryColor)
        btnDelete.text = toUpper(localizedString(R.string.delete_table))
        // Hidden for a new table. prefilledValuesForEditTable shows it.
        hide(btnDelete)

        ivDelete.setCustomTextSize(R.dimen._10ssp)
        ivDelete.typeface = MPTheme.fontIcon
        ivDelete.setTextColor(MPTheme.primaryColor)
        ivDelete.text = localizedString(R.string.icon_delete)
        hide(ivDelete)

        btnYPosIcon.setCustomTextSize(R.dimen._10ssp)
        btnYPosIcon.typeface = MPTheme.fontIcon
        btnYPosIcon.setTextColor(MPTheme.whiteColor)
        btnYPosIcon.text = localizedString(R.string.icon_link)
        btnYPosIcon.insetBottom = 0
        btnYPosIcon.insetTop = 0
        // Tinted with the highlight colour to match checkProportional starting true.
        // clickToBtnProportional later changes the look with setBackgroundColor.
        btnYPosIcon.backgroundTintList = ColorStateList.valueOf(MPTheme.highlightColor)

        checkVwsmallSize.setCheckmarkTextColor(MPTheme.darkGrayColor)
        checkVwsmallSize.setCheckBoxColor(MPTheme.primaryColor)

        checkVwmediumSize.setCheckmarkTextColor(MPTheme.darkGrayColor)
        checkVwmediumSize.setCheckBoxColor(MPTheme.primaryColor)

        checkVwlargeSize.setCheckmarkTextColor(MPTheme.darkGrayColor)
        checkVwlargeSize.setCheckBoxColor(MPTheme.primaryColor)

        checkVwcustomSize.setCheckmarkTextColor(MPTheme.darkGrayColor)
        checkVwcustomSize.setCheckBoxColor(MPTheme.primaryColor)
        checkVwcustomSize.setCheckmarkText(localizedString(R.string.custom_size))

        // The preset captions follow the shape so they show the same sizes the listeners will
        // write: RECTANGLE uses width by half height, VERTICLERECTANGLE uses width by double
        // height, and other shapes use equal sides.
        when (tableShape.shape) {
            MPTableShape.RECTANGLE -> {
                checkVwsmallSize.setCheckmarkText(localizedString(R.string.small_100_50))
                checkVwmediumSize.setCheckmarkText(localizedString(R.string.medium_150_75))
                checkVwlargeSize.setCheckmarkText(localizedString(R.string.large_250_125))
            }

            MPTableShape.VERTICLERECTANGLE -> {
                checkVwsmallSize.setCheckmarkText(localizedString(R.string.small_100_200))
                checkVwmediumSize.setCheckmarkText(localizedString(R.string.medium_150_300))
                checkVwlargeSize.setCheckmarkText(localizedString(R.string.large_250_500))
            }

            else -> {
                checkVwsmallSize.setCheckmarkText(localizedString(R.string.small_100_100))
                checkVwmediumSize.setCheckmarkText(localizedString(R.string.medium_150_150))
                checkVwlargeSize.setCheckmarkText(localizedString(R.string.large_250_50))
            }
        }

        btnAvailCol.typeface = MPTheme.regularFont
        // The default text depends on the flavor check. The text colour comes from the theme and
        // is not parsed from this text, so the two are set apart. On save, whatever text is here
        // becomes colorFree.
        btnAvailCol.text = if (MPUtility.isJustkbPOSFlavor()) "676868" else "#C3C5C2"
        btnAvailCol.setTextColor(MPTheme.availableColor)
        btnAvailCol.setCustomTextSize(R.dimen._8ssp)


        btnOccpCol.typeface = MPTheme.regularFont
        // Same split as the available colour: the text is chosen by flavor, the colour comes from
        // the theme, and the text becomes colorBusy on save.
        btnOccpCol.text = if (MPUtility.isJustkbPOSFlavor()) "104864" else "#e74c3c"
        btnOccpCol.setTextColor(MPTheme.occupiedColor)
        btnOccpCol.setCustomTextSize(R.dimen._8ssp)


        btnCheckCol.typeface = MPTheme.regularFont
        btnCheckCol.text = "#2ecc71"
        btnCheckCol.setTextColor(MPTheme.checkoutColor)
        btnCheckCol.setCustomTextSize(R.dimen._8ssp)

        btnSplitCol.typeface = MPTheme.regularFont
        btnSplitCol.text = "#800080"
        btnSplitCol.setTextColor(MPTheme.splitColor)
        btnSplitCol.setCustomTextSize(R.dimen._8ssp)

        btnPrintCol.typeface = MPTheme.regularFont
        btnPrintCol.text = "#006400"
        // Print is the only status whose colour is parsed from the same literal as its text, and
        // not taken from the theme.
        btnPrintCol.setTextColor(Color.parseColor("#006400"))
        btnPrintCol.setCustomTextSize(R.dimen._8ssp)


        imgAvailCol.setBackgroundColor(MPTheme.availableColor)
        imgOccpCol.setBackgroundColor(MPTheme.occupiedColor)
        imgCheckCol.setBackgroundColor(MPTheme.checkoutColor)
        imgSplitCol.setBackgroundColor(MPTheme.splitColor)
        imgPrintCol.setBackgroundColor(Color.parseColor("#006400"))

        vwSepartorAvailCol.setBackgroundColor(MPTheme.borderGrayColor)
        vwSepartorOccpCol.setBackgroundColor(MPTheme.borderGrayColor)
        vwSepartorCheckCol.setBackgroundColor(MPTheme.borderGrayColor)
        vwSepartorSplitCol.setBackgroundColor(MPTheme.borderGrayColor)
        vwSepartorPrintCol.setBackgroundColor(MPTheme.borderGrayColor)

        // The indices 0 to 4 must stay in step with the branches in openColorPicker: available,
        // occupied, checkout, split, print.
        vwAvail.setOnClickListener { openColorPicker(0) }
        vwOccp.setOnClickListener { openColorPicker(1) }
        vwCheck.setOnClickListener { openColorPicker(2) }
        vwSplit.setOnClickListener { openColorPicker(3) }
        vwPrint.setOnClickListener { openColorPicker(4) }
        btnYPosIcon.setOnClickListener { clickToBtnProportional() }
        btnDelete.setOnClickListener { clickDelegateToDeleteTable() }

        // Makes contentView fill the scroller's height when the form is shorter than the viewport.
        scrollView.isFillViewport = true
        contentView.setPadding(0, 0, 0, MPUtility.kDefaultSmallMediumPadding())

        this.radius = MPUtility.getDialogCornerRadius()
        // Lets the card itself take focus, including in touch mode.
        this.isFocusable = true
        this.isFocusableInTouchMode = true
    }

    /**
     * Reads layoutParams.width and height, so the host must assign the card's layoutParams before
     * calling this. Each child is given fixed constraint params, walking yLbl downward and adding
     * each view's measured height plus a gap.
     */
    fun setFrameOfActivityView() {
        val wd = layoutParams.width
        val ht = layoutParams.height

        // The top bar takes its own requiredHeight. The scroller starts just below it and takes
        // the rest, ht minus that height.
        contentViewMain.layoutParams = MPUtility.getFrameLayoutParam(0, 0, wd, ht)
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, wd, vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()

        val startYValue = vwTopBar.requiredHeight
        scrollView.layoutParams = MPUtility.getConstraintLayoutParam(0, startYValue, wd, ht - vwTopBar.requiredHeight)
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, wd, ht - vwTopBar.requiredHeight)

        val leftDistance = MPUtility.kDefaultInternalSmallPadding()
        var yLbl = MPUtility.kDefaultInternalMediumPadding()
        // The full content width minus equal side margins. For wd 600 and leftDistance 10 this
        // gives 580.
        val itemWidth = wd - (leftDistance * 2)


        // measure(0, 0) is an unspecified measure in both directions, so each view reports its
        // natural size, and those sizes set the next yLbl.
        txtTableName.measure(0, 0)
        txtTableName.layoutParams = MPUtility.getConstraintLayoutParam(leftDistance, yLbl, itemWidth, txtTableName.measuredHeight)
        txtTableName.setFrameOfView()

        yLbl += txtTableName.measuredHeight
        lblTblSize.measure(0, 0)
        lblTblSize.layoutParams = MPUtility.getConstraintLayoutParam(leftDistance, yLbl, lblTblSize.measuredWidth, lblTblSize.measuredHeight)

        yLbl += lblTblSize.measuredHeight + leftDistance
        checkVwsmallSize.measure(0, 0)
        checkVwsmallSize.layoutParams = MPUtility.getConstraintLayoutParam(leftDistance, yLbl, itemWidth, checkVwsmallSize.measuredHeight)
        checkVwsmallSize.setFrameOfView()


        yLbl += checkVwsmallSize.measuredHeight + leftDistance
        checkVwmediumSize.measure(0, 0)
        checkVwmediumSize.layoutParams = MPUtility.getConstraintLayoutParam(leftDistance, yLbl, itemWidth, checkVwmediumSize.measuredHeight)
        checkVwmediumSize.setFrameOfView()

        yLbl += checkVwmediumSize.measuredHeight + leftDistance
        checkVwlargeSize.measure(0, 0)
        checkVwlargeSize.layoutParams = MPUtility.getConstraintLayoutParam(leftDistance, yLbl, itemWidth, checkVwlargeSize.measuredHeight)
        checkVwlargeSize.setFrameOfView()


        yLbl += checkVwlargeSize.measuredHeight + leftDistance
        checkVwcustomSize.measure(0, 0)
        checkVwcustomSize.layoutParams = MPUtility.getConstraintLayoutParam(leftDistance, yLbl, itemWidth, checkVwcustomSize.measuredHeight)
        checkVwcustomSize.setFrameOfView()

        yLbl += checkVwcustomSize.measuredHeight + MPUtility.kDefaultExtraSmallMediumPadding()

        // Width and height fields sit in the same row, to the right of the custom-size checkbox's
        // required width.
        var tempLeftSpace: Int = checkVwcustomSize.getRequiredWidth() + leftDistance
        btnYPosIcon.measure(0, 0)
        // Splits what is left of the row between the two fields after taking off the lock button
        // and gaps. For example, with wd 600, leftDistance 10, custom width 200 and button width
        // 40, tempLeftSpace is 210 and each field gets (600 - 210 - 30) / 2 - 40 - 10 = 130.
        val txtWidthHeightSpace = ((wd - tempLeftSpace - leftDistance - leftDistance - leftDistance) / 2) - btnYPosIcon.measuredWidth - leftDistance

        txtWidth.measure(0, 0)
        txtWidth.layoutParams = MPUtility.getConstraintLayoutParam(leftDistance + tempLeftSpace, yLbl, txtWidthHeightSpace, txtWidth.measuredHeight)
        txtWidth.setFrameOfView()

        txtHeight.measure(0, 0)
        // The height field starts one gap after the width field ends. tempLeftSpace now carries
        // the running x position.
        tempLeftSpace = leftDistance + tempLeftSpace + txtWidthHeightSpace + leftDistance
        txtHeight.layoutParams = MPUtility.getConstraintLayoutParam(tempLeftSpace, yLbl, txtWidthHeightSpace, txtHeight.measuredHeight)
        txtHeight.setFrameOfView()

        btnYPosIcon.measure(0, 0)
        tempLeftSpace = tempLeftSpace + txtWidthHeightSpace + MPUtility.kDefaultMediumPadding()
        // The lock button is centred on the height field, lifted by a small padding, and given the
        // field's height.
        btnYPosIcon.layoutParams = MPUtility.getConstraintLayoutParam(
            tempLeftSpace,
            MPUtility.centerOriginByViewV(txtHeight, btnYPosIcon) - MPUtility.kDefaultExtraSmallPadding(),
            btnYPosIcon.measuredWidth,
            txtHeight.measuredHeight
        )

        yLbl += txtHeight.measuredHeight + leftDistance
        lblSelectColor.measure(0, 0)
        lblSelectColor.layoutParams = MPUtility.getConstraintLayoutParam(leftDistance, yLbl, lblSelectColor.measuredWidth, lblSelectColor.measuredHeight)

        yLbl += lblSelectColor.measuredHeight + leftDistance
        // Three equal colour columns with two gaps between them. Integer division drops the
        // remainder, so with itemWidth 580 and leftDistance 10 each column is (580 - 20) / 3 =
        // 186.
        val itemSizeWidth = (itemWidth - leftDistance - leftDistance) / 3
        lblAvailCol.measure(0, 0)
        lblAvailCol.layoutParams = MPUtility.getConstraintLayoutParam(leftDistance, yLbl, itemSizeWidth, lblAvailCol.measuredHeight)

        lblOccpCol.measure(0, 0)
        lblOccpCol.layoutParams = MPUtility.getConstraintLayoutParam(leftDistance + leftDistance + itemSizeWidth, yLbl, itemSizeWidth, lblOccpCol.measuredHeight)

        lblCheckCol.measure(0, 0)
        lblCheckCol.layoutParams = MPUtility.getConstraintLayoutParam(leftDistance + leftDistance + leftDistance + (2 * itemSizeWidth), yLbl, itemSizeWidth, lblCheckCol.measuredHeight)

        yLbl += lblAvailCol.measuredHeight + MPUtility.kDefaultExtraSmallMediumPadding()
        // These tile params are built without a height. The tiles' content height is only known
        // from the measure of vwAvail below.
        vwAvail.layoutParams = MPUtility.getConstraintLayoutParam(leftDistance, yLbl, itemSizeWidth)
        vwOccp.layoutParams = MPUtility.getConstraintLayoutParam(leftDistance + leftDistance + itemSizeWidth, yLbl, itemSizeWidth)
        vwCheck.layoutParams = MPUtility.getConstraintLayoutParam(leftDistance + leftDistance + leftDistance + (2 * itemSizeWidth), yLbl, itemSizeWidth)

        val itemACol = customSizeDimens(R.dimen._12sdp).toInt()
        imgAvailCol.measure(0, 0)
        imgAvailCol.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, itemACol, itemACol)
        btnAvailCol.measure(0, 0)
        btnAvailCol.layoutParams = MPUtility.getConstraintLayoutParam(itemACol + MPUtility.kDefaultExtraSmallPadding(), 0, btnAvailCol.measuredWidth, btnAvailCol.measuredHeight)
        vwSepartorAvailCol.measure(0, 0)
        // The separator sits one leftDistance below the swatch, across the full column width, with
        // a thickness of _1sdp.
        vwSepartorAvailCol.layoutParams = MPUtility.getConstraintLayoutParam(0, leftDistance + itemACol, itemSizeWidth, customSizeDimens(R.dimen._1sdp).toInt())

        imgOccpCol.measure(0, 0)
        imgOccpCol.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, itemACol, itemACol)
        btnOccpCol.measure(0, 0)
        btnOccpCol.layoutParams = MPUtility.getConstraintLayoutParam(itemACol + MPUtility.kDefaultExtraSmallPadding(), 0, btnOccpCol.measuredWidth, btnOccpCol.measuredHeight)
        vwSepartorOccpCol.measure(0, 0)
        vwSepartorOccpCol.layoutParams = MPUtility.getConstraintLayoutParam(0, leftDistance + itemACol, itemSizeWidth, customSizeDimens(R.dimen._1sdp).toInt())

        imgCheckCol.measure(0, 0)
        imgCheckCol.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, itemACol, itemACol)
        btnCheckCol.measure(0, 0)
        btnCheckCol.layoutParams = MPUtility.getConstraintLayoutParam(itemACol + MPUtility.kDefaultExtraSmallPadding(), 0, btnCheckCol.measuredWidth, btnCheckCol.measuredHeight)
        vwSepartorCheckCol.measure(0, 0)
        vwSepartorCheckCol.layoutParams = MPUtility.getConstraintLayoutParam(0, leftDistance + itemACol, itemSizeWidth, customSizeDimens(R.dimen._1sdp).toInt())

        // Only vwAvail is measured for this row. Its height, bounded to the column width, moves
        // yLbl for all three tiles.
        vwAvail.measure(MeasureSpec.makeMeasureSpec(itemSizeWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        yLbl += vwAvail.measuredHeight + MPUtility.kDefaultInternalMediumPadding()
        // The second row has two columns, split and print. Print reuses the occupied column's x.
        tempLeftSpace = leftDistance + leftDistance + itemSizeWidth
        lblSplitCol.measure(0, 0)
        lblSplitCol.layoutParams = MPUtility.getConstraintLayoutParam(leftDistance, yLbl, itemSizeWidth, lblSplitCol.measuredHeight)
        lblPrintCol.measure(0, 0)
        lblPrintCol.layoutParams = MPUtility.getConstraintLayoutParam(tempLeftSpace, yLbl, itemSizeWidth, lblPrintCol.measuredHeight)

        // The taller of the two labels decides where the second row of tiles starts.
        val hSplit = if (lblSplitCol.measuredHeight > lblPrintCol.measuredHeight) lblSplitCol.measuredHeight else lblPrintCol.measuredHeight
        yLbl += hSplit + leftDistance
        vwSplit.layoutParams = MPUtility.getConstraintLayoutParam(leftDistance, yLbl, itemSizeWidth)
        vwPrint.layoutParams = MPUtility.getConstraintLayoutParam(tempLeftSpace, yLbl, itemSizeWidth)

        imgSplitCol.measure(0, 0)
        imgSplitCol.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, itemACol, itemACol)
        btnSplitCol.measure(0, 0)
        btnSplitCol.layoutParams = MPUtility.getConstraintLayoutParam(itemACol + MPUtility.kDefaultExtraSmallPadding(), 0, btnSplitCol.measuredWidth, btnSplitCol.measuredHeight)
        vwSepartorSplitCol.measure(0, 0)
        vwSepartorSplitCol.layoutParams = MPUtility.getConstraintLayoutParam(0, leftDistance + itemACol, itemSizeWidth, customSizeDimens(R.dimen._1sdp).toInt())

        imgPrintCol.measure(0, 0)
        imgPrintCol.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, itemACol, itemACol)
        btnPrintCol.measure(0, 0)
        btnPrintCol.layoutParams = MPUtility.getConstraintLayoutParam(itemACol + MPUtility.kDefaultExtraSmallPadding(), 0, btnPrintCol.measuredWidth, btnPrintCol.measuredHeight)
        vwSepartorPrintCol.measure(0, 0)
        vwSepartorPrintCol.layoutParams = MPUtility.getConstraintLayoutParam(0, itemACol + leftDistance, itemSizeWidth, customSizeDimens(R.dimen._1sdp).toInt())

        vwSplit.measure(MeasureSpec.makeMeasureSpec(itemSizeWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        vwPrint.measure(MeasureSpec.makeMeasureSpec(itemSizeWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))

        // The taller of the split and print tiles moves yLbl down to the delete row.
        yLbl += (if (vwSplit.measuredHeight > vwPrint.measuredHeight) vwSplit.measuredHeight else vwPrint.measuredHeight) + MPUtility.kDefaultInternalMediumPadding()

        btnDelete.measure(0, 0)
        // The delete label is right-aligned to one leftDistance from the card's edge, and the
        // delete icon goes just to its left.
        tempLeftSpace = wd - btnDelete.measuredWidth - leftDistance
        btnDelete.layoutParams = MPUtility.getConstraintLayoutParam(tempLeftSpace, yLbl, btnDelete.measuredWidth, btnDelete.measuredHeight)

        ivDelete.measure(0, 0)
        tempLeftSpace = tempLeftSpace - ivDelete.measuredWidth - MPUtility.kDefaultExtraSmallPadding()
        ivDelete.layoutParams = MPUtility.getConstraintLayoutParam(tempLeftSpace, yLbl, ivDelete.measuredWidth, ivDelete.measuredHeight)
    }

    /**
     * Puts the card into edit mode for an existing record. It swaps the header texts, shows the
     * delete controls and copies the stored name, size and colours into the fields. It checks the
     * custom preset so validation accepts the stored size as is. The host still sets
     * currentMovingItem to pick update mode.
     */
    fun prefilledValuesForEditTable(layoutItems: CBTableLayout) {
        vwTopBar.setTitleForHeader(localizedString(R.string.edit_table), toUpper(localizedString(R.string.update)))
        show(btnDelete)
        show(ivDelete)

        txtTableName.text = layoutItems.tableNum
        txtWidth.text = layoutItems.width.toString()
        txtHeight.text = layoutItems.height.toString()
        checkVwcustomSize.setCheckmarkState(true)

        btnAvailCol.text = layoutItems.colorFree
        // Each stored colour sets both the hex text, which will be saved again, and its tint
        // through MPTheme.getParsedColor.
        btnAvailCol.setTextColor(MPTheme.getParsedColor(layoutItems.colorFree))

        btnOccpCol.text = layoutItems.colorBusy
        btnOccpCol.setTextColor(MPTheme.getParsedColor(layoutItems.colorBusy))

        btnCheckCol.text = layoutItems.colorTransactionMode
        btnCheckCol.setTextColor(MPTheme.getParsedColor(layoutItems.colorTransactionMode))

        btnSplitCol.text = layoutItems.colorSplit
        btnSplitCol.setTextColor(MPTheme.getParsedColor(layoutItems.colorSplit))

        btnPrintCol.text = layoutItems.colorPrint
        btnPrintCol.setTextColor(MPTheme.getParsedColor(layoutItems.colorPrint))

        // An empty stored colour paints the swatch white, but the empty text stays in the button
        // and is saved back as empty.
        if (layoutItems.colorFree.isNotEmpty()) imgAvailCol.setBackgroundColor(MPTheme.getParsedColor(layoutItems.colorFree))
        else imgAvailCol.setBackgroundColor(MPTheme.whiteColor)

        if (layoutItems.colorBusy.isNotEmpty()) imgOccpCol.setBackgroundColor(MPTheme.getParsedColor(layoutItems.colorBusy))
        else imgOccpCol.setBackgroundColor(MPTheme.whiteColor)

        if (layoutItems.colorTransactionMode.isNotEmpty()) imgCheckCol.setBackgroundColor(MPTheme.getParsedColor(layoutItems.colorTransactionMode))
        else imgCheckCol.setBackgroundColor(MPTheme.whiteColor)

        if (layoutItems.colorSplit.isNotEmpty()) imgSplitCol.setBackgroundColor(MPTheme.getParsedColor(layoutItems.colorSplit))
        else imgSplitCol.setBackgroundColor(MPTheme.whiteColor)

        if (layoutItems.colorPrint.isNotEmpty()) imgPrintCol.setBackgroundColor(MPTheme.getParsedColor(layoutItems.colorPrint))
        else imgPrintCol.setBackgroundColor(MPTheme.whiteColor)

        // Replaces tableShape with the option whose shape rawValue matches the stored layoutShape.
        // If none matches, it falls back to a default-constructed option. Later proportional syncs
        // and saves use this shape.
        tableShape = MPTableManager.getTableEditViewOptions().find { option -> option.shape.rawValue == layoutItems.layoutShape } ?: MPTableEditView.MPTableShapeDM()


        // The preset captions are switched here on the stored fontIcon value, not on tableShape.
        // If fontIcon matches neither literal, the captions set in designActivityView stay.
        if (layoutItems.fontIcon == "e965") {
            checkVwsmallSize.setCheckmarkText(localizedString(R.string.small_100_50))
            checkVwmediumSize.setCheckmarkText(localizedString(R.string.medium_150_75))
            checkVwlargeSize.setCheckmarkText(localizedString(R.string.large_250_125))
            checkVwcustomSize.setCheckmarkText(localizedString(R.string.custom_size))
        } else if (layoutItems.fontIcon == "e997") {
            checkVwsmallSize.setCheckmarkText(localizedString(R.string.small_100_200))
            checkVwmediumSize.setCheckmarkText(localizedString(R.string.medium_150_300))
            checkVwlargeSize.setCheckmarkText(localizedString(R.string.large_250_500))
            checkVwcustomSize.setCheckmarkText(localizedString(R.string.custom_size))
        }
        // Layout runs again so the newly shown delete controls and the changed caption texts are
        // measured and placed.
        setFrameOfActivityView()
    }

    @SuppressLint("SetTextI18n")
    private fun afterTextChanged(s: Editable) {
        if (s === txtWidth.editText.editableText) {
            val width = s.toString().toDoubleOrNull() ?: return
            // Rewrites the field to two decimals, so "120" becomes "120.00". Setting the text
            // moves the cursor, so the selection helper puts it back at the end.
            txtWidth.text = String.format(Locale.US, "%.2f", width) // 2 decimal points
            setWidthTextVSelection()
            // With the lock on, width 120 gives height 60.00 for RECTANGLE, 240.00 for
            // VERTICLERECTANGLE, and 120.00 for other shapes.
            if (checkProportional) {
                when (tableShape.shape) {
                    MPTableShape.RECTANGLE -> {
                        txtHeight.text = String.format(Locale.US, "%.2f", width / ratioRect)
                        setHeightTextVSelection()
                    }

                    MPTableShape.VERTICLERECTANGLE -> {
                        txtHeight.text = String.format(Locale.US, "%.2f", width * ratioVertRect)
                        setHeightTextVSelection()
                    }

                    else -> {
                        txtHeight.text = String.format(Locale.US, "%.2f", 1 * width)
                        setHeightTextVSelection()
                    }
                }
            }
        }

        if (s === txtHeight.editText.editableText) {
            val height = s.toString().toDoubleOrNull() ?: return
            txtHeight.text = String.format(Locale.US, "%.2f", height) // 2 decimal points
            setHeightTextVSelection()
            // This is the reverse of the width branch: height 60 gives width 120.00 for RECTANGLE,
            // 30.00 for VERTICLERECTANGLE, and 60.00 for other shapes.
            if (checkProportional) {
                when (tableShape.shape) {
                    MPTableShape.RECTANGLE -> {
                        txtWidth.text = String.format(Locale.US, "%.2f", height * ratioRect)
                        setWidthTextVSelection()
                    }

                    MPTableShape.VERTICLERECTANGLE -> {
                        txtWidth.text = String.format(Locale.US, "%.2f", height / ratioVertRect)
                        setWidthTextVSelection()
                    }

                    else -> {
                        txtWidth.text = String.format(Locale.US, "%.2f", 1 * height)
                        setWidthTextVSelection()
                    }
                }
            }
        }
    }

    /**
     * The confirmation dialog is only offered when aryTables has entries, and otherwise a toast is
     * shown. On Yes, currentMovingItem goes to the listener as it is, even when it is null.
     */
    private fun clickDelegateToDeleteTable() {
        if (aryTables.size > 0) {
            MPDialogManager.showSmallConfirmationDialog(
                localizedString(R.string.yes),
                localizedString(R.string.no),
                localizedString(R.string.are_you_sure_you_want_to_delete_this_table),
                localizedString(R.string.delete_table),
                object : CommonListeners {
                    override fun onPositive() {
                        listener.clickToTableDeleteButton(currentMovingItem)
                    }
                }
            )
        } else QMessage.showToast(localizedString(R.string.table_not_exist))
    }

    /**
     * Puts the cursor after the last character once the text has been replaced. Empty text is
     * skipped, so there is no selection at index 0 on an empty field.
     */
    private fun setWidthTextVSelection() {
        if (txtWidth.text.isNotEmpty()) {
            txtWidth.editText.setSelection(txtWidth.text.length)
        }
    }

    private fun setHeightTextVSelection() {
        if (txtHeight.text.isNotEmpty()) {
            txtHeight.editText.setSelection(txtHeight.text.length)
        }
    }

    /**
     * Flips the lock and recolours the button to match. This only changes future syncs; the
     * numbers already in the fields stay.
     */
    private fun clickToBtnProportional() {
        if (checkProportional) {
            checkProportional = false
            btnYPosIcon.setBackgroundColor(MPTheme.grayColor)
            btnYPosIcon.setTextColor(MPTheme.darkColor)
        } else {
            checkProportional = true
            btnYPosIcon.setTextColor(MPTheme.whiteColor)
            btnYPosIcon.setBackgroundColor(MPTheme.highlightColor)
        }
    }

    /**
     * Opens the shared picker and, on a result, applies the trimmed hex to the button text, text
     * colour and swatch for the chosen index. Any index other than 0 to 3 goes to print.
     * Color.parseColor throws IllegalArgumentException for a string it cannot read, before any
     * view is changed.
     */
    private fun openColorPicker(colorIndex: Int) {
        MPDialogManager.showColorPickedDialog { hexColor ->
            val selectedColor = Color.parseColor(hexColor.trim())
            when (colorIndex) {
                0 -> {
                    btnAvailCol.text = hexColor.trim()
                    btnAvailCol.setTextColor(selectedColor)
                    imgAvailCol.setBackgroundColor(selectedColor)
                }

                1 -> {
                    btnOccpCol.text = hexColor.trim()
                    btnOccpCol.setTextColor(selectedColor)
                    imgOccpCol.setBackgroundColor(selectedColor)
                }

                2 -> {
                    btnCheckCol.text = hexColor.trim()
                    btnCheckCol.setTextColor(selectedColor)
                    imgCheckCol.setBackgroundColor(selectedColor)
                }

                3 -> {
                    btnSplitCol.text = hexColor.trim()
                    btnSplitCol.setTextColor(selectedColor)
                    imgSplitCol.setBackgroundColor(selectedColor)
                }

                else -> {
                    btnPrintCol.text = hexColor.trim()
                    btnPrintCol.setTextColor(selectedColor)
                    imgPrintCol.setBackgroundColor(selectedColor)
                }
            }
        }
    }

    /**
     * Runs the checks in order and stops at the first failure with a toast. The checks are: a
     * name, a checked preset, width text, height text, then the width and height bounds. Only when
     * all pass does addTableValue run.
     */
    fun validateContentsForTable() {
        val tableWidth = txtWidth.text
        val tableHeight = txtHeight.text

        val updatedWidth = (tableWidth.toDoubleOrNull() ?: 0.0)
        val enteredHeight = (tableHeight.toDoubleOrNull() ?: 0.0)
        // This bound is only the text shown in the too-wide toast. The comparison below uses the
        // raw service area size.
        val widthWH = String.format("%.2f", currentServiceArea?.width ?: 0.0)

        val updatedHeight = currentServiceArea?.height ?: 0.0
        val heightWH = String.format("%.2f", updatedHeight)

        when {
            txtTableName.text.isEmpty() -> QMessage.showToast(localizedString(R.string.please_enter_table_number))
            !checkVwsmallSize.isChecked() && !checkVwlargeSize.isChecked() && !checkVwmediumSize.isChecked() && !checkVwcustomSize.isChecked() -> QMessage.showToast(localizedString(R.string.select_any_table_size))
            tableWidth.isEmpty() -> QMessage.showToast(localizedString(R.string.enter_custom_width))
            tableHeight.isEmpty() -> QMessage.showToast(localizedString(R.string.enter_custom_height))
            (currentServiceArea?.width ?: 0.0) > 0.0 && updatedWidth.toInt() > (currentServiceArea?.width ?: 0.0).toInt() -> {
                QMessage.showToast(localizedString(R.string.enter_width_less_than) + " " + widthWH)
            }

            (currentServiceArea?.height ?: 0.0) > 0.0 && enteredHeight.toInt() > (currentServiceArea?.height ?: 0.0).toInt() -> {
                QMessage.showToast(localizedString(R.string.enter_height_less_than) + " " + heightWH)
            }

            else -> {
                addTableValue()
            }
        }
    }


    /**
     * Both fields must parse as Double, or the method returns without a message. With the lock on,
     * one side is derived again from the other: RECTANGLE keeps width and sets height = width /
     * 2.0, and VERTICLERECTANGLE keeps height and sets width = height / 2.0.
     */
    private fun addTableValue() {
        var tblLayoutWidth = txtWidth.text.toDoubleOrNull() ?: return
        var tblLayoutHeight = txtHeight.text.toDoubleOrNull() ?: return

        if (checkProportional) {
            if (tableShape.shape == MPTableShape.RECTANGLE) {
                tblLayoutHeight = tblLayoutWidth / ratioRect
            } else if (tableShape.shape == MPTableShape.VERTICLERECTANGLE) {
                tblLayoutWidth = tblLayoutHeight / ratioVertRect
            }
        }

        val currentItem = currentMovingItem
        // Update mode finds the record whose layoutID matches the moving item's record. If none
        // matches, nothing is saved and no message is shown.
        if (currentItem != null) {
            for (itemLayout in aryTables) {
                if (itemLayout.layoutID == currentItem.currentItem?.layoutID) {
                    // The name is checked across every table, including the one being edited.
                    // Keeping the item's own current name is allowed; taking another table's name
                    // is refused.
                    val nameExists = aryTables.any { it.tableNum == txtTableName.text }
                    if (nameExists && currentItem.currentItem?.tableNum != txtTableName.text) {
                        QMessage.showToast(localizedString(R.string.table_name_already_exist))
                    } else {
                        updateTable(itemLayout, tblLayoutWidth, tblLayoutHeight)
                    }
                    break
                }
            }
        } else {
            // Create mode refuses any name already in aryTables. The match is an exact string
            // compare.
            val nameExists = aryTables.any { it.tableNum == txtTableName.text }
            if (nameExists) {
                QMessage.showToast(localizedString(R.string.table_name_already_exist))
            } else {
                tblLayout.tableNum = txtTableName.text
                // A new table starts at position 0.0, 0.0. Its shape value and icon come from the
                // current tableShape.
                tblLayout.xPositon =  0.0
                tblLayout.yPosition =  0.0
                tblLayout.width = tblLayoutWidth
                tblLayout.height = tblLayoutHeight
                tblLayout.colorFree = btnAvailCol.text.toString()
                tblLayout.colorBusy = btnOccpCol.text.toString()
                tblLayout.colorTransactionMode = btnCheckCol.text.toString()
                tblLayout.colorSplit = btnSplitCol.text.toString()
                tblLayout.colorPrint = btnPrintCol.text.toString()
                tblLayout.layoutShape = tableShape.shape.rawValue
                tblLayout.fontIcon = tableShape.icon
                listener.clickToTableCreateButton(tblLayout)
            }
        }
    }

    /**
     * Writes the form values into the stored record in place and stamps dateModified with the
     * current milliseconds. Position, shape and icon are not changed. The same object is then
     * passed to the listener.
     */
    private fun updateTable(layout: CBTableLayout, tblLayoutWidth: Double, tblLayoutHeight: Double) {
        layout.tableNum = txtTableName.text
        layout.width = tblLayoutWidth
        layout.height = tblLayoutHeight
        layout.colorFree = btnAvailCol.text.toString()
        layout.colorBusy = btnOccpCol.text.toString()
        layout.colorTransactionMode = btnCheckCol.text.toString()
        layout.colorPrint = btnPrintCol.text.toString()
        layout.colorSplit = btnSplitCol.text.toString()
        layout.dateModified = MPUtility.getCurrentMilliSecond()
        listener.clickToTableUpdateButton(layout)
    }

}
