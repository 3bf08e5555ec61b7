/*
 * Typed getters and setters over the shared preferences from PreferenceHelper, one pair per key in
 * PrefKey. Each getter supplies its own default when a key is absent: true for the
 * language-config, help and login-name flags, ENG for the language code, 0 for numbers and an
 * empty string for text. setScoreExpiryDate is the one setter with logic: it resets the stored
 * article score when the expiry date changes.
 */
package com.lorvelia.android.util;

public class AppPref {

    /**
     * These strings are the names stored on the device, so renaming one loses the value saved
     * under the old name.
     */
    public interface PrefKey {
        String NEED_CONFIG_LANGUAGE = "NEED_CONFIG_LANGUAGE";
        String APP_LANG_CODE = "APP_LANG_CODE";
        String LAST_UPDATE_DATA_STAMP = "LAST_UPDATE_DATA_STAMP";
        String HOME_SCREEN_BANNER_HEIGHT = "HOME_SCREEN_BANNER_HEIGHT";
        String APP_FIRST_START_STAMP = "APP_FIRST_START_STAMP";
        String SYS_GEN_KEY = "SYS_GEN_KEY";
        String USER_GEN_KEY = "USER_GEN_KEY";
        String ARTICLE_SCORE = "ARTICLE_SCORE";
        String SYS_GIFT_GEN_KEY = "SYS_GIFT_GEN_KEY";
        String LAST_SCORE_UPDATE_STAMP = "LAST_SCORE_UPDATE_STAMP";
        String SCORE_EXPIRY_DATE = "SCORE_EXPIRY_DATE";
        String PREV_EXPIRY_DATE = "PREV_EXPIRY_DATE";
        String GCM_REG_ID = "GCM_REG_ID";
        String GCM_REG_APP_VERSION = "GCM_REG_APP_VERSION";
        String SHOW_HELP_ON_START = "SHOW_HELP_ON_START";
        String READ_LOGIN_NAME = "READ_LOGIN_NAME";
    }

    public static void setNeedConfigLanguage(boolean value) {
        PreferenceHelper.setBooleanPref(PrefKey.NEED_CONFIG_LANGUAGE, value);
    }

    public static boolean needConfigLanguage() {
        // Defaults to true, so a fresh install reports that the language still needs configuring.
        return PreferenceHelper.getSharedPreferences().getBoolean(PrefKey.NEED_CONFIG_LANGUAGE, true);
    }

    public static void setAppLanguageCode(int code) {
        PreferenceHelper.setIntPref(PrefKey.APP_LANG_CODE, code);
    }

    public static int getAppLanguageCode() {
        // Falls back to ENG when no language has been saved yet.
        return PreferenceHelper.getSharedPreferences().getInt(PrefKey.APP_LANG_CODE, AppLanguage.LanguageCode.ENG);
    }

    public static void setLastUpdateDataStamp(String ts) {
        PreferenceHelper.setStringPref(PrefKey.LAST_UPDATE_DATA_STAMP, ts);
    }

    public static String getLastUpdateDataStamp() {
        return PreferenceHelper.getSharedPreferences().getString(PrefKey.LAST_UPDATE_DATA_STAMP, "");
    }

    public static void setHomeScreenBannerHeight(int height) {
        PreferenceHelper.setIntPref(PrefKey.HOME_SCREEN_BANNER_HEIGHT, height);
    }

    public static int getHomeScreenBannerHeight() {
        // Returns 0 when no height has been saved.
        return PreferenceHelper.getSharedPreferences().getInt(PrefKey.HOME_SCREEN_BANNER_HEIGHT, 0);
    }

    public static void setAppFirstStartStamp(long ts) {
        PreferenceHelper.setLongPref(PrefKey.APP_FIRST_START_STAMP, ts);
    }

    public static long getAppFirstStartStamp() {
        // Returns 0 when the first start was never recorded.
        return PreferenceHelper.getSharedPreferences().getLong(PrefKey.APP_FIRST_START_STAMP, 0);
    }

    public static void setSysGenKey(String key) {
        PreferenceHelper.setStringPref(PrefKey.SYS_GEN_KEY, key);
    }

    public static String getSysGenKey() {
        return PreferenceHelper.getSharedPreferences().getString(PrefKey.SYS_GEN_KEY, "");
    }

    public static void setUserGenKey(String key) {
        PreferenceHelper.setStringPref(PrefKey.USER_GEN_KEY, key);
    }

    public static String getUserGenKey() {
        return PreferenceHelper.getSharedPreferences().getString(PrefKey.USER_GEN_KEY, "");
    }


    public static void setArticleScore(String score) {
        PreferenceHelper.setStringPref(PrefKey.ARTICLE_SCORE, score);
    }

    public static String getArticleScore() {
        return PreferenceHelper.getSharedPreferences().getString(PrefKey.ARTICLE_SCORE, "");
    }

    public static void setSysGiftGenKey(String key) {
        PreferenceHelper.setStringPref(PrefKey.SYS_GIFT_GEN_KEY, key);
    }

    public static String getSysGiftGenKey() {
        return PreferenceHelper.getSharedPreferences().getString(PrefKey.SYS_GIFT_GEN_KEY, "");
    }

    public static void setLastScoreUpdateStamp(String stamp) {
        PreferenceHelper.setStringPref(PrefKey.LAST_SCORE_UPDATE_STAMP, stamp);
    }

    public static String getLastScoreUpdateStamp() {
        return PreferenceHelper.getSharedPreferences().getString(PrefKey.LAST_SCORE_UPDATE_STAMP, "");
    }

    public static void setScoreExpiryDate(String expiryDate) {
        // Compares against the previously saved date: with prev A and new B the score is cleared,
        // while new A keeps it; a null expiryDate throws here.
        if (!expiryDate.equals(getPrevExpiryDate())) {
            setArticleScore("");
        }

        // Prev is written after the check so the next call compares against this date; after this
        // call both keys hold the same date.
        setPrevExpiryDate(expiryDate);
        PreferenceHelper.setStringPref(PrefKey.SCORE_EXPIRY_DATE, expiryDate);
    }

    public static String getScoreExpiryDate() {
        return PreferenceHelper.getSharedPreferences().getString(PrefKey.SCORE_EXPIRY_DATE, "");
    }

    public static void setPrevExpiryDate(String expiryDate) {
        PreferenceHelper.setStringPref(PrefKey.PREV_EXPIRY_DATE, expiryDate);
    }

    public static String getPrevExpiryDate() {
        return PreferenceHelper.getSharedPreferences().getString(PrefKey.PREV_EXPIRY_DATE, "");
    }

    public static void setGcmRegId(String regId) {
        PreferenceHelper.setStringPref(PrefKey.GCM_REG_ID, regId);
    }

    public static String getGcmRegId() {
        return PreferenceHelper.getSharedPreferences().getString(PrefKey.GCM_REG_ID, "");
    }

    public static void setGcmRegAppVersion(int versionCode) {
        PreferenceHelper.setIntPref(PrefKey.GCM_REG_APP_VERSION, versionCode);
    }

    public static int getGcmRegAppVersion() {
        return PreferenceHelper.getSharedPreferences().getInt(PrefKey.GCM_REG_APP_VERSION, 0);
    }

    /**
     * Despite the parameter name, the value is stored as the show-help flag.
     */
    public static void setShowHelpOnStart(boolean read) {
        PreferenceHelper.setBooleanPref(PrefKey.SHOW_HELP_ON_START, read);
    }

    public static void setLoginNameOnStart(boolean read) {
        // Stored under READ_LOGIN_NAME, the same key that getLoginNameOnStart reads.
        PreferenceHelper.setBooleanPref(PrefKey.READ_LOGIN_NAME, read);
    }

    public static boolean getShowHelpOnStart() {
        // Defaults to true, so help shows on start until the flag is explicitly set to false.
        return PreferenceHelper.getSharedPreferences().getBoolean(PrefKey.SHOW_HELP_ON_START, true);
    }

    public static boolean getLoginNameOnStart() {
        return PreferenceHelper.getSharedPreferences().getBoolean(PrefKey.READ_LOGIN_NAME, true);
    }
}
