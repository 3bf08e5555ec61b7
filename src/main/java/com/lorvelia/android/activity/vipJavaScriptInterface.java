/*
 * Exposes one JavaScript method that, on the main thread, replaces the current activity with
 * CmolFinishAppointmentActivity, passing along the page's string and the list given at
 * construction.
 */
package com.lorvelia.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import java.util.ArrayList;

class vipJavaScriptInterface {
    private Handler handler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private ArrayList<String> dataList;


    public vipJavaScriptInterface(Activity context, ArrayList<String> dataList) {
        activity = context;
        this.dataList = dataList;
    }

    /**
     * Leaves dataList null, so onLoad then sends a null "dataList" extra.
     */
    public vipJavaScriptInterface(Activity context) {
        activity = context;
    }

    @JavascriptInterface
    public void onLoad(final String onLoad) {
        // Bridge calls arrive off the main thread, so this posts to the main looper before
        // starting the new activity and finishing this one.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, CmolFinishAppointmentActivity.class);
                intent.putExtra("AP", onLoad);
                intent.putExtra("dataList", dataList);
                activity.startActivity(intent);
                activity.finish();
            }
        });
    }
}
