/*
 * Hosts the settings screen: it builds a status bar and an MPSettingView, loads the setting rows
 * and a config list from MPConfigurationManager, and lets the view call back for refresh, button
 * actions and value edits. The `list` field holds the rows on screen, while `settingMap` keeps the
 * full config list that searches filter. Privileged actions such as logs and order-number reset
 * ask for a manager PIN when the employee privilege value is not 1. Loading and search wiring are
 * posted to the main handler after the view is built, and onDestroyView cancels the search job,
 * the coroutines and the pending posts before dropping the views.
 */
package com.torsabex.quanticpos.views.settings

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.lifecycleScope

import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseFragment
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.MPCommonStatusBarView
import com.torsabex.quanticpos.commonui.MPCommonTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.dialogs.managerpin.ManagerPinListener
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPConfigValueType
import com.torsabex.quanticpos.helpers.MPSettingType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.textChangesFlow
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPExecutionManager
import com.torsabex.quanticpos.model.cbmodels.CBConfig
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation
import com.torsabex.quanticpos.model.datamodels.MPSettingsConfigDM
import com.torsabex.quanticpos.model.datamodels.MPSettingsDM
import com.torsabex.quanticpos.views.MPOrderScreen

import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class MPSettingsFragment : MPBaseFragment(), MPCommonTopBar.MPCommonTopBarListener, SettingsListener {

  override var mainLayout: MPBaseView? = null
  /**
   * Creates the root layout with a generated id, adds the content view and then the status bar,
   * sizes both, and returns the root.
   */
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    mainLayout = MPCommonUI.getFragmentActivityConstraintLayoutBackgroundView(requireActivity())
    mainLayout?.id = View.generateViewId()
    vwStatus = MPCommonStatusBarView(requireActivity())
    contentView = MPSettingView(list, requireActivity(), this)
    mainLayout?.addView(contentView)
    mainLayout?.addView(vwStatus)
    setFrameOfView()

    // Posted on the main looper with a 10 ms delay, so loading and search setup run after
    // onCreateView has returned; onDestroyView removes this post if it has not run yet.
    handler.postDelayed({
      getConfigurations()
      initSearching()
    }, 10)
    return mainLayout!!
  }

  /**
   * Rows currently shown. getConfigurations and the restore path replace it, while searchSetting
   * clears it and refills it in place.
   */
  private var list: ArrayList<MPSettingsDM> = arrayListOf()
  private var contentView: MPSettingView? = null
  /**
   * Puts the status bar at the top with the screen status-bar height, and the content view below
   * it with the rest of the height. For example, a root 800 high with a 24 high status bar gives
   * content at y 24 with height 776. A null root gives 0 for both sizes.
   */
  private fun setFrameOfView() {
    val totalWidth = mainLayout?.measuredWidth ?: 0
    val totalHeight = mainLayout?.measuredHeight ?: 0
    vwStatus?.setLayoutParams(MPUtility.getConstraintLayoutParam(0, 0, totalWidth, MPUtility.getScreenStatusBarHeight()))
    vwStatus?.setFrameOfView()
    contentView?.setLayoutParams(
      MPUtility.getConstraintLayoutParam(
        0, MPUtility.getScreenStatusBarHeight(),
        totalWidth, totalHeight - MPUtility.getScreenStatusBarHeight()
      )
    )
    contentView?.setFrameOfActivityView()
  }

  /**
   * Reloads every configuration in the manager, then rebuilds the list from it. The loader is
   * hidden before the completion dialog is shown.
   */
  override fun onSettingsRefresh() {
    QMessage.showLoader("Refreshing...")
    MPConfigurationManager.refreshAllConfigurations()
    getConfigurations()
    QMessage.hideLoader()
    MPDialogManager.showSmallMessageDialog(
      localizedString(R.string.ok), localizedString(R.string.settings), localizedString(
        R.string.refresh_completed
      )
    )
  }

  /**
   * Setting types not listed here fall into the empty branch and do nothing.
   */
  override fun onSettingButtonClicked(type: MPSettingType) {
    when (type) {
      MPSettingType.TERMINAL -> MPCommonFunctions.goToTerminalScreen(true)
      MPSettingType.PRINTER -> MPCommonFunctions.goToPrinterListScreen()
      MPSettingType.RESETORDERNUM -> onResetOrderNumClicked()
      MPSettingType.RE_SYNC -> clickOfReSync()
      MPSettingType.LOGS -> {
        val obj = MPEmployeeManager.findPrivilege("accessSyncLog")
        // Only a privilege value of 1 opens logs directly. A missing privilege or any other value
        // goes through the manager PIN pad for the same key.
        if (obj?.value == 1) {
          MPCommonFunctions.goToLogsScreen()
        } else {
          MPDialogManager.showManagerPinPadDialog("accessSyncLog",
            1,
            object : ManagerPinListener {
              override fun onAllowed(empRoleAssociation: CBEmpRoleAssociation) {
                MPCommonFunctions.goToLogsScreen()
              }

              override fun onNotAllowed(empRoleAssociation: CBEmpRoleAssociation) {
                QMessage.showToast(localizedString(R.string.you_are_not_authorized_to_logs))
              }
            })
        }
      }

      else -> {}
    }
  }

  private fun onResetOrderNumClicked() {
    // Check if "resetOrderNumber" privilege value is allowed (1)
    val resetOrderNumberPrivilege = MPEmployeeManager.findPrivilege("resetOrderNumber")
    // A null privilege fails this check, so it is treated the same as a denied one.
    if (resetOrderNumberPrivilege?.value != 1) {
      // If resetOrderNumberPrivilege is not Allowed, perform manager pin scenario
      performManagerPinScenarioForResetOrderNumber()
    } else {
      // If resetOrderNumberPrivilege is Allowed, show the reset order number confirmation dialog
      confirmationResetOrderNumber()
    }
  }

  /**
   * Explains the denial first. The PIN pad opens only if the user confirms, and only a manager
   * approval leads on to the reset confirmation.
   */
  private fun performManagerPinScenarioForResetOrderNumber() {
    MPDialogManager.showSmallConfirmationDialog(
      localizedString(R.string.manager_pin),
      localizedString(R.string.ok),
      localizedString(R.string.you_are_not_authorized_to_reset_order_number),
      localizedString(R.string.reset_order_num),
      object : CommonListeners {
        override fun onPositive() {
          // Show the Manager Pin Pad Dialog
          MPDialogManager.showManagerPinPadDialog(
            "resetOrderNumber",
            1,
            object : ManagerPinListener {
              override fun onAllowed(empRoleAssociation: CBEmpRoleAssociation) {
                // If manager allows the action, show the confirmation dialog
                confirmationResetOrderNumber()
              }

              override fun onNotAllowed(empRoleAssociation: CBEmpRoleAssociation) {
                // Nothing to do when the manager denies the action
              }
            })
        }
      })
  }

  /**
   * Shared end point of both reset paths. The order counter is reset only when the user answers
   * yes.
   */
  fun confirmationResetOrderNumber() {
    // Show the reset order number confirmation dialog
    MPDialogManager.showSmallConfirmationDialog(
      localizedString(R.string.yes),
      localizedString(R.string.no),
      localizedString(R.string.are_you_sure_you_want_to_reset_order_number) + " " +
          localizedString(R.string.now_order_will_start_from_order_number_1),
      localizedString(R.string.reset_order_num),
      object : CommonListeners {
        override fun onPositive() {
          MPAddOrderManager.resetOrderNumber()
        }
      })
  }


  /*Load the settings list and configuration map from the configuration manager*/
  private var settingMap: List<Pair<String, CBConfig>>? = null
  /**
   * Destructures the manager's result into the row list shown on screen and the full config list
   * kept for searching.
   */
  internal fun getConfigurations() {
    val (list, map) = MPConfigurationManager.getSettingList()
    this.list = list
    list.find { it.configs?.configID == "9F54927F-5008-49A8-AA6D-A7AC76E2F582" }
    contentView?.updateList(list)
    QMessage.hideLoader()
    settingMap = map
  }

  /**
   * Only the positive answer starts the resync. After the sync, the completion posts to `scope`
   * rather than touching the UI directly.
   */
  private fun clickOfReSync() {
    /*Ask for confirmation before re-syncing all data*/
    MPDialogManager.showSmallConfirmationDialog(
      title = localizedString(R.string.re_sync),
      message = localizedString(R.string.this_process_will_take_few_minutes_to_sync_whole_data_do_you_still_want_to_continue),
      listener = object : CommonListeners {
        override fun onPositive() {
          // The completion hops onto the main scope before hiding the loader and leaving for the
          // pin screen. onDestroyView cancels that scope's coroutines, so it does not run once the view is
          // gone.
          MPExecutionManager.refreshReplicatorSync(true) {
            scope.launch {
              QMessage.hideLoader()
              MPCommonFunctions.goToPinScreen()
            }
          }
        }
      }
    )
  }

  /**
   * Persists first, then patches the matching row in the current list. The index is -1 when no
   * shown row has that configID, for example after a search has filtered it out; the view is then
   * left alone. Value types not listed, such as TIMEPICKER, are saved without a row refresh.
   */
  override fun onSettingUpdate(configDM: MPSettingsConfigDM, change: String) {

    // Persist the updated setting
    MPConfigurationManager.updateSetting(configDM, change)
    // Find the index of the changed setting in the list
    val index = list.indexOfFirst { it.configs?.configID == configDM.configID }
    when (configDM.valueType) {
      MPConfigValueType.TEXT.rawValue,
      MPConfigValueType.NUMBER.rawValue,
      MPConfigValueType.LARGERTEXT.rawValue,
      MPConfigValueType.DROPDOWN.rawValue,
      MPConfigValueType.COLORCODE.rawValue -> {
        if (index != -1) {
          // For text-like types, the in-memory config takes the raw string, so later redraws show
          // the new value.
          list[index].configs?.value = change
          contentView?.updateSingleItem(index, change)
        }
      }

      MPConfigValueType.BOOL.rawValue, MPConfigValueType.CHECKBOX.rawValue -> {
        if (index != -1) {
          // The view gets an Int, and only the view is updated here. "1" becomes 1, while a
          // non-numeric string such as "true" falls back to 0.
          contentView?.updateSingleItem(index, change.toIntOrNull() ?: 0)
        }
      }
    }
  }

  /*Reload the settings list after the view state is restored*/
  override fun onViewStateRestored(savedInstanceState: Bundle?) {
    super.onViewStateRestored(savedInstanceState)
    // Repeats getConfigurations after a 50 ms delay on the main looper. It is cancelled with the
    // other posts in onDestroyView.
    handler.postDelayed({
      val (list, map) = MPConfigurationManager.getSettingList()
      this.list = list
      contentView?.updateList(list)
      QMessage.hideLoader()
      settingMap = map
    }, 50)
  }

  // Searching scenario
  private var disposable: Job? = null
  /**
   * Collects search text in the view lifecycle scope and keeps the Job so onDestroyView can cancel
   * it. If the top bar or its text field is null, no job is created and search stays inert.
   */
  private fun initSearching() {
    val weakRef = WeakReference(this)
    disposable = weakRef.get()?.contentView?.settingsTopBar?.let { widget ->
      val clearIcon = widget.clearIcon
      // Debounce emits only after 300 ms without a change, so typing "pri" quickly runs one search
      // for "pri" instead of three.
      widget.txtSearch?.textChangesFlow()?.debounce(300L)
        ?.onEach { text ->
          if (text.isEmpty()) {
            // Empty text restores the full list from the manager instead of filtering.
            clearIcon?.hide()
            weakRef.get()?.getConfigurations()
          } else {
            clearIcon?.show()
            weakRef.get()?.searchSetting(text)
          }
        }?.launchIn(viewLifecycleOwner.lifecycleScope)
    }

  }

  /** Filters the settings by display name or description */
  internal fun searchSetting(text: String) {
    // Rebuilds the rows from settingMap, keeping configs whose display name or description
    // contains the text, ignoring case. With a null settingMap the list ends up empty.
    list.clear()
    settingMap?.forEach { item ->
      if (MPUtility.containsIgnoreCase(item.second.displayName, text) || MPUtility.containsIgnoreCase(item.second.desc, text)) {
        val setting = MPSettingsConfigDM()
        setting.configID = item.second.configID
        setting.displayName = item.second.displayName
        setting.desc = item.second.desc
        setting.key = item.second.key
        setting.valueType = item.second.valueType
        setting.priorityList = item.second.priorityList

        // Update Object of values affected by priority list
        // Check Service Area
        if (item.second.priorityList.lastOrNull() == "4") {
          setting.apply {
            type = MPSettingType.SERVICE_AREA_BASED
            value = localizedString(R.string.select_service_area)
            if (item.second.valueType == MPConfigValueType.DROPDOWN.rawValue) {
              dropDownList = item.second.options?.sortedBy { it.sortingOrder }
            }
          }
        } else if (item.second.priorityList.lastOrNull() == "2") {
          setting.apply {
            type = MPSettingType.TERMINAL_BASED
            value = localizedString(R.string.select_terminal)
            if (item.second.valueType == MPConfigValueType.DROPDOWN.rawValue) {
              dropDownList = item.second.options?.sortedBy { it.sortingOrder }
            }
          }

        } else if (item.second.priorityList.lastOrNull() == "3") {
          setting.apply {
            type = MPSettingType.EMP_BASED
            value = localizedString(R.string.select_employee)
            if (item.second.valueType == MPConfigValueType.DROPDOWN.rawValue) {
              dropDownList = item.second.options?.sortedBy { it.sortingOrder }
            }
          }
        } else {
          // For Other Settings
          when (item.second.valueType) {
            MPConfigValueType.BOOL.rawValue,
            MPConfigValueType.CHECKBOX.rawValue, MPConfigValueType.NUMBER.rawValue -> {
              setting.value = MPConfigurationManager.getConfigurationIntValueForKey(item.second.key, 0)
            }

            MPConfigValueType.TEXT.rawValue -> {
              setting.value = MPConfigurationManager.getConfigurationStringValueForKey(item.second.key, "")
            }

            MPConfigValueType.TIMEPICKER.rawValue -> {
              setting.value = MPConfigurationManager.getConfigurationStringValueForKey(item.second.key, "")
            }

            MPConfigValueType.LARGERTEXT.rawValue -> {
              setting.value = MPConfigurationManager.getConfigurationStringValueForKey(item.second.key, "")
            }

            MPConfigValueType.COLORCODE.rawValue -> {
              setting.value = MPConfigurationManager.getConfigurationStringValueForKey(item.second.key, "")
            }

            MPConfigValueType.DROPDOWN.rawValue -> {
              // Load Dropdown Options against setting
              setting.dropDownList = item.second.options?.sortedBy { it.sortingOrder }
              setting.value = MPConfigurationManager.getConfigurationStringValueForKey(item.second.key, "")
            }
          }
        }
        // Add the setting to the list
        list.add(MPSettingsDM().apply {
          // Every search result is added with viewType 1, whatever row type it had in the full
          // list.
          this.viewType = 1
          this.configs = setting
        })
      }
    }

    // Hands the refilled list to the view.
    contentView?.updateList(this.list)
  }


  /**
   * The drawer and back buttons both open the side menu. They do nothing when the host activity is
   * not an MPOrderScreen.
   */
  override fun onDrawerClicked() {
    (requireActivity() as? MPOrderScreen)?.onSideMenuButtonClicked()
  }

  override fun onBackClicked() {
    (requireActivity() as? MPOrderScreen)?.onSideMenuButtonClicked()
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Handles the CancellationException for launch and flow-based coroutines.
    try {
      // Cancels the search flow first, then the view lifecycle scope. cancelChildren on `job`
      // stops pending resync completions but leaves the SupervisorJob active, so `scope` can still
      // launch later. Removing all handler messages drops any pending delayed loads.
      disposable?.cancel()
      disposable = null
      viewLifecycleOwner.lifecycleScope.cancel()
      job.cancelChildren()
      handler.removeCallbacksAndMessages(null)
    } catch (e: CancellationException) {
    }
    // Detaches and releases the views, so later callbacks find contentView null and skip their UI
    // updates.
    mainLayout?.removeAllViews()
    mainLayout = null
    contentView = null
  }

  /**
   * Main-looper handler used for the delayed loads in onCreateView and onViewStateRestored.
   */
  private val handler = Handler(Looper.getMainLooper())
  /**
   * With a SupervisorJob, a failing child coroutine does not cancel its siblings or the scope.
   */
  private val job: CompletableJob = SupervisorJob()
  private val scope = CoroutineScope(Dispatchers.Main + job)


}
