/*
 * Lists sub-menu entries with names in three languages and opens an article list for the tapped
 * entry. setDataCursor loads rows into SubMenuItem objects on a background task and swaps them in
 * on the UI thread, while setFavoritedIdCursor replaces the set of favorited ids synchronously.
 * Each bound row gets an OnItemClickListener. If the entry id is not "*" and SubMenuActivity
 * reports no refresh, the listener either starts ArticleListActivity with the id or, in ADD mode,
 * asks for confirmation and inserts the entry into the custom main menu.
 */
package com.lorvelia.android.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.lorvelia.android.R;
import com.lorvelia.android.activity.ArticleListActivity;
import com.lorvelia.android.activity.SubMenuActivity;
import com.lorvelia.android.api.io.CustomMainMenuInsertHelper;
import com.lorvelia.android.util.AppPref;
import com.lorvelia.android.util.DialogHelper;
import com.lorvelia.android.util.EasyTrackerHelper;

import java.util.ArrayList;

public class SubMenuAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private ArrayList<SubMenuItem> mItemList = new ArrayList<SubMenuItem>();
	/**
	 * Ids read from column 0 of the favorites cursor; getView checks each row's id against this
	 * list.
	 */
	private ArrayList<String> mFavoritedIdList = new ArrayList<String>();

	/**
	 * The most recently started load, kept so that clearTask or a later setDataCursor can cancel
	 * it.
	 */
	private SetDataCursorTask mSetDataCursorTask;

	public SubMenuAdapter(Context context) {
		mContext = context;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mItemList.size();
	}

	@Override
	public SubMenuItem getItem(int position) {
		return mItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Rows are never selectable as list items; taps are handled by the click listener on each
		// row's root layout.
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.view_sub_menu_item, parent, false);
			holder = new ViewHolder();
			holder.imageView = (NetworkImageView) convertView.findViewById(R.id.sub_menu_item_bg);
			holder.textView = (TextView) convertView.findViewById(R.id.sub_menu_item_text);
			holder.addImageView = (ImageView) convertView.findViewById(R.id.sub_menu_item_add_img);
			holder.rootLayout = (View) convertView.findViewById(R.id.sub_menu_root_layout);
			holder.sub_menu_arrow = (ImageView) convertView.findViewById(R.id.sub_menu_arrow);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final SubMenuItem item = mItemList.get(position);
		TextUtils.isEmpty(item.getIconLink());
		// names always has three entries, so AppPref.getAppLanguageCode() must return 0, 1 or 2.
		holder.textView.setText(item.getNames()[AppPref.getAppLanguageCode()]);
		// The item id is passed twice: once as the item id and once as the sub-menu id used by
		// ADD.
		holder.rootLayout.setOnClickListener(new OnItemClickListener(item.getId(), item.getNames(), item.getIconLink(),
				ITEM_CLICK_MODE.BROWSE, item.mmId));
		// Rows whose id is "*" get no arrow and a different background, and OnItemClickListener
		// ignores taps on them.
		if (item.getId().equals("*")) {
			holder.sub_menu_arrow.setVisibility(View.GONE);
			holder.rootLayout.setBackgroundColor(Color.parseColor("#E5E5E5"));
		} else {
			holder.sub_menu_arrow.setVisibility(View.VISIBLE);
			holder.rootLayout.setBackgroundColor(Color.parseColor("#ffffff"));
		}

		if (mFavoritedIdList.contains(item.getId())) {
			holder.addImageView.setVisibility(View.GONE);
		} else {
			holder.addImageView.setVisibility(View.GONE);
			holder.addImageView.setOnClickListener(new OnItemClickListener(item.getId(), item.getNames(),
					item.getIconLink(), ITEM_CLICK_MODE.ADD, item.mmId));
		}

		return convertView;
	}

	/**
	 * cancel(true) makes AsyncTask skip onPostExecute for that task, so an older load cannot
	 * overwrite a newer list.
	 */
	public void clearTask() {
		if (mSetDataCursorTask != null) {
			mSetDataCursorTask.cancel(true);
		}
	}

	public void setDataCursor(Cursor cursor) {
		clearTask();

		mSetDataCursorTask = new SetDataCursorTask();
		mSetDataCursorTask.execute(cursor);
	}

	/**
	 * Runs on the calling thread and reads column 0 from the first row onward. A null or empty
	 * cursor clears every favorite before the list is redrawn.
	 */
	public void setFavoritedIdCursor(Cursor cursor) {
		ArrayList<String> tempList = new ArrayList<String>();

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();

			do {
				tempList.add(cursor.getString(0));
			} while (cursor.moveToNext());
		}

		mFavoritedIdList.clear();
		mFavoritedIdList.addAll(tempList);
		notifyDataSetChanged();
	}

	static class ViewHolder {
		NetworkImageView imageView;
		TextView textView;
		ImageView addImageView;
		View rootLayout;
		ImageView sub_menu_arrow;
	}

	/**
	 * Task for setting the data cursor
	 */
	private class SetDataCursorTask extends AsyncTask<Cursor, Void, Void> {

		private ArrayList<SubMenuItem> mmTempList = new ArrayList<SubMenuItem>();

		@Override
		protected Void doInBackground(Cursor... params) {
			Cursor dataCursor = params[0];

			// The list is cleared even when the cursor is null or empty, so an empty load empties
			// the adapter in onPostExecute.
			mmTempList.clear();

			if (dataCursor != null && dataCursor.getCount() > 0) {
				dataCursor.moveToFirst();

				String title;
				String id;
				String iconLink;
				String[] names;

				// Column 0 is the id, columns 1 to 3 are the names (stored in that order in
				// names), and column 4 is the icon link. The loop stops early once the task is
				// cancelled; a cancelled task never reaches onPostExecute, so a partial list is
				// not shown.
				do {
					title = dataCursor.getString(2);
					names = new String[3];
					names[0] = dataCursor.getString(1);
					names[1] = title;
					names[2] = dataCursor.getString(3);

					id = dataCursor.getString(0);
					iconLink = dataCursor.getString(4);

					SubMenuItem item = new SubMenuItem(names, id, iconLink);
					mmTempList.add(item);
				} while (dataCursor.moveToNext() && !isCancelled());
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread, so clearing and refilling the list followed by
			// notifyDataSetChanged happens as one step that getView sees.
			super.onPostExecute(result);

			mItemList.clear();
			mItemList.addAll(mmTempList);
			notifyDataSetChanged();
		}

	}

	private static class SubMenuItem {
		private String[] mmNames;
		private String mmId;
		private String mmIconLink;

		public SubMenuItem(String[] names, String id, String iconLink) {
			mmNames = names;
			mmId = id;
			mmIconLink = iconLink;
		}

		public String[] getNames() {
			return mmNames;
		}

		public String getId() {
			return mmId;
		}

		public String getIconLink() {
			return mmIconLink;
		}
	}

	private class OnItemClickListener implements View.OnClickListener {
		private String mmItemId;
		private String mmIconLink;
		private String[] mmItemNames;
		private ITEM_CLICK_MODE mmClickMode;
		private String mmSubMenuId;

		public OnItemClickListener(String itemId, String[] names, String iconLink, ITEM_CLICK_MODE clickMode,
				String subMenuId) {
			mmItemId = itemId;
			mmClickMode = clickMode;
			mmItemNames = names;
			mmIconLink = iconLink;
			mmSubMenuId = subMenuId;
		}

		@Override
		public void onClick(View v) {
			// Entries with id "*" do nothing on tap in either mode.
			if (mmItemId.equals("*")) {
				return;
			}
			// While SubMenuActivity reports a refresh, every tap is ignored.
			if (SubMenuActivity.getRefreshStatus() != true) {
				switch (mmClickMode) {
				case BROWSE:
					EasyTrackerHelper.trackEvent(mContext, "SUB_MENU", "Button Press", mmItemId, null);

					Intent intent = new Intent(mContext, ArticleListActivity.class);
					intent.putExtra("EXTRA_SUB_MENU_ID", mmItemId);
					mContext.startActivity(intent);
					break;

				case ADD:
					// On confirm, the entry's three names (in names order), icon link and sub-menu
					// id are inserted together with the fixed literals given here. Cancel inserts
					// nothing.
					DialogHelper.showAlertDialog(mContext, mContext.getString(R.string.dialog_add_to_home),
							R.string.dialog_confirm, R.string.dialog_cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// insert into custom_main_menu table
									CustomMainMenuInsertHelper.insert(mContext, mmItemId, mmItemNames[0],
											mmItemNames[1], mmItemNames[2], mmIconLink, "3",
											"2099-12-30", mmSubMenuId);
								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
					break;
				}
			}
		}
	}

	/**
	 * Chooses what OnItemClickListener does: BROWSE opens the article list, and ADD offers to add
	 * the entry to the home menu.
	 */
	private enum ITEM_CLICK_MODE {
		BROWSE, ADD
	}
}
