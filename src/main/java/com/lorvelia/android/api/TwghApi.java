/*
 * Holds the settings the app needs to call its server API. These are the base hosts, the command
 * names, the language codes, the help and accessibility pages per language, and a parameter list
 * for each call, built as NetworkApi.Api constants. init gives the shared Volley queue and
 * API_HOST to the inherited two-argument init. getImageUrl turns a server image path into a full
 * URL and percent-encodes its last path segment. getSubCategoryName maps a service sub-category
 * code to a localized string, using a static map that the static initializer fills once when the
 * class loads.
 */
package com.lorvelia.android.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.lorvelia.android.R;
import com.lorvelia.android.activity.App_Value;
import com.lorvelia.android.util.AppLog;

import java.net.URLEncoder;
import java.util.HashMap;

public class TwghApi extends NetworkApi {
    /**
     * Base address for API requests, passed through App_Value.address before being handed to the
     * parent's init.
     */
    private static final String API_HOST = App_Value.address("https://mobile.app-portal.example/app/public_html/index.php/API/");
    /**
     * Prefix that getImageUrl puts before image paths that do not contain "http".
     */
    private static final String TARGET_HOST = App_Value.address("https://mobile.app-portal.example/app/public_html/");

    /**
     * The three server constants hold the same address string.
     */
    public static final String HOST_SERVER_TWGH = "https://mobile.app-portal.example/app/public_html/";
    public static final String HOST_SERVER_DEV = "https://mobile.app-portal.example/app/public_html/";
    public static final String HOST_SERVER_PROD = "https://mobile.app-portal.example/app/public_html/";
    /**
     * Maps sub-category codes to string resource ids. It is filled only in the static block below
     * and is only read afterwards, by getSubCategoryName.
     */
    private static HashMap<String, Integer> sServiceSubCateMap = new HashMap<String, Integer>();

    /**
     * Menu type codes, mostly digit strings. FACEBOOK and DONATE are word codes.
     */
    public interface MainMenuType {
        public static final String OTHER = "0";
        public static final String SERVICE_CENTRE = "1";
        public static final String GIFT = "2";
        public static final String ARTICLE_LIST = "3";
        public static final String ARTICLE_DETAIL = "4";
        public static final String FACEBOOK = "FACEBOOK";
        public static final String DONATE = "DONATE";
    }

    /**
     * getImageUrl returns this for null or empty input, so callers always get a non-empty URL
     * string.
     */
    public static final String DUMMY_URL = "http://www.dummy-site.example/";

    public static void init(RequestQueue queue) {
        init(queue, API_HOST);
    }

    public static String getImageUrl(String urlString) {
        if (TextUtils.isEmpty(urlString))
            return DUMMY_URL;

        try {
            // The filename is encoded only when the path does not end in "/". A trailing slash
            // means there is no last segment to encode.
            if (!urlString.substring(urlString.length() - 1).equals("/")) {
                String filename = urlString.substring(urlString.lastIndexOf("/") + 1);
                // URLEncoder does form encoding, so a space becomes "+". A literal "+" in the name
                // becomes "%2B" here, so the replace on the next line only changes spaces. For
                // example, "img/my pic.jpg" becomes "img/my%20pic.jpg".
                filename = URLEncoder.encode(filename, "UTF-8");
                filename = filename.replace("+", "%20"); // Sample: "%20" for space
                urlString = urlString.substring(0, urlString.lastIndexOf("/")) + "/" + filename;
            }
        } catch (Exception e) {
            // A failure at any step is printed and the method carries on with urlString as it
            // stood before that step.
            e.printStackTrace();
        }

        // Any string containing "http" anywhere is returned as is. Anything else is prefixed, so
        // "uploads/a.png" becomes TARGET_HOST + "uploads/a.png" with no separator added.
        if (urlString.contains("http"))
            return urlString;

        return TARGET_HOST + urlString;
    }

    static {
        // Seventeen codes, SCC00001 to SCC00017, each mapped to the string resource with the
        // matching number.
        sServiceSubCateMap.put("SCC00001", R.string.service_cate_00001);
        sServiceSubCateMap.put("SCC00002", R.string.service_cate_00002);
        sServiceSubCateMap.put("SCC00003", R.string.service_cate_00003);
        sServiceSubCateMap.put("SCC00004", R.string.service_cate_00004);
        sServiceSubCateMap.put("SCC00005", R.string.service_cate_00005);
        sServiceSubCateMap.put("SCC00006", R.string.service_cate_00006);
        sServiceSubCateMap.put("SCC00007", R.string.service_cate_00007);
        sServiceSubCateMap.put("SCC00008", R.string.service_cate_00008);
        sServiceSubCateMap.put("SCC00009", R.string.service_cate_00009);
        sServiceSubCateMap.put("SCC00010", R.string.service_cate_00010);
        sServiceSubCateMap.put("SCC00011", R.string.service_cate_00011);
        sServiceSubCateMap.put("SCC00012", R.string.service_cate_00012);
        sServiceSubCateMap.put("SCC00013", R.string.service_cate_00013);
        sServiceSubCateMap.put("SCC00014", R.string.service_cate_00014);
        sServiceSubCateMap.put("SCC00015", R.string.service_cate_00015);
        sServiceSubCateMap.put("SCC00016", R.string.service_cate_00016);
        sServiceSubCateMap.put("SCC00017", R.string.service_cate_00017);
    }

    /**
     * Command names. Each Apis entry lists "cmd" as its first parameter name. UNREG_DEVICE_TOKEN's
     * value is "delDeviceToken", which differs from its constant name.
     */
    public interface ApiCmd {
        public static final String UPDATE_DATA = "updateData";
        public static final String SUB_MENU_LIST = "subMenuList";
        public static final String ARTICLE_DETAIL_LIST = "articleDetailList";
        public static final String ARTICLE_HEADER_FOOTER = "articleHeaderFooter";
        public static final String ONE_ARTICLE_DETAIL = "oneArticleDetail";
        public static final String CHECK_FAV_ITEM = "checkFavItem";
        public static final String GIFT_DETAIL_LIST = "giftDetailList";
        public static final String CONFIRM_REDEEM_GIFT = "confirmRedeemGift";
        public static final String CONFIRM_EXCHANGE_GIFT = "confirmExchangeGift";
        public static final String REG_DEVICE_TOKEN = "regDeviceToken";
        public static final String UNREG_DEVICE_TOKEN = "delDeviceToken";
        public static final String NOTIFICATION_LIST = "notificationList";
        public static final String CHECK_ANDROID_VER = "checkAndroidVer";
        public static final String CM_NAME = "getCMClinicAddress";
        public static final String CM_DISPENSE_QUEUE = "getDispenseQueue";
        public static final String CM_DECOCT_STATUS = "getCMDecoctStatus";
        public static final String CM_CONSULTATION_QUEUE = "getVisitQueue";
        public static final String CM_DELETE_QUEUE = "delQueue";
        public static final String CM_MY_QUEUE="getmyQueueStatus";

    }

    /**
     * Lower-case language codes: traditional Chinese, English and simplified Chinese.
     */
    public interface ApiLang {
        public static final String TC = "tc";
        public static final String EN = "en";
        public static final String SC = "sc";
    }

    /**
     * User guide pages, one per language code in ApiLang.
     */
    public interface HelpUrl {
        static final String TC = "https://mobile.app-portal.example/app/guide/guide_tc.htm";
        static final String EN = "https://mobile.app-portal.example/app/guide/guide_en.htm";
        static final String SC = "https://mobile.app-portal.example/app/guide/guide_sc.htm";
    }

    /**
     * Accessibility pages, one per language code in ApiLang.
     */
    public interface AccessibilityUrl {
        static final String TC = "http://www.org-site.example/accessibility/";
        static final String EN = "http://www.org-site.example/en/accessibility/";
        static final String SC = "http://www.fjt2.net/gate/gb/www.org-site.example/accessibility/";
    }

    /**
     * An id missing from the map, or a null id, gives an empty name.
     */
    public static String getSubCategoryName(Context context, String subCateId) {
        AppLog.e("subCateId" + subCateId);
        // A HashMap lookup with an unknown or null key gives null. The check on the next line
        // stops getString from unboxing a null Integer.
        Integer resId = sServiceSubCateMap.get(subCateId);
        return resId == null ? "" : context.getString(resId);
    }

    public interface ServiceUnitCategoryId {
        String MEDICAL = "SC000001"; // ServiceUnit: Medical Centre
        String EDU = "SC000002"; // ServiceUnit: Education Centre
        String SOCIAL = "SC000003";
        String OTHERS = "SC000004"; // ServiceUnit: OTHERS
    }

    /**
     * Every entry passes an empty string as its first constructor argument, followed by the
     * request parameter names in order, always starting with "cmd".
     */
    public interface Apis {
        NetworkApi.Api UPDATE_DATA = new NetworkApi.Api(
                "",
                "cmd", "LastUpdateTimeStamp", "MobileOS"
        );

        Api SUB_MENU_LIST = new Api(
                "",
                "cmd", "MainMenuID"
        );

        Api ARTICLE_DETAIL_LIST = new Api(
                "",
                "cmd", "SubMenuID", "LastTimeArticleID", "MobileOS", "Language"
        );

        Api ARTICLE_HEADER_FOOTER = new Api(
                "",
                "cmd"
        );

        Api ONE_ARTICLE_DETAIL = new Api(
                "",
                "cmd", "ArticleID", "MobileOS"
        );

        Api CHECK_FAV_ITEM = new Api(
                "",
                "cmd", "Data"
        );

        Api GIFT_DETAIL_LIST = new Api(
                "",
                "cmd"
        );

        /**
         * Redeem and exchange declare the same parameter list: gift id, quantity and device id.
         */
        Api CONFIRM_REDEEM_GIFT = new Api(
                "",
                "cmd", "GiftID", "Quantity", "DeviceID"
        );

        Api CONFIRM_EXCHANGE_GIFT = new Api(
                "",
                "cmd", "GiftID", "Quantity", "DeviceID"
        );

        Api REG_DEVICE_TOKEN = new Api(
                "",
                "cmd", "DeviceToken", "MobileOS"
        );

        Api UNREG_DEVICE_TOKEN = new Api(
                "",
                "cmd", "DeviceToken"
        );

        Api NOTIFICATION_LIST = new Api(
                "",
                "cmd"
        );

        Api CHECK_ANDROID_VER = new Api(
                "",
                "cmd"
        );

        Api CM_APPOINTMENT = new Api(
                "",
                "cmd", "AppDate" , "Clinic", "Ward", "Slot", "Speciality"
        );
    }
}
