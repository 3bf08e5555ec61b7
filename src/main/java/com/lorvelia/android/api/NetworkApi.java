/*
 * Wraps a Volley RequestQueue so callers can send POST calls to one API host and get back JSON,
 * raw bytes, Gson-mapped objects, strings from multipart uploads, or bitmaps. init must run first,
 * because it stores the queue and host in shared static state that get, and every Api built with
 * the host flag, read. Each public send method builds a request, gives it a new AppRetryPolicy
 * made from the current timeout, adds it to the queue and returns the queued request. Parameter
 * values travel as a String array matched by index to the keys an Api holds, and
 * ParamValuesBuilder helps produce that array.
 */
package com.lorvelia.android.api;

import android.graphics.Bitmap;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.lorvelia.android.util.AppLog;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.FileBody;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONObject;

public class NetworkApi {

    /**
     * Set only by the private constructor, so get returns null until init has run, and a later
     * init replaces it.
     */
    private static NetworkApi sInstance = null;
    /**
     * Api reads this when it is built, not when a request is sent, so Api objects made before
     * init, or before a second init, keep the host they saw then.
     */
    private static String sApiHost = null;

    /**
     * Leaves sInstance and the queue unset; only the private constructor registers an instance.
     */
    protected NetworkApi() {
    }

    /**
     * Starting timeout for each AppRetryPolicy: 6000 ms unless setRequestTimeOut changes it.
     */
    private int mRequestTimeOutMs = 6000;
    private RequestQueue mQueue;

    private NetworkApi(RequestQueue requestQueue, String apiHost) {
        mQueue = requestQueue;
        NetworkApi.sApiHost = apiHost;
        NetworkApi.sInstance = this;
    }

    /**
     * The constructor registers itself in sInstance, so the new object need not be kept here.
     */
    public static void init(RequestQueue requestQueue, String apiHost) {
        new NetworkApi(requestQueue, apiHost);


    }

    public static NetworkApi get() {
        return sInstance;
    }

    /**
     * Only requests created after this call see the new value, because each AppRetryPolicy copies
     * the timeout when it is built.
     */
    public void setRequestTimeOut(int timeoutMs) {
        mRequestTimeOutMs = timeoutMs;
    }


    /**
     * Builds the JSON body by pairing the i-th post key with the i-th value, e.g. keys
     * {"id","name"} and values {"7","Ann"} give {"id":"7","name":"Ann"}. A null values array gives
     * a null body. If put throws, the loop stops and the pairs added so far are kept.
     */
    private JSONObject getRequestBody(Api api, String[] values) {
        if (values == null) return null;

        JSONObject jo = new JSONObject();
        String[] postkeys = api.getPostKeyArray();

        for (int i = 0, len = postkeys.length; i < len; ++i) {
            try {
                jo.put(postkeys[i], values[i]);
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }

        return jo;
    }

    public static String json;

    /**
     * Returns a POST request in one of two modes. When isPostJsonObject is true, the body is the
     * JSON object from getRequestBody and Volley's own body and content type are used. Otherwise
     * no JSON is passed, and the overrides below send the same key/value pairs as a URL-encoded
     * form.
     */
    private JsonObjectRequest getJsonObjectRequest(Api api, final String[] values, final boolean isPostJsonObject,
                                           Response.Listener<JSONObject> listener,
                                           Response.ErrorListener errorListener) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, api.getApiUrl(), isPostJsonObject ? getRequestBody(api, values) : null,
                listener,
                errorListener) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // JSON mode does not use form parameters, so the superclass result is returned
                // untouched.
                if (isPostJsonObject) {
                    return super.getParams();
                }
                Map<String, String> params = new HashMap<>();
                String[] paramArray = api.getPostKeyArray();
                // A null key array yields an empty map, and getBody then returns null, so no body
                // is sent.
                int requiredParamCount = paramArray == null ? 0 : paramArray.length;

                for (int i = 0; i < requiredParamCount; ++i) {
                    params.put(paramArray[i], values[i]);
                }

                return params;
            }

            @Override
            public byte[] getBody() {
                // JSON mode defers to JsonObjectRequest, which serialises the object passed to the
                // constructor.
                if (isPostJsonObject) {
                    return super.getBody();
                }

                byte[] body = null;
                Map<String, String> params = null;

                try {
                    // An AuthFailureError is only printed; params stays null and the request goes
                    // out without a body.
                    params = getParams();
                } catch (AuthFailureError e) {
                    e.printStackTrace();
                }

                if (params != null && params.size() > 0) {
                    body = encodeParameters(params, getParamsEncoding());
                }

                return body;
            }

            // Joins pairs as key=value, URL-encoding each part and putting an & after every pair,
            // in HashMap order. For example, keys {"q"} with values {"a b"} give "q=a+b&". An
            // unsupported charset name becomes an unchecked exception.
            private byte[] encodeParameters(Map<String, String> params, String paramsEncoding) {
                StringBuilder encodedParams = new StringBuilder();
                try {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                        encodedParams.append('=');
                        encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                        encodedParams.append('&');
                    }
                    return encodedParams.toString().getBytes(paramsEncoding);
                } catch (UnsupportedEncodingException uee) {
                    throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
                }

            }

            @Override
            public String getBodyContentType() {
                // Must agree with getBody: JSON mode keeps the JSON content type, and form mode
                // declares the form type with the same charset used to encode the pairs.
                if (isPostJsonObject) {
                    return super.getBodyContentType();
                }
                return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
            }

        };

        // Requests built here retry according to AppRetryPolicy rather than Volley's default
        // policy.
        request.setRetryPolicy(new AppRetryPolicy());

        return request;
    }

    /**
     * Defaults to form encoding; pass true to the overload to send a JSON body instead.
     */
    public Request<?> postJsonObjectRequest(Api api, final String[] values,
                                            Response.Listener<JSONObject> listener,
                                            Response.ErrorListener errorListener) {
        return postJsonObjectRequest(api, values, false, listener, errorListener);
    }

    public Request<?> postJsonObjectRequest(Api api, final String[] values, final boolean isPostJsonObject,
                                            Response.Listener<JSONObject> listener,
                                            Response.ErrorListener errorListener) {
        return mQueue.add(getJsonObjectRequest(api, values, isPostJsonObject, listener, errorListener));
    }

    /**
     * Sends the file and the name/value pairs as one multipart POST; the listener gets the
     * response body as a string.
     */
    public Request<?> postUploadRequest(Api api, 
                                        Response.Listener<String> listener,
                                        Response.ErrorListener errorListener, File file,
                                        List<NameValuePair> params) {
        
        Request<?> request = new MultipartRequest(api.getApiUrl(), errorListener, listener, file, params);
        request.setRetryPolicy(new AppRetryPolicy());
        return mQueue.add(request);
    }


    /**
     * Multipart POST whose entity is built once in the constructor, so getBody and
     * getBodyContentType describe the same parts.
     */
    private static class MultipartRequest extends Request<String> {

        private MultipartEntity entity = new MultipartEntity();
        private MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        private HttpEntity mHttpEntity;
        private static final String FILE_PART_NAME = "";

        /**
         * Called by deliverResponse with the decoded response text.
         */
        private final Response.Listener<String> mListener;
        private final File mFilePart;
        private final List<NameValuePair> mParams;

        public MultipartRequest(String url, Response.ErrorListener errorListener,
                                Response.Listener<String> listener, File file, List<NameValuePair> params) {
            super(Request.Method.POST, url, errorListener);

            mListener = listener;
            mFilePart = file;
            mParams = params;
            buildMultipartEntity();
        }

        /**
         * Adds the file part first, then one text part per pair in list order. A pair whose value
         * cannot be encoded is logged and left out, while the rest are still added. mParams must
         * not be null, since its size is read.
         */
        private void buildMultipartEntity() {
            builder.addPart(FILE_PART_NAME, new FileBody(mFilePart));

            for (int i = 0; i < mParams.size(); i++) {
                NameValuePair item = mParams.get(i);
                try {
                    builder.addPart(item.getName(), new StringBody(item.getValue()));
                } catch (UnsupportedEncodingException e) {
                    VolleyLog.e("UnsupportedEncodingException");
                }
            }
            mHttpEntity = builder.build();
        }

        @Override
        public String getBodyContentType() {
            // The multipart content type carries the boundary made by the builder, so it must come
            // from the same entity that getBody writes out.
            return mHttpEntity.getContentType().getValue();
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            // The whole entity, file included, is written into memory because Volley takes the
            // body as a byte array. An IOException is only logged, and whatever was written so far
            // is returned.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                mHttpEntity.writeTo(bos);
            } catch (IOException e) {
                VolleyLog.e("IOException writing to ByteArrayOutputStream");
            }
            return bos.toByteArray();
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            try {
                // Decodes with the charset named in the response headers; if that name is
                // unsupported, the error listener receives a ParseError instead of the listener
                // getting text.
                String end = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers));
                return Response.success(end,
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(String response) {
            mListener.onResponse(response);
        }
    }

    /**
     * maxWidth and maxHeight bound the size the image is decoded at; on success the bitmap goes to
     * listener.
     */
    public Request<?> sendImageRequest(String url, int maxWidth, int maxHeight,
                                       Response.Listener<Bitmap> listener, Response.ErrorListener errorListener) {
        Request<?> request = new ImageRequest(url, listener, maxWidth, maxHeight, null, null, errorListener);

        request.setRetryPolicy(new AppRetryPolicy());
        return mQueue.add(request);
    }

    /**
     * Posts form-encoded values and hands back the response body bytes without decoding them.
     */
    public Request<?> postByteRequest(Api api, String[] values, Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
        Request<?> request = new ByteRequest(api, values, listener, errorListener);

        request.setRetryPolicy(new AppRetryPolicy());
        return mQueue.add(request);
    }

    /**
     * Posts form-encoded values and uses Gson to map the JSON response into an instance of
     * targetClass, delivered as an Object the caller must cast.
     */
    public Request<?> postObjectRequest(Api api, String[] values,
                                        Response.Listener<Object> listener,
                                        Response.ErrorListener errorListener,
                                        Class targetClass) {
        Request<?> request = new ObjectRequest(api, values, listener, errorListener, targetClass);

        request.setRetryPolicy(new AppRetryPolicy());
        return mQueue.add(request);
    }

    /**
     * POST request with a form body built the same way as the JSON request's form mode, whose
     * response is turned into an object of mmTargetClass.
     */
    private static class ObjectRequest extends Request<Object> {

        private final Response.Listener<Object> mmListener;
        private Api mmApi;
        private String[] mmParamValues;
        private Class mmTargetClass;

        public ObjectRequest(int postMethod, Api api, String[] values,
                             Response.Listener<Object> listener,
                             Response.ErrorListener errorListener,
                             Class targetClass) {
            super(postMethod, api.getApiUrl(), errorListener);

            mmListener = listener;
            mmApi = api;
            mmParamValues = values;
            mmTargetClass = targetClass;
        }

        public ObjectRequest(Api api, String[] values,
                             Response.Listener<Object> listener,
                             Response.ErrorListener errorListener,
                             Class targetClass) {
            this(Request.Method.POST, api, values, listener, errorListener, targetClass);
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            Map<String, String> params = new HashMap<>();
            String[] paramArray = mmApi.getPostKeyArray();
            // Reading the length throws NullPointerException when the Api has no post keys;
            // getBody catches that case.
            int requiredParamCount = paramArray.length;

            for (int i = 0; i < requiredParamCount; ++i) {
                params.put(paramArray[i], mmParamValues[i]);
                AppLog.e(paramArray[i]);
            }

            return params;
        }

        @Override
        public byte[] getBody() {

            byte[] body = null;
            Map<String, String> params = null;

            try {
                params = getParams();
            } catch (AuthFailureError e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                // An Api without post keys reaches this point, and the request is then sent with
                // no body.
                AppLog.d("no parameter will be set");
                e.printStackTrace();
            }

            if (params != null && params.size() > 0) {
                body = encodeParameters(params, getParamsEncoding());
            }

            return body;
        }

        /**
         * Same encoding as the JSON request's form mode: URL-encoded key=value pairs, each
         * followed by &.
         */
        private byte[] encodeParameters(Map<String, String> params, String paramsEncoding) {
            StringBuilder encodedParams = new StringBuilder();
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                    encodedParams.append('=');
                    encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                    encodedParams.append('&');
                }
                return encodedParams.toString().getBytes(paramsEncoding);
            } catch (UnsupportedEncodingException uee) {
                throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
            }

        }

        @Override
        protected void deliverResponse(Object response) {
            mmListener.onResponse(response);
        }

        @Override
        protected Response<Object> parseNetworkResponse(NetworkResponse response) {
            byte[] jsonBytes = response.data;
            ByteArrayInputStream bais = new ByteArrayInputStream(jsonBytes);
            // The response bytes are read with the request's parameter encoding, not with a
            // charset from the response headers.
            InputStreamReader reader = new InputStreamReader(bais, Charset.forName(getParamsEncoding()));
            Object result;

            try {
                // Any failure while mapping, including malformed JSON, becomes a ParseError, so
                // the error listener receives it instead of the success listener.
                result = new Gson().fromJson(reader, mmTargetClass);
            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        }
    }


    /**
     * Holds an endpoint URL and the ordered post keys that value arrays are matched against by
     * index.
     */
    public static class Api {

        private String mmApiUrl;
        private String[] mmPostKeyArray;


        /**
         * Pass isAddHost false to use apiUrl as a full URL, without the shared host in front.
         */
        public Api(String apiUrl, boolean isAddHost, String... postKeys) {
            initValues(apiUrl, isAddHost, postKeys);
        }

        public Api(String apiUrl, String... postKeys) {
            this(apiUrl, true, postKeys);
        }

        public Api(String apiUrl) {
            this(apiUrl, true);
        }

        public Api(String apiUrl, boolean isAddHost) {
            // The cast selects the varargs constructor with a null key array, so getPostKeyArray
            // returns null and getParamCount returns 0.
            this(apiUrl, isAddHost, (String[])null);
        }

        private void initValues(String apiUrl, boolean isAddHost, String[] postKeys) {
            // The host is read at this moment. If init has not run and isAddHost is true, Java
            // string concatenation puts the text null in front of apiUrl.
            mmApiUrl = (isAddHost ? sApiHost : "") + apiUrl;
            mmPostKeyArray = postKeys;
        }

        /**
         * The request types in this class call this once, in their constructors, so each request
         * keeps the URL built at that moment.
         */
        public String getApiUrl() {
            // Timestamp fragment keeps every request URL unique
            String url = this.mmApiUrl + "#" + System.currentTimeMillis();
            AppLog.d(url);
            return url;
        }

        public String[] getPostKeyArray() {
            return mmPostKeyArray;
        }

        /**
         * Returns 0 when the Api was created without keys.
         */
        public int getParamCount() {
            if (mmPostKeyArray == null) return 0;

            return mmPostKeyArray.length;
        }
    }

    /**
     * POST request with a URL-encoded form body whose raw response bytes go to the listener.
     */
    private static class ByteRequest extends Request<byte[]> {

        private final Response.Listener<byte[]> mmListener;
        private Api mmApi;
        private String[] mmParamValues;

        public ByteRequest(int postMethod, Api api, String[] values,
                           Response.Listener<byte[]> listener,
                           Response.ErrorListener errorListener) {
            super(postMethod, api.getApiUrl(), errorListener);

            mmListener = listener;
            mmApi = api;
            mmParamValues = values;
        }

        public ByteRequest(Api api, String[] values,
                           Response.Listener<byte[]> listener,
                           Response.ErrorListener errorListener) {
            this(Request.Method.POST, api, values, listener, errorListener);
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            Map<String, String> params = new HashMap<>();
            String[] paramArray = mmApi.getPostKeyArray();
            // The Api must have post keys here, since the array length is read directly.
            int requiredParamCount = paramArray.length;

            for (int i = 0; i < requiredParamCount; ++i) {
                // values must have at least as many entries as there are keys.
                params.put(paramArray[i], mmParamValues[i]);
            }

            return params;
        }

        @Override
        public byte[] getBody() {

            byte[] body = null;
            Map<String, String> params = null;

            try {
                params = getParams();
            } catch (AuthFailureError e) {
                e.printStackTrace();
            }

            if (params != null && params.size() > 0) {
                body = encodeParameters(params, getParamsEncoding());
            }

            return body;
        }

        private byte[] encodeParameters(Map<String, String> params, String paramsEncoding) {
            StringBuilder encodedParams = new StringBuilder();
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                    encodedParams.append('=');
                    encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                    encodedParams.append('&');
                }
                return encodedParams.toString().getBytes(paramsEncoding);
            } catch (UnsupportedEncodingException uee) {
                throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
            }

        }

        @Override
        protected void deliverResponse(byte[] response) {
            mmListener.onResponse(response);
        }

        @Override
        protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
            // The body is passed on as received, with cache headers taken from the response.
            return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
        }
    }

    /**
     * Non-static, so the default constructor can read the enclosing NetworkApi's
     * mRequestTimeOutMs. Volley calls retry after a failed attempt; each call grows the timeout
     * and rethrows the error once no attempts remain.
     */
    private class AppRetryPolicy implements RetryPolicy {

        public static final int DEFAULT_MAX_RETRIES = 1;
        public static final float DEFAULT_BACKOFF_MULT = 2f;

        private int mCurrentRetryCount;
        private int mCurrentTimeoutMs;
        private final int mMaxNumRetries;
        private final float mBackoffMultiplier;

        public AppRetryPolicy() {
            this(mRequestTimeOutMs, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT);
        }

        public AppRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
            mCurrentTimeoutMs = initialTimeoutMs;
            mMaxNumRetries = maxNumRetries;
            mBackoffMultiplier = backoffMultiplier;
        }

        @Override
        public int getCurrentTimeout() {
            return mCurrentTimeoutMs;
        }

        @Override
        public int getCurrentRetryCount() {
            return mCurrentRetryCount;
        }

        @Override
        public void retry(VolleyError error) throws VolleyError {
            ++mCurrentRetryCount;
            // The timeout grows by timeout times multiplier rather than being set to that product.
            // With 6000 ms and a multiplier of 2, the retry waits 6000 + 12000 = 18000 ms. The
            // compound assignment converts the float result back to int.
            mCurrentTimeoutMs += (mCurrentTimeoutMs * mBackoffMultiplier);
            if (!hasAttemptRemaining()) {
                throw error;
            }
        }

        protected boolean hasAttemptRemaining() {
            // With DEFAULT_MAX_RETRIES of 1, the first retry raises the count to 1 and is allowed,
            // and the second raises it to 2 and throws. A request therefore makes at most two
            // attempts.
            return mCurrentRetryCount <= mMaxNumRetries;
        }
    }

    /**
     * Collects objects in order and turns them into one JSON array string with Gson.
     */
    public static class DataJsonBuilder {

        private ArrayList<Object> mmPostDatas;

        public DataJsonBuilder(int size) {
            setupPostDatas(size);
        }

        public DataJsonBuilder() {
            this(0);
        }

        private void setupPostDatas(int size) {
            // A size of 0 only means no initial capacity; the list still grows as items are added.
            if (size != 0) {
                mmPostDatas = new ArrayList<>(size);
            } else {
                mmPostDatas = new ArrayList<>();
            }
        }

        public DataJsonBuilder add(Object data) {
            mmPostDatas.add(data);
            AppLog.d("mmPostDatas " + mmPostDatas);
            return this;
        }

        public String create() {
            // Serialises the list as a JSON array, so adding "a" and then 1 gives ["a",1].
            return new Gson().toJson(mmPostDatas, ArrayList.class);
        }
    }

    /**
     * Builds the values array for an Api, in the same order as its post keys, and can optionally
     * check the count.
     */
    public static class ParamValuesBuilder {

        /**
         * Sentinel meaning create enforces no count.
         */
        private final static int PARAMS_NUM_NOT_SPECIFY = -1;

        private ArrayList<String> mmParamList;
        private int mmNumOfParams;

        public ParamValuesBuilder() {
            this(NetworkApi.ParamValuesBuilder.PARAMS_NUM_NOT_SPECIFY);
        }

        public ParamValuesBuilder(int numOfParams) {
            setNumOfParams(numOfParams);
        }

        private void setNumOfParams(int numOfParams) {
            mmNumOfParams = numOfParams;
            if (numOfParams != NetworkApi.ParamValuesBuilder.PARAMS_NUM_NOT_SPECIFY) {
                // The count is used as the initial capacity, so a negative count other than the
                // sentinel makes ArrayList throw IllegalArgumentException.
                mmParamList = new ArrayList<>(numOfParams);
            } else {
                mmParamList = new ArrayList<>();
            }
        }

        public ParamValuesBuilder add(String value) {
            mmParamList.add(value);

            return this;
        }

        public String[] create() {
            // With a fixed count the sizes must match exactly: new ParamValuesBuilder(2) with one
            // added value throws here, while the no-argument builder accepts any number of values.
            if (mmNumOfParams != NetworkApi.ParamValuesBuilder.PARAMS_NUM_NOT_SPECIFY && mmParamList.size() != mmNumOfParams)
                throw new RuntimeException("Supplied parameters not match with required number of parameters");;


            AppLog.d("mmParamList^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");

            AppLog.d(Arrays.toString(mmParamList.toArray(new String[mmParamList.size()])));
            // Each call returns a new array, so later adds do not change arrays already created.
            return mmParamList.toArray(new String[mmParamList.size()]);
        }
    }


}
