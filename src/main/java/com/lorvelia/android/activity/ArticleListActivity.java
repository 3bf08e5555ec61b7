/*
 * Shows a paged list of articles for the menu id passed in the intent, reading them from local
 * content-provider tables that a queued API pull fills. getNextPage queues an ApiDataPullTask
 * tagged with this class name, and the completion callbacks for that key clear the in-flight flag
 * and hide the footer bar. Four cursor loaders run alongside it: the non-expired article rows, the
 * main or sub menu row that gives the action-bar title (and, for main menus, a redirect page shown
 * in a WebView), and the favourited ids passed to the adapter. Paging continues on adapter
 * requests or pull-to-refresh, and adapter requests stop once a load brings no new rows or a pull
 * fails offline.
 */
package com.lorvelia.android.activity;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.lorvelia.android.R;
import com.lorvelia.android.adapter.ArticleListAdapter;
import com.lorvelia.android.api.NetworkApi;
import com.lorvelia.android.api.TwghApi;
import com.lorvelia.android.data.provider.TwghContent;
import com.lorvelia.android.service.ApiDataPullTask;
import com.lorvelia.android.service.ApiDataPullTaskQueue;
import com.lorvelia.android.ui.CustomFontTextView;
import com.lorvelia.android.util.AppLanguage;
import com.lorvelia.android.util.AppLog;
import com.lorvelia.android.util.DateHelper;
import com.lorvelia.android.util.EasyTrackerHelper;
import com.lorvelia.android.util.NetworkHelper;

import java.util.Date;

/**
 * 	The article list
 * 	It displays the details of each article
 *  This activity is opened by selecting a menu item
 */
public class ArticleListActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>
{
    /**
     * Intent extra key for the menu id, which serves as the adapter id, the API parameter, the
     * foreign key extra and the selection argument for the menu and article loaders.
     */
    public static final String EXTRA_SUB_MENU_ID = "EXTRA_SUB_MENU_ID";
    /**
     * Not final: onLoadFinished assigns the loaded menu title to this static field, so its value
     * changes at run time and is shared by every instance.
     */
    public static String EXTRA_SUB_MENU_TITLE = "EXTRA_SUB_MENU_TITLE";

    // Tells whether the list was opened from the main menu rather than a sub menu
    public static final String EXTRA_FROM_MAIN_MENU_ID = "EXTRA_FROM_MAIN_MENU_ID";
    /**
     * Loader ids that onCreateLoader and onLoadFinished switch on, so each must stay distinct.
     */
    private static final int LOADER_ARTICLE_LIST = 0;
    private static final int LOADER_SUB_MENU = 1;
    private static final int LOADER_MAIN_MENU = 2;
    private static final int LOADER_CUSTOM_MENU = 3;

    private ArticleListAdapter mArticleListAdapter;

    private TextView mEmptyText;
    private ListView mListView;
    private CustomFontTextView mLoading;
    private ProgressBar mLoadingbar;
    private View mLoadingBarContentView;
    /**
     * Guards getNextPage so only one pull is in flight; set before queuing and cleared only by the
     * completion callbacks for this class's key.
     */
    private boolean mUpdatingList;
    /**
     * After the first successful pull, later pulls start from the last shown article id and ask
     * for append mode.
     */
    private boolean mFirstDataPulled;
    /**
     * Lets the empty text appear only after at least one pull has finished, whether it succeeded
     * or failed.
     */
    private boolean mDataPullCompleted;
    /**
     * Article row count from the previous load, compared with the next one to tell whether a
     * load-more added anything.
     */
    private int mLastItemCount = 0;
    private boolean mLoadMoreDataMode;
    /**
     * Once true, adapter load-more requests no longer call getNextPage; pull-to-refresh still
     * calls it.
     */
    private boolean mNoMoreUpdate;

    /**
     * Static so getRefreshStatus can be read without an instance; true only while the body of
     * onRefresh runs.
     */
    private static boolean isRefreshing;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        EasyTrackerHelper.trackScreen(this, "ARTICLE_LIST");
        setContentView(R.layout.activity_article_list);

        initView();
    }

    RefreshableView refreshableView;
    ArrayAdapter<String> adapter;

    private void initView()
    {
        mEmptyText = (TextView) findViewById(R.id.article_list_empty_text);
        mListView = (ListView) findViewById(R.id.article_list_listview);

        mArticleListAdapter = new ArticleListAdapter(this, getIntent().getStringExtra(EXTRA_SUB_MENU_ID));
        mArticleListAdapter.setOnMoreDataRequestListener(mOnMoreDataRequestListener);

        // Set  footer view to display the loading bar
        LayoutInflater inflater = getLayoutInflater();
        View loadingBarView = inflater.inflate(R.layout.view_article_list_loading, null);
        mLoadingBarContentView = loadingBarView.findViewById(R.id.article_list_loading_content);
        // Passing false for isSelectable keeps the footer row from being clicked; its inner
        // content is shown while a pull runs and hidden when it ends.
        mListView.addFooterView(loadingBarView, null, false);

        // Set Listview adapter
        mListView.setAdapter(mArticleListAdapter);

        // Pull to refresh requests the next page
        refreshableView = (RefreshableView)findViewById(R.id.refreshable_view);

        // Disables action-bar clicks and raises isRefreshing for the whole callback, and restores
        // both only after finishRefreshing has been called.
        refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                try{
                    setDisableActionBarClick(true);
                    isRefreshing = true;
                    long current = System.currentTimeMillis();
                    // The refresh runs off the UI thread; getNextPage touches views, so it runs on
                    // the UI thread.
                    runOnUiThread(() -> getNextPage());
                    // Sleeps for the elapsed milliseconds times 1000; for example, 2 ms elapsed
                    // since current gives a 2000 ms sleep before finishRefreshing runs.
                    Thread.sleep((System.currentTimeMillis() - current)*1000);
                }catch (InterruptedException e){
                    e.printStackTrace();
                }
                refreshableView.finishRefreshing();
                isRefreshing = false;
                setDisableActionBarClick(false);
            }
        }, 0);

        // For main-menu entries the intent id is looked up in the main menu table, which can also
        // provide a redirect page; otherwise it is looked up in the sub menu table.
        if (getIntent().getBooleanExtra(EXTRA_FROM_MAIN_MENU_ID, false) == true) {
            getSupportLoaderManager().restartLoader(LOADER_MAIN_MENU, null, this);
        } else {
            getSupportLoaderManager().restartLoader(LOADER_SUB_MENU, null, this);
        }

        // restartLoader discards any earlier loader with the same id, so each query is rebuilt
        // with this intent's ids.
        getSupportLoaderManager().restartLoader(LOADER_ARTICLE_LIST, null, this);
        getSupportLoaderManager().restartLoader(LOADER_CUSTOM_MENU, null, this);

        // Start pull the data
        getNextPage();
    }

    public static boolean getRefreshStatus(){
        return isRefreshing;
    }

    /**
     * Enters load-more mode so the next article load can detect an unchanged count; the request is
     * ignored once mNoMoreUpdate is set.
     */
    private ArticleListAdapter.OnMoreDataRequestListener mOnMoreDataRequestListener = new ArticleListAdapter.OnMoreDataRequestListener()
    {
        @Override
        public void onRequest()
        {
            mLoadMoreDataMode = true;
            if (!mNoMoreUpdate) {
               getNextPage();
            }
        }
    };

    private void getNextPage()
    {
        // Drops the call while a pull is in flight; since only the completion callbacks clear the
        // flag, a pull that never completes blocks further paging.
        if (mUpdatingList) return;
        mUpdatingList = true;

        // Determine the start id
        String startId = "0";
        final int count = mArticleListAdapter.getCount();
        // Before the first success, or while the list is empty, startId stays "0"; otherwise it is
        // the last item's id, e.g. with 25 items it comes from getItem(24).
        if (mFirstDataPulled && count > 0) {
            startId = mArticleListAdapter.getItem(count - 1).getArticleId();

        }

        // Determine the language
        String language = AppLanguage.isHk() ? "tc" : AppLanguage.isCn() ? "sc" : "en";

        // The builder is sized by the API's parameter count, and the five values go in this order:
        // method name, menu id, start id, platform and language code (tc for HK, sc for CN, else
        // en).
        NetworkApi.ParamValuesBuilder paramValuesBuilder = new NetworkApi.ParamValuesBuilder(TwghApi.Apis.ARTICLE_DETAIL_LIST.getParamCount());
        paramValuesBuilder.add("articleDetailList").add(getIntent().getStringExtra(EXTRA_SUB_MENU_ID)).add(startId).add("android").add(language);

        // The foreign key ties the stored rows to this menu; append mode is added only after a
        // first successful pull, so the first pull goes without it.
        Bundle extras = new Bundle();
        extras.putString("KEY_FOREIGN_KEY_ID", getIntent().getStringExtra(EXTRA_SUB_MENU_ID));
        if (mFirstDataPulled) extras.putBoolean("KEY_APPEND_MODE", true);

        mLoadingBarContentView.setVisibility(View.VISIBLE);

        // getClassName is the key that dataPullCompleteSuccess and dataPullCompleteFail compare
        // before acting.
        ApiDataPullTaskQueue.get().add(new ApiDataPullTask(TwghApi.Apis.ARTICLE_DETAIL_LIST, paramValuesBuilder.create(), getClassName(), extras));
    }

    /**
     * On success for this key, unlocks paging and makes later pulls append from the last id; the
     * new rows reach the list through the article loader, not here.
     */
    @Override
    protected void dataPullCompleteSuccess(String key)
    {
        super.dataPullCompleteSuccess(key);
        if (key.equals(getClassName())) {
            mUpdatingList = false;
            mFirstDataPulled = true;
            mLoadingBarContentView.setVisibility(View.GONE);
            mDataPullCompleted = true;
        }
    }

    /**
     * mFirstDataPulled is left as it was, so if the first pull fails the next one still starts
     * from "0".
     */
    @Override
    protected void dataPullCompleteFail(String key)
    {
        super.dataPullCompleteFail(key);
        if (key.equals(getClassName())) {
            mUpdatingList = false;
            mLoadingBarContentView.setVisibility(View.GONE);
            mDataPullCompleted = true;

            // When offline, stops adapter-driven paging and reloads the articles so the empty-text
            // check runs again with mDataPullCompleted now true.
            if (NetworkHelper.isNetworkAvailable(this) == false) {
                mNoMoreUpdate = true;
                getSupportLoaderManager().restartLoader(LOADER_ARTICLE_LIST, null, this);
            }
        }
    }


    // Query the menu titles and redirect url from the menu lists; query the article list from article detail list
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // Every query runs on the provider URIs from TwghContent; an unknown id returns null.
        switch (id) {
            case LOADER_CUSTOM_MENU :
                return new CursorLoader(this, TwghContent.CustomMainMenuListRecord.CONTENT_URI, CustomMenuQuery.PROJECTION, null, null, null);

            case LOADER_MAIN_MENU :
                return new CursorLoader(this, TwghContent.MainMenuListRecord.CONTENT_URI, MainMenuQuery.PROJECTION, TwghContent.MainMenuListRecord.Columns.MAIN_MENU_ID.getName() + " = ?", new String[]{getIntent().getStringExtra(ArticleListActivity.EXTRA_SUB_MENU_ID)}, TwghContent.ArticleDetailListRecord.Columns._ID.getName());

            case LOADER_SUB_MENU :
                return new CursorLoader(this, TwghContent.SubMenuListRecord.CONTENT_URI, SubMenuQuery.PROJECTION, TwghContent.SubMenuListRecord.Columns.SUB_MENU_ID.getName() + " = ?", new String[]{getIntent().getStringExtra(EXTRA_SUB_MENU_ID)}, TwghContent.ArticleDetailListRecord.Columns._ID.getName());

            case LOADER_ARTICLE_LIST :
                // Arguments are the menu id and today's date as yyyy-MM-dd; because of >=, an
                // article whose expiry date is today still matches.
                String selection = TwghContent.ArticleDetailListRecord.Columns.PARENT_MENU_ID.getName() + " = ? and " + TwghContent.ArticleDetailListRecord.Columns.EXPIRY_DATE.getName() + " >= ?";

                String cur = DateHelper.getStringFromDate(new Date(), "yyyy-MM-dd");

                return new CursorLoader(this, TwghContent.ArticleDetailListRecord.CONTENT_URI, ArticleDetailListQuery.PROJECTION, selection, new String[]{getIntent().getStringExtra(EXTRA_SUB_MENU_ID), cur}, TwghContent.ArticleDetailListRecord.Columns._ID.getName());

            default :
                return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
    {
        switch (loader.getId()) {
            case LOADER_ARTICLE_LIST :
                // A null cursor counts as zero rows.
                final int totalItemCount = (cursor == null ? 0 : cursor.getCount());

                // If the load more new article count is same with previous load and user want to load more data (user has click the load more bar), no more article to display
                if (totalItemCount == mLastItemCount && mLoadMoreDataMode) {
                    // For example, 20 rows before a load-more and still 20 after it means there is
                    // nothing further to fetch.
                    mNoMoreUpdate = true;
                }
                mLastItemCount = totalItemCount;

                // The adapter gets the cursor even when it is empty or null, so the list always
                // reflects the latest query.
                mArticleListAdapter.setDataCursor(cursor);
                // With no rows the empty text is shown only once a pull has completed and none is
                // running, so it does not appear before the first pull.
                if (totalItemCount > 0) {
                    mEmptyText.setVisibility(View.GONE);
                } else if (mDataPullCompleted && !mUpdatingList) {
                    mEmptyText.setVisibility(View.VISIBLE);
                }
                break;

            case LOADER_SUB_MENU :
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    // The title column is picked by language: HK gives TC, English gives EN, and
                    // anything else falls back to SC.
                    EXTRA_SUB_MENU_TITLE = cursor.getString(AppLanguage.isHk() ? SubMenuQuery.PROJECTION_COL_ITEM_TC : AppLanguage.isEn() ? SubMenuQuery.PROJECTION_COL_ITEM_EN : SubMenuQuery.PROJECTION_COL_ITEM_SC);
                    setActionBarTitle(EXTRA_SUB_MENU_TITLE);
                }
                break;

            case LOADER_MAIN_MENU :
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    EXTRA_SUB_MENU_TITLE = cursor.getString(AppLanguage.isHk() ? MainMenuQuery.PROJECTION_COL_ITEM_TC : AppLanguage.isEn() ? MainMenuQuery.PROJECTION_COL_ITEM_EN : MainMenuQuery.PROJECTION_COL_ITEM_SC);
                    setActionBarTitle(EXTRA_SUB_MENU_TITLE);

                    final String ReDirectURL_EN = cursor.getString(MainMenuQuery.PROJECTION_COL_ReDirectURL_EN);
                    final String ReDirectURL_SC = cursor.getString(MainMenuQuery.PROJECTION_COL_ReDirectURL_SC);
                    final String ReDirectURL_TC = cursor.getString(MainMenuQuery.PROJECTION_COL_ReDirectURL_TC);

                    // The page is loaded only when the TC URL is present; the URL picked for EN or
                    // SC is used as stored.
                    if(ReDirectURL_TC != null) {
                        String URL = AppLanguage.isHk() ? ReDirectURL_TC : AppLanguage.isEn() ? ReDirectURL_EN : ReDirectURL_SC;

                        WebView wv = (WebView) findViewById(R.id.mybrowser);
                        final WebSettings settings = wv.getSettings();
                        settings.setSupportZoom(true);
                        settings.setBuiltInZoomControls(true);

                        settings.setJavaScriptEnabled(true);
                        // When the page finishes, the loading text and progress bar are looked up
                        // and hidden.
                        wv.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                mLoading = (CustomFontTextView) findViewById(R.id.article_list_loading_text);
                                mLoadingbar = (ProgressBar) findViewById(R.id.article_list_loading_ProgressBar);
                                mLoadingbar.setVisibility(View.INVISIBLE);
                                mLoading.setVisibility(View.INVISIBLE);
                            }
                        });
                        wv.loadUrl(URL);
                    }
                }
                break;

            case LOADER_CUSTOM_MENU:
                // Logs the cursor, then gives the favourited menu ids to the adapter.
                AppLog.dumpCursor(cursor);
                mArticleListAdapter.setFavoritedIdCursor(cursor);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }


    /**
     * In each query interface the index constants must match the order of PROJECTION, because
     * onLoadFinished and the adapter read columns by these indices.
     */
    public interface CustomMenuQuery
    {
        String[] PROJECTION =
        {
            TwghContent.CustomMainMenuListRecord.Columns.MAIN_MENU_ID.getName()
        };

        final int PROJECTION_COL_MENU_ID = 0;
    }

    private interface SubMenuQuery
    {
        String[] PROJECTION =
        {
            TwghContent.SubMenuListRecord.Columns.SUB_MENU_ITEM_EN.getName(),
            TwghContent.SubMenuListRecord.Columns.SUB_MENU_ITEM_TC.getName(),
            TwghContent.SubMenuListRecord.Columns.SUB_MENU_ITEM_SC.getName()
        };

        final int PROJECTION_COL_ITEM_EN = 0;
        final int PROJECTION_COL_ITEM_TC = 1;
        final int PROJECTION_COL_ITEM_SC = 2;
    }

    private interface MainMenuQuery
    {
        /**
         * The redirect URL columns come in TC, SC, EN order, unlike the titles (EN, TC, SC); the
         * constants below follow that order.
         */
        String[] PROJECTION =
        {
            TwghContent.MainMenuListRecord.Columns.MAIN_MENU_ITEM_EN.getName(),
            TwghContent.MainMenuListRecord.Columns.MAIN_MENU_ITEM_TC.getName(),
            TwghContent.MainMenuListRecord.Columns.MAIN_MENU_ITEM_SC.getName(),
                TwghContent.MainMenuListRecord.Columns.RE_DIRECT_URL_TC.getName(),
                TwghContent.MainMenuListRecord.Columns.RE_DIRECT_URL_SC.getName(),
                TwghContent.MainMenuListRecord.Columns.RE_DIRECT_URL_EN.getName()
        };

        final int PROJECTION_COL_ITEM_EN = 0;
        final int PROJECTION_COL_ITEM_TC = 1;
        final int PROJECTION_COL_ITEM_SC = 2;
        final int PROJECTION_COL_ReDirectURL_TC = 3;
        final int PROJECTION_COL_ReDirectURL_SC = 4;
        final int PROJECTION_COL_ReDirectURL_EN = 5;
    }

    /**
     * Public, so code outside this activity can read article columns through these indices.
     */
    public interface ArticleDetailListQuery
    {
        String[] PROJECTION =
        {
            TwghContent.ArticleDetailListRecord.Columns.EXPIRY_DATE.getName(),
            TwghContent.ArticleDetailListRecord.Columns.WEBSITE_URL.getName(),
            TwghContent.ArticleDetailListRecord.Columns.ICON_LINK.getName(),
            TwghContent.ArticleDetailListRecord.Columns.IS_SHOW_ICON.getName(),
            TwghContent.ArticleDetailListRecord.Columns.IS_AVAILABLE_ADD_FAVORITE.getName(),
            TwghContent.ArticleDetailListRecord.Columns.JOB_NUM.getName(),
            TwghContent.ArticleDetailListRecord.Columns.IS_JOB.getName(),
            TwghContent.ArticleDetailListRecord.Columns.ARTICLE_TITLE_SC.getName(),
            TwghContent.ArticleDetailListRecord.Columns.ARTICLE_TITLE_TC.getName(),
            TwghContent.ArticleDetailListRecord.Columns.ARTICLE_TITLE_EN.getName(),
            TwghContent.ArticleDetailListRecord.Columns.ARTICLE_ID.getName(),
            TwghContent.ArticleDetailListRecord.Columns.JOB_TYPE.getName(),
            TwghContent.ArticleDetailListRecord.Columns.SALARY.getName(),
            TwghContent.ArticleDetailListRecord.Columns.POST_DATE.getName(),
            TwghContent.ArticleDetailListRecord.Columns.IS_URL.getName(),
                TwghContent.ArticleDetailListRecord.Columns.WEBSITE_URL_EN.getName(),
                TwghContent.ArticleDetailListRecord.Columns.WEBSITE_URL_SC.getName()
        };

        final int PROJECTION_COL_EXPIRY_DATE = 0;
        final int PROJECTION_COL_WEBSITE_URL = 1;
        final int PROJECTION_COL_ICON_LINK = 2;
        final int PROJECTION_COL_IS_SHOW_ICON = 3;
        final int PROJECTION_COL_IS_AVAIL_ADD_FAV = 4;
        final int PROJECTION_COL_JOB_NUM = 5;
        final int PROJECTION_COL_IS_JOB = 6;
        final int PROJECTION_COL_ARTICLE_SC = 7;
        final int PROJECTION_COL_ARTICLE_TC = 8;
        final int PROJECTION_COL_ARTICLE_EN = 9;
        final int PROJECTION_COL_ARTICLE_ID = 10;
        final int PROJECTION_COL_JOB_TYPE = 11;
        final int PROJECTION_COL_SALARY = 12;
        final int PROJECTION_COL_POST_DATE = 13;
        final int PROJECTION_COL_IS_URL = 14;
        final int PROJECTION_COL_WEBSITE_URL_EN = 15;
        final int PROJECTION_COL_WEBSITE_URL_SC = 16;
    }

}
