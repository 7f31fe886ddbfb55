package com.aldaria.library.base.util;

import android.content.res.Resources;

import java.util.Locale;

/** The system's language, in the form the server expects. */
public class Lang {

    private static Locale systemLocale() {
        return Resources.getSystem().getConfiguration().getLocales().get(0);
    }

    /** "zh-Hans" or "zh-Hant" for Chinese, else the language code ("en", "es", ...). */
    public static String getLanguageCode() {
        Locale locale = systemLocale();
        if (!"zh".equals(locale.getLanguage())) {
            return locale.getLanguage();
        }
        String country = locale.getCountry();
        boolean traditional = "Hant".equals(locale.getScript())
                || "TW".equals(country) || "HK".equals(country) || "MO".equals(country);
        return traditional ? "zh-Hant" : "zh-Hans";
    }

    public static String getCountryCode() {
        return systemLocale().getCountry();
    }

    /** 1 when the system's language is Chinese, else 0. */
    public static int getSystemLanguage() {
        return "zh".equals(systemLocale().getLanguage()) ? 1 : 0;
    }
}
