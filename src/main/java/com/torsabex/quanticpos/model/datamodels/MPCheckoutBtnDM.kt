/*
 * Declares an empty class with no members; instances carry no data.
 */
package com.torsabex.quanticpos.model.datamodels

class MPCheckoutBtnDM
