/*
 * Builds an on-screen keyboard of text-view keys inside a single background view and reports each
 * key press to a listener. createPinMaterialButtons decides which labels exist from the pad type,
 * the caps flag and the special-character flag, creating one key per label. setFrameOfView then
 * places those keys in rows of ten using this view's current layoutParams. It must run after the
 * layoutParams are set, because init only creates the keys. The "#+=" and "ABC" keys flip the
 * special-character flag and rebuild and relayout the whole pad through toggleKeyboard.
 */
package com.torsabex.quanticpos.cds

import android.content.Context
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.base.MPBaseView
import com.torsabex.quanticpos.helpers.MPAmountPadType
import com.torsabex.quanticpos.helpers.addBorderWithBgNRippleColor
import com.torsabex.quanticpos.helpers.customSizeDimens
import com.torsabex.quanticpos.helpers.invisible
import com.torsabex.quanticpos.helpers.localizedString
import com.torsabex.quanticpos.helpers.setCustomTextSize
import com.torsabex.quanticpos.helpers.toUpper
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPLocationManager
import com.torsabex.quanticpos.utils.MPTheme

/**
 * The pad type picks the key set: ALPHANUMERIC and EMAIL get digits, letters and the
 * space/clear/icon row, while PHONE_NUMBER gets the digits plus the icon key; isCDS only switches
 * the tint colour.
 */
class MPAlphaNumericPadView(
    private val ctx: Context,
    private val type: MPAmountPadType,
    private val listener: MPAmountViewListener,
    private val isCDS: Boolean = false
) :
    MPBaseView(ctx) {
    /**
     * Receives the label of the pressed key, its position in the label list and the list length,
     * so "space", "clear" and the icon glyph arrive as plain strings for the caller to interpret.
     */
    interface MPAmountViewListener {
        fun onAlphaNumKeyPressed(key: String, index: Int, arrayLength: Int)
    }

    /**
     * Parent of every key; rebuilding the pad removes only views held in aryMaterialButtons from
     * it.
     */
    private var vwBG: MPBaseView = MPBaseView(ctx) // main view

    /**
     * Bottom Y reached after the last laid-out row.
     */
    private var totalY = 0
    private var trackMaterialButtonHite = 0
    private var trackMaterialButtonWidth = 0
    private val materialButtonPadding = customSizeDimens(R.dimen._1sdp).toInt()
    /**
     * Keys per row; the width of the view is split into this many columns with one padding gap
     * more than columns.
     */
    private val padMaxCount = 10
    private val aryMaterialButtons: ArrayList<AppCompatTextView> = arrayListOf()

    private var capsLockOn = true
    /**
     * While true, every key click returns before toggling or notifying the listener.
     */
    private var disableKeys: Boolean = false
    private var showSpecialCharacters = false

    init {
        initializeAllViews()
    }

    fun initializeAllViews() {
        // EMAIL starts with lowercase letters; every other type keeps the initial uppercase.
        if (type == MPAmountPadType.EMAIL) {
            capsLockOn = false
        }
        addView(vwBG)
        setDataForView()
    }

    // define data for your views
    fun setDataForView() {
        createPinMaterialButtons()
    }

    fun setTitleForHeader() {
        forceLayout()
    }

    fun setFrameOfView() {
        val currentWidth = layoutParams.width
        val currentHeight = layoutParams.height

        if (currentWidth > 0) {
            // Example: width 1100 and padding 10 give (1100 - 10 * 11) / 10 = 99 px per key, with
            // integer division dropping any remainder.
            trackMaterialButtonWidth =
                ((currentWidth - (materialButtonPadding * (padMaxCount + 1))) / padMaxCount)

            // Height is split into four rows: 40 labels at ten per row in the letter and symbol
            // layouts.
            trackMaterialButtonHite =
                (currentHeight / 4) - (MPUtility.kDefaultExtraSmallPadding())

            // background frame
            vwBG.layoutParams =
                MPUtility.getConstraintLayoutParam(0, 0, currentWidth, currentHeight)
            var materialButtonXPadding = materialButtonPadding
            var materialButtonYPadding = materialButtonPadding


            // material buttons
            for ((index, materialButtonView) in aryMaterialButtons.withIndex()) {
                // A key labelled "caps" gets zero width.
                if (materialButtonView.text == "caps") {
                    materialButtonView.layoutParams = MPUtility.getConstraintLayoutParam(
                        materialButtonXPadding,
                        materialButtonYPadding,
                        0,
                        trackMaterialButtonHite
                    )
                } else if (materialButtonView.text == "space" && showSpecialCharacters) {
                    // On the symbol page the space key spans six columns to fill the room left by
                    // the five blank slots before it.
                    materialButtonView.layoutParams = MPUtility.getConstraintLayoutParam(
                        materialButtonXPadding,
                        materialButtonYPadding,
                        trackMaterialButtonWidth * 6,
                        trackMaterialButtonHite
                    )
                } else {
                    materialButtonView.layoutParams = MPUtility.getConstraintLayoutParam(
                        materialButtonXPadding,
                        materialButtonYPadding,
                        trackMaterialButtonWidth,
                        trackMaterialButtonHite
                    )
                }
                // Blank labels stay in the list only to keep the ten-per-row count and are hidden,
                // not drawn.
                if (materialButtonView.text == "") {
                    materialButtonView.invisible()
                } else {
                    materialButtonView.addBorderWithBgNRippleColor(
                        MPTheme.borderGrayColor2,
                        MPTheme.whiteColor,
                        MPTheme.CDSHighlightColor,
                        0,
                        0,
                        0,
                        1
                    )
                }
                // After every tenth key (index 9, 19, 29, ...) X returns to the left edge and Y
                // moves down one row plus padding.
                if (((index + 1) % padMaxCount == 0)) {
                    materialButtonXPadding = materialButtonPadding
                    materialButtonYPadding += trackMaterialButtonHite + materialButtonPadding
                } else {
                    // Blank keys do not advance X, so the following space key starts right after
                    // ".com".
                    if (materialButtonView.text != "") {
                        // Space advances by six columns on the symbol page and by one column
                        // otherwise.
                        materialButtonXPadding += if (materialButtonView.text == "space") if (showSpecialCharacters) (trackMaterialButtonWidth + materialButtonPadding) * 6 else trackMaterialButtonWidth + materialButtonPadding else trackMaterialButtonWidth + materialButtonPadding
                    }
                }
            }
            totalY = materialButtonYPadding
        }
    }

    private fun createPinMaterialButtons() {
        // remove material buttons
        aryMaterialButtons.forEach {
            vwBG.removeView(it)
        }
        aryMaterialButtons.clear()

        val tintColor = if (isCDS) {
            MPTheme.CDSHighlightColor
        } else {
            MPTheme.primaryColor
        }

        val aryCharacters: ArrayList<String> = arrayListOf(
            "1", "2", "3", "4", "5", "6", "7", "8", "9", "0"
        )

        var aryAlphabets: ArrayList<String> = arrayListOf(
            "q", "w", "e", "r", "t", "y", "u", "i", "o", "p",
            "a", "s", "d", "f", "g", "h", "j", "k", "l",
            "z", "#+=", "x", "c", "v", "b", "n", "m"
        )

        // The row counts are 10, 10 and 10, then "ABC", ".com", five blanks, and the three control
        // keys appended later, giving 40 slots.
        val aryCharactersOnly: ArrayList<String> = arrayListOf(
            "-", "/", ":", ";", "(", ")", MPLocationManager.currencySymbol, "&", "@", "\"", ".",
            ",", "?", "!", "\'", "[", "]", "{", "}", "#", "%", "|", "*", "+", "=", "_", "\\", "~", "<", ">", "ABC", ".com",
            "", "", "", "", "",
        )

        // Uppercasing also applies to "#+=", which has no letters, so only the letter labels
        // change.
        if (capsLockOn) {
            aryAlphabets = aryAlphabets.map { it.toUpper() }
                .toCollection(ArrayList())
        }

        val aryOtherButtons: ArrayList<String> = arrayListOf()

        // Label of the icon-font key; it is matched by string, so a letter or symbol with the same
        // text would get the same styling.
        val spaceFontIcon = localizedString(R.string.icon_back_pin_pad)
        if (type == MPAmountPadType.ALPHANUMERIC || type == MPAmountPadType.EMAIL) {
            aryOtherButtons.add("space")
            aryOtherButtons.add("clear")
            aryOtherButtons.add(spaceFontIcon)
        } else if (type == MPAmountPadType.PHONE_NUMBER) {
            aryOtherButtons.add(spaceFontIcon)
        }

        val characters: ArrayList<String> = arrayListOf()
        // The symbol page drops the digit row so its four rows still hold 40 labels.
        if (!showSpecialCharacters) {
            characters.addAll(aryCharacters)
        }
        if (type == MPAmountPadType.ALPHANUMERIC || type == MPAmountPadType.EMAIL) {
            if (showSpecialCharacters) {
                characters.addAll(aryCharactersOnly)
            } else {
                characters.addAll(aryAlphabets)
            }
        } else if (type == MPAmountPadType.PHONE_NUMBER) {
        }
        characters.addAll(aryOtherButtons)

        for ((index, characterListObject) in characters.withIndex()) {
            // setting up material button
            val materialButtonView = AppCompatTextView(ctx)

            // Control and blank keys get tint colour and their own text size; ordinary characters
            // always use dark gray.
            if (characterListObject == spaceFontIcon || characterListObject == "clear" || characterListObject == "space" || characterListObject == "") {
                if (characterListObject == spaceFontIcon) {
                    materialButtonView.typeface =
                        MPTheme.fontIcon
                } else {
                    materialButtonView.typeface =
                        MPTheme.regularFont
                }

                // PHONE_NUMBER tints only its control keys; for ALPHANUMERIC and EMAIL every key
                // reaching this branch is tinted.
                if (type == MPAmountPadType.PHONE_NUMBER && (characterListObject == spaceFontIcon || characterListObject == "clear")) {
                    materialButtonView.setTextColor(tintColor)
                } else if (type == MPAmountPadType.ALPHANUMERIC || type == MPAmountPadType.EMAIL) {
                    materialButtonView.setTextColor(tintColor)
                } else {
                    materialButtonView.setTextColor(MPTheme.darkGrayColor)
                }

                if (characterListObject == "space") materialButtonView.setCustomTextSize(R.dimen._8ssp)
                else materialButtonView.setCustomTextSize(R.dimen._9ssp)
            } else {
                materialButtonView.typeface = MPTheme.regularFont

                materialButtonView.setTextColor(MPTheme.darkGrayColor)

                materialButtonView.setCustomTextSize(R.dimen._9ssp)
            }

            materialButtonView.text = characterListObject
            materialButtonView.elevation = 0F
            // Clearing the animator and elevation stops press-state shadow changes on the keys.
            materialButtonView.stateListAnimator = null
            materialButtonView.isAllCaps = false
            materialButtonView.gravity = Gravity.CENTER


            /** Click Listeners **/
            materialButtonView.setOnClickListener {
                if (disableKeys) {
                    return@setOnClickListener
                }

                // Text is read at click time, so with capsLockOn the key still reads "#+=" and
                // with the symbol page it reads "ABC".
                if ((type == MPAmountPadType.ALPHANUMERIC || type == MPAmountPadType.EMAIL) && (materialButtonView.text == "#+=" || materialButtonView.text == "ABC")) {
                    showSpecialCharacters = !showSpecialCharacters
                    toggleKeyboard()
                    MPUtility.vibrateClick()
                } else {
                    // key comes from the list captured for this build, so a key created before a
                    // toggle reports labels from the old page.
                    listener.onAlphaNumKeyPressed(
                        key = characters[index],
                        index = index,
                        arrayLength = characters.size
                    )
                    MPUtility.vibrateClick()
                }
            }

            vwBG.addView(materialButtonView)
            aryMaterialButtons.add(materialButtonView)
        }
    }

    /**
     * The rebuild must come before the layout step, because new keys have no layout params until
     * setFrameOfView assigns them.
     */
    private fun toggleKeyboard() {
        createPinMaterialButtons()
        setFrameOfView()
    }
}
