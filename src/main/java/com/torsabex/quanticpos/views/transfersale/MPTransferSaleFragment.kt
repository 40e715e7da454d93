/*
 * Builds the transfer-sale screen: a status bar stacked above an MPTransferSaleFragmentView inside
 * a background layout, with both placed from the layout's measured size. Shortly after creation it
 * fills the content view's aryDisplayEmployee list. Two configuration flags decide the source:
 * every employee-role association stored for the location, or the currently clocked-in employees,
 * optionally filtered by role. A keyboard listener shrinks the scroll view while the keyboard is
 * open and restores it when it closes. onDestroyView tears the views down and nulls them, so the
 * delayed task and the listener reach contentView only through null-safe calls.
 */
package com.torsabex.quanticpos.views.transfersale

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.base.MPBaseFragment
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonStatusBarView
import com.torsabex.quanticpos.commonui.MPCommonTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper9
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.managers.MPAssignDriverManager
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPExecutionManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.model.datamodels.DMChangeServer
import com.torsabex.quanticpos.utils.keyboardvisiblity.KeyboardVisibilityEvent
import com.torsabex.quanticpos.views.MPOrderScreen

class MPTransferSaleFragment: MPBaseFragment(), MPCommonTopBar.MPCommonTopBarListener {

    override var mainLayout: MPBaseView? = null
    private var contentView: MPTransferSaleFragmentView? = null
    /**
     * Bound to the main looper so the delayed employee load runs on the UI thread and may touch
     * the content view's list.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mainLayout = MPCommonUI.getFragmentActivityConstraintLayoutBackgroundView(
            requireActivity()
        )
        mainLayout?.id = View.generateViewId()
        vwStatus = MPCommonStatusBarView(requireActivity())
        contentView = MPTransferSaleFragmentView(requireActivity(), this)
        mainLayout?.addView(contentView)
        mainLayout?.addView(vwStatus)
        // Reads mainLayout's measured width and height, falling back to 0 when mainLayout is null.
        setFrameOfView()
        observeKeyboard()
        getClockedInEmployee()
        return mainLayout!!
    }

    private fun getClockedInEmployee()
    {
        // The 400 ms delay defers loading until after onCreateView returns. Each branch clears
        // aryDisplayEmployee before filling it, so a repeated run replaces the list rather than
        // appending duplicates.
        handler.postDelayed(
            {
                // Each flag is on only when its config value is exactly 1; a missing key defaults
                // to 0, which means off.
                val isRoleWiseDriver = (MPConfigurationManager.getConfigurationIntValueForKey("allowRolesForTranferSale", 0) == 1)
                val withoutClockinTransferSale = (MPConfigurationManager.getConfigurationIntValueForKey("allowNonClockinEmployeeForTransferSale", 0) == 1)
                if(withoutClockinTransferSale) {
                    contentView?.aryDisplayEmployee?.clear()
                    val aryAllEmployee = CouchbaseDBHelper9.getAllEmployee(MPLocationManager.locationID)
                    val aryAllEmpRoleAssociation = CouchbaseDBHelper9.getAllEmployeeRoleAssocation(MPLocationManager.locationID)
                    val aryAllJobRole = CouchbaseDBHelper9.getAllRoles(MPLocationManager.locationID)
                    // Builds one row per association, so an employee holding several roles is
                    // listed once per role.
                    for(objEmpRole in aryAllEmpRoleAssociation)
                    {
                        val objDMChangeServer = DMChangeServer()
                        objDMChangeServer.employeeRoleAsso = objEmpRole
                        // If no employee matches the association's empID, the row keeps the
                        // association but has no employee or name set.
                        val findEmployee = aryAllEmployee.find { it.empID == objEmpRole.empID }
                        if(findEmployee != null)
                        {
                            objDMChangeServer.employee = findEmployee
                            objDMChangeServer.name = MPCommonFunctions.getCombinedNameFromFirstLastName(findEmployee.firstName, findEmployee.lastName)
                        }
                        val findRole = aryAllJobRole.find { it.roleID == objEmpRole.roleID }
                        // An association whose role is not found is listed with no role only
                        // when role filtering is off. With filtering on, it is skipped, as is a
                        // found role with a nil or zero transferSale.
                        if(findRole != null) {
                            if (!isRoleWiseDriver || !isNilOrZero(findRole.transferSale)) {
                                objDMChangeServer.employeeJobRole = findRole
                                objDMChangeServer.role = findRole.name
                            } else {
                                continue
                            }
                        } else if (isRoleWiseDriver) {
                            continue
                        }
                        contentView?.aryDisplayEmployee?.add(objDMChangeServer)
                    }
                } else {
                    // Called before MPEmployeeManager.aryLogedInEmployee is read below by both the
                    // filtered and the unfiltered branch.
                    MPExecutionManager.getAllClockedInEmployee()
                    if (isRoleWiseDriver) {
                        contentView?.aryDisplayEmployee?.clear()
                        // Only a job role whose transferSale equals exactly 1 passes here, and a
                        // null job role is dropped. The database branch above instead accepts any
                        // non-nil, non-zero value, so a transferSale of 2 passes there but not
                        // here.
                        MPEmployeeManager.aryLogedInEmployee?.filter { it.employeeJobRole?.transferSale == 1 }
                            ?.let { contentView?.aryDisplayEmployee?.addAll(it) }
                    } else {
                        contentView?.aryDisplayEmployee?.clear()
                        MPEmployeeManager.aryLogedInEmployee?.let { array -> contentView?.aryDisplayEmployee?.addAll(array) }
                    }
                }
                // Runs after the display list is filled, in either branch.
                MPAssignDriverManager.getClockedInEmployee()
            }, 400)
    }

    private fun setFrameOfView() {
        val totalWidth = mainLayout?.measuredWidth ?: 0
        val totalHeight = mainLayout?.measuredHeight ?: 0

        // The status bar takes the top strip at full width, and the content view fills the rest.
        // For example, with a height of 1000 and a bar of 50, the content sits at y=50 and is 950
        // tall.
        vwStatus?.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, totalWidth, MPUtility.getScreenStatusBarHeight())
        vwStatus?.setFrameOfView()

        contentView?.layoutParams = MPUtility.getConstraintLayoutParam(0, MPUtility.getScreenStatusBarHeight(), totalWidth, totalHeight - MPUtility.getScreenStatusBarHeight())
        contentView?.setLayoutParamsForViews()
    }

    /**
     * Uses a safe cast, so back does nothing if the host activity is not an MPOrderScreen.
     */
    override fun onBackClicked() {
        (requireActivity() as? MPOrderScreen)?.onSideMenuButtonClicked()
    }

    override fun onRightIconClicked(btnView: MaterialTextView) {
        MPCommonFunctions.goToPinScreen()
    }

    private fun observeKeyboard()
    {
        // Captured once when the listener is registered, before any keyboard opens, and reused to
        // restore the height on every close.
        val scrollViewDefaultHeight = this.contentView?.scrollView?.measuredHeight
        KeyboardVisibilityEvent.setEventListener(requireActivity()
        ) { isOpen: Boolean ->
            contentView?.let {
                // Skips resizing while the fragment is not visible.
                if(isVisible)
                {
                    val layoutParam = contentView?.scrollView?.layoutParams
                    if(isOpen)
                    {
                        layoutParam?.height = MPUtility.getKeyPadHeight(it)
                        // The layout params are assigned back so the new height takes effect.
                        contentView?.scrollView?.layoutParams  = layoutParam
                    }
                    else
                    {
                        // Falls back to 0 if the scroll view was missing when the default height
                        // was captured. setLayoutParamsForViews then lays the content out again.
                        layoutParam?.height = scrollViewDefaultHeight ?: 0
                        contentView?.setLayoutParamsForViews()
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        contentView?.onDestroyView()
        mainLayout?.removeAllViews()
        contentView?.onDestroyView()
        // After this, keyboard events no longer reach the now-nulled content view.
        KeyboardVisibilityEvent.unregisterListener()
        mainLayout = null
        contentView = null
    }
}
