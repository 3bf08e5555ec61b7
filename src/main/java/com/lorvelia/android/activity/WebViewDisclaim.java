/*
 * Shows the disclaimer text from the content provider, in the current app language, inside a
 * WebView topped by a header image. Loading is chained: the header/footer loader runs first, and
 * when it finishes it starts the text loader, using the screen type as the loader id. Until the
 * user accepts, Accept and Disagree buttons are shown and the action bar's left button is hidden.
 * Accepting stores flag 1 in the SharedPreferences file "AgreeDisclaimFlag"; once it is stored,
 * later openings hide the buttons. The assembled HTML is also kept on the TwghApp application
 * object.
 */
package com.lorvelia.android.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.lorvelia.android.R;
import com.lorvelia.android.TwghApp;
import com.lorvelia.android.api.TwghApi;
import com.lorvelia.android.data.provider.TwghContent;
import com.lorvelia.android.util.AppLanguage;
import com.lorvelia.android.util.AppLog;

public class WebViewDisclaim extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Wrapper fragments, joined in onLoadFinished as body start, header image, content div, text,
     * div end, body end.
     */
    private static final String BODY_HTML_START = "<body style='margin:0;padding:0;'>";
    private static final String CONTENT_HTML_START = "<div style='margin:10;padding:10;'>";
    private static final String CONTENT_HTML_END = "</div>";
    private static final String BODY_HTML_END = "</body>";

    private String mHeaderHtml;
    private String mFooterHtml;
    private WebView mWebView;
    private int mScreenType;

    public static final String EXTRA_SCREEN_TYPE = "EXTRA_SCREEN_TYPE";
    public static final String EXTRA_SCREEN_TITLE = "EXTRA_SCREEN_TITLE";

    /**
     * Indexed by ScreenType values, so its order must match those constants.
     */
    public static final Uri[] SCREEN_TYPE_URI = {
            TwghContent.AboutUsRecord.CONTENT_URI,
            TwghContent.PrivacyStatementRecord.CONTENT_URI,
            TwghContent.CopyrightRecord.CONTENT_URI,
            TwghContent.DisclaimerRecord.CONTENT_URI,
            TwghContent.ContactUsRecord.CONTENT_URI,
    };

    public interface ScreenType {
        int ABOUT_US = 0;
        int PRIVACY = 1;
        int COPYRIGHT = 2;
        int TERMS = 3;
        int CONTACT_US = 4;
    }

    /**
     * %% formats to a literal %, so the image tag gets width="100%".
     */
    private static final String IMG_HTML = "<img src=\"%s\" width=\"100%%\"/>";

    /**
     * Kept apart from the ScreenType values 0 to 4, which serve as loader ids for the text query.
     */
    private static final int LOADER_HEADER_FOOTER = 1001;

    /**
     * Field initializers read the language once, when the activity is constructed: English picks
     * EN, otherwise HK picks TC, otherwise SC.
     */
    private String[] AboutUsQueryPROJECTION = {
            (AppLanguage.isEn() ?
                    TwghContent.AboutUsRecord.Columns.ABOUT_US_EN
                    :AppLanguage.isHk()?
                    TwghContent.AboutUsRecord.Columns.ABOUT_US_TC
                    :  TwghContent.AboutUsRecord.Columns.ABOUT_US_SC
            ).getName(),

    };

    private String[] PrivacyQueryPROJECTION = {
            (AppLanguage.isEn() ?
                    TwghContent.PrivacyStatementRecord.Columns.PRIVACY_STATEMENT_EN
                    : AppLanguage.isHk()?
                    TwghContent.PrivacyStatementRecord.Columns.PRIVACY_STATEMENT_TC
                    :   TwghContent.PrivacyStatementRecord.Columns.PRIVACY_STATEMENT_SC
            ).getName(),

    };

    private String[] CopyrightQueryPROJECTION = {
            (AppLanguage.isEn() ?
                    TwghContent.CopyrightRecord.Columns.COPYRIGHT_EN
                    : AppLanguage.isHk()?
                    TwghContent.CopyrightRecord.Columns.COPYRIGHT_TC
                    :   TwghContent.CopyrightRecord.Columns.COPYRIGHT_SC
            ).getName(),

    };

    private String[] TermsQueryPROJECTION = {
            (AppLanguage.isEn() ?
                    TwghContent.DisclaimerRecord.Columns.DISCLAIMER_EN
                    : AppLanguage.isHk()?
                    TwghContent.DisclaimerRecord.Columns.DISCLAIMER_TC
                    :   TwghContent.DisclaimerRecord.Columns.DISCLAIMER_SC
            ).getName(),

    };

    private String[] ContactUsQueryPROJECTION = {
            (AppLanguage.isEn() ?
                    TwghContent.ContactUsRecord.Columns.CONTACT_US_EN
                    : AppLanguage.isHk()?
                    TwghContent.ContactUsRecord.Columns.CONTACT_US_TC
                    : TwghContent.ContactUsRecord.Columns.CONTACT_US_SC
            ).getName(),
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_pu_disclaim);
        mScreenType = ScreenType.TERMS;
        initView();
    }

    private void initView() {
        // Fixes the text query to TERMS (3): DisclaimerRecord's URI and TermsQueryPROJECTION.
        mScreenType = ScreenType.TERMS;
        setActionBarRightBtnVisible(false);
        setActionBarTitle(getIntent().getStringExtra(EXTRA_SCREEN_TITLE));
        Button btnAccept = (Button) findViewById(R.id.btnDisclaimAction);
        Button btnDisagree = (Button) findViewById(R.id.btnDisclaimActionDisagree);
        SharedPreferences spf = getSharedPreferences("AgreeDisclaimFlag", 0);
        // A stored value of 1 means the user has already agreed; when nothing is stored the
        // default is 0.
        int flag = spf.getInt("AgreeDisclaimFlagValue", 0);

        if (flag == 1) {
            btnAccept.setVisibility(View.GONE);
            btnDisagree.setVisibility(View.GONE);
        } else {
            btnAccept.setTextColor(Color.parseColor("#FFFFFF"));
            btnDisagree.setTextColor(Color.parseColor("#FFFFFF"));

            btnAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences spf = getSharedPreferences("AgreeDisclaimFlag", 0);
                    SharedPreferences.Editor edit = spf.edit();
                    edit.putInt("AgreeDisclaimFlagValue", 1);
                    // commit() writes synchronously, so the flag is saved before the activity
                    // finishes.
                    edit.commit();
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    WebViewDisclaim.this.finish();
                }
            });

            btnDisagree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // Returns the same RESULT_OK with an empty intent as Accept; the two differ
                    // only in that Accept writes the flag.
                    setResult(RESULT_OK, intent);
                    WebViewDisclaim.this.finish();
                }
            });

            // hide the left button until the disclaimer has been agreed to
            View left_btn = findViewById(R.id.action_bar_left_button);
            left_btn.setVisibility(View.GONE);
        }

        mWebView = (WebView) findViewById(R.id.dvDisclaimRead);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        // Links containing youtube or mailto:, and octopus payment links, go to another app
        // through startOtherApp. Every other URL loads in this WebView, and each branch returns
        // true.
        mWebView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView wv, String message) {
                if (message.contains("youtube") || message.contains("mailto:")) {
                    //For youtube or mailto, open in an external app
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(message));
                    startOtherApp(intent);
                    return true;
                } else if (message.contains("octopus://payment") || message.contains("octopus:payment")) {
                    AppLog.e("octopus:payment");
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(message));
                    startOtherApp(browserIntent);
                    return true;
                } else {
                    wv.loadUrl(message);
                    return true;
                }
            }
        });
        // Downloads are handed to another app as an ACTION_VIEW intent for the URL.
        mWebView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }

        });
        getSupportLoaderManager().restartLoader(LOADER_HEADER_FOOTER, null, this);
    }

    /**
     * Maps a screen type to its one-column projection; any other value yields null.
     */
    private String[] getProjection(int screenType) {
        String[] projection;
        switch (screenType) {
            case ScreenType.ABOUT_US:
                projection = AboutUsQueryPROJECTION;
                break;
            case ScreenType.PRIVACY:
                projection = PrivacyQueryPROJECTION;
                break;
            case ScreenType.COPYRIGHT:
                projection = CopyrightQueryPROJECTION;
                break;
            case ScreenType.TERMS:
                projection = TermsQueryPROJECTION;
                break;
            case ScreenType.CONTACT_US:
                projection = ContactUsQueryPROJECTION;
                break;
            default:
                projection = null;
                break;
        }
        return projection;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // Id 1001 is the header/footer query; any other id is taken as a screen type for the text
        // query.
        if (id == LOADER_HEADER_FOOTER) {
            return new CursorLoader(this,
                    TwghContent.ArticleHeaderFooterContent.CONTENT_URI,
                    HeaderFooterQuery.PROJECTION, null, null, null);
        } else {
            String[] projection = getProjection(mScreenType);
            // The selection skips rows with no text in the chosen column; for TERMS in English it
            // becomes "<DISCLAIMER_EN column name> NOT NULL".
            CursorLoader loader = new CursorLoader(this,
                    SCREEN_TYPE_URI[mScreenType],
                    projection,
                    projection[0] + " NOT NULL",
                    null,
                    null);
            return loader;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == LOADER_HEADER_FOOTER) {
            // Only the first row is used.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String header = cursor.getString(HeaderFooterQuery.PROJECTION_COL_HEADER);
                String footer = cursor.getString(HeaderFooterQuery.PROJECTION_COL_FOOTER);

                // Stored header and footer values are turned into URLs by TwghApi.getImageUrl,
                // then wrapped in IMG_HTML.
                String headerImage = TwghApi.getImageUrl(header);
                String footerImage = TwghApi.getImageUrl(footer);

                mHeaderHtml = String.format(IMG_HTML, headerImage);
                mFooterHtml = String.format(IMG_HTML, footerImage);
            }
            // Runs even when the cursor is empty, so the text query always follows the header
            // query. Its id, mScreenType (3), sends it down the else branch of onCreateLoader.
            getSupportLoaderManager().restartLoader(mScreenType, null, this);

        } else {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Column 0 is the single language-specific column from getProjection.
                String finalHtml = BODY_HTML_START + mHeaderHtml + CONTENT_HTML_START + cursor.getString(0) + CONTENT_HTML_END + BODY_HTML_END;
                // Loaded as UTF-8 HTML with an empty base URL and an empty history URL.
                mWebView.loadDataWithBaseURL("", finalHtml, "text/html", "UTF-8", "");

                TwghApp appState = ((TwghApp)getApplicationContext());
                // The assembled HTML is saved on the application object for use beyond this
                // activity.
                appState.setcontentDisclaim(finalHtml);
                AppLog.v("haha:"+appState.getcontentDisclaim());
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private interface HeaderFooterQuery {

        /**
         * PROJECTION_COL_HEADER and PROJECTION_COL_FOOTER index into this array, so its order must
         * not change.
         */
        String[] PROJECTION = {
                TwghContent.ArticleHeaderFooterContent.Columns.ARTICLE_HEADER.getName(),
                TwghContent.ArticleHeaderFooterContent.Columns.ARTICLE_FOOTER.getName()
        };

        int PROJECTION_COL_HEADER = 0;
        int PROJECTION_COL_FOOTER = 1;
    }

}
