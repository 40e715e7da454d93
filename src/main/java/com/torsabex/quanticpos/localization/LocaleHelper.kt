/*
 * Keeps the chosen language in a volatile in-memory cache backed by the "language_pref" shared
 * preferences file, falling back to the device locale's language when nothing is stored.
 * getLanguage and preloadLanguage fill the cache from preferences, the latter on an IO coroutine,
 * and both copy it into Constants.lang. setLocale writes the cache, preferences and
 * Constants.lang, then pushes the locale into the context's resources.
 */
package com.torsabex.quanticpos.localization

import android.annotation.TargetApi
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.os.Build
import android.os.LocaleList

import com.torsabex.quanticpos.helpers.Constants

import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class LocaleHelper {
    companion object {
        // ✅ Cache the language to avoid repeated SharedPreferences reads
        @Volatile
        private var cachedLanguage: String? = null

        // ✅ Coroutine scope for background language preloading
        private val localeScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

        fun getLanguage(context: Context): String? {
            // ✅ Return cached value if available (instant)
            cachedLanguage?.let { return it }

            // ✅ Use applicationContext for reading preferences
            val appContext = context.applicationContext
            // Preferences are read only while the cache is empty, so a device in French with
            // nothing saved caches "fr" and keeps returning it.
            val language = getPersistedData(appContext, Locale.getDefault().language)
            cachedLanguage = language
            Constants.lang = "" + language
            return language
        }

        // ✅ Preload language on background thread
        fun preloadLanguage(context: Context) {
            // launch returns at once; until the coroutine finishes, getLanguage may still read
            // preferences itself, and both store the same value.
            localeScope.launch {
                val appContext = context.applicationContext
                val language = getPersistedData(appContext, Locale.getDefault().language)
                cachedLanguage = language
                Constants.lang = "" + language
            }
        }

        fun setLocale(context: Context, language: String) {
            // ✅ Update cache instantly
            cachedLanguage = language

            // ✅ Async write to SharedPreferences (non-blocking)
            persist(context.applicationContext, language)

            // ✅ Save to Constants
            Constants.lang = "" + language

            // Runs after the cache and preference are updated, and changes the given context's
            // resources in place.
            updateResources(context, language)
        }

        /**
         * Returns the stored "selected_language" value, or defaultLanguage when none was saved.
         */
        private fun getPersistedData(context: Context, defaultLanguage: String): String? {
            val preferences = context.getSharedPreferences("language_pref", Context.MODE_PRIVATE)
            return preferences.getString("selected_language", defaultLanguage)
        }

        // ✅ Async write to SharedPreferences
        private fun persist(context: Context, language: String?) {
            cachedLanguage = language
            val preferences = context.getSharedPreferences("language_pref", Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = preferences.edit()
            editor.putString("selected_language", language)
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so this call does not block.
            editor.apply()
        }

        /**
         * Marked for API 24 and up, where LocaleList and setLocales exist.
         */
        @TargetApi(Build.VERSION_CODES.N)
        fun updateResources(context: Context, language: String): Context {
            val locale = Locale(language)
            Locale.setDefault(locale)

            val resources: Resources = context.resources
            val localeList = LocaleList(locale)
            val configuration = resources.configuration

            configuration.setLocale(locale)
            configuration.setLocales(localeList)
            configuration.setLayoutDirection(locale)

            context.createConfigurationContext(configuration)
            // updateConfiguration mutates the context's existing Resources, so the returned
            // context is the same object that was passed in.
            resources.updateConfiguration(configuration, resources.displayMetrics)

            return context
        }

        /**
         * Same steps for older platforms, using the single-locale configuration field instead of a
         * LocaleList.
         */
        private fun updateResourcesLegacy(context: Context, language: String?): Context? {
            val locale = Locale(language)
            Locale.setDefault(locale)

            val resources: Resources = context.resources
            val configuration = resources.configuration

            configuration.locale = locale
            configuration.setLayoutDirection(locale)

            resources.updateConfiguration(configuration, resources.displayMetrics)
            return context
        }
    }
}
