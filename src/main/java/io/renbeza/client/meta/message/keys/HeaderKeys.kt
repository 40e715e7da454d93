package io.renbeza.client.meta.message.keys

import android.os.PersistableBundle
import io.renbeza.client.meta.codec.Key2
import io.renbeza.client.meta.codec.key2

/** The keys of the header bundle sent with each request and answer. */
object HeaderKeys {
    @JvmField val SESSION = key2<PersistableBundle>("session")
    @JvmField val DESCRIPTOR = key2<PersistableBundle>("descriptor")
    @JvmField val INTEGRATOR = key2<PersistableBundle>("integrator")
    @JvmField val INFO = key2<PersistableBundle>("info")
    @JvmField val CALLER = key2<PersistableBundle>("caller")
    @JvmField val REQUEST = key2<PersistableBundle>("request")

    object Session {
        @JvmField val ID = key2<String>("id")
        @JvmField val LOG_LEVEL = key2<Int>("logLevel")
    }

    object Integrator {
        @JvmField val ID = key2<String>("id")
        @JvmField val NAME = key2<String>("name")
        @JvmField val FLAGS = key2<Int>("flags")
        @JvmField val ENVIRONMENT = key2<String>("environment")
        @JvmField val TARGET = key2<String>("target")
        @JvmField val TAG = key2<String>("tag")
    }

    object App {
        @JvmField val VERSION = key2<String>("version")
        @JvmField val APP_ID = key2<String>("appId")
        @JvmField val APP_NAME = key2<String>("appName")
        @JvmField val APP_VERSION = key2<String>("appVersion")
        @JvmField val VERSION_CODE = key2<Long>("versionCode")
        @JvmField val FLAVOR = key2<String>("flavor")
        @JvmField val BUILD_TYPE = key2<String>("buildType")
        @JvmField val BUILD_TIME = key2<Long>("buildTime")
        @JvmField val SDK_NAME = key2<String>("sdkName")
        @JvmField val SDK_VERSION = key2<String>("sdkVersion")
        @JvmField val MAJOR = key2<Int>("major")
        @JvmField val MINOR = key2<Int>("minor")
        @JvmField val LABEL = key2<String>("label")
        @JvmField val BUILD = key2<Int>("build")
        @JvmField val TARGET = key2<String>("target")
        @JvmField val VARIANT = key2<String>("variant")
    }

    object Info {
        @JvmField val TIME = key2<Long>("time")
        @JvmField val NAME = key2<String>("name")
        @JvmField val VERSION = Key2<Any>("version", Any::class.java)
    }

    object Caller {
        @JvmField val APP_PACKAGE = key2<String>("appPackage")
        @JvmField val CLASS_NAME = key2<String>("className")
        @JvmField val PACKAGE_NAME = key2<String>("packageName")
        @JvmField val TOKEN = key2<String>("token")
    }

    object Request {
        @JvmField val ID = key2<String>("id")
        @JvmField val KIND = key2<Int>("kind")
        @JvmField val CODE = key2<Int>("code")
        @JvmField val SEQUENCE = key2<Int>("sequence")
        @JvmField val ORIGIN = key2<String>("origin")
        @JvmField val PARAMETERS = key2<PersistableBundle>("parameters")
        @JvmField val TIMESTAMP = key2<Long>("timestamp")
        @JvmField val REFERENCE = key2<String>("reference")
        @JvmField val STRICTNESS = key2<String>("strictness")
        @JvmField val TYPE = key2<String>("type")
        @JvmField val POS_LOCALE = key2<String>("posLocale")
        @JvmField val LOCALE = key2<String>("locale")
        @JvmField val PROCESSING_ACTION = key2<Boolean>("processingAction")
        @JvmField val SUPPORTED = key2<Boolean>("supported")
        @JvmField val SWITCH_BACK_TIMEOUT = key2<Long>("switchBackTimeout")
    }

    /** The keys of the configuration the Renbeza app reports with its answers. */
    object Config {
        @JvmField val EXPLICIT_PRIVILEGES = key2<Boolean>("explicitPrivileges")
        @JvmField val ACTIVE = key2<Boolean>("active")
        @JvmField val NAME = key2<String>("name")
        @JvmField val PRIVILEGES = key2<Array<*>>("privileges")
        @JvmField val SCHEMES = key2<PersistableBundle>("schemes")
        @JvmField val DEFAULT_SCHEME = key2<Int>("defaultScheme")
        @JvmField val MERCHANT = key2<PersistableBundle>("merchant")
        @JvmField val LOCALES = key2<Array<*>>("locales")
        @JvmField val CURRENCIES = key2<Array<*>>("currencies")
        @JvmField val TIPPING_VARIANTS = key2<Array<*>>("tippingVariants")
        @JvmField val TYPES = key2<IntArray>("types")
        @JvmField val COMPATIBILITIES = key2<PersistableBundle>("compatibilities")
        @JvmField val TERMINAL = key2<PersistableBundle>("terminal")
        @JvmField val STORE = key2<PersistableBundle>("store")
    }
}

/** The paging keys of a list bundle. */
object ListKeys {
    object Paging {
        @JvmField val COUNT = key2<Int>("p.count")
        @JvmField val OFFSET = key2<Int>("p.offset")
        @JvmField val TOTAL = key2<Int>("p.total")
        @JvmField val LAST = key2<Boolean>("p.last")
        @JvmField val TRUNCATED = key2<Boolean>("p.truncated")
        @JvmField val SORTED = key2<Boolean>("p.sorted")
        @JvmField val ORDER = key2<Int>("p.order")
    }
}
