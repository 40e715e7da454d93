/*
 * Builds and shows the app's dialogs, date and time pickers and a list popup from one object, so
 * any screen can open one with a single call. Most show methods take a host (MPUtility's top
 * activity, or a context the caller passes) and construct a dialog. They then prepare its window
 * with no title bar, a custom animation, a transparent background, a gravity and a full-screen
 * size, make it non-cancelable, and hand it to showOnce. showOnce stores each dialog under a
 * string key, usually the show method's own name, as a weak reference, and does not show a second
 * dialog while the one under that key is still visible. Pickers built as DialogFragments are
 * guarded the same way through FragmentManager tags. Besides that map, shared state includes the
 * scan, extra-charge, add-item and split flags and the messageDialog and callerIdDialog
 * references, which dismiss listeners reset. Window setup has to come before showing, because
 * requestWindowFeature fails once the window has content.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.helpers.CBConfigKeys
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.activity.result.ActivityResultCaller
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.dialogs.alert.MPAccountExpryAlertDialog
import com.torsabex.quanticpos.dialogs.connectpay.MPConnectPayDialog
import com.torsabex.quanticpos.dialogs.connectscanner.MPConnectBCScannerDialog
import com.torsabex.quanticpos.dialogs.costabove.MPCostAboveDialog
import com.torsabex.quanticpos.dialogs.creditdebit.MPCreditDebitDialog
import com.torsabex.quanticpos.dialogs.deposit.depositredeem.MPDepositRedeemListDialog
import com.torsabex.quanticpos.dialogs.deposit.takedeposit.MPDepositInfoDialog
import com.torsabex.quanticpos.dialogs.exactchange.MPExactChangeDialog
import com.torsabex.quanticpos.dialogs.extracharge.MPExtraChargeDialog
import com.torsabex.quanticpos.dialogs.failedprint.MPFailedPrintListDialog
import com.torsabex.quanticpos.dialogs.incomingcalls.MPIncomingCallsDialog
import com.torsabex.quanticpos.dialogs.syvivia.MPSyviviaScanDialog
import com.torsabex.quanticpos.dialogs.syvivia.MPSyviviaScanDialogView
import com.torsabex.quanticpos.dialogs.modifier.dialog.MPModifierDetailDialog
import com.torsabex.quanticpos.dialogs.pricecheck.MPPriceCheckDialog
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBCustomer
import com.torsabex.quanticpos.model.cbmodels.CBCustomerDeposit
import com.torsabex.quanticpos.model.cbmodels.CBItem
import com.torsabex.quanticpos.model.datamodels.MPModifierCollectionCellDM
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashMap
import com.torsabex.quanticpos.dialogs.additem.weighteditem.MPProductWeightDialog
import com.torsabex.quanticpos.dialogs.additem.weighteditem.MPProductWeightDialogView
import com.torsabex.quanticpos.dialogs.ageverification.MPAgeVerificationDialog
import com.torsabex.quanticpos.dialogs.customer.filter.MPCustomerFilteredListDialog
import com.torsabex.quanticpos.dialogs.customer.filter.MPEmployeeFilterDialog
import com.torsabex.quanticpos.dialogs.employee.filter.MPEmployeeFilteredListDialog
import com.torsabex.quanticpos.dialogs.failedprint.printpreview.MPPrintPreviewDialog
import com.torsabex.quanticpos.dialogs.failedprint.selectprintlist.MPSelectPrinterListDialog
import com.torsabex.quanticpos.dialogs.failedprint.selectprintlist.MPSelectPrinterListDialogView
import com.torsabex.quanticpos.dialogs.refund.refundamount.MPRefundAmountDialog
import com.torsabex.quanticpos.dialogs.resale.MPResaleCardCell
import com.torsabex.quanticpos.dialogs.resale.MPResaleCardDialog
import com.torsabex.quanticpos.dialogs.return_.MPReturnDialog
import com.torsabex.quanticpos.dialogs.userdefined.MPUserDefinedDialog
import com.torsabex.quanticpos.dialogs.userdefined.extrafields.MPUserDefinedExtraFieldDialog
import com.torsabex.quanticpos.dialogs.webviewreport.MPWebViewReportDialog
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.model.MPAddItemModel
import com.torsabex.quanticpos.model.MPImageObject
import com.torsabex.quanticpos.model.cbmodels.CBUserDefinedPayment
import com.torsabex.quanticpos.model.datamodels.MPCustomerDM
import com.torsabex.quanticpos.model.datamodels.MPEmployeeDM
import com.torsabex.quanticpos.views.customers.CustomerListener
import com.torsabex.quanticpos.views.employee.EmployeeListener
import android.app.Activity
import android.content.Context
import com.torsabex.quanticpos.callbacks.TipPromptListener
import com.torsabex.quanticpos.dialogs.additem.additemupc.MPAddItemTrackInventView
import com.torsabex.quanticpos.dialogs.authnet.MPAuthNetPaymentDialog
import com.torsabex.quanticpos.dialogs.authnet.MPAuthNetPaymentDialogView
import com.torsabex.quanticpos.dialogs.cashmanagment.pinsettill.MPPinSetTillDialog
import com.torsabex.quanticpos.dialogs.dejavoomanual.MPDejavooManualDialog
import com.torsabex.quanticpos.dialogs.dejavoomanual.MPDejavooManualDialogView
import com.torsabex.quanticpos.dialogs.essreport.MPESSReportDialog
import com.torsabex.quanticpos.dialogs.ibxpayment.MPIBXPaymentDialog
import com.torsabex.quanticpos.dialogs.paymentsuccess.MPPaySuccessDialog
import com.torsabex.quanticpos.dialogs.questmanual.MPQuestManualDialog
import com.torsabex.quanticpos.dialogs.questmanual.MPQuestManualDialogView
import com.torsabex.quanticpos.dialogs.serialnumber.addserialnumber.MPAddSerialNumberDialog
import com.torsabex.quanticpos.dialogs.serialnumber.addserialnumber.MPSerialNumberItemView
import com.torsabex.quanticpos.dialogs.serialnumber.enterserialnumber.MPEnterSerialNumberDialog
import com.torsabex.quanticpos.dialogs.tipadjust.MPTipAdjustDialog
import com.torsabex.quanticpos.dialogs.tipprompt.MPTipPromptDialog
import com.torsabex.quanticpos.dialogs.tipsignature.MPTipSignatureDialog
import com.torsabex.quanticpos.helpers.paymenthelpers.MPPaxHelperManager
import com.torsabex.quanticpos.model.MPOrderPayment
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.cbmodels.CBPayment
import com.torsabex.quanticpos.model.cbmodels.CBReportLayoutAssoc
import com.torsabex.quanticpos.model.cbmodels.CBTransaction
import com.torsabex.quanticpos.model.datamodels.MPIBXManualCreditWebViewObjectDM
import com.torsabex.quanticpos.model.datamodels.MPPrintReceiptDM
import com.torsabex.quanticpos.model.datamodels.MPTipDM
import com.torsabex.quanticpos.callbacks.AmountListener
import com.torsabex.quanticpos.dialogs.alphanumkeypad.MPAlphaNumKeyPadDialog
import com.torsabex.quanticpos.dialogs.amount.MPAmountDialog
import com.torsabex.quanticpos.dialogs.batchpreauth.MPOpenPreAuthDialog
import com.torsabex.quanticpos.dialogs.batchpreauth.MPOpenPreAuthItemView
import com.torsabex.quanticpos.dialogs.boxunit.MPBoxUnitDialog
import com.torsabex.quanticpos.dialogs.magensamanual.MPMagensaManualDialog
import com.torsabex.quanticpos.dialogs.magensamanual.MPMagensaManualDialogView
import com.torsabex.quanticpos.dialogs.manualcreditpayment.MPPayManualCreditWebView
import com.torsabex.quanticpos.dialogs.manualcreditpayment.MPPayManualCreditWebViewDialog
import com.torsabex.quanticpos.dialogs.paidyetmanual.MPPaidYetManualDialog
import com.torsabex.quanticpos.dialogs.paidyetmanual.MPPaidYetManualDialogView
import com.torsabex.quanticpos.dialogs.printtransaction.MPPrintTransactionDialog
import com.torsabex.quanticpos.dialogs.tiptransaction.MPTipTransactionListDialog
import com.torsabex.quanticpos.dialogs.tsys.MPTsysPaymentDialog
import com.torsabex.quanticpos.dialogs.tsys.MPTsysPaymentDialogView
import com.torsabex.quanticpos.dialogs.valormanual.MPValorManualDialog
import com.torsabex.quanticpos.dialogs.valormanual.MPValorManualDialogView
import com.torsabex.quanticpos.helpers.MPAmountPadType
import com.torsabex.quanticpos.dialogs.cashmanagment.addpaypayout.MPCashDrawerAddPayInPayOutDialog
import com.torsabex.quanticpos.dialogs.cashmanagment.mediacount.MPMediaCountDialog
import com.torsabex.quanticpos.dialogs.confirmation.MPConfirmDialog
import com.torsabex.quanticpos.dialogs.confirmation.MPSmallConfirmDialog
import com.torsabex.quanticpos.dialogs.duplicatetransaction.MPDuplicateTransDialog
import com.torsabex.quanticpos.dialogs.editsmalltext.MPEditSmallTextDialog
import com.torsabex.quanticpos.dialogs.editsmalltext.MPEditSmallTextDialogView
import com.torsabex.quanticpos.dialogs.entercard.CardNumberListener
import com.torsabex.quanticpos.dialogs.entercard.MPEnterCardDialog
import com.torsabex.quanticpos.dialogs.guestcount.MPGuestCountDialog
import com.torsabex.quanticpos.dialogs.guestcount.MPGuestCountDialogView
import com.torsabex.quanticpos.dialogs.managerpin.MPManagerPinDialog
import com.torsabex.quanticpos.dialogs.managerpin.ManagerPinListener
import com.torsabex.quanticpos.dialogs.printerreroute.MPReroutePrinterDialog
import com.torsabex.quanticpos.dialogs.printerreroute.PrinterRerouteDisplayItem
import com.torsabex.quanticpos.dialogs.receiptoptions.MPReceiptOptionsDialog
import com.torsabex.quanticpos.dialogs.selectguestcount.MPSelectGuestCountDialog
import com.torsabex.quanticpos.dialogs.transcancelled.MPTransCancelledDialog
import com.torsabex.quanticpos.helpers.ReceiptOptions
import com.torsabex.quanticpos.model.cbmodels.CBCashManagement
import com.torsabex.quanticpos.model.cbmodels.CBCurrency
import com.torsabex.quanticpos.model.cbmodels.CBCurrencyBreakdown
import com.torsabex.quanticpos.callbacks.ConfirmationListeners
import com.torsabex.quanticpos.dialogs.cartsendkitchen.MPCartSendKitchenDialog
import com.torsabex.quanticpos.dialogs.cashchange.MPCashChangeDialog
import com.torsabex.quanticpos.dialogs.cashmanagment.closedrawer.MPCashDrawerCloseConfirmationDialog
import com.torsabex.quanticpos.dialogs.confirmation.MPConfirmDialogWithThirdButton
import com.torsabex.quanticpos.dialogs.entertext.MPEnterTextDialog
import com.torsabex.quanticpos.dialogs.entertext.MPItemNameCopyOptions
import com.torsabex.quanticpos.dialogs.firecourse.MPFireCourseDialog
import com.torsabex.quanticpos.dialogs.giftcard.GiftCardListener
import com.torsabex.quanticpos.dialogs.giftcard.MPGiftCardPrintObject
import com.torsabex.quanticpos.dialogs.giftcard.balance.MPGiftCardBalanceDialog
import com.torsabex.quanticpos.dialogs.giftcard.giftcardreader.MPGiftCardReaderDialog
import com.torsabex.quanticpos.dialogs.giftcard.options.MPGiftCardOptionDialog
import com.torsabex.quanticpos.dialogs.productdetail.MPFullProductDetailDialog
import com.torsabex.quanticpos.dialogs.smallmessage.MPSMessageDialog
import com.torsabex.quanticpos.helpers.MPGiftCardOption
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.views.catalogue.CatalogueListener
import android.graphics.Bitmap
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import androidx.core.graphics.drawable.toDrawable
import com.torsabex.quanticpos.dialogs.addnote.MPAddNoteDialog
import com.torsabex.quanticpos.dialogs.customer.addcustomernote.MPAddCustomerNoteDialog
import com.torsabex.quanticpos.dialogs.customer.custnoteslookup.MPCustNotesLoopUpDialog
import com.torsabex.quanticpos.dialogs.customer.editcustomer.MPEditCustomerDialog
import com.torsabex.quanticpos.dialogs.doordashdeliverydetails.MPDoorDashDeliveryDetailsDialog
import com.torsabex.quanticpos.dialogs.doordashdeliverydetails.MPDoorDashDeliveryTrackDialog
import com.torsabex.quanticpos.dialogs.employee.addemployee.MPAddEmployeeDialog
import com.torsabex.quanticpos.dialogs.paymentlink.MPPaymentLinkDialog
import com.torsabex.quanticpos.dialogs.printlabel.MPPrintLabelDialog
import com.torsabex.quanticpos.dialogs.table.tableadd.MPTableAddDialog
import com.torsabex.quanticpos.dialogs.table.tableadd.advance.MPAdvanceTableAddDialog
import com.torsabex.quanticpos.dialogs.updatestock.MPUpdateStockDialog
import com.torsabex.quanticpos.dialogs.updatestock.MPUpdateStockDialogView
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.model.cbmodels.CBCustomerNote
import com.torsabex.quanticpos.model.cbmodels.CBEmployee
import com.torsabex.quanticpos.model.cbmodels.CBServiceArea
import com.torsabex.quanticpos.model.cbmodels.CBTableLayout
import com.torsabex.quanticpos.model.datamodels.MPCustomerNoteDM
import com.torsabex.quanticpos.views.delivery.MPThirdPartyDeliveryView
import com.torsabex.quanticpos.views.table.MPTableCellView
import com.torsabex.quanticpos.views.table.MPTableEditView
import com.torsabex.quanticpos.views.table.TableListener
import kotlin.Pair
import kotlin.Unit
import android.content.DialogInterface
import android.util.Log
import com.torsabex.quanticpos.dialogs.additem.addcategory.MPAddCategoryDialog
import com.torsabex.quanticpos.dialogs.additem.addcategory.MPAddCategoryDialogView
import com.torsabex.quanticpos.dialogs.additem.additemupc.MPAddItemUPCDialog
import com.torsabex.quanticpos.dialogs.additem.addsubcategory.MPAddSubCategoryDialog
import com.torsabex.quanticpos.dialogs.additem.addsubcategory.MPAddSubCategoryDialogView
import com.torsabex.quanticpos.dialogs.bartab.MPBarTabDialog
import com.torsabex.quanticpos.dialogs.camerascanner.MPCameraScannerDialog
import com.torsabex.quanticpos.dialogs.customer.citycheers.MPCityCheersExpressDialog
import com.torsabex.quanticpos.dialogs.customer.como.MPComoDialog
import com.torsabex.quanticpos.dialogs.customer.genericthirdparty.MPGenericTpcDialog
import com.torsabex.quanticpos.dialogs.customer.skandata.MPSkanDataDialog
import com.torsabex.quanticpos.dialogs.multimerchant.MPMultiMerchantDialog
import com.torsabex.quanticpos.dialogs.ship.MPShipDialog
import com.torsabex.quanticpos.dialogs.ship.ShipListener
import com.torsabex.quanticpos.dialogs.takeout.MPTakeoutDialog
import com.torsabex.quanticpos.dialogs.test.MPTestDialog
import com.torsabex.quanticpos.model.MPDeliveryEnterInfoPopupDM
import com.torsabex.quanticpos.model.MPServiceAreaSelectedModel
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.torsabex.quanticpos.commonui.dialog.MPCommonListDialog
import com.torsabex.quanticpos.commonui.dialog.MPCommonSelectListDialog
import com.torsabex.quanticpos.dialogs.busytabllist.MPBusyTabListDialog
import com.torsabex.quanticpos.dialogs.multiselect.MPMultiSelectDialog
import com.torsabex.quanticpos.dialogs.openorderlist.MPOpenOrderListDialog
import com.torsabex.quanticpos.dialogs.reservations.MPCreateReservationDialog
import com.torsabex.quanticpos.dialogs.reservations.MPCreateReservationDialogView
import com.torsabex.quanticpos.dialogs.search.MPSearchListDialog
import com.torsabex.quanticpos.dialogs.table.busytablelist.MPBusyTableListDialog
import com.torsabex.quanticpos.dialogs.table.common.MPSelectTableLayoutCell
import com.torsabex.quanticpos.dialogs.table.reservationcheckin.MPReservationCheckInDialog
import com.torsabex.quanticpos.dialogs.table.tableselect.MPSelectTableLayoutDialog
import com.torsabex.quanticpos.dialogs.taboptionlist.MPTabOptionListDialog
import com.torsabex.quanticpos.dialogs.taboptionlist.MPTabOptionListDialogView
import com.torsabex.quanticpos.dialogs.test.MPTestDialogAdapterXML
import com.torsabex.quanticpos.model.cbmodels.CBReservation
import com.torsabex.quanticpos.model.datamodels.MPMerchantDM
import com.torsabex.quanticpos.model.datamodels.MPMultiSelectDM
import com.torsabex.quanticpos.model.datamodels.MPOrderDM
import com.torsabex.quanticpos.callbacks.EmployeeListeners
import com.torsabex.quanticpos.callbacks.MPPrinterListener
import com.torsabex.quanticpos.dialogs.MPClockInDialog
import com.torsabex.quanticpos.dialogs.clockinout.MPClockInOutDialog
import com.torsabex.quanticpos.dialogs.clockinout.shiftdetail.MPEmployeeShiftDetailDialog
import com.torsabex.quanticpos.dialogs.configmodulebased.MPConfigModuleDM
import com.torsabex.quanticpos.dialogs.configmodulebased.MPConfigModuleDialog
import com.torsabex.quanticpos.dialogs.customer.callinname.MPCallInNameDialog
import com.torsabex.quanticpos.dialogs.customer.list.MPCustomerListDialog
import com.torsabex.quanticpos.dialogs.insufficientqty.MPInsufficientQtyDialog
import com.torsabex.quanticpos.dialogs.invoice.share.MPInvoiceShareDialog
import com.torsabex.quanticpos.dialogs.invoice.viewinvoice.MPInvoiceDialog
import com.torsabex.quanticpos.dialogs.openitem.MPOpenItemAddWithPriceDialog
import com.torsabex.quanticpos.dialogs.openitem.MPOpenItemDialog
import com.torsabex.quanticpos.dialogs.printer.scan.MPPrinterScanDialog
import com.torsabex.quanticpos.dialogs.tablewating.MPAddTableWaitingDialog
import com.torsabex.quanticpos.dialogs.tablewating.MPAddTableWaitingDialogView
import com.torsabex.quanticpos.dialogs.waitsendalert.MPSendWaitingAlertDialog
import com.torsabex.quanticpos.helpers.MPServiceAreaType
import com.torsabex.quanticpos.model.cbmodels.CBClockInOut
import com.torsabex.quanticpos.model.datamodels.MPNegativeInventoryViewDM
import com.torsabex.quanticpos.model.datamodels.MPOpenItemDM
import com.torsabex.quanticpos.model.datamodels.MPSettingsConfigDM
import com.torsabex.quanticpos.views.waitlist.MPWaitListItemView
import com.torsabex.quanticpos.dialogs.additem.MPAddItemDialog
import com.torsabex.quanticpos.dialogs.discount.MPDiscountDialog
import com.torsabex.quanticpos.dialogs.gratuity.MPGratuityDialog
import com.torsabex.quanticpos.dialogs.loyaltyitem.MPPOSRedeemItemLevelDialog
import com.torsabex.quanticpos.dialogs.printer.add.MPAddPrinterDialog
import com.torsabex.quanticpos.dialogs.printer.detail.MPPrinterDetailDialog
import com.torsabex.quanticpos.dialogs.reward.MPRewardDialog
import com.torsabex.quanticpos.dialogs.rewardearned.MPRewardEarnedPOSCDSDialog
import com.torsabex.quanticpos.dialogs.rewardredeem.MPRewardRedeemDialog
import com.torsabex.quanticpos.dialogs.scancoupon.MPScanCouponDialog
import com.torsabex.quanticpos.dialogs.taxexempt.MPTaxExemptDialog
import com.torsabex.quanticpos.dialogs.voidcomp.MPVoidCompDialog
import com.torsabex.quanticpos.helpers.MPVoidCompViewType
import com.torsabex.quanticpos.model.cbmodels.CBEmpRoleAssociation
import com.torsabex.quanticpos.model.cbmodels.CBPeripheral
import com.torsabex.quanticpos.model.datamodels.MPCallerIDCall
import android.view.View
import androidx.appcompat.widget.ListPopupWindow
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.android.material.timepicker.TimeFormat
import com.torsabex.quanticpos.base.MPBaseScreen
import com.torsabex.quanticpos.commonadapters.AdapterPopup
import com.torsabex.quanticpos.dialogs.additem.moreoptions.MPAddItemMoreOptionsDialog
import com.torsabex.quanticpos.dialogs.cardreader.MPCardReaderDialog
import com.torsabex.quanticpos.dialogs.changeserver.MPChangeServerDialog
import com.torsabex.quanticpos.dialogs.checkitems.MPCheckItemsDialog
import com.torsabex.quanticpos.dialogs.course.MPCourseDialog
import com.torsabex.quanticpos.dialogs.employee.MPEmployeeListDialog
import com.torsabex.quanticpos.dialogs.splitcheck.MPSplitCheckDialog
import com.torsabex.quanticpos.dialogs.splitcheck.MPSplitOptionDialog
import com.torsabex.quanticpos.dialogs.splitcheck.MPSplitOptionItemView
import com.torsabex.quanticpos.dialogs.splitcheck.MPSplitOptionView
import com.torsabex.quanticpos.dialogs.splitcheck.advancesplitcheck.MPAdvanceSplitCheckDialog
import com.torsabex.quanticpos.helpers.MPCoursePositionType
import com.torsabex.quanticpos.model.cbmodels.CBCheck
import com.torsabex.quanticpos.model.datamodels.MPCoursePositionDM
import java.util.Calendar
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.DateValidatorPointForward
import com.google.android.material.datepicker.DateValidatorPointBackward
import com.google.android.material.datepicker.MaterialDatePicker
import com.torsabex.quanticpos.commonui.timepicker.TimePickerDialog
import com.torsabex.quanticpos.dialogs.cashcard.MPCashCardDialog
import com.torsabex.quanticpos.dialogs.cashdiscount.MPCashDiscountDialog
import com.torsabex.quanticpos.dialogs.quarterroundup.MPQuarterRoundUpDialog
import com.torsabex.quanticpos.dialogs.refund.MPRefundDialog
import com.torsabex.quanticpos.dialogs.table.tablechange.MPDiningChangeTableDialog
import com.torsabex.quanticpos.dialogs.table.tablefree.MPDiningFreeTableListDialog
import com.torsabex.quanticpos.dialogs.table.tablemerge.MPDiningMergeTableDialog
import com.torsabex.quanticpos.dialogs.table.tablemerge.advance.MPAdvanceDiningMergeTableDialog
import java.util.TimeZone
import com.torsabex.quanticpos.callbacks.OrderListeners
import com.torsabex.quanticpos.dialogs.MPEditHouseAccountBalDialog
import com.torsabex.quanticpos.dialogs.advancesearchorder.MPAdvSearchOrderDialog
import com.torsabex.quanticpos.dialogs.advancesearchorder.MPAdvSearchOrderDialogView
import com.torsabex.quanticpos.dialogs.cashdrawer.MPCashDrawerDialog
import com.torsabex.quanticpos.dialogs.colorpicker.MPColorPickerDialog
import com.torsabex.quanticpos.dialogs.customer.customerservicearea.MPCustomerMServiceAreaListDialog
import com.torsabex.quanticpos.dialogs.customer.customerservicearea.MPCustomerMServiceAreaListDialogView
import com.torsabex.quanticpos.dialogs.customer.custprompt.MPCustomerPromptDialog
import com.torsabex.quanticpos.dialogs.customer.reorder.MPReorderDialog
import com.torsabex.quanticpos.dialogs.customer.reorder.MPReorderDialogView
import com.torsabex.quanticpos.dialogs.ebtbalance.MPEBTBalanceDialog
import com.torsabex.quanticpos.dialogs.refund.closeoption.MPRefundCloseOptionDialog
import com.torsabex.quanticpos.dialogs.servicearealist.MPServiceAreaListDialog
import com.torsabex.quanticpos.dialogs.table.tableoptions.MPTableOptionsDialog
import java.util.LinkedHashMap

/**
 * As a Kotlin object this has one instance per process, so the key map, the flags and the held
 * dialog references below outlive any one activity and are shared by every caller.
 */
object MPDialogManager {

    /**
     * True from the moment the scan method below finds an activity until its dialog is dismissed
     * or cancelled. While it is true, that method returns at once, before any lookup or
     * construction.
     */
    private var isSyviviaScanDialogShowing = false // Flag to track MPSyviviaScanDialog
    /**
     * Same life cycle as the scan flag, for showExtraChargeDialog: it is set once an activity is
     * found and cleared by that dialog's dismiss and cancel listeners.
     */
    private var isExtraChargeDialogShowing = false // Flag to track MPExtraChargeDialog
    /**
     * Maps a dialog key, usually the name of the show method that uses it, to the last dialog
     * shown under that key. The WeakReference lets a closed dialog be garbage-collected, after
     * which get() returns null and the key counts as free. Entries are overwritten and never
     * removed, so the map holds at most one entry per distinct key.
     */
    private val activeDialogRefs = mutableMapOf<String, WeakReference<Dialog>>()

    /**
  * Shows a dialog only if no dialog with same key is currently visible.
  * Keeps only a WeakReference to the shown dialog.
  */
    private fun showOnce(dialog: Dialog, dialogKey: String) {
        // The lookup and the registration happen under the map's own lock, so no thread reads the
        // map halfway through an update. show() runs after the lock is released.
        synchronized(activeDialogRefs) {
            // Null when the key has never been used or its last dialog has already been collected.
            val existing = activeDialogRefs[dialogKey]?.get()
            // A dialog still on screen under this key wins. The new dialog is neither shown nor
            // registered, so none of its listeners will ever run and its callbacks never fire.
            if (existing?.isShowing == true) return
            // Otherwise the new dialog replaces whatever was stored, including one that has closed
            // but has not yet been collected.
            activeDialogRefs[dialogKey] = WeakReference(dialog)
        }
        // showOnce does not switch threads, so it must be reached on the main thread, where
        // Android dialogs are shown. The refund-close and cash-drawer methods below wrap their
        // work in runOnUiThread for that reason.
        dialog.show()
    }

    /**
  * DialogFragment variant — uses a String tag so FragmentManager tracks it internally.
  */
    private fun showOnce(
        dialogFragment: DialogFragment,
        fragmentManager: FragmentManager,
        dialogKey: String
    ) {
        // A fragment already registered with the manager under this tag blocks the new one, which
        // is then never shown. The key doubles as the fragment tag, so this check relies on the
        // manager's own records and not on activeDialogRefs.
        val alreadyExists = fragmentManager.findFragmentByTag(dialogKey) != null
        if (alreadyExists) return
        // show() commits a transaction that adds the fragment under dialogKey, the tag that the
        // next call looks up.
        dialogFragment.show(fragmentManager, dialogKey)
    }

    /** The same two, in the receiver form that most of the show methods use. */
    @JvmName("showDialogOnce")
    private fun Dialog.showOnce(dialogKey: String) = showOnce(this, dialogKey)

    @JvmName("showDialogFragmentOnce")
    private fun DialogFragment.showOnce(fragmentManager: FragmentManager, dialogKey: String) =
        showOnce(this, fragmentManager, dialogKey)

    /**
     * This method applies no title, size or background changes, so the dialog keeps the window its
     * own class and theme give it. With no top activity, nothing is built.
     */
    fun showCostAboveDialog() {
        MPUtility.getTopActivity()?.let { activity ->
            showOnce(MPCostAboveDialog(activity), "showCostAboveDialog")
        }
    }

    /**
     * item and scannedUPC go straight into the constructor. A second price check made while the
     * first is still showing is dropped by showOnce, so the UPC scanned second is not displayed.
     */
    fun showPriceCheckDialog(item: CBItem, scannedUPC: String) {
        MPUtility.getTopActivity()?.let { activity ->
            showOnce(MPPriceCheckDialog(activity, item, scannedUPC), "showPriceCheckDialog")
        }
    }

    /**
     * Shown with plain show() and not through showOnce, so each call puts up another alert on top
     * of any already open. setCancelable(false) stops the back key from closing it.
     */
    fun showAccountExpAlertDialog() {
        MPUtility.getTopActivity()?.let { activity ->
            MPAccountExpryAlertDialog(activity).apply {
                setCancelable(false)
                show()
            }
        }
    }

    /**
     * The template that the next several methods share: take the top activity, build the dialog,
     * style its window, make it non-cancelable and pass it to showOnce under the method's name.
     * When MPUtility.getTopActivity() returns null, none of this runs and the listener is never
     * called.
     */
    fun showConnectPayReaderDialog(listener: CommonListeners) {
        MPUtility.getTopActivity()?.let { activity ->
            MPConnectPayDialog(activity, listener).apply {
                // requestWindowFeature throws once content has been added to the window, so it has
                // to stay ahead of the show call. That is why it sits at the start of the setup
                // block.
                requestWindowFeature(Window.FEATURE_NO_TITLE) // Removes the default title bar
                // The attributes object from window?.attributes is edited in place. Before show()
                // that is enough, because the values are read when the window is first added to
                // the screen.
                window?.attributes?.windowAnimations =
                    R.style.CustomDialogAnimation // Apply custom dialog animations
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) // Makes dialog background transparent (for rounded corners)
                window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL // Position at top
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation // Enter and exit animation
                // MATCH_PARENT on both axes makes the window cover the whole screen, so the
                // gravity set above has no free space in which to move the window.
                window?.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                // With cancelable false, neither the back key nor a touch outside the window
                // closes the dialog; it closes only when something calls dismiss() on it.
                this.setCancelable(false)
                // Inside apply, this is the dialog just configured, so showOnce receives that
                // instance with its window settings already in place.
                showOnce(this, "showConnectPayReaderDialog")
            }
        }
    }

    /**
     * The constructor takes the callback before obj, the reverse of this method's parameter order.
     * The HashMap that the callback receives comes from MPModifierDetailDialog, and this method
     * only forwards the callback.
     */
    fun showModifierDetailDialog(
        obj: MPModifierCollectionCellDM,
        callback: ((HashMap<String, Any>) -> Unit)
    ) {
        // With no top activity the callback is never called at all, not called with an empty map.
        // Callers waiting on it get no signal.
        MPUtility.getTopActivity()?.let { activity ->
            MPModifierDetailDialog(activity, callback, obj).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE) // Removes the default title bar
                window?.attributes?.windowAnimations =
                    R.style.CustomDialogAnimation // Apply custom dialog animations
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) // Makes dialog background transparent (for rounded corners)
                window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL // Position at top
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation // Enter and exit animation
                window?.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                this.setCancelable(false)
                showOnce(this, "showModifierDetailDialog")
            }
        }
    }

    /**
     * listener receives the MPTransactionObject that the failed-print dialog reports. The setup
     * matches the template above, including TOP placement and no cancel.
     */
    fun showFailedPrintDialog(listener: ((MPTransactionObject) -> Unit)) {
        MPUtility.getTopActivity()?.let { activity ->
            MPFailedPrintListDialog(activity, listener).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE) // Removes the default title bar
                window?.attributes?.windowAnimations =
                    R.style.CustomDialogAnimation // Apply custom dialog animations
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) // Makes dialog background transparent (for rounded corners)
                window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL // Position at top
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation // Enter and exit animation
                window?.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                this.setCancelable(false)
                showOnce(this, "showFailedPrintDialog")
            }
        }
    }

    /**
     * aryCards is not checked here. An empty list is passed through as it is, and callback
     * receives whichever CBCustomerDeposit the dialog reports.
     */
    fun showDepositRedeemDialog(aryCards: ArrayList<CBCustomerDeposit>, callback: ((CBCustomerDeposit) -> Unit)) {
        MPUtility.getTopActivity()?.let { activity ->
            MPDepositRedeemListDialog(activity, aryCards, callback).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE) // Removes the default title bar
                window?.attributes?.windowAnimations =
                    R.style.CustomDialogAnimation // Apply custom dialog animations
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) // Makes dialog background transparent (for rounded corners)
                window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL // Position at top
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation // Enter and exit animation
                window?.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                this.setCancelable(false)
                showOnce(this, "showDepositRedeemDialog")
            }
        }
    }


    /**
     * currentCBCustomer may be null and is passed through unchecked, so MPDepositInfoDialog alone
     * decides how a missing customer is handled.
     */
    fun showCustomerDepositDialog(currentCBCustomer: CBCustomer?) {
        MPUtility.getTopActivity()?.let { activity ->
            MPDepositInfoDialog(activity, currentCBCustomer).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE) // Removes the default title bar
                window?.attributes?.windowAnimations =
                    R.style.CustomDialogAnimation // Apply custom dialog animations
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) // Makes dialog background transparent (for rounded corners)
                window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL // Position at top
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation // Enter and exit animation
                window?.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                this.setCancelable(false)
                showOnce(this, "showCustomerDepositDialog")
            }
        }
    }

    /**
     * Same window setup as the pay-reader dialog but under its own key. A second call for this
     * reader is dropped while one is up, yet it can sit alongside the pay-reader dialog.
     */
    fun showConnectBarCodeReaderDialog(listener: CommonListeners) {
        MPUtility.getTopActivity()?.let { activity ->
            MPConnectBCScannerDialog(activity, listener).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE) // Removes the default title bar
                window?.attributes?.windowAnimations =
                    R.style.CustomDialogAnimation // Apply custom dialog animations
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) // Makes dialog background transparent (for rounded corners)
                window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL // Position at top
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation // Enter and exit animation
                window?.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                this.setCancelable(false)
                showOnce(this, "showConnectBarCodeReaderDialog")
            }
        }
    }

    /**
     * The constructor takes the two texts first and the activity third, so argument order must
     * follow MPCreditDebitDialog and not this method. Placement is CENTER, not TOP.
     */
    fun showCreditDebitDialog(
        debitTxt: String,
        creditTxt: String,
        isCDS: Boolean,
        listener: MPCommonDialogTopBar.MPCommonTopBarDialogListener
    ) {
        MPUtility.getTopActivity()?.let { activity ->
            MPCreditDebitDialog(debitTxt, creditTxt, activity, isCDS, listener).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE) // Removes the default title bar
                window?.attributes?.windowAnimations =
                    R.style.CustomDialogAnimation // Apply custom dialog animations
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) // Makes dialog background transparent (for rounded corners)
                window?.attributes?.gravity = Gravity.CENTER // Position at center
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation // Enter and exit animation
                window?.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                this.setCancelable(false)
                showOnce(this, "showCreditDebitDialog")
            }
        }
    }

    /**
     * The two callbacks are handed over separately, one for each choice. This method ties neither
     * of them to dismissal, so closing the dialog after a choice is left to MPExactChangeDialog.
     */
    fun showExactChangeDialog(listenerExact: () -> Unit, listenerChange: () -> Unit) {
        MPUtility.getTopActivity()?.let { activity ->
            MPExactChangeDialog(activity, listenerExact, listenerChange).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE) // Removes the default title bar
                window?.attributes?.windowAnimations =
                    R.style.CustomDialogAnimation // Apply custom dialog animations
                window?.attributes?.gravity = Gravity.CENTER // Position at center
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation // Enter and exit animation
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) // Makes dialog background transparent (for rounded corners)
                window?.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                this.setCancelable(false)
                showOnce(this, "showExactChangeDialog")
            }
        }
    }

    /**
     * Guarded twice: the flag stops a repeat call before any work is done, and showOnce would also
     * drop a duplicate. caller defaults to null and becomes the first constructor argument.
     */
    fun showSyviviaScanDialog(
        caller: ActivityResultCaller? = null,
        listener: (MPSyviviaScanDialogView.MPSyviviaScanDM) -> Unit
    ) {
        // Checked before the activity lookup, so a call while the scan dialog is up creates
        // nothing and never stores the new listener.
        if (isSyviviaScanDialogShowing) return
        // The flag is set only inside this block, so when there is no top activity it stays false
        // and a later call can try again.
        MPUtility.getTopActivity()?.let { activity ->
            isSyviviaScanDialogShowing = true
            MPSyviviaScanDialog(caller, activity, listener).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE) // Removes the default title bar
                window?.attributes?.windowAnimations =
                    R.style.CustomDialogAnimation // Apply custom dialog animations
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) // Makes dialog background transparent (for rounded corners)
                window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) // Pan content when the keyboard opens
                window?.attributes?.gravity = Gravity.CENTER // Position at center
                window?.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                this.setCancelable(false)
                // On Android a cancel is followed by a dismiss, so both listeners can run for a
                // single close. Each writes only false, so their order does not matter.
                setOnDismissListener { isSyviviaScanDialogShowing = false }
                setOnCancelListener { isSyviviaScanDialogShowing = false }
                showOnce(this, "showSyviviaScanDialog")
            }
        }
    }

    /**
     * The same flag pattern as the scan dialog, applied to the extra-charge prompt.
     */
    fun showExtraChargeDialog(listener: () -> Unit) {
        // Returns at once while an extra-charge dialog is up, so the second caller's listener is
        // discarded and never invoked.
        if (isExtraChargeDialogShowing) return
        // The flag is set only after an activity is found, so a missing activity leaves it false.
        MPUtility.getTopActivity()?.let { activity ->
            isExtraChargeDialogShowing = true
            MPExtraChargeDialog(activity, listener).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE) // Removes the default title bar
                window?.attributes?.windowAnimations =
                    R.style.CustomDialogAnimation // Apply custom dialog animations
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) // Makes dialog background transparent (for rounded corners)
                window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN) // Pan content when the keyboard opens
                window?.attributes?.gravity = Gravity.CENTER // Position at center
                window?.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                this.setCancelable(false)
                // Either closing path, dismiss or cancel, sets the flag back to false, so the next
                // call can show a fresh dialog.
                setOnDismissListener { isExtraChargeDialogShowing = false }
                setOnCancelListener { isExtraChargeDialogShowing = false }
                showOnce(this, "showExtraChargeDialog")
            }
        }
    }



    // -------------------------------------------------------------------//
    // MARK: - Show product weight dialog
    // -------------------------------------------------------------------//
    fun showProductWeightDialog(model : MPAddItemModel, callback: (MPProductWeightDialogView, MPAddItemModel) -> Unit) {
        // Get the top activity to prevent crash
        val currentActivity = MPUtility.getTopActivity() ?: return

        // The early return on a missing activity means callback is never invoked, and the caller
        // gets no result instead of an empty one. The constructor takes the model first, then the
        // activity, then the callback.
        val dialog = MPProductWeightDialog(model, currentActivity, callback)
        // This comes first among the window calls because requesting a feature fails once content
        // is present.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // ADJUST_PAN moves the window up so a focused field stays visible above the keyboard,
        // instead of resizing the layout.
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Gravity.CENTER is 0x11 and Gravity.TOP is 0x30, so OR gives 0x31. That is TOP with
        // CENTER_HORIZONTAL, the same placement that TOP or CENTER_HORIZONTAL gives elsewhere in
        // this file.
        dialog.window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER
        // WindowManager.LayoutParams.MATCH_PARENT and ViewGroup.LayoutParams.MATCH_PARENT are the
        // same constant, -1, so both spellings used in this file size the window the same way.
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        
        dialog.setCancelable(false)
        // The function form of showOnce, with the dialog as first argument. It behaves the same as
        // the extension form used further down.
        showOnce(dialog, "showProductWeightDialog")
    }

    // -------------------------------------------------------------------//
    // MARK: - Show customer employee filter dialog
    // -------------------------------------------------------------------//
    fun showCustomerFilerDialog(callback: (HashMap<String, String>) -> Unit) {
        // Get the top activity to prevent crash
        val currentActivity = MPUtility.getTopActivity() ?: return

        // The dialog built is MPEmployeeFilterDialog, imported from the customer filter package.
        // callback receives the HashMap of string pairs that dialog produces.
        val dialog = MPEmployeeFilterDialog(currentActivity, callback)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        // ColorDrawable(0) uses color 0, which is Color.TRANSPARENT, so this background matches
        // the transparent one set by the methods above.
        dialog.window?.setBackgroundDrawable(ColorDrawable(0))
        dialog.window?.attributes?.gravity = Gravity.CENTER
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

        dialog.setCancelable(false)
        showOnce(dialog, "showCustomerFilerDialog")
    }

    fun showCustomerFilerResultDialog(resultAry : ArrayList<MPCustomerDM>, listener: CustomerListener) {
        // Get the top activity to prevent crash
        val currentActivity = MPUtility.getTopActivity() ?: return

        // resultAry is the list of matches to display, and choices come back through the
        // CustomerListener interface instead of a lambda.
        val dialog = MPCustomerFilteredListDialog(currentActivity, resultAry, listener)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(ColorDrawable(0))
        dialog.window?.attributes?.gravity = Gravity.CENTER
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

        dialog.setCancelable(false)
        showOnce(dialog, "showCustomerFilerResultDialog")
    }

    fun showEmployeeFilerResultDialog(resultAry : ArrayList<MPEmployeeDM>, listener: EmployeeListener) {
        // Get the top activity to prevent crash
        val currentActivity = MPUtility.getTopActivity() ?: return

        // The employee counterpart of the customer result dialog: same window setup, an
        // EmployeeListener in place of the CustomerListener, and its own key.
        val dialog = MPEmployeeFilteredListDialog(currentActivity, resultAry, listener)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(ColorDrawable(0))
        dialog.window?.attributes?.gravity = Gravity.CENTER
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

        dialog.setCancelable(false)
        showOnce(dialog, "showEmployeeFilerResultDialog")
    }

    // -------------------------------------------------------------------//
    // MARK: - Show user defined payment dialog
    // -------------------------------------------------------------------//
    fun showUserDefinedPaymentDialog(isFromCreditPay : Boolean, disSelectCallback: (CBUserDefinedPayment) -> Unit, disSaveCallback: (CBUserDefinedPayment) -> Unit) {
        // Get the top activity to prevent crash
        val currentActivity = MPUtility.getTopActivity() ?: return

        // isFromCreditPay is forwarded as is. The dialog receives both callbacks,
        // disSelectCallback before disSaveCallback, and decides which one to call and when.
        val dialog = MPUserDefinedDialog(currentActivity, isFromCreditPay, disSelectCallback, disSaveCallback)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(ColorDrawable(0))
        dialog.window?.attributes?.gravity = Gravity.CENTER
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

        dialog.setCancelable(false)
        showOnce(dialog, "showUserDefinedPaymentDialog")
    }

    // -------------------------------------------------------------------//
    // MARK: - Show user defined extra field payment dialog
    // -------------------------------------------------------------------//
    fun showUserDefinedExtraFieldPaymentDialog(selectedPayment : CBUserDefinedPayment, disSaveCallback: (CBUserDefinedPayment) -> Unit) {
        // Get the top activity to prevent crash
        val currentActivity = MPUtility.getTopActivity() ?: return

        // selectedPayment is the CBUserDefinedPayment handed to the extra-field dialog, and
        // disSaveCallback receives a CBUserDefinedPayment back from it.
        val dialog = MPUserDefinedExtraFieldDialog(currentActivity, selectedPayment, disSaveCallback)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(ColorDrawable(0))
        dialog.window?.attributes?.gravity = Gravity.CENTER
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        
        dialog.setCancelable(false)
        showOnce(dialog, "showUserDefinedExtraFieldPaymentDialog")
    }

    // -------------------------------------------------------------------//
    // MARK: - Show resale dialog
    // -------------------------------------------------------------------//
    fun showResaleDialog(callback: (MPResaleCardCell.MPResaleCardCellDM?) -> Unit) {
        // Get the top activity to prevent crash
        val currentActivity = MPUtility.getTopActivity() ?: return

        // callback takes a nullable MPResaleCardCellDM, so the dialog can report null and callers
        // must handle that case.
        val dialog = MPResaleCardDialog(currentActivity, callback)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(ColorDrawable(0))
        dialog.window?.attributes?.gravity = Gravity.CENTER
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

        dialog.setCancelable(false)
        showOnce(dialog, "showResaleDialog")
    }

    // -------------------------------------------------------------------//
    // MARK: - Show return dialog
    // -------------------------------------------------------------------//
    fun showReturnDialog(callback: () -> Unit) {
        // Get the top activity to prevent crash
        val currentActivity = MPUtility.getTopActivity() ?: return

        // The return dialog uses CENTER placement and the transparent color constant, and reports
        // back through a callback with no arguments.
        val dialog = MPReturnDialog(currentActivity, callback)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.attributes?.gravity = Gravity.CENTER
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

        dialog.setCancelable(false)
        showOnce(dialog, "showReturnDialog")
    }

    // -------------------------------------------------------------------//
    // MARK: - Show refund amount dialog
    // -------------------------------------------------------------------//
    fun showRefundAmountDialog(callback: () -> Unit) {
        // Get the top activity to prevent crash
        val currentActivity = MPUtility.getTopActivity() ?: return

        // The refund-amount dialog uses TOP or CENTER, which as worked out above equals TOP with
        // horizontal centring, with a no-argument callback.
        val dialog = MPRefundAmountDialog(currentActivity, callback)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

        dialog.setCancelable(false)
        showOnce(dialog, "showRefundAmountDialog")
    }

    // -------------------------------------------------------------------//
    // MARK: - Show web view report view
    // -------------------------------------------------------------------//
    // isPdf: the report can be printed (the print button shows).
    fun showWebViewReportView(htmlString: String, reportBitmap: MPImageObject? = null, reportBitmapWithLogo: MPImageObject? = null, strTitle: String = localizedString(R.string.report), isPdf: Boolean = true, widthRatio: Float = 1.0f, heightRatio: Float = 1.0f, onCloseClick: (() -> Unit)? = null) {
        // Get the top activity to prevent crash
        val currentActivity = MPUtility.getTopActivity() ?: return

        // Arguments are reordered for the constructor: onCloseClick goes before isPdf and the two
        // ratios. Default values such as strTitle are evaluated on each call, so the localized
        // report title follows the current locale.
        val dialog = MPWebViewReportDialog(currentActivity, htmlString, reportBitmap, reportBitmapWithLogo, strTitle, onCloseClick, isPdf, widthRatio, heightRatio)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.attributes?.gravity = Gravity.CENTER
        // dimAmount takes effect only together with FLAG_DIM_BEHIND, which is added next. 0.5
        // darkens whatever lies behind the window by half.
        dialog.window?.attributes?.dimAmount = 0.5f
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

        dialog.setCancelable(false)
        showOnce(dialog, "showWebViewReportView")
    }

    // -------------------------------------------------------------------//
    // MARK: - Show print preview report view
    // -------------------------------------------------------------------//
    fun showPrintPreviewReportView(reportBitmap: MPImageObject? = null) {
        // Get the top activity to prevent crash
        val currentActivity = MPUtility.getTopActivity() ?: return

        // reportBitmap defaults to null and is passed through unchecked. The preview dialog
        // receives whatever image object, or null, the caller gives.
        val dialog = MPPrintPreviewDialog(currentActivity, reportBitmap)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.attributes?.gravity = Gravity.CENTER
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

        dialog.setCancelable(false)
        showOnce(dialog, "showPrintPreviewReportView")
    }

    // -------------------------------------------------------------------//
    // MARK: - Show printer select dialog
    // -------------------------------------------------------------------//
    fun showPrinterSelectDialog(listener: (MPSelectPrinterListDialogView.MPSelectPrinterListCellDM) -> Unit) {
        // Get the top activity to prevent crash
        val currentActivity = MPUtility.getTopActivity() ?: return

        // listener receives the MPSelectPrinterListCellDM the dialog reports. As with every
        // top-activity method, no listener call happens when there is no activity.
        val dialog = MPSelectPrinterListDialog(currentActivity, listener)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.attributes?.gravity = Gravity.CENTER
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

        dialog.setCancelable(false)
        showOnce(dialog, "showPrinterSelectDialog")
    }

    // -------------------------------------------------------------------//
    // MARK: - Show age verification dialog
    // -------------------------------------------------------------------//

    fun showAgeVerificationDialog(model: MPAddItemModel, callback: (MPAddItemModel?) -> Unit) {
        // Get the top activity to prevent crash
        val currentActivity = MPUtility.getTopActivity() ?: return

        // callback takes a nullable MPAddItemModel, so the dialog can hand back null and callers
        // must handle both outcomes.
        val dialog = MPAgeVerificationDialog(currentActivity, model, callback)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.attributes?.gravity = Gravity.CENTER
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

        dialog.setCancelable(false)
        showOnce(dialog, "showAgeVerificationDialog")
    }


    // Add Item Modal Dialogs
    fun showAddSerialNumberDialog(
        obj: MPAddItemTrackInventView.MPAddItemTrackInventViewDM,
        callbackRefresh: (ArrayList<MPSerialNumberItemView.MPAddSerialNumCellDM>) -> Unit,
        callback: (ArrayList<MPSerialNumberItemView.MPAddSerialNumCellDM>) -> Unit
    ) {
        val topActivity = MPUtility.getTopActivity() ?: return
        // The constructor takes callback before callbackRefresh, the reverse of this method's
        // parameters. Both have the same type, so swapping them would still compile; keep the
        // order when editing.
        val myDialog = MPAddSerialNumberDialog(obj, topActivity, callback, callbackRefresh)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        myDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        myDialog.window?.attributes?.gravity = Gravity.CENTER
        myDialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        myDialog.setCancelable(false)
        // The extension form of showOnce. Here the receiver is the dialog and the only argument is
        // the key.
        myDialog.showOnce("showAddSerialNumberDialog")
    }

    fun showEnterSerialNumberDialog(obj: MPAddItemModel, callback: (MPAddItemModel) -> Unit) {
        val topActivity = MPUtility.getTopActivity() ?: return
        // Placed TOP with horizontal centring, unlike the CENTER of the methods around it.
        val myDialog = MPEnterSerialNumberDialog(obj, topActivity, callback)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        myDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        myDialog.window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        myDialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        myDialog.setCancelable(false)
        myDialog.showOnce("showEnterSerialNumberDialog")
    }

    fun showPinSetTillDialog(callback: (String) -> Unit) {
        val topActivity = MPUtility.getTopActivity() ?: return
        // callback receives the String that the till dialog produces. A missing top activity means
        // it is never called.
        val myDialog = MPPinSetTillDialog(topActivity, callback)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        myDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        myDialog.window?.attributes?.gravity = Gravity.CENTER
        myDialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        myDialog.setCancelable(false)
        myDialog.showOnce("showPinSetTillDialog")
    }

    fun showESSReportForEmployee(currentObject: CBReportLayoutAssoc?, callback: () -> Unit) {
        val topActivity = MPUtility.getTopActivity() ?: return
        // currentObject may be null and is passed through as is, and the no-argument callback is
        // forwarded unchanged.
        val myDialog = MPESSReportDialog(topActivity, currentObject, callback)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        myDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        myDialog.window?.attributes?.gravity = Gravity.CENTER
        myDialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        myDialog.setCancelable(false)
        myDialog.showOnce("showESSReportForEmployee")
    }

    /**
     * Uses the Activity the caller passes instead of looking one up, so there is no null check.
     * The caller must pass a live activity, since a window cannot be added for a finished one.
     */
    fun showTipPromptDialog(
        payRequest: MPPaymentRequestObject,
        ctx: Activity,
        listener: TipPromptListener,
    ) {
        // Constructor order is payRequest, ctx, listener. The TipPromptListener receives the
        // dialog's results directly.
        val myDialog = MPTipPromptDialog(payRequest, ctx, listener)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        myDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        myDialog.window?.attributes?.gravity = Gravity.CENTER
        myDialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        myDialog.setCancelable(false)
        myDialog.showOnce("showTipPromptDialog")
    }

    fun showTipSignatureDialog(
        modelObj: MPTransactionObject,
        ctx: Context,
        order: CBOrder?,
        payment: CBPayment?,
        currentTrans: CBTransaction?,
        checkID: String,
        listener: (CBOrder?, CBPayment?) -> Unit,
    ) {
        // Takes a plain Context, not an Activity. checkID and the nullable order, payment and
        // transaction pass through unchanged, and listener can receive a null order or payment
        // back.
        val myDialog =
            MPTipSignatureDialog(modelObj, ctx, order, payment, currentTrans, checkID, listener)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        myDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        myDialog.window?.attributes?.gravity = Gravity.CENTER
        myDialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        myDialog.setCancelable(false)
        myDialog.showOnce("showTipSignatureDialog")
    }

    fun showTipAdjustDialog(
        orderPay: MPOrderPayment,
        tipDM: MPTipDM,
        isEditTip: Boolean,
        ctx: Context,
        listener: TipPromptListener,
    ) {
        // The constructor order differs from the parameters: ctx first, then orderPay, tipDM and
        // the listener, with isEditTip last.
        val myDialog = MPTipAdjustDialog(ctx, orderPay, tipDM, listener, isEditTip)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        myDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        myDialog.window?.attributes?.gravity = Gravity.CENTER
        myDialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        myDialog.setCancelable(false)
        myDialog.showOnce("showTipAdjustDialog")

    }

    /**
     * The [dismissHandler] callback is invoked when the dialog is dismissed.
     */
    fun showOrderSuccessDialog(
        receiptOptionObject: MPPrintReceiptDM,
        order: CBOrder?,
        payment: CBPayment?,
        orderID: String,
        checkID: String,
        transID: String,
        dismissHandler: (() -> Unit)? = null,
    ) {
        // Checked before the transaction mode is set, so the mode is never switched on when no
        // dialog is created.
        val topActivity = MPUtility.getTopActivity() ?: return
        // Transaction mode is on while the success dialog is up; the dismiss listener below turns
        // it off again.
        MPPaxHelperManager.setInTransactionMode(true)
        val myDialog =
            MPPaySuccessDialog(receiptOptionObject, topActivity, order, payment, orderID, checkID, transID)
        // This method makes no requestWindowFeature call, unlike most here, so the window keeps
        // whatever title feature its theme gives it.
        myDialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        myDialog.window?.attributes?.gravity = Gravity.CENTER
        myDialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        myDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        myDialog.setCancelable(false)
        myDialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        // The mode is cleared before dismissHandler runs, so the handler already sees transaction
        // mode off.
        myDialog.setOnDismissListener {
            MPPaxHelperManager.setInTransactionMode(false)
            dismissHandler?.invoke()
        }
        // If a success dialog is already showing, this one is dropped and its dismiss listener
        // never runs. The earlier dialog's own listener still clears the mode.
        myDialog.showOnce("showOrderSuccessDialog")
    }

    /**
     * Display IBX payment [MPIBXPaymentDialog].
     */
    fun showIBXDialog(webUrl: String, listener: (MPIBXManualCreditWebViewObjectDM?) -> Unit) {
        // webUrl is handed to the payment dialog unchanged, and listener takes a nullable result
        // object, so a null result must be handled.
        val topActivity = MPUtility.getTopActivity() ?: return
        val myDialog = MPIBXPaymentDialog(topActivity, webUrl, listener)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        myDialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        myDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        myDialog.window?.attributes?.gravity = Gravity.CENTER
        myDialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        myDialog.setCancelable(false)
        myDialog.showOnce("showIBXDialog")
    }

    /**
     * Callbacks will return a [MPAuthNetPaymentDialogView.MPAuthNetManualCreditWebViewObjectDM] so you can perform logic.
     */
    fun showAuthNetPaymentDialog(
        webUrl: String,
        payRequest: MPPaymentRequestObject,
        listener: ((MPAuthNetPaymentDialogView.MPAuthNetManualCreditWebViewObjectDM?) -> Unit),
        cancelCallback: () -> Unit,
    ) {
        val topActivity = MPUtility.getTopActivity() ?: return
        // Two exits are wired: listener for a result object, which may be null, and
        // cancelCallback, which carries no data.
        val myDialog = MPAuthNetPaymentDialog(topActivity, webUrl, payRequest, listener, cancelCallback)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        myDialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        myDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        myDialog.window?.attributes?.gravity = Gravity.CENTER
        myDialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        myDialog.setCancelable(false)
        myDialog.showOnce("showAuthNetPaymentDialog")
    }

    /**
     * Display Quest payment [MPQuestManualDialog].
     */
    fun showQuestPaymentDialog(
        webUrl: String,
        payRequest: MPPaymentRequestObject,
        listener: (MPQuestManualDialogView.MPQuestManualObjectDM?) -> Unit,
        cancelCallback: () -> Unit,
    ) {
        val topActivity = MPUtility.getTopActivity() ?: return
        // Same shape as the web payment dialog above: the URL and request go in, and a nullable
        // result or a bare cancel comes out.
        val myDialog = MPQuestManualDialog(topActivity, webUrl, payRequest, listener, cancelCallback)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        myDialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        myDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        myDialog.window?.attributes?.gravity = Gravity.CENTER
        myDialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        myDialog.setCancelable(false)
        myDialog.showOnce("showQuestPaymentDialog")
    }

    fun showDejavooPaymentDialog(
        webUrl: String,
        payRequest: MPPaymentRequestObject,
        listener: ((MPDejavooManualDialogView.MPDejavooManualWebViewDM) -> Unit),
        cancelCallback: (() -> Unit),
    ) {
        val topActivity = MPUtility.getTopActivity() ?: return
        // Here the result listener takes a non-null view data model, while cancelCallback still
        // carries no data.
        val myDialog =
            MPDejavooManualDialog(topActivity, webUrl, payRequest, listener, cancelCallback)
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        myDialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        myDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        myDialog.window?.attributes?.gravity = Gravity.CENTER
        myDialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        myDialog.setCancelable(false)
        myDialog.showOnce("showDejavooPaymentDialog")
    }



    fun showMagensaPaymentDialog(
        webUrl: String,
        payRequest: MPPaymentRequestObject,
        listener: (result: MPMagensaManualDialogView.MPMagensaManualWebViewDM) -> Unit,
        cancelCallback: () -> Unit
    ) {
        // Reads MPUtility.topActivity instead of calling getTopActivity(). A null value skips
        // everything, so neither callback runs.
        MPUtility.topActivity?.let { activity ->
            MPMagensaManualDialog(
                activity,
                webUrl,
                payRequest,
                listener,
                cancelCallback
            ).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                // window?.apply runs its block only when the window is not null.
                window?.apply {
                    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                }
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation

                window?.setBackgroundDrawable(
                    ColorDrawable(
                        Color.TRANSPARENT
                    )
                )
                window?.attributes?.gravity = Gravity.CENTER
                window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            }.run {
                // run takes the dialog that apply returned as its receiver, so setCancelable and
                // showOnce act on the configured instance.
                setCancelable(false)
                showOnce("showMagensaPaymentDialog")

            }
        }
    }

    fun showValorPaymentDialog(
        webUrl: String,
        payRequest: MPPaymentRequestObject,
        listener: (result: MPValorManualDialogView.MPValorManualWebViewDM) -> Unit,
        cancelCallback: () -> Unit
    ) {
        // Same structure as the method above: build inside let, configure in apply, then make it
        // non-cancelable and show it in run.
        MPUtility.topActivity?.let { activity ->
            MPValorManualDialog(
                activity,
                webUrl,
                payRequest,
                listener,
                cancelCallback
            ).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                window?.apply {
                    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                }
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation

                window?.setBackgroundDrawable(
                    ColorDrawable(
                        Color.TRANSPARENT
                    )
                )
                window?.attributes?.gravity = Gravity.CENTER
                window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            }.run {
                // Guarded under its own key, so only a repeat of this payment dialog is blocked,
                // not the other payment dialogs.
                setCancelable(false)
                showOnce("showValorPaymentDialog")

            }
        }
    }

    fun showPaidYetPaymentDialog(
        webUrl: String,
        payRequest: MPPaymentRequestObject,
        listener: (result: MPPaidYetManualDialogView.MPQuestManualObjectDM) -> Unit,
        cancelCallback: () -> Unit
    ) {
        // The listener's result type comes from MPPaidYetManualDialogView even though it is named
        // MPQuestManualObjectDM; this method passes it through unchanged.
        MPUtility.topActivity?.let { activity ->
            MPPaidYetManualDialog(
                activity,
                webUrl,
                payRequest,
                listener,
                cancelCallback
            ).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                window?.apply {
                    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                }
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation

                window?.setBackgroundDrawable(
                    ColorDrawable(
                        Color.TRANSPARENT
                    )
                )
                window?.attributes?.gravity = Gravity.CENTER
                window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            }.run {
                // Same non-cancelable setup as its neighbours, so the dialog closes only through
                // dismiss().
                setCancelable(false)
                showOnce("showPaidYetPaymentDialog")

            }
        }
    }

    fun showTsysPaymentDialog(
        webUrl: String,
        payRequest: MPPaymentRequestObject,
        listener: (result: MPTsysPaymentDialogView.MPTsysManualCreditWebViewObjectDM) -> Unit,
        cancelCallback: () -> Unit
    ) {
        // Another web payment dialog built with the same apply and run structure, with a non-null
        // result type and a separate cancel path.
        MPUtility.topActivity?.let { activity ->
            MPTsysPaymentDialog(
                activity,
                webUrl,
                payRequest,
                listener,
                cancelCallback
            ).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                window?.apply {
                    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                }
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation

                window?.setBackgroundDrawable(
                    ColorDrawable(
                        Color.TRANSPARENT
                    )
                )
                window?.attributes?.gravity = Gravity.CENTER
                window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            }.run {
                // The key is this method's name, so a second call while the dialog is up is
                // dropped along with its listeners.
                setCancelable(false)
                showOnce("showTsysPaymentDialog")

            }
        }
    }

    fun showManualCardWebView(
        webUrl: String,
        listener: (result: MPPayManualCreditWebView.MPPayManualCreditWebViewDM?) -> Unit
    ) {
        // Takes only a URL and a nullable-result listener. There is no cancel callback, so a
        // cancel has to arrive as a null result, if the dialog reports one.
        MPUtility.topActivity?.let { activity ->
            MPPayManualCreditWebViewDialog(
                activity,
                webUrl,
                listener
            ).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                window?.apply {
                    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                }
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation

                window?.setBackgroundDrawable(
                    ColorDrawable(
                        Color.TRANSPARENT
                    )
                )
                window?.attributes?.gravity = Gravity.CENTER
                window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            }.run {
                setCancelable(false)
                showOnce("showManualCardWebView")

            }
        }
    }

    /**
     * listener receives two strings, a type and a print count, as the dialog reports them. order
     * may be null.
     */
    fun showPrintTransactionDialog(
        order: CBOrder?,
        listener: (type: String, printCount: String) -> Unit
    ) {
        MPUtility.topActivity?.let { activity ->
            MPPrintTransactionDialog(activity, order, listener).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window?.attributes?.gravity = Gravity.CENTER
                window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            }.run {
                setCancelable(false)
                showOnce("showPrintTransactionDialog")

            }

        }
    }

    fun showTipTransactionDialog(
        list: ArrayList<CBTransaction>,
        model: MPTransactionObject,
        listener: (model: MPTransactionObject) -> Unit
    ) {
        // The constructor takes the list and the model before the activity. listener receives an
        // MPTransactionObject back.
        MPUtility.topActivity?.let { activity ->
            MPTipTransactionListDialog(list, model, activity, listener).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
                window?.setBackgroundDrawable(
                    ColorDrawable(
                        Color.TRANSPARENT
                    )
                )
                window?.attributes?.gravity = Gravity.CENTER
                window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            }.run {
                setCancelable(false)
                showOnce("showTipTransactionDialog")

            }

        }
    }


    /**
     * Only data goes in, with no callback, so the caller hears nothing back through this method.
     */
    fun showOpenPreAuthDialog(list: ArrayList<MPOpenPreAuthItemView.MPOpenPreAuthItemDM>) {
        MPUtility.topActivity?.let { activity ->
            MPOpenPreAuthDialog(list, activity).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
                window?.setBackgroundDrawable(
                    ColorDrawable(
                        Color.TRANSPARENT
                    )
                )
                window?.attributes?.gravity = Gravity.CENTER
                window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            }.run {
                setCancelable(false)
                showOnce("showOpenPreAuthDialog")

            }

        }
    }

    /**
     * Default values such as btnTitle, the localized apply text, are evaluated on each call that
     * omits them, so they follow the current locale.
     */
    fun showAmountEnterDialog(
        title: String = "",
        listener: AmountListener? = null,
        type: MPAmountPadType = MPAmountPadType.NUMBERDECIMAL,
        preTxt: String? = "",
        maxLimit: Double? = null,
        btnTitle: String = localizedString(R.string.apply),
        isOpenItem: Boolean = false,
        note: String? = null,
        // MPAmountDialog has no max button; callers pass false.
        showMaxButton: Boolean = false,
        // Other names callers use: message (the title when title is empty), delegate / callback (listener),
        // amountPadType (type), amount / tag (the preset amount), positiveButtonTitle / btnPositiveName (btnTitle).
        message: String? = null,
        delegate: AmountListener? = null,
        callback: AmountListener? = null,
        amountPadType: MPAmountPadType? = null,
        amount: Double? = null,
        positiveButtonTitle: String? = null,
        btnPositiveName: String? = null,
        tag: Double? = null
    ) {
        // The first non-null of listener, delegate and callback is used. If all three are null,
        // the method returns and no dialog appears.
        val amountListener = listener ?: delegate ?: callback ?: return
        // amount wins over tag, and a whole value loses its decimal part: 12.0 becomes "12" while
        // 12.5 stays "12.5". Values beyond the Long range pass the whole-number test, but toLong
        // clamps them to 9223372036854775807. NaN and infinities fail the test and print as "NaN"
        // and "Infinity". With neither amount nor tag, preTxt is used, and a null preTxt becomes
        // "".
        val preset = (amount ?: tag)?.let { if (it % 1.0 == 0.0) it.toLong().toString() else it.toString() } ?: preTxt ?: ""
        // Of the title arguments, a non-empty title wins, else message, else "". amountPadType
        // overrides type, and positiveButtonTitle, then btnPositiveName, then btnTitle decide the
        // button text.
        MPUtility.topActivity?.let { activity ->
            MPAmountDialog(
                title.ifEmpty { message ?: "" },
                amountPadType ?: type,
                preset,
                maxLimit,
                positiveButtonTitle ?: btnPositiveName ?: btnTitle,
                activity,
                amountListener,
                isOpenItem,
                note
            ).apply {
                // Window setup happens in apply, before run hands the same dialog on to be shown.
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
                window?.attributes?.gravity = Gravity.CENTER
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

            }.run {
                // Non-cancelable, so the amount pad closes only when the dialog dismisses itself
                // or is dismissed through code.
                setCancelable(false)
                showOnce("showAmountEnterDialog")

            }
        }

    }

    /**
     * listener is required here and there are no alias parameters, unlike showAmountEnterDialog.
     * preTxt defaults to "" and maxLimit to null.
     */
    fun showBoxEnterDialog(
        title: String,
        secondaryActionTitle: String,
        listener: AmountListener,
        type: MPAmountPadType,
        preTxt: String = "",
        maxLimit: Double? = null,
        btnTitle: String = localizedString(R.string.apply)
    ) {
        // The constructor takes title, secondaryActionTitle, type, preTxt, maxLimit and btnTitle,
        // then the activity and listener last.
        MPUtility.topActivity?.let { activity ->
            MPBoxUnitDialog(
                title,
                secondaryActionTitle,
                type,
                preTxt,
                maxLimit,
                btnTitle,
                activity,
                listener
            ).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
                window?.attributes?.gravity = Gravity.CENTER
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            }.run {
                setCancelable(false)
                showOnce("showBoxEnterDialog")

            }
        }

    }

    /**
     * type and maxLimit are passed as given, so what a null maxLimit means is left to
     * MPAlphaNumKeyPadDialog.
     */
    fun showAlphaNumDialog(
        title: String,
        listener: AmountListener,
        type: MPAmountPadType,
        preTxt: String = "",
        maxLimit: Double? = null,
        btnTitle: String = localizedString(R.string.apply)
    ) {
        // Same apply and run structure as the other pad dialogs, under its own key.
        MPUtility.topActivity?.let { activity ->
            MPAlphaNumKeyPadDialog(
                title,
                type,
                preTxt,
                maxLimit,
                btnTitle,
                activity,
                listener
            ).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
                window?.attributes?.gravity = Gravity.CENTER
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            }.run {
                setCancelable(false)
                showOnce("showAlphaNumDialog")

            }
        }

    }



    //region shows singleton object dialogs

    /** A manager's PIN for [privilege] (the add-item access its callers ask for); [onAllowed] runs once it is given. */
    fun showManagerPinDialog(privilege: String = CBConfigKeys.Priv_AddItemAccess, onAllowed: () -> Unit) {
        // The type value 1 is passed to MPManagerPinDialog unread. Only onManagerPinSuccess is
        // overridden, so any other ManagerPinListener members must have default bodies for this
        // object to compile.
        showManagerPinPadDialog(privilege, 1, object : ManagerPinListener {
            // onAllowed is called from the success hook and from nowhere else, so a failed or
            // abandoned PIN entry leaves it uncalled.
            override fun onManagerPinSuccess() = onAllowed()
        })
    }

    /**
     * priv and type are handed on without being interpreted here.
     */
    fun showManagerPinPadDialog(priv:String,type:Int,listener: ManagerPinListener) {
        MPUtility.getTopActivity()?.let {
            val dialog =  MPManagerPinDialog(priv,type,it, listener)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // setGravity writes the same gravity field that attributes.gravity writes in other
            // methods, so either form places the window the same way.
            dialog.window?.setGravity(Gravity.CENTER)
            dialog.setCancelable(false)
            dialog.showOnce("showManagerPinPadDialog")
        }
    }

    /**
     * A passed ctx takes priority, and only a null ctx falls back to the top activity. With both
     * null, nothing is shown.
     */
    fun showEnterCardDialog(precision: Int, ctx: Context?, callback: CardNumberListener) {
        val context = ctx ?: MPUtility.getTopActivity()
        context?.let {
            val dialog = MPEnterCardDialog(it, precision, callback)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.attributes?.gravity = Gravity.CENTER
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            dialog.setCancelable(false)
            dialog.showOnce("showEnterCardDialog")
        }
    }

    /**
     * Shown with plain show() and not through showOnce, so each call adds another notice on top of
     * any already open.
     */
    fun showTransactionCancelDialog(positiveTxt:String, message:String, listeners: CommonListeners){
        MPUtility.getTopActivity()?.let{
            val dialog = MPTransCancelledDialog(positiveTxt,message,it, listeners)
            dialog.setDismissOnClickBack(true)
            dialog.show()
        }
    }

    /**
     * obj carries the text object to edit, and listeners receive the outcome through
     * CommonListeners.
     */
    fun showEditSmallTextDialog(obj: MPEditSmallTextDialogView.MPEditTextObject, listeners: CommonListeners) {
        MPUtility.getTopActivity()?.let {
            val dialog = MPEditSmallTextDialog(obj, it, listeners)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Gravity.TOP.or(...) is the infix or written as a call, so the value equals TOP or
            // CENTER_HORIZONTAL used elsewhere.
            dialog.window?.attributes?.gravity = Gravity.TOP.or(Gravity.CENTER_HORIZONTAL)
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            dialog.setCancelable(false)
            dialog.showOnce("showEditSmallTextDialog")
        }

    }

    fun showConfirmationDialog(positiveTxt: String, negativeTxt: String, message: String, title: String, listeners: CommonListeners) {

        if (MPUtility.getTopActivity() == null || MPUtility.getTopActivity() == null) return

        // Constructor order is the two button texts, message and title, then the activity and
        // listeners.
        val dialog = MPConfirmDialog(positiveTxt, negativeTxt, message, title, MPUtility.getTopActivity()!!, listeners)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.window?.setGravity(Gravity.CENTER)
        // Non-cancelable, so the confirmation can only close through a dismiss() call, such as one
        // triggered from the listeners' side.
        dialog.setCancelable(false)
        dialog.showOnce("showConfirmationDialog")
    }

    fun showPrinterRerouteDialog(
        printerItems: List<PrinterRerouteDisplayItem>,
        listeners: CommonListeners,
        onRerouteOnce: () -> Unit
    ): MPReroutePrinterDialog? {
        // A var because it is assigned inside the let lambda. Kotlin cannot smart-cast a captured
        // mutable variable, which is why the calls that follow use dialog?.
        var dialog: MPReroutePrinterDialog? = null
        MPUtility.getTopActivity()?.let {
            dialog = MPReroutePrinterDialog(
                printerItems,
                it,
                listeners,
                onRerouteOnce
            )
            dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog?.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            dialog?.window?.setGravity(Gravity.CENTER)
            dialog?.setCancelable(false)
            // The dialog is returned whether or not showOnce displayed it, so callers holding it
            // can check isShowing.
            dialog?.let { shownDialog -> shownDialog.showOnce("showPrinterRerouteDialog") }
        }

        // Null only when there was no top activity; otherwise the freshly built reroute dialog.
        return dialog
    }

    /**
     * The button texts default to the localized yes and no, so callers usually pass only message,
     * title and listeners.
     */
    // Callers name the parameters in other forms as well: positiveButtonText / positiveBtnText, negativeBtnText,
    // headerMessage (the title), listener / dialogListener (listeners).
    fun showSmallConfirmationDialog(positiveTxt: String? = localizedString(R.string.yes), negativeTxt: String? = localizedString(R.string.no), message: String, title: String = "", listeners: CommonListeners? = null,
                                    listener: CommonListeners? = null, dialogListener: CommonListeners? = null, positiveButtonText: String? = null,
                                    positiveBtnText: String? = null, negativeBtnText: String? = null, headerMessage: String? = null) {

        // Resolution order: the positive text is positiveButtonText, then positiveBtnText, then
        // positiveTxt, then the localized yes; the negative is negativeBtnText, then negativeTxt,
        // then the localized no. headerMessage beats title. The first non-null of listeners,
        // listener and dialogListener is used, else an empty CommonListeners object, which
        // compiles only if that interface's members all have default bodies.
        MPUtility.getTopActivity()?.let {

            // A null button text is the default one.
            val dialog = MPSmallConfirmDialog(positiveButtonText ?: positiveBtnText ?: positiveTxt ?: localizedString(R.string.yes), negativeBtnText ?: negativeTxt ?: localizedString(R.string.no),
                message, headerMessage ?: title, it, listeners ?: listener ?: dialogListener ?: object : CommonListeners {})
            // Same no-title, transparent, full-screen, centred setup as the larger confirmation
            // dialog, under its own key.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            dialog.window?.setGravity(Gravity.CENTER)
            dialog.setCancelable(false)
            dialog.showOnce("showSmallConfirmationDialog")
        }
    }

    //endregion

    //region shows customizable dialogs

    fun showDuplicatePromptDialog(ctx: Context, listener: (String) -> Unit) {
        // Only the no-title feature, the animation and the full-screen size are set. The theme
        // background stays, no gravity is set, and ctx is used as given without an activity
        // lookup.
        val dialog = MPDuplicateTransDialog(ctx, listener)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)
        dialog.showOnce("showDuplicatePromptDialog")
    }

    fun showAddPayInPayOutDialog(title: String, type: Int, drawer: CBCashManagement, callback: () -> Unit) {
        MPUtility.getTopActivity()?.let {
            // Constructor order is title, type, drawer and callback, then the activity. type is an
            // Int passed through unread.
            val dialog = MPCashDrawerAddPayInPayOutDialog(title, type, drawer, callback, it)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.attributes?.gravity = Gravity.CENTER
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            dialog.setCancelable(false)
            dialog.showOnce("showAddPayInPayOutDialog")
        }
    }

    /**
     * previousTenderedMoneyBreakDown may be null and is handed to the dialog unchanged.
     */
    // showCancelButton: the count is the till's (its window can be cancelled).
    fun showMediaCountDialog(showCancelButton: Boolean, previousTenderedMoneyBreakDown: ArrayList<CBCurrency>?, callback: (CBCurrencyBreakdown?, Double?) -> Unit) {
        MPUtility.getTopActivity()?.let {
            // showCancelButton and the possibly null earlier breakdown go first, the activity
            // last. callback can receive a null breakdown and a null total.
            val dialog = MPMediaCountDialog(showCancelButton, previousTenderedMoneyBreakDown, callback, it)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.attributes?.gravity = Gravity.CENTER
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            dialog.setCancelable(false)
            dialog.showOnce("showMediaCountDialog")
        }
    }

    fun showGuestCountDialog(listener: MPGuestCountDialogView.MPDiningGuestCountViewStartTabCallBack) {
        MPUtility.getTopActivity()?.let {
            // listener is the guest-count callback interface from MPGuestCountDialogView, passed
            // straight through.
            val dialog = MPGuestCountDialog(it,listener)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            dialog.window?.attributes?.gravity = Gravity.CENTER
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            dialog.setCancelable(false)
            dialog.showOnce("showGuestCountDialog")
        }
    }

    fun showSelectGuestCountDialog(listener: MPGuestCountDialogView.MPDiningGuestCountViewStartTabCallBack) {
        MPUtility.getTopActivity()?.let {
            // Same listener type as showGuestCountDialog but its own key, so the two guest-count
            // dialogs are guarded separately and could both be up.
            val dialog = MPSelectGuestCountDialog(it,listener)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            dialog.window?.attributes?.gravity = Gravity.CENTER
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            dialog.setCancelable(false)
            dialog.showOnce("showSelectGuestCountDialog")
        }
    }

    fun showCDSReceiptOptionDialog(callback: (ReceiptOptions, String) -> Unit) {
        MPUtility.getTopActivity()?.let {
            // callback receives a ReceiptOptions value and a String from the dialog.
            val dialog = MPReceiptOptionsDialog(it, callback)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            dialog.window?.attributes?.gravity = Gravity.CENTER
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            dialog.setCancelable(false)
            dialog.showOnce("showCDSReceiptOptionDialog")
        }
    }

    //endregion


    var messageDialog: MPBaseDialog? = null

    /**
     * Takes a ConfirmationListeners instead of CommonListeners, the interface for the three-button
     * choice. Constructor order matches the parameters, with the activity before listeners.
     */
    fun showConfirmationDialogWithThirdBtn(positiveTxt: String, negativeTxt: String, thirdBtnTxt: String, message: String, title: String, listeners: ConfirmationListeners) {
        MPUtility.getTopActivity()?.let { mContext ->
            MPConfirmDialogWithThirdButton(positiveTxt, negativeTxt, thirdBtnTxt, message, title, mContext, listeners).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
                window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                window?.setGravity(Gravity.CENTER)
                setCancelable(false)
                showOnce("showConfirmationDialogWithThirdBtn")
            }
        }
    }


    fun showCourseFireDialog(courseName: String, listeners: CommonListeners) {
        MPUtility.getTopActivity()?.let { mContext ->
            MPFireCourseDialog(courseName, mContext, listeners).apply {
                this?.requestWindowFeature(Window.FEATURE_NO_TITLE)
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
                window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
                window?.attributes?.gravity = Gravity.CENTER
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                this?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                this?.window?.setGravity(Gravity.CENTER)
                setCancelable(false)
                showOnce("showCourseFireDialog")
            }
        }
    }

    fun showCartKitchenSendDialog(listeners: CommonListeners) {
        // Only the activity and listeners go in, and results come back through CommonListeners.
        MPUtility.getTopActivity()?.let { mContext ->
            MPCartSendKitchenDialog(mContext, listeners).apply {
                this?.requestWindowFeature(Window.FEATURE_NO_TITLE)
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
                window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
                window?.attributes?.gravity = Gravity.CENTER
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                this?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                this?.window?.setGravity(Gravity.CENTER)
                setCancelable(false)
                showOnce("showCartKitchenSendDialog")
            }
        }
    }

    fun showProductFullDetailDialog(itemID: String, ctx: Context, listener: CatalogueListener) {
        // Uses the ctx passed in and does no activity lookup. itemID is handed over as a String.
        MPFullProductDetailDialog(ctx, itemID, listener).apply {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE)
            this.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            this.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
            this.window?.attributes?.gravity = Gravity.CENTER
            this.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            this.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            this.setCancelable(false)
            showOnce("showProductFullDetailDialog")
        }
    }

    fun showCashDrawerCloseConfirmDialog(title: String, amount: Double, callback: (positive: Boolean) -> Unit) {
        MPUtility.getTopActivity()?.let { mContext ->
            MPCashDrawerCloseConfirmationDialog(title, amount, callback, mContext).apply {
                this.requestWindowFeature(Window.FEATURE_NO_TITLE)
                this.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
                this.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
                this.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                this.window?.setGravity(Gravity.CENTER)
                this.setCancelable(false)
                showOnce("showCashDrawerCloseConfirmDialog")
            }
        }
    }

    /** [heading], when given, is the dialog's title and [title] its message (the form some callers use). */
    /** The message dialog as the force-update check names its parts. */
    fun showSmallMessageDialog(mPositiveLabel: String?, mHeaderTitle: String?, mMessage: String?, mListeners: CommonListeners?) =
        showSmallMessageDialog(positiveTxt = mPositiveLabel, title = mHeaderTitle, message = mMessage, listeners = mListeners)

    /**
     * The overload above forwards here with its four values. This one takes the main parameters
     * first and then a set of alias names that callers use for the same things.
     */
    fun showSmallMessageDialog(positiveTxt: String? = localizedString(R.string.ok), title: String? = "", message: String? = null, listeners: CommonListeners? = null, ctx: Context? = null, displayMessage: String? = null, heading: String? = null,
                               displayMsg: String? = null, headerText: String? = null, bodyText: String? = null,
                               msg: String? = null, massage: String? = null, headerTitle: String? = null, listener: CommonListeners? = null,
                               activity: Context? = null, error: String? = null, headingMessage: String? = null) {
        // Other names callers give: displayMsg (displayMessage), headerText (title), bodyText / msg / massage / error /
        // headingMessage (message), headerTitle (heading), listener (listeners), activity (ctx).
        if (displayMsg != null || headerText != null || bodyText != null || msg != null || massage != null || headerTitle != null || listener != null || activity != null ||
            error != null || headingMessage != null) {
            // A recursive call with the aliases folded into the main parameters: headerText beats
            // title; bodyText, msg, massage, error and headingMessage beat message in that order;
            // listeners beats listener, ctx beats activity, displayMessage beats displayMsg, and
            // heading beats headerTitle. The aliases are not passed on, so the second call takes
            // the main path and the recursion stops after one level.
            showSmallMessageDialog(positiveTxt, headerText ?: title, bodyText ?: msg ?: massage ?: error ?: headingMessage ?: message, listeners ?: listener, ctx ?: activity,
                displayMessage ?: displayMsg, heading ?: headerTitle)
            return
        }
        // Any exception thrown while building or showing is caught and discarded, so callers get
        // neither a dialog nor an error.
        try {
            var mContext = ctx
            if (ctx == null) {
                // The top activity is used only when no ctx was passed. A non-Activity ctx, such
                // as an application context, never falls back and goes to the toast.
                mContext = MPUtility.getTopActivity()
            }
            // Only an activity that is not finishing can host the dialog; otherwise fall back to a toast
            if (mContext != null && (mContext is Activity && !mContext.isFinishing)) {
                // With heading given, heading is the title and title becomes the message when
                // message and displayMessage are null. For example, heading "Error" with title
                // "Saved" and no message gives title "Error" and message "Saved". Without heading,
                // title is the title and message, then displayMessage, is the message, and empty
                // strings fill any gaps.
                val dialogTitle = heading ?: title ?: ""
                val dialogMessage = message ?: displayMessage ?: (if (heading != null) title else null) ?: ""
                // messageDialog holds the most recently built message dialog, so other code can
                // reach it while it is up.
                messageDialog = MPSMessageDialog(positiveTxt ?: localizedString(R.string.ok), dialogTitle, dialogMessage, mContext, listeners)
                messageDialog?.apply {
                    requestWindowFeature(Window.FEATURE_NO_TITLE)
                    window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
                    window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
                    window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    window?.setGravity(Gravity.CENTER)
                    setCancelable(false)
                    showOnce("showSmallMessageDialog")
                }
                // Dismiss clears the shared reference, so once the user closes the message,
                // messageDialog is null again.
                messageDialog?.setOnDismissListener {
                    messageDialog = null
                }
            } else {
                // Reached when there is no context, the context is not an Activity, or the
                // activity is finishing. Only the message text appears, the title is dropped, and
                // listeners are never called.
                QMessage.showToast(message ?: displayMessage ?: (if (heading != null) title else null) ?: "")
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The constructor order differs from the parameters: title goes before hint, then preText,
     * with null turned into "", then nameCopyOptions, the activity and listeners.
     */
    fun showEnterTextDialog(inputType: Int, positiveTxt: String, hint: String, preText: String? = "", title: String, listeners: CommonListeners, nameCopyOptions: MPItemNameCopyOptions? = null) {
        MPUtility.getTopActivity()?.let { mContext ->
            MPEnterTextDialog(inputType, positiveTxt, title, hint, preText ?: "", nameCopyOptions, mContext, listeners).apply {
                this?.requestWindowFeature(Window.FEATURE_NO_TITLE)
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
                window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
                window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                setCancelable(false)
                showOnce("showEnterTextDialog")
            }
        }
    }

    fun showGiftCardBalanceDialog(mGiftCardObject: MPGiftCardPrintObject, ctx: Context, callback: GiftCardListener) {
        // Uses the given ctx and does no lookup. callback receives gift-card events through
        // GiftCardListener.
        MPGiftCardBalanceDialog(mGiftCardObject, ctx, callback).apply {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE)
            this.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            this.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
            this.window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            this.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            this.setCancelable(false)
            showOnce("showGiftCardBalanceDialog")
        }
    }

    fun showChangeDueDialog(changeAmount: Double, callback: () -> Unit) {
        MPUtility.getTopActivity()?.let { mContext ->
            MPCashChangeDialog(changeAmount, mContext, callback).apply {
                this?.requestWindowFeature(Window.FEATURE_NO_TITLE)
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
                window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
                window?.attributes?.gravity = Gravity.CENTER
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                setCancelable(false)
                showOnce("showChangeDueDialog")
            }
        }
    }

    fun showGiftCardOptionDialog(ctx: Context, callback: GiftCardListener) {
        // Only a context and the listener go in, and the chosen option comes back through
        // GiftCardListener.
        MPGiftCardOptionDialog(ctx, callback).apply {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE)
            this.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            this.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
            this.window?.attributes?.gravity = Gravity.CENTER
            this.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            this.setCancelable(false)
            showOnce("showGiftCardOptionDialog")
        }
    }

    fun showGiftCardReaderDialog(ctx: Context, type: MPGiftCardOption, model: MPAddItemModel, listener: GiftCardListener) {
        // ADJUST_PAN is set so a keyboard raised for typed card input does not hide the field.
        // type selects the gift-card option handed to the reader.
        MPGiftCardReaderDialog(ctx, type, model, listener).apply {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE)
            this.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            this.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            this.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
            this.window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            this.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            this.setCancelable(false)
            showOnce("showGiftCardReaderDialog")
        }
    }



    fun showAddTableOptionsDialog(shape: MPTableEditView.MPTableShapeDM,
                                  aryTables: ArrayList<CBTableLayout>,
                                  currServiceArea: CBServiceArea?,
                                  currMovingTable: MPTableCellView?,
                                  listener: TableListener) {

        // Uses topActivity as a property; a null value builds nothing and never calls the
        // listener.
        MPUtility.topActivity?.let { context ->

            if (MPCommonFunctions.enableSplitPrintColorTable) {

                // MPCommonFunctions.enableSplitPrintColorTable picks the advanced add-table
                // dialog. Both branches use the same key, so only one add-table dialog of either
                // kind is up at a time.
                val dialog = MPAdvanceTableAddDialog(context, shape, aryTables, currServiceArea, currMovingTable, listener)
                dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
                // 0.toDrawable() is a ColorDrawable of color 0, the same as Color.TRANSPARENT.
                dialog.window?.setBackgroundDrawable(0.toDrawable())
                dialog.window?.attributes?.gravity = Gravity.CENTER
                dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                dialog.window?.setBackgroundDrawable(0.toDrawable())
                dialog.window?.setLayout(MATCH_PARENT, MATCH_PARENT)
                // Cancelable, unlike most dialogs here, so the back key closes it.
                dialog.setCancelable(true)
                dialog.showOnce("showAddTableOptionsDialog")

            } else {
                // The basic add-table dialog takes the same arguments in the same order as the
                // advanced one.
                val dialog = MPTableAddDialog(context, shape, aryTables, currServiceArea, currMovingTable, listener)
                dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
                dialog.window?.setBackgroundDrawable(0.toDrawable())
                dialog.window?.attributes?.gravity = Gravity.CENTER
                dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                dialog.window?.setBackgroundDrawable(0.toDrawable())
                dialog.window?.setLayout(MATCH_PARENT, MATCH_PARENT)
                dialog.setCancelable(true)
                dialog.showOnce("showAddTableOptionsDialog")
            }

        }

    }

    fun showEditCustomerDialog(customer: CBCustomer?,
                               listener: (cs: CBCustomer)-> Unit) {

        // Unlike the other methods, this one uses MPUtility.commonContext rather than a passed
        // context or the top activity.
        // The dialog may report no customer (null); the callers hear only a saved one.
        val dialog = MPEditCustomerDialog(context = MPUtility.commonContext, customer) { cs -> if (cs != null) listener(cs) }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(0.toDrawable())
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(0.toDrawable())
        // Placed TOP with horizontal centring, and no requestWindowFeature call is skipped, so the
        // edit dialog gets the same title-free window as the others.
        dialog.window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        dialog.window?.setLayout(MATCH_PARENT, MATCH_PARENT)
        dialog.setCancelable(false)

        dialog.showOnce("showEditCustomerDialog")
    }

    fun showAddEmployeeDialog(customer: CBEmployee?,
                              ctx: Context,
                              listener: EmployeeListener) {

        // The parameter named customer is a CBEmployee?, and null and non-null values are passed
        // the same way.
        val dialog = MPAddEmployeeDialog(ctx, customer, listener)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(0.toDrawable())
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(0.toDrawable())
        dialog.window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        dialog.window?.setLayout(MATCH_PARENT, MATCH_PARENT)
        dialog.setCancelable(false)

        dialog.showOnce("showAddEmployeeDialog")
    }

    fun showUpdateStockDialog(ctx: Context,
                              item: CBItem?,
                              doCodeToUpdateItemInDatabase: (inventory: MPUpdateStockDialogView.MPItnventoryDM) -> Unit) {

        // doCodeToUpdateItemInDatabase receives the MPItnventoryDM the dialog produces; this
        // method writes nothing itself.
        val dialog = MPUpdateStockDialog(ctx, item, doCodeToUpdateItemInDatabase)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(0.toDrawable())
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(0.toDrawable())
        dialog.window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        dialog.window?.setLayout(MATCH_PARENT, MATCH_PARENT)
        dialog.setCancelable(false)

        dialog.showOnce("showUpdateStockDialog")
    }

    fun showDoordashDeliveryTrackDialog(ctx: Context,
                                        url: String? = "")  {

        // A null url becomes an empty string before it reaches the tracking dialog, whose
        // constructor takes a non-null String.
        val dialog = MPDoorDashDeliveryTrackDialog(ctx, url ?: "")
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(0.toDrawable())
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(0.toDrawable())
        dialog.window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        dialog.window?.setLayout(MATCH_PARENT, MATCH_PARENT)
        dialog.setCancelable(false)

        dialog.showOnce("showDoordashDeliveryTrackDialog")
    }

    fun showDoordashDeliveryDetailsDialog(ctx: Context,
                                          details: Pair<CBOrder, MPThirdPartyDeliveryView.MPTPDDemoModel>,
                                          aryThirdPartyDelivery: ArrayList<Pair<Boolean, HashMap<String, Any?>>>) {

        // The cast is unchecked because generics are erased at runtime. The same list object is
        // passed on, so map values that are null still reach the dialog even though its type says
        // Any.
        @Suppress("UNCHECKED_CAST")
        val dialog = MPDoorDashDeliveryDetailsDialog(ctx, details, aryThirdPartyDelivery as ArrayList<Pair<Boolean, HashMap<String, Any>>>)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(0.toDrawable())
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(0.toDrawable())
        dialog.window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        dialog.window?.setLayout(MATCH_PARENT, MATCH_PARENT)
        dialog.setCancelable(false)

        dialog.showOnce("showDoordashDeliveryDetailsDialog")
    }

    fun showPrintLabelDialog(ctx: Context,
                             item: CBItem? = null,
                             isFromBulkPrint: Boolean = false,
                             onPrinted: ()-> Unit) {

        // item defaults to null and isFromBulkPrint to false. onPrinted takes no arguments.
        val dialog = MPPrintLabelDialog(ctx, item, isFromBulkPrint, onPrinted)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(0.toDrawable())
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(0.toDrawable())
        dialog.window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        dialog.window?.setLayout(MATCH_PARENT, MATCH_PARENT)
        dialog.setCancelable(false)

        dialog.showOnce("showPrintLabelDialog")
    }

    fun showAddCustomerNoteDialog(noteID: String,
                                  customerID: String,
                                  ctx: Context,
                                  listener: CustomerListener) {

        // noteID and customerID go first, then the context and listener.
        val dialog = MPAddCustomerNoteDialog(noteID, customerID, ctx, listener)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(0.toDrawable())
        dialog.window?.attributes?.gravity = Gravity.CENTER
        dialog.window?.setLayout(MATCH_PARENT, MATCH_PARENT)
        dialog.setCancelable(false)

        dialog.showOnce("showAddCustomerNoteDialog")
    }

    fun showCustomerNoteLoopUpDialog(ary: ArrayList<MPCustomerNoteDM>,
                                     aryCustomerNotes: ArrayList<CBCustomerNote>,
                                     customer: CBCustomer,
                                     callbackSave: ()->Unit,
                                     callbackCancel: ()->Unit) {

        // The constructor order is context, customer, the two lists, then the save and cancel
        // callbacks.
        MPUtility.topActivity?.let { context ->

            val dialog = MPCustNotesLoopUpDialog(context, customer, ary, aryCustomerNotes, callbackSave, callbackCancel)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            dialog.window?.setBackgroundDrawable(0.toDrawable())
            dialog.window?.attributes?.gravity = Gravity.CENTER
            dialog.window?.setLayout(MATCH_PARENT, MATCH_PARENT)
            dialog.setCancelable(false)

            dialog.showOnce("showCustomerNoteLoopUpDialog")
        }
    }

    fun showAddOrderNoteDialog(preText: String, listener: (String)->Unit) {

        // preText seeds the note, and listener receives the resulting String.
        MPUtility.topActivity?.let { context ->

            val dialog = MPAddNoteDialog(context, preText, listener)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            dialog.window?.setBackgroundDrawable(0.toDrawable())
            dialog.window?.attributes?.gravity = Gravity.CENTER
            dialog.window?.setLayout(MATCH_PARENT, MATCH_PARENT)
            dialog.setCancelable(false)

            dialog.showOnce("showAddOrderNoteDialog")
        }
    }

    fun showPaymentLinkDialog(qrBitmap: Bitmap, ctx: Activity) {
        // The QR bitmap goes in before the activity, and there is no callback.
        val dialog = MPPaymentLinkDialog(qrBitmap, ctx)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(0.toDrawable())
        dialog.window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        dialog.window?.setLayout(MATCH_PARENT, MATCH_PARENT)
        dialog.setCancelable(false)

        dialog.showOnce("showPaymentLinkDialog")
    }



    /**
     * isFromTable defaults to false and is forwarded. order may be null.
     */
    fun showBarTabDialog(order: CBOrder?, listener: ShipListener, isFromTable: Boolean = false) {
        val activity = MPUtility.getTopActivity()
        activity?.let {
            // The variable is named for ship-or-delivery but holds an MPBarTabDialog; results come
            // back through ShipListener.
            val shipOrDeliveryDialog = MPBarTabDialog(order, activity, listener, isFromTable)
            shipOrDeliveryDialog.apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window?.attributes?.gravity = Gravity.CENTER
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
                setCancelable(false)
            }
            // Window setup is done in apply first, then the dialog is shown as a separate
            // statement.
            shipOrDeliveryDialog.showOnce("showBarTabDialog")
        }
    }

    fun showShipOrDeliveryDialog(serviceAreaID: String, dm: MPDeliveryEnterInfoPopupDM?, listener: ShipListener) {
        val activity = MPUtility.getTopActivity()
        activity?.let {
            // dm may be null. serviceAreaID goes first, before dm and the activity.
            val shipOrDeliveryDialog = MPShipDialog(serviceAreaID, dm, activity, listener)
            shipOrDeliveryDialog.apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
                setCancelable(false)
            }

            // Guarded under its own key, so a second ship or delivery prompt is dropped while one
            // is up.
            shipOrDeliveryDialog.showOnce("showShipOrDeliveryDialog")
        }
    }

    fun showTakeoutDialog(dm: MPServiceAreaSelectedModel?, serviceArea: CBServiceArea, listener: ShipListener) {
        val activity = MPUtility.getTopActivity()
        activity?.let {
            // dm may be null, and serviceArea is required. The constructor takes both before the
            // activity.
            val shipOrDeliveryDialog = MPTakeoutDialog(dm, serviceArea, activity, listener)
            shipOrDeliveryDialog.apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
                setCancelable(false)
            }
            shipOrDeliveryDialog.showOnce("showTakeoutDialog")
        }
    }

    fun showAddCategory(ctx: Context, handler: (data: MPAddCategoryDialogView.MPAddCategoryViewDM) -> Unit) {
        // Uses ctx as given. handler receives the new category's data model from the dialog.
        val addCategoryDialog = MPAddCategoryDialog(ctx, handler)
        addCategoryDialog.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.attributes?.gravity = Gravity.CENTER
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            setCancelable(false)
        }
        addCategoryDialog.showOnce("showAddCategory")
    }



    fun showExpressCheckDialog(ctx: Context) {
        // Only a context goes in, so this method passes no callback at all.
        val cityCheersExpressDialog = MPCityCheersExpressDialog(ctx)
        cityCheersExpressDialog.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.attributes?.gravity = Gravity.CENTER
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            setCancelable(false)
        }
        cityCheersExpressDialog.showOnce("showExpressCheckDialog")
    }

    fun showComoDialog(ctx: Context, comoParams: Map<String, Any>? = null) {
        // comoParams defaults to null and is passed through as a possibly null map.
        val comoDialog = MPComoDialog(ctx, comoParams)
        comoDialog.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.attributes?.gravity = Gravity.CENTER
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            setCancelable(false)
        }
        comoDialog.showOnce("showComoDialog")
    }

    fun showSkanDataDialog(ctx: Context, skanDataParams: Map<String, Any>? = null) {
        // The parameter map defaults to null and is handed over unchanged.
        val skanDataDialog = MPSkanDataDialog(ctx, skanDataParams)
        skanDataDialog.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.attributes?.gravity = Gravity.CENTER
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            setCancelable(false)
        }
        skanDataDialog.showOnce("showSkanDataDialog")
    }

    // GENERIC DATA
    fun showGenericTpcDialog(ctx: Context, genericDataParams: Map<String, Any>? = null) {
        // The variable name is reused from the method above, but this builds MPGenericTpcDialog
        // with genericDataParams.
        val skanDataDialog = MPGenericTpcDialog(ctx, genericDataParams)
        skanDataDialog.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.attributes?.gravity = Gravity.CENTER
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            setCancelable(false)
        }
        skanDataDialog.showOnce("showGenericTpcDialog")
    }

    fun showSubAddCategory(parentID: String, ctx: Context, handler: (data: MPAddSubCategoryDialogView.MPAddSubCategoryViewDM) -> Unit) {
        // parentID goes first and names the parent under which the subcategory dialog works.
        // handler receives the result model.
        val addSubcategoryDialog = MPAddSubCategoryDialog(parentID, ctx, handler)
        addSubcategoryDialog.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.attributes?.gravity = Gravity.CENTER
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            setCancelable(false)
        }
        addSubcategoryDialog.showOnce("showSubAddCategory")
    }


    fun showCameraScanDialog(
        ctx: Context,
        onScanComplete: (String) -> Unit,
        onCancelScan: (() -> Unit)? = null,
        acceptExternalScanner: Boolean = false
    ) {
        // When this MPUtility flag is true, the camera dialog is never built. The cache marks the
        // device scanner as opened, the helper manager opens it, and the method returns.
        if (MPUtility.isRunningOnInternalPax) {
            MPCacheManager.setPaxScannerOpened(true)
            MPPaxHelperManager.openPaxScanner(
                ctx,
                { scannedValue -> onScanComplete(scannedValue) },
                { onCancelScan?.invoke() }
            )
            // Returning here means no showOnce guard applies on that path, so repeated calls open
            // the scanner again.
            return
        }

        // Both handlers are wrapped in lambdas so a null onCancelScan becomes a no-op. The
        // dialog then always receives non-null callbacks.
        val cameraDialog = MPCameraScannerDialog(ctx, { onScanComplete(it) }, { onCancelScan?.invoke() }, acceptExternalScanner)
        // ADJUST_PAN is set so a keyboard, if one appears, does not push the camera view out of
        // place.
        cameraDialog.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.attributes?.gravity = Gravity.CENTER
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            // onCancelScan runs on every dismissal of the camera dialog, not only after a
            // successful scan.
            setOnDismissListener { onCancelScan?.invoke() }
            setCancelable(false)
        }
        // A second scan request while the camera dialog is up is dropped, and its onScanComplete
        // is never stored.
        cameraDialog.showOnce("showCameraScanDialog")
    }

    /**
     * True from just before the add-item UPC dialog is shown until its dismiss listener runs.
     */
    private var isAddItemDialogOpen = false
    fun showAddItemUPCDialog(upc: String, parentCategoryID: String?, listener: (item: CBItem) -> Unit) {
        val activity = MPUtility.getTopActivity()
        activity?.let {

            // Checked after the activity lookup. While the flag is true the call returns and its
            // listener is discarded.
            if (isAddItemDialogOpen) return
            val addItemDialog = MPAddItemUPCDialog(upc, parentCategoryID, activity, listener)
            addItemDialog.apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window?.attributes?.gravity = Gravity.CENTER
                window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
                setCancelable(false)
                setOnDismissListener {
                    // The label points this write at the manager's field even inside the dialog's
                    // apply block.
                    this@MPDialogManager.isAddItemDialogOpen = false
                }
            }
            // Set after configuration and just before showing; the dismiss listener above is the
            // only place that resets it.
            isAddItemDialogOpen = true

            addItemDialog.showOnce("showAddItemUPCDialog")
        }

    }

    fun showMerchantListDialog(ctx: Activity, listener: CommonListeners) {
        // Takes an Activity directly. The merchant choice comes back through CommonListeners.
        val merchantListDialog = MPMultiMerchantDialog(ctx, listener)
        merchantListDialog.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.attributes?.gravity = Gravity.CENTER
            window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            setCancelable(false)
        }
        merchantListDialog.showOnce("showMerchantListDialog")
    }

    fun showTestDialog(ctx: Context) {
        // Captured before the dialog is constructed, so the logged time includes construction as
        // well as showing.
        val startTime: Long = System.currentTimeMillis()
        val testDlg = MPTestDialog(ctx)

        testDlg.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.attributes?.gravity = Gravity.CENTER
            window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            setCancelable(false)

            setOnShowListener(object : DialogInterface.OnShowListener {
                override fun onShow(dialog: DialogInterface?) {
                    // Time from creating the test dialog until it is shown
                    Log.d("MPDialogManager", "Test dialog shown after ${System.currentTimeMillis() - startTime} ms")
                }
            })

        }

        // Guarded by key like the production dialogs, so repeated test calls do not stack.
        testDlg.showOnce("showTestDialog")

    }



    fun showTestDialogXML(ctx: Context) {

        val benchmarkStart = System.currentTimeMillis()

        // A plain Dialog built from an XML layout without a dialog subclass, used for the same
        // timing measurement as the method above.
        val dialog = Dialog(ctx)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // setContentView must come before the findViewById calls, which search the content just
        // set.
        dialog.setContentView(com.torsabex.quanticpos.R.layout.dialog_test_layout)
        dialog.setCancelable(false)

        val rvDialog: RecyclerView = dialog.findViewById(com.torsabex.quanticpos.R.id.rvTest)
        val btnClose: MaterialButton = dialog.findViewById(com.torsabex.quanticpos.R.id.btnClose)

        dialog.window?.attributes?.windowAnimations = com.torsabex.quanticpos.R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.attributes?.gravity = Gravity.CENTER
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val testList = arrayListOf<MPMerchantDM>()
        // Fills 500 rows named "Test 1" to "Test 500"; the i+1 makes the numbering start at 1.
        for (i in 0 until 500) {
            val mdm = MPMerchantDM()
            mdm.setMerchantName("Test ${i+1}")
            testList.add(mdm)
        }

        rvDialog.adapter = MPTestDialogAdapterXML(testList)

        // The close button is the only way out, since the dialog was made non-cancelable.
        btnClose.setOnClickListener{
            dialog.dismiss()
        }

        // Measures from just before the dialog was created until the show event, and prints the
        // milliseconds.
        dialog.setOnShowListener {
            val time = System.currentTimeMillis() - benchmarkStart
            println("MPB - Show Dialog = $time")
        }

        showOnce(dialog, "showTestDialogXML")
    }

    fun showCommonListDialog(list: List<String>, title: String, ctx: Context, listener: CommonListeners) {

        // Uses ctx as given. The list of strings and the title go first, the listener last.
        val dialog = MPCommonListDialog(list, title, ctx, listener)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.attributes?.windowAnimations = com.torsabex.quanticpos.R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.attributes?.gravity = Gravity.CENTER
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)

        showOnce(dialog, "showCommonListDialog")
    }

    fun showCommonSelectListDialog(list: ArrayList<MPMultiSelectDM>, title: String, ctx: Context, titleMessage: String? = "", listener: CommonListeners) {

        // A null titleMessage becomes "" before reaching the dialog.
        val dialog = MPCommonSelectListDialog(list, title, ctx, titleMessage ?: "", listener)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.attributes?.windowAnimations = com.torsabex.quanticpos.R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)

        showOnce(dialog, "showCommonSelectListDialog")
    }

    fun showSearchListDialog(list: ArrayList<MPMultiSelectDM>, title: String, listener: ((MPMultiSelectDM) -> Unit)) {
        // The top activity is required, and without one the method returns and listener never
        // fires.
        val ctx = MPUtility.getTopActivity() ?: return

        val dialog = MPSearchListDialog(list, title, ctx, listener)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.attributes?.windowAnimations = com.torsabex.quanticpos.R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)

        showOnce(dialog, "showSearchListDialog")
    }

    fun showBusyTableDialog(listener: ((CBTableLayout) -> Unit)) {
        val ctx = MPUtility.getTopActivity() ?: return

        // listener receives the CBTableLayout the dialog reports.
        val dialog = MPBusyTableListDialog(ctx, listener)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.attributes?.windowAnimations = com.torsabex.quanticpos.R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.attributes?.gravity = Gravity.CENTER
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)

        showOnce(dialog, "showBusyTableDialog")
    }

    fun showBusyTabListDialog(serviceAreaID: String, currentOrderID: String, listener: ((CBOrder) -> Unit)) {
        val ctx = MPUtility.getTopActivity() ?: return

        // The dialog can report a null order. order?.let(listener) drops it, so listener only ever
        // sees a real CBOrder.
        val dialog = MPBusyTabListDialog(serviceAreaID, currentOrderID, ctx) { order -> order?.let(listener) }

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.attributes?.windowAnimations = com.torsabex.quanticpos.R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.attributes?.gravity = Gravity.CENTER
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)

        showOnce(dialog, "showBusyTabListDialog")
    }

    fun showTabOptionListDialog(
        currentOrder: MPOrderDM,
        didCancelCallBack: ((MPTabOptionListDialogView) -> Unit),
        didSaveOrderCallBack: ((MPTabOptionListDialogView, String) -> Unit),
        didDeleteOrderCallBack: ((MPTabOptionListDialogView, MPOrderDM) -> Unit),
        didTransferOrderCallBack: ((MPTabOptionListDialogView, CBTableLayout) -> Unit),
        didMergeOrderCallBack: ((MPTabOptionListDialogView, CBOrder) -> Unit),
        didChargeCardOrderCallBack: ((MPTabOptionListDialogView, CBOrder) -> Unit)
    ) {
        val ctx = MPUtility.getTopActivity() ?: return

        // Named arguments bind each callback to the constructor parameter of the same name, so
        // their order here does not matter.
        val dialog = MPTabOptionListDialog(
            currentOrder = currentOrder,
            ctx = ctx,
            didCancelCallBack = didCancelCallBack,
            didSaveOrderCallBack = didSaveOrderCallBack,
            didDeleteOrderCallBack = didDeleteOrderCallBack,
            didTransferOrderCallBack = didTransferOrderCallBack,
            didMergeOrderCallBack = didMergeOrderCallBack,
            didChargeCardOrderCallBack = didChargeCardOrderCallBack
        )

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.attributes?.windowAnimations = com.torsabex.quanticpos.R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.attributes?.gravity = Gravity.CENTER
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)

        showOnce(dialog, "showTabOptionListDialog")
    }

    fun showOpenOrderlisting(
        currentOrderID: String,
        serviceAreaID: String,
        listenerUpdate: ((CBOrder) -> Unit),
        listenerCancel: (() -> Unit)
    ) {
        val ctx = MPUtility.getTopActivity() ?: return

        // Named arguments again. listenerUpdate receives a CBOrder and listenerCancel receives
        // nothing.
        val dialog = MPOpenOrderListDialog(
            ctx = ctx,
            currentOrderID = currentOrderID,
            serviceAreaID = serviceAreaID,
            listenerUpdate = listenerUpdate,
            listenerCancel = listenerCancel
        )

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.attributes?.windowAnimations = com.torsabex.quanticpos.R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.attributes?.gravity = Gravity.CENTER
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)

        showOnce(dialog, "showOpenOrderlisting")
    }

    fun showSelectTableDialog(ctx: Context, obj: MPCreateReservationDialogView.MPCreateReservationDM, listener: ((MPSelectTableLayoutCell.MPSelectTableLayoutDM) -> Unit)) {

        // Uses ctx as given. obj is the reservation data the table selection is made for, and
        // listener receives the chosen table's data model.
        val dialog = MPSelectTableLayoutDialog(ctx, obj, listener)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.attributes?.windowAnimations = com.torsabex.quanticpos.R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.attributes?.gravity = Gravity.CENTER
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)

        showOnce(dialog, "showSelectTableDialog")
    }

    fun showCreateEditReservationDialog(ctx: Context, obj: CBReservation?, listener: () -> Unit) {

        // obj may be null and is passed through, and the listener takes no arguments.
        val dialog = MPCreateReservationDialog(ctx, obj, listener)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.attributes?.windowAnimations = com.torsabex.quanticpos.R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.attributes?.gravity = Gravity.CENTER
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)

        showOnce(dialog, "showCreateEditReservationDialog")
    }

    fun showReservationCheckInDialog(checkInCallBack: () -> Unit, cancelCallBack: () -> Unit) {
        val ctx = MPUtility.getTopActivity() ?: return

        // Named arguments tie checkInCallBack and cancelCallBack to the right parameters, since
        // both are () -> Unit and positional mistakes would compile.
        val dialog = MPReservationCheckInDialog(ctx = ctx, checkInCallBack = checkInCallBack, cancelCallBack = cancelCallBack)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.attributes?.windowAnimations = com.torsabex.quanticpos.R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.attributes?.gravity = Gravity.CENTER
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)

        showOnce(dialog, "showReservationCheckInDialog")
    }

    fun showCommonMultiSelectListDialog(list: ArrayList<MPMultiSelectDM>, title: String, titleBtn: String, ctx: Context, listener: CommonListeners) {

        // titleBtn is the button text, passed between the title and the context.
        val dialog = MPMultiSelectDialog(list, title, titleBtn, ctx, listener)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.attributes?.windowAnimations = com.torsabex.quanticpos.R.style.CustomDialogAnimation
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.attributes?.gravity = Gravity.CENTER
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)

        showOnce(dialog, "showCommonMultiSelectListDialog")
    }



    fun showConfigModuleSettingDialog(list: ArrayList<MPConfigModuleDM>, model: MPSettingsConfigDM, ctx: Context) {
        // The constructor takes model before list, the reverse of this method's parameters.
        MPConfigModuleDialog(model,list, ctx).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.attributes?.gravity = Gravity.CENTER
            window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            setCancelable(false)
            showOnce("showConfigModuleSettingDialog")
        }
    }

    fun showClockInOutDialog(
        employee: CBEmployee,
        cbClockInOut: CBClockInOut?,
        ctx: Context,
        clockFrom: String,
        listener: EmployeeListeners
    ) {
        // cbClockInOut may be null. clockFrom is a String passed through unread.
        MPClockInOutDialog(employee, cbClockInOut, ctx, clockFrom, listener).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.attributes?.gravity = Gravity.CENTER
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
            setCancelable(false)
            showOnce("showClockInOutDialog")
        }
    }

    fun showClockInPinDialog(callback: (Boolean, MPEmployeeManager.MPClockInActionType) -> Unit) {
        val mActivity = MPUtility.getTopActivity() ?: return
        // callback receives a Boolean and an MPEmployeeManager.MPClockInActionType.
        MPClockInDialog(mActivity, callback).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
            setCancelable(false)
            showOnce("showClockInPinDialog")
        }
    }

    fun showEmployeeSummaryDialog(ctx: Context) {
        // Only a context goes in, so there is no callback.
        MPEmployeeShiftDetailDialog(ctx).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.attributes?.gravity = Gravity.CENTER
            window?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
            setCancelable(false)
            showOnce("showEmployeeSummaryDialog")
        }
    }

    fun showInSufficientQtyDialog(
        model: MPNegativeInventoryViewDM,
        ctx: Activity,
        listener: CatalogueListener
    ) {
        // ADJUST_PAN keeps an input field visible if the keyboard opens. The listener is a
        // CatalogueListener.
        MPInsufficientQtyDialog(model, ctx, listener).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.attributes?.gravity = Gravity.CENTER
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            window?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
            setCancelable(false)
            showOnce("showInSufficientQtyDialog")
        }
    }

    fun showOpenItemDialog(model: MPOpenItemDM, ctx: Activity, listener: CatalogueListener) {
        // Takes an Activity directly, so there is no lookup and no null check.
        MPOpenItemDialog(model, ctx, listener).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.attributes?.gravity = Gravity.CENTER
            window?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
            setCancelable(false)
            showOnce("showOpenItemDialog")
        }
    }

    fun showOpenItemNamePriceDialog(
        model: MPOpenItemDM,
        ctx: Activity,
        listener: CatalogueListener
    ) {
        // Same inputs as showOpenItemDialog but builds MPOpenItemAddWithPriceDialog under its own
        // key.
        MPOpenItemAddWithPriceDialog(model, ctx, listener).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.attributes?.gravity = Gravity.CENTER
            window?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
            setCancelable(false)
            showOnce("showOpenItemNamePriceDialog")
        }
    }

    fun showCustomerListDialog(ctx: Context, customFields: HashMap<String, Any>?, listener: CustomerListener) {
        // customFields may be null and is passed through.
        MPCustomerListDialog(ctx, customFields, listener).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.attributes?.gravity = Gravity.CENTER
            window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            setCancelable(false)
            showOnce("showCustomerListDialog")
        }
    }

    fun showAddTableWaitDialog(listener: (MPAddTableWaitingDialogView.MPAddTableWaitingPopupDM) -> Unit, waitInfo: MPWaitListItemView.MPTableWaitingCellDM? = null) {
        val mActivity = MPUtility.getTopActivity() ?: return
        // waitInfo defaults to null, the form callers use when no existing entry is passed.
        MPAddTableWaitingDialog(mActivity, listener, waitInfo).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.attributes?.gravity = Gravity.CENTER
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
            setCancelable(false)
            showOnce("showAddTableWaitDialog")
        }
    }

    fun showSendWaitingAlertDialog(obj: MPWaitListItemView.MPTableWaitingCellDM, listener: (MPWaitListItemView.MPTableWaitingCellDM) -> Unit) {
        val mActivity = MPUtility.getTopActivity() ?: return
        // obj is the wait-list entry the alert is for, and listener receives an entry back.
        MPSendWaitingAlertDialog(mActivity, obj, listener).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.attributes?.gravity = Gravity.CENTER
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
            setCancelable(false)
            showOnce("showSendWaitingAlertDialog")
        }
    }

    fun showCallInNameDialog(ctx: Context, serviceAreaType: MPServiceAreaType, listener: (String, CBServiceArea?) -> Unit) {
        // listener receives a String and a possibly null CBServiceArea.
        MPCallInNameDialog(ctx,serviceAreaType,  listener).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            window?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
            setCancelable(false)
            showOnce("showCallInNameDialog")
        }
    }

    fun showInvoiceDialog(orderID: String, ctx: Activity, listener: CommonListeners) {
        // orderID goes first, then the activity and listener.
        MPInvoiceDialog(orderID, ctx, listener).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
            setCancelable(false)
            showOnce("showInvoiceDialog")
        }
    }

    fun showInvoiceShareDialog(orderID: String, ctx: Activity) {
        // Takes only an order ID and an activity, with no callback.
        MPInvoiceShareDialog(orderID, ctx).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            window?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
            setCancelable(false)
            showOnce("showInvoiceShareDialog")
        }
    }

    fun showPrinterScanDialog(ctx: Context, listener: MPPrinterListener) {
        // The constructor takes listener before ctx, the reverse of this method's parameters.
        MPPrinterScanDialog(listener, ctx).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            setCancelable(false)
            showOnce("showPrinterScanDialog")
        }
    }


    fun showPrinterAddDialog(cbPeripheral: CBPeripheral, activity: Activity, listener: MPPrinterListener) {
        // cbPeripheral is the printer record being added. ADJUST_PAN keeps typed fields visible
        // above the keyboard.
        val dialog = MPAddPrinterDialog(cbPeripheral, activity, listener)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation;
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)
        showOnce(dialog, "showPrinterAddDialog")

    }

    fun showPrinterDetailDialog(cbPeripheral: CBPeripheral, ctx: Activity, listener: MPPrinterListener) {
        // Same arguments as the add-printer dialog, but CENTER placement and its own key.
        val dialog = MPPrinterDetailDialog(cbPeripheral, ctx, listener)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation;
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.attributes?.gravity = Gravity.CENTER
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        dialog.setCancelable(false)
        showOnce(dialog, "showPrinterDetailDialog")
    }

    fun showRewardDialog(listener: CustomerListener) {

        // listener is a CustomerListener, and reward results come back through it.
        MPUtility.getTopActivity()?.let { activity ->
            val dialog = MPRewardDialog(activity, listener)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation;
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.attributes?.gravity = Gravity.CENTER
            dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            dialog.setCancelable(false)
            showOnce(dialog, "showRewardDialog")
        }
    }

    fun showRedeemItemLevelDialog(callBack: (Boolean) -> Unit) {

        // The second constructor argument is a fixed false passed unread. This dialog is
        // cancelable, so the back key closes it.
        MPUtility.getTopActivity()?.let { activity ->
            val dialog = MPPOSRedeemItemLevelDialog(activity, false, callBack)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation;
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.attributes?.gravity = Gravity.CENTER
            dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            dialog.setCancelable(true)
            showOnce(dialog, "showRedeemItemLevelDialog")
        }
    }

    fun showRewardRedeemDialog(listener : (Double)->Unit ,listenerSkip:()->Unit ) {
        MPUtility.getTopActivity()?.let { activity ->
            val dialog = MPRewardRedeemDialog(activity, listener, listenerSkip)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation;
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.attributes?.gravity = Gravity.CENTER
            dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            dialog.setCancelable(false)
            showOnce(dialog, "showRewardRedeemDialog")
        }
    }

    fun showRedeemEarnDialog(listener : ()->Unit,listenerSkip:()->Unit) {
        MPUtility.getTopActivity()?.let { activity ->
            val dialog = MPRewardEarnedPOSCDSDialog(activity,listenerSkip,listener)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation;
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.attributes?.gravity = Gravity.CENTER
            dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            dialog.setCancelable(false)
            showOnce(dialog, "showRedeemEarnDialog")
        }
    }

    fun showScanCouponDialog() {
        MPUtility.getTopActivity()?.let { activity ->
            val dialog = MPScanCouponDialog(activity)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation;
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.attributes?.gravity = Gravity.CENTER
            dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            dialog.setCancelable(false)
            showOnce(dialog, "showScanCouponDialog")
        }
    }

    /**
     * Holds the most recently built incoming-call dialog; each call to the method below replaces
     * it.
     */
    var callerIdDialog: MPIncomingCallsDialog? = null

    fun showIncomingCallDialog(
        ctx: Context,
        callerLines: ArrayList<MPCallerIDCall>,
        onCallerSelected: (MPCallerIDCall, Long) -> Boolean,
        onDialogDismiss: () -> Boolean,
    ) {

        // Replaced before showing. Both callbacks return Boolean and are passed through unchanged.
        callerIdDialog = MPIncomingCallsDialog(
            ctx,
            callerLines,
            onCallerSelected,
            onDialogDismiss
        )

        callerIdDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        callerIdDialog?.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        callerIdDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        callerIdDialog?.window?.attributes?.gravity = Gravity.CENTER
        callerIdDialog?.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        callerIdDialog?.setCancelable(false)
        // let is needed because callerIdDialog is a mutable property, which Kotlin cannot
        // smart-cast to non-null.
        callerIdDialog?.let {
            showOnce(it, "showIncomingCallDialog")
        }
    }

    fun showVoidCompDialog(
        type: MPVoidCompViewType,
        empRoleAssoc: CBEmpRoleAssociation?,
        listener: (MPVoidCompViewType, Map<String, Any>) -> Unit,
        listenerClose: () -> Unit,
    ) {
        // listener receives the view type and a map of results, and listenerClose takes no
        // arguments.
        MPUtility.getTopActivity()?.let { activity ->
            val dialog = MPVoidCompDialog(
                activity,
                type,
                empRoleAssoc,
                listener,
                listenerClose
            )
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation;
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.attributes?.gravity = Gravity.CENTER
            dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            dialog.setCancelable(false)
            showOnce(dialog, "showVoidCompDialog")
        }
    }

    fun showDiscountDialog(
        empRoleAssoc: CBEmpRoleAssociation?,
        listener: (HashMap<String, Any?>) -> Unit,
    ) {
        // empRoleAssoc may be null. listener receives a HashMap whose values may be null.
        MPUtility.getTopActivity()?.let { activity ->
            val dialog = MPDiscountDialog(
                activity,
                empRoleAssoc,
                listener
            )
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation;
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.attributes?.gravity = Gravity.CENTER
            dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            dialog.setCancelable(false)
            showOnce(dialog, "showDiscountDialog")
        }
    }

    fun showGratuityDialog(
        listener: () -> Unit,
    ) {
        // Only a no-argument listener goes in.
        MPUtility.getTopActivity()?.let { activity ->
            val dialog = MPGratuityDialog(
                activity,
                listener
            )
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation;
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.attributes?.gravity = Gravity.CENTER
            dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            dialog.setCancelable(false)
            showOnce(dialog, "showGratuityDialog")
        }
    }

    fun showTaxExemptDialog(
        empRoleAssoc: CBEmpRoleAssociation?,
        listener: () -> Unit
    ) {
        // empRoleAssoc may be null. The listener takes no arguments.
        MPUtility.getTopActivity()?.let { activity ->
            val dialog = MPTaxExemptDialog(
                activity,
                empRoleAssoc,
                listener
            )
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation;
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.attributes?.gravity = Gravity.CENTER
            dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            dialog.setCancelable(false)
            showOnce(dialog, "showTaxExemptDialog")
        }
    }

    fun showAddItemDialog(
        cbItem: CBItem,
        listener: (CBItem) -> Unit,
    ) {

        // The item goes in before the activity, and listener receives a CBItem back.
        MPUtility.getTopActivity()?.let { activity ->
            val dialog = MPAddItemDialog(
                cbItem, activity, listener
            )
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation;
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window?.attributes?.gravity = Gravity.CENTER
            dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            dialog.setCancelable(false)
            showOnce(dialog, "showAddItemDialog")
        }
    }



    /**
     * True from the start of showSplitDialog until the split dialog is dismissed, and read by
     * splitDialogShowing().
     */
    private var isSplitDialogShowing = false

    fun showCardReaderDialog(
        listener: ((isSuccess: Boolean) -> Unit)
    ) {
        // listener receives a Boolean success flag from the card reader dialog.
        MPUtility.getTopActivity()?.let { activity ->
            MPCardReaderDialog(activity, listener).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window?.attributes?.gravity = Gravity.CENTER
                window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
                setCancelable(false)

                showOnce("showCardReaderDialog")
            }
        }
    }

    fun showCourseDialog(
        cbItem: CBItem?,
        currentObject: MPAddItemModel?,
        isForEdit: Boolean = false,
        type: MPCoursePositionType = MPCoursePositionType.NONE,
        currentCourse: MPCoursePositionDM? = null,
        currentPosition: MPCoursePositionDM? = null,
        listener: CatalogueListener
    ) {
        // The constructor order differs from the parameters: type, currentCourse and
        // currentPosition come before the activity, and isForEdit after it.
        MPUtility.getTopActivity()?.let { activity ->
            MPCourseDialog(
                cbItem,
                currentObject,
                type,
                currentCourse,
                currentPosition,
                activity,
                isForEdit,
                listener
            ).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window?.attributes?.gravity = Gravity.CENTER
                window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
                setCancelable(false)

                showOnce("showCourseDialog")
            }
        }
    }

    fun showAddItemMoreOptionsDialog(
        cbItem: CBItem,
        listener: ((item: CBItem) -> Unit)
    ) {
        // The item goes in before the activity, and listener receives the updated CBItem.
        MPUtility.getTopActivity()?.let { activity ->
            MPAddItemMoreOptionsDialog(
                cbItem, activity, listener
            ).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window?.attributes?.gravity = Gravity.CENTER
                window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
                setCancelable(false)

                showOnce("showAddItemMoreOptionsDialog")
            }
        }
    }

    fun showEmployeeDialog(
        ctx: Activity,
        listener: EmployeeListeners
    ) {
        // requestWindowFeature comes after the window edits here, yet still before showOnce, which
        // is the point at which it must already have run.
        MPEmployeeListDialog(ctx, listener).apply {
            window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.attributes?.gravity = Gravity.CENTER
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

            setCancelable(false)

            showOnce("showEmployeeDialog")
        }
    }

    fun showChangServerDialog(
        listener: EmployeeListeners
    ) {
        // Same setup as the employee list but built on the top activity, so nothing happens
        // without one.
        MPUtility.getTopActivity()?.let { activity ->
            MPChangeServerDialog(activity, listener).apply {

                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window?.attributes?.gravity = Gravity.CENTER

                requestWindowFeature(Window.FEATURE_NO_TITLE)
                window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
                setCancelable(false)

                showOnce("showChangServerDialog")
            }
        }
    }

    fun showSplitOptionDialog(
        ctx: Activity,
        aryBlankCheck: ArrayList<CBCheck>,
        checkID: String,
        didSelectCallBack: ((splitOption: MPSplitOptionView, splitOptionType: MPSplitOptionItemView) -> Unit)
    ) {
        // The constructor takes checkID before aryBlankCheck, the reverse of this method's
        // parameters.
        MPSplitOptionDialog(ctx, checkID, aryBlankCheck, didSelectCallBack).apply {
            window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.attributes?.gravity = Gravity.CENTER
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            setCancelable(false)

            showOnce("showSplitOptionDialog")
        }
    }

    /**
     * Lets callers ask whether a split dialog is up. It does not block a new showSplitDialog call;
     * showOnce does that.
     */
    fun splitDialogShowing(): Boolean {
        return isSplitDialogShowing
    }

    fun showSplitDialog(
        map: HashMap<String, Any>?,
        ctx: Context
    ) {
        // MPCommonFunctions.enableAdvanceSplitMerge picks the advanced split dialog. Both branches
        // share the key, so only one split dialog of either kind is up.
        if (MPCommonFunctions.enableAdvanceSplitMerge) {
            // Set before construction, and the dismiss listener sets it back to false.
            isSplitDialogShowing = true
            MPAdvanceSplitCheckDialog(
                map, ctx
            ).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window?.attributes?.gravity = Gravity.CENTER
                window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

                setCancelable(false)
                setOnDismissListener {
                    isSplitDialogShowing = false
                }

                showOnce("showSplitDialog")
            }
        } else {
            isSplitDialogShowing = true
            MPSplitCheckDialog(map, ctx).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window?.attributes?.gravity = Gravity.CENTER
                window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
                setCancelable(false)
                setOnDismissListener {
                    isSplitDialogShowing = false
                }

                showOnce("showSplitDialog")
            }
        }
    }

    fun showCheckItemsDialog(
        checkId: String?,
        ctx: Context
    ) {
        // checkId may be null and is passed through.
        MPCheckItemsDialog(checkId, ctx).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.attributes?.gravity = Gravity.CENTER
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            setCancelable(false)

            showOnce("showCheckItemsDialog")
        }
    }

    fun showListPopup(
        ctx: Context,
        anchorView: View,
        array: Array<String>,
        callback: (index: Int, value: String) -> Unit
    ) {
        // Each call creates a new ListPopupWindow, so nothing here guards against several popups.
        val popupWindow = ListPopupWindow(ctx)
        val adapter = AdapterPopup(array)
        popupWindow.setAdapter(adapter)
        popupWindow.anchorView = anchorView
        // Optional: You can adjust the vertical offset if needed
        popupWindow.verticalOffset = 25
        // Width comes from MPUtility.measureContentWidth over the adapter, so the popup fits its
        // items instead of taking the anchor's width.
        val contentWidth = MPUtility.measureContentWidth(adapter, ctx)
        popupWindow.width = contentWidth
        // END gravity lines up the popup's end edge with the anchor's end edge.
        popupWindow.setDropDownGravity(Gravity.END)

        // Handle popup item clicks
        popupWindow.setOnItemClickListener { _, _, index, _ ->
            callback(index, array[index])
            // Dismissed after the callback returns, so the callback runs while the popup is still
            // on screen.
            popupWindow.dismiss()
        }
        popupWindow.show()
    }

    /**
     * Seeds the picker with the current hour and minute from MPUtility.getLocalCalender(). Nothing
     * happens unless the top activity is an MPBaseScreen, whose supportFragmentManager hosts the
     * picker.
     */
    fun showTimePicker(callback: (normalTime: String, millisecondsTime: String, calender: Calendar) -> Unit) {
        val calendar = MPUtility.getLocalCalender()
        MPUtility.getTopActivity()?.let { activity ->
            if (activity is MPBaseScreen) {
                // MaterialTimePicker is a DialogFragment, so it goes through the FragmentManager
                // form of showOnce, keyed by tag.
                MaterialTimePicker.Builder()
                    .setTimeFormat(TimeFormat.CLOCK_12H)
                    .setHour(calendar.get(Calendar.HOUR_OF_DAY))
                    .setMinute(calendar.get(Calendar.MINUTE))
                    .setTitleText(localizedString(R.string.select_time))
                    .build()
                    .apply {
                        addOnCancelListener {
                        }
                        addOnDismissListener {}
                        addOnPositiveButtonClickListener {
                            // A fresh calendar for the current day takes the picked hour and
                            // minute. Seconds and milliseconds stay at their values from the
                            // moment of the tap.
                            val calendar = MPUtility.getLocalCalender()
                            // MaterialTimePicker.hour runs from 0 to 23 even in CLOCK_12H format,
                            // so HOUR_OF_DAY is the matching field.
                            calendar.set(Calendar.HOUR_OF_DAY, this.hour)
                            calendar.set(Calendar.MINUTE, this.minute)
                            val timestamp = calendar.timeInMillis
                            // The display text comes from MPUtility.getHourMinuteTime with the
                            // location's timezone, which is null when there is no location object.
                            val currentTime = MPUtility.getHourMinuteTime(
                                timestamp.toDouble(),
                                MPLocationManager.getLocationObject()?.timezone
                            )
                            // The second callback value is a compact hour-minute-second string
                            // with seconds fixed at 00. For example, 2:05 PM gives hour 14 and
                            // minute 5, so the result is "140500".
                            val formattedHour =
                                String.format("%02d", this.hour) // Ensures two-digit hour
                            val formattedMinute =
                                String.format("%02d", this.minute) // Ensures two-digit minute
                            val formattedSecond =
                                String.format("%02d", 0)

                            callback.invoke(
                                currentTime,
                                "$formattedHour$formattedMinute$formattedSecond",
                                calendar
                            )
                        }
                        addOnNegativeButtonClickListener {
                        }
                        // The key is the fragment tag, so a second time picker is blocked while
                        // one is registered with the manager.
                        showOnce(activity.supportFragmentManager, "showTimePicker")
                    }
            }
        }
    }

    /**
     * cal supplies only the starting hour and minute. The result is built on today's date, so
     * picking 09:30 returns today at 09:30 whatever day cal was on.
     */
    fun showCommonTimePicker(cal: Calendar, callback: (timeTxt: String, calValue: Double) -> Unit) {
        MPUtility.getTopActivity()?.let { activity ->
            if (activity is MPBaseScreen) {
                MaterialTimePicker.Builder()
                    .setTimeFormat(TimeFormat.CLOCK_12H)
                    .setHour(cal.get(Calendar.HOUR_OF_DAY))
                    .setMinute(cal.get(Calendar.MINUTE))
                    .setTitleText(localizedString(R.string.select_time))
                    .build()
                    .apply {
                        addOnCancelListener {
                        }
                        addOnDismissListener {}
                        addOnPositiveButtonClickListener {
                            val calendar = MPUtility.getLocalCalender()
                            calendar.set(Calendar.HOUR_OF_DAY, this.hour)
                            calendar.set(Calendar.MINUTE, this.minute)
                            val timestamp = calendar.timeInMillis
                            val currentTime = MPUtility.getHourMinuteTime(
                                timestamp.toDouble(),
                                MPLocationManager.getLocationObject()?.timezone
                            )
                            // calValue is the epoch milliseconds of that today-based calendar, as
                            // a Double.
                            callback.invoke(currentTime, calendar.timeInMillis.toDouble())
                        }
                        addOnNegativeButtonClickListener {}
                        showOnce(activity.supportFragmentManager, "showCommonTimePicker")
                    }
            }
        }
    }



    /**
     * With a non-null cal, the picker opens at cal's time and blocks earlier times. With null, it
     * opens with no start time and no minimum.
     */
    fun showDisableTimePicker(cal: Calendar?, callback: (String, Double) -> Unit) {
        val activity = MPUtility.getTopActivity()

        activity?.let {
            val timePickerDialog =
                if(cal != null) {
                    val hourOfDay = cal.get(Calendar.HOUR_OF_DAY)
                    val minute = cal.get(Calendar.MINUTE)
                    // The fourth listener argument is ignored. As with the other pickers, the
                    // result is today's date at the chosen hour and minute.
                    TimePickerDialog.newInstance({ _, hourOfDay, minute, _ ->
                        val calendar = MPUtility.getLocalCalender()
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
                        calendar.set(Calendar.MINUTE, minute)
                        val time = MPUtility.getHourMinuteTime(timeMS = calendar.timeInMillis.toDouble(), locationTimezone = MPLocationManager.getLocationObject()?.timezone)
                        callback(time, calendar.timeInMillis.toDouble())
                    }, hourOfDay, minute,false)
                }else{
                    TimePickerDialog.newInstance({ _, hourOfDay, minute, _ ->
                        val calendar = MPUtility.getLocalCalender()
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
                        calendar.set(Calendar.MINUTE, minute)
                        val time = MPUtility.getHourMinuteTime(timeMS = calendar.timeInMillis.toDouble(), locationTimezone = MPLocationManager.getLocationObject()?.timezone)
                        callback(time, calendar.timeInMillis.toDouble())
                    }, false)
                }

            // The minimum is cal's own hour, minute and second, so earlier clock times are blocked
            // only when cal was given.
            if(cal != null) {
                //Set the minimum time
                timePickerDialog?.setMinTime(
                    cal.get(Calendar.HOUR_OF_DAY),
                    cal.get(Calendar.MINUTE),
                    cal.get(Calendar.SECOND)
                )
            }
            timePickerDialog?.let {
                // Both casts are preconditions: TimePickerDialog must be a DialogFragment and the
                // top activity an MPBaseScreen, otherwise a ClassCastException is thrown.
                showOnce(it as DialogFragment, (activity as MPBaseScreen).supportFragmentManager, "showDisableTimePicker")
            }
        }
    }

    fun showDatePicker(callback: (String, Double) -> Unit) {
        val activity = MPUtility.getTopActivity()
        activity?.let {
            if(activity is MPBaseScreen) {
                // Starts from local now, moves back one day and zeroes the time, giving local
                // midnight at the start of yesterday.
                val currenttimestampMillis = MPUtility.getLocalCalender().apply {
                    add(Calendar.DAY_OF_MONTH, -1)
                    set(Calendar.HOUR_OF_DAY, 0)
                    set(Calendar.MINUTE, 0)
                    set(Calendar.SECOND, 0)
                    set(Calendar.MILLISECOND, 0)
                }.timeInMillis

                // Create CalendarConstraints to apply the lower bound
                val constraintsBuilder = CalendarConstraints.Builder()
                // DateValidatorPointForward enables days whose UTC-midnight selection value is at
                // or after this instant. Since the instant is yesterday's local midnight, whether
                // yesterday or today is the first open day depends on how far the local calendar
                // is from UTC.
                val lowerBoundValidator = DateValidatorPointForward.from(currenttimestampMillis)
                constraintsBuilder.setValidator(lowerBoundValidator)

                // Themed with CustomMaterialDatePicker and given a fixed English title.
                val datePicker = MaterialDatePicker.Builder.datePicker()
                    .setTheme(R.style.CustomMaterialDatePicker) // change theme
                    .setCalendarConstraints(constraintsBuilder.build())
                    .setTitleText("Select Date")
                    .build()

                datePicker.addOnCancelListener {
                    // Respond to cancel button click.
                }

                datePicker.addOnDismissListener {
                    // Respond to dismiss events.
                }

                datePicker.addOnPositiveButtonClickListener {
                    // MaterialDatePicker reports a selection as midnight UTC of the chosen day, so
                    // a UTC calendar recovers the year, month and day without any local offset.
                    val venueCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                    // A null selection falls back to 0, the epoch, and the callback then reports
                    // that day.
                    venueCal.timeInMillis = datePicker.selection ?: 0
                    val year = venueCal.get(Calendar.YEAR)
                    val month = venueCal.get(Calendar.MONTH)
                    val date = venueCal.get(Calendar.DATE)
                    val timeHour = 0
                    val timeMin = 0
                    // Local midnight of the chosen day. Only its year, month and day fields are
                    // used below.
                    val calendar = MPUtility.getLocalCalender().apply {
                        set(year, month, date, timeHour, timeMin, 0)
                        set(Calendar.MILLISECOND, 0)
                    }
                    // calendar2 is the local current moment with only year, month and day
                    // replaced. The milliseconds passed back therefore carry the present time of
                    // day on the chosen date, and so does the date text built from them.
                    val calendar2 = MPUtility.getLocalCalender().apply {
                        this.set(Calendar.YEAR, calendar[Calendar.YEAR])
                        this.set(Calendar.MONTH, calendar[Calendar.MONTH])
                        this.set(Calendar.DAY_OF_MONTH, calendar[Calendar.DAY_OF_MONTH])
                    }
                    callback(
                        MPUtility.getDateOnly(
                            timeMS = calendar2.timeInMillis.toDouble(),
                            locationTimezone = MPLocationManager.getLocationObject()?.timezone
                        ), calendar2.timeInMillis.toDouble()
                    )
                }
                datePicker.addOnNegativeButtonClickListener {
                }
                datePicker?.let {
                    // The fragment manager is fetched again from the top activity, and !! requires
                    // that activity to still be an MPBaseScreen.
                    showOnce(it, (MPUtility.getTopActivity() as? MPBaseScreen)?.supportFragmentManager!!, "showDatePicker")
                }
            }
        }
    }

    fun showMaxDatePicker(cal: Calendar, callback: (String, Double) -> Unit) {
        val activity = MPUtility.getTopActivity()
        activity?.let {
            if(activity is MPBaseScreen) {
                // Create CalendarConstraints to apply the upper bound
                val constraintsBuilder = CalendarConstraints.Builder()
                // setEnd limits which months can be scrolled to. The validator disables days after
                // cal inside its own month.
                constraintsBuilder.setEnd(cal.timeInMillis)
                // DateValidatorPointBackward.before enables days whose selection is at or before
                // utcDayStart(cal). cal's own day has exactly that value and passes; the next day
                // is 86,400,000 ms larger and is disabled.
                constraintsBuilder.setValidator(DateValidatorPointBackward.before(utcDayStart(cal)))

                val datePicker = MaterialDatePicker.Builder.datePicker()
                    .setCalendarConstraints(constraintsBuilder.build())
                    .setTitleText("Select Date")
                    .build()

                datePicker.addOnCancelListener {
                    // Respond to cancel button click.
                }

                datePicker.addOnDismissListener {
                    // Respond to dismiss events.
                }

                datePicker.addOnPositiveButtonClickListener {
                    val venueCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                    venueCal.timeInMillis = datePicker.selection ?: 0
                    val year = venueCal.get(Calendar.YEAR)
                    val month = venueCal.get(Calendar.MONTH)
                    val date = venueCal.get(Calendar.DATE)
                    val timeHour = 0
                    val timeMin = 0
                    // Here the callback reports local midnight of the chosen day, unlike
                    // showDatePicker, which keeps the current time of day.
                    val calendar = MPUtility.getLocalCalender().apply {
                        set(year, month, date, timeHour, timeMin, 0)
                        set(Calendar.MILLISECOND, 0)
                    }
                    callback(
                        MPUtility.getDateOnly(
                            timeMS = calendar.timeInMillis.toDouble(),
                            locationTimezone = MPLocationManager.getLocationObject()?.timezone
                        ), calendar.timeInMillis.toDouble()
                    )
                }
                datePicker.addOnNegativeButtonClickListener {
                }
                datePicker?.let {
                    // Same fragment-manager precondition as showDatePicker.
                    showOnce((it as DialogFragment), (MPUtility.getTopActivity() as? MPBaseScreen)?.supportFragmentManager!!, "showMaxDatePicker")
                }
            }
        }
    }

    /**
     * Uses ctx as given. showOtherOptionBtn is passed through, and results come back through the
     * top-bar listener.
     */
    fun showCashCardDialog(ctx: Context, showOtherOptionBtn: Boolean, listener: MPCommonDialogTopBar.MPCommonTopBarDialogListener) {
        val cBankCardDialog = MPCashCardDialog(
            ctx,
            showOtherOptionBtn,
            listener
        )
        cBankCardDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        cBankCardDialog!!.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        cBankCardDialog!!.window?.setBackgroundDrawable( ColorDrawable(Color.TRANSPARENT) )
        cBankCardDialog!!.window?.setLayout( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT )
        cBankCardDialog!!.setCancelable(false)
        // No gravity is set for this dialog, so its window keeps the theme's placement.
        showOnce(cBankCardDialog as Dialog, "showCashCardDialog")
    }

    /**
     * tenderedAmount may be null and is passed through, and listener receives a Boolean choice.
     */
    fun showCashDiscountDialog(tenderedAmount: Double?, listener: (Boolean) -> Unit) {
        MPUtility.getTopActivity()?.let { context ->
            val cCashCurrencyDialog = MPCashDiscountDialog(
                tenderedAmount,
                context,
                listener
            )

            cCashCurrencyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            cCashCurrencyDialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            cCashCurrencyDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            cCashCurrencyDialog.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            cCashCurrencyDialog.window?.setGravity(Gravity.CENTER)
            cCashCurrencyDialog.setCancelable(false)
            showOnce(cCashCurrencyDialog as Dialog, "showCashDiscountDialog")
            showOnce(cCashCurrencyDialog as Dialog, "showCashDiscountDialog")
        }
    }

    /**
     * Same inputs and window setup as the cash-discount dialog but builds MPQuarterRoundUpDialog
     * under its own key.
     */
    fun showCashRoundUpDialog(tenderedAmount: Double?, listener: (Boolean) -> Unit) {
        MPUtility.getTopActivity()?.let { context ->
            val cCashCurrencyDialog = MPQuarterRoundUpDialog(
                tenderedAmount,
                context,
                listener
            )

            cCashCurrencyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            cCashCurrencyDialog.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            cCashCurrencyDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            cCashCurrencyDialog.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            cCashCurrencyDialog.window?.setGravity(Gravity.CENTER)
            cCashCurrencyDialog.setCancelable(false)
            showOnce(cCashCurrencyDialog as Dialog, "showCashRoundUpDialog")
            showOnce(cCashCurrencyDialog as Dialog, "showCashRoundUpDialog")
        }
    }

    fun showRefundDialog(ctx: Activity, empRoleAssoc: CBEmpRoleAssociation?, handler: (MPTransactionObject) -> Unit) {
        // empRoleAssoc may be null. handler receives the MPTransactionObject the refund dialog
        // produces.
        val cBankCardDialog = MPRefundDialog(ctx, empRoleAssoc, handler)
        cBankCardDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        cBankCardDialog!!.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
        cBankCardDialog!!.window?.setBackgroundDrawable( ColorDrawable(Color.TRANSPARENT) )
        cBankCardDialog!!.window?.setBackgroundDrawable( ColorDrawable(Color.TRANSPARENT) )
        cBankCardDialog!!.window?.attributes?.gravity = Gravity.CENTER
        cBankCardDialog!!.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        cBankCardDialog!!.window?.setLayout( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT )
        cBankCardDialog!!.setCancelable(false)
        showOnce(cBankCardDialog as Dialog, "showRefundDialog")
    }

    fun showMergeTableListDialog(tableView: MPTableCellView,listener: (CBTableLayout) -> Unit) {
        val activity = MPUtility.getTopActivity()
        activity?.let {
            // MPCommonFunctions.enableSplitPrintColorTable picks the advanced merge dialog, the
            // same flag that picks the advanced add-table dialog.
            if(MPCommonFunctions.enableSplitPrintColorTable) {
                val mergeTableListDialog = MPAdvanceDiningMergeTableDialog(
                    activity as Context, tableView,listener
                )
                mergeTableListDialog.window?.attributes?.windowAnimations =
                    R.style.CustomDialogAnimation
                mergeTableListDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                mergeTableListDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                mergeTableListDialog.window?.attributes?.gravity = Gravity.CENTER
                mergeTableListDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                // dimAmount 1.0 with FLAG_DIM_BEHIND blacks out the screen behind the dialog
                // completely.
                mergeTableListDialog.window?.attributes?.dimAmount = 1.0f
                mergeTableListDialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                // Cancelable, so the back key closes it. With no setLayout or requestWindowFeature
                // call, size and title come from the dialog class and its theme.
                mergeTableListDialog.setCancelable(true)
                showOnce(mergeTableListDialog as Dialog, "showMergeTableListDialog")
            }else{
                // The basic merge dialog takes the same arguments and the same window setup, under
                // the same key as the advanced one.
                val mergeTableListDialog = MPDiningMergeTableDialog(
                    activity as Context, tableView,listener
                )
                mergeTableListDialog.window?.attributes?.windowAnimations =
                    R.style.CustomDialogAnimation
                mergeTableListDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                mergeTableListDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                mergeTableListDialog.window?.attributes?.gravity = Gravity.CENTER
                mergeTableListDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                mergeTableListDialog.window?.attributes?.dimAmount = 1.0f
                mergeTableListDialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                mergeTableListDialog.setCancelable(true)
                showOnce(mergeTableListDialog as Dialog, "showMergeTableListDialog")
            }
        }
    }

    fun showChangeTableListDialog(tableView: MPTableCellView,listener: (CBTableLayout) -> Unit) {
        val activity = MPUtility.getTopActivity()
        activity?.let {
            // tableView is the table being changed, and listener receives the chosen
            // CBTableLayout.
            val changeTableListDialog = MPDiningChangeTableDialog(
                activity as Context, tableView,listener
            )
            changeTableListDialog.window?.attributes?.windowAnimations =
                R.style.CustomDialogAnimation
            changeTableListDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            changeTableListDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            changeTableListDialog.window?.attributes?.gravity = Gravity.CENTER
            changeTableListDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            changeTableListDialog.window?.attributes?.dimAmount = 1.0f
            changeTableListDialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            changeTableListDialog!!.setCancelable(true)
            showOnce(changeTableListDialog as Dialog, "showChangeTableListDialog")
        }
    }

    fun showFreeTableDialog(saAreaID: String, title: String, alreadySelectedList: ArrayList<String>?, listener: (CBTableLayout) -> Unit) {
        val activity = MPUtility.getTopActivity()
        activity?.let {
            // alreadySelectedList may be null. The constructor takes title before saAreaID, the
            // reverse of this method's parameters.
            val changeTableListDialog = MPDiningFreeTableListDialog(
                activity as Context, title, saAreaID, alreadySelectedList,listener
            )
            changeTableListDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            changeTableListDialog.window?.attributes?.windowAnimations =
                R.style.CustomDialogAnimation
            changeTableListDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            changeTableListDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            changeTableListDialog.window?.attributes?.gravity = Gravity.CENTER
            changeTableListDialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            changeTableListDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            changeTableListDialog.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            changeTableListDialog!!.setCancelable(false)
            showOnce(changeTableListDialog as Dialog, "showFreeTableDialog")
        }
    }



    fun showAdvSearchOrderDialog(currentObj: MPAdvSearchOrderDialogView.MPOrderFilterObject?, listener: OrderListeners) {
        val _activity = MPUtility.topActivity
        if (_activity != null) {
            // currentObj may be null, as when no earlier filter exists, and is passed through.
            // Results come back through OrderListeners.
            val dlg = MPAdvSearchOrderDialog(_activity, currentObj, listener)
            dlg.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            dlg.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dlg.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dlg.window?.attributes?.dimAmount = 1.0f
            dlg.window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            dlg.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            dlg.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            dlg.setCancelable(true)
            dlg.showOnce("showAdvSearchOrderDialog")
        }
    }

    fun showTableOptionsDialog(view: MPTableCellView, listener: TableListener) {
        val _activity = MPUtility.topActivity
        if (_activity != null) {
            // view is the table cell the options apply to. The dialog is cancelable with full
            // dimming behind it.
            val dlg = MPTableOptionsDialog(_activity, view, listener)
            dlg.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            dlg.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dlg.window?.attributes?.gravity = Gravity.CENTER
            dlg.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dlg.window?.attributes?.dimAmount = 1.0f
            dlg.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            dlg.setCancelable(true)
            dlg.showOnce("showTableOptionsDialog")
        }
    }

    fun showCustomerServiceAreaOptionDialog(listner: (mView: MPCustomerMServiceAreaListDialogView,
                                                      object_: CBServiceArea) -> Unit) {
        val _activity = MPUtility.topActivity
        if (_activity != null) {
            // listner receives both the list view and the chosen CBServiceArea.
            val dlg = MPCustomerMServiceAreaListDialog(_activity, listner)
            dlg.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            dlg.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dlg.window?.attributes?.gravity = Gravity.CENTER
            dlg.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dlg.window?.attributes?.dimAmount = 1.0f
            dlg.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            dlg.setCancelable(true)
            dlg.showOnce("showCustomerServiceAreaOptionDialog")
        }
    }

    fun showServiceAreaListDialog(
        currentServiceArea: CBServiceArea,
        listner: (CBServiceArea) -> Unit
    ) {
        val _activity = MPUtility.topActivity
        if (_activity != null) {
            // currentServiceArea goes first, and listner receives the chosen area.
            val dlg = MPServiceAreaListDialog(currentServiceArea, _activity, listner)
            dlg.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            dlg.window?.attributes?.gravity = Gravity.CENTER
            dlg.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dlg.window?.attributes?.dimAmount = 1.0f
            dlg.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            dlg.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            dlg.setCancelable(true)
            dlg.showOnce("showServiceAreaListDialog")
        }
    }

    fun showReorderDialogView(cborder: CBOrder, listeners: (MPReorderDialogView.MPReorderViewDM) -> Unit) {
        val _activity = MPUtility.topActivity
        if (_activity != null) {
            // listeners receives the reorder view's data model built from cborder.
            val dlg = MPReorderDialog(cborder, _activity, listeners)
            dlg.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            dlg.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dlg.window?.attributes?.gravity = Gravity.CENTER
            dlg.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dlg.window?.attributes?.dimAmount = 1.0f
            dlg.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            dlg.setCancelable(true)
            dlg.showOnce("showReorderDialogView")
        }
    }

    fun showColorPickedDialog(preColor: String? = "#ffffff", callback: (String) -> Unit) {
        val _activity = MPUtility.topActivity
        if (_activity != null) {
            // preColor defaults to "#ffffff" and is passed through even when a caller passes null.
            // callback receives the picked color as a String.
            val dlg = MPColorPickerDialog(_activity,preColor, callback)
            dlg.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            dlg.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dlg.window?.attributes?.gravity = Gravity.CENTER
            dlg.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dlg.window?.attributes?.dimAmount = 1.0f
            dlg.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            dlg.setCancelable(true)
            dlg.showOnce("showColorPickedDialog")
        }
    }

    fun showRefundCloseOptionDialog(listenerCancel: () -> Unit,
                                    listenerOpenOrder: () -> Unit,
                                    listenerCloseOrder: () -> Unit) {
        val _activity = MPUtility.topActivity
        if (_activity != null) {
            // runOnUiThread lets this be called from a background thread; on the main thread it
            // runs at once.
            _activity.runOnUiThread {
                // Three separate no-argument callbacks, one for cancel and one for each close
                // option.
                val dlg = MPRefundCloseOptionDialog(_activity, listenerCancel, listenerOpenOrder, listenerCloseOrder)
                dlg.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dlg.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
                dlg.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dlg.window?.attributes?.gravity = Gravity.CENTER
                dlg.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                dlg.window?.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                dlg.setCancelable(false)
                dlg.showOnce("showRefundCloseOptionDialog")
            }
        }
    }

    fun showCashDrawerDialog(callback: (isOkay: Boolean) -> Unit) {
        val _activity = MPUtility.topActivity
        if (_activity != null) {
            // Built and shown on the main thread through runOnUiThread, so background callers can
            // use it directly.
            _activity.runOnUiThread {
                val dlg = MPCashDrawerDialog(_activity, callback)
                dlg.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dlg.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
                dlg.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dlg.window?.attributes?.gravity = Gravity.CENTER
                dlg.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

                dlg.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dlg.window?.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                dlg.setCancelable(false)
                dlg.showOnce("showCashDrawerDialog")
            }
        }
    }

    fun showDatePickerPrevious(callback: (String, Calendar) -> Unit) {
        // The safe cast yields null for any activity that is not an MPBaseScreen, and then nothing
        // is shown.
        val mainActivity = MPUtility.topActivity as? MPBaseScreen
        val _activity = mainActivity
        if (_activity != null) {

            // Create default constraints
            var constraintsBuilder = CalendarConstraints.Builder()
            // Timestamp in milliseconds
            val now = MPUtility.getLocalCalender().timeInMillis
            val newDate = now
            // setEnd limits how far forward the month view can scroll, stopping at the current
            // month.
            constraintsBuilder.setEnd(newDate) // Set max date constraint to newDate
            // The validator enables today and earlier days, because today's UTC-midnight value
            // passes the at-or-before test.
            constraintsBuilder.setValidator(DateValidatorPointBackward.before(utcDayStart(MPUtility.getLocalCalender())))

            val builder = MaterialDatePicker.Builder.datePicker()
                .setCalendarConstraints(constraintsBuilder.build())
                .setTitleText("Select Date")

            val picker = builder.build()

            picker.addOnCancelListener {
            }

            picker.addOnDismissListener {
            }

            // Reads the chosen date from the picker and reports it as local midnight
            val callbackObj: (Long?) -> Unit = { _ ->
                val selectedCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                selectedCalendar.timeInMillis = picker.selection ?: 0L
                val year = selectedCalendar.get(Calendar.YEAR)
                val month = selectedCalendar.get(Calendar.MONTH)
                val day = selectedCalendar.get(Calendar.DAY_OF_MONTH)
                val calendar = MPUtility.getLocalCalender()
                calendar.set(year, month, day, 0, 0, 0)
                calendar.set(Calendar.MILLISECOND,0)
                callback.invoke(
                    MPUtility.getDateOnly(
                        calendar.timeInMillis.toDouble(),
                        MPLocationManager.getLocationObject()?.getTimezone()
                    ),
                    calendar
                )
            }
            // callbackObj ignores its argument and reads picker.selection again, which holds the
            // same value here.
            picker.addOnPositiveButtonClickListener { callbackObj(it) }

            picker.addOnNegativeButtonClickListener {
            }
            // Shown through the extension form with the manager fetched again; !! requires the top
            // activity to still be an MPBaseScreen.
            picker.showOnce((MPUtility.topActivity as? MPBaseScreen)?.supportFragmentManager!!, "showDatePickerPrevious")
        }
    }

    fun showCustomerPromptDialog(listener: (isCancelled: String, phone: String, name: String, customer: CBCustomer?) -> Unit) {
        val _activity = MPUtility.topActivity
        if (_activity != null) {
            // listener receives a String flag, the phone and name strings, and a possibly null
            // CBCustomer.
            val dlg = MPCustomerPromptDialog(_activity, listener)
            dlg.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dlg.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            dlg.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dlg.window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            dlg.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            dlg.setCancelable(false)
            dlg.showOnce("showCustomerPromptDialog")
        }
    }

    fun showEditHouseAccountBalanceDialog(cbCustomer: CBCustomer,callback: (isCancel: Boolean,amount: Double,comment: String) -> Unit) {
        val _activity = MPUtility.topActivity
        if (_activity != null) {
            val dlg = MPEditHouseAccountBalDialog( _activity,cbCustomer,callback)
            dlg.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dlg.window?.attributes?.windowAnimations = R.style.CustomDialogAnimation
            // With TOP gravity, attributes.y is an offset in pixels down from the top edge. There
            // is no setLayout call, so the window keeps the dialog's own size.
            dlg.window?.attributes?.y = 10
            dlg.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dlg.window?.attributes?.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            dlg.setCancelable(false)
            dlg.showOnce("showEditHouseAccountBalanceDialog")
        }
    }

    fun showEBTBalanceDialog(balance: Double, listener: (isOkay: Boolean) -> Unit) {
        val _activity = MPUtility.topActivity
        if (_activity != null) {
            // No window setup at all, and the key is "ebt_balance" instead of the method name;
            // only a repeat of this method is blocked.
            val dlg = MPEBTBalanceDialog(_activity,balance,listener)
            dlg.showOnce("ebt_balance")
        }
    }

    /**
     * Midnight UTC of cal's calendar day, the form in which the date picker reports selections.
     */
    private fun utcDayStart(cal: Calendar): Long =
        Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
            // clear() zeroes every field, including hour, minute, second and millisecond, so
            // setting year, month and day gives exactly midnight UTC. The fields come from cal in
            // its own timezone, so a local day maps to that day's midnight UTC, the value the
            // picker uses for it.
            clear()
            set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH))
        }.timeInMillis

    /**
     * Returns the last dialog stored under the key even if it has closed since, or null when the
     * key was never used or its dialog has been collected.
     */
    fun getDialogByKey(dialogKey: String): Dialog? {
        return activeDialogRefs[dialogKey]?.get()
    }

}
