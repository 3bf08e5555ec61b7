package com.lorvelia.android.api;

import android.net.Uri;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;

/**
 * Calls the CM online-appointment handler. Every call is a GET that answers a JSON array; it only
 * queues the request, and the callback comes later on the main thread.
 */
public class CmApiController {

    /**
     * Both callbacks have the same shape; the login call uses the second one.
     */
    public interface VolleyCallback {
        void onSuccess(JSONArray result);

        void onError(VolleyError error);
    }

    public interface LoginCallback {
        void onSuccess(JSONArray result);

        void onError(VolleyError error);
    }

    private String mUrl;
    private RequestQueue mQueue;

    /**
     * url is the handler address without credentials. The login and change-password calls add
     * those per request.
     */
    public CmApiController(String url, RequestQueue queue) {
        mUrl = url;
        mQueue = queue;
    }

    public void performGetCall(VolleyCallback callback) {
        get(mUrl, callback::onSuccess, callback::onError);
    }

    /**
     * Patient login: the handler url is given without the credentials, which are added here.
     */
    public void performLoginCall(LoginCallback callback, String pid, String pw, String tok, String imei, String dt) {
        // The values are URL-encoded, and any query already in mUrl is kept. For example,
        // "...?a=1" becomes "...?a=1&u=...".
        String url = Uri.parse(mUrl).buildUpon()
                .appendQueryParameter("u", pid)
                .appendQueryParameter("pw", pw)
                .appendQueryParameter("tok", tok)
                .appendQueryParameter("imei", imei)
                .appendQueryParameter("dt", dt)
                .build().toString();
        get(url, callback::onSuccess, callback::onError);
    }

    public void performChangePasswordCall(VolleyCallback callback, String pid, String pw, String newPw, String tok, String imei, String dt) {
        String url = Uri.parse(mUrl).buildUpon()
                .appendQueryParameter("u", pid)
                .appendQueryParameter("pw", pw)
                .appendQueryParameter("npw", newPw)
                .appendQueryParameter("tok", tok)
                .appendQueryParameter("imei", imei)
                .appendQueryParameter("dt", dt)
                .build().toString();
        get(url, callback::onSuccess, callback::onError);
    }

    private void get(String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        // A reply that is not a JSON array reaches the error listener, not onSuccess.
        mQueue.add(new JsonArrayRequest(url, listener, errorListener));
    }
}
