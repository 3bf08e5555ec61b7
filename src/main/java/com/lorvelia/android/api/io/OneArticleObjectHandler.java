/*
 * Stores one article detail from a server response as a new row in the article table. parse checks
 * the success flag, has the inner handler build a single insert from the payload, and applies it
 * through the provider authority. Unlike the list handlers it queues no delete, so existing rows
 * stay in place. The score is encrypted with a device-bound encryptor created in the constructor,
 * and any exception is printed and yields false.
 */
package com.lorvelia.android.api.io;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;

import com.google.common.collect.Lists;
import com.lorvelia.android.api.model.ArticleDetailListRecord;
import com.lorvelia.android.api.model.OneArticleDetail;
import com.lorvelia.android.data.provider.TwghContent;
import com.lorvelia.android.util.AppPref;
import com.lorvelia.android.util.DevicePropertyHelper;

import java.io.IOException;
import java.util.ArrayList;

import org.springframework.security.crypto.encrypt.Encryptors;
import org.springframework.security.crypto.encrypt.TextEncryptor;

public class OneArticleObjectHandler {

	private Context mContext;
	private OneArticleDetail mOneArticleDetail;
	private TextEncryptor mTextEncryptor;

	public OneArticleObjectHandler(Context context, OneArticleDetail oneArticleDetail) {
		mContext = context;
		mOneArticleDetail = oneArticleDetail;
		// The password is the device serial number plus the Android ID, but the salt is the
		// general key from app preferences, not the gift key. Scores stored here can only be read
		// back by an encryptor built with this salt.
		mTextEncryptor = Encryptors.text(DevicePropertyHelper.getSerialNumber() + 
				DevicePropertyHelper.getAndroidId(mContext), AppPref.getSysGenKey());		
	}

	public boolean parse() {

		// An unsuccessful response returns false before any provider call.
		if(!mOneArticleDetail.isSuccess)
			return false;

		boolean isError = false;
		ContentResolver contentResolver = mContext.getContentResolver();
		ArrayList<ContentProviderOperation> operations =
				new ArrayList<ContentProviderOperation>();
		ArticleDetailListRecord articleContent = mOneArticleDetail.payload;
		try {
			// The batch holds exactly one insert; nothing here removes an earlier row for the same
			// article.
			operations.addAll(new ArticleListHandler().parse(articleContent));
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

	/**
	 * Non-static so it can read the outer encryptor; despite its list-style shape it handles a
	 * single record.
	 */
	private class ArticleListHandler {

		public ArticleListHandler() {
		}

		public ArrayList<ContentProviderOperation> parse(
				ArticleDetailListRecord articleContent) throws IOException {
			final ArrayList<ContentProviderOperation> operations =
					Lists.newArrayList();
			parseArticleListRecord(articleContent, operations);
			return operations;
		}

		private void parseArticleListRecord(ArticleDetailListRecord record,
				final ArrayList<ContentProviderOperation> operations) {

			ContentProviderOperation.Builder builder = ContentProviderOperation
					.newInsert(TwghContent.ArticleDetailListRecord.CONTENT_URI);

			builder.withValue(
					TwghContent.ArticleDetailListRecord.Columns.CONTENT_SC
					.getName(), record.Content_SC);

			builder.withValue(
					TwghContent.ArticleDetailListRecord.Columns.CONTENT_TC
					.getName(), record.Content_TC);

			builder.withValue(
					TwghContent.ArticleDetailListRecord.Columns.CONTENT_EN
					.getName(), record.Content_EN);

			// The numeric score is turned into text first, so a score of 50 is encrypted as the
			// string "50"; every other column is copied unencrypted.
			String encrypted = mTextEncryptor.encrypt(String.valueOf(record.Score));
			builder.withValue(TwghContent.ArticleDetailListRecord.Columns.SCORE
					.getName(), encrypted);

			builder.withValue(
					TwghContent.ArticleDetailListRecord.Columns.EXPIRY_DATE
					.getName(), record.ExpiryDate);

			builder.withValue(
					TwghContent.ArticleDetailListRecord.Columns.WEBSITE_URL
					.getName(), record.websiteURL);

			builder.withValue(
					TwghContent.ArticleDetailListRecord.Columns.WEBSITE_URL_EN
					.getName(), record.websiteURL_EN);

			builder.withValue(
					TwghContent.ArticleDetailListRecord.Columns.WEBSITE_URL_SC
					.getName(), record.websiteURL_SC);

			builder.withValue(
					TwghContent.ArticleDetailListRecord.Columns.ICON_LINK
					.getName(), record.IconLink);

			builder.withValue(
					TwghContent.ArticleDetailListRecord.Columns.IS_SHOW_ICON
					.getName(), record.IsShowIcon);

			builder.withValue(
					TwghContent.ArticleDetailListRecord.Columns.IS_AVAILABLE_ADD_FAVORITE
					.getName(), record.IsAvailableAddFavorite);

			builder.withValue(
					TwghContent.ArticleDetailListRecord.Columns.ARTICLE_TITLE_SC
					.getName(), record.ArticleTitle_SC);

			builder.withValue(
					TwghContent.ArticleDetailListRecord.Columns.ARTICLE_TITLE_TC
					.getName(), record.ArticleTitle_TC);

			builder.withValue(
					TwghContent.ArticleDetailListRecord.Columns.ARTICLE_TITLE_EN
					.getName(), record.ArticleTitle_EN);

			builder.withValue(
					TwghContent.ArticleDetailListRecord.Columns.ARTICLE_ID
					.getName(), record.ArticleID);

			builder.withValue(
					TwghContent.ArticleDetailListRecord.Columns.IS_JOB
					.getName(), record.isJob);

			builder.withValue(
					TwghContent.ArticleDetailListRecord.Columns.JOB_NUM
					.getName(), record.JobNum);

			builder.withValue(
					TwghContent.ArticleDetailListRecord.Columns.JOB_TYPE
					.getName(), record.JobType);

			builder.withValue(
					TwghContent.ArticleDetailListRecord.Columns.SALARY
					.getName(), record.Salary);

			builder.withValue(
					TwghContent.ArticleDetailListRecord.Columns.POST_DATE
					.getName(), record.PostDate);

			// Set to a fixed constant rather than a value from the record, unlike sub menu rows,
			// whose parent id comes from the caller.
			builder.withValue(
					TwghContent.ArticleDetailListRecord.Columns.PARENT_MENU_ID
					.getName(), "");

			builder.withValue(
					TwghContent.ArticleDetailListRecord.Columns.IS_URL
					.getName(), record.IsURL);

			// Exactly one operation is added per call.
			operations.add(builder.build());
		}
	}
}
