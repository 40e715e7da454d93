/*
 * Declares a singleton holding only compile-time String constants: it has no mutable state and no
 * methods, and needs no call order. Each member binds a Kotlin name to one fixed string. The name
 * is often not a spelling of its string, several names hold the same string, and a few strings
 * begin with an uppercase letter. Kotlin String equality is case-sensitive, so any match depends
 * on the string exactly as written, not on the name. The name prefixes (key, Key, Priv_ or none)
 * are part of the identifier only; every member is the same kind of constant.
 */
package com.torsabex.quanticpos.helpers

/**
 * A Kotlin object has exactly one instance. Because every member is a const val, each value is
 * fixed at compile time and can be used where a constant expression is required, such as an
 * annotation argument.
 */
object CBConfigKeys {

    /**
     * The string differs from the name and reads showDateWithDeliveryTakeout. A search for the
     * Kotlin name will not find the string, so look it up by its value.
     */
    const val keyShowDeliveryDateWithTime = "showDateWithDeliveryTakeout"
    /**
     * Shares the showDateWith start with the key above but ends in OrderStart, so the two are
     * separate entries despite their similar names.
     */
    const val keyShowDeliveryDateWithTimeForOrderStart = "showDateWithOrderStart"
    /**
     * This is a separate entry from keyAddLineAfterTicketItem further down. That key's string is
     * addLineAfterTicketItem, without Blank, so the two strings never collide.
     */
    const val keyAddBlankLineAfterTicketItem = "addBlankLineAfterTicketItem"
    /**
     * Uses an uppercase Key prefix where most neighbours use key. The prefix exists only in the
     * identifier and has no effect on the string value.
     */
    const val KeyHideDeliveryDateAndTime = "hideDeliveryDateAndTime"
    const val keyShowRefNumberBarCodeOnReceipt = "showRefNumberBarCodeOnReceipt"
    const val keyDisplayItemNameAndReceiptName = "displayItemNameAndReceiptName"
    const val keyDisplayModifierNameAndReceiptName = "displayModifierNameAndReceiptName"
    /**
     * Only EOD from the name appears in the string noEODWithOpenOrders, so search by the string
     * when tracing this entry.
     */
    const val keyDontPrintEODForOpenOrder = "noEODWithOpenOrders"
    const val keyShowItemFromOtherPrinters = "showItemsFromOtherPrintersOnTicket"
    const val keyReplaceOrderWithRefNumberOnTicket = "replaceOrderWithRefNumberOnTicket"
    const val keySendItemToKitchenOnReceipt = "sendItemToKitchenOnReceipt"
    const val keyShowSentTimeWithEachItem = "showSentTimeWithEachItem"
    const val keyEnableFireItems = "enableFireItems"
    /**
     * The name speaks of auto-printing, but the string is automaticSendVoidTicket. Only the string
     * takes part in any comparison.
     */
    const val keyAutoPrintVoidTickets = "automaticSendVoidTicket"
    const val keyAutoCloseDrawerOnClockOut = "autoCloseDrawerOnClockOut"
    const val keySendTicketToKitchenAfterPayment = "sendTicketToKitchenAfterPayment"
    /**
     * The name spells Splitted, while the string is combineSplitItemOnTicket. Only the string's
     * spelling matters when matching.
     */
    const val keyCombineSplittedItemOnTicket = "combineSplitItemOnTicket"
    const val KeyShowCartNoteAtEnd = "showCartNoteAtEnd"
    const val keyAutoMarkDeliveredAfterPay = "autoMarkDeliveredAfterPay"
    const val keyAutoMarkPickedUpAfterPay = "autoMarkPickedUpAfterPay"
    /**
     * Despite Employee in the name, the string is tipDistributionMethod. It has the same shape as
     * keySaleDistributionEmployee further down, whose string is saleDistributionMethod.
     */
    const val keyTipDistributionEmployee = "tipDistributionMethod"
    const val keyAutoCloseTipPromptAfterSelection = "autoCloseTipPromptAfterSelection"
    const val keyAutoReattachOrderWithTable = "autoReattachOrderWithTable"
    const val keyAutoPrint = "autoPrint"
    const val keyEnableTipSection = "enableTipSection"
    const val keyEnableReceiptInTipSection = "enableReceiptInTipSection"
    const val keyPrintAutoReceiptOnSendToKitchen = "printAutoReceiptOnSendToKitchen"
    const val keyPrintAutoClockInOutReceipt = "printAutoClockInOutReceipt"
    const val keyEnableOrderNumberQROnReceipt = "enableOrderNumberQROnReceipt"
    /**
     * Holds the same string as KeyEnableModifierOnProductListScreen near the end of the object.
     * Both names reach the same entry in any lookup keyed by string, and changing only one value
     * would split them.
     */
    const val keyEnableModifierOnProductListScreen = "enableModifierOnProductListScreen"
    const val keyEnableNumberPadOnManualWeight = "numberPadOnManualWeight"
    const val Priv_OverrideSevenShiftScheduling = "overrideSevenShiftScheduling"
    const val KeySurchargeOnTipAdjustment = "surchargeOnTipAdjustment"
    const val KeyIncludeFeeInTenderAmount = "includeFeeInTenderAmount"
    const val KeyRemoveDefaultTaxIfNotSmartTax = "removeDefaultTaxIfNotSmartTax"
    const val keyOrderSummaryMinimumVersion = "orderSummaryMinimumVersion"
    const val keyEnableViewRewardsOnCDSHome = "enableViewRewardsOnCDSHome"
    const val keySaleDistributionEmployee = "saleDistributionMethod"
    const val keyTableNumberTextColor = "tableNumberTextColor"
    const val keyAddLineAfterTicketItem = "addLineAfterTicketItem"
    const val keyEnableFutureOrder = "enableFutureOrder"
    const val keyEnableServerListOnDining = "enableServerListOnDining"
    /**
     * The string is enableCardReaderOption and says nothing of the side menu that the name
     * mentions.
     */
    const val keyEnableCardReaderInSideMenu = "enableCardReaderOption"
    const val keyEnableTableWaitingInSideMenu = "enableTableWaitingInSideMenu"
    /**
     * The string is showBreakinBreakOutFeature, with a lowercase i in Breakin. Because matching is
     * case-sensitive, showBreakInBreakOutFeature would be a different key.
     */
    const val keyEnableBreakInBreakOut = "showBreakinBreakOutFeature"
    const val keyEnableExtraChargeRemoveLog = "enableExtraChargeRemoveLog"
    /**
     * Related in wording to keyDisable1XOnModifier further down, but the strings show1XQuantity
     * and disable1XOnModifier are distinct entries.
     */
    const val keyShow1XQuantity = "show1XQuantity"
    const val keyShowSuggestedTipOnInitialReceipt = "showSuggestedTipOnInitialReceipt"
    const val keyShowSuggestedGratuityOnInitialReceipt = "showSuggestedGratuityOnInitialReceipt"
    const val keyEnablePOSSocketServer = "enablePOSSocketServer"
    const val keyEnableKeyboardOpenItem = "enableKeyboardOpenItem"
    const val KeyEnableMacrosForLocation = "enableMacros"
    const val KeyEnablePrefixOnModifiers = "enablePrefixOnModifiers"
    const val keyEnablePrinterOnModifier = "enablePrinterOnModifier"
    const val keyEnableSubmodifier = "enableSubModifier"
    const val keyEnableModifierInventory = "enableModifierInventory"
    const val keyShowRatePerItemOnCart = "showRatePerItemInCart"
    /**
     * The string is just showItemCount and carries none of the name's OnReceipt part.
     */
    const val keyShowItemCountOnReceipt = "showItemCount"
    const val keyShowBalanceDueOnReceipt = "showBalanceDueOnReceipt"
    const val keyShowOrderNumberOnReceipt = "showOrderNumberOnReceipt"
    const val keyDisable1XOnModifier = "disable1XOnModifier"
    const val KeyPrintReceiptAfterBatchClose = "printReceiptAfterBatchClose"
    const val keySwipeGiftCardByDefault = "swipeGiftCardByDefault"
    const val keyDisableDrawerForPartialPayment = "disableDrawerForPartialPayment"
    const val keyItemUPCLabelPriceFontSize = "itemUPCLabelPriceFontSize"
    const val keyKitchenTicketFontHeight = "kitchenTicketFontHeight"
    const val keyServiceAreaFontTicket = "ticketServiceAreaFontSize"
    const val keyOtherPrinterTicketFont = "ticketOtherPrinterFontSize"
    const val keyReceiptFontHeight = "receiptFontHeight"
    const val KeySortModifierGroupWise = "sortModifierGroupWise"
    const val keyShowUPCScannedItemOnCatalog = "showUPCScannedItemOnCatalog"
    const val showClosedOrderDate = "displayClosedOrderDateTime"
    const val keyEnableEditOrderAfterInvoiced = "enableEditOrderAfterInvoiced"
    /**
     * The identifier spells Invoicd, but the string is closeOrderAfterInvoiced. Renaming the
     * identifier leaves the string, and so any match, unchanged.
     */
    const val keyShouldCloseOrderAfterInvoicd = "closeOrderAfterInvoiced"
    const val keyShowPriceOnLabel = "showPriceOnLabel"
    const val keyLabelTicketCustNameFontSize = "labelTicketCustomerFontSize"
    const val keyShowOnlyCashPriceOnInitialReceipt = "showOnlyCashPriceOnInitialReceipt"
    const val KeyShowOnlyCardPriceOnInitialReceipt = "showOnlyCardPriceOnInitialReceipt"
    const val keyShowOnlyCurrentDayTips = "showOnlyCurrentDayTips"
    const val keyRemoveSurchargeOnGratuity = "removeSurchargeFromGratuity"
    /**
     * The string is spelled enableTaxOnGrautity. Anything paired with this key must use that exact
     * spelling, because a differently spelled string is a different key.
     */
    const val keyEnableTaxOnGratuity = "enableTaxOnGrautity"
    /**
     * Starts a run, ending at keyPositionOfGratuityOnPay, in which every string begins with
     * positionOf or PositionOf and ends in OnPay. The declaration wraps over two lines, but the
     * value is a single literal.
     */
    const val keyPositionOfMorePaymentMethod =
        "positionOfMorePaymentMethodOnPay"
    const val keyPositionOfUserDefinedMethod = "positionOfUserDefinedPaymentOnPay"
    const val keyPositionOfVoidOnPay = "positionOfVoidOnPay"
    /**
     * The string begins with an uppercase P, unlike its neighbours. Under case-sensitive equality,
     * positionOfInvoiceOnPay would not match it.
     */
    const val keyPositionOfInvoiceOnPay = "PositionOfInvoiceOnPay"
    const val keyPositionOfDiscountOnPay = "positionOfDiscountOnPay"
    const val keyPositionOfRemoveSurchargeOnPay =
        "positionOfRemoveSurchargeOnPay"
    const val keyPositionOfMetisGiftOnPay = "positionOfMetisGiftOnPay"
    /**
     * The name has FullFillment while the string has Fullfillment. Only the string's spelling
     * decides a match.
     */
    const val keyPositionOfFullFillmentOnPay = "positionOfFullfillmentOnPay"
    /**
     * Named PayByText, but the string is positionOfPaymentLinkOnPay. Its wording lines up with
     * keyEnablePaymentLinkOnPay further down, whose string is enablePaymentLinkOnPay.
     */
    const val keyPositionOfPayByTextOnPay = "positionOfPaymentLinkOnPay"
    const val keyPositionOfTaxExemptOnPay = "positionOfTaxExemptOnPay"
    const val keyPositionOfExtraChargeOnPay = "positionOfExtraChargeOnPay"
    const val keyPositionOfRedeemCouponOnPay =
        "positionOfRedeemCouponOnPay"
    const val keyPositionOfConnectPayOnPay = "positionOfConnectPayOnPay"
    const val keyPositionOfRedeemPointsOnPay = "positionOfRedeemPointsOnPay"
    /**
     * The second key in this run whose string starts with an uppercase P: PositionOfResaleOnPay.
     * The lowercase form would be a different string.
     */
    const val keyPositionOfResaleOnPay = "PositionOfResaleOnPay"
    const val keyPositionOfDepositOnPay = "positionOfDepositOnPay"
    const val keyPositionOfEBTOnPay = "positionOfEBTOnPay"
    const val keyPositionOfCompOnPay = "positionOfCompOnPay"
    const val keyPositionOfGratuityOnPay = "positionOfGratuityOnPay"
    /**
     * Also starts with positionOf, but ends in OnReceipt rather than OnPay. It follows the run
     * above without being part of it.
     */
    const val keyPositionOfDeliveryAddressOnReceipt =
        "positionOfDeliveryAddressOnReceipt"
    const val keyShowExtraChargeAtReceiptBottom = "showExtraChargeAtReceiptBottom"
    const val keyShowTaxBreakdownAtReceiptBottom = "showTaxBreakdownAtReceiptBottom"
    /**
     * The string is showTerminalOnReceiptBottom, without the Name that appears in the identifier.
     */
    const val keyShowTerminalNameOnReceiptBottom = "showTerminalOnReceiptBottom"
    /**
     * enableOrderLock is a different string from enableOrderUpdateLocking, which
     * keyEnabelOrderUpdateLocking holds. The two are separate entries.
     */
    const val keyEnableOrderLock = "enableOrderLock"
    const val keyEnablePayStatusReceipt = "enablePayStatusReceipt"
    const val keyTicketItemNameFontSize = "ticketItemNameFontSize"
    const val keyTicketCallInNameFontSize = "ticketCallInNameFontSize"
    const val keyShowLoyaltyOnCustomerReceipt = "showLoyaltyOnCustomerReceipt"
    const val keyShowOrderClosureOnReceipt = "showOrderClosureOnReceipt"
    const val KeyEnableCaseMultiplier = "enableExtraChargeCaseMultiplier"
    const val KeyHideNoSaleOrders = "hideNoSaleOrders"
    const val KeyHideOpenOrders = "hideOpenOrders"
    /**
     * Holds the same string, enableCallerIDIntegration, as KeyShowOrderScreenCallerID further
     * down. The two names differ only in the case of their first letter and reach the same entry.
     */
    const val keyShowOrderScreenCallerID = "enableCallerIDIntegration"
    const val keyShowPaidUnPaidButton = "showPaidUnpaidButton"
    const val keyAutoSendUnSentItemOnRedirection = "autoSendUnsentItemOnRedirection"
    const val keyValidateUnSentItemOnRedirection = "validateUnsentItemOnRedirection"
    /**
     * The string is enableCDSwithInternalReader, with lowercase with. Its wording differs from the
     * identifier's CDSandInternalPax.
     */
    const val Key_enableCDSandInternalPax = "enableCDSwithInternalReader"
    const val keyShowOrderLevelDiscountWithItem = "showOrderLevelDiscountWithEachItem"
    const val keyAddLineAboveBelowCourseNameOnTicket = "lineAboveAndBelowCourseOnTicket"
    const val Priv_ClockOutSaleWiseSummary = "clockOutSaleWiseSummary"
    const val Priv_ClockOutSummary = "clockOutSummary"
    const val Priv_DisableBatchAccess = "disableBatchAccess"
    const val Priv_DisableBulkTransferSale = "disableBulkTransferSale"
    /**
     * Holds the same string, disableCashPayment, as keyDisableCashPayment further down. Both names
     * therefore address one entry.
     */
    const val Priv_DisableCashPayment = "disableCashPayment"
    const val Priv_DisableChangeServer = "disableChangeServer"
    const val Priv_DisableClearSaleAccess = "disableClearSaleAccess"
    /**
     * The string is disableClockoutForNoTipOrders, which is not a spelling of the identifier.
     */
    const val Priv_DisableClockoutWithoutTip = "disableClockoutForNoTipOrders"
    const val Priv_DisableCreateReservation = "disableCreateReservation"
    const val Priv_DisableCreateWaitList = "disableCreateWaitList"
    const val Priv_DisableCreditPayment = "disableCreditPayment"
    const val Priv_DisableManualCreditPayment = "disableManualCreditPayment"
    const val Priv_DisableMoveItemToAnotherOrder = "disableMoveItemToAnotherOrder"
    const val Priv_DisableReportsAccess = "disableReportsAccess"
    const val Priv_DisableResalePayment = "disableResalePayment"
    const val Priv_DisableReturnRefund = "disableReturnRefundAccess"
    const val Priv_DisableTableStart = "disableTableStart"
    /**
     * The string disableTipSectionForEmp ends in ForEmp. That sets it apart from enableTipSection,
     * held by keyEnableTipSection.
     */
    const val Priv_DisableTipSection = "disableTipSectionForEmp"
    const val Priv_EnableOnlyClockIn = "enableOnlyClockIn"
    const val Priv_ForceClockIn = "forceClockIn"
    const val Priv_ShowEmployeeList = "showEmployeeList"
    const val Priv_EnableInvoicePayment = "enableInvoicePayment"
    const val Priv_HidePosOperationsOnLeftMenu = "hidePosOperationsOnLeftMenu"
    const val Priv_DisableApplyRemoveGratuity = "disableApplyRemoveGratuity"
    /**
     * The string enablePaymentResale puts its words in a different order from the identifier.
     */
    const val Priv_EnableResale = "enablePaymentResale"
    const val Priv_EnableTransferSale = "enableTransferSale"
    const val Priv_AllowSettingsAccess = "allowSettingsAccess"
    /**
     * The string is enableCartItemChangePrice. Nothing in it corresponds to the identifier's Can
     * wording.
     */
    const val Priv_CanChangePrice = "enableCartItemChangePrice"
    /**
     * The string is enableCartItemDelete, which reorders the words of the identifier.
     */
    const val Priv_CanDeleteCartItem = "enableCartItemDelete"
    /**
     * The string is allowLoyaltyEdit, which is shorter than and differently ordered from the
     * identifier.
     */
    const val Priv_AllowEditingLoyaltyPoints = "allowLoyaltyEdit"
    const val Priv_UserDefinedPayment = "applyUserDefinedPayment"
    const val Priv_AllowBatchReportAccess = "allowBatchReportAccess"
    /**
     * The string is simply refundAccess.
     */
    const val Priv_CanDoRefund = "refundAccess"
    /**
     * Declared without any prefix. It holds the same string as keyEnableQuickPayOnOrder further
     * down, so both names address one entry.
     */
    const val enableQuickPayOnOrder = "enableQuickPayOnOrder"
    const val Priv_EnableDiscountOnPartialPay = "enableDiscountOnPartialPay"
    const val Priv_ShowTotalSaleAmount = "showTotalSaleAmount"
    const val keySortCartByPosition = "sortCartByPosition"
    const val Priv_EnableUpdateStockFromPOS = "enableUpdateStockFromPOS"
    const val KeyEnableSmartTaxFunctionality = "enableSmartTaxFunctionality"
    const val KeyShowTextMessageOptionForReceipt = "showTextMessageOptionForReceipt"
    const val KeyEnableStockWhileAddingInCart = "enableStockWhileAddingInCart"
    /**
     * Both the name and the string spell Alphabatically. Only the string's spelling matters for
     * matching.
     */
    const val KeySortItemAlphabaticallyForPOSReceipt = "sortItemAlphabaticallyForPOSReceipt"
    const val keyReceiptOptionForCashTrans = "receiptOptionForCashTrans"
    const val KeyReceiptOptionForNonCashTrans = "receiptOptionForNonCashTrans"
    const val keyAutoApplyOrderLevelDiscount = "automaticallyApplyOrderLevelDiscountForNewItem"
    const val keyUSBEnableScale = "enableUSBScale"
    const val keySetTipDisclaimer = "setTipDisclaimer"
    const val keyEnableAdvanceSplitMerge = "enableAdvanceSplitMerge"
    /**
     * The string is spelled allowRolesForTranferSale, and a key spelled Transfer would be a
     * different string.
     */
    const val keyAllowRolesForTransferSale = "allowRolesForTranferSale"
    const val keyCharityName = "charityName"
    const val keyMarkFraudAlertTransactionDeclined = "markFraudAlertTransactionDeclined"
    const val keyUnSentItemDisplayOnTable = "enableUnsentItemOnTable"
    const val keyOrderWaitingTime = "orderWaitingTime"
    const val keyInitialReceiptPrintText = "initialReceiptPrintText"
    const val keyShowOrdersTerminalWise = "showOrdersTerminalWise"
    /**
     * The identifier spells Enabel, but the string enableOrderUpdateLocking spells enable.
     */
    const val keyEnabelOrderUpdateLocking = "enableOrderUpdateLocking"
    const val keyTextOnReceiptCustomerCopy = "textOnReceiptCustomerCopy"
    const val keyTextOnReceiptMerchantCopy = "textOnReceiptMerchantCopy"
    /**
     * The string is sendBeforeFire, which mentions neither item nor click.
     */
    const val keySendItemOnFireClick = "sendBeforeFire"
    const val keyHideServiceAreaOnTicket = "hideServiceAreaOnTicket"
    const val keyMakeRefundReasonRequired = "makeRefundReasonRequired"
    const val Priv_AddItemAccess = "addItemAccess"
    const val Priv_HideCOGMarginFromPOSItemDetail = "hideCogMarginFromPOSItemDetail"
    const val KeyEnableCostAboveCOG = "enableCostAboveCOG"
    /**
     * The string is maxBottomButtonOnOrderScreen, which rearranges the identifier's words.
     */
    const val keyMaxButtonOnOrderBottom = "maxBottomButtonOnOrderScreen"
    const val Priv_EnableManualExtraCharge = "enableManualExtraCharge"
    const val Priv_EnableManualTaxExempt = "enableManualTaxExempt"
    const val keyVoidReasonRequired = "voidReasonRequired"
    const val Priv_HideReportsOnLeftMenu = "hideReportsOnLeftMenu"
    const val Priv_CanStartCashManagement = "canStartCashManagement"
    const val Priv_HideCashManagementOnLeftMenu = "hideCashManagementOnLeftMenu"
    const val Priv_CanDoDiscount = "canDoDiscount"
    const val Priv_CanDoComp = "canDoComp"
    /**
     * The identifier starts Keydisable with a lowercase d. The string is
     * disablePrintOnReceiptPopup.
     */
    const val KeydisablePrintOnReceiptPopup = "disablePrintOnReceiptPopup"
    const val Priv_DisableResendTicket = "disableResendTicket"
    const val Priv_HideCashDrawerIcon = "hideCashDrawerIconOnScreen"
    const val Priv_DiscountManageAccess = "discountManageAccess"
    const val keyEnableMediaCount = "enableMediaCount"
    const val Priv_AllowHouseAccountBalanceEdit = "allowHouseAccountBalanceEdit"
    const val Priv_AllowDeliveryOutOfDeliveryRange = "allowDeliveryOutOfDeliveryRange"
    const val KeyShowBatchDetailReport = "showBatchDetailReport"
    const val Priv_EnableSafeDepositAccess = "enableSafeDepositAccess"
    const val Priv_HideHardwareOnLeftMenu = "hideHardwareOnLeftMenu"
    /**
     * The name says Hide, but the string is showOrdersOnLeftMenu. Go by the string when finding or
     * setting this entry.
     */
    const val Priv_HideOrdersOnLeftMenu = "showOrdersOnLeftMenu"
    const val keyAllowManualWeight = "allowManualWeight"
    const val Priv_EnableClosedOrderList = "enableClosedOrderList"
    const val Priv_EnableAdvancedSearchOrderList = "enableAdvancedSearchOrder"
    /**
     * The string is enableAllTableAccess.
     */
    const val Priv_AccessAllTable = "enableAllTableAccess"
    /**
     * The string is cashDrawerEnable, with enable placed last.
     */
    const val Priv_DrawerEnable = "cashDrawerEnable"
    const val Priv_EnableTableEditing = "enableTableEditing"
    const val Priv_AccessSyncLog = "accessSyncLog"
    const val Priv_EnableDeclareTipOnClockOut = "enableDeclareTipOnClockOut"
    const val keyOpenItemPrefix = "setOpenItemPrefix"
    const val keyPrefillItemNameForOpenItem = "prefillItemNameForOpenItem"
    const val keyDisableLiveQueryOnTable = "disableLiveQueryOnTable"
    /**
     * The string is allowMarkItem86.
     */
    const val Priv_MarkItem86 = "allowMarkItem86"
    const val keyHidePoweredBy = "hidePoweredBy"
    const val keyPoweredByText = "poweredByText"
    const val KeyRedirectionAfterSendProcess = "redirectionAfterSendProcess"
    const val keyRedirectionAfterPrintProcess = "redirectionAfterPrintProcess"
    const val KeyBatchCloseTime = "batchCloseTime"
    const val KeyShowDisclaimerPopup = "showDisclaimerPopup"
    /**
     * Declared without a prefix. Its name and string are identical.
     */
    const val disableLoyaltyRedemptionWithDiscount = "disableLoyaltyRedemptionWithDiscount"
    const val KeyHideZeroTaxLineOnReceipt = "hideZeroTaxLineOnReceipt"
    const val Priv_EnableCashManagementSection = "enableCashManagementSection"
    const val Priv_ShowCloseOrdersEmployeeWise = "showCloseOrdersEmployeeWise"
    const val Priv_ShowOpenOrdersEmployeeWise = "showOpenOrdersEmployeeWise"
    const val Priv_ShowTipsEmployeeWise = "showTipsEmployeeWise"
    /**
     * The string uses the singular Tax: showMultipleTaxOnReceipt.
     */
    const val KeyShowMultipleTaxesOnReceipt = "showMultipleTaxOnReceipt"


    /**
     * Another unprefixed constant whose name equals its string.
     */
    const val showCashDiscountLineOnCardReceipt = "showCashDiscountLineOnCardReceipt"
    const val KeyMealPeriodBasedMenu = "enableMealPeriodBasedMenu"
    const val keyPrinterRerouteOptions = "printerRerouteOptions"
    const val keyEnableCartAddItemAnimation = "enableCartAddItemAnimation"
    /**
     * The string spells Summarised and Itemised with an s, while the identifier uses Itemized with
     * a z. Only the string's spelling is compared.
     */
    const val keyEnableSummarisedNonItemizedReceipt = "enableSummarisedNonItemisedReceipt"
    /**
     * The string is redirectToServiceAreaOnHoldAndNew, which drops the identifier's Click.
     */
    const val keyRedirectToServiceAreaOnClickHoldAndNew = "redirectToServiceAreaOnHoldAndNew"
    const val keyDisableCustomerSection = "disableCustomerSection"
    const val KeyDisableEmailOptionForReceipt = "disableEmailOptionForReceipt"
    const val KeyShowTransactionDetailinBatch = "showTransactionDetailInBatch"
    const val keyEnableTaxExempt = "enableTaxExempt"
    /**
     * The string is emailRequiredForCustomerSignupOnCDS. It differs from the next key's string
     * only in the ending, CDS versus POS, so the two are separate entries.
     */
    const val keyMakeEmailRequiredForCustomerSignupOnCDS =
        "emailRequiredForCustomerSignupOnCDS"
    const val keyMakeEmailRequiredForCustomerSignupOnPOS =
        "emailRequiredForCustomerSignupOnPOS"
    const val keyMakePhoneNumberOptionalOnAddCustomer = "makePhoneNumberOptionalOnAddCustomer"
    const val keyMakePhoneNumberOptionalOnServiceArea = "makePhoneNumberOptionalOnServiceArea"
    const val keyHideOutOfStockOnItemDetail = "hideOutOfStockOnItemDetail"
    const val Priv_EnableDeleteSavedCard = "enableDeleteSavedCard"
    const val keyEnablePaymentLinkOnPay = "enablePaymentLinkOnPay"
    /**
     * The string is showItemSearchOnOrderTop rather than an enable form.
     */
    const val keyEnableSearchOnOrderTop = "showItemSearchOnOrderTop"
    const val keyHideModifiersOnReceipt = "hideModifiersOnReceipt"
    const val keyShowAssignDeliverySection = "showAssignDeliverySection"
    const val keyDisplayRerouteInKitchenTicket = "displayRerouteInKitchenTicket"
    const val keyDisplayDonation = "displayDonation"
    const val keyForceDeliveryDriverBeforePayment = "forceDeliveryDriverBeforePayment"
    const val keyEnableCourseWiseTicket = "enableCourseWiseTicket"
    const val keyEnableConnectPay = "enableConnectPay"
    const val keyEnableCustomerDeposit = "enableCustomerDeposit"
    const val keyEnablePaymentScreenLock = "enablePaymentScreenLock"
    const val keyDisableAutoBatchPrintReport = "disableAutoBatchPrintReport"
    const val keyGroupItemOnTicket = "groupItemOnTicket"
    const val keyHideSendFromSelectOption = "hideSendFromSelect"
    /**
     * The identifier starts keyhide with a lowercase h. The string is hideCompBtn.
     */
    const val keyhideCompBtn = "hideCompBtn"
    const val keyHideAddressOnReceipt = "hideAddressOnReceipt"
    const val keyOpenDrawerOnTipAdd = "openDrawerOnTipAdd"
    /**
     * The string writes Predefined with a lowercase d, while the identifier has PreDefined.
     * Case-sensitive matching makes the string's form the only one that works.
     */
    const val keyHidePreDefinedTipOptions = "hidePredefinedTipOptions"
    const val keyEnableTipSignature = "enableTipSignature"
    const val keyEnableAPIOTipSignature = "enableAPIOTipSignature"
    const val keyEnableCDSTipSignature = "enableCDSTipSignature"
    const val keyHideTipByTerminalReport = "hideTipByTerminalReport"
    const val keyByPassMetisGiftPin = "bypassMetisGiftCardPin"
    const val KeyNumberOfLineGapInItemOnReceipt = "numberOfLineGapBetweenItemOnReceipt"
    /**
     * The identifier says POS, but the string is enablePOBasedQtyOnOrder, with PO only.
     */
    const val keyEnablePOSBasedQtyOnOrder = "enablePOBasedQtyOnOrder"
    const val KeyT88VKitchenTopLineNumberSpace = "numberOfLineSpaceOnT88vKitchenTop"
    const val keyDefaultCashDrawerTillAmount = "defaultCashDrawerTillAmount"
    /**
     * Allignment is spelled the same way in both the identifier and the string.
     */
    const val KeyPopupListTextAllignment = "popupListTextAllignment"
    const val keyAutoPrintClockOutSummary = "autoPrintClockOutSummary"
    const val keyCompReasonRequired = "compReasonRequired"
    const val keyEnableSplitCheck = "enableSplitCheck"
    const val KeyEnableTerminalBasedMenu = "enableTerminalBasedMenu"
    const val keyEnablePositionOnProductScreen = "enablePositionOnProductScreen"
    const val keyEnableCourseOnProductScreen = "enableCourseOnProductScreen"
    const val keyCloseOrderOnZeroBalance = "closeOrderOnZeroBalance"
    const val keyEnableItemsFromCache = "enableItemsFromCache"
    const val keyReportStartTime = "reportStartTime"
    const val keyHideEODByTerminalReport = "hideEODByTerminalReport"
    const val KeyCourseAllignmentOnTicket = "courseAllignmentOnTicket"
    const val keyDisableListViewForCatalog = "disableListViewForCatalog"
    const val KeyLoginPinLength = "loginPinLength"
    /**
     * Holds the same string as KeyEnableEditOrderAfterPartialPayment further down. The two names
     * address one entry.
     */
    const val keyEnableEditOrderAfterPartialPayment = "enableEditOrderAfterPartialPayment"
    /**
     * The identifier has Startingcash with a lowercase c, while the string is
     * enableEnterStartingCash.
     */
    const val Priv_EnableEnterStartingcash = "enableEnterStartingCash"
    const val keyTicketModifierNoteFontSize = "ticketModifierNoteFontSize"
    const val keyTicketHeaderFontSize = "ticketHeaderFontSize"
    const val keyApplyTipFromOrder = "applyTipFromOrderToClose"
    const val keyEnableAutoReroute = "enableAutoReroute"
    const val KeyCartCourseSortingOrder = "cartCourseSortingOrder"
    /**
     * The value wraps onto the next line but is one literal,
     * allowNonClockinEmployeeForTransferSale.
     */
    const val keyAllowNonClockinEmployeeForTransfersale =
        "allowNonClockinEmployeeForTransferSale"
    const val keyShowLocationInfoAtTicketTop = "showLocationInfoOnTicketTop"
    const val keyShowLocationLogoOnReceipt = "showLocationLogoOnReceipt"
    const val keyShowLocationWebsiteOnReceipt = "showLocationWebsiteOnReceipt"
    const val keyShowLocationPhoneOnReceipt = "showLocationPhoneOnReceipt"
    const val keyReplaceOrderNumberWithTabOnReceipt = "replaceOrderNumberWithTabOnReceipt"
    /**
     * The string names the table number and the order number in the opposite order to the
     * identifier. Go by the string.
     */
    const val keyReplaceONumWithTableNumOnReceipt = "replaceTableNumWithOrderNumOnReceipt"
    const val keyPrintDoubleCopyForPayOut = "printDoubleCopyForPayout"
    const val keyEnableSplitPrintColorTable = "enableSplitPrintColorTable"
    const val keyEnableZebraScanner = "enableZebraScanner"
    const val keyEnableHoneywellScanner = "enableHoneywellScanner"
    const val KeyModifierPositionOnTicket = "modifierPositionOnTicket"
    /**
     * The identifier says CaseTracking, while the string is enableCaseBreaking.
     */
    const val keyEnableCaseTracking = "enableCaseBreaking"
    const val Priv_EnableHouseAccountAccess = "enableHouseAccountAccess"
    const val keyEnableOnlineOrderNotify = "enableOnlineOrderNotify"
    const val keyEnableTerminalBasedServiceArea = "enableTerminalBasedServiceArea"
    /**
     * The string is transactionResultLog, without the identifier's enable.
     */
    const val keyEnableTransactionResultLog = "transactionResultLog"
    const val keyEnableAlertNotification = "enableAlertNotification"
    /**
     * The string enableCashPaymentOnQST shares none of the identifier's Confirm wording.
     */
    const val KeyConfirmCashTransaction = "enableCashPaymentOnQST"
    const val keyEnableOrderNotificationPrompt = "enableOrderNotificationPrompt"
    /**
     * Holds the same string, hideModifierPriceOnRecipt, as keyHideModifierPriceOnReceipt further
     * down. Both names address one entry.
     */
    const val KeyHideModifierPriceOnRecipt = "hideModifierPriceOnRecipt"


    /**
     * The string starts with an uppercase S: ShowSendStayFire. A lowercase form would be a
     * different key.
     */
    const val KeyShowSendStayFireButton = "ShowSendStayFire"
    const val KeyEnableSurchargeDisclaimer = "enableSurchargeDisclaimer"
    const val KeyModifierColumnCount = "modifierColumnCount"
    const val KeyExcludeLoyaltyFromGiftCardRedeem = "excludeLoyaltyFromGiftCardRedeem"
    const val keyEnableManualCreditCard = "enableManualCreditCard"
    const val KeyHideUPCLabelCashPrice = "hideUPCLabelCashPrice"
    /**
     * The string is numberOfIgnoredLeadingDigitsInUPCSearch, which is longer than the identifier.
     */
    const val keyIgnoredLeadingDigitsInUPCSearch = "numberOfIgnoredLeadingDigitsInUPCSearch"
    const val KeyShowVoidItemsOnReceipts = "showVoidItemsOnReceipts"
    const val KeyPrintSingleReceipt = "printSingleReceipt"
    const val keyEnableSurchargeOnProcessor = "enableSurchargeOnProcessor"
    const val keyReversePartialApprovalPayment = "reversePartialApprovalPayment"
    const val keyShowQuantityBar = "showQuantityBar"
    const val keyBypassMediaCountOnStartDrawer = "bypassMediaCountOnStartDrawer"
    const val keyDisableCallerIDSound = "disableCallerIDSound"
    const val keyShowHappyHoursOnReceipt = "showHappyHoursOnReceipt"
    const val keyHideCategoryFromCenter = "hideCategoryListFromCenter"
    const val keyEnableInventoryBreakdown = "enableInventoryBreakdown"
    const val KeyOrderSummaryDaysLimit = "orderSummaryDaysLimit"
    const val keyEnableDeviceLoging = "enableDeviceLoging"
    const val keyEnableEpsonLoging = "enableEpsonLogging"
    const val keyRemoveInitialZeroForUPCSearch = "removeInitialZeroForUPCSearch"
    const val keyShowKitchenSentTimeOnCart = "showKitchenSentTimeOnCart"
    const val keyEnableDigitalGiftCard = "enableDigitalGiftCard"
    const val keyEnableCreditSurcharge = "enableCreditSurcharge"
    const val keyEnableAMPBarCodeScanner = "enableAMPBarCodeScanner"
    const val keyEnableCashDiscount = "enableCashDiscount"
    const val keyWeightItemUPCCharacterCount = "weightItemUPCCharacterCount"
    const val keyWeightBasedUPCPriceLength = "weightBasedUPCPriceLength"
    const val keyIgnoreDigitsAfterWeightedUPC = "ignoreDigitsAfterWeightedUPC"
    const val KeyEnableCustInfoWithCallerID = "enableCustInfoWithCallerID"
    const val keyOverrideCallerIDCustomerName = "overrideCallerIDCustomerName"
    const val keyDisableLocationUpdateLog = "disableLocationUpdateLog"
    const val KeyHideSurchargeLineOnInitialReceipt = "hideSurchargeLineOnInitialReceipt"
    const val KeySignatureMinimumAmount = "signatureMinimumAmount"
    const val keyExcludeStartingCashInExpectedCash = "excludeStartingCashInExpectedCash"
    const val keyOpenCashDrawerReasonRequired = "openCashDrawerReasonRequired"
    const val keyClearSaleReasonRequired = "clearSaleReasonRequired"
    const val keyMerchantCopyForCashPayment = "merchantCopyForCashPayment"
    const val keyMerchantCopyForNonCashPayment = "merchantCopyForNonCashPayment"
    const val keyCustomerCopyForCashPayment = "customerCopyForCashPayment"
    const val keyCustomerCopyForNonCashPayment = "customerCopyForNonCashPayment"
    const val keyEnableItemColorBlackWhenAddToCart = "enableItemColorBlackWhenAddToCart"
    const val keyShowCallerIDOnStatausBar = "showCallerIDOnStatausBar"
    const val keyShowKitchenAdditionsOnTop = "showKitchenAdditionsOnTop"
    const val KeyHideModifierQuantityOnCart = "hideModifierQuantityOnCart"
    const val keyEnableItemDescriptionOnLabelPrint = "enableItemDescriptionOnLabelPrint"
    const val keyEnableDollarRoundingForDonation = "enableDollarRoundingForDonation"
    const val keyEnableSocketScanner = "enableSocketScanner"
    /**
     * The string is the same as the identifier with its first letter lowercased.
     */
    const val KeyDisableBatchCloseTerminalWise = "disableBatchCloseTerminalWise"
    /**
     * Duplicates the string of KeyHideModifierPriceOnRecipt above. The identifier spells Receipt,
     * but the shared string spells Recipt.
     */
    const val keyHideModifierPriceOnReceipt = "hideModifierPriceOnRecipt"
    const val keyEnableAgeVerification = "enableAgeVerification"
    const val keyHideLabelTicketHeaderFooter = "hideLabelTicketHeaderFooter"
    const val keyDisableCashDiscountOnTip = "disableCashDiscountOnTip"
    const val keyHideCashCardPriceOnPOSandCDS = "hideCashCardPriceOnPOSandCDS"
    const val keySurchargeLabel = "surchargeLabel"
    const val keyDisableOnlyPickupDeliveryTime = "disableOnlyPickupDeliveryTime"
    /**
     * Holds the same string as keyHideLocationAddressFromMerchantCopy further down, so the two
     * names address one entry.
     */
    const val keyHideLocationDetailForMerchant = "hideLocationDetailForMerchant"
    /**
     * Holds the same string as keyHideLocationAddressFromCustomerCopy further down. Both names
     * reach one entry.
     */
    const val keyHideLocationDetailForCustomer = "hideLocationDetailForCustomer"
    const val keyServiceAreaOrderSorting = "serviceAreaOrderSorting"
    /**
     * The declaration wraps over two lines. The string spells Intial, and matching uses that
     * spelling.
     */
    const val keyHideCashCardTotalFromIntialReceiptInDualPricing =
        "hideCashCardTotalFromIntialReceiptInDualPricing"
    const val keyEnableQRPaymentOnReceipt = "enableQRPaymentOnReceipt"
    const val keyProfitReportBasedOn = "profitReportBasedOn"
    /**
     * The string uses the singular disableTipOnSignaturePad, while the identifier says Tips.
     */
    const val keyDisableTipsOnSignaturePad = "disableTipOnSignaturePad"
    const val KeyPromptCustomerSignupOnCDS = "promptCustomerSignupOnCDS"
    /**
     * The identifier has no verb, but the string is disableForceCloseTable. Go by the string.
     */
    const val Priv_ForceCloseTable = "disableForceCloseTable"
    const val Priv_EnablePortalInPOS = "enablePortalInPOS"
    /**
     * Declared without a prefix. Its name and string match exactly, including the lowercase
     * balance.
     */
    const val displayEBTbalanceOnCheckout = "displayEBTbalanceOnCheckout"
    const val keyDisableAutomaticDrawerStart = "disableAutomaticDrawerStart"
    const val keyEnableUSBPrinter = "enableUSBPrinter"
    const val keyDisplayTaxInclusiveLine = "displayTaxInclusiveLine"
    const val keyIdleScreenTimeout = "idleScreenTimeout"
    /**
     * Second holder of disableCashPayment, alongside Priv_DisableCashPayment above.
     */
    const val keyDisableCashPayment = "disableCashPayment"
    /**
     * Holds the same string, enableCustomerTier, as KeyCustomerTierEnabled further down.
     */
    const val keyEnableCustomerTier = "enableCustomerTier"
    const val KeyEnableCustomerPromptHoldNew = "enableCustomerPromptHoldNew"
    const val KeyEnableHomeInLeftMenu = "enableHomeInLeftMenu"
    /**
     * The string is spelled showEmployeeSummeryOnClockout, with Summery and a lowercase o in
     * Clockout.
     */
    const val keyShowEmployeeSummaryOnClockOut = "showEmployeeSummeryOnClockout"
    const val KeyShowManualRewardPointsToRedeem = "showManualRewardPointsToRedeem"
    const val keyShowGuestCountPopupForTable = "showGuestCountPopupForTable"
    const val KeyhideDebitPromptOnCDS = "hideDebitPromptOnCDS"
    /**
     * The string capitalises IP as publicIPAddressURL, while the identifier writes Ip.
     */
    const val KeyPublicIpAddressURL = "publicIPAddressURL"
    const val KeyIncludeParentModifierPrice = "includeParentModifierPrice"
    const val keyDisableUDPSocketOnTable = "disableUDPSocketOnTable"

    const val keyDisablePrintBatchError = "disablePrintOnBatchError"
    /**
     * The string is getCategoriesCellHeight, which reads like a getter name but is an ordinary
     * string value.
     */
    const val keyGetCategoriesCellHeight = "getCategoriesCellHeight"
    const val keyEnableNickelRounding = "enableNickelRounding"
    const val keyShowGuestCount = "showGuestCount"
    /**
     * disableCustomerCheckWise and enableCustomerCheckWise, held by keyEnableCustomerCheckWise
     * further down, are two separate strings.
     */
    const val keyDisableCustomerCheckWise = "disableCustomerCheckWise"
    const val Priv_ShowHomeOnLeftMenu = "showHomeOnLeftMenu"
    const val KeyShowNotesOnReceipt = "showNotesOnReceipt"
    const val KeyShowCardPriceonLabelPrint = "showCardPriceonLabelPrint"
    /**
     * The string is enableQuickReprintLastReceipt, with a lowercase p in Reprint.
     */
    const val keyQuickRePrintLastReceipt = "enableQuickReprintLastReceipt"
    const val keyQuickChargeOneStepPayment = "quickChargeOneStepPayment"
    /**
     * The string ends WhilePaymentOnPOS. Its CDS counterpart, held by
     * KeyPromptRedeemPointsWhilePaymentOnCDS, differs only in that ending.
     */
    const val KeyPromptRedeemPointsWhilePayingOnPOS = "promptRedeemPointsWhilePaymentOnPOS"
    const val KeyConfirmBeforeMultipleCopies = "confirmBeforeMultipleCopies"
    const val keyShowNickelRoundingLineItem = "showNickelRoundingLineItem"
    const val keyItemizedPaymentReceiptCustomer = "itemizedPaymentReceiptCustomer"
    const val keyItemizedPaymentReceiptMerchant = "itemizedPaymentReceiptMerchant"
    const val keyReceiptPromoTextSize = "receiptPromoTextSize"
    const val keyEnableTableReservations = "enableTableReservations"

    const val keyEnableButterflyLabelFormat = "enableButterflyLabelFormat"
    const val keyEnableEloPaypointPlus = "eloPayPointPlus"
    const val keyEnableInventoryTracking = "enableInventoryTracking"

    /**
     * Second holder of enableCustomerTier, alongside keyEnableCustomerTier above.
     */
    const val KeyCustomerTierEnabled = "enableCustomerTier"
    const val KeyDisableCashCreditOnCDS = "disableCashCreditOnCDS"
    /**
     * The string is disableInternalCDS and carries none of the identifier's wording.
     */
    const val KeyDisableDualScreen = "disableInternalCDS"
    /**
     * Holds the same string, disableCartItemGrouping, as keyDisableCartItemGrouping further down.
     */
    const val KeyDisableItemGrouponOnCart = "disableCartItemGrouping"
    const val KeyDisableNonCashAdjustmentOnTip = "disableNonCashAdjustmentOnTip"
    const val KeyEnableConfirmForOnlineOrder = "enableConfirmForOnlineOrder"
    const val KeyEnableContinuousOnlineOrderSound = "enableContinuousOnlineOrderSound"
    const val KeyEnableDirectCashDrawer = "enableDirectCashDrawer"
    const val KeyEnableDrawerOnCC = "enableDrawerOnCC"
    /**
     * Second holder of enableEditOrderAfterPartialPayment, alongside
     * keyEnableEditOrderAfterPartialPayment above.
     */
    const val KeyEnableEditOrderAfterPartialPayment = "enableEditOrderAfterPartialPayment"
    const val KeyEnableItemManufacture = "enableItemManufacture"
    const val KeyEnableModifierImage = "enableModifierImage"
    /**
     * Second holder of enableModifierOnProductListScreen, alongside
     * keyEnableModifierOnProductListScreen near the top.
     */
    const val KeyEnableModifierOnProductListScreen = "enableModifierOnProductListScreen"
    const val KeyEnableMqttSocket = "enableMqttSocket"
    const val KeyEnableNegativeOpenItem = "enableNegativeOpenItem"
    const val KeyEnableWebPOSInventory = "enableWebPOSInventory"
    const val KeyIndicateTaxableItemOnReceipt = "indicateTaxableItemOnReceipt"
    const val KeyModifierCheckmarkColor = "modifierCheckmarkColor"
    const val KeyPromptRedeemPointsWhilePaymentOnCDS = "promptRedeemPointsWhilePaymentOnCDS"
    const val KeyRedirectionAfterFullPayment = "redirectionAfterFullPayment"
    /**
     * The string is just resetSearchString.
     */
    const val KeyResetSearchStringSearchBar = "resetSearchString"
    const val KeyShowCashCreditPrice = "showCashCreditPrice"
    const val KeyShowCashDrawerIcon = "showCashDrawerIcon"
    const val KeyShowCategoryImage = "showCategoryImage"
    const val KeyShowCategoryOnTicket = "showCategoryOnTicket"
    const val KeyShowCreditCardFee = "showCreditCardFee"
    const val KeyShowOpenOrdersinPreviousOrders = "showOpenOrdersinPreviousOrders"
    const val KeyShowOptionalModifier = "showOptionalModifier"
    /**
     * Second holder of enableCallerIDIntegration, alongside keyShowOrderScreenCallerID above.
     */
    const val KeyShowOrderScreenCallerID = "enableCallerIDIntegration"
    const val KeyShowSchedulingFunctionality = "showSchedulingFunctionality"
    const val Priv_CanDoVoid = "canDoVoid"
    const val Priv_DisableAddingOpenItemInCart = "disableAddingOpenItemInCart"
    const val Priv_DisableAddingOpenModifierInCart = "disableAddingOpenModifierInCart"
    /**
     * The string is allowChangeItemCount.
     */
    const val Priv_EnableChangeItemCount = "allowChangeItemCount"
    const val Priv_EnableHardwareSection = "enableHardwareSection"
    const val Priv_EnableItemNameChange = "enableItemNameChange"
    const val Priv_EnableItemPriceChange = "enableItemPriceChange"
    const val Priv_EnableOpenOrderList = "enableOpenOrderList"
    const val Priv_HideCustomerOnLeftMenu = "hideCustomerOnLeftMenu"
    const val Priv_ResetOrderNumber = "resetOrderNumber"
    const val keyDisableAddItemWindowAfterScan = "disableAddItemWindowAfterScan"
    /**
     * disableCDSTipSignature is a different string from enableCDSTipSignature, held by
     * keyEnableCDSTipSignature.
     */
    const val keyDisableCDSTipSignature = "disableCDSTipSignature"
    const val keyDisableCartDeleteAfterPrint = "disableCartDeleteAfterPrint"
    /**
     * Second holder of disableCartItemGrouping, alongside KeyDisableItemGrouponOnCart above.
     */
    const val keyDisableCartItemGrouping = "disableCartItemGrouping"
    /**
     * The string uses the spelling disableCatalogue, while the identifier says Catalog.
     */
    const val keyDisableCatalog = "disableCatalogue"
    const val keyDisableClockoutWithOpenOrder = "disableClockoutWithOpenOrder"
    const val keyDisableFreeMemory = "disableFreeMemory"
    const val keyDisableHouseAccountLimit = "disableHouseAccountLimit"
    /**
     * The string ends BarcodePrinting, while the identifier ends BarcodePrint.
     */
    const val keyDisableItemLabelBarcodePrint = "disableItemLabelBarcodePrinting"
    const val keyDisableItemOnZeroStock = "disableItemOnZeroStock"
    const val keyDisableOTPOnGCRedemption = "disableOTPOnGCRedemption"
    const val keyDisableRedirectionUntilTipApplied = "disableRedirectionUntilTipApplied"
    const val keyDisableSurchargeOnSignatureWindow = "disableSurchargeOnSignatureWindow"
    const val keyDiscountReasonRequired = "discountReasonRequired"
    /**
     * The string is spelled displayAuthCodeForIncementalAuth, and only that spelling matches.
     */
    const val keyDisplayAuthCodeForIncrementalAuth = "displayAuthCodeForIncementalAuth"
    const val keyDisplayItemPriceInTicket = "displayItemPriceInTicket"
    /**
     * The identifier spells Eligiable, while the string is enableEBTEligibleItem.
     */
    const val keyEBTEligiableItem = "enableEBTEligibleItem"
    /**
     * The string is print3CopiesInitialReceipt. The next key, print3Copies, is a separate string
     * even though one is a prefix of the other.
     */
    const val keyEnable3InitialReceiptCopies = "print3CopiesInitialReceipt"
    const val keyEnable3ReceiptCopies = "print3Copies"
    /**
     * The string is callInName, which has no enable in it.
     */
    const val keyEnableCallIn = "callInName"
    const val keyEnableCashTipApply = "enableCashTipApply"
    const val keyEnableConsumerChoice = "enableConsumerChoice"
    const val keyEnableCustomerCheckWise = "enableCustomerCheckWise"
    const val keyEnableCustomerHouseAccount = "enableCustomerHouseAccount"
    const val keyEnableCustomerMemberShipNum = "enableCustomerMembershipNum"
    const val keyEnableCustomerWiseTaxExempt = "enableCustomerWiseTaxExempt"
    const val keyEnableDeleteCartAfterSend = "enableDeleteCartAfterSend"
    const val keyEnableDeliveryZone = "enableDeliveryZone"
    const val keyEnableEmpBasedCashManagement = "enableEmployeeBasedCashManagement"
    /**
     * The string is employeeBasedDiscount, without the identifier's enable.
     */
    const val keyEnableEmployeeBasedDiscount = "employeeBasedDiscount"
    const val keyEnableFulfillment = "enableFulfillment"
    const val keyEnableInvoice = "enableInvoice"
    /**
     * The string is enableCloseOrderByInvoice, which reorders the identifier's words.
     */
    const val keyEnableInvoiceCloseOrder = "enableCloseOrderByInvoice"
    const val keyEnableItemSerialNumber = "enableItemSerialNumber"
    const val keyEnableOrderNumberQROnTicket = "enableOrderNumberQROnTicket"
    const val keyEnablePaxScanner = "enablePaxScanner"
    const val keyEnablePrintLabel = "enablePrintLabel"
    const val keyEnableQuarterRoundUp = "enableQuarterRoundUp"
    /**
     * Second holder of enableQuickPayOnOrder, alongside the unprefixed enableQuickPayOnOrder
     * above.
     */
    const val keyEnableQuickPayOnOrder = "enableQuickPayOnOrder"
    /**
     * The string is enableRecipe, without the identifier's Builder.
     */
    const val keyEnableRecipeBuilder = "enableRecipe"
    const val keyEnableRemoveSurchargeFeature = "enableRemoveSurchargeFeature"
    const val keyEnableScaleMeasurementAutomatically = "enableScaleMeasurementAutomatically"
    const val keyEnableServiceAreaBasedItemPrice = "enableServiceAreaBasedItemPrice"
    /**
     * The string is enableServiceAreaBasedTicket. The identifier's doubled Kitchen does not appear
     * in it.
     */
    const val keyEnableServiceAreaBasedKitchenKitchen = "enableServiceAreaBasedTicket"
    const val keyEnableServiceAreaHeadingOnReceipt = "enableServiceAreaHeadingOnReceipt"
    const val keyEnableSignatureOnCDS = "enableSignatureOnCDS"
    const val keyEnableStartTabForTable = "enableStartTabForTable"
    const val keyEnableTerminalBasedScaleOnPrinter = "enableTerminalScaleOnPrinter"
    const val keyEnableTipDeduction = "enableTipDeduction"
    const val keyEnableUnitPerCase = "enableUnitPerCase"
    const val keyHideCustomerAddressForCustomer = "hideCustomerAddressForCustomer"
    const val keyHideCustomerAddressForMerchant = "hideCustomerAddressForMerchant"
    const val keyHideDeliveryDateTimeFromPaymentReceipt = "hideDeliveryDateTimeFromPaymentReceipt"
    const val keyHideItemCompOnReceipt = "hideItemCompOnReceipt"
    /**
     * Second holder of hideLocationDetailForCustomer, alongside keyHideLocationDetailForCustomer
     * above.
     */
    const val keyHideLocationAddressFromCustomerCopy = "hideLocationDetailForCustomer"
    /**
     * Second holder of hideLocationDetailForMerchant, alongside keyHideLocationDetailForMerchant
     * above.
     */
    const val keyHideLocationAddressFromMerchantCopy = "hideLocationDetailForMerchant"
    const val keyHideTaxInclusiveReceipt = "hideTaxInclusiveTextFromReceipt"
    /**
     * The string is spelled kitchenTicketSideSeparation, while the identifier has Seperation.
     */
    const val keyKitchenTicketSideSeperation = "kitchenTicketSideSeparation"
    const val keyMakeCatalogDefaultScreen = "makeCatalogDefaultScreen"
    const val keyMakeStateCityZipOptional = "makeStateCityZipOptional"
    const val keyOpenDrawerOnZeroBalanceOnly = "openDrawerOnZeroBalanceOnly"
    /**
     * Begins the keyOrderScreenValueOf group. Its strings follow their own pattern, a short word
     * or two ending in BtnOrder, such as holdNewBtnOrder here.
     */
    const val keyOrderScreenValueOfHoldAndNew = "holdNewBtnOrder"
    /**
     * Named HoldAndSend, but the string is holdTicketBtnOrder.
     */
    const val keyOrderScreenValueOfHoldAndSend = "holdTicketBtnOrder"
    const val keyOrderScreenValueOfNoSale = "noSaleBtnOrder"
    /**
     * paidUnPaidBtnOrder uses an uppercase P in UnPaid, while showPaidUnpaidButton, held by
     * keyShowPaidUnPaidButton, does not. The two strings are unrelated entries.
     */
    const val keyOrderScreenValueOfPaidUnPaid = "paidUnPaidBtnOrder"
    const val keyOrderScreenValueOfPay = "payBtnOrder"
    const val keyOrderScreenValueOfPrint = "printBtnOrder"
    const val keyOrderScreenValueOfReturn = "returnBtnOrder"
    const val keyOrderScreenValueOfSelect = "selectBtnOrder"
    const val keyOrderScreenValueOfSend = "sendBtnOrder"
    const val keyOrderScreenValueOfSendAndStay = "sendStayBtnOrder"
    const val keyOrderScreenValueOfTipApply = "tipApplyBtnOrder"
    const val keyOverrideItemTaxWithSA = "overrideItemTaxWithServiceAreaTax"
    /**
     * The string starts with an uppercase P, like PositionOfInvoiceOnPay and PositionOfResaleOnPay
     * in the run above.
     */
    const val keyPositionOfLabelPrintOnPay = "PositionOfLabelPrintOnPay"
    /**
     * The string is enablePostTaxGratuity.
     */
    const val keyPostTaxGratuity = "enablePostTaxGratuity"
    const val keyProductListColumnCount = "productListColumnCount"
    const val keySaveReceiptsInGallery = "saveReceiptsInGallery"
    const val keyShowCardTenderAmountPrompt = "showCardTenderAmountPrompt"
    const val keyShowCashPaymentConfirmation = "showCashPaymentConfirmation"
    const val keyShowCreditPaymentOption = "showCreditPaymentOption"
    const val keyShowEBTPaymentOption = "showEBTPaymentOption"
    const val keyShowGiftCardBalanceInSideMenu = "showGiftCardBalanceInSideMenu"
    const val keyShowGuestCountOnTicket = "showGuestCountOnTicket"
    const val keyShowHouseAccountBalanceOnReceipt = "showHouseAccountBalanceOnReceipt"
    const val keyShowInventoryInSideMenu = "showInventoryInSideMenu"
    const val keyShowOtherOptionOnCashCardPrompt = "showOtherOptionOnCashCardPrompt"
    const val keyShowParentModifierNameOnCart = "showParentModifierNameOnCart"
    const val keyShowResendTextOnTicket = "showResendTextOnTicket"
    const val keyShowSuggestedTipOnReceipt = "showSuggestedTipOnReceipt"
    /**
     * Named Popup, but the string is showUserDefinedPaymentMethod.
     */
    const val keyShowUserDefinedPaymentPopup = "showUserDefinedPaymentMethod"
    /**
     * Named with show, but the string is printZeroPriceModifierOnReceipt.
     */
    const val keyShowZeroPriceModifierOnReceipt = "printZeroPriceModifierOnReceipt"
    /**
     * The identifier starts keyitem with a lowercase i. Its string itemUPCLabelFontSize is
     * distinct from itemUPCLabelPriceFontSize, held by keyItemUPCLabelPriceFontSize.
     */
    const val keyitemUPCLabelFontSize = "itemUPCLabelFontSize"


}
