/*
 * Runs a customer-facing screen on a second display as an Android Presentation, driven by order,
 * customer and payment state held in MPAddOrderManager, MPCDSManager and MPPaxHelperManager.
 * Everything hangs off one root FrameLayout: a welcome view, a cart view or a sign-in panel fills
 * the base layer, and prompts for tips, signatures, receipts, payment choice, loyalty and sign-in
 * are added over it. Each show method drops any earlier instance of its view, adds a fresh one and
 * calls setFrameForView; each hide method hides, detaches and nulls it, and most then lay out
 * again. setFrameForView picks the base layer, sizes every visible overlay to the full root and
 * places the customer name label. A "refresh_cart" broadcast and the POS login or signup replies
 * feed refreshCart, which creates or removes the cart and can clear every open prompt.
 */
package com.torsabex.quanticpos.commonui

import android.app.Activity
import android.app.Presentation
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Display
import android.view.Gravity
import android.view.View
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseScreen
import com.torsabex.quanticpos.callbacks.CommonListeners
import com.torsabex.quanticpos.callbacks.TipPromptListener
import com.torsabex.quanticpos.cds.MPCDSAuthPanelView
import com.torsabex.quanticpos.cds.MPCDSCartView
import com.torsabex.quanticpos.cds.MPCDSCashCardPromptView
import com.torsabex.quanticpos.cds.MPCDSCharityRoundUpView
import com.torsabex.quanticpos.cds.MPCDSCommonTopBar
import com.torsabex.quanticpos.cds.MPCDSLoaderView
import com.torsabex.quanticpos.cds.MPCDSManager
import com.torsabex.quanticpos.cds.MPCDSReceiptOptionsView
import com.torsabex.quanticpos.cds.MPCDSRegisterLoginView
import com.torsabex.quanticpos.cds.MPCDSTipPromptView
import com.torsabex.quanticpos.cds.MPCDSTipSignatureView
import com.torsabex.quanticpos.cds.MPCDSWelcomeView
import com.torsabex.quanticpos.couchbase.CouchbaseDBHelper4
import com.torsabex.quanticpos.dialogs.creditdebit.MPCreditDebitDialogView
import com.torsabex.quanticpos.dialogs.customer.genericthirdparty.MPGenricTpcView
import com.torsabex.quanticpos.dialogs.loader.MPLoaderView
import com.torsabex.quanticpos.dialogs.loyaltyitem.MPPOSRedeemItemLevelView
import com.torsabex.quanticpos.dialogs.rewardearned.MPRewardEarnedPOSCDSDialogView
import com.torsabex.quanticpos.dialogs.rewardredeem.MPRewardRedeemDialogView
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPModuleKey
import com.torsabex.quanticpos.helpers.MPOrderPayType
import com.torsabex.quanticpos.helpers.MPPaymentAction
import com.torsabex.quanticpos.helpers.MPThirdPartyConfigurationType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.QMessage
import com.torsabex.quanticpos.helpers.ReceiptOptions
import com.torsabex.quanticpos.helpers.fromAnyToInt
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.paymenthelpers.MPPaxHelperManager
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.helpers.showLogs
import com.torsabex.quanticpos.managers.MPAddOrderManager
import com.torsabex.quanticpos.managers.MPCacheManager
import com.torsabex.quanticpos.managers.MPConfigurationManager
import com.torsabex.quanticpos.model.MPPaymentRequestObject
import com.torsabex.quanticpos.model.MPTransactionObject
import com.torsabex.quanticpos.model.cbmodels.CBCustomer
import com.torsabex.quanticpos.model.cbmodels.CBOrder
import com.torsabex.quanticpos.model.cbmodels.CBPayment
import com.torsabex.quanticpos.model.cbmodels.CBTransaction
import com.torsabex.quanticpos.model.datamodels.MPCustomerDM
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.home.MPOrderFragment
import com.torsabex.quanticpos.views.MPOrderScreen
import com.torsabex.quanticpos.views.login.MPLoginFragment
import com.torsabex.quanticpos.views.terminal.MPTerminalFragment
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.launch
import kotlinx.coroutines.asCoroutineDispatcher
import org.json.JSONObject

/**
 * mWidth and mHeight size the root view and act as the width fallback for the bottom message
 * before layout. outerContext builds every child view and registers the broadcast receiver; when
 * it is an MPOrderScreen, its visible fragment steers the layout and the sign-in checks.
 */
class CustomerPresentation(private val outerContext: Context, private val mWidth: Int, private val mHeight: Int, private val display: Display) : Presentation(outerContext, display) {
    /**
     * Assigned only in onCreate. Any method that touches it earlier throws
     * UninitializedPropertyAccessException; only resetCustomerSignInOnOrderClose and
     * showToastMessageCDS check isInitialized first.
     */
    lateinit var mainLayout: FrameLayout
    private var welcomeView: MPCDSWelcomeView? = null
    private var authPanelView: MPCDSAuthPanelView? = null
    /**
     * setFrameForView resets this on every call. refreshCustomerNameLabel reads it and hides the
     * name label while the panel fills the screen.
     */
    private var authPanelVisible = false
    private var cartView: MPCDSCartView? = null
    /**
     * Set by setFrameForView only when a cart view exists and is placed. refreshCustomerNameLabel
     * reads it to keep the name label off the cart.
     */
    private var cartVisible = false
    private var tvCustomerName: MaterialTextView? = null
    /**
     * Name cached from login and signup replies. It wins over the current customer's name in
     * currentCustomerDisplayName. Sign-out and order close clear it.
     */
    private var signedInCustomerName: String? = null
    /**
     * Created in initializeAllView, but attached to the root only while showToastMessage has a
     * message up.
     */
    var tvToastMessage: MaterialTextView? = null
    private var loginView: MPCDSRegisterLoginView? = null
    private var registerView: MPCDSRegisterLoginView? = null
    private var rewardRedeemView: MPRewardRedeemDialogView? = null
    private var rewardItemRedeemView: MPPOSRedeemItemLevelView? = null
    private var rewardEarnedView: MPRewardEarnedPOSCDSDialogView? = null
    private var genericTpcView: MPGenricTpcView? = null
    private var cashCardView: MPCDSCashCardPromptView? = null
    private var creditDebit: MPCreditDebitDialogView? = null
    private var mLoaderView: MPCDSLoaderView? = null
    /**
     * Registered at the end of onCreate and unregistered in onDetachedFromWindow.
     */
    private var broadcastReceiver: BroadcastReceiver? = null
    /**
     * Built on the first showToastMessageCDS call and reused after that; onDetachedFromWindow
     * drops it.
     */
    private var cdsMessageView: LinearLayout? = null
    private var tvCDSMessage: MaterialTextView? = null
    private var btnCDSMessageOk: MaterialButton? = null
    private var tipPromptView:MPCDSTipPromptView?=null
    private var tipsignatureView:MPCDSTipSignatureView?=null
    private var charityRoundUpView:MPCDSCharityRoundUpView?=null
    /**
     * Read once when the object is built. refreshViewRewardsOnCDS reads the setting again, and the
     * setter can override it; either change applies at the next setFrameForView.
     */
    private var isViewRewardsOnCDSEnabled = MPCommonFunctions.enableViewRewardsOnCDSHome == 1
    /**
     * A single named background thread wrapped as a coroutine dispatcher. Only showToastMessage
     * uses it, for its 3-second wait, and onDetachedFromWindow closes it.
     */
    private val threadExecutionPool = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "my-toast-background-thread")
    }.asCoroutineDispatcher()
    private var receiptOption:MPCDSReceiptOptionsView?=null

    fun isViewRewardsOnCDSEnabled(): Boolean = isViewRewardsOnCDSEnabled

    /**
     * Stores the flag and does not lay out again; the new value takes effect at the next
     * setFrameForView call.
     */
    fun setViewRewardsOnCDSEnabled(isViewRewardsOnCDSEnabled: Boolean) {
        this.isViewRewardsOnCDSEnabled = isViewRewardsOnCDSEnabled
    }

    /**
     * The order matters: the root must be the content view before initializeAllView adds children
     * to it, and setFrameForView expects those children to exist. The measured sizes it reads here
     * are still 0, because no layout pass has run yet.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The root gets its size from the mWidth and mHeight passed to the constructor, not from
        // the display.
        mainLayout = MPCommonUI.getFrameLayoutBackgroundView(
            outerContext, mWidth, mHeight)
        mainLayout.id = View.generateViewId()
        setContentView(mainLayout)
        initializeAllView()
        setFrameForView()
        // Runs last, so a refresh broadcast can only reach refreshCart once the views exist.
        initBroadCastReceiver()
    }

    /**
     * A "refresh_cart" broadcast runs refreshCart on the UI thread of MPUtility.topActivity. If no
     * top activity is available, the broadcast is dropped.
     */
    private fun initBroadCastReceiver(){
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                val activity: Activity? = MPUtility.topActivity
                activity?.runOnUiThread {
                    refreshCart()
                }
            }
        }
        val filter = IntentFilter("refresh_cart")
        // The overload with a flag exists from API 33. RECEIVER_EXPORTED lets broadcasts from
        // outside the app reach this receiver too.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            outerContext.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_EXPORTED)
        } else {
            outerContext.registerReceiver(broadcastReceiver, filter)
        }
    }

    /**
     * Only the welcome view is attached here. The toast and name labels are styled and hidden but
     * left detached; showToastMessage and refreshCustomerNameLabel attach them on demand.
     */
    private fun initializeAllView() {
        welcomeView = MPCDSWelcomeView(outerContext)
        mainLayout.addView(welcomeView)
        tvToastMessage = MaterialTextView(outerContext)
        tvToastMessage?.setTextColor(MPTheme.darkColor)
        tvToastMessage?.setTypeface(MPTheme.mediumFont)
        tvToastMessage?.setCustomTextSize(com.torsabex.quanticpos.R.dimen._8ssp)
        tvToastMessage?.hide()

        tvCustomerName = MaterialTextView(outerContext)
        tvCustomerName?.gravity = Gravity.CENTER_HORIZONTAL
        tvCustomerName?.setTextColor(MPTheme.darkColor)
        tvCustomerName?.setTypeface(MPTheme.semiBoldFont)
        tvCustomerName?.setCustomTextSize(com.torsabex.quanticpos.R.dimen._10ssp)
        tvCustomerName?.hide()
    }

    /**
     * Passes a name only while MPCDSManager reports a signed-in customer; otherwise it passes null
     * to clear the panel's name. Does nothing when the panel has not been created.
     */
    private fun syncAuthPanelSignedInState() {
        val isSignedIn = MPCDSManager.isCustomerSignedInOnCDS()
        authPanelView?.setSignedIn(isSignedIn)
        authPanelView?.setCustomerName(if (isSignedIn) currentCustomerDisplayName() else null)
    }

    /**
     * The three sign-in, sign-up and sign-out callbacks are ignored while the order is partially
     * paid. The generic callback goes through clickOnLoginOrRewardButton, which applies the same
     * guard. The panel's state is synced right after it is added, so its first display matches the
     * current customer.
     */
    private fun createAndAddAuthPanelView() {
        authPanelView = MPCDSAuthPanelView(
            ctx = outerContext,
            listener = object : CommonListeners {
                override fun onCommonCallback(isSuccess: Boolean) {
                    clickOnLoginOrRewardButton()
                }
            },
            onSignInClicked = {
                if (!MPAddOrderManager.isOrderPartiallyPaid()) {
                    showLoginRewardRedeemPopup(true)
                }
            },
            onSignUpClicked = {
                if (!MPAddOrderManager.isOrderPartiallyPaid()) {
                    showRegisterRewardRedeemPopup(null, true)
                }
            },
            onSignOutClicked = {
                if (!MPAddOrderManager.isOrderPartiallyPaid()) {
                    signOutCustomerFromCDS()
                }
            }
        )
        mainLayout.addView(authPanelView)
        syncAuthPanelSignedInState()
    }

    /**
     * The customer and the temporary CDS info are removed before refreshAllCalculation, so totals
     * are computed with no customer. Then the cached name, the panel, the cart rows and the layout
     * are brought in line. The name label disappears because no display name remains.
     */
    private fun signOutCustomerFromCDS() {
        MPAddOrderManager.removeCurrentCustomer()
        MPCDSManager.clearTempCustomerInfo()
        MPAddOrderManager.refreshAllCalculation()
        signedInCustomerName = null
        authPanelView?.setSignedIn(false)
        cartView?.onRefreshCartItems()
        setFrameForView()
    }

    /**
     * Can be called before onCreate. The panel calls are null-safe, but syncing and layout need
     * mainLayout, so they run only once it exists.
     */
    fun resetCustomerSignInOnOrderClose() {
        signedInCustomerName = null
        authPanelView?.setCustomerName(null)
        if (this::mainLayout.isInitialized) {
            syncAuthPanelSignedInState()
            setFrameForView()
        }
    }

    /**
     * The panel is created the first time the setting turns on and is never removed when it turns
     * off; setFrameForView just hides it. Needs onCreate to have run, because setFrameForView
     * reads mainLayout.
     */
    fun refreshViewRewardsOnCDS() {
        isViewRewardsOnCDSEnabled = MPCommonFunctions.enableViewRewardsOnCDSHome == 1
        if (isViewRewardsOnCDSEnabled && authPanelView == null) {
            createAndAddAuthPanelView()
        }
        syncAuthPanelSignedInState()
        setFrameForView()
    }

    fun refreshLogout(){
        MPAddOrderManager.getAnyInitiatedOrder()
    }

    /**
     * Chooses one of three base layouts. Case 1: rewards are off, or a login or terminal fragment
     * is visible; the welcome view fills the screen with the cart over it if one exists. Case 2: a
     * cart exists and no sign-in is in progress; the welcome view and cart are shown the same way.
     * Case 3: every other state; the cart is hidden and the sign-in panel, created if needed,
     * replaces the welcome view. Example: rewards on, order fragment visible, no cart, so case 3
     * applies and authPanelVisible becomes true. Then every visible overlay is sized to the root.
     */
    internal fun setFrameForView(){
        val bWidth: Int = mainLayout.measuredWidth
        val bHeight: Int = mainLayout.measuredHeight
        val activity = outerContext as? MPOrderScreen
        // When outerContext is not an MPOrderScreen, both checks are false, so the layout is
        // treated as not on the login or terminal screen.
        val isLoginOrTerminalOnCDS = activity?.visibleFragment is MPLoginFragment || activity?.visibleFragment is MPTerminalFragment
        // Both flags start false on each pass, so a flag set by an earlier layout cannot survive
        // into this one.
        authPanelVisible = false
        cartVisible = false
        // The welcome view is shown explicitly in this branch, since the auth panel may have hidden
        // it before.
        if (!isViewRewardsOnCDSEnabled || isLoginOrTerminalOnCDS) {
            authPanelView?.hide()
            welcomeView?.setLayoutParams(MPUtility.getFrameLayoutParam(0, 0, bWidth, bHeight))
            welcomeView?.setFrameForViews()
            welcomeView?.show()
            if(cartView != null){
                cartVisible = true
                cartView?.setLayoutParams(MPUtility.getFrameLayoutParam(0,0,bWidth,bHeight))
                cartView?.setFrameOfActivityView()
                if (cartView?.visibility != View.VISIBLE) {
                    cartView?.show()
                }
            }
        } else if(cartView != null && !MPCDSManager.isSignInSignUpInProgress()){
            authPanelView?.hide()
            cartVisible = true
            welcomeView?.setLayoutParams(MPUtility.getFrameLayoutParam(0, 0, bWidth, bHeight))
            welcomeView?.setFrameForViews()
            welcomeView?.show()
            cartView?.setLayoutParams(MPUtility.getFrameLayoutParam(0,0,bWidth,bHeight))
            cartView?.setFrameOfActivityView()
            if (cartView?.visibility != View.VISIBLE) {
                cartView?.show()
            }
        } else {
            cartView?.hide()
            if (authPanelView == null) {
                createAndAddAuthPanelView()
            }
            syncAuthPanelSignedInState()
            if (authPanelView != null) {
                welcomeView?.hide()
                authPanelVisible = true
                authPanelView?.setLayoutParams(MPUtility.getFrameLayoutParam(0, 0, bWidth, bHeight))
                authPanelView?.setFrameForViews()
                authPanelView?.show()
            } else {
                welcomeView?.show()
            }
        }

        // Only overlays that are currently VISIBLE are re-sized; hidden ones keep their old layout
        // params until they are shown again.
        if(charityRoundUpView?.visibility == VISIBLE){
            charityRoundUpView?.setLayoutParams(MPUtility.getFrameLayoutParam(0,0,bWidth,bHeight))
            charityRoundUpView?.setFrameOfActivityView()
        }
        if(tipPromptView?.visibility == VISIBLE){
            tipPromptView?.setLayoutParams(MPUtility.getFrameLayoutParam(0,0,bWidth,bHeight))
            tipPromptView?.setFrameOfActivityView()
        }
        if(tipsignatureView?.visibility == VISIBLE){
            tipsignatureView?.setLayoutParams(MPUtility.getFrameLayoutParam(0,0,bWidth,bHeight))
            tipsignatureView?.setFrameOfActivityView()
        }
        if(receiptOption?.visibility == VISIBLE){
            receiptOption?.setLayoutParams(MPUtility.getFrameLayoutParam(0,0,bWidth,bHeight))
            receiptOption?.setFrameOfActivityView()
        }
        if(cashCardView?.visibility == VISIBLE){
            cashCardView?.setLayoutParams(MPUtility.getFrameLayoutParam(0,0,bWidth,bHeight))
            cashCardView?.setFrameOfActivityView()
        }
        if(creditDebit?.visibility == VISIBLE){
            creditDebit?.setLayoutParams(MPUtility.getFrameLayoutParam(0,0,bWidth,bHeight))
            creditDebit?.setFrameOfActivityView()
        }
        if(mLoaderView?.visibility == VISIBLE){
            mLoaderView?.setLayoutParams(MPUtility.getFrameLayoutParam(0,0,bWidth,bHeight))
            mLoaderView?.setFrameOfActivityView()
        }
        if(loginView?.visibility== VISIBLE){
            loginView?.setLayoutParams(MPUtility.getFrameLayoutParam(0,0,bWidth,bHeight))
            // The login and register views use their own setLayoutParams() overload, with no
            // arguments, to lay out their contents after the frame is set.
            loginView?.setLayoutParams()
        }
        if(registerView?.visibility == VISIBLE){
            registerView?.setLayoutParams(MPUtility.getFrameLayoutParam(0,0,bWidth,bHeight))
            registerView?.setLayoutParams()
        }

        // The reward views also reload their screen data on every layout pass, not just when they
        // are first shown.
        if(rewardRedeemView?.visibility == VISIBLE){
            rewardRedeemView?.setLayoutParams(MPUtility.getFrameLayoutParam(0,0,bWidth,bHeight))
            rewardRedeemView?.setFrameOfActivityView()
            rewardRedeemView?.setDatForScreen()
        }

        if(rewardItemRedeemView?.visibility == VISIBLE){
            rewardItemRedeemView?.setLayoutParams(MPUtility.getFrameLayoutParam(0,0,bWidth,bHeight))
            rewardItemRedeemView?.setLayoutParams()
            rewardItemRedeemView?.setDatForScreen()
        }

        if(rewardEarnedView?.visibility == VISIBLE){
            rewardEarnedView?.setLayoutParams(MPUtility.getFrameLayoutParam(0,0,bWidth,bHeight))
            rewardEarnedView?.setFrameOfActivityView()
            rewardEarnedView?.setDatForScreen()
        }
        if(genericTpcView?.visibility == VISIBLE){
            genericTpcView?.setLayoutParams(MPUtility.getFrameLayoutParam(0,0,bWidth,bHeight))
            genericTpcView?.setFrameOfActivityView()
        }
        // Runs last, so it sees the authPanelVisible and cartVisible values computed above.
        refreshCustomerNameLabel()
    }

    /**
     * Prefers a "customer" map in the reply, converted to a CBCustomer, and falls back to a copy
     * of the current order customer. With neither, it returns without changing anything. First and
     * last names are joined by a space and trimmed. Example: firstName "Ana" and lastName null
     * give "Ana", while both null give "", which leaves the previous cached name in place. The
     * unchecked cast assumes the map's keys are strings.
     */
    private fun captureSignedInCustomer(params: HashMap<String, Any?>?) {
        val customer = when (val rawCustomer = params?.get("customer")) {
            is Map<*, *> -> @Suppress("UNCHECKED_CAST") CBCustomer().getObjectFromDictonary(rawCustomer as Map<String, Any?>)
            else -> MPAddOrderManager.getCurrentCustomer()?.copy()
        } ?: return

        val full = listOfNotNull(customer.firstName, customer.lastName).joinToString(" ").trim()
        if (full.isNotEmpty()) {
            signedInCustomerName = full
        }
    }

    /**
     * The return inside let returns from the whole function, so a non-empty cached name is used at
     * once. Otherwise the current customer's joined name is used, and an empty result becomes
     * null.
     */
    private fun currentCustomerDisplayName(): String? {
        signedInCustomerName
            ?.takeIf { it.isNotEmpty() }
            ?.let { return it }

        return MPAddOrderManager.getCurrentCustomer()
            ?.let { listOfNotNull(it.firstName, it.lastName).joinToString(" ").trim() }
            ?.takeIf { it.isNotEmpty() }
    }

    /**
     * The label is hidden and detached when there is no name, when the panel or cart fills the
     * screen, or when the setting read straight from MPCommonFunctions is not 1; the local
     * override from setViewRewardsOnCDSEnabled does not affect this check. Otherwise the label is
     * placed full width just below the welcome logo. Example: logoBottomY of 0 with a root height
     * of 1000 puts the label at 650 plus medium padding.
     */
    private fun refreshCustomerNameLabel() {
        val name = currentCustomerDisplayName()
        if (name == null || authPanelVisible || cartVisible || MPCommonFunctions.enableViewRewardsOnCDSHome != 1) {
            tvCustomerName?.hide()
            mainLayout.removeView(tvCustomerName)
            return
        }

        tvCustomerName?.text = localizedString(R.string.welcome) + ", " + name
        // Attached only once; later calls reuse the label already in the root.
        if (tvCustomerName?.parent == null) {
            mainLayout.addView(tvCustomerName)
        }

        val bWidth = mainLayout.measuredWidth
        val bHeight = mainLayout.measuredHeight
        // Measure specs of 0 mean UNSPECIFIED, so measuredHeight gives the label's natural
        // one-line height for the frame below.
        tvCustomerName?.measure(0, 0)
        val labelHeight = tvCustomerName?.measuredHeight ?: 0
        val logoBottom = welcomeView?.logoBottomY?.takeIf { it > 0 } ?: (bHeight * 0.65f).toInt()
        val y = logoBottom + MPUtility.kDefaultInternalMediumPadding()
        tvCustomerName?.setLayoutParams(MPUtility.getFrameLayoutParam(0, y, bWidth, labelHeight))
        tvCustomerName?.show()
        tvCustomerName?.bringToFront()
    }

    /**
     * With a customer attached, it opens the loyalty flow. Without one, it opens the login form
     * outside the sign-in flow, which skips the order-fragment check on submit.
     */
    private fun clickOnLoginOrRewardButton() {
        if (MPAddOrderManager.isOrderPartiallyPaid()) return

        if (MPAddOrderManager.getCurrentCustomer() != null) {
            showLoyaltyPointsPopupIfCustomerAttachedOnCDS()
        } else {
            showLoginRewardRedeemPopup(false)
        }
    }

    /**
     * Reads frontendURL from the cached COMO configuration and does nothing if it is missing or
     * blank. The URL is passed through appendBaseURLSlashIfNotExist, then "como/" and the version,
     * "v1" by default, are appended. The load is posted 200 ms later on the main looper. If the
     * view has been removed by then, genericTpcView is null and nothing loads.
     */
    private fun loadWebView(){
        val configuration = MPCacheManager.getThirdPartyConfiguration(MPModuleKey.COMO_MODULE.rawValue)
        val comoURL = configuration?.get("frontendURL") as? String
        if(comoURL.isNullOrBlank()){
            return
        }
        val comoURL1 = MPCommonFunctions.appendBaseURLSlashIfNotExist(comoURL)
        val comoVersion = ((configuration?.get("version") as? String) ?: "v1")
        Handler(Looper.getMainLooper()).postDelayed({
            genericTpcView?.loadWebView(comoURL1+"como/"+comoVersion, null)
        }, 200)
    }

    /**
     * The in-progress flag is cleared before layout, so setFrameForView can choose the cart case
     * again.
     */
    private fun hideLoginRewardRedeemPopup() {
        clearLoginView()
        MPCDSManager.setSignInSignUpInProgress(false)
        setFrameForView()
    }

    /**
     * Leaves the in-progress flag and the layout alone. Used when the login form is swapped for
     * the register form, so the sign-in state carries over.
     */
    private fun clearLoginView() {
        loginView?.hide()
        mainLayout.removeView(loginView)
        loginView = null
    }

    /**
     * Does not reset MPAddOrderManager.tpcViewOpen; the COMO view's close and save handlers do
     * that.
     */
    internal fun hideGenericTcpPopup() {
        genericTpcView?.hide()
        mainLayout.removeView(genericTpcView)
        genericTpcView = null
    }

    private fun hideRewardEarnPopup(){
        rewardEarnedView?.hide()
        mainLayout.removeView(rewardEarnedView)
        rewardEarnedView = null
    }

    /**
     * Closes only one view per call: the item-level view if it is visible, otherwise the points
     * view. Neither path lays out again.
     */
    fun hideLoyaltyRedeemView(){
        if(rewardItemRedeemView?.visibility == VISIBLE){
            hideRewardItemRedeemView()
        }else{
            hideRewardRedeemView()
        }
    }

    private fun hideRewardRedeemView(){
        rewardRedeemView?.hide()
        mainLayout.removeView(rewardRedeemView)
        rewardRedeemView = null
    }

    private fun hideRewardItemRedeemView(){
        rewardItemRedeemView?.hide()
        mainLayout.removeView(rewardItemRedeemView)
        rewardItemRedeemView = null
    }

    /**
     * A null isRegisterClick counts as false. A register click outside the signup flow returns to
     * the login form, which sets the in-progress flag again and lays out. Every other case lays
     * out with the flag cleared.
     */
    private fun hideRegisterRewardRedeemPopup(isRegisterClick: Boolean?, isSignupFlow: Boolean = false) {
        registerView?.hide()
        mainLayout.removeView(registerView)
        registerView = null
        MPCDSManager.setSignInSignUpInProgress(false)
        if(isRegisterClick == true && !isSignupFlow){
            showLoginRewardRedeemPopup(false)
        }else{
            setFrameForView()
        }
    }

    /**
     * Both the login and the register paths end here. orderID is null when no order has been
     * started.
     */
    fun createNewCustomerFromCDS(customer: MPCustomerDM) {
        MPCDSManager.receiveCustomerSignupFromCDSToPOS(hashMapOf(
            "firstName" to customer.firstName,
            "lastName" to customer.lastName,
            "phoneNumber" to customer.phoneNo,
            "email" to customer.emailID,
            "orderID" to MPAddOrderManager.getAnyInitiatedOrder()?.orderID
        ))
    }

    /**
     * The name is captured before the code is checked, so it is cached even on a failed reply. A
     * code of 200 refreshes the cart, which lays out again when the cart has items. Otherwise a
     * String message is toasted and the layout rebuilt; with neither, nothing happens.
     */
    fun sendCustomerSignupResponseFromPOSToCDS(params: HashMap<String, Any?>){
        captureSignedInCustomer(params)
        when {
            params["code"].fromAnyToInt() == 200 -> {
                refreshCart()
            }
            params["message"] is String -> {
                showToastMessage(params["message"] as String)
                setFrameForView()
            }
        }
    }

    /**
     * Handled the same way as the signup reply: name capture first, then either refreshCart on 200
     * or a toast for a String message.
     */
    fun sendCustomerLoginResponseFromPOSToCDS(params: HashMap<String, Any?>){
        captureSignedInCustomer(params)
        when {
            params["code"].fromAnyToInt() == 200 -> {
                refreshCart()
            }
            params["message"] is String -> {
                showToastMessage(params["message"] as String)
                setFrameForView()
            }
        }
    }

    /**
     * Both buttons remove the view before calling the caller's callback, so the callback can open
     * another prompt without this one stacked under it.
     */
    private fun showRewardsEarnedPoints(listenrSkip: () -> Unit, listenrContinue: () -> Unit) {
        hideRewardEarnPopup()
        // Show RewardEarn dialog
        rewardEarnedView = MPRewardEarnedPOSCDSDialogView(
            ctx = outerContext,
            listener = {
                hideRewardEarnPopup()
                listenrContinue()
            },
            skipListener = {
                hideRewardEarnPopup()
                listenrSkip()
            },
            isCDS = true
        )
        mainLayout.addView(rewardEarnedView)
        rewardEarnedView?.show()
        setFrameForView()
    }

    /**
     * tpcViewOpen is a shared flag that stops a second COMO view while one is open elsewhere. It
     * is set before the view is built and cleared on close or save. Save removes the view through
     * MainScope, so the removal runs on the main dispatcher. The view is added and laid out before
     * loadWebView posts the URL.
     */
    private fun listenerComo(){
        if(MPAddOrderManager.tpcViewOpen){
            QMessage.showToast("COMO is already opened in another window")
            return
        }
        MPAddOrderManager.tpcViewOpen = true
        hideGenericTcpPopup()
        genericTpcView = MPGenricTpcView(outerContext,
            object :MPCommonDialogTopBar.MPCommonTopBarDialogListener{
                override fun onCloseDialog() {
                    MPAddOrderManager.tpcViewOpen = false
                    hideGenericTcpPopup()
                }

                override fun onSaveClicked(response: Map<String, Any>?, paymentResponse: JSONObject?) {
                    MPAddOrderManager.tpcViewOpen = false
                    MainScope().launch {
                        hideGenericTcpPopup()
                    }
                }
            },isCDS=true,type = MPThirdPartyConfigurationType.COMO.rawValue)
        mainLayout.addView(genericTpcView)
        genericTpcView?.show()
        setFrameForView()
        loadWebView()
    }

    /**
     * The view is removed before the caller's callback runs. redeemPoint is passed through as
     * given, including null.
     */
    fun showRewardRedeemPopupOnCDS(listenrSkip: () -> Unit, listenrRedeem: (redeemPoint: Double?) -> Unit) {
        hideRewardRedeemView()
        // Show RewardRedeem dialog
        rewardRedeemView = MPRewardRedeemDialogView(ctx = outerContext,
            listener = { redeemPoint ->
                hideRewardRedeemView()
                listenrRedeem(redeemPoint)
            },
            skipListener = {
                hideRewardRedeemView()
                listenrSkip()
            },
            isCDS = true)
        mainLayout.addView(rewardRedeemView)
        rewardRedeemView?.show()
        setFrameForView()
    }

    /**
     * The view is removed first, then the boolean from the item-level view is passed to callBack.
     */
    fun showRewardItemRedeemPopupOnCDS(callBack: (Boolean) -> Unit) {
        hideRewardItemRedeemView()
        // Show RedeemItemPoints dialog
        rewardItemRedeemView = MPPOSRedeemItemLevelView(outerContext, true) { b ->
            hideRewardItemRedeemView()
            callBack(b)
        }
        mainLayout.addView(rewardItemRedeemView)
        rewardItemRedeemView?.show()
        setFrameForView()
    }

    /**
     * The in-progress flag is set only when rewards on CDS are enabled. In the signup flow, a
     * register submit is refused with a message while the order fragment is not visible, and the
     * form stays open. Otherwise the form closes with a layout pass and the details go to
     * createNewCustomerFromCDS.
     */
    private fun showRegisterRewardRedeemPopup(customerDM: MPCustomerDM? = null, isSignupFlow: Boolean = false) {
        registerView?.hide()
        mainLayout.removeView(registerView)
        registerView = null
        if (isViewRewardsOnCDSEnabled) {
            MPCDSManager.setSignInSignUpInProgress(true)
        }

        // Show Register dialog
        registerView = MPCDSRegisterLoginView(ctx = outerContext, customerDM = customerDM, listener = object :
            MPCDSRegisterLoginView.MPLoginRegisterListener {
            override fun onCloseDialog(isRegisterClick: Boolean?) {
                hideRegisterRewardRedeemPopup(isRegisterClick, isSignupFlow)
            }

            override fun onRegisterCustomer(customer: MPCustomerDM) {
                if (isSignupFlow) {
                    val activity = outerContext as? MPOrderScreen
                    if (activity?.visibleFragment !is MPOrderFragment) {
                        showToastMessageCDS("Please wait for the cashier to start the order.")
                        return
                    }
                }
                hideRegisterRewardRedeemPopup(false, isSignupFlow)
                createNewCustomerFromCDS(customer)
            }

        }, isRegister = true)
        mainLayout.addView(registerView)
        registerView?.show()
        setFrameForView()
    }

    /**
     * On login, the same order-fragment check applies in the sign-in flow. The phone number is
     * then looked up in the local Couchbase store. If a match is found, the form closes and the
     * details go to the POS. If not, the form is swapped for a register form pre-filled with what
     * was entered, and the in-progress flag stays set. The COMO button closes the login form
     * before opening COMO.
     */
    private fun showLoginRewardRedeemPopup(isSignInFlow: Boolean = false) {
        clearLoginView()
        if (isViewRewardsOnCDSEnabled) {
            MPCDSManager.setSignInSignUpInProgress(true)
        }

        // Show Login / RewardRedeem dialog
        loginView = MPCDSRegisterLoginView(ctx = outerContext, customerDM = null, listener = object :
            MPCDSRegisterLoginView.MPLoginRegisterListener {
            override fun onCloseDialog(isRegisterClick: Boolean?) {
                hideLoginRewardRedeemPopup()
            }

            override fun onLoginCustomer(customer: MPCustomerDM) {
                if (isSignInFlow) {
                    val activity = outerContext as? MPOrderScreen
                    if (activity?.visibleFragment !is MPOrderFragment) {
                        showToastMessageCDS("Please wait for the cashier to start the order.")
                        return
                    }
                }
                val info = CouchbaseDBHelper4.getCustomerByPhoneNumber(customer.phoneNo)
                if (info != null) {
                    hideLoginRewardRedeemPopup()
                    createNewCustomerFromCDS(customer)
                } else {
                    clearLoginView()
                    showRegisterRewardRedeemPopup(customer, isSignInFlow)
                }
            }

            override fun showRegisterForm() {
                clearLoginView()
                showRegisterRewardRedeemPopup(null, isSignInFlow)
            }

        }, comoListener = {
            hideLoginRewardRedeemPopup()
            listenerComo()
        })
        mainLayout.addView(loginView)
        loginView?.show()
        setFrameForView()
    }

    /**
     * Re-creates the welcome view if it was dropped, then reloads the logo and the panel's data.
     * Does not lay out again.
     */
    fun setLogo(){
        if (welcomeView == null) {
            welcomeView = MPCDSWelcomeView(outerContext)
            mainLayout.addView(welcomeView)
        }
        welcomeView?.setLogo()
        authPanelView?.refreshData()
    }

    /**
     * Re-attaches the welcome view if it has been detached. Does not lay out or reset
     * authPanelVisible, so the next setFrameForView can bring the panel back.
     */
    fun hideAuthPanel() {
        authPanelView?.hide()
        if (welcomeView == null) {
            welcomeView = MPCDSWelcomeView(outerContext)
            mainLayout.addView(welcomeView)
        } else if (welcomeView?.parent == null) {
            mainLayout.addView(welcomeView)
        }
        welcomeView?.setLogo()
        welcomeView?.show()
    }

    /**
     * The signed-in state is synced only when a customer is attached, rewards are on and the panel
     * is showing. A cart with items gets a cart view, created on first use, and a layout pass. An
     * empty cart with no tip in progress closes every prompt and then the cart. During tip
     * processing only the cart is removed, so the tip views stay open.
     */
    fun refreshCart(){
        if(MPAddOrderManager.getCurrentCustomer() != null){
            if(isViewRewardsOnCDSEnabled){
                if(authPanelView?.visibility == View.VISIBLE) {
                    syncAuthPanelSignedInState()
                }
            }
        }

        if (!MPAddOrderManager.isCartEmpty()) {
            if (cartView == null) {
                cartView = MPCDSCartView(outerContext, object : CommonListeners {
                    override fun onCommonCallback(isSuccess: Boolean) {
                        clickOnLoginOrRewardButton()
                    }
                })
                // Added hidden so that setFrameForView decides whether it shows.
                cartView?.hide()
                mainLayout.addView(cartView)
            }
            cartView?.onRefreshCartItems()
            setFrameForView()
        } else if (!MPCDSManager.isTipProcessing() ) {
            clearAllOpenedScreens()
            hideCartView()
        } else{
            hideCartView()
        }
    }

    /**
     * Removal and nulling happen only when the cart is attached to a FrameLayout; a detached cart
     * view keeps its reference. The layout pass runs in both cases.
     */
    private fun hideCartView(){
        val parent = cartView?.parent
        if (parent is FrameLayout) {
            cartView?.removeAllViews()
            cartView?.hide()
            parent.removeView(cartView)
            parent.requestLayout()
            parent.invalidate()
            cartView?.removeAllViews()
            cartView=null
        }
        setFrameForView()
    }

    /**
     * The prompt goes on the CDS while the main screen shows a "processing donation" loader. A
     * choice closes the prompt, which also hides the loader, before onChoice runs.
     */
    fun showCharityRoundUpPrompt(
        donation: Double,
        roundedBase: Double,
        charitySurcharge: Double,
        onChoice: (Boolean) -> Unit
    ) {
        hideCharityRoundUpPrompt()
        charityRoundUpView = MPCDSCharityRoundUpView(outerContext, donation, roundedBase, charitySurcharge) { opted ->
            hideCharityRoundUpPrompt()
            onChoice(opted)
        }
        mainLayout.addView(charityRoundUpView)
        charityRoundUpView?.show()
        setFrameForView()
        QMessage.showLoader(localizedString(R.string.processing)+" "+localizedString(R.string.donation)+"...")
    }

    /**
     * Hides the loader only when a prompt existed, so closing with no prompt open leaves another
     * screen's loader in place. Does not lay out again.
     */
    private fun hideCharityRoundUpPrompt() {
        if(charityRoundUpView != null){
            QMessage.hideLoader()
        }
        charityRoundUpView?.hide()
        mainLayout.removeView(charityRoundUpView)
        charityRoundUpView = null
    }

    /**
     * While the prompt is open, the payment terminal is held in transaction mode and the main
     * screen shows a cancellable loader. Every exit, whether a tip, no tip, close or loader
     * cancel, clears transaction mode and removes the prompt before telling the listener.
     */
    fun showTipPrompt(payReqObj:MPPaymentRequestObject,listener: TipPromptListener){
        hideTipPromptView()
        val terminalTitle=localizedString(R.string.terminal)
        QMessage.showLoader(localizedString(R.string.processing_tip_on)+" "+terminalTitle+"...", object : MPLoaderView.LoaderListener {
            override fun onCancel() {
                MPPaxHelperManager.setInTransactionMode(false)
                hideTipPromptView()
                listener.onCloseDialog()
            }
        })
        MPPaxHelperManager.setInTransactionMode(true)
        tipPromptView = MPCDSTipPromptView(payReqObj,outerContext,object :TipPromptListener{
            override fun onTipSelected(tipAmount: Double, tipSurcharge: Double) {
                MPPaxHelperManager.setInTransactionMode(false)
                hideTipPromptView()
                listener.onTipSelected(tipAmount,tipSurcharge)
            }
            override fun onNoTip() {
                MPPaxHelperManager.setInTransactionMode(false)
                hideTipPromptView()
                listener.onNoTip()
            }

            override fun onCloseDialog() {
                MPPaxHelperManager.setInTransactionMode(false)
                hideTipPromptView()
                listener.onCloseDialog()
            }

        })
        mainLayout.addView(tipPromptView)
        tipPromptView?.show()
        setFrameForView()
    }

    /**
     * Also hides the main-screen loader, so each exit from the tip prompt clears it.
     */
    private fun hideTipPromptView(){
        QMessage.hideLoader()
        tipPromptView?.hide()
        mainLayout.removeView(tipPromptView)
        tipPromptView = null
        setFrameForView()
    }

    /**
     * The signature view is built and shown at once, while the cancellable loader is posted 200 ms
     * later. Transaction mode is on until the view applies, cancels or closes, and each path
     * passes the resulting object, or null, to listener. The order, payment, transaction and check
     * ID are set before refreshDataForSignature reads them.
     */
    fun showTipSignaturePrompt(model: MPTransactionObject, order: CBOrder?, payment:CBPayment?,currentTrans:CBTransaction?,checkID:String, listener:(MPTransactionObject?)-> Unit) {
        hideTipSignaturePromptView()
        Handler(Looper.getMainLooper()).postDelayed({
            QMessage.showLoader(localizedString(R.string.processing_tip_on_cds) + "...", object : MPLoaderView.LoaderListener{
                override fun onCancel() {
                    MPPaxHelperManager.setInTransactionMode(false)
                    hideTipSignaturePromptView()
                    listener(null)
                }

            })
        }, 200)
        MPPaxHelperManager.setInTransactionMode(true)
        tipsignatureView = MPCDSTipSignatureView(model,currentTrans,outerContext, didAppliedCallBack = { obj ->
            MPPaxHelperManager.setInTransactionMode(false)
            hideTipSignaturePromptView()
            listener(obj)
        }, didCancelCallBack = {
            MPPaxHelperManager.setInTransactionMode(false)
            hideTipSignaturePromptView()
            listener(null)
        },object : MPCDSCommonTopBar.MPCommonTopBarDialogListener{
            override fun onCloseDialog() {
                MPPaxHelperManager.setInTransactionMode(false)
                hideTipSignaturePromptView()
                listener(null)
            }

        })
        mainLayout.addView(tipsignatureView)
        tipsignatureView?.show()
        tipsignatureView?.setCurrentObject(order = order,payment = payment, currentTrans = currentTrans, checkID = checkID)
        tipsignatureView?.refreshDataForSignature()
        setFrameForView()
    }

    internal fun hideTipSignaturePromptView(){
        showLogs("hideTipSignaturePromptView","hideTipSignaturePromptView")
        QMessage.hideLoader()
        tipsignatureView?.hide()
        mainLayout.removeView(tipsignatureView)
        tipsignatureView = null
        setFrameForView()
    }

    /**
     * Closing from the top bar is reported as NO_RECEIPT with an empty email. A chosen option
     * closes the view before listener gets the option and email.
     */
    fun showReceiptOptionPrompt(listener: (ReceiptOptions,String) ->Unit) {
        receiptOption?.hide()
        mainLayout.removeView(receiptOption)
        receiptOption = MPCDSReceiptOptionsView(outerContext,
            object : MPCDSCommonTopBar.MPCommonTopBarDialogListener{
                override fun onCloseDialog() {
                    hideReceiptPromptView()
                    listener(ReceiptOptions.NO_RECEIPT,"")
                }

            },
            callback = { receiptOptions,email ->
                hideReceiptPromptView()
                listener(receiptOptions,email)
            })
        mainLayout.addView(receiptOption)
        receiptOption?.show()
        setFrameForView()
    }

    /**
     * Public so the caller can close the prompt itself. It also hides the shared loader.
     */
    fun hideReceiptPromptView(){
        QMessage.hideLoader()
        receiptOption?.hide()
        mainLayout.removeView(receiptOption)
        receiptOption = null
        setFrameForView()
    }

    /**
     * Not subscribed to COMO: rewards-earned is shown if a customer is attached. Subscribed: if
     * the order's extraData "como" map has an entry for the current check ID, COMO opens. If the
     * map has no such entry, rewards-earned is shown when a customer is attached. If "como" exists
     * but is not a map, nothing is shown. With no order or no "como" key, rewards-earned is shown
     * when a customer is attached. The rewards callbacks do nothing.
     */
    fun showLoyaltyPointsPopupIfCustomerAttachedOnCDS() {
        if(MPConfigurationManager.isModuleSubscribed(MPModuleKey.COMO_MODULE.rawValue)){
            var comoRedeemApply=true
            val order = MPAddOrderManager.getCurrentOrder()
            if(order != null){
                val extraData=order.extraData
                if(extraData != null && extraData["como"] != null){
                    comoRedeemApply = false
                    val comoObject=extraData["como"]
                    if(comoObject is Map<*, *>){
                        val comMap= extraData["como"] as? Map<*, *>
                        val comoID=comMap?.get(MPAddOrderManager.getCurrentCheckID())
                        if(comoID != null){
                            //show como redeem screen
                            listenerComo()
                            return
                        }else{
                            if(MPAddOrderManager.getCurrentCustomer() != null){
                                //show earn points or redeem points popup
                                showRewardsEarnedPoints({},{})
                                return
                            }
                        }
                    }
                }
            }
            if(comoRedeemApply){
                if(MPAddOrderManager.getCurrentCustomer() != null){
                    //show earn points or redeem points popup
                    showRewardsEarnedPoints({},{})
                }
            }
        }else{
            if(MPAddOrderManager.getCurrentCustomer() != null){
                //show earn points or redeem points popup
                showRewardsEarnedPoints({},{})
            }
        }
    }

    /**
     * Cancelling the main-screen loader closes the view and calls listener.onCloseDialog. The
     * view's own close only removes it without notifying listener. Data is filled after the layout
     * pass.
     */
    fun showCashCardView(listener: MPCommonDialogTopBar.MPCommonTopBarDialogListener) {
        hideCashCardView()
        QMessage.showLoader(localizedString(R.string.please_select_payment_option_on)+"...", object : MPLoaderView.LoaderListener {
            override fun onCancel() {
                hideCashCardView()
                listener.onCloseDialog()
            }
        })
        cashCardView = MPCDSCashCardPromptView(outerContext,object :
            MPCommonDialogTopBar.MPCommonTopBarDialogListener{
            override fun onSelectOption(action: MPPaymentAction) {
                hideCashCardView()
                listener.onSelectOption(action)
            }

            override fun onCloseDialog() {
                hideCashCardView()
            }

        })
        mainLayout.addView(cashCardView)
        cashCardView?.show()
        setFrameForView()
        cashCardView?.updateData(false)
    }

    private fun hideCashCardView(){
        QMessage.hideLoader()
        cashCardView?.hide()
        mainLayout.removeView(cashCardView)
        cashCardView = null
        setFrameForView()
    }

    /**
     * Works the same way as the cash/card prompt: loader cancel notifies listener, the view's own
     * close does not, and the debit and credit texts are applied after layout.
     */
    fun showCreditDebitView(debitTxt:String, creditTxt:String, listener: MPCommonDialogTopBar.MPCommonTopBarDialogListener) {
        hideCreditDebitView()
        QMessage.showLoader(localizedString(R.string.please_select_payment_option_on)+" CDS...", object : MPLoaderView.LoaderListener {
            override fun onCancel() {
                hideCreditDebitView()
                listener.onCloseDialog()
            }
        })
        creditDebit = MPCreditDebitDialogView(outerContext,true,object :
            MPCommonDialogTopBar.MPCommonTopBarDialogListener{
            override fun onSelectOption(action: MPOrderPayType) {
                hideCreditDebitView()
                listener.onSelectOption(action)
            }

            override fun onCloseDialog() {
                hideCreditDebitView()
            }
        })
        mainLayout.addView(creditDebit)
        creditDebit?.show()
        setFrameForView()
        creditDebit?.updateData(debitTxt,creditTxt)
    }

    private fun hideCreditDebitView(){
        QMessage.hideLoader()
        creditDebit?.hide()
        mainLayout.removeView(creditDebit)
        creditDebit = null
        setFrameForView()
    }

    /**
     * Starts on the single background dispatcher. On the main thread it sets the text, attaches
     * the label once, shows it and lays out. It waits 3 seconds off the main thread, then hides
     * the message back on the main thread.
     */
    private fun showToastMessage(message: String) {
        CoroutineScope(threadExecutionPool).launch {
            withContext(Dispatchers.Main) {
                tvToastMessage?.text = message
                if (tvToastMessage?.parent == null) {
                    mainLayout.addView(tvToastMessage)
                }
                tvToastMessage?.show()
                setFrameForView()
            }
            delay(3_000)
            withContext(Dispatchers.Main) {
                hideToastMessage()
            }
        }
    }

    /**
     * Clears the text and detaches the label but does not call hide, so the next showToastMessage
     * only needs to attach and show it again.
     */
    internal fun hideToastMessage() {
        tvToastMessage?.text = ""
        mainLayout.removeView(tvToastMessage)
        setFrameForView()
    }

    /**
     * Replaces any loader already on the CDS. Its cancel action just removes it.
     */
    fun showCDSLoaderMessageView(message: String) {
        hideCDSLoaderView()
        mLoaderView = MPCDSLoaderView(outerContext, message, object : MPLoaderView.LoaderListener {
            override fun onCancel() {
                hideCDSLoaderView()
            }
        })
        mainLayout.addView(mLoaderView)
        mLoaderView?.show()
        setFrameForView()
    }

    fun hideCDSLoaderView() {
        mLoaderView?.hide()
        mainLayout.removeView(mLoaderView)
        mLoaderView = null
        setFrameForView()
    }

    /**
     * Skips blank messages and calls made before onCreate. The work is posted to the main looper.
     * The one container is reused: any running animation is cancelled, the container is detached
     * and reset to transparent and 95% scale, then re-added at the bottom centre and faded in over
     * 180 ms. Width is 70% of the root, falling back to mWidth before layout; example: 1920 gives
     * 1344. No timer hides it, only the OK button or detaching.
     */
    private fun showToastMessageCDS(message: String) {
        if (message.isBlank() || !this::mainLayout.isInitialized) return

        Handler(Looper.getMainLooper()).post {
            val container = cdsMessageView ?: createCDSMessageView().also { cdsMessageView = it }
            container.animate().cancel()
            (container.parent as? ViewGroup)?.removeView(container)
            tvCDSMessage?.text = message.trim()
            container.alpha = 0f
            container.scaleX = 0.95f
            container.scaleY = 0.95f
            container.visibility = View.VISIBLE

            val containerWidth = mainLayout.width.takeIf { it > 0 } ?: mWidth
            val params = FrameLayout.LayoutParams(
                (containerWidth * 0.7f).toInt(),
                FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                bottomMargin = MPUtility.kDefaultInternalMediumPadding() * 2
                marginStart = MPUtility.kDefaultInternalMediumPadding() * 2
                marginEnd = MPUtility.kDefaultInternalMediumPadding() * 2
            }

            mainLayout.addView(container, params)
            container.bringToFront()
            container.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(180)
                .start()
        }
    }

    /**
     * Keeps the text and button in fields so showToastMessageCDS can set the message. Sizes in dp
     * are scaled by density; example: at density 2, the 8 dp corner radius becomes 16 px. The
     * clickable, focusable container takes taps so they do not pass to the views beneath. It
     * starts GONE.
     */
    private fun createCDSMessageView(): LinearLayout {
        val smallPad = MPUtility.kDefaultInternalSmallPadding()
        val mediumPad = MPUtility.kDefaultInternalMediumPadding()
        val scale = outerContext.resources.displayMetrics.density

        val message = MaterialTextView(outerContext).apply {
            gravity = Gravity.CENTER
            textAlignment = View.TEXT_ALIGNMENT_CENTER
            setTextColor(Color.WHITE)
            setTypeface(MPTheme.mediumFont)
            textSize = 16f
            maxLines = 4
            ellipsize = TextUtils.TruncateAt.END
        }
        tvCDSMessage = message

        val okButton = MaterialButton(outerContext).apply {
            text = "OK"
            isAllCaps = false
            setTextColor(Color.WHITE)
            setTypeface(MPTheme.semiBoldFont)
            textSize = 14f
            backgroundTintList = ColorStateList.valueOf(MPTheme.darkColor)
            cornerRadius = (8f * scale).toInt()
            minWidth = (96f * scale).toInt()
            setPadding(mediumPad, smallPad, mediumPad, smallPad)
            setOnClickListener {
                hideCDSMessageView(true)
            }
        }
        btnCDSMessageOk = okButton

        return LinearLayout(outerContext).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            isClickable = true
            isFocusable = true
            setPadding(mediumPad, mediumPad, mediumPad, mediumPad)
            background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                setColor(Color.argb(245, 45, 45, 45))
                cornerRadius = 14f * scale
            }
            elevation = 8f * scale
            visibility = View.GONE
            addView(message, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ))
            addView(okButton, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = MPUtility.kDefaultInternalMediumPadding()
                gravity = Gravity.CENTER_HORIZONTAL
            })
        }
    }

    /**
     * finish resets alpha and scale to 1 and empties the text, so the container is in a known
     * state when it is reused. The animated path runs only while the container is attached;
     * otherwise it is cleaned up at once.
     */
    private fun hideCDSMessageView(animated: Boolean) {
        val container = cdsMessageView ?: return
        container.animate().cancel()
        val finish = {
            tvCDSMessage?.text = ""
            container.visibility = View.GONE
            (container.parent as? ViewGroup)?.removeView(container)
            container.alpha = 1f
            container.scaleX = 1f
            container.scaleY = 1f
        }
        if (animated && container.parent != null) {
            container.animate()
                .alpha(0f)
                .scaleX(0.95f)
                .scaleY(0.95f)
                .setDuration(180)
                .withEndAction { finish() }
                .start()
        } else {
            finish()
        }
    }

    fun showComoButton(): Boolean {
        val isComoSubscribed= MPConfigurationManager.isModuleSubscribed(MPModuleKey.COMO_MODULE.rawValue)
        if(isComoSubscribed){
            return true
        }else{
            return false
        }
    }

    /**
     * Does nothing while a current order exists. Otherwise it removes the payment, loyalty,
     * sign-in, tip, charity, loader and cart views. The login and register hides also clear the
     * in-progress flag, and passing false to the register hide stops it reopening login. The
     * receipt, COMO, toast and bottom-message views are not closed here.
     */
    fun clearAllOpenedScreens(){
        // remove all the opened Screen

        val order= MPAddOrderManager.getCurrentOrder()
        if(order != null){
            return
        }
        hideCashCardView()
        hideCreditDebitView()
        hideRewardRedeemView()
        hideRewardItemRedeemView()
        hideRewardEarnPopup()
        hideLoginRewardRedeemPopup()
        hideRegisterRewardRedeemPopup(false, false)
        hideTipPromptView()
        hideTipSignaturePromptView()
        hideCharityRoundUpPrompt()
        hideCDSLoaderView()
        hideCartView()
    }

    /**
     * The charity prompt is closed here, which also clears its loader. The bottom message is
     * removed without animation and its references are dropped, so a new one is built next time.
     * The receiver registered in onCreate is unregistered and the toast dispatcher is closed.
     */
    override fun onDetachedFromWindow() {
        hideCharityRoundUpPrompt()
        hideCDSMessageView(false)
        cdsMessageView = null
        tvCDSMessage = null
        btnCDSMessageOk = null
        super.onDetachedFromWindow()
        outerContext.unregisterReceiver(broadcastReceiver)
        threadExecutionPool.close()
    }
}
