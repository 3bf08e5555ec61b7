package com.lorvelia.android.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.lorvelia.android.R;
import com.lorvelia.android.api.TwghApi;
import com.lorvelia.android.data.provider.TwghContent;
import com.lorvelia.android.service.ApiDataPullTask;
import com.lorvelia.android.service.ApiDataPullTaskQueue;

/**
 * Notification inbox opened from the home screen. The stored notifications show at once; a pull
 * of the notification list is queued on open and replaces them when it completes.
 */
public class NotificationListActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The id shared by restartLoader and onCreateLoader; it is the only loader this screen runs.
     */
    private static final int LOADER_NOTIFICATION_LIST = 0;

    private ListView mListView;
    private TextView mEmptyText;
    private SimpleCursorAdapter mAdapter;
    /**
     * Stays false until the queued pull ends, whether it succeeds or fails. While it is false, an
     * empty cursor leaves the empty text as it is.
     */
    private boolean mDataPullCompleted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list);

        initView();
    }

    private void initView() {
        setActionBarTitle(R.string.notification_list_title);
        setActionbarInnerRightBtnVisible(false);

        mEmptyText = (TextView) findViewById(R.id.notification_list_empty_text);
        mListView = (ListView) findViewById(R.id.notification_listview);

        mAdapter = new SimpleCursorAdapter(this, R.layout.view_notification_row, null,
                new String[]{
                        TwghContent.NotificationList.Columns.NOTIFICATION_DETAIL.getName(),
                        TwghContent.NotificationList.Columns.SENT_DATE_TIME.getName()},
                new int[]{R.id.notification_row_detail, R.id.notification_row_date},
                0);
        mListView.setAdapter(mAdapter);

        // The loader starts before the pull is queued, so stored rows show while the pull runs.
        getSupportLoaderManager().restartLoader(LOADER_NOTIFICATION_LIST, null, this);
        startDataPullService();
    }

    /**
     * Queues a NOTIFICATION_LIST pull; the class name is the pull id the completion callbacks
     * match on.
     */
    private void startDataPullService() {
        ApiDataPullTask task = new ApiDataPullTask(TwghApi.Apis.NOTIFICATION_LIST,
                new String[]{TwghApi.ApiCmd.NOTIFICATION_LIST},
                getClassName(),
                null);
        ApiDataPullTaskQueue.get().add(task);
    }

    @Override
    protected void dataPullCompleteSuccess(String pullId) {
        super.dataPullCompleteSuccess(pullId);
        // Only the pull queued under this class name counts; other pull ids are ignored.
        if (pullId.equals(getClassName())) {
            mDataPullCompleted = true;
            // The reload picks up the rows written by the pull, and onLoadFinished now sees
            // mDataPullCompleted set.
            getSupportLoaderManager().restartLoader(LOADER_NOTIFICATION_LIST, null, this);
        }
    }

    @Override
    protected void dataPullCompleteFail(String pullId) {
        super.dataPullCompleteFail(pullId);
        if (pullId.equals(getClassName())) {
            // A failed pull also ends the wait, so an empty list now shows the empty text.
            mDataPullCompleted = true;
            getSupportLoaderManager().restartLoader(LOADER_NOTIFICATION_LIST, null, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // There is no selection, so every stored notification is listed, newest first.
        return new CursorLoader(this,
                TwghContent.NotificationList.CONTENT_URI,
                TwghContent.NotificationList.PROJECTION,
                null,
                null,
                TwghContent.NotificationList.Columns.SENT_DATE_TIME.getName() + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // swapCursor leaves the old cursor open for the loader to close; changeCursor would close
        // it here.
        mAdapter.swapCursor(cursor);

        // The empty text only shows once the pull has finished, so the first empty load does not
        // flash it.
        if (cursor != null && cursor.getCount() > 0) {
            mEmptyText.setVisibility(View.GONE);
        } else if (mDataPullCompleted) {
            mEmptyText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The loader is about to close this cursor, so the adapter has to let go of it.
        mAdapter.swapCursor(null);
    }
}
