package com.lorvelia.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lorvelia.android.R;
import com.lorvelia.android.util.EasyTrackerHelper;

/**
 * Menu opened by the action-bar right button. Each row opens one of the screens that are not
 * reached from anywhere else: language settings, the information pages shown by
 * WebViewScreenActivity, the help overlay and the gift list.
 */
public class MenuActivity extends BaseActivity {

    /**
     * Each constant is both a list position and an index into ITEM_TITLES. A new row needs its
     * constant and its title at the same index.
     */
    private static final int ITEM_LANGUAGE = 0;
    private static final int ITEM_ABOUT_US = 1;
    private static final int ITEM_PRIVACY = 2;
    private static final int ITEM_COPYRIGHT = 3;
    private static final int ITEM_TERMS = 4;
    private static final int ITEM_CONTACT_US = 5;
    private static final int ITEM_HELP = 6;
    private static final int ITEM_GIFT = 7;

    /**
     * Row titles, in the order of the ITEM_ constants.
     */
    private static final int[] ITEM_TITLES = {
            R.string.menu_language,
            R.string.menu_item_about_us,
            R.string.menu_item_privacy,
            R.string.menu_item_copyright,
            R.string.menu_terms,
            R.string.menu_item_contact_us,
            R.string.menu_item_help,
            R.string.menu_item_gift,
    };

    private ListView mListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EasyTrackerHelper.trackScreen(this, EasyTrackerHelper.Screen.MENU);
        setContentView(R.layout.activity_menu);

        initView();
    }

    private void initView() {
        setActionBarTitle(R.string.menu_item_title);
        // This screen is what the right button opens, so the button is hidden here.
        setActionBarRightBtnVisible(false);

        // Titles are resolved once, in the language current when the screen is created.
        String[] titles = new String[ITEM_TITLES.length];
        for (int i = 0; i < ITEM_TITLES.length; i++) {
            titles[i] = getString(ITEM_TITLES[i]);
        }

        mListView = (ListView) findViewById(R.id.menu_listview);
        mListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is the ITEM_ constant, because the adapter holds the titles in
                // ITEM_TITLES order.
                openItem(position);
            }
        });
    }

    private void openItem(int position) {
        // A position without a case does nothing.
        switch (position) {
            case ITEM_LANGUAGE:
                startActivity(new Intent(this, LanguageSettingsActivity.class));
                break;
            case ITEM_ABOUT_US:
                openWebViewScreen(WebViewScreenActivity.ScreenType.ABOUT_US, position);
                break;
            case ITEM_PRIVACY:
                openWebViewScreen(WebViewScreenActivity.ScreenType.PRIVACY, position);
                break;
            case ITEM_COPYRIGHT:
                openWebViewScreen(WebViewScreenActivity.ScreenType.COPYRIGHT, position);
                break;
            case ITEM_TERMS:
                openWebViewScreen(WebViewScreenActivity.ScreenType.TERMS, position);
                break;
            case ITEM_CONTACT_US:
                openWebViewScreen(WebViewScreenActivity.ScreenType.CONTACT_US, position);
                break;
            case ITEM_HELP:
                startActivity(new Intent(this, HelpActivity.class));
                break;
            case ITEM_GIFT: {
                // GiftActivity picks its title by the app language code; the current language's
                // title is valid for every index because a language change recreates the screens.
                String title = getString(R.string.menu_item_gift);
                Intent intent = new Intent(this, GiftActivity.class);
                intent.putExtra(GiftActivity.EXTRA_TITLE, new String[]{title, title, title});
                startActivity(intent);
                break;
            }
        }
    }

    private void openWebViewScreen(int screenType, int position) {
        Intent intent = new Intent(this, WebViewScreenActivity.class);
        intent.putExtra(WebViewScreenActivity.EXTRA_SCREEN_TYPE, screenType);
        // The title comes from the same table as the row text, so the opened screen shows the
        // title of the row that was tapped.
        intent.putExtra(WebViewScreenActivity.EXTRA_SCREEN_TITLE, getString(ITEM_TITLES[position]));
        startActivity(intent);
    }
}
