/*
 * Shows the list of sub-menus under the main menu whose id arrives in EXTRA_MAIN_MENU_ID, using
 * two cursor loaders: one for the sub-menu rows with that parent id and one for the custom main
 * menu rows, which the adapter uses as favourited ids. At start, and again on each
 * pull-to-refresh, it queues an API pull task tagged with getClassName(). The inherited completion
 * callbacks match that tag and set mDataPullCompleted. The empty-list text is shown only once that
 * flag is set, so it stays hidden while the first pull may still add rows.
 */
package com.lorvelia.android.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.lorvelia.android.R;
import com.lorvelia.android.adapter.SubMenuAdapter;
import com.lorvelia.android.api.NetworkApi;
import com.lorvelia.android.api.TwghApi;
import com.lorvelia.android.data.provider.TwghContent;
import com.lorvelia.android.service.ApiDataPullTask;
import com.lorvelia.android.service.ApiDataPullTaskQueue;
import com.lorvelia.android.util.AppLog;
import com.lorvelia.android.util.AppPref;
import com.lorvelia.android.util.NetworkHelper;

public class SubMenuActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Loader ids; onCreateLoader and onLoadFinished switch on them to tell the two queries apart.
     */
    private static final int LOADER_SUB_MENU_LIST = 0;
    private static final int LOADER_CUSTOM_MENU = 1;

    /**
     * Read in three places: as the API parameter, as KEY_FOREIGN_KEY_ID in the task bundle, and as
     * the selection argument of the sub-menu query.
     */
    public static final String EXTRA_MAIN_MENU_ID = "EXTRA_MAIN_MENU_ID";
    /**
     * Carries a String array of titles indexed by the app language code, not a single String.
     */
    public static final String EXTRA_MENU_TITLE = "EXTRA_MENU_TITLE";

    ArrayAdapter<String> adapter;
    RefreshableView refreshableView;

    /**
     * Stays false until the first pull ends, whether it succeeds or fails.
     */
    private boolean mDataPullCompleted;
    private TextView mEmptyText;
    private ListView mListView;
    private SubMenuAdapter mSubMenuAdapter;
    /**
     * Static, so every instance shares it; getRefreshStatus() reads it while a pull-to-refresh is
     * running.
     */
    private static boolean isRefreshing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sub_menu);

        initView();
    }

    private void initView() {
        final String[] titleArray = getIntent().getStringArrayExtra(EXTRA_MENU_TITLE);
        // The array must have an entry for every code getAppLanguageCode() returns, and the extra
        // must be present, or this line throws.
        setActionBarTitle(titleArray[AppPref.getAppLanguageCode()]);

        mEmptyText = (TextView) findViewById(R.id.sub_menu_empty_text);

        mListView = (ListView) findViewById(R.id.sub_menu_listview);
        mSubMenuAdapter = new SubMenuAdapter(this);
        mListView.setAdapter(mSubMenuAdapter);

        refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
        // The refresh listener raises the flag, queues a pull, waits, then finishes the refresh
        // and clears the flag.
        refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    long timeOfBegin = System.currentTimeMillis();
                    isRefreshing = true;
                    startDataPullService();
                    // Waits for the queuing time multiplied by 1000; for example, 2 ms spent
                    // queuing gives a 2000 ms sleep.
                    Thread.sleep((System.currentTimeMillis() - timeOfBegin) * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Runs even after an interrupt, because the catch only prints the trace.
                refreshableView.finishRefreshing();
                isRefreshing = false;
            }
        }, 0);


        // restartLoader discards any earlier loader with the same id, so both queries run now and
        // cached rows appear before the pull below finishes.
        getSupportLoaderManager().restartLoader(LOADER_SUB_MENU_LIST, null, this);
        getSupportLoaderManager().restartLoader(LOADER_CUSTOM_MENU, null, this);
        startDataPullService();

    }

    public static boolean getRefreshStatus() {
        return isRefreshing;
    }

    @Override
    protected void onActionBarLeftBtnClick() {
        // CLEAR_TOP with SINGLE_TOP reuses an existing HomeScreenActivity and finishes the
        // activities above it in the task, including this one; the back key takes the same path.
        Intent intent = new Intent(this, HomeScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        onActionBarLeftBtnClick();
    }

    private void startDataPullService() {

        // The builder is sized by the API's parameter count; values go in order: the fixed name
        // "subMenuList", then the main menu id.
        NetworkApi.ParamValuesBuilder builder = new NetworkApi.ParamValuesBuilder(TwghApi.Apis.SUB_MENU_LIST.getParamCount());
        builder.add("subMenuList")
                .add(getIntent().getStringExtra(EXTRA_MAIN_MENU_ID));


        Bundle bundle = new Bundle();
        bundle.putString("KEY_FOREIGN_KEY_ID", getIntent().getStringExtra(EXTRA_MAIN_MENU_ID));

        // The third argument is the pull id that dataPullCompleteSuccess and dataPullCompleteFail
        // compare against.
        ApiDataPullTask task = new ApiDataPullTask(TwghApi.Apis.SUB_MENU_LIST,
                builder.create(),
                getClassName(),
                bundle);
        ApiDataPullTaskQueue.get().add(task);
    }

    @Override
    protected void dataPullCompleteSuccess(String pullId) {
        super.dataPullCompleteSuccess(pullId);
        // Completions of pulls with any other id are ignored here.
        if (pullId.equals(getClassName())) {
            mDataPullCompleted = true;
        }
    }

    @Override
    protected void dataPullCompleteFail(String pullId) {
        super.dataPullCompleteFail(pullId);
        if (pullId.equals(getClassName())) {
            mDataPullCompleted = true;
            // With no network, the sub-menu loader is rerun so onLoadFinished sees
            // mDataPullCompleted set and can show the empty text.
            if (!NetworkHelper.isNetworkAvailable(this)) {
                getSupportLoaderManager().restartLoader(LOADER_SUB_MENU_LIST, null, this);
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // An unknown id falls through and returns null.
        CursorLoader loader = null;
        switch (id) {
            case LOADER_SUB_MENU_LIST:
                // Selects only rows whose PARENT_MENU_ID equals the main menu id, ordered by _ID.
                loader = new CursorLoader(this,
                        TwghContent.SubMenuListRecord.CONTENT_URI,
                        SubMenuListQuery.PROJECTION,
                        TwghContent.SubMenuListRecord.Columns.PARENT_MENU_ID.getName() + " = ?",
                        new String[]{getIntent().getStringExtra(EXTRA_MAIN_MENU_ID)},
                        TwghContent.SubMenuListRecord.Columns._ID.getName());
                break;
            case LOADER_CUSTOM_MENU:
                // No selection, so every custom main menu row is loaded.
                loader = new CursorLoader(this,
                        TwghContent.CustomMainMenuListRecord.CONTENT_URI,
                        CustomMenuQuery.PROJECTION,
                        null,
                        null,
                        null);
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case LOADER_SUB_MENU_LIST:
                mSubMenuAdapter.setDataCursor(cursor);

                // Rows present hide the text; no rows show it only after a pull has completed, and
                // otherwise leave its visibility unchanged.
                if (cursor != null && cursor.getCount() > 0) {
                    mEmptyText.setVisibility(View.GONE);
                } else {
                    if (mDataPullCompleted) {
                        mEmptyText.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case LOADER_CUSTOM_MENU:
                AppLog.dumpCursor(cursor);
                // The adapter receives this cursor as the set of favourited ids, separately from
                // the list data.
                mSubMenuAdapter.setFavoritedIdCursor(cursor);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * The PROJECTION_COL_* indexes must follow the order of PROJECTION.
     */
    public interface SubMenuListQuery {

        String[] PROJECTION = {
                TwghContent.SubMenuListRecord.Columns.SUB_MENU_ID.getName(),
                TwghContent.SubMenuListRecord.Columns.SUB_MENU_ITEM_EN.getName(),
                TwghContent.SubMenuListRecord.Columns.SUB_MENU_ITEM_TC.getName(),
                TwghContent.SubMenuListRecord.Columns.SUB_MENU_ITEM_SC.getName(),
                TwghContent.SubMenuListRecord.Columns.ICON_LINK.getName(),
        };

        int PROJECTION_COL_ID = 0;
        int PROJECTION_COL_NAME_EN = 1;
        int PROJECTION_COL_NAME_TC = 2;
        int PROJECTION_COL_NAME_SC = 3;
        int PROJECTION_COL_ICON_LINK = 4;
    }

    public interface CustomMenuQuery {

        String[] PROJECTION = {
                TwghContent.CustomMainMenuListRecord.Columns.MAIN_MENU_ID.getName()
        };

        int PROJECTION_COL_MENU_ID = 0;
    }
}
