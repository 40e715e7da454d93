/*
 * Callbacks for entered numbers, amounts and text. Each defaults to a no-op, so implementers
 * override only what they need.
 */
package com.torsabex.quanticpos.callbacks

interface AmountListener{
    fun onAmountEnter(amount : Double){}
    /**
     * The overload that runs is picked by the argument's static type, so an Int literal goes to
     * the Int version.
     */
    fun onAmountEnter(amount : Long){}
    fun onAmountEnter(amount : Int){}
    fun onNumberEntered(number : Int){}

    fun onAlphaNumericEnter(str : String){}
    fun onCloseDialog(){}
    fun onCloseDialogWithoutAnyTask() {}
}
