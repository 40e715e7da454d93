/*
 * Login result carrying a message, user data, a status code and app auth data; only status and
 * appAuthData can be reassigned.
 */
package com.torsabex.quanticpos.model

import com.torsabex.quanticpos.model.cbmodels.CBAppAuth
import com.torsabex.quanticpos.model.cbmodels.CBSSOAuth

class LoginResponse {
    val msg: String? = null
    val userData: CBSSOAuth? = null
    var status : Int = 0
    var appAuthData : CBAppAuth? = null




    /**
     * appAuthData is left out of this string.
     */
    override fun toString(): String {
        return "ClassPojo [msg = $msg, userData = $userData, status = $status]"
    }

}
