/*
 * Replaces the stored gift list with a server response in one content-provider batch. parse first
 * checks the response's success flag and then queues a delete of every gift row. The inner handler
 * then appends, for each record, an insert of the gift and an update of the expiry dates of
 * matching redeemed gifts, and parse applies the whole list under the provider authority. The gift
 * code and demanded score are encrypted with a device-bound encryptor that the constructor creates
 * once and the inner handler shares. Any exception along the way is printed and turns the result
 * into false.
 */
package com.lorvelia.android.api.io;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;

import com.google.common.collect.Lists;
import com.lorvelia.android.api.model.GiftDetailList;
import com.lorvelia.android.api.model.GiftDetailListContent;
import com.lorvelia.android.api.model.GiftDetailListRecord;
import com.lorvelia.android.data.provider.TwghContent;
import com.lorvelia.android.util.AppPref;
import com.lorvelia.android.util.DevicePropertyHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.security.crypto.encrypt.Encryptors;
import org.springframework.security.crypto.encrypt.TextEncryptor;

public class GiftListObjectHandler {

	private Context mContext;
	private GiftDetailList mGiftDetailList;
	/**
	 * Built once per handler and reused for every record, so all rows written by one parse share
	 * the same password and salt.
	 */
	private TextEncryptor mTextEncryptor;

	public GiftListObjectHandler(Context context, GiftDetailList giftDetailList) {
		mContext = context;
		mGiftDetailList = giftDetailList;
		// The password is the device serial number followed by the Android ID, and the salt comes
		// from app preferences. Stored ciphertext can therefore only be read back by an encryptor
		// built from the same device values and the gift salt key.
		mTextEncryptor = Encryptors.text(DevicePropertyHelper.getSerialNumber() + 
				DevicePropertyHelper.getAndroidId(mContext), AppPref.getSysGiftGenKey());		
	}

	public boolean parse() {

		// A failed response leaves the provider untouched and reports false.
		if(!mGiftDetailList.isSuccess)
			return false;

		boolean isError = false;
		ContentResolver contentResolver = mContext.getContentResolver();
		ArrayList<ContentProviderOperation> operations =
				new ArrayList<ContentProviderOperation>();
		GiftDetailListContent giftDetailListContent = mGiftDetailList.payload;
		try {
			// The delete has no selection, so it must sit first in the list; applied after the
			// inserts, it would also wipe the rows just written.
			RemoveOldRecords(operations);
			operations.addAll(new GiftListHandler().parse(giftDetailListContent.GiftDetailListResult));
			// Operations run in list order, so 3 records give a batch of 1 delete, 3 inserts and 3
			// updates, 7 in all. Exceptions from here, or from a null payload or result list on
			// the line above, land in the catch below.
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

	// remove old records of Gift Detail List Result
	private ArrayList<ContentProviderOperation> RemoveOldRecords(
			ArrayList<ContentProviderOperation> operations) {
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newDelete(TwghContent.GiftDetailListRecord.CONTENT_URI);
		operations.add(builder.build());
		return operations;
	}

	/**
	 * Non-static so it can read the outer encryptor; it only builds operations and never touches
	 * the resolver.
	 */
	private class GiftListHandler {

		public GiftListHandler() {
		}

		public ArrayList<ContentProviderOperation> parse(
				List<GiftDetailListRecord> payload) throws IOException {
			final ArrayList<ContentProviderOperation> operations =
					Lists.newArrayList();

			// Each record adds exactly two operations, so the returned list is twice the input
			// size, and an empty list yields none.
			for(int i=0; i<payload.size(); i++) {
				parseGiftListRecord(payload.get(i), operations);
			}

			return operations;
		}

		private void parseGiftListRecord(GiftDetailListRecord record,
				final ArrayList<ContentProviderOperation> operations) {

			ContentProviderOperation.Builder builder = ContentProviderOperation
					.newInsert(TwghContent.GiftDetailListRecord.CONTENT_URI);

			builder.withValue(TwghContent.GiftDetailListRecord.Columns.GIFT_ID
					.getName(), record.GiftID);

			builder.withValue(
					TwghContent.GiftDetailListRecord.Columns.GIFT_NAME_EN
					.getName(), record.GiftName_EN);

			builder.withValue(
					TwghContent.GiftDetailListRecord.Columns.GIFT_NAME_TC
					.getName(), record.GiftName_TC);

			builder.withValue(
					TwghContent.GiftDetailListRecord.Columns.GIFT_NAME_SC
					.getName(), record.GiftName_SC);

			// Only the gift code and the demanded score are stored encrypted; every other column
			// is copied from the record as is.
			String encrypted = mTextEncryptor.encrypt(record.GiftCode);
			builder.withValue(TwghContent.GiftDetailListRecord.Columns.GIFT_CODE
					.getName(), encrypted);

			builder.withValue(
					TwghContent.GiftDetailListRecord.Columns.GIFT_QUANTITY
					.getName(), record.GiftQuantity);

			builder.withValue(
					TwghContent.GiftDetailListRecord.Columns.ICON_LINK
					.getName(), record.IconLink);

			builder.withValue(
					TwghContent.GiftDetailListRecord.Columns.IMAGE_LINK
					.getName(), record.ImageLink);

			builder.withValue(
					TwghContent.GiftDetailListRecord.Columns.START_DATE
					.getName(), record.StartDate);

			builder.withValue(
					TwghContent.GiftDetailListRecord.Columns.END_DATE
					.getName(), record.EndDate);

			encrypted = mTextEncryptor.encrypt(record.DemandedScore);
			builder.withValue(TwghContent.GiftDetailListRecord.Columns.DEMANDED_SCORE
					.getName(), encrypted);

			builder.withValue(
					TwghContent.GiftDetailListRecord.Columns.DESCRIPTION_EN
					.getName(), record.Description_EN);

			builder.withValue(
					TwghContent.GiftDetailListRecord.Columns.DESCRIPTION_TC
					.getName(), record.Description_TC);

			builder.withValue(
					TwghContent.GiftDetailListRecord.Columns.DESCRIPTION_SC
					.getName(), record.Description_SC);

			builder.withValue(
					TwghContent.GiftDetailListRecord.Columns.DISCLAIMER_EN
					.getName(), record.Disclaimer_EN);

			builder.withValue(
					TwghContent.GiftDetailListRecord.Columns.DISCLAIMER_TC
					.getName(), record.Disclaimer_TC);

			builder.withValue(
					TwghContent.GiftDetailListRecord.Columns.DISCLAIMER_SC
					.getName(), record.Disclaimer_SC);

			builder.withValue(
					TwghContent.GiftDetailListRecord.Columns.IS_ENABLE
					.getName(), record.IsEnable);

			operations.add(builder.build());

			// update expiration date of RedeemedGift records
			builder = ContentProviderOperation.newUpdate(TwghContent.RedeemedGift.CONTENT_URI);
			builder.withValue(TwghContent.RedeemedGift.Columns.EXPIRY_DATE
					.getName(), record.EndDate);
			// Rows are matched by gift id, so every redeemed gift of this gift takes the new end
			// date as its expiry; when no rows match, the update changes nothing.
			builder.withSelection(TwghContent.RedeemedGift.Columns.GIFT_ID
					.getName() + " = ?", new String[] {record.GiftID});
			operations.add(builder.build());
		}
	}
}
