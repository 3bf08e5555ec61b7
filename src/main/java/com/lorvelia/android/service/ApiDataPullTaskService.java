/*
 * Runs queued tasks one after another. Each start command calls executeNext, which peeks at the
 * head task and runs it with this service as both Context and Callback; the task stays in the
 * queue until it reports back. On success or failure the result is broadcast, the head is removed
 * and the next task is tried. An empty queue stops the service. The queue comes from
 * ApiDataPullTaskQueue.get in onCreate, so initQueue must have run first.
 */
package com.lorvelia.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.squareup.tape.TaskQueue;
import com.lorvelia.android.util.AppLog;

public class ApiDataPullTaskService extends Service implements ApiDataPullTask.Callback {
  private TaskQueue<ApiDataPullTask> mTaskQueue;
  private boolean mRunning;
  private BroadcastNotifier mBroadcastNotifier;

  @Override
  public void onCreate() {
    AppLog.d("ApiDataPullTaskService started: >>>>>>>>>>>>>>>>>>>>>");
    super.onCreate();
    mBroadcastNotifier = new BroadcastNotifier(this);
    mTaskQueue = ApiDataPullTaskQueue.get();
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    executeNext();
    return START_STICKY;
  }

  private void executeNext() {
    // Start commands that arrive while a task runs are ignored here; the finishing callback picks
    // up the next task instead.
    if (mRunning == true) {
      return;
    }
    ApiDataPullTask task = mTaskQueue.peek();
    if (task != null) {
      mRunning = true;
      task.setContext(this);
      task.execute(this);
    } else {
      stopSelf();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    AppLog.d("ApiDataPullTaskService on destroy <<<<<<<<<<<<<<<<<<<<<<");
  }

  @Override
  public void onSuccess(String requestCode) {
    mBroadcastNotifier.broadcastIntentWithState(BroadcastNotifier.DataState.ACTION_COMPLETE_SUCCESS, requestCode, BroadcastNotifier.ErrorCode.NO_CODE);
    // Removing before clearing mRunning means the following executeNext peeks at the next task,
    // not the one just finished.
    mTaskQueue.remove();
    mRunning = false;
    executeNext();
  }

  @Override
  public void onFailure(String requestCode, int errorCode) {
    mBroadcastNotifier.broadcastIntentWithState(BroadcastNotifier.DataState.ACTION_COMPLETE_FAIL, requestCode, errorCode);
    mTaskQueue.remove();
    mRunning = false;
    executeNext();
  }

  @Override
  public void onLog(String requestCode, String logMessage) {
    mBroadcastNotifier.notifyProgress(logMessage, requestCode);
  }

  @Override
  public void onStateUpdate(String requestCode, int stateCode) {
    mBroadcastNotifier.broadcastIntentWithState(stateCode, requestCode, BroadcastNotifier.ErrorCode.NO_CODE);
  }
}
