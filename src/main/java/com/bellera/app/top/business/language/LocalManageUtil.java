/*
 * Static helpers that keep language settings through the SPUtil instance got from the given
 * Context: a saved system Locale and a stored integer language choice, which is mapped to Spanish
 * or English. Nothing is cached here, so each call goes back to SPUtil for the value.
 */
package com.bellera.app.top.business.language;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class LocalManageUtil {

    private static final String TAG = "LocalManageUtil";

    // 获取系统语言
    public static Locale getSystemLocale(Context context) {
        return SPUtil.getInstance(context).getSystemCurrentLocal();
    }

    // 获取选择的语言
    public static String getSelectLanguage(Context context) {
        int local = SPUtil.getInstance(context).getSelectLanguage();
        String language;
        // Only the stored value 2 gives "es"; every other value falls back to "en".
        if (local == 2) {
            language = "es";
        } else {
            language = "en";
        }
        return language;
    }

    // 获取选择的语言
    public static Locale getSetLanguageLocale(Context context) {
        int local = SPUtil.getInstance(context).getSelectLanguage();
        Locale language;
        // Uses the same 2-means-"es" rule as getSelectLanguage, so the two methods must change
        // together.
        if (local == 2) {
            language = new Locale("es");
        } else {
            language = new Locale("en");
        }
        return language;
    }

    public static void saveSystemCurrentLanguage(Context context) {
        SPUtil.getInstance(context).setSystemCurrentLocal(Locale.getDefault());
    }

    public static void saveSystemCurrentLanguage(Context context, Configuration newConfig) {
        SPUtil.getInstance(context).setSystemCurrentLocal(Locale.getDefault());
    }

    public static void saveSelectLanguage(Context context, int select) {
        SPUtil.getInstance(context).saveLanguage(select);
    }


}
