/*
 * Brings the user's custom main-menu entries in line with the server's status for each item. parse
 * checks the success flag and turns each returned record into one operation: a delete of rows with
 * that menu id when the item is disabled, otherwise an update of their names, icon link and expiry
 * date. All the operations run in one batch. Rows whose ids are not in the response are left
 * untouched, and parse returns true only when the batch applies without an exception.
 */
package com.lorvelia.android.api.io;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.google.common.collect.Lists;
import com.lorvelia.android.api.model.CheckFavItem;
import com.lorvelia.android.api.model.CheckFavItemRecord;
import com.lorvelia.android.data.provider.TwghContent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CheckFavItemObjectHandler {
    private CheckFavItem mCheckFavItem;
    private Context mContext;

    public CheckFavItemObjectHandler(Context context, CheckFavItem checkFavItem) {
        mContext = context;
        mCheckFavItem = checkFavItem;
    }

    public boolean parse() {
        if (!mCheckFavItem.isSuccess)
            return false;

        boolean result = false;
        ContentResolver contentResolver = mContext.getContentResolver();
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        // A null payload throws at size() inside the handler. The exception is caught and parse
        // returns false.
        List<CheckFavItemRecord> checkFavItemRecords = mCheckFavItem.payload;
        try {
            CheckFavItemListHandler checkFavItemListHandler = new CheckFavItemListHandler();
            operationList.addAll(checkFavItemListHandler.parse(checkFavItemRecords));
            // An empty payload gives an empty batch, which still counts as success.
            contentResolver.applyBatch("com.lorvelia.android.provider.TwghProvider", operationList);

            result = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    private class CheckFavItemListHandler {
        public ArrayList<ContentProviderOperation> parse(List<CheckFavItemRecord> checkFavItemRecords) throws IOException {
            ArrayList<ContentProviderOperation> operations = Lists.newArrayList();
            int taskCount = checkFavItemRecords.size();

            for (int i = 0; i < taskCount; i++) {
                parseCheckFavItemListRecord(checkFavItemRecords.get(i), operations);
            }

            return operations;
        }

        // Disabled items are removed from the custom menu, enabled ones are refreshed
        private void parseCheckFavItemListRecord(CheckFavItemRecord checkFavItemRecord, ArrayList<ContentProviderOperation> operations) {
            ContentProviderOperation.Builder builder;

            if (!checkFavItemRecord.enable) {
                builder = ContentProviderOperation.newDelete(TwghContent.CustomMainMenuListRecord.CONTENT_URI);
                // Removes every row carrying this menu id, including duplicates.
                builder.withSelection(TwghContent.CustomMainMenuListRecord.Columns.MAIN_MENU_ID.getName() + " = ?", new String[]{checkFavItemRecord.id});
            } else {
                // The update only affects rows that already have this menu id. An id with no
                // matching row changes nothing, and no row is inserted.
                builder = ContentProviderOperation.newUpdate(TwghContent.CustomMainMenuListRecord.CONTENT_URI);
                builder.withSelection(TwghContent.CustomMainMenuListRecord.Columns.MAIN_MENU_ID.getName() + " = ?", new String[]{checkFavItemRecord.id});
                // Only these five columns are written. Menu type, sub-menu id and the custom and
                // default flags keep their stored values, while a null field here sets its column
                // to null.
                ContentValues values = new ContentValues();
                values.put(TwghContent.CustomMainMenuListRecord.Columns.MAIN_MENU_ITEM_EN.getName(), checkFavItemRecord.enName);
                values.put(TwghContent.CustomMainMenuListRecord.Columns.MAIN_MENU_ITEM_TC.getName(), checkFavItemRecord.tcName);
                values.put(TwghContent.CustomMainMenuListRecord.Columns.MAIN_MENU_ITEM_SC.getName(), checkFavItemRecord.scName);
                values.put(TwghContent.CustomMainMenuListRecord.Columns.ICON_LINK.getName(), checkFavItemRecord.iconLink);
                values.put(TwghContent.CustomMainMenuListRecord.Columns.EXPIRY_DATE.getName(), checkFavItemRecord.expiryDate);
                builder.withValues(values);
            }
            operations.add(builder.build());
        }
    }
}
