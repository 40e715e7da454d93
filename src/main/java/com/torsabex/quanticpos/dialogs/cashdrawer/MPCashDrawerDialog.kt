/*
 * Lets the user register an internal cash drawer for this terminal through a dialog. When
 * MPCashDrawerDialogView reports a drawer name, the dialog dismisses, saves the drawer through
 * CouchbaseDBHelper and then reports true to the caller. Saving reuses or creates the location's
 * internal cash drawer peripheral group and stores a new printer-type peripheral in that group. It
 * then points the current terminal's cashDrawerID at the new drawer, both in the stored document
 * and in MPTerminalManager's cached object. Last, it calls
 * MPPrinterManager.getAllPrintersWithGroup.
 */
package com.torsabex.quanticpos.dialogs.cashdrawer

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPDeviceSettingManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPPrinterManager
import com.torsabex.quanticpos.managers.MPTerminalManager
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.cbmodels.CBPeripheral
import com.torsabex.quanticpos.model.cbmodels.CBPeripheralGroup

class MPCashDrawerDialog(
   private val ctx: Context, private val callback: (Boolean) -> Unit
) : MPBaseDialog(ctx), MPCommonDialogTopBar.MPCommonTopBarDialogListener {

   private lateinit var mainLayout: FrameLayout
   private lateinit var contentView: MPCashDrawerDialogView

   override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)

      mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)

      // callback(true) runs only after addNewCashDrawer returns, so the caller is notified once
      // the saves are done. Closing through the top bar reports nothing.
      contentView = MPCashDrawerDialogView(ctx, listener = { drawerName ->
         dismiss()
         addNewCashDrawer(drawerName)
         callback(true)
      }, dialogTopBarListener = this)

      mainLayout.setBackgroundColor(Color.TRANSPARENT)
      setContentView(mainLayout)

      mainLayout.addView(contentView)
      setFrameOfView()
   }

   // Set constraints of view
   private fun setFrameOfView() {
      val rWidth = (mainLayout.measuredWidth * MPUtility.kDefaultMediumWidthRatioForDialog()).toInt()
      val vHeight = (mainLayout.measuredHeight * MPUtility.kDefaultMediumHeightRatioForDialog()).toInt()
      // The top offset is the extra-small padding. The hard cast on the next line expects
      // getFrameLayoutParam to return FrameLayout.LayoutParams.
      contentView.layoutParams = MPUtility.getFrameLayoutParam(
         0, MPUtility.kDefaultExtraSmallPadding(), rWidth, vHeight
      )
      (contentView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
      contentView.setFrameOfActivityView()
   }

   private fun addNewCashDrawer(drawerName: String) {
      var peripheralGroups = CouchbaseDBHelper.getPrintersGroup(MPLocationManager.getLocationID())
      // The group is matched by exact name only, so repeated calls reuse one group per location.
      var internalCash = peripheralGroups.firstOrNull {
         it.groupName == "Internal Cash Drawer"
      }
      if(internalCash == null) {
         // The new group gets a fresh id and is saved before the peripheral, so the groupID the
         // peripheral references is already stored.
         internalCash = CBPeripheralGroup().apply {
            groupName = "Internal Cash Drawer"
            groupID = MPUtility.getUniqueUuid()
            dateCreated = MPUtility.getCurrentMilliSecond()
            locationID = MPLocationManager.getLocationID()
            modifiedBy = MPEmployeeManager.getCurrentEmployeeID()
            commChannel = MPLocationManager.getCommChannel()
            createdBy = MPEmployeeManager.getCurrentEmployeeID()
            groupType = "Printer"
         }

         CouchbaseDBHelper.savePeripheralGroupDocument(internalCash)
      }

      // Each call makes new peripheralID and cashDrawerID values, so adding the same name twice
      // yields two separate drawers. The drawer is tied to this device through its IP, model and
      // manufacturer.
      val cashDrawerPeriphral = CBPeripheral().apply {
         ip = MPDeviceSettingManager.getIPAddress()
         model = android.os.Build.MODEL
         peripheralName = drawerName
         macAddress = ""
         target = ""
         brand = android.os.Build.MANUFACTURER
         docType = CBModelObjects.CB_DocType_Peripherals
         peripheralID = MPUtility.getUniqueUuid()
         cashDrawerID = MPUtility.getUniqueUuid()
         commChannel = MPLocationManager.getCommChannel()
         locationID = MPLocationManager.getLocationID()
         dateCreated = MPUtility.getCurrentMilliSecond()
         dateModified = MPUtility.getCurrentMilliSecond()
         terminalID = MPTerminalManager.getTerminalID()
         createdBy = MPEmployeeManager.getCurrentEmployeeID()
         modifiedBy = MPEmployeeManager.getCurrentEmployeeID()
         // internalCash is non-null here, either found above or just created.
         groupID = internalCash.groupID
         type = "InternalCashDrawer"
         peripheralType = "printer"
         enableDrawer = 1
      }

      CouchbaseDBHelper.savePeripheralDocument(cashDrawerPeriphral)

      // The terminal is reread from the store. If no terminal object is cached, empty ids are
      // passed. A null result skips the terminal link while the peripheral stays saved.
      val updatedTermianl = CouchbaseDBHelper.getTerminalForTerminalID(
         MPTerminalManager.getTerminalObject()?.terminalID ?: "",
         MPTerminalManager.getTerminalObject()?.locationID ?: ""
      )
      updatedTermianl?.let { terminal ->
         terminal.cashDrawerID = cashDrawerPeriphral.cashDrawerID
         // The cache takes the whole updated terminal, while the document write sends only the
         // cashDrawerID field.
         MPTerminalManager.setTerminalObject(terminal)
         CouchbaseDBHelper.updateTerminalDocumentWithPartialData(
            terminal.terminalID, hashMapOf(
               "cashDrawerID" to terminal.cashDrawerID
            )
         )
      }

      // This is called last, after the group, peripheral and terminal link are saved, and its
      // return value is not used.
      MPPrinterManager.getAllPrintersWithGroup()
   }

   override fun onCloseDialog() {
      dismiss()
   }
}
