/*
 * Collects a delivery customer's phone, name, optional company, address and delivery date in a
 * card-styled dialog, validates them, and hands a field map to ShipListener to create the order.
 * Construction builds every child, styles it and wires three debounced text streams. The phone
 * stream unlocks the fields and asks the listener to look up the number. The street stream asks
 * AddressListener for suggestions, which show in a card under the street field. The first-name
 * stream offers customers of the entered company in a popup. Positions are computed by hand in
 * setFrameOfActivityView, which is rerun whenever a section appears or disappears, and every
 * subscription lives in one CompositeDisposable that is cleared when the view leaves the window.
 */
package com.torsabex.quanticpos.dialogs.ship

import android.content.Context
import android.content.res.ColorStateList
import android.os.Handler
import android.os.Looper
import android.text.InputFilter
import android.text.InputType
import android.view.Gravity
import android.widget.ScrollView
import androidx.appcompat.widget.ListPopupWindow
import androidx.cardview.widget.CardView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonadapters.AdapterPopup
import com.torsabex.quanticpos.commonadapters.MPAdapterGeoAddress
import com.torsabex.quanticpos.commonui.MPCheckMarkView
import com.torsabex.quanticpos.commonui.MPCheckMarkViewListner
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper4
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper8
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper9
import com.torsabex.quanticpos.dialogs.customer.addcustomeraddress.AddressListener
import com.torsabex.quanticpos.dialogs.takeout.MPSALatestOrderHeader
import com.torsabex.quanticpos.dialogs.takeout.MPSAPreviousOrderItemView
import com.torsabex.quanticpos.helpers.Constants
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.fromAnyToDouble
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.isNilOrZero
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.toLower
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.managers.MPDialogManager
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.managers.MPServiceAreaManager
import com.torsabex.quanticpos.model.CBModelObjects
import com.torsabex.quanticpos.model.MPDeliveryEnterInfoPopupDM
import com.torsabex.quanticpos.model.cbmodels.CBAddress
import com.torsabex.quanticpos.model.cbmodels.CBCustomer
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.datamodels.MPGeoAddressDM
import com.torsabex.quanticpos.utils.MPTheme
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

/**
 * serviceAreaID is only used to read per-area configuration. currentModel is optional: when
 * present it prefills the fields (refreshDataFromModel), and it is written back as the user picks
 * customers, caller data or delivery zones.
 */
class MPShipDialogView(
    private val ctx: Context,
    internal val listener: ShipListener,
    private val serviceAreaID: String,
    private val currentModel: MPDeliveryEnterInfoPopupDM?,
    private val listenerTopBar: MPCommonDialogTopBar.MPCommonTopBarDialogListener,
    private val listenerAddress: AddressListener
) : CardView(ctx) {

    //region VIEWS
    private lateinit var vwTopBar: MPCommonDialogTopBar
    /**
     * Assigned in initializeAllView together with the other lateinit views, so none of them may be
     * touched before init has run.
     */
    lateinit var scrollView: ScrollView
    private lateinit var contentView: MPBaseView
    private lateinit var btnDone: MaterialButton
    private lateinit var txtPhoneNo: MPIconTextField
    private lateinit var txtFirstName: MPIconTextField
    private lateinit var txtLastName: MPIconTextField
    private lateinit var txtState: MPIconTextField
    private lateinit var txtCity: MPIconTextField
    private lateinit var txtStreet: MPIconTextField
    private lateinit var txtStreetLine2: MPIconTextField
    private lateinit var txtZipCode: MPIconTextField
    private lateinit var txtDeliveryDate: MPIconTextField
    /**
     * Hidden by default and shown only while the business checkmark is checked or a loaded
     * customer carries a company name; its row is laid out only when visible.
     */
    private val txtCompanyName = MPIconTextField(ctx)
    private val contentViewMain = MPBaseView(ctx)
    /**
     * Item views for the loaded previous orders. Each one is also a child of contentView, so
     * clearing this list alone would leave the views on screen; both removal paths detach them
     * first.
     */
    private var dictPreviousOView = ArrayList<MPSAPreviousOrderItemView>()
    private var aryPreviousOrders = ArrayList<CBOrder>()
    private val lblPreviousOrders = MaterialTextView(ctx)
    private val orderHeader = MPSALatestOrderHeader(ctx)
    private val separator = MPBaseView(ctx)
    private val cvDel = CardView(ctx)
    /**
     * Suggestion list for the street field, wrapped in cvDel so the card's elevation lifts it over
     * the fields below the street.
     */
    private val rvGeoAddressDel = RecyclerView(ctx)
    //endregion

    //region VARIABLES
    private val compisteDis = CompositeDisposable()
    private var adapterDel: MPAdapterGeoAddress? = null
    private var cbEnableBusiness = MPCheckMarkView(ctx)
    private var addressDelList = ArrayList<MPGeoAddressDM>()
    /**
     * Current street-suggestion subscription; it is dropped and recreated around programmatic
     * street changes so that filling the street does not trigger a new suggestion request.
     */
    private var mObservableDel: Disposable? = null
    /**
     * Set when a customer is chosen from the name popup or loaded from the model, so the next
     * setCustomerDetail keeps the chosen first and last names instead of blanking them for a
     * business customer; setCustomerDetail resets it.
     */
    private var isFromItemSelect: Boolean = false
    /**
     * True from the moment an old name popup is dismissed until 400 ms after its dismiss callback;
     * while true, onFNameEntered defers itself instead of opening a second popup.
     */
    private var isPopupDismissing: Boolean = false
    private var popupMenuCategory: ListPopupWindow? = null
    private var disposablePhone: Disposable ? = null
    private var disposableFName: Disposable ? = null
    private var locationCrdnts: LatLng? = null
    /**
     * Read once at construction for this service area. When false, the phone is required and the
     * other fields stay unfocusable until a full-length number is typed.
     */
    private var isPhoneNumberOptional = MPConfigurationManager.getConfigurationIntValueForKey("makePhoneNumberOptionalOnServiceArea", 0,"", serviceAreaID) == 1
    private val weak = WeakReference(this)
    /**
     * Global switch, not per area. When it is 1, street, city and state lose their asterisks and
     * their checks in validateFields; zip is governed separately by the delivery-zone flag.
     */
    private val cityStateZipOptional: Boolean by lazy {
        MPConfigurationManager.getConfigurationIntValueForKey("makeStateCityZipOptional", 0) == 1
    }

    //endregion

    init {
        // Builds and styles every child before the host can call setFrameOfActivityView, which
        // relies on all lateinit views existing.
        initializeAllView()
    }

    //region INITIALIZE VIEWS && LAYOUT
    private fun initializeAllView() {
        // Children are added in a fixed order. With default ViewGroup drawing, later children
        // paint over earlier ones where frames overlap, so cvDel comes after the field rows it
        // must cover.
        vwTopBar = MPCommonDialogTopBar(ctx, listenerTopBar)
        contentViewMain.addView(vwTopBar)

        scrollView = ScrollView(ctx)
        contentView = MPBaseView(ctx)

        btnDone = MaterialButton(ctx)
        txtPhoneNo = MPIconTextField(ctx)
        txtFirstName  = MPIconTextField(ctx)
        txtLastName = MPIconTextField(ctx)
        txtStreet  = MPIconTextField(ctx)
        txtStreetLine2 = MPIconTextField(ctx)
        txtCity = MPIconTextField(ctx)
        txtZipCode = MPIconTextField(ctx)
        txtState = MPIconTextField(ctx)
        txtDeliveryDate = MPIconTextField(ctx)


        // The recycler is the card's only child, so showing or hiding cvDel shows or hides the
        // whole suggestion list.
        cvDel.addView(rvGeoAddressDel)
        contentView.addView(txtPhoneNo)
        contentView.addView(txtFirstName)
        contentView.addView(txtLastName)
        contentView.addView(txtStreet)
        contentView.addView(txtStreetLine2)
        contentView.addView(txtCity)
        contentView.addView(txtZipCode)
        contentView.addView(txtState)
        contentView.addView(txtDeliveryDate)
        contentView.addView(separator)
        contentView.addView(btnDone)
        contentView.addView(cvDel)
        contentView.addView(lblPreviousOrders)
        contentView.addView(orderHeader)
        contentView.addView(txtCompanyName)
        contentView.addView(cbEnableBusiness)

        // contentView scrolls inside scrollView, and scrollView sits below the top bar in
        // contentViewMain; setFrameOfActivityView sizes both to the height left after the top bar.
        scrollView.addView(contentView)
        contentViewMain.addView(scrollView)

        addView(contentViewMain)

        // Must follow the view creation above, because styling touches every field and wires
        // listeners that read them.
        designActivityView()
        // A tap on empty form space closes the suggestion card without changing any field.
        contentView.setOnClickListener {
            hidePlaceList()
        }
        isFocusable = true
        isFocusableInTouchMode = true
        setCardBackgroundColor(MPTheme.whiteColor)
        radius = MPUtility.dialogCornerRadius
    }

    private fun designActivityView() {
        vwTopBar.setTitleForHeader(localizedString(R.string.enter_info_for_delivery))

        // The button is measured here with unspecified specs so that its natural height can set a
        // pill shape. For example, a measured height of 80 px gives a corner radius of 40 px.
        btnDone.setCustomTextSize(R.dimen._9ssp)
        btnDone.setTextColor(MPTheme.whiteColor)
        btnDone.typeface = MPTheme.regularFont
        btnDone.text = resources.getString(R.string.start_order)
        btnDone.isAllCaps = false
        btnDone.setPadding(MPUtility.kDefaultSidePadding(), MPUtility.kDefaultMediumPadding(), MPUtility.kDefaultSidePadding(), MPUtility.kDefaultMediumPadding())
        btnDone.backgroundTintList = ColorStateList.valueOf(MPTheme.highlightColor)
        btnDone.insetTop = 0
        btnDone.insetBottom = 0
        btnDone.measure(0, 0)
        btnDone.cornerRadius = btnDone.measuredHeight /2

        // The length filter equals the exact length the phone stream treats as valid, so the user
        // cannot type past a valid number, and anything shorter counts as invalid.
        txtPhoneNo.editText.filters = arrayOf(InputFilter.LengthFilter(Constants.mobileNumberValidCount))
        txtPhoneNo.setTextInputType(InputType.TYPE_CLASS_PHONE or InputType.TYPE_TEXT_VARIATION_PHONETIC)
        // An asterisk in the placeholder marks a field that validateFields checks; the optional
        // phone gets neither the asterisk nor an error slot.
        if (isPhoneNumberOptional)
        {
            txtPhoneNo.setPlaceholderText(localizedString(R.string.phone_number) )
        }
        else
        {
            txtPhoneNo.setPlaceholderText(localizedString(R.string.phone_number) + "*")
            txtPhoneNo.textInputLayout.isErrorEnabled = true
        }


        // First name is always required, with a 40-character cap; last name shares the cap but is
        // never checked.
        txtFirstName.editText.filters = arrayOf(InputFilter.LengthFilter(40))
        txtFirstName.setTextInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        txtFirstName.setPlaceholderText(localizedString(R.string.first_name) + "*")
        txtFirstName.textInputLayout.isErrorEnabled = true

        txtLastName.editText.filters = arrayOf(InputFilter.LengthFilter(40))
        txtLastName.setTextInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        txtLastName.setPlaceholderText(localizedString(R.string.last_name))
        txtLastName.textInputLayout.isErrorEnabled = true


        txtStreet.editText.filters = arrayOf(InputFilter.LengthFilter(50))
        txtStreet.setTextInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)

        // The street's required state follows cityStateZipOptional, as do city and state below,
        // matching the checks in validateFields.
        if (!cityStateZipOptional)
        {
            txtStreet.setPlaceholderText(localizedString(R.string.street) + "*")
            txtStreet.textInputLayout.isErrorEnabled = true
        }
        else
        {
            txtStreet.setPlaceholderText(localizedString(R.string.street))
        }

        txtStreetLine2.editText.filters = arrayOf(InputFilter.LengthFilter(50))
        txtStreetLine2.setTextInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
        txtStreetLine2.setPlaceholderText(localizedString(R.string.street_line_2))
        txtStreetLine2.textInputLayout.isErrorEnabled = true

        // Zip is capped at 6 characters and is required only when the delivery-zone check is on,
        // because that check uses the zip to find the zone.
        txtZipCode.editText.filters = arrayOf(InputFilter.LengthFilter(6))
        txtZipCode.setTextInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS)
        if (MPCommonFunctions.enableDeliveryZone == 1) {
            txtZipCode.setPlaceholderText(localizedString(R.string.zip_code) + "*")
            txtZipCode.textInputLayout.isErrorEnabled = true
        } else {
            txtZipCode.setPlaceholderText(localizedString(R.string.zip_code))
        }

        txtCity.editText.filters = arrayOf(InputFilter.LengthFilter(25))
        txtCity.setTextInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
        if (!cityStateZipOptional)
        {
            txtCity.setPlaceholderText(localizedString(R.string.city)+ "*")
            txtCity.textInputLayout.isErrorEnabled = true
        }
        else
        {
            txtCity.setPlaceholderText(localizedString(R.string.city))
        }
        txtState.editText.filters = arrayOf(InputFilter.LengthFilter(25))
        txtState.setTextInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
        if (!cityStateZipOptional)
        {
            txtState.setPlaceholderText(localizedString(R.string.state)+ "*")
            txtState.textInputLayout.isErrorEnabled = true
        }
        else
        {
            txtState.setPlaceholderText(localizedString(R.string.state))
        }
        txtCompanyName.editText.filters = arrayOf(InputFilter.LengthFilter(80))
        txtCompanyName.setTextInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
        txtCompanyName.setPlaceholderText(localizedString(R.string.company_name))
        txtCompanyName.textInputLayout.isErrorEnabled = true
        // The company field starts hidden and appears only through the checkmark or
        // setCustomerDetail.
        txtCompanyName.hide()
        // The delivery date is always required, and it is filled only through setDateTime, never
        // by typing.
        txtDeliveryDate.setPlaceholderText(localizedString(R.string.delivery_date) + "*")

        lblPreviousOrders.setTextColor(MPTheme.darkColor)
        lblPreviousOrders.typeface = MPTheme.mediumFont
        lblPreviousOrders.text = localizedString(R.string.previous_orders) + ":"
        lblPreviousOrders.setCustomTextSize(R.dimen._7sdp)
        lblPreviousOrders.hide()

        cbEnableBusiness.setCheckmarkText(localizedString(R.string.ENABLE_BUSINESS))
        cbEnableBusiness.setCheckmarkState(false)
        cbEnableBusiness.setTextSize(R.dimen._7ssp)
        // When checked with a caller ID present, the caller name becomes the company and the
        // person names are blanked. When unchecked with a caller ID present, the person names are
        // rebuilt from the name CouchbaseDBHelper8 returns for the caller's number, or from the
        // caller name, and the model's business name is cleared.
        cbEnableBusiness.checkmarkLister = (object : MPCheckMarkViewListner {
            override fun clickToCheckMarkView(isCheck: Boolean) {
                if(isCheck) {
                    txtCompanyName.show()
                    if (MPServiceAreaManager.callerId.isNullOrEmpty() == false) {
                        var name = MPServiceAreaManager.callerName

                        txtCompanyName.setText(name)
                        // The first-name stream is removed before setText and restored afterwards,
                        // so the code-driven change is not treated as a search; the restored
                        // stream skips the value that is already there.
                        removeFNameListenr()
                        txtFirstName.setText("")
                        initFNameSearching()
                        txtLastName.setText("")
                        currentModel?.businessName = name
                    }

                } else {
                    txtCompanyName.hide()

                    if (MPServiceAreaManager.callerId.isNullOrEmpty() == false) {
                        var phonenumber = MPServiceAreaManager.callerPhoneNumber
                        var name: String? = CouchbaseDBHelper8.getCustomerNameByPhoneNumber(phonenumber)

                        // The stored name is used only when there is a caller phone number and the
                        // lookup returned a name; otherwise the caller ID's own name is split
                        // instead.
                        if (MPServiceAreaManager.callerPhoneNumber.length > 0 && name != null) {

                            var fullname = MPCommonFunctions.getFirstNameAndLastName(name)
                            removeFNameListenr()
                            txtFirstName.setText(fullname.first)
                            initFNameSearching()
                            txtLastName.setText(fullname.second)
                           currentModel?.businessName = ""
                        } else {

                            var fullname = MPCommonFunctions.getFirstNameAndLastName(MPServiceAreaManager.callerName)
                            removeFNameListenr()
                            txtFirstName.setText(fullname.first)
                            initFNameSearching()
                            txtLastName.setText(fullname.second)
                            currentModel?.businessName = ""

                        }
                    }
                }
                // The company row appears or disappears here, so every row below it has to be
                // repositioned.
                setFrameOfActivityView()
            }
        })
        separator.setBackgroundColor(MPTheme.borderGrayColor)
        orderHeader.hide()

        // With a required phone and no prefilled model, the form starts locked until the phone
        // stream sees a valid number.
        if (isPhoneNumberOptional == false && currentModel == null )
        {
            enableDisableFields(false)
        }

        addTextChangeListeners()
        // The date field cannot take focus or a keyboard. A click asks the listener for the
        // date-time picker, and the chosen text comes back through setDateTime.
        txtDeliveryDate.editText.isFocusableInTouchMode = false
        txtDeliveryDate.editText.isFocusable = false
        txtDeliveryDate.editText.isClickable = true
        btnDone.setOnClickListener {
            validateFields()
        }
        txtDeliveryDate.editText.setOnClickListener {
            listener.onShowDateTimePicker()
        }
        contentView.setPadding(0, 0, 0, MPUtility.kDefaultInternalSmallPadding())
        scrollView.isVerticalScrollBarEnabled = false
        scrollView.isFillViewport = true
        // Both streams are wired last, after styling and the initial lock, so that nothing above
        // produces a search.
        setPhoneListener()
        initFNameSearching()

    }

    /**
     * Precondition: this view's layoutParams must already carry concrete pixel width and height.
     * Both are read directly, so a null layoutParams fails, and a MATCH_PARENT or WRAP_CONTENT
     * value would feed negative sizes into the math below.
     */
    fun setFrameOfActivityView() {
        val width = layoutParams.width
        val height = layoutParams.height

        contentViewMain.layoutParams = MPUtility.getFrameLayoutParam(0, 0, width, height)
        vwTopBar.layoutParams = MPUtility.getConstraintLayoutParam(0, 0, width, vwTopBar.getRequiredHeight())
        vwTopBar.setFrameOfView()

        // The scroll area starts under the top bar and takes the remaining height; for example, a
        // height of 700 with a 60 px bar gives a scroll area of 640 at y 60.
        val topHeight = vwTopBar.getRequiredHeight()
        val bottomHeight = height - topHeight
        scrollView.layoutParams = MPUtility.getConstraintLayoutParam(0, topHeight, width, bottomHeight)
        contentView.layoutParams = MPUtility.getFrameLayoutParam(0, 0, width, bottomHeight)

        val initialY = MPUtility.kDefaultInternalSmallPadding()
        val doubleWidth = width - MPUtility.kDefaultSmallMediumPadding() * 2 // one padding for left + one padding for right

        // two columns: padding on the left, between the columns and on the right
        val requiredWidth = (width - MPUtility.kDefaultSmallMediumPadding() * 3) / 2

        // measure(0, 0) uses unspecified specs, so measuredHeight is each field's natural height;
        // rows advance by these heights.
        txtPhoneNo.measure(0, 0)
        txtPhoneNo.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultSmallMediumPadding(), initialY, requiredWidth, txtPhoneNo.measuredHeight)
        txtPhoneNo.setFrameOfView()

        cbEnableBusiness.measure(0,0)
        // The checkmark sits in the right column beside the phone, pushed down by one extra small
        // padding to line up with the text field's input area.
        cbEnableBusiness.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultSmallMediumPadding()*2+ requiredWidth, MPUtility.kDefaultInternalSmallPadding()+initialY,requiredWidth, cbEnableBusiness.getRequiredHeight())
        cbEnableBusiness.setFrameOfView()

        val nextPhoneY = initialY + txtPhoneNo.measuredHeight

        txtFirstName.measure(0, 0)
        txtFirstName.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultSmallMediumPadding(), nextPhoneY, requiredWidth, txtFirstName.measuredHeight)
        txtFirstName.setFrameOfView()


        txtLastName.measure(0, 0)
        txtLastName.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultSmallMediumPadding()*2+requiredWidth, nextPhoneY, requiredWidth, txtLastName.measuredHeight)
        txtLastName.setFrameOfView()

        // The running y is a var because the optional company row adds its height only when
        // visible.
        var nextFirstY = nextPhoneY + txtFirstName.measuredHeight

        if ( txtCompanyName.isVisible) {
            txtCompanyName.measure(0, 0)
            txtCompanyName.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultSmallMediumPadding(), nextFirstY, doubleWidth, txtCompanyName.measuredHeight)
            txtCompanyName.setFrameOfView()
            nextFirstY += txtCompanyName.measuredHeight
        }

        txtStreet.measure(0, 0)
        txtStreet.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultSmallMediumPadding(), nextFirstY, doubleWidth, txtStreet.measuredHeight)
        txtStreet.setFrameOfView()

        // The suggestion card starts one small padding above the street field's bottom edge and
        // spans the full row, so it covers the fields below while it is open; no height is given
        // here.
        cvDel.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultSmallMediumPadding(), nextFirstY + txtStreet.measuredHeight - MPUtility.kDefaultInternalSmallPadding(), doubleWidth)
        rvGeoAddressDel.layoutParams = MPUtility.getFrameLayoutParam(0, 0, doubleWidth)

        val nextStreetY = nextFirstY + txtStreet.measuredHeight

        txtStreetLine2.measure(0, 0)
        txtStreetLine2.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultSmallMediumPadding(), nextStreetY, doubleWidth, txtStreetLine2.measuredHeight)
        txtStreetLine2.setFrameOfView()

        val nextStreetLineY = nextStreetY + txtStreetLine2.measuredHeight

        txtZipCode.measure(0, 0)
        txtZipCode.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultSmallMediumPadding(), nextStreetLineY, requiredWidth, txtZipCode.measuredHeight)
        txtZipCode.setFrameOfView()

        txtCity.measure(0, 0)
        txtCity.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultSmallMediumPadding() * 2 + requiredWidth, nextStreetLineY, requiredWidth, txtCity.measuredHeight)
        txtCity.setFrameOfView()

        // The zip/city row gets extra spacing beneath it (one internal small padding plus two
        // extra-small paddings) before the state/date row.
        val nextCityY = nextStreetLineY + txtZipCode.measuredHeight + MPUtility.kDefaultInternalSmallPadding() + MPUtility.kDefaultExtraSmallPadding() * 2

        txtState.measure(0, 0)
        txtState.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultSmallMediumPadding(), nextCityY, requiredWidth, txtState.measuredHeight)
        txtState.setFrameOfView()
        txtDeliveryDate.measure(0, 0)
        txtDeliveryDate.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultSmallMediumPadding() * 2 + requiredWidth, nextCityY, requiredWidth, txtDeliveryDate.measuredHeight)
        txtDeliveryDate.setFrameOfView()


        val nextStateY = nextCityY + txtState.measuredHeight + MPUtility.kDefaultInternalSmallPadding()


        //btnDone - centered horizontally, y:Top == nextStateY
        btnDone.measure(0, 0)
        // The button is centred horizontally at its natural width.
        val centerX = MPUtility.centerOrigin(width, btnDone.measuredWidth)
        btnDone.layoutParams = MPUtility.getConstraintLayoutParam(centerX, nextStateY, btnDone.measuredWidth, btnDone.measuredHeight)

        // The separator is a full-width border line, vertically centred on the button. It is added
        // to contentView before btnDone, so the button is drawn over its middle.
        separator.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultSmallMediumPadding(), MPUtility.centerOriginByViewV(btnDone, separator), width - MPUtility.kDefaultSmallMediumPadding() * 2, MPUtility.kDefaultBorderWidth())

        //separator - x == MPUtility.kDefaultSmallMediumPadding(), y == MPUtility.centerOriginByViewV(btnDone, separator), width == width - MPUtility.kDefaultSmallMediumPadding() * 2, height = MPUtility.kDefaultBorderWidth()
        var nextSeparatorY = nextStateY + btnDone.measuredHeight + MPUtility.kDefaultInternalSmallPadding() + MPUtility.kDefaultBorderWidth()
        // The previous-orders section is laid out only while its label is visible, which is true
        // only after a customer was set.
        if (lblPreviousOrders.isVisible) {
            lblPreviousOrders.measure(0, 0)
            lblPreviousOrders.layoutParams = MPUtility.getConstraintLayoutParam(MPUtility.kDefaultSmallMediumPadding(), nextSeparatorY, lblPreviousOrders.measuredWidth, lblPreviousOrders.measuredHeight)

            val nextTitleY = nextSeparatorY + lblPreviousOrders.measuredHeight + MPUtility.kDefaultInternalSmallPadding()
            orderHeader.layoutParams = MPUtility.getConstraintLayoutParam(0, nextTitleY, width, orderHeader.getRequiredHeight())
            orderHeader.setFrameOfActivityView()

            nextSeparatorY = nextTitleY + orderHeader.getRequiredHeight()
            // Order item views stack directly under the header, each at its own required height,
            // in the order they were loaded.
            for (vw: MPSAPreviousOrderItemView in dictPreviousOView) {
                vw.layoutParams = MPUtility.getConstraintLayoutParam(0, nextSeparatorY, width, vw.getRequiredHeight())
                vw.setFrameOfActivityView()
                nextSeparatorY += vw.getRequiredHeight()
            }
        }
        // Builds the suggestion adapter on the first layout pass only; later passes return at
        // once.
        setUpRecyclerView()
    }
    //endregion

    //region VALIDATION
    private fun setPhoneListener() {
        // The stream reads the field through the weak reference, and an earlier phone subscription
        // is dropped from the composite before a new one is made.
        weak.get()?.let {

            if (disposablePhone != null) {
                compisteDis.remove(disposablePhone!!)
            }
            // skipInitialValue stops the current text from firing at subscription time, and
            // debounce waits for 300 ms without typing before one value passes.
            val observable = RxTextView.textChangeEvents(it.txtPhoneNo.editText)
                .skipInitialValue()

                .debounce(300, TimeUnit.MILLISECONDS)

            // Results are delivered on the main thread, because the subscriber changes views and
            // calls the listener.
            val textObservable = observable.map {
                return@map it.text().toString()
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

            disposablePhone = textObservable.subscribe {

                // Valid means exactly the filter length; for a required phone, anything shorter
                // keeps the other fields locked.
                val isValid = it != null && it.length == Constants.mobileNumberValidCount

                if (it != null)
                {
                    if (isPhoneNumberOptional == false)
                    {
                        it.let { enableDisableFields(isValid) }
                    }
                    // A complete number goes to the listener for lookup. Any other length clears
                    // the customer via setCustomerDetail(null), which hides previous orders and
                    // blanks the names when there is no caller name.
                    if (isValid) it.let { it1 -> listener.onPhoneEntered(it1.toString()) }

                    else {
                        it.let { setCustomerDetail(null) }
                    }
                }

            }
            // Added so onDetachedFromWindow and the next setPhoneListener call can dispose it.
            compisteDis.add(disposablePhone!!)
        }
    }

    /**
     * Copies caller-ID data into the fields and the model. Setting the phone text also feeds the
     * debounced phone stream, so a full-length number then triggers the customer lookup.
     */
    fun setCallerIDData() {

        val phoneNumber =MPServiceAreaManager.callerPhoneNumber
        if (phoneNumber.length > 0) {
            txtPhoneNo.setText(phoneNumber)
            currentModel?.phoneNumber = phoneNumber
        }

        if (MPServiceAreaManager.callerName.length > 0) {

            // The first space-separated word becomes the first name and the rest the last name.
            // For example, "Ann Marie Lee" gives "Ann" and "Marie Lee"; a one-word name fills only
            // the first name.
            if (MPServiceAreaManager.callerName.trim().contains(" ")) {
                val list: List<String> = MPServiceAreaManager.callerName.split(" ")
                removeFNameListenr()

                txtFirstName.setText(list.get(0))
                initFNameSearching()

                txtLastName.setText(MPServiceAreaManager.callerName.replaceFirst(list.get(0),"",false).trim())
                currentModel?.firstName = list.get(0)
                currentModel?.lastName = MPServiceAreaManager.callerName.replaceFirst(list.get(0),"",false).trim()

            } else {
                removeFNameListenr()
                txtFirstName.setText(MPServiceAreaManager.callerName)
                initFNameSearching()
                currentModel?.firstName = MPServiceAreaManager.callerName
            }
        }
    }

    //endregion

    //region ADDRESS - FOR FILL DATA

    fun refreshDataFromModel()
    {
        currentModel?.let {

            // A model opened from the order screen relabels the button to update instead of start.
            if (it.fromOrderScreen == true)
            {
                btnDone.text = localizedString(R.string.update_order)
            }
            txtPhoneNo.setText(it.phoneNumber)

            removeFNameListenr()
            txtFirstName.setText(it.firstName)
            // Flagged so that the setCustomerDetail call that follows keeps these names even when
            // the customer has a company.
            isFromItemSelect = true
            initFNameSearching()
            txtLastName.setText(it.lastName)

            removeAddTextListeners()
            txtStreet.setText(it.street)
            addTextChangeListeners()
            txtStreetLine2.setText(it.landMark)
            txtZipCode.setText(it.zipCode)
            txtCity.setText(it.city)
            txtState.setText(it.state)
            txtCompanyName.setText(it.businessName)

        }
    }

    /**
     * Only focusability changes, so locked fields still show text set by code but cannot be
     * edited. The phone and the date fields are never locked.
     */
    private fun enableDisableFields(isEnable: Boolean)
    {
        txtFirstName.editText.isFocusable = isEnable
        txtFirstName.editText.isFocusableInTouchMode = isEnable
        txtLastName.editText.isFocusable = isEnable
        txtLastName.editText.isFocusableInTouchMode = isEnable
        txtStreet.editText.isFocusable = isEnable
        txtStreet.editText.isFocusableInTouchMode = isEnable
        txtStreetLine2.editText.isFocusable = isEnable
        txtStreetLine2.editText.isFocusableInTouchMode = isEnable
        txtZipCode.editText.isFocusable = isEnable
        txtZipCode.editText.isFocusableInTouchMode = isEnable
        txtCity.editText.isFocusable = isEnable
        txtCity.editText.isFocusableInTouchMode = isEnable
        txtState.editText.isFocusable = isEnable
        txtState.editText.isFocusableInTouchMode = isEnable
        txtCompanyName.editText.isFocusable = isEnable
        txtCompanyName.editText.isFocusableInTouchMode = isEnable
    }

    /**
     * A non-null customer fills the names and company and loads its previous orders. Null clears
     * the names only when there is no caller name, then hides and removes the previous-orders
     * section.
     */
    fun setCustomerDetail(customer: CBCustomer?) {
        customer?.let {
            removeFNameListenr()
            txtFirstName.setText(customer?.firstName ?: "")
            initFNameSearching()
            txtLastName.setText(customer?.lastName ?: "")
            txtCompanyName.setText(it.companyName ?: "")
            currentModel?.businessName = it.companyName ?: "" 
            // A customer with a company forces the business checkmark on and shows the company
            // row.
            if( it.companyName.isNullOrEmpty() == false ) {
                if( cbEnableBusiness.isChecked() == false ) {
                    // When the checkmark was off and this did not come from a popup pick or the
                    // model, the person names are blanked and the model forgets the existing
                    // customer, so the company is kept but not tied to a person.
                    if(isFromItemSelect == false) {
                        currentModel?.firstName = ""
                        currentModel?.lastName = ""
                        removeFNameListenr()
                        txtFirstName.setText("")
                        initFNameSearching()
                        txtLastName.setText("")
                        currentModel?.customerAlreadyExist = false
                        currentModel?.customerObj = null
                    }
                }

                cbEnableBusiness.setCheckmarkState(true)
                txtCompanyName.show()
            }

            // The one-time flag is consumed here, so only the first setCustomerDetail after a pick
            // keeps the names.
            if (isFromItemSelect)
            {
                isFromItemSelect = false
                removeFNameListenr()
            }
            // Always leaves exactly one first-name stream active, because initFNameSearching
            // removes any existing one first.
            initFNameSearching()
            lblPreviousOrders.show()
            orderHeader.show()
            // Loading the orders rebuilds the item views and re-lays out the form.
            getPreviousOrderForCustomer(customer.customerID)
        }
        ?: kotlin.run {

            // With no customer, names typed for a caller are left in place; they are cleared only
            // when the caller name is empty.
            val fName = MPServiceAreaManager.callerName

            if (  fName.length== 0)
            {

                removeFNameListenr()
                txtFirstName.setText("")
                initFNameSearching()
                txtLastName.setText("")
            }

            lblPreviousOrders.hide()
            orderHeader.hide()
            removePreviousOrders()
        }
    }
    /**
     * A non-empty debounced street text asks AddressListener for suggestions of type 1, the same
     * type the suggestion adapter is built with; an emptied street hides the card.
     */
    private fun addTextChangeListeners()
    {
        weak.get()?.let {

            if (mObservableDel != null)
            {
                compisteDis.remove(mObservableDel!!)
            }

            // Same debounce pattern as the phone field: the current text is skipped, and one value
            // passes after 300 ms of no typing.
            val observable = RxTextView.textChangeEvents(it.txtStreet.editText)
                .skipInitialValue()
                .debounce(300, TimeUnit.MILLISECONDS)

            val textObservable = observable.map {
                return@map it.text().toString()
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            mObservableDel = textObservable.subscribe {

                if (!it.isNullOrEmpty())
                {
                    listenerAddress.onAddressEntered(it.toString(), 1)
                }
                else
                {
                    cvDel.hide()
                }
            }

            compisteDis.add(mObservableDel!!)

        }
    }

    /**
     * Disposes the street stream without clearing the reference. It is always paired with
     * addTextChangeListeners, which drops that reference from the composite and creates a fresh
     * stream.
     */
    private fun removeAddTextListeners()
    {
        when(mObservableDel)
        {
            null ->
            {

            }
            else ->
            {
                mObservableDel?.dispose()
            }
        }
    }
    /**
     * Runs its body once: the card gets elevation, the adapter is bound to addressDelList, and the
     * card starts hidden until updateList receives entries.
     */
    private fun setUpRecyclerView()
    {
        if (adapterDel == null) {
            cvDel.elevation = 3F
            rvGeoAddressDel.layoutManager = LinearLayoutManager(ctx)
            rvGeoAddressDel.setPadding(0 , 0 , 0 , 0)
            rvGeoAddressDel.clipToPadding = false
            adapterDel = MPAdapterGeoAddress(addressDelList, 1, listenerAddress)
            rvGeoAddressDel.adapter = adapterDel
            cvDel.hide()
        }
    }

    /**
     * Non-empty results replace the stored list, go to the adapter, and show the card. An empty
     * list clears everything and hides the card, so stale suggestions never stay on screen.
     */
    fun updateList(list: ArrayList<MPGeoAddressDM>)
    {
        when {
            list.isEmpty() == false -> {
                addressDelList.clear()
                addressDelList.addAll(list)
                adapterDel?.updateList(list)
                cvDel.show()
            }
            else -> {
                addressDelList.clear()
                adapterDel?.updateList(list)
                cvDel.hide()
            }
        }
    }
    /**
     * Fills state, city and zip from a picked suggestion. Coordinates are stored only when both
     * values convert to non-zero numbers, so "0" or a missing latitude keeps the previous
     * location.
     */
    fun updateAddressFields(address: MPGeoAddressDM, addressType : Int) {

        txtState.setText(address.state)
        txtCity.setText(address.city)
        txtZipCode.setText(address.zipCode)

        val latitude = address.latitude
        val longitude = address.longitude

        if (latitude.fromAnyToDouble().isNilOrZero() == false && longitude.fromAnyToDouble().isNilOrZero() == false) {
            currentModel?.coordinates = LatLng(latitude?.toDoubleOrNull() ?: 0.0, longitude?.toDoubleOrNull() ?: 0.0)
            locationCrdnts = LatLng(latitude?.toDoubleOrNull() ?: 0.0, longitude?.toDoubleOrNull() ?: 0.0)
        }
    }
    /**
     * Fills the address from a saved CBAddress. The street is written with its suggestion stream
     * suspended, so a saved street does not reopen suggestions, and the form is re-laid out even
     * for null.
     */
    fun updateAddress(address: CBAddress?)
    {
        address?.let {

            txtState.setText(address.state)
            txtCity.setText(address.city)
            txtZipCode.setText(address.zip)

            val latitude = address.latitude
            val longitude = address.longitude

            if (latitude.fromAnyToDouble().isNilOrZero() == false && longitude.fromAnyToDouble().isNilOrZero() == false) {
                locationCrdnts = LatLng(latitude?.fromAnyToDouble() ?: 0.0, longitude?.fromAnyToDouble() ?: 0.0)
            }

            removeAddTextListeners()
            txtStreet.setText(address.address1)
            addTextChangeListeners()

            txtStreetLine2.setText(address.address2)
        }

        setFrameOfActivityView()
    }
    /**
     * Checks fields from top to bottom: phone (if required), first name, street, zip (only with
     * delivery zones), city, state and delivery date. The first failure shows its error, focuses
     * that field and returns; each field that passes has its error cleared.
     */
    private fun validateFields()
    {
        if (isPhoneNumberOptional == false)
        {
            when
            {
                txtPhoneNo.text.isEmpty() ->
                {
                   txtPhoneNo.textInputLayout.error = localizedString(R.string.enter_phone_number)
                   txtPhoneNo.textInputLayout.requestFocus()
                    return
                }
                else ->
                {
                    txtPhoneNo.textInputLayout.error = null
                }
            }
        }
        when
        {
            txtFirstName.text.isEmpty() ->
            {
                txtFirstName.textInputLayout.error = localizedString(R.string.enter_first_name)
                txtFirstName.textInputLayout.requestFocus()
                return
            }
            else ->
            {
                txtFirstName.textInputLayout.error = null
            }
        }
        when
        {
            // Street, city and state are skipped entirely when cityStateZipOptional is on.
            cityStateZipOptional == false && (txtStreet.text.isEmpty()) ->
            {
                txtStreet.textInputLayout.error = localizedString(R.string.enter_street)
                txtStreet.textInputLayout.requestFocus()
                return
            }
            else ->
            {
                txtStreet.textInputLayout.error = null
            }
        }

        when
        {
            // With delivery zones off, neither branch matches, so the zip error text is left as it
            // was.
            MPCommonFunctions.enableDeliveryZone == 1 && txtZipCode.text.isEmpty() ->
            {
                txtZipCode.textInputLayout.error = localizedString(R.string.enter_zip_code)
                txtZipCode.textInputLayout.requestFocus()
                return
            }
            MPCommonFunctions.enableDeliveryZone == 1 ->
            {
                txtZipCode.textInputLayout.error = null
            }
        }

        when
        {
            cityStateZipOptional == false && txtCity.text.isEmpty()  ->
            {
                txtCity.textInputLayout.error = localizedString(R.string.enter_the_city)
                txtCity.textInputLayout.requestFocus()
                return
            }
            else ->
            {
                txtCity.textInputLayout.error = null
            }
        }

        when
        {
            cityStateZipOptional == false && txtState.text.isEmpty() ->
            {
                txtState.textInputLayout.error = localizedString(R.string.enter_state)
                txtState.textInputLayout.requestFocus()
                return
            }
            else ->
            {
                txtState.textInputLayout.error = null
            }
        }
        when
        {
            txtDeliveryDate.text.isEmpty() ->
            {
                txtDeliveryDate.textInputLayout.error = localizedString(R.string.select_delivery_date)
                txtDeliveryDate.textInputLayout.requestFocus()
                return
            }
            else ->
            {
                txtDeliveryDate.textInputLayout.error = null
            }

        }

        // Keys the listener reads. Latitude and longitude are null until a suggestion or saved
        // address provided coordinates.
        val map: HashMap<String, Any?> = HashMap()
        map["phoneNumber"] = txtPhoneNo.text
        map["firstName"] = txtFirstName.text
        map["lastName"] = txtLastName.text
        map["street1"] = txtStreet.text
        map["street2"] = txtStreetLine2.text
        map["zipCode"] = txtZipCode.text
        map["city"] = txtCity.text
        map["state"] = txtState.text
        map["companyName"] = txtCompanyName.text
        map["latitude"] =locationCrdnts?.latitude
        map["longitude"] = locationCrdnts?.longitude
        // Full Address to validate Zone using Zip Code
        if (MPCommonFunctions.enableDeliveryZone == 1 )
        {
            // The address string is made by joining street, city and state. For example, "1 Elm
            // St", "Town" and "ST" give "1 Elm St Town  ST", with the double space kept.
            val fullAddress = ((txtStreet.text + " " + "${txtCity.text}" + "  " +"${txtState.text}").trim())
            // The result arrives in a callback. A serviceable address stores the zone ID (or ""
            // for a null one) and creates the order at once; otherwise the order waits for the
            // yes/no confirmation dialog, which gets the same map.
            MPLocationManager.isServicableForDeliveryZone(txtZipCode.text, locationCrdnts, fullAddress) { isServiceable, zoneID, message ->
                when {

                    isServiceable -> {
                        map["deliveryZoneID"] = zoneID ?: ""
                        currentModel?.deliveryZoneID = zoneID
                        listener.onCreateDeliveryOrder(map)
                    }
                    else ->
                    {
                        map["deliveryZoneID"] = ""
                        currentModel?.deliveryZoneID = null
                        var msg = message

                        if (msg.isNullOrEmpty())
                        {
                            // An empty message from the zone check falls back to the generic
                            // not-serviceable text.
                            msg =    localizedString(R.string.selected_address_is_not_serviceable_for_delivery)
                        }

                        MPDialogManager.showSmallConfirmationDialog(localizedString(R.string.yes), localizedString(R.string.no), msg, "", ValidateFieldsListener(this, map))
                    }
                }


            }

        }
        else
        {
            // Without zone checks, the zone ID is always empty and the order is created directly.
            map["deliveryZoneID"] = ""
            currentModel?.deliveryZoneID = null
            listener.onCreateDeliveryOrder(map)
        }
    }

    /**
     * Writes a chosen full address into the street with its stream suspended, so the choice does
     * not request new suggestions; it then closes the card and the keyboard.
     */
    fun  updateAddressLine(fullAddress : String)
    {
        removeAddTextListeners()
        txtStreet.setText(fullAddress)
        addTextChangeListeners()
        cvDel.hide()
        MPUtility.hideKeyboard(txtStreet )
    }
    fun setDateTime(timeTxt : String)
    {
        txtDeliveryDate.setText(timeTxt)
    }

    private fun hidePlaceList()
    {
        cvDel.hide()
    }

    /**
     * Detaches the order views before clearing both lists, then re-lays out so the space they used
     * closes up.
     */
    private fun removePreviousOrders() {
        for (vwTemp in dictPreviousOView) {
            contentView.removeView(vwTemp)
        }
        dictPreviousOView.clear()
        aryPreviousOrders.clear()
        setFrameOfActivityView()
    }

    /**
     * Old item views are removed before reloading, so repeated calls for the same customer do not
     * stack duplicates.
     */
    private fun getPreviousOrderForCustomer(customerID: String) {
        for (vw in dictPreviousOView) {
            contentView.removeView(vw)
        }
        dictPreviousOView.clear()
        val showOpenOrdersinCustomerPreviousOrders = MPCommonFunctions.showOpenOrdersinCustomerPreviousOrders
        // Requests only the listed order fields for this customer at the current location; 5 and
        // the open-orders setting are passed through, and each returned order becomes one item
        // view in the returned order.
        aryPreviousOrders = CouchbaseDBHelper4.getPreviousOrderForCustomer(MPLocationManager.locationID,
            arrayListOf(CBModelObjects.CB_OrderID, CBModelObjects.CB_customerID, "total", CBModelObjects.CB_orderNumber, CBModelObjects.CB_refNumber, CBModelObjects.CB_Status, "isConfirmed", CBModelObjects.CB_DocType, CBModelObjects.CB_LocationID, CBModelObjects.CB_DateCreated),
            customerID,
            5,
            showOpenOrdersinCustomerPreviousOrders
        )
        for (order: CBOrder in aryPreviousOrders) {
            val vwItem = MPSAPreviousOrderItemView(ctx, listener)
            vwItem.setDataForView(order)

            contentView.addView(vwItem)
            dictPreviousOView.add(vwItem)
        }
        setFrameOfActivityView()
    }
    //endregion

    //region FNAME && CUST. SEARCHING

    private fun initFNameSearching() {
        // The first-name stream uses a longer 500 ms debounce, because each value runs a customer
        // query and may rebuild the popup.
        weak.get()?.let {

            // Removing first guarantees that a single first-name subscription exists at any time.
            removeFNameListenr()

            val observable = RxTextView.textChangeEvents(it.txtFirstName.editText)
                .skipInitialValue()
                .debounce(500, TimeUnit.MILLISECONDS)

            val textObservable = observable.map {
                return@map it.text().toString()
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

            disposableFName = textObservable.subscribe {

                it.let { onFNameEntered(it) }

            }
            compisteDis.add(disposableFName!!)
        }
    }

    /**
     * Drops the subscription from the composite, disposes it and nulls the field, so calling it
     * twice or before any stream exists is harmless.
     */
    private fun removeFNameListenr() {
        if (disposableFName != null) {
            compisteDis.remove(disposableFName!!)
        }
        disposableFName?.dispose()
        disposableFName = null
    }

    private fun removePhoneListenr() {
        if (disposablePhone != null) {
            compisteDis.remove(disposablePhone!!)
        }
        disposablePhone?.dispose()
        disposablePhone = null
    }
    /**
     * Runs only with the business checkmark on and both phone and company filled. It lists
     * customers of that company whose combined name contains the typed text, ignoring case, in a
     * popup under the first-name field.
     */
    private fun onFNameEntered( str : String) {
        if( cbEnableBusiness.isChecked() ) {
            if (txtPhoneNo.text.length > 0 && txtCompanyName.text.length > 0  ) {
                val company = txtCompanyName.text

                var customers = CouchbaseDBHelper9.getCustomerByBusinessName(company, arrayListOf("firstName", "lastName", "customerID", "mobilePhone"))
                // Example: typing "jo" keeps "John Smith" and "Maria Jones" and drops "Ann Lee".
                customers = ArrayList(customers.filter {
                    MPCommonFunctions.getCombinedNameFromFirstLastName(it.firstName, it.lastName).toLower().contains(str.toLower())
                })
                val items = customers.map {
                    MPCommonFunctions.getCombinedNameFromFirstLastName(  it.firstName,   it.lastName )
                }


                // An open popup is dismissed before a new one is built. If a dismissal is still
                // settling, this same call is retried after 400 ms instead.
                if (isPopupDismissing == false) {
                    popupMenuCategory?.let { popup ->
                        if (popup.isShowing) {
                            isPopupDismissing = true
                            popup.dismiss()
                        }
                    }
                    popupMenuCategory = ListPopupWindow(ctx)

                    popupMenuCategory?.setAdapter(AdapterPopup(items.toTypedArray()))
                    popupMenuCategory?.anchorView = txtFirstName
                    popupMenuCategory?.verticalOffset = -10
                    popupMenuCategory?.width = txtFirstName.measuredWidth
                    popupMenuCategory?.setDropDownGravity(Gravity.START)
                    // The flag is released 400 ms after the popup closes, giving the dismissal
                    // time to finish before another popup may open.
                    popupMenuCategory?.setOnDismissListener {
                        Handler(Looper.getMainLooper()).postDelayed({ isPopupDismissing = false }, 400)
                    }
                    popupMenuCategory?.setOnItemClickListener { _, _, position, _ ->
                        MPUtility.hideKeyboard(txtFirstName)
                        isFromItemSelect = true
                        // Positions match because items was mapped from customers in the same
                        // order.
                        val customer = customers[position]
                        removeFNameListenr()
                        txtFirstName.setText(customer.firstName)
                        initFNameSearching()
                        txtLastName.setText(customer.lastName)
                        currentModel?.firstName = customer.firstName
                        currentModel?.lastName = customer.lastName
                        currentModel?.customerID = customer.customerID
                        // The full customer document is loaded by its "customer:" ID, and
                        // setCustomerDetail fills the form; isFromItemSelect, set above, keeps the
                        // picked names.
                        val cbmetaDict = CouchbaseDBHelper9.getDocumentByMetaID("customer:" + customer.customerID)

                        cbmetaDict?.let {
                            val customerNew = CBCustomer().getObjectFromDictonary( it)
                            setCustomerDetail(customerNew)
                            currentModel?.customerObj = customerNew
                        }
                        currentModel?.customerAlreadyExist = true
                        // The customer is looked up again at the current location and passed to
                        // the listener only if found.
                        var customerNew =  CouchbaseDBHelper.getCustomerByCustomerID(MPLocationManager.locationID, customer.customerID )
                        customerNew?.let {
                            listener.onUpdateCustomer(customerNew)
                        }

                        popupMenuCategory?.dismiss()
                    }
                    popupMenuCategory?.show()
                }
                else {
                    Handler(Looper.getMainLooper()).postDelayed({ if (isAttachedToWindow) onFNameEntered(str) }, 400)
                }


                // Clearing the first name in business mode wipes the customer, address and names,
                // but the company text is saved first and restored afterwards.
                if (txtFirstName.text.length == 0) {
                    val company = txtCompanyName.text
                    removeLastEnteredValue()
                    listener.onRemoveCustomer()
                    txtCompanyName.setText(company)
                }
            }
        }
        // An empty first name always closes any popup, including outside business mode.
        if( txtFirstName.text.length == 0 )
        {
            popupMenuCategory?.dismiss()
        }
     }

    /**
     * Blanks the customer, name and address values in both the model and the fields; the first
     * name is set with its stream suspended so clearing does not start a search.
     */
    private fun removeLastEnteredValue()
    {
        currentModel?.customerID = ""
        currentModel?.customerObj = null
        currentModel?.firstName = ""
        currentModel?.lastName = ""
        currentModel?.placeID = ""
        currentModel?.city = ""
        currentModel?.state = ""
        currentModel?.street = ""
        currentModel?.zipCode = ""
        currentModel?.addressLine2 = ""
        currentModel?.landMark = ""
        txtStreet.setText("")
        txtStreetLine2.setText("")
        txtCity.setText("")
        txtState.setText("")
        txtZipCode.setText("")
        removeFNameListenr()
        txtFirstName.setText("")
        initFNameSearching()
        txtLastName.setText("")
        txtCompanyName.setText("")
    }
    //endregion

    override fun onDetachedFromWindow() {
        // CompositeDisposable.clear disposes every subscription it holds. The individual disposals
        // and nulling that follow also cover any stream that was removed from the composite,
        // leaving no stream running after the view detaches.
        super.onDetachedFromWindow()
        popupMenuCategory?.dismiss()
        disposablePhone?.dispose()
        compisteDis.clear()
        disposableFName?.dispose()
        mObservableDel?.dispose()
        disposablePhone = null
        disposableFName = null
        mObservableDel = null
        removeAddTextListeners()
    }
}
