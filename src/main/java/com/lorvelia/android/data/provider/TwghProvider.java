/*
 * Serves a set of SQLite tables through Android's ContentProvider interface. Each content URI is
 * matched to a UriType constant that names a table and a MIME type, and query, insert, bulkInsert,
 * update and delete run the matching SQLiteDatabase call on that table. A URI ending in a numeric
 * segment addresses one row by _id, and whereWithId and addIdToSelectionArgs combine that id with
 * any selection from the caller. One database handle is opened lazily by getDatabase and shared by
 * every method, including the operations that applyBatch replays inside one transaction. Table
 * creation and schema migration are passed on to the record classes in TwghContent through
 * DatabaseHelper.
 */
package com.lorvelia.android.data.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;

/**
 * ContentProvider methods can be called from several binder threads at once; they all reach
 * mDatabase only through the synchronized getDatabase, and each write method except
 * deleteAllArticleDetailListRecords posts a change notification on the URI it was given.
 */
public class TwghProvider extends ContentProvider {

    /**
     * Tag for the creation message in DatabaseHelper.onCreate; deleteAllArticleDetailListRecords
     * logs under a tag of its own instead.
     */
    private static final String LOG_TAG = "TwghProvider";

    /**
     * Schema version handed to SQLiteOpenHelper. Raising it makes the next open of an existing
     * database file run DatabaseHelper.onUpgrade with the stored version as oldVersion and this
     * value as newVersion, for example 3 and 4. Setting it below the stored version makes the open
     * fail through SQLiteOpenHelper's default onDowngrade.
     */
    public static final int DATABASE_VERSION = 4;
    /**
     * File name inside the app's databases directory; a different name leaves the old file in
     * place and starts from an empty database built by DatabaseHelper.onCreate.
     */
    protected static final String DATABASE_NAME = "TwghProvider.db";
    /**
     * Built on the same authority, but its integrityCheck path is not one of the paths UriType
     * registers, so passing it to query, insert, update, delete or getType here ends in the
     * IllegalArgumentException from matchUri.
     */
    public static final Uri INTEGRITY_CHECK_URI = Uri.parse("content://com.lorvelia.android.provider.TwghProvider/integrityCheck");

    static final boolean ACTIVATE_ALL_LOGS = false;

    /**
     * Maps authority plus path to the ordinal of a UriType constant, and returns NO_MATCH (-1) for
     * anything unregistered. The UriType constructors fill it, so it has to be initialised before
     * the enum loads; declaring it above the static block that forces the enum to load guarantees
     * that. Without that block the first match call could run before any path was added and report
     * every URI as unknown.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // initialise the enum so every path is registered with sUriMatcher
        UriType.values();
    }

    /**
     * Authority part of every URI registered below. As a compile-time constant it is already
     * usable inside the UriType constructors during static initialisation. ContentResolver calls
     * reach this provider only when the manifest declares this same authority.
     */
    public static final String AUTHORITY = "com.lorvelia.android.provider.TwghProvider";

    /**
     * Shared handle, opened on demand by getDatabase. Because insert, update, delete and query
     * fetch this same object, operations replayed by applyBatch on one thread join the transaction
     * that applyBatch began on it.
     */
    private SQLiteDatabase mDatabase;

    /**
     * Each constant registers one path with sUriMatcher, using its ordinal as the match code, and
     * keeps the table and MIME type for that path. Constants come in pairs: the plain path
     * addresses a whole table and the path ending in /# addresses one row by _id, so cmRecordList
     * gets code 0 and cmRecordList/5 gets code 1. The codes exist only in memory, so inserting or
     * reordering constants is harmless as long as each switch below lists the constants it must
     * handle.
     */
    private enum UriType {

        /**
         * Table-wide path. For every constant the path, without its /# suffix, is the same string
         * as the table name, and the third argument is what getType returns unchanged.
         */
        CM_RECORD_LIST ("cmRecordList", "cmRecordList",
                "vnd.android.cursor.item/twgh-cmrecordlist"),
        /**
         * In UriMatcher, # matches one segment made only of digits, so cmRecordList/12 lands here,
         * while cmRecordList/abc matches nothing and makes matchUri throw.
         */
        CM_RECORD_LIST_ID ("cmRecordList/#", "cmRecordList",
                "vnd.android.cursor.dir/twgh-cmrecordlist"),

        /**
         * Codes continue in pairs: facebookURLRecord gets 2 and facebookURLRecord/# gets 3, so
         * every table-wide constant has an even code and its row constant has the next odd one.
         */
        FACEBOOK_URLRECORD ("facebookURLRecord", "facebookURLRecord",
                "vnd.android.cursor.item/twgh-facebookurlrecord"),
        FACEBOOK_URLRECORD_ID ("facebookURLRecord/#", "facebookURLRecord",
                "vnd.android.cursor.dir/twgh-facebookurlrecord"),

        DISCLAIMER_RECORD ("disclaimerRecord", "disclaimerRecord",
                "vnd.android.cursor.item/twgh-disclaimerrecord"),
        DISCLAIMER_RECORD_ID ("disclaimerRecord/#", "disclaimerRecord",
                "vnd.android.cursor.dir/twgh-disclaimerrecord"),

        COPYRIGHT_RECORD ("copyrightRecord", "copyrightRecord",
                "vnd.android.cursor.item/twgh-copyrightrecord"),
        COPYRIGHT_RECORD_ID ("copyrightRecord/#", "copyrightRecord",
                "vnd.android.cursor.dir/twgh-copyrightrecord"),

        CONTACT_US_RECORD ("contactUsRecord", "contactUsRecord",
                "vnd.android.cursor.item/twgh-contactusrecord"),
        CONTACT_US_RECORD_ID ("contactUsRecord/#", "contactUsRecord",
                "vnd.android.cursor.dir/twgh-contactusrecord"),

        /**
         * Matching is case-sensitive, so this path accepts only the all lower-case
         * accessibilityrecord and not accessibilityRecord. The same string is used as the table
         * name.
         */
        ACCESSIBILITY_RECORD ("accessibilityrecord", "accessibilityrecord",
                "vnd.android.cursor.item/twgh-accessibilityrecord"),
        ACCESSIBILITY_RECORD_ID ("accessibilityrecord/#", "accessibilityrecord",
                "vnd.android.cursor.dir/twgh-accessibilityrecord"),

        CHECK_FAV_ITEM_RECORD ("checkFavItemRecord", "checkFavItemRecord",
                "vnd.android.cursor.item/twgh-checkfavitemrecord"),
        CHECK_FAV_ITEM_RECORD_ID ("checkFavItemRecord/#", "checkFavItemRecord",
                "vnd.android.cursor.dir/twgh-checkfavitemrecord"),

        CHECK_ANDROID_VER ("checkAndroidVer", "checkAndroidVer",
                "vnd.android.cursor.item/twgh-checkandroidver"),
        CHECK_ANDROID_VER_ID ("checkAndroidVer/#", "checkAndroidVer",
                "vnd.android.cursor.dir/twgh-checkandroidver"),

        ARTICLE_HEADER_FOOTER_CONTENT ("articleHeaderFooterContent", "articleHeaderFooterContent",
                "vnd.android.cursor.item/twgh-articleheaderfootercontent"),
        ARTICLE_HEADER_FOOTER_CONTENT_ID ("articleHeaderFooterContent/#", "articleHeaderFooterContent",
                "vnd.android.cursor.dir/twgh-articleheaderfootercontent"),

        ABOUT_US_RECORD ("aboutUsRecord", "aboutUsRecord",
                "vnd.android.cursor.item/twgh-aboutusrecord"),
        ABOUT_US_RECORD_ID ("aboutUsRecord/#", "aboutUsRecord",
                "vnd.android.cursor.dir/twgh-aboutusrecord"),

        ARTICLE_DETAIL_LIST_RECORD ("articleDetailListRecord", "articleDetailListRecord",
                "vnd.android.cursor.item/twgh-articledetaillistrecord"),
        ARTICLE_DETAIL_LIST_RECORD_ID ("articleDetailListRecord/#", "articleDetailListRecord",
                "vnd.android.cursor.dir/twgh-articledetaillistrecord"),

        GIFT_DETAIL_LIST_RECORD ("giftDetailListRecord", "giftDetailListRecord",
                "vnd.android.cursor.item/twgh-giftdetaillistrecord"),
        GIFT_DETAIL_LIST_RECORD_ID ("giftDetailListRecord/#", "giftDetailListRecord",
                "vnd.android.cursor.dir/twgh-giftdetaillistrecord"),

        GLOBAL_SCORE_POINT_EXPIRATION_RECORD ("globalScorePointExpirationRecord", "globalScorePointExpirationRecord",
                "vnd.android.cursor.item/twgh-globalscorepointexpirationrecord"),
        GLOBAL_SCORE_POINT_EXPIRATION_RECORD_ID ("globalScorePointExpirationRecord/#", "globalScorePointExpirationRecord",
                "vnd.android.cursor.dir/twgh-globalscorepointexpirationrecord"),

        HOTLINE_NUMBER_RECORD ("hotlineNumberRecord", "hotlineNumberRecord",
                "vnd.android.cursor.item/twgh-hotlinenumberrecord"),
        HOTLINE_NUMBER_RECORD_ID ("hotlineNumberRecord/#", "hotlineNumberRecord",
                "vnd.android.cursor.dir/twgh-hotlinenumberrecord"),

        MAIN_MENU_LIST_RECORD ("mainMenuListRecord", "mainMenuListRecord",
                "vnd.android.cursor.item/twgh-mainmenulistrecord"),
        MAIN_MENU_LIST_RECORD_ID ("mainMenuListRecord/#", "mainMenuListRecord",
                "vnd.android.cursor.dir/twgh-mainmenulistrecord"),

        PRIVACY_STATEMENT_RECORD ("privacyStatementRecord", "privacyStatementRecord",
                "vnd.android.cursor.item/twgh-privacystatementrecord"),
        PRIVACY_STATEMENT_RECORD_ID ("privacyStatementRecord/#", "privacyStatementRecord",
                "vnd.android.cursor.dir/twgh-privacystatementrecord"),

        SCROLLABLE_BANNER_INFO_RECORD ("scrollableBannerInfoRecord", "scrollableBannerInfoRecord",
                "vnd.android.cursor.item/twgh-scrollablebannerinforecord"),
        SCROLLABLE_BANNER_INFO_RECORD_ID ("scrollableBannerInfoRecord/#", "scrollableBannerInfoRecord",
                "vnd.android.cursor.dir/twgh-scrollablebannerinforecord"),

        SERVICE_CENTRE_LIST_RECORD ("serviceCentreListRecord", "serviceCentreListRecord",
                "vnd.android.cursor.item/twgh-servicecentrelistrecord"),
        SERVICE_CENTRE_LIST_RECORD_ID ("serviceCentreListRecord/#", "serviceCentreListRecord",
                "vnd.android.cursor.dir/twgh-servicecentrelistrecord"),

        SUB_APP_LIST_RECORD ("subAppListRecord", "subAppListRecord",
                "vnd.android.cursor.item/twgh-subapplistrecord"),
        SUB_APP_LIST_RECORD_ID ("subAppListRecord/#", "subAppListRecord",
                "vnd.android.cursor.dir/twgh-subapplistrecord"),

        SUB_MENU_LIST_RECORD ("subMenuListRecord", "subMenuListRecord",
                "vnd.android.cursor.item/twgh-submenulistrecord"),
        SUB_MENU_LIST_RECORD_ID ("subMenuListRecord/#", "subMenuListRecord",
                "vnd.android.cursor.dir/twgh-submenulistrecord"),

        ARTICLE_READ ("articleRead", "articleRead",
                "vnd.android.cursor.item/twgh-articleread"),
        ARTICLE_READ_ID ("articleRead/#", "articleRead",
                "vnd.android.cursor.dir/twgh-articleread"),

        CUSTOM_MAIN_MENU_LIST_RECORD ("customMainMenuListRecord", "customMainMenuListRecord",
                "vnd.android.cursor.item/twgh-custommainmenulistrecord"),
        CUSTOM_MAIN_MENU_LIST_RECORD_ID ("customMainMenuListRecord/#", "customMainMenuListRecord",
                "vnd.android.cursor.dir/twgh-custommainmenulistrecord"),

        /**
         * redeemedGift takes codes 44 and 45. Paths are compared segment by segment over their
         * whole length, so redeemedGift/3/extra matches neither constant and throws in matchUri.
         */
        REDEEMED_GIFT ("redeemedGift", "redeemedGift",
                "vnd.android.cursor.item/twgh-redeemedgift"),
        REDEEMED_GIFT_ID ("redeemedGift/#", "redeemedGift",
                "vnd.android.cursor.dir/twgh-redeemedgift"),

        NOTIFICATION_LIST ("notificationList", "notificationList",
                "vnd.android.cursor.item/twgh-notificationlist"),
        NOTIFICATION_LIST_ID ("notificationList/#", "notificationList",
                "vnd.android.cursor.dir/twgh-notificationlist"),

        /**
         * Last pair, with codes 48 and 49. A pair appended after it gets 50 and 51 and is
         * reachable only through the switches below that list it, while its table exists only if
         * DatabaseHelper creates it.
         */
        SERVICE_CENTRE_CATEGORY_INFO_RECORD ("serviceCentreCategoryInfoRecord", "serviceCentreCategoryInfoRecord",
                "vnd.android.cursor.item/twgh-servicecentrecategoryinforecord"),
        SERVICE_CENTRE_CATEGORY_INFO_RECORD_ID ("serviceCentreCategoryInfoRecord/#", "serviceCentreCategoryInfoRecord",
                "vnd.android.cursor.dir/twgh-servicecentrecategoryinforecord");

        /**
         * Table name passed to every SQLiteDatabase call made for this constant.
         */
        private String mTableName;
        /**
         * MIME type string returned unchanged by getType.
         */
        private String mType;
        /**
         * Runs once for each constant while the enum class initialises. The addURI call here
         * relies on sUriMatcher already existing, which holds because the provider's static fields
         * are set before its static block loads UriType. ordinal() is used as the match code so
         * that matchUri can turn a code back into a constant with a plain array index.
         */
        UriType (String path, String table, String type) {
            mTableName = table;
            mType = type;
            sUriMatcher.addURI(AUTHORITY, path, ordinal());
        }
        String getTableName() {
            return mTableName;
        }
        String getType() {
            return mType;
        }
    }

    /**
     * Looks up the registered code and turns it back into the enum constant by indexing the
     * constants array, which is in ordinal order. For example, a URI ending subAppListRecord/9
     * yields code 37 and so SUB_APP_LIST_RECORD_ID. An unregistered URI gives -1, which is
     * rejected here before it could be used as an index, so every public method fails fast with
     * IllegalArgumentException on an unknown path.
     */
    private static UriType matchUri (Uri uri) {
        int code = sUriMatcher.match(uri);
        if (code < 0) throw new IllegalArgumentException("Unknown URI " + uri);
        return UriType.class.getEnumConstants()[code];
    }

    /**
     * Synchronized so that concurrent calls cannot open two handles at once; a handle that has
     * been closed is replaced by a fresh open. getWritableDatabase creates the file and runs
     * DatabaseHelper.onCreate on first use, or onUpgrade when the stored version is below
     * DATABASE_VERSION. Schema work therefore happens on the first call that needs data, and any
     * SQLiteException from it reaches that caller. The context only locates the database file;
     * callers pass getContext(), except deleteAllArticleDetailListRecords, which passes its own.
     */
    public synchronized SQLiteDatabase getDatabase(Context context) {
        if (((mDatabase == null) || (!mDatabase.isOpen()))) {
            mDatabase = new DatabaseHelper(context, DATABASE_NAME).getWritableDatabase();
            if (mDatabase != null) {
                mDatabase.setLockingEnabled(true);
            }
        }
        return mDatabase;
    }

    /**
     * Returns true without touching the database, which keeps provider start-up light; the first
     * data call opens it through getDatabase. The system has set getContext() by the time any of
     * the methods below run.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Binds the file name and DATABASE_VERSION to SQLiteOpenHelper. On each open the helper
     * decides whether onCreate or onUpgrade must run and wraps that call in a transaction, so a
     * failure part way through leaves both the schema and the stored version unchanged.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context, String name) {
            // The null argument selects the default cursor factory.
            super(context, name, null, DATABASE_VERSION);
        }

        /**
         * Runs only when the file has no schema version yet, that is on a fresh install or after
         * the database file was deleted. Each record class in TwghContent issues the statements
         * for its own table. Existing installations never run this method again, so a table added
         * here also needs handling in onUpgrade to appear on them.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
        Log.d(LOG_TAG, "Creating TwghProvider database");
        TwghContent.CmRecordList.createTable(db);
        TwghContent.FacebookURLRecord.createTable(db);
        TwghContent.DisclaimerRecord.createTable(db);
        TwghContent.CopyrightRecord.createTable(db);
        TwghContent.ContactUsRecord.createTable(db);
        TwghContent.CheckFavItemRecord.createTable(db);
        TwghContent.CheckAndroidVer.createTable(db);
        TwghContent.ArticleHeaderFooterContent.createTable(db);
        TwghContent.AboutUsRecord.createTable(db);
        TwghContent.ArticleDetailListRecord.createTable(db);
        TwghContent.GiftDetailListRecord.createTable(db);
        TwghContent.GlobalScorePointExpirationRecord.createTable(db);
        TwghContent.HotlineNumberRecord.createTable(db);
        TwghContent.MainMenuListRecord.createTable(db);
        TwghContent.PrivacyStatementRecord.createTable(db);
        TwghContent.ScrollableBannerInfoRecord.createTable(db);
        TwghContent.ServiceCentreListRecord.createTable(db);
        TwghContent.SubAppListRecord.createTable(db);
        TwghContent.SubMenuListRecord.createTable(db);
        TwghContent.ArticleRead.createTable(db);
        TwghContent.CustomMainMenuListRecord.createTable(db);
        TwghContent.RedeemedGift.createTable(db);
        TwghContent.NotificationList.createTable(db);
        TwghContent.ServiceCentreCategoryInfoRecord.createTable(db);
    }

        @Override
        public void onOpen(SQLiteDatabase db) {
    }

        /**
         * Passes the same version pair to every record class, and each class decides from
         * oldVersion which of its own changes to apply; an install at version 3 opened with
         * DATABASE_VERSION 4 gives every call (3, 4). The calls run in this fixed order inside the
         * helper's one transaction, so an exception from any class rolls back the migration of all
         * of them, and the next open tries again.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            TwghContent.CmRecordList.upgradeTable(db, oldVersion, newVersion);
            TwghContent.FacebookURLRecord.upgradeTable(db, oldVersion, newVersion);
            TwghContent.DisclaimerRecord.upgradeTable(db, oldVersion, newVersion);
            TwghContent.CopyrightRecord.upgradeTable(db, oldVersion, newVersion);
            TwghContent.ContactUsRecord.upgradeTable(db, oldVersion, newVersion);
            TwghContent.CheckFavItemRecord.upgradeTable(db, oldVersion, newVersion);
            TwghContent.CheckAndroidVer.upgradeTable(db, oldVersion, newVersion);
            TwghContent.ArticleHeaderFooterContent.upgradeTable(db, oldVersion, newVersion);
            TwghContent.AboutUsRecord.upgradeTable(db, oldVersion, newVersion);
            TwghContent.ArticleDetailListRecord.upgradeTable(db, oldVersion, newVersion);
            TwghContent.GiftDetailListRecord.upgradeTable(db, oldVersion, newVersion);
            TwghContent.GlobalScorePointExpirationRecord.upgradeTable(db, oldVersion, newVersion);
            TwghContent.HotlineNumberRecord.upgradeTable(db, oldVersion, newVersion);
            TwghContent.MainMenuListRecord.upgradeTable(db, oldVersion, newVersion);
            TwghContent.PrivacyStatementRecord.upgradeTable(db, oldVersion, newVersion);
            TwghContent.ScrollableBannerInfoRecord.upgradeTable(db, oldVersion, newVersion);
            TwghContent.ServiceCentreListRecord.upgradeTable(db, oldVersion, newVersion);
            TwghContent.SubAppListRecord.upgradeTable(db, oldVersion, newVersion);
            TwghContent.SubMenuListRecord.upgradeTable(db, oldVersion, newVersion);
            TwghContent.ArticleRead.upgradeTable(db, oldVersion, newVersion);
            TwghContent.CustomMainMenuListRecord.upgradeTable(db, oldVersion, newVersion);
            TwghContent.RedeemedGift.upgradeTable(db, oldVersion, newVersion);
            TwghContent.NotificationList.upgradeTable(db, oldVersion, newVersion);
            TwghContent.ServiceCentreCategoryInfoRecord.upgradeTable(db, oldVersion, newVersion);
    }

    }

    /**
     * Returns the number of rows removed, as reported by SQLiteDatabase.delete.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Stays -1 for a matched URI type that has no case in the switch below, and that value is
        // returned after the change notification.
        int result = -1;
        UriType u = matchUri(uri);
        Context context = getContext();
        // The first call of any method may open, create or migrate the database at this point, so
        // it can take longer than usual and can throw from DatabaseHelper.
        SQLiteDatabase db = getDatabase(context);
        switch (u) {
            // A table-wide delete passes the caller's selection straight through; a null selection
            // removes every row of the table, and SQLiteDatabase.delete then returns the number of
            // rows removed.
            case FACEBOOK_URLRECORD -> {
                result = db.delete(u.getTableName(), selection, selectionArgs);
            }
            case FACEBOOK_URLRECORD_ID -> {
                // Segment 0 is the table path and segment 1 is the digits matched by #, so a URI
                // ending facebookURLRecord/7 gives the id "7". With selection "title = ?" and args
                // {"x"}, the delete runs as WHERE _id = ? AND (title = ?) with args {"7", "x"}.
                String id = uri.getPathSegments().get(1);
                result = db.delete(u.getTableName(), whereWithId(selection), addIdToSelectionArgs(id, selectionArgs));
            }
            case DISCLAIMER_RECORD -> {
                result = db.delete(u.getTableName(), selection, selectionArgs);
            }
            case DISCLAIMER_RECORD_ID -> {
                String id = uri.getPathSegments().get(1);
                result = db.delete(u.getTableName(), whereWithId(selection), addIdToSelectionArgs(id, selectionArgs));
            }
            case COPYRIGHT_RECORD -> {
                result = db.delete(u.getTableName(), selection, selectionArgs);
            }
            case COPYRIGHT_RECORD_ID -> {
                String id = uri.getPathSegments().get(1);
                result = db.delete(u.getTableName(), whereWithId(selection), addIdToSelectionArgs(id, selectionArgs));
            }
            case CONTACT_US_RECORD -> {
                result = db.delete(u.getTableName(), selection, selectionArgs);
            }
            case CONTACT_US_RECORD_ID -> {
                String id = uri.getPathSegments().get(1);
                result = db.delete(u.getTableName(), whereWithId(selection), addIdToSelectionArgs(id, selectionArgs));
            }
            case CHECK_FAV_ITEM_RECORD -> {
                result = db.delete(u.getTableName(), selection, selectionArgs);
            }
            case CHECK_FAV_ITEM_RECORD_ID -> {
                String id = uri.getPathSegments().get(1);
                result = db.delete(u.getTableName(), whereWithId(selection), addIdToSelectionArgs(id, selectionArgs));
            }
            case CHECK_ANDROID_VER -> {
                result = db.delete(u.getTableName(), selection, selectionArgs);
            }
            case CHECK_ANDROID_VER_ID -> {
                String id = uri.getPathSegments().get(1);
                result = db.delete(u.getTableName(), whereWithId(selection), addIdToSelectionArgs(id, selectionArgs));
            }
            case ARTICLE_HEADER_FOOTER_CONTENT -> {
                result = db.delete(u.getTableName(), selection, selectionArgs);
            }
            case ARTICLE_HEADER_FOOTER_CONTENT_ID -> {
                String id = uri.getPathSegments().get(1);
                result = db.delete(u.getTableName(), whereWithId(selection), addIdToSelectionArgs(id, selectionArgs));
            }
            case ABOUT_US_RECORD -> {
                result = db.delete(u.getTableName(), selection, selectionArgs);
            }
            case ABOUT_US_RECORD_ID -> {
                String id = uri.getPathSegments().get(1);
                result = db.delete(u.getTableName(), whereWithId(selection), addIdToSelectionArgs(id, selectionArgs));
            }
            case ARTICLE_DETAIL_LIST_RECORD -> {
                result = db.delete(u.getTableName(), selection, selectionArgs);
            }
            case ARTICLE_DETAIL_LIST_RECORD_ID -> {
                String id = uri.getPathSegments().get(1);
                result = db.delete(u.getTableName(), whereWithId(selection), addIdToSelectionArgs(id, selectionArgs));
            }
            case GIFT_DETAIL_LIST_RECORD -> {
                result = db.delete(u.getTableName(), selection, selectionArgs);
            }
            case GIFT_DETAIL_LIST_RECORD_ID -> {
                String id = uri.getPathSegments().get(1);
                result = db.delete(u.getTableName(), whereWithId(selection), addIdToSelectionArgs(id, selectionArgs));
            }
            case GLOBAL_SCORE_POINT_EXPIRATION_RECORD -> {
                result = db.delete(u.getTableName(), selection, selectionArgs);
            }
            case GLOBAL_SCORE_POINT_EXPIRATION_RECORD_ID -> {
                String id = uri.getPathSegments().get(1);
                result = db.delete(u.getTableName(), whereWithId(selection), addIdToSelectionArgs(id, selectionArgs));
            }
            case HOTLINE_NUMBER_RECORD -> {
                result = db.delete(u.getTableName(), selection, selectionArgs);
            }
            case HOTLINE_NUMBER_RECORD_ID -> {
                // Removing hotlineNumberRecord/4 with a null selection and null args runs DELETE
                // with WHERE _id = ? and args {"4"}; it returns 1 if that row existed and 0
                // otherwise.
                String id = uri.getPathSegments().get(1);
                result = db.delete(u.getTableName(), whereWithId(selection), addIdToSelectionArgs(id, selectionArgs));
            }
            case MAIN_MENU_LIST_RECORD -> {
                result = db.delete(u.getTableName(), selection, selectionArgs);
            }
            case MAIN_MENU_LIST_RECORD_ID -> {
                String id = uri.getPathSegments().get(1);
                result = db.delete(u.getTableName(), whereWithId(selection), addIdToSelectionArgs(id, selectionArgs));
            }
            case PRIVACY_STATEMENT_RECORD -> {
                result = db.delete(u.getTableName(), selection, selectionArgs);
            }
            case PRIVACY_STATEMENT_RECORD_ID -> {
                String id = uri.getPathSegments().get(1);
                result = db.delete(u.getTableName(), whereWithId(selection), addIdToSelectionArgs(id, selectionArgs));
            }
            case SCROLLABLE_BANNER_INFO_RECORD -> {
                result = db.delete(u.getTableName(), selection, selectionArgs);
            }
            case SCROLLABLE_BANNER_INFO_RECORD_ID -> {
                String id = uri.getPathSegments().get(1);
                result = db.delete(u.getTableName(), whereWithId(selection), addIdToSelectionArgs(id, selectionArgs));
            }
            case SERVICE_CENTRE_LIST_RECORD -> {
                result = db.delete(u.getTableName(), selection, selectionArgs);
            }
            case SERVICE_CENTRE_LIST_RECORD_ID -> {
                String id = uri.getPathSegments().get(1);
                result = db.delete(u.getTableName(), whereWithId(selection), addIdToSelectionArgs(id, selectionArgs));
            }
            case SUB_APP_LIST_RECORD -> {
                result = db.delete(u.getTableName(), selection, selectionArgs);
            }
            case SUB_APP_LIST_RECORD_ID -> {
                String id = uri.getPathSegments().get(1);
                result = db.delete(u.getTableName(), whereWithId(selection), addIdToSelectionArgs(id, selectionArgs));
            }
            case SUB_MENU_LIST_RECORD -> {
                result = db.delete(u.getTableName(), selection, selectionArgs);
            }
            case SUB_MENU_LIST_RECORD_ID -> {
                String id = uri.getPathSegments().get(1);
                result = db.delete(u.getTableName(), whereWithId(selection), addIdToSelectionArgs(id, selectionArgs));
            }
            case ARTICLE_READ -> {
                result = db.delete(u.getTableName(), selection, selectionArgs);
            }
            case ARTICLE_READ_ID -> {
                String id = uri.getPathSegments().get(1);
                result = db.delete(u.getTableName(), whereWithId(selection), addIdToSelectionArgs(id, selectionArgs));
            }
            case CUSTOM_MAIN_MENU_LIST_RECORD -> {
                result = db.delete(u.getTableName(), selection, selectionArgs);
            }
            case CUSTOM_MAIN_MENU_LIST_RECORD_ID -> {
                String id = uri.getPathSegments().get(1);
                result = db.delete(u.getTableName(), whereWithId(selection), addIdToSelectionArgs(id, selectionArgs));
            }
            case REDEEMED_GIFT -> {
                result = db.delete(u.getTableName(), selection, selectionArgs);
            }
            case REDEEMED_GIFT_ID -> {
                String id = uri.getPathSegments().get(1);
                result = db.delete(u.getTableName(), whereWithId(selection), addIdToSelectionArgs(id, selectionArgs));
            }
            case NOTIFICATION_LIST -> {
                result = db.delete(u.getTableName(), selection, selectionArgs);
            }
            case NOTIFICATION_LIST_ID -> {
                String id = uri.getPathSegments().get(1);
                result = db.delete(u.getTableName(), whereWithId(selection), addIdToSelectionArgs(id, selectionArgs));
            }
            case SERVICE_CENTRE_CATEGORY_INFO_RECORD -> {
                result = db.delete(u.getTableName(), selection, selectionArgs);
            }
            case SERVICE_CENTRE_CATEGORY_INFO_RECORD_ID -> {
                String id = uri.getPathSegments().get(1);
                result = db.delete(u.getTableName(), whereWithId(selection), addIdToSelectionArgs(id, selectionArgs));
            }
        }
        // Posted even when no row was removed, so observers may reload without a change. A null
        // observer means no observer is skipped. Cursors returned by query register for
        // descendants, so a cursor on the table URI is also notified when a single row URI of that
        // table changes.
        getContext().getContentResolver().notifyChange(uri, null);
        return result;
    }

    /**
     * Returns the third constructor argument of the matched constant unchanged; an unknown URI
     * throws from matchUri instead of returning null.
     */
    @Override
    public String getType(Uri uri) {
        UriType u = matchUri(uri);
        return u.getType();
    }

    /**
     * Only table-wide URIs accept inserts. A row URI such as cmRecordList/5 passes matchUri, finds
     * no case in the switch, and ends in the exception below.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        UriType u = matchUri(uri);
        SQLiteDatabase db = getDatabase(getContext());
        switch (u) {
            // One body serves all of these constants because only the table name taken from the
            // constant differs.
            case CM_RECORD_LIST,
                    FACEBOOK_URLRECORD,
                    DISCLAIMER_RECORD,
                    COPYRIGHT_RECORD,
                    CONTACT_US_RECORD,
                    CHECK_FAV_ITEM_RECORD,
                    CHECK_ANDROID_VER,
                    ARTICLE_HEADER_FOOTER_CONTENT,
                    ABOUT_US_RECORD,
                    ARTICLE_DETAIL_LIST_RECORD,
                    GIFT_DETAIL_LIST_RECORD,
                    GLOBAL_SCORE_POINT_EXPIRATION_RECORD,
                    HOTLINE_NUMBER_RECORD,
                    MAIN_MENU_LIST_RECORD,
                    PRIVACY_STATEMENT_RECORD,
                    SCROLLABLE_BANNER_INFO_RECORD,
                    SERVICE_CENTRE_LIST_RECORD,
                    SUB_APP_LIST_RECORD,
                    SUB_MENU_LIST_RECORD,
                    ARTICLE_READ,
                    CUSTOM_MAIN_MENU_LIST_RECORD,
                    REDEEMED_GIFT,
                    NOTIFICATION_LIST,
                    SERVICE_CENTRE_CATEGORY_INFO_RECORD -> {
                Uri res;
                // The second argument is SQLiteDatabase's nullColumnHack: it is used only when
                // values is empty, to name a column that receives an explicit NULL so that the
                // INSERT is still valid SQL. insert returns the new rowid, or -1 when SQLite
                // rejects the row, because that method catches the SQLException instead of passing
                // it on.
                long id = db.insert(u.getTableName(), "foo", values);
                // A row stored with rowid 12 through the cmRecordList URI yields that URI with /12
                // appended. That URI matches CM_RECORD_LIST_ID and can be passed back to query,
                // update or delete; a failed insert yields null instead.
                res = (id == -1) ? null : ContentUris.withAppendedId(uri, id);
                // The notification goes to the table URI, and it is posted after a failed insert
                // as well.
                getContext().getContentResolver().notifyChange(uri, null);
                return res;
            }
        }
        // Reached by row URIs, which the matcher accepts but which cannot name a row that does not
        // exist yet; the message is the same one matchUri uses for unknown paths.
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    /**
     * Empties the table behind ARTICLE_DETAIL_LIST_RECORD directly, with no URI and no
     * notifyChange, so cursors registered on that table's URI are not told to reload. Any
     * exception, including a failure to open the database, is logged and swallowed, so the caller
     * cannot tell whether any rows were removed. It runs in its own implicit transaction, apart
     * from any bulkInsert that refills the same table.
     */
    public void deleteAllArticleDetailListRecords(Context context) {
        UriType u = UriType.ARTICLE_DETAIL_LIST_RECORD;
        try {
            SQLiteDatabase db = getDatabase(context);
            db.delete(u.getTableName(), null, null);
        } catch (Exception e) {
            Log.e("DeleteRecords", "Error deleting records", e);
        }
    }

    /**
     * Replays the operations against this provider inside one transaction on the shared handle.
     * Each operation's apply calls back into insert, update, delete or query here; those fetch the
     * same mDatabase on the same thread and so join the open transaction. The results array is
     * passed in so that an operation can use back-references to earlier results, such as the id
     * returned by an insert at index 0.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // Fetched before beginTransaction so that the transaction belongs to the same handle that
        // insert, update and delete fetch again during the loop.
        SQLiteDatabase db = getDatabase(getContext());
        db.beginTransaction();
        try {
            final int numOperations = operations.size();
            // Filled in order, so a back-reference made by operation i can read only entries below
            // i, all of which are already set.
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {
                results[i] = operations.get(i).apply(this, results, i);
                // When another thread is waiting for the database, this commits the work done so
                // far and begins a new transaction, so a later failure rolls back only the
                // operations after the last yield. Without it a long batch would hold the database
                // lock until the very end.
                db.yieldIfContendedSafely();
            }
            // Reached only when every operation has returned. An exception from apply, including
            // OperationApplicationException, skips this line, and endTransaction then rolls the
            // batch back.
            db.setTransactionSuccessful();
            return results;
        } finally {
            // Commits if the transaction was marked successful, otherwise rolls it back. Being in
            // finally, it runs on both the normal and the exceptional path, so the transaction
            // never stays open on the shared handle.
            db.endTransaction();
        }
    }

    /**
     * Inserts all rows with one compiled statement inside one transaction, so the SQL is not
     * compiled again and the journal is not committed once per row. Only table-wide URIs are
     * accepted; row URIs reach default and throw. The returned count is values.length rather than
     * a count read back from SQLite, and one notification is posted for the whole call after the
     * commit.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        UriType u = matchUri(uri);
        SQLiteDatabase db;
        Context context = getContext();
        db = getDatabase(context);
        // Begun before the switch so that the IllegalArgumentException thrown by default still
        // passes through the finally block, where endTransaction rolls back the empty transaction.
        db.beginTransaction();
        // Assigned in every case, and default throws, so the compiler accepts reading it after the
        // try.
        int length;
        try {
            switch (u) {
                // for each record type must add for here
                case FACEBOOK_URLRECORD -> {
                    // The statement text comes from the record class and is compiled once for all
                    // rows; the same class binds each row's values, so its bulk insert string and
                    // its binding code have to agree on the placeholder positions.
                    SQLiteStatement stmt = db.compileStatement(TwghContent.FacebookURLRecord.getBulkInsertString());
                    for (ContentValues cv : values) {
                        TwghContent.FacebookURLRecord.bindValuesInBulkInsert(stmt, cv);
                        stmt.execute();
                        // clearBindings resets every placeholder to NULL, so a value bound for one
                        // row cannot carry over into the next row.
                        stmt.clearBindings();
                    }
                    stmt.close();
                    // Marked successful only after every row has executed. If execute throws on,
                    // say, the third of five rows, this line is skipped, endTransaction in the
                    // finally block also discards the first two rows, and the exception reaches
                    // the caller with no notification.
                    db.setTransactionSuccessful();
                    // An empty array skips the loop, so the call returns 0 and still posts a
                    // notification; a null array throws when the loop starts and is rolled back
                    // like any other failure.
                    length = values.length;
                }
                case DISCLAIMER_RECORD -> {
                    SQLiteStatement stmt = db.compileStatement(TwghContent.DisclaimerRecord.getBulkInsertString());
                    for (ContentValues cv : values) {
                        TwghContent.DisclaimerRecord.bindValuesInBulkInsert(stmt, cv);
                        stmt.execute();
                        stmt.clearBindings();
                    }
                    stmt.close();
                    db.setTransactionSuccessful();
                    length = values.length;
                }
                case COPYRIGHT_RECORD -> {
                    SQLiteStatement stmt = db.compileStatement(TwghContent.CopyrightRecord.getBulkInsertString());
                    for (ContentValues cv : values) {
                        TwghContent.CopyrightRecord.bindValuesInBulkInsert(stmt, cv);
                        stmt.execute();
                        stmt.clearBindings();
                    }
                    stmt.close();
                    db.setTransactionSuccessful();
                    length = values.length;
                }
                case CONTACT_US_RECORD -> {
                    SQLiteStatement stmt = db.compileStatement(TwghContent.ContactUsRecord.getBulkInsertString());
                    for (ContentValues cv : values) {
                        TwghContent.ContactUsRecord.bindValuesInBulkInsert(stmt, cv);
                        stmt.execute();
                        stmt.clearBindings();
                    }
                    stmt.close();
                    db.setTransactionSuccessful();
                    length = values.length;
                }
                case CHECK_FAV_ITEM_RECORD -> {
                    SQLiteStatement stmt = db.compileStatement(TwghContent.CheckFavItemRecord.getBulkInsertString());
                    for (ContentValues cv : values) {
                        TwghContent.CheckFavItemRecord.bindValuesInBulkInsert(stmt, cv);
                        stmt.execute();
                        stmt.clearBindings();
                    }
                    stmt.close();
                    db.setTransactionSuccessful();
                    length = values.length;
                }
                case CHECK_ANDROID_VER -> {
                    SQLiteStatement stmt = db.compileStatement(TwghContent.CheckAndroidVer.getBulkInsertString());
                    for (ContentValues cv : values) {
                        TwghContent.CheckAndroidVer.bindValuesInBulkInsert(stmt, cv);
                        stmt.execute();
                        stmt.clearBindings();
                    }
                    stmt.close();
                    db.setTransactionSuccessful();
                    length = values.length;
                }
                case ARTICLE_HEADER_FOOTER_CONTENT -> {
                    SQLiteStatement stmt = db.compileStatement(TwghContent.ArticleHeaderFooterContent.getBulkInsertString());
                    for (ContentValues cv : values) {
                        TwghContent.ArticleHeaderFooterContent.bindValuesInBulkInsert(stmt, cv);
                        stmt.execute();
                        stmt.clearBindings();
                    }
                    stmt.close();
                    db.setTransactionSuccessful();
                    length = values.length;
                }
                case ABOUT_US_RECORD -> {
                    SQLiteStatement stmt = db.compileStatement(TwghContent.AboutUsRecord.getBulkInsertString());
                    for (ContentValues cv : values) {
                        TwghContent.AboutUsRecord.bindValuesInBulkInsert(stmt, cv);
                        stmt.execute();
                        stmt.clearBindings();
                    }
                    stmt.close();
                    db.setTransactionSuccessful();
                    length = values.length;
                }
                // Rows added here can be removed all at once by deleteAllArticleDetailListRecords,
                // which runs separately from this transaction and posts no notification.
                case ARTICLE_DETAIL_LIST_RECORD -> {
                    SQLiteStatement stmt = db.compileStatement(TwghContent.ArticleDetailListRecord.getBulkInsertString());
                    for (ContentValues cv : values) {
                        TwghContent.ArticleDetailListRecord.bindValuesInBulkInsert(stmt, cv);
                        stmt.execute();
                        stmt.clearBindings();
                    }
                    stmt.close();
                    db.setTransactionSuccessful();
                    length = values.length;
                }
                case GIFT_DETAIL_LIST_RECORD -> {
                    SQLiteStatement stmt = db.compileStatement(TwghContent.GiftDetailListRecord.getBulkInsertString());
                    for (ContentValues cv : values) {
                        TwghContent.GiftDetailListRecord.bindValuesInBulkInsert(stmt, cv);
                        stmt.execute();
                        stmt.clearBindings();
                    }
                    stmt.close();
                    db.setTransactionSuccessful();
                    length = values.length;
                }
                case GLOBAL_SCORE_POINT_EXPIRATION_RECORD -> {
                    SQLiteStatement stmt = db.compileStatement(TwghContent.GlobalScorePointExpirationRecord.getBulkInsertString());
                    for (ContentValues cv : values) {
                        TwghContent.GlobalScorePointExpirationRecord.bindValuesInBulkInsert(stmt, cv);
                        stmt.execute();
                        stmt.clearBindings();
                    }
                    stmt.close();
                    db.setTransactionSuccessful();
                    length = values.length;
                }
                case HOTLINE_NUMBER_RECORD -> {
                    SQLiteStatement stmt = db.compileStatement(TwghContent.HotlineNumberRecord.getBulkInsertString());
                    for (ContentValues cv : values) {
                        TwghContent.HotlineNumberRecord.bindValuesInBulkInsert(stmt, cv);
                        stmt.execute();
                        stmt.clearBindings();
                    }
                    stmt.close();
                    db.setTransactionSuccessful();
                    length = values.length;
                }
                case MAIN_MENU_LIST_RECORD -> {
                    SQLiteStatement stmt = db.compileStatement(TwghContent.MainMenuListRecord.getBulkInsertString());
                    for (ContentValues cv : values) {
                        TwghContent.MainMenuListRecord.bindValuesInBulkInsert(stmt, cv);
                        stmt.execute();
                        stmt.clearBindings();
                    }
                    stmt.close();
                    db.setTransactionSuccessful();
                    length = values.length;
                }
                case PRIVACY_STATEMENT_RECORD -> {
                    SQLiteStatement stmt = db.compileStatement(TwghContent.PrivacyStatementRecord.getBulkInsertString());
                    for (ContentValues cv : values) {
                        TwghContent.PrivacyStatementRecord.bindValuesInBulkInsert(stmt, cv);
                        stmt.execute();
                        stmt.clearBindings();
                    }
                    stmt.close();
                    db.setTransactionSuccessful();
                    length = values.length;
                }
                case SCROLLABLE_BANNER_INFO_RECORD -> {
                    SQLiteStatement stmt = db.compileStatement(TwghContent.ScrollableBannerInfoRecord.getBulkInsertString());
                    for (ContentValues cv : values) {
                        TwghContent.ScrollableBannerInfoRecord.bindValuesInBulkInsert(stmt, cv);
                        stmt.execute();
                        stmt.clearBindings();
                    }
                    stmt.close();
                    db.setTransactionSuccessful();
                    length = values.length;
                }
                case SERVICE_CENTRE_LIST_RECORD -> {
                    SQLiteStatement stmt = db.compileStatement(TwghContent.ServiceCentreListRecord.getBulkInsertString());
                    for (ContentValues cv : values) {
                        TwghContent.ServiceCentreListRecord.bindValuesInBulkInsert(stmt, cv);
                        stmt.execute();
                        stmt.clearBindings();
                    }
                    stmt.close();
                    db.setTransactionSuccessful();
                    length = values.length;
                }
                case SUB_APP_LIST_RECORD -> {
                    SQLiteStatement stmt = db.compileStatement(TwghContent.SubAppListRecord.getBulkInsertString());
                    for (ContentValues cv : values) {
                        TwghContent.SubAppListRecord.bindValuesInBulkInsert(stmt, cv);
                        stmt.execute();
                        stmt.clearBindings();
                    }
                    stmt.close();
                    db.setTransactionSuccessful();
                    length = values.length;
                }
                case SUB_MENU_LIST_RECORD -> {
                    SQLiteStatement stmt = db.compileStatement(TwghContent.SubMenuListRecord.getBulkInsertString());
                    for (ContentValues cv : values) {
                        TwghContent.SubMenuListRecord.bindValuesInBulkInsert(stmt, cv);
                        stmt.execute();
                        stmt.clearBindings();
                    }
                    stmt.close();
                    db.setTransactionSuccessful();
                    length = values.length;
                }
                case ARTICLE_READ -> {
                    SQLiteStatement stmt = db.compileStatement(TwghContent.ArticleRead.getBulkInsertString());
                    for (ContentValues cv : values) {
                        TwghContent.ArticleRead.bindValuesInBulkInsert(stmt, cv);
                        stmt.execute();
                        stmt.clearBindings();
                    }
                    stmt.close();
                    db.setTransactionSuccessful();
                    length = values.length;
                }
                case CUSTOM_MAIN_MENU_LIST_RECORD -> {
                    SQLiteStatement stmt = db.compileStatement(TwghContent.CustomMainMenuListRecord.getBulkInsertString());
                    for (ContentValues cv : values) {
                        TwghContent.CustomMainMenuListRecord.bindValuesInBulkInsert(stmt, cv);
                        stmt.execute();
                        stmt.clearBindings();
                    }
                    stmt.close();
                    db.setTransactionSuccessful();
                    length = values.length;
                }
                case REDEEMED_GIFT -> {
                    SQLiteStatement stmt = db.compileStatement(TwghContent.RedeemedGift.getBulkInsertString());
                    for (ContentValues cv : values) {
                        TwghContent.RedeemedGift.bindValuesInBulkInsert(stmt, cv);
                        stmt.execute();
                        stmt.clearBindings();
                    }
                    stmt.close();
                    db.setTransactionSuccessful();
                    length = values.length;
                }
                case NOTIFICATION_LIST -> {
                    SQLiteStatement stmt = db.compileStatement(TwghContent.NotificationList.getBulkInsertString());
                    for (ContentValues cv : values) {
                        TwghContent.NotificationList.bindValuesInBulkInsert(stmt, cv);
                        stmt.execute();
                        stmt.clearBindings();
                    }
                    stmt.close();
                    db.setTransactionSuccessful();
                    length = values.length;
                }
                case SERVICE_CENTRE_CATEGORY_INFO_RECORD -> {
                    SQLiteStatement stmt = db.compileStatement(TwghContent.ServiceCentreCategoryInfoRecord.getBulkInsertString());
                    for (ContentValues cv : values) {
                        TwghContent.ServiceCentreCategoryInfoRecord.bindValuesInBulkInsert(stmt, cv);
                        stmt.execute();
                        stmt.clearBindings();
                    }
                    stmt.close();
                    db.setTransactionSuccessful();
                    length = values.length;
                }
                // CM_RECORD_LIST is handled last here even though its constant comes first; the
                // order of cases in a switch has no effect on which case runs.
                case CM_RECORD_LIST -> {
                    SQLiteStatement stmt = db.compileStatement(TwghContent.CmRecordList.getBulkInsertString());
                    for (ContentValues cv : values) {
                        TwghContent.CmRecordList.bindValuesInBulkInsert(stmt, cv);
                        stmt.execute();
                        stmt.clearBindings();
                    }
                    stmt.close();
                    db.setTransactionSuccessful();
                    length = values.length;
                }
                // Row URIs, and any table-wide constant that is not listed above, end here.
                default -> throw new IllegalArgumentException("Unknown URI " + uri);
            }
        } finally {
            // Runs before the notification below, so observers that reload in response read the
            // committed rows.
            db.endTransaction();
        }
        context.getContentResolver().notifyChange(uri, null);
        return length;
    }

    /**
     * Runs a plain SELECT on the matched table with no GROUP BY or HAVING, passing projection,
     * selection and sortOrder straight through; a null projection returns every column and a null
     * sortOrder leaves the row order to SQLite.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Stays null for a matched type that has no case in the switch below; null is then
        // returned with no notification URI set.
        Cursor c = null;
        UriType u = matchUri(uri);
        SQLiteDatabase db = getDatabase(getContext());
        switch (u) {
            case CM_RECORD_LIST -> {
                c = db.query(u.getTableName(), projection,
                        selection, selectionArgs, null, null, sortOrder);
            }
            case CM_RECORD_LIST_ID -> {
                // For cmRecordList/3 with projection {"_id", "title"}, a null selection and sort
                // "title ASC", the call becomes SELECT _id, title FROM cmRecordList WHERE _id = ?
                // ORDER BY title ASC with args {"3"}.
                String id = uri.getPathSegments().get(1);
                c = db.query(u.getTableName(), projection,
                        whereWithId(selection), addIdToSelectionArgs(id, selectionArgs), null, null, sortOrder);
            }
            case FACEBOOK_URLRECORD -> {
                c = db.query(u.getTableName(), projection,
                        selection, selectionArgs, null, null, sortOrder);
            }
            case FACEBOOK_URLRECORD_ID -> {
                String id = uri.getPathSegments().get(1);
                c = db.query(u.getTableName(), projection,
                        whereWithId(selection), addIdToSelectionArgs(id, selectionArgs), null, null, sortOrder);
            }
            case DISCLAIMER_RECORD -> {
                c = db.query(u.getTableName(), projection,
                        selection, selectionArgs, null, null, sortOrder);
            }
            case DISCLAIMER_RECORD_ID -> {
                String id = uri.getPathSegments().get(1);
                c = db.query(u.getTableName(), projection,
                        whereWithId(selection), addIdToSelectionArgs(id, selectionArgs), null, null, sortOrder);
            }
            case COPYRIGHT_RECORD -> {
                c = db.query(u.getTableName(), projection,
                        selection, selectionArgs, null, null, sortOrder);
            }
            case COPYRIGHT_RECORD_ID -> {
                String id = uri.getPathSegments().get(1);
                c = db.query(u.getTableName(), projection,
                        whereWithId(selection), addIdToSelectionArgs(id, selectionArgs), null, null, sortOrder);
            }
            case CONTACT_US_RECORD -> {
                c = db.query(u.getTableName(), projection,
                        selection, selectionArgs, null, null, sortOrder);
            }
            case CONTACT_US_RECORD_ID -> {
                String id = uri.getPathSegments().get(1);
                c = db.query(u.getTableName(), projection,
                        whereWithId(selection), addIdToSelectionArgs(id, selectionArgs), null, null, sortOrder);
            }
            case CHECK_FAV_ITEM_RECORD -> {
                c = db.query(u.getTableName(), projection,
                        selection, selectionArgs, null, null, sortOrder);
            }
            case CHECK_FAV_ITEM_RECORD_ID -> {
                String id = uri.getPathSegments().get(1);
                c = db.query(u.getTableName(), projection,
                        whereWithId(selection), addIdToSelectionArgs(id, selectionArgs), null, null, sortOrder);
            }
            case CHECK_ANDROID_VER -> {
                c = db.query(u.getTableName(), projection,
                        selection, selectionArgs, null, null, sortOrder);
            }
            case CHECK_ANDROID_VER_ID -> {
                String id = uri.getPathSegments().get(1);
                c = db.query(u.getTableName(), projection,
                        whereWithId(selection), addIdToSelectionArgs(id, selectionArgs), null, null, sortOrder);
            }
            case ARTICLE_HEADER_FOOTER_CONTENT -> {
                c = db.query(u.getTableName(), projection,
                        selection, selectionArgs, null, null, sortOrder);
            }
            case ARTICLE_HEADER_FOOTER_CONTENT_ID -> {
                String id = uri.getPathSegments().get(1);
                c = db.query(u.getTableName(), projection,
                        whereWithId(selection), addIdToSelectionArgs(id, selectionArgs), null, null, sortOrder);
            }
            case ABOUT_US_RECORD -> {
                c = db.query(u.getTableName(), projection,
                        selection, selectionArgs, null, null, sortOrder);
            }
            case ABOUT_US_RECORD_ID -> {
                String id = uri.getPathSegments().get(1);
                c = db.query(u.getTableName(), projection,
                        whereWithId(selection), addIdToSelectionArgs(id, selectionArgs), null, null, sortOrder);
            }
            case ARTICLE_DETAIL_LIST_RECORD -> {
                c = db.query(u.getTableName(), projection,
                        selection, selectionArgs, null, null, sortOrder);
            }
            case ARTICLE_DETAIL_LIST_RECORD_ID -> {
                String id = uri.getPathSegments().get(1);
                c = db.query(u.getTableName(), projection,
                        whereWithId(selection), addIdToSelectionArgs(id, selectionArgs), null, null, sortOrder);
            }
            case GIFT_DETAIL_LIST_RECORD -> {
                c = db.query(u.getTableName(), projection,
                        selection, selectionArgs, null, null, sortOrder);
            }
            case GIFT_DETAIL_LIST_RECORD_ID -> {
                String id = uri.getPathSegments().get(1);
                c = db.query(u.getTableName(), projection,
                        whereWithId(selection), addIdToSelectionArgs(id, selectionArgs), null, null, sortOrder);
            }
            case GLOBAL_SCORE_POINT_EXPIRATION_RECORD -> {
                c = db.query(u.getTableName(), projection,
                        selection, selectionArgs, null, null, sortOrder);
            }
            case GLOBAL_SCORE_POINT_EXPIRATION_RECORD_ID -> {
                String id = uri.getPathSegments().get(1);
                c = db.query(u.getTableName(), projection,
                        whereWithId(selection), addIdToSelectionArgs(id, selectionArgs), null, null, sortOrder);
            }
            case HOTLINE_NUMBER_RECORD -> {
                c = db.query(u.getTableName(), projection,
                        selection, selectionArgs, null, null, sortOrder);
            }
            // With a caller selection the id test comes first: hotlineNumberRecord/4 with
            // selection "a = ? OR b = ?" and args {"1", "2"} gives WHERE _id = ? AND (a = ? OR b =
            // ?) with args {"4", "1", "2"}, so the OR cannot widen the match beyond row 4.
            case HOTLINE_NUMBER_RECORD_ID -> {
                String id = uri.getPathSegments().get(1);
                c = db.query(u.getTableName(), projection,
                        whereWithId(selection), addIdToSelectionArgs(id, selectionArgs), null, null, sortOrder);
            }
            case MAIN_MENU_LIST_RECORD -> {
                c = db.query(u.getTableName(), projection,
                        selection, selectionArgs, null, null, sortOrder);
            }
            case MAIN_MENU_LIST_RECORD_ID -> {
                String id = uri.getPathSegments().get(1);
                c = db.query(u.getTableName(), projection,
                        whereWithId(selection), addIdToSelectionArgs(id, selectionArgs), null, null, sortOrder);
            }
            case PRIVACY_STATEMENT_RECORD -> {
                c = db.query(u.getTableName(), projection,
                        selection, selectionArgs, null, null, sortOrder);
            }
            case PRIVACY_STATEMENT_RECORD_ID -> {
                String id = uri.getPathSegments().get(1);
                c = db.query(u.getTableName(), projection,
                        whereWithId(selection), addIdToSelectionArgs(id, selectionArgs), null, null, sortOrder);
            }
            case SCROLLABLE_BANNER_INFO_RECORD -> {
                c = db.query(u.getTableName(), projection,
                        selection, selectionArgs, null, null, sortOrder);
            }
            case SCROLLABLE_BANNER_INFO_RECORD_ID -> {
                String id = uri.getPathSegments().get(1);
                c = db.query(u.getTableName(), projection,
                        whereWithId(selection), addIdToSelectionArgs(id, selectionArgs), null, null, sortOrder);
            }
            case SERVICE_CENTRE_LIST_RECORD -> {
                c = db.query(u.getTableName(), projection,
                        selection, selectionArgs, null, null, sortOrder);
            }
            case SERVICE_CENTRE_LIST_RECORD_ID -> {
                String id = uri.getPathSegments().get(1);
                c = db.query(u.getTableName(), projection,
                        whereWithId(selection), addIdToSelectionArgs(id, selectionArgs), null, null, sortOrder);
            }
            case SUB_APP_LIST_RECORD -> {
                c = db.query(u.getTableName(), projection,
                        selection, selectionArgs, null, null, sortOrder);
            }
            case SUB_APP_LIST_RECORD_ID -> {
                String id = uri.getPathSegments().get(1);
                c = db.query(u.getTableName(), projection,
                        whereWithId(selection), addIdToSelectionArgs(id, selectionArgs), null, null, sortOrder);
            }
            case SUB_MENU_LIST_RECORD -> {
                c = db.query(u.getTableName(), projection,
                        selection, selectionArgs, null, null, sortOrder);
            }
            case SUB_MENU_LIST_RECORD_ID -> {
                String id = uri.getPathSegments().get(1);
                c = db.query(u.getTableName(), projection,
                        whereWithId(selection), addIdToSelectionArgs(id, selectionArgs), null, null, sortOrder);
            }
            case ARTICLE_READ -> {
                c = db.query(u.getTableName(), projection,
                        selection, selectionArgs, null, null, sortOrder);
            }
            case ARTICLE_READ_ID -> {
                String id = uri.getPathSegments().get(1);
                c = db.query(u.getTableName(), projection,
                        whereWithId(selection), addIdToSelectionArgs(id, selectionArgs), null, null, sortOrder);
            }
            case CUSTOM_MAIN_MENU_LIST_RECORD -> {
                c = db.query(u.getTableName(), projection,
                        selection, selectionArgs, null, null, sortOrder);
            }
            case CUSTOM_MAIN_MENU_LIST_RECORD_ID -> {
                String id = uri.getPathSegments().get(1);
                c = db.query(u.getTableName(), projection,
                        whereWithId(selection), addIdToSelectionArgs(id, selectionArgs), null, null, sortOrder);
            }
            case REDEEMED_GIFT -> {
                c = db.query(u.getTableName(), projection,
                        selection, selectionArgs, null, null, sortOrder);
            }
            case REDEEMED_GIFT_ID -> {
                String id = uri.getPathSegments().get(1);
                c = db.query(u.getTableName(), projection,
                        whereWithId(selection), addIdToSelectionArgs(id, selectionArgs), null, null, sortOrder);
            }
            case NOTIFICATION_LIST -> {
                c = db.query(u.getTableName(), projection,
                        selection, selectionArgs, null, null, sortOrder);
            }
            case NOTIFICATION_LIST_ID -> {
                String id = uri.getPathSegments().get(1);
                c = db.query(u.getTableName(), projection,
                        whereWithId(selection), addIdToSelectionArgs(id, selectionArgs), null, null, sortOrder);
            }
            case SERVICE_CENTRE_CATEGORY_INFO_RECORD -> {
                c = db.query(u.getTableName(), projection,
                        selection, selectionArgs, null, null, sortOrder);
            }
            // A row lookup like this returns at most one row when _id is unique in the table, and
            // an empty cursor rather than null when no row has that id.
            case SERVICE_CENTRE_CATEGORY_INFO_RECORD_ID -> {
                String id = uri.getPathSegments().get(1);
                c = db.query(u.getTableName(), projection,
                        whereWithId(selection), addIdToSelectionArgs(id, selectionArgs), null, null, sortOrder);
            }
        }
        // isTemporary returns false unless a subclass overrides it, so cursors normally get the
        // query URI as their notification URI. The notifyChange calls in the write methods then
        // reach them, and because the cursor registers for descendants, a cursor on a table URI
        // also sees changes posted for that table's row URIs.
        if ((c != null) && !isTemporary()) {
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    /**
     * Builds the WHERE text for row URIs with the id placeholder first, which is why
     * addIdToSelectionArgs puts the id at index 0. The caller's selection is wrapped in
     * parentheses so that its own AND/OR precedence stays inside: a null selection gives just "_id
     * = ?", and "x = 1 OR y = 2" gives "_id = ? AND (x = 1 OR y = 2)". The 256 is only the
     * builder's starting capacity; longer selections make it grow.
     */
    private String whereWithId(String selection) {
        StringBuilder sb = new StringBuilder(256);
        sb.append("_id = ?");
        if (selection != null) {
            sb.append(" AND (");
            sb.append(selection);
            sb.append(')');
        }
        return sb.toString();
    }

    /**
     * Returns a new array holding id at index 0 followed by the caller's arguments in their order,
     * and leaves the caller's array untouched. A null array gives {id}, and {"a", "b"} with id "9"
     * gives {"9", "a", "b"}, matching the placeholder order that whereWithId produces.
     */
    private String[] addIdToSelectionArgs(String id, String[] selectionArgs) {
        if (selectionArgs == null) {
            return new String[] {id};
        } else {
            int length = selectionArgs.length;
            String[] newSelectionArgs = new String[length + 1];
            newSelectionArgs[0] = id;
            System.arraycopy(selectionArgs, 0, newSelectionArgs, 1, length);
            return newSelectionArgs;
        }
    }

    /**
     * Applies values to the matched rows and returns the count reported by SQLiteDatabase.update;
     * a table-wide URI with a null selection updates every row of that table.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Stays -1 for a matched type that has no case in the switch below, and that value is
        // returned after the notification.
        int result = -1;
        UriType u = matchUri(uri);
        SQLiteDatabase db = getDatabase(getContext());
        switch (u) {
            case CM_RECORD_LIST -> {
                result = db.update(u.getTableName(), values, selection, selectionArgs);
            }
            case CM_RECORD_LIST_ID -> {
                String id = uri.getPathSegments().get(1);
                // For cmRecordList/8 with values {title = "New"} and no selection, this runs
                // UPDATE cmRecordList SET title = ? WHERE _id = ? with "New" bound before "8", and
                // returns 1 if row 8 exists and 0 if it does not.
                result = db.update(u.getTableName(), values, whereWithId(selection), addIdToSelectionArgs(id, selectionArgs));
            }
            case FACEBOOK_URLRECORD -> {
                result = db.update(u.getTableName(), values, selection, selectionArgs);
            }
            case FACEBOOK_URLRECORD_ID -> {
                String id = uri.getPathSegments().get(1);
                result = db.update(u.getTableName(), values, whereWithId(selection), addIdToSelectionArgs(id, selectionArgs));
            }
            case DISCLAIMER_RECORD -> {
                result = db.update(u.getTableName(), values, selection, selectionArgs);
            }
            case DISCLAIMER_RECORD_ID -> {
                String id = uri.getPathSegments().get(1);
                result = db.update(u.getTableName(), values, whereWithId(selection), addIdToSelectionArgs(id, selectionArgs));
            }
            case COPYRIGHT_RECORD -> {
                result = db.update(u.getTableName(), values, selection, selectionArgs);
            }
            case COPYRIGHT_RECORD_ID -> {
                String id = uri.getPathSegments().get(1);
                result = db.update(u.getTableName(), values, whereWithId(selection), addIdToSelectionArgs(id, selectionArgs));
            }
            case CONTACT_US_RECORD -> {
                result = db.update(u.getTableName(), values, selection, selectionArgs);
            }
            case CONTACT_US_RECORD_ID -> {
                String id = uri.getPathSegments().get(1);
                result = db.update(u.getTableName(), values, whereWithId(selection), addIdToSelectionArgs(id, selectionArgs));
            }
            case CHECK_FAV_ITEM_RECORD -> {
                result = db.update(u.getTableName(), values, selection, selectionArgs);
            }
            case CHECK_FAV_ITEM_RECORD_ID -> {
                String id = uri.getPathSegments().get(1);
                result = db.update(u.getTableName(), values, whereWithId(selection), addIdToSelectionArgs(id, selectionArgs));
            }
            case CHECK_ANDROID_VER -> {
                result = db.update(u.getTableName(), values, selection, selectionArgs);
            }
            case CHECK_ANDROID_VER_ID -> {
                String id = uri.getPathSegments().get(1);
                result = db.update(u.getTableName(), values, whereWithId(selection), addIdToSelectionArgs(id, selectionArgs));
            }
            case ARTICLE_HEADER_FOOTER_CONTENT -> {
                result = db.update(u.getTableName(), values, selection, selectionArgs);
            }
            case ARTICLE_HEADER_FOOTER_CONTENT_ID -> {
                String id = uri.getPathSegments().get(1);
                result = db.update(u.getTableName(), values, whereWithId(selection), addIdToSelectionArgs(id, selectionArgs));
            }
            case ABOUT_US_RECORD -> {
                result = db.update(u.getTableName(), values, selection, selectionArgs);
            }
            case ABOUT_US_RECORD_ID -> {
                String id = uri.getPathSegments().get(1);
                result = db.update(u.getTableName(), values, whereWithId(selection), addIdToSelectionArgs(id, selectionArgs));
            }
            case ARTICLE_DETAIL_LIST_RECORD -> {
                result = db.update(u.getTableName(), values, selection, selectionArgs);
            }
            case ARTICLE_DETAIL_LIST_RECORD_ID -> {
                String id = uri.getPathSegments().get(1);
                result = db.update(u.getTableName(), values, whereWithId(selection), addIdToSelectionArgs(id, selectionArgs));
            }
            case GIFT_DETAIL_LIST_RECORD -> {
                result = db.update(u.getTableName(), values, selection, selectionArgs);
            }
            case GIFT_DETAIL_LIST_RECORD_ID -> {
                String id = uri.getPathSegments().get(1);
                result = db.update(u.getTableName(), values, whereWithId(selection), addIdToSelectionArgs(id, selectionArgs));
            }
            case GLOBAL_SCORE_POINT_EXPIRATION_RECORD -> {
                result = db.update(u.getTableName(), values, selection, selectionArgs);
            }
            case GLOBAL_SCORE_POINT_EXPIRATION_RECORD_ID -> {
                String id = uri.getPathSegments().get(1);
                result = db.update(u.getTableName(), values, whereWithId(selection), addIdToSelectionArgs(id, selectionArgs));
            }
            case HOTLINE_NUMBER_RECORD -> {
                result = db.update(u.getTableName(), values, selection, selectionArgs);
            }
            case HOTLINE_NUMBER_RECORD_ID -> {
                String id = uri.getPathSegments().get(1);
                result = db.update(u.getTableName(), values, whereWithId(selection), addIdToSelectionArgs(id, selectionArgs));
            }
            case MAIN_MENU_LIST_RECORD -> {
                result = db.update(u.getTableName(), values, selection, selectionArgs);
            }
            case MAIN_MENU_LIST_RECORD_ID -> {
                String id = uri.getPathSegments().get(1);
                result = db.update(u.getTableName(), values, whereWithId(selection), addIdToSelectionArgs(id, selectionArgs));
            }
            case PRIVACY_STATEMENT_RECORD -> {
                result = db.update(u.getTableName(), values, selection, selectionArgs);
            }
            case PRIVACY_STATEMENT_RECORD_ID -> {
                String id = uri.getPathSegments().get(1);
                result = db.update(u.getTableName(), values, whereWithId(selection), addIdToSelectionArgs(id, selectionArgs));
            }
            case SCROLLABLE_BANNER_INFO_RECORD -> {
                result = db.update(u.getTableName(), values, selection, selectionArgs);
            }
            case SCROLLABLE_BANNER_INFO_RECORD_ID -> {
                String id = uri.getPathSegments().get(1);
                result = db.update(u.getTableName(), values, whereWithId(selection), addIdToSelectionArgs(id, selectionArgs));
            }
            case SERVICE_CENTRE_LIST_RECORD -> {
                result = db.update(u.getTableName(), values, selection, selectionArgs);
            }
            case SERVICE_CENTRE_LIST_RECORD_ID -> {
                String id = uri.getPathSegments().get(1);
                result = db.update(u.getTableName(), values, whereWithId(selection), addIdToSelectionArgs(id, selectionArgs));
            }
            case SUB_APP_LIST_RECORD -> {
                result = db.update(u.getTableName(), values, selection, selectionArgs);
            }
            case SUB_APP_LIST_RECORD_ID -> {
                String id = uri.getPathSegments().get(1);
                result = db.update(u.getTableName(), values, whereWithId(selection), addIdToSelectionArgs(id, selectionArgs));
            }
            case SUB_MENU_LIST_RECORD -> {
                result = db.update(u.getTableName(), values, selection, selectionArgs);
            }
            case SUB_MENU_LIST_RECORD_ID -> {
                String id = uri.getPathSegments().get(1);
                result = db.update(u.getTableName(), values, whereWithId(selection), addIdToSelectionArgs(id, selectionArgs));
            }
            case ARTICLE_READ -> {
                result = db.update(u.getTableName(), values, selection, selectionArgs);
            }
            case ARTICLE_READ_ID -> {
                String id = uri.getPathSegments().get(1);
                result = db.update(u.getTableName(), values, whereWithId(selection), addIdToSelectionArgs(id, selectionArgs));
            }
            case CUSTOM_MAIN_MENU_LIST_RECORD -> {
                result = db.update(u.getTableName(), values, selection, selectionArgs);
            }
            case CUSTOM_MAIN_MENU_LIST_RECORD_ID -> {
                String id = uri.getPathSegments().get(1);
                result = db.update(u.getTableName(), values, whereWithId(selection), addIdToSelectionArgs(id, selectionArgs));
            }
            case REDEEMED_GIFT -> {
                result = db.update(u.getTableName(), values, selection, selectionArgs);
            }
            case REDEEMED_GIFT_ID -> {
                String id = uri.getPathSegments().get(1);
                result = db.update(u.getTableName(), values, whereWithId(selection), addIdToSelectionArgs(id, selectionArgs));
            }
            case NOTIFICATION_LIST -> {
                result = db.update(u.getTableName(), values, selection, selectionArgs);
            }
            case NOTIFICATION_LIST_ID -> {
                String id = uri.getPathSegments().get(1);
                result = db.update(u.getTableName(), values, whereWithId(selection), addIdToSelectionArgs(id, selectionArgs));
            }
            case SERVICE_CENTRE_CATEGORY_INFO_RECORD -> {
                result = db.update(u.getTableName(), values, selection, selectionArgs);
            }
            // Same mapping as the other row cases: the id from segment 1 is combined with the
            // caller's selection, so a selection that excludes the row gives a result of 0 even
            // though the row exists.
            case SERVICE_CENTRE_CATEGORY_INFO_RECORD_ID -> {
                String id = uri.getPathSegments().get(1);
                result = db.update(u.getTableName(), values, whereWithId(selection), addIdToSelectionArgs(id, selectionArgs));
            }
        }
        // Posted even when result is 0, so observers of this URI, and cursors on the table URI
        // through their descendant registration, may reload without any row having changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return result;
    }

}
