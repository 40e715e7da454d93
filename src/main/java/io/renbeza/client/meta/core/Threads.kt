package io.renbeza.client.meta.core

import io.renbeza.client.meta.util.Scheduler
import io.renbeza.client.meta.util.ThreadUtil
import io.renbeza.client.meta.util.guarded

/** Runs [block] as one step of the scheduler, for [context], and returns what it gives. */
fun <T> Scheduler.atomic(context: Any?, block: () -> T): T = guarded(null, block)

/** Runs [block] on this thread named "[name] [id]" for the time it takes. */
fun <T> namedThread(id: String, name: String, block: () -> T): T = ThreadUtil.withThreadName(id, name, block)
