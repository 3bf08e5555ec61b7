/*
 * Builds a login-style function screen from a list of sysbtn entries fetched as XML, where each
 * entry's fun_type picks what it configures: the help target, field labels, scan button, login
 * button, header image and colors, or an extra link button. onResume starts loadData, whose
 * onPreExecute calls downloadFormXML on the UI thread, and that method wires every click listener.
 * The login button Base64-encodes the typed name, password and device fields, appends them to the
 * entry's URL, and on any status other than N stores the returned message in loginURL before
 * opening FunctionView. Static fields expose the input views and the last URLs and flags to other
 * classes through static getters, so they only hold values once initView and the relevant clicks
 * have run.
 */
package com.lorvelia.android.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvelia.android.R;
import com.lorvelia.android.XMLParser.XMLParser;
import com.lorvelia.android.util.AppLanguage;
import com.lorvelia.android.util.AppPref;
import com.lorvelia.android.util.DialogHelper;
import com.lorvelia.android.util.EasyTrackerHelper;
import com.lorvelia.android.util.NetworkHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FunctionActivity extends BaseActivity implements View.OnClickListener{
	
	// SharedPreferences for saving the login name
	private SharedPreferences settings; 
	/**
	 * Preferences file name and key for the saved login name, written by saveData and read back by
	 * readData.
	 */
	private final static String data = "DATA";
    private final static String loingName = "loingName";
	
	/**
	 * Tag names read from the fetched XML: the stitle_* and url_* triples give text and URLs per
	 * language (en, then tc for hk, else sc), fun_type selects the branch in downloadFormXML, and
	 * sysbtn and login are the element names of the form list and of the login reply.
	 */
	static final String KEY_stitle_tc = "stitle_tc";
	static final String KEY_stitle_sc = "stitle_sc";
	static final String KEY_stitle_en = "stitle_en";
	static final String KEY_url_tc = "url_tc";
	static final String KEY_url_sc = "url_sc";
	static final String KEY_url_en = "url_en";
	static final String KEY_fun_type = "fun_type";
	static final String KEY_message = "message";
	static final String KEY_status = "status";
	static final String KEY_login = "login";
	static final String KEY_sysbtn = "sysbtn";
	
	/**
	 * Filled from server replies in downloadFormXML and returned by getLoginURL and getScanURL;
	 * both stay null until an 'l' entry is parsed or a login succeeds.
	 */
	public static String loginURL;
	public static String ScanURL;
	
	/**
	 * Static so the static getters and getBase64Data can reach them; they only refer to real views
	 * after initView has run.
	 */
	private static TextView mPW;
	private TextView morLabel;
	private static EditText mlogin;
	/**
	 * Set when downloadFormXML starts building the form and cleared in onDestroy; while true,
	 * onResume does not run loadData again, so 'b' buttons are not added a second time to
	 * more_function_view.
	 */
	private boolean doOnce;
	private TextView mloginView;
	private TextView mpwView;
	private TextView mActionBarTitleTextView;
	private Button mloginbutton;
	private Button mScanBtn;
	private ImageView mHelpButton;
	/**
	 * Set when the help button is clicked and reset on every resume; read through getHelp.
	 */
	public static boolean isHelp;
	/**
	 * True when the last move to FunctionView came from a 'b' link button, false after a login or
	 * scan click; read through getIsFunction.
	 */
	private static boolean isFunctionLink;
	/**
	 * Set once the scan button opens the camera view and not reset anywhere in this class, so from
	 * then on onResume skips loadData.
	 */
	private boolean toScan;
	/**
	 * Becomes true at the first 'c' entry and decides whether the scanning area is shown.
	 */
	private boolean scan = false;
	
	
    public void readData(){
        // With nothing saved the field is set empty. Setting the text fires the TextWatcher, which
        // writes the same value straight back through saveData.
        settings =  getSharedPreferences(data, 0);
        mlogin.setText(settings.getString(loingName, "")); 
    }
    
    /**
     * Save the login name
     */
    public void saveData(){
        settings = getSharedPreferences(data, 0);
        // commit writes synchronously, and this runs on every keystroke through the TextWatcher.
        settings.edit().putString(loingName, mlogin.getText().toString()).commit();
    }
    
    /*
     * Whether the help page was opened
     */
    public static boolean getHelp(){
    	// Same result as returning isHelp directly.
    	if((FunctionActivity.isHelp)==true)
        	return true;
        else
        	return false;
    }
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EasyTrackerHelper.trackScreen(this,"http://mobile.service.example/onlineservice.php");
		setContentView(R.layout.activity_function_login);

        // Must follow setContentView, since initView looks its views up in that layout.
        initView();
	}
	
    /**
     * Initial view and component
     */
	protected void initView(){
		// The password EditText is kept in a TextView field; getLoginPW casts its text back to
		// Editable.
		mPW = (EditText) findViewById(R.id.function_pw);
		morLabel = (TextView) findViewById(R.id.or_label);
		mlogin = (EditText) findViewById(R.id.function_login);
		mloginView = (TextView) findViewById(R.id.function_login_view);
		mpwView = (TextView) findViewById(R.id.function_pw_view);
		mActionBarTitleTextView = (TextView) findViewById(R.id.action_bar_title);
		mloginbutton = (Button) findViewById(R.id.login_button);
		mScanBtn = (Button)findViewById(R.id.scanning_btn);
		
		ImageView mRightya = (ImageView) findViewById(R.id.action_bar_right_btn);
        mHelpButton = (ImageView) findViewById(R.id.action_help_bar);
        mlogin.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Saves on each change so the typed name is there again the next time the screen
				// resumes.
				saveData();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

        mHelpButton.setVisibility(View.VISIBLE);
        mRightya.setVisibility(View.GONE);
        
        // Set login button fixed color
        GradientDrawable drawable = (GradientDrawable) getResources()
				.getDrawable(R.drawable.tags_rounded_corners_login);
        // The button starts with a transparent fill; an 'a' entry later fetches the same resource
        // again and fills it with the server color.
        drawable.setColor(Color.TRANSPARENT);
        mloginbutton.setBackgroundDrawable(drawable);
        
        findViewById(R.id.function_view_login).setBackgroundResource(R.drawable.tags_rounded_corners);
        findViewById(R.id.more_function_view).setBackgroundResource(R.drawable.tags_rounded_corners);
        findViewById(R.id.scaning_btn).setBackgroundResource(R.drawable.tags_rounded_corners);
        // The title comes from the function picked in MoreAppsActivity.
        mActionBarTitleTextView.setText(MoreAppsActivity.getFunctionTitle());
        
        // Allows network work on the main thread, which this screen depends on: downloadFormXML
        // runs from onPreExecute, and the login request runs inside a Handler runnable.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
      	StrictMode.setThreadPolicy(policy);

    }
	
    /**
     * Let other class to call user input login name
     * @return The value user input
     */
	public static Editable getLoginName(){
		// Returns the live Editable, so a caller sees later edits too; before initView has run,
		// mlogin is null and this throws.
		return mlogin.getText();
	}
	
    /**
     * Let other class to call user input password
     * @return The password the user input
     */
	public static Editable getLoginPW(){
		return (Editable) mPW.getText();
	}
	
	protected void downloadFormXML() {
		// The service address is the base XML URL plus a get_fun query naming the current
		// function.
		String getFunctionURL = HomeScreenActivity.getXMLURL()
				+ "twghs_service.php?type=get_fun&param="
				+ MoreAppsActivity.getFunctionName();	
		
		// Check the network is not avaliable
		if((NetworkHelper.isNetworkAvailable(this))==false){
			// Without a network the alert is shown, the page hidden, and the activity finished two
			// seconds later so the message can still be read.
			DialogHelper.showAlertDialog(FunctionActivity.this,
					getString(R.string.dialog_no_network_desc));
			findViewById(R.id.function_page_view).setVisibility(View.INVISIBLE);
			// Let user finish page
	        Handler handler = new Handler();
	        handler.postDelayed(new Runnable() {
	        public void run() {
	            	FunctionActivity.this.finish();
	           } 
	        }, 2000);

			return;
		}

		// Download and parse run synchronously on the calling thread.
		XMLParser parser = new XMLParser();
		String xml = parser.getXmlFromUrl(getFunctionURL);
		org.w3c.dom.Document doc = parser.getDomElement(xml);

		// Each form item is a sysbtn element; an empty list is handled the same way as having no
		// network.
		NodeList nl = doc.getElementsByTagName(KEY_sysbtn);

		// Check the response has entries
		if(nl.getLength()==0) {
			DialogHelper.showAlertDialog(FunctionActivity.this,
					getString(R.string.dialog_no_network_desc));
			findViewById(R.id.function_page_view).setVisibility(View.INVISIBLE);
			// Let user finish page
	        Handler handler = new Handler();
	        handler.postDelayed(new Runnable() {
	        public void run() {
	            	FunctionActivity.this.finish();
	           } 
	        }, 2000);
			return;
		}
				
        try {
			// Marks the form as built so onResume does not load it again for this instance.
			doOnce = true;
			// Default text color for 'b' buttons; an 'a' entry replaces it, but only buttons that
			// come after that entry in the list get the new color.
			String fontColor = "#000000";
			// Counts 'b' entries first so each extra button can get an equal share of the screen
			// width.
			int i_count = 0;
			for(int i = 0 ; i < nl.getLength(); i++){
				Element e = (Element) nl.item(i);
				if(parser.getValue(e, KEY_fun_type).equals("b"))
					i_count++;
				}

			// Entries are handled in document order; each one matches at most one fun_type letter,
			// so only one of the branches below acts on it.
			for (int index = 0; index < nl.getLength(); index++) {
				Element el = (Element) nl.item(index);
				if (parser.getValue(el, KEY_fun_type).equals("h"))
			 {
					// Help URL and title are captured as finals for the listener, each picked as
					// en, else tc for hk, else sc.
					final String HelpContent = (AppLanguage.isEn() ? parser.getValue(el, KEY_url_en)
							: AppLanguage.isHk() ? parser.getValue(el, KEY_url_tc)
							: parser.getValue(el, KEY_url_sc)).toString();
					final String HelpTitle  = (AppLanguage.isEn() ? parser.getValue(el, KEY_stitle_en)
							: AppLanguage.isHk() ? parser.getValue(el, KEY_stitle_tc)
							: parser.getValue(el, KEY_stitle_sc)).toString();

					mHelpButton.setOnClickListener(new View.OnClickListener(){ 	
								public void onClick(View v) {
									// Opens MoreAppsActivity with the help title under the sysbtn
									// key and the help URL under the fun_type key.
									isHelp = true;					

									Intent i = new Intent(getApplicationContext(), MoreAppsActivity.class);
						            i.putExtra(KEY_sysbtn, HelpTitle);
						            i.putExtra(KEY_fun_type,HelpContent);
						            startActivity(i);
						            overridePendingTransition(0, 0);
								}
							});
					}
				

				if (parser.getValue(el, KEY_fun_type).equals("i")) {
					String mloginStr = (AppLanguage.isEn() ? parser.getValue(el,
							KEY_stitle_en)
							: AppLanguage.isHk() ? parser.getValue(el,
									KEY_stitle_tc) : parser.getValue(el,
									KEY_stitle_sc)).toString();
					mloginView.setText(mloginStr);
				}

				if (parser.getValue(el, KEY_fun_type).equals("p")) {
					String mpwStr = (AppLanguage.isEn() ? parser.getValue(el,
							KEY_stitle_en)
							: AppLanguage.isHk() ? parser.getValue(el,
									KEY_stitle_tc) : parser.getValue(el,
									KEY_stitle_sc)).toString();
					mpwView.setText(mpwStr);
				}

				if (parser.getValue(el, KEY_fun_type).equals("c")) {
					String mScanString = (AppLanguage.isEn() ? parser.getValue(
							el, KEY_stitle_en)
							: AppLanguage.isHk() ? parser.getValue(el,
									KEY_stitle_tc) : parser.getValue(el,
									KEY_stitle_sc)).toString();
					this.mScanBtn.setText(mScanString);
					// Any later entry now leaves the scanning area visible.
					scan=true;
					 mScanBtn.setOnClickListener(new View.OnClickListener()
				      {
				        public void onClick(View param1View)
				        {
				          isFunctionLink = false;
				          Intent localIntent = new Intent(FunctionActivity.this, FunctionCameraView.class);
				          FunctionActivity.this.startActivity(localIntent);
				          // Prevents the next onResume from reloading the form when the camera
				          // view returns.
				          toScan = true;
				        }
				      });
					
				}
				// Checked for every entry, so the area stays invisible (4 is View.INVISIBLE) until
				// the first 'c' entry and is visible from then on.
				if (!scan) {
					this.findViewById(R.id.scaning_view).setVisibility(4);
				}
				else this.findViewById(R.id.scaning_view).setVisibility(View.VISIBLE);

				if (parser.getValue(el, KEY_fun_type).equals("l")) {
					String mButtonStr = (AppLanguage.isEn() ? parser.getValue(
							el, KEY_stitle_en)
							: AppLanguage.isHk() ? parser.getValue(el,
									KEY_stitle_tc) : parser.getValue(el,
									KEY_stitle_sc)).toString();

					String ScanStr = (AppLanguage.isEn() ? parser.getValue(el,
							KEY_url_en)
							: AppLanguage.isHk() ? parser.getValue(el,
									KEY_url_tc) : parser.getValue(el,
									KEY_url_sc)).toString();
					// ScanURL and urlLink hold the same URL; the login request appends the encoded
					// payload directly to urlLink.
					ScanURL = ScanStr;
					mloginbutton.setText(mButtonStr);
					
					final String urlLink = (AppLanguage.isEn() ? parser.getValue(el,
							KEY_url_en)
							: AppLanguage.isHk() ? parser.getValue(el,
									KEY_url_tc) : parser.getValue(el,
									KEY_url_sc)).toString();
					
					mloginbutton.setOnClickListener(new View.OnClickListener() 
				      {
				        public void onClick(View paramView)
				        {
				          // Clicks are blocked only while this handler runs; the flag is restored
				          // at its end, before the delayed request has run.
				          mloginbutton.setClickable(false);
				          isFunctionLink = false;
				          String str1 = mlogin.getText().toString();
				          String str2 = mPW.getText().toString();        
				          String str3;
				          // The alert names the empty fields by their labels: both empty gives
				          // "Login"," Password" in quotes, one empty gives just that label,
				          // followed by the dialog_Cnull text.
				          if(str1.equals("") || str2.equals("")){      
					          str3 = '"' + mloginView.getText().toString() + "\",\" " + mpwView.getText().toString() + '"' + " ";
					          
					          if(str1.equals("") && !str2.equals("")){
						        	str3 = '"' + mloginView.getText().toString() + "\" ";
						        }
						        else if(str2.equals("") && !str1.equals("")){
						        	str3 = '"' + mpwView.getText().toString() +  "\" ";
						        }
						     DialogHelper.showAlertDialog(FunctionActivity.this, str3+FunctionActivity.this.getString(R.string.dialog_Cnull), R.string.dialog_ok);
						    }  
						    else{
								FunctionActivity.this.showLoadingDialog(true);
					            InputMethodManager iMM = (InputMethodManager)FunctionActivity.this.getSystemService(FunctionActivity.this.INPUT_METHOD_SERVICE);        	                	
					            iMM.hideSoftInputFromWindow(mPW.getWindowToken(), 0);
					            iMM.hideSoftInputFromWindow(mlogin.getWindowToken(), 0);
					            // hk maps to 1, en to 0 and any other language to 2, the code
					            // handed to AppLanguage.getLocaleLanguage.
					            int type = 0;
						            if(AppLanguage.isHk())
							        	type = 1;
							        else if(AppLanguage.isEn())
							        	type = 0;
							        else 
							        	type = 2;
						    		// Payload layout is name|password||registration
						    		// id|language|ANDROID; for name a and password b it starts
						    		// a|b|| before the id. getBase64Data builds the same string.
						    		str3 = getLoginName()+"|"+getLoginPW()+"||"+AppPref.getGcmRegId()+"|"+AppLanguage.getLocaleLanguage(type)+"|"+"ANDROID";
					            byte[] data = null;
					            try {
					                data = str3.getBytes("UTF-8");
					            }
					            catch (UnsupportedEncodingException e2){
					                e2.printStackTrace();
					            }
					            // The encoded bytes are turned into a string and appended straight
					            // after urlLink to form the request URL.
					            Base64 base64 = new Base64();
					            String base64String = new String(base64.encode(data));               	                	
					        	final String Content = urlLink + base64String;
					              
					        	Handler handler = new Handler();
					            // The 100 ms delay lets the loading dialog show before the request
					            // blocks the main thread; the network is checked again inside the
					            // runnable.
					            handler.postDelayed(new Runnable() {
					            public void run() {
						            if((NetworkHelper.isNetworkAvailable(FunctionActivity.this))){
						            	XMLParser parser = new XMLParser();							
							            org.w3c.dom.Document doc = parser.getDomElement(parser.getXmlFromUrl(Content.toString()));	
							            NodeList nl = doc.getElementsByTagName(KEY_login);
										
							            // Status N shows the server message and hides the loading
							            // dialog; any other status stores the message as loginURL
							            // and opens FunctionView, and on that path the dialog is
							            // cleared by the next onResume.
							            for(int i = 0; i < nl.getLength(); i++) {
							                Element e = (Element) nl.item(i);
								            if(parser.getValue(e,KEY_status).equals("N")){	                    	
									            FunctionActivity.this.showLoadingDialog(false);
									            DialogHelper.showAlertDialog(FunctionActivity.this, parser.getValue(e,KEY_message), R.string.dialog_ok);
								            }
								            else {
									            loginURL = parser.getValue(e,KEY_message);					            
									            Intent i1 = new Intent(FunctionActivity.this, FunctionView.class);
									            FunctionActivity.this.startActivity(i1.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
														EasyTrackerHelper.trackEvent(FunctionActivity.this, "FUNCTION_VIEW", "Button Press", null, null);
									            overridePendingTransition(0, 0);                          
								            }
							            }	
						            }
						            else {
							        	FunctionActivity.this.showLoadingDialog(false);
							        	DialogHelper.showAlertDialog(FunctionActivity.this, FunctionActivity.this.getString(R.string.dialog_no_network_desc), R.string.dialog_ok);        	
							        }
							    }
							},100);
							}
				             mloginbutton.setClickable(true);
				        
				        }
				      });

					}
				
				
				if (parser.getValue(el, KEY_fun_type).equals("a")) {
					// Header image URL and theme color are both read from the tc fields whatever
					// the language, with stitle_tc holding a color string such as "#336699".
					String headerURL = (AppLanguage.isEn() ? parser.getValue(el,
							KEY_url_tc)
							: AppLanguage.isHk() ? parser.getValue(el,
									KEY_url_tc) : parser.getValue(el,
									KEY_url_tc)).toString();

					// The image is fetched on a background thread and set once decoding finishes.
					new DownloadImageTask((ImageView) findViewById(R.id.header_view))
							.execute(headerURL);

					fontColor = (AppLanguage.isEn() ? parser.getValue(el,
							KEY_stitle_tc)
							: AppLanguage.isHk() ? parser.getValue(el,
									KEY_stitle_tc) : parser.getValue(el,
									KEY_stitle_tc)).toString();
					
					// Change login button color
					mloginbutton.setTextColor(Color.parseColor("#FFFAFA"));
					GradientDrawable drawable = (GradientDrawable) getResources()
							.getDrawable(R.drawable.tags_rounded_corners_login);
					// Color.parseColor throws on a malformed string, which ends in the catch below
					// and closes the page.
					drawable.setColor(Color.parseColor(fontColor));
					mloginbutton.setBackgroundDrawable(drawable);

					mScanBtn.setTextColor(Color
							.parseColor(fontColor));
					mloginView.setTextColor(Color
							.parseColor(fontColor));
					mpwView.setTextColor(Color.parseColor(fontColor));
					morLabel.setTextColor(Color.parseColor(fontColor));
				}
					
				if (parser.getValue(el, KEY_fun_type).equals("b")) {
					Button moreButton = new Button(this);
					String mTextb = (AppLanguage.isEn() ? parser.getValue(el,
							KEY_stitle_en)
							: AppLanguage.isHk() ? parser.getValue(el,
									KEY_stitle_tc) : parser.getValue(el,
									KEY_stitle_sc)).toString();
					moreButton.setText(mTextb);
					moreButton.setTextSize(0, getResources().getDimension(R.dimen.function_font_size));
					moreButton.setTextColor(Color.parseColor(fontColor));
					moreButton.setBackgroundColor(Color.TRANSPARENT);
					LinearLayout moreView = (LinearLayout) findViewById(R.id.more_function_view);
					DisplayMetrics metrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(metrics);
					// Width is the screen width split evenly: three 'b' entries on a 1080-pixel
					// display give 360 pixels each. i_count is at least one here because this
					// entry is itself a 'b'.
					moreButton.setWidth(metrics.widthPixels/i_count);
					moreView.addView(moreButton);
					
					final String urlFuncLink = (AppLanguage.isEn() ? parser.getValue(el,
							KEY_url_en)
							: AppLanguage.isHk() ? parser.getValue(el,
									KEY_url_tc) : parser.getValue(el,
											KEY_url_sc)).toString();
					
					moreButton.setOnClickListener(new View.OnClickListener() {	
				  		public void onClick(View v) { 
				  			// Marks this as a link navigation and passes the URL under the url_en
				  			// key, whichever language supplied it.
				  			isFunctionLink = true;
				  			Intent i = new Intent(getApplicationContext(),FunctionView.class);
				  			
				  			i.putExtra(KEY_url_en, urlFuncLink);
				  			FunctionActivity.this.startActivity(i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
							EasyTrackerHelper.trackEvent(FunctionActivity.this, "FUNCTION_VIEW", "Button Press", null, null);
				  			overridePendingTransition(0, 0);
						} 
					});
				}
			}
			showLoadingDialog(false);	
        }catch(Exception e){
        	e.printStackTrace();
			showLoadingDialog(false);	
			DialogHelper.showAlertDialog(FunctionActivity.this,
					getString(R.string.dialog_no_network_desc));
			findViewById(R.id.function_page_view).setVisibility(View.INVISIBLE);
			// Let user finish page
	        Handler handler = new Handler();
	        handler.postDelayed(new Runnable() {
	        public void run() {
	            	FunctionActivity.this.finish();
	           } 
	        }, 2000);
        }
	}
	
	  /**
	   * All work is in onPreExecute, which runs on the UI thread before the empty doInBackground,
	   * so downloadFormXML can touch views directly.
	   */
	  private class loadData extends AsyncTask<Void, Void, Void>
		{
		  @Override
		protected void onPreExecute() {
		      downloadFormXML();
		    }

		  @Override
		protected Void doInBackground(Void[] paramArrayOfVoid)
		    {
		      return null;
		    }
		  @Override
		protected void onPostExecute(Void result) {
		    }
		}
	
	/**
	 * Opens the URL stream and decodes it off the UI thread; on any failure it returns null, and
	 * onPostExecute then clears the image view.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		ImageView bmImage;

		public DownloadImageTask(ImageView bmImage) {
			this.bmImage = bmImage;
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			Bitmap mIcon11 = null;
			try {
				InputStream in = new java.net.URL(urldisplay).openStream();
				mIcon11 = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mIcon11;
		}

		protected void onPostExecute(Bitmap result) {
			bmImage.setImageBitmap(result);
		}
	}
	
	/**
	 * Encodes the current name, password, registration id and language code with the same hk 1, en
	 * 0, else 2 mapping and layout as the login click, and returns the Base64 text.
	 */
	public static String getBase64Data() {
		int type = 0;
		if(AppLanguage.isHk()) {
			type = 1;
		} else if (AppLanguage.isEn()) {
			type = 0;
		} else {
			type = 2;
		}
		String temp = getLoginName()+"|"+getLoginPW()+"||"+AppPref.getGcmRegId()+"|"+AppLanguage.getLocaleLanguage(type)+"|"+"ANDROID";
		byte[] data = null;
		try {
		        data = temp.getBytes("UTF-8");
		}catch (UnsupportedEncodingException e2){
		          e2.printStackTrace();
		}
		Base64 base64 = new Base64();
		String base64String = new String(base64.encode(data));
		
		return base64String;
	}	
	
	/**
	 * Reads the init XML from App_Value's URL and returns the text between the first <key> and
	 * </key>, or an empty string on an I/O error or no match.
	 */
	public static String getXMLinitData(String key) {
		
		String getXMLData = "";
		
		try {

			URL url = new URL(App_Value.getInstance().getURL_Init());
			URLConnection connection = url.openConnection();

			BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			StringBuilder xmlStringBuilder = new StringBuilder();

			String line;
			while ((line = br.readLine()) != null) {
				// Lines are joined without separators, so a value that spans lines still matches
				// the dot pattern, but its line breaks are lost.
				xmlStringBuilder.append(line);
			}

			br.close();

			// The key goes into the regex as is, so characters that have a meaning in regex syntax
			// change the pattern.
			String xTag = "<"+key+">" + "(.*?)" + "</"+key+">";
			getXMLData = extractValueFromXML(xmlStringBuilder.toString(),xTag);

		} catch (IOException e) {
			e.printStackTrace();
		}		
		
		return getXMLData;

	}
	
	/**
	 * Returns group 1 of the first match, the shortest text between the tags: with
	 * <a>x</a><a>y</a> and key a it gives x; with no match it gives an empty string.
	 */
	private static String extractValueFromXML(String source, String pattern) {
		Pattern p;
		Matcher m;
		String value = "";

		p = Pattern.compile(pattern);
		m = p.matcher(source);

		if (m.find()) {
			value = m.group(1);
		}

		return value;
	}
	
	public static String getLoginURL(){
		return loginURL;
	}
	
    public static String getScanURL(){
		return ScanURL;
	}
	
	public static boolean getIsFunction(){
		return isFunctionLink;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Cleared so that coming back from the help page no longer counts as being in help.
		isHelp = false;
		readData();
		mloginbutton.setClickable(true);
		// The form is loaded only when not yet built for this instance and the scanner has not
		// been opened.
		if(!(doOnce) && !(toScan))
        	new loadData().execute(new Void[0]);
		// A one-time preference flag opens the help page automatically and clears itself first, so
		// it fires only once.
		if(AppPref.getLoginNameOnStart()==true)
    		{
			AppPref.setLoginNameOnStart(false);
			mHelpButton.performClick();	
    		}
		// Dismisses any loading dialog left over from a successful login that moved to
		// FunctionView.
		showLoadingDialog(false);
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		doOnce = false;
	}

}
