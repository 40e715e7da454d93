/*
 * Builds a dialog body that shows a customer list under a top bar and a search field, with a clear
 * button that stays hidden until there is text to clear. The constructor creates and styles the
 * child views. The caller must then set layoutParams and call setFrameOfActivityView, which places
 * the children at fixed coordinates and attaches the adapter. The adapter is built on this view's
 * own list, and updateList replaces that list's contents in place and notifies the adapter. A
 * debounced text-change subscription, once set up, clears the list and asks the CustomerListener
 * to refresh; it is disposed when the view leaves the window.
 */
package com.torsabex.quanticpos.dialogs.customer.filter

import android.content.Context
import android.text.InputType
import android.view.Gravity
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.model.datamodels.MPCustomerDM
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.customers.CustomerListener
import com.torsabex.quanticpos.views.customers.listing.MPCustomerAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class MPCustomerFilteredListDialogView(
    ctx: Context,
    topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener,
    listeners: CustomerListener
) : MPBaseView(ctx)
{
    private val ctx         : Context;
    private val listeners   : CustomerListener

    private val topBarListener: MPCommonDialogTopBar.MPCommonTopBarDialogListener


    private lateinit var vwTopBar       : MPCommonDialogTopBar;
    private lateinit var rvCustomer     : RecyclerView;

    lateinit var txtSearch              : MPIconTextField;

    private lateinit var ivClear        : AppCompatTextView

    /**
     * Shared with the adapter created in setupRecyclerView, so it is changed in place rather than
     * reassigned, and the adapter keeps working on the same instance.
     */
    private var list                    = ArrayList<MPCustomerDM>()

    /**
     * Stays null until setFrameOfActivityView runs, so the safe calls skip any notification made
     * before layout.
     */
    private var adapter: MPCustomerAdapter? = null;

    init {
        this.ctx = ctx;
        this.topBarListener = topBarListener
        this.listeners = listeners;
        // The children are created here but get no size or position until setFrameOfActivityView
        // is called.
        initializeAllView();
    }

    private fun initializeAllView()
    {
        vwTopBar = MPCommonDialogTopBar(ctx,topBarListener);
        addView(vwTopBar);

        rvCustomer = androidx.recyclerview.widget.RecyclerView(ctx);
        addView(rvCustomer);

        txtSearch = MPIconTextField(ctx);
        addView(txtSearch);

        ivClear = AppCompatTextView(ctx);
        addView(ivClear);

        setBackgroundColor(MPTheme.colorLightBGBlue);

        designActivityView();
    }

    private fun designActivityView()
    {
        vwTopBar.setTitleForHeader(localizedString(R.string.filtered_result))
        // Only a configuration value of exactly 1 selects the placeholder that mentions the
        // membership number; any other value uses the plain name-or-phone placeholder.
        if (MPConfigurationManager.getConfigurationIntValueForKey("enableCustomerMembershipNum",0) == 1)
        {
            txtSearch.setPlaceholderText(localizedString(R.string.name_or_phone_no_membershipnum))

        }
        else
        {
            txtSearch.setPlaceholderText(localizedString(R.string.name_or_phone_no))
        }
        txtSearch.setTextInputType(InputType.TYPE_CLASS_TEXT)
        txtSearch.hideFloatingLabel()
        txtSearch.setLeftText(localizedString(R.string.icon_search))
        txtSearch.setBackgroundColor(MPTheme.colorLightBGBlue)


        txtSearch.showLeftSideIcon()


        ivClear.setCustomTextSize(R.dimen._10ssp);
        ivClear.text           =ctx.getString(R.string.icon_cross);
        ivClear.typeface       = MPTheme.getFontIcon()
        ivClear.gravity        = Gravity.CENTER
        ivClear.setBackgroundColor(MPTheme.whiteColor)
        ivClear.setTextColor(MPTheme.grayColor)
        // RxTextView reports programmatic text changes too, so clearing the text here also reaches
        // the search subscription as an empty term when that subscription is active.
        ivClear.setOnClickListener {
            txtSearch.setText("");
            ivClear.hide();
        }
        ivClear.setPadding(MPUtility.kDefaultInternalSmallPadding(), 0, MPUtility.kDefaultInternalSmallPadding(), 0);
        ivClear.hide();

        isFocusable=true
        isFocusableInTouchMode=true
    }

    /**
     * Reads width and height from layoutParams, so the caller must assign them first. The children
     * are stacked from the top: the top bar at y 0, then the search field after a medium padding,
     * inset by that padding on both sides, then the recycler view filling the rest.
     */
    fun setFrameOfActivityView()
    {
        val width       = layoutParams.width;
        val height      = layoutParams.height;
        var y           = 0;

        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0,0,width, vwTopBar.getRequiredHeight());
        vwTopBar.setFrameOfView();
        y = vwTopBar.getRequiredHeight() + MPUtility.kDefaultMediumPadding();



        // A spec of 0 means UNSPECIFIED, so the measured sizes used below are each view's natural
        // content size.
        ivClear.measure(0,0)
        txtSearch.measure(0,0)


        var searchingWidth = width - (MPUtility.kDefaultMediumPadding() * 2);
        txtSearch.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultMediumPadding(),y,searchingWidth, txtSearch.measuredHeight);
        txtSearch.setFrameOfView()

        // Right-aligns the clear button against the container's right edge.
        var x = width-ivClear.measuredWidth;

        var clearIconWidth = ivClear.measuredWidth;
        ivClear.layoutParams = MPUtility.getConstraintLayoutParam(x,0,clearIconWidth, ivClear.measuredHeight);


        y += txtSearch.measuredHeight;



        // Example: height 800, top bar 60, padding 16 and search field 50 give y = 126 and a list
        // height of 674.
        rvCustomer.layoutParams = MPUtility.getConstraintLayoutParam(0,y, width,height-y);

        // A new adapter is created on every call, so repeating the layout replaces the adapter but
        // keeps the same backing list.
        setupRecyclerView()

    }

    private fun setupRecyclerView()
    {
        rvCustomer.clipToPadding = false;
        // With clipToPadding off, the bottom padding lets the last rows scroll above the edge
        // while items still draw into the padded area.
        rvCustomer.setPadding(0,0,0, MPUtility.kDefaultInternalMediumPadding() * 2);
        rvCustomer.layoutManager = LinearLayoutManager(ctx);
        adapter = MPCustomerAdapter(list,listeners, true)
        rvCustomer.adapter = adapter;

    }

    /**
     * Copies entries into the existing list so the adapter's reference stays valid. Passing this
     * view's own list would clear it before addAll and leave it empty.
     */
    fun updateList(newList:ArrayList<MPCustomerDM>)
    {
        list.clear();
        list.addAll(newList);
        adapter?.notifyDataSetChanged();
    }

    private var disposable : Disposable? = null;
    private fun initSearching()
    {
        val itemSearch = txtSearch.editText as TextView;
        // skipInitialValue drops the emission for the text already present at subscription time.
        // The debounce waits for 500 ms without typing, so only the last term is handled.
        disposable = RxTextView.textChangeEvents(itemSearch)
            .skipInitialValue()
            .debounce(500, TimeUnit.MILLISECONDS)
            .map({ term -> term.text().toString() })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                term ->
                run {
                    // Stale rows are removed and the adapter is notified before the listener
                    // reloads. A non-empty term is passed with 0 as the first argument; an empty
                    // term calls the overload that takes only 0.
                    list.clear();
                        if (term.isNotEmpty()) {
                            ivClear.show();
                            adapter?.notifyDataSetChanged();
                            listeners.onCustomerRefresh(0,term.toString());
                        }
                        else {
                            ivClear.hide();
                           adapter?.notifyDataSetChanged();

                            listeners.onCustomerRefresh(0);

                        }
                }
            }
    }



    /**
     * Disposing here stops the subscription from touching views or the listener after the view is
     * detached.
     */
    override fun onDetachedFromWindow() {
        disposable?.dispose()
        disposable = null;
        super.onDetachedFromWindow()
    }




}
