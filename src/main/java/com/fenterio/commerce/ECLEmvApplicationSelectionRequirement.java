package com.fenterio.commerce;

/**
 * Whether the application must act on this requirement before the transaction can go on.
 */
public enum ECLEmvApplicationSelectionRequirement {
    NOT_REQUIRED, REQUIRED
}
