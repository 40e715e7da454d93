/*
 * Persists the selected theme name as a string in the default SharedPreferences, under a key
 * separate from the one FeelHelper uses.
 */
package com.bellera.app.top.business;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ThemeHelper {
    private static final String SELECTED_THEME = "Locale.Helper.Selected.Theme";

    public static String getThemePreference(Context context, String defaultTheme) {
        return PreferenceManager
                .getDefaultSharedPreferences(context)
                .getString(SELECTED_THEME, defaultTheme);
    }

    public static void setThemePreference(Context context, String theme) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SELECTED_THEME, theme);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following getThemePreference already sees the new value.
        editor.apply();
    }
}
