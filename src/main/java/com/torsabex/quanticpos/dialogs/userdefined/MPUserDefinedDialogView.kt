/*
 * Shows the current location's user-defined payment methods as a three-column grid with a search
 * box, and passes the chosen method back through callbacks. fetchData loads the records on an IO
 * coroutine, wraps each in an MPPayOptionDM, then on the main thread appends them to aryPayOption
 * and points aryDisplayPayOption at that same list. The debounced search flow swaps
 * aryDisplayPayOption for a filtered copy, or back to the master list, and the adapter always
 * reads aryDisplayPayOption. Tapping a cell sets selectedUserDefined, which onSaveClicked hands to
 * disSaveCallback, either directly or after a manager PIN check. Detaching cancels the search job
 * and its scope.
 */
package com.torsabex.quanticpos.dialogs.userdefined

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper2
import com.torsabex.quanticpos.dialogs.managerpin.ManagerPinListener
import com.torsabex.quanticpos.helpers.MPPaymentScreenOption
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.textChangesFlow
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation
import com.torsabex.quanticpos.model.cbmodels.CBUserDefinedPayment
import com.torsabex.quanticpos.model.datamodels.MPPayOptionDM
import com.torsabex.quanticpos.utils.MPTheme
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * isFromCreditPay keeps only records with isCreditPay == 1. disSelectCallback fires as soon as a
 * method with extra fields is tapped. disSaveCallback receives the chosen method when it is
 * applied.
 */
class MPUserDefinedDialogView(
    private val ctx: Context,
    private val isFromCreditPay: Boolean,
    private val disSelectCallback: (CBUserDefinedPayment) -> Unit,
    private val disSaveCallback: (CBUserDefinedPayment) -> Unit,
    private val topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener
) : MPBaseView(ctx) {
    /**
     * Both the GridLayoutManager and the cell width formula in onCreateViewHolder use this value,
     * so the grid columns and the cell widths stay in step.
     */
    private val userDefinedSpanCount = 3
    private val rvItems: RecyclerView = RecyclerView(ctx)
    /**
     * Holds either the same instance as aryPayOption or a filtered copy of it. Kotlin's filter
     * copies references, so the selected flags set on these items also change the matching items
     * in aryPayOption.
     */
    private var aryDisplayPayOption: ArrayList<MPPayOptionDM> = ArrayList()
    /**
     * fetchData appends to this list rather than replacing it, so each further call adds the same
     * methods again.
     */
    private var aryPayOption: ArrayList<MPPayOptionDM> = ArrayList()
    private val txtSearch = MPIconTextField(ctx)
    private var selectedUserDefined: CBUserDefinedPayment? = null
    private lateinit var vwTopBar: MPCommonDialogTopBar
    private var disposable: Job? = null
    /**
     * Runs on the main thread so that search results can touch the adapter directly.
     * onDetachedFromWindow cancels it, and a cancelled scope cannot start new work.
     */
    private val dialogScope = CoroutineScope(Dispatchers.Main + Job())

    /**
     * The property initializers above run first because they are declared before this block, so
     * txtSearch and rvItems already exist when initializeAllView uses them.
     */
    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        vwTopBar = MPCommonDialogTopBar(ctx, topBarListener)
        addView(vwTopBar)
        addView(txtSearch)
        addView(rvItems)
        designActivityView()
        isFocusable = true
        isFocusableInTouchMode = true
    }

    /**
     * vwTopBar must be assigned before this runs. The adapter is attached while the list is still
     * empty, and initSearching starts the search collector here.
     */
    private fun designActivityView() {
        setBackgroundColor(MPTheme.whiteColor)
        val txt: String = ctx.getString(R.string.choose_payment_type)
        vwTopBar.setTitleForHeader(txt, localizedString(R.string.apply))
        rvItems.clipToPadding = false
        rvItems.layoutManager = GridLayoutManager(ctx, userDefinedSpanCount)
        rvItems.setPadding(0, 0, MPUtility.kDefaultInternalSmallPadding(), 0)
        rvItems.adapter = MPUserDefinedAdapter()
        txtSearch.setRightText(localizedString(R.string.icon_search))
        txtSearch.setPlaceholderText(localizedString(R.string.search))
        txtSearch.showRightSideIcon()
        initSearching()
    }
    /**
     * The caller must set layoutParams with a concrete width and height first, because both values
     * are read here. The views are stacked top to bottom. For example, with a 60 px top bar and 16
     * px medium padding, the search field starts at y = 76. If the search field measures 50 px and
     * the small padding is 8 px, the grid starts at y = 134 and gets parentHeight − 134.
     */
    fun setFrameOfActivityView() {
        var yPos = 0
        var parentWidth: Int = layoutParams.width
        var parentHeight: Int = layoutParams.height
        // Measure specs of 0 mean UNSPECIFIED, so each view reports its natural size before it is
        // placed.
        vwTopBar.measure(0, 0)
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(
            0, 0, parentWidth, vwTopBar.requiredHeight
        ) as ViewGroup.LayoutParams
        vwTopBar.setFrameOfView()
        yPos += (vwTopBar.requiredHeight + MPUtility.kDefaultMediumPadding())
        txtSearch.measure(0, 0)
        txtSearch.layoutParams = MPUtility.getConstraintLayoutParam(
            MPUtility.kDefaultInternalMediumPadding(),
            yPos,
            parentWidth - (MPUtility.kDefaultInternalMediumPadding() * 2),
            txtSearch.measuredHeight
        ) as ViewGroup.LayoutParams
        txtSearch.setFrameOfView()
        yPos += txtSearch.measuredHeight + MPUtility.kDefaultInternalSmallPadding()
        rvItems.layoutParams = MPUtility.getConstraintLayoutParam(
            0, yPos, parentWidth, parentHeight - yPos
        ) as ViewGroup.LayoutParams
    }

    /**
     * A permission value of exactly 1 lets the current employee apply the method. Any other value
     * goes through the manager PIN flow. If nothing is selected, a toast is shown and the callback
     * is not called.
     */
    fun onSaveClicked() {
        val permission = MPEmployeeManager.getManagerIntValueForKey("applyUserDefinedPayment")
        if (permission == 1) {
            if (selectedUserDefined == null) {
                QMessage.showToast(localizedString(R.string.please_select_payment_option))
                return
            }
            disSaveCallback.invoke(selectedUserDefined!!)
        } else {
            performManagerPinScenario()
        }
    }

    /**
     * Runs in its own CoroutineScope instead of dialogScope, so detaching the view does not cancel
     * this load.
     */
    fun fetchData() {
        CoroutineScope(Dispatchers.IO).launch {
            var aryUserDef = CouchbaseDBHelper2.getUserDefinedPaymentMethod(MPLocationManager.getLocationID())

            if (isFromCreditPay) {
                aryUserDef = ArrayList(aryUserDef.filter { userDefinedPayment ->
                    return@filter userDefinedPayment.isCreditPay == 1
                })
            }

            val newOptions = ArrayList<MPPayOptionDM>()
            aryUserDef.forEach { userDefinedPayment ->
                val cmdDM = MPPayOptionDM()
                cmdDM.text = userDefinedPayment.name.formatName()
                cmdDM.type = MPPaymentScreenOption.USER_DEFINED_PAYMENT
                cmdDM.userDefined = userDefinedPayment
                newOptions.add(cmdDM)
            }
            withContext(Dispatchers.Main) {
                // aryDisplayPayOption becomes the master list itself, so any search filter in
                // effect is dropped until the text changes again.
                aryPayOption.addAll(newOptions)
                aryDisplayPayOption = aryPayOption
                (rvItems.adapter as? MPUserDefinedAdapter)?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Shows a confirmation dialog first. Only its positive button opens the PIN pad, which is
     * asked about the same "applyUserDefinedPayment" key that onSaveClicked checks. A granted PIN
     * repeats the null-selection check before saving.
     */
    private fun performManagerPinScenario() {
        val strMessage = localizedString(R.string.you_are_not_authorized_to_apply_these_payment_method)
        MPDialogManager.showSmallConfirmationDialog(
            localizedString(R.string.manager_pin), localizedString(R.string.ok), strMessage, "", object : CommonListeners {
                override fun onPositive() {
                    MPDialogManager.showManagerPinPadDialog("applyUserDefinedPayment", 1, object : ManagerPinListener {
                        override fun onAllowed(empRoleAssociation: CBEmpRoleAssociation?) {
                            if (selectedUserDefined ==null){
                                QMessage.showToast(localizedString(R.string.please_select_payment_option))
                                return
                            }
                            disSaveCallback.invoke(selectedUserDefined!!)
                        }

                        override fun onNotAllowed(empRoleAssociation: CBEmpRoleAssociation?) {
                            QMessage.showToast(localizedString(R.string.you_dont_have_permission_to_give_access_of_this_process))
                        }
                    })
                }
            }
        )
    }

    /**
     * Text changes are debounced by 300 ms. Non-empty text replaces the display list with options
     * whose text passes MPUtility.containsIgnoreCase. Empty text restores the master list. The
     * grid is redrawn in both cases.
     */
    private fun initSearching() {
        // get() is called at once while this view is alive, so it returns this view.
        var weakReference = WeakReference(this)
        disposable = weakReference.get()?.txtSearch?.editText?.textChangesFlow()
            ?.debounce(300)
            ?.onEach { if (it.isNotEmpty()) {
                // Normal Search
                aryDisplayPayOption = ArrayList(aryPayOption.filter { payment ->
                    return@filter MPUtility.containsIgnoreCase(payment.text, it)
                })
                (rvItems.adapter as? MPUserDefinedAdapter)?.notifyDataSetChanged()
            } else {
                aryDisplayPayOption = aryPayOption
                (rvItems.adapter as? MPUserDefinedAdapter)?.notifyDataSetChanged()
            }}
            ?.launchIn(dialogScope)
    }

    /**
     * The job and the scope are cancelled before the superclass detach runs. A
     * CancellationException raised here is ignored.
     */
    override fun onDetachedFromWindow() {
        try {
            disposable?.cancel()
            disposable = null
            dialogScope.cancel()
        }
        catch (e: CancellationException){}
        super.onDetachedFromWindow()
    }

    /**
     * Every bind and every count reads aryDisplayPayOption at that moment, so replacing that
     * reference followed by notifyDataSetChanged is enough to refresh the grid.
     */
    inner class MPUserDefinedAdapter : RecyclerView.Adapter<MPUserDefinedAdapter.MyViewHolder>() {

        inner class MyViewHolder(val viewGrp: MPUserDefinedCVCell) : RecyclerView.ViewHolder(viewGrp) {
            var mainView: MPUserDefinedCVCell = viewGrp

            init {
                initializeAllViews(viewGrp.context)

                // NO_POSITION appears while the adapter is changing, and indexing with it would
                // fail, so such taps are ignored. After a tap, only the tapped item in the display
                // list is marked selected. If the tapped method has extra fields,
                // disSelectCallback fires right away; otherwise the choice waits for apply.
                mainView.setOnClickListener {
                    if (bindingAdapterPosition==RecyclerView.NO_POSITION) return@setOnClickListener
                    selectedUserDefined = aryDisplayPayOption[bindingAdapterPosition].userDefined

                    aryDisplayPayOption.forEachIndexed { i, oPayOptionDM -> oPayOptionDM.selected = i==bindingAdapterPosition }

                    if(aryDisplayPayOption[bindingAdapterPosition].userDefined?.extraFields?.isNotEmpty()==true){

                        if (selectedUserDefined==null) {
                            QMessage.showToast(localizedString(R.string.please_select_payment_option))
                            return@setOnClickListener
                        }
                        disSelectCallback.invoke(selectedUserDefined!!)
                    }
                    // Redraws every cell so that the previous selection mark disappears and the
                    // new one shows.
                    notifyDataSetChanged()
                }
            }

            fun setDataForView(item: MPPayOptionDM) {
                mainView.setDataForView(item)
            }

            fun setFrameOfView() {
                mainView.setFrameOfActivityView()
            }

            private fun initializeAllViews(ctx: Context) {

            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val mainView = MPUserDefinedCVCell(parent.context)
            // This leaves room for span + 1 gaps. For example, with a parent width of 900 px and
            // 10 px padding, each cell is (900 − 40) / 3 = 286 px wide.
            val itemWid = (parent.measuredWidth - (MPUtility.kDefaultInternalSmallPadding() * (userDefinedSpanCount + 1))) / userDefinedSpanCount
            mainView.layoutParams = MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultInternalSmallPadding(), 0, itemWid
            ) as ViewGroup.LayoutParams
            (mainView.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = MPUtility.kDefaultInternalSmallPadding()
            return MyViewHolder(mainView)
        }

        /**
         * Data is set before the frame so the cell can lay itself out using its new content.
         */
        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val data = aryDisplayPayOption[position]
            holder.setDataForView(data)
            holder.setFrameOfView()
        }

        override fun getItemCount(): Int {
            return aryDisplayPayOption.size
        }
    }
}
