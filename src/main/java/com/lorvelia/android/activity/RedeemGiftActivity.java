/*
 * Lists the user's redeemed gifts that have not expired, using two chained cursor loaders. The
 * first loader reads the gift id and quantity of each redeemed gift whose expiry is today or
 * later. Its rows fill a gift-id-to-quantity map and set the action bar badge image level to the
 * row count. Only after that load finishes does the activity start the second loader, which reads
 * display details for gift records whose id is among those unexpired redeemed gifts and whose end
 * date has not passed. The adapter then receives the detail cursor together with the map built
 * earlier.
 */
package com.lorvelia.android.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.lorvelia.android.R;
import com.lorvelia.android.adapter.RedeemGiftListAdapter;
import com.lorvelia.android.data.provider.TwghContent;
import com.lorvelia.android.data.provider.TwghContent.GiftDetailListRecord;
import com.lorvelia.android.data.provider.TwghContent.RedeemedGift;
import com.lorvelia.android.util.DateHelper;
import com.lorvelia.android.util.EasyTrackerHelper;

import java.util.Date;
import java.util.HashMap;

public class RedeemGiftActivity extends BaseActivity implements
		LoaderManager.LoaderCallbacks<Cursor> {

	private static final int LOADER_REDEEMED_GIFT_LIST = 0;
	private static final int LOADER_REDEEMED_GIFT_INFO = 1;

	private ListView mListView;
	private RedeemGiftListAdapter mRedeemGiftListAdapter;
	/**
	 * Built by handleRedeemGiftList and handed to the adapter along with the detail cursor; it
	 * stays null if the first load returns no rows.
	 */
	private HashMap<String, String> mGiftIdQuantityMap;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		EasyTrackerHelper.trackScreen(this, "REDEEMED_GIFT_LIST");
		
		setContentView(R.layout.activity_redeem_gift);

		initView();
	}

	private void initView() {

		setActionBarTitle(R.string.redeem_gift_title);
		setActionBarInnerRightBtnImgRes(R.drawable.redeemed_gift_count);

		mListView = (ListView) findViewById(R.id.redeem_gift_listview);

		mRedeemGiftListAdapter = new RedeemGiftListAdapter(this);

		mListView.setAdapter(mRedeemGiftListAdapter);

		// Starts only the first loader of the chain; the detail loader is started later from
		// onLoadFinished, once the quantity map exists.
		getSupportLoaderManager().restartLoader(
				LOADER_REDEEMED_GIFT_LIST, null, this);
	}
	
	private void updateInnerRightImageLevel(int level) {
		setActionbarInnerRightBtnVisible(true);
		setActionBarInnerRightBtnImgLevel(level);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Dates are compared as zero-padded yyyy-MM-dd strings, so string order matches calendar
		// order, and a gift expiring today still passes the >= test.
		String todayStr = DateHelper.getStringFromDate(new Date(), "yyyy-MM-dd");
		
		switch (id) {
		case LOADER_REDEEMED_GIFT_LIST:
			
			String selectionRedeemedGift = RedeemedGift.Columns.EXPIRY_DATE.getName() + " >= ?";
			String []selectionRedeemedGiftArgs = new String[] {
					todayStr};
			
			return new CursorLoader(this, RedeemedGift.CONTENT_URI,
					RedeemedGiftQuery.PROJECTION, selectionRedeemedGift, selectionRedeemedGiftArgs, null);
		case LOADER_REDEEMED_GIFT_INFO:
			
			String query = "select " + TwghContent.RedeemedGift.Columns.GIFT_ID.getName() + " from redeemedGift where " + RedeemedGift.Columns.EXPIRY_DATE.getName() + " >= ?";
			
			String selection = TwghContent.GiftDetailListRecord.Columns.GIFT_ID.getName() + " IN (" + query + ") and " + GiftDetailListRecord.Columns.END_DATE.getName() + " >= ?";
			// The first argument fills the placeholder inside the subquery and the second fills
			// the end-date test; both are today.
			String[] selectionArgs = new String[] {todayStr, todayStr};
			
			return new CursorLoader(this, GiftDetailListRecord.CONTENT_URI, RedeemedGiftInfoQuery.PROJECTION,
					selection, selectionArgs, null);
		}

		// Reached only for a loader id not handled above.
		return null;
	}

	private interface RedeemedGiftQuery {

		/**
		 * These indexes must match each column's position in PROJECTION.
		 */
		int PROJECTION_COL_GIFT_ID = 0;
		int PROJECTION_COL_QUANTITY = 1;

		String[] PROJECTION = {RedeemedGift.Columns.GIFT_ID.getName(), RedeemedGift.Columns.QUANTITY.getName()};
	}

	public interface RedeemedGiftInfoQuery {

		int PROJECTION_COL_NAME_EN = 0;
		int PROJECTION_COL_NAME_TC = 1;
		int PROJECTION_COL_NAME_SC = 2;
		int PROJECTION_COL_START_DATE = 3;
		int PROJECTION_COL_END_DATE = 4;
		int PROJECTION_COL_GIFT_ID = 5;
		int PROJECTION_COL_ICON_LINK = 6;
		int PROJECTION_COL_GIFT_CODE = 7;

		String[] PROJECTION = { GiftDetailListRecord.Columns.GIFT_NAME_EN.getName(),
				GiftDetailListRecord.Columns.GIFT_NAME_TC.getName(),
				GiftDetailListRecord.Columns.GIFT_NAME_SC.getName(),
				GiftDetailListRecord.Columns.START_DATE.getName(),
				GiftDetailListRecord.Columns.END_DATE.getName(),
				GiftDetailListRecord.Columns.GIFT_ID.getName(),
				GiftDetailListRecord.Columns.ICON_LINK.getName(),
				GiftDetailListRecord.Columns.GIFT_CODE.getName()};
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

		switch (loader.getId()) {

		case LOADER_REDEEMED_GIFT_LIST:

			handleRedeemGiftList(cursor);

			getSupportLoaderManager().restartLoader(LOADER_REDEEMED_GIFT_INFO, null,
					this);
			break;
		case LOADER_REDEEMED_GIFT_INFO:
			// The adapter pairs detail rows with quantities through the map, which may be null
			// when no redeemed gift is unexpired.
			mRedeemGiftListAdapter.setDataCursor(cursor, mGiftIdQuantityMap);
			break;
		}
	}

	private void handleRedeemGiftList(Cursor cursor) {
		int count = 0;
		
		// With no rows the map is not rebuilt and count stays 0, so the badge gets level 0; three
		// unexpired rows would give level 3.
		if (cursor != null && cursor.getCount() > 0) {
			count = cursor.getCount();
			mGiftIdQuantityMap = new HashMap<String, String>();
			cursor.moveToFirst();
			do {
				// A repeated gift id overwrites the earlier quantity, so the last row read wins.
				mGiftIdQuantityMap.put(cursor.getString(RedeemedGiftQuery.PROJECTION_COL_GIFT_ID), cursor.getString(RedeemedGiftQuery.PROJECTION_COL_QUANTITY));
			} while (cursor.moveToNext());
		}
		updateInnerRightImageLevel(count);
		
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
}
