package com.lorvelia.android;

import android.app.Application;
import android.util.Base64;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lorvelia.android.XMLParser.XMLParser;
import com.lorvelia.android.activity.App_Value;
import com.lorvelia.android.api.TwghApi;
import com.lorvelia.android.service.ApiDataPullTaskQueue;
import com.lorvelia.android.util.AppLanguage;
import com.lorvelia.android.util.AppLog;
import com.lorvelia.android.util.AppPref;
import com.lorvelia.android.util.PreferenceHelper;
import com.lorvelia.android.util.VolleyImageLoaderHelper;

import org.springframework.security.crypto.keygen.KeyGenerators;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The application: sets up preferences, the request queue, the data-pull queue and the language
 * before any screen starts, and holds the app-wide helpers.
 */
public class TwghApp extends Application {
    /**
     * Key and IV shared with the membership and CM web services, which read and write values
     * with AES/CBC and URL-safe Base64.
     */
    private static final byte[] AES_KEY = "Lv8#cM2p!Qw7rT4z".getBytes(StandardCharsets.UTF_8);
    private static final byte[] AES_IV = "0v1L2r3V4e5L6i7A".getBytes(StandardCharsets.UTF_8);
    /**
     * Key of the booking web app, which reads AES/ECB output as hex.
     */
    private static final byte[] AES_WM_KEY = "Wm5bK9oO3kIn6gZx".getBytes(StandardCharsets.UTF_8);
    /**
     * These flags give output with no '+', '/', '=' or line breaks, so it can be put into a query
     * string as is.
     */
    private static final int BASE64_FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    private static boolean sAppInForeground;

    private String mCallby = "";
    private String mContentDisclaim = "";

    @Override
    public void onCreate() {
        super.onCreate();
        PreferenceHelper.init(this);
        // 0 means "never stored", so the stamp is written only on the first start.
        if (AppPref.getAppFirstStartStamp() == 0) {
            AppPref.setAppFirstStartStamp(System.currentTimeMillis());
        }
        // The salts of the locally encrypted scores and gifts: hex, made once per install.
        if (AppPref.getSysGenKey().isEmpty()) {
            // Each key is made only while its pref is empty, so it stays the same for the life of
            // the install.
            AppPref.setSysGenKey(KeyGenerators.string().generateKey());
        }
        if (AppPref.getUserGenKey().isEmpty()) {
            AppPref.setUserGenKey(KeyGenerators.string().generateKey());
        }
        if (AppPref.getSysGiftGenKey().isEmpty()) {
            AppPref.setSysGiftGenKey(KeyGenerators.string().generateKey());
        }
        // One Volley queue serves both the API calls and the image loader.
        RequestQueue queue = Volley.newRequestQueue(this);
        TwghApi.init(queue);
        VolleyImageLoaderHelper.init(queue);
        ApiDataPullTaskQueue.initQueue(this);
        AppLanguage.initLanguageSetting(this);
    }

    public static void setAppInForeground(boolean inForeground) {
        sAppInForeground = inForeground;
    }

    /**
     * The first n characters of s, or all of s when it is shorter.
     */
    public static String left(String s, int n) {
        // n must not be negative, or substring throws. E.g. left("abcdef", 3) is "abc" and
        // right("abcdef", 3) is "def".
        if (s == null) {
            return "";
        }
        return s.length() <= n ? s : s.substring(0, n);
    }

    /**
     * The last n characters of s, or all of s when it is shorter.
     */
    public static String right(String s, int n) {
        if (s == null) {
            return "";
        }
        return s.length() <= n ? s : s.substring(s.length() - n);
    }

    public static String encryptAES(String plain) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY, "AES"), new IvParameterSpec(AES_IV));
            // Any failure, a null plain included, gives "" and is only logged. A real result is
            // never empty, because PKCS5 padding always adds at least one 16-byte block.
            return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), BASE64_FLAGS);
        } catch (Exception e) {
            AppLog.e("encryptAES: " + e);
            return "";
        }
    }

    /**
     * Reverses encryptAES; a value that does not decrypt gives "".
     */
    public static String decryptAES(String encrypted) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY, "AES"), new IvParameterSpec(AES_IV));
            // The same flags are used as in encryptAES.
            return new String(cipher.doFinal(Base64.decode(encrypted, BASE64_FLAGS)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            AppLog.e("decryptAES: " + e);
            return "";
        }
    }

    public static String encryptAES_WM(String plain) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_WM_KEY, "AES"));
            StringBuilder hex = new StringBuilder();
            for (byte b : cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8))) {
                // Each byte becomes two lowercase hex digits. A 5-byte plain pads to one 16-byte
                // block, giving 32 characters, and a 16-byte plain gives 64.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            AppLog.e("encryptAES_WM: " + e);
            return "";
        }
    }

    /**
     * The address kept under key in the init XML (url_onlineappointment, url_herbstock, ...), or
     * "" when it cannot be read. Blocking: it downloads the init XML.
     */
    public static String URL_Str(String key) {
        XMLParser parser = new XMLParser();
        // The init XML is downloaded and parsed again on every call; nothing is cached.
        Document doc = parser.getDomElement(parser.getXmlFromUrl(App_Value.getInstance().getURL_Init()));
        if (doc == null) {
            return "";
        }
        NodeList nodes = doc.getElementsByTagName(key);
        // The first element with that tag anywhere in the document wins, and its text is trimmed.
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }

    /**
     * Payment gateway of the faster payment system; the Base64 message is appended to it.
     */
    public static String getURL_FPS() {
        // Passed through address() so that the server property can redirect it as well.
        return App_Value.address("https://mobile.clinic.example/fps/gateway.php?b=");
    }

    public String getCallby() {
        return mCallby;
    }

    public void setCallby(String callby) {
        mCallby = callby;
    }

    public String getcontentDisclaim() {
        return mContentDisclaim;
    }

    public void setcontentDisclaim(String contentDisclaim) {
        mContentDisclaim = contentDisclaim;
    }
}
