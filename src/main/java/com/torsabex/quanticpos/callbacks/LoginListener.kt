/*
 * Callbacks for login, single sign-on and refresh, plus balance, fund and sale results typed as
 * Any. All default to no-ops.
 */
package com.torsabex.quanticpos.callbacks

import com.torsabex.quanticpos.model.cbmodels.CBSSOAuth

interface LoginListener {
    fun clickToLogin(){}
    fun onBackClicked(){}
    fun onSSOLogin(userData: CBSSOAuth?){}
    fun onRefreshUI() {}
    fun onWalkBalance(balance : Double){}
    fun onWalkFund(response: Any?){}
    fun onWalkSale(response: Any?){}
    fun onLoginNavigate(type: Int){}
}
