package io.renbeza.client.meta.message.keys

/**
 * The keys of a request's message body and of the answer's result: actions' parameters,
 * transactions, batches, receipts, stores and failures.
 */
object BodyKeys {
    // request parameters
    const val AMOUNT = "amount"
    const val CURRENCY = "currency"
    const val POS_REFERENCE_NUMBER = "posReferenceNumber"
    const val TIPPING_VARIANT = "tippingVariant"
    const val TIPPING_SCALE = "tippingScale"
    const val TIPPING_PERCENTAGES = "tippingPercentages"
    const val REQUEST_ID = "requestId"
    const val BATCH_NUMBER = "batchNumber"
    const val ORIGIN = "origin"
    const val ENTITY = "entity"
    const val USERNAME = "username"
    const val PASSWORD = "password"
    const val UNLOCK_TOKEN = "unlockToken"
    const val FORCE = "force"
    const val STORE_ID = "storeId"
    const val ACQUIRER_STORE_ID = "acquirerStoreId"
    const val LOCALE = "locale"
    const val ACTION = "action"
    const val RESUME_CLIENT = "resumeClient"
    const val TIMEOUT = "timeout"

    // results
    const val VALUE = "value"
    const val STORES = "stores"
    const val CODE = "code"
    const val MESSAGE = "message"

    // transactions, batches, stores and receipts
    const val TYPE = "type"
    const val STATE = "state"
    const val TIP = "tip"
    const val TIP_EMPLOYEE = "tipEmployee"
    const val SURCHARGE = "surcharge"
    const val BATCH_TYPE = "batchType"
    const val AUDIT_NUMBER = "auditNumber"
    const val TERMINAL_ID = "terminalId"
    const val STORE_NAME = "storeName"
    const val AID = "aid"
    const val AID_NAME = "aidName"
    const val SCHEME = "scheme"
    const val SCHEME_ID = "schemeId"
    const val PARTIAL_PAN = "partialPan"
    const val PAR = "par"
    const val CVM = "cvm"
    const val PROCESSOR = "processor"
    const val ACQUIRER_ID = "acquirerId"
    const val ACQUIRER_NAME = "acquirerName"
    const val DATE = "date"
    const val RECEIPT = "receipt"
    const val LINES = "lines"
    const val TIPS = "tips"
    const val SURCHARGES = "surcharges"
    const val ID = "id"
    const val NAME = "name"
    const val COUNTRY = "country"
    const val CONFIG_ID = "configId"
}
