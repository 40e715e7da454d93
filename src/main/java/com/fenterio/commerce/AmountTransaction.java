package com.fenterio.commerce;

import com.fenterio.commerce.datatype.ECLMoney;

/*
 * An AmountTransaction is a specific kind of BaseTransaction. AmountTransactions **always** have an amount.
 */
abstract class AmountTransaction extends BaseTransaction {
    /**
     * Set once in the constructor and never changed here; a null amount is not rejected.
     */
    private ECLMoney amount;

    AmountTransaction(ECLTransactionType transactionType, ECLMoney amountIn) {
        super(transactionType);

        amount = amountIn;
    }


    /*
     * Property getters
     */


    public ECLMoney getAmount() {
        return amount;
    }
}
