/*
 * Declares a check of a transaction and tender that returns the collected validation errors.
 */
package com.fenterio.commerce;

interface TransactionValidator {
    ECLValidationErrors validate(ECLTransactionInterface transaction, ECLTenderInterface tender);
}
