/*
 * Helpers for form posts to the membership and e-ID pages, plus a random state value. PostData
 * installs one process-wide cookie manager before each request. Session cookies from one call are
 * therefore sent on the next. Failures and non-200 answers come back as "" rather than as
 * exceptions, so callers cannot tell an empty body from a failed request.
 */
package com.lorvelia.android.activity;

import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;

/**
 * Network helpers for the membership and e-ID pages.
 */
public class MyFunction {

    /**
     * Milliseconds, used for the connect timeout and again for the read timeout.
     */
    private static final int TIMEOUT = 15000;
    /**
     * One shared generator for all nonces.
     */
    private static final SecureRandom sRandom = new SecureRandom();

    /**
     * Synchronous form-urlencoded POST. Returns the response body, or "" when the request fails
     * or the server answers with an error status. The cookies the server sets (the membership
     * session) are kept by a process-wide cookie manager and sent back on later calls.
     */
    public static String PostData(String url, Map<String, String> params) {
        // The manager has to be installed before the connection opens, or the session cookies from
        // this response would not be stored.
        initCookies();
        HttpURLConnection conn = null;
        try {
            StringBuilder form = new StringBuilder();
            // A null map sends an empty body.
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    form.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                    form.append('=');
                    // A null value is sent as an empty field, such as "key=".
                    form.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
                }
            }
            byte[] body = form.toString().getBytes(StandardCharsets.UTF_8);

            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The declared length is the UTF-8 byte count, not the character count. It must match
            // the bytes written exactly, or the write fails.
            conn.setFixedLengthStreamingMode(body.length);

            try (OutputStream os = conn.getOutputStream()) {
                os.write(body);
            }

            int status = conn.getResponseCode();
            // Any other success code, such as 201 or 204, also gives "".
            if (status != HttpURLConnection.HTTP_OK) {
                Log.e("MyFunction", "PostData " + url + " HTTP " + status);
                return "";
            }

            StringBuilder response = new StringBuilder();
            // Lines are joined again with '\n', so "\r\n" endings become "\n" and a final newline
            // is dropped.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (response.length() > 0) {
                        response.append('\n');
                    }
                    response.append(line);
                }
            }
            return response.toString();
        } catch (Exception e) {
            Log.e("MyFunction", "PostData " + url + " failed: " + e);
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Random URL-safe string (letters, digits, '-' and '_'), used as the e-ID state value.
     */
    public static String generateNonce() {
        // 24 bytes encode to exactly 32 Base64 characters, with no padding because 24 is divisible
        // by 3.
        byte[] bytes = new byte[24];
        sRandom.nextBytes(bytes);
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /**
     * Synchronized so that two threads cannot both install a manager. A handler that is already
     * installed is kept. Passing null selects the default in-memory store, so cookies last only as
     * long as the process. ACCEPT_ALL stores cookies from any host.
     */
    private static synchronized void initCookies() {
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        }
    }
}
