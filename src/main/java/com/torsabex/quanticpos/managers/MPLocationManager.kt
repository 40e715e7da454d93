/*
 * Holds the current store location and its settings as shared singleton state, loaded from the
 * local Couchbase store, and applies them to the timezone, date locale, phone format, theme
 * colors, delivery checks and a server account-status call. refreshLocationDocument is the main
 * entry point: it finds the location for the signed-in SSO username, fills the fields, and then
 * applies timezone, theme, detail, address, country and MQTT settings in that order. Most other
 * members read locationObject or locationAddress, so they see empty or stale data until a refresh
 * has found a document. Delivery checks run as a chain of callbacks: zone or radius selection,
 * then the store coordinate, then an optional geocode of the customer address, then a distance in
 * miles. Launcher theming reads launch info from prefs, recolors the app, and loads up to three
 * images with Glide, keeping bitmaps in MPCacheManager.launchImages and encoded copies in prefs
 * under "LAUNCH_IMAGES".
 */
package com.torsabex.quanticpos.managers

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.location.Location

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.maps.model.LatLng
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper9
import com.torsabex.quanticpos.helpers.CBConstants
import com.torsabex.quanticpos.helpers.Constants
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPDeviceLogAction
import com.torsabex.quanticpos.helpers.MPDeviceLogModule
import com.torsabex.quanticpos.helpers.MPDeviceLogType
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPLauncherThemeKey
import com.torsabex.quanticpos.helpers.MPMqttHelper
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.Prefs
import com.torsabex.quanticpos.helpers.UseCaseResult
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.htmlDecoded
import com.torsabex.quanticpos.helpers.isValidUrl
import com.torsabex.quanticpos.helpers.showLogs
import com.torsabex.quanticpos.model.cbmodels.CBAddress
import com.torsabex.quanticpos.model.cbmodels.CBLocation
import com.torsabex.quanticpos.model.cbmodels.CBLocationDetail
import com.torsabex.quanticpos.retrofit.MPApiHelper
import com.torsabex.quanticpos.retrofit.MPServiceRequest
import com.torsabex.quanticpos.retrofit.RetrofitUtil
import com.torsabex.quanticpos.utils.CustomGeocoder
import com.torsabex.quanticpos.utils.MPStyle
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.MPOrderScreen
import com.torsabex.quanticpos.views.login.MPLoginFragment

import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

object MPLocationManager {
    fun getLocationID(): String = locationID
    /**
     * Kotlin would generate getLocationID() for this property, which would clash with the function
     * above on the JVM, so the getter is renamed to locationIDValue. The same pattern applies to
     * the other renamed getters below. The value stays empty until refreshLocationDocument finds a
     * location.
     */
    @get:JvmName("locationIDValue")
    var locationID: String = ""
    fun getLocationName(): String = locationName
    @get:JvmName("locationNameValue")
    var locationName: String = ""
        set(value) {
            // The custom setter formats every assigned name, so readers never see the raw document
            // value.
            field = value.formatName()
        }
    fun getCommChannel(): String = commChannel
    @get:JvmName("commChannelValue")
    var commChannel: String = ""
    fun getCurrencySymbol(): String = currencySymbol
    /**
     * Defaults to "$" until a location document supplies its currency.
     */
    @get:JvmName("currencySymbolValue")
    var currencySymbol: String = "$"
        set(value) {
            // Decoded on assignment, so an entity-encoded currency from the document is stored as
            // its displayed character.
            field = value.htmlDecoded()
        }
    /**
     * A fallback store coordinate for getPOSDeviceCoordinate, used when the address has no
     * parseable latitude and longitude. Null means there is no fallback.
     */
    var prefs: LatLng? = null
    fun getLocationObject(): CBLocation? = locationObject
    /**
     * The full location document. It is set by refreshLocationDocument and read by the theme,
     * timezone, country, lastPayment and account-status code.
     */
    @get:JvmName("locationObjectValue")
    var locationObject: CBLocation? = null
    /**
     * Replaced only when the location has a non-empty addressID, so a location without one keeps
     * whatever address was loaded before.
     */
    var locationAddress: CBAddress? = null
    fun getLocationDetail(): CBLocationDetail? = locationDetail
    /**
     * Reloaded by ID on every successful refresh and may become null if no detail document exists.
     */
    @get:JvmName("locationDetailValue")
    var locationDetail: CBLocationDetail? = null

    /**
     * Builds a multi-line address from the non-empty parts. Street lines end with ",\n", the city
     * with ", " and the state with a space. For example, address1 A, city C, state S and zip Z
     * give "A,\nC, S Z". Separators are not trimmed, so a city with no state or zip leaves a
     * trailing ", ". The zip is not formatted, and a null address gives "".
     */
    fun getLocationAddress(): String {

        var address = ""

        if (!locationAddress?.address1.isNullOrEmpty()) {
            address += "${locationAddress?.address1?.formatName()},\n"
        }

        if (!locationAddress?.address2.isNullOrEmpty()) {
            address += "${locationAddress?.address2?.formatName()},\n"
        }

        if (!locationAddress?.city.isNullOrEmpty()) {
            address += "${locationAddress?.city?.formatName()}, "
        }
        if (!locationAddress?.state.isNullOrEmpty()) {
            address += "${locationAddress?.state?.formatName()} "
        }
        if (!locationAddress?.zip.isNullOrEmpty()) {
            address += locationAddress?.zip
        }

        return address
    }

    /** The address as a receipt prints it: the street on one line, the city, state and zip on the next. */
    fun getLocationAddress_2(): String {
        val address = locationAddress ?: return ""
        // Street lines are joined with ", " on one line. For example, address1 A and an empty
        // address2 give "A".
        val street = listOf(address.address1, address.address2).filter { it.isNotEmpty() }.joinToString(", ") { it.formatName() }
        // State and zip are joined with a space first, then joined to the city with ", ". For
        // example, city C, state S and zip Z give "C, S Z". An empty city drops out after
        // formatting.
        val place = listOf(address.city.formatName(), listOf(address.state, address.zip).filter { it.isNotEmpty() }.joinToString(" "))
            .filter { it.isNotEmpty() }.joinToString(", ")
        // Empty halves are dropped so no blank line appears. A missing street gives just the place
        // line.
        return listOf(street, place).filter { it.isNotEmpty() }.joinToString("\n")
    }


    /**
     * Does nothing when no SSO username is set or no location document matches it, and uses the
     * first match if there are several. The fields are assigned before the follow-up calls because
     * setTimezoneFromLocation, refreshThemeColor and loadCountryDocument all read locationObject.
     */
    fun refreshLocationDocument() {
        MPSSOManager.ssoAuthObject?.username?.takeIf { it.isNotEmpty() }?.let { username ->
            val locationInfo = CouchbaseDBHelper.getLocationDocumentFromEmailID(username).firstOrNull()
            locationInfo?.let {
                this.locationID = it.locationID
                this.locationName = it.name
                this.commChannel = it.commChannel
                this.currencySymbol = it.currency
                this.locationObject = it
                showLogs("locationInfo", "${it.locationID} ${it.commChannel}")

                val properties = HashMap<String, Any>()
                properties["name"] = it.name
                properties["locationID"] = it.locationID

                // Logs a device event with the location's name and ID each time a document is
                // found, not only on first setup.
                MPDeviceLogManager.makeMQTTDeviceLogEntry(
                    MPDeviceLogType.LOCATION_REGISTER, MPDeviceLogModule.DOC_ENTRY,
                    MPDeviceLogAction.LOCATION_CREATE, null, null, null,
                    properties, null
                )

                // This also refreshes theme colors, so it must run after locationObject is
                // replaced above.
                this.setTimezoneFromLocation()
                locationDetail =
                    CouchbaseDBHelper.getLocationDetailByID(it.locationID)

                // A multiMID value of 1 makes the merchant list load as part of the refresh.
                if (locationObject?.multiMID == 1) {
                    MPMerchantManager.getMerchantList()
                }

                val locationID = it.locationID
                val addressID = it.addressID
                if (!addressID.isNullOrEmpty()) {
                    locationAddress =
                        CouchbaseDBHelper.getLocationAddressFromAddressID(locationID, addressID)
                }

                // Country settings are keyed by locationObject.businessCountry, so this step must
                // come after the object is assigned.
                this.loadCountryDocument()

                // Runs last, after the detail and address have been reloaded.
                MPMqttHelper.setMqttFromLocationDetail()

            }
        }
    }

    /**
     * Reports through the completion whether an address can receive delivery. A non-null message
     * is a question for the user asking whether to go on anyway. Zone type 2 with a non-empty zone
     * list matches by zip. Otherwise, zone type 1 with a positive deliveryRadius uses one distance
     * check. Every other setup ends in the "not setup" message. The completion may run later,
     * after geocoding.
     */
    fun isServicableForDeliveryZone(
        zipcode: String,
        coordinate: LatLng?,
        addressStr: String,
        completion: (isServicable: Boolean, ZoneID: String?, message: String?) -> Unit
    ) {

        MPCacheManager.deliveryInfo?.let { deliveryInfo ->

            val zoneList = deliveryInfo.zoneList
            val deliveryRadius = deliveryInfo.deliveryRadius

            if (!zoneList.isNullOrEmpty()) {

                if (deliveryInfo.zoneType == 2) {

                    var foundMatch = false

                    // The first zone whose zipCodes contains the exact zip string wins, and the
                    // loop stops there.
                    for (zone in zoneList) {
                        if (zone.zipCodes?.contains(zipcode) == true) {
                            foundMatch = true
                            val radius = zone.radius
                            // A zone with a positive radius also needs the address to fall within
                            // that many miles of the store. A zone with no radius, or a radius of
                            // 0, accepts the zip alone.
                            if (radius != null && radius > 0) {
                                val zoneId = zone.zoneID
                                validateRadiusBasedDelivery(
                                    radius,
                                    coordinate,
                                    addressStr,
                                    zoneId ?: ""
                                ) { status, zoneId, message ->
                                    completion(status, zoneId, message)
                                }
                            } else {
                                completion(true, zone.zoneID, null)
                            }

                            break
                        }
                    }

                    // An unmatched zip is rejected with no message, so the caller gets no
                    // "continue anyway" prompt here.
                    if (!foundMatch) {
                        completion(false, null, null)
                    }

                    // Returning here keeps zone-based setups from falling through to the global
                    // radius check.
                    return
                }
            }

            if (deliveryRadius != null && deliveryRadius > 0) {

                // The global radius applies only when the zone type is 1. A positive radius with
                // any other type falls through to the "not setup" message.
                if (deliveryInfo.zoneType == 1) {
                    validateRadiusBasedDelivery(
                        deliveryRadius,
                        coordinate,
                        addressStr,
                        ""
                    ) { status, zoneId, message ->
                        completion(status, zoneId, message)
                    }

                    return
                }
            }

            // Also reached when zone type is 2 but the zone list is empty.
            completion(
                false,
                null,
                "Delivery zones are not setup. Do you still want to continue?"
            )

        } ?: run {

            completion(
                false,
                null,
                "Delivery information document is not setup. Do you still want to continue?"
            )
        }
    }

    /**
     * Resolves the store coordinate first, then the destination. A given coordinate is used
     * directly; otherwise addressStr is geocoded. Each failure ends in a false result with a
     * prompt message.
     */
    private fun validateRadiusBasedDelivery(
        radius: Double,
        coordinate: LatLng?,
        addressStr: String,
        zoneID: String,
        completion: (isServicable: Boolean, deliveryInfoID: String?, message: String?) -> Unit
    ) {

        getPOSDeviceCoordinate { posCoordinates ->

            if (posCoordinates != null) {
                coordinate?.let {
                    validateDeliveryInMiles(
                        posCoordinates,
                        it,
                        radius,
                        zoneID
                    ) { status, deliveryInfoID, message ->
                        completion(status, deliveryInfoID, message)
                    }
                } ?: run {

                    // With no coordinate from the caller, the typed address text is geocoded. A
                    // null result means the address could not be placed.
                    CustomGeocoder.getCoordinateFromAddressText(addressStr) { destinationCoordinates ->

                        if (destinationCoordinates != null) {
                            validateDeliveryInMiles(
                                posCoordinates,
                                destinationCoordinates,
                                radius,
                                zoneID
                            ) { status, deliveryInfoID, message ->
                                completion(status, deliveryInfoID, message)
                            }
                        } else {
                            completion(
                                false,
                                null,
                                "Entered address can not be validated. Do you still want to continue?"
                            )
                        }
                    }
                }

            } else {
                // No store coordinate could be found, so distance cannot be checked.
                completion(
                    false,
                    null,
                    "Please enable location service from device settings to validate delivery distance. Do you still want to continue?"
                )
            }
        }
    }

    /**
     * Tries coordinate sources in order. First, the address latitude and longitude, which must
     * both be non-empty and parse to doubles. Next, the prefs fallback. Next, a geocode of
     * address1. Otherwise null. The callback runs at once for the first, second and last cases and
     * after the geocode for the third.
     */
    private fun getPOSDeviceCoordinate(callback: (LatLng?) -> Unit) {

        val latString = locationAddress?.latitude
        val lngString = locationAddress?.longitude

        val lat = latString?.fromAnyToDouble()
        val lng = lngString?.fromAnyToDouble()

        if (!latString.isNullOrEmpty() && !lngString.isNullOrEmpty()
            && lat != null && lng != null
        ) {
            callback.invoke(LatLng(lat, lng))
        } else {
            prefs?.let {
                callback.invoke(it)
            } ?: run {
                if (locationAddress?.address1.isNullOrEmpty().not()) {

                    // Only the first street line is geocoded, without city, state or zip.
                    val dummyAddress = locationAddress?.address1 ?: ""
                    CustomGeocoder.getCoordinateFromAddressText(dummyAddress) {
                        callback.invoke(it)
                    }
                } else {
                    // No coordinate source available
                    callback.invoke(null)
                }
            }
        }
    }

    /**
     * Compares the straight-line distance in miles with radius, so radius values are in miles. A
     * distance equal to the radius counts as inside. A rejection still returns the zone ID along
     * with the prompt.
     */
    private fun validateDeliveryInMiles(
        currntCoordinte: LatLng,
        destinationCoordi: LatLng,
        radius: Double,
        zoneID: String,
        completion: (isServicable: Boolean, deliveryInfoID: String?, message: String?) -> Unit
    ) {

        val startPoint = Location("locationA")
        startPoint.latitude = currntCoordinte.latitude
        startPoint.longitude = currntCoordinte.longitude

        val endPoint = Location("locationA")
        endPoint.latitude = destinationCoordi.latitude
        endPoint.longitude = destinationCoordi.longitude

        val distanceBWInMile = getDistanceBetween(startPoint, endPoint)

        if (distanceBWInMile > radius) {
            completion(
                false, zoneID,
                "Entered address is not in delivery radius. Do you still want to continue?"
            )

        } else {
            completion(true, zoneID, null)
        }
    }

    private fun getDistanceBetween(fromLocation: Location, toLocation: Location): Double {

        // distanceTo returns meters as a Float. For example, 8047 m becomes 8.047 km, and times
        // 0.62137 that is about 5.0 miles.
        val path = fromLocation.distanceTo(toLocation)
        val distance = path / 1000
        return distance * 0.62137 // Miles
    }

    /**
     * Finds the country whose countryCode equals the location's businessCountry and applies its
     * locale and phone rules. With no location, an empty country or no match, the current country,
     * locale and phone settings stay as they were.
     */
    fun loadCountryDocument() {
        this.locationObject?.let { locationObj ->
            val countriesArray = CouchbaseDBHelper.getCountryListDocument()
            locationObj.businessCountry?.let { businessCountry ->

                if (businessCountry.isNotEmpty()) {

                    val countryObj =
                        countriesArray.firstOrNull { it.countryCode == businessCountry }

                    countryObj?.let {

                        MPCacheManager.currentCountry = it

                        it.localeCode?.let { localeCode ->
                            if (localeCode.isNotEmpty()) {
                                // Accepts "en_US" as well as "en-US": each form is split and used
                                // as Locale(language, country) when it yields exactly two parts. A
                                // code that fits neither form leaves mpDateLocale unchanged.
                                // Because the size is already 2, the "en" and "US" fallbacks never
                                // apply.
                                val separated = localeCode.split("_")
                                if (separated.size == 2) {

                                    CBConstants.mpDateLocale =
                                        Locale(
                                            separated.firstOrNull() ?: "en",
                                            separated.lastOrNull() ?: "US"
                                        )
                                }

                                val separatedAccountSide = it.localeCode?.split("-")
                                if (separatedAccountSide?.size == 2) {
                                    CBConstants.mpDateLocale =
                                        Locale(
                                            separatedAccountSide.firstOrNull() ?: "en",
                                            separatedAccountSide.lastOrNull() ?: "US"
                                        )
                                }
                            }
                        }

                        it.phoneFormat?.let { phoneFormat ->
                            if (phoneFormat.isNotEmpty()) {
                                val newPhoneFormat = phoneFormat

                                // Each lowercase 'x' in the format is one digit. For example,
                                // "(xxx) xxx xxxx" gives a count of 10 and the pattern
                                // "(###)-###-####", with spaces turned into dashes and x turned
                                // into #.
                                Constants.mobileNumberValidCount = phoneFormat.count { ch -> ch == 'x' }

                                Constants.phoneNumberPattern = newPhoneFormat
                                    .replace(" ", "-")
                                    .replace("x", "#")
                            }

                        }
                    }
                }
            }
        }

    }

    /**
     * Theme colors are refreshed first because both depend on locationObject. The timezone ID
     * becomes the process-wide JVM default. java.util.TimeZone maps an unknown ID to GMT. A null
     * or empty ID sets the current default again, so nothing changes. Exceptions are ignored.
     */
    fun setTimezoneFromLocation() {

        refreshThemeColor()

        try {
            val timezone = locationObject?.timezone

            if (!timezone.isNullOrEmpty()) {
                TimeZone.setDefault(TimeZone.getTimeZone(timezone))

            } else {
                TimeZone.setDefault(TimeZone.getDefault())
            }

        } catch (_: Exception) {

        }
    }

    fun doCodeToRefreshThemeFromLaunchInfo() {

        val context = MPGlobalCache.globalContext

        val prefs = Prefs.getInstance(context)

        // Launch info is copied into MPCacheManager before refreshThemeColor, which reads the
        // launcher colors from there.
        val launchObj = prefs.getPOSLaunchInfo()
        MPCacheManager.launchObj = launchObj

        this.refreshThemeColor()

        // Image handling runs only in the launcher flavor and only when launch info exists in
        // prefs.
        if (MPUtility.isPOSLauncherFlavor && MPCacheManager.launchObj != null) {

            // This local shadows the one above and holds the same cached object.
            val launchObj = MPCacheManager.launchObj

            if (!launchObj?.imgLogo.isNullOrEmpty()) {

                // Glide loads the logo asynchronously. The rest of this method continues before
                // the bitmap arrives.
                Glide.with(context)
                    .asBitmap()
                    .load(launchObj?.imgLogo)
                    .into(object : CustomTarget<Bitmap>() {

                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?,
                        ) {
                            // If encoding fails, the bitmap is neither cached nor saved.
                            val encodedImage = MPUtility.encodeImage(resource)

                            encodedImage?.let {

                                val encodedImages = HashMap<String, Any?>()

                                if (MPCacheManager.launchImages == null) {
                                    MPCacheManager.launchImages = HashMap()
                                }

                                // Memory holds the decoded Bitmap for display, while prefs hold
                                // the encoded form so it survives a restart.
                                MPCacheManager.launchImages?.put("imgLogo", resource)

                                // The saved map is read, changed and written back, so the other
                                // image keys stored under "LAUNCH_IMAGES" are kept.
                                prefs.getSomeHashMap("LAUNCH_IMAGES")?.let {
                                    encodedImages.putAll(it)
                                }

                                encodedImages["imgLogo"] = encodedImage

                                prefs.saveSomeHashMap("LAUNCH_IMAGES", encodedImages)

                                // A login screen that is already showing is refreshed so it picks
                                // up the new image.
                                val topActivity = MPUtility.getTopActivity()
                                (topActivity as? MPOrderScreen)?.visibleFragment?.let {
                                    if (it is MPLoginFragment) {
                                        it.onRefreshUI()
                                    }
                                }
                            }
                        }

                        // Nothing is released here, so the bitmap stays referenced from
                        // launchImages.
                        override fun onLoadCleared(placeholder: Drawable?) {
                        }

                    })

            } else {

                // With no logo URL, the stored logo is cleared in memory and prefs, but only when
                // memory still holds one. A copy left only in prefs is not cleared.
                if (MPCacheManager.launchImages?.get("imgLogo") != null) {

                    MPCacheManager.launchImages?.put("imgLogo", null)

                    val encodedImages = HashMap<String, Any?>()

                    prefs.getSomeHashMap("LAUNCH_IMAGES")?.let {
                        encodedImages.putAll(it)
                    }

                    encodedImages["imgLogo"] = null

                    prefs.saveSomeHashMap("LAUNCH_IMAGES", encodedImages)
                }
            }

            // The splash background follows the same load, cache, persist and refresh steps as the
            // logo.
            if (!launchObj?.imgSplashBG.isNullOrEmpty()) {

                Glide.with(context)
                    .asBitmap()
                    .load(launchObj?.imgSplashBG)
                    .into(object : CustomTarget<Bitmap>() {

                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?,
                        ) {
                            val encodedImage = MPUtility.encodeImage(resource)

                            if (encodedImage != null) {
                                val encodedImages = HashMap<String, Any?>()

                                if (MPCacheManager.launchImages == null) {
                                    MPCacheManager.launchImages = HashMap()
                                }

                                MPCacheManager.launchImages?.put("imgSplashBG", resource)

                                prefs.getSomeHashMap("LAUNCH_IMAGES")?.let {
                                    encodedImages.putAll(it)
                                }

                                encodedImages["imgSplashBG"] = encodedImage

                                prefs.saveSomeHashMap("LAUNCH_IMAGES", encodedImages)

                                val topActivity = MPUtility.getTopActivity()
                                (topActivity as? MPOrderScreen)?.visibleFragment?.let {
                                    if (it is MPLoginFragment) {
                                        it.onRefreshUI()
                                    }
                                }
                            }
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {
                        }

                    })

            } else {

                // Clears the splash background the same way the logo is cleared when its URL is
                // empty.
                if (MPCacheManager.launchImages?.get("imgSplashBG") != null) {

                    MPCacheManager.launchImages?.put("imgSplashBG", null)

                    val encodedImages = HashMap<String, Any?>()

                    prefs.getSomeHashMap("LAUNCH_IMAGES")?.let {
                        encodedImages.putAll(it)
                    }

                    encodedImages["imgSplashBG"] = null

                    prefs.saveSomeHashMap("LAUNCH_IMAGES", encodedImages)
                }
            }

            // The status bar image follows the same steps as the logo.
            if (!launchObj?.imgStatusBar.isNullOrEmpty()) {

                Glide.with(context)
                    .asBitmap()
                    .load(launchObj?.imgStatusBar)
                    .into(object : CustomTarget<Bitmap>() {

                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?,
                        ) {
                            val encodedImage = MPUtility.encodeImage(resource)

                            encodedImage?.let {

                                val encodedImages = HashMap<String, Any?>()

                                if (MPCacheManager.launchImages == null) {
                                    MPCacheManager.launchImages = HashMap()
                                }

                                MPCacheManager.launchImages?.put(
                                    "imgStatusBar",
                                    resource
                                )

                                prefs.getSomeHashMap("LAUNCH_IMAGES")?.let {
                                    encodedImages.putAll(it)
                                }

                                encodedImages["imgStatusBar"] = encodedImage

                                prefs.saveSomeHashMap("LAUNCH_IMAGES", encodedImages)

                                val topActivity = MPUtility.getTopActivity()
                                (topActivity as? MPOrderScreen)?.visibleFragment?.let {
                                    if (it is MPLoginFragment) {
                                        it.onRefreshUI()
                                    }
                                }
                            }
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {
                        }

                    })

            } else {

                // Clears the status bar image the same way when its URL is empty.
                if (MPCacheManager.launchImages?.get("imgStatusBar") != null) {

                    MPCacheManager.launchImages?.put("imgStatusBar", null)

                    val encodedImages = HashMap<String, Any?>()

                    prefs.getSomeHashMap("LAUNCH_IMAGES")?.let {
                        encodedImages.putAll(it)
                    }

                    encodedImages["imgStatusBar"] = null

                    prefs.saveSomeHashMap("LAUNCH_IMAGES", encodedImages)
                }
            }

            // Refreshes the login screen at once with the colors and whatever images are already
            // cached. Each image callback refreshes it again when its load finishes.
            val topActivity = MPUtility.getTopActivity()
            (topActivity as? MPOrderScreen)?.visibleFragment?.let {
                if (it is MPLoginFragment) {
                    it.onRefreshUI()
                }
            }
        }
    }

    /**
     * Location colors are applied when they are non-empty, differ from the current value and do
     * not parse to Color.BLACK. A black parse result is treated as invalid, so a genuinely black
     * color is not accepted from here. In the launcher flavor, launcher colors are applied
     * afterwards without that check, so they override the location colors.
     */
    private fun refreshThemeColor() {

        locationObject?.themeColor?.let { themeColor ->

            if (themeColor.isNotEmpty() &&
                themeColor != MPStyle.primaryColorString
            ) {
                val validColor = MPTheme.getParsedColor(themeColor)

                if (validColor != Color.BLACK) {
                    MPStyle.primaryColorString = themeColor
                }
            }
        }

        locationObject?.highlightColor?.let { highlightedColor ->

            if (highlightedColor.isNotEmpty() &&
                highlightedColor != MPStyle.highlightedColorString
            ) {
                val validColor = MPTheme.getParsedColor(highlightedColor)

                if (validColor != Color.BLACK) {
                    MPStyle.highlightedColorString = highlightedColor
                }
            }
        }

        // These five button colors are reset on every refresh, so a launcher theme without them
        // leaves them null. amtPadColorColor and bottomBarBtnColor are not reset and keep earlier
        // values when the theme omits them.
        MPCacheManager.cashDrawerIconColor = null
        MPCacheManager.cardBtnBGColor = null
        MPCacheManager.cardBtnTextColor = null
        MPCacheManager.cashBtnBGColor = null
        MPCacheManager.cashBtnTextColor = null

        if (MPUtility.isPOSLauncherFlavor && MPCacheManager.launchObj != null) {

            MPCacheManager.launchObj?.primaryClr?.let { primaryColorString ->

                if (primaryColorString.isNotEmpty()) {
                    MPStyle.primaryColorString = primaryColorString
                }
            }

            MPCacheManager.launchObj?.highlightedClr?.let { highlightedColorString ->

                if (highlightedColorString.isNotEmpty()) {
                    MPStyle.highlightedColorString = highlightedColorString
                }
            }

            // The theme is an untyped map inside extraData. Keys come from MPLauncherThemeKey raw
            // values, and entries of the wrong type are skipped by the safe casts.
            val theme =
                (MPCacheManager.launchObj?.extraData?.get("theme") as? Map<String, Any?>?)

            (theme?.get(MPLauncherThemeKey.CASHDRAWER_BUTTON.rawValue) as? Map<String, Any?>?)?.let {

                (it["textColor"] as? String)?.let { cashDrawerTextColor ->
                    MPCacheManager.cashDrawerIconColor =
                        MPTheme.getParsedColor(cashDrawerTextColor)
                }
            }

            (theme?.get(MPLauncherThemeKey.ORDER_CARD_BUTTON.rawValue) as? Map<String, Any?>?)?.let {

                (it["bgColor"] as? String)?.let { bgColor ->
                    MPCacheManager.cardBtnBGColor = MPTheme.getParsedColor(bgColor)
                }

                (it["textColor"] as? String)?.let { textColor ->
                    MPCacheManager.cardBtnTextColor = MPTheme.getParsedColor(textColor)
                }
            }

            (theme?.get(MPLauncherThemeKey.ORDER_CASH_BUTTON.rawValue) as? Map<String, Any?>?)?.let {

                (it["bgColor"] as? String)?.let { bgColor ->
                    MPCacheManager.cashBtnBGColor = MPTheme.getParsedColor(bgColor)
                }

                (it["textColor"] as? String)?.let { textColor ->
                    MPCacheManager.cashBtnTextColor = MPTheme.getParsedColor(textColor)
                }
            }

            (theme?.get(MPLauncherThemeKey.AMT_PAD_COLOR.rawValue) as? String)?.let { amtPadColor ->
                MPCacheManager.amtPadColorColor = MPTheme.getParsedColor(amtPadColor)
            }

            (theme?.get(MPLauncherThemeKey.ORDER_BOTTOM_BAR_COLOR.rawValue) as? String)?.let { bottomBarColor ->
                MPCacheManager.bottomBarBtnColor = MPTheme.getParsedColor(bottomBarColor)
            }
        }
    }


    /**
     * Writes lastPayment, in epoch milliseconds stored as a Double, at most about once a day. The
     * write happens when the value is missing or older than 24 hours. For example, a value 25
     * hours old is replaced, while one 23 hours old is left alone. The in-memory object and the
     * stored document are updated together.
     */
    fun updateLastUsedDate() {
        if (!locationObject?.locationID.isNullOrEmpty()) {

            val nowDate = System.currentTimeMillis().toDouble()
            if (locationObject?.lastPayment != null) {
                // 86,400,000 fits in an Int, so this arithmetic does not overflow.
                val oneDayInMillis = 24 * 60 * 60 * 1000 // 24 hours in milliseconds
                val oneDayAgo = nowDate - oneDayInMillis
                if (locationObject?.lastPayment!! < oneDayAgo) {
                    locationObject?.lastPayment = nowDate
                    CouchbaseDBHelper.updateLocationWithPartialData(
                        locationObject?.locationID ?: "",
                        hashMapOf("lastPayment" to nowDate)
                    )
                }
            } else {
                locationObject?.lastPayment = nowDate
                CouchbaseDBHelper.updateLocationWithPartialData(
                    locationObject?.locationID ?: "",
                    hashMapOf("lastPayment" to nowDate)
                )
            }
        }
    }

    /**
     * Reads a fresh copy of the location rather than the cached object. It skips the call when
     * that copy is missing, has no accountStatus, or has status "3". Otherwise it posts to the
     * active-account endpoint without waiting for or using the result. Setup exceptions are
     * ignored.
     */
    fun updateAccountStatusIfNeeded() {
        try {
            val locationObj = this.locationObject ?: return
            val location = CouchbaseDBHelper9.getLocationByID(locationObj.locationID)

            // Return if location is null
            if (location == null) {
                return
            }

            // Return if accountStatus is null
            if (location.accountStatus == null) {
                return
            }

            // Return if accountStatus is "3"
            if (location.accountStatus == "3") {
                return
            }
            val serviceRequest = requestToUpDateAccountStatusRequest()

            val appEndpoint = serviceRequest.serviceURl ?: return
            // A missing or malformed endpoint ends the method before any network setup.
            val isValid = appEndpoint.isValidUrl()

            if (!isValid) {
                return
            }

            // This replaces the shared MPApiHelper.apiService, so later calls made through it use
            // this base URL and timeout until something else replaces it.
            MPApiHelper.apiService = RetrofitUtil.createBaseApiServiceWithoutEndSlash(
                baseUrl = appEndpoint,
                connectTimeoutInSec = serviceRequest.timeoutInterval,
                writeTimeoutInSec = serviceRequest.timeoutInterval
            )

            // The request runs on the shared execution pool, and every result branch is empty.
            CoroutineScope(MPExecutionManager.threadExecutionPool).launch {
                val result = MPApiHelper.createPOSTCommonRequest(serviceRequest)

                when (result) {
                    is UseCaseResult.Success -> {
                    }

                    is UseCaseResult.Error -> {
                    }

                    else -> {

                    }
                }
            }
        } catch (_: Exception) {
        }
    }


    /**
     * The service URL is the new API URL with a trailing slash ensured, plus "api/". The path is
     * "active-account". The parameters carry the current commChannel, locationID and accountID,
     * with accountID empty when no location is loaded.
     */
    private fun requestToUpDateAccountStatusRequest(): MPServiceRequest {
        // Create the main request object
        val request = MPServiceRequest().apply {
            val serviceUrl = MPSSOManager.getNewAPIURL()
            serviceURl = MPCommonFunctions.appendBaseURLSlashIfNotExist(serviceUrl) + "api/"
            // Set request parameters
            requestParams = hashMapOf(
                "connID" to MPCommonFunctions.getBucketNameForAPIConnection(),
                "partnerID" to MPCommonFunctions.getPortalAPIParterID(),
                "commChannel" to commChannel,
                "locationID" to locationID,
                "accountID" to (locationObject?.accountID ?: ""),
            )
            // Set path URL
            pathUrl = "active-account"

            // Set request headers with API credentials
            val (apiKey, apiSecret) = MPCommonFunctions.getPortalAPIAPIKeySecret()


            // The portal key and secret, together with the app token, go in the headers instead of
            // the parameters.
            requestHeaders = hashMapOf(
                "ApiKey" to apiKey,
                "ApiSecret" to apiSecret,
                "token" to Constants.TOKEN
            )
        }

        return request
    }

}
