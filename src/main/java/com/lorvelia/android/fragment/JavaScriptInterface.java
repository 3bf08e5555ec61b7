/*
 * Bridge object for a WebView page. A page calls onLoad with its appointment data, and the host
 * activity is replaced by CmolFinishAppointmentActivity carrying that data, the constructor's list
 * and, when set, pid.
 */
package com.lorvelia.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.lorvelia.android.activity.CmolFinishAppointmentActivity;

import java.util.ArrayList;

class JavaScriptInterface {
  private Activity activity;
  /**
   * Methods called from JavaScript run on a WebView background thread, so onLoad posts its work to
   * the main thread through this handler.
   */
  private Handler handler = new Handler(Looper.getMainLooper());
  private String specialty;
  private String doctor;
  private String time;
  private String date;
  private String locaation;
  private ArrayList<String> dataList;
  private String pid;

  public JavaScriptInterface(Activity activity) {
    this.activity = activity;
  }

  public JavaScriptInterface(Activity activity, ArrayList<String> dataList) {
    this.activity = activity;
    this.dataList = dataList;
  }

  public JavaScriptInterface(Activity activity, ArrayList<String> dataList, String pid) {
    this.activity = activity;
    this.dataList = dataList;
    this.pid = pid;
  }

  public void showToast(String toast) {
    Toast.makeText(activity, toast, Toast.LENGTH_SHORT).show();
  }

  @JavascriptInterface
  public void onLoad(final String appointmentData) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        try {
          Intent intent = new Intent(activity, CmolFinishAppointmentActivity.class);
          intent.putExtra("AP", appointmentData);
          intent.putExtra("dataList", dataList);
          // The one- and two-argument constructors leave pid null, so those intents carry no "pid"
          // extra; with the one-argument form dataList is null as well.
          if (pid != null) {
            intent.putExtra("pid", pid);
          }
          activity.startActivity(intent);
          activity.finish();
        } catch (Exception e) {
          Log.e("onLoadException", e.toString());
        }
      }
    });


  }
}
