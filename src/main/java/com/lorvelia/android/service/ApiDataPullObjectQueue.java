/*
 * In-memory FIFO store for the task queue, backed by a LinkedList, so pending tasks exist only as
 * long as this object does.
 */
package com.lorvelia.android.service;

import com.squareup.tape.ObjectQueue;

import java.util.LinkedList;

public class ApiDataPullObjectQueue implements ObjectQueue<ApiDataPullTask> {
  private LinkedList<ApiDataPullTask> mQueue;

  public ApiDataPullObjectQueue() {
    mQueue = new LinkedList<ApiDataPullTask>();
  }

  @Override
  public int size() {
    return mQueue.size();
  }

  @Override
  public void setListener(Listener<ApiDataPullTask> listener) {
    throw new RuntimeException("setListener method not supported");
  }

  @Override
  public void add(ApiDataPullTask entry) {
    mQueue.add(entry);
  }

  @Override
  public void remove() {
    // LinkedList.remove throws NoSuchElementException when the list is empty, while peek returns
    // null, which the service uses to detect an empty queue.
    mQueue.remove();
  }

  @Override
  public ApiDataPullTask peek() {
    return mQueue.peek();
  }
}
