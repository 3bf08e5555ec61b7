/*
 * Shows one of six static information pages in a WebView, picked by the integer screen type passed
 * in the intent. Two cursor loaders run one after the other. The first reads header and footer
 * image names and turns them into img tags. When it finishes, it starts the second, which reads
 * the page body in the current language from the content URI for that screen type. The body is
 * wrapped between the header and footer markup and loaded as HTML, while links from the page are
 * either handed to other apps or reloaded in the same WebView, and downloads go to an ACTION_VIEW
 * intent.
 */
package com.lorvelia.android.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.lorvelia.android.R;
import com.lorvelia.android.api.TwghApi;
import com.lorvelia.android.data.provider.TwghContent;
import com.lorvelia.android.util.AppLanguage;
import com.lorvelia.android.util.AppLog;

public class WebViewScreenActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * With body margin and padding at zero, the 100%-wide header and footer images reach the page
     * edges, and only the content div between them adds spacing.
     */
    private static final String CONTENT_HTML_START = "<div style='margin:10;padding:10;'>";
    private static final String CONTENT_HTML_END = "</div>";
    private static final String BODY_HTML_START = "<body style='margin:0;padding:0;'>";
    private static final String BODY_HTML_END = "</body>";
    /**
     * %% is the String.format escape for a literal percent sign, so formatting with a URL u yields
     * an img tag with src u and width="100%".
     */
    private static final String IMG_HTML = "<img src=\"%s\" width=\"100%%\"/>";

    /**
     * The column indexes below must match the order of PROJECTION: header at 0, footer at 1.
     */
    private interface HeaderFooterQuery {
        String[] PROJECTION = new String[]{
                TwghContent.ArticleHeaderFooterContent.Columns.ARTICLE_HEADER.getName(),
                TwghContent.ArticleHeaderFooterContent.Columns.ARTICLE_FOOTER.getName()};

        int PROJECTION_COL_HEADER = 0;
        int PROJECTION_COL_FOOTER = 1;
    }

    public static final String EXTRA_SCREEN_TYPE = "EXTRA_SCREEN_TYPE";
    public static final String EXTRA_SCREEN_TITLE = "EXTRA_SCREEN_TITLE";

    /**
     * Kept outside 0..5 because the body loader reuses the screen type as its loader id, and
     * onLoadFinished tells the two loaders apart only by this id.
     */
    private static final int LOADER_HEADER_FOOTER = 1001;
    /**
     * Indexed directly by mScreenType, so its order must match the ScreenType constants: index 0
     * is about-us and index 5 is accessibility.
     */
    public static final Uri[] SCREEN_TYPE_URI = {TwghContent.AboutUsRecord.CONTENT_URI,
            TwghContent.PrivacyStatementRecord.CONTENT_URI, TwghContent.CopyrightRecord.CONTENT_URI,
            TwghContent.DisclaimerRecord.CONTENT_URI, TwghContent.ContactUsRecord.CONTENT_URI,
            TwghContent.AccessibilityRecord.CONTENT_URI};
    private WebView mWebView;
    private int mScreenType;
    /**
     * These start empty, so if the header/footer query returns no rows the body still renders,
     * just without images.
     */
    private String mHeaderHtml = "";
    private String mFooterHtml = "";

    /**
     * Chooses one column by language: EN when AppLanguage.isEn(), otherwise TC when isHk(),
     * otherwise SC. These field initializers run once when the activity instance is constructed,
     * so a later language change only affects new instances.
     */
    private String[] AccessibilityQueryPROJECTION = new String[]{
            !AppLanguage.isEn() ? !AppLanguage.isHk() ?
                    TwghContent.AccessibilityRecord.Columns.ACCESSIBILITY_SC.getName() :
                    TwghContent.AccessibilityRecord.Columns.ACCESSIBILITY_TC.getName() :
                    TwghContent.AccessibilityRecord.Columns.ACCESSIBILITY_EN.getName()};

    /**
     * Same three-way language choice as above. Each array holds exactly one column, which
     * onLoadFinished reads at index 0.
     */
    private String[] AboutUsQueryPROJECTION = new String[]{
            !AppLanguage.isEn() ? !AppLanguage.isHk() ?
                    TwghContent.AboutUsRecord.Columns.ABOUT_US_SC.getName() :
                    TwghContent.AboutUsRecord.Columns.ABOUT_US_TC.getName() :
                    TwghContent.AboutUsRecord.Columns.ABOUT_US_EN.getName()};
    private String[] PrivacyQueryPROJECTION = new String[]{
            !AppLanguage.isEn() ? !AppLanguage.isHk() ?
                    TwghContent.PrivacyStatementRecord.Columns.PRIVACY_STATEMENT_SC.getName() :
                    TwghContent.PrivacyStatementRecord.Columns.PRIVACY_STATEMENT_TC.getName() :
                    TwghContent.PrivacyStatementRecord.Columns.PRIVACY_STATEMENT_EN.getName()};
    private String[] CopyrightQueryPROJECTION = new String[]{
            !AppLanguage.isEn() ? !AppLanguage.isHk() ?
                    TwghContent.CopyrightRecord.Columns.COPYRIGHT_SC.getName() :
                    TwghContent.CopyrightRecord.Columns.COPYRIGHT_TC.getName() :
                    TwghContent.CopyrightRecord.Columns.COPYRIGHT_EN.getName()};
    private String[] TermsQueryPROJECTION = new String[]{
            !AppLanguage.isEn() ? !AppLanguage.isHk() ?
                    TwghContent.DisclaimerRecord.Columns.DISCLAIMER_SC.getName() :
                    TwghContent.DisclaimerRecord.Columns.DISCLAIMER_TC.getName() :
                    TwghContent.DisclaimerRecord.Columns.DISCLAIMER_EN.getName()};
    private String[] ContactUsQueryPROJECTION = new String[]{
            !AppLanguage.isEn() ? !AppLanguage.isHk() ?
                    TwghContent.ContactUsRecord.Columns.CONTACT_US_SC.getName() :
                    TwghContent.ContactUsRecord.Columns.CONTACT_US_TC.getName() :
                    TwghContent.ContactUsRecord.Columns.CONTACT_US_EN.getName()};


    /**
     * These values double as indexes into SCREEN_TYPE_URI and as the loader id for the body query.
     */
    public interface ScreenType {
        int ABOUT_US = 0;
        int PRIVACY = 1;
        int COPYRIGHT = 2;
        int TERMS = 3;
        int CONTACT_US = 4;
        int ACCESSIBILITY = 5;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_screen);

        // Defaults to -1 when the extra is absent. The body query needs one of the ScreenType
        // values, since any other value has neither a projection nor a URI entry.
        mScreenType = getIntent().getIntExtra(EXTRA_SCREEN_TYPE, -1);

        initView();
    }

    private void initView() {
        setActionBarRightBtnVisible(false);
        setActionBarTitle(getIntent().getStringExtra(EXTRA_SCREEN_TITLE));
        mWebView = findViewById(R.id.web_view_screen_webview);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        // Every branch returns true, so the WebView never navigates on its own: matching URLs go
        // to another app, and every other URL is reloaded here with loadUrl.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                AppLog.e("shouldOverrideUrlLoading");
                // These are substring matches, not scheme checks, so any URL containing either
                // text anywhere is handed to an external ACTION_VIEW intent.
                if (url.contains("youtube") || url.contains("mailto:") ) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startOtherApp(intent);
                    return true;
                }
                else if (url.contains("octopus://payment") || url.contains("octopus:payment")) {
                    AppLog.e("octopus:payment");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startOtherApp(intent);
                    return true;
                }
                else {
                    view.loadUrl(url);
                    return true;
                }
            }
        });
        // The WebView does not save downloads itself; the URL is given to whatever app handles
        // ACTION_VIEW, using startActivity directly rather than startOtherApp.
        mWebView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
        // Only the header/footer loader starts here. The body loader is started from
        // onLoadFinished once this one completes, so the header and footer HTML is ready before
        // the body is assembled.
        getSupportLoaderManager().restartLoader(LOADER_HEADER_FOOTER, null, this);
    }

    /**
     * Returns the language-specific single-column projection for a screen type, or null for any
     * value outside ScreenType.
     */
    private String[] getProjection(int type) {
        switch (type) {
            case ScreenType.ABOUT_US:
                return AboutUsQueryPROJECTION;
            case ScreenType.PRIVACY:
                return PrivacyQueryPROJECTION;
            case ScreenType.COPYRIGHT:
                return CopyrightQueryPROJECTION;
            case ScreenType.TERMS:
                return TermsQueryPROJECTION;
            case ScreenType.CONTACT_US:
                return ContactUsQueryPROJECTION;
            case ScreenType.ACCESSIBILITY:
                return AccessibilityQueryPROJECTION;
            default:
                return null;
        }
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == LOADER_HEADER_FOOTER) {
            return new CursorLoader(this, TwghContent.ArticleHeaderFooterContent.CONTENT_URI, HeaderFooterQuery.PROJECTION, null, null, null);
        }
        // Reached for any id other than LOADER_HEADER_FOOTER, which in this activity means the
        // body loader whose id is mScreenType.
        String[] projection = getProjection(mScreenType);
        // Skips rows whose chosen language column is null; e.g. for ABOUT_US in English the
        // selection is the EN about-us column name followed by " NOT NULL".
        String selection = projection[0] + " NOT NULL";
        return new CursorLoader(this, SCREEN_TYPE_URI[mScreenType], projection, selection, null, null);
    }

    @Override

    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == LOADER_HEADER_FOOTER) {
            // Only the first row is read. With a null or empty cursor, the header and footer keep
            // their previous values.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String headerUrl = TwghApi.getImageUrl(cursor.getString(HeaderFooterQuery.PROJECTION_COL_HEADER));
                String footerUrl = TwghApi.getImageUrl(cursor.getString(HeaderFooterQuery.PROJECTION_COL_FOOTER));
                mHeaderHtml = String.format(IMG_HTML, headerUrl);
                mFooterHtml = String.format(IMG_HTML, footerUrl);
            }
            // Runs whether or not header/footer data was found, so the body always loads after
            // this loader finishes, using mScreenType as the body loader id.
            getSupportLoaderManager().restartLoader(mScreenType, null, this);
        } else {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Column 0 is the single language column from getProjection, and its text is
                // inserted as raw HTML between the header and footer images.
                String content = cursor.getString(0);
                String html = BODY_HTML_START + mHeaderHtml + CONTENT_HTML_START + content + CONTENT_HTML_END
                        + mFooterHtml + BODY_HTML_END;
                // Loaded with an empty base URL and history URL. A null or empty body cursor
                // leaves the WebView with whatever it already showed.
                mWebView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
            }
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases memory held by the WebView after the activity's own teardown in
        // super.onDestroy.
        mWebView.freeMemory();
    }
}
