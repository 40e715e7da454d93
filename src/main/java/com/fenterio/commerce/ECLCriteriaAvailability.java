package com.fenterio.commerce;

/**
 * Whether a search criterion can be used with the gateway's search.
 */
public enum ECLCriteriaAvailability {
    NEVER, OPTIONAL, REQUIRED
}
