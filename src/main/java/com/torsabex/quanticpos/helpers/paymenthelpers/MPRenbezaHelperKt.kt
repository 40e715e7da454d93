/*
 * Declares an empty class with no members, fields or methods.
 */
package com.torsabex.quanticpos.helpers.paymenthelpers

class MPRenbezaHelperKt
