/*
 * Sample routines that drive the Renbeza configure, release, login, unlock and launch calls, each
 * on a Client, and log the outcome through client.log. Each operation has up to three styles:
 * call, which throws FailureException; callCatching, which returns a result and a failure that are
 * destructured into two values; and variants where a chooser or credentials lambda answers the
 * call's questions. On success, most routines then read client.clientManager.capabilities and log
 * its descriptor. Every routine runs inside client.log.run, so this(...) invokes the log receiver,
 * and an early return leaves the whole function because run is inline.
 */
package io.renbeza.client.samples

import io.renbeza.client.Client
import io.renbeza.client.FailureException
import io.renbeza.client.component1
import io.renbeza.client.component2
import io.renbeza.client.config.ConfigureAtRenbeza
import io.renbeza.client.config.ConfigureRenbeza
import io.renbeza.client.config.ConfigureRenbezaOnStore
import io.renbeza.client.config.LaunchRenbeza
import io.renbeza.client.config.LoginAtRenbeza
import io.renbeza.client.config.LoginRenbeza
import io.renbeza.client.config.LoginRenbezaOnCredentials
import io.renbeza.client.config.ReleaseRenbeza
import io.renbeza.client.config.acquirerStoreIdReferenceOf
import io.renbeza.client.config.call
import io.renbeza.client.config.callCatching
import io.renbeza.client.domain.RenbezaCredentials
import io.renbeza.client.domain.Store
import io.renbeza.client.domain.plus
import java.util.Locale

object ProcessConfigCallSuspendSamples {

    /**
     * Fails closed: a FailureException from the configure call or from reading capabilities is
     * logged with its requestId and turns the result into null. Otherwise it returns the store
     * that ConfigureRenbeza.call produced, not the store argument.
     */
    suspend fun configureRenbezaSample(client: Client, store: Store?): Store? = client.log.run {
        val store = try {
            ConfigureRenbeza.call(client.configManager, store)
        } catch (e: FailureException) {
            // The return is non-local. It exits configureRenbezaSample itself with null, not just
            // the run block.
            this(e, "Could not process configuration: %s", e.failure.requestId)
            return null
        }
        try {
            // The capabilities read has its own catch. A FailureException thrown here still
            // discards the store that was already configured, and the function returns null.
            client.clientManager.capabilities.also { capabilities ->
                this("Configured Renbeza: %s -> %s", store, capabilities?.descriptor)
            }
        } catch (e: FailureException) {
            this(e, "Could not process configuration: %s", e.failure.requestId)
            return null
        }
        return store
    }

    /**
     * Looks the store up through acquirerStoreIdReferenceOf instead of passing a Store object.
     * Errors are handled the same way as in configureRenbezaSample.
     */
    suspend fun configureRenbezaByAcquirerStoreIdSample(client: Client, acquirerStoreId: String): Store? = client.log.run {
        val store = try {
            // The timeout of 441 is passed as is. Its unit is set by ConfigureRenbeza.call.
            ConfigureRenbeza.call(client.configManager, acquirerStoreIdReferenceOf(acquirerStoreId), timeout = 441)
        } catch (e: FailureException) {
            this(e, "Could not process configuration: %s", e.failure.requestId)
            return null
        }
        try {
            client.clientManager.capabilities.also { capabilities ->
                this("Configured Renbeza: %s -> %s", store, capabilities?.descriptor)
            }
        } catch (e: FailureException) {
            this(e, "Could not process configuration: %s", e.failure.requestId)
            return null
        }
        return store
    }

    /**
     * Branches on failure codes instead of catching exceptions. A non-null store wins before any
     * code is looked at, so the code checks only run when store is null. For example, store null
     * with failure code 2800 logs "Configuration failure: '<id>'" and returns null.
     */
    suspend fun configureRenbezaByAcquirerStoreIdOutcomeSample(client: Client, acquirerStoreId: String): Store? = client.log.run {
        // The destructuring relies on the imported component1 and component2 extensions on the
        // outcome type.
        val (store, failure) = ConfigureRenbeza.callCatching(client, acquirerStoreIdReferenceOf(acquirerStoreId))
        when {
            store != null -> client.clientManager.capabilities.also { capabilities ->
                this("Configured Renbeza: %s -> %s", store, capabilities?.descriptor)
            }
            // failure.asFailureException() needs no null check here, because failure?.code == 2400
            // can only be true when failure is non-null.
            failure?.code == 2400 -> this(failure.asFailureException(), "No such store: '$acquirerStoreId'")
            failure?.code == 2800 -> this(failure.asFailureException(), "Configuration failure: '%s'", acquirerStoreId)
            else -> this(failure?.asFailureException(), "Could not process configuration")
        }
        return store
    }

    /**
     * The chooser lambda picks the first store whose name equals the name argument, or null when
     * none matches. What the call does with a null choice is decided inside ConfigureRenbeza.call.
     */
    suspend fun configureRenbezaSuspendSample(client: Client, name: String): Store? = client.log.run {
        val store = try {
            ConfigureRenbeza.call(client.configManager) { _, stores ->
                stores.firstOrNull { it.name == name }
            }
        } catch (e: FailureException) {
            this(e, "Could not process configuration: %s", e.failure.requestId)
            return null
        }
        try {
            client.clientManager.capabilities.also { capabilities ->
                this("Configured Renbeza: %s -> %s", store, capabilities?.descriptor)
            }
        } catch (e: FailureException) {
            this(e, "Could not process configuration: %s", e.failure.requestId)
            return null
        }
        return store
    }

    /**
     * Shows callback-style store choice through ConfigureRenbezaOnStore. The chooser forwards its
     * answer through callback and does not return it.
     */
    suspend fun configureRenbezaOutcomeSample(client: Client, store: Store? = null): Store? = client.log.run {
        // Inside the chooser, store still means the function parameter, because the destructured
        // store is not in scope within its own initializer. Passing null lets stores.random() pick
        // any offered store on each call.
        val (store, failure) = ConfigureRenbeza.callCatching(client, storeChooser = ConfigureRenbezaOnStore { request, stores, callback ->
            callback(request, store ?: stores.random()) // the given store, else any of the available stores
        })
        when {
            // Unlike the call-based samples, this checks failure first, so the capabilities read
            // happens only when there is no failure. The store returned at the end is then
            // whatever callCatching produced.
            failure != null -> this(failure.error, "Could not process configuration: %s", failure.requestId)
            else -> client.clientManager.capabilities.also { capabilities ->
                this("Configured Renbeza: %s -> %s", store, capabilities?.descriptor)
            }
        }
        return store
    }

    /**
     * Works like configureRenbezaSuspendSample but does not throw. A failure is logged, and a null
     * store is returned to the caller unchanged.
     */
    suspend fun configureRenbezaOutcomeSuspendSample(client: Client, name: String): Store? = client.log.run {
        val (store, failure) = ConfigureRenbeza.callCatching(client) { _, stores ->
            stores.firstOrNull { it.name == name }
        }
        when {
            failure != null -> this(failure.error, "Could not process configuration: %s", failure.requestId)
            else -> client.clientManager.capabilities.also { capabilities ->
                this("Configured Renbeza: %s -> %s", store, capabilities?.descriptor)
            }
        }
        return store
    }

    /**
     * ConfigureAtRenbeza takes only an optional locale and no store. Any store selection happens
     * inside that call.
     */
    suspend fun configureAtRenbezaSample(client: Client, locale: Locale? = null): Store? = client.log.run {
        val store = try {
            ConfigureAtRenbeza.call(client.configManager, locale)
        } catch (e: FailureException) {
            this(e, "Could not process configuration: %s", e.failure.requestId)
            return null
        }
        try {
            client.clientManager.capabilities.also { capabilities ->
                this("Configured Renbeza: %s -> %s", store, capabilities?.descriptor)
            }
        } catch (e: FailureException) {
            this(e, "Could not process configuration: %s", e.failure.requestId)
            return null
        }
        return store
    }

    suspend fun configureAtRenbezaOutcomeSample(client: Client, locale: Locale? = null): Store? = client.log.run {
        // locale may be null here, just as in the call-based variant.
        val (store, failure) = ConfigureAtRenbeza.callCatching(client, locale)
        when {
            failure != null -> this(failure.error, "Could not process configuration: %s", failure.requestId)
            else -> client.clientManager.capabilities.also { capabilities ->
                this("Configured Renbeza: %s -> %s", store, capabilities?.descriptor)
            }
        }
        return store
    }

    /**
     * Returns Unit, so failures are only logged. The capabilities returned by ReleaseRenbeza.call
     * are logged directly and client.clientManager is not read.
     */
    suspend fun releaseRenbezaSample(client: Client): Unit = client.log.run {
        val capabilities = try {
            // If this call succeeds, capabilities is non-null, which is why the log below
            // dereferences store, terminalConfigId and readiness without safe calls.
            ReleaseRenbeza.call(client.configManager)
        } catch (e: FailureException) {
            this(e, "Could not process release: %s", e.failure.requestId)
            return
        }
        // The log statement is wrapped in a FailureException catch, and this catch ends the
        // function without a return value.
        try {
            this(
                "Released Renbeza: %s = (store: %s, terminal: %s) -> readiness: %s",
                capabilities, capabilities.store, capabilities.terminalConfigId, capabilities.readiness
            )
        } catch (e: FailureException) {
            this(e, "Could not process release: %s", e.failure.requestId)
        }
    }

    suspend fun releaseRenbezaOutcomeSample(client: Client): Unit = client.log.run {
        // On success, capabilities comes from the outcome and is nullable, so the log uses safe
        // calls and may print null fields.
        val (capabilities, failure) = ReleaseRenbeza.callCatching(client)
        when {
            failure != null -> this(failure.error, "Could not release Renbeza: %s", failure.requestId)
            else -> this(
                "Released Renbeza: %s = (store: %s, terminal: %s) -> readiness: %s",
                capabilities, capabilities?.store, capabilities?.terminalConfigId, capabilities?.readiness
            )
        }
    }

    /**
     * Returns true after a new login and false when the call reports an existing session. It
     * returns null on any FailureException, so callers must tell null apart from false.
     */
    suspend fun loginAtRenbezaSample(client: Client, force: Boolean = false, locale: Locale? = null): Boolean? = client.log.run {
        val result = try {
            // force and locale are forwarded unchanged.
            LoginAtRenbeza.call(client.configManager, force, locale)
        } catch (e: FailureException) {
            this(e, "Could not process login: %s", e.failure.requestId)
            return null
        }
        try {
            // The app id is logged only when capabilities, descriptor and appId are all non-null.
            // It is logged before the login or already-logged-in line.
            client.clientManager.capabilities.also { capabilities ->
                capabilities?.descriptor?.appId?.let { renbezaAppId ->
                    this("SAVE RENBEZA APP ID: %s", renbezaAppId)
                }
                if (result) {
                    this("Renbeza login: %s", capabilities?.descriptor)
                } else {
                    this("Renbeza already logged in: %s", capabilities?.descriptor)
                }
            }
        } catch (e: FailureException) {
            this(e, "Could not process login: %s", e.failure.requestId)
            return null
        }
        return result
    }

    suspend fun loginAtRenbezaOutcomeSample(client: Client, force: Boolean = false, locale: Locale? = null): Boolean? = client.log.run {
        // Without exceptions, every branch below is only a log line, and the nullable result is
        // returned as is.
        val (result, failure) = LoginAtRenbeza.callCatching(client, force, locale)
        // Capabilities are read before failure is checked, so the read happens even on failure,
        // and it is outside any catch.
        client.clientManager.capabilities.also { capabilities ->
            when {
                // The order matters. Failure is tested first, then result == true, and anything
                // else, including a null result with no failure, is logged as already logged in.
                failure != null -> this(failure.error, "Could not process login: %s", failure.requestId)
                result == true -> this("Renbeza login: %s", capabilities?.descriptor)
                else -> this("Renbeza already logged in: %s", capabilities?.descriptor)
            }
        }
        return result
    }

    /**
     * Passes the credentials up front instead of through a callback. A true result logs the
     * credentials object together with the descriptor.
     */
    suspend fun loginRenbezaSample(client: Client, credentials: RenbezaCredentials, force: Boolean = false): Boolean? = client.log.run {
        val result = try {
            LoginRenbeza.call(client.configManager, credentials, force)
        } catch (e: FailureException) {
            this(e, "Could not process login: %s", e.failure.requestId)
            return null
        }
        try {
            client.clientManager.capabilities.also { capabilities ->
                capabilities?.descriptor?.appId?.let { renbezaAppId ->
                    this("SAVE RENBEZA APP ID: %s", renbezaAppId)
                }
                if (result) {
                    this("Renbeza login: %s -> %s", credentials, capabilities?.descriptor)
                } else {
                    this("Renbeza already logged in: %s", capabilities?.descriptor)
                }
            }
        } catch (e: FailureException) {
            this(e, "Could not process login: %s", e.failure.requestId)
            return null
        }
        return result
    }

    /**
     * The credentials lambda returns the credentials only in the ENTER_CREDENTIALS state. In any
     * other state it aborts the request, calls clobber with the credentials, and returns null.
     */
    suspend fun loginRenbezaSuspendSample(client: Client, credentials: RenbezaCredentials, force: Boolean = false): Boolean? = client.log.run {
        val result = try {
            LoginRenbeza.call(client.configManager, force) { request, state, _ ->
                if (state == LoginRenbeza.State.ENTER_CREDENTIALS) {
                    credentials
                } else {
                    // abort receives error code 42 and the reason text. Its return value is what
                    // gets logged.
                    this("Aborted login: %s", request.abort(42, "invalid credentials")) // desired error code and reason returned to caller
                    // This runs after abort, only on the non-credential path. It is still inside
                    // the lambda, so its failures surface through LoginRenbeza.call.
                    client.configManager.clobber(credentials)
                    null
                }
            }
        } catch (e: FailureException) {
            this(e, "Could not process login: %s", e.failure.requestId)
            return null
        }
        try {
            client.clientManager.capabilities.also { capabilities ->
                capabilities?.descriptor?.appId?.let { renbezaAppId ->
                    this("SAVE RENBEZA APP ID: %s", renbezaAppId)
                }
                if (result) {
                    this("Renbeza login: %s -> %s", credentials, capabilities?.descriptor)
                } else {
                    this("Renbeza already logged in: %s", capabilities?.descriptor)
                }
            }
        } catch (e: FailureException) {
            this(e, "Could not process login: %s", e.failure.requestId)
            return null
        }
        return result
    }

    suspend fun loginRenbezaOutcomeSample(client: Client, credentials: RenbezaCredentials, force: Boolean = false): Boolean? = client.log.run {
        // In this callback form, LoginRenbezaOnCredentials replies through c instead of a return
        // value, and key is not used. On the abort path c is never called, so the only answer is
        // the abort.
        val (result, failure) = LoginRenbeza.callCatching(client, force, credentialsCallback = LoginRenbezaOnCredentials { r, state, key, c ->
            if (state == LoginRenbeza.State.ENTER_CREDENTIALS) {
                // Replies with the same request r that the callback received.
                c(r, credentials)
            } else {
                // This uses the same abort code 42 and reason as the suspend-lambda variants.
                this("Aborted login: %s", r.abort(42, "invalid credentials")) // desired error code and reason returned to caller
                client.configManager.clobber(credentials)
            }
        })
        when {
            // Failure is checked first. On success, a null result counts as already logged in,
            // because only result == true is logged as a fresh login.
            failure != null -> this(failure.error, "Could not process login: %s", failure.requestId)
            else -> client.clientManager.capabilities.also { capabilities ->
                if (result == true) {
                    this("Renbeza login: %s -> %s", credentials, capabilities?.descriptor)
                } else {
                    this("Renbeza already logged in: %s", capabilities?.descriptor)
                }
            }
        }
        return result
    }

    suspend fun loginRenbezaOutcomeSuspendSample(client: Client, credentials: RenbezaCredentials, force: Boolean = false): Boolean? = client.log.run {
        // The lambda follows the same protocol as loginRenbezaSuspendSample, but errors arrive in
        // failure and are not thrown.
        val (result, failure) = LoginRenbeza.callCatching(client, force) { request, state, _ ->
            if (state == LoginRenbeza.State.ENTER_CREDENTIALS) {
                credentials
            } else {
                this("Aborted login: %s", request.abort(42, "invalid credentials")) // desired error code and reason returned to caller
                client.configManager.clobber(credentials)
                null
            }
        }
        when {
            failure != null -> this(failure.error, "Could not process login: %s", failure.requestId)
            else -> client.clientManager.capabilities.also { capabilities ->
                if (result == true) {
                    this("Renbeza login: %s -> %s", credentials, capabilities?.descriptor)
                } else {
                    this("Renbeza already logged in: %s", capabilities?.descriptor)
                }
            }
        }
        return result
    }

    /**
     * Returns false on any FailureException, so a failure cannot be told apart from a false login
     * result.
     */
    suspend fun unlockRenbezaSample(client: Client, credentials: RenbezaCredentials, unlockToken: CharArray): Boolean = client.log.run {
        val result = try {
            // The imported plus operator combines the credentials and the unlock token into one
            // argument for LoginRenbeza.call.
            LoginRenbeza.call(client.configManager, credentials + unlockToken)
        } catch (e: FailureException) {
            this(e, "Could not process login and unlock: %s", e.failure.requestId)
            return false
        }
        try {
            // Logs the unlocked message whatever result says. Only the returned value reflects it.
            client.clientManager.capabilities.also { capabilities ->
                this("Renbeza login and unlocked: %s", capabilities?.descriptor)
            }
        } catch (e: FailureException) {
            this(e, "Could not process login and unlock: %s", e.failure.requestId)
            return false
        }
        return result
    }

    /**
     * Records whether the client was resumed before the launch. The logs then report both the
     * before and after states.
     */
    suspend fun launchRenbezaSample(client: Client, locale: Locale? = null, action: String? = null): Boolean = client.log.run {
        // This must be read before LaunchRenbeza.call, which can change
        // client.clientManager.resumed.
        val wasResumed = client.clientManager.resumed
        val result = try {
            // locale, action and resumeClient = 1001 are passed through unchanged. Their meaning
            // is defined by LaunchRenbeza.call.
            LaunchRenbeza.call(client.configManager, locale, action, resumeClient = 1001)
        } catch (e: FailureException) {
            this(e, "Could not process launch: %s", e.failure.requestId)
            return false
        }
        try {
            client.clientManager.capabilities.also { capabilities ->
                if (result) {
                    // Calls the resumed getter again, after the launch. For example, a client that
                    // was resumed and is now backgrounded logs "in background (was resumed)".
                    this("Launched Renbeza app, pos app %s (was %s): %s", if (client.clientManager.resumed) "resumed" else "in background", if (wasResumed) "resumed" else "in background", capabilities?.descriptor)
                } else {
                    this("Could not launch Renbeza app, pos app %s (was %s): %s", if (client.clientManager.resumed) "resumed" else "in background", if (wasResumed) "resumed" else "in background", capabilities?.descriptor)
                }
            }
        } catch (e: FailureException) {
            this(e, "Could not process launch: %s", e.failure.requestId)
            return false
        }
        return result
    }

    suspend fun launchRenbezaOutcomeSample(client: Client, locale: Locale? = null): Boolean = client.log.run {
        val wasResumed = client.clientManager.resumed
        // This outcome variant takes no action argument.
        val (result, failure) = LaunchRenbeza.callCatching(client, locale, resumeClient = 1001)
        client.clientManager.capabilities.also { capabilities ->
            when {
                // Only result == true counts as launched. A null or false result logs the failure
                // form with failure?.error, which may be null when there is no failure.
                result == true -> this("Launched Renbeza app, pos app %s (was %s): %s", if (client.clientManager.resumed) "resumed" else "in background", if (wasResumed) "resumed" else "in background", capabilities?.descriptor)
                else -> this(failure?.error, "Could not launch Renbeza app, pos app %s (was %s): %s", if (client.clientManager.resumed) "resumed" else "in background", if (wasResumed) "resumed" else "in background", capabilities?.descriptor)
            }
        }
        // A null result from a failed call becomes false, which matches the call-based variant's
        // false on error.
        return result ?: false
    }
}
