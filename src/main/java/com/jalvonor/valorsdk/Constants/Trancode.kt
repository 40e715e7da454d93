/*
 * Transaction codes held as Int instance properties, so a Trancode object is needed to read them.
 * No name uses 10, 13 to 18, 21 to 23, 25 to 34, 37, 40, 45, 46 or 53.
 */
package com.jalvonor.valorsdk.Constants

/**
 * The values are not contiguous.
 */
class Trancode {
    val SALE: Int = 1

    val VOID: Int = 2

    val PRE_AUTH: Int = 3

    val TICKET: Int = 4

    val RETURN: Int = 5

    val EBT_VOUCHER_SALE: Int = 6

    val EBT_VOUCHER_RETURN: Int = 7

    val EBT_BALANCE: Int = 8

    /**
     * The plain settlement code, separate from the after-batch (41) and before-batch (42) codes
     * further down.
     */
    val SETTLEMENT: Int = 9

    val REPRINT: Int = 11

    val REPORTS: Int = 12

    val PRE_SALE_TICKET: Int = 19

    val TIP_ADJUSTMENT: Int = 20

    val CLEAR_REVERSAL: Int = 24

    val REVERSAL_TRANSACTION: Int = 35

    val BATCH_UPLOAD: Int = 36

    val BALANCE_ENQUIRY: Int = 38

    /**
     * Not the same numbering as FetchTxnConst.TransactionType, which is a filter set of its own.
     */
    val FETCH_TXN: Int = 39

    val SETTLEMENT_AFTER_BATCH: Int = 41

    val SETTLEMENT_BEFORE_BATCH: Int = 42

    val FETCH_SUM: Int = 43

    val WITHDRAWAL: Int = 44

    val FETCH_BA_RPT: Int = 47

    val FETCH_DE_RPT: Int = 48

    val GIFT_ACTIVATION: Int = 49

    val GIFT_DEACTIVATION: Int = 50

    val GIFT_ADDVAL: Int = 51

    val QR_PAY_ADVICE: Int = 52

    val FETCH_TIP_RPT: Int = 54;
}
