package io.renbeza.client.config

import io.renbeza.client.Action
import io.renbeza.client.ConfigAction
import io.renbeza.client.RenbezaKey
import io.renbeza.client.Request
import io.renbeza.client.domain.RenbezaCredentials
import io.renbeza.client.domain.Store
import io.renbeza.client.meta.core.Capabilities
import java.util.Locale

/**
 * Logs in to the Renbeza app with credentials the POS supplies when the app asks for them.
 */
interface LoginRenbeza : ConfigAction<Boolean> {

    /** Logs in again even when a login is active. */
    val force: Boolean get() = false

    fun onCredentials(request: Request, state: State, key: RenbezaKey, response: Action.Callback<RenbezaCredentials>)

    enum class State { ENTER_CREDENTIALS, INVALID_CREDENTIALS }

    companion object
}

fun interface LoginRenbezaOnCredentials {
    fun onCredentials(request: Request, state: LoginRenbeza.State, key: RenbezaKey, callback: Action.Callback<RenbezaCredentials>)
}

/** Logs in with the user entering the credentials in the Renbeza app. */
interface LoginAtRenbeza : ConfigAction<Boolean> {
    val force: Boolean get() = false
    val locale: Locale? get() = null

    companion object
}

/**
 * Configures the Renbeza app for a store: the given one, or one picked from the stores the app
 * offers.
 */
interface ConfigureRenbeza : ConfigAction<Store> {

    val store: Store? get() = null

    fun onStores(request: Request, stores: List<Store>, callback: Action.Callback<Store>) = callback(request, null)

    companion object
}

fun interface ConfigureRenbezaOnStore {
    fun onStores(request: Request, stores: List<Store>, callback: Action.Callback<Store>)
}

/** Configures the Renbeza app with the user picking the store in the app. */
interface ConfigureAtRenbeza : ConfigAction<Store> {
    val locale: Locale? get() = null

    companion object
}

/** Releases the configuration and login of the Renbeza app. */
interface ReleaseRenbeza : ConfigAction<Capabilities> {
    companion object
}

/** Brings the Renbeza app to the front; [resumeClient] asks it to return to the POS afterwards. */
interface LaunchRenbeza : ConfigAction<Boolean> {
    val locale: Locale? get() = null
    val action: String? get() = null
    val resumeClient: Int? get() = null

    companion object
}

/** A store known only by the acquirer's id for it, to configure by. */
fun acquirerStoreIdReferenceOf(acquirerStoreId: String): Store = Store("N/A", "N/A", acquirerStoreId)
