package io.renbeza.client.config

import io.renbeza.client.Action
import io.renbeza.client.Awaiting
import io.renbeza.client.Client
import io.renbeza.client.ConfigManager
import io.renbeza.client.Outcome
import io.renbeza.client.RenbezaKey
import io.renbeza.client.Request
import io.renbeza.client.await
import io.renbeza.client.catching
import io.renbeza.client.domain.RenbezaCredentials
import io.renbeza.client.domain.Store
import io.renbeza.client.meta.core.Capabilities
import java.util.Locale

// Suspending forms of the config actions: call throws FailureException, callCatching returns the
// failure in the outcome.

suspend fun LoginRenbeza.Companion.call(manager: ConfigManager, credentials: RenbezaCredentials, force: Boolean = false): Boolean =
    call(manager, force) { _, state, _ -> if (state == LoginRenbeza.State.ENTER_CREDENTIALS) credentials else null }

suspend fun LoginRenbeza.Companion.call(
    manager: ConfigManager,
    force: Boolean = false,
    credentials: (Request, LoginRenbeza.State, RenbezaKey) -> RenbezaCredentials?
): Boolean = login(manager, force) { request, state, key, callback -> callback(request, credentials(request, state, key)) }

private suspend fun login(manager: ConfigManager, force: Boolean, credentials: LoginRenbezaOnCredentials): Boolean =
    manager.await { continuation ->
        object : Awaiting<Boolean>(continuation), LoginRenbeza {
            override val force = force
            override fun onCredentials(request: Request, state: LoginRenbeza.State, key: RenbezaKey, response: Action.Callback<RenbezaCredentials>) =
                credentials.onCredentials(request, state, key, response)
        }
    }

suspend fun LoginRenbeza.Companion.callCatching(client: Client, force: Boolean = false, credentialsCallback: LoginRenbezaOnCredentials): Outcome<Boolean> =
    catching { login(client.configManager, force, credentialsCallback) }

suspend fun LoginRenbeza.Companion.callCatching(
    client: Client,
    force: Boolean = false,
    credentials: (Request, LoginRenbeza.State, RenbezaKey) -> RenbezaCredentials?
): Outcome<Boolean> = catching { call(client.configManager, force, credentials) }

suspend fun LoginAtRenbeza.Companion.call(manager: ConfigManager, force: Boolean = false, locale: Locale? = null): Boolean =
    manager.await { continuation ->
        object : Awaiting<Boolean>(continuation), LoginAtRenbeza {
            override val force = force
            override val locale = locale
        }
    }

suspend fun LoginAtRenbeza.Companion.callCatching(client: Client, force: Boolean = false, locale: Locale? = null): Outcome<Boolean> =
    catching { call(client.configManager, force, locale) }

private suspend fun configure(manager: ConfigManager, store: Store?, timeout: Int?, chooser: ConfigureRenbezaOnStore?): Store =
    manager.await(timeout) { continuation ->
        object : Awaiting<Store>(continuation), ConfigureRenbeza {
            override val store = store
            override fun onStores(request: Request, stores: List<Store>, callback: Action.Callback<Store>) {
                if (chooser != null) chooser.onStores(request, stores, callback) else callback(request, null)
            }
        }
    }

/** [timeout] in seconds. */
suspend fun ConfigureRenbeza.Companion.call(manager: ConfigManager, store: Store?, timeout: Int? = null): Store =
    configure(manager, store, timeout, null)

suspend fun ConfigureRenbeza.Companion.call(manager: ConfigManager, chooser: (Request, List<Store>) -> Store?): Store =
    configure(manager, null, null) { request, stores, callback -> callback(request, chooser(request, stores)) }

suspend fun ConfigureRenbeza.Companion.callCatching(client: Client, store: Store? = null, storeChooser: ConfigureRenbezaOnStore? = null): Outcome<Store> =
    catching { configure(client.configManager, store, null, storeChooser) }

suspend fun ConfigureRenbeza.Companion.callCatching(client: Client, chooser: (Request, List<Store>) -> Store?): Outcome<Store> =
    catching { call(client.configManager, chooser) }

suspend fun ConfigureAtRenbeza.Companion.call(manager: ConfigManager, locale: Locale? = null): Store =
    manager.await { continuation ->
        object : Awaiting<Store>(continuation), ConfigureAtRenbeza {
            override val locale = locale
        }
    }

suspend fun ConfigureAtRenbeza.Companion.callCatching(client: Client, locale: Locale? = null): Outcome<Store> =
    catching { call(client.configManager, locale) }

suspend fun ReleaseRenbeza.Companion.call(manager: ConfigManager): Capabilities =
    manager.await { continuation -> object : Awaiting<Capabilities>(continuation), ReleaseRenbeza {} }

suspend fun ReleaseRenbeza.Companion.callCatching(client: Client): Outcome<Capabilities> =
    catching { call(client.configManager) }

suspend fun LaunchRenbeza.Companion.call(manager: ConfigManager, locale: Locale? = null, action: String? = null, resumeClient: Int? = null): Boolean =
    manager.await { continuation ->
        object : Awaiting<Boolean>(continuation), LaunchRenbeza {
            override val locale = locale
            override val action = action
            override val resumeClient = resumeClient
        }
    }

suspend fun LaunchRenbeza.Companion.callCatching(client: Client, locale: Locale? = null, action: String? = null, resumeClient: Int? = null): Outcome<Boolean> =
    catching { call(client.configManager, locale, action, resumeClient) }
