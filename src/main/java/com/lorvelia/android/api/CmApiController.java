package com.lorvelia.android.api;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;

import java.nio.charset.StandardCharsets;

/**
 * Calls the CM online-appointment handler. Every call answers a JSON array: a GET, or a POST for
 * the calls that carry a password. It only queues the request, and the callback comes later on
 * the main thread.
 */
public class CmApiController {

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

    public CmApiController(String url, RequestQueue queue) {
        mUrl = url;
        mQueue = queue;
    }

    public void performGetCall(VolleyCallback callback) {
        get(mUrl, callback::onSuccess, callback::onError);
    }

    /**
     * Patient login: the handler url is given without the credentials, which are posted here.
     */
    public void performLoginCall(LoginCallback callback, String pid, String pw, String tok, String imei, String dt) {
        String form = new Uri.Builder()
                .appendQueryParameter("u", pid)
                .appendQueryParameter("pw", pw)
                .appendQueryParameter("tok", tok)
                .appendQueryParameter("imei", imei)
                .appendQueryParameter("dt", dt)
                .build().getEncodedQuery();
        post(form, callback::onSuccess, callback::onError);
    }

    public void performChangePasswordCall(VolleyCallback callback, String pid, String pw, String newPw, String tok, String imei, String dt) {
        String form = new Uri.Builder()
                .appendQueryParameter("u", pid)
                .appendQueryParameter("pw", pw)
                .appendQueryParameter("npw", newPw)
                .appendQueryParameter("tok", tok)
                .appendQueryParameter("imei", imei)
                .appendQueryParameter("dt", dt)
                .build().getEncodedQuery();
        post(form, callback::onSuccess, callback::onError);
    }

    private void get(String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        mQueue.add(new JsonArrayRequest(url, listener, errorListener));
    }

    /** Posts the form to the handler url, so that its values stay out of the address. */
    private void post(final String form, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        mQueue.add(new JsonArrayRequest(Request.Method.POST, mUrl, null, listener, errorListener) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            public byte[] getBody() {
                return form.getBytes(StandardCharsets.UTF_8);
            }
        });
    }
}
