/*
 * Shows one article in a WebView, taking its text from the local content provider and falling back
 * to an API request when no local row exists. initView starts the read-state and header/footer
 * loaders and queues a header/footer download. The article loader starts only after header/footer
 * data arrives, so the header and footer images are ready when the page is built.
 * updateWebViewContent then either hands URL-type articles to BasicWebViewActivity or renders the
 * HTML. For an unread article it schedules a delayed score award. mWebContentUpdated and
 * mArticleRead are shared across these callbacks so the page is built once and each article is
 * scored once.
 */
package com.lorvelia.android.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.lorvelia.android.R;
import com.lorvelia.android.api.NetworkApi;
import com.lorvelia.android.api.TwghApi;
import com.lorvelia.android.data.provider.TwghContent;
import com.lorvelia.android.data.provider.TwghContent.ArticleDetailListRecord;
import com.lorvelia.android.data.provider.TwghContent.ArticleHeaderFooterContent;
import com.lorvelia.android.service.ApiDataPullTask;
import com.lorvelia.android.service.ApiDataPullTaskQueue;
import com.lorvelia.android.util.AppLanguage;
import com.lorvelia.android.util.AppLog;
import com.lorvelia.android.util.AppPref;
import com.lorvelia.android.util.DateHelper;
import com.lorvelia.android.util.DevicePropertyHelper;
import com.lorvelia.android.util.DialogHelper;
import com.lorvelia.android.util.EasyTrackerHelper;
import com.lorvelia.android.util.SnapshotHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.springframework.security.crypto.encrypt.Encryptors;
import org.springframework.security.crypto.encrypt.TextEncryptor;

/**
 * Acts as its own loader callback and click listener. Loader ids pick the branch in onCreateLoader
 * and onLoadFinished, and view ids pick the branch in onClick.
 */
public class ArticleDetailActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    /**
     * Article id used as the selection argument for the article and read-state loaders, the API
     * request, and the read row written by addArticleScore.
     */
    public static final String EXTRA_ARTICLE_ID = "EXTRA_ARTICLE_ID";

    /**
     * When true, the list-id loader runs so prev/next neighbours can be found; navToArticle always
     * sets it.
     */
    public static final String EXTRA_NAV_TO_NEXT_PREV = "EXTRA_NAV_TO_NEXT_PREV";
    /**
     * Selects the sibling articles, by PARENT_MENU_ID, that make up the prev/next sequence.
     */
    public static final String EXTRA_PARENT_MENU_ID = "EXTRA_PARENT_MENU_ID";
    /**
     * When non-empty, this replaces the article title in the action bar.
     */
    public static final String EXTRA_PARENT_MENU_TITLES = "EXTRA_PARENT_MENU_TITLES";

    /**
     * String.format fills %s with the image URL, and %% becomes a literal %, giving width="100%".
     */
    private static final String IMG_HTML = "<img src=\"%s\" width=\"100%%\"/>";
    private static final String CONTENT_HTML_START = "<div style='margin:15;padding:15;'>";
    private static final String CONTENT_HTML_END = "</div>";
    private static final String BODY_HTML_START = "<body style='margin:0;padding:0;'>";
    private static final String BODY_HTML_END = "</body>";
    /**
     * The checkbox is disabled so the user cannot tick it; %s is filled with the localized "read"
     * label.
     */
    private static final String READ_HTML ="<div style='text-align: center;margin:15px;'><input id=\"read_checkbox\" type=\"checkbox\" name=\"vehicle\" value=\"Bike\" disabled=\"true\">%s</div>";
    /**
     * Ticks the checkbox after 5000 ms, the same delay as ARTICLE_READ_DELAY, so the visible tick
     * and the score award happen together.
     */
    private static final String READ_JAVASCRIPT = "<script type=\"text/javascript\">\n" +
            "\tsetTimeout(function(){document.getElementById(\"read_checkbox\").checked = true;},5000);\n" +
            "</script>\t";
    /**
     * initView starts READ and HEADER_FOOTER; ARTICLE is started only from the HEADER_FOOTER
     * branch of onLoadFinished.
     */
    private static final int LOADER_ARTICLE = 0;
    private static final int LOADER_ARTICLE_HEADER_FOOTER = 1;
    private static final int LOADER_ARTICLE_READ = 2;
    private static final int LOADER_ARTICLE_LIST_ID = 3;

    /**
     * 5 * 1000 = 5000 ms between the page load and the score award.
     */
    private static final int ARTICLE_READ_DELAY = 5 * 1000;

    /**
     * Decrypts the per-article score read from the provider.
     */
    private TextEncryptor mSysTextEncryptor;
    /**
     * Decrypts and re-encrypts the user's running total stored in AppPref.
     */
    private TextEncryptor mUserTextEncryptor;

    /**
     * Encrypted score string from the current article row, decrypted in updateWebViewContent.
     */
    private String mArticleScore;

    /**
     * Stays null when the current article is first in the list or was not found, and then the prev
     * button is not made visible.
     */
    private String mPrevId;

    /**
     * Stays null when the current article is last in the list or was not found.
     */
    private String mNextId;

    /**
     * Set once the page is rendered or a redirect starts. It stops later loader deliveries from
     * rebuilding the page or reloading the article.
     */
    private boolean mWebContentUpdated;

    /**
     * True when an ArticleRead row exists for this id or after addArticleScore runs. It hides the
     * read checkbox and blocks a second award.
     */
    private boolean mArticleRead;

    /**
     * Tag-stripped page text sent to text-to-speech; it is null until the page is built.
     */
    private String mWebSiteContent;

    private String mArticleTitle;

    /**
     * Non-empty means share sends a text link; empty means share sends a screenshot.
     */
    private String mWebSiteUrl;

    /**
     * Created while the activity is constructed, so posted work runs on the main thread. onDestroy
     * clears it so a pending award cannot run after the screen is gone.
     */
    private Handler mHandler = new Handler();

    private WebView mWebView;

    /**
     * Both start empty so the page still builds when no header/footer row or URL exists.
     */
    private String mHeaderHtml = "", mFooterHtml = "";

    /**
     * Created in createLanguageTTS; its language is set later, asynchronously, in onInit.
     */
    private TextToSpeech tts;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The encryptors are built before initView starts the loaders, because
        // updateWebViewContent needs them as soon as the article loader delivers.
        super.onCreate(savedInstanceState);

        EasyTrackerHelper.trackScreen(this, "ARTICLE");

        setContentView(R.layout.activity_article_detail);

        createLanguageTTS();

        // Both keys use the device serial number plus the Android ID as the password, salted with
        // different stored keys. A value written under one device or salt cannot be read with the
        // other.
        mSysTextEncryptor = Encryptors.text(DevicePropertyHelper.getSerialNumber() + DevicePropertyHelper.getAndroidId(this), AppPref.getSysGenKey());
        mUserTextEncryptor = Encryptors.text(DevicePropertyHelper.getSerialNumber() + DevicePropertyHelper.getAndroidId(this), AppPref.getUserGenKey());

        initView();

    }

    /**
     * Configures the WebView and its URL handling, then starts the loaders and the remote
     * header/footer request.
     */
    private void initView() {
        mWebView = (WebView) findViewById(R.id.article_detail_webview);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        //Set WebContent Attribute
        SharedPreferences prefs = getSharedPreferences("zoom", MODE_PRIVATE);
        // Restores the zoom that set_word_size saved under "Zoom" in the "zoom" preferences file,
        // defaulting to 100 percent.
        float zoom = (float) prefs.getInt("Zoom", 100);
        mWebView.getSettings().setTextZoom((int) zoom);

        // JavaScript must be enabled for READ_JAVASCRIPT to tick the read checkbox.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // This is a substring test anywhere in the URL, so a page whose query string
                // merely contains "youtube" also leaves the WebView for an external app.
                if(url.contains("youtube") || url.contains("mailto:")){
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startOtherApp(intent);

                    return true;
                } else if (url.contains("octopus://payment") || url.contains("octopus:payment")) {
                    // Payment-scheme links in either form are handed to an external app through
                    // startOtherApp.
                    AppLog.e("octopus:payment");
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startOtherApp(intent);

                    return true;
                }  else if (url.equals("twgh://com.lorvelia.android/octopusDonation/")) {
                    // Only an exact match of this in-app URL opens the donation screen. The
                    // current load is stopped first, and the method falls through to the return
                    // true below.
                    view.stopLoading();
                    Intent intent = new Intent(ArticleDetailActivity.this, OctopusDonationActivity.class);
                    startActivity(intent);

                } else {
                    // Every other link is loaded inside this same WebView instead of a browser.
                    view.loadUrl(url);
                    return true;
                }
                return true;
            }
        });

        // Downloads are not saved by the WebView; the URL is handed to whatever app handles
        // ACTION_VIEW.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition
                                        , String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });

        // restartLoader runs a fresh query even if a loader with this id already exists.
        getSupportLoaderManager().restartLoader(LOADER_ARTICLE_READ, null, this);
        getSupportLoaderManager().restartLoader(LOADER_ARTICLE_HEADER_FOOTER, null, this);
        // The prev/next lookup runs only for screens opened through navToArticle, which sets this
        // flag.
        if (getIntent().getBooleanExtra(EXTRA_NAV_TO_NEXT_PREV, false)) {
            getSupportLoaderManager().restartLoader(LOADER_ARTICLE_LIST_ID, null, this);
        }

        // Runs alongside the local header/footer loader; the request is queued with this class
        // name as its tag.
        getArticleHeaderFooter();
    }

    /**
     * Queues a header/footer API request. The builder is sized from the API's parameter count, and
     * the only value added is the action name.
     */
    private void getArticleHeaderFooter() {
        NetworkApi.ParamValuesBuilder builder = new NetworkApi.ParamValuesBuilder(TwghApi.Apis.ARTICLE_HEADER_FOOTER.getParamCount());
        builder.add("articleHeaderFooter");

        ApiDataPullTaskQueue.get().add(new ApiDataPullTask(TwghApi.Apis.ARTICLE_HEADER_FOOTER, builder.create(), getClassName(), null));

    }

    @Override
    public void onClick(View v) {
        // Lets the base class handle its own views first.
        super.onClick(v);

        switch (v.getId()) {

            case R.id.article_detail_share:
                shareClick();
                break;

            case R.id.article_detail_next_btn:
                // The buttons are made visible only when their id is non-empty, so these receive a
                // real id.
                navToArticle(mNextId);
                break;

            case R.id.article_detail_prev_btn:
                navToArticle(mPrevId);
                break;

            case R.id.article_detail_change_word_size:
                // Steps through the fixed text-zoom sizes.
                set_word_size();
                break;

            case R.id.article_detail_sound:
                // Works as a toggle: a tap while speaking stops speech, otherwise the whole
                // article text is spoken and any queued speech is flushed.
                if (tts.isSpeaking()) {
                    tts.stop();
                } else {
                    tts.speak(mWebSiteContent, TextToSpeech.QUEUE_FLUSH, null);
                }
                break;
        }
    }

    /**
     * Replaces this screen with a new instance for the given article. The instance is finished and
     * the transition animation suppressed so the swap looks in place. The parent menu extras carry
     * over so the new instance can compute its own neighbours.
     */
    private void navToArticle(String articleId) {
        Intent intent = new Intent(this, ArticleDetailActivity.class);
        intent.putExtra(EXTRA_ARTICLE_ID, articleId);
        intent.putExtra(EXTRA_NAV_TO_NEXT_PREV, true);
        intent.putExtra(EXTRA_PARENT_MENU_ID, getIntent().getStringExtra(EXTRA_PARENT_MENU_ID));
        // The parent menu title is carried over from the current intent.
        intent.putExtra(EXTRA_PARENT_MENU_TITLES, getIntent().getStringExtra(EXTRA_PARENT_MENU_TITLES));
        startActivity(intent);
        finish();
        overridePendingTransition(0,0);
    }

    /**
     * Cycles the zoom through 120, 150, 190, 240 and back to 100, saving each step for initView.
     * Any value not in the cycle, such as the default 100 or 110, goes to 120. For example 190
     * becomes 240 and 240 becomes 100.
     */
    protected void set_word_size() {
        SharedPreferences prefs = getSharedPreferences("zoom", MODE_PRIVATE);
        if (mWebView.getSettings().getTextZoom() == 120) {
            mWebView.getSettings().setTextZoom(150);
            prefs.edit().putInt("Zoom", 150).apply();
        } else if (mWebView.getSettings().getTextZoom() == 150) {
            mWebView.getSettings().setTextZoom(190);
            prefs.edit().putInt("Zoom", 190).apply();
        } else if (mWebView.getSettings().getTextZoom() == 190) {
            mWebView.getSettings().setTextZoom(240);
            prefs.edit().putInt("Zoom", 240).apply();
        } else if (mWebView.getSettings().getTextZoom() == 240) {
            mWebView.getSettings().setTextZoom(100);
            prefs.edit().putInt("Zoom", 100).apply();
        } else {
            mWebView.getSettings().setTextZoom(120);
            prefs.edit().putInt("Zoom", 120).apply();
        }
    }

    /**
     * Builds the engine once. Its language is picked in the async onInit: Chinese for cn, US
     * English for en, and otherwise the "yue"/"HKG" locale.
     */
    private void createLanguageTTS() {
        if (tts == null) {
            tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        //設置播放語音
                        Locale locale = null;
                        if (AppLanguage.isCn()) {
                            locale = Locale.CHINESE;
                        } else if (AppLanguage.isEn()) {
                            locale = Locale.US;
                        } else {
                            locale = new Locale("yue", "HKG");
                        }
                        // The language is set only on an exact LANG_COUNTRY_AVAILABLE result; any
                        // other result leaves the engine's default language.
                        if (tts.isLanguageAvailable(locale) == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                            tts.setLanguage(locale);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending delayed score award, so leaving within 5 s of opening awards nothing.
        mHandler.removeCallbacksAndMessages(null);
        if (tts != null) {
            // Releases the speech engine created in onCreate.
            tts.shutdown();
        }
    }

    /**
     * Builds one CursorLoader per loader id; an unknown id returns null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri urlParams = null;
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;

        switch (id) {
            case LOADER_ARTICLE:
                // Loads the row whose ARTICLE_ID matches the intent extra.
                urlParams = ArticleDetailListRecord.CONTENT_URI;
                selection = ArticleDetailListRecord.Columns.ARTICLE_ID.getName() + " = ?";
                selectionArgs = new String[] {getIntent().getStringExtra(EXTRA_ARTICLE_ID)};

                return new CursorLoader(this,
                        urlParams,
                        ArticleQuery.PROJECTION,
                        selection,
                        selectionArgs,
                        sortOrder);

            case LOADER_ARTICLE_HEADER_FOOTER:
                // No selection is given, so every row is returned; onLoadFinished uses only the
                // first.
                urlParams = TwghContent.ArticleHeaderFooterContent.CONTENT_URI;

                return new CursorLoader(this,
                        urlParams,
                        ArticleHeaderFooterQuery.PROJECTION,
                        null,
                        null,
                        null);

            case LOADER_ARTICLE_READ:
                // Any returned row means this article was already read.
                urlParams = TwghContent.ArticleRead.CONTENT_URI;
                selection = TwghContent.ArticleRead.Columns.ARTICLE_ID.getName() + " = ?";
                selectionArgs = new String[] {getIntent().getStringExtra(EXTRA_ARTICLE_ID)};

                return new CursorLoader(this,
                        urlParams,
                        ArticleReadQuery.PROJECTION,
                        selection,
                        selectionArgs,
                        sortOrder);

            case LOADER_ARTICLE_LIST_ID:
                urlParams = TwghContent.ArticleDetailListRecord.CONTENT_URI;
                // Loads the unexpired siblings under the same parent menu. EXPIRY_DATE is compared
                // as text against today's yyyy-MM-dd string, so this works as a date test only for
                // values stored in that zero-padded format.
                selection = ArticleDetailListRecord.Columns.PARENT_MENU_ID.getName() + " = ? and " + ArticleDetailListRecord.Columns.EXPIRY_DATE.getName() + " >= ?";
                String now = DateHelper.getStringFromDate(new Date(), "yyyy-MM-dd");
                selectionArgs = new String[] {getIntent().getStringExtra(EXTRA_PARENT_MENU_ID), now};
                // Ordering by _ID fixes the prev/next sequence to row order.
                sortOrder = ArticleDetailListRecord.Columns._ID.getName();

                return new CursorLoader(this,
                        urlParams,
                        ArticleListIdQuery.PROJECTION,
                        selection,
                        selectionArgs,
                        sortOrder);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case LOADER_ARTICLE:
                // A local row renders at once. Without one, a remote fetch for this id is queued.
                if (data != null && data.getCount() > 0) {
                    updateWebViewContent(data);
                } else {
                    getArticleDataFromWeb();
                }
                break;

            case LOADER_ARTICLE_HEADER_FOOTER:
                // Once the page is built, later header/footer deliveries are ignored so the
                // article is not reloaded.
                if (mWebContentUpdated) {
                    return;
                }

                if (data != null && data.getCount() > 0) {
                    data.moveToFirst();

                    // Each stored value is turned into an image URL; an empty result leaves that
                    // part of the page out.
                    String headerUrl = TwghApi.getImageUrl(data.getString(ArticleHeaderFooterQuery.PROJECTION_COL_HEADER));
                    String footerUrl = TwghApi.getImageUrl(data.getString(ArticleHeaderFooterQuery.PROJECTION_COL_FOOTER));
                    if (!TextUtils.isEmpty(headerUrl)) {
                        mHeaderHtml = String.format(IMG_HTML, headerUrl);
                    }
                    if (!TextUtils.isEmpty(footerUrl)) {
                        mFooterHtml = String.format(IMG_HTML, footerUrl);
                    }

                }

                // Starting the article load here ensures mHeaderHtml and mFooterHtml are set
                // before updateWebViewContent builds the page.
                getSupportLoaderManager().restartLoader(LOADER_ARTICLE, null, this);

                break;

            case LOADER_ARTICLE_READ:
                if (data != null && data.getCount() > 0) {
                    // The flag is only ever set to true here and never cleared.
                    mArticleRead = true;
                }
                break;

            case LOADER_ARTICLE_LIST_ID:
                AppLog.e("dump cursor");
                // Logs every row of the sibling list.
                AppLog.dumpCursor(data);

                // The cursor belongs to the loader, so it is not closed here; the task only reads
                // it.
                new UpdateNextPrevIdTask().execute(data);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Queues a single-article request with three parameters in order: the action name, the article
     * id and the platform string.
     */
    private void getArticleDataFromWeb() {
        NetworkApi.ParamValuesBuilder builder = new NetworkApi.ParamValuesBuilder(TwghApi.Apis.ONE_ARTICLE_DETAIL.getParamCount());
        builder.add("oneArticleDetail")
                .add(getIntent().getStringExtra(EXTRA_ARTICLE_ID))   // articleId
                .add("android")
        ;

        ApiDataPullTaskQueue.get().add(new ApiDataPullTask(TwghApi.Apis.ONE_ARTICLE_DETAIL, builder.create(), getClassName(), null));

    }

    private void updateWebViewContent(Cursor data) {
        // The guard makes this a no-op after the first successful build or redirect.
        if (data != null && data.getCount() > 0 && !mWebContentUpdated) {
            data.moveToFirst();

            int articleContentColumn;
            // The title and content columns follow the app language: hk uses TC, en uses EN, and
            // anything else uses SC.
            if (AppLanguage.isHk()) {
                mArticleTitle = data.getString(ArticleQuery.PROJECTION_COL_TITLE_TC);
                articleContentColumn = ArticleQuery.PROJECTION_COL_CONTENT_TC;
            } else if (AppLanguage.isEn()) {
                mArticleTitle = data.getString(ArticleQuery.PROJECTION_COL_TITLE_EN);
                articleContentColumn = ArticleQuery.PROJECTION_COL_CONTENT_EN;
            } else {
                mArticleTitle = data.getString(ArticleQuery.PROJECTION_COL_TITLE_SC);
                articleContentColumn = ArticleQuery.PROJECTION_COL_CONTENT_SC;
            }

            // The website URL comes from one column whatever the language.
            mWebSiteUrl = data.getString(ArticleQuery.PROJECTION_COL_WEBSITE_URL);
            int isUrl = data.getInt(ArticleQuery.PROJECTION_COL_IS_URL);

            // An IS_URL value of 1 means the article is a link, opened in BasicWebViewActivity in
            // place of this screen. Any other value renders the stored HTML.
            if(isUrl == 1){
                // The flag is set before finish so a loader delivery arriving meanwhile does not
                // start a second redirect.
                mWebContentUpdated = true;

                Intent intent = new Intent(ArticleDetailActivity.this, BasicWebViewActivity.class);
                intent.putExtra("EXTRA_SCREEN_TITLE", mArticleTitle);
                intent.putExtra("EXTRA_WEB_URL", mWebSiteUrl);
                startActivity(intent);
                finish();
                overridePendingTransition(0,0);

                return;
            } else {
                mWebContentUpdated = true;


                findViewById(R.id.article_detail_loading_layout).setVisibility(View.GONE);

                // An empty title in the current language closes the screen; for example, an
                // article with only an EN title closes when viewed in TC.
                if (TextUtils.isEmpty(mArticleTitle)) {
                    finish();
                    return;
                }

                // The parent menu title wins when present; otherwise the article's own title is
                // shown.
                if (TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_PARENT_MENU_TITLES))) {
                    setActionBarTitle(mArticleTitle);
                } else {
                    setActionBarTitle(getIntent().getStringExtra(EXTRA_PARENT_MENU_TITLES));
                }

                setActionbarInnerRightBtnVisible(false);

                mArticleScore = data.getString(ArticleQuery.PROJECTION_COL_SCORE);

                String articleHtml = data.getString(articleContentColumn);

                String articleRead = String.format(READ_HTML, getString(R.string.article_detail_read));

                // The score is decrypted with the system key; Integer.parseInt throws
                // NumberFormatException if the decrypted text is not an integer.
                int articleScore = Integer.parseInt(mSysTextEncryptor.decrypt(mArticleScore));

                // mHeaderHtml and mFooterHtml stay empty when the header/footer row is missing or
                // its URLs are empty.
                // The read checkbox shows until the article has been read; READ_JAVASCRIPT ends
                // the page and ticks it.
                articleHtml = BODY_HTML_START + mHeaderHtml
                        + CONTENT_HTML_START + articleHtml + CONTENT_HTML_END
                        + (mArticleRead ? "" : articleRead)
                        + mFooterHtml + "</br>" + BODY_HTML_END + READ_JAVASCRIPT;

                // Text-to-speech input is the page with every "<...>" tag removed by a non-greedy
                // match. Entities such as &nbsp; and the contents of any script or style tags
                // remain in the spoken text.
                mWebSiteContent = articleHtml.replaceAll("\\<.*?>","");
                // Drops the last 90 characters of the tag-stripped text, the text of
                // READ_JAVASCRIPT, before it goes to speech.
                mWebSiteContent = mWebSiteContent.substring(0, mWebSiteContent.length() - 90);

                // The page is loaded from the string with an empty base URL, so relative links
                // have nothing to resolve against.
                mWebView.loadDataWithBaseURL("", articleHtml, "text/html","UTF-8", "");

                if (!mArticleRead) {
                    // articleScore is captured now and awarded after 5000 ms; onDestroy cancels
                    // the award if the screen closes first.
                    mHandler.postDelayed(() -> addArticleScore(articleScore), ARTICLE_READ_DELAY);
                }
            }
        }


    }

    /**
     * Marks the article read and adds its score to the user's score, which is kept encrypted with
     * the user key.
     */
    private void addArticleScore(int articleScore) {
        // The flag is checked again because the read-state loader may have set it during the 5 s
        // delay.
        if (mArticleRead) {
            return;
        }
        mArticleRead = true;
        ContentValues values = new ContentValues();
        values.put(TwghContent.ArticleRead.Columns.ARTICLE_ID.getName(), getIntent().getStringExtra(EXTRA_ARTICLE_ID));
        // The inserted row is what the read-state query matches on the next visit, hiding the
        // checkbox and blocking another award.
        getContentResolver().insert(TwghContent.ArticleRead.CONTENT_URI, values);

        String userScore = AppPref.getArticleScore();
        // An empty stored total counts as 0. For example, a stored total of 30 plus an article
        // score of 5 is re-encrypted as "35".
        int score = TextUtils.isEmpty(userScore) ? 0 : Integer.parseInt(mUserTextEncryptor.decrypt(userScore));
        AppPref.setArticleScore(mUserTextEncryptor.encrypt(String.valueOf(score + articleScore)));
    }

    /**
     * Reads the sibling cursor off the main thread and fills mPrevId and mNextId. onPostExecute
     * then reads them on the main thread.
     */
    private class UpdateNextPrevIdTask extends AsyncTask<Cursor, Void, Void> {

        @Override
        protected Void doInBackground(Cursor... params) {
            AppLog.e("UpdateNextPrevIdTask");
            int titleIndex = 0;
            List<String> idList = new ArrayList<String>();

            Cursor data = params[0];
            if (data != null && data.getCount() > 0) {

                // The title column follows the same language mapping as updateWebViewContent.
                if (AppLanguage.isEn()) {
                    titleIndex = ArticleListIdQuery.PROJECTION_COL_TITLE_EN;
                } else if (AppLanguage.isHk()) {
                    titleIndex = ArticleListIdQuery.PROJECTION_COL_TITLE_TC;
                } else {
                    titleIndex = ArticleListIdQuery.PROJECTION_COL_TITLE_SC;
                }

                // Only articles with a title in the current language are kept.
                // updateWebViewContent closes articles without one, so navigation skips them.
                data.moveToFirst();
                do {
                    String title = data.getString(titleIndex);
                    if (!TextUtils.isEmpty(title)) {
                        idList.add(data.getString(ArticleListIdQuery.PROJECTION_COL_ID));
                    }
                } while (data.moveToNext());

                // indexOf returns -1 when the current id is not among the kept ids, and then no
                // neighbours are set.
                int currentIndex = idList.indexOf(getIntent().getStringExtra(EXTRA_ARTICLE_ID));

                if (currentIndex < 0) return null;

                // With ids [a, b, c]: current b gives prev a and next c; current a gives only next
                // b; current c gives only prev b.
                if (currentIndex != 0) {
                    mPrevId = idList.get(currentIndex - 1);
                }

                if (currentIndex != idList.size() - 1) {
                    mNextId = idList.get(currentIndex + 1);
                }

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);

            // Buttons are only ever made visible here, never hidden.
            if (!TextUtils.isEmpty(mPrevId)) {
                findViewById(R.id.article_detail_prev_btn).setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(mNextId)) {
                findViewById(R.id.article_detail_next_btn).setVisibility(View.VISIBLE);
            }

        }

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Captures the rendered WebView as a JPEG in the app's external files directory and offers it
     * to a share chooser. Only building the file path runs in the background; the capture runs in
     * onPostExecute on the main thread, where the WebView is accessed.
     */
    private class ContentSnapshotTask extends AsyncTask<Void, Void, Void> {
        private String mmFilePath;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This dialog stays up until onPostExecute has written the file.
            showLoadingDialog(true);
        }

        @Override
        protected Void doInBackground(Void... unused) {
            // A millisecond timestamp in the name gives each snapshot its own file.
            mmFilePath = getExternalFilesDir(null) + File.separator + "article_snap_"  + System.currentTimeMillis() + ".jpg";

            return null;

        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);

            StrictMode.VmPolicy.Builder builder =  new StrictMode.VmPolicy.Builder();
            // Installing a fresh, empty VmPolicy clears the VM checks, including file-URI exposure
            // detection, before Uri.fromFile is shared below.
            StrictMode.setVmPolicy(builder.build());

            Bitmap bitmap = SnapshotHelper.captureToBitmap(mWebView, null, true);

            try {
                // Quality 100 is the highest JPEG setting.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                        new FileOutputStream(mmFilePath));
            } catch (Exception e) {
                e.printStackTrace();
            }

            showLoadingDialog(false);

            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setType("image/jpeg");
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mmFilePath)));
            startActivity(Intent.createChooser(share, getString(R.string.article_sharing_title)));

        }
    }

    /**
     * Articles without a website URL are shared as a screenshot, and only when app external
     * storage is available. Articles with one are shared as text: the title, a newline, then the
     * URL.
     */
    protected void shareClick() {

        if (TextUtils.isEmpty(mWebSiteUrl)) {
            // getExternalFilesDir returns null when shared storage is unavailable, and then an
            // alert is shown instead of a snapshot.
            if (getExternalFilesDir("") == null) {
                DialogHelper.showAlertDialog(this, getString(R.string.article_no_sdcard), R.string.dialog_ok);
                return;
            }

            new ContentSnapshotTask().execute();
        } else {
            //分享URL
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, mArticleTitle + " \n" +  mWebSiteUrl);
            startActivity(Intent.createChooser(sharingIntent, getString(R.string.article_sharing_title)));
        }

    }

    /**
     * Each PROJECTION_COL constant must equal its column's position in PROJECTION. The id read
     * here is ARTICLE_ID, which is what EXTRA_ARTICLE_ID is matched against.
     */
    private interface ArticleListIdQuery {
        String[] PROJECTION = new String[]{
                ArticleDetailListRecord.Columns.ARTICLE_ID.getName(),
                ArticleDetailListRecord.Columns.ARTICLE_TITLE_EN.getName(),
                ArticleDetailListRecord.Columns.ARTICLE_TITLE_SC.getName(),
                ArticleDetailListRecord.Columns.ARTICLE_TITLE_TC.getName()
        };

        int PROJECTION_COL_ID = 0;
        int PROJECTION_COL_TITLE_EN = 1;
        int PROJECTION_COL_TITLE_SC = 2;
        int PROJECTION_COL_TITLE_TC = 3;
    }

    /**
     * Only the row count of this query is used.
     */
    private interface ArticleReadQuery {
        String[] PROJECTION = new String[]{
                TwghContent.ArticleRead.Columns.ARTICLE_ID.getName()
        };

        int PROJECTION_COL_ARTICLE_ID = 0;
    }

    /**
     * Column order must match PROJECTION_COL_HEADER and PROJECTION_COL_FOOTER.
     */
    private interface ArticleHeaderFooterQuery {
        String[] PROJECTION = new String[]{
                ArticleHeaderFooterContent.Columns.ARTICLE_HEADER.getName(),
                ArticleHeaderFooterContent.Columns.ARTICLE_FOOTER.getName()
        };

        int PROJECTION_COL_HEADER = 0;
        int PROJECTION_COL_FOOTER = 1;

    }
    /**
     * Each index constant is the position of its column in PROJECTION. Reordering the array
     * without renumbering the constants would read the wrong columns.
     */
    private interface ArticleQuery {

        String[] PROJECTION = new String[]{
                ArticleDetailListRecord.Columns.CONTENT_EN.getName(),
                ArticleDetailListRecord.Columns.CONTENT_TC.getName(),
                ArticleDetailListRecord.Columns.CONTENT_SC.getName(),
                ArticleDetailListRecord.Columns.SCORE.getName(),
                ArticleDetailListRecord.Columns.IS_JOB.getName(),
                ArticleDetailListRecord.Columns.ARTICLE_TITLE_EN.getName(),
                ArticleDetailListRecord.Columns.ARTICLE_TITLE_TC.getName(),
                ArticleDetailListRecord.Columns.ARTICLE_TITLE_SC.getName(),
                ArticleDetailListRecord.Columns.WEBSITE_URL.getName(),
                ArticleDetailListRecord.Columns.IS_URL.getName(),
                ArticleDetailListRecord.Columns.WEBSITE_URL_EN.getName(),
                ArticleDetailListRecord.Columns.WEBSITE_URL_SC.getName(),
                ArticleDetailListRecord.Columns.PARENT_MENU_ID.getName()
        };

        int PROJECTION_COL_CONTENT_EN = 0;
        int PROJECTION_COL_CONTENT_TC = 1;
        int PROJECTION_COL_CONTENT_SC = 2;
        int PROJECTION_COL_SCORE = 3;
        int PROJECTION_COL_IS_JOB = 4;
        int PROJECTION_COL_TITLE_EN = 5;
        int PROJECTION_COL_TITLE_TC = 6;
        int PROJECTION_COL_TITLE_SC = 7;
        int PROJECTION_COL_WEBSITE_URL = 8;
        int PROJECTION_COL_IS_URL = 9;
        int PROJECTION_COL_WEBSITE_URL_EN = 10;
        int PROJECTION_COL_WEBSITE_URL_SC = 11;
        int PROJECTION_COL_PARENT_MENU_ID = 12;
    }


}
