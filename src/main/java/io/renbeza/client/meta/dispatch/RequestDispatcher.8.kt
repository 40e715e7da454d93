package io.renbeza.client.meta.dispatch

import android.os.PersistableBundle
import io.renbeza.client.Action
import io.renbeza.client.CallerCallback
import io.renbeza.client.FailureException
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.RequestHandlerOnRequest
import io.renbeza.client.meta.diagnostics.Logger2
import io.renbeza.client.meta.logging.LogEntry
import io.renbeza.client.meta.logging.Logger
import io.renbeza.client.meta.message.CallbackMessage
import io.renbeza.client.meta.runtime.Disposal
import io.renbeza.client.meta.runtime.Named
import io.renbeza.client.meta.runtime.Threads

/**
 * Delivers callback messages and obtained requests. Each run is timed into an ExecStat, and log
 * formatting failures never interrupt delivery.
 */
abstract class RequestDispatcher<A : Action<*>>(
        @JvmField val client: Client2, @JvmField val logger: Logger2) : Manager<A>, Dispatcher<A>, Named, Lifecycle2 {

    /**
     * Handles a message that is to be delivered to a request.
     */
    fun onMessage(request: PendingRequest, message: CallbackMessage, data: Any?, callback: (Request, CallbackMessage, Any?, CallbackDispatch.Outcome?, PersistableBundle?, Any?, Boolean) -> Int?) {

        val id = message.id

        try {
            val target: Logger? = log
            val isFailure = data is ProcessingData
            // ProcessingData is logged at level 5 so it shows at a stricter threshold than
            // ordinary callbacks at level 3.
            val level = if (isFailure) 5 else 3

            if (target != null && target.isLoggable(level)) {
                // Building the entry formats the arguments, including toString of data and
                // request. A throw there is swallowed so logging cannot stop the delivery below.
                val entry: Any? = try {
                    target.entry("Callback: %s = %s -> %#s: %s", arrayOf(id, data, request, this))
                } catch (ex: Throwable) {
                    null
                }
                // A LogEntry is written as is. Any other non-null entry goes through print.
                if (entry is LogEntry) {
                    target.write(target.tag(), level, entry)
                } else if (entry != null) {
                    target.print(target.tag(), level, entry, arrayOf())
                }
            }

            val handled = deliverCallback(request, message, data, callback)

            val ignoredTarget: Logger? = log
            // A null result is logged at level 4 and a false result at level 5. Only a true result
            // counts as handled and skips this entry.
            val ignoredLevel = if (handled == null) 4 else 5
            val ignored = handled != true

            if (ignoredTarget != null && ignored && ignoredTarget.isLoggable(ignoredLevel)) {
                val entry: Any? = try {
                    ignoredTarget.entry("Callback ignored: %s -> %#s: %s", arrayOf(id, request, this))
                } catch (ex: Throwable) {
                    null
                }
                if (entry is LogEntry) {
                    ignoredTarget.write(ignoredTarget.tag(), ignoredLevel, entry)
                } else if (entry != null) {
                    ignoredTarget.print(ignoredTarget.tag(), ignoredLevel, entry, arrayOf())
                }
            }

        } catch (ex: Throwable) {

            val target: Logger? = log
            val isFailureException = ex is FailureException

            // FailureException is not logged here because it is passed on unchanged below. Other
            // throwables are logged at level 6.
            if (target != null && !isFailureException && target.isLoggable(6)) {
                val entry: Any? = try {
                    target.failureEntry(ex, "Dispatch callback raised %s: %s -> %s: %s", arrayOf(FormatUtils.typeOf(ex), id, request, this))
                } catch (inner: Throwable) {
                    null
                }
                if (entry is LogEntry) {
                    target.write(target.tag(), 6, entry)
                } else if (entry != null) {
                    target.print(target.tag(), 6, entry, arrayOf())
                }
            }

            // A FailureException is passed on unchanged. Any other throwable is wrapped with the
            // message id.
            val failure = ex as? FailureException ?:
                    createFailure(request, "callback", ex, id = id)

            // Even when delivery throws, the callback is still invoked once, carrying only the
            // failure, with data, outcome and bundle left null.
            callback(request, message, null, null, null, failure, false)

        }

    }

    /**
     * Dispatches an obtained request, first to its [RequestHandlerOnRequest], if any, then to [callback].
     */
    fun dispatchRequest(request: PendingRequest?, reason: Any?, callback: CallerCallback<Request>) {

        // Stays 300 until the handler stage is past, so the catch below reports a failure there
        // under 300. After that it reports under the callback code.
        var code = 300

        val failure = if (reason == null) {
            null
        } else {
            // This is computed outside the try, so an exception from failureOf or adjustFailure
            // reaches the caller instead of handleDispatchFailure. A null request counts as not
            // strict.
            adjustFailure(failureOf(reason), request?.info()?.isStrict() == true)
        }

        try {

            if (request != null) {

                val target: Logger? = log

                if (target != null && target.isLoggable(4)) {
                    val entry: Any? = try {
                        target.entry("Request obtained: %s -> %s", arrayOf(request, this))
                    } catch (ex: Throwable) {
                        null
                    }
                    if (entry is LogEntry) {
                        target.write(target.tag(), 4, entry)
                    } else if (entry != null) {
                        target.print(target.tag(), 4, entry, arrayOf())
                    }
                }

                val requestHandler = client.handlerOf(request, RequestHandlerOnRequest::class.java)

                if (requestHandler != null) {

                    val context = ExecContext
                    val callbackName = CallbackNames.nameOf(300, true)
                    val current = context.currentHandler()
                    val async = !context.isCurrent(current)
                    val named = current as? NamedHandler

                    // Unnamed handlers and handlers with thread naming run the work on a thread of its own.
                    if (named == null || named.threadNaming) {

                        // The thread is keyed by code and serial, e.g. serial 42 gives "300-42".
                        // "!" is added to the name when the caller is not on the current handler.
                        Threads.start("300-" + request.serial(), (named?.name ?: "examplecorp-thread") + (if (async) "!" else "")) {
                            // Disposal is checked inside the started block, so a request disposed
                            // before it runs is logged and not handed to onRequest.
                            val disposed = Disposal.isDisposed(request, false)
                            if (!disposed) {
                                // The code is marked active only for the length of the handler
                                // call. It is removed in finally even when onRequest throws.
                                request.activeCodes()?.add(300)
                                val start = System.currentTimeMillis()
                                try {
                                    requestHandler.onRequest(request)
                                } catch (ex: Throwable) {
                                    // The error is stored with rethrow set to false rather than
                                    // thrown, so the finally block can record it in the ExecStat.
                                    // finish then decides what happens next.
                                    ExecContext.setError(ex to false)
                                } finally {
                                    // The error is read back here so the recorded stat carries
                                    // whatever onRequest raised.
                                    val (error, rethrow) = ExecContext.error()
                                    val stat = ExecStat(300, start, "exec", ExecContext.overdue(), async, disposed, error)
                                    request.execStats().record(stat)
                                    request.activeCodes().remove(300)
                                    // The stat is also recorded on the named handler so
                                    // per-handler statistics include this run.
                                    if (named != null) {
                                        named.execStats.record(stat)
                                    }
                                    ExecContext.finish(300, error, rethrow)
                                }
                            } else {
                                val disposedTarget: Logger? = ExecContext.log()
                                if (disposedTarget != null && disposedTarget.isLoggable(5)) {
                                    val entry: Any? = try {
                                        val text = request.toString()
                                        val id = request.id
                                        val detail = "!dispatch: " + callbackName + " ~ " + (id ?: text)
                                        disposedTarget.failureEntry(FormatUtils.attach(IllegalStateException(detail, null), ExecContext.client()),
                                                "Cannot dispatch, disposed: %s ~ %s", arrayOf(callbackName, text))
                                    } catch (ex: Throwable) {
                                        null
                                    }
                                    if (entry is LogEntry) {
                                        disposedTarget.write(disposedTarget.tag(), 5, entry)
                                    } else if (entry != null) {
                                        disposedTarget.print(disposedTarget.tag(), 5, entry, arrayOf())
                                    }
                                }
                            }
                        }

                    } else {

                        // Same disposal check as the threaded path, but it runs in place on the
                        // current handler.
                        val disposed = Disposal.isDisposed(request, false)

                        if (!disposed) {
                            request.activeCodes()?.add(300)
                            val start = System.currentTimeMillis()
                            try {
                                requestHandler.onRequest(request)
                            } catch (ex: Throwable) {
                                context.setError(ex to false)
                            } finally {
                                val (error, rethrow) = context.error()
                                val stat = ExecStat(300, start, "exec", context.overdue(), async, disposed, error)
                                request.execStats().record(stat)
                                request.activeCodes().remove(300)
                                if (named != null) {
                                    named.execStats.record(stat)
                                }
                                context.finish(300, error, rethrow)
                            }
                        } else {
                            val disposedTarget: Logger? = context.log()
                            if (disposedTarget != null && disposedTarget.isLoggable(5)) {
                                val entry: Any? = try {
                                    val text = request.toString()
                                    val id = request.id
                                    val detail = "!dispatch: " + callbackName + " ~ " + (id ?: text)
                                    disposedTarget.failureEntry(FormatUtils.attach(IllegalStateException(detail, null), context.client()),
                                            "Cannot dispatch, disposed: %s ~ %s", arrayOf(callbackName, text))
                                } catch (ex: Throwable) {
                                    null
                                }
                                if (entry is LogEntry) {
                                    disposedTarget.write(disposedTarget.tag(), 5, entry)
                                } else if (entry != null) {
                                    disposedTarget.print(disposedTarget.tag(), 5, entry, arrayOf())
                                }
                            }
                        }

                    }
                }
            }

            // 10 marks delivery of an obtained request. 110 is set when no request was obtained.
            code = if (request != null) 10 else 110

            val context = ExecContext

            // With no request the method ends here, and callback is never invoked.
            if (request == null) {
                return
            }

            val callbackName = CallbackNames.nameOf(code, true)
            val current = context.currentHandler()
            // Recomputed here because the handler stage above may have run on another thread.
            val async = !context.isCurrent(current)
            val named = current as? NamedHandler

            // Named handlers without thread naming run the callback in place.
            if (named != null && !named.threadNaming) {

                val disposed = Disposal.isDisposed(request, false)

                // A disposed request is logged at level 5 with an IllegalStateException attached,
                // and its callback is skipped.
                if (disposed && code != 110) {
                    val disposedTarget: Logger? = context.log()
                    if (disposedTarget != null && disposedTarget.isLoggable(5)) {
                        val entry: Any? = try {
                            val text = request.toString()
                            val id = request.id
                            val detail = "!dispatch: " + callbackName + " ~ " + (id ?: text)
                            disposedTarget.failureEntry(FormatUtils.attach(IllegalStateException(detail, null), context.client()),
                                    "Cannot dispatch, disposed: %s ~ %s", arrayOf(callbackName, text))
                        } catch (ex: Throwable) {
                            null
                        }
                        if (entry is LogEntry) {
                            disposedTarget.write(disposedTarget.tag(), 5, entry)
                        } else if (entry != null) {
                            disposedTarget.print(disposedTarget.tag(), 5, entry, arrayOf())
                        }
                    }
                    return
                }

                request.activeCodes()?.add(code)
                val start = System.currentTimeMillis()
                try {
                    // The callback gets the adjusted failure, or null when no reason was given.
                    callback.invoke(request, failure)
                } catch (ex: Throwable) {
                    // Callback errors are kept in the context instead of reaching the outer catch,
                    // unless finish rethrows them.
                    context.setError(ex to false)
                } finally {
                    val (error, rethrow) = context.error()
                    val stat = ExecStat(code, start, "exec", context.overdue(), async, disposed, error)
                    request.execStats().record(stat)
                    request.activeCodes().remove(code)
                    if (named != null) {
                        named.execStats.record(stat)
                    }
                    context.finish(code, error, rethrow)
                }

            } else {

                Threads.start("$code-" + request.serial(), (named?.name ?: "examplecorp-thread") + (if (async) "!" else "")) {
                    // Disposal is checked again at run time, since the request may be disposed
                    // before the started block runs.
                    val disposed = Disposal.isDisposed(request, false)
                    if (disposed && code != 110) {
                        val disposedTarget: Logger? = ExecContext.log()
                        if (disposedTarget != null && disposedTarget.isLoggable(5)) {
                            val entry: Any? = try {
                                val text = request.toString()
                                val id = request.id
                                val detail = "!dispatch: " + callbackName + " ~ " + (id ?: text)
                                disposedTarget.failureEntry(FormatUtils.attach(IllegalStateException(detail, null), ExecContext.client()),
                                        "Cannot dispatch, disposed: %s ~ %s", arrayOf(callbackName, text))
                            } catch (ex: Throwable) {
                                null
                            }
                            if (entry is LogEntry) {
                                disposedTarget.write(disposedTarget.tag(), 5, entry)
                            } else if (entry != null) {
                                disposedTarget.print(disposedTarget.tag(), 5, entry, arrayOf())
                            }
                        }
                    } else {
                        request.activeCodes()?.add(code)
                        val start = System.currentTimeMillis()
                        try {
                            callback.invoke(request, failure)
                        } catch (ex: Throwable) {
                            ExecContext.setError(ex to false)
                        } finally {
                            val (error, rethrow) = ExecContext.error()
                            val stat = ExecStat(code, start, "exec", ExecContext.overdue(), async, disposed, error)
                            request.execStats().record(stat)
                            request.activeCodes().remove(code)
                            if (named != null) {
                                named.execStats.record(stat)
                            }
                            ExecContext.finish(code, error, rethrow)
                        }
                    }
                }

            }

        } catch (ex: Throwable) {

            // Unlike onMessage, every throwable is logged at level 6 here, including
            // FailureException.
            log.report(6, ex, "Dispatch request raised %s: %s -> %s", arrayOf(FormatUtils.typeOf(ex), request, this))

            val dispatchFailure = ex as? FailureException ?:
                    createFailure(request, "request", ex, code)

            // callbackId tells which stage failed: 300 for the handler stage, the callback code
            // otherwise.
            handleDispatchFailure(request, failure = dispatchFailure, rethrow = false, callbackId = code)

        }
    }
}
