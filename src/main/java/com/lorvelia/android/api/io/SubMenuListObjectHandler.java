/*
 * Refreshes the sub menu rows that belong to one parent menu from a server response. parse checks
 * the success flag, queues a delete limited to the given parent id, appends one insert per record
 * from the inner handler, and applies the batch under the provider authority. The parent id passed
 * to the constructor is both the delete filter and the value stamped on every inserted row, which
 * keeps each refresh scoped to its own parent. Any exception is printed and yields false.
 */
package com.lorvelia.android.api.io;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;

import com.google.common.collect.Lists;
import com.lorvelia.android.api.model.SubMenuList;
import com.lorvelia.android.api.model.SubMenuListContent;
import com.lorvelia.android.api.model.SubMenuListRecord;
import com.lorvelia.android.data.provider.TwghContent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SubMenuListObjectHandler {

	private Context mContext;
	private SubMenuList mSubMenuList;
	/**
	 * Shared by the delete selection and by every insert, so both always refer to the same parent.
	 */
	private String mParentMenuId;

	public SubMenuListObjectHandler(Context context, SubMenuList subMenuList, String parentMenuId) {
		mContext = context;
		mSubMenuList = subMenuList;
		mParentMenuId = parentMenuId;
	}

	public boolean parse() {

		if(!mSubMenuList.isSuccess)
			return false;

		boolean isError = false;
		ContentResolver contentResolver = mContext.getContentResolver();
		ArrayList<ContentProviderOperation> operations =
				new ArrayList<ContentProviderOperation>();
		SubMenuListContent subMenuListContent = mSubMenuList.payload;
		try {
			// Because it runs first, the delete clears only this parent's old rows before the new
			// ones arrive; sub menus of other parents are kept.
			RemoveOldRecords(operations);
			operations.addAll(new SubMenuListHandler().parse(subMenuListContent.SubMenuListResult));
			contentResolver.applyBatch("com.lorvelia.android.provider.TwghProvider", operations);
		} catch (Exception e) {
			isError = true;
			e.printStackTrace();
		}

		if (!isError)
			return true;
		else
			return false;
	}

	// remove old records of Sub Menu List Result
	private ArrayList<ContentProviderOperation> RemoveOldRecords(
			ArrayList<ContentProviderOperation> operations) {
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newDelete(TwghContent.SubMenuListRecord.CONTENT_URI);
		
		// For parent "7" this deletes only the rows whose parent menu column equals "7".
		builder.withSelection(TwghContent.SubMenuListRecord.Columns.PARENT_MENU_ID
				.getName() + " = ?", new String[] {mParentMenuId});
		
		operations.add(builder.build());
		return operations;
	}

	private class SubMenuListHandler {

		public SubMenuListHandler() {
		}

		public ArrayList<ContentProviderOperation> parse(
				List<SubMenuListRecord> payload) throws IOException {
			final ArrayList<ContentProviderOperation> operations =
					Lists.newArrayList();

			// Three records produce three inserts, giving a four-operation batch with the delete;
			// an empty list only clears this parent's rows.
			for(int i=0; i<payload.size(); i++) {
				parseSubMenuListRecord(payload.get(i), operations);
			}

			return operations;
		}

		private void parseSubMenuListRecord(SubMenuListRecord record,
				final ArrayList<ContentProviderOperation> operations) {

			ContentProviderOperation.Builder builder = ContentProviderOperation
					.newInsert(TwghContent.SubMenuListRecord.CONTENT_URI);

			builder.withValue(TwghContent.SubMenuListRecord.Columns.SUB_MENU_ID
					.getName(), record.SubMenuID);

			builder.withValue(
					TwghContent.SubMenuListRecord.Columns.SUB_MENU_ITEM_EN
					.getName(), record.SubMenuItem_EN);

			builder.withValue(
					TwghContent.SubMenuListRecord.Columns.SUB_MENU_ITEM_TC
					.getName(), record.SubMenuItem_TC);

			builder.withValue(
					TwghContent.SubMenuListRecord.Columns.SUB_MENU_ITEM_SC
					.getName(), record.SubMenuItem_SC);

			builder.withValue(
					TwghContent.SubMenuListRecord.Columns.ICON_LINK
					.getName(), record.IconLink);

			// The parent comes from the constructor, not from the record, so the next refresh of
			// the same parent finds and deletes these rows.
			builder.withValue(
					TwghContent.SubMenuListRecord.Columns.PARENT_MENU_ID
					.getName(), mParentMenuId);

			operations.add(builder.build());
		}
	}
}
