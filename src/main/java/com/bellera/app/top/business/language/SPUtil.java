package com.bellera.app.top.business.language;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * Stores the language picked in the settings (1 English, 2 Spanish) and the system locale seen
 * last.
 */
public class SPUtil {

    private static final String PREFERENCE_NAME = "language_setting";
    private static final String SELECTED_LANGUAGE = "selected_language";
    private static final String SYSTEM_LANGUAGE = "system_language";
    private static final String SYSTEM_COUNTRY = "system_country";

    private static SPUtil instance;
    private final SharedPreferences preferences;

    private SPUtil(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SPUtil getInstance(Context context) {
        if (instance == null) {
            instance = new SPUtil(context);
        }
        return instance;
    }

    public void saveLanguage(int select) {
        preferences.edit().putInt(SELECTED_LANGUAGE, select).apply();
    }

    public int getSelectLanguage() {
        return preferences.getInt(SELECTED_LANGUAGE, 0);
    }

    public void setSystemCurrentLocal(Locale locale) {
        preferences.edit().putString(SYSTEM_LANGUAGE, locale.getLanguage()).putString(SYSTEM_COUNTRY, locale.getCountry()).apply();
    }

    public Locale getSystemCurrentLocal() {
        return new Locale(preferences.getString(SYSTEM_LANGUAGE, Locale.getDefault().getLanguage()),
                preferences.getString(SYSTEM_COUNTRY, Locale.getDefault().getCountry()));
    }
}
