/*
 * Builds the void or comp reason screen. A top bar sits above a scrolling area that stacks any
 * existing void/comp entries (each with a remove action), a free-text reason field, an OR divider
 * and tappable predefined reason buttons. Views are created and styled once in init. Data arrives
 * through addExistingVoidComp and createReasonButtons, and only then can handleVisibility and
 * setFrameOfActivityView show and place it, using absolute positions and a running currentY. One
 * index, currentPosition, is shared by the button clicks and the text watcher, so choosing a
 * predefined reason empties the field and typing a reason drops the selection.
 */
package com.torsabex.quanticpos.dialogs.voidcomp

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.ScrollView
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.MPVoidCompViewType
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.addCornerRadius
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.model.cbmodels.CBCartDiscountAssociation
import com.torsabex.quanticpos.model.datamodels.MPPredefineReasonDM
import com.torsabex.quanticpos.model.datamodels.MPPredefinedDiscountItemDM
import com.torsabex.quanticpos.utils.MPTheme

/**
 * The view is only built through this custom constructor, never inflated from XML, so the lint
 * rule on view constructors is suppressed.
 */
@SuppressLint("ViewConstructor")
class MPVoidCompDialogView(
    var ctx: Context,
    var listener: VoidCompListener,
    private val type: MPVoidCompViewType,
    private val topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener) : MPBaseView(ctx) {


    private lateinit var vwTopBar: MPCommonDialogTopBar
    private lateinit var contentView: MPBaseView
    private lateinit var scrollView: ScrollView
    /**
     * Kept in the same order as arrayReasons, so index i in one matches index i in the other,
     * which onReasonSelect relies on when it restores each button's own background.
     */
    private val reasonBtsList: ArrayList<MaterialTextView> = ArrayList()
    private val arrayReasons: ArrayList<MPPredefineReasonDM> = ArrayList()
    private val border: Int = MPUtility.kDefaultBorderWidth()
    /**
     * Holds only name and id copied from cart associations; the row views for these entries are
     * built later, during layout.
     */
    private val aryDisplayExistsItems: ArrayList<MPPredefinedDiscountItemDM> = ArrayList()
    /**
     * Tracks the existing-entry rows built by the latest createExistDiscButtons so clearCustomBtns
     * can detach them from contentView.
     */
    private val exitsBtnList: ArrayList<MPBaseView> = ArrayList()
    lateinit var tvTitleExists: MaterialTextView
    lateinit var txtReason: MPIconTextField
    lateinit var ivEdit: MaterialTextView
    lateinit var tvReasonTitle: MaterialTextView
    private lateinit var preDefinedReasonTitle: MaterialTextView
    lateinit var separator: View
    lateinit var tvOR: MaterialTextView
    /**
     * Running vertical offset in pixels while laying out contentView; reset at the start of
     * setFrameOfActivityView and also advanced by createExistDiscButtons.
     */
    private var currentY:Int = 0


    /**
     * Kotlin runs initializers in textual order, so this block runs before currentPosition below
     * is set to -1; nothing called from here may read it, and the text watcher only reads it later
     * when text changes.
     */
    init{
        initializeAllView()
    }

    /**
     * -1 means no predefined reason is selected; any other value is an index into reasonBtsList
     * and arrayReasons.
     */
    private var currentPosition = -1
    /** Property form of getSelectedReasonPosition(), as MPVoidCompDialog reads it. */
    @get:JvmName("selectedReasonPositionValue") val selectedReasonPosition: Int get() = getSelectedReasonPosition()

    private fun initializeAllView(){
        //top bar
        vwTopBar = MPCommonDialogTopBar(ctx,topBarListener)
        addView(vwTopBar)
        //content view
        contentView = MPBaseView(ctx)
        // ScrollView
        scrollView = ScrollView(this.ctx)
        scrollView.addView(contentView)
        //Edit text view
        txtReason = MPIconTextField(ctx)
        contentView.addView(txtReason)
        tvTitleExists = MaterialTextView(ctx)
        contentView.addView(tvTitleExists)
        //reason title
        tvReasonTitle = MaterialTextView(ctx)
        contentView.addView(tvReasonTitle)

        //predefine reason title
        preDefinedReasonTitle = MaterialTextView(ctx)
        contentView.addView(preDefinedReasonTitle)

        //separator
        separator = View(ctx)
        // The separator is added before tvOR, so with default child drawing order the OR badge is
        // drawn on top of the line.
        contentView.addView(separator)

        //OR
        tvOR = MaterialTextView(ctx)
        contentView.addView(tvOR)


        // Stretches contentView to the scroll view's height when its content is shorter.
        scrollView.isFillViewport = true
        addView(scrollView)
        designActivityView()
    }

    private fun designActivityView() {
        setBackgroundColor(MPTheme.whiteColor)
        vwTopBar.setTitleForHeader(
            if (type == MPVoidCompViewType.COMP)
                localizedString(R.string.comp)
            else localizedString(R.string.voidtxt),
            localizedString(R.string.apply))
        //Edit text view
        txtReason.setPlaceholderText(ctx.getString(R.string.reason))
        // Assigning filters replaces any the field already had and limits the reason to 200
        // characters.
        txtReason.getEditText().filters = arrayOf<InputFilter>(
            InputFilter.LengthFilter(200)
        )
        // Asks the keyboard to capitalise the first letter of each word in the reason.
        txtReason.getEditText().inputType= InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS
        txtReason.getEditText().isSingleLine = true
        txtReason.getEditText().maxLines = 1
        txtReason.setLeftText(localizedString(R.string.icon_edit_pencil))
        txtReason.showLeftSideIcon()
        //reason title
        tvReasonTitle.text = localizedString( if (type == MPVoidCompViewType.COMP)
            R.string.please_enter_a_valid_comp_reason
        else R.string.please_enter_a_valid_void_reason
        )
        tvReasonTitle.setTextColor(MPTheme.darkGrayColor)
        tvReasonTitle.setCustomTextSize(R.dimen._8ssp)
        tvReasonTitle.typeface = MPTheme.regularFont
        tvTitleExists.text = if (type == MPVoidCompViewType.COMP)
            localizedString(R.string.existing_comp) else localizedString(R.string.existing_void)
        tvTitleExists.setTextColor(MPTheme.darkGrayColor)
        tvTitleExists.setCustomTextSize(R.dimen._8ssp)
        tvTitleExists.typeface = MPTheme.regularFont

        //separator
        separator.setBackgroundColor(MPTheme.borderGrayColor)
        //predefine title
        preDefinedReasonTitle.setCustomTextSize(R.dimen._8ssp)
        preDefinedReasonTitle.text = localizedString(R.string.pre_define_reason)
        preDefinedReasonTitle.setTextColor(MPTheme.darkGrayColor)
        preDefinedReasonTitle.typeface = MPTheme.regularFont

        //OR
        tvOR.setCustomTextSize(R.dimen._9ssp)
        tvOR.text = localizedString(R.string.or)
        tvOR.setTextColor(MPTheme.whiteColor)
        tvOR.gravity = Gravity.CENTER
        tvOR.typeface = MPTheme.regularFont
        tvOR.setPadding(
            MPUtility.kDefaultExtraSmallMediumPadding(),
            MPUtility.kDefaultExtraSmallMediumPadding(),
            MPUtility.kDefaultExtraSmallMediumPadding(),
            MPUtility.kDefaultExtraSmallMediumPadding()
        )
        // A zero spec is UNSPECIFIED, giving the badge its natural size; the measured width is
        // passed as the corner value here and later used for both width and height.
        tvOR.measure(0, 0)
        tvOR.addCornerRadius(MPTheme.darkGrayColor2, tvOR.measuredWidth)


        //content view
        contentView.setPadding(0,0,0,MPUtility.kDefaultInternalMediumPadding())

        // Lets the container itself hold focus, so clearFocus on the reason field in
        // onReasonSelect has somewhere else to go.
        this.isFocusable = true
        this.isFocusableInTouchMode = true
        txtReason.getEditText().addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Runs only when text is non-empty and a reason is selected; it resets the index first
            // and then calls onReasonSelect(-1) to repaint every button. When onReasonSelect
            // empties the field, this fires with empty text and does nothing, so a new selection
            // survives.
            override fun afterTextChanged(s: Editable?) {
                // typing a custom reason clears the selected predefined reason
                if (!s.isNullOrEmpty() && currentPosition != -1) {
                    currentPosition = -1
                    onReasonSelect(currentPosition)
                }
            }
        })
    }

    /**
     * Reads its own layoutParams for width and height, so these must already hold pixel sizes.
     * Existing entries and reason buttons must already be supplied, since rows and buttons are
     * positioned from the lists at call time.
     */
    fun setFrameOfActivityView() {
        val vwWidth: Int = layoutParams.width
        val vwHeight: Int = layoutParams.height
        vwTopBar.layoutParams =
            MPUtility.getConstraintLayoutParam(0, 0, vwWidth, vwTopBar.requiredHeight
            )
        vwTopBar.setFrameOfView()
        //View
        scrollView.layoutParams = MPUtility.getConstraintLayoutParam(
            0, vwTopBar.requiredHeight, vwWidth,
            vwHeight - vwTopBar.requiredHeight)
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, vwWidth,
            vwHeight - vwTopBar.requiredHeight)
        currentY = MPUtility.kDefaultSidePadding()
        // Example: with vwWidth 600 and a left padding constant of 20, leftSidePadding is 40 and w
        // is 600 - 40 - 40 = 520.
        val leftSidePadding: Int = 2*MPUtility.kDefaultLeftSidePadding()
        val rightSidePadding: Int = leftSidePadding
        val w: Int = vwWidth - leftSidePadding - rightSidePadding
        // When there are no existing entries the reason title starts right at the top padding.
        if (aryDisplayExistsItems.isNotEmpty()){
            tvTitleExists.measure(0, 0)
            tvTitleExists.layoutParams =
                MPUtility.getConstraintLayoutParam(leftSidePadding, currentY, w, tvTitleExists.measuredHeight)
            currentY += tvTitleExists.measuredHeight + MPUtility.kDefaultInternalSmallPadding()
            // Builds fresh row views for the existing entries and advances currentY past them.
            createExistDiscButtons()
        }
        tvReasonTitle.measure(0, 0)
        tvReasonTitle.layoutParams = MPUtility.getConstraintLayoutParam(leftSidePadding, currentY, w, tvReasonTitle.measuredHeight)
        currentY += tvReasonTitle.measuredHeight + MPUtility.kDefaultInternalSmallPadding()
        txtReason.measure(0, 0)
        txtReason.layoutParams = MPUtility.getConstraintLayoutParam(leftSidePadding, currentY, w, txtReason.measuredHeight)
        txtReason.setFrameOfView()
        currentY += txtReason.measuredHeight + MPUtility.kDefaultInternalSmallPadding()
        // Uses the size measured in designActivityView, so tvOR is placed as a square centred
        // horizontally.
        tvOR.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.centerOrigin(vwWidth,tvOR.measuredWidth),currentY,
            tvOR.measuredWidth,tvOR.measuredWidth
        )
        separator.layoutParams =
            MPUtility.getConstraintLayoutParam(0,MPUtility.centerOriginByViewV(
                tvOR,separator),vwWidth,customSizeDimens(R.dimen._1sdp).toInt())
        // Steps past the badge, a small gap and the 1sdp line thickness before the predefined
        // section.
        currentY += tvOR.measuredHeight + MPUtility.kDefaultInternalSmallPadding() + customSizeDimens(R.dimen._1sdp).toInt()

        preDefinedReasonTitle.measure(0, 0)
        preDefinedReasonTitle.layoutParams =
            MPUtility.getConstraintLayoutParam(MPUtility.centerOrigin(vwWidth,
                preDefinedReasonTitle.measuredWidth),currentY,
                preDefinedReasonTitle.measuredWidth,preDefinedReasonTitle.measuredHeight)
        currentY += preDefinedReasonTitle.measuredHeight + MPUtility.kDefaultInternalSmallPadding()
        // Buttons are stacked full width in list order, each followed by a small gap.
        for (mptxtCompBtn:MaterialTextView in reasonBtsList) {
            mptxtCompBtn.measure(0, 0)
            mptxtCompBtn.layoutParams = MPUtility.getConstraintLayoutParam(leftSidePadding, currentY,w,  mptxtCompBtn.measuredHeight)
            currentY += mptxtCompBtn.measuredHeight + MPUtility.kDefaultInternalSmallPadding()
        }
    }

    /**
     * Drops the references to earlier buttons without detaching them, so clearCustomBtns must run
     * before this if buttons were already created.
     */
    fun createReasonButtons(array: ArrayList<MPPredefineReasonDM>) {
        reasonBtsList.clear()
        arrayReasons.clear()
        arrayReasons.addAll(array)
        for (i in array.indices){
            val dm = array[i]
            val mptxtCompBtn = MaterialTextView(ctx)
            mptxtCompBtn.text = dm.reason
            mptxtCompBtn.setCustomTextSize(R.dimen._8ssp)
            mptxtCompBtn.typeface = MPTheme.mediumFont
            mptxtCompBtn.setTextColor(dm.fontColor)
            mptxtCompBtn.setPadding(
                MPUtility.kDefaultInternalSmallPadding(),
                MPUtility.kDefaultInternalSmallPadding(),
                MPUtility.kDefaultInternalSmallPadding(),
                MPUtility.kDefaultInternalSmallPadding()
            )
            mptxtCompBtn.addBorderWithBg(MPTheme.borderGrayColor,dm.bgColor,border,border,border,border)
            contentView.addView(mptxtCompBtn)
            // The tag carries the button's index for the click handler; a non-numeric tag would
            // fall back to 0.
            mptxtCompBtn.tag = i
            mptxtCompBtn.setOnClickListener {
                val mPos: Int = mptxtCompBtn.tag.toString().toIntOrNull()?:0
                onReasonSelect(mPos)
            }
            reasonBtsList.add(mptxtCompBtn)
        }
    }

    /**
     * Example with currentPosition -1: tapping 2 selects it, fills it with the primary colour,
     * repaints the others and empties the text field. Tapping 2 again takes the last branch,
     * resetting to -1 and restoring its colour. Passing -1 only repaints every button and leaves
     * currentPosition unchanged. With no buttons nothing happens at all.
     */
    private fun onReasonSelect(position: Int) {
        if(reasonBtsList.size>0) {
            if (currentPosition != position && position != -1) {
                this.currentPosition = position
                val mptxtBtnFill = reasonBtsList[currentPosition]
                mptxtBtnFill.
                addBorderWithBg(MPTheme.borderGrayColor,MPTheme.primaryColor,border,border,border,border)
                for(i in 0 until reasonBtsList.size) {
                    if(position!=i) {
                        val mpTxtBtn = reasonBtsList[i]
                        mpTxtBtn.addBorderWithBg(
                            MPTheme.borderGrayColor, arrayReasons[i].bgColor, border, border, border, border)
                    }
                }
                // The index is set before this clear, so the text watcher sees empty text and
                // leaves the new selection alone.
                if (txtReason.text.isNotEmpty()) {
                    txtReason.text = ""
                    txtReason.clearFocus()
                }
            } else if (position == -1) {
                for (i in 0 until reasonBtsList.size) {
                    val mpTxtBtn = reasonBtsList[i]
                    mpTxtBtn.addBorderWithBg(MPTheme.borderGrayColor,arrayReasons[i].bgColor,border,border,border,border)
                }
            } else {
                currentPosition = -1
                val mptxtBtnFill = reasonBtsList[position]
                mptxtBtnFill.addBorderWithBg(MPTheme.borderGrayColor,arrayReasons[position].bgColor
                    ,border,border,border,border)
            }
        }

    }



    /**
     * Replaces the list each time; views for these entries are only created when
     * setFrameOfActivityView runs.
     */
    fun addExistingVoidComp(aryVoidComp: ArrayList<CBCartDiscountAssociation>) {
        aryDisplayExistsItems.clear()
        for (association in aryVoidComp){
            val discountItem = MPPredefinedDiscountItemDM()
            discountItem.name = association.name
            discountItem.id = association.discountID
            aryDisplayExistsItems.add(discountItem)

        }
    }

    /**
     * The OR group follows arrayReasons, not the button list, and the existing title follows the
     * entries; call after the data setters.
     */
    fun handleVisibility() {
        val isPredefinedReasonExists: Boolean = arrayReasons.isNotEmpty()
        if (isPredefinedReasonExists){
            tvOR.show()
            separator.show()
            preDefinedReasonTitle.show()
        }else{
            tvOR.hide()
            separator.hide()
            preDefinedReasonTitle.hide()

        }

        if (aryDisplayExistsItems.isNotEmpty()){
            tvTitleExists.show()
        }else{
            tvTitleExists.hide()
        }
    }

    /**
     * Each row is a container with the name on the left and a Remove label on the right. The
     * padding here uses kDefaultSidePadding, while the rest of the layout uses
     * kDefaultLeftSidePadding.
     */
    private fun createExistDiscButtons() {
        exitsBtnList.clear()
        val vwWidth: Int = layoutParams.width
        val leftSidePadding: Int = 2*MPUtility.kDefaultSidePadding()
        val rightSidePadding: Int = leftSidePadding
        val w: Int = vwWidth - leftSidePadding - rightSidePadding
        for ((i:Int, discount:MPPredefinedDiscountItemDM) in aryDisplayExistsItems.withIndex()) {
            val mpTxtName = MaterialTextView(ctx)
            val mptxtRemove = MaterialTextView(ctx)
            val mpBaseView = MPBaseView(ctx)
            mpTxtName.text = discount.name
            mpTxtName.typeface = MPTheme.regularFont
            mpTxtName.setCustomTextSize(R.dimen._8ssp)
            mpTxtName.setTextColor(MPTheme.redColor)
            mpTxtName.setPadding(0, MPUtility.kDefaultInternalSmallPadding(),
                0, MPUtility.kDefaultInternalSmallPadding())
            mptxtRemove.text = localizedString(R.string.remove)
            mptxtRemove.setCustomTextSize(R.dimen._8ssp)
            mptxtRemove.typeface = MPTheme.regularFont
            mptxtRemove.setTextColor(MPTheme.redColor)

            mpBaseView.addBorderWithBg(
                MPTheme.lightRedColor,
                MPTheme.lightRedColor,
                border,
                border,
                border,
                border)
            mpBaseView.addView(mpTxtName)
            mpBaseView.addView(mptxtRemove)
            contentView.addView(mpBaseView)

            // No height is given; the row's height comes from the measure pass below.
            mpBaseView.layoutParams = MPUtility.getConstraintLayoutParam(leftSidePadding, currentY, w)

            mpTxtName.measure(0, 0)
            mpTxtName.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultInternalSmallPadding(), 0,
                w, mpTxtName.measuredHeight)
            mptxtRemove.measure(0, 0)
            mptxtRemove.layoutParams = MPUtility.getConstraintLayoutParam(
                w - mptxtRemove.measuredWidth - MPUtility.kDefaultInternalSmallPadding(), MPUtility.centerOriginByViewV(
                    mpTxtName, mptxtRemove),
                mptxtRemove.measuredWidth,
                mptxtRemove.measuredHeight
            )
            mpBaseView.tag = i
            // Width is capped at w and height is unconstrained, so measuredHeight follows the
            // content and is used to advance currentY.
            mpBaseView.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            currentY += mpBaseView.measuredHeight + MPUtility.kDefaultInternalSmallPadding()

            // The lambda captures index i and reads aryDisplayExistsItems at click time, so
            // replacing that list later changes which item gets reported.
            mptxtRemove.setOnClickListener(View.OnClickListener {
                listener.onRemoveVoidCompExempt(
                    aryDisplayExistsItems[i]
                )
            })
            exitsBtnList.add(mpBaseView)
        }
        // Adds an extra gap between the last existing row and the reason title.
        currentY += MPUtility.kDefaultMediumPadding()
    }

    /**
     * Only detaches views from contentView; the lists, arrayReasons and currentPosition stay as
     * they are until the create methods run again.
     */
    fun clearCustomBtns() {
        if (exitsBtnList.isNotEmpty()){
            for (view in exitsBtnList){
                contentView.removeView(view)
            }
        }
        if (reasonBtsList.isNotEmpty()){
            for (view in reasonBtsList){
                contentView.removeView(view)
            }
        }
    }

    /**
     * -1 when nothing is selected, otherwise an index into the list given to createReasonButtons.
     */
    fun getSelectedReasonPosition(): Int {
        return currentPosition
    }

    /**
     * onReasonSelect and the text watcher normally keep this text and a selected predefined reason
     * from both being set.
     */
    fun getReasonTxt(): String {
        return txtReason.text
    }


}
