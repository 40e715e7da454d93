/*
 * Builds the header bar for the service area listing. It holds a menu button on the left, a
 * centred title with an optional employee subtitle below it, and a search box beside the menu
 * button. On the right sit icon buttons chosen by the current service area type, followed by an
 * info icon. Construction creates and styles the children, but nothing is positioned until
 * setFrameOfView runs after layoutParams with fixed pixel sizes are assigned. That call places
 * each child with absolute constraint params and rebuilds the right-hand buttons, which
 * refreshTopBarByServiceArea also rebuilds. Clicks go to the ServiceAreaListener, and the edit and
 * refresh flags are shared between the click handlers and updateEditMode.
 */
package com.torsabex.quanticpos.views.servicearea.listing

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.textview.MaterialTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonEditText
import com.torsabex.quanticpos.helpers.HomeTopBarIcon
import com.torsabex.quanticpos.helpers.MPCommonFunctions
import com.torsabex.quanticpos.helpers.MPServiceAreaType
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.formatName
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.addCornerRadius
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.show
import com.torsabex.quanticpos.managers.MPEmployeeManager
import com.torsabex.quanticpos.managers.MPServiceAreaManager
import com.torsabex.quanticpos.managers.socketmanager.MPCallerSocketDataManager
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.views.servicearea.ServiceAreaListener
import java.lang.ref.WeakReference

class MPServiceAreaTopBar(private val ctx: Context, private val listeners: ServiceAreaListener) : MPBaseView(ctx) {

    private lateinit var btnMenu: AppCompatTextView
    private lateinit var lblTitle: AppCompatTextView
    private lateinit var lblSubTitle: AppCompatTextView
    private lateinit var ivInfoIcon: AppCompatTextView
    private val txtSearchView = MPBaseView(ctx)
    private lateinit var txtSearch: MPCommonEditText
    private lateinit var ivSearch: AppCompatTextView
    /**
     * Maps each icon type to the button currently added for it, so later colour changes for edit
     * mode or caller ID can reach it; it is emptied and refilled on every rebuild.
     */
    private val aryBtns = HashMap<HomeTopBarIcon?, WeakReference<MaterialTextView>>()

    /**
     * Read when buttons are rebuilt, so the EDIT icon stays green across rebuilds while edit mode
     * is on.
     */
    private var isEdit = false
    /**
     * Set on a refresh tap and cleared ANIMATIONDELAY later, so taps during the spin neither
     * restart the animation nor call onRefreshClicked again.
     */
    private var isUpdating = false
    private var currentServiceAreaType = MPServiceAreaType.NONE
    private val listenerRef = WeakReference(listeners)
    /**
     * Runs on the main looper, so the delayed reset of isUpdating happens on the UI thread, where
     * the click handlers also read it.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * In milliseconds; used both as the rotation duration and as the refresh lock time, so the
     * lock ends when the spin does.
     */
    private val ANIMATIONDELAY = 1400L

    init {
        initializeAllViews(ctx)
    }

    fun initializeAllViews(cntxt: Context) {
        // Must come before designScreenUI, which reads this background back as a ColorDrawable to
        // colour the menu button.
        setBackgroundColor(MPTheme.primaryColor)

        btnMenu = AppCompatTextView(ctx)
        addView(btnMenu)

        lblTitle = AppCompatTextView(cntxt)
        addView(lblTitle)

        lblSubTitle = AppCompatTextView(cntxt)
        addView(lblSubTitle)

        ivInfoIcon = AppCompatTextView(ctx)
        addView(ivInfoIcon)

        txtSearch = MPCommonEditText(ctx)
        txtSearchView.addView(txtSearch)

        ivSearch = AppCompatTextView(cntxt)
        txtSearchView.addView(ivSearch)

        addView(txtSearchView)

        // Styling runs before data so that text and listeners go onto views that are already
        // configured.
        designScreenUI()
        setDataForView()
    }

    fun designScreenUI() {
        //Main Menu button
        btnMenu.setTextColor(MPTheme.whiteColor)
        // The cast holds because setBackgroundColor above made the background a ColorDrawable;
        // setting any other background drawable first would make this throw ClassCastException.
        btnMenu.setBackgroundColor((background as ColorDrawable).color)
        btnMenu.typeface = MPTheme.fontIcon
        btnMenu.setCustomTextSize(MPUtility.getTopBarLeftIconTextSize())
        btnMenu.setPadding(MPUtility.kDefaultInternalSmallPadding(),
                MPUtility.kDefaultInternalSmallPadding(),
                MPUtility.kDefaultInternalSmallPadding(),
                MPUtility.kDefaultInternalSmallPadding())

        //Title Label name
        lblTitle.setTextColor(MPTheme.whiteColor)
        lblTitle.typeface = MPTheme.mediumFont
        lblTitle.setCustomTextSize(MPUtility.getTopBarTitleTextSize())

        //SubTitle Label
        lblSubTitle.setTextColor(MPTheme.whiteColor)
        lblSubTitle.typeface = MPTheme.regularFont
        lblSubTitle.setCustomTextSize(MPUtility.getTopBarSubTitleTextSize())

        //Info Icon
        ivInfoIcon.setTextColor(MPTheme.whiteColor)
        ivInfoIcon.typeface = MPTheme.fontIcon
        ivInfoIcon.setCustomTextSize(MPUtility.getTopBarLeftIconTextSize())

        //Search Textfield
        txtSearch.background = null
        txtSearch.maxLines = 1
        txtSearch.isSingleLine = true
        txtSearch.setPadding(0, 0, 0, 0)
        txtSearch.gravity = Gravity.CENTER_VERTICAL
        txtSearch.hint = localizedString(R.string.search) + "..."
        txtSearch.setCustomTextSize(R.dimen._7ssp)
        txtSearch.typeface = MPTheme.regularFont
        txtSearch.setTextColor(MPTheme.darkColor)
        txtSearch.setHintTextColor(MPTheme.hintGrayColor)

        ivSearch.setTextColor(MPTheme.darkGrayColor2)
        ivSearch.typeface = MPTheme.fontIcon
        ivSearch.text = localizedString(R.string.icon_search)
        ivSearch.setCustomTextSize(R.dimen._14ssp)

        txtSearchView.addCornerRadius(MPTheme.whiteColor, customSizeDimens(R.dimen._1sdp))

    }

    fun setDataForView() {

        //SubTitle Label
        setSubtitleName()

        //Back Button
        btnMenu.text = ctx.getString(R.string.icon_menu)
        // The menu icon is reported to the listener as a back action; nothing happens once the
        // listener has been collected.
        btnMenu.setOnClickListener { listenerRef.get()?.onBackButtonClicked() }

        //Info IconButton
        ivInfoIcon.text = ctx.getString(R.string.icon_info)
        ivInfoIcon.setOnClickListener { listeners.onInfoIconClicked() }
    }

    private fun setSubtitleName() {
        // Hidden first so that when no employee is logged in, no stale name stays visible;
        // setFrameOfView then centres the title alone.
        lblSubTitle.hide()
        val employee = MPEmployeeManager.getCurrentEmployee()

        if (employee != null) {
            // Trimming drops the joining space when one name is empty, e.g. "" + " " + "Smith"
            // gives "Smith".
            lblSubTitle.text = (employee.firstName + " " + employee.lastName).trim().formatName()
            lblSubTitle.show()
        }
    }

    //Set Title
    fun setTitleForHeader(titl: String) {
        // forceLayout only flags this view, so the new title width takes effect once layout runs
        // again.
        lblTitle.text = titl;this.forceLayout()
    }

    /**
     * Precondition: layoutParams must be set with concrete pixel width and height, because both
     * are read directly as the bar size.
     */
    fun setFrameOfView() {

        val w = this.layoutParams.width
        val h = this.layoutParams.height

        //Main Menu button
        btnMenu.measure(0, 0)
        var y = MPUtility.centerOrigin(h, btnMenu.measuredHeight)
        btnMenu.layoutParams = MPUtility.getConstraintLayoutParam(0, y, btnMenu.measuredWidth, btnMenu.measuredHeight)

        //title Label
        val isVisible = lblSubTitle.visibility == View.VISIBLE

        // The title's bottom edge sits on the midline and the subtitle's top on it; e.g. h=100 and
        // a title 30 high give title y=20 and subtitle y=50.
        if (isVisible) {  //If visible sutitle then set title label upper side
            lblTitle.measure(0, 0)
            var x = MPUtility.centerOrigin(w, lblTitle.measuredWidth)
            y = h / 2 - lblTitle.measuredHeight
            lblTitle.layoutParams = MPUtility.getConstraintLayoutParam(x, y, lblTitle.measuredWidth, lblTitle.measuredHeight)

            lblSubTitle.measure(0, 0)
            x = MPUtility.centerOrigin(w, lblSubTitle.measuredWidth)
            y = h / 2
            lblSubTitle.layoutParams = MPUtility.getConstraintLayoutParam(x, y, lblSubTitle.measuredWidth, lblSubTitle.measuredHeight)
        } else {
            lblTitle.measure(0, 0)
            val x = MPUtility.centerOrigin(w, lblTitle.measuredWidth)
            y = MPUtility.centerOrigin(h, lblTitle.measuredHeight)
            lblTitle.layoutParams = MPUtility.getConstraintLayoutParam(x, y, lblTitle.measuredWidth, lblTitle.measuredHeight)
        }

        // The search box takes 28% of the width and 82% of the height, e.g. w=1000 and h=100 give
        // 280x82.
        val searchW = (w * 0.28).toInt()
        val searchH = (h * 0.82).toInt()

        //Search Textfield
        var x = btnMenu.measuredWidth + MPUtility.kDefaultInternalSmallPadding()
        y = MPUtility.centerOrigin(h, searchH)
        txtSearchView.layoutParams = MPUtility.getConstraintLayoutParam(x, y, searchW, searchH)

        ivSearch.measure(0, 0)
        // Coordinates here are relative to txtSearchView, not to the bar.
        x = MPUtility.kDefaultExtraSmallMediumPadding()
        y = MPUtility.centerOrigin(searchH, ivSearch.measuredHeight)
        ivSearch.layoutParams = MPUtility.getConstraintLayoutParam(x, y, ivSearch.measuredWidth, ivSearch.measuredHeight)

        // The text width is the box width minus two small paddings and the icon width; e.g. 280,
        // padding 8 and an icon 30 wide give 234.
        val txtW = searchW - (MPUtility.kDefaultInternalSmallPadding() * 2)
        val totalW = txtW - ivSearch.measuredWidth
        txtSearch.measure(0, 0)
        x = MPUtility.kDefaultInternalSmallPadding() + ivSearch.measuredWidth + MPUtility.kDefaultExtraSmallMediumPadding()
        txtSearch.layoutParams = MPUtility.getConstraintLayoutParam(x, 0, totalW, searchH)

        // Buttons are rebuilt on every framing, so they always match currentServiceAreaType and
        // the bar width.
        createTopBarButtons()
    }

    //Refresh or Edit or PIN
    private fun createTopBarButtons() {

        val w = this.layoutParams.width
        val h = this.layoutParams.height
        // The right-hand buttons are laid out from the right edge leftwards, with movingX
        // shrinking for each one.
        var movingX = w

        val aryBtnTemp = MPCommonFunctions().getServiceAreaTopBarButtons(currentServiceAreaType)
        //Removed old views
        for (entry in aryBtns) {
            this.removeView(entry.value.get())
        }
        aryBtns.clear()

        if (aryBtnTemp.isNotEmpty()) {
            for (dm in aryBtnTemp) {
                val txtBtn = MaterialTextView(ctx)
                txtBtn.setCustomTextSize(dm.textFontSize)
                if (isEdit && dm.type.get() == HomeTopBarIcon.EDIT)
                    txtBtn.setTextColor(MPTheme.greenColor)
                else
                    txtBtn.setTextColor(dm.iconColor)
                txtBtn.text = dm.icon
                txtBtn.gravity = Gravity.CENTER
                txtBtn.typeface = MPTheme.fontIcon
                txtBtn.includeFontPadding = false
                txtBtn.measure(0, 0)

                // Each button goes left of the previous one with a medium gap; e.g. w=1000, width
                // 40 and gap 16 give x=944, and the next 40-wide button gets x=888.
                movingX -= (txtBtn.measuredWidth + MPUtility.kDefaultMediumPadding())
                txtBtn.layoutParams = MPUtility.getConstraintLayoutParam(movingX, MPUtility.centerOrigin(h, txtBtn.measuredHeight), txtBtn.measuredWidth, txtBtn.measuredHeight)
                txtBtn.setOnClickListener {
                    when (dm.type.get()) {

                        HomeTopBarIcon.PIN -> MPCommonFunctions.goToPinScreen()

                        HomeTopBarIcon.CASH_DRAWER -> listenerRef.get()?.onCashDrawerClicked(txtBtn)

                        HomeTopBarIcon.CALLERID -> {
                            MPCallerSocketDataManager.openIncomingCallScreen()
                        }

                        HomeTopBarIcon.REFRESH -> {
                            // Guard against repeat taps; see isUpdating.
                            if (!isUpdating) {
                                isUpdating = true
                                //Add rotation animation on refresh button click
                                ObjectAnimator.ofFloat(txtBtn, View.ROTATION, 0f, 360f).setDuration(ANIMATIONDELAY).start()
                                listenerRef.get()?.onRefreshClicked()
                                // Clears the lock after the animation length; it is cancelled if
                                // the view detaches first.
                                handler.postDelayed({ isUpdating = false }, ANIMATIONDELAY)
                            }
                        }

                        HomeTopBarIcon.EDIT -> {
                            // Toggles first so the listener receives the new edit state.
                            updateEditMode(!isEdit)
                            listenerRef.get()?.onEditClicked(isEdit)
                        }

                        else -> {}
                    }
                }

                // Stored so updateEditMode and showCallerIDActive can recolour this button later.
                aryBtns[dm.type.get()] = WeakReference(txtBtn)
                this.addView(txtBtn)
            }
        }

        //Info icon button
        ivInfoIcon.measure(0, 0)
        movingX -= (ivInfoIcon.measuredWidth + MPUtility.kDefaultMediumPadding())
        ivInfoIcon.layoutParams = MPUtility.getConstraintLayoutParam(movingX, MPUtility.centerOrigin(h, ivInfoIcon.measuredHeight), ivInfoIcon.measuredWidth, ivInfoIcon.measuredHeight)
    }

    /**
     * The JvmName keeps this property's JVM getter from clashing with the explicit
     * getRequiredHeight method.
     */
    val requiredHeight: Int @JvmName("requiredHeightValue") get() = getRequiredHeight()


    fun getRequiredHeight(): Int {
        return MPUtility.getScreenTopBarHeight()
    }

    /**
     * Turning edit mode off sets the EDIT icon to white rather than back to its configured
     * iconColor; the flag is stored even when no EDIT button exists.
     */
    fun updateEditMode(isEdit: Boolean) {
        if (isEdit) {
            aryBtns[HomeTopBarIcon.EDIT]?.get()?.setTextColor(MPTheme.greenColor)
        } else {
            aryBtns[HomeTopBarIcon.EDIT]?.get()?.setTextColor(MPTheme.whiteColor)
        }
        this.isEdit = isEdit
    }

    //Refresh top bar by current selected service area
    fun refreshTopBarByServiceArea(serviceAreaType: MPServiceAreaType) {
        // Before layoutParams exist, the call is ignored entirely and the type is not stored, so a
        // later setFrameOfView builds buttons for the previous type.
        if (this.layoutParams != null) {
            currentServiceAreaType = serviceAreaType
            when (currentServiceAreaType) {
                // Only the dining area hides the search box; every other type shows it.
                MPServiceAreaType.DINING -> txtSearchView.hide()
                else -> txtSearchView.show()
            }
            createTopBarButtons()
        }
    }

    /**
     * Highlights the caller ID icon in green when calls are pending, in a shade that depends on
     * the app flavor, and otherwise resets it to white; it does nothing when the current type has
     * no CALLERID button.
     */
    fun showCallerIDActive() {
        val refBtn = aryBtns[HomeTopBarIcon.CALLERID]
        if (refBtn != null) {
            if (MPServiceAreaManager.getCallerIDCalls().isNotEmpty()) {
                refBtn.get()?.setTextColor(if (MPUtility.isNextEraPOSFlavor()) MPTheme.themeGreenColor else MPTheme.colorLightGreen)
            } else {
                showCallerIdInactive()
            }
        }
    }

    private fun showCallerIdInactive() {
        val refBtn = aryBtns[HomeTopBarIcon.CALLERID]
        if (refBtn != null) {
            refBtn.get()?.setTextColor(MPTheme.whiteColor)
        }
    }

    /**
     * Same JvmName reasoning as requiredHeight.
     */
    val searchTxt: MPCommonEditText @JvmName("searchTxtValue") get() = getSearchTxt()

    fun getSearchTxt(): MPCommonEditText {
        return txtSearch
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops the pending isUpdating reset so that no callback runs after the view has left the
        // window.
        handler.removeCallbacksAndMessages(null)
    }
}
