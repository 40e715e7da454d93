package io.renbeza.client

/** Who a transaction was made by. */
enum class Entity { POS, RENBEZA }

/** Where a failure or transaction comes from: this client, or the Renbeza app. */
enum class Tier { LOCAL, REMOTE }

/** The states of a request; a final state ends it. */
enum class RequestState(val final: Boolean) {
    CREATED(false),
    PROCESSING(false),
    SUCCEEDED(true),
    FAILED(true),
    ABORTED(true),
    NOT_PROCESSED(true),
    COMPLETED(true);

    /** Whether the request ended without a result. */
    val failure: Boolean get() = this == FAILED || this == ABORTED || this == NOT_PROCESSED

    /** Whether the Renbeza app is done with the request. */
    val complete: Boolean get() = final && this != NOT_PROCESSED
}

/** How far the Renbeza app supports a request. */
enum class ClientCompatibility { FULL, PARTIAL, NONE }

/** The Renbeza app a client works against, ranked ANY < SANDBOX < PRODUCTION. */
enum class RenbezaTarget { ANY, SANDBOX, PRODUCTION }

enum class Privilege { CONFIG, LOGIN, TRANSACTION }

object Privileges {
    @JvmField val CONFIG = Privilege.CONFIG
    @JvmField val LOGIN = Privilege.LOGIN
}
