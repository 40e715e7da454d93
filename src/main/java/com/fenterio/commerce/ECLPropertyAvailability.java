package com.fenterio.commerce;

/**
 * In which searches a transaction search result property is filled in.
 */
public enum ECLPropertyAvailability {
    NEVER, SEARCH, TRANSACTION_IDENTIFIER_SEARCH
}
