/*
 * Shows a list of hotline service centres read from a content provider and dials a centre's number
 * when its row is tapped. onCreate starts a CursorLoader. When it finishes, updateList copies each
 * cursor row into mDataList as a map holding a name and a phone, then binds that list to the
 * ListView. The row click listener reads the phone from mDataList by position, so the list handed
 * to the adapter and the list read on click must stay the same object.
 */
package com.lorvelia.android.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.lorvelia.android.R;
import com.lorvelia.android.data.provider.TwghContent;
import com.lorvelia.android.util.AppLanguage;
import com.lorvelia.android.util.EasyTrackerHelper;

import java.util.ArrayList;
import java.util.HashMap;

// hotline page
public class HotlineActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Loader id used by both onCreateLoader and onLoadFinished; any other id gets a null loader
	 * and a finished load with it is ignored.
	 */
	private static final int LOADER_HOTLINE = 0;
	
	private static final String KEY_NAME = "KEY_NAME";
	private static final String KEY_PHONE = "KEY_PHONE";

	private ListView mListView;
	
	/**
	 * Replaced with a new list on each non-empty load; the adapter and the click handler both
	 * index into it by row position.
	 */
	ArrayList<HashMap<String, String>> mDataList = new ArrayList<>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EasyTrackerHelper.trackScreen(this, "HOTLINE");
		setContentView(R.layout.activity_hotline);
		
		initView();
	}
	
	// initialise view
	private void initView() {
		setActionBarTitleVisible(false);
		setActionBarRightBtnVisible(false);
		
		mListView = (ListView) findViewById(R.id.hotline_listview);
		// restartLoader drops any existing loader with this id and runs a fresh query, so each
		// onCreate reloads the hotline rows.
		getSupportLoaderManager().restartLoader(LOADER_HOTLINE, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		switch (id) {
		case LOADER_HOTLINE:
			//only get hotline centres
			String selection = TwghContent.ServiceCentreListRecord.Columns.IS_HOTLINE.getName() + " = 1";
			CursorLoader cursorLoader = new CursorLoader(this, 
					TwghContent.ServiceCentreListRecord.CONTENT_URI, HotlineQuery.PROJECTION, selection, null, 
					TwghContent.ServiceCentreListRecord.Columns._ID.getName());
			return cursorLoader;
		default:
			break;
		}

		// Reached only for ids other than LOADER_HOTLINE.
		return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		switch (loader.getId()) {
		case LOADER_HOTLINE:
			updateList(cursor);
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// not use
	}
	
	// update listview
	private void updateList(Cursor cursor) {
		// A null or empty cursor leaves mDataList and the current adapter as they were, so the
		// list stays empty on a first empty load.
		if (null != cursor 
				&& cursor.getCount() > 0) {
			
			mDataList = new ArrayList<>();
			
			// moveToFirst positions the cursor on row 0; the do-while is safe because the count
			// check above guarantees at least one row.
			cursor.moveToFirst();
			do {
				HashMap<String, String> rowMap = new HashMap<>();
				// The name column follows the app language: English reads index 0, Hong Kong reads
				// index 1 and anything else reads index 2; for example isEn false and isHk true
				// reads PROJECTION_NAME_TC, which is 1.
				rowMap.put(KEY_NAME, cursor.getString(AppLanguage.isEn() ? HotlineQuery.PROJECTION_NAME_EN
											  : 			AppLanguage.isHk() ? HotlineQuery.PROJECTION_NAME_TC
											  : 												 HotlineQuery.PROJECTION_NAME_SC));
				// Only the first phone column goes into the row map.
				rowMap.put(KEY_PHONE, cursor.getString(HotlineQuery.PROJECTION_PHONE_1));
				
				mDataList.add(rowMap);
			} while (cursor.moveToNext());
			
			// Only KEY_NAME is bound to the row text; the phone stays in the map for the click
			// handler.
			SimpleAdapter adapter = new SimpleAdapter(this, mDataList, R.layout.view_hotline_row, 
					new String[]{KEY_NAME}, new int[]{R.id.hotline_row_text});
			mListView.setAdapter(adapter);
			
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, final View view,
						final int position, long id) {
					Intent intent = new Intent(Intent.ACTION_DIAL);
		            // position matches an index in mDataList because the adapter was built on that
		            // list. ACTION_DIAL opens the dialer with the number filled in and does not
		            // place the call.
		            intent.setData(Uri.parse("tel:" + mDataList.get(position).get(KEY_PHONE)));
		            startActivity(intent);     
				}
				
			});
		}
	}
	
	//Query interface for cursor loader
	public interface HotlineQuery {
		/**
		 * Each index must match the position of its column in PROJECTION; for example index 3
		 * reads the PHONE1 column.
		 */
		int PROJECTION_NAME_EN = 0;
		int PROJECTION_NAME_TC = 1;
		int PROJECTION_NAME_SC = 2;
		int PROJECTION_PHONE_1 = 3;
		int PROJECTION_PHONE_2 = 4;
		String[] PROJECTION = {
				TwghContent.ServiceCentreListRecord.Columns.CENTRE_HOTLINE_NAME_EN.getName(),
				TwghContent.ServiceCentreListRecord.Columns.CENTRE_HOTLINE_NAME_TC.getName(),
				TwghContent.ServiceCentreListRecord.Columns.CENTRE_HOTLINE_NAME_SC.getName(),
				TwghContent.ServiceCentreListRecord.Columns.PHONE1.getName(),
				TwghContent.ServiceCentreListRecord.Columns.PHONE2.getName(),
		};
	}
}
