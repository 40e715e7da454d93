/*
 * Builds a dialog view for picking an employee from a searchable list. It has a top bar, a search
 * field with a clear button, name and role column headings, and a RecyclerView. The init block
 * adds the children, styles them, builds the adapter over the shared list and starts a debounced
 * search flow in dialogScope. After a one-second pause in typing, the query empties the list and
 * goes to listeners.onSearchEmployee, while updateList refills the list and refreshes the adapter.
 * The owner must set layoutParams and then call setFrameOfActivityView to place the children, and
 * detaching the view cancels the search.
 */
package com.torsabex.quanticpos.dialogs.employee

import android.content.Context
import android.text.InputType
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.EmployeeListeners
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.helpers.addSimpleBorder
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.textChangesFlow
import com.torsabex.quanticpos.helpers.MPUtility.centerOriginByViewV
import com.torsabex.quanticpos.helpers.MPUtility.getConstraintLayoutParam
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultBorderWidth
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultInternalSmallPadding
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultMediumPadding
import com.torsabex.quanticpos.model.datamodels.MPSelectEmployeeListDM
import com.torsabex.quanticpos.utils.MPTheme
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class MPEmployeeListDialogView(
    var ctx: Context,
    private val listeners: EmployeeListeners,
    private val topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener,
) : MPBaseView(ctx) {

    private var rvEmployee: RecyclerView = RecyclerView(ctx)
    private var vwTopBar: MPCommonDialogTopBar = MPCommonDialogTopBar(ctx, topBarListener)
    private var txtSearch: MPIconTextField = MPIconTextField(ctx)
    private var ivClear: AppCompatTextView = AppCompatTextView(ctx)
    private var tvEmpNameTitle: AppCompatTextView = AppCompatTextView(ctx)
    private var tvEmpRoleTitle: AppCompatTextView = AppCompatTextView(ctx)
    /**
     * This same list instance is handed to the adapter, so clearing or filling it here changes
     * what the RecyclerView shows after the next notify.
     */
    private val list = arrayListOf<MPSelectEmployeeListDM>()
    private var adapter: MPEmployeeAdapter? = null
    /**
     * Job of the running search flow, cancelled when the view leaves the window.
     */
    private var disposable: Job? = null
    /**
     * Runs on the main dispatcher, so the flow body can touch views and the adapter directly.
     */
    private val dialogScope = CoroutineScope(Dispatchers.Main + Job())
    private fun initializeAllView() {
        addView(rvEmployee)
        addView(vwTopBar)
        addView(txtSearch)
        addView(ivClear)
        addView(tvEmpNameTitle)
        addView(tvEmpRoleTitle)
    }

    private fun designActivityView() {

        // header title set
        vwTopBar.setTitleForHeader(localizedString(R.string.select_employee))

        // employee list rv settings
        setupRecyclerView()

        txtSearch.setPlaceholderText(localizedString(R.string.employee_name))
        txtSearch.setTextInputType(InputType.TYPE_CLASS_TEXT)
        txtSearch.hideFloatingLabel()
        txtSearch.setBackgroundColor(MPTheme.colorLightBG)
        txtSearch.setRightText(ctx.getString(R.string.icon_search))
        txtSearch.showRightSideIcon()

        ivClear.setCustomTextSize(R.dimen._10ssp)
        ivClear.text = ctx.getString(R.string.icon_cross)
        ivClear.typeface = MPTheme.fontIcon
        ivClear.gravity = Gravity.CENTER
        ivClear.setBackgroundColor(MPTheme.whiteColor)
        ivClear.setTextColor(MPTheme.grayColor)
        ivClear.setOnClickListener {
            txtSearch.setText("")
            ivClear.hide()
        }
        ivClear.setPadding(
            kDefaultInternalSmallPadding(), 0,
            kDefaultInternalSmallPadding(), 0
        )
        // Starts hidden and is shown only once a non-empty query passes the debounce.
        ivClear.hide()

        tvEmpNameTitle.setCustomTextSize(R.dimen._8ssp)
        tvEmpNameTitle.text = ctx.getString(R.string.employee_name)
        tvEmpNameTitle.typeface = MPTheme.mediumFont
        tvEmpNameTitle.setTextColor(MPTheme.darkColor)
        tvEmpNameTitle.setPadding(
            kDefaultMediumPadding(),
            kDefaultInternalSmallPadding(),
            kDefaultMediumPadding(),
            kDefaultInternalSmallPadding()
        )

        tvEmpRoleTitle.setCustomTextSize(R.dimen._8ssp)
        tvEmpRoleTitle.text = ctx.getString(R.string.role)
        tvEmpRoleTitle.typeface = MPTheme.mediumFont
        tvEmpRoleTitle.setTextColor(MPTheme.darkColor)
        tvEmpRoleTitle.setPadding(
            kDefaultMediumPadding(),
            kDefaultInternalSmallPadding(),
            kDefaultMediumPadding(),
            kDefaultInternalSmallPadding()
        )

        // Started only from init, so a view whose scope was cancelled on detach does not search
        // again.
        initSearching()
        isFocusable = true
        isFocusableInTouchMode = true // touch can make focus
        // setOnClickListener replaces the listener set above, so from here a click only clears the
        // text.
        ivClear.setOnClickListener {
            txtSearch.setText("")
        }
    }

    /**
     * Expects layoutParams to hold the final width and height before it is called. Children are
     * stacked top-down with verticalSpace as a running y offset. For example, with a height of
     * 800, a top bar of 60, padding of 16, a search field of 48 and headings of 30, the offset
     * goes 76, 124, 154, and the list gets 646.
     */
    fun setFrameOfActivityView() {
        val viewWidth = layoutParams.width
        val viewHeight = layoutParams.height
        var verticalSpace = 0


        // A measure spec of 0 is UNSPECIFIED, so each child reports its natural size, which the
        // frames below use.
        vwTopBar.measure(0, 0)
        vwTopBar.setLayoutParams(
            getConstraintLayoutParam(
                0, 0,
                viewWidth, vwTopBar.requiredHeight
            )
        )
        vwTopBar.setFrameOfView()
        verticalSpace += vwTopBar.requiredHeight + kDefaultMediumPadding()

        ivClear.measure(0, 0)
        txtSearch.measure(0, 0)
        txtSearch.setLayoutParams(
            getConstraintLayoutParam(
                kDefaultMediumPadding(), verticalSpace,
                viewWidth - kDefaultMediumPadding() * 2, txtSearch.measuredHeight
            )
        )
        txtSearch.setFrameOfView()

        // Pinned to the right end of the search field, inside the same medium padding and centred
        // vertically against it.
        ivClear.setLayoutParams(
            getConstraintLayoutParam(
                viewWidth - ivClear.measuredWidth -
                        kDefaultMediumPadding(), centerOriginByViewV(txtSearch, ivClear),
                ivClear.measuredWidth, ivClear.measuredHeight
            )
        )

        verticalSpace += txtSearch.measuredHeight

        //measure employee name and role
        tvEmpNameTitle.measure(0, 0)
        tvEmpNameTitle.setLayoutParams(
            getConstraintLayoutParam(
                0, verticalSpace,
                tvEmpNameTitle.measuredWidth, tvEmpNameTitle.measuredHeight
            )
        )

        tvEmpRoleTitle.measure(0, 0)
        // Right-aligned on the same row as the name heading. Only the name heading's height
        // advances the offset, so the role heading is assumed to be no taller.
        tvEmpRoleTitle.setLayoutParams(
            getConstraintLayoutParam(
                viewWidth - tvEmpRoleTitle.measuredWidth, verticalSpace,
                tvEmpRoleTitle.measuredWidth, tvEmpRoleTitle.measuredHeight
            )
        )

        verticalSpace += tvEmpNameTitle.measuredHeight

        // The list takes whatever height is left below the headings.
        rvEmployee.setLayoutParams(
            getConstraintLayoutParam(
                0, verticalSpace,
                viewWidth, viewHeight - verticalSpace
            )
        )
    }

    private fun setupRecyclerView() {
        rvEmployee.addSimpleBorder(
            MPTheme.borderGrayColor,
            0, kDefaultBorderWidth(), 0, 0
        )
        // Lets rows draw into the padding area instead of being clipped at it.
        rvEmployee.clipToPadding = false
        rvEmployee.layoutManager = LinearLayoutManager(ctx)
        adapter = MPEmployeeAdapter(list, listeners)
        rvEmployee.adapter = adapter
    }

    /**
     * Copies the items into the shared list rather than replacing it, because the adapter keeps a
     * reference to that same list.
     */
    fun updateList(newList: ArrayList<MPSelectEmployeeListDM>) {
        list.clear()
        list.addAll(newList)
        adapter?.notifyDataSetChanged()
    }

    private fun initSearching() {
        WeakReference(this).get()?.let {
            disposable = it.txtSearch.editText.textChangesFlow()
                .debounce(1000L)
                .onEach { query: String ->
                    list.clear()
                    if (query.isNotEmpty()) {
                        ivClear.show()
                        adapter?.notifyDataSetChanged()
                        listeners.onSearchEmployee(query)
                    } else {
                        ivClear.hide()
                        adapter?.notifyDataSetChanged()
                        listeners.onSearchEmployee(query)
                    }
                }
                .launchIn(dialogScope)
        }
    }

    override fun onDetachedFromWindow() {
        try {
            disposable?.cancel()
            disposable = null
            // A cancelled scope cannot launch again, so the search stays off even if the view is
            // reattached.
            dialogScope.cancel()
        } catch (e: CancellationException) {
        }
        super.onDetachedFromWindow()
    }

    init {
        initializeAllView()
        setBackgroundColor(MPTheme.colorLightBG)
        designActivityView()
    }
}
