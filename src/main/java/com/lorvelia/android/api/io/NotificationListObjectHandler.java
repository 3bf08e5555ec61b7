/*
 * Replaces the stored notification list with a server response. parse returns false at once when
 * the response is not marked successful. Otherwise it queues a delete of all notification rows
 * followed by one insert per notification, built by the inner handler, and applies them as one
 * batch under the provider authority. Any exception is printed and yields false.
 */
package com.lorvelia.android.api.io;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;

import com.google.common.collect.Lists;
import com.lorvelia.android.api.model.NotificationContent;
import com.lorvelia.android.api.model.NotificationList;
import com.lorvelia.android.data.provider.TwghContent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NotificationListObjectHandler {

	private Context mContext;
	private NotificationList mNotificationList;

	public NotificationListObjectHandler(Context context, NotificationList notificationList) {
		mContext = context;
		mNotificationList = notificationList;
	}

	public boolean parse() {

		if(!mNotificationList.isSuccess)
			return false;

		boolean isError = false;
		ContentResolver contentResolver = mContext.getContentResolver();
		ArrayList<ContentProviderOperation> operations =
				new ArrayList<ContentProviderOperation>();
		List<NotificationContent> notificationConentList = mNotificationList.payload;
		try {
			// Queued before the inserts because the delete has no selection; in the other order it
			// would remove the new rows too.
			RemoveOldRecords(operations);
			operations.addAll(new NotificationListHandler().parse(notificationConentList));
			// For 4 notifications the batch holds 5 operations, the delete and then 4 inserts, run
			// in that order.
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

	// remove old records of Notification List
	private ArrayList<ContentProviderOperation> RemoveOldRecords(
			ArrayList<ContentProviderOperation> operations) {
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newDelete(TwghContent.NotificationList.CONTENT_URI);
		operations.add(builder.build());
		return operations;
	}

	private class NotificationListHandler {

		public NotificationListHandler() {
		}

		public ArrayList<ContentProviderOperation> parse(
				List<NotificationContent> notificationConentList) throws IOException {
			final ArrayList<ContentProviderOperation> operations =
					Lists.newArrayList();

			// An empty list yields no inserts, so the batch then only clears the table.
			for(int i=0; i<notificationConentList.size(); i++) {
				parseNotificationListRecord(notificationConentList.get(i), operations);
			}

			return operations;
		}

		private void parseNotificationListRecord(NotificationContent content,
				final ArrayList<ContentProviderOperation> operations) {

			ContentProviderOperation.Builder builder = ContentProviderOperation
					.newInsert(TwghContent.NotificationList.CONTENT_URI);

			// Only the detail text and the sent time are stored per row.
			builder.withValue(TwghContent.NotificationList.Columns.NOTIFICATION_DETAIL
					.getName(), content.NotificationDetail);

			builder.withValue(
					TwghContent.NotificationList.Columns.SENT_DATE_TIME
					.getName(), content.SentDateTime);

			operations.add(builder.build());
		}
	}
}
