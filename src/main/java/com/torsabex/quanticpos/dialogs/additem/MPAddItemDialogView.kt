/*
 * Builds and lays out an add-item dialog: a top bar above a scroll view whose single content view
 * holds name, price and description fields, a currency label and a "more options" button. The
 * constructor creates, nests and styles every child. Once the view's layoutParams hold a concrete
 * width and height, setFrameOfActivityView positions each child absolutely in a top-down stack.
 * clickToSave checks that name and price are filled before telling the catalogue listener to save,
 * and the "more options" button also reports to that listener.
 */
package com.torsabex.quanticpos.dialogs.additem

import android.content.Context
import android.content.res.ColorStateList
import android.text.InputFilter
import android.text.InputType
import android.widget.ScrollView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPTextFieldView
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.catalogue.CatalogueListener

class MPAddItemDialogView(
    private val ctx: Context,
    private val topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener,
    private val listener: CatalogueListener
    ) : MPBaseView(ctx)
{
    // MARK:- Fields
    private lateinit var vwTopBar: MPCommonDialogTopBar
    /**
     * A ScrollView takes only one direct child, so every field is added to contentView and
     * contentView alone goes into the scroll view.
     */
    private val scrollView = ScrollView(ctx)
    private val contentView = MPBaseView(ctx)
    lateinit var txtPrice: MPTextFieldView
    lateinit var txtItemName: MPTextFieldView
    lateinit var txtDesc: MPTextFieldView
    private lateinit var tvCurrency : MaterialTextView
    private lateinit var btnMoreOptions : MaterialButton

    // MARK:- Init Methods
    init {
        // Runs after the property initializers above, so scrollView and contentView already exist
        // when initializeAllView adds children to them.
        initializeAllView()
    }

    private fun initializeAllView() {
        vwTopBar = MPCommonDialogTopBar(ctx, topBarListener)
        addView(vwTopBar)

        btnMoreOptions = MaterialButton(ctx)
        txtPrice = MPTextFieldView(ctx)
        txtItemName = MPTextFieldView(ctx)
        txtDesc = MPTextFieldView(ctx)
        tvCurrency = MaterialTextView(ctx)
        contentView.addView(txtPrice)
        contentView.addView(txtItemName)
        contentView.addView(txtDesc)
        contentView.addView(tvCurrency)
        contentView.addView(btnMoreOptions)
        scrollView.addView(contentView)
        addView(scrollView)

        setBackgroundColor(MPTheme.whiteColor)
        designActivityView()
        // Lets contentView stretch to at least the scroll view's height even when the fields are
        // shorter.
        scrollView.isFillViewport = true
        isFocusable = true
        isFocusableInTouchMode = true
    }

    private fun designActivityView() {
        vwTopBar.setTitleForHeader(ctx.getString(R.string.add_item), localizedString(R.string.save))
        txtItemName.setPlaceholderText("${localizedString(R.string.item_name)}*")
        txtPrice.setPlaceholderText("${localizedString(R.string.price)}*")
        txtDesc.setPlaceholderText(localizedString(R.string.item_description))

        // Turning error display on here gives clickToSave somewhere to show its messages for these
        // two fields.
        txtPrice.textInputLayout.isErrorEnabled = true
        txtItemName.textInputLayout.isErrorEnabled = true
        txtDesc.editText.isSingleLine = true
        txtDesc.editText.maxLines = 1
        txtItemName.editText.maxLines = 1
        txtItemName.editText.isSingleLine = true
        txtPrice.editText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        // Caps the price text at six characters, decimal point included, so "999.99" fits but
        // "1000.00" does not.
        txtPrice.editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(6))
        // Adds extra left padding so the typed price starts to the right of tvCurrency, which
        // setFrameOfActivityView places over the field's left side.
        txtPrice.editText.setPadding(MPUtility.kDefaultLeftSidePadding() + MPUtility.kDefaultInternalSmallPadding(), txtPrice.editText.paddingTop, txtPrice.editText.paddingRight, txtPrice.editText.paddingBottom)
        tvCurrency.text = MPLocationManager.getCurrencySymbol()
        tvCurrency.setCustomTextSize(R.dimen._10ssp)
        tvCurrency.typeface = MPTheme.mediumFont
        tvCurrency.setTextColor(MPTheme.darkColor)

        btnMoreOptions.setCustomTextSize(R.dimen._8ssp)
        btnMoreOptions.setTextColor(MPTheme.darkGrayColor)
        btnMoreOptions.typeface = MPTheme.regularFont
        btnMoreOptions.text = resources.getString(R.string.more_options)
        btnMoreOptions.isAllCaps = false
        btnMoreOptions.strokeColor = ColorStateList.valueOf(MPTheme.borderGrayColor)
        btnMoreOptions.strokeWidth = MPUtility.kDefaultBorderWidth()
        btnMoreOptions.insetBottom = 0
        btnMoreOptions.insetTop = 0
        btnMoreOptions.backgroundTintList = ColorStateList.valueOf(MPTheme.whiteColor)
        btnMoreOptions.setPadding(0, MPUtility.kDefaultInternalSmallPadding(), 0, MPUtility.kDefaultInternalSmallPadding())
        btnMoreOptions.setOnClickListener { view -> listener.onAddItemMoreOptions() }
    }

    // MARK:- Other Methods
    fun setFrameOfActivityView() {
        // Width and height are read from the layoutParams and used directly as pixel sizes, so
        // callers must assign concrete layoutParams before calling this.
        val width = layoutParams.width
        val height = layoutParams.height

        // A measure spec of 0 is UNSPECIFIED with size 0, so each child reports its natural size,
        // which the code below uses as its height.
        vwTopBar.measure(0, 0)
        var theLayoutParam: android.view.ViewGroup.LayoutParams = MPUtility.getConstraintLayoutParam(0, 0, width, vwTopBar.requiredHeight)
        vwTopBar.layoutParams = theLayoutParam
        vwTopBar.setFrameOfView()
        var theCollectionViewYPos = vwTopBar.requiredHeight
        // The scroll view fills whatever is left below the top bar; for example, a height of 800
        // with a 120-pixel top bar gives a scroll view at y 120 that is 680 tall.
        var tempHeight = height - theCollectionViewYPos
        theLayoutParam = MPUtility.getConstraintLayoutParam(
            0,
            theCollectionViewYPos,
            width,
            tempHeight
        )
        scrollView.layoutParams = theLayoutParam
        theLayoutParam = MPUtility.getFrameLayoutParam(0, 0, width, tempHeight)
        contentView.layoutParams = theLayoutParam

        // yPos walks down the content view; after each field is placed it advances by that field's
        // measured height plus a small padding.
        var yPos = MPUtility.kDefaultInternalSmallPadding()
        txtItemName.measure(0, 0)
        txtItemName.invalidate()
        theLayoutParam = MPUtility.getConstraintLayoutParam(
            MPUtility.kDefaultMediumPadding(),
            yPos,
            width - MPUtility.kDefaultMediumPadding() * 2,
            txtItemName.measuredHeight
        )
        txtItemName.layoutParams = theLayoutParam
        txtItemName.setFrameOfView()

        yPos += txtItemName.measuredHeight + MPUtility.kDefaultInternalSmallPadding()
        txtPrice.measure(0, 0)
        txtPrice.invalidate()
        theLayoutParam = MPUtility.getConstraintLayoutParam(
            MPUtility.kDefaultMediumPadding(),
            yPos,
            width - MPUtility.kDefaultMediumPadding() * 2,
            txtPrice.measuredHeight
        )
        txtPrice.layoutParams = theLayoutParam
        txtPrice.setFrameOfView()
        tvCurrency.invalidate()
        tvCurrency.measure(0, 0)

        // Twice the medium padding puts the currency label one medium padding inside the price
        // field's left edge.
        val xPosCurrency = MPUtility.kDefaultMediumPadding() * 2
        // Takes the vertical origin that centerOriginByViewV gives for tvCurrency against
        // txtPrice, then moves it up by the extra-small-medium padding.
        val yPosCurrency = MPUtility.centerOriginByViewV(txtPrice, tvCurrency) - MPUtility.kDefaultExtraSmallMediumPadding()
        theLayoutParam = MPUtility.getConstraintLayoutParam(xPosCurrency, yPosCurrency, tvCurrency.measuredWidth, tvCurrency.measuredHeight)
        tvCurrency.layoutParams = theLayoutParam


        yPos += txtPrice.measuredHeight + MPUtility.kDefaultInternalSmallPadding()
        txtDesc.measure(0, 0)
        txtDesc.invalidate()
        theLayoutParam = MPUtility.getConstraintLayoutParam(
            MPUtility.kDefaultMediumPadding(),
            yPos,
            width - MPUtility.kDefaultMediumPadding() * 2,
            txtDesc.measuredHeight + MPUtility.kDefaultSidePadding()
        )
        txtDesc.layoutParams = theLayoutParam
        txtDesc.setFrameOfView()

        // btnMoreOptions.
        yPos += txtDesc.measuredHeight + MPUtility.kDefaultMediumPadding()
        // The button is half of the width left after three small paddings; for example, width 400
        // with padding 8 gives (400 - 24) / 2 = 188.
        val btnSize = (width - (MPUtility.kDefaultInternalSmallPadding() * 3)) / 2
        btnMoreOptions.measure(0, 0)
        theLayoutParam = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultMediumPadding(), yPos, btnSize, btnMoreOptions.measuredHeight)
        btnMoreOptions.layoutParams = theLayoutParam
    }

     fun clickToSave() {
         // Name is checked before price, and each failure returns at once, so only one error shows
         // at a time; a field that passes has its earlier error cleared.
         if (txtItemName.editText.text.isNullOrEmpty()) {
             txtItemName.textInputLayout.error = localizedString(R.string.enter_item_name)
             txtItemName.textInputLayout.requestFocus()
             return
        } else {
            txtItemName.textInputLayout.error = null
        }
         if (txtPrice.editText.text.isNullOrEmpty()) {
            txtPrice.textInputLayout.error = localizedString(R.string.item_price)
            txtPrice.textInputLayout.requestFocus()
            return
        } else {
            txtPrice.textInputLayout.error = null
        }
        // Reached only when name and price are both non-empty; the description is optional, and
        // the price text is not parsed here.
        listener.onAddItemSave()
    }
}
