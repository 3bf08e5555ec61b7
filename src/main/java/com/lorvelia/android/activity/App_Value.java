package com.lorvelia.android.activity;

import com.lorvelia.android.TwghApp;
import com.lorvelia.android.util.AppConfig;
import com.lorvelia.android.util.AppPref;

/**
 * App-wide values: the fixed server addresses and the values that screens hand to each other.
 */
public class App_Value {
    /**
     * JVM system property with a base address (e.g. http://127.0.0.1:18080) that points every
     * address the app fetches at one local server; unset, the addresses stand as written.
     */
    public static final String SERVER_PROPERTY = "lorvelia.server";

    /**
     * Every host ends with '/', so paths are appended directly.
     */
    private static final String PORTAL_HOST = "https://mobile.app-portal.example/app/public_html/";
    private static final String MEMBERSHIP_HOST = "https://mobile.app-portal.example/membership/";
    private static final String IAMSMART_HOST = "https://mobile.app-portal.example/iamsmart/";

    private static App_Value sInstance;

    private String data;
    private String pushToken = "";
    private String vip = "0";
    private int appType = 0;
    private String onlineAppointmentPayment = "";

    /**
     * Created lazily under the class lock. Its values live only in process memory, except the push
     * token, which setpushToken also stores in AppPref.
     */
    public static synchronized App_Value getInstance() {
        if (sInstance == null) {
            sInstance = new App_Value();
        }
        return sInstance;
    }

    /**
     * Maps https://host/path to base/host/path when the server property is set.
     */
    public static String address(String url) {
        String base = System.getProperty(SERVER_PROPERTY);
        if (base == null || base.isEmpty()) {
            return url;
        }
        return url.replaceFirst("^https?://", base + "/");
    }

    /**
     * "D" is a development build (web view debugging on), "P" a production one.
     */
    public static String getEnv() {
        return AppConfig.USE_PROD_SERVER ? "P" : "D";
    }

    /**
     * Base of the CM online-appointment service; until a screen sets it, it is read from the
     * init XML, again on each call while that read gives nothing.
     */
    public String getData() {
        // This may download the init XML, so a call while data is unset blocks.
        if (data == null || data.isEmpty()) {
            data = TwghApp.URL_Str("url_onlineappointment");
        }
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getURL_Init() {
        return address(PORTAL_HOST + "init_config.xml");
    }

    public String getURL_Membership() {
        return address(MEMBERSHIP_HOST + "index.php");
    }

    public String getURL_Membership_profile_page() {
        return address(MEMBERSHIP_HOST + "profile.php");
    }

    public String getURL_Membership_app_folder() {
        return address(MEMBERSHIP_HOST);
    }

    public String getURL_Chatbot() {
        return address(PORTAL_HOST + "chatbot/index.html");
    }

    public String getTWLogoImageUrl() {
        return address(PORTAL_HOST + "img/actionbar_logo.png");
    }

    public String getTWLogoImageUrl2() {
        return address(PORTAL_HOST + "img/actionbar_logo2.png");
    }

    public String getBannerTopImageUrl() {
        return address(PORTAL_HOST + "img/loginback_top.png");
    }

    public String getBannerLowImageUrl() {
        return address(PORTAL_HOST + "img/loginback_low.png");
    }

    public String getMoreAppsBackgroundImageUrl() {
        return address(PORTAL_HOST + "img/more_apps_background.png");
    }

    public String getpushToken() {
        return pushToken;
    }

    /**
     * The push token is also kept as the registration id that the CM queue screens send.
     */
    public void setpushToken(String pushToken) {
        this.pushToken = pushToken;
        AppPref.setGcmRegId(pushToken);
    }

    /**
     * Most membership users that one device keeps.
     */
    public int getMaxUserNumber() {
        return 5;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public int getAppType() {
        return appType;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public String get_online_appointment_payment() {
        return onlineAppointmentPayment;
    }

    public void set_online_appointment_payment(String payment) {
        this.onlineAppointmentPayment = payment;
    }

    public String iamsmart_link() {
        return address(IAMSMART_HOST);
    }

    public String iamsmart_appurlscheme() {
        // The auth code is appended directly after "code=".
        return "iamsmart://auth?code=";
    }

    public String iamsmart_appurlscheme_dummy() {
        return "iamsmart://open";
    }
}
