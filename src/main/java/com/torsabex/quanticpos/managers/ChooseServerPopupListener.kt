/*
 * Turns a pick in a server-choice popup into a login attempt. The constructor holds the pending
 * login inputs, and onItemSelect passes them unchanged to MPLoginManager.validateLoginCredentails
 * together with the chosen server number.
 */
package com.torsabex.quanticpos.managers

import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.model.cbmodels.CBSSOAuth

class ChooseServerPopupListener(
    val userData: CBSSOAuth?, val email: String, val password: String,
    val storeCreds: Boolean, val runInBg: Boolean, val isAlreadyLoggedIn: Boolean
) : CommonListeners {
    // List positions 0..2 select servers 1..3
    override fun onItemSelect(position: Int, text: String) {
        // A position outside 0..2 matches no branch, so no login is attempted and nothing is
        // reported.
        when (position) {
            0 -> {
                MPLoginManager.validateLoginCredentails(
                    userData,
                    email, password, 1, storeCreds, runInBg, isAlreadyLoggedIn
                )
            }
            1 -> {
                MPLoginManager.validateLoginCredentails(
                    userData,
                    email, password, 2, storeCreds, runInBg, isAlreadyLoggedIn
                )
            }
            2 -> {
                MPLoginManager.validateLoginCredentails(
                    userData,
                    email, password, 3, storeCreds, runInBg, isAlreadyLoggedIn
                )
            }
        }
    }
}
