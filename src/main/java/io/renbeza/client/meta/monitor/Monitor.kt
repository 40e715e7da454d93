package io.renbeza.client.meta.monitor

/** Watches a dispatcher; the dispatcher keeps it, nothing asks it yet. */
class Monitor
