/*
 * Collects the customer, delivery address and delivery time for a delivery order and hands them to
 * a ShipListener. The dialog builds an MPShipDialogView inside a transparent frame and passes
 * itself as that view's ship, address and top-bar listener, so the view's events (phone typed,
 * address typed, place picked, picker requested, order submitted) come back here. A phone lookup
 * runs on the IO dispatcher, then on the main thread fills cbCustomer and picks an address through
 * getAddress. onCreateDeliveryOrder later reconciles that customer with the form values, saves a
 * new address where needed, closes the dialog and forwards the result. deliveryDateTime is shared
 * by the initial setup, both pickers and the reorder path.
 */
package com.torsabex.quanticpos.dialogs.ship

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.FrameLayout
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.net.PlacesClient
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseDialog
import com.torsabex.quanticpos.base.MPBaseScreen
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPCommonUI
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper9
import com.torsabex.quanticpos.dialogs.customer.addcustomeraddress.AddressListener
import com.torsabex.quanticpos.dialogs.customer.reorder.MPReorderDialogView
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPOrderHelper
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPCustomerManager
import com.torsabex.quanticpos.managers.MPDeviceSettingManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPServiceAreaManager
import com.torsabex.quanticpos.model.MPDeliveryEnterInfoPopupDM
import com.torsabex.quanticpos.model.cbmodels.CBAddress
import com.torsabex.quanticpos.model.cbmodels.CBCustomer
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.datamodels.MPAddressDM
import com.torsabex.quanticpos.utils.CustomGeocoder
import com.torsabex.quanticpos.utils.keyboardvisiblity.KeyboardVisibilityEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Calendar

/**
 * serviceAreaID drives the waiting-time configuration lookup and the service area stamped on a
 * reordered order; dm, when present, supplies customerID, deliveryDate and addressID.
 */
class MPShipDialog(
    private val serviceAreaID: String,
    private val dm: MPDeliveryEnterInfoPopupDM?,
    private val ctx: Context,
    private val listener: ShipListener
) : MPBaseDialog(ctx), ShipListener, AddressListener, MPCommonDialogTopBar.MPCommonTopBarDialogListener {
    /**
     * Both lateinit views are assigned in onCreate, so any listener callback or helper that runs
     * before onCreate throws UninitializedPropertyAccessException.
     */
    lateinit var mContentView: MPShipDialogView
    lateinit var mainLayout: FrameLayout
    /**
     * Either chosen from the customer's stored addresses by getAddress or created at order time;
     * for an existing customer a non-null value stops onCreateDeliveryOrder from creating another
     * address.
     */
    private var cbAddress: CBAddress? = null
    var cbCustomer: CBCustomer? = null
    /**
     * Set only by a finished phone lookup; customers preloaded from dm or passed to
     * onUpdateCustomer leave it unchanged.
     */
    private var isCustomerAlreadyExists: Boolean = false
    /**
     * The phone number of the latest lookup and the customer it found. An older lookup's result
     * is dropped, and so is the found customer when the phone no longer holds this number at
     * order time.
     */
    private var lookupPhone = ""
    private var lookupCustomer: CBCustomer? = null
    /**
     * Stays null when Places is not initialized, and then address autocomplete and place selection
     * do nothing.
     */
    private var placesClient: PlacesClient? = null
    /**
     * Epoch milliseconds stored as a Double; it stays 0.0 only if dm carries a non-zero delivery
     * date that initDateTime cannot read.
     */
    private var deliveryDateTime: Double = 0.0
    /**
     * Read once at construction, with 40 passed as the fallback value; the same offset is added
     * both at start-up and after every date pick.
     */
    private val minutesToAdd = MPConfigurationManager.getConfigurationIntValueForKey(
        "orderWaitingTime", 40, serviceAreaIdentifier = serviceAreaID
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mainLayout = MPCommonUI.getDialogFrameLayoutCommonBackgroundView(context)
        mContentView = MPShipDialogView(
            ctx,
            this,
            serviceAreaID,
            dm,
            this,
            this
        )
        mainLayout.setBackgroundColor(Color.TRANSPARENT)
        setContentView(mainLayout)
        mainLayout.addView(mContentView)
        // Runs before initDateTime, which writes into mContentView, and before observeKeyboard,
        // which reads the same measured height.
        setFrameOfView()
        initDateTime()
        MPDeviceSettingManager.initGooglePlacesApi(ctx)
        // createClient is called only after the Places check, because initGooglePlacesApi may
        // leave Places uninitialized.
        if (Places.isInitialized())
            placesClient = Places.createClient(ctx)

        observeKeyboard()
        // Access the CustomerID from DM
        val customerID = dm?.customerID
        // A saved customer matching dm's customerID preloads cbCustomer, but
        // isCustomerAlreadyExists stays false until a phone lookup sets it.
        if (customerID != null) {
            if (customerID.isNotEmpty()) {
                CouchbaseDBHelper.getCustomerIfSaved(customerID)?.let { cbCustomer = it }
            }
        }

        // Posted 100 ms later so that the view refresh and caller-ID fill run after the current
        // main-thread work is finished.
        Handler(Looper.getMainLooper()).postDelayed({
            mContentView.refreshDataFromModel()
            mContentView.setCallerIDData()
        }, 100)
    }


    private fun setFrameOfView() {

        // Each dimension is the layout's measured size times a ratio, truncated to an Int; for
        // example, 1000 px times a 0.75 ratio gives 750.
        val width = (mainLayout.measuredWidth * MPUtility.kDefaultWidthRatioForDialog2()).toInt()
        val height = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()

        mContentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, width, height)
        (mContentView.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
        (mContentView.layoutParams as FrameLayout.LayoutParams).topMargin =
            MPUtility.kDefaultExtraSmallPadding()

        mContentView.setFrameOfActivityView()
    }

    /**
     * With no delivery date in dm, the start value is now plus minutesToAdd (10:05 plus 40 becomes
     * 10:45) in date-time mode, or today unchanged when the date-only flag equals 1. Otherwise
     * dm's date is used as it stands.
     */
    private fun initDateTime() {
        val disableOnlyPickedUpDeliveryTime =
            MPCommonFunctions.disableOnlyPickupDeliveryTime
        if (isNilOrZero(dm?.deliveryDate)) {
            val localCalender = MPUtility.getLocalCalender()
            val dateTime: String
            if (disableOnlyPickedUpDeliveryTime != 1) {
                localCalender.add(Calendar.MINUTE, minutesToAdd)
                dateTime = MPUtility.getDateTimeByFormat(
                    localCalender.timeInMillis.toDouble(),
                    "MM/dd/yyyy hh:mm a",
                    MPLocationManager.getLocationObject()?.timezone
                )
            } else {
                dateTime = MPUtility.getDateTimeByFormat(
                    localCalender.timeInMillis.toDouble(), "EEE, MM/dd/yyyy",
                    MPLocationManager.getLocationObject()?.timezone
                )
            }
            // The stored value is the same instant as the displayed text, so in date-only mode it
            // keeps the current time of day.
            deliveryDateTime = localCalender.timeInMillis.toDouble()
            mContentView.setDateTime(dateTime)
        } else if (!isNilOrZero(dm?.deliveryDate)) {
            val dateTime: String
            if (disableOnlyPickedUpDeliveryTime != 1) {
                dateTime = MPUtility.getDateTimeByFormat(dm?.deliveryDate!!,
                    "MM/dd/yyyy hh:mm a",
                    MPLocationManager.getLocationObject()?.timezone)
            } else {
                dateTime = MPUtility.getDateTimeByFormat(dm?.deliveryDate!!,
                    "EEE, MM/dd/yyyy",
                    MPLocationManager.getLocationObject()?.timezone)

            }
            deliveryDateTime = dm?.deliveryDate!!
            mContentView.setDateTime(dateTime)
        }
    }

    /**
     * Each call records its phone number, and a result is applied only if no newer call has
     * changed lookupPhone in the meantime. For example, if "555" is typed and then "5551", a late
     * result for "555" is dropped. Point validation runs on IO before the switch to Main.
     */
    override fun onPhoneEntered(phone: String) {
        lookupPhone = phone
        CoroutineScope(Dispatchers.IO).launch {
            val customer = CouchbaseDBHelper.fetchCustomerIfSavedByEmailOrPhone(
                email = "",
                phone = phone
            )
            customer?.let {
                MPCustomerManager.validateCustomerPointsAndUpdate(it)
            }
            withContext(Dispatchers.Main) {
                if (phone != lookupPhone) return@withContext
                cbCustomer = customer
                lookupCustomer = customer
                // A failed lookup also clears cbCustomer, so a customer preloaded from dm is
                // replaced by null.
                isCustomerAlreadyExists = cbCustomer != null
                mContentView.setCustomerDetail(cbCustomer)
                // Runs on Main because getAddress updates the view.
                getAddress()
            }
        }
    }

    /**
     * The next onCreateDeliveryOrder then builds a new customer and always creates a new address.
     */
    override fun onRemoveCustomer() {
        isCustomerAlreadyExists = false
        cbCustomer = null
        cbAddress = null
    }

    override fun onAddressEntered(address: String, addressType: Int) {
        if (placesClient != null)
            CustomGeocoder.findAutocompletePredictions(
                address = address,
                apiClient = placesClient!!
            ) { pair ->
                val addresses = pair.second
                // Any non-empty text detaches dm's stored addressID, so a later order for an
                // existing customer passes that empty ID. An empty query leaves the ID as it was.
                if (address.isNotEmpty()) {
                    dm?.addressID = ""
                }
                mContentView.updateList(addresses)

            }
    }

    override fun onGeoAddressSelect(placeID: String, fullAddress: String, addressType: Int) {
        // The full text is shown right away, and the structured fields are filled only when the
        // place-details callback returns.
        mContentView.updateAddressLine(fullAddress)
        if (placesClient != null)
            CustomGeocoder.getGeoAddressFromPlaceID(
                context = ctx,
                placeId = placeID,
                apiClient = placesClient!!
            ) { addressDM ->
                mContentView.updateAddressFields(addressDM, addressType)
            }
    }

    /**
     * The picked date is shifted by minutesToAdd. In date-only mode a result earlier than now is
     * rejected with a toast, otherwise it is stored and the picker flow ends. In date-time mode a
     * time picker follows.
     */
    override fun onShowDateTimePicker() {
        MPDialogManager.showDatePicker { date, d ->
            val dt = d.toDouble()
            val localCalender = MPUtility.getLocalCalender()
            localCalender.timeInMillis = dt.toLong()
            localCalender.add(Calendar.MINUTE, minutesToAdd)
            val disableOnlyPickedUpDeliveryTime =
                MPCommonFunctions.disableOnlyPickupDeliveryTime
            if (disableOnlyPickedUpDeliveryTime == 1) {
                if (localCalender.timeInMillis < MPUtility.getCurrentMilliSecond()) {
                    QMessage.showToast("Please set a later time.")
                } else {
                    val dateTime = MPUtility.getDateTimeByFormat(
                        localCalender.timeInMillis.toDouble(),
                        "EEE, MM/dd/yyyy",
                        MPLocationManager.getLocationObject()?.timezone
                    )
                    deliveryDateTime = localCalender.timeInMillis.toDouble()
                    mContentView.setDateTime(dateTime)
                }
                return@showDatePicker
            }
            val localCalenderNow = MPUtility.getLocalCalender()
            // True when the shifted calendar falls on a different year, month or day from today;
            // only a same-day pick passes the calendar on to the time picker, and other days pass
            // null.
            val isNextDayOrFuture =
                (localCalender.get(Calendar.YEAR) != localCalenderNow.get(Calendar.YEAR) || localCalender.get(
                    Calendar.MONTH
                ) != localCalenderNow.get(Calendar.MONTH) || localCalender.get(Calendar.DAY_OF_MONTH) != localCalenderNow.get(
                    Calendar.DAY_OF_MONTH
                ))

            MPDialogManager.showDisableTimePicker(
                if (!isNextDayOrFuture) {
                    localCalender
                } else {
                    null
                }
            ) { time, d ->
                val dt2 = d.toDouble()
                val updatedCalendar = MPUtility.getLocalCalender()
                updatedCalendar.timeInMillis = dt2.toLong()
                // Copies the picked day onto the time picker's result, so the chosen hour and
                // minute land on that day and not on the time picker's own date.
                updatedCalendar.set(Calendar.DAY_OF_MONTH, localCalender.get(Calendar.DAY_OF_MONTH))
                updatedCalendar.set(Calendar.YEAR, localCalender.get(Calendar.YEAR))
                updatedCalendar.set(Calendar.MONTH, localCalender.get(Calendar.MONTH))

                // This check against now uses the combined date and time, so a past hour on
                // today's date is refused.
                if (updatedCalendar.timeInMillis < MPUtility.getCurrentMilliSecond()) {
                    QMessage.showToast("Please set a later time.")
                } else {
                    val dateTime = MPUtility.getDateTimeByFormat(
                        updatedCalendar.timeInMillis.toDouble(),
                        "MM/dd/yyyy hh:mm a",
                        MPLocationManager.getLocationObject()?.timezone
                    )
                    deliveryDateTime = updatedCalendar.timeInMillis.toDouble()
                    mContentView.setDateTime(dateTime)
                }
            }
        }
    }

    /**
     * Loads the customer's stored addresses by their ID list and picks the first default delivery
     * address, else the last delivery address, else the first one. For example, [pickup, delivery,
     * delivery] with no default gives the last delivery. With no customer or no IDs, the previous
     * cbAddress is shown again.
     */
    fun getAddress(){
        if(!cbCustomer?.addressList.isNullOrEmpty()){
            val addressList:ArrayList<CBAddress> = ArrayList()
            cbCustomer?.addressList?.let {
                val dbAddressList = CouchbaseDBHelper9.getAddressByAddressIDByMetaID(it)
                for (adr in dbAddressList) {
                    addressList.add(adr)
                }
            }
            val defAddress =
                addressList.firstOrNull { (it.type == "delivery") && (it.isDefault == 1) }
            val lastDefaultDeliveryAddress = addressList.lastOrNull { it.type == "delivery" }
            val firstAddress = addressList.firstOrNull()
            cbAddress = defAddress ?: lastDefaultDeliveryAddress ?: firstAddress

        }
        mContentView.updateAddress(cbAddress)

    }

    override fun onCreateDeliveryOrder(map: HashMap<String, Any?>) {
        // The phone was cleared or shortened after its lookup: the customer it found is not this one.
        if (cbCustomer != null && cbCustomer === lookupCustomer && map["phoneNumber"].toString() != lookupPhone) onRemoveCustomer()
        if (cbCustomer == null) {
            // toString turns a missing map value into the text "null", and that text is passed on
            // as the name or phone.
            cbCustomer = MPCustomerManager.createNewCustomer(
                map["firstName"].toString(),
                map["lastName"].toString(),
                "",
                map["phoneNumber"].toString(),
                map["companyName"] as? String
            )
        } else {
            // Form values overwrite the found customer's fields in memory; the only database write
            // in this method is the addressList update below.
            cbCustomer?.firstName = map["firstName"].toString()
            cbCustomer?.lastName = map["lastName"].toString()
            cbCustomer?.mobilePhone = map["phoneNumber"].toString()
            cbCustomer?.companyName = map["companyName"] as? String
        }
        val address = MPAddressDM()
        address.type = "delivery"
        address.address1 = map["street1"].toString()
        address.address2 = map["street2"].toString()
        address.state = map["state"].toString()
        address.city = map["city"].toString()
        address.zipcode = map["zipCode"].toString()
        address.deliveryZoneID = map["deliveryZoneID"].toString()
        address.latitude = map["latitude"].toString()
        address.longitude = map["longitude"].toString()
        // A customer not found by lookup always gets a fresh address saved, its ID appended to
        // addressList, and that list written back by customerID.
        if (!isCustomerAlreadyExists) {
            cbAddress = MPCustomerManager.createSingleAddress(address)
            if (cbAddress != null) {
                if (cbCustomer?.addressList.isNullOrEmpty()) cbCustomer?.addressList = ArrayList()
                cbCustomer?.addressList?.add(cbAddress?.addressID ?: "")
                if (!isCustomerAlreadyExists) {
                    val updateMap = hashMapOf<String, Any?>(
                        "addressList" to cbCustomer?.addressList
                    )
                    CouchbaseDBHelper.updateCustomerWithPartialData(
                        cbCustomer?.customerID ?: "",
                        updateMap
                    )
                }
            }
        } else {
            // For a found customer the form address keeps dm's addressID, and a new stored address
            // is created only when getAddress chose none.
            address.addressID = dm?.addressID
            if (cbAddress == null) {
                cbAddress = MPCustomerManager.createSingleAddress(address)
                if (cbAddress != null) {
                    if (cbCustomer?.addressList.isNullOrEmpty()) cbCustomer?.addressList = ArrayList()
                    cbCustomer?.addressList?.add(cbAddress?.addressID ?: "")
                    val updateMap = hashMapOf<String, Any?>(
                        "addressList" to cbCustomer?.addressList
                    )
                    CouchbaseDBHelper.updateCustomerWithPartialData(
                        cbCustomer?.customerID ?: "",
                        updateMap
                    )
                }
            }
        }
        // The dialog closes before forwarding. The listener receives the MPAddressDM built from
        // the form, not cbAddress.
        onCloseDialog()
        listener.onCreateDeliveryOrder(cbCustomer, address, deliveryDateTime, isCustomerAlreadyExists)
    }

    override fun onUpdateCustomer(cbCustomer: CBCustomer) {
        this.cbCustomer = cbCustomer
        getAddress()
    }

    /**
     * Reloads the order by its ID and location; a null order or an order that is no longer stored
     * does nothing.
     */
    override fun clickToPreviousOrderReorderButton(order: CBOrder?) {
        if(order != null){
            val fetchedConfOrderJSON = CouchbaseDBHelper.getOrderByOrderID(
                orderID = order.orderID,
                orderLocationID = order.locationID
            )
            if(fetchedConfOrderJSON != null) showReorderWindow(fetchedConfOrderJSON)
        }
    }

    private fun showReorderWindow(cbOrder: CBOrder) {
        MPDialogManager.showReorderDialogView(cbOrder, ::finalizeReorderFunctionality)
    }

    /**
     * Replaces the current order with the reorder copy, stamps this dialog's service area and
     * delivery time, and sets the stored customer when there is one. A missing order or service
     * area only shows a toast.
     */
    private fun finalizeReorderFunctionality(obj: MPReorderDialogView.MPReorderViewDM) {
        val configOrder = obj.order
        val serviceArea =
            MPServiceAreaManager.getServiceAreaByID(serviceAreaID = serviceAreaID)
        if (configOrder != null && serviceArea != null) {
            MPAddOrderManager.setOnlyCurrentOrder(configOrder)
            MPAddOrderManager.startNewOrderWithExistingOrder(configOrder)
            MPAddOrderManager.getCurrentOrder()?.serviceAreaID = serviceArea.serviceAreaID
            MPAddOrderManager.getCurrentOrder()?.serviceAreaName = serviceArea.name
            MPAddOrderManager.getCurrentOrder()?.serviceAreaType = serviceArea.serviceAreaType

            MPAddOrderManager.getCurrentOrder()?.deliveryDate = deliveryDateTime

            if (!configOrder.customerID.isNullOrEmpty()) {
                val existingCustomer = CouchbaseDBHelper.getCustomerByCustomerID(
                    configOrder.locationID,
                    configOrder.customerID
                )
                if (existingCustomer != null) MPOrderHelper.setCurrentCustomer(
                    newCustomer = existingCustomer
                )
            }
            MPAddOrderManager.setReorderObject(obj)

            proceedToOpenOrder(configOrder.orderID)
        } else {
            QMessage.showToast(localizedString(R.string.order_is_not_setup_properly))
        }
    }

    private fun proceedToOpenOrder(orderID: String) {
        // The dialog closes first, including unregistering the keyboard listener, before the
        // new-order flow starts.
        onCloseDialog()
        MPServiceAreaManager.startNewOrderFromCustomer()
    }

    private fun observeKeyboard() {
        // The dialog height is captured once at setup; when the keyboard closes the scroll view
        // returns to this height minus the top bar height.
        val height = (mainLayout.measuredHeight * MPUtility.kDefaultHeightRatioForDialog()).toInt()
        // The cast requires ctx to be an MPBaseScreen, otherwise it throws ClassCastException.
        KeyboardVisibilityEvent.setEventListener((ctx as MPBaseScreen)) { isOpen ->
            val layoutParams = mContentView.scrollView.layoutParams
            if (isOpen) {
                layoutParams.height = MPUtility.getKeyPadHeight(mContentView)
                mContentView.scrollView.layoutParams = layoutParams
            } else {
                layoutParams.height = height - MPUtility.getScreenTopBarHeight()
                mContentView.scrollView.layoutParams = layoutParams
            }
        }
    }

    override fun onCloseDialog() {
        this.dismiss()
        // Unregistering here matters because the listener registered in observeKeyboard holds
        // references to this dialog's views.
        KeyboardVisibilityEvent.unregisterListener()
    }
}
