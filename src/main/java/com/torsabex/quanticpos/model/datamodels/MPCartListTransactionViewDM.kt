/*
 * Describes one transaction row in a cart list: its identifying text, amount and a view type. The
 * view type starts as NONE and can be derived from a transaction type through
 * getCartListTransactionTypeFromTransType. That method only returns a value and does not set
 * transactionType itself.
 */
package com.torsabex.quanticpos.model.datamodels

import com.torsabex.quanticpos.helpers.MPCartListTransactionViewType
import com.torsabex.quanticpos.helpers.MPTransactionType

class MPCartListTransactionViewDM {

    var id: String = ""
    var ccDigit: String = ""
    var cardType: String = ""
    var prefixText: String = ""
    var paymentType: String = ""
    var amount: Double = 0.0
    var transactionType : MPCartListTransactionViewType = MPCartListTransactionViewType.NONE

    /**
     * Maps each listed transaction type to the view type of the same name, and VOID_BALANCE to
     * VOIDBALANCE; any other type yields NONE. Callers must assign the result themselves.
     */
    fun getCartListTransactionTypeFromTransType(transType : MPTransactionType) : MPCartListTransactionViewType{

        var cType : MPCartListTransactionViewType = MPCartListTransactionViewType.NONE

        when(transType){
            MPTransactionType.PAY -> { cType = MPCartListTransactionViewType.PAY }
            MPTransactionType.DISCOUNT -> { cType = MPCartListTransactionViewType.DISCOUNT }
            MPTransactionType.COMP -> { cType = MPCartListTransactionViewType.COMP }
            MPTransactionType.TIPADD -> { cType = MPCartListTransactionViewType.TIPADD }
            MPTransactionType.TIPREFUND -> { cType = MPCartListTransactionViewType.TIPREFUND }
            MPTransactionType.REFUND -> { cType = MPCartListTransactionViewType.REFUND }
            MPTransactionType.VOID_BALANCE -> { cType = MPCartListTransactionViewType.VOIDBALANCE }
            MPTransactionType.REVERSAL -> { cType = MPCartListTransactionViewType.REVERSAL }
            else -> { cType = MPCartListTransactionViewType.NONE }
        }

        return cType
    }

}
