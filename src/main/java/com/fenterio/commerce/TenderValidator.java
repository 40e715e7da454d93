/*
 * Checks an AbstractTender and returns its validation errors; AbstractTender.validate calls it.
 */
package com.fenterio.commerce;

interface TenderValidator {

    ECLValidationErrors validateTender(AbstractTender tender);
}
