package com.torsabex.quanticpos.helpers

/**
 * App-wide settings and state that are not stored in a document: phone-number format, the UI
 * language, the idle counter and the fixed keys the servers expect.
 */
object Constants {

    /** Digits of a valid phone number; MPLocationManager sets it from the location's phone format. */
    var mobileNumberValidCount: Int = 10
        @JvmName("mobileNumberValidCountValue") get

    fun getMobileNumberValidCount(): Int = mobileNumberValidCount

    /** Where each # takes one digit of the number, e.g. "(###)-###-####". */
    var phoneNumberPattern: String = "(###)-###-####"

    /** Seconds without a touch; MPTimerManager counts it up, any interaction sets it back to 0. */
    var screenInactivity: Long = 0L
        @JvmName("screenInactivityValue") set

    fun setScreenInactivity(seconds: Long) {
        screenInactivity = seconds
    }

    fun setScreenIdealTimeOut(seconds: Long) {
        screenInactivity = seconds
    }

    /** The UI language code, "en" or "es"; LocaleHelper keeps it. */
    var lang: String = "en"

    /** While true, sending an order keeps the order screen instead of moving on. */
    var holdRedirection: Boolean = false

    /** Columns of the service-area grid. */
    var serviceAreaSpanCount: Int = 4

    /** The app's token for the portal and SSO services. */
    const val TOKEN = "pos-app-token"

    /** Base of the MQTT portal APIs. */
    var mqttURL: String = "https://apis.company.example/"

    /** MQTT topics are this prefix, the device's serial number and /req or /res. */
    const val TOPIC_PREFIX = "pos/"

    /** Terms-and-conditions and privacy-policy pages of the login screen: the settings quanticpos.terms.url and quanticpos.privacy.url. */
    val termsConditionURL: Pair<String, String>
        get() = Pair(System.getProperty("quanticpos.terms.url") ?: "", System.getProperty("quanticpos.privacy.url") ?: "")
}
