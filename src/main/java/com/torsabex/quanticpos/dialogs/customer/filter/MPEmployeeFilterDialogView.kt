/*
 * Builds a customer filter dialog: a top bar sits above a scrolling panel that holds four
 * single-line text fields and two caption labels. The constructor builds and styles the view tree.
 * setFrameOfActivityView must run after this view's layoutParams are assigned, because it reads
 * their width and height to place every child at absolute coordinates. clickToApply gathers the
 * non-empty fields into a map keyed by customer model field names and passes it to the callback,
 * or shows a toast when all four fields are empty.
 */
package com.torsabex.quanticpos.dialogs.customer.filter

import android.content.Context
import android.view.inputmethod.EditorInfo
import android.widget.ScrollView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.utils.MPTheme
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * callBack receives the filter map when Apply succeeds, and topBarListener is handed straight to
 * the top bar, which handles its button events.
 */
class MPEmployeeFilterDialogView(
    private val ctx: Context,
    private val callBack: ((HashMap<String, String>) -> Unit),
    private val topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener
) : MPBaseView(ctx) {
    private lateinit var vwTopBar: MPCommonDialogTopBar
    private val scrollView: ScrollView = ScrollView(ctx)
    /**
     * contentView is the only child of the scroll view, and every field and label is added to it.
     */
    private val contentView: MPBaseView = MPBaseView(ctx)


    private val txtCustFirstName: MPIconTextField = MPIconTextField(ctx)
    private val txtCustLastName: MPIconTextField = MPIconTextField(ctx)
    private val txtCustMobileNum: MPIconTextField = MPIconTextField(ctx)
    private val txtCustCompanyName: MPIconTextField = MPIconTextField(ctx)

    private val tvCustFirstName: MaterialTextView = MaterialTextView(ctx)
    private val tvCustMobileNum: MaterialTextView = MaterialTextView(ctx)

    private val aryOptions = arrayListOf<MaterialButton>()

    /**
     * This map is reused across clickToApply calls, and entries are only ever added to it. A key
     * set by an earlier apply keeps its old value even if that field is later emptied.
     */
    private val currentObject: HashMap<String, String> = HashMap()

    /**
     * Construction only builds and styles the views; no sizes are set until setFrameOfActivityView
     * is called.
     */
    init {
        initializeAllView()
    }

    /**
     * The top bar is added before the scroll view, and the scroll view wraps contentView so the
     * fields can scroll below the fixed top bar.
     */
    private fun initializeAllView() {
        vwTopBar = MPCommonDialogTopBar(ctx, topBarListener)
        addView(vwTopBar)

        contentView.addView(txtCustFirstName)
        contentView.addView(txtCustLastName)
        contentView.addView(txtCustMobileNum)
        contentView.addView(txtCustCompanyName)
        contentView.addView(tvCustFirstName)
        contentView.addView(tvCustMobileNum)

        scrollView.addView(contentView)
        // Stretches contentView to at least the scroll view's height when the content is shorter.
        scrollView.isFillViewport = true

        addView(scrollView)

        designActivityView()
    }

    /**
     * The first three fields use IME_ACTION_NEXT so the keyboard moves between them, and company
     * name, the last field, uses IME_ACTION_DONE.
     */
    private fun designActivityView() {
        setBackgroundColor(MPTheme.whiteColor)
        vwTopBar.setTitleForHeader(localizedString(R.string.filter), localizedString(R.string.apply))

        txtCustFirstName.setPlaceholderText(localizedString(R.string.first_name))
        with (txtCustFirstName.editText) {
            setSingleLine(true)
            maxLines = 1
            imeOptions = EditorInfo.IME_ACTION_NEXT
        }
        txtCustFirstName.hideFloatingLabel()

        txtCustLastName.setPlaceholderText(localizedString(R.string.last_name))
        with (txtCustLastName.editText) {
            setSingleLine(true)
            maxLines = 1
            imeOptions = EditorInfo.IME_ACTION_NEXT
        }
        txtCustLastName.hideFloatingLabel()

        txtCustMobileNum.setPlaceholderText(localizedString(R.string.mobile_number))
        with (txtCustMobileNum.editText) {
            setSingleLine(true)
            maxLines = 1
            imeOptions = EditorInfo.IME_ACTION_NEXT
        }
        txtCustMobileNum.hideFloatingLabel()

        txtCustCompanyName.setPlaceholderText(localizedString(R.string.company_name))
        with (txtCustCompanyName.editText) {
            setSingleLine(true)
            maxLines = 1
            imeOptions = EditorInfo.IME_ACTION_DONE
        }
        txtCustCompanyName.hideFloatingLabel()

        tvCustFirstName.typeface = MPTheme.regularFont
        tvCustFirstName.setTextColor(MPTheme.darkGrayColor)
        tvCustFirstName.setCustomTextSize(R.dimen._7ssp)
        tvCustFirstName.text = localizedString(R.string.customer_name)

        tvCustMobileNum.typeface = MPTheme.regularFont
        tvCustMobileNum.setTextColor(MPTheme.darkGrayColor)
        tvCustMobileNum.setCustomTextSize(R.dimen._7ssp)
        tvCustMobileNum.text = localizedString(R.string.mobile_number)

        // Lets the container itself take focus, including in touch mode.
        isFocusable = true
        isFocusableInTouchMode = true
    }

    /**
     * Lays out two rows: first and last name, then mobile number and company name. Labels go in a
     * left column and fields are placed after the widest label.
     */
    fun setFrameOfActivityView() {
        val screenWidth = layoutParams.width
        val screenHeight = layoutParams.height

        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, screenWidth, vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()

        // yPos starts just below the top bar, and the scroll view fills the remaining height.
        var yPos = vwTopBar.requiredHeight
        scrollView.layoutParams = MPUtility.getConstraintLayoutParam(0, yPos, screenWidth, screenHeight - yPos)
        // Frame layout params are used here because a ScrollView is a FrameLayout.
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, screenWidth, screenHeight - yPos)

        // measure(0, 0) passes an UNSPECIFIED spec, so each view reports its natural size.
        tvCustMobileNum.measure(0, 0)
        tvCustFirstName.measure(0, 0)
        // The field column starts after the wider label plus padding. For example, padding 16,
        // labels 90 and 120, and medium padding 12 give 16 + 120 + 12 = 148.
        val xOffSet = MPUtility.kDefaultInternalMediumPadding() + max(tvCustFirstName.measuredWidth, tvCustMobileNum.measuredWidth) + MPUtility.kDefaultMediumPadding()
        // Each field takes 30% of the width, so a width of 1000 gives 300 per field and two fields
        // share each row.
        val txtWidth = (0.3 * screenWidth).roundToInt()
        // The label is pushed down by a small padding relative to its row.
        tvCustFirstName.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultInternalMediumPadding(), yPos + MPUtility.kDefaultExtraSmallMediumPadding(), tvCustFirstName.measuredWidth, tvCustFirstName.measuredHeight)
        txtCustFirstName.measure(0, 0)
        txtCustFirstName.layoutParams = MPUtility.getConstraintLayoutParam(xOffSet, yPos, txtWidth, txtCustFirstName.measuredHeight)
        txtCustFirstName.setFrameOfView()

        txtCustLastName.measure(0, 0)
        // Last name sits right of first name at xOffSet + txtWidth + small padding, for example
        // 148 + 300 + 8 = 456.
        txtCustLastName.layoutParams = MPUtility.getConstraintLayoutParam(xOffSet + txtWidth + MPUtility.kDefaultInternalSmallPadding(), yPos, txtWidth, txtCustLastName.measuredHeight)
        txtCustLastName.setFrameOfView()

        // The next row starts below whichever is taller, the label or the field, plus a small gap.
        yPos += max(tvCustFirstName.measuredHeight, txtCustFirstName.measuredHeight) + MPUtility.kDefaultInternalSmallPadding()
        tvCustMobileNum.measure(0, 0)
        tvCustMobileNum.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultInternalMediumPadding(), yPos + MPUtility.kDefaultExtraSmallMediumPadding(), tvCustMobileNum.measuredWidth, tvCustMobileNum.measuredHeight)

        txtCustMobileNum.measure(0, 0)
        txtCustMobileNum.layoutParams = MPUtility.getConstraintLayoutParam(xOffSet, yPos, txtWidth, txtCustMobileNum.measuredHeight)
        txtCustMobileNum.setFrameOfView()

        txtCustCompanyName.measure(0, 0)
        txtCustCompanyName.layoutParams = MPUtility.getConstraintLayoutParam(xOffSet + txtWidth + MPUtility.kDefaultInternalSmallPadding(), yPos, txtWidth, txtCustCompanyName.measuredHeight)
        txtCustCompanyName.setFrameOfView()
    }

    /**
     * At least one field must be non-empty. Only non-empty fields are written, so empty fields add
     * no key to the map.
     */
    fun clickToApply() {
        if (txtCustFirstName.text.isNotEmpty() || txtCustLastName.text.isNotEmpty() || txtCustMobileNum.text.isNotEmpty() || txtCustCompanyName.text.isNotEmpty()) {
            if (txtCustFirstName.text.isNotEmpty()) {
                currentObject[CBModelObjects.CB_firstName] = txtCustFirstName.text.toString()
            }
            if (txtCustLastName.text.isNotEmpty()) {
                currentObject[CBModelObjects.CB_lastName] = txtCustLastName.text.toString()
            }
            if (txtCustMobileNum.text.isNotEmpty()) {
                currentObject[CBModelObjects.CB_mobilePhone] = txtCustMobileNum.text.toString()
            }
            if (txtCustCompanyName.text.isNotEmpty()) {
                // Company name uses a literal key, while the other fields use CBModelObjects
                // constants.
                currentObject["companyName"] = txtCustCompanyName.text.toString()
            }
            // The callback receives the same map instance every time, not a copy.
            callBack.invoke(currentObject)
        } else {
            // When all four fields are empty the callback is not invoked.
            QMessage.showToast(localizedString(R.string.please_fill_at_least_one_field))
        }
    }
}
