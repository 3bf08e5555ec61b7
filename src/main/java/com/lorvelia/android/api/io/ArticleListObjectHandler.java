/*
 * Stores a server list of articles in the article-list table under one parent menu id. The
 * constructor builds a Spring Security text encryptor, using the device serial number plus the
 * Android ID as password and a stored key as salt. parse checks the success flag. In replace mode
 * with a non-empty parent id, it queues a delete of that menu's rows, then queues one insert per
 * record with the score encrypted and the parent id attached. Everything is applied in one batch.
 * It returns true on success and false on an unsuccessful response or any exception.
 */
package com.lorvelia.android.api.io;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.text.TextUtils;

import com.google.common.collect.Lists;
import com.lorvelia.android.api.model.ArticleDetailList;
import com.lorvelia.android.api.model.ArticleDetailListContent;
import com.lorvelia.android.api.model.ArticleDetailListRecord;
import com.lorvelia.android.data.provider.TwghContent;
import com.lorvelia.android.util.AppPref;
import com.lorvelia.android.util.DevicePropertyHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.security.crypto.encrypt.Encryptors;
import org.springframework.security.crypto.encrypt.TextEncryptor;

public class ArticleListObjectHandler {
    private ArticleDetailList mArticleDetailList;
    private String mParentMenuId;
    private boolean mAppendMode;
    private Context mContext;
    private TextEncryptor mTextEncryptor;

    public ArticleListObjectHandler(Context context, ArticleDetailList articleDetailList, String parentMenuId, boolean appendMode) {
        mContext = context;
        mArticleDetailList = articleDetailList;
        mParentMenuId = parentMenuId;
        mAppendMode = appendMode;
        // Encryptors.text gives hex-encoded AES output with a random IV for each call, so equal
        // scores are stored as different strings. The salt must be a hex string. Reading a score
        // back needs an encryptor built from the same device values and key.
        mTextEncryptor = Encryptors.text(DevicePropertyHelper.getSerialNumber() + DevicePropertyHelper.getAndroidId(context), AppPref.getSysGenKey());
    }

    public boolean parse() {
        if (!mArticleDetailList.isSuccess)
            return false;

        boolean result = false;
        ContentResolver contentResolver = mContext.getContentResolver();
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        ArticleDetailListContent articleDetailListContent = mArticleDetailList.payload;
        try {

            // The old rows are cleared only when not appending and when a parent id is given. For
            // example, append mode with parent "M1" keeps M1's existing rows and adds the new ones
            // after them.
            if (!mAppendMode && !TextUtils.isEmpty(mParentMenuId))
                RemoveOldRecords(operationList);

            ArticleListHandler articleListHandler = new ArticleListHandler();
            // A null result list throws inside the handler. The exception is caught below and
            // parse returns false.
            operationList.addAll(articleListHandler.parse(articleDetailListContent.ArticleDetailListResult));

            contentResolver.applyBatch("com.lorvelia.android.provider.TwghProvider", operationList);

            // The batch is empty only when no delete was queued and the server sent no records. In
            // that case this explicit notify is what tells observers of the list URI to requery.
            if (operationList.size() == 0) {
                // Force UI refresh for empty list
                mContext.getContentResolver().notifyChange(TwghContent.ArticleDetailListRecord.CONTENT_URI, null);
            }

            result = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Deletes only the rows whose parent menu id equals mParentMenuId. Rows under other menus are
     * kept.
     */
    private ArrayList<ContentProviderOperation> RemoveOldRecords(ArrayList<ContentProviderOperation> operations) {
        ContentProviderOperation.Builder builder;
        builder = ContentProviderOperation.newDelete(TwghContent.ArticleDetailListRecord.CONTENT_URI);
        builder.withSelection(TwghContent.ArticleDetailListRecord.Columns.PARENT_MENU_ID.getName() + " = ?", new String[]{mParentMenuId});
        operations.add(builder.build());
        return operations;
    }

    private class ArticleListHandler {
        public ArrayList<ContentProviderOperation> parse(List<ArticleDetailListRecord> articleDetailList) throws IOException {
            ArrayList<ContentProviderOperation> operations = Lists.newArrayList();
            // Records are turned into inserts in list order. An empty list yields no inserts.
            int taskCount = articleDetailList.size();

            for (int i = 0; i < taskCount; i++) {
                parseArticleListRecord(articleDetailList.get(i), operations);
            }

            return operations;
        }

        private void parseArticleListRecord(ArticleDetailListRecord articleDetailListRecord, ArrayList<ContentProviderOperation> operations) {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(TwghContent.ArticleDetailListRecord.CONTENT_URI);
            builder.withValue(TwghContent.ArticleDetailListRecord.Columns.CONTENT_SC.getName(), articleDetailListRecord.Content_SC);
            builder.withValue(TwghContent.ArticleDetailListRecord.Columns.CONTENT_TC.getName(), articleDetailListRecord.Content_TC);
            builder.withValue(TwghContent.ArticleDetailListRecord.Columns.CONTENT_EN.getName(), articleDetailListRecord.Content_EN);
            // Only the score is encrypted. It is turned into text with String.valueOf first, and
            // the other fields are stored as received.
            builder.withValue(TwghContent.ArticleDetailListRecord.Columns.SCORE.getName(), mTextEncryptor.encrypt(String.valueOf(articleDetailListRecord.Score)));
            builder.withValue(TwghContent.ArticleDetailListRecord.Columns.EXPIRY_DATE.getName(), articleDetailListRecord.ExpiryDate);
            builder.withValue(TwghContent.ArticleDetailListRecord.Columns.WEBSITE_URL.getName(), articleDetailListRecord.websiteURL);
            builder.withValue(TwghContent.ArticleDetailListRecord.Columns.WEBSITE_URL_EN.getName(), articleDetailListRecord.websiteURL_EN);
            builder.withValue(TwghContent.ArticleDetailListRecord.Columns.WEBSITE_URL_SC.getName(), articleDetailListRecord.websiteURL_SC);
            builder.withValue(TwghContent.ArticleDetailListRecord.Columns.ICON_LINK.getName(), articleDetailListRecord.IconLink);
            builder.withValue(TwghContent.ArticleDetailListRecord.Columns.IS_SHOW_ICON.getName(), articleDetailListRecord.IsShowIcon);
            builder.withValue(TwghContent.ArticleDetailListRecord.Columns.IS_AVAILABLE_ADD_FAVORITE.getName(), articleDetailListRecord.IsAvailableAddFavorite);
            builder.withValue(TwghContent.ArticleDetailListRecord.Columns.ARTICLE_TITLE_SC.getName(), articleDetailListRecord.ArticleTitle_SC);
            builder.withValue(TwghContent.ArticleDetailListRecord.Columns.ARTICLE_TITLE_TC.getName(), articleDetailListRecord.ArticleTitle_TC);
            builder.withValue(TwghContent.ArticleDetailListRecord.Columns.ARTICLE_TITLE_EN.getName(), articleDetailListRecord.ArticleTitle_EN);
            builder.withValue(TwghContent.ArticleDetailListRecord.Columns.ARTICLE_ID.getName(), articleDetailListRecord.ArticleID);
            // Job vacancy fields
            builder.withValue(TwghContent.ArticleDetailListRecord.Columns.IS_JOB.getName(), articleDetailListRecord.isJob);
            builder.withValue(TwghContent.ArticleDetailListRecord.Columns.JOB_NUM.getName(), articleDetailListRecord.JobNum);
            builder.withValue(TwghContent.ArticleDetailListRecord.Columns.JOB_TYPE.getName(), articleDetailListRecord.JobType);
            builder.withValue(TwghContent.ArticleDetailListRecord.Columns.SALARY.getName(), articleDetailListRecord.Salary);
            builder.withValue(TwghContent.ArticleDetailListRecord.Columns.POST_DATE.getName(), articleDetailListRecord.PostDate);

            // Every row is tagged with the parent id. This is the column that RemoveOldRecords
            // selects on in later calls.
            builder.withValue(TwghContent.ArticleDetailListRecord.Columns.PARENT_MENU_ID.getName(), mParentMenuId);
            builder.withValue(TwghContent.ArticleDetailListRecord.Columns.IS_URL.getName(), articleDetailListRecord.IsURL);
            operations.add(builder.build());
        }
    }
}
