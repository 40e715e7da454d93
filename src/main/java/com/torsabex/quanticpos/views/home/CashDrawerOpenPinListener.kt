/*
 * Handles the result of a manager PIN check for opening the cash drawer. On approval it first
 * reports a drawer-open event to the integration layer, then opens the drawer through the button
 * handler. Last, it saves an audit log marked as an open-drawer entry, carrying the reason given
 * at PIN entry. On refusal it only shows a no-permission toast.
 */
package com.torsabex.quanticpos.views.home

import androidx.appcompat.widget.AppCompatTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.dialogs.managerpin.ManagerPinListener
import com.torsabex.quanticpos.helpers.MPAuditLogType
import com.torsabex.quanticpos.helpers.MPIntegrationAction
import com.torsabex.quanticpos.helpers.MPIntegrationType
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPCashDrawerManager
import com.torsabex.quanticpos.managers.MPIntegrationManager
import com.torsabex.quanticpos.managers.MPPrinterManager
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation

class CashDrawerOpenPinListener constructor(
    private val btn: AppCompatTextView
): ManagerPinListener {
    override fun onAllowed(empRoleAssociation: CBEmpRoleAssociation, reason: String) {
        val drawer = MPPrinterManager.getCashDrawerPrinter()
        // The event is reported only when a drawer printer exists and integrations are enabled;
        // the drawer still opens either way.
        if (drawer != null && MPIntegrationManager.getIntegrationEnabled()) {
            val integrationModel = MPIntegrationManager.initCommonIntegrationModel()
            integrationModel.action = MPIntegrationAction.CASH_DRAWER_OPEN
            // A null drawer ID is sent as an empty string.
            integrationModel.cashDrawerID = drawer.cashDrawerID ?: ""
            integrationModel.cashDrawerName = drawer.drawerName
            integrationModel.drawerReason = "Cash Drawer Open"
            integrationModel.drawerReasonDescription = "Order Screen Top With Manager Pin"
            MPIntegrationManager.callIntegrationAction(MPIntegrationType.CASH_OPERATION_EVENT, integrationModel)
        }

        MPCashDrawerManager.onCashDrawerClicked(btn)
        // The log is fetched after the click, then given its type and the PIN reason before it is
        // saved.
        val cashDrawerAuditLog = MPCashDrawerManager.getCashDrawerAuditLog()
        cashDrawerAuditLog.logType = MPAuditLogType.OPEN_DRAWER.rawValue
        cashDrawerAuditLog.reason = reason
        MPCashDrawerManager.saveCashDrawerOpenLog(cashDrawerAuditLog)
    }

    override fun onNotAllowed(empRoleAssociation: CBEmpRoleAssociation) {
        QMessage.showToast(localizedString(R.string.you_dont_have_permission_to_manage_cash_drawer))
    }

}
