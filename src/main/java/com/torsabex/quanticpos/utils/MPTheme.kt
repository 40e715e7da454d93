/*
 * Serves the app's fonts and colors as computed companion properties plus a few helpers, and
 * stores nothing: every getter loads its font or parses its hex string again on each read. Many
 * colors depend on MPUtility flavor flags, tested in the order written. A few depend on live data:
 * the location's CDS color, MPStyle strings, and MPCacheManager values that only the launcher
 * flavor consults. Derived colors chain through one another, so changing a base such as
 * primaryColor, highlightColor, themeGreenColor or cashGreenColor also moves every color built on
 * it.
 */
package com.torsabex.quanticpos.utils

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.ColorUtils
import com.torsabex.quanticpos.R
import com.torsabex.quanticpos.helpers.MPExtentions
import com.torsabex.quanticpos.helpers.darkenColor
import com.torsabex.quanticpos.helpers.MPGlobalCache
import com.torsabex.quanticpos.helpers.MPUtility
import com.torsabex.quanticpos.managers.MPCacheManager
import com.torsabex.quanticpos.managers.MPLocationManager

class MPTheme {

    companion object {

        /**
         * Loads the icon font from the global context on every read. The !! makes a missing font
         * throw NullPointerException here, while the other font getters pass null on to their
         * callers.
         */
        val fontIcon: Typeface
            get() {
                return ResourcesCompat.getFont(MPGlobalCache.globalContext, R.font.icomoon)!!
            }

        val regularFont: Typeface?
            get() {
                return ResourcesCompat.getFont(MPGlobalCache.globalContext, R.font.montserrat_regular)
            }

        val lightFont: Typeface?
            get() {
                return ResourcesCompat.getFont(MPGlobalCache.globalContext, R.font.montserrat_light)
            }

        val mediumFont: Typeface?
            get() {
                return ResourcesCompat.getFont(MPGlobalCache.globalContext, R.font.montserrat_medium)
            }

        val extraLightGrayColor: Int
            get() {
                return MPExtentions.getColorFromHexString("EEEEEE")
            }

        val semiBoldFont: Typeface?
            get() {
                return ResourcesCompat.getFont(MPGlobalCache.globalContext, R.font.montserrat_semibold)
            }

        val boldFont: Typeface?
            get() {
                return ResourcesCompat.getFont(MPGlobalCache.globalContext, R.font.montserrat_bold)
            }

        val whiteColor: Int
            get() {
                // -1 is the ARGB int 0xFFFFFFFF, which is the same value as Color.WHITE.
                return -1
            }

        val availableColor: Int
            get() {
                // Throughout this class, strings with and without a leading # are both handed to
                // getColorFromHexString.
                return if (MPUtility.isJustkbPOSFlavor) getParsedColor("676868") else MPExtentions.getColorFromHexString("#C3C5C2")
            }

        val darkRedColor: Int
            get() {
                return getParsedColor("#9F2500")
            }

        val yellowAlertColor: Int
            get() {
                return getParsedColor("#f7d26e")
            }


        val grayColor: Int
            get() {
                return Color.GRAY
            }

        val greenColor: Int
            get() {
                // isJustkbPOSFlavor is tested first, so it decides the result even when
                // isNextEraPOSFlavor is also true; the NextEra branch follows themeGreenColor.
                return if (MPUtility.isJustkbPOSFlavor) MPExtentions.getColorFromHexString("84AD80") else if (MPUtility.isNextEraPOSFlavor) themeGreenColor else getParsedColor("#4cd137")
            }

        val occupiedColor: Int
            get() {
                // On Justkb this follows MPStyle.primaryColorString through primaryColor, so it
                // changes along with the style.
                return if (MPUtility.isJustkbPOSFlavor) primaryColor else MPExtentions.getColorFromHexString("#e74c3c")
            }

        val checkoutColor: Int
            get() {
                return MPExtentions.getColorFromHexString("#2ecc71")
            }

        val splitColor: Int
            get() {
                return MPExtentions.getColorFromHexString("#800080")
            }

        val redColor: Int
            get() {
                // Uses the same literal as redColorBrighter, but the two are separate getters, so
                // editing one leaves the other unchanged.
                return getParsedColor("FC3535")
            }

        /**
         * Null or empty input returns Color.BLACK without reaching the hex parser. Any other
         * string, with or without #, goes to getColorFromHexString, which decides what malformed
         * text produces.
         */
        fun getParsedColor(fontColor: String?): Int {
            return if (fontColor.isNullOrEmpty()) Color.BLACK else MPExtentions.getColorFromHexString(fontColor)
        }


        val greenBtnColor: Int
            get() {
                return if (MPUtility.isNextEraPOSFlavor) themeGreenColor else MPExtentions.getColorFromHexString("#5FCBA1")
            }

        val redColorBrighter: Int
            get() {
                return MPExtentions.getColorFromHexString("FC3535")
            }

        val whiteBackgroundColor: Int
            get() {
                return Color.WHITE
            }

        fun isColorDark(color: Int): Boolean {
            // calculateLuminance gives relative luminance from 0 for black to 1 for white.
            // Color.GRAY (0x888888) comes to about 0.25, so it counts as dark, while white does
            // not.
            return ColorUtils.calculateLuminance(color) < 0.5
        }

        fun areColorsSimilar(color1: Int, color2: Int): Boolean {
            // Alpha is forced to 255 on both colors because ColorUtils.calculateContrast throws
            // IllegalArgumentException for a translucent background.
            val contrastRatio = ColorUtils.calculateContrast(
                ColorUtils.setAlphaComponent(color1, 255),
                ColorUtils.setAlphaComponent(color2, 255)
            )
            // Contrast ratios run from 1 to 21. White against e5e5e5 gives about 1.26, so the pair
            // is similar; white against Color.GRAY gives about 3.55, so it is not.
            return contrastRatio < 3.0
        }

        val sideMenuColor: Int
            get() {
                // Only the EPAY flavor gets white; every other flavor gets the fixed dark value.
                return if (MPUtility.isEPAYPOSFlavor) Color.WHITE else MPExtentions.getColorFromHexString("262338")
            }

        val cDSHighlightColor: Int
            get() {
                // Uses the location's cdsColor when it is non-null and non-empty. A null location
                // object, a null color or an empty color all fall back to 25CCF7.
                return MPExtentions.getColorFromHexString(
                    MPLocationManager.getLocationObject()?.cdsColor.takeIf { !it.isNullOrEmpty() } ?: "25CCF7"
                )
            }


        val cDSPrimaryColor: String
            get() {
                // Returns the unparsed hex text rather than a color int. The fallback literal is
                // written out again here and is not shared with cDSHighlightColor.
                return MPLocationManager.getLocationObject()?.cdsColor.takeIf { !it.isNullOrEmpty() } ?: "25CCF7"
            }

        fun kDiningColorString(): Int {
            return if (MPUtility.isJustkbPOSFlavor) getParsedColor("BBBABB") else getParsedColor("#2c3e50")
        }

        val transparentColor: Int
            get() {
                return getParsedColor("#00FFFFFF")
            }


        val goldColor: Int
            get() {
                return getParsedColor("#ffd73a")
            }

        val darkColor: Int
            get() {
                return getParsedColor("#000000")
            }

        val blackColor2: Int
            get() {
                return getParsedColor("#111111")
            }

        val modifierMenuColor: Int
            get() {
                return getParsedColor("#343434")
            }

        fun getPriceBgColor(transparency: String): Int {
            // Puts the argument in front of six zeros, so "80" becomes "80000000"; the caller
            // controls only the leading digits of the string that gets parsed.
            return getParsedColor("${transparency}000000")
        }

        val pOSBlue: Int
            /**
             * Without the rename, this getter and POSBlue's would both compile to getPOSBlue. From
             * Java, getPOSBlue() reaches POSBlue (1E88E5) and pOSBlueValue() reaches this 202a46
             * color.
             */
            @JvmName("pOSBlueValue") get() {
                return MPExtentions.getColorFromHexString("202a46")
            }

        val darkGrayColor2: Int
            get() {
                return MPExtentions.getColorFromHexString("707070")
            }

        val darkGrayColor: Int
            get() {
                return MPExtentions.getColorFromHexString("505050")
            }


        val darkGrayColor3: Int
            get() {
                return MPExtentions.getColorFromHexString("303030")
            }

        val cartGrayColor: Int
            get() {
                return MPExtentions.getColorFromHexString("404040")
            }

        val cartLightGrayColor: Int
            get() {
                return MPExtentions.getColorFromHexString("aaa8a8")
            }

        val cartLightGrayColor2: Int
            get() {
                return MPExtentions.getColorFromHexString("101010")
            }

        val borderGrayColor: Int
            get() {
                return MPExtentions.getColorFromHexString("e5e5e5")
            }

        val borderGrayColor2: Int
            get() {
                return MPExtentions.getColorFromHexString("CCCCCC")
            }

        val offWhiteColor: Int
            get() {
                return MPExtentions.getColorFromHexString("F1F4F4")
            }

        val offWhiteColor2: Int
            get() {
                return MPExtentions.getColorFromHexString("E7E8E9")
            }

        val payScreenBG: Int
            get() {
                return MPExtentions.getColorFromHexString("F3F3F3")
            }

        val blueColor: Int
            get() {
                return MPExtentions.getColorFromHexString("404C5B")
            }

        val blueColor2: Int
            get() {
                return MPExtentions.getColorFromHexString("0071FF")
            }

        /**
         * Holds the same value as borderGrayColor, but each is parsed on its own.
         */
        val lightGrayColor: Int
            get() {
                return MPExtentions.getColorFromHexString("e5e5e5")
            }

        val lightGrayColor2: Int
            get() {
                return MPExtentions.getColorFromHexString("BBBBBB")
            }

        val hintGrayColor: Int
            get() {
                return MPExtentions.getColorFromHexString("C2C1C1")
            }

        val lightBlueColor: Int
            get() {
                return MPExtentions.getColorFromHexString("CDDEEA")
            }

        val serviceAreaColor: Int
            get() {
                return MPExtentions.getColorFromHexString("2c3e50")
            }

        val colorLightBG: Int
            get() {
                return MPExtentions.getColorFromHexString("f9f9f9")
            }


        val clockInBgColor: Int
            get() {
                return MPExtentions.getColorFromHexString("FFF4F4")
            }


        val colorLightBGBlue: Int
            get() {
                // Mirrors colorLightBG, so it changes whenever colorLightBG does.
                return colorLightBG
            }

        val colorGray: Int
            get() {
                return MPExtentions.getColorFromHexString("AAAAAA")
            }

        val colorGray2: Int
            get() {
                return MPExtentions.getColorFromHexString("86848B")
            }

        val darkColorGray2: Int
            get() {
                return MPExtentions.getColorFromHexString("909090")
            }


        val colorGreen: Int
            get() {
                // On Justkb this defers to greenColor, which resolves to 84AD80 in that flavor.
                // The NextEra test runs only when the Justkb flag is false.
                return if (MPUtility.isJustkbPOSFlavor) greenColor else if (MPUtility.isNextEraPOSFlavor) themeGreenColor else MPExtentions.getColorFromHexString("00802b")
            }


        val colorMediumLightGreen: Int
            get() {
                return MPExtentions.getColorFromHexString("30be34")
            }


        val colorGreenDelivery: Int
            get() {
                return MPExtentions.getColorFromHexString("8BD868")
            }


        val colorLightPink: Int
            get() {
                return MPExtentions.getColorFromHexString("e99f9f")
            }


        val colorOrange: Int
            get() {
                return MPExtentions.getColorFromHexString("#FF5733")
            }

        val colorOrangeDelivery: Int
            get() {
                return MPExtentions.getColorFromHexString("E6FFA500")
            }


        val colorYellow: Int
            get() {
                return MPExtentions.getColorFromHexString("ffca00")
            }

        val colorExtraLightGreen: Int
            get() {
                return MPExtentions.getColorFromHexString("1F00802b")
            }

        val lightRedColor: Int
            get() {
                return MPExtentions.getColorFromHexString("FFDFDF")
            }

        val lightExtraRedColor: Int
            get() {
                return MPExtentions.getColorFromHexString("1FFF0000")
            }


        val colorLightGreen: Int
            get() {
                // On Justkb this resolves through cashGreenColor to 84AD80, the same value
                // greenColor gives there.
                return if (MPUtility.isJustkbPOSFlavor) cashGreenColor else MPExtentions.getColorFromHexString("5fb72a")
            }

        val itemGreenColor: Int
            get() {
                // Justkb takes primaryColor from MPStyle, NextEra takes themeGreenColor, and every
                // other flavor gets a fixed green.
                return if (MPUtility.isJustkbPOSFlavor) primaryColor else if (MPUtility.isNextEraPOSFlavor) themeGreenColor else MPExtentions.getColorFromHexString("30BE35")
            }

        val reservationBGColor: Int
            get() {
                return MPExtentions.getColorFromHexString("243140")
            }

        val kitchenColor: Int
            get() {
                return MPExtentions.getColorFromHexString("f8d151")
            }


        val tabBGColor: Int
            get() {
                return MPExtentions.getColorFromHexString("243140")
            }


        val cashGreenColor: Int
            get() {
                // Also serves as the fallback for cashButtonBGColor and, on Justkb, for
                // colorLightGreen, so a change here reaches both.
                return if (MPUtility.isJustkbPOSFlavor) MPExtentions.getColorFromHexString("84AD80") else if (MPUtility.isNextEraPOSFlavor) themeGreenColor else MPExtentions.getColorFromHexString("47c73c")
            }

        fun getColorState(normalColor: Int, selectedColor: Int): ColorStateList {
            // ColorStateList returns the color of the first state spec that matches, and the empty
            // spec matches every state. It must therefore stay last, or selectedColor would never
            // be chosen.
            val states = arrayOf(
                intArrayOf(android.R.attr.state_selected),  //selected
                intArrayOf() //any other state
            )

            val colors = intArrayOf(
                selectedColor,
                normalColor
            )

            return ColorStateList(states, colors)
        }

        val primaryColor: Int
            get() {
                // Parsed from MPStyle.primaryColorString on each read, so a style change shows up
                // without any reset here. commonButtonColor, loginBtnColor, secondaryColor,
                // cardButtonColor, occupiedColor and itemGreenColor all lead back to this value in
                // some flavors.
                return MPExtentions.getColorFromHexString(MPStyle.primaryColorString)
            }

        val cellButtonColor: Int
            get() {
                return MPExtentions.getColorFromHexString(MPStyle.cardCellButtonColorString)
            }

        val highlightColor: Int
            get() {
                return MPExtentions.getColorFromHexString(MPStyle.highlightedColorString)
            }

        val commonButtonColor: Int
            get() {
                return primaryColor
            }

        val loginBtnColor: Int
            get() {
                return if (MPUtility.isJustkbPOSFlavor) highlightColor else primaryColor
            }

        val payBtnColor: Int
            get() {
                // Outside Justkb this goes through amtPadColor. In the launcher flavor a cached
                // amtPadColor also recolors this button; otherwise it ends at highlightColor.
                return if (MPUtility.isJustkbPOSFlavor) primaryColor else amtPadColor
            }

        val secondaryColor: Int
            get() {
                return if (MPUtility.isJustkbPOSFlavor) MPExtentions.getColorFromHexString("74C2E5") else primaryColor
            }

        val cardButtonColor: Int
            get() {
                val cardBtnBGColor = MPCacheManager.cardBtnBGColor
                // The MPCacheManager value counts only in the launcher flavor and only when it is
                // non-null. A launcher build with no cached value falls through to the Justkb test
                // and then to primaryColor. Because the launcher test runs first, it wins over
                // Justkb.
                return if (MPUtility.isPOSLauncherFlavor && cardBtnBGColor != null) cardBtnBGColor else if (MPUtility.isJustkbPOSFlavor) MPExtentions.getColorFromHexString("74C2E5") else primaryColor
            }

        val cardButtonTextColor: Int
            get() {
                val cardBtnTextColor = MPCacheManager.cardBtnTextColor
                // The text, cash, icon, amount-pad and bottom-bar colors below follow the same
                // pattern: launcher flavor plus a non-null cached value, otherwise the fallback.
                return if (MPUtility.isPOSLauncherFlavor && cardBtnTextColor != null) cardBtnTextColor else whiteColor
            }

        val cashButtonBGColor: Int
            get() {
                val cashBtnBGColor = MPCacheManager.cashBtnBGColor
                return if (MPUtility.isPOSLauncherFlavor && cashBtnBGColor != null) cashBtnBGColor else cashGreenColor
            }

        val cashButtonTextColor: Int
            get() {
                val cashBtnTextColor = MPCacheManager.cashBtnTextColor
                return if (MPUtility.isPOSLauncherFlavor && cashBtnTextColor != null) cashBtnTextColor else whiteColor
            }

        val themeBtnColor: Int
            get() {
                return if (MPUtility.isJustkbPOSFlavor) getParsedColor("1B1B1A") else whiteColor
            }

        val payViewGrayColor: Int
            get() {
                // Recomputed from colorLightBG on every read through the darkenColor extension,
                // with factor 0.1f.
                return colorLightBG.darkenColor(0.1f)
            }

        val cashDrawerIconColor: Int
            get() {
                val cashDrawerIconColor = MPCacheManager.cashDrawerIconColor
                // Falls back in three steps: the launcher cache, then themeGreenColor for NextEra,
                // then colorLightGreen, which itself differs on Justkb.
                return if (MPUtility.isPOSLauncherFlavor && cashDrawerIconColor != null) cashDrawerIconColor else if (MPUtility.isNextEraPOSFlavor) themeGreenColor else colorLightGreen
            }

        val amtPadColor: Int
            get() {
                val amtPadColor = MPCacheManager.amtPadColor
                return if (MPUtility.isPOSLauncherFlavor && amtPadColor != null) amtPadColor else highlightColor
            }

        val orderBottomBarIconColor: Int
            get() {
                val bottomBarBtnColor = MPCacheManager.bottomBarBtnColor
                return if (MPUtility.isPOSLauncherFlavor && bottomBarBtnColor != null) bottomBarBtnColor else highlightColor
            }

        val themeGreenColor: Int
            get() {
                // This is the base for the NextEra branches of greenColor, greenBtnColor,
                // colorGreen, itemGreenColor, cashGreenColor and cashDrawerIconColor.
                return getParsedColor("5BDC2C")
            }

        val comoColor: Int
            get() {
                // comoColor and cityCheersColor share one literal but are separate getters.
                return getParsedColor("326295")
            }

        val cityCheersColor: Int
            get() {
                return getParsedColor("326295")
            }

        val callResumeBtnColor: Int
            get() {
                return getParsedColor("192A56")
            }

        val callRejectBtnColor: Int
            get() {
                return getParsedColor("e74c3c")
            }

        val callAcceptBtnColor: Int
            get() {
                return getParsedColor("2ecc71")
            }

        val callAcceptBGColor: Int
            get() {
                return getParsedColor("4cd137")
            }
    
        // Many callers read the theme through getX() calls; these answer them.
        @JvmName("getBlackColor2Value")
        fun getBlackColor2(): Int = blackColor2
        /**
         * Each property's own getter already compiles to getX. Each matching function therefore
         * gets a ...Value JVM name, since otherwise the two signatures would clash in the
         * companion class.
         */
        @JvmName("getBoldFontValue")
        fun getBoldFont(): Typeface? = boldFont
        @JvmName("getBorderGrayColorValue")
        fun getBorderGrayColor(): Int = borderGrayColor
        @JvmName("getBorderGrayColor2Value")
        fun getBorderGrayColor2(): Int = borderGrayColor2
        @JvmName("getCDSHighlightColorValue")
        fun getCDSHighlightColor(): Int = cDSHighlightColor
        @JvmName("getCartLightGrayColorValue")
        fun getCartLightGrayColor(): Int = cartLightGrayColor
        @JvmName("getCartLightGrayColor2Value")
        fun getCartLightGrayColor2(): Int = cartLightGrayColor2
        @JvmName("getColorLightBGValue")
        fun getColorLightBG(): Int = colorLightBG
        @JvmName("getColorMediumLightGreenValue")
        fun getColorMediumLightGreen(): Int = colorMediumLightGreen
        @JvmName("getDarkColorValue")
        fun getDarkColor(): Int = darkColor
        @JvmName("getDarkGrayColorValue")
        fun getDarkGrayColor(): Int = darkGrayColor
        @JvmName("getDarkGrayColor2Value")
        fun getDarkGrayColor2(): Int = darkGrayColor2
        @JvmName("getFontIconValue")
        fun getFontIcon(): Typeface = fontIcon
        @JvmName("getGrayColorValue")
        fun getGrayColor(): Int = grayColor
        @JvmName("getHighlightColorValue")
        fun getHighlightColor(): Int = highlightColor
        @JvmName("getItemGreenColorValue")
        fun getItemGreenColor(): Int = itemGreenColor
        @JvmName("getLightGrayColorValue")
        fun getLightGrayColor(): Int = lightGrayColor
        @JvmName("getLightRedColorValue")
        fun getLightRedColor(): Int = lightRedColor
        @JvmName("getMediumFontValue")
        fun getMediumFont(): Typeface? = mediumFont
        @JvmName("getOffWhiteColorValue")
        fun getOffWhiteColor(): Int = offWhiteColor
        @JvmName("getOffWhiteColor2Value")
        fun getOffWhiteColor2(): Int = offWhiteColor2
        @JvmName("getPrimaryColorValue")
        fun getPrimaryColor(): Int = primaryColor
        @JvmName("getRedColorValue")
        fun getRedColor(): Int = redColor
        @JvmName("getRegularFontValue")
        fun getRegularFont(): Typeface? = regularFont
        @JvmName("getSemiBoldFontValue")
        fun getSemiBoldFont(): Typeface? = semiBoldFont
        @JvmName("getServiceAreaColorValue")
        fun getServiceAreaColor(): Int = serviceAreaColor
        @JvmName("getTabBGColorValue")
        fun getTabBGColor(): Int = tabBGColor
        @JvmName("getWhiteColorValue")
        fun getWhiteColor(): Int = whiteColor

        val CDSHighlightColor: Int
            /**
             * This getter would also compile to getCDSHighlightColor, the name already taken by
             * cDSHighlightColor's getter, so it is renamed. It returns exactly that property's
             * value.
             */
            @JvmName("CDSHighlightColorValue") get() = cDSHighlightColor

        val POSBlue: Int
            get() {
                return getParsedColor("1E88E5")
            }
    }
}
