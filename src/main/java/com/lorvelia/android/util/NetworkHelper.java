package com.lorvelia.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class NetworkHelper {
    private static final int TIMEOUT_MS = 10000;

    /**
     * False when the connectivity service is missing or there is no active network, or the active
     * one is not connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Reachability check: true when the address answers with a 2xx status. Anything that is not
     * an http(s) address, such as the "appactivity" marker of in-app functions, counts as present.
     * Callers run it on the UI thread, so the request itself runs on a worker thread.
     */
    public static boolean checkIfURLExists(final String urlString) {
        // A null address also counts as present, so no request is made.
        if (urlString == null || !urlString.startsWith("http")) {
            return true;
        }
        FutureTask<Boolean> task = new FutureTask<>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                HttpURLConnection connection = (HttpURLConnection) new URL(urlString).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                try {
                    int code = connection.getResponseCode();
                    return code >= 200 && code < 300;
                } finally {
                    connection.disconnect();
                }
            }
        });
        new Thread(task).start();
        try {
            // 20 000 ms covers the connect and read timeouts of 10 000 ms each; a timeout,
            // interruption or failed request all give false.
            return task.get(2 * TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            AppLog.e("checkIfURLExists " + urlString + ": " + e);
            return false;
        }
    }
}
