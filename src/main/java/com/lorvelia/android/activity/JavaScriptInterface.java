/*
 * Exposed to page scripts in a WebView. When a script calls onLoad with an appointment string, the
 * call opens CmolFinishAppointmentActivity with that string and the stored dataList as extras,
 * then finishes the host activity.
 */
package com.lorvelia.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;

import java.util.ArrayList;

class JavaScriptInterface {
	private Activity activity;
	private ArrayList<String> dataList;

	public JavaScriptInterface(Activity activity) {
		this.activity = activity;
	}

	public JavaScriptInterface(Activity activity, ArrayList<String> dataList) {
		this.activity = activity;
		this.dataList = dataList;
	}

	/**
	 * Methods called from JavaScript run on a WebView thread, not the UI thread, so activity work
	 * is posted to the main looper.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private String doctor, specialty, date, time, locaation;

	@JavascriptInterface
	public void onLoad(String appointment) {
		handler.post(new Runnable() {
			public void run() {
				try {
					Intent intent = new Intent(activity, CmolFinishAppointmentActivity.class);
					intent.putExtra("AP", appointment);
					// dataList is null when the one-argument constructor was used, so this extra
					// can be null.
					intent.putExtra("dataList", dataList);
					activity.startActivity(intent);
					activity.finish();

				} catch (Exception e) {
					// Failures are only logged, so the host activity stays open.
					Log.e("onLoadException", e.toString());
				}

			}

		});

	}

}
