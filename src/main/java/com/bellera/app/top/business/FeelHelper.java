/*
 * Stores and reads one string setting under a fixed key in the app's default SharedPreferences. A
 * value written by setFeelPreference is returned by later reads, and until then the caller's
 * default is returned.
 */
package com.bellera.app.top.business;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class FeelHelper {

    private static final String SELECTED_FEEL = "Locale.Helper.Selected.Feel";

    public static String getFeelPreference(Context context, String defaultFeel) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(SELECTED_FEEL, defaultFeel);
    }

    public static void setFeelPreference(Context context, String feel) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SELECTED_FEEL, feel);
        editor.apply();
    }
}
