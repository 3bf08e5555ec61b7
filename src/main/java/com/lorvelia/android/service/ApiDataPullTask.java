/*
 * Carries one API request through the data-pull queue. execute sends the parameters to the chosen
 * API through TwghApi, asking for the response model class mapped to that API. On a response, a
 * ParseResultTask hands the model to the matching object handler on a background thread. Progress
 * and outcome go back through Callback: onStateUpdate with ACTION_PARSING, then onSuccess or
 * onFailure, each tagged with the constructor's request code. A network error skips parsing and
 * reports failure at once. setContext must be called before execute.
 */
package com.lorvelia.android.service;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.squareup.tape.Task;
import com.lorvelia.android.api.NetworkApi.Api;
import com.lorvelia.android.api.TwghApi;
import com.lorvelia.android.api.TwghApi.Apis;
import com.lorvelia.android.api.io.ArticleHeaderFooterObjectHandler;
import com.lorvelia.android.api.io.ArticleListObjectHandler;
import com.lorvelia.android.api.io.CheckFavItemObjectHandler;
import com.lorvelia.android.api.io.GiftListObjectHandler;
import com.lorvelia.android.api.io.NotificationListObjectHandler;
import com.lorvelia.android.api.io.OneArticleObjectHandler;
import com.lorvelia.android.api.io.SubMenuListObjectHandler;
import com.lorvelia.android.api.io.UpdateDataObjectHandler;
import com.lorvelia.android.api.model.ArticleDetailList;
import com.lorvelia.android.api.model.ArticleHeaderFooter;
import com.lorvelia.android.api.model.CheckFavItem;
import com.lorvelia.android.api.model.GiftDetailList;
import com.lorvelia.android.api.model.NotificationList;
import com.lorvelia.android.api.model.OneArticleDetail;
import com.lorvelia.android.api.model.SubMenuList;
import com.lorvelia.android.api.model.UpdateData;
import com.lorvelia.android.service.BroadcastNotifier.DataState;
import com.lorvelia.android.service.BroadcastNotifier.ErrorCode;
import com.lorvelia.android.util.AppLog;

import java.util.HashMap;

public class ApiDataPullTask implements Task<ApiDataPullTask.Callback> {
  /**
   * Bundle key read with getBoolean for ARTICLE_DETAIL_LIST; if it is absent, append mode is
   * false.
   */
  public static final String KEY_APPEND_MODE = "KEY_APPEND_MODE";
  /**
   * Bundle key read for SUB_MENU_LIST and ARTICLE_DETAIL_LIST, so those tasks need a non-null
   * Bundle.
   */
  public static final String KEY_FOREIGN_KEY_ID = "KEY_FOREIGN_KEY_ID";

  /**
   * Maps each supported API to the model class its response should become. An API with no entry
   * passes null as that class, and if a response still arrives no parse branch matches it, so the
   * task reports failure.
   */
  private static HashMap<Api, Class> sApiObjectClassMap = new HashMap<>();

  static {
    sApiObjectClassMap.put(Apis.UPDATE_DATA, UpdateData.class);
    sApiObjectClassMap.put(Apis.SUB_MENU_LIST, SubMenuList.class);
    sApiObjectClassMap.put(Apis.ARTICLE_DETAIL_LIST, ArticleDetailList.class);
    sApiObjectClassMap.put(Apis.ARTICLE_HEADER_FOOTER, ArticleHeaderFooter.class);
    sApiObjectClassMap.put(Apis.ONE_ARTICLE_DETAIL, OneArticleDetail.class);
    sApiObjectClassMap.put(Apis.CHECK_FAV_ITEM, CheckFavItem.class);
    sApiObjectClassMap.put(Apis.GIFT_DETAIL_LIST, GiftDetailList.class);
    sApiObjectClassMap.put(Apis.NOTIFICATION_LIST, NotificationList.class);
  }

  private Api mApi;
  private String[] mParamArray;
  private String mRequestCode;
  private Bundle mBundle;

  private Callback mCallback;
  private Context mContext;

  public ApiDataPullTask(Api api, String[] paramArray, String requestCode, Bundle bundle) {
    this.mApi = api;
    this.mParamArray = paramArray;
    this.mRequestCode = requestCode;
    this.mBundle = bundle;
  }

  public void setContext(Context context) {
    this.mContext = context;
  }

  @Override
  public void execute(Callback callback) {
    // The object handlers need a Context, which the service supplies through setContext just
    // before calling execute.
    if (mContext == null) {
      throw new RuntimeException("Context must be set prior to task execution");
    }
    AppLog.d("ApiDataPullTask executed: >>>>>>>>>>>>>>>>>>>>>");
    AppLog.d(mApi.getApiUrl());
    AppLog.d("mRequestCode" + mRequestCode);
    // Reads element 0, so paramArray must hold at least one entry or this throws before any
    // request is sent.
    AppLog.d(mParamArray[0]);
    // Stored before the request is sent because the response and error listeners report through it
    // later.
    mCallback = callback;
    getApiData();
  }

  private void getApiData() {
    AppLog.d("getApiData");
    TwghApi.get().postObjectRequest(mApi, mParamArray, new Response.Listener<Object>() {
      @Override
      public void onResponse(Object dataObject) {
        AppLog.d("onResponse");
        // A new AsyncTask is created per response because an AsyncTask instance can run only once;
        // parsing then runs off the main thread.
        new ParseResultTask().execute(dataObject);
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        AppLog.e("onErrorResponse: " + error.toString());
        mCallback.onFailure(mRequestCode, ErrorCode.NO_CODE);
      }
    }, sApiObjectClassMap.get(mApi));
  }

  private class ParseResultTask extends AsyncTask<Object, Integer, Void> {
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask makes the background write
     * visible to the main thread.
     */
    boolean mmSuccess = false;

    @Override
    protected Void doInBackground(Object... dataObjects) {
      publishProgress(DataState.ACTION_PARSING);
      // Branches compare by reference against the Apis constants; if none matches, mmSuccess stays
      // false and the task reports failure.
      if (mApi == Apis.UPDATE_DATA) {
        mmSuccess = new UpdateDataObjectHandler(mContext, (UpdateData) dataObjects[0]).parse();
      } else if (mApi == Apis.SUB_MENU_LIST) {
        mmSuccess = new SubMenuListObjectHandler(mContext, (SubMenuList) dataObjects[0], mBundle.getString(ApiDataPullTask.KEY_FOREIGN_KEY_ID)).parse();
      } else if (mApi == Apis.ARTICLE_DETAIL_LIST) {
        mmSuccess = new ArticleListObjectHandler(mContext, (ArticleDetailList) dataObjects[0], mBundle.getString(ApiDataPullTask.KEY_FOREIGN_KEY_ID), mBundle.getBoolean(KEY_APPEND_MODE)).parse();
      } else if (mApi == Apis.ARTICLE_HEADER_FOOTER) {
        mmSuccess = new ArticleHeaderFooterObjectHandler(mContext, (ArticleHeaderFooter) dataObjects[0], "").parse();
      } else if (mApi == Apis.ONE_ARTICLE_DETAIL) {
        mmSuccess = new OneArticleObjectHandler(mContext, (OneArticleDetail) dataObjects[0]).parse();
      } else if (mApi == Apis.CHECK_FAV_ITEM) {
        mmSuccess = new CheckFavItemObjectHandler(mContext, (CheckFavItem) dataObjects[0]).parse();
      } else if (mApi == Apis.GIFT_DETAIL_LIST) {
        mmSuccess = new GiftListObjectHandler(mContext, (GiftDetailList) dataObjects[0]).parse();
      } else if (mApi == Apis.NOTIFICATION_LIST) {
        mmSuccess = new NotificationListObjectHandler(mContext, (NotificationList) dataObjects[0]).parse();
      }
      return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
      super.onProgressUpdate(values);
      // Runs on the main thread; values[0] is the state passed to publishProgress, here
      // ACTION_PARSING.
      mCallback.onStateUpdate(mRequestCode, values[0]);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      super.onPostExecute(aVoid);
      if (mmSuccess) {
        mCallback.onSuccess(mRequestCode);
      } else {
        mCallback.onFailure(mRequestCode, ErrorCode.NO_CODE);
      }
      AppLog.d("ApiDataPullTask completed: <<<<<<<<<<<<<<<<<<<<<");
    }
  }

  /**
   * Every method takes the request code so a listener can tell tasks apart.
   */
  public interface Callback {
    void onSuccess(String requestCode);

    void onFailure(String requestCode, int errorCode);

    void onLog(String requestCode, String logMessage);

    void onStateUpdate(String requestCode, int stateCode);
  }
}
