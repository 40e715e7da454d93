package com.torsabex.quanticpos.helpers.paymenthelpers

import com.torsabex.quanticpos.model.cbmodels.CBPaymentGateway

import io.renbeza.client.Action
import io.renbeza.client.Failure
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.RenbezaKey
import io.renbeza.client.config.LoginRenbeza
import io.renbeza.client.domain.DomainUtil
import io.renbeza.client.domain.RenbezaCredentials

/**
 * Supplies login credentials from the given payment gateway whenever Renbeza asks, for any login
 * state.
 */
class RenbezaLoginCallback(private val renbezaGateway: CBPaymentGateway) : LoginRenbeza {
    override fun onCredentials(
        request: Request,
        state: LoginRenbeza.State,
        key: RenbezaKey,
        response: Action.Callback<RenbezaCredentials>
    ) {
        // New char arrays are built from the gateway fields on each credentials request.
        val username = renbezaGateway.gatewayUser.toCharArray()
        val password = renbezaGateway.gatewayPassword.toCharArray()
        // Log in with the credentials stored on the payment gateway.
        response.invoke(request, DomainUtil.usernamePasswordOf(username, password, key))
    }

    override fun onSuccess(request: Request, result: Boolean) {

    }

    override fun onFailure(manager: Manager<*>, request: Request?, failure: Failure) {

    }

}
