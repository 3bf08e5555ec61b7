/*
 * Tests the pull pipeline end to end. Each test builds positional parameters for an API with
 * NetworkApi.ParamValuesBuilder, then queues an ApiDataPullTask with a tag and an optional bundle.
 * It blocks in pull until the local broadcast receiver registered in listen records a success or
 * fail line for the task. It then counts rows through the content resolver or reads the stored
 * update stamp to see what the service wrote. mResults is the only state shared by the receiver
 * and the test, and pull clears it before each task so that the first entry after queuing comes
 * from that task.
 */
package com.lorvelia.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lorvelia.android.TestHost;
import com.lorvelia.android.TestServer;
import com.lorvelia.android.api.NetworkApi;
import com.lorvelia.android.api.TwghApi;
import com.lorvelia.android.api.io.UpdateDataObjectHandler;
import com.lorvelia.android.api.model.UpdateData;
import com.lorvelia.android.api.model.UpdateDataContent;
import com.lorvelia.android.data.provider.TwghContent;
import com.lorvelia.android.util.AppPref;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The data layer as the app joins it: a task added to ApiDataPullTaskQueue starts
 * ApiDataPullTaskService, which fetches from the stand-in server over loopback, fills
 * TwghProvider's tables and reports through the local broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiDataPullTaskServiceTest {
    @Rule
    public final TestHost.Settled settled = new TestHost.Settled();

    /**
     * Receiver output in arrival order, as "success tag" or "fail tag"; the error code is dropped.
     */
    private final List<String> mResults = new ArrayList<>();
    private Application mApp;

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Before
    public void listen() {
        mApp = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter(BroadcastNotifier.DATA_BROADCAST_ACTION);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(mApp).registerReceiver(new DataPullStateReceiver() {
            @Override
            protected void completeSuccess(String taskTag) {
                mResults.add("success " + taskTag);
            }

            @Override
            protected void completeFail(String taskTag, int errorCode) {
                mResults.add("fail " + taskTag);
            }

            // logData is left empty, so progress messages add nothing to mResults and only a
            // completion ends the wait in pull.
            @Override
            protected void logData(String taskTag, String message) {
            }
        }, filter);
    }

    @Test
    public void updateDataFillsTheTables() {
        // UPDATE_DATA takes, in order, the command, then "0", then the platform name.
        String[] params = new NetworkApi.ParamValuesBuilder(TwghApi.Apis.UPDATE_DATA.getParamCount())
                .add(TwghApi.ApiCmd.UPDATE_DATA).add("0").add("android").create();

        // The expected counts are 3 banners, 11 sub-apps, 9 centres and 1 disclaimer, and the
        // payload's stamp is stored in AppPref.
        assertEquals("success update", pull(TwghApi.Apis.UPDATE_DATA, params, "update", null));
        assertEquals(3, count(TwghContent.ScrollableBannerInfoRecord.CONTENT_URI));
        assertEquals(11, count(TwghContent.SubAppListRecord.CONTENT_URI));
        assertEquals(9, count(TwghContent.ServiceCentreListRecord.CONTENT_URI));
        assertEquals(1, count(TwghContent.DisclaimerRecord.CONTENT_URI));
        assertEquals("2025-12-01 08:00:00", AppPref.getLastUpdateDataStamp());

        // a newer payload that the tables cannot take leaves them and the stored stamp as they were
        UpdateData broken = new UpdateData();
        broken.isSuccess = true;
        broken.payload = new UpdateDataContent();
        broken.payload.LatestUpdateTimeStamp = "2026-12-01 08:00:00";
        // parse reports this payload with only a newer stamp as false rather than throwing.
        assertFalse(new UpdateDataObjectHandler(mApp, broken).parse());
        assertEquals("2025-12-01 08:00:00", AppPref.getLastUpdateDataStamp());
        assertEquals(3, count(TwghContent.ScrollableBannerInfoRecord.CONTENT_URI));
    }

    @Test
    public void articlePagesReplaceThenAppend() {
        // The first page, with "0" as the last id and append off, fills 3 rows for menu SM000017;
        // the page after AR000103 in append mode adds 1, giving 4.
        assertEquals("success news", pull(TwghApi.Apis.ARTICLE_DETAIL_LIST, articlePage("0"), "news", page(false)));
        assertEquals(3, count(TwghContent.ArticleDetailListRecord.CONTENT_URI));

        assertEquals("success news", pull(TwghApi.Apis.ARTICLE_DETAIL_LIST, articlePage("AR000103"), "news", page(true)));
        assertEquals(4, count(TwghContent.ArticleDetailListRecord.CONTENT_URI));

        // A first page again, not in append mode, replaces the menu's rows.
        assertEquals("success news", pull(TwghApi.Apis.ARTICLE_DETAIL_LIST, articlePage("0"), "news", page(false)));
        assertEquals(3, count(TwghContent.ArticleDetailListRecord.CONTENT_URI));
    }

    @Test
    public void unsuccessfulReplyEndsInTheFailBroadcast() {
        String[] params = new NetworkApi.ParamValuesBuilder(TwghApi.Apis.ONE_ARTICLE_DETAIL.getParamCount())
                .add(TwghApi.ApiCmd.ONE_ARTICLE_DETAIL).add("AR999999").add("android").create();

        // An unknown article id gets an unsuccessful reply, the task ends in the fail broadcast,
        // and no article row is written.
        assertEquals("fail one", pull(TwghApi.Apis.ONE_ARTICLE_DETAIL, params, "one", null));
        assertEquals(0, count(TwghContent.ArticleDetailListRecord.CONTENT_URI));
    }

    /**
     * Parameter order: command, menu id, id of the last article already held, platform, language.
     */
    private static String[] articlePage(String lastArticleId) {
        return new NetworkApi.ParamValuesBuilder(TwghApi.Apis.ARTICLE_DETAIL_LIST.getParamCount())
                .add(TwghApi.ApiCmd.ARTICLE_DETAIL_LIST).add("SM000017").add(lastArticleId).add("android").add("en").create();
    }

    /**
     * The bundle tells the task which menu the rows belong to and whether to append to that menu's
     * rows or replace them.
     */
    private static Bundle page(boolean append) {
        Bundle bundle = new Bundle();
        bundle.putString(ApiDataPullTask.KEY_FOREIGN_KEY_ID, "SM000017");
        bundle.putBoolean(ApiDataPullTask.KEY_APPEND_MODE, append);
        return bundle;
    }

    /**
     * Queues the task and waits, while the host runs the service that the queue starts, for the
     * task's final broadcast.
     */
    private String pull(NetworkApi.Api api, String[] params, String tag, Bundle bundle) {
        mResults.clear();
        ApiDataPullTaskQueue.get().add(new ApiDataPullTask(api, params, tag, bundle));
        // Only mResults.get(0) is returned, so a task is judged by its first broadcast.
        TestHost.runUntil(() -> !mResults.isEmpty());
        return mResults.get(0);
    }

    private int count(Uri uri) {
        // try-with-resources closes the cursor once its count is read; a null projection and
        // selection query every row of the table.
        try (Cursor cursor = mApp.getContentResolver().query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }
}
