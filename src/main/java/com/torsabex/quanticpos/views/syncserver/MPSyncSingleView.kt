/*
 * One card with a switch centered horizontally above a centered label, bound to a mutable
 * MPSyncSingleViewDM. setCurrentData stores the object and copies its isEnable and name into the
 * switch and label. A switch change writes the new state back into that same object and passes it
 * to the delegate through a weak reference. setFrameOfActivityView expects layoutParams with sizes
 * to be set first.
 */
package com.torsabex.quanticpos.views.syncserver

import android.content.Context
import android.view.Gravity
import android.view.View
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPSwitchCommon
import com.torsabex.quanticpos.helpers.MPReplicatorSyncType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.utils.MPTheme
import java.lang.ref.WeakReference

class MPSyncSingleView(val ctx: Context, val listener: MPSyncSingleViewDelegate) : MPBaseView(ctx) {

    //--------------------------------------------------
    // region properties
    //--------------------------------------------------

    private lateinit var tvName: MaterialTextView
    private val swtchServer: MPSwitchCommon = MPSwitchCommon(ctx)
    /**
     * Switch changes reach the delegate only through this reference; if get() returns null, only
     * the object is updated.
     */
    private val listenerRef: WeakReference<MPSyncSingleViewDelegate> = WeakReference(listener)
    /**
     * Null until setCurrentData runs; a toggle before then sends null to the delegate.
     */
    private var currentObject: MPSyncSingleViewDM? = null

    //endregion

    //--------------------------------------------------
    // region initializer
    //--------------------------------------------------

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        this.tvName = MaterialTextView(ctx)
        addView(tvName)
        addView(swtchServer)
        designActivityView()
    }
    //endregion

    //--------------------------------------------------
    // region public methods
    //--------------------------------------------------

    fun designActivityView() {
        this.swtchServer.setShowIndicator(false)
        this.tvName.setCustomTextSize(R.dimen._8ssp)
        this.tvName.gravity = Gravity.CENTER
        this.tvName.typeface = MPTheme.regularFont
        this.tvName.setTextColor(MPTheme.darkColor)
        // Changes the shared object in place, which is the same instance the screen reads back
        // through getObject.
        this.swtchServer.setOnCheckedChangeListener { buttonView, isChecked ->
            this.currentObject?.isEnable = isChecked
            this.listenerRef.get()?.clickDelegateToSyncSingleViewSwitch(this.currentObject)
        }
        val border = MPUtility.kDefaultBorderWidth()
        // The same border width is used on all four sides.
        this.addBorderWithBg(MPTheme.borderGrayColor2, MPTheme.whiteColor, border, border, border, border)
    }

    fun setFrameOfActivityView() {
        val parentHeight = this.layoutParams.height
        val parentWidth = this.layoutParams.width

        this.swtchServer.measure( View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        // The switch's bottom edge sits at the vertical middle; with height 200 and a switch
        // height of 40, it spans y 60 to 100.
        val startX: Int = MPUtility.centerOrigin(parentWidth, this.swtchServer.measuredWidth)
        this.swtchServer.layoutParams = MPUtility.getConstraintLayoutParam(
                originX = startX,
                originY = parentHeight / 2 - this.swtchServer.measuredHeight,
                width = this.swtchServer.measuredWidth,
                height = this.swtchServer.measuredHeight
        )

        this.tvName.measure( View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val nameWidth: Int = MPUtility.centerOrigin(parentWidth, this.tvName.measuredWidth)
        this.tvName.layoutParams = MPUtility.getConstraintLayoutParam(
                originX = nameWidth,
                originY = parentHeight / 2 + MPUtility.kDefaultInternalSmallPadding(),
                width = this.tvName.measuredWidth,
                height = this.tvName.measuredHeight
        )
    }

    /**
     * Keeps a reference to the caller's object, not a copy, so the screen and this card share the
     * state.
     */
    fun setCurrentData(obj: MPSyncSingleViewDM) {
        this.currentObject = obj
        this.refreshDataForScreen()
    }
    //endregion

    //--------------------------------------------------
    // region private methods
    //--------------------------------------------------

    private fun refreshDataForScreen() {
        // A local copy lets the mutable property be smart-cast as non-null.
        val _currentObj = this.currentObject
        if (_currentObj != null) {
            this.swtchServer.setValueForSwitch(_currentObj.isEnable)
            this.tvName.text = _currentObj.name
        }
    }
    //endregion
    fun getObject(): MPSyncSingleViewDM? {
        // Returns the same instance that was passed in, or null before any data is set.
        return currentObject
    }
    /**
     * Per-card model; by default it is disabled with type NONE and an empty name.
     */
    class MPSyncSingleViewDM{

    //--------------------------------------------------
    // region properties
    //--------------------------------------------------

    var isEnable: Boolean = false
    var connectionStatus: String = ""
    var name: String = ""
    var syncType: MPReplicatorSyncType = MPReplicatorSyncType.NONE
    //endregion
}

    /**
     * The owner implements this to receive the card's updated object after each switch change.
     */
    interface MPSyncSingleViewDelegate {
 //--------------------------------------------------
    // region delegate methods
    //--------------------------------------------------

    fun clickDelegateToSyncSingleViewSwitch(obj: MPSyncSingleViewDM?)
    //endregion

}
}
