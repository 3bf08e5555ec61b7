/*
 * Replaces the stored article header and footer with the one from a server response. parse first
 * checks the response's success flag. It then builds a single batch holding a delete of every row
 * in the header/footer table, followed by one insert of the new header and footer. It applies that
 * batch through the content resolver to the app's provider authority. It returns true only when
 * the batch is applied without an exception, so a failure leaves the caller with false and the
 * table as the provider left it.
 */
package com.lorvelia.android.api.io;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;

import com.google.common.collect.Lists;
import com.lorvelia.android.api.model.ArticleHeaderFooter;
import com.lorvelia.android.api.model.ArticleHeaderFooterContent;
import com.lorvelia.android.data.provider.TwghContent;

import java.io.IOException;
import java.util.ArrayList;

public class ArticleHeaderFooterObjectHandler {
    private ArticleHeaderFooter mArticleHeaderFooter;
    private String mArticleId;
    private Context mContext;

    public ArticleHeaderFooterObjectHandler(Context context, ArticleHeaderFooter articleHeaderFooter, String articleId) {
        mContext = context;
        mArticleHeaderFooter = articleHeaderFooter;
        mArticleId = articleId;
    }

    public boolean parse() {
        // An unsuccessful response returns false without queuing or applying anything.
        if (!mArticleHeaderFooter.isSuccess)
            return false;

        boolean result = false;
        ContentResolver contentResolver = mContext.getContentResolver();
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        ArticleHeaderFooterContent articleHeaderFooterContent = mArticleHeaderFooter.payload;
        try {
            // The delete is queued before the insert and has no selection. When the batch runs in
            // that order, every old row is removed and the table ends with only the new one.
            RemoveOldRecords(operationList);
            ArticleHeaderFooterHandler articleHeaderFooterHandler = new ArticleHeaderFooterHandler();
            operationList.addAll(articleHeaderFooterHandler.parse(articleHeaderFooterContent));
            // Any exception is caught and result stays false. This includes provider errors and a
            // null payload, which throws when its fields are read.
            contentResolver.applyBatch("com.lorvelia.android.provider.TwghProvider", operationList);

            result = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Adds the delete to the list it is given and returns that same list. The caller ignores the
     * return value.
     */
    private ArrayList<ContentProviderOperation> RemoveOldRecords(ArrayList<ContentProviderOperation> operations) {
        ContentProviderOperation.Builder builder;
        builder = ContentProviderOperation.newDelete(TwghContent.ArticleHeaderFooterContent.CONTENT_URI);
        operations.add(builder.build());
        return operations;
    }

    private class ArticleHeaderFooterHandler {
        public ArrayList<ContentProviderOperation> parse(ArticleHeaderFooterContent articleHeaderFooterContent) throws IOException {
            ArrayList<ContentProviderOperation> operations = Lists.newArrayList();
            parseArticleHeaderFooter(articleHeaderFooterContent, operations);
            return operations;
        }

        private void parseArticleHeaderFooter(ArticleHeaderFooterContent articleHeaderFooterContent, ArrayList<ContentProviderOperation> operations) {
            // One insert carrying the header and footer text exactly as received.
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(TwghContent.ArticleHeaderFooterContent.CONTENT_URI);
            builder.withValue(TwghContent.ArticleHeaderFooterContent.Columns.ARTICLE_HEADER.getName(), articleHeaderFooterContent.ArticleHeader);
            builder.withValue(TwghContent.ArticleHeaderFooterContent.Columns.ARTICLE_FOOTER.getName(), articleHeaderFooterContent.ArticleFooter);
            operations.add(builder.build());
            return;
        }
    }
}
