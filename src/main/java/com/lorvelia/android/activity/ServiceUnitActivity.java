/*
 * Lets the user tick any of four service categories and enter a keyword, then opens a map screen
 * filtered by them. It also lists every non-hotline service centre, grouped under its category and
 * sub-category. Two cursor loaders run in sequence. The category loader's result is parsed off the
 * main thread into localized titles and two sub-category maps, and only after that does the
 * centre-list loader start. The centre list is then sorted by the sub-category order from those
 * maps and added, row by row, to the four expandable item layouts.
 */
package com.lorvelia.android.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Ordering;
import com.lorvelia.android.R;
import com.lorvelia.android.data.provider.TwghContent;
import com.lorvelia.android.util.AppLanguage;
import com.lorvelia.android.util.DialogHelper;
import com.lorvelia.android.util.EasyTrackerHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Receives clicks from the category rows and ticks, and loader callbacks for both queries; the two
 * ids below tell the loaders apart in onCreateLoader and onLoadFinished.
 */
public class ServiceUnitActivity extends BaseActivity implements
		View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor> {
	/* loader ids */
	private static final int LOADER_SERVICE_LIST = 0;
	private static final int LOADER_SERVICE_CATE = 1;

	/**
	 * Read and trimmed twice on confirm: once for the analytics label and once for the map intent.
	 */
	private EditText mKeywordEditText;

	/**
	 * Selection flags, changed only in onClick; at least one must be true for confirm to open the
	 * map.
	 */
	private boolean mMedicalSelected;
	private boolean mEduSelected;
	private boolean mSocialSelected;
	private boolean mOtherSelected;

	private ImageView mMedicalTick;
	private ImageView mEduTick;
	private ImageView mSocialTick;
	private ImageView mOtherTick;

	private LinearLayout mMedicalItemLayout;
	private LinearLayout mEduItemLayout;
	private LinearLayout mSocialItemLayout;
	private LinearLayout mOtherItemLayout;

	private TextView mMedicalTextView;
	private TextView mEduTextView;
	private TextView mSocialTextView;
	private TextView mOtherTextView;

	/**
	 * Filled from the category query: sub-category ID to its localized name, used as the text of
	 * the sub-title rows.
	 */
	private HashMap<String, String> mSubCateIdNameMap = new HashMap<String, String>();
	/**
	 * Sub-category ID to its order value; this is the sort key for the centre list, so it must be
	 * filled before SetupItemListsTask runs.
	 */
	private HashMap<String, Integer> mSubCateOrderMap = new HashMap<String, Integer>();

	/**
	 * Kept so that a newer centre-list result can cancel a list build that is still running.
	 */
	private SetupItemListsTask mSetupItemListsTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		EasyTrackerHelper.trackScreen(this, "SERVICE_CENTER_SEARCH");

		setContentView(R.layout.activity_service_unit);
		initView();
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		setActionBarRightBtnVisible(false);
		setActionBarRightTextVisible(true);
		setActionBarRightTextContent(R.string.service_unit_confirm);
		setActionBarTitle(R.string.service_map_title);

		// Only the category loader starts here; the centre-list loader is started later, from
		// ProcessCateInfo, once the sub-category maps are filled.
		getSupportLoaderManager().restartLoader(LOADER_SERVICE_CATE, null, this);

		mMedicalTick = (ImageView) findViewById(R.id.service_unit_medical_tick);
		// performClick runs the tick's click listener; when that is this activity, the tick branch
		// of onClick flips the flag from its default false to true, so each category starts
		// selected with the checked image.
		mMedicalTick.performClick();

		mEduTick = (ImageView) findViewById(R.id.service_unit_edu_tick);
		mEduTick.performClick();

		mSocialTick = (ImageView) findViewById(R.id.service_unit_social_tick);
		mSocialTick.performClick();

		mOtherTick = (ImageView) findViewById(R.id.service_unit_other_tick);
		mOtherTick.performClick();

		mKeywordEditText = (EditText) findViewById(R.id.service_unit_keyword_edittext);

		mMedicalItemLayout = (LinearLayout) findViewById(R.id.service_unit_medical_item_layout);
		mEduItemLayout = (LinearLayout) findViewById(R.id.service_unit_edu_item_layout);
		mSocialItemLayout = (LinearLayout) findViewById(R.id.service_unit_social_item_layout);
		mOtherItemLayout = (LinearLayout) findViewById(R.id.service_unit_other_item_layout);

		mMedicalTextView = (TextView) findViewById(R.id.service_unit_medical_text);
		mEduTextView = (TextView) findViewById(R.id.service_unit_edu_text);
		mSocialTextView = (TextView) findViewById(R.id.service_unit_social_text);
		mOtherTextView = (TextView) findViewById(R.id.service_unit_others_text);
	}

	/**
	 * True if at least one of the four flags is set; with none set, confirm shows an alert instead
	 * of navigating.
	 */
	private boolean anyCategorySelected() {
		return mMedicalSelected || mEduSelected || mSocialSelected || mOtherSelected;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActionBarRightTextClick() {
		super.onActionBarRightTextClick();

		// Example: with only medical and social ticked, the intent carries ["SC000001",
		// "SC000003"] in this fixed order, whatever order they were ticked in.
		if(anyCategorySelected()) {
			ArrayList<String> cateIds = new ArrayList<String>();

			if(mMedicalSelected) cateIds.add("SC000001");
			if(mEduSelected) cateIds.add("SC000002");
			if(mSocialSelected) cateIds.add("SC000003");
			if(mOtherSelected) cateIds.add("SC000004");

			// The trimmed keyword is the event label, so an empty field logs an empty label.
			EasyTrackerHelper.trackEvent(
					this
					, "SERVICE_CENTER_SEARCH"
					, "Button Press"
					, mKeywordEditText.getText().toString().trim()
					, null);

			Intent intent = new Intent(this, ServiceMapActivity.class);
			intent.putStringArrayListExtra("EXTRA_CATE_IDS", cateIds);
			intent.putExtra("EXTRA_KEYWORD", mKeywordEditText.getText().toString().trim());

			startActivity(intent);
		}
		else {
			// No navigation happens on this branch; the user stays on the screen until a category
			// is ticked.
			DialogHelper.showAlertDialog(this, getString(R.string.service_unit_select_cate), R.string.dialog_ok);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// Row clicks toggle a category's item list between VISIBLE and GONE; tick clicks flip the
		// matching flag and swap the image so it matches the flag.
		switch(v.getId()) {
		case R.id.service_unit_medical_row:
			mMedicalItemLayout.setVisibility(
					mMedicalItemLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;

		case R.id.service_unit_edu_row:
			mEduItemLayout.setVisibility(
					mEduItemLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;

		case R.id.service_unit_social_row:
			mSocialItemLayout.setVisibility(
					mSocialItemLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;

		case R.id.service_unit_other_row:
			mOtherItemLayout.setVisibility(
					mOtherItemLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;

		case R.id.service_unit_medical_tick:
			mMedicalSelected = !mMedicalSelected;
			mMedicalTick.setImageResource(mMedicalSelected ? R.drawable.service_unit_tick_checked : R.drawable.service_unit_tick);
			break;

		case R.id.service_unit_edu_tick:
			mEduSelected = !mEduSelected;
			mEduTick.setImageResource(mEduSelected ? R.drawable.service_unit_tick_checked : R.drawable.service_unit_tick);
			break;

		case R.id.service_unit_social_tick:
			mSocialSelected = !mSocialSelected;
			mSocialTick.setImageResource(mSocialSelected ? R.drawable.service_unit_tick_checked : R.drawable.service_unit_tick);
			break;

		case R.id.service_unit_other_tick:
			mOtherSelected = !mOtherSelected;
			mOtherTick.setImageResource(mOtherSelected ? R.drawable.service_unit_tick_checked : R.drawable.service_unit_tick);
			break;

		// Hotline rows are filtered out of the centre-list query, so this row is the screen's only
		// way to reach hotlines.
		case R.id.service_unit_hotline_row:
			startActivity(new Intent(this, HotlineActivity.class));
			break;
		}
	}

	/**
	 * The loader id picks the query; any other id gets null.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
		switch(arg0) {
		// Non-hotline centres only, ordered by sub-category, category, then centre ID; this order
		// survives for ties in the later stable sort.
		case LOADER_SERVICE_LIST:
			return new CursorLoader(
					this
					, TwghContent.ServiceCentreListRecord.CONTENT_URI
					, ServiceListQuery.PROJECTION
					, TwghContent.ServiceCentreListRecord.Columns.IS_HOTLINE.getName() + " = 0"
					, null
					, TwghContent.ServiceCentreListRecord.Columns.SUB_CATEGORY_ID.getName()
					+ "," + TwghContent.ServiceCentreListRecord.Columns.CATEGORY_ID.getName()
					+ "," + TwghContent.ServiceCentreListRecord.Columns.CENTRE_HOTLINE_ID.getName());

		// Ordered by category, then sub-category order, then sub-category ID; in the parse loop a
		// later row for the same category overwrites its title, and a repeated sub-category ID
		// overwrites its map entries.
		case LOADER_SERVICE_CATE:
			return new CursorLoader(
					this
					, TwghContent.ServiceCentreCategoryInfoRecord.CONTENT_URI
					, ServiceCategoryQuery.PROJECTION
					, null
					, null
					, TwghContent.ServiceCentreCategoryInfoRecord.Columns.CATEGORY_ID.getName()
					+ "," + TwghContent.ServiceCentreCategoryInfoRecord.Columns.SUB_CATEGORY_ORDER.getName()
					+ "," + TwghContent.ServiceCentreCategoryInfoRecord.Columns.SUB_CATEGORY_ID.getName());
		}

		return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> arg0, Cursor arg1) {
		switch(arg0.getId()) {
		case LOADER_SERVICE_LIST:
		{
			// A new list result abandons the running build: cancel(true) makes isCancelled true,
			// which ends that task's cursor read loop.
			if(mSetupItemListsTask != null) {
				mSetupItemListsTask.cancel(true);
			}

			mSetupItemListsTask = new SetupItemListsTask();
			mSetupItemListsTask.execute(arg1);
		}
		break;

		case LOADER_SERVICE_CATE:
			// The category result is parsed in the background, and the end of that parse starts
			// the list loader.
			processCateInfo(arg1);
			break;
		}
	}

	private void processCateInfo(Cursor cursor) {
		new ProcessCateInfo().execute(cursor);
	}

	/**
	 * No cursor is held in a field, so there is nothing to drop on reset.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {}

	/*
	 * Query ServiceCentreCategoryInfoRecord table in the database
	 */
	private interface ServiceCategoryQuery {
		/**
		 * Rows are read by position, so the column order here must match the index constants
		 * below.
		 */
		public static final String[] PROJECTION =
			{
			TwghContent.ServiceCentreCategoryInfoRecord.Columns.CATEGORY_ID.getName()
			, TwghContent.ServiceCentreCategoryInfoRecord.Columns.CATEGORY_NAME_EN.getName()
			, TwghContent.ServiceCentreCategoryInfoRecord.Columns.CATEGORY_NAME_SC.getName()
			, TwghContent.ServiceCentreCategoryInfoRecord.Columns.CATEGORY_NAME_TC.getName()
			, TwghContent.ServiceCentreCategoryInfoRecord.Columns.SUB_CATEGORY_ID.getName()
			, TwghContent.ServiceCentreCategoryInfoRecord.Columns.SUB_CATEGORY_NAME_EN.getName()
			, TwghContent.ServiceCentreCategoryInfoRecord.Columns.SUB_CATEGORY_NAME_SC.getName()
			, TwghContent.ServiceCentreCategoryInfoRecord.Columns.SUB_CATEGORY_NAME_TC.getName()
			, TwghContent.ServiceCentreCategoryInfoRecord.Columns.SUB_CATEGORY_ORDER.getName()
			};

		/**
		 * Positions into PROJECTION; reordering the array means changing these.
		 */
		public static final int PROJECTION_COL_CATE_ID = 0;
		public static final int PROJECTION_COL_NAME_EN = 1;
		public static final int PROJECTION_COL_NAME_SC = 2;
		public static final int PROJECTION_COL_NAME_TC = 3;
		public static final int PROJECTION_COL_SUB_CATE_ID = 4;
		public static final int PROJECTION_COL_SUB_NAME_EN = 5;
		public static final int PROJECTION_COL_SUB_NAME_SC = 6;
		public static final int PROJECTION_COL_SUB_NAME_TC = 7;
		public static final int PROJECTION_COL_SUB_ORDER = 8;
	}

	/*
	 * Query ServiceCentreListRecord table in the database
	 */
	private interface ServiceListQuery {
		/**
		 * Name columns come in TC, EN, SC order here, unlike the category projection; the index
		 * constants below follow this order.
		 */
		public static final String[] PROJECTION =
			{
			TwghContent.ServiceCentreListRecord.Columns._ID.getName()
			, TwghContent.ServiceCentreListRecord.Columns.CENTRE_HOTLINE_NAME_TC.getName()
			, TwghContent.ServiceCentreListRecord.Columns.CENTRE_HOTLINE_NAME_EN.getName()
			, TwghContent.ServiceCentreListRecord.Columns.CENTRE_HOTLINE_NAME_SC.getName()
			, TwghContent.ServiceCentreListRecord.Columns.CATEGORY_ID.getName()
			, TwghContent.ServiceCentreListRecord.Columns.SUB_CATEGORY_ID.getName()
			};

		public static final int PROJECTION_COL_ID = 0;
		public static final int PROJECTION_COL_NAME_TC = 1;
		public static final int PROJECTION_COL_NAME_EN = 2;
		public static final int PROJECTION_COL_NAME_SC = 3;
		public static final int PROJECTION_COL_CATE_ID = 4;
		public static final int PROJECTION_COL_SUB_CATE_ID = 5;
	}

	/**
	 * Runs for each category result. It reads every row into the two shared maps and the four
	 * category titles, then, on the main thread, sets the titles and starts the centre-list
	 * loader.
	 */
	private class ProcessCateInfo extends AsyncTask<Cursor, Void, Void> {
		/**
		 * Last localized title seen for each category ID; stays null if the cursor has no row for
		 * it.
		 */
		private String mmMedicalTitle;
		private String mmEduTitle;
		private String mmSocialTitle;
		private String mmOtherTitle;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog(true);
		}

		@Override
		protected Void doInBackground(Cursor... params) {
			Cursor cursor = params[0];

			// Cleared first so that a reloaded category result does not keep sub-categories from
			// an earlier one.
			mSubCateIdNameMap.clear();
			mSubCateOrderMap.clear();

			// The do-while reads a row before it tests moveToNext, so it needs at least one row; a
			// null or empty cursor leaves both maps empty and all titles null.
			if(cursor != null && cursor.getCount() > 0) {
				int colCateName;
				int colSubCateName;

				// English uses the EN columns and Hong Kong the TC columns; every other language
				// falls back to SC.
				if(AppLanguage.isEn()) {
					colCateName = ServiceCategoryQuery.PROJECTION_COL_NAME_EN;
					colSubCateName = ServiceCategoryQuery.PROJECTION_COL_SUB_NAME_EN;
				}
				else if(AppLanguage.isHk()) {
					colCateName = ServiceCategoryQuery.PROJECTION_COL_NAME_TC;
					colSubCateName = ServiceCategoryQuery.PROJECTION_COL_SUB_NAME_TC;
				}
				else {
					colCateName = ServiceCategoryQuery.PROJECTION_COL_NAME_SC;
					colSubCateName = ServiceCategoryQuery.PROJECTION_COL_SUB_NAME_SC;
				}

				cursor.moveToFirst();

				do {
					String cateName = cursor.getString(colCateName);
					String cateId = cursor.getString(ServiceCategoryQuery.PROJECTION_COL_CATE_ID);
					String subCateId = cursor.getString(ServiceCategoryQuery.PROJECTION_COL_SUB_CATE_ID);
					String subCateName = cursor.getString(colSubCateName);
					int subCateOrder = cursor.getInt(ServiceCategoryQuery.PROJECTION_COL_SUB_ORDER);

					// Rows with any other category ID still feed the maps but set no title.
					if(cateId.equals("SC000001"))
						mmMedicalTitle = cateName;
					else if(cateId.equals("SC000002"))
						mmEduTitle = cateName;
					else if(cateId.equals("SC000003"))
						mmSocialTitle = cateName;
					else if(cateId.equals("SC000004"))
						mmOtherTitle = cateName;

					mSubCateIdNameMap.put(subCateId, subCateName);
					mSubCateOrderMap.put(subCateId, subCateOrder);
				} while(cursor.moveToNext());
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			mMedicalTextView.setText(mmMedicalTitle);
			mEduTextView.setText(mmEduTitle);
			mSocialTextView.setText(mmSocialTitle);
			mOtherTextView.setText(mmOtherTitle);

			showLoadingDialog(false);
			// Started only here, after the maps are filled, so the centre-list sort can look up
			// sub-category orders.
			getSupportLoaderManager().restartLoader(LOADER_SERVICE_LIST, null, ServiceUnitActivity.this);
		}
	}

	/**
	 * Builds the rows for the four category layouts from a centre-list cursor; each header or
	 * centre row is passed to the main thread through publishProgress as a (layout, view) pair and
	 * appended there.
	 */
	private class SetupItemListsTask extends AsyncTask<Cursor, Pair<LinearLayout, View>, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog(true);

			// Cleared on the main thread before the background pass, so a rerun replaces the rows
			// instead of adding a second copy.
			mMedicalItemLayout.removeAllViews();
			mEduItemLayout.removeAllViews();
			mSocialItemLayout.removeAllViews();
			mOtherItemLayout.removeAllViews();
		}

		@Override
		protected Void doInBackground(Cursor... params) {
			Cursor cursor = params[0];

			// Sub-category of the centre added just before; a header is emitted whenever the
			// current one differs.
			String prevSubCate = null;

			if(cursor != null && cursor.getCount() > 0) {
				int proj_ServiceCenterName;

				if(AppLanguage.isEn()) {
					proj_ServiceCenterName = ServiceListQuery.PROJECTION_COL_NAME_EN;
				}
				else if(AppLanguage.isHk()) {
					proj_ServiceCenterName = ServiceListQuery.PROJECTION_COL_NAME_TC;
				}
				else {
					proj_ServiceCenterName = ServiceListQuery.PROJECTION_COL_NAME_SC;
				}

				// Rows are copied into maps first so the whole set can be re-sorted by an order
				// the query cannot supply.
				ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();

				cursor.moveToFirst();
				// The loop stops early once the task is cancelled, and the remaining rows are
				// never read.
				do {
					String cateId = cursor.getString(ServiceListQuery.PROJECTION_COL_CATE_ID);
					String subCateId = cursor.getString(ServiceListQuery.PROJECTION_COL_SUB_CATE_ID);
					int recordId = cursor.getInt(ServiceListQuery.PROJECTION_COL_ID);
					String centerName = cursor.getString(proj_ServiceCenterName);

					HashMap<String, String> map = new HashMap<String, String>();
					map.put("KEY_CATE_ID", cateId);
					map.put("KEY_SUB_CATE_ID", subCateId);
					map.put("KEY_COL_ID", String.valueOf(recordId));
					map.put("KEY_CENTER_NAME", centerName);

					list.add(map);
				} while(cursor.moveToNext() && !isCancelled());

				// Sort key: the order value that ProcessCateInfo stored for the row's sub-category
				// ID.
				Function<HashMap<String, String>, Integer> orderFunction = new Function<HashMap<String,String>, Integer>() {
					@Override
					public Integer apply(HashMap<String, String> input) {
						return mSubCateOrderMap.get(input.get("KEY_SUB_CATE_ID"));
					}
				};

				// Guava's immutableSortedCopy is stable, so centres that share an order keep their
				// cursor order. Example: orders 3, 1, 3 for centres A, B, C give B, A, C.
				ImmutableList<HashMap<String, String>> orderedList = Ordering.natural().onResultOf(orderFunction).immutableSortedCopy(list);

				// an unknown category keeps the previous item's layout
				LinearLayout itemLayout = null;

				for(HashMap<String, String> map : orderedList) {
					String cateId = map.get("KEY_CATE_ID");
					String subCateId = map.get("KEY_SUB_CATE_ID");
					final int recordId = Integer.parseInt(map.get("KEY_COL_ID"));
					String centerName = map.get("KEY_CENTER_NAME");

					// Each of the four IDs selects its category layout.
					if(cateId.equals("SC000001")) {
						itemLayout = mMedicalItemLayout;
					}
					else if(cateId.equals("SC000002")) {
						itemLayout = mEduItemLayout;
					}
					else if(cateId.equals("SC000003")) {
						itemLayout = mSocialItemLayout;
					}
					else if(cateId.equals("SC000004")) {
						itemLayout = mOtherItemLayout;
					}

					// Example: sub-categories X, X, Y in sorted order give header X, centre,
					// centre, header Y, centre. If two sub-categories share an order value and
					// their rows interleave, a sub-category gets a new header each time it
					// resumes.
					if(prevSubCate == null || !prevSubCate.equals(subCateId)) {
						// Inflated with the target layout as parent but not attached, so it takes
						// its layout params from that layout while the adding stays on the main
						// thread.
						View subTitleItem = getLayoutInflater().inflate(R.layout.view_service_unit_center_sub_title_item, itemLayout, false);

						TextView subTitleTextView = (TextView) subTitleItem.findViewById(R.id.service_unit_center_sub_title_item_text);
						// The title comes from the shared name map; an ID missing from it gives
						// null text.
						subTitleTextView.setText(mSubCateIdNameMap.get(subCateId));

						publishProgress(new Pair<LinearLayout, View>(itemLayout, subTitleItem));
					}

					View item = getLayoutInflater().inflate(R.layout.view_service_unit_center_item, itemLayout, false);

					TextView itemTextView = (TextView) item.findViewById(R.id.service_unit_center_item_text);
					itemTextView.setText(centerName);

					// recordId is final so the listener can capture it; tapping opens the map for
					// this single centre rather than for the ticked categories.
					item.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							EasyTrackerHelper.trackEvent(
									ServiceUnitActivity.this
									, "SERVICE_CENTER_SEARCH"
									, "Button Press"
									, null
									, null);

							Intent intent = new Intent(ServiceUnitActivity.this, ServiceMapActivity.class);
							intent.putExtra("EXTRA_RECORD_ID", recordId);
							startActivity(intent);
						}
					});

					// A header, when emitted, is published before its first centre, and both go to
					// the same layout, so they stay in order.
					publishProgress(new Pair<LinearLayout, View>(itemLayout, item));

					// Updated after the centre is published, so the next row compares against this
					// sub-category.
					prevSubCate = subCateId;
				}
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(
				Pair<LinearLayout, View>... values) {
			super.onProgressUpdate(values);

			// Each publishProgress call passes exactly one pair, so only the first element is
			// read.
			final Pair<LinearLayout, View> value = values[0];
			value.first.addView(value.second);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Hides the loading dialog that onPreExecute showed.
			showLoadingDialog(false);
		}
	}
}
