package io.renbeza.client.meta.core

import io.renbeza.client.meta.logging.Logger

/** What the meta layer needs of a client: its client manager and its log. */
interface MetaClient {
    val clientManager: ClientManager
    val log: Logger
}
