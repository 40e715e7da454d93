package io.renbeza.client.meta.dispatch

import io.renbeza.client.Action
import io.renbeza.client.ActionDelegate
import io.renbeza.client.ClientCompatibility
import io.renbeza.client.Manager
import io.renbeza.client.Tier
import io.renbeza.client.languageOrNull
import io.renbeza.client.supportedLanguages
import io.renbeza.client.meta.common.Named
import io.renbeza.client.meta.logging.LogMessage
import io.renbeza.client.meta.registry.RegistryVersions
import io.renbeza.client.meta.support.CallbackQueue
import java.util.concurrent.ConcurrentHashMap

internal abstract class RequestDispatcher<A : Action<*>> constructor(
    @JvmField val requests: RequestStore<A>
): Manager<A>, Dispatcher<A>, Named, Lifecycle {

    final override val name: String = requests.name

    @JvmField
    val context = requests.context()

    @JvmField
    val services = requests.services()

    open val log = context.log.tagged(name)

    @JvmField
    val callbacks = CallbackQueue(context.callbackHandler())

    val registry by lazy { createRegistry() }

    /**
     * Keyed by action class and a flag; load factor 1.0 delays resizing until 8 entries.
     */
    @JvmField
    val descriptors = ConcurrentHashMap<Pair<Class<out Action<*>>, Boolean>, Descriptor<*>>(8, 1.0F)

    /**
     * @param compatibility client compatibility of a request being validated to honor
     * @param validateClient whether to check client readiness
     * @return null if valid
     */
    fun validateAction(
        info: ResponseData<*>?,
        action: Action<*>?,
        compatibility: ClientCompatibility? = null,
        validation: Int,
        callbackArg: Any? = null,
        callbackParam: Descriptor.CallbackParam? = null,
        validateClient: Boolean = true
    ): Failure? {
        if (validateClient) {
            validateClient(validation)?.let { return it }
        }
        validate(info, validation)?.let { return it }

        // whether the failure concerns an argument of the action
        var argument = true

        val capabilities = capabilities()
        val readiness = capabilities?.readiness

        // Lazy, so the compatibility check runs only when none of the earlier branches matched.
        val check = lazy {
            checkCompatibility(info, validation, callbackArg, callbackParam, capabilities, compatibility)
        }

        val pair: Pair<Int?, Any?> = when {

            info == null ->
                if (action is ActionDelegate<*> && action.invalid.let { it != 0 && (it and 1) == 1 })
                    1005 to "type invariant broken: $action"
                else
                    100 to "unknown type: $action"

            !info.matches(action) -> 100 to "${info.actionName()} !~ $action"

            !requests.actionType.isInstance(action) -> 101 to action

            capabilities?.supportedActions?.get(info.request.actionType) == ClientCompatibility.NONE ->
                150 to "!supported: $info"

            readiness != null && validation < 6 && info.request.requiresAuth == true && !readiness.authenticated ->
                (if (validation <= 2) 200 else 201) to "!authenticated: $info (${readiness.describe()})"

            readiness != null && validation < 6 && (
                    info.request.requiresConfig == true && !readiness.configured || info.request.requiresConfig == null && capabilities!!.sdkVersion >= RegistryVersions.configurationVersion() && readiness.expired != true && !readiness.configured
                    ) ->
                if (readiness.expired == true)
                    (if (validation <= 2) 220 else 221) to "!configuration expired: $info (${readiness.describe()})"
                else
                    (if (validation <= 2) 210 else 211) to "!configured: $info (${readiness.describe()})"

            check.value.first != null -> check.value

            else ->
                buildInfo(action as A, info.deadline(), validation)?.let { producedInfo ->
                    var result: Pair<Int?, Any?>? = null
                    // The produced args must be at least as long as the actual args.
                    for (index in 0 until info.args.size) {
                        val produced = producedInfo.args[index]
                        val actual = info.args[index]
                        // a produced failure of this validation stage is let through
                        result =
                            if (produced is Failure && produced.detailedCode == 1002 && validation >= 4 && produced.status == validation + 70) null
                            else compareValues(index, actual, produced)
                        if (result != null) {
                            break
                        }
                    }
                    result ?: run {
                        var code: Int? = null
                        var detail: Any? = null
                        if (validation == 1) {
                            // limit repeated login attempts
                            if (info.request.requiresAuth == null) {
                                // Login throttling counts only records whose request leaves
                                // requiresAuth unset. With 3 or more such records, it blocks when
                                // there are more than 8, or at least 3 that did not fail. For
                                // example, 5 records with 3 failures leave 2, so they pass, while
                                // 9 records always block.
                                val records = requests.query { record, _, _ -> if (record.info.requiresAuth == null) 1 else 0 }
                                val size = records.size()
                                if (size >= 3) {
                                    val failures = records.count { it.state.failure }
                                    if (size > 8 || size - failures >= 3) {
                                        code = 280
                                        detail = Failure(
                                            code = 310,
                                            detailedCode = 280,
                                            status = 200,
                                            tier = Tier.LOCAL,
                                            message = "too many login attempts: $size/$failures"
                                        )
                                    }
                                }
                            }

                            // not allowed to continue while the referred request is incomplete
                            if (code == null && !info.isInternal && info.request.requiresRecord) {
                                // Callback parameter indices are 1-based, hence the minus one. A
                                // failure already held in that argument is thrown, not returned.
                                info.request.callbackParam(5)?.let { param ->
                                    val index = param.index - 1
                                    (info.args[index] as? Failure)?.let {
                                        throw it.toException()
                                    }
                                    val key = String::class.java.cast(info.args[index])
                                    if (key != null) {
                                        val record = requests[key]
                                        if (record != null) {
                                            val state = record.state
                                            // A referred record that itself requires a record does
                                            // not block, even when incomplete.
                                            if (!state.complete && !record.info.requiresRecord) {
                                                code = 180
                                                detail = "!complete: $key=$state"
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        code to detail
                    }
                } ?: (100 to null)
        }

        val detailedCode = pair.first
        var detail = pair.second
        // A null detailed code means the action itself passed; any remaining failure comes from
        // failureFor.
        if (detailedCode == null) {
            return failureFor(info, validation)
        }

        // detail may carry the index of the offending argument
        var index: Any? = null
        (detail as? Pair<*, *>)?.let {
            index = it.second
            detail = it.first
        }

        val code =
            when (detailedCode) {
                180 -> 500
                150, 151, 152, 153, 1005, 1006, 1007 -> 200
                200 -> 2900
                210 -> 2950
                220 -> 2960
                201, 211, 221 -> 470
                in 1000..1063 -> 320
                else -> 310
            }

        val usage = detailedCode in 140..147
        // Only usage codes 140..147, codes mapped to 320, and 152 keep the "argument" wording.
        if (!usage && code != 320 && detailedCode != 152) {
            argument = false
        }

        val cause = detail as? Failure
        if (cause != null) {
            // A cause without a status is stamped with this stage, as the result is.
            if (cause.status == 0) {
                cause.status = validation + 70
            }
            detail = cause.message
        }

        var message = "invalid action"
        if (argument) {
            if (validation >= 4) {
                // For example, stage 5 with usage and index 2 gives "invalid action callback
                // response argument usage #2".
                message =
                    if (validation != 5 && validation != 7) "invalid action callback"
                    else "invalid action callback response"
            }
            message += " argument"
            if (usage) {
                message += " usage"
            }
            if (index != null) {
                message += " #$index"
            }
        }

        val failure = Failure(
            code = code,
            detailedCode = detailedCode,
            status = validation + 70,
            message = if (detail != null) "$message: $detail" else message
        )
        // The cause's own data wins where merge keeps it, so nested failures are not lost.
        return cause?.merge(failure) ?: failure
    }

    /**
     * Client readiness is not rechecked for an already pending request.
     */
    fun validateAction(
        request: PendingRequest?,
        validation: Int = 1,
        callbackArg: Any? = null,
        callbackParam: Descriptor.CallbackParam? = null
    ): Failure? =
        validateAction(
            request?.info,
            request?.info?.action,
            request?.options?.compatibility,
            validation,
            callbackArg,
            callbackParam,
            false
        )

    /**
     * Logs the request options not supported by the Renbeza version of [capabilities].
     *
     * @return always null.
     */
    open fun logUnsupportedOptions(options: RequestOptions, capabilities: ParsedRequest): Failure? {
        val version = capabilities.app.version
        val switchBackTimeout = options.switchBackTimeout

        // the minimum switch-back timeout depends on the Renbeza version
        val timeoutTooShort =
            if (version < RenbezaVersions.SWITCH_BACK_3S) switchBackTimeout != null && switchBackTimeout.toLong() < 6000L
            else if (version < RenbezaVersions.SWITCH_BACK_1S) switchBackTimeout != null && switchBackTimeout.toLong() < 3000L
            else switchBackTimeout != null && switchBackTimeout.toLong() < 1000L

        val languageUnsupported =
            version >= RenbezaVersions.SWITCH_BACK_3S && options.locale.languageOrNull()?.let { it !in capabilities.supportedLanguages() } == true

        val unsupported = (if (timeoutTooShort) 1 else 0) + (if (languageUnsupported) 1 else 0)

        val log = log
        if (log != null && unsupported > 0 && log.isEnabled(5)) {
            // A formatting error drops the log line instead of failing the request.
            val message = try {
                log.format("%d unsupported request option(s): %s -> %s", unsupported, version, options)
            } catch (e: Throwable) {
                null
            }
            if (message is LogMessage) {
                log.write(log.tag(), 5, message)
            } else if (message != null) {
                log.writeFormatted(log.tag(), 5, message)
            }
        }
        return null
    }
}
