/*
 * Shows a list of employees under a titled top bar and a search field, inside a view that
 * positions its own children by hand. The constructor creates and styles the children and starts a
 * debounced subscription to the search text. The owner must call setFrameOfActivityView after
 * assigning layout params, because that call lays out the children and creates the adapter. The
 * adapter, updateList and the search subscription all share one list instance and refresh the
 * adapter after changing it. The subscription is disposed when the view detaches.
 */
package com.torsabex.quanticpos.dialogs.employee.filter

import android.content.Context
import android.text.InputType
import android.view.Gravity
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.dialogs.employee.MPEmployeeFilteredListItemView
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.model.datamodels.MPEmployeeDM
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.employee.EmployeeListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class MPEmployeeFilteredListDialogView(private val ctx : Context, private val topBarListener : MPCommonDialogTopBar.MPCommonTopBarDialogListener, private val listeners : EmployeeListener) : MPBaseView(ctx){

    private var adapter : MPEmployeeAdapter? = null
    /**
     * The adapter keeps this same instance, so it is only ever cleared and refilled. Reassigning
     * it would leave the adapter showing the old list.
     */
    private var list : ArrayList<MPEmployeeDM> = arrayListOf()

    private lateinit var vwTopBar : MPCommonDialogTopBar
    private lateinit var txtSearch                  : MPIconTextField
    private lateinit var rvCustomer                          : RecyclerView
    private lateinit var ivClear                             : AppCompatTextView
    /**
     * Holds the search subscription so onDetachedFromWindow can cancel it.
     */
    private var disposable: Disposable? = null

    init {
        initializeAllView()
    }

    private fun initializeAllView(){

        vwTopBar = MPCommonDialogTopBar(ctx, topBarListener)
        addView(vwTopBar)

        rvCustomer = RecyclerView(ctx)
        addView(rvCustomer)

        txtSearch = MPIconTextField(ctx)
        addView(txtSearch)

        ivClear = AppCompatTextView(ctx)
        addView(ivClear)

        setBackgroundColor(MPTheme.colorLightBGBlue)

        // Runs only after every child exists, because it styles all of them and initSearching
        // reads txtSearch.editText.
        designActivityView()
    }

    private fun designActivityView(){



        vwTopBar.setTitleForHeader(localizedString(R.string.filtered_result))

        txtSearch.setPlaceholderText(localizedString(R.string.search))
        txtSearch.setTextInputType(InputType.TYPE_CLASS_TEXT)
        txtSearch.hideFloatingLabel()
        txtSearch.setLeftText(localizedString(R.string.icon_search))
        txtSearch.setBackgroundColor(MPTheme.colorLightBGBlue)
        txtSearch.showLeftSideIcon()
        txtSearch.setPadding(0, MPUtility.kDefaultInternalSmallPadding(), 0, MPUtility.kDefaultInternalSmallPadding())

        ivClear.setCustomTextSize(R.dimen._10ssp)
        ivClear.text = ctx.getString(R.string.icon_cross)
        ivClear.typeface = MPTheme.getFontIcon()
        ivClear.gravity = Gravity.CENTER
        ivClear.setBackgroundColor(MPTheme.whiteColor)
        ivClear.setTextColor(MPTheme.grayColor)
        // Clearing the text also emits a change event. After the debounce, the subscriber clears
        // the list and calls onRefreshEmployee.
        ivClear.setOnClickListener {
            txtSearch.setText("")
            ivClear.hide()
        }
        ivClear.setPadding(MPUtility.kDefaultInternalSmallPadding(), 0, MPUtility.kDefaultInternalSmallPadding(), 0)
        ivClear.hide()

        initSearching()

        isFocusable = true
        isFocusableInTouchMode = true
    }

    /**
     * Reads layoutParams.width and height directly as pixel sizes, so concrete sizes must be set
     * before this call.
     */
    fun setFrameOfActivityView(){
        val wi = layoutParams.width
        val hi = layoutParams.height

        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0 , 0, wi, vwTopBar.requiredHeight)
        vwTopBar.setFrameOfView()
        var top = vwTopBar.requiredHeight
        top+=MPUtility.kDefaultExtraSmallMediumPadding()
        // measure(0, 0) passes UNSPECIFIED specs, which gives the natural size of the icon text;
        // the clear button's frame below depends on it.
        ivClear.measure(0, 0)
        txtSearch.measure(0,0)
        txtSearch.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultMediumPadding(), top,wi - (MPUtility.kDefaultMediumPadding() * 2), customSizeDimens(R.dimen._34sdp).toInt())
        txtSearch.setFrameOfView()

        // Pins the clear button to the top right. For example, with wi = 600 and a measured width
        // of 40, it sits at x = 560.
        ivClear.layoutParams = MPUtility.getConstraintLayoutParam(wi - ivClear.measuredWidth, 0,ivClear.measuredWidth,ivClear.measuredHeight)

        // The list starts just below the search field. For example, a top bar of 100, padding of 8
        // and a field of 68 give tP = 176, so the list height is hi − 176.
        val tP = top + customSizeDimens(R.dimen._34sdp).toInt()
        val lP =  0

        rvCustomer.layoutParams = MPUtility.getConstraintLayoutParam(lP, tP,wi,hi - tP)
        // Builds a new adapter on every call, wrapping the shared list.
        setupRecyclerView()
    }

    private fun setupRecyclerView(){
        rvCustomer.clipToPadding = false
        // With clipToPadding off, rows scroll through the bottom padding instead of being cut off
        // above it.
        rvCustomer.setPadding(0, 0, 0, MPUtility.kDefaultInternalMediumPadding() * 2)
        rvCustomer.layoutManager = LinearLayoutManager(ctx)
        adapter = MPEmployeeAdapter(list, listeners)
        rvCustomer.adapter = adapter
    }

    /**
     * Copies into the shared list instead of replacing it. If this runs before
     * setFrameOfActivityView, the adapter is still null, and the data appears once the adapter is
     * created.
     */
    fun updateList(newList : ArrayList<MPEmployeeDM>){
        list.clear()
        list.addAll(newList)
        adapter?.notifyDataSetChanged()
    }

    private fun initSearching() {
        // skipInitialValue ignores the text present at subscription. Debounce emits only after 500
        // ms without typing, and observeOn returns delivery to the main thread so the subscriber
        // can touch views.
        disposable = RxTextView.textChangeEvents(txtSearch.editText).skipInitialValue()
            .debounce(500, TimeUnit.MILLISECONDS)
            .map { textViewTextChangeEvent -> textViewTextChangeEvent.text().toString() }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {

                // The typed text is not passed on. Both branches clear the list, notify the
                // adapter and call onRefreshEmployee; they differ only in whether the clear button
                // is shown.
                list.clear()

                if (it.isNotEmpty()) {
                    ivClear.show()
                    adapter?.notifyDataSetChanged()
                    listeners.onRefreshEmployee()
                } else {
                    ivClear.hide()
                    adapter?.notifyDataSetChanged()
                    listeners.onRefreshEmployee()
                }
            }
    }

    override fun onDetachedFromWindow() {
        // Disposing stops debounced events from reaching a detached view.
        disposable?.dispose()
        disposable = null
        super.onDetachedFromWindow()
    }

    /**
     * Reads the dialog's list directly, so item count and rows always reflect its current
     * contents.
     */
    class MPEmployeeAdapter(private val aryData : ArrayList<MPEmployeeDM>, val listener : EmployeeListener): RecyclerView.Adapter<MPEmployeeAdapter.MyViewHolder>(){

        inner class MyViewHolder(val viewGrp: MPEmployeeFilteredListItemView): RecyclerView.ViewHolder(viewGrp){
            init {
                initializeAllViews(viewGrp.context)
            }

            var mainView: MPEmployeeFilteredListItemView

            init {
                mainView = viewGrp
            }

            fun setDataForView(item : MPEmployeeDM){
                mainView.setDataForView(item)
            }

            fun setFrameOfView(){
                mainView.setFrameOfActivityView()
            }
            
            private fun initializeAllViews(ctx : Context){

            }         
        }
        

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

            val mainView = MPEmployeeFilteredListItemView(parent.context, listener)
            // Each row takes the parent's width as it is when the holder is created.
            mainView.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, parent.width)
            return MyViewHolder(mainView)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            holder.setDataForView(aryData[position])
            // Frames are applied after binding, on every bind, so the layout reflects the current
            // item.
            holder.setFrameOfView()
        }

        override fun getItemCount(): Int {
            return aryData.size
        }
    }
}
