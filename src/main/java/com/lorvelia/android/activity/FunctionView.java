/*
 * Shows a web page in a WebView for one of three entry modes, chosen when the screen first
 * resumes. onResume starts loadData, whose onPreExecute runs init only when FunctionActivity has a
 * scan URL; otherwise it shows a no-network alert and closes the screen. init loads either the
 * intent's url_en with FunctionActivity's Base64 data appended, or the page returned by a scan
 * check, or FunctionActivity's login URL. The doOnce flag keeps later resumes from rebuilding the
 * page, and refreshClicked lets the refresh button act only after a WebView has been set up.
 */
package com.lorvelia.android.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvelia.android.R;
import com.lorvelia.android.XMLParser.XMLParser;
import com.lorvelia.android.util.AppLanguage;
import com.lorvelia.android.util.AppPref;
import com.lorvelia.android.util.DialogHelper;
import com.lorvelia.android.util.EasyTrackerHelper;

import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FunctionView extends BaseActivity 
{
//WebView
	private WebView myBrowser ;
	/**
	 * Starts false, so the first onResume runs loadData; init sets it true so later resumes skip
	 * reloading, and onDestroy clears it again.
	 */
	private boolean doOnce;
//Actionbar
	private TextView mActionBarTitleTextView;
	private ImageView mRefreshbtn ;
	private ProgressBar mLoadingbar;

	static final String KEY_url_en = "url_en" ;
	static final String KEY_status = "status" ;
    static final String KEY_message = "message";
    static final String KEY_login = "login" ;
    public static boolean LoginError;
    /**
     * Set only on the paths that configure myBrowser, so onClick never touches an unconfigured
     * WebView.
     */
    private boolean refreshClicked = false ;
    
    

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		EasyTrackerHelper.trackScreen(this, "FUNCTION_VIEW");
		setContentView(R.layout.activity_function_view_web);
		// Stays up until init or the no-network path in loadData hides it.
		showLoadingDialog(true);
	}

	public void init()
	{
		this.mActionBarTitleTextView = (TextView) findViewById(R.id.action_bar_title);
		ImageView rBtn = (ImageView) findViewById(R.id.action_bar_right_btn);
		rBtn.setVisibility(View.GONE);
		this.mActionBarTitleTextView.setText(MoreAppsActivity.getFunctionTitle());
		mRefreshbtn =(ImageView)findViewById(R.id.action_bar_web_refresh_btn);
		mLoadingbar = (ProgressBar) findViewById(R.id.loading_ProgressBar);
		mRefreshbtn.setVisibility(View.VISIBLE);
		doOnce = true;
	
	    Intent intent = getIntent () ;
		// Function mode takes precedence; scan and login modes below are told apart by whether the
		// intent carries extras.
		if (FunctionActivity.getIsFunction())
		{

			refreshClicked = true;
			myBrowser = (WebView)findViewById(R.id.func_view);
			WebSettings webSettings = myBrowser.getSettings();
			webSettings.setSupportZoom(true);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setJavaScriptEnabled(true);
			

		
			// Hides the progress bar once the page has loaded.
			myBrowser.setWebViewClient(new WebViewClient(){
	            public void onPageFinished(WebView view, String url) {

	            	mLoadingbar.setVisibility(View.INVISIBLE);
	            }
	        });
			String Url = intent.getStringExtra(KEY_url_en);
			String encodedString = FunctionActivity.getBase64Data(); ;
			// A url_en ending in /page becomes /page?v= followed by the Base64 data, so the server
			// receives it as the v query parameter.
			Url = Url + "?v=" + encodedString ;
			myBrowser.loadUrl(Url);


			
		}

		else 
		{
			Bundle extras = getIntent().getExtras();
			// Maps the app language to the index AppLanguage.getLocaleLanguage expects: Hong Kong
			// 1, English 0, anything else 2.
			int langId = AppLanguage.isHk() ? 1 : AppLanguage.isEn() ? 0 : 2;

			 if (extras != null)
			  {    	
			      	// Joins scanned text, GCM registration id, locale and the literal ANDROID with
			      	// '|' separators, giving a four-field string.
			      	String content = extras.getString("From Scanning")+ '|' + AppPref.getGcmRegId() + '|' +  AppLanguage.getLocaleLanguage(langId) +"|ANDROID"; ;
			      	byte[] text=null;
			      	
			      	try {
						text = content.getBytes("UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
			      	
			      	//Encode using Base64
			      	Base64 base64 = new Base64();
			      	String encodedString = new String(base64.encode(text));
			      	// The encoded payload is appended directly to the scan URL, so that URL must
			      	// already end where the value belongs.
			      	String change = FunctionActivity.getScanURL() + encodedString;
			 		
			         XMLParser parser = new XMLParser() ;
			 		
			 		String xml = parser.getXmlFromUrl(change.toString());
			 		Document doc1 = parser.getDomElement(xml) ;
			 		// Each login element in the reply is handled in turn, so several elements
			 		// could each load a page or raise an alert.
			 		NodeList nl = doc1.getElementsByTagName(KEY_login) ;
			 		
			 		for (int i = 0 ; i<nl.getLength();i++)
			 		{
			 			 Element e = (Element) nl.item(i);
			 			 String status = parser.getValue(e,KEY_status) ;

			 			
			 			 // Only a status of Y loads the page; its message field is used as the
			 			 // URL.
			 			 if (status.equals("Y"))
			 			 {
				         	showLoadingDialog(false);
			 				
			 				refreshClicked = true;
			 			    String mes = parser.getValue(e,KEY_message) ;
							myBrowser = (WebView)findViewById(R.id.func_view);
							WebSettings webSettings = myBrowser.getSettings();
							webSettings.setSupportZoom(true);
							webSettings.setBuiltInZoomControls(true);
							webSettings.setJavaScriptEnabled(true);
							
							myBrowser.setWebViewClient(new WebViewClient(){
					            public void onPageFinished(WebView view, String url) {  
					            	mLoadingbar.setVisibility(View.INVISIBLE);
					            }
					        });
							myBrowser.loadUrl(mes);		
			 			 }
			 			 else
			 			 {

			         		DialogHelper.showAlertDialog(this, getString(R.string.wrongBarCode));
			         		// Closing after 2000 ms leaves the alert visible briefly before the
			         		// screen goes away.
			         		new Handler().postDelayed(new Runnable() { @Override public void run() {finish();}}, 2000);
			 			 }
	 			}	         
			 	 
			  }
			  
			  // Without extras the screen falls back to the login page.
			  if (extras == null)
			  {
				  	refreshClicked = true;
					myBrowser = (WebView)findViewById(R.id.func_view);
					WebSettings webSettings = myBrowser.getSettings();
					webSettings.setSupportZoom(true);
					webSettings.setBuiltInZoomControls(true);
					webSettings.setJavaScriptEnabled(true);
					
					myBrowser.setWebViewClient(new WebViewClient(){
			            public void onPageFinished(WebView view, String url) {
			            	
			            	mLoadingbar.setVisibility(View.INVISIBLE);
			            }
			        });
					myBrowser.loadUrl(FunctionActivity.getLoginURL());
			  }
		}
		showLoadingDialog(false);
	}
	

	
	@Override
  public void onClick(View view) {
      super.onClick(view);
      switch (view.getId()) {
      case R.id.action_bar_web_refresh_btn :
    	  // Clearing the cache and view before reload forces fresh content; a new client is set so
    	  // the progress bar shown here is hidden again on finish.
    	  if(refreshClicked) {
              mLoadingbar.setVisibility(View.VISIBLE);
              myBrowser.clearCache(true) ;
              myBrowser.clearView();
              myBrowser.reload();
              myBrowser.setWebViewClient(new WebViewClient(){
    				@Override
    				public void onPageFinished(WebView view, String Url) {
    					mLoadingbar.setVisibility(View.INVISIBLE);
    				}
    				
    			});
    	  }
    	  break;
      
      }
	}
	public static boolean getLoginError(){
		return LoginError;
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        showLoadingDialog(false);
        // Reloads only on the first resume after creation, because init sets doOnce.
        if(!doOnce) {
    		new loadData().execute();
        }
    }
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        doOnce = false;
    }
	
	/**
	 * All work runs in onPreExecute on the UI thread; doInBackground and onPostExecute do nothing.
	 */
	private class loadData extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground(Void... arg0) {

			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
		}
		
		@Override
		protected void onPreExecute() {
			// A null scan URL is treated as no network: alert, hide the page, close after two
			// seconds.
			if(FunctionActivity.getScanURL() != null) {
				init();
			} else { 
				showLoadingDialog(false);
				DialogHelper.showAlertDialog(FunctionView.this, getString(R.string.dialog_no_network_desc));
				findViewById(R.id.function_page_view).setVisibility(View.INVISIBLE);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
		          		finish();
					}
				}, 2000);
			}
		}
	}
}
