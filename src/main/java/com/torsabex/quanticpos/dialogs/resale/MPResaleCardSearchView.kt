/*
 * A search bar for finding a card transaction to resell, built from four text fields, an
 * older-data switch and a search button. Each field's edits flow through an Rx text-change stream
 * into one shared MPResaleCardSearchViewDM, and the switch sets that model's isFromLocal flag. The
 * search button hides the keyboard and passes that same model to the delegate. Children are
 * created and styled during construction, while getRequiredHeight and setFrameForViews size them
 * and place them by absolute position; setFrameForViews reads layoutParams.width, so layout params
 * must be assigned before it runs.
 */
package com.torsabex.quanticpos.dialogs.resale

import android.content.Context
import android.text.InputType
import android.view.Gravity
import com.google.android.material.textview.MaterialTextView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.commonui.MPIconTextField
import com.torsabex.quanticpos.commonui.MPSwitchCommon
import com.torsabex.quanticpos.helpers.addBorderWithBg
import com.torsabex.quanticpos.helpers.hideKeyboard
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.MPUtility.getConstraintLayoutParam
import com.torsabex.quanticpos.helpers.MPUtility.getDateTimeByFormat
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultBorderWidth
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultExtraSmallMediumPadding
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultInternalSmallPadding
import com.torsabex.quanticpos.helpers.MPUtility.kDefaultMediumPadding
import com.torsabex.quanticpos.utils.MPTheme
import com.torsabex.quanticpos.utils.PurgeManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.concurrent.TimeUnit

class MPResaleCardSearchView(ctx: Context, private val delegate: MPResaleCardSearchViewDelegate) : MPBaseView(ctx) {
    // region UI properties
    private val lblSearchCard = MaterialTextView(ctx)
    private val txtCardNum = MPIconTextField(ctx)
    private val txtCustName = MPIconTextField(ctx)
    private val txtRefNum = MPIconTextField(ctx)
    private val txtAuthCode = MPIconTextField(ctx)
    private val btnSearch = MaterialTextView(ctx)
    private val lblOldDataSearch = MaterialTextView(ctx)
    private val switchOldData = MPSwitchCommon(ctx)
    // endregion

    // region Data properties
    private var currentObject = MPResaleCardSearchViewDM()
    /**
     * Holds the four text-field subscriptions so that onDetachedFromWindow can dispose of them
     * together; they are created only once, from designUI.
     */
    private var disposable = CompositeDisposable()
    // endregion

    // region UI delegate
    interface MPResaleCardSearchViewDelegate {
        // Receives the view's live model instance, so edits made in the fields afterwards still
        // change the object the receiver holds.
        fun clickDelegateToSearchTransaction(model: MPResaleCardSearchViewDM)
    }
    // endregion

    init {
        designUI()
    }

    private fun designUI() {
        lblSearchCard.text = localizedString(R.string.search_a_card)
        lblSearchCard.setTextColor(MPTheme.darkColor)
        lblSearchCard.setCustomTextSize(R.dimen._7ssp)
        lblSearchCard.maxLines = 1
        lblSearchCard.isSingleLine = true
        lblSearchCard.typeface = MPTheme.regularFont
        addView(lblSearchCard)

        // Cutoff date of the locally retained data
        val found = Calendar.getInstance()
        // Converts the retention period from days to seconds; for example, 30 days gives
        // 30*24*60*60 = 2,592,000. This Int product stays in range for up to about 24,855 days.
        val secondsRetentions = PurgeManager.dataRetentionDays * 24 * 60 * 60
        found.add(Calendar.SECOND, -secondsRetentions)
        // The cutoff date is formatted as month/day/year for display only; the model does not
        // store it.
        val removeBefore = getDateTimeByFormat(found.timeInMillis, "MM/dd/yyyy", null)

        // The cutoff is computed once, when the view is built, and is not refreshed afterwards.
        lblOldDataSearch.text = localizedString(R.string.search_before) + " " + removeBefore
        lblOldDataSearch.setTextColor(MPTheme.darkColor)
        lblOldDataSearch.typeface = MPTheme.mediumFont
        lblOldDataSearch.setCustomTextSize(R.dimen._6ssp)
        addView(lblOldDataSearch)

        switchOldData.showIndicator = false
        // Checking the switch clears isFromLocal, so the checked position asks for data older than
        // the cutoff. The model's default of true corresponds to the unchecked position.
        switchOldData.setOnCheckedChangeListener { _, isChecked ->
            currentObject.isFromLocal = !isChecked
        }

        addView(switchOldData)


        txtCardNum.placeholderText = localizedString(R.string.card_last_4_digits)
        // Uses a numeric keyboard for the last-four-digits entry; no length limit is applied here.
        txtCardNum.editText.inputType = InputType.TYPE_CLASS_NUMBER
        txtCardNum.setBackgroundColor(MPTheme.offWhiteColor)
        addView(txtCardNum)

        txtCustName.placeholderText = localizedString(R.string.card_holder_name)
        txtCustName.editText.inputType = InputType.TYPE_CLASS_TEXT
        txtCustName.setBackgroundColor(MPTheme.offWhiteColor)
        addView(txtCustName)

        txtRefNum.placeholderText = localizedString(R.string.ref_hash)
        txtRefNum.editText.inputType = InputType.TYPE_CLASS_NUMBER
        txtRefNum.setBackgroundColor(MPTheme.offWhiteColor)
        addView(txtRefNum)

        txtAuthCode.placeholderText = localizedString(R.string.auth_code)
        // No inputType is set, so this field keeps the default input type of MPIconTextField.
        txtAuthCode.setBackgroundColor(MPTheme.offWhiteColor)
        addView(txtAuthCode)



        btnSearch.text = localizedString(R.string.icon_search_big)
        btnSearch.setTextColor(MPTheme.whiteColor)
        btnSearch.typeface = MPTheme.fontIcon
        btnSearch.setCustomTextSize(R.dimen._8ssp)
        btnSearch.gravity = Gravity.CENTER
        btnSearch.setBackgroundColor(MPTheme.highlightColor)
        btnSearch.setPadding(kDefaultInternalSmallPadding(), kDefaultInternalSmallPadding(), kDefaultInternalSmallPadding(), kDefaultInternalSmallPadding())

        // The keyboard is hidden first, and the current model is then handed over exactly as the
        // debounced watchers last updated it.
        btnSearch.setOnClickListener {
            btnSearch.context.hideKeyboard()
            delegate.clickDelegateToSearchTransaction(currentObject)
        }
        addView(btnSearch)

        setPadding(0, 0, 0, kDefaultMediumPadding())
        addBorderWithBg(MPTheme.borderGrayColor2, MPTheme.offWhiteColor, 0, 0, 0, kDefaultBorderWidth())

        initTextFieldWatcher()

        // Making the container focusable lets it hold focus itself, so focus does not have to sit
        // in one of the text fields.
        isFocusable = true
        isFocusableInTouchMode = true
    }

    /**
     * Lays out two rows. The top row has the title at the left and the switch at the right, with
     * its label just left of the switch. The second row has the four fields packed from the left
     * and the search button at the right edge.
     */
    fun setFrameForViews() {
        val viewWidth = layoutParams.width
        val iLeftRightPadding = kDefaultInternalSmallPadding()
        var iTopPadding = kDefaultInternalSmallPadding()

        lblSearchCard.measure(0, 0)
        lblSearchCard.layoutParams = getConstraintLayoutParam(iLeftRightPadding, iTopPadding, lblSearchCard.measuredWidth, lblSearchCard.measuredHeight)


        switchOldData.measure(0, 0)
        // Worked example: with a width of 1000, a switch 80 wide and padding of 10, the switch
        // goes at x = 910. A label 200 wide then goes at 910 - 210 = 700.
        var xPos = viewWidth - switchOldData.measuredWidth - kDefaultInternalSmallPadding()
        switchOldData.layoutParams = getConstraintLayoutParam(xPos, iTopPadding, switchOldData.measuredWidth, switchOldData.measuredHeight)


        lblOldDataSearch.measure(0, 0)
        xPos -= (lblOldDataSearch.measuredWidth + kDefaultInternalSmallPadding())
        lblOldDataSearch.layoutParams = getConstraintLayoutParam(xPos, iTopPadding, lblOldDataSearch.measuredWidth, lblOldDataSearch.measuredHeight)




        xPos = kDefaultInternalSmallPadding()
        // The second row starts below whichever is taller, the title or the switch, plus one
        // padding.
        iTopPadding += Math.max(lblSearchCard.measuredHeight, switchOldData.measuredHeight) + kDefaultInternalSmallPadding()

        btnSearch.measure(0, 0)

        // The shared width is the view width minus the button, two paddings and the left inset.
        // The card and name fields get 30% each, and the reference and auth fields get 20% each.
        // Example: with width 1000, a button 60 wide and padding 10, the share is 910, giving 273
        // and 182. The fields end at x = 920, and the button starts at 930.
        val textWidth = ((viewWidth - btnSearch.measuredWidth - (2 * kDefaultInternalSmallPadding()) - xPos) * 0.3).toInt()
        val txtUselessWidth = ((viewWidth - btnSearch.measuredWidth - (2 * kDefaultInternalSmallPadding()) - xPos) * 0.2).toInt()
        txtCardNum.measure(0, 0)
        txtCardNum.layoutParams = getConstraintLayoutParam(xPos, iTopPadding, textWidth, txtCardNum.measuredHeight)
        // Each field's setFrameOfView is called only after its layout params hold the final width.
        txtCardNum.setFrameOfView()

        xPos += textWidth
        txtCustName.measure(0, 0)
        txtCustName.layoutParams = getConstraintLayoutParam(xPos, iTopPadding, textWidth, txtCustName.measuredHeight)
        txtCustName.setFrameOfView()

        xPos += textWidth
        txtRefNum.measure(0, 0)
        txtRefNum.layoutParams = getConstraintLayoutParam(xPos, iTopPadding, txtUselessWidth, txtRefNum.measuredHeight)
        txtRefNum.setFrameOfView()

        xPos += txtUselessWidth
        txtAuthCode.measure(0, 0)
        txtAuthCode.layoutParams = getConstraintLayoutParam(xPos, iTopPadding, txtUselessWidth, txtAuthCode.measuredHeight)
        txtAuthCode.setFrameOfView()







        xPos = viewWidth - btnSearch.measuredWidth - kDefaultInternalSmallPadding()
        btnSearch.measure(0, 0)
        // The button is square because its height is set to its measured width.
        btnSearch.layoutParams = getConstraintLayoutParam(xPos, iTopPadding, btnSearch.measuredWidth, btnSearch.measuredWidth)
    }

    /**
     * Each stream skips the field's initial value and debounces by 10 ms, so a burst of keystrokes
     * stores only the final text. Results are observed on the main thread, so every write to the
     * model happens on the UI thread.
     */
    private fun initTextFieldWatcher() {
        disposable.add(
            RxTextView.textChangeEvents(txtCardNum.editText)
                .skipInitialValue()
                .debounce(10, TimeUnit.MILLISECONDS)
                .map { e -> e.text().toString() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { text ->
                    currentObject.cardNumber = text ?: ""
                }
        )

        disposable.add(
            RxTextView.textChangeEvents(txtCustName.editText)
                .skipInitialValue()
                .debounce(10, TimeUnit.MILLISECONDS)
                .map { e -> e.text().toString() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { text ->
                    currentObject.custName = text ?: ""
                }
        )

        disposable.add(
            RxTextView.textChangeEvents(txtRefNum.editText)
                .skipInitialValue()
                .debounce(10, TimeUnit.MILLISECONDS)
                .map { e -> e.text().toString() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { text ->
                    currentObject.refNumber = text ?: ""
                }
        )

        disposable.add(
            RxTextView.textChangeEvents(txtAuthCode.editText)
                .skipInitialValue()
                .debounce(10, TimeUnit.MILLISECONDS)
                .map { e -> e.text().toString() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { text ->
                    currentObject.authCode = text ?: ""
                }
        )
    }
    /**
     * Follows the same row arithmetic as setFrameForViews: top padding, the taller of the title
     * and the switch, one padding, the height of the name field as the second row, an
     * extra-small-medium gap, and a final padding.
     */
    fun getRequiredHeight() : Int {
        val iTopPadding = kDefaultInternalSmallPadding()

        lblSearchCard.measure(0, 0)
        txtCustName.measure(0, 0)
        txtRefNum.measure(0, 0)
        switchOldData.measure(0, 0)
        btnSearch.measure(0, 0)

        return iTopPadding + Math.max(lblSearchCard.measuredHeight, switchOldData.measuredHeight) + kDefaultInternalSmallPadding() + txtCustName.measuredHeight + kDefaultExtraSmallMediumPadding() + kDefaultInternalSmallPadding()
    }

    override fun onDetachedFromWindow() {
        // Disposes of the text-field subscriptions before the view leaves the window.
        disposable.clear()
        super.onDetachedFromWindow()
    }

    /**
     * The search criteria sent to the delegate. This view fills in only the four text fields and
     * isFromLocal; gatewayName and customerID keep their defaults unless the receiver sets them.
     */
    class MPResaleCardSearchViewDM {
        var cardNumber = ""
        var custName = ""
        var refNumber = ""
        var authCode = ""
        /**
         * Defaults to searching local data, which matches the unchecked switch.
         */
        var isFromLocal = true

        var gatewayName = arrayListOf<String>()
        var customerID = ""
    }
}
