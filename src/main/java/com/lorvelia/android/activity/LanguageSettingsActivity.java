/*
 * Builds the language choice page: one inflated row per language, with a tick on the current one.
 * Tapping a different row opens a confirm dialog. On confirm it stores the chosen AppLanguage
 * code, broadcasts the change and restarts this activity, so the page redraws in the new language.
 * ROW_TEXT_RES, ROW_LANG_CODE and LanguageIndex all share the same row index, so their orders must
 * change together.
 */
package com.lorvelia.android.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvelia.android.R;
import com.lorvelia.android.util.AppLanguage;
import com.lorvelia.android.util.DialogHelper;

// language settings page
public class LanguageSettingsActivity extends BaseActivity {

	/**
	 * The array order sets the row index i, which is also the tag on each row view.
	 */
	private static final int[] ROW_TEXT_RES = {
		R.string.language_setting_tc,
		R.string.language_setting_sc,
		R.string.language_setting_en,
	};
	
	// AppLanguage codes matching ROW_TEXT_RES
	private static final int[] ROW_LANG_CODE = {
		1,
		2,
		0,
	};
	
	/**
	 * Values must equal the positions of the matching strings in ROW_TEXT_RES.
	 */
	private interface LanguageIndex {
		int TC = 0;
		int SC = 1;
		int EN = 2;
	}
	
	private Context mContext;
	private int mLanguageIndex;
	private LinearLayout mRootLayout;
    private View mView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_language_settings);
		
		// English maps to row 2, Hong Kong to row 0, and anything else to row 1.
		mLanguageIndex = AppLanguage.isEn() ? LanguageIndex.EN
								 : 			  AppLanguage.isHk() ? LanguageIndex.TC
								 : 										   LanguageIndex.SC;
		
		initView();
	}
	
	// initialise view
	private void initView() {
		setActionBarRightBtnVisible(false);
		setActionBarTitle(R.string.menu_language);
		
		mRootLayout = (LinearLayout) findViewById(R.id.language_settings_root_layout);
		
		// Each row and separator is inserted before whatever child is last in the root layout at
		// that moment, so the layout's existing final child stays at the end.
		for (int i=0; i<ROW_TEXT_RES.length; i++) {
			View rowView = getLayoutInflater().inflate(R.layout.view_language_row, 
					mRootLayout, false);
			TextView rowText = ((TextView) rowView.findViewById(R.id.language_row_text));
			rowText.setText(ROW_TEXT_RES[i]);
			
			rowView.findViewById(R.id.language_row_tick_img).setVisibility(mLanguageIndex == i ? View.VISIBLE : View.INVISIBLE);
			// The tag holds the row index as an Integer; both the row click and the confirm
			// callback read it back.
			rowView.setTag(i);
			rowView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// ignore the current setting
					if (mLanguageIndex == (Integer) v.getTag()) {
					    return;
					}
					// show alert dialog
                    mView = v;
                    mContext = LanguageSettingsActivity.this;
					DialogHelper.showAlertDialog(mContext
							, mContext.getString(R.string.language_setting)
							, R.string.dialog_confirm, R.string.dialog_cancel
							, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// change row value
                                    mLanguageIndex = (Integer)mView.getTag();
									
									// update tick marks
									mRootLayout.getChildAt(mLanguageIndex * 2).findViewById(R.id.language_row_tick_img).setVisibility(View.INVISIBLE);
									mView.findViewById(R.id.language_row_tick_img).setVisibility(View.VISIBLE);
									
									// change language
									int selectedLanguage = ROW_LANG_CODE[(Integer) mView.getTag()];
									AppLanguage.setLanguage(LanguageSettingsActivity.this, selectedLanguage);
									
									// broadcast change
									AppLanguage.broadcastLanguageChanged(LanguageSettingsActivity.this);
									
									// restart the activity without animation
						            finish();  
						            // finish followed by starting the same intent recreates the
						            // page under the new language; overridePendingTransition(0, 0)
						            // removes the transition animation.
						            startActivity(getIntent());
						            overridePendingTransition(0, 0);
								}
					}, 							
					    new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
						}
					);
				}
			});
			
			//Add to view
			mRootLayout.addView(rowView, mRootLayout.getChildCount()-1);
			
			//Add separators
			if(i != ROW_TEXT_RES.length-1){
				addSeparator();	
			}
		}
	}

	private void addSeparator() {
		View separator = getLayoutInflater().inflate(R.layout.view_menu_row_separator,mRootLayout, false);
		mRootLayout.addView(separator,mRootLayout.getChildCount()-1);
	}

}
