/*
 * Shows pages of the charity's website in an embedded WebView, chosen from a spinner. The spinner
 * labels, the site base address and the page path all depend on the app language: Hong Kong
 * Chinese, English, or otherwise Simplified Chinese. Choosing an entry loads the base address plus
 * the path at that position. The back key steps through web history before it leaves the screen.
 */
package com.lorvelia.android.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.lorvelia.android.R;
import com.lorvelia.android.util.AppLanguage;

public class ServiceActivity extends BaseActivity {

	private WebView webView;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setActionBarRightBtnVisible(false);
		setActionBarTitle(getResources().getString(R.string.maintab4));

		setContentView(R.layout.activity_service);

		Spinner s = (Spinner) findViewById(R.id.spinner1);

		webView = (WebView) findViewById(R.id.webviewService);

		String[] spinnerItems_zh = { "關於我們", "醫療服務", "教育服務", "社會服務", "籌募活動",
				"歷史文化保育", "公共服務", "社會責任" };
		String[] spinnerItems_sc = { "关于我们", "医疗服务", "教育服务", "社会服务", "筹募活动",
				"历史文化保育", "公共服务", "社会责任" };
		String[] spinnerItems_en = { "About Us", "Medical Services",
				"Education Services", "Community Services",
				"Fund-raising and Donations", "Records and Heritage",
				"Traditional Services", "Social Responsibility" };

		// The path arrays are parallel to the label arrays by position, with eight entries each;
		// Hong Kong and Simplified Chinese both use this set, and English uses urlitems_en.
		String[] urlitems = { 
				"/about/introduction/", 
				"/medical/mh-introduction/",
				"/education/overview-of-schools/",
				"/community/community-intro/", 
				"/fund-raising/fr-introduction/",
				"/heritage/heritage-landing/", 
				"/traditional/%e6%9c%8d%e5%8b%99%e7%b0%a1%e4%bb%8b/",
				"/social-responsibility/sr-introduction/"

		};

		String[] urlitems_en = { 
				"/about/about-us/", 
				"/medical/mh-introduction/",
				"/education/overview-of-schools/",
				"/community/community-intro/", 
				"/fund-raising/fr-introduction/",
				"/heritage/heritage-landing/", 
				"/traditional/introduction/",
				"/social-responsibility/sr-introduction/"
		};

		// The language test order here matches the base choice in onItemSelected, so the labels
		// and the loaded pages agree.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item,  
				AppLanguage.isHk()?spinnerItems_zh:AppLanguage.isEn()?spinnerItems_en:spinnerItems_sc);
		s.setAdapter(adapter);

		s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long id) {
				
				String base = AppLanguage.isHk() ? "https://www.charity.example" : 
					(AppLanguage.isEn() ? "https://www.charity.example/en" : "https://sc.charity.example/gate/gb/www.charity.example");
				
				// position indexes the path arrays directly, so adding a label without a matching
				// path would throw ArrayIndexOutOfBoundsException.
				String url = AppLanguage.isEn()?urlitems_en[position]:urlitems[position];
				webView.loadUrl(base+url);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});

		WebSettings setting = webView.getSettings();
		// LOAD_NO_CACHE fetches each page from the network instead of the WebView cache.
		setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		setting.setSupportZoom(false);
		setting.setBuiltInZoomControls(false);
		webView.setWebViewClient(webViewClient);

	}

	/**
	 * Field initializers run before onCreate, so this client already exists when it is set on the
	 * view; a WebViewClient keeps followed links inside the WebView instead of opening a browser.
	 */
	private WebViewClient webViewClient = new WebViewClient() {
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the page history first; only when there is none does the activity handle the
		// key normally.
		if ((webView.canGoBack()) && keyCode == KeyEvent.KEYCODE_BACK) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
