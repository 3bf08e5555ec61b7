/*
 * Process-wide task queue. initQueue creates the single instance over an in-memory store, and get
 * returns it, or null until initQueue has run. Every add starts ApiDataPullTaskService, which
 * drains the queue. Calling initQueue again replaces the instance along with its pending tasks.
 */
package com.lorvelia.android.service;

import android.content.Context;
import android.content.Intent;

import com.squareup.tape.ObjectQueue;
import com.squareup.tape.TaskQueue;

public class ApiDataPullTaskQueue extends TaskQueue<ApiDataPullTask> {
  private static ApiDataPullTaskQueue sApiDataPullTaskQueue;
  private Context mContext;

  private ApiDataPullTaskQueue(ObjectQueue<ApiDataPullTask> entryQueue, Context context) {
    super(entryQueue);
    mContext = context;
    // A fresh in-memory store is empty, so the service starts here only when the store passed in
    // already holds tasks.
    if (size() > 0) {
      startService();
    }
  }

  public static ApiDataPullTaskQueue get() {
    return sApiDataPullTaskQueue;
  }

  @Override
  public void add(ApiDataPullTask entry) {
    super.add(entry);
    startService();
  }

  @Override
  public void remove() {
    super.remove();
  }

  private void startService() {
    mContext.startService(new Intent(mContext, ApiDataPullTaskService.class));
  }

  public static void initQueue(Context context) {
    ApiDataPullObjectQueue apiDataPullObjectQueue = new ApiDataPullObjectQueue();
    sApiDataPullTaskQueue = new ApiDataPullTaskQueue(apiDataPullObjectQueue, context);
  }
}
