/*
 * Builds a settings top bar as a custom view: a menu button at the left, a centred title, an
 * optional search button, a right action icon, and a rounded white search box that holds a search
 * glyph, an edit field and a clear icon. Construction creates and adds every child, styles them in
 * designScreenUI, then wires clicks in setDataForView. Nothing is positioned there: setFrameOfView
 * reads this view's own layoutParams width and height and gives each child explicit x, y, width
 * and height params, so it must run after those params are set.
 */
package com.torsabex.quanticpos.views.settings

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.AppCompatTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPCommonEditText
import com.torsabex.quanticpos.helpers.addCornerRadius
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.hide
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.utils.MPTheme
import java.lang.ref.WeakReference

class MPSettingTopBar(ctx: Context, private val listeners: SettingsListener) : MPBaseView(ctx) {
    var ctx: Context = ctx
    private lateinit var btnMenu: AppCompatTextView
    private lateinit var ivRightIcon: AppCompatTextView
    private lateinit var ivSearch: AppCompatTextView
    /**
     * The JvmName renames the generated getter so it does not clash with the hand-written
     * getClearIcon below; the same holds for txtSearch and txtSearchValue.
     */
    @get:JvmName("clearIconValue")
    lateinit var clearIcon: AppCompatTextView
    private lateinit var lblTitle: AppCompatTextView
    private lateinit var btnSearch: AppCompatTextView
    /**
     * Inner container for ivSearch, txtSearch and clearIcon, so the coordinates set for those
     * three in setFrameOfView are relative to this box, not to the bar.
     */
    private val txtSearchView = MPBaseView(ctx)
    @get:JvmName("txtSearchValue")
    lateinit var txtSearch: MPCommonEditText

    fun getTxtSearch(): MPCommonEditText = txtSearch
    private val listenerRef: WeakReference<SettingsListener> = WeakReference(listeners)

    init {
        // Runs after the property initializers above, so txtSearchView and listenerRef already
        // exist when initializeAllViews adds children and registers the click lambdas.
        initializeAllViews(this.ctx)
    }

    /**
     * txtSearchView is added to the bar last, so it draws above the earlier children wherever they
     * overlap.
     */
    fun initializeAllViews(cntxt: Context) {
        setBackgroundColor(MPTheme.primaryColor)

        btnMenu = AppCompatTextView(ctx)
        addView(btnMenu)

        txtSearch = MPCommonEditText(ctx)

        ivSearch = AppCompatTextView(cntxt)
        txtSearchView.addView(ivSearch)

        clearIcon = AppCompatTextView(ctx)
        txtSearchView.addView(txtSearch);
        txtSearchView.addView(clearIcon);

        lblTitle = AppCompatTextView(cntxt)
        addView(lblTitle)

        btnSearch = AppCompatTextView(ctx)
        addView(btnSearch)

        ivRightIcon = AppCompatTextView(ctx)
        addView(ivRightIcon)
        addView(txtSearchView);
        // Styling and click wiring need every lateinit view, so both calls must stay after all the
        // views are created.
        designScreenUI()
        setDataForView()

    }

    fun designScreenUI() {

        lblTitle.setCustomTextSize(MPUtility.topBarTitleTextSize);

        ivSearch.setTextColor(MPTheme.darkGrayColor2);
        ivSearch.setTypeface(MPTheme.fontIcon);
        ivSearch.setText(localizedString(R.string.icon_search));
        ivSearch.setCustomTextSize(R.dimen._14ssp)

        btnMenu.setTextColor(MPTheme.whiteColor);
        // The cast works because setBackgroundColor at the top of initializeAllViews left a
        // ColorDrawable. Any other background set before this point would make the cast throw.
        btnMenu.setBackgroundColor((getBackground() as ColorDrawable).color);
        btnMenu.setTypeface(MPTheme.fontIcon);
        btnMenu.setCustomTextSize(MPUtility.topBarLeftIconTextSize);
        btnMenu.setAllCaps(false);
        btnMenu.setPadding(MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultInternalSmallPadding(), MPUtility.kDefaultInternalSmallPadding());
        clearIcon.setCustomTextSize(R.dimen._10ssp)
        clearIcon.setText(localizedString(R.string.icon_cross));
        clearIcon.setTypeface(MPTheme.fontIcon);
        clearIcon.setGravity(Gravity.CENTER);
        clearIcon.setBackgroundColor(MPTheme.whiteColor);
        clearIcon.setTextColor(MPTheme.grayColor);
        // Clearing empties the field and hides the icon itself. Nothing in this class shows it
        // again; the icon is exposed through clearIcon and getClearIcon.
        clearIcon.setOnClickListener {
            txtSearch.setText("");
            clearIcon.hide();
        };

        clearIcon.setPadding(MPUtility.kDefaultInternalSmallPadding(), 0, MPUtility.kDefaultInternalSmallPadding(), 0);
        clearIcon.hide();

        lblTitle.setTextColor(MPTheme.whiteColor);
        lblTitle.setTypeface(MPTheme.semiBoldFont);
        lblTitle.setCustomTextSize(MPUtility.topBarLeftIconTextSize);

        ivRightIcon.setTextColor(MPTheme.whiteColor);
        ivRightIcon.setTypeface(MPTheme.fontIcon);
        ivRightIcon.setCustomTextSize(MPUtility.topBarLeftIconTextSize);

        btnSearch.setTextColor(MPTheme.whiteColor);
        btnSearch.setTypeface(MPTheme.fontIcon);
        btnSearch.setText(ctx.getString(R.string.icon_search));
        btnSearch.setCustomTextSize(R.dimen._14ssp)
        // Starts hidden, so setFrameOfView skips it and lays out the right icon against the full
        // bar width.
        btnSearch.hide()

        txtSearch.setBackground(null);
        txtSearch.setMaxLines(1);
        txtSearch.setSingleLine(true);
        txtSearch.setPadding(0, 0, 0, 0);
        txtSearch.setGravity(Gravity.START or Gravity.CENTER_VERTICAL);
        txtSearch.setHint(localizedString(R.string.search_settings));
        txtSearch.setHintTextColor(MPTheme.darkGrayColor);
        txtSearch.setCustomTextSize(R.dimen._7ssp)
        txtSearch.setTypeface(MPTheme.regularFont);
        txtSearch.setTextColor(MPTheme.darkColor);

        txtSearchView.addCornerRadius(MPTheme.whiteColor, customSizeDimens(R.dimen._2sdp));
    }

    fun setDataForView() {
        btnMenu.setText(ctx.getString(R.string.icon_menu));
        btnMenu.setOnClickListener {
            listenerRef.get()?.onDrawerClicked()
        }
        // Both handlers fetch the listener through the weak reference with a safe call, so a
        // cleared reference turns the click into a no-op.
        ivRightIcon.setOnClickListener { listenerRef.get()?.onSettingsRefresh() }
    }

    fun setRightIcon(titl: String) {
        ivRightIcon.setText(titl)
        // The label's position and width come from setFrameOfView. Until that method runs again,
        // new text is placed by the old params.
        forceLayout()
    }

    fun setTitleForHeader(titl: String) {
        lblTitle.setText(titl);
        forceLayout()
    }

    /**
     * Same value as getRequiredHeight(). The JvmName avoids a JVM signature clash with that
     * explicit method.
     */
    val requiredHeight: Int @JvmName("requiredHeightValue") get() = getRequiredHeight()

    fun setFrameOfView() {
        // Reading layoutParams before the view has any throws a NullPointerException. All later
        // coordinates derive from these two numbers.
        var width = layoutParams.width
        var height = layoutParams.height
        val padding = MPUtility.kDefaultInternalSmallPadding();

        /**Menu Btn**/
        btnMenu.measure(0, 0)
        // measure(0, 0) passes an UNSPECIFIED spec, so each child reports its natural content
        // size, which is then used directly as its width and height.
        var originY = MPUtility.centerOrigin(height, btnMenu.measuredHeight)
        btnMenu.setLayoutParams(MPUtility.getConstraintLayoutParam(0, originY, btnMenu.measuredWidth, btnMenu.measuredHeight))

        /**Title Label**/
        lblTitle.measure(0, 0)
        var labelWidth = lblTitle.measuredWidth
        var labelHeight = lblTitle.measuredHeight
        var labelTitleOriginX = MPUtility.centerOrigin(width, labelWidth)
        val labelTitleOriginY = MPUtility.centerOrigin(height, labelHeight)
        lblTitle.setLayoutParams(MPUtility.getConstraintLayoutParam(labelTitleOriginX, labelTitleOriginY, labelWidth, labelHeight))

        /**Search button**/
        var rightPadding = width
        // With btnSearch hidden, rightPadding stays the bar width. For example, with width 1000,
        // an icon 60 wide and padding 10, the right icon's x is 1000 − 60 − 10 = 930.
        if (btnSearch.visibility == View.VISIBLE) {
            btnSearch.measure(0, 0)
            rightPadding = btnSearch.measuredWidth - padding
            val btnSearchY = MPUtility.centerOrigin(height, btnSearch.measuredHeight)
            btnSearch.setLayoutParams(MPUtility.getConstraintLayoutParam(rightPadding, btnSearchY, btnSearch.measuredWidth, btnSearch.measuredHeight));
        }

        /**Action Right ICon**/
        ivRightIcon.measure(0, 0)
        val actionRightIconX = rightPadding - ivRightIcon.measuredWidth - padding
        val actionRightIconY = MPUtility.centerOrigin(height, ivRightIcon.measuredHeight)
        ivRightIcon.setLayoutParams(MPUtility.getConstraintLayoutParam(actionRightIconX, actionRightIconY, ivRightIcon.measuredWidth, ivRightIcon.measuredHeight))


        /**Searchview**/
        val x = MPUtility.centerOrigin(width, (width * .5).toInt())
        val y = MPUtility.centerOrigin(height, (height * .8).toInt())
        // From here on, width and height describe the search box, not the bar. A 1000 × 100 bar
        // gives a box 500 wide and 80 tall, horizontally centred.
        width = (width * .5).toInt()
        height = (height * .8).toInt()
        txtSearchView.setLayoutParams(MPUtility.getConstraintLayoutParam(x, y, width, height))

        /**Search Image**/
        ivSearch.measure(0, 0)
        // x, y, width and height in this section and the next two are relative to txtSearchView.
        val searchImageX = padding
        val searchImageY = MPUtility.centerOrigin(height, ivSearch.measuredHeight)
        ivSearch.setLayoutParams(MPUtility.getConstraintLayoutParam(searchImageX, searchImageY, ivSearch.measuredWidth, ivSearch.measuredHeight))

        /**Textfield**/
        width -= (padding * 2)
        width -= (ivSearch.measuredWidth)
        txtSearch.measure(0, 0)
        val txtSearchX = padding + ivSearch.measuredWidth + MPUtility.kDefaultExtraSmallMediumPadding()
        val txtSearchY = 0
        txtSearch.setLayoutParams(
            MPUtility.getConstraintLayoutParam(
                txtSearchX,
                txtSearchY,
                width,
                height
            )
        )

        /**Clear Icon**/
        clearIcon.measure(0, 0)
        // The clear icon is placed from the reduced field width, not the box width. For example,
        // with a field 450 wide and an icon 40 wide, x is 410 minus the extra-small padding, which
        // puts it over the field's right end.
        val btnCloseX = width - clearIcon.measuredWidth - MPUtility.kDefaultExtraSmallPadding()
        val btbCloseY = MPUtility.centerOrigin(height, clearIcon.measuredHeight)
        clearIcon.setLayoutParams(
            MPUtility.getConstraintLayoutParam(
                btnCloseX,
                btbCloseY,
                clearIcon.measuredWidth,
                clearIcon.measuredHeight
            )
        )
    }

    fun getSearchTxt(): EditText {
        return txtSearch;
    }

    fun getClearIcon(): AppCompatTextView {
        return clearIcon;
    }

    fun getRequiredHeight(): Int {
        // A fixed height from MPUtility, independent of the children's measured sizes.
        return MPUtility.screenTopBarHeight;
    }

    fun hideSearchTxt() {
        txtSearch.hide()
        btnSearch.setText(localizedString(R.string.icon_search))
        // Re-runs the whole layout so the bar is recomputed for btnSearch's current visibility.
        setFrameOfView()
    }

}
