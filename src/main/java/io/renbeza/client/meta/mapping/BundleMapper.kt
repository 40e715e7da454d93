/*
 * Converts between client objects and the PersistableBundle maps exchanged with a connected
 * Renbeza app. The encoding side, toHeader, gathers the session, client descriptor, integrator,
 * caller activity and request id into nested bundles under HeaderKeys, reading shared state from
 * the implementer's client. The decoding side turns received bundles back into an app descriptor,
 * a Capabilities snapshot, SDK info or a message type. Each decoder catches its own exceptions,
 * logs them through log when one is set, and returns null instead of throwing. Whether log is set
 * also decides, inside parseRequest, whether a bad list entry is skipped or fails the whole parse.
 */
package io.renbeza.client.meta.mapping

import android.content.ComponentName
import android.os.PersistableBundle
import io.renbeza.client.ClientCompatibility
import io.renbeza.client.Privilege
import io.renbeza.client.Privileges
import io.renbeza.client.RenbezaTarget
import io.renbeza.client.RenbezaTargetApp
import io.renbeza.client.domain.Country
import io.renbeza.client.domain.Currencies
import io.renbeza.client.domain.Scheme
import io.renbeza.client.meta.codec.BundleParseException
import io.renbeza.client.meta.codec.Bundles
import io.renbeza.client.meta.codec.Codecs
import io.renbeza.client.meta.codec.ListOrder
import io.renbeza.client.meta.codec.PagedList
import io.renbeza.client.meta.codec.ProtocolVersion
import io.renbeza.client.meta.codec.RequestId
import io.renbeza.client.meta.codec.Strictness
import io.renbeza.client.meta.core.Capabilities
import io.renbeza.client.meta.core.ClientDescriptor
import io.renbeza.client.meta.core.ClientManager
import io.renbeza.client.meta.core.ClientRequest
import io.renbeza.client.meta.core.ClientRules
import io.renbeza.client.meta.core.DefaultPrivileges
import io.renbeza.client.meta.core.Environments
import io.renbeza.client.meta.core.MetaClient
import io.renbeza.client.meta.core.RequestOptions
import io.renbeza.client.meta.core.RenbezaAppDescriptor
import io.renbeza.client.meta.info.SdkInfo
import io.renbeza.client.meta.info.VersionInfo
import io.renbeza.client.meta.logging.Logger
import io.renbeza.client.meta.merchant.Merchants
import io.renbeza.client.meta.message.MessageKinds
import io.renbeza.client.meta.message.MessageType
import io.renbeza.client.meta.message.keys.HeaderKeys
import io.renbeza.client.meta.message.keys.ListKeys
import io.renbeza.client.transaction.TippingVariant
import java.util.Currency
import java.util.Locale

/**
 * Implementers supply only client and log; all encoding and decoding lives in the interface's
 * default methods and reads those two members.
 */
interface BundleMapper {

    /**
     * Source of the client manager used by toHeader and by compatibility parsing; its own log, not
     * the log member here, supplies the session log level written into headers.
     */
    val client: MetaClient

    /**
     * Optional logger for decode failures. When null, each list in parseRequest is parsed with
     * Strictness.FULL, so one bad entry throws and parseRequest returns null; when set, bad
     * entries are logged and skipped.
     */
    val log: Logger?

    // ===========================================================
    // Encoders
    // ===========================================================

    private fun clientManagerToBundle(clientManager: ClientManager?, protocol: ProtocolVersion): PersistableBundle? {
        // A null manager gives a null integrator bundle rather than an empty one.
        if (clientManager == null) return null
        return PersistableBundle().apply {
            val id = clientManager.id()
            val name = clientManager.name()
            val flags = clientManager.flags()
            val environment = clientManager.environment()
            val target = clientManager.target()
            val tag = clientManager.tag()
            Bundles.put(this, HeaderKeys.Integrator.ID, id)
            Bundles.put(this, HeaderKeys.Integrator.NAME, name)
            Bundles.put(this, HeaderKeys.Integrator.FLAGS, flags)
            // Environment is sent as one string made of its code, a colon and its description; for
            // example code 2 with description "test" becomes "2:test".
            Bundles.put(this, HeaderKeys.Integrator.ENVIRONMENT, "${Environments.code(environment)}:${environment.description}")
            Bundles.put(this, HeaderKeys.Integrator.TARGET, target.toString())
            Bundles.put(this, HeaderKeys.Integrator.TAG, tag)
        }
    }

    /**
     * Builds the DESCRIPTOR sub-bundle from the local client's descriptor, covering app identity,
     * build details and SDK version parts; a null descriptor gives null.
     */
    private fun descriptorToBundle(descriptor: ClientDescriptor?, protocol: ProtocolVersion): PersistableBundle? {
        if (descriptor == null) return null
        return PersistableBundle().apply {
            val version = descriptor.version().toString()
            // Versions that are not releases are marked by '*'
            val value = if (!descriptor.isRelease()) "$version*" else version
            // For example a non-release version 1.4.0 is written as "1.4.0*", while a release
            // version is written unchanged.
            Bundles.put(this, HeaderKeys.App.VERSION, value)
            Bundles.put(this, HeaderKeys.App.APP_ID, descriptor.appId)
            Bundles.put(this, HeaderKeys.App.APP_NAME, descriptor.appName)
            Bundles.put(this, HeaderKeys.App.APP_VERSION, descriptor.appVersion)
            Bundles.put(this, HeaderKeys.App.VERSION_CODE, descriptor.versionCode())
            Bundles.put(this, HeaderKeys.App.APP_NAME, descriptor.appName)
            Bundles.put(this, HeaderKeys.App.APP_VERSION, descriptor.appVersion)
            Bundles.put(this, HeaderKeys.App.FLAVOR, descriptor.flavor())
            Bundles.put(this, HeaderKeys.App.BUILD_TYPE, descriptor.buildType())
            Bundles.put(this, HeaderKeys.App.BUILD_TIME, descriptor.buildTime)
            Bundles.put(this, HeaderKeys.App.SDK_NAME, descriptor.sdkName)
            Bundles.put(this, HeaderKeys.App.SDK_VERSION, descriptor.sdkVersion)
            // Besides the combined version strings, the SDK version is also written as four
            // separate fields, major, minor, label and build, under the same keys that
            // parseSessionInfo reads back as required values.
            Bundles.put(this, HeaderKeys.App.MAJOR, descriptor.sdkVersionInfo().major())
            Bundles.put(this, HeaderKeys.App.MINOR, descriptor.sdkVersionInfo().minor())
            Bundles.put(this, HeaderKeys.App.LABEL, descriptor.sdkVersionInfo().label())
            Bundles.put(this, HeaderKeys.App.BUILD, descriptor.sdkVersionInfo().build())
        }
    }

    /**
     * Fills the given header bundle with the SESSION, DESCRIPTOR, INTEGRATOR, INFO, CALLER and
     * REQUEST sub-bundles and returns that same instance, so a caller can pass a bundle that
     * already holds its own keys.
     */
    fun toHeader(
        sessionId: String?,
        requestId: RequestId?,
        request: ClientRequest?,
        options: RequestOptions?,
        messageType: MessageType,
        header: PersistableBundle,
        protocol: ProtocolVersion
    ): PersistableBundle {

        // Read once and reused for the descriptor, integrator, activity check, caller package and
        // request-support check, so all of them describe the same manager instance.
        val clientManager = client.clientManager

        // A session sub-bundle is built only when a session id exists, carrying the id and the
        // client log's current level; without an id SESSION is given null.
        val session = if (sessionId != null) {
            PersistableBundle().apply {
                Bundles.put(this, HeaderKeys.Session.ID, sessionId)
                Bundles.put(this, HeaderKeys.Session.LOG_LEVEL, client.log.level())
            }
        } else {
            null
        }
        Bundles.put(header, HeaderKeys.SESSION, session)

        Bundles.put(header, HeaderKeys.DESCRIPTOR, descriptorToBundle(clientManager.descriptor, protocol))

        Bundles.put(header, HeaderKeys.INTEGRATOR, clientManagerToBundle(clientManager, protocol))

        // The activity to resume comes from options unless options is absent or skipResume() is
        // exactly true; a null skipResume() counts as not skipping.
        var activity: ComponentName? =
            if (options == null || options.skipResume() == true) null else options.activityToResume
        // An activity the client manager reports as unavailable is dropped, which also empties the
        // caller class, package and token written below.
        if (activity != null && !clientManager.activities().isAvailable(activity)) {
            activity = null
        }

        // INFO carries the send time as wall-clock milliseconds since the epoch.
        Bundles.put(header, HeaderKeys.INFO, PersistableBundle().apply {
            Bundles.put(this, HeaderKeys.Info.TIME, System.currentTimeMillis())
        })

        Bundles.put(header, HeaderKeys.CALLER, PersistableBundle().apply {
            Bundles.put(this, HeaderKeys.Caller.APP_PACKAGE, clientManager.descriptor.appPackage)
            Bundles.put(this, HeaderKeys.Caller.CLASS_NAME, activity?.className)
            Bundles.put(this, HeaderKeys.Caller.PACKAGE_NAME, activity?.packageName)
            // The token travels only with a kept activity; for example skipResume() true gives a
            // null activity and so a null token even when options holds one.
            Bundles.put(this, HeaderKeys.Caller.TOKEN, if (activity == null || options == null) null else options.token)
        })

        // Only the combination of FULL compatibility, a protocol older than SUPPORTABILITY and a
        // request id of the supportability kind swaps in options' supportability setting; every
        // other case keeps options.compatibility as it is, possibly null.
        var compatibility = options?.compatibility
        if (compatibility == ClientCompatibility.FULL && protocol < Protocols.SUPPORTABILITY
            && requestId?.kind() == MessageKinds.supportabilityKind
        ) {
            compatibility = options?.supportability
        }

        Bundles.put(header, HeaderKeys.REQUEST, PersistableBundle().apply {
            // The request id is rewritten for the chosen compatibility mode before its fields are
            // copied; with no request id none of the id fields are written.
            val id = requestId?.withCompatibility(BundleParsers.compatibilityMode(compatibility))
            if (id != null) {
                Bundles.put(this, HeaderKeys.Request.ID, id.id())
                Bundles.put(this, HeaderKeys.Request.KIND, id.kind()?.let { Codecs.kindCode(it) })
                Bundles.put(this, HeaderKeys.Request.CODE, Bundles.requestCode(id))
                Bundles.put(this, HeaderKeys.Request.SEQUENCE, id.sequence())
                Bundles.put(this, HeaderKeys.Request.ORIGIN, id.origin())
                // Parameters are encoded by Codecs for the target protocol rather than stored
                // as-is.
                Bundles.put(this, HeaderKeys.Request.PARAMETERS, Codecs.encodeParameters(id.parameters(), protocol))
                Bundles.put(this, HeaderKeys.Request.TIMESTAMP, id.timestamp())
                Bundles.put(this, HeaderKeys.Request.REFERENCE, id.reference())
                Bundles.put(this, HeaderKeys.Request.STRICTNESS, id.strictness()?.name)
            }

            Bundles.put(this, HeaderKeys.Request.REFERENCE, request?.reference())
            // TYPE holds messageType.toString(), which parseRequestType later passes to
            // MessageType.valueOf, so the two must keep matching for the type to read back.
            Bundles.put(this, HeaderKeys.Request.TYPE, messageType.toString())

            // Locales are sent as language tags; POS_LOCALE comes from the posLocale field and
            // LOCALE from displayLocale().
            Bundles.put(this, HeaderKeys.Request.POS_LOCALE, options?.posLocale?.toLanguageTag())
            Bundles.put(this, HeaderKeys.Request.LOCALE, options?.displayLocale()?.toLanguageTag())

            // Only whether a processing action exists is sent, as a boolean, not the action
            // itself.
            Bundles.put(this, HeaderKeys.Request.PROCESSING_ACTION, request?.transaction()?.processingAction() != null)
            // Support is judged by ClientRules against the manager's settings; request may be null
            // here.
            Bundles.put(this, HeaderKeys.Request.SUPPORTED, ClientRules.supportsRequest(clientManager.settings(), request))

            Bundles.put(this, HeaderKeys.Request.SWITCH_BACK_TIMEOUT, options?.switchBackTimeout)
        })

        return header
    }

    // Build default header
    fun toHeader(
        sessionId: String?,
        requestId: RequestId?,
        request: ClientRequest?,
        options: RequestOptions?,
        messageType: MessageType,
        protocol: ProtocolVersion
    ): PersistableBundle = toHeader(
        sessionId,
        requestId,
        request,
        options,
        messageType,
        PersistableBundle(),
        protocol)


    // ===========================================================
    // Decoders
    // ===========================================================

    fun parseSessionInfo(
        data: PersistableBundle?,
        protocol: ProtocolVersion,
        packageName: String?,
        targetApp: RenbezaTargetApp
    ): RenbezaAppDescriptor? {
        val logger = log
        var descriptor: RenbezaAppDescriptor? = null
        // Null or empty data gives null without logging; otherwise any exception thrown while
        // reading, including from the required reads, is logged at level 6 and null is returned.
        if (data != null && !data.isEmpty) {
            try {
                // The four version parts are required and together form the connected app's
                // version.
                val version = VersionInfo(
                    Bundles.getRequired(data, HeaderKeys.App.MAJOR, protocol),
                    Bundles.getRequired(data, HeaderKeys.App.MINOR, protocol),
                    Bundles.getRequired(data, HeaderKeys.App.LABEL, protocol),
                    Bundles.getRequired(data, HeaderKeys.App.BUILD, protocol)
                )

                // TARGET is optional; when present it may override the target the caller asked
                // for.
                val targetString = Bundles.get(data, HeaderKeys.App.TARGET)

                var actualApp: RenbezaTargetApp? = null
                if (targetString != null) {
                    // Matched ignoring case, so "sandbox" and "SANDBOX" both give SANDBOX; any
                    // other string gives null and leaves the requested target in place.
                    val target = when {
                        "PRODUCTION".equals(targetString, ignoreCase = true) -> RenbezaTarget.PRODUCTION
                        "SANDBOX".equals(targetString, ignoreCase = true) -> RenbezaTarget.SANDBOX
                        "ANY".equals(targetString, ignoreCase = true) -> RenbezaTarget.ANY
                        else -> null
                    }
                    // A new target app is made only when the reported target differs, keeping name
                    // and variant from targetApp; an equal target leaves actualApp null.
                    if (target != null && target != targetApp.target) {
                        actualApp = RenbezaTargetApp(targetApp.name, target, targetApp.variant)
                    }
                }

                if (actualApp != null) {
                    // Uses RenbezaTarget's ordering: a reported target ordered after the requested
                    // one counts as resolved and is logged at level 4, anything else as a mismatch
                    // at level 6.
                    val resolved = actualApp.target > targetApp.target
                    val level = if (resolved) 4 else 6
                    val targetLog = log
                    if (targetLog != null && targetLog.isLoggable(level)) {
                        // A formatting failure is swallowed so logging cannot abort the descriptor
                        // parse; the message is then simply not written.
                        val message = try {
                            targetLog.format(
                                "Actual target for connected Renbeza app %s: %s -> %s",
                                if (resolved) "resolved" else "mismatch, integrator uses incorrect target (app)",
                                targetApp,
                                actualApp
                            )
                        } catch (e: Throwable) {
                            null
                        }
                        if (message != null) {
                            targetLog.write(targetLog.tag(), level, message)
                        }
                    }
                }

                // Build time, variant and app id may be missing; the SDK name and version, build
                // and app name and version are required.
                val buildTime = Bundles.get(data, HeaderKeys.App.BUILD_TIME)
                val variant = Bundles.get(data, HeaderKeys.App.VARIANT)
                val sdkName = Bundles.getRequired(data, HeaderKeys.App.SDK_NAME, protocol)
                val sdkVersion = Bundles.getRequired(data, HeaderKeys.App.SDK_VERSION, protocol)
                val build = Bundles.getRequired(data, HeaderKeys.App.BUILD, protocol)
                val appName = Bundles.getRequired(data, HeaderKeys.App.APP_NAME, protocol)
                val appVersion = Bundles.getRequired(data, HeaderKeys.App.APP_VERSION, protocol)
                val appId = Bundles.get(data, HeaderKeys.App.APP_ID)

                // The stored target app is the overridden one when the app reported a different
                // target, otherwise targetApp as passed in.
                descriptor = RenbezaAppDescriptor(
                    version, variant, sdkName, sdkVersion, build, buildTime,
                    packageName, appId, appName, appVersion,
                    actualApp ?: targetApp
                )
            } catch (e: Throwable) {
                logger?.logFailure(
                    6, e,
                    "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__1b98ce22e8b882a24b047a8c7358d911__%s",
                    data, e
                )
            }
        }
        return descriptor
    }

    /**
     * Turns a configuration bundle into Capabilities: each field is read, missing or unusable
     * values are replaced by defaults, and most defaults that stand for missing data set a bit in
     * flags, which is combined with the store's own bits in the result.
     */
    fun parseRequest(
        data: PersistableBundle?,
        id: String?,
        descriptor: RenbezaAppDescriptor?,
        strictness: Boolean,
        protocol: ProtocolVersion
    ): Capabilities? {
        // Null or empty data returns null unless strictness is true, in which case an empty bundle
        // is parsed so every default below applies and the matching flag bits are set.
        val bundle: PersistableBundle = if (data == null || data.isEmpty) {
            if (!strictness) return null
            PersistableBundle()
        } else {
            data
        }

        return try {
            // Privileges
            val explicitPrivileges = Bundles.get(bundle, HeaderKeys.Config.EXPLICIT_PRIVILEGES)
            val active = Bundles.get(bundle, HeaderKeys.Config.ACTIVE)
            val name = Bundles.get(bundle, HeaderKeys.Config.NAME)
            val privilegeValues = Bundles.get(bundle, HeaderKeys.Config.PRIVILEGES)
            val privilegeLog = log
            // Without a log every malformed entry fails the whole parse
            val privilegeStrictness = if (privilegeLog == null) Strictness.FULL else Strictness.PARTIAL
            // Each entry is cast to String and parsed as a Privilege; a failing cast or parse
            // counts as a failure, while a null result is dropped without counting. A list with no
            // valid entries becomes null and so falls through to the defaults below.
            val privileges: List<Privilege>? = if (privilegeValues == null) {
                null
            } else {
                val parsed = ArrayList<Privilege>(privilegeValues.size)
                var failures = 0
                for (index in privilegeValues.indices) {
                    try {
                        val privilege = EnumParser.parse(privilegeValues[index] as String, Privilege::class.java)
                        if (privilege != null) {
                            parsed.add(privilege)
                        }
                    } catch (e: Throwable) {
                        if (privilegeStrictness == Strictness.FULL) {
                            throw BundleParseException(protocol, null, "a[$index]", e)
                        }
                        failures++
                        privilegeLog?.logFailure(
                            5, e,
                            "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__25bbf738d27a24bfe921d9858905d923__%d__9324f0986411cc70db9762d1e8dc6a3f__%s",
                            privilegeValues, index, e
                        )
                    }
                }
                // After the loop one summary with the failure count and list size is emitted at
                // level 6, only when something failed and that level is loggable.
                if (privilegeLog != null && failures > 0 && privilegeLog.isLoggable(6)) {
                    val message = try {
                        privilegeLog.format(
                            "__bc34042c0c611ec4eb7ce33478d3748dcf66d61c46ce6edc02aed2fca2f40a67f4be456aa8c2cf067073c609ef502386__%d__f221112cc6cd2a0942615ce84c754508__%d",
                            failures, privilegeValues.size
                        )
                    } catch (e: Throwable) {
                        null
                    }
                    if (message != null) {
                        privilegeLog.emit(privilegeLog.tag(), 6, message)
                    }
                }
                if (parsed.isNotEmpty()) parsed else null
            }

            // Bit flags marking which values were missing and defaulted
            var flags = 0
            // A parsed list wins; otherwise explicitPrivileges true means deliberately none; only
            // when neither holds are the protocol defaults used and bit 1 set.
            var privilegeList: List<Privilege> = when {
                privileges != null -> privileges
                explicitPrivileges == true -> emptyList()
                else -> {
                    flags = 1
                    DefaultPrivileges.forProtocol(protocol)
                }
            }
            // For protocols before LOGIN_PRIVILEGE, a non-explicit list read from the bundle that
            // holds CONFIG also gains LOGIN; defaulted lists are left alone.
            if (flags == 0 && protocol < Protocols.LOGIN_PRIVILEGE
                && explicitPrivileges != true && privilegeList.contains(Privileges.CONFIG)
            ) {
                privilegeList = privilegeList + Privileges.LOGIN
            }

            // Schemes
            val schemeBundle = Bundles.get(bundle, HeaderKeys.Config.SCHEMES)
            val schemeLog = log
            val schemeStrictness = if (schemeLog == null) Strictness.FULL else Strictness.PARTIAL
            val schemes: List<Scheme>? = if (schemeBundle == null) {
                null
            } else {
                // Element count comes from the integer under "s", falling back to the number of
                // keys in the scheme bundle.
                val count = Bundles.getTyped(schemeBundle, "s", Int::class.java) ?: schemeBundle.size()
                val pageCount = Bundles.get(schemeBundle, ListKeys.Paging.COUNT)
                // Paging exists only when COUNT is present; the other paging values then default
                // to offset 0, truncated false and sorted true.
                val paging = if (pageCount == null) {
                    null
                } else {
                    val offset = Bundles.get(schemeBundle, ListKeys.Paging.OFFSET) ?: 0
                    val total = Bundles.get(schemeBundle, ListKeys.Paging.TOTAL)
                    // When LAST is absent it is derived: offset 20, page count 10 and total 30
                    // give 20 + 10 >= 30, so true; with no total it is false.
                    val last = Bundles.get(schemeBundle, ListKeys.Paging.LAST) ?: (total != null && offset + pageCount >= total)
                    val truncated = Bundles.get(schemeBundle, ListKeys.Paging.TRUNCATED) ?: false
                    val sorted = Bundles.get(schemeBundle, ListKeys.Paging.SORTED) ?: true
                    // ORDER is an index into ListOrder.values(); an out-of-range index is caught
                    // and gives a null order.
                    val order = Bundles.get(schemeBundle, ListKeys.Paging.ORDER)?.let { index ->
                        try {
                            ListOrder.values()[index]
                        } catch (e: Exception) {
                            null
                        }
                    }
                    PagedList.Paging(pageCount, offset, total, truncated, last, order, sorted)
                }

                val parsed = ArrayList<Scheme>(count)
                var failures = 0
                // Schemes are read by position from 0 until count; a null scheme is dropped, and a
                // throwing one counts as a failure under the same strictness rule as privileges.
                for (index in 0 until count) {
                    try {
                        val scheme = BundleParsers.parseScheme(Bundles.getAt(schemeBundle, index), protocol, log)
                        if (scheme != null) {
                            parsed.add(scheme)
                        }
                    } catch (e: Throwable) {
                        if (schemeStrictness == Strictness.FULL) {
                            throw BundleParseException(protocol, schemeBundle, "[$index]", e)
                        }
                        failures++
                        schemeLog?.logFailure(
                            5, e,
                            "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__25bbf738d27a24bfe921d9858905d923__%d__9324f0986411cc70db9762d1e8dc6a3f__%s",
                            schemeBundle, index, e
                        )
                    }
                }

                // Without paging an empty result becomes null; with paging, failures are recorded
                // as skipped and a PagedList is returned even when empty, so it does not trigger
                // the missing-schemes default.
                val result: List<Scheme>? = if (paging == null) {
                    if (parsed.isEmpty()) null else parsed
                } else {
                    paging.addSkipped(failures)
                    PagedList(parsed, paging)
                }

                // The summary reports the failures against the paging info when present, otherwise
                // against count.
                if (schemeLog != null && failures > 0 && schemeLog.isLoggable(6)) {
                    val message = try {
                        schemeLog.format(
                            "__bc34042c0c611ec4eb7ce33478d3748de8211ed98095282383fe91fb3459cddb6743e11c19235cab2c111f688ed27569__%d__f221112cc6cd2a0942615ce84c754508__%s",
                            failures, paging ?: count
                        )
                    } catch (e: Throwable) {
                        null
                    }
                    if (message != null) {
                        schemeLog.emit(schemeLog.tag(), 6, message)
                    }
                }
                result
            }

            // Missing schemes give an empty list and set bit 0x10.
            val schemeList: List<Scheme> = schemes ?: run {
                flags = flags or 0x10
                emptyList()
            }

            val schemeId = Bundles.get(bundle, HeaderKeys.Config.DEFAULT_SCHEME)
            // The default scheme is kept only when its id matches a parsed scheme; an unknown id
            // gives null rather than an error.
            val defaultScheme = if (schemeId != null) schemeList.firstOrNull { schemeId == it.id } else null

            // Merchant
            val merchant = BundleParsers.parseMerchant(Bundles.get(bundle, HeaderKeys.Config.MERCHANT), protocol, log)
            // A merchant that Merchants treats as a placeholder is still used but sets bit 0x100.
            if (merchant != null && Merchants.isPlaceholder(merchant)) {
                flags = flags or 0x100
            }

            // Locales
            val localeValues = Bundles.get(bundle, HeaderKeys.Config.LOCALES)
            val localeLog = log
            val localeStrictness = if (localeLog == null) Strictness.FULL else Strictness.PARTIAL
            val locales: List<Locale>? = if (localeValues == null) {
                null
            } else {
                val parsed = ArrayList<Locale>(localeValues.size)
                var failures = 0
                for (index in localeValues.indices) {
                    try {
                        // A non-String entry makes the cast throw and counts as a failure; a tag
                        // that parses but has no country, such as "da", is dropped without
                        // counting, while "da-DK" is kept.
                        val tag = localeValues[index] as String
                        // Only locales with a country are accepted
                        val locale = try {
                            Locale.forLanguageTag(tag).takeUnless { it.country.isNullOrBlank() }
                        } catch (e: Exception) {
                            null
                        }
                        if (locale != null) {
                            parsed.add(locale)
                        }
                    } catch (e: Throwable) {
                        if (localeStrictness == Strictness.FULL) {
                            throw BundleParseException(protocol, null, "a[$index]", e)
                        }
                        failures++
                        localeLog?.logFailure(
                            5, e,
                            "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__25bbf738d27a24bfe921d9858905d923__%d__9324f0986411cc70db9762d1e8dc6a3f__%s",
                            localeValues, index, e
                        )
                    }
                }
                if (localeLog != null && failures > 0 && localeLog.isLoggable(6)) {
                    val message = try {
                        localeLog.format(
                            "__bc34042c0c611ec4eb7ce33478d3748dcf66d61c46ce6edc02aed2fca2f40a67f4be456aa8c2cf067073c609ef502386__%d__f221112cc6cd2a0942615ce84c754508__%d",
                            failures, localeValues.size
                        )
                    } catch (e: Throwable) {
                        null
                    }
                    if (message != null) {
                        localeLog.emit(localeLog.tag(), 6, message)
                    }
                }
                if (parsed.isNotEmpty()) parsed else null
            }

            // Missing or wholly invalid locales default to Denmark's and the United States'
            // locales, in that order, and set bit 8.
            var localeList: List<Locale> = locales ?: run {
                flags = flags or 8
                listOf(Country.Denmark.locale(), Country.UnitedStatesOfAmerica.locale())
            }

            // ClientRules picks the preferred locale from the merchant and the locale list as it
            // stands here; it is appended to localeList only at the end, just before Capabilities
            // is built.
            val preferredLocale = ClientRules.preferredLocale(merchant, localeList)

            // Currencies
            val currencyValues = Bundles.get(bundle, HeaderKeys.Config.CURRENCIES)
            val currencyLog = log
            val currencyStrictness = if (currencyLog == null) Strictness.FULL else Strictness.PARTIAL
            val currencies: List<Currency>? = if (currencyValues == null) {
                null
            } else {
                val parsed = ArrayList<Currency>(currencyValues.size)
                var failures = 0
                for (index in currencyValues.indices) {
                    try {
                        // Codes Currencies does not know give null and are dropped silently; only
                        // exceptions, such as from a non-String entry, count as failures.
                        val currency = Currencies.get(currencyValues[index] as String)
                        if (currency != null) {
                            parsed.add(currency)
                        }
                    } catch (e: Throwable) {
                        if (currencyStrictness == Strictness.FULL) {
                            throw BundleParseException(protocol, null, "a[$index]", e)
                        }
                        failures++
                        currencyLog?.logFailure(
                            5, e,
                            "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__25bbf738d27a24bfe921d9858905d923__%d__9324f0986411cc70db9762d1e8dc6a3f__%s",
                            currencyValues, index, e
                        )
                    }
                }
                if (currencyLog != null && failures > 0 && currencyLog.isLoggable(6)) {
                    val message = try {
                        currencyLog.format(
                            "__bc34042c0c611ec4eb7ce33478d3748dcf66d61c46ce6edc02aed2fca2f40a67f4be456aa8c2cf067073c609ef502386__%d__f221112cc6cd2a0942615ce84c754508__%d",
                            failures, currencyValues.size
                        )
                    } catch (e: Throwable) {
                        null
                    }
                    if (message != null) {
                        currencyLog.emit(currencyLog.tag(), 6, message)
                    }
                }
                if (parsed.isNotEmpty()) parsed else null
            }

            // Missing currencies default to Denmark's currency and the euro, and set bit 4.
            var currencyList: List<Currency> = currencies ?: run {
                flags = flags or 4
                listOf(Country.Denmark.currency(), Currencies.of("EUR"))
            }

            // This currency is added to currencyList further down if it is not already there.
            val merchantCurrency = merchant?.country?.currency()

            // Tipping variants
            val tippingValues = Bundles.get(bundle, HeaderKeys.Config.TIPPING_VARIANTS)
            val tippingLog = log
            val tippingStrictness = if (tippingLog == null) Strictness.FULL else Strictness.PARTIAL
            val tippingVariants: List<TippingVariant>? = if (tippingValues == null) {
                null
            } else {
                val parsed = ArrayList<TippingVariant>(tippingValues.size)
                var failures = 0
                for (index in tippingValues.indices) {
                    try {
                        // Same rules as privileges: a null parse result is dropped, a throwing
                        // entry is a failure.
                        val variant = EnumParser.parse(tippingValues[index] as String, TippingVariant::class.java)
                        if (variant != null) {
                            parsed.add(variant)
                        }
                    } catch (e: Throwable) {
                        if (tippingStrictness == Strictness.FULL) {
                            throw BundleParseException(protocol, null, "a[$index]", e)
                        }
                        failures++
                        tippingLog?.logFailure(
                            5, e,
                            "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__25bbf738d27a24bfe921d9858905d923__%d__9324f0986411cc70db9762d1e8dc6a3f__%s",
                            tippingValues, index, e
                        )
                    }
                }
                if (tippingLog != null && failures > 0 && tippingLog.isLoggable(6)) {
                    val message = try {
                        tippingLog.format(
                            "__bc34042c0c611ec4eb7ce33478d3748dcf66d61c46ce6edc02aed2fca2f40a67f4be456aa8c2cf067073c609ef502386__%d__f221112cc6cd2a0942615ce84c754508__%d",
                            failures, tippingValues.size
                        )
                    } catch (e: Throwable) {
                        null
                    }
                    if (message != null) {
                        tippingLog.emit(tippingLog.tag(), 6, message)
                    }
                }
                if (parsed.isNotEmpty()) parsed else null
            }

            // Missing tipping variants always give an empty list, but bit 0x20 is set only for
            // protocols at or above CAPABILITIES.
            val tippingList: List<TippingVariant> = tippingVariants ?: run {
                if (protocol >= Protocols.CAPABILITIES) {
                    flags = flags or 0x20
                }
                emptyList()
            }

            // Types, with defaults for older protocols
            val types: Set<Int> = Bundles.get(bundle, HeaderKeys.Config.TYPES)?.toSet() ?: run {
                // With no TYPES key, protocols at or above CAPABILITIES get an empty set and bit
                // 0x40; older protocols get no flag and a default set built from the protocol.
                if (protocol >= Protocols.CAPABILITIES) {
                    flags = flags or 0x40
                }
                LinkedHashSet<Int>().apply {
                    // Defaults grow with the protocol: 100 always, 110 from EXTENDED_TYPES, 200
                    // from LOGIN_PRIVILEGE; a protocol at EXTENDED_TYPES but below LOGIN_PRIVILEGE
                    // yields {100, 110}.
                    if (protocol < Protocols.CAPABILITIES) {
                        add(100)
                        if (protocol >= Protocols.EXTENDED_TYPES) {
                            add(110)
                        }
                        if (protocol >= Protocols.LOGIN_PRIVILEGE) {
                            add(200)
                        }
                    }
                }
            }

            // Compatibility per known class
            val compatibilities = Bundles.get(bundle, HeaderKeys.Config.COMPATIBILITIES)?.let { compatibilityBundle ->
                compatibilityBundle.keySet()?.mapNotNull { key ->
                    val type = client.clientManager.classFor(Codecs.typeKey(key))
                    // Each key is mapped through Codecs.typeKey to a class known to the client
                    // manager; keys with no such class are skipped.
                    if (type != null) {
                        val compatibility = try {
                            // Values are upper-cased with Locale.ROOT before valueOf, so "full"
                            // gives FULL; an unknown name is caught and the entry skipped.
                            compatibilityBundle.getString(key)?.let { ClientCompatibility.valueOf(it.uppercase(Locale.ROOT)) }
                        } catch (e: Throwable) {
                            null
                        }
                        if (compatibility != null) type to compatibility else null
                    } else {
                        null
                    }
                }?.toMap()
            } ?: run {
                // A missing COMPATIBILITIES bundle, or one whose keySet() is null, gives an empty
                // map, setting bit 0x80 on CAPABILITIES protocols and later.
                if (protocol >= Protocols.CAPABILITIES) {
                    flags = flags or 0x80
                }
                emptyMap()
            }

            val terminal = BundleParsers.parseTerminal(Bundles.get(bundle, HeaderKeys.Config.TERMINAL), protocol, log)
            // Done before parseStore so the store parse receives the merchant's currency in
            // currencyList.
            if (merchantCurrency != null && !currencyList.contains(merchantCurrency)) {
                currencyList = currencyList + merchantCurrency
            }
            // parseStore returns the store together with its own flag bits, which are ORed into
            // the bits gathered here; a null result adds no store and no bits.
            val storeResult = BundleParsers.parseStore(bundle, protocol, merchant, currencyList, log)
            val metaClient = client
            val store = storeResult?.first
            val allFlags = flags or (storeResult?.second ?: 0)
            // Sorted by each privilege's string form; two entries with equal strings compare as 0
            // and only one is kept, which also removes a LOGIN that was already present.
            val sortedPrivileges = privilegeList.toSortedSet { left, right -> left.toString().compareTo(right.toString()) }
            if (preferredLocale != null) {
                localeList = localeList + preferredLocale
            }

            Capabilities(
                metaClient, id, name, protocol, descriptor, explicitPrivileges, active, store, terminal, allFlags,
                sortedPrivileges, defaultScheme, schemeList, localeList, tippingList, types, compatibilities
            )
        } catch (t: Throwable) {
            // Every failure gives null and is logged at level 6.
            log?.logFailure(
                6, t,
                "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__1b98ce22e8b882a24b047a8c7358d911__%s",
                bundle, t
            )
            null
        }
    }

    /**
     * Reads SDK info whose layout depends on the protocol; null or empty data gives null, and any
     * exception is logged at level 6 and also gives null.
     */
    fun parseSdkInfo(data: PersistableBundle?, protocol: ProtocolVersion): SdkInfo? {
        val logger = log
        var info: SdkInfo? = null
        if (data != null && !data.isEmpty) {
            try {
                if (protocol >= Protocols.SDK_INFO) {
                    // From SDK_INFO on, the name defaults to "N/A", the version is used only when
                    // stored as a Long and is otherwise 0, and only the time is required.
                    val name = Bundles.get(data, HeaderKeys.Info.NAME) ?: "N/A"
                    val version = Bundles.get(data, HeaderKeys.Info.VERSION)
                    val versionCode = (version as? Long) ?: 0L
                    val time = Bundles.getRequired(data, HeaderKeys.Info.TIME, protocol)
                    info = SdkInfo(name, versionCode, time)
                } else {
                    // Older protocols carry the name and time as a required pair
                    val (name, time) = Bundles.getRequiredPair(data, HeaderKeys.Info.VERSION, HeaderKeys.Info.TIME, protocol)
                    // VERSION's value serves as the name here, so a non-String value makes the
                    // cast throw and ends in the catch below.
                    info = SdkInfo(name as String, time)
                }
            } catch (e: Throwable) {
                logger?.logFailure(
                    6, e,
                    "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__1b98ce22e8b882a24b047a8c7358d911__%s",
                    data, e
                )
            }
        }
        return info
    }

    /**
     * Reads the TYPE written by toHeader back into a MessageType; a missing TYPE returns null
     * quietly, while a name valueOf rejects throws, is logged at level 6 and also gives null.
     */
    fun parseRequestType(data: PersistableBundle?, protocol: ProtocolVersion): MessageType? {
        val logger = log
        if (data != null && !data.isEmpty) {
            try {
                val type = Bundles.get(data, HeaderKeys.Request.TYPE)
                if (type != null) {
                    return MessageType.valueOf(type)
                }
            } catch (e: Throwable) {
                logger?.logFailure(
                    6, e,
                    "__bc34042c0c611ec4eb7ce33478d3748d270879f3d071d417035c94435f13bf60__%s__1b98ce22e8b882a24b047a8c7358d911__%s",
                    data, e
                )
            }
        }
        return null
    }

}
