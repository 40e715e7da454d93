/*
 * Gathers the strings the app uses as document type values and as field keys in one singleton, so
 * callers compare and build documents against shared constants instead of retyping literals. Most
 * entries are plain read-only properties; a few are const values, two of which are Ints rather
 * than Strings. Several distinct names hold the same string, so a check against either name
 * matches the same documents. Nothing here holds mutable state or needs a call order; the object
 * is set up on first access.
 */
package com.torsabex.quanticpos.model

object CBModelObjects {
    /**
     * Being const, these three are inlined into each caller at compile time and appear to Java as
     * static fields, so a changed value reaches other modules only after they are rebuilt.
     */
    const val CB_DocType_ConnectorIntegration = "connectorIntegration"
    const val CB_DocType_PurchaseOrder = "purchaseOrder"
    const val CB_DocType_PurchaseOrderReceived = "purchaseOrderReceived"

    /**
     * From here on most entries are plain vals: Java reaches them through CBModelObjects.INSTANCE
     * and a generated getter such as getCB_DocType_Location(), and they can't be used as
     * annotation arguments.
     */
    val CB_DocType_Location: String = "location"
    val CB_DocType_UserAuth:String = "userAuth"
    val CB_DocType_Metis0Auth: String = "metisOAuth"
    val CB_DocType_LoginAttempt : String = "loginAttempt"
    val CB_DocType_UserAuthAudit : String = "userAuthAudit"
    val CB_DocType_Employee: String = "employee"
    val CB_DocType_EmployeeDetail: String = "employeeDetail"
    val CB_DocType_Contact: String = "contact"
    val CB_DoctType_Address: String = "address"
    val CB_DocType_Account: String = "account"
    val CB_DocType_JobRole: String = "jobRole"
    val CB_DocType_Privilege: String = "privilege"
    /**
     * The stored value is "timeManagement", not a spelling of the name, so queries and comparisons
     * must use this constant; the same holds for Tax ("taxClass") and Macro ("macros").
     */
    val CB_DocType_TimeEntry: String = "timeManagement"
    val CB_DocType_Item: String = "item"
    val CB_DocType_ItemDetail: String = "itemDetail"
    val CB_DocType_Customer: String = "customer"
    val CB_DocType_Cart: String = "cart"
    val CB_DocType_Order: String = "order"
    val CB_DocType_Check: String = "check"
    val CB_DocType_Discount: String = "discount"
    val CB_DocType_Modifier: String = "modifier"
    val CB_DocType_GroupModifier: String = "groupModifier"
    val CB_DocType_Peripherals: String = "peripheral"
    val CB_DocType_Peripherals_Group: String = "peripheralGroup"
    val CB_DocType_Tax: String = "taxClass"
    val CB_DocType_Payment: String = "payment"
    val CB_DocType_Transaction: String = "transaction"
    /**
     * Holds the same string as CB_DocType_TransactionDetail further down, so both names select the
     * same documents.
     */
    val CB_DocType_Transaction_Detail: String = "transactionDetail"
    val CB_DocType_ItemNotes: String = "itemNotes"
    val CB_DocType_Terminals: String = "terminal"
    val CB_DocType_GenOrderNumber: String = "genOrderNumber"
    val CB_DocType_GenRefNumber: String = "genRefNumber"
    val CB_DocType_PaymentGateway: String = "paymentGateway"
    val CB_DocType_PaymentDevices: String = "paymentDevice"
    val CB_DocType_EmpRoleAssociation: String = "empRoleAssociation"
    val CB_DocType_ItemModAssociation: String = "itemModAssociation"
    val CB_DocType_PredefinedReason: String = "predefinedReason"
    val CB_DocType_CustomerNotes: String = "customerNote"
    val CB_DocType_ReportLayout: String = "reportLayout"
    val CB_DocType_TableLayout: String = "tableLayout"
    val CB_DocType_ServiceArea: String = "serviceArea"
    val CB_DocType_Vendor: String = "vendor"
    val CB_DocType_Stock: String = "stock"
    val CB_DocType_Unit: String = "unit"
    val CB_DocType_ItemReturn: String = "itemReturn"
    val CB_DocType_ReturnReason: String = "returnReason"
    /**
     * Same value, "module", as CB_DocType_ConfigModule below; the names differ only in the case of
     * DOC, so both compile as separate properties.
     */
    val CB_DOCType_ConfigModule: String = "module"
    val CB_DocType_ConfigurationGroup: String = "configurationGroup"
    val CB_DocType_UserDefinedPayment = "userDefinedPaymentMethod"
    val CB_DocType_Manufacture = "manufacture"
    val CB_DocType_Batch_Close = "batchClose"
    /**
     * Unlike its neighbours, the value is "docType" itself rather than one kind of document.
     */
    val CB_DocType   : String = "docType"
    val CB_DocType_ThirdPartyConfiguration = "thirdPartyConfiguration"

    /**
     * The strings from here on read as field names such as locationID, status or dateCreated, but
     * the object gives no separation between them and the doc type values.
     */
    val CB_LocationID : String = "locationID"
    val CB_TransactionList : String = "transactionList"
    val CB_ItemID = "itemID"
    val CB_CommChannel = "commChannel"
    val CB_TransactionID = "transactionID"
    val CB_DateCreated = "dateCreated"
    val CB_DateModified = "dateModified"
    val CB_ModID = "modID"
    val CB_OrderID = "orderID"
    val CB_Status = "status"
    val CB_IsSideItem = "isSideItem"
    val CB_PrinterList = "printerList"
    val CB_ParentItemID : String = "parentItemID"
    val CB_Merchant_Detail = "merchantDetail"
    val CB_ItemGroupList = "itemGroupList"
    val CB_Name = "name"
    val CB_CreatedBy = "createdBy"
    val CB_SyncLog = "syncLog"
    val CB_TempSync = "tempSync"
    val CB_Reason = "reason"
    val CB_ReasonID = "reasonID"
    val CB_ReturnInventory : String = "returnInventory"
    val CB_DocType_CountryList = "countryList"
    val CB_DocType_StockHistory = "stockHistory"
    val CB_DocType_CardDetail = "cardDetail"

    val CB_gateWay = "gateWay"
    val CB_NetworkCheck = "networkCheck"
    val CB_BatchClosed = "batchClosed"
    val CB_ServiceAreaName = "serviceAreaName"
    val CB_ServiceAreaType = "serviceAreaType"
    val CB_TableNum = "tableNum"
    val CB_EmpName = "empName"
    
    val CB_DocType_Reservation = "reservation"
    val CB_DocType_EventType = "eventType"

    val CB_DocType_TransactionDetail = "transactionDetail"
    val CB_DocType_ConfigModule : String = "module"

    val CB_DocType_RewardHistory : String = "rewardHistory"

    val CB_DocType_ChildItem : String = "childItem"
    val CB_DocType_CustomerDeposit : String = "customerDeposit"
    val CB_PaymentID : String = "paymentID"
    val CB_Cred_Info : String = "credInfo"
    val CB_DocType_Configuration : String = "configuration"
    val CB_DocType_Gift_Transaction_Detail : String = "giftTransactionDetail"
    val CB_DocType_CashManangement = "cashManagement"
    @JvmName("cbDocTypeCashManangementValue")
    fun getCB_DocType_CashManangement(): String = CB_DocType_CashManangement
    val CB_DocType_CDS : String = "cds"

    val CB_TerminalID = "terminalID"

    val CB_DocType_TransactionRequest = "transactionRequest"
    val CB_DocType_Event = "event"
    val CB_DocType_EventRule = "eventRule"

    //Extra Charge
    val CB_DocType_ExtraCharge = "extraCharge"
    val CB_DocType_SyncConfiguration = "syncConfiguration"
    val CB_DocType_Signature = "signature"
    val CB_DocType_ReportLayoutAssoc = "reportLayoutAssoc"
    val CB_DocType_RewardProgram = "rewardProgram"
    val CB_DocType_gcTransactionData = "gcTransactionData"
    val CB_DocType_EmpSchedule = "empSchedule"
    val CB_DocType_CouponVoucher = "couponVoucher"
    val CB_DocType_EmployeeMealLog = "employeeMealLog"
    val CB_DocType_CurrencyBreakdown = "currencyBreakdown"
    val CB_DocType_DeliveryInfo = "deliveryInfo"
    val CB_DocType_TransactionResult = "transactionResult"
    val CB_DocType_AuditLog = "auditLog"
    /**
     * Repeats the value of CB_DocType_EventType, and the next line repeats
     * CB_DocType_CustomerDeposit, so either name of each pair matches the same string.
     */
    val CB_DocType_Event_Type = "eventType"
    val CB_DocType_Customer_Deposit = "customerDeposit"
    /**
     * An Int const among Strings, so it can't be passed where a String doc type is expected, and
     * as a const its value is inlined into callers at compile time.
     */
    const val CB_DocType_Table_Logs = 6
    val CB_DocType_PriceList = "priceList"

    // Price List
    val CB_PriceListRule_PerAboveCOG = "perAboveCOG"
    /**
     * With the line above and the two below, these are the price list rule values; each is a
     * distinct string, so a rule is told apart only by exact match.
     */
    val CB_PriceListRule_PerAboveBaseCOG = "perAboveBaseCOG"
    val CB_PriceListRule_PerDiscountOnPrice = "perDiscountOnPrice"
    val CB_PriceListRule_PerDiscountOnMSRP = "perDiscountOnMSRP"

    val CB_DocType_Cart_Item_Assoc : String = "cartItemAssoc"
    val CB_DocType_Predefined_Gratuity = "predefinedGratuity"
    val CB_DocType_Predefined_Tips = "predefinedTips"
    val CB_DocType_Macro = "macros"
    val CB_DocType_Device_Info = "deviceInfo"
    val CB_DocType_Loc_Module_Association = "moduleAssociation"
    val CB_DocType_Loc_DocumentLock = "documentLock"
    val CB_DocType_CE = "customerEngagement"
    val CB_DocType_CE_CheckIn = "ceCheckIn"
    val CB_DocType_CE_Appointment = "ceAppointment"

    // Simple Appointment
    val CB_DocType_Appointment = "appointment"
    val CB_DocType_GCCardData = "gcCardData"
    val CB_DocType_MealPeriod: String = "mealPeriod"
    val CB_DocType_documentFields = "documentFields"

    // Offers
    val CB_DocType_OfferLayout = "offerLayout"
    val CB_DocType_OfferContent = "offerContent"

    // Shipping Tax
    val CB_DocType_ShipingTax = "shipingTax"
    val CB_DocType_SSOAuth = "ssoAuth"

    val CB_DocType_LocationDetail = "locationDetail"
    val CB_DocType_CustomField = "customField"


    // Customer Keys
    val CB_firstName = "firstName"
    val CB_lastName = "lastName"
    val CB_mobilePhone = "mobilePhone"
    val CB_email1 = "email1"


    val CB_customerID = "customerID"
    val CB_orderNumber = "orderNumber"
    val CB_refNumber = "refNumber"
    /**
     * Same string as CB_DocType_Gift_Transaction_Detail above.
     */
    val CB_DocType_GiftTransactionDetail = "giftTransactionDetail"
    val CB_DocType_OrderSummary= "orderSummary"

    val CB_DocType_Recipe = "recipe"

    val CB_DocType_CatalogLog = "catalogLog"

    val CB_DocType_KDS = "kds"
    val CB_DocType_KDSLocation = "kdsLocation"

    val CB_DocType_Inventory = "inventory"
    val CB_DocType_PredefinedOption = "predefinedOption"

    val CB_DocType_HAHistory = "haHistory"

    /**
     * Another Int const, inlined into callers at compile time, so changing it needs every module
     * that reads it to be rebuilt.
     */
    const val MPSocket_BodyType_DeviceLog_LastUpdate = 7
}
