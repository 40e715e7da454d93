/*
 * Nested objects of compile-time constants, each read as FetchTxnConst.Group.NAME without creating
 * any instance. Status and filter groups hold text, device and processor groups hold numeric
 * strings, and transaction type, date filter, card scheme and source hold Ints. A value must be
 * passed with the type its group declares, because "1" and 1 are not interchangeable.
 */
package com.jalvonor.valorsdk.Constants

class FetchTxnConst {
    /**
     * Words rather than codes, with ALL set beside the two outcomes.
     */
    object TransactionStatus {
        const val ALL: String = "All"
        const val APPROVED: String = "Approved"
        const val DECLINED: String = "Declined"
    }

    object DeviceType {
        const val ALL: String = "0"
        const val RCKT: String = "1"
        const val VL100: String = "2"
        const val VL110: String = "3"
        const val VL500: String = "4"
        /**
         * No type is written, but the string literal makes this a String constant like the rest of
         * DeviceType.
         */
        const val VIRTUAL_TERMINAL = "5"
        const val VP100: String = "6"
        const val VP500: String = "7"
    }

    /**
     * These codes do not match the Int codes in Processor: EPX is "4" here but 7 there, so a value
     * from one set cannot stand in for the other.
     */
    object ProcessorType {
        const val ALL: String = "0"
        const val Valutec: String = "1"
        const val FACTOR_4: String = "2"
        const val POSTILION: String = "3"
        const val EPX: String = "4"
        const val EPI: String = "5"
        const val PRIORITY: String = "6"
        const val AGILPAY: String = "7"
        const val TSYS_SIERRA: String = "8"
        const val FDR_OMAHA: String = "9"
        const val FDR_CARDNET: String = "10"
        const val FDR_BUYPASS: String = "11"
        const val FDR_NASHVILLE: String = "12"
    }

    /**
     * These are not Trancode values: VOID is 5 here but 2 in Trancode.
     */
    object TransactionType {
        const val ALL: Int = 0
        const val SALE: Int = 1
        const val CASH_SALE: Int = 2
        const val DEBIT_SALE: Int = 3
        const val REFUND: Int = 4
        const val VOID: Int = 5
        const val AUTH: Int = 6
        const val COMPLETION: Int = 7
        const val REVERSAL: Int = 8
        const val GIFT_CARD: Int = 9
        const val E_INVOICE: Int = 10
        const val PAYNOW: Int =  11
        const val WITHDRAWAL : Int = 12
        const val RECURRING: Int = 13
        const val PURCHASE : Int = 14;
        const val RETURN : Int = 15;
        const val ADVANCE : Int = 16;
    }

    /**
     * Each value spells its constant name, except TXN_ID, whose value "TXNID" has no underscore.
     */
    object FilterType {
        const val NONE: String = ""
        const val TXN_ID: String = "TXNID"
        const val RRN: String = "RRN"
        const val APPROVAL_CODE: String = "APPROVAL_CODE"
        const val AMOUNT: String = "AMOUNT"
        const val EPI: String = "EPI"
        const val MID: String = "MID"
    }

    /**
     * Range selectors numbered 0 to 8 in declaration order.
     */
    object DateFilter {
        const val RECENT: Int = 0
        const val TODAY: Int = 1
        const val MTD: Int = 2
        const val YESTERDAY: Int = 3
        const val LAST_MONTH: Int = 4
        const val CURRENT_WEEK: Int = 5
        const val LAST_WEEK: Int = 6
        const val LAST_90_DAYS: Int = 7
        const val LAST_90_DAYS_BEHIND: Int = 8
    }

    /**
     * This numbering parts from IssuerID after the first two: DISCOVER is 3 here but 5 in
     * IssuerID.
     */
    object cardScheme {
        const val ALL: Int = 0
        const val VISA: Int = 1
        const val MASTER_CARD: Int = 2
        const val DISCOVER: Int = 3
        const val AMEX: Int = 4
        const val JCB: Int = 5
        const val DINERS: Int = 6
        const val MAESTRO: Int = 7
        const val EBT: Int = 8
        const val UNKNOWN_CARD : Int = 9
    }

    /**
     * Source codes 0 to 8, with ALL at 0 as in the other Int groups.
     */
    object Source {
        const val ALL: Int = 0
        const val VALOR_CONNECT: Int = 1
        const val WOOCOMMERCE: Int = 2
        const val MAGENTO: Int = 3
        const val BIGCOMMERCE: Int = 4
        const val SHOPIFY: Int = 5
        const val OSCOMMERCE: Int = 6
        const val OPENCART: Int = 7
        const val PASSAGE_JS: Int = 8
    }
}
