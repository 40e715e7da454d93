/*
 * Opens the cash drawer from the order screen behind a manager PIN. On the positive action it
 * shows a PIN pad for the "cashDrawerEnable" permission. If access is allowed and a cash drawer
 * printer exists with integration enabled, it reports a cash-drawer-open integration event. In
 * every allowed case it then passes the button to the cash drawer manager's click handler and
 * saves an open-drawer audit log that carries the reason passed to onAllowed. A denied PIN only
 * shows a permission toast.
 */
package com.torsabex.quanticpos.views

import androidx.appcompat.widget.AppCompatTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.dialogs.managerpin.ManagerPinListener
import com.torsabex.quanticpos.helpers.MPAuditLogType
import com.torsabex.quanticpos.helpers.MPIntegrationAction
import com.torsabex.quanticpos.helpers.MPIntegrationType
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPCashDrawerManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPIntegrationManager
import com.torsabex.quanticpos.managers.MPPrinterManager
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation

class MPOrderScreenPerformManagerPinCommonListener(private val btn: AppCompatTextView) : CommonListeners {

    override fun onPositive() {
        MPDialogManager.showManagerPinPadDialog("cashDrawerEnable", 1, object : ManagerPinListener {
            override fun onAllowed(empRoleAssociation: CBEmpRoleAssociation?, reason: String?) {

                // With no cash drawer printer, the integration event is skipped, but the click
                // handler and audit log still run.
                MPPrinterManager.getCashDrawerPrinter()?.let { mpPrinter ->
                    if (MPIntegrationManager.getIntegrationEnabled()) {
                        MPIntegrationManager.initCommonIntegrationModel().also { model ->
                            model.action = MPIntegrationAction.CASH_DRAWER_OPEN
                            // A null drawer ID is sent as an empty string.
                            model.cashDrawerID = mpPrinter.cashDrawerID ?: ""
                            model.cashDrawerName = mpPrinter.drawerName
                            model.drawerReason = "Cash Drawer Open"
                            model.drawerReasonDescription = "Order Screen Top With Manager Pin"
                            MPIntegrationManager.callIntegrationAction(MPIntegrationType.CASH_OPERATION_EVENT, model)
                        }
                    }
                }
                MPCashDrawerManager.onCashDrawerClicked(btn)
                MPCashDrawerManager.getCashDrawerAuditLog().also {
                    it.logType = MPAuditLogType.OPEN_DRAWER.rawValue
                    it.reason = reason
                    MPCashDrawerManager.saveCashDrawerOpenLog(it)
                }
            }

            override fun onNotAllowed(empRoleAssociation: CBEmpRoleAssociation?) {
                QMessage.showToast(localizedString(R.string.you_dont_have_permission_to_manage_cash_drawer))
            }
        })

    }
}
