/*
 * An editable address row for a customer dialog: it builds fields for two address lines, city,
 * state, country and zip, three check marks (default, delivery, billing) and a delete label, and
 * places each child by hand. Text typed into the first address line goes through a debounced Rx
 * stream to the Places autocomplete client, and the predictions show in a card list under that
 * field. Picking a prediction writes its text back into the line and fills the other fields from
 * the place details. The host owns the MPAddressDM being edited, fills the row with updateAddress
 * and reads it back with getAddressDM. Default-box clicks and delete taps go to the host through
 * AddressListener, and layoutParams.width must be set before layout runs.
 */
package com.torsabex.quanticpos.dialogs.customer.addcustomeraddress

import android.content.Context
import android.text.InputType
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.net.PlacesClient
import com.google.android.material.textview.MaterialTextView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonadapters.MPAdapterGeoAddress
import com.torsabex.quanticpos.commonui.MPCheckMarkView
import com.torsabex.quanticpos.commonui.MPCheckMarkViewListner
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPDeviceSettingManager
import com.torsabex.quanticpos.model.datamodels.MPAddressDM
import com.torsabex.quanticpos.model.datamodels.MPGeoAddressDM
import com.torsabex.quanticpos.utils.CustomGeocoder
import com.torsabex.quanticpos.utils.MPTheme

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.concurrent.TimeUnit

/**
 * Implements AddressListener itself and passes itself to the suggestion adapter, while the
 * `listeners` argument receives only the default-checkbox and delete events.
 */
class MPAddAddressDialogView(
    var ctx: Context,
    val currentObject: MPAddressDM,
    private val listeners: AddressListener
) : MPBaseView(ctx), AddressListener {

    private lateinit var rvGeoAddressDel: RecyclerView
    private val txtDelAddressLine1 = MPIconTextField(ctx)
    private val txtDelAddressLine2 = MPIconTextField(ctx)
    private val txtDelState = MPIconTextField(ctx)
    private val txtDelCity = MPIconTextField(ctx)
    private val txtDelCountry = MPIconTextField(ctx)
    private val txtDelZipCode = MPIconTextField(ctx)
    private val btnDelete = MaterialTextView(ctx)
    /**
     * Coordinates are kept as doubles and are 0.0 when missing or unparsable; getAddressDM writes
     * them back as strings.
     */
    private var latitude: Double = 0.0
    private var longitude: Double = 0.0
    /**
     * Subscription to the first address line. It is disposed and recreated around every
     * programmatic setText so that code-driven text does not start a new lookup.
     */
    private var mObservableDel: Disposable?= null
    /**
     * Backing list handed to the adapter in setUpRecyclerView, so updateList keeps this list and
     * the adapter's data in step.
     */
    private val addressDelList: ArrayList<MPGeoAddressDM> = ArrayList()
    private var adapterDel: MPAdapterGeoAddress?= null
    private val cbBilling = MPCheckMarkView(ctx)
    private val cbDelivery = MPCheckMarkView(ctx)
    /**
     * Forwards each toggle with the address identifier so the host can react, for example by
     * clearing other rows through setUnCheckDefault.
     */
    private val cbDefault = MPCheckMarkView(ctx, object : MPCheckMarkViewListner {
        override fun clickToCheckMarkView(isCheck: Boolean) {
            listeners.onDefaultChecked(isCheck, currentObject.identifier)
        }
    })
    private lateinit var cvDel: CardView
    /**
     * A bare view used as a horizontal rule one border width high, coloured in designActivityView.
     */
    private val separator = MPBaseView(ctx)
    private val border = MPUtility.kDefaultBorderWidth()
    // Configuration flag that makes city, state and zip optional
    private val cityStateZipOptional: Boolean by lazy { MPConfigurationManager.getConfigurationIntValueForKey("makeStateCityZipOptional", 0) == 1 }
    private var placesClient: PlacesClient?= null

    /**
     * The Places setup runs before Places.createClient, because the Places SDK must be initialised
     * before a client can be created.
     */
    init {
        MPDeviceSettingManager.initGooglePlacesApi(ctx)
        placesClient = Places.createClient(ctx)
        initializeAllView()
    }

    /**
     * Children are only created and attached here; none of them has a position until
     * setFrameOfActivityView runs.
     */
    private fun initializeAllView() {
        rvGeoAddressDel = RecyclerView(ctx)
        cvDel = CardView(ctx)
        cvDel.addView(rvGeoAddressDel)
        addView(txtDelAddressLine1)
        addView(cvDel)
        addView(txtDelAddressLine2)
        addView(txtDelState)
        addView(txtDelCity)
        addView(txtDelCountry)
        addView(txtDelZipCode)
        addView(cbBilling)
        addView(cbDelivery)
        addView(cbDefault)
        addView(btnDelete)
        addView(separator)
        designActivityView()
    }

    private fun designActivityView() {
        setBackgroundColor(MPTheme.whiteColor)
        btnDelete.typeface = MPTheme.regularFont
        btnDelete.setTextColor(if (MPUtility.isPOSLauncherFlavor()) MPTheme.highlightColor else MPTheme.darkColor)
        btnDelete.setCustomTextSize(R.dimen._7ssp)
        btnDelete.text = localizedString(R.string.delete)
        separator.setBackgroundColor(MPTheme.borderGrayColor2)

        // A trailing asterisk marks the fields that validateFields can require.
        txtDelAddressLine1.setPlaceholderText(localizedString(R.string.address_line_1)+"*")
        txtDelAddressLine2.setPlaceholderText(localizedString(R.string.address_line_2))
        txtDelState.setPlaceholderText(localizedString(R.string.state)+"*")
        txtDelCity.setPlaceholderText(localizedString(R.string.city)+"*")
        txtDelCountry.setPlaceholderText(localizedString(R.string.country)+"*")
        txtDelZipCode.setPlaceholderText(localizedString(R.string.zip_code))
        txtDelAddressLine1.setLeftText(localizedString(R.string.icon_location))
        txtDelAddressLine2.setLeftText(localizedString(R.string.icon_location))
        txtDelAddressLine1.showLeftSideTextSize(R.dimen._8ssp)
        txtDelAddressLine2.showLeftSideTextSize(R.dimen._8ssp)
        txtDelAddressLine1.showLeftSideIcon()
        txtDelAddressLine2.showLeftSideIcon()
        txtDelAddressLine1.getEditText()!!.setMaxLines(1)
        txtDelAddressLine1.getEditText()!!.setSingleLine(true)
        txtDelAddressLine2.getEditText()!!.setMaxLines(1)
        txtDelAddressLine2.getEditText()!!.setSingleLine(true)
        txtDelState.getEditText()!!.setMaxLines(1)
        txtDelState.getEditText()!!.setSingleLine(true)
        txtDelCity.getEditText()!!.setMaxLines(1)
        txtDelCity.getEditText()!!.setSingleLine(true)
        txtDelCountry.getEditText()!!.setMaxLines(1)
        txtDelCountry.getEditText()!!.setSingleLine(true)
        txtDelZipCode.getEditText()!!.setMaxLines(1)
        txtDelZipCode.getEditText()!!.setSingleLine(true)
        txtDelAddressLine1.getTextInputLayout().isErrorEnabled = true
        txtDelAddressLine2.getTextInputLayout().isErrorEnabled = true
        txtDelState.getTextInputLayout().isErrorEnabled = true
        txtDelCity.getTextInputLayout().isErrorEnabled = true
        txtDelCountry.getTextInputLayout().isErrorEnabled = true
        txtDelZipCode.getTextInputLayout().isErrorEnabled = true
        txtDelAddressLine1.setTextInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        txtDelAddressLine2.setTextInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        txtDelState.setTextInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        txtDelCity.setTextInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        txtDelCountry.setTextInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        txtDelZipCode.setTextInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS)

        cbBilling.setCheckmarkText(localizedString(R.string.billing_address))
        cbBilling.setCheckmarkTextColor(MPTheme.darkColor)
        cbBilling.setCheckBoxColor(MPTheme.primaryColor)
        cbBilling.setTextSize(R.dimen._7ssp)
        cbBilling.setCheckBoxSize(R.dimen._8ssp)

        cbDefault.setCheckmarkText(localizedString(R.string.default_delivery))
        cbDefault.setCheckmarkTextColor(MPTheme.darkColor)
        cbDefault.setCheckBoxColor(MPTheme.primaryColor)
        cbDefault.setTextSize(R.dimen._7ssp)
        cbDefault.setCheckBoxSize(R.dimen._8ssp)

        cbDelivery.setCheckmarkText(localizedString(R.string.delivery_address))
        cbDelivery.setCheckmarkTextColor(MPTheme.darkColor)
        cbDelivery.setCheckBoxColor(MPTheme.primaryColor)
        cbDelivery.setTextSize(R.dimen._7ssp)
        cbDelivery.setCheckBoxSize(R.dimen._8ssp)

        // The suggestion card stays hidden until a lookup returns at least one prediction.
        hide(cvDel)

        isFocusableInTouchMode = true
        isFocusable = true

        // First subscription to the address-line stream; updateAddress and updateAddressLine later
        // dispose it and subscribe again.
        addTextChangeListeners()

        isFocusable = true
        isFocusableInTouchMode = true
        btnDelete.setOnClickListener {
            listeners.onDeleteAddress(this)
        }
        // Tapping empty space in the row dismisses the open suggestion list.
        setOnClickListener {
            hide(cvDel)
        }
        setPadding(0,0,0,MPUtility.kDefaultSidePadding())
    }

    /**
     * Manual layout. `tag` is the running y offset and `tmpWidth` is reused as the running x
     * offset or width. The content width is the row width minus medium padding on both sides; with
     * a 600 px row and 20 px padding, fields are 560 wide and start at x = 20.
     */
    fun setFrameOfActivityView() {
        val viewWidth = layoutParams.width
        var tmpWidth = viewWidth
        val width = viewWidth - (2 * MPUtility.kDefaultMediumPadding())
        var tag = MPUtility.kDefaultInternalSmallPadding()
        tmpWidth -= MPUtility.kDefaultMediumPadding()

        // measure(0, 0) uses an UNSPECIFIED spec, so measuredWidth is the label's natural size,
        // and the label is right-aligned at viewWidth − padding − that width.
        btnDelete.measure(0, 0)
        tmpWidth -= btnDelete.measuredWidth
        btnDelete.layoutParams = MPUtility.getConstraintLayoutParam(tmpWidth, tag, btnDelete.measuredWidth, btnDelete.measuredHeight)

        tmpWidth = MPUtility.kDefaultInternalSmallPadding()
        // Check marks run left to right from the small inset. With an 8 px inset and cbDefault
        // needing 150 px, cbDelivery starts at 8 + 150 + 8 = 166.
        cbDefault.measure(0, 0)
        cbDefault.layoutParams = MPUtility.getConstraintLayoutParam(tmpWidth, tag, cbDefault.getRequiredWidth(), cbDefault.measuredHeight)
        cbDefault.setFrameOfView()

        tmpWidth += cbDefault.getRequiredWidth() + MPUtility.kDefaultInternalSmallPadding()
        cbDelivery.measure(0, 0)
        cbDelivery.layoutParams = MPUtility.getConstraintLayoutParam(tmpWidth, tag, cbDelivery.getRequiredWidth(), cbDelivery.measuredHeight)
        cbDelivery.setFrameOfView()

        tmpWidth += cbDelivery.getRequiredWidth() + MPUtility.kDefaultInternalSmallPadding()
        cbBilling.measure(0, 0)
        cbBilling.layoutParams = MPUtility.getConstraintLayoutParam(tmpWidth, tag, cbBilling.getRequiredWidth(), cbBilling.measuredHeight)
        cbBilling.setFrameOfView()

        // The next row starts below the check-mark row. Only cbDefault's height is used, which
        // assumes all three check marks are equally tall.
        tag += cbDefault.measuredHeight + MPUtility.kDefaultExtraSmallMediumPadding()
        tmpWidth = viewWidth
        separator.layoutParams = MPUtility.getConstraintLayoutParam(0, tag, tmpWidth, border)
        tag += border + MPUtility.kDefaultInternalSmallPadding()

        txtDelAddressLine1.measure(0,0)
        txtDelAddressLine1.invalidate()
        txtDelAddressLine1.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultMediumPadding(), tag, width, txtDelAddressLine1.measuredHeight)
        txtDelAddressLine1.setFrameOfView()
        // Suggestion list sits right below the first address line
        cvDel.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultMediumPadding() + MPUtility.kDefaultInternalSmallPadding(), txtDelAddressLine1.measuredHeight + tag - MPUtility.kDefaultInternalSmallPadding(), width - (2 * MPUtility.kDefaultInternalSmallPadding()))
        // The card is inset by the small padding on both sides and raised by that padding so it
        // slightly overlaps the bottom of the first line; the list takes the card's inner width.
        rvGeoAddressDel.layoutParams = MPUtility.getFrameLayoutParam(0, 0, width - (2 * MPUtility.kDefaultInternalSmallPadding()))

        tag += txtDelAddressLine1.measuredHeight + MPUtility.kDefaultInternalSmallPadding() / 2
        txtDelAddressLine2.measure(0,0)
        txtDelAddressLine2.invalidate()
        txtDelAddressLine2.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultMediumPadding(), tag, width, txtDelAddressLine2.measuredHeight)
        txtDelAddressLine2.setFrameOfView()

        tag += txtDelAddressLine2.measuredHeight + MPUtility.kDefaultInternalSmallPadding() / 2
        // City/zip and state/country share rows, each field half the content width. With 560 px of
        // content, each field is 280 wide and the right-hand field starts at 20 + 280 = 300.
        tmpWidth = (viewWidth - (2 * MPUtility.kDefaultMediumPadding())) / 2
        txtDelCity.measure(0,0)
        txtDelCity.invalidate()
        txtDelCity.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultMediumPadding(), tag, tmpWidth, txtDelCity.measuredHeight)
        txtDelCity.setFrameOfView()
        txtDelZipCode.measure(0,0)
        txtDelZipCode.invalidate()
        txtDelZipCode.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultMediumPadding() + tmpWidth, tag, tmpWidth, txtDelZipCode.measuredHeight)
        txtDelZipCode.setFrameOfView()

        tag += txtDelCity.measuredHeight + MPUtility.kDefaultInternalSmallPadding() / 2
        txtDelState.measure(0,0)
        txtDelState.invalidate()
        txtDelState.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultMediumPadding(), tag, tmpWidth, txtDelState.measuredHeight)
        txtDelState.setFrameOfView()
        txtDelCountry.measure(0,0)
        txtDelCountry.invalidate()
        txtDelCountry.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultMediumPadding() + tmpWidth, tag, tmpWidth, txtDelCountry.measuredHeight)
        txtDelCountry.setFrameOfView()

        tag += txtDelCountry.measuredHeight + MPUtility.kDefaultInternalSmallPadding() / 2
        // Runs on every layout pass, but only the first call builds the adapter.
        setUpRecyclerView()
    }

    /**
     * skipInitialValue ignores the text already present when subscribing. debounce keeps only the
     * last value after 400 ms without change, and observeOn puts the card and list updates on the
     * main thread. An emptied field hides the card instead of searching.
     */
    private fun addTextChangeListeners() {
        // Look up address suggestions once typing pauses
        mObservableDel = RxTextView.textChangeEvents(txtDelAddressLine1.getEditText() as TextView).skipInitialValue()
                .debounce(400, TimeUnit.MILLISECONDS)
                .map { it.text().toString() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { keyword: String ->
                    if (keyword.isNotEmpty()) {
                        // Type 1 is the only address type this view passes, and
                        // updateAddressFields fills fields only for type 1.
                        onAddressEntered(keyword, 1)
                    }else{
                        hide(cvDel)
                    }
                }
    }

    /**
     * The geocoder callback delivers a pair whose second element is the prediction list, and that
     * list replaces the current suggestions. Without a Places client nothing happens.
     */
    override fun onAddressEntered(address: String, addressType: Int) {
        placesClient?.let {
            CustomGeocoder.findAutocompletePredictions(address, it) {
                updateList(it.second, addressType)
            }
        }
    }

    /**
     * The line is filled and the card hidden first, and then the place-details request fills the
     * remaining fields once its callback fires.
     */
    override fun onGeoAddressSelect(
        placeID: String,
        fullAddress: String,
        addressType: Int
    ) {
        updateAddressLine(fullAddress, addressType)
        placesClient?.let {
            CustomGeocoder.getGeoAddressFromPlaceID(ctx, placeID, it) {
                var address = it
                if (address.addressLine1.isEmpty()){
                    address.addressLine1 = fullAddress
                    address.latitude = it.latitude
                    address.longitude = it.longitude
                }
                updateAddressFields(address, addressType)
            }
        }
    }

    private fun removeAddTextListeners() {
        mObservableDel?.dispose()
    }

    /**
     * A non-empty result replaces the list and shows the card, while an empty one clears the list
     * and hides it. addressType is not used here. Before the first layout the adapter is null, so
     * only the backing list changes.
     */
    fun updateList(list: ArrayList<MPGeoAddressDM>, addressType: Int) {
        if (list.isNotEmpty()) {
            addressDelList.clear()
            addressDelList.addAll(list)
            adapterDel?.updateList(list)
            show(cvDel)
        } else {
            addressDelList.clear()
            adapterDel?.updateList(list)
            hide(cvDel)
        }
    }

    /**
     * One-time setup guarded by the null adapter. The 3F elevation gives the card a shadow over
     * the fields below it.
     */
    private fun setUpRecyclerView() {
        if (adapterDel == null) {
            cvDel.elevation = 3F
            rvGeoAddressDel.layoutManager = LinearLayoutManager(ctx)
            rvGeoAddressDel.setBackgroundColor(MPTheme.offWhiteColor)
            rvGeoAddressDel.clipToPadding = false
            adapterDel = MPAdapterGeoAddress(addressDelList, 1, this)
            rvGeoAddressDel.adapter = adapterDel
            hide(cvDel)
        }
    }

    /**
     * Disposing before setText and subscribing again afterwards means the new stream skips the
     * chosen text as its initial value, so selecting a suggestion does not search again.
     * currentObject.address1 is updated at once as well.
     */
    private fun updateAddressLine(fullAddress: String, addressType: Int) {
        removeAddTextListeners()
        currentObject.address1 = fullAddress
        txtDelAddressLine1.setText(fullAddress)
        addTextChangeListeners()
        hide(cvDel)
    }

    private fun updateAddressFields(address: MPGeoAddressDM, addressType: Int) {
        if (addressType == 1) {
            txtDelState.setText(address.state)
            txtDelCity.setText(address.city)
            txtDelCountry.setText(address.country)
            txtDelZipCode.setText(address.zipCode)
            latitude= address.latitude.toDoubleOrNull() ?: 0.0
            longitude = address.longitude.toDoubleOrNull() ?: 0.0
        }
    }

    /**
     * Loads saved values into the fields without triggering lookups, then lays out and
     * resubscribes. With a null address the fields keep their current text, and the layout and
     * resubscription still run.
     */
    fun updateAddress(address: MPAddressDM?) {
        removeAddTextListeners()
        if (address != null) {
            txtDelState.setText(address.state ?: "")
            txtDelCity.setText(address.city ?: "")
            txtDelCountry.setText(address.country ?: "")
            txtDelZipCode.setText(address.zipcode ?: "")
            txtDelAddressLine1.setText(address.address1 ?: "")
            txtDelAddressLine2.setText(address.address2 ?: "")
            cbDefault.setCheckmarkState(address.isDefault)
            cbDelivery.setCheckmarkState(address.type == "delivery")
            cbBilling.setCheckmarkState(address.type == "billing")
            latitude = address.latitude?.toDoubleOrNull() ?: 0.0
            longitude = address.longitude?.toDoubleOrNull() ?: 0.0
        }
        // Layout runs on every load, so layoutParams.width must already be set by the caller.
        setFrameOfActivityView()
        addTextChangeListeners()
    }

    /**
     * Writes the field text into currentObject, the instance the caller passed in, so the caller's
     * object changes too. No validation runs here, and the first value of the pair is always true.
     */
    fun getAddressDM(): Pair<Boolean, MPAddressDM> {
        currentObject.state = txtDelState.getText()
        currentObject.city = txtDelCity.getText()
        currentObject.country = txtDelCountry.getText()
        currentObject.zipcode = txtDelZipCode.getText()
        currentObject.address1 = txtDelAddressLine1.getText()
        currentObject.address2 = txtDelAddressLine2.getText()
        // Both boxes give "both", one box gives its own name, and neither gives "default".
        if (cbBilling.isChecked() && cbDelivery.isChecked()) {
            currentObject.type = "both"
        }else if (cbBilling.isChecked()) {
            currentObject.type = "billing"
        }else if (cbDelivery.isChecked()) {
            currentObject.type = "delivery"
        }else{
            currentObject.type = "default"
        }
        // isDefault follows the current state of the box, so unchecking it clears the flag.
        currentObject.isDefault = cbDefault.isChecked()
        // Unknown coordinates are stored as "0.0".
        currentObject.latitude = latitude.toString()
        currentObject.longitude = longitude.toString()
        return Pair(true, currentObject)
    }

    private fun validateFields(): Boolean {
        val addressType = if (currentObject.type.isNullOrEmpty()) ""
        else currentObject.type
        if (txtDelAddressLine1.getText().isEmpty()){
            QMessage.showToast(localizedString(R.string.please_enter) + " " + addressType + " " + localizedString(R.string.address))
            return false
        }
        if (txtDelCity.getText().isEmpty() && !cityStateZipOptional){
            QMessage.showToast(localizedString(R.string.enter_the_city))
            return false
        }
        if (txtDelCountry.childCount == 0 && !cityStateZipOptional){
            QMessage.showToast(localizedString(R.string.please_enter_country))
            return false
        }
        return true
    }

    /**
     * Lets the host clear this row's default box directly, for example when another row becomes
     * the default.
     */
    fun setUnCheckDefault() {
        cbDefault.isChecked = false
    }
}
