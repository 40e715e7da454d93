/*
 * Integration event categories with their rawValue strings; NONE means no event type.
 */
package com.torsabex.quanticpos.helpers

enum class MPIntegrationType(val rawValue: String) {
    NONE("none"),
    LOCATION_UPDATE("locationUpdate"),
    EMPLOYEE_EVENT("employeeEvent"),
    TRANSACTION_EVENT("transactionEvent"),
    REFUND_TRANS_EVENT("refundTransactionEvent"),
    CASH_OPERATION_EVENT("cashOperationEvent")
}
