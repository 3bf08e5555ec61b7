/*
 * Keeps the app language as one of three integer codes in preferences and turns a code into a
 * Locale applied to the process default and the context resources. It also maps the stored code to
 * font file names, server language keys and cached typefaces. initLanguageSetting picks the code
 * from the system locale on first run and from preferences afterwards, then calls setLanguage,
 * which stores the code again. Other screens learn of a change through a local broadcast.
 */
package com.lorvelia.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.Locale;

public class AppLanguage {

    public static final String LANG_BROADCAST_ACTION = "com.lorvelia.android.util.LANG_BROADCAST_ACTION";

    public interface LanguageCode {
        int ENG = 0;
        int HK = 1;
        int CN = 2;
        /**
         * The number of codes above, not a language.
         */
        int COUNT = 3;
    }

    private static final String LOCALE_CODE_ENG = "en";
    private static final String LOCALE_CODE_TRAD_CHI = "zh";
    private static final String LOCALE_CODE_TRAD_CHI_TW = "zh_TW";
    private static final String LOCALE_CODE_TRAD_CHI_HK = "zh_HK";
    private static final String LOCALE_CODE_SIMP_CHI = "zh_CN";
    private static final String SERVER_LANG_KEY_ENG = "en-US";
    private static final String SERVER_LANG_KEY_HK = "zh-HK";

    /**
     * Cache keyed by font file name and shared across the process.
     */
    private static HashMap<String, Typeface> sTypefaceHashMap = new HashMap<>();

    public interface FontName {
        String M_HEI_HK_BOLD = "MHeiHK-Bold.otf";
        String M_HEI_HK_LIGHT = "MHeiHK-Light.otf";
        String M_HEI_HK_MEDIUM = "MHeiHK-Medium.otf";

        String ROBOTO_BOLD = "Roboto-Bold.ttf";
        String ROBOTO_LIGHT = "Roboto-Light.ttf";
        String ROBOTO_MEDIUM = "Roboto-Medium.ttf";
    }

    public enum FONT_STYLE {
        BOLD, LIGHT, MEDIUM
    }

    public static void initLanguageSetting(Context context) {
        int langCode;
        // The flag defaults to true, so only the first run reads the system locale; later runs
        // reuse the stored code.
        if (AppPref.needConfigLanguage()) {
            String languageCode = Locale.getDefault().toString();
            int langIdx = getLanguageIdx(languageCode);
            AppPref.setNeedConfigLanguage(false);
            AppPref.setAppLanguageCode(langIdx);
            langCode = langIdx;
        } else {
            langCode = AppPref.getAppLanguageCode();
        }

        setLanguage(context, langCode);
    }

    private static int getLanguageIdx(String languageCode) {
        int langIdx;
        // zh_CN, with or without a script suffix, maps to CN; any other tag containing "zh", such
        // as zh_TW, maps to HK; everything else maps to ENG.
        if (languageCode.startsWith(LOCALE_CODE_SIMP_CHI)) {
            langIdx = LanguageCode.CN;
        } else if (languageCode.contains(LOCALE_CODE_TRAD_CHI)) {
            langIdx = LanguageCode.HK;
        } else {
            langIdx = LanguageCode.ENG;
        }

        AppLog.e("get language idx: " + langIdx);
        return langIdx;
    }

    public static String getLocaleLanguage(int langCode) {
        String language = LOCALE_CODE_ENG;

        switch (langCode) {
            case LanguageCode.CN:
                language = LOCALE_CODE_SIMP_CHI;
                break;
            case LanguageCode.HK:
                language = LOCALE_CODE_TRAD_CHI_HK;
                break;
            case LanguageCode.ENG:
            default:
                language = LOCALE_CODE_ENG;
                break;
        }

        AppLog.i("getDisplayLanguage: " + language);
        return language;
    }

    public static void setLanguage(Context context, int langCode) {
        setLanguage(context, getLocaleLanguage(langCode));
    }

    private static void setLanguage(Context context, String language) {
        AppLog.i("setLanguage: " + language);

        // Compared by reference, so language must be one of the constants returned by
        // getLocaleLanguage; for example zh_HK gives Locale(zh, HK) and zh_CN gives Locale(zh,
        // CN).
        String lang = (language == LOCALE_CODE_ENG) ? LOCALE_CODE_ENG : LOCALE_CODE_TRAD_CHI;
        String country = (language == LOCALE_CODE_ENG) ? "US" : ((language == LOCALE_CODE_SIMP_CHI) ? "CN" : "HK");
        Locale myLocale = new Locale(lang, country);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;

        // updateConfiguration changes only this context's resources; Locale.setDefault above
        // covers code that reads the default locale.
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());

        // Round-trips the locale string to a code: en gives ENG, zh_HK gives HK and zh_CN gives
        // CN, so the stored code matches langCode.
        AppPref.setAppLanguageCode(getLanguageIdx(language));
    }

    public static String getFontName(FONT_STYLE fontStyle) {
        // All three codes share the Roboto files, so the font does not vary by language; an
        // unknown stored code or style falls through to an empty name.
        switch (AppPref.getAppLanguageCode()) {
            case LanguageCode.ENG:
            case LanguageCode.HK:
            case LanguageCode.CN:
                if (fontStyle == FONT_STYLE.MEDIUM) {
                    return FontName.ROBOTO_MEDIUM;
                } else if (fontStyle == FONT_STYLE.BOLD) {
                    return FontName.ROBOTO_BOLD;
                } else if (fontStyle == FONT_STYLE.LIGHT) {
                    return FontName.ROBOTO_LIGHT;
                }
                break;
        }

        return "";
    }

    private static Typeface createTypeFace(Context context, String fileName) {
        try {
            // Fonts are read from the assets fonts folder; a missing or unreadable file is caught
            // and yields null.
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + fileName);
            AppLog.d("inited font type: " + fileName);
            return tf;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Typeface getTypeFace(Context context, String filename) {

        Typeface tf = sTypefaceHashMap.get(filename);

        if (tf == null) {
            tf = createTypeFace(context, filename);
            // A null result is stored too, but get returns null for it, so a failed font is
            // retried on the next call.
            sTypefaceHashMap.put(filename, tf);
        }

        return tf;
    }

    public static boolean isEn() {
        return AppPref.getAppLanguageCode() == LanguageCode.ENG;
    }

    public static boolean isHk() {
        return AppPref.getAppLanguageCode() == LanguageCode.HK;
    }

    public static boolean isCn() {
        return AppPref.getAppLanguageCode() == LanguageCode.CN;
    }

    public static String getServerLangKey() {
        String serverLangKey;

        // Only HK has its own key; CN falls into the default case and gets en-US.
        switch (AppPref.getAppLanguageCode()) {
            case LanguageCode.HK:
                serverLangKey = SERVER_LANG_KEY_HK;
                break;
            case LanguageCode.ENG:
            default:
                serverLangKey = SERVER_LANG_KEY_ENG;
        }

        return serverLangKey;
    }

    public static String getServerLangKeyEng() {
        return SERVER_LANG_KEY_ENG;
    }

    public static String getServerLangKeyChi() {
        return SERVER_LANG_KEY_HK;
    }

    public static void broadcastLanguageChanged(Context context) {
        Intent intent = new Intent();
        intent.setAction(AppLanguage.LANG_BROADCAST_ACTION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Reaches only receivers registered in this process with LocalBroadcastManager; their
        // filter must list CATEGORY_DEFAULT, since every intent category has to be in the filter
        // to match.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

}
