package io.renbeza.client.meta.dispatch

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.PersistableBundle
import io.renbeza.client.Action
import io.renbeza.client.Entity
import io.renbeza.client.Manager
import io.renbeza.client.Request
import io.renbeza.client.RequestState
import io.renbeza.client.Tier
import io.renbeza.client.meta.diagnostics.ClientLog
import io.renbeza.client.meta.log.LogMessage
import io.renbeza.client.meta.log.Logger
import io.renbeza.client.meta.codec.BundleUtils
import io.renbeza.client.meta.message.MessageId
import io.renbeza.client.meta.message.Protocol
import io.renbeza.client.meta.codec.RequestId
import io.renbeza.client.meta.platform.TaskSwitcher
import io.renbeza.client.meta.platform.protocol.MessageKeys
import io.renbeza.client.meta.runtime.Loggable
import io.renbeza.client.meta.runtime.Scheduler
import io.renbeza.client.meta.runtime.execute
import io.renbeza.client.meta.runtime.isSimpleValue
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

abstract class RequestDispatcher<A : Action<*>>(
        val requests: RequestStore<A>,
        val client: ClientCore,
        val scheduler: Scheduler,
        val logger: ClientLog,
        val taskSwitcher: TaskSwitcher
) : Manager<A>, RequestRegistry<A>, Loggable, ClientComponent {

    // region Requests

    open fun applyLocale(options: ClientRequestOptions, request: PersistableBundle?): ClientRequestOptions {
        // The locale is overridden only when the options carry one; otherwise the options are
        // returned unchanged.
        BundleUtils.getString(request, MessageKeys.Options.LOCALE)?.let { latestLocale ->
            options.setLocale(Locale.forLanguageTag(latestLocale))
        }
        return options
    }

    open fun createOptions(requestId: RequestId? = null): ClientRequestOptions = ClientRequestOptions(requestId, getLog())

    open fun createOptionsWithHeader(requestId: RequestId, header: PersistableBundle?, protocol: Protocol): ClientRequestOptions =
            applyLocale(createOptions(requestId), BundleUtils.getBundle(header, MessageKeys.OPTIONS, protocol))

    // endregion

    // region Dispatch

    val handlers = ConcurrentHashMap<Pair<Class<out Action<*>>, Boolean>, ActionHandler<*>>()

    fun findHandlerFor(action: A): ActionHandler<A>? {
        val type = classOf(action)
        return if (type != null) findHandler(type, action is InternalAction) else null
    }

    fun findHandler(type: Class<out Action<*>>, internal: Boolean): ActionHandler<A>? {
        // Returns null when the store has no action type or the type is not a subtype of it.
        if (requests.actionType()?.isAssignableFrom(type) != true) return null
        // The internal flag is part of the key, so internal and public actions of one class get
        // separate handlers.
        val key = type to internal
        val cached = handlers[key]
        if (cached != null) {
            @Suppress("UNCHECKED_CAST")
            return cached as ActionHandler<A>
        }
        // Only handlers that could be created are cached
        @Suppress("UNCHECKED_CAST")
        val created = findDispatcher(type as Class<out A>, internal) ?: return null
        // The check and the put are not atomic, so concurrent callers may each create a handler,
        // and the last one stored wins.
        handlers[key] = created
        return created
    }

    abstract fun requestWithOptions(action: A, operation: Int, validation: Int): RequestInfo<A>

    fun actionClassForIdentifier(identifier: Int): Class<out A>? =
            actionClassFor(MessageId(identifier, typeCode()))

    abstract fun actionClassFor(messageId: MessageId): Class<out A>?

    // endregion

    // region Validation

    fun validateRequest(
            request: Request?,
            validation: Int,
            callbackArg: Any?,
            callbackParam: ActionHandler.Callback?
    ): RequestFailure? {

        // 1 - Client valid?

        validateClient(validation)?.let {
            // Client validation runs first, so its failure wins over any request failure.
            return it
        }

        // 2 - Request valid?

        val checkToPerform = validation == 2 // Perform

        // A null request is stale (190) from validation 3 upwards and invalid (165) below it.
        val reason: Int? = if (request == null) {
            if (validation >= 3) 190 else 165
        } else if (request !is ClientRequest) {
            166
        } else when {
            // Order matters: a disposed request reports 191 even when it belongs to another
            // manager.
            request.disposed -> 191
            request.manager !== this -> 167
            checkToPerform && request.processed != null ->
                if (isAborted(request.info().resolution())) 169 else 171
            // Should still be in CREATED state
            checkToPerform && request.state != RequestState.CREATED -> 168
            // Should be pending, or already recorded when validating 5 or 7 without a callback
            synchronized(scheduler.monitor()) {
                // Pending and record tables are read, and a chunked request may be inserted, under
                // the scheduler monitor. Without it, a record could change between the lookups and
                // the insertion.
                val pending = requests.tables().pending()
                val records = requests.tables().records()
                val id = request.id
                if (pending.containsKey(id)) {
                    false
                } else if (request.chunked &&
                        records[BundleUtils.idOf(request.requestId())]?.state() == RequestState.SUCCEEDED) {
                    // Exception, chunked requests are registered once their record succeeded
                    pending[id] = request
                    // Registering the chunked request here is a side effect of validation. A later
                    // validation then finds it pending.
                    false
                } else {
                    // True means the request fails. It passes only when it is pending, or when
                    // there is no callback, validation is 5 or 7 and a record already exists.
                    callbackParam != null || validation != 5 && validation != 7 || !records.containsKey(id)
                }
            } -> if (request.state.final) 192 else 1080
            // Should not have a final record, except when validating 5 or 7
            validation != 5 && validation != 7 && synchronized(scheduler.monitor()) {
                requests.tables().records()[request.id]?.state()?.final ?: false
            } -> 193
            request.payload() == null -> 194
            request.chunked && !request.chunking().status().isReady() -> 170
            // Should not expire within the next 305 seconds
            checkToPerform && request.expiresWithin(305000L, TimeUnit.MILLISECONDS) -> 330
            else -> null
        }

        // 3 - Process request failures

        val clientRequest = request as? ClientRequest

        // Reasons map to codes by range. For example 194 (no payload) gives 330 "request stale",
        // and 166 gives 310 "request invalid". Any reason outside these ranges yields no code and
        // falls through to info and callback validation.
        val (code, name) = when (reason) {
            in 165..171 -> 310 to "invalid"
            in 190..199 -> 330 to "stale"
            1081 -> 320 to "code in use: ${clientRequest?.requestCode}"
            1080 -> 320 to "unknown"
            else -> null to null
        }

        val info = clientRequest?.info()

        // 4a - Reject as failure
        if (code != null) {
            // The origin encodes the validation step, so validation 2 gives origin 72.
            return RequestFailure(
                    requestId = clientRequest?.requestId(),
                    code = code,
                    detailedCode = reason,
                    origin = validation + 70,
                    message = "request $name")
        }

        // 4b - Otherwise validate the request info, then the callback
        return failureFor(info, validation) ?: dispatchCallback(clientRequest, validation, callbackArg, callbackParam)
    }

    fun failureFor(info: RequestInfo<*>?, validation: Int): RequestFailure? =
            info?.validate(getLog(), createOptions(), validation)

    fun reportFailure(failure: RequestFailure, internal: Boolean, time: Long): RequestFailure =
            failure.also { FailureReporter.report(failure, internal, time, createOptions()) }
                    .also { getLog() }

    // endregion

    // region Activity

    /**
     * Brings the activity to resume of the request to the foreground, moving its task when it belongs to this
     * application, launching it otherwise. Returns null when the request has no activity to resume.
     */
    fun resumeActivity(request: Request?, reason: String): Boolean? {
        val application: Context = client.clientOptions.application
        val activityToResume: ComponentName = (request as? ClientRequest)?.options?.activityToResume ?: return null

        // Moving a task to the front is only tried for activities of this application. If it
        // fails, an activity launch is attempted.
        if (activityToResume.packageName == application.packageName && taskSwitcher.moveToFront(activityToResume, reason)) {
            return true
        }

        val resumable = request as ClientRequest
        // A null suppressLaunch counts as not suppressed. Chunked requests are never launched.
        if (resumable.options.suppressLaunch() == true || resumable.chunked) {
            return false
        }

        val log: Logger? = getLog()
        if (log != null && log.isEnabled(2)) {
            // Formatting failures are swallowed so that logging never prevents the launch.
            val message: Any? = try {
                log.format("Cannot move task to foreground, launching activity: %s -> %s", arrayOf<Any?>(reason, request))
            } catch (e: Throwable) {
                null
            }
            if (message is LogMessage) {
                log.emit(log.tag(), 2, message)
            } else if (message != null) {
                log.emitFormatted(log.tag(), 2, message, arrayOf<Any?>())
            }
        }

        val intent = Intent()
        intent.component = activityToResume
        intent.putExtra("RENBEZA_TIME", System.currentTimeMillis())
        intent.putExtra("RENBEZA_REQUEST_ID", resumable.id)
        intent.putExtra("RENBEZA_REQUEST_STATE", resumable.state.toString())
        intent.putExtra("RENBEZA_TOKEN", resumable.options.token)
        val posData: PersistableBundle? = resumable.options.posData
        if (posData != null) {
            intent.putExtra("RENBEZA_POS_DATA", posData)
        }
        // NEW_TASK is required when starting from the application Context rather than an Activity.
        // SINGLE_TOP reuses an instance already on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP)

        // Launch failures such as a missing activity are logged and reported as false instead of
        // thrown.
        return try {
            application.startActivity(intent)
            getLog()
            true
        } catch (e: Exception) {
            getLog().logFailure(5, e, "Cannot start activity to resume: %s -> %s", arrayOf<Any?>(resumable.id, activityToResume))
            false
        }
    }

    // endregion

    /**
     * Checks that the value of an argument flagged with 1 matches the value of its parameter.
     */
    fun checkMismatch(arg: ParameterValue<*>): Pair<Int, Any>? {
        val flags = arg.flags()
        // Only arguments with bit 1 set are checked. They must equal their parameter's value and
        // may differ in identity only for simple values or strings.
        if (flags != 0 && (flags and 1) == 1) {
            if (arg.value() != arg.parameter().value) {
                return 145 to "${arg.value()} != ${arg.parameter().value} mismatch"
            }
            if (arg.value() === arg.parameter().value) {
                return null
            }
            val value = arg.value()
            // This reads as (non-null and simple) or String, so a String passes even without
            // isSimpleValue.
            if (value != null && isSimpleValue(value) || value is String) {
                return null
            }
            return 145 to "${arg.value()} !== ${arg.parameter().value} mismatch"
        }
        return null
    }

    /**
     * Compares two values, returning the mismatch code with its description and the next ordinal.
     */
    fun compareValues(ordinal: Int, infoArg: Any?, copyArg: Any?, wrapped: Boolean): Pair<Int, Any>? {
        // The checks run in this order: identity, null, equality, argument values, then simple
        // values. Values that are equal but are different instances pass only when they are simple
        // values or strings; otherwise the result is 141.
        val mismatch: Pair<Int, Any>? = if (infoArg === copyArg) {
            null
        } else if (infoArg == null || copyArg == null) {
            142 to "$infoArg != $copyArg"
        } else if (infoArg != copyArg) {
            140 to "$infoArg != $copyArg"
        } else if (infoArg is ParameterValue<*> && copyArg is ParameterValue<*>) {
            compareTo(ordinal, infoArg, copyArg)
        } else if (isSimpleValue(infoArg) || infoArg is String) {
            null
        } else {
            141 to "$infoArg !== $copyArg"
        }
        if (mismatch == null) return null
        val detail = mismatch.second
        // The result is (code, (detail, ordinal + 1)). For ordinal 3 with wrapped set, 140 becomes
        // (140, ("a != b (wrapped)", 4)).
        return mismatch.first to ((if (wrapped) "$detail (wrapped)" else detail) to ordinal + 1)
    }

    /**
     * Compares two argument values, their flags, parameters and values.
     */
    fun compareTo(ordinal: Int, infoArg: ParameterValue<*>, copyArg: ParameterValue<*>): Pair<Int, Any>? {

        // Wrapped value differs from actual value
        checkMismatch(infoArg)?.let { return it }
        checkMismatch(copyArg)?.let { return it }

        // Flags should be equal
        if (infoArg.flags() != copyArg.flags()) {
            return 146 to "$this !== $copyArg"
        }

        // Parameters should be the same instance unless flagged with 2
        val flags = infoArg.flags()
        // Parameters must be the same instance unless bit 2 is set in the flags.
        if ((flags == 0 || (flags and 2) != 2) && infoArg.parameter() !== copyArg.parameter()) {
            return 147 to "${infoArg.parameter()} !== ${copyArg.parameter()}"
        }

        // Wrapped values differ
        return compareValues(ordinal, infoArg.value(), copyArg.value(), true)
    }

    /**
     * Aborts the request while holding the scheduler's monitor, through its lock when it is a [ReentrantLock].
     */
    fun abortRequest(request: ClientRequest, detailedCode: Int, reason: String?, coerced: Boolean, quick: Boolean): Pair<Boolean, RequestFailure> {
        // Synchronizing on a ReentrantLock object uses its intrinsic monitor, not the lock, so it
        // would not exclude threads holding the lock. The lock is therefore handed to performAbort
        // instead.
        val lock = scheduler.monitor() as? ReentrantLock
        return if (lock != null) {
            scheduler.execute(owner = null, block = {
                performAbort(lock, request, detailedCode, reason, quick, coerced)
            })
        } else {
            synchronized(scheduler.monitor()) {
                scheduler.execute(owner = null, block = {
                    performAbort(null, request, detailedCode, reason, quick, coerced)
                })
            }
        }
    }

    // region Failure handling

    fun createFailure(request: ClientRequest?, type: String, throwable: Throwable, callbackId: Int?, result: Any?, messageId: MessageId?): Any? {
        val reason = if (messageCheck(throwable.message)) 315 else 310
        val quoted: Any = if (callbackId != null) {
            "${Callbacks.nameOf(callbackId, true)} = ${if (messageId == null) throwable else "$messageId - $throwable"}"
        } else if (messageId == null) {
            throwable
        } else {
            "$messageId - $throwable"
        }
        val kind = kindOf(throwable)
        // Linkage errors (NoSuchMethodError, NoSuchFieldError) get 992 regardless of kind. Reason
        // 315 always gets 131.
        val category = if (reason == 310) {
            if (throwable !is NoSuchMethodError && throwable !is NoSuchFieldError) {
                when (kind) {
                    "failure" -> 993
                    "error" -> 991
                    else -> 990
                }
            } else {
                992
            }
        } else {
            131
        }
        val failure = RequestFailure(
                code = reason,
                detailedCode = category,
                origin = 80,
                tier = Tier.LOCAL,
                message = "${Entity.POS} $type raised \$$kind: $quoted",
                cause = throwable)
        return completeWithFailure(failure, request, result, callbackId)
    }

    // endregion

    // region Records

    override fun getRecord(requestId: String): RequestRecord<out A>? = requests.getRecord(requestId)

    fun replaceState(record: RequestRecord<out A>, state: RequestState, emit: Boolean): RequestRecord<out A> {
        // The new record is stored before the request is purged, and it is what gets returned.
        val first = storeRecord(withState(record, state), emit = emit).first
        purgeRequest(record.id())
        return first
    }

    override fun observeRecords(predicate: (ClientRequest, Int, Int) -> Int): RequestRegistry.Selection<ClientRequest> =
            requests.observeRecords(predicate)

    /**
     * Stores the updated record, or removes it once final and terminal, returning it with the record it replaced.
     */
    fun storeRecord(
            updatedRecord: RequestRecord<*>,
            observer: ((Boolean, Boolean, Boolean) -> Boolean)? = null,
            deadline: Long? = null,
            emit: Boolean
    ): Pair<RequestRecord<out A>, RequestRecord<out A>?> {
        val records = requests.tables().records()

        val emitter = client.clientManager.recordEmitter()
        // A final record with a terminal outcome is removed rather than stored, so the returned
        // updated record is no longer in the table.
        val stale = if (updatedRecord.state().final && updatedRecord.outcome().isTerminal()) {
            records.remove(updatedRecord.id())?.replaced(emitter, emit)
        } else {
            records.put(updatedRecord.id(), updatedRecord)?.replaced(emitter, emit)
        }

        // Keep the reference of the replaced record
        if (updatedRecord.reference() == null) {
            // The replaced record's reference carries over only when the update has none of its
            // own.
            updatedRecord.setReference(stale?.reference())
        }

        if (observer != null) {
            updatedRecord.observe(observer, emitter, deadline)
        }

        @Suppress("UNCHECKED_CAST")
        return (updatedRecord as RequestRecord<out A>) to (stale as RequestRecord<out A>?)
    }

    // endregion

}
