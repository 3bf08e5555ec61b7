/*
 * Sends in-process broadcasts through LocalBroadcastManager, all with action DATA_BROADCAST_ACTION
 * and the default category. State broadcasts carry a DataState code, a request code and an error
 * code. Progress broadcasts carry a log message with status NON_STATE so receivers can tell the
 * two kinds apart. The overloads without a request code send an empty string.
 */
package com.lorvelia.android.service;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class BroadcastNotifier {
  public static final String DATA_BROADCAST_ACTION = "com.lorvelia.android.service.DATA_BROADCAST_ACTION";
  public static final String EXTRA_DATA_STATUS = "EXTRA_DATA_STATUS";
  public static final String EXTRA_DATA_REQUEST_CODE = "EXTRA_DATA_REQUEST_CODE";
  public static final String EXTRA_DATA_LOG = "EXTRA_DATA_LOG";
  public static final String EXTRA_ERROR_CODE = "EXTRA_ERROR_CODE";
  private LocalBroadcastManager mBroadcaster;

  public BroadcastNotifier(Context context) {
    mBroadcaster = LocalBroadcastManager.getInstance(context);
  }

  public void broadcastIntentWithState(int dataStateCode) {
    broadcastIntentWithState(dataStateCode, "", ErrorCode.NO_CODE);
  }

  public void broadcastIntentWithState(int dataStateCode, String requestCode, int errorCode) {
    Intent localIntent = new Intent();
    localIntent.setAction(DATA_BROADCAST_ACTION);
    localIntent.putExtra(EXTRA_DATA_STATUS, dataStateCode);
    localIntent.putExtra(EXTRA_DATA_REQUEST_CODE, requestCode);
    localIntent.putExtra(EXTRA_ERROR_CODE, errorCode);
    // An IntentFilter matches only if it lists every category on the intent, so receivers must
    // declare CATEGORY_DEFAULT.
    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
    mBroadcaster.sendBroadcast(localIntent);
  }

  public void notifyProgress(String message) {
    notifyProgress(message, "");
  }

  public void notifyProgress(String message, String requestCode) {
    Intent localIntent = new Intent();
    localIntent.setAction(DATA_BROADCAST_ACTION);
    localIntent.putExtra(EXTRA_DATA_STATUS, DataState.NON_STATE);
    localIntent.putExtra(EXTRA_DATA_REQUEST_CODE, requestCode);
    localIntent.putExtra(EXTRA_DATA_LOG, message);
    localIntent.addCategory(Intent.CATEGORY_DEFAULT);
    mBroadcaster.sendBroadcast(localIntent);
  }

  /**
   * Codes sent as EXTRA_DATA_STATUS; NON_STATE (-1) marks log messages sent by notifyProgress.
   */
  public interface DataState {
    int NON_STATE = -1;
    int ACTION_CONNECTING = 0;
    int ACTION_DOWNLOADED = 1;
    int ACTION_PARSING = 2;
    int ACTION_WRITING = 3;
    int ACTION_COMPLETE_SUCCESS = 4;
    int ACTION_COMPLETE_FAIL = 5;
  }

  public interface ErrorCode {
    /**
     * The only error code defined; ApiDataPullTask reports each of its failures with it.
     */
    int NO_CODE = 0;
  }
}
