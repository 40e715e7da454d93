/*
 * Kinds of report; plain constants with no attached values.
 */
package com.torsabex.quanticpos.helpers

enum class REPORT_TYPE {
    SALES_SUMMARY,
    EMP_SALES_SUMMARY,
    BATCH_REPORT,
    TERMINAL_SALES_SUMMARY,
    TRANSACTION_REPORT,
}
