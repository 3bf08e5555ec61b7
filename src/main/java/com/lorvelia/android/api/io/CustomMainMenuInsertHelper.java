/*
 * Adds one entry to the custom main-menu table. It copies the given menu id, the three localized
 * names, the icon link, the menu type, the expiry date and the sub-menu id into one set of values,
 * marks the row both custom and default, and inserts it at once through the content resolver
 * instead of in a batch.
 */
package com.lorvelia.android.api.io;

import android.content.ContentValues;
import android.content.Context;

import com.lorvelia.android.data.provider.TwghContent;

public class CustomMainMenuInsertHelper {
    public static void insert(Context context, String mainMenuId, String enName, String tcName, String scName,
                              String iconLink, String menuType, String expirydate, String subMenuId) {
        ContentValues values = new ContentValues();
        values.put(TwghContent.CustomMainMenuListRecord.Columns.MAIN_MENU_ID.getName(), mainMenuId);
        values.put(TwghContent.CustomMainMenuListRecord.Columns.MAIN_MENU_ITEM_EN.getName(), enName);
        values.put(TwghContent.CustomMainMenuListRecord.Columns.MAIN_MENU_ITEM_TC.getName(), tcName);
        values.put(TwghContent.CustomMainMenuListRecord.Columns.MAIN_MENU_ITEM_SC.getName(), scName);
        values.put(TwghContent.CustomMainMenuListRecord.Columns.ICON_LINK.getName(), iconLink);
        values.put(TwghContent.CustomMainMenuListRecord.Columns.MENU_TYPE.getName(), menuType);
        values.put(TwghContent.CustomMainMenuListRecord.Columns.EXPIRY_DATE.getName(), expirydate);
        values.put(TwghContent.CustomMainMenuListRecord.Columns.SUB_MENU_ID.getName(), subMenuId);
        // Both flags are stored as true for every row this helper inserts.
        values.put(TwghContent.CustomMainMenuListRecord.Columns.IS_CUSTOM.getName(), true);
        values.put(TwghContent.CustomMainMenuListRecord.Columns.IS_DEFAULT.getName(), true);
        // The URI returned by insert is not used, so the caller gets no indication of the new row
        // or of a failed insert.
        context.getContentResolver().insert(TwghContent.CustomMainMenuListRecord.CONTENT_URI, values);

    }
}
