package app.util2;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Locale;

public class LangUtils {

    public static String getLanguage(Context context) {
        // The context is ignored. After setLanguage, this returns the language set there rather
        // than the system's.
        return Locale.getDefault().getLanguage();
    }

    /**
     * 设置应用语言
     *
     * @param languageCode auto 跟随系统, zh-Hant 中文繁体, 其他为语言代码
     */
    public static void setLanguage(Context context, String languageCode) {
        Log.d("LangUtils", "setAppLanguage languageCode=" + languageCode);
        Locale myLocale;
        // "auto" reads the system's locale, not Locale.getDefault(), which an earlier call in this
        // process may already have replaced.
        if (TextUtils.equals("auto", languageCode)) {
            // 跟随系统
            myLocale = Resources.getSystem().getConfiguration().locale;
        } else if (TextUtils.equals("zh-Hant", languageCode)) {
            // 中文繁体, zh_HK
            myLocale = new Locale("zh", "HK");
        } else {
            // Any other code becomes a language-only Locale, so "en" has no country.
            myLocale = new Locale(languageCode);
        }
        Locale.setDefault(myLocale);
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(myLocale);
        } else{
            conf.locale = myLocale;
        }
        res.updateConfiguration(conf, dm);
    }
}
