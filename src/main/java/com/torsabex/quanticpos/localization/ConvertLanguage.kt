/*
 * Builds a ContextWrapper whose configuration uses one given language, and also sets that language
 * as the process-wide default locale list.
 */
package com.torsabex.quanticpos.localization

import android.content.Context
import android.content.ContextWrapper
import android.os.LocaleList

import java.util.Locale

object ConvertLanguage {
    fun wrap(context: Context?, language: String?): ContextWrapper {
        if (context != null) {
            val configuration =
                context.getResources().getConfiguration()
            val locale = Locale(language)
            configuration.setLocale(locale)
            val localeList = LocaleList(locale)
            LocaleList.setDefault(localeList)
            configuration.setLocales(localeList)
            return ContextWrapper(context.createConfigurationContext(configuration))
        }
        // With a null context no configuration is changed, and the wrapper simply wraps null.
        return ContextWrapper(context)
    }
}
