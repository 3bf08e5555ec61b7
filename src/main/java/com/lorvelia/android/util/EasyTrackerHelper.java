/*
 * Holds string constants naming tracking actions, categories and screens, plus two tracking
 * methods. Both methods only format their arguments into one line passed to AppLog.e, and the
 * Context parameter is not used.
 */
package com.lorvelia.android.util;

import android.content.Context;

public class EasyTrackerHelper {

    public interface Action {
        public static final String BTN_PRESS = "Button Press";
    }

    /**
     * Category and Screen share most of their values; both MAIN_MENU constants, for example, are
     * the string MAIN_MENU, so a value alone does not tell which set it came from.
     */
    public interface Category {
        public static final String MAIN_MENU = "MAIN_MENU";
        public static final String SUB_MENU = "SUB_MENU";
        public static final String FUNCTION_VIEW = "FUNCTION_VIEW";
        public static final String FUNCTION_CAMERA_VIEW = "FUNCTION_CAMERA_VIEW";
        /**
         * This value is a URL rather than an upper-case name, and Screen.FUNCTION holds the same
         * string.
         */
        public static final String FUNCTION = "http://mobile.service.example/onlineservice.php";
        public static final String TOP_BANNER = "TOP_BANNER";
        public static final String TWGH_LOGO = "TWGH_LOGO";
        public static final String SERVICE_CENTER_SEARCH = "SERVICE_CENTER_SEARCH";

        public static final String ONLINE_CMCIS = "ONLINE_CMCIS";
        public static final String ONLINE_CMCIS_CONSULTATION = "ONLINE_CMCIS_CONSULTATION";
        public static final String ONLINE_CMCIS_DISPENSE = "ONLINE_CMCIS_DISPENSE";
        public static final String ARTICLE = "ARTICLE";
        public static final String DONATE_HOTLINE = "DONATE_HOTLINE";
        public static final String FACEBOOK = "FACEBOOK";

        public static final String EXCHANGE_GIFT = "EXCHANGE_GIFT";
        public static final String GIFT_DETAIL = "GIFT_DETAIL";
        public static final String REDEEM_GIFT = "REDEEM_GIFT";
    }

    /**
     * Screen values are only concatenated into the log line by trackScreen; none is checked
     * against this list.
     */
    public interface Screen {
        public static final String MENU = "MENU";
        public static final String HOTLINE = "HOTLINE";
        public static final String MAIN_MENU = "MAIN_MENU";
        public static final String SUB_MENU = "SUB_MENU";
        public static final String FUNCTION_VIEW = "FUNCTION_VIEW";
        public static final String FUNCTION_CAMERA_VIEW = "FUNCTION_CAMERA_VIEW";
        public static final String FUNCTION = "http://mobile.service.example/onlineservice.php";
        public static final String MORE_APPS = "MORE_APPS";
        public static final String SERVICE_CENTER_SEARCH = "SERVICE_CENTER_SEARCH";
        public static final String SERVICE_CENTER_DETAIL = "SERVICE_CENTER_DETAIL";
        public static final String SERVICE_CENTER_MAP = "SERVICE_CENTER_MAP";

        public static final String ONLINE_CMCIS = "ONLINE_CMCIS";
        public static final String ONLINE_CMCIS_CONSULTATION = "ONLINE_CMCIS_CONSULTATION";
        public static final String ONLINE_CMCIS_DISPENSE = "ONLINE_CMCIS_DISPENSE";

        public static final String ARTICLE = "ARTICLE";
        public static final String ARTICLE_LIST = "ARTICLE_LIST";
        public static final String GIFT_LIST = "GIFT_LIST";
        public static final String GIFT_DETAIL = "GIFT_DETAIL";
        public static final String REDEEMED_GIFT_LIST = "REDEEMED_GIFT_LIST";
    }

    /**
     * Builds category | action | label | value, and a null label or value prints as null. For
     * example, trackEvent(ctx, Category.ARTICLE, Action.BTN_PRESS, null, 1L) logs trackEvent:
     * ARTICLE | Button Press | null | 1.
     */
    public static void trackEvent(Context context, String category, String action, String label, Long value) {
        AppLog.e("trackEvent: " + category + " | " + action + " | " + label + " | " + value);
    }

    /**
     * Logs the screen name after the trackScreen: prefix; nothing else is recorded.
     */
    public static void trackScreen(Context context, String screen) {
        AppLog.e("trackScreen: " + screen);
    }

}
