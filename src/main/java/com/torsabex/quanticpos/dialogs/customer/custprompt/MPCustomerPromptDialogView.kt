/*
 * Builds a card dialog that collects a phone number and a first and last name, and can fill in the
 * names of a customer found by phone. The init block builds the top bar and the three fields,
 * styles them and starts a phone watcher. The caller must then set layoutParams and call
 * setFrameOfActivityView to place the children. Phone edits are debounced, and a full-length
 * number starts a database lookup whose result lands in currentCustomer and the name fields.
 * validateFields passes the texts and that customer to the listener, and detaching stops the
 * watcher and any pending lookup.
 */
package com.torsabex.quanticpos.dialogs.customer.custprompt

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonDialogTopBar
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper
import com.torsabex.quanticpos.helpers.Constants
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.isValidMobile
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.managers.MPCustomerManager
import com.torsabex.quanticpos.model.cbmodels.CBCustomer
import com.torsabex.quanticpos.utils.MPTheme
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The listener receives phone, first name, last name and the matched customer, or null if there is
 * none. topBarListener is handed straight to the top bar.
 */
class MPCustomerPromptDialogView(
    private val ctx: Context, private val listener: (String, String, String, CBCustomer?) -> Unit,

    private val topBarListener : MPCommonDialogTopBar.MPCommonTopBarDialogListener
) : CardView(ctx) {

    /**
     * The card's only child; it holds the top bar and the three fields, whose positions are set
     * explicitly in setFrameOfActivityView.
     */
    private val contentViewMain = MPBaseView(
        ctx
    )

    private lateinit var txtPhone: MPIconTextField
    private lateinit var txtFirstName: MPIconTextField
    private lateinit var txtLastName: MPIconTextField

    private val weakRef : WeakReference<MPCustomerPromptDialogView> = WeakReference(this)

    private var disposableFName: Disposable?=null
    private var disposablePhone: Disposable?=null
    private lateinit var vwTopBar: MPCommonDialogTopBar

    /**
     * Holds the phone subscription so it is disposed on detach; once disposed, RxJava disposes
     * anything added later straight away.
     */
    private val compisteDis: CompositeDisposable = CompositeDisposable()
    /**
     * SupervisorJob keeps one failed lookup from cancelling the scope for later ones; the scope is
     * cancelled on detach.
     */
    private val viewScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * The last lookup result, written only by setCustomerDetail and read by validateFields; it is
     * null whenever the phone text is not full length.
     */
    private var currentCustomer: CBCustomer? = null

    init {
        initializeAllView()
    }

    private fun initializeAllView() {
        vwTopBar = MPCommonDialogTopBar(ctx,topBarListener)
        contentViewMain.addView(vwTopBar)

        txtPhone = MPIconTextField(ctx)
        txtPhone = MPIconTextField(ctx)
        txtFirstName = MPIconTextField(ctx)
        txtLastName = MPIconTextField(ctx)

        contentViewMain.addView(txtPhone)
        contentViewMain.addView(txtFirstName)
        contentViewMain.addView(txtLastName)

        this.addView(contentViewMain)

        designActivityView()
    }
    private fun designActivityView() {

        vwTopBar.setTitleForHeader(localizedString(R.string.enter_customer_name),localizedString(R.string.apply))

        txtFirstName.setPlaceholderText(localizedString(R.string.first_name))
        txtFirstName.getEditText().setSingleLine(true)
        txtFirstName.getEditText().setMaxLines(1)
        txtFirstName.getEditText().imeOptions = EditorInfo.IME_ACTION_DONE
        // Names are capped at 40 characters.
        txtFirstName.getEditText().filters = arrayOf(InputFilter.LengthFilter(40))
        txtFirstName.setTextInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS)

        txtLastName.setPlaceholderText(localizedString(R.string.last_name))
        txtLastName.getEditText().setSingleLine(true)
        txtLastName.getEditText().setMaxLines(1)
        txtLastName.getEditText().imeOptions = EditorInfo.IME_ACTION_DONE
        txtLastName.getEditText().filters = arrayOf(InputFilter.LengthFilter(40))
        txtLastName.setTextInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_WORDS)

        txtPhone.setPlaceholderText(localizedString(R.string.enter_phone_number))
        txtPhone.getEditText().setSingleLine(true)
        txtPhone.getEditText().setMaxLines(1)
        txtPhone.getEditText().imeOptions = EditorInfo.IME_ACTION_DONE
        // The cap equals the length that triggers a lookup in setPhoneListener, so a lookup runs
        // only when the field is full.
        txtPhone.getEditText().filters = arrayOf(InputFilter.LengthFilter(Constants.mobileNumberValidCount))
        txtPhone.setTextInputType(InputType.TYPE_CLASS_PHONE or InputType.TYPE_TEXT_VARIATION_PHONETIC)

        contentViewMain.setPadding(0,0,0, MPUtility.kDefaultInternalMediumPadding())

        setCardBackgroundColor(MPTheme.whiteColor)
        radius = MPUtility.dialogCornerRadius

        isFocusable = true
        isFocusableInTouchMode = true

        setPhoneListener()
    }
    /**
     * Needs layoutParams already set with real pixel sizes, because width and height are read
     * directly. Example: width 600 and small-medium padding 16 give a phone width of 568 and a
     * name width of (600-48)/2=276. First name then spans 16..292, and last name starts at
     * 32+276=308 and spans to 584, leaving 16 px gaps on each side.
     */
    fun setFrameOfActivityView() {

        val vwWidth  = layoutParams.width
        val vwHeight = layoutParams.height

        contentViewMain.layoutParams = MPUtility.getFrameLayoutParam(0,0,vwWidth,vwHeight)

        ////////////////////////////////// SETTING FRAME FOR TOPBAR////////////////////////////////////////
        vwTopBar.layoutParams =
            MPUtility.getConstraintLayoutParam(
                0,
                0,
                vwWidth,
                vwTopBar.getRequiredHeight()
            )
        vwTopBar.setFrameOfView()
        // The phone row starts below the top bar, plus medium padding.
        val yTopPos = (vwTopBar.getRequiredHeight() + (MPUtility.kDefaultMediumPadding()))

        val txtPhoneWidth = (vwWidth - (MPUtility.kDefaultSmallMediumPadding()*2))
        val txtFWidth = (vwWidth - (MPUtility.kDefaultSmallMediumPadding()*3))/2
        //////////////////////////////////// SETITNG FRAME FOR PHONE NUMBER ///////////////////////////////////////
        txtPhone.measure(0, 0)
        txtPhone.layoutParams =
            MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultSmallMediumPadding(),
                yTopPos,
                txtPhoneWidth,
                txtPhone.getRequiredHeight()
            )
        txtPhone.setFrameOfView()

        // The name row sits one internal small padding below the phone field, and both name fields
        // share this top.
        val twmTopFN = yTopPos + (txtPhone.getRequiredHeight() + (MPUtility.kDefaultInternalSmallPadding()))
        //////////////////////////////////// SETTING FRAME FOR FIRSTNAME ///////////////////////////////
        txtFirstName.measure(0, 0)
        txtFirstName.layoutParams =
            MPUtility.getConstraintLayoutParam(
                MPUtility.kDefaultSmallMediumPadding(),
                twmTopFN,
                txtFWidth,
                txtFirstName.getRequiredHeight()
            )
        txtFirstName.setFrameOfView()

        //////////////////////////////////////// SETTING FRAME FOR LASTNAME ///////////////////////
        val leftLN = (MPUtility.kDefaultSmallMediumPadding()*2) + txtFWidth
        txtLastName.measure(0, 0)
        txtLastName.layoutParams =
            MPUtility.getConstraintLayoutParam(
                leftLN,
                twmTopFN,
                txtFWidth,
                txtLastName.getRequiredHeight()
            )
        txtLastName.setFrameOfView()


    }

    /**
     * Checks run in order and the first failure shows a toast and returns. A last name without a
     * first name is rejected. All three fields empty is rejected. A non-empty phone must pass
     * isValidMobile, while an empty phone with a first name is accepted. The names passed are the
     * field texts, which may differ from currentCustomer's if edited after a match.
     */
    fun validateFields() {

        if (txtLastName.getText().length > 0) {
            if (txtFirstName.getText().length == 0) {
                QMessage.showToast(localizedString(R.string.please_enter_first_name))
                return
            }
        }

        if (txtPhone.getText().length == 0 && txtFirstName.getText().length == 0 && txtLastName.getText().length == 0) {
            QMessage.showToast("Please enter phone number or name")
            return
        }

        if (txtPhone.getText().length > 0 && !txtPhone.getText().isValidMobile()) {
            QMessage.showToast(localizedString(R.string.please_enter_valid_phone_number))
            return
        }

        listener(txtPhone.getText(), txtFirstName.getText(), txtLastName.getText(),currentCustomer)
    }
    /**
     * skipInitialValue ignores the text present when subscribing, and debounce handles only the
     * text left after a 300 ms pause.
     */
    private fun setPhoneListener(){
        weakRef.get()?.let { view ->

            disposablePhone?.let {
                // Drops any earlier subscription from the composite before a new one replaces it.
                compisteDis.remove(it)
            }
            val observable = RxTextView.textChangeEvents(view.txtPhone.getEditText() as TextView)
                .skipInitialValue()
                .debounce(300, TimeUnit.MILLISECONDS).
                    map { it -> it.text().toString()}.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

            disposablePhone = observable.subscribe {phone ->
                if(phone != null && phone.length == Constants.mobileNumberValidCount) {
                    view.onPhoneEntered(phone.toString())
                } else {
                    // Any other length, including a partly typed number, clears currentCustomer
                    // and both name fields.
                    view.setCustomerDetail(null)
                }
            }
            // Registered so that disposing the composite on detach also ends this subscription.
            compisteDis.add(disposablePhone!!)
        }
    }
    /**
     * Stops the phone watcher first, then cancels pending lookups, then disposes the remaining
     * subscriptions.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removePhoneListenr()
        viewScope.cancel()
        compisteDis.dispose()
    }
    /**
     * Runs the lookup off the main thread, with an empty email and the phone. For a match, the
     * points check runs on the same IO thread before the UI update.
     */
    private fun onPhoneEntered(text: String){

        viewScope.launch(Dispatchers.IO) {
            val cstmer: CBCustomer? = CouchbaseDBHelper.fetchCustomerIfSavedByEmailOrPhone("", text)
            cstmer?.let {
                MPCustomerManager.validateCustomerPointsAndUpdate(it)
            }
            withContext(Dispatchers.Main) {
                // Applies the result only if the field still holds the number looked up, so a slow
                // lookup cannot overwrite newer input.
                if (txtPhone.getText() == text) {
                    setCustomerDetail(cstmer)
                }
            }
        }


    }
    /**
     * Detaches the phone subscription from the composite and disposes it; nulling the field makes
     * a second call do nothing.
     */
    private fun removePhoneListenr(){
        disposablePhone?.let { compisteDis.remove(it) }
        disposablePhone?.dispose()
        disposablePhone = null
    }


    /**
     * A customer fills both name fields from its record; null blanks them. Either way, the value
     * becomes currentCustomer.
     */
    internal fun setCustomerDetail(customer: CBCustomer?) {

        currentCustomer = customer
        customer?.let {
            txtFirstName.setText(it.firstName)
            txtLastName.setText(it.lastName)
        }?: run {
            txtFirstName.setText("")
            txtLastName.setText("")
        }

    }
}
