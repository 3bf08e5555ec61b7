/*
 * Defines the SQLite schema behind a content provider, with one nested final class per table that
 * pairs a Columns enum of column names and SQL types with the table name, a content URI, two MIME
 * types and a projection. Each class builds its CREATE TABLE statement from the enum, so the
 * enum's declaration order fixes the physical column order, the projection order and the cursor
 * index returned by getIndex. upgradeTable rebuilds a table from scratch when the stored version
 * is below 4 and throws when the stored version exceeds the target. Bulk loading needs two steps
 * in order: a caller compiles getBulkInsertString() once into a SQLiteStatement, then calls
 * bindValuesInBulkInsert for each row, whose bind positions follow that same column order and turn
 * null text into an empty string.
 */
package com.lorvelia.android.data.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

import com.lorvelia.android.data.provider.util.ColumnMetadata;

/**
 * Describes the tables and columns of the Twgh content provider, how to create and upgrade them,
 * and the constants that are useful when querying.
 */
public abstract class TwghContent {
    // Prevent instantiation.
    private TwghContent() {
    }

    // The Uri used when querying/inserting into twghContent.
    public static final Uri CONTENT_URI = Uri.parse("content://com.lorvelia.android.provider.TwghProvider");

    /**
     * Contains strings for mime-type and the tables names for ServiceCentreCategoryInfoRecord entries.
     */

    public static final class ServiceCentreCategoryInfoRecord extends TwghContent {
        /**
         * Private, so the class only holds static schema members and is never instantiated. It can
         * still extend the abstract base, whose constructor is private, because a nested class may
         * call private members of its enclosing class. The same holds for every table class below.
         */
        private ServiceCentreCategoryInfoRecord() {
        }

        /**
         * Each constant carries the SQL column name and its SQLite type keyword. Declaration order
         * matters: createTable, PROJECTION, getBulkInsertString and the bind positions in
         * bindValuesInBulkInsert all list columns in this order, and getIndex returns the ordinal.
         * Inserting a constant in the middle shifts every later index and bind position, so all
         * five places must change together.
         */
        public enum Columns implements ColumnMetadata {
            _ID("_id", "integer"),
            CATEGORY_ID("CategoryID", "text"),
            CATEGORY_NAME_EN("CategoryName_EN", "text"),
            CATEGORY_NAME_SC("CategoryName_SC", "text"),
            CATEGORY_NAME_TC("CategoryName_TC", "text"),
            SUB_CATEGORY_ID("SubCategoryID", "text"),
            SUB_CATEGORY_NAME_EN("SubCategoryName_EN", "text"),
            SUB_CATEGORY_NAME_SC("SubCategoryName_SC", "text"),
            SUB_CATEGORY_NAME_TC("SubCategoryName_TC", "text"),
            /**
             * SubCategoryOrder is the only integer column besides _id, so it is the only non-key
             * value bound with bindLong; the eight columns between them are text and are bound
             * with bindString.
             */
            SUB_CATEGORY_ORDER("SubCategoryOrder", "integer");

            /**
             * Exact identifier written into SQL and used as the ContentValues key. ContentValues
             * lookups are case-sensitive even though SQLite identifiers are not, so a caller
             * putting "categoryid" instead of "CategoryID" gets nothing back from getAsString.
             */
            private final String mName;
            /**
             * Type keyword copied verbatim after the name in CREATE TABLE, which gives the column
             * its SQLite affinity: text, integer or real.
             */
            private final String mType;

            Columns(String name, String type) {
                mName = name;
                mType = type;
            }

            /**
             * Returns the ordinal, which equals the column's position in PROJECTION because
             * PROJECTION lists every constant in declaration order. For example CATEGORY_NAME_EN
             * gives 2, so cursor.getString(2) reads the English category name from a cursor
             * queried with PROJECTION; a cursor built from any other projection needs its own
             * indexes.
             */
            public int    getIndex() { return ordinal();    }
            /**
             * Implements ColumnMetadata; the returned string is the SQL identifier and the
             * ContentValues key at the same time.
             */
            @Override
            public String getName()  { return mName; }
            @Override
            public String getType()  { return mType; }
        };

        /**
         * Used only for the informational log line written when upgradeTable discards the table.
         */
        private static final String LOG_TAG = "ServiceCentreCategoryInfoRecord";

        /**
         * Used in every statement built here and appended to the provider root to form
         * CONTENT_URI, so renaming it changes both the table on disk and the public URI clients
         * use.
         */
        public static final String TABLE_NAME   = "serviceCentreCategoryInfoRecord";

        /**
         * Concatenates the root URI's string form, a slash and TABLE_NAME, giving the root
         * followed by /serviceCentreCategoryInfoRecord; it is parsed once when the class is
         * initialised.
         */
        public static final Uri CONTENT_URI =
                Uri.parse(TwghContent.CONTENT_URI + "/" + TABLE_NAME);

        /**
         * Follows the Android convention of a vnd.android.cursor.dir type for a result of many
         * rows and vnd.android.cursor.item for a single row; the two strings differ only in that
         * prefix.
         */
        public static final String TYPE_DIR_TYPE   = "vnd.android.cursor.dir/twgh-servicecentrecategoryinforecord";
        public static final String TYPE_ELEM_TYPE  = "vnd.android.cursor.item/twgh-servicecentrecategoryinforecord";

        /**
         * All ten column names in enum order; the trailing comma is allowed in a Java array
         * initializer and adds no element, so the array length stays ten.
         */
        public static final String[] PROJECTION = new String[] {
            Columns._ID.getName(), Columns.CATEGORY_ID.getName(), Columns.CATEGORY_NAME_EN.getName(), 
            Columns.CATEGORY_NAME_SC.getName(), Columns.CATEGORY_NAME_TC.getName(), Columns.SUB_CATEGORY_ID.getName(), 
            Columns.SUB_CATEGORY_NAME_EN.getName(), Columns.SUB_CATEGORY_NAME_SC.getName(), Columns.SUB_CATEGORY_NAME_TC.getName(), 
            Columns.SUB_CATEGORY_ORDER.getName(),
        };

        /**
         * Create the servicecentrecategoryinforecord table with the given database.
         * 
         * @param database
         */
        public static void createTable(SQLiteDatabase database) {
            // Produces CREATE TABLE serviceCentreCategoryInfoRecord (_id integer, CategoryID text,
            // … , SubCategoryOrder integer, PRIMARY KEY (_id)). Because _id is declared integer
            // and is the sole primary key, SQLite makes it an alias for the rowid, so a second row
            // with the same _id is rejected and a row inserted without _id gets one assigned.
            // There is no IF NOT EXISTS, so calling this while the table exists raises an
            // SQLiteException.
            database.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                    + Columns._ID.getName() + " " + Columns._ID.getType()
                     + ", " + Columns.CATEGORY_ID.getName() + " " + Columns.CATEGORY_ID.getType()
                     + ", " + Columns.CATEGORY_NAME_EN.getName() + " " + Columns.CATEGORY_NAME_EN.getType()
                     + ", " + Columns.CATEGORY_NAME_SC.getName() + " " + Columns.CATEGORY_NAME_SC.getType()
                     + ", " + Columns.CATEGORY_NAME_TC.getName() + " " + Columns.CATEGORY_NAME_TC.getType()
                     + ", " + Columns.SUB_CATEGORY_ID.getName() + " " + Columns.SUB_CATEGORY_ID.getType()
                     + ", " + Columns.SUB_CATEGORY_NAME_EN.getName() + " " + Columns.SUB_CATEGORY_NAME_EN.getType()
                     + ", " + Columns.SUB_CATEGORY_NAME_SC.getName() + " " + Columns.SUB_CATEGORY_NAME_SC.getType()
                     + ", " + Columns.SUB_CATEGORY_NAME_TC.getName() + " " + Columns.SUB_CATEGORY_NAME_TC.getType()
                     + ", " + Columns.SUB_CATEGORY_ORDER.getName() + " " + Columns.SUB_CATEGORY_ORDER.getType()
                     + ", PRIMARY KEY (" + Columns._ID.getName() + "));");
        }

        /**
         * Upgrades the servicecentrecategoryinforecord table between the given old and new version.
         * 
         * @param database
         * @param oldVersion
         * @param newVersion
         */
        public static void upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {
            // Working copy of the stored version; only the two comparisons below read it.
            int version = oldVersion;
            // Any database older than version 4 is rebuilt rather than migrated: with oldVersion 3
            // and newVersion 5 the table is dropped, recreated empty and the method returns at
            // once, so every cached row is gone and the newVersion check below is skipped.
            if (version < 4) {
                Log.i(LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion + ", data will be lost!");
                // IF EXISTS keeps the drop from failing when the old schema never had this table,
                // so the same path also creates tables that are new to the database.
                database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                // Must follow the drop: createTable has no IF NOT EXISTS and would fail against
                // the old table still present.
                createTable(database);
                return;
            }

            // Reached only with oldVersion of 4 or more. Stored 4 with target 5 passes through
            // with no schema change at all; stored 6 with target 5 throws, leaving the table as it
            // was.
            if (version > newVersion) {
                throw new IllegalStateException("Error upgrading the database to version " + newVersion);
            }
        }

        /**
         * Returns a parameterised INSERT naming all ten columns in enum order followed by ten
         * placeholders. A caller compiles it once and reuses the statement for each row through
         * bindValuesInBulkInsert, whose positions 1 to 10 match this list. It is a plain INSERT,
         * so a row whose _id already exists fails with a constraint error instead of replacing the
         * stored row.
         */
        static String getBulkInsertString() {
            return "INSERT INTO " + TABLE_NAME + " ( " + Columns._ID.getName() + ", " + 
                Columns.CATEGORY_ID.getName() + ", " + 
                Columns.CATEGORY_NAME_EN.getName() + ", " + 
                Columns.CATEGORY_NAME_SC.getName() + ", " + 
                Columns.CATEGORY_NAME_TC.getName() + ", " + 
                Columns.SUB_CATEGORY_ID.getName() + ", " + 
                Columns.SUB_CATEGORY_NAME_EN.getName() + ", " + 
                Columns.SUB_CATEGORY_NAME_SC.getName() + ", " + 
                Columns.SUB_CATEGORY_NAME_TC.getName() + ", " + 
                Columns.SUB_CATEGORY_ORDER.getName() + " ) "
                    + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        }

        /**
         * Fills one row's parameters from values keyed by column name. Bind indexes start at 1, so
         * position n is the n-th column named in getBulkInsertString. Text columns fall back to an
         * empty string because SQLiteStatement.bindString throws IllegalArgumentException on null;
         * the two integer columns have no fallback.
         */
        static void bindValuesInBulkInsert(SQLiteStatement statement, ContentValues values) {
            // getAsLong returns null when _id is absent or cannot be converted to a long, and
            // unboxing that null for bindLong throws NullPointerException, so each row passed in
            // must carry an _id.
            statement.bindLong(1, values.getAsLong(Columns._ID.getName()));

            String temp_categoryID   = values.getAsString(Columns.CATEGORY_ID.getName());
            // A missing or null CategoryID is stored as an empty string rather than SQL NULL, so a
            // query testing CategoryID IS NULL never matches rows written here; test for an empty
            // string instead.
            temp_categoryID   = (temp_categoryID   == null) ? "" : temp_categoryID;
            statement.bindString(2, temp_categoryID);

            // The three category names are bound to positions 3, 4 and 5 in EN, SC, TC order,
            // matching the enum; other tables in this file order their language columns
            // differently.
            String temp_categoryName_En   = values.getAsString(Columns.CATEGORY_NAME_EN.getName());
            temp_categoryName_En   = (temp_categoryName_En   == null) ? "" : temp_categoryName_En;
            statement.bindString(3, temp_categoryName_En);

            String temp_categoryName_Sc   = values.getAsString(Columns.CATEGORY_NAME_SC.getName());
            temp_categoryName_Sc   = (temp_categoryName_Sc   == null) ? "" : temp_categoryName_Sc;
            statement.bindString(4, temp_categoryName_Sc);

            String temp_categoryName_Tc   = values.getAsString(Columns.CATEGORY_NAME_TC.getName());
            temp_categoryName_Tc   = (temp_categoryName_Tc   == null) ? "" : temp_categoryName_Tc;
            statement.bindString(5, temp_categoryName_Tc);

            // Sub-category id and names take positions 6 to 9, again defaulting to an empty string
            // when the key is missing.
            String temp_subCategoryID   = values.getAsString(Columns.SUB_CATEGORY_ID.getName());
            temp_subCategoryID   = (temp_subCategoryID   == null) ? "" : temp_subCategoryID;
            statement.bindString(6, temp_subCategoryID);

            String temp_subCategoryName_En   = values.getAsString(Columns.SUB_CATEGORY_NAME_EN.getName());
            temp_subCategoryName_En   = (temp_subCategoryName_En   == null) ? "" : temp_subCategoryName_En;
            statement.bindString(7, temp_subCategoryName_En);

            String temp_subCategoryName_Sc   = values.getAsString(Columns.SUB_CATEGORY_NAME_SC.getName());
            temp_subCategoryName_Sc   = (temp_subCategoryName_Sc   == null) ? "" : temp_subCategoryName_Sc;
            statement.bindString(8, temp_subCategoryName_Sc);

            String temp_subCategoryName_Tc   = values.getAsString(Columns.SUB_CATEGORY_NAME_TC.getName());
            temp_subCategoryName_Tc   = (temp_subCategoryName_Tc   == null) ? "" : temp_subCategoryName_Tc;
            statement.bindString(9, temp_subCategoryName_Tc);

            // getAsLong also parses a String value, so SubCategoryOrder supplied as "3" binds 3; a
            // non-numeric string such as "3a" yields null and the bind throws
            // NullPointerException.
            statement.bindLong(10, values.getAsLong(Columns.SUB_CATEGORY_ORDER.getName()));
        }
    }

    /**
     * Contains strings for mime-type and the tables names for Notification entries.
     */

    public static final class NotificationList extends TwghContent {
        /**
         * No instances; callers reach the table's constants and statements through the class name.
         */
        private NotificationList() {
        }

        /**
         * Three columns, the integer key and two text columns; their order fixes cursor indexes 0,
         * 1 and 2 for a query with PROJECTION.
         */
        public enum Columns implements ColumnMetadata {
            _ID("_id", "integer"),
            NOTIFICATION_DETAIL("NotificationDetail", "text"),
            /**
             * SentDateTime is declared text, so sorting on it in SQL is a string comparison;
             * values compare in time order only if every row uses the same fixed-width format.
             */
            SENT_DATE_TIME("SentDateTime", "text");

            private final String mName;
            private final String mType;

            Columns(String name, String type) {
                mName = name;
                mType = type;
            }

            /**
             * For example SENT_DATE_TIME returns 2, its position in PROJECTION.
             */
            public int    getIndex() { return ordinal();    }
            @Override
            public String getName()  { return mName; }
            @Override
            public String getType()  { return mType; }
        };

        /**
         * Used only by the drop-and-recreate log message in upgradeTable.
         */
        private static final String LOG_TAG = "NotificationList";

        public static final String TABLE_NAME   = "notificationList";

        /**
         * Resolves to the provider root followed by /notificationList; the path segment keeps the
         * mixed case of TABLE_NAME.
         */
        public static final Uri CONTENT_URI =
                Uri.parse(TwghContent.CONTENT_URI + "/" + TABLE_NAME);

        /**
         * The MIME subtype is the lower-cased table name after a twgh- prefix, so it cannot be
         * produced from TABLE_NAME by plain concatenation.
         */
        public static final String TYPE_DIR_TYPE   = "vnd.android.cursor.dir/twgh-notificationlist";
        public static final String TYPE_ELEM_TYPE  = "vnd.android.cursor.item/twgh-notificationlist";

        /**
         * The key plus both text columns, in enum order.
         */
        public static final String[] PROJECTION = new String[] {
            Columns._ID.getName(), Columns.NOTIFICATION_DETAIL.getName(), Columns.SENT_DATE_TIME.getName(),
        };

        /**
         * Create the notificationlist table with the given database.
         * 
         * @param database
         */
        public static void createTable(SQLiteDatabase database) {
            // Builds CREATE TABLE notificationList (_id integer, NotificationDetail text,
            // SentDateTime text, PRIMARY KEY (_id)). The column list is written out rather than
            // looped over the enum, so a constant added to Columns is not created until this
            // statement is extended as well.
            database.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                    + Columns._ID.getName() + " " + Columns._ID.getType()
                     + ", " + Columns.NOTIFICATION_DETAIL.getName() + " " + Columns.NOTIFICATION_DETAIL.getType()
                     + ", " + Columns.SENT_DATE_TIME.getName() + " " + Columns.SENT_DATE_TIME.getType()
                     + ", PRIMARY KEY (" + Columns._ID.getName() + "));");
        }

        /**
         * Upgrades the notificationlist table between the given old and new version.
         * 
         * @param database
         * @param oldVersion
         * @param newVersion
         */
        public static void upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {
            int version = oldVersion;
            // Stored versions below 4 lose the whole notification list: with oldVersion 2 the
            // table is dropped and recreated empty before returning.
            if (version < 4) {
                Log.i(LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion + ", data will be lost!");
                database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                createTable(database);
                return;
            }

            // Only stored versions of 4 or more arrive here; those not above newVersion keep their
            // rows untouched.
            if (version > newVersion) {
                throw new IllegalStateException("Error upgrading the database to version " + newVersion);
            }
        }

        /**
         * Yields INSERT INTO notificationList ( _id, NotificationDetail, SentDateTime ) VALUES (?,
         * ?, ?), three placeholders matching the three binds in bindValuesInBulkInsert.
         */
        static String getBulkInsertString() {
            return "INSERT INTO " + TABLE_NAME + " ( " + Columns._ID.getName() + ", " + 
                Columns.NOTIFICATION_DETAIL.getName() + ", " + 
                Columns.SENT_DATE_TIME.getName() + " ) "
                    + "VALUES (?, ?, ?)";
        }

        /**
         * Binds one notification: the key at 1, the detail at 2 and the timestamp at 3, with null
         * or missing text stored as an empty string.
         */
        static void bindValuesInBulkInsert(SQLiteStatement statement, ContentValues values) {
            // A row without a convertible _id makes getAsLong return null and the unboxing for
            // bindLong throw.
            statement.bindLong(1, values.getAsLong(Columns._ID.getName()));

            String temp_notificationDetail   = values.getAsString(Columns.NOTIFICATION_DETAIL.getName());
            // bindString would throw on null, hence the empty-string fallback; an absent detail
            // therefore reads back as "" rather than null from a cursor.
            temp_notificationDetail   = (temp_notificationDetail   == null) ? "" : temp_notificationDetail;
            statement.bindString(2, temp_notificationDetail);

            String temp_sentDateTime   = values.getAsString(Columns.SENT_DATE_TIME.getName());
            temp_sentDateTime   = (temp_sentDateTime   == null) ? "" : temp_sentDateTime;
            statement.bindString(3, temp_sentDateTime);
        }
    }

    /**
     * Contains strings for mime-type and the tables names for Redeemed Gift entries.
     */

    public static final class RedeemedGift extends TwghContent {
        /**
         * Holder class only; the private constructor keeps it from being instantiated.
         */
        private RedeemedGift() {
        }

        /**
         * Four columns; QUANTITY is declared text, not integer, so quantities are stored and
         * compared as strings.
         */
        public enum Columns implements ColumnMetadata {
            _ID("_id", "integer"),
            GIFT_ID("GiftId", "text"),
            QUANTITY("quantity", "text"),
            EXPIRY_DATE("expiryDate", "text");

            private final String mName;
            private final String mType;

            Columns(String name, String type) {
                mName = name;
                mType = type;
            }

            /**
             * GIFT_ID gives 1, QUANTITY 2 and EXPIRY_DATE 3, matching PROJECTION.
             */
            public int    getIndex() { return ordinal();    }
            @Override
            public String getName()  { return mName; }
            @Override
            public String getType()  { return mType; }
        };

        private static final String LOG_TAG = "RedeemedGift";

        /**
         * Table name shared by the SQL statements and the URI path segment.
         */
        public static final String TABLE_NAME   = "redeemedGift";

        /**
         * Root URI plus /redeemedGift.
         */
        public static final Uri CONTENT_URI =
                Uri.parse(TwghContent.CONTENT_URI + "/" + TABLE_NAME);

        public static final String TYPE_DIR_TYPE   = "vnd.android.cursor.dir/twgh-redeemedgift";
        public static final String TYPE_ELEM_TYPE  = "vnd.android.cursor.item/twgh-redeemedgift";

        /**
         * Four names in enum order, so getIndex lines up with cursor columns.
         */
        public static final String[] PROJECTION = new String[] {
            Columns._ID.getName(), Columns.GIFT_ID.getName(), Columns.QUANTITY.getName(),
            Columns.EXPIRY_DATE.getName(),
        };

        /**
         * Create the redeemedgift table with the given database.
         * 
         * @param database
         */
        public static void createTable(SQLiteDatabase database) {
            // Builds CREATE TABLE redeemedGift (_id integer, GiftId text, quantity text,
            // expiryDate text, PRIMARY KEY (_id)); the lower-case quantity and expiryDate
            // identifiers are what queries and ContentValues keys must use.
            database.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                    + Columns._ID.getName() + " " + Columns._ID.getType()
                     + ", " + Columns.GIFT_ID.getName() + " " + Columns.GIFT_ID.getType()
                     + ", " + Columns.QUANTITY.getName() + " " + Columns.QUANTITY.getType()
                     + ", " + Columns.EXPIRY_DATE.getName() + " " + Columns.EXPIRY_DATE.getType()
                     + ", PRIMARY KEY (" + Columns._ID.getName() + "));");
        }

        /**
         * Upgrades the redeemedgift table between the given old and new version.
         * 
         * @param database
         * @param oldVersion
         * @param newVersion
         */
        public static void upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {
            int version = oldVersion;
            // A stored version below 4 discards all redeemed-gift rows and rebuilds the empty
            // table.
            if (version < 4) {
                Log.i(LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion + ", data will be lost!");
                database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                createTable(database);
                return;
            }

            // Throws only when the stored version is both at least 4 and greater than the target.
            if (version > newVersion) {
                throw new IllegalStateException("Error upgrading the database to version " + newVersion);
            }
        }

        /**
         * Four-column INSERT with four placeholders; position order is _id, GiftId, quantity,
         * expiryDate.
         */
        static String getBulkInsertString() {
            return "INSERT INTO " + TABLE_NAME + " ( " + Columns._ID.getName() + ", " + 
                Columns.GIFT_ID.getName() + ", " + 
                Columns.QUANTITY.getName() + ", " + 
                Columns.EXPIRY_DATE.getName() + " ) "
                    + "VALUES (?, ?, ?, ?)";
        }

        /**
         * Binds one redeemed gift; every value after the key is bound as text.
         */
        static void bindValuesInBulkInsert(SQLiteStatement statement, ContentValues values) {
            statement.bindLong(1, values.getAsLong(Columns._ID.getName()));

            // Missing GiftId becomes an empty string, so the row is still inserted and is matched
            // by GiftId = '' rather than IS NULL.
            String temp_giftId   = values.getAsString(Columns.GIFT_ID.getName());
            temp_giftId   = (temp_giftId   == null) ? "" : temp_giftId;
            statement.bindString(2, temp_giftId);

            // Because the column is text, getAsString converts whatever was put: an Integer 5
            // becomes "5", so numeric input works here without the null risk of getAsLong.
            String temp_quantity   = values.getAsString(Columns.QUANTITY.getName());
            temp_quantity   = (temp_quantity   == null) ? "" : temp_quantity;
            statement.bindString(3, temp_quantity);

            // An absent expiry date is stored as an empty string.
            String temp_expiryDate   = values.getAsString(Columns.EXPIRY_DATE.getName());
            temp_expiryDate   = (temp_expiryDate   == null) ? "" : temp_expiryDate;
            statement.bindString(4, temp_expiryDate);
        }
    }

    /**
     * Contains strings for mime-type and the tables names for CustomMainMenuListRecord entries.
     */

    public static final class CustomMainMenuListRecord extends TwghContent {
        /**
         * Not instantiable; used only for its static members.
         */
        private CustomMainMenuListRecord() {
        }

        /**
         * Eleven columns; the item names run EN, TC, SC, so their indexes are 2, 3 and 4, unlike
         * the EN, SC, TC order of the service-centre category table.
         */
        public enum Columns implements ColumnMetadata {
            _ID("_id", "integer"),
            MAIN_MENU_ID("MainMenuID", "text"),
            MAIN_MENU_ITEM_EN("MainMenuItem_EN", "text"),
            MAIN_MENU_ITEM_TC("MainMenuItem_TC", "text"),
            MAIN_MENU_ITEM_SC("MainMenuItem_SC", "text"),
            ICON_LINK("IconLink", "text"),
            MENU_TYPE("MenuType", "text"),
            EXPIRY_DATE("ExpiryDate", "text"),
            SUB_MENU_ID("SubMenuId", "text"),
            /**
             * isCustom and IsDefault are integer columns bound with bindLong, so both must be
             * present in each row passed to bindValuesInBulkInsert.
             */
            IS_CUSTOM("isCustom", "integer"),
            IS_DEFAULT("IsDefault", "integer");

            private final String mName;
            private final String mType;

            Columns(String name, String type) {
                mName = name;
                mType = type;
            }

            /**
             * For example IS_CUSTOM returns 9 and IS_DEFAULT 10, their positions in PROJECTION.
             */
            public int    getIndex() { return ordinal();    }
            @Override
            public String getName()  { return mName; }
            @Override
            public String getType()  { return mType; }
        };

        private static final String LOG_TAG = "CustomMainMenuListRecord";

        /**
         * Table name for the SQL and for the URI segment /customMainMenuListRecord.
         */
        public static final String TABLE_NAME   = "customMainMenuListRecord";

        public static final Uri CONTENT_URI =
                Uri.parse(TwghContent.CONTENT_URI + "/" + TABLE_NAME);

        public static final String TYPE_DIR_TYPE   = "vnd.android.cursor.dir/twgh-custommainmenulistrecord";
        public static final String TYPE_ELEM_TYPE  = "vnd.android.cursor.item/twgh-custommainmenulistrecord";

        /**
         * All eleven column names in enum order.
         */
        public static final String[] PROJECTION = new String[] {
            Columns._ID.getName(), Columns.MAIN_MENU_ID.getName(), Columns.MAIN_MENU_ITEM_EN.getName(), 
            Columns.MAIN_MENU_ITEM_TC.getName(), Columns.MAIN_MENU_ITEM_SC.getName(), Columns.ICON_LINK.getName(), 
            Columns.MENU_TYPE.getName(), Columns.EXPIRY_DATE.getName(), Columns.SUB_MENU_ID.getName(), 
            Columns.IS_CUSTOM.getName(), Columns.IS_DEFAULT.getName(),
        };

        /**
         * Create the custommainmenulistrecord table with the given database.
         * 
         * @param database
         */
        public static void createTable(SQLiteDatabase database) {
            // Creates the table with _id as rowid alias and the other ten columns in enum order;
            // the layout is the main-menu table's without its three redirect URL columns.
            database.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                    + Columns._ID.getName() + " " + Columns._ID.getType()
                     + ", " + Columns.MAIN_MENU_ID.getName() + " " + Columns.MAIN_MENU_ID.getType()
                     + ", " + Columns.MAIN_MENU_ITEM_EN.getName() + " " + Columns.MAIN_MENU_ITEM_EN.getType()
                     + ", " + Columns.MAIN_MENU_ITEM_TC.getName() + " " + Columns.MAIN_MENU_ITEM_TC.getType()
                     + ", " + Columns.MAIN_MENU_ITEM_SC.getName() + " " + Columns.MAIN_MENU_ITEM_SC.getType()
                     + ", " + Columns.ICON_LINK.getName() + " " + Columns.ICON_LINK.getType()
                     + ", " + Columns.MENU_TYPE.getName() + " " + Columns.MENU_TYPE.getType()
                     + ", " + Columns.EXPIRY_DATE.getName() + " " + Columns.EXPIRY_DATE.getType()
                     + ", " + Columns.SUB_MENU_ID.getName() + " " + Columns.SUB_MENU_ID.getType()
                     + ", " + Columns.IS_CUSTOM.getName() + " " + Columns.IS_CUSTOM.getType()
                     + ", " + Columns.IS_DEFAULT.getName() + " " + Columns.IS_DEFAULT.getType()
                     + ", PRIMARY KEY (" + Columns._ID.getName() + "));");
        }

        /**
         * Upgrades the custommainmenulistrecord table between the given old and new version.
         * 
         * @param database
         * @param oldVersion
         * @param newVersion
         */
        public static void upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {
            int version = oldVersion;
            // Stored versions below 4 drop and recreate this table empty, so custom menu entries
            // are not carried across such an upgrade.
            if (version < 4) {
                Log.i(LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion + ", data will be lost!");
                database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                createTable(database);
                return;
            }

            // With stored version 4 or more and not above the target, the existing rows are kept
            // as they are.
            if (version > newVersion) {
                throw new IllegalStateException("Error upgrading the database to version " + newVersion);
            }
        }

        static String getBulkInsertString() {
            // INSERT naming all eleven columns in enum order with eleven placeholders.
            return "INSERT INTO " + TABLE_NAME + " ( " + Columns._ID.getName() + ", " + 
                Columns.MAIN_MENU_ID.getName() + ", " + 
                Columns.MAIN_MENU_ITEM_EN.getName() + ", " + 
                Columns.MAIN_MENU_ITEM_TC.getName() + ", " + 
                Columns.MAIN_MENU_ITEM_SC.getName() + ", " + 
                Columns.ICON_LINK.getName() + ", " + 
                Columns.MENU_TYPE.getName() + ", " + 
                Columns.EXPIRY_DATE.getName() + ", " + 
                Columns.SUB_MENU_ID.getName() + ", " + 
                Columns.IS_CUSTOM.getName() + ", " + 
                Columns.IS_DEFAULT.getName() + " ) "
                    + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        }

        /**
         * Binds one custom menu entry; positions 2 to 9 are text with an empty-string fallback,
         * positions 10 and 11 are integers with none.
         */
        static void bindValuesInBulkInsert(SQLiteStatement statement, ContentValues values) {
            // Key at position 1; null from getAsLong would fail the unboxing.
            statement.bindLong(1, values.getAsLong(Columns._ID.getName()));

            String temp_mainMenuID   = values.getAsString(Columns.MAIN_MENU_ID.getName());
            temp_mainMenuID   = (temp_mainMenuID   == null) ? "" : temp_mainMenuID;
            statement.bindString(2, temp_mainMenuID);

            // The three item names go to positions 3, 4 and 5 in EN, TC, SC order, following the
            // enum rather than alphabetical order.
            String temp_mainMenuItem_En   = values.getAsString(Columns.MAIN_MENU_ITEM_EN.getName());
            temp_mainMenuItem_En   = (temp_mainMenuItem_En   == null) ? "" : temp_mainMenuItem_En;
            statement.bindString(3, temp_mainMenuItem_En);

            String temp_mainMenuItem_Tc   = values.getAsString(Columns.MAIN_MENU_ITEM_TC.getName());
            temp_mainMenuItem_Tc   = (temp_mainMenuItem_Tc   == null) ? "" : temp_mainMenuItem_Tc;
            statement.bindString(4, temp_mainMenuItem_Tc);

            String temp_mainMenuItem_Sc   = values.getAsString(Columns.MAIN_MENU_ITEM_SC.getName());
            temp_mainMenuItem_Sc   = (temp_mainMenuItem_Sc   == null) ? "" : temp_mainMenuItem_Sc;
            statement.bindString(5, temp_mainMenuItem_Sc);

            // IconLink, MenuType, ExpiryDate and SubMenuId follow at positions 6 to 9, each stored
            // as "" when absent.
            String temp_iconLink   = values.getAsString(Columns.ICON_LINK.getName());
            temp_iconLink   = (temp_iconLink   == null) ? "" : temp_iconLink;
            statement.bindString(6, temp_iconLink);

            String temp_menuType   = values.getAsString(Columns.MENU_TYPE.getName());
            temp_menuType   = (temp_menuType   == null) ? "" : temp_menuType;
            statement.bindString(7, temp_menuType);

            String temp_expiryDate   = values.getAsString(Columns.EXPIRY_DATE.getName());
            temp_expiryDate   = (temp_expiryDate   == null) ? "" : temp_expiryDate;
            statement.bindString(8, temp_expiryDate);

            String temp_subMenuId   = values.getAsString(Columns.SUB_MENU_ID.getName());
            temp_subMenuId   = (temp_subMenuId   == null) ? "" : temp_subMenuId;
            statement.bindString(9, temp_subMenuId);

            // getAsLong accepts a Number or a numeric String, so isCustom given as "1" binds 1; a
            // missing value throws on unboxing.
            statement.bindLong(10, values.getAsLong(Columns.IS_CUSTOM.getName()));

            // IsDefault is the last placeholder, position 11, matching the eleventh column in
            // getBulkInsertString.
            statement.bindLong(11, values.getAsLong(Columns.IS_DEFAULT.getName()));
        }
    }

    /**
     * Contains strings for mime-type and the tables names for ArticleRead entries.
     */

    public static final class ArticleRead extends TwghContent {
        /**
         * Holder class; no instances.
         */
        private ArticleRead() {
        }

        /**
         * Just the key and ArticleId, a text column; the name differs from ArticleID in other
         * tables only by case, which SQLite ignores in identifiers but ContentValues does not.
         */
        public enum Columns implements ColumnMetadata {
            _ID("_id", "integer"),
            ARTICLE_ID("ArticleId", "text");

            private final String mName;
            private final String mType;

            Columns(String name, String type) {
                mName = name;
                mType = type;
            }

            /**
             * ARTICLE_ID returns 1.
             */
            public int    getIndex() { return ordinal();    }
            @Override
            public String getName()  { return mName; }
            @Override
            public String getType()  { return mType; }
        };

        private static final String LOG_TAG = "ArticleRead";

        /**
         * Table name and URI segment /articleRead.
         */
        public static final String TABLE_NAME   = "articleRead";

        public static final Uri CONTENT_URI =
                Uri.parse(TwghContent.CONTENT_URI + "/" + TABLE_NAME);

        public static final String TYPE_DIR_TYPE   = "vnd.android.cursor.dir/twgh-articleread";
        public static final String TYPE_ELEM_TYPE  = "vnd.android.cursor.item/twgh-articleread";

        /**
         * Two-column projection, _id then ArticleId.
         */
        public static final String[] PROJECTION = new String[] {
            Columns._ID.getName(), Columns.ARTICLE_ID.getName(),
        };

        /**
         * Create the articleread table with the given database.
         * 
         * @param database
         */
        public static void createTable(SQLiteDatabase database) {
            // Builds CREATE TABLE articleRead (_id integer, ArticleId text, PRIMARY KEY (_id));
            // nothing here stops two rows from sharing the same ArticleId, only the same _id.
            database.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                    + Columns._ID.getName() + " " + Columns._ID.getType()
                     + ", " + Columns.ARTICLE_ID.getName() + " " + Columns.ARTICLE_ID.getType()
                     + ", PRIMARY KEY (" + Columns._ID.getName() + "));");
        }

        /**
         * Upgrades the articleread table between the given old and new version.
         * 
         * @param database
         * @param oldVersion
         * @param newVersion
         */
        public static void upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {
            int version = oldVersion;
            // Stored versions below 4 lose the list of read articles, because the table is dropped
            // and recreated empty.
            if (version < 4) {
                Log.i(LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion + ", data will be lost!");
                database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                createTable(database);
                return;
            }

            // Throws only for a stored version of 4 or more that is above the target.
            if (version > newVersion) {
                throw new IllegalStateException("Error upgrading the database to version " + newVersion);
            }
        }

        /**
         * INSERT INTO articleRead ( _id, ArticleId ) VALUES (?, ?).
         */
        static String getBulkInsertString() {
            return "INSERT INTO " + TABLE_NAME + " ( " + Columns._ID.getName() + ", " + 
                Columns.ARTICLE_ID.getName() + " ) "
                    + "VALUES (?, ?)";
        }

        /**
         * Binds the key at 1 and the article id at 2.
         */
        static void bindValuesInBulkInsert(SQLiteStatement statement, ContentValues values) {
            statement.bindLong(1, values.getAsLong(Columns._ID.getName()));

            String temp_articleId   = values.getAsString(Columns.ARTICLE_ID.getName());
            // A missing article id is stored as "", which would create a row that matches no real
            // article.
            temp_articleId   = (temp_articleId   == null) ? "" : temp_articleId;
            statement.bindString(2, temp_articleId);
        }
    }

    /**
     * Contains strings for mime-type and the tables names for SubMenuListRecord entries.
     */

    public static final class SubMenuListRecord extends TwghContent {
        /**
         * Holder class only.
         */
        private SubMenuListRecord() {
        }

        /**
         * Seven columns; ParentMenuId is text and links a sub-menu entry to its parent only by
         * value, with no foreign-key constraint declared.
         */
        public enum Columns implements ColumnMetadata {
            _ID("_id", "integer"),
            SUB_MENU_ID("SubMenuID", "text"),
            SUB_MENU_ITEM_EN("SubMenuItem_EN", "text"),
            SUB_MENU_ITEM_TC("SubMenuItem_TC", "text"),
            SUB_MENU_ITEM_SC("SubMenuItem_SC", "text"),
            ICON_LINK("IconLink", "text"),
            PARENT_MENU_ID("ParentMenuId", "text");

            private final String mName;
            private final String mType;

            Columns(String name, String type) {
                mName = name;
                mType = type;
            }

            /**
             * For example PARENT_MENU_ID returns 6, the last position in PROJECTION.
             */
            public int    getIndex() { return ordinal();    }
            @Override
            public String getName()  { return mName; }
            @Override
            public String getType()  { return mType; }
        };

        private static final String LOG_TAG = "SubMenuListRecord";

        /**
         * Table name and URI segment /subMenuListRecord.
         */
        public static final String TABLE_NAME   = "subMenuListRecord";

        public static final Uri CONTENT_URI =
                Uri.parse(TwghContent.CONTENT_URI + "/" + TABLE_NAME);

        public static final String TYPE_DIR_TYPE   = "vnd.android.cursor.dir/twgh-submenulistrecord";
        public static final String TYPE_ELEM_TYPE  = "vnd.android.cursor.item/twgh-submenulistrecord";

        /**
         * Seven names in enum order.
         */
        public static final String[] PROJECTION = new String[] {
            Columns._ID.getName(), Columns.SUB_MENU_ID.getName(), Columns.SUB_MENU_ITEM_EN.getName(), 
            Columns.SUB_MENU_ITEM_TC.getName(), Columns.SUB_MENU_ITEM_SC.getName(), Columns.ICON_LINK.getName(), 
            Columns.PARENT_MENU_ID.getName(),
        };

        /**
         * Create the submenulistrecord table with the given database.
         * 
         * @param database
         */
        public static void createTable(SQLiteDatabase database) {
            // Creates the table with _id as the integer primary key followed by six text columns
            // in enum order.
            database.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                    + Columns._ID.getName() + " " + Columns._ID.getType()
                     + ", " + Columns.SUB_MENU_ID.getName() + " " + Columns.SUB_MENU_ID.getType()
                     + ", " + Columns.SUB_MENU_ITEM_EN.getName() + " " + Columns.SUB_MENU_ITEM_EN.getType()
                     + ", " + Columns.SUB_MENU_ITEM_TC.getName() + " " + Columns.SUB_MENU_ITEM_TC.getType()
                     + ", " + Columns.SUB_MENU_ITEM_SC.getName() + " " + Columns.SUB_MENU_ITEM_SC.getType()
                     + ", " + Columns.ICON_LINK.getName() + " " + Columns.ICON_LINK.getType()
                     + ", " + Columns.PARENT_MENU_ID.getName() + " " + Columns.PARENT_MENU_ID.getType()
                     + ", PRIMARY KEY (" + Columns._ID.getName() + "));");
        }

        /**
         * Upgrades the submenulistrecord table between the given old and new version.
         * 
         * @param database
         * @param oldVersion
         * @param newVersion
         */
        public static void upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {
            int version = oldVersion;
            // Drop-and-recreate for stored versions below 4; sub-menu rows are not migrated.
            if (version < 4) {
                Log.i(LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion + ", data will be lost!");
                database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                createTable(database);
                return;
            }

            // Stored versions from 4 up to the target keep their rows.
            if (version > newVersion) {
                throw new IllegalStateException("Error upgrading the database to version " + newVersion);
            }
        }

        static String getBulkInsertString() {
            // INSERT naming seven columns with seven placeholders in enum order.
            return "INSERT INTO " + TABLE_NAME + " ( " + Columns._ID.getName() + ", " + 
                Columns.SUB_MENU_ID.getName() + ", " + 
                Columns.SUB_MENU_ITEM_EN.getName() + ", " + 
                Columns.SUB_MENU_ITEM_TC.getName() + ", " + 
                Columns.SUB_MENU_ITEM_SC.getName() + ", " + 
                Columns.ICON_LINK.getName() + ", " + 
                Columns.PARENT_MENU_ID.getName() + " ) "
                    + "VALUES (?, ?, ?, ?, ?, ?, ?)";
        }

        /**
         * Binds one sub-menu row; everything after the key is text with an empty-string fallback.
         */
        static void bindValuesInBulkInsert(SQLiteStatement statement, ContentValues values) {
            statement.bindLong(1, values.getAsLong(Columns._ID.getName()));

            // The item names then go to positions 3, 4 and 5 in EN, TC, SC order.
            String temp_subMenuID   = values.getAsString(Columns.SUB_MENU_ID.getName());
            temp_subMenuID   = (temp_subMenuID   == null) ? "" : temp_subMenuID;
            statement.bindString(2, temp_subMenuID);

            String temp_subMenuItem_En   = values.getAsString(Columns.SUB_MENU_ITEM_EN.getName());
            temp_subMenuItem_En   = (temp_subMenuItem_En   == null) ? "" : temp_subMenuItem_En;
            statement.bindString(3, temp_subMenuItem_En);

            String temp_subMenuItem_Tc   = values.getAsString(Columns.SUB_MENU_ITEM_TC.getName());
            temp_subMenuItem_Tc   = (temp_subMenuItem_Tc   == null) ? "" : temp_subMenuItem_Tc;
            statement.bindString(4, temp_subMenuItem_Tc);

            String temp_subMenuItem_Sc   = values.getAsString(Columns.SUB_MENU_ITEM_SC.getName());
            temp_subMenuItem_Sc   = (temp_subMenuItem_Sc   == null) ? "" : temp_subMenuItem_Sc;
            statement.bindString(5, temp_subMenuItem_Sc);

            String temp_IconLink   = values.getAsString(Columns.ICON_LINK.getName());
            temp_IconLink   = (temp_IconLink   == null) ? "" : temp_IconLink;
            statement.bindString(6, temp_IconLink);

            // A missing ParentMenuId becomes "", so a query for children of a given parent will
            // not return this row.
            String temp_parentMenuId   = values.getAsString(Columns.PARENT_MENU_ID.getName());
            temp_parentMenuId   = (temp_parentMenuId   == null) ? "" : temp_parentMenuId;
            statement.bindString(7, temp_parentMenuId);
        }
    }

    /**
     * Contains strings for mime-type and the tables names for SubAppListRecord entries.
     */

    public static final class SubAppListRecord extends TwghContent {
        /**
         * Holder class only.
         */
        private SubAppListRecord() {
        }

        /**
         * Ten columns: the key and nine text columns holding ids, localised names and links for
         * each platform.
         */
        public enum Columns implements ColumnMetadata {
            _ID("_id", "integer"),
            APP_ID("AppID", "text"),
            APP_NAME_EN("AppName_EN", "text"),
            APP_NAME_TC("AppName_TC", "text"),
            APP_NAME_SC("AppName_SC", "text"),
            IOSLINK("IOSLink", "text"),
            IOSIDENTIFIER("IOSIdentifier", "text"),
            APP_ICON_LINK("AppIconLink", "text"),
            ANDROID_LINK("AndroidLink", "text"),
            ANDROID_IDENTIFIER("AndroidIdentifier", "text");

            private final String mName;
            private final String mType;

            Columns(String name, String type) {
                mName = name;
                mType = type;
            }

            /**
             * For example ANDROID_IDENTIFIER returns 9, the final position.
             */
            public int    getIndex() { return ordinal();    }
            @Override
            public String getName()  { return mName; }
            @Override
            public String getType()  { return mType; }
        };

        private static final String LOG_TAG = "SubAppListRecord";

        /**
         * Table name and URI segment /subAppListRecord.
         */
        public static final String TABLE_NAME   = "subAppListRecord";

        public static final Uri CONTENT_URI =
                Uri.parse(TwghContent.CONTENT_URI + "/" + TABLE_NAME);

        public static final String TYPE_DIR_TYPE   = "vnd.android.cursor.dir/twgh-subapplistrecord";
        public static final String TYPE_ELEM_TYPE  = "vnd.android.cursor.item/twgh-subapplistrecord";

        /**
         * Ten names in enum order.
         */
        public static final String[] PROJECTION = new String[] {
            Columns._ID.getName(), Columns.APP_ID.getName(), Columns.APP_NAME_EN.getName(), 
            Columns.APP_NAME_TC.getName(), Columns.APP_NAME_SC.getName(), Columns.IOSLINK.getName(), 
            Columns.IOSIDENTIFIER.getName(), Columns.APP_ICON_LINK.getName(), Columns.ANDROID_LINK.getName(), 
            Columns.ANDROID_IDENTIFIER.getName(),
        };

        /**
         * Create the subapplistrecord table with the given database.
         * 
         * @param database
         */
        public static void createTable(SQLiteDatabase database) {
            // Creates the table with _id as rowid alias and nine text columns.
            database.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                    + Columns._ID.getName() + " " + Columns._ID.getType()
                     + ", " + Columns.APP_ID.getName() + " " + Columns.APP_ID.getType()
                     + ", " + Columns.APP_NAME_EN.getName() + " " + Columns.APP_NAME_EN.getType()
                     + ", " + Columns.APP_NAME_TC.getName() + " " + Columns.APP_NAME_TC.getType()
                     + ", " + Columns.APP_NAME_SC.getName() + " " + Columns.APP_NAME_SC.getType()
                     + ", " + Columns.IOSLINK.getName() + " " + Columns.IOSLINK.getType()
                     + ", " + Columns.IOSIDENTIFIER.getName() + " " + Columns.IOSIDENTIFIER.getType()
                     + ", " + Columns.APP_ICON_LINK.getName() + " " + Columns.APP_ICON_LINK.getType()
                     + ", " + Columns.ANDROID_LINK.getName() + " " + Columns.ANDROID_LINK.getType()
                     + ", " + Columns.ANDROID_IDENTIFIER.getName() + " " + Columns.ANDROID_IDENTIFIER.getType()
                     + ", PRIMARY KEY (" + Columns._ID.getName() + "));");
        }

        /**
         * Upgrades the subapplistrecord table between the given old and new version.
         * 
         * @param database
         * @param oldVersion
         * @param newVersion
         */
        public static void upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {
            int version = oldVersion;
            // Stored versions below 4 get an empty rebuilt table.
            if (version < 4) {
                Log.i(LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion + ", data will be lost!");
                database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                createTable(database);
                return;
            }

            // Throws only when the stored version is at least 4 and above the target.
            if (version > newVersion) {
                throw new IllegalStateException("Error upgrading the database to version " + newVersion);
            }
        }

        static String getBulkInsertString() {
            // Ten-column INSERT; placeholder n maps to the n-th enum constant.
            return "INSERT INTO " + TABLE_NAME + " ( " + Columns._ID.getName() + ", " + 
                Columns.APP_ID.getName() + ", " + 
                Columns.APP_NAME_EN.getName() + ", " + 
                Columns.APP_NAME_TC.getName() + ", " + 
                Columns.APP_NAME_SC.getName() + ", " + 
                Columns.IOSLINK.getName() + ", " + 
                Columns.IOSIDENTIFIER.getName() + ", " + 
                Columns.APP_ICON_LINK.getName() + ", " + 
                Columns.ANDROID_LINK.getName() + ", " + 
                Columns.ANDROID_IDENTIFIER.getName() + " ) "
                    + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        }

        /**
         * Text columns default to "". _id is read with getAsLong and throws if missing.
         */
        static void bindValuesInBulkInsert(SQLiteStatement statement, ContentValues values) {
            // The key is the only integer bind in this table; positions 2 to 10 are all text.
            statement.bindLong(1, values.getAsLong(Columns._ID.getName()));

            String temp_appID   = values.getAsString(Columns.APP_ID.getName());
            temp_appID   = (temp_appID   == null) ? "" : temp_appID;
            statement.bindString(2, temp_appID);

            // Names go to positions 3, 4 and 5 in EN, TC, SC order.
            String temp_appName_En   = values.getAsString(Columns.APP_NAME_EN.getName());
            temp_appName_En   = (temp_appName_En   == null) ? "" : temp_appName_En;
            statement.bindString(3, temp_appName_En);

            String temp_appName_Tc   = values.getAsString(Columns.APP_NAME_TC.getName());
            temp_appName_Tc   = (temp_appName_Tc   == null) ? "" : temp_appName_Tc;
            statement.bindString(4, temp_appName_Tc);

            String temp_appName_Sc   = values.getAsString(Columns.APP_NAME_SC.getName());
            temp_appName_Sc   = (temp_appName_Sc   == null) ? "" : temp_appName_Sc;
            statement.bindString(5, temp_appName_Sc);

            // The two iOS columns take positions 6 and 7 and the icon link 8, so the Android link
            // and identifier land at 9 and 10, the last two placeholders.
            String temp_IOSLink   = values.getAsString(Columns.IOSLINK.getName());
            temp_IOSLink   = (temp_IOSLink   == null) ? "" : temp_IOSLink;
            statement.bindString(6, temp_IOSLink);

            String temp_IOSIdentifier   = values.getAsString(Columns.IOSIDENTIFIER.getName());
            temp_IOSIdentifier   = (temp_IOSIdentifier   == null) ? "" : temp_IOSIdentifier;
            statement.bindString(7, temp_IOSIdentifier);

            String temp_appIconLink   = values.getAsString(Columns.APP_ICON_LINK.getName());
            temp_appIconLink   = (temp_appIconLink   == null) ? "" : temp_appIconLink;
            statement.bindString(8, temp_appIconLink);

            String temp_androidLink   = values.getAsString(Columns.ANDROID_LINK.getName());
            temp_androidLink   = (temp_androidLink   == null) ? "" : temp_androidLink;
            statement.bindString(9, temp_androidLink);

            String temp_androidIdentifier   = values.getAsString(Columns.ANDROID_IDENTIFIER.getName());
            temp_androidIdentifier   = (temp_androidIdentifier   == null) ? "" : temp_androidIdentifier;
            statement.bindString(10, temp_androidIdentifier);
        }
    }

    /**
     * Contains strings for mime-type and the tables names for ServiceCentreListRecord entries.
     */

    public static final class ServiceCentreListRecord extends TwghContent {
        /**
         * Holder class only.
         */
        private ServiceCentreListRecord() {
        }

        /**
         * The widest table here, 23 columns mixing integer, text and real types; every non-text
         * column is bound without a default, so rows must supply each of them.
         */
        public enum Columns implements ColumnMetadata {
            _ID("_id", "integer"),
            /**
             * IsHotline is an integer column bound at position 2, directly after the key.
             */
            IS_HOTLINE("IsHotline", "integer"),
            CENTRE_HOTLINE_ID("CentreHotlineID", "text"),
            CENTRE_HOTLINE_NAME_EN("CentreHotlineName_EN", "text"),
            CENTRE_HOTLINE_NAME_TC("CentreHotlineName_TC", "text"),
            CENTRE_HOTLINE_NAME_SC("CentreHotlineName_SC", "text"),
            ADDRESS_EN("Address_EN", "text"),
            ADDRESS_TC("Address_TC", "text"),
            ADDRESS_SC("Address_SC", "text"),
            CATEGORY_ID("CategoryID", "text"),
            SERVICE_HOUR("ServiceHour", "text"),
            /**
             * Phone1, Phone2 and Fax are declared integer and bound with bindLong, so a number is
             * stored without formatting; "23456789" binds 23456789, while a value with spaces or a
             * plus sign fails to parse and the bind throws.
             */
            PHONE1("Phone1", "integer"),
            PHONE2("Phone2", "integer"),
            FAX("Fax", "integer"),
            DESCRIPTION_EN("Description_EN", "text"),
            DESCRIPTION_TC("Description_TC", "text"),
            DESCRIPTION_SC("Description_SC", "text"),
            KEYWORD_EN("Keyword_EN", "text"),
            KEYWORD_TC("Keyword_TC", "text"),
            KEYWORD_SC("Keyword_SC", "text"),
            /**
             * Latitude and Longitude use real affinity and are bound with bindDouble.
             */
            LATITUDE("Latitude", "real"),
            LONGITUDE("Longitude", "real"),
            SUB_CATEGORY_ID("SubCategoryID", "text");

            private final String mName;
            private final String mType;

            Columns(String name, String type) {
                mName = name;
                mType = type;
            }

            /**
             * For example LATITUDE returns 20, LONGITUDE 21 and SUB_CATEGORY_ID 22.
             */
            public int    getIndex() { return ordinal();    }
            @Override
            public String getName()  { return mName; }
            @Override
            public String getType()  { return mType; }
        };

        private static final String LOG_TAG = "ServiceCentreListRecord";

        /**
         * Table name and URI segment /serviceCentreListRecord.
         */
        public static final String TABLE_NAME   = "serviceCentreListRecord";

        public static final Uri CONTENT_URI =
                Uri.parse(TwghContent.CONTENT_URI + "/" + TABLE_NAME);

        public static final String TYPE_DIR_TYPE   = "vnd.android.cursor.dir/twgh-servicecentrelistrecord";
        public static final String TYPE_ELEM_TYPE  = "vnd.android.cursor.item/twgh-servicecentrelistrecord";

        /**
         * All 23 names in enum order, eight lines of three and one of two.
         */
        public static final String[] PROJECTION = new String[] {
            Columns._ID.getName(), Columns.IS_HOTLINE.getName(), Columns.CENTRE_HOTLINE_ID.getName(), 
            Columns.CENTRE_HOTLINE_NAME_EN.getName(), Columns.CENTRE_HOTLINE_NAME_TC.getName(), Columns.CENTRE_HOTLINE_NAME_SC.getName(), 
            Columns.ADDRESS_EN.getName(), Columns.ADDRESS_TC.getName(), Columns.ADDRESS_SC.getName(), 
            Columns.CATEGORY_ID.getName(), Columns.SERVICE_HOUR.getName(), Columns.PHONE1.getName(), 
            Columns.PHONE2.getName(), Columns.FAX.getName(), Columns.DESCRIPTION_EN.getName(), 
            Columns.DESCRIPTION_TC.getName(), Columns.DESCRIPTION_SC.getName(), Columns.KEYWORD_EN.getName(), 
            Columns.KEYWORD_TC.getName(), Columns.KEYWORD_SC.getName(), Columns.LATITUDE.getName(), 
            Columns.LONGITUDE.getName(), Columns.SUB_CATEGORY_ID.getName(),
        };

        /**
         * Create the servicecentrelistrecord table with the given database.
         * 
         * @param database
         */
        public static void createTable(SQLiteDatabase database) {
            // Creates the table with _id first and the other 22 columns in enum order; the SQL
            // types come straight from each constant's type string.
            database.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                    + Columns._ID.getName() + " " + Columns._ID.getType()
                     + ", " + Columns.IS_HOTLINE.getName() + " " + Columns.IS_HOTLINE.getType()
                     + ", " + Columns.CENTRE_HOTLINE_ID.getName() + " " + Columns.CENTRE_HOTLINE_ID.getType()
                     + ", " + Columns.CENTRE_HOTLINE_NAME_EN.getName() + " " + Columns.CENTRE_HOTLINE_NAME_EN.getType()
                     + ", " + Columns.CENTRE_HOTLINE_NAME_TC.getName() + " " + Columns.CENTRE_HOTLINE_NAME_TC.getType()
                     + ", " + Columns.CENTRE_HOTLINE_NAME_SC.getName() + " " + Columns.CENTRE_HOTLINE_NAME_SC.getType()
                     + ", " + Columns.ADDRESS_EN.getName() + " " + Columns.ADDRESS_EN.getType()
                     + ", " + Columns.ADDRESS_TC.getName() + " " + Columns.ADDRESS_TC.getType()
                     + ", " + Columns.ADDRESS_SC.getName() + " " + Columns.ADDRESS_SC.getType()
                     + ", " + Columns.CATEGORY_ID.getName() + " " + Columns.CATEGORY_ID.getType()
                     + ", " + Columns.SERVICE_HOUR.getName() + " " + Columns.SERVICE_HOUR.getType()
                     + ", " + Columns.PHONE1.getName() + " " + Columns.PHONE1.getType()
                     + ", " + Columns.PHONE2.getName() + " " + Columns.PHONE2.getType()
                     + ", " + Columns.FAX.getName() + " " + Columns.FAX.getType()
                     + ", " + Columns.DESCRIPTION_EN.getName() + " " + Columns.DESCRIPTION_EN.getType()
                     + ", " + Columns.DESCRIPTION_TC.getName() + " " + Columns.DESCRIPTION_TC.getType()
                     + ", " + Columns.DESCRIPTION_SC.getName() + " " + Columns.DESCRIPTION_SC.getType()
                     + ", " + Columns.KEYWORD_EN.getName() + " " + Columns.KEYWORD_EN.getType()
                     + ", " + Columns.KEYWORD_TC.getName() + " " + Columns.KEYWORD_TC.getType()
                     + ", " + Columns.KEYWORD_SC.getName() + " " + Columns.KEYWORD_SC.getType()
                     + ", " + Columns.LATITUDE.getName() + " " + Columns.LATITUDE.getType()
                     + ", " + Columns.LONGITUDE.getName() + " " + Columns.LONGITUDE.getType()
                     + ", " + Columns.SUB_CATEGORY_ID.getName() + " " + Columns.SUB_CATEGORY_ID.getType()
                     + ", PRIMARY KEY (" + Columns._ID.getName() + "));");
        }

        /**
         * Upgrades the servicecentrelistrecord table between the given old and new version.
         * 
         * @param database
         * @param oldVersion
         * @param newVersion
         */
        public static void upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {
            int version = oldVersion;
            // Stored versions below 4 rebuild this table empty and return.
            if (version < 4) {
                Log.i(LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion + ", data will be lost!");
                database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                createTable(database);
                return;
            }

            // A stored version of 4 or more above the target throws; otherwise the rows stay.
            if (version > newVersion) {
                throw new IllegalStateException("Error upgrading the database to version " + newVersion);
            }
        }

        static String getBulkInsertString() {
            // INSERT naming 23 columns with 23 placeholders; adding a column means extending the
            // name list and the placeholder list together.
            return "INSERT INTO " + TABLE_NAME + " ( " + Columns._ID.getName() + ", " + 
                Columns.IS_HOTLINE.getName() + ", " + 
                Columns.CENTRE_HOTLINE_ID.getName() + ", " + 
                Columns.CENTRE_HOTLINE_NAME_EN.getName() + ", " + 
                Columns.CENTRE_HOTLINE_NAME_TC.getName() + ", " + 
                Columns.CENTRE_HOTLINE_NAME_SC.getName() + ", " + 
                Columns.ADDRESS_EN.getName() + ", " + 
                Columns.ADDRESS_TC.getName() + ", " + 
                Columns.ADDRESS_SC.getName() + ", " + 
                Columns.CATEGORY_ID.getName() + ", " + 
                Columns.SERVICE_HOUR.getName() + ", " + 
                Columns.PHONE1.getName() + ", " + 
                Columns.PHONE2.getName() + ", " + 
                Columns.FAX.getName() + ", " + 
                Columns.DESCRIPTION_EN.getName() + ", " + 
                Columns.DESCRIPTION_TC.getName() + ", " + 
                Columns.DESCRIPTION_SC.getName() + ", " + 
                Columns.KEYWORD_EN.getName() + ", " + 
                Columns.KEYWORD_TC.getName() + ", " + 
                Columns.KEYWORD_SC.getName() + ", " + 
                Columns.LATITUDE.getName() + ", " + 
                Columns.LONGITUDE.getName() + ", " + 
                Columns.SUB_CATEGORY_ID.getName() + " ) "
                    + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        }

        /**
         * Binds one service centre across positions 1 to 23, mixing bindLong, bindString and
         * bindDouble according to each column's declared type.
         */
        static void bindValuesInBulkInsert(SQLiteStatement statement, ContentValues values) {
            statement.bindLong(1, values.getAsLong(Columns._ID.getName()));

            // IsHotline has no default: a missing value makes getAsLong return null and the
            // unboxing throw.
            statement.bindLong(2, values.getAsLong(Columns.IS_HOTLINE.getName()));

            // Text fields from here to position 11 fall back to "" when absent.
            String temp_centreHotlineID   = values.getAsString(Columns.CENTRE_HOTLINE_ID.getName());
            temp_centreHotlineID   = (temp_centreHotlineID   == null) ? "" : temp_centreHotlineID;
            statement.bindString(3, temp_centreHotlineID);

            String temp_centreHotlineName_En   = values.getAsString(Columns.CENTRE_HOTLINE_NAME_EN.getName());
            temp_centreHotlineName_En   = (temp_centreHotlineName_En   == null) ? "" : temp_centreHotlineName_En;
            statement.bindString(4, temp_centreHotlineName_En);

            String temp_centreHotlineName_Tc   = values.getAsString(Columns.CENTRE_HOTLINE_NAME_TC.getName());
            temp_centreHotlineName_Tc   = (temp_centreHotlineName_Tc   == null) ? "" : temp_centreHotlineName_Tc;
            statement.bindString(5, temp_centreHotlineName_Tc);

            String temp_centreHotlineName_Sc   = values.getAsString(Columns.CENTRE_HOTLINE_NAME_SC.getName());
            temp_centreHotlineName_Sc   = (temp_centreHotlineName_Sc   == null) ? "" : temp_centreHotlineName_Sc;
            statement.bindString(6, temp_centreHotlineName_Sc);

            String temp_address_En   = values.getAsString(Columns.ADDRESS_EN.getName());
            temp_address_En   = (temp_address_En   == null) ? "" : temp_address_En;
            statement.bindString(7, temp_address_En);

            String temp_address_Tc   = values.getAsString(Columns.ADDRESS_TC.getName());
            temp_address_Tc   = (temp_address_Tc   == null) ? "" : temp_address_Tc;
            statement.bindString(8, temp_address_Tc);

            String temp_address_Sc   = values.getAsString(Columns.ADDRESS_SC.getName());
            temp_address_Sc   = (temp_address_Sc   == null) ? "" : temp_address_Sc;
            statement.bindString(9, temp_address_Sc);

            // CategoryID at position 10 holds the category as a plain string value, with no
            // constraint tying it to another table.
            String temp_categoryID   = values.getAsString(Columns.CATEGORY_ID.getName());
            temp_categoryID   = (temp_categoryID   == null) ? "" : temp_categoryID;
            statement.bindString(10, temp_categoryID);

            String temp_serviceHour   = values.getAsString(Columns.SERVICE_HOUR.getName());
            temp_serviceHour   = (temp_serviceHour   == null) ? "" : temp_serviceHour;
            statement.bindString(11, temp_serviceHour);

            // The three numeric contact fields take positions 12, 13 and 14; each must be present
            // and parse as a long.
            statement.bindLong(12, values.getAsLong(Columns.PHONE1.getName()));

            statement.bindLong(13, values.getAsLong(Columns.PHONE2.getName()));

            statement.bindLong(14, values.getAsLong(Columns.FAX.getName()));

            // Descriptions occupy positions 15 to 17 and keywords 18 to 20, each in EN, TC, SC
            // order.
            String temp_description_En   = values.getAsString(Columns.DESCRIPTION_EN.getName());
            temp_description_En   = (temp_description_En   == null) ? "" : temp_description_En;
            statement.bindString(15, temp_description_En);

            String temp_description_Tc   = values.getAsString(Columns.DESCRIPTION_TC.getName());
            temp_description_Tc   = (temp_description_Tc   == null) ? "" : temp_description_Tc;
            statement.bindString(16, temp_description_Tc);

            String temp_description_Sc   = values.getAsString(Columns.DESCRIPTION_SC.getName());
            temp_description_Sc   = (temp_description_Sc   == null) ? "" : temp_description_Sc;
            statement.bindString(17, temp_description_Sc);

            String temp_keyword_En   = values.getAsString(Columns.KEYWORD_EN.getName());
            temp_keyword_En   = (temp_keyword_En   == null) ? "" : temp_keyword_En;
            statement.bindString(18, temp_keyword_En);

            String temp_keyword_Tc   = values.getAsString(Columns.KEYWORD_TC.getName());
            temp_keyword_Tc   = (temp_keyword_Tc   == null) ? "" : temp_keyword_Tc;
            statement.bindString(19, temp_keyword_Tc);

            String temp_keyword_Sc   = values.getAsString(Columns.KEYWORD_SC.getName());
            temp_keyword_Sc   = (temp_keyword_Sc   == null) ? "" : temp_keyword_Sc;
            statement.bindString(20, temp_keyword_Sc);

            // getAsDouble parses a String too, so "22.28" binds 22.28; a missing or non-numeric
            // value returns null and unboxing for bindDouble throws.
            statement.bindDouble(21, values.getAsDouble(Columns.LATITUDE.getName()));

            statement.bindDouble(22, values.getAsDouble(Columns.LONGITUDE.getName()));

            // SubCategoryID is the last placeholder, position 23.
            String temp_subCategoryID   = values.getAsString(Columns.SUB_CATEGORY_ID.getName());
            temp_subCategoryID   = (temp_subCategoryID   == null) ? "" : temp_subCategoryID;
            statement.bindString(23, temp_subCategoryID);
        }
    }

    /**
     * Contains strings for mime-type and the tables names for ScrollableBannerInfoRecord entries.
     */

    public static final class ScrollableBannerInfoRecord extends TwghContent {
        /**
         * Holder class only.
         */
        private ScrollableBannerInfoRecord() {
        }

        /**
         * Eleven columns; isURL is the only integer besides the key.
         */
        public enum Columns implements ColumnMetadata {
            _ID("_id", "integer"),
            SCROLLABLE_BANNER_ID("ScrollableBannerID", "text"),
            /**
             * isURL is bound with bindLong at position 3, so callers must supply it in each row.
             */
            IS_URL("isURL", "integer"),
            URL("URL", "text"),
            URL_EN("URL_EN", "text"),
            URL_SC("URL_SC", "text"),
            ARTICLE_ID("ArticleID", "text"),
            SCROLLABLE_BANNER_LINK("ScrollableBannerLink", "text"),
            TITLE_TC("Title_TC", "text"),
            TITLE_EN("Title_EN", "text"),
            TITLE_SC("Title_SC", "text");

            private final String mName;
            private final String mType;

            Columns(String name, String type) {
                mName = name;
                mType = type;
            }

            /**
             * For example ARTICLE_ID returns 6 and TITLE_SC 10.
             */
            public int    getIndex() { return ordinal();    }
            @Override
            public String getName()  { return mName; }
            @Override
            public String getType()  { return mType; }
        };

        private static final String LOG_TAG = "ScrollableBannerInfoRecord";

        /**
         * Table name and URI segment /scrollableBannerInfoRecord.
         */
        public static final String TABLE_NAME   = "scrollableBannerInfoRecord";

        public static final Uri CONTENT_URI =
                Uri.parse(TwghContent.CONTENT_URI + "/" + TABLE_NAME);

        public static final String TYPE_DIR_TYPE   = "vnd.android.cursor.dir/twgh-scrollablebannerinforecord";
        public static final String TYPE_ELEM_TYPE  = "vnd.android.cursor.item/twgh-scrollablebannerinforecord";

        /**
         * Eleven names in enum order.
         */
        public static final String[] PROJECTION = new String[] {
            Columns._ID.getName(), Columns.SCROLLABLE_BANNER_ID.getName(), Columns.IS_URL.getName(), 
            Columns.URL.getName(), Columns.URL_EN.getName(), Columns.URL_SC.getName(), 
            Columns.ARTICLE_ID.getName(), Columns.SCROLLABLE_BANNER_LINK.getName(), Columns.TITLE_TC.getName(), 
            Columns.TITLE_EN.getName(), Columns.TITLE_SC.getName(),
        };

        /**
         * Create the scrollablebannerinforecord table with the given database.
         * 
         * @param database
         */
        public static void createTable(SQLiteDatabase database) {
            // Creates the table with _id as integer primary key followed by ten columns in enum
            // order.
            database.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                    + Columns._ID.getName() + " " + Columns._ID.getType()
                     + ", " + Columns.SCROLLABLE_BANNER_ID.getName() + " " + Columns.SCROLLABLE_BANNER_ID.getType()
                     + ", " + Columns.IS_URL.getName() + " " + Columns.IS_URL.getType()
                     + ", " + Columns.URL.getName() + " " + Columns.URL.getType()
                     + ", " + Columns.URL_EN.getName() + " " + Columns.URL_EN.getType()
                     + ", " + Columns.URL_SC.getName() + " " + Columns.URL_SC.getType()
                     + ", " + Columns.ARTICLE_ID.getName() + " " + Columns.ARTICLE_ID.getType()
                     + ", " + Columns.SCROLLABLE_BANNER_LINK.getName() + " " + Columns.SCROLLABLE_BANNER_LINK.getType()
                     + ", " + Columns.TITLE_TC.getName() + " " + Columns.TITLE_TC.getType()
                     + ", " + Columns.TITLE_EN.getName() + " " + Columns.TITLE_EN.getType()
                     + ", " + Columns.TITLE_SC.getName() + " " + Columns.TITLE_SC.getType()
                     + ", PRIMARY KEY (" + Columns._ID.getName() + "));");
        }

        /**
         * Upgrades the scrollablebannerinforecord table between the given old and new version.
         * 
         * @param database
         * @param oldVersion
         * @param newVersion
         */
        public static void upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {
            int version = oldVersion;
            // Stored versions below 4 drop and recreate the banner table empty, then return
            // immediately.
            if (version < 4) {
                Log.i(LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion + ", data will be lost!");
                database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                createTable(database);
                return;
            }
            if (oldVersion < 4) {
                database.execSQL("CREATE TABLE " + TABLE_NAME + "_tmp ("
                        + Columns._ID.getName() + " " + Columns._ID.getType()
                     + ", " + Columns.SCROLLABLE_BANNER_ID.getName() + " " + Columns.SCROLLABLE_BANNER_ID.getType()
                     + ", " + Columns.IS_URL.getName() + " " + Columns.IS_URL.getType()
                     + ", " + Columns.URL.getName() + " " + Columns.URL.getType()
                     + ", " + Columns.URL_EN.getName() + " " + Columns.URL_EN.getType()
                     + ", " + Columns.URL_SC.getName() + " " + Columns.URL_SC.getType()
                     + ", " + Columns.ARTICLE_ID.getName() + " " + Columns.ARTICLE_ID.getType()
                     + ", " + Columns.SCROLLABLE_BANNER_LINK.getName() + " " + Columns.SCROLLABLE_BANNER_LINK.getType()
                     + ", " + Columns.TITLE_TC.getName() + " " + Columns.TITLE_TC.getType()
                     + ", " + Columns.TITLE_EN.getName() + " " + Columns.TITLE_EN.getType()
                     + ", " + Columns.TITLE_SC.getName() + " " + Columns.TITLE_SC.getType()
                     + ", PRIMARY KEY (" + Columns._ID.getName() + "));");
                database.execSQL("INSERT INTO  " + TABLE_NAME + "_tmp SELECT " + Columns._ID.getName() + " " + Columns._ID.getType()
                     + ", " + Columns.SCROLLABLE_BANNER_ID.getName() + " " + Columns.SCROLLABLE_BANNER_ID.getType()
                     + ", " + Columns.IS_URL.getName() + " " + Columns.IS_URL.getType()
                     + ", " + Columns.URL.getName() + " " + Columns.URL.getType()
                     + ", " + Columns.ARTICLE_ID.getName() + " " + Columns.ARTICLE_ID.getType()
                     + ", " + Columns.SCROLLABLE_BANNER_LINK.getName() + " " + Columns.SCROLLABLE_BANNER_LINK.getType()
                     + ", " + Columns.TITLE_TC.getName() + " " + Columns.TITLE_TC.getType()
                     + ", " + Columns.TITLE_EN.getName() + " " + Columns.TITLE_EN.getType()
                     + ", " + Columns.TITLE_SC.getName() + " " + Columns.TITLE_SC.getType()
                     + ", '', '' FROM " + TABLE_NAME + ";");
                database.execSQL("DROP TABLE " + TABLE_NAME + ";");
                database.execSQL("ALTER TABLE " + TABLE_NAME + "_tmp RENAME TO " + TABLE_NAME + ";");
                version = 4;
            }

            // Throws when the stored version is above the target.
            if (version > newVersion) {
                throw new IllegalStateException("Error upgrading the database to version " + newVersion);
            }
        }

        static String getBulkInsertString() {
            // Eleven-column INSERT with eleven placeholders.
            return "INSERT INTO " + TABLE_NAME + " ( " + Columns._ID.getName() + ", " + 
                Columns.SCROLLABLE_BANNER_ID.getName() + ", " + 
                Columns.IS_URL.getName() + ", " + 
                Columns.URL.getName() + ", " + 
                Columns.URL_EN.getName() + ", " + 
                Columns.URL_SC.getName() + ", " + 
                Columns.ARTICLE_ID.getName() + ", " + 
                Columns.SCROLLABLE_BANNER_LINK.getName() + ", " + 
                Columns.TITLE_TC.getName() + ", " + 
                Columns.TITLE_EN.getName() + ", " + 
                Columns.TITLE_SC.getName() + " ) "
                    + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        }

        /**
         * Binds one banner row; position 3 is an integer without default, the rest after the key
         * are text defaulting to "".
         */
        static void bindValuesInBulkInsert(SQLiteStatement statement, ContentValues values) {
            statement.bindLong(1, values.getAsLong(Columns._ID.getName()));

            String temp_ScrollableBannerID   = values.getAsString(Columns.SCROLLABLE_BANNER_ID.getName());
            temp_ScrollableBannerID   = (temp_ScrollableBannerID   == null) ? "" : temp_ScrollableBannerID;
            statement.bindString(2, temp_ScrollableBannerID);

            // getAsLong converts a numeric String, so isURL "0" binds 0; a missing value throws on
            // unboxing.
            statement.bindLong(3, values.getAsLong(Columns.IS_URL.getName()));

            // URL, URL_EN and URL_SC fill positions 4, 5 and 6.
            String temp_url   = values.getAsString(Columns.URL.getName());
            temp_url   = (temp_url   == null) ? "" : temp_url;
            statement.bindString(4, temp_url);

            String temp_url_En   = values.getAsString(Columns.URL_EN.getName());
            temp_url_En   = (temp_url_En   == null) ? "" : temp_url_En;
            statement.bindString(5, temp_url_En);

            String temp_url_Sc   = values.getAsString(Columns.URL_SC.getName());
            temp_url_Sc   = (temp_url_Sc   == null) ? "" : temp_url_Sc;
            statement.bindString(6, temp_url_Sc);

            String temp_articleID   = values.getAsString(Columns.ARTICLE_ID.getName());
            temp_articleID   = (temp_articleID   == null) ? "" : temp_articleID;
            statement.bindString(7, temp_articleID);

            String temp_scrollableBannerLink   = values.getAsString(Columns.SCROLLABLE_BANNER_LINK.getName());
            temp_scrollableBannerLink   = (temp_scrollableBannerLink   == null) ? "" : temp_scrollableBannerLink;
            statement.bindString(8, temp_scrollableBannerLink);

            // Titles fill positions 9, 10 and 11 in TC, EN, SC order, the enum order for this
            // table.
            String temp_title_Tc   = values.getAsString(Columns.TITLE_TC.getName());
            temp_title_Tc   = (temp_title_Tc   == null) ? "" : temp_title_Tc;
            statement.bindString(9, temp_title_Tc);

            String temp_title_En   = values.getAsString(Columns.TITLE_EN.getName());
            temp_title_En   = (temp_title_En   == null) ? "" : temp_title_En;
            statement.bindString(10, temp_title_En);

            String temp_title_Sc   = values.getAsString(Columns.TITLE_SC.getName());
            temp_title_Sc   = (temp_title_Sc   == null) ? "" : temp_title_Sc;
            statement.bindString(11, temp_title_Sc);
        }
    }

    /**
     * Contains strings for mime-type and the tables names for PrivacyStatementRecord entries.
     */

    public static final class PrivacyStatementRecord extends TwghContent {
        /**
         * Holder class only.
         */
        private PrivacyStatementRecord() {
        }

        /**
         * Key plus one text column per language for the privacy statement.
         */
        public enum Columns implements ColumnMetadata {
            _ID("_id", "integer"),
            PRIVACY_STATEMENT_EN("PrivacyStatement_EN", "text"),
            PRIVACY_STATEMENT_TC("PrivacyStatement_TC", "text"),
            PRIVACY_STATEMENT_SC("PrivacyStatement_SC", "text");

            private final String mName;
            private final String mType;

            Columns(String name, String type) {
                mName = name;
                mType = type;
            }

            /**
             * PRIVACY_STATEMENT_SC returns 3.
             */
            public int    getIndex() { return ordinal();    }
            @Override
            public String getName()  { return mName; }
            @Override
            public String getType()  { return mType; }
        };

        private static final String LOG_TAG = "PrivacyStatementRecord";

        /**
         * Table name and URI segment /privacyStatementRecord.
         */
        public static final String TABLE_NAME   = "privacyStatementRecord";

        public static final Uri CONTENT_URI =
                Uri.parse(TwghContent.CONTENT_URI + "/" + TABLE_NAME);

        public static final String TYPE_DIR_TYPE   = "vnd.android.cursor.dir/twgh-privacystatementrecord";
        public static final String TYPE_ELEM_TYPE  = "vnd.android.cursor.item/twgh-privacystatementrecord";

        /**
         * Four names in enum order.
         */
        public static final String[] PROJECTION = new String[] {
            Columns._ID.getName(), Columns.PRIVACY_STATEMENT_EN.getName(), Columns.PRIVACY_STATEMENT_TC.getName(), 
            Columns.PRIVACY_STATEMENT_SC.getName(),
        };

        /**
         * Create the privacystatementrecord table with the given database.
         * 
         * @param database
         */
        public static void createTable(SQLiteDatabase database) {
            // Creates the key and three text columns.
            database.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                    + Columns._ID.getName() + " " + Columns._ID.getType()
                     + ", " + Columns.PRIVACY_STATEMENT_EN.getName() + " " + Columns.PRIVACY_STATEMENT_EN.getType()
                     + ", " + Columns.PRIVACY_STATEMENT_TC.getName() + " " + Columns.PRIVACY_STATEMENT_TC.getType()
                     + ", " + Columns.PRIVACY_STATEMENT_SC.getName() + " " + Columns.PRIVACY_STATEMENT_SC.getType()
                     + ", PRIMARY KEY (" + Columns._ID.getName() + "));");
        }

        /**
         * Upgrades the privacystatementrecord table between the given old and new version.
         * 
         * @param database
         * @param oldVersion
         * @param newVersion
         */
        public static void upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {
            int version = oldVersion;
            // Stored versions below 4 drop and recreate the table empty.
            if (version < 4) {
                Log.i(LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion + ", data will be lost!");
                database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                createTable(database);
                return;
            }

            // Throws for a stored version above the target.
            if (version > newVersion) {
                throw new IllegalStateException("Error upgrading the database to version " + newVersion);
            }
        }

        static String getBulkInsertString() {
            // Four-column INSERT.
            return "INSERT INTO " + TABLE_NAME + " ( " + Columns._ID.getName() + ", " + 
                Columns.PRIVACY_STATEMENT_EN.getName() + ", " + 
                Columns.PRIVACY_STATEMENT_TC.getName() + ", " + 
                Columns.PRIVACY_STATEMENT_SC.getName() + " ) "
                    + "VALUES (?, ?, ?, ?)";
        }

        /**
         * Key at 1, then EN, TC and SC statements at 2, 3 and 4, each "" when missing.
         */
        static void bindValuesInBulkInsert(SQLiteStatement statement, ContentValues values) {
            statement.bindLong(1, values.getAsLong(Columns._ID.getName()));

            String temp_privacyStatement_En   = values.getAsString(Columns.PRIVACY_STATEMENT_EN.getName());
            temp_privacyStatement_En   = (temp_privacyStatement_En   == null) ? "" : temp_privacyStatement_En;
            statement.bindString(2, temp_privacyStatement_En);

            String temp_privacyStatement_Tc   = values.getAsString(Columns.PRIVACY_STATEMENT_TC.getName());
            temp_privacyStatement_Tc   = (temp_privacyStatement_Tc   == null) ? "" : temp_privacyStatement_Tc;
            statement.bindString(3, temp_privacyStatement_Tc);

            String temp_privacyStatement_Sc   = values.getAsString(Columns.PRIVACY_STATEMENT_SC.getName());
            temp_privacyStatement_Sc   = (temp_privacyStatement_Sc   == null) ? "" : temp_privacyStatement_Sc;
            statement.bindString(4, temp_privacyStatement_Sc);
        }
    }

    /**
     * Contains strings for mime-type and the tables names for MainMenuListRecord entries.
     */

    public static final class MainMenuListRecord extends TwghContent {
        /**
         * Holder class only.
         */
        private MainMenuListRecord() {
        }

        /**
         * Fourteen columns: the custom main-menu layout plus three redirect URL columns inserted
         * after MainMenuID, which shifts the later indexes by three; MAIN_MENU_ITEM_EN is 5 here
         * but 2 in the custom table.
         */
        public enum Columns implements ColumnMetadata {
            _ID("_id", "integer"),
            MAIN_MENU_ID("MainMenuID", "text"),
            RE_DIRECT_URL_TC("ReDirectURL_TC", "text"),
            RE_DIRECT_URL_SC("ReDirectURL_SC", "text"),
            RE_DIRECT_URL_EN("ReDirectURL_EN", "text"),
            MAIN_MENU_ITEM_EN("MainMenuItem_EN", "text"),
            MAIN_MENU_ITEM_TC("MainMenuItem_TC", "text"),
            MAIN_MENU_ITEM_SC("MainMenuItem_SC", "text"),
            ICON_LINK("IconLink", "text"),
            MENU_TYPE("MenuType", "text"),
            EXPIRY_DATE("ExpiryDate", "text"),
            SUB_MENU_ID("SubMenuId", "text"),
            IS_CUSTOM("isCustom", "integer"),
            /**
             * isCustom and IsDefault are the last two columns, bound with bindLong at positions 13
             * and 14.
             */
            IS_DEFAULT("IsDefault", "integer");

            private final String mName;
            private final String mType;

            Columns(String name, String type) {
                mName = name;
                mType = type;
            }

            /**
             * For example ICON_LINK returns 8.
             */
            public int    getIndex() { return ordinal();    }
            @Override
            public String getName()  { return mName; }
            @Override
            public String getType()  { return mType; }
        };

        private static final String LOG_TAG = "MainMenuListRecord";

        /**
         * Table name and URI segment /mainMenuListRecord.
         */
        public static final String TABLE_NAME   = "mainMenuListRecord";

        public static final Uri CONTENT_URI =
                Uri.parse(TwghContent.CONTENT_URI + "/" + TABLE_NAME);

        public static final String TYPE_DIR_TYPE   = "vnd.android.cursor.dir/twgh-mainmenulistrecord";
        public static final String TYPE_ELEM_TYPE  = "vnd.android.cursor.item/twgh-mainmenulistrecord";

        /**
         * All fourteen names in enum order.
         */
        public static final String[] PROJECTION = new String[] {
            Columns._ID.getName(), Columns.MAIN_MENU_ID.getName(), Columns.RE_DIRECT_URL_TC.getName(), 
            Columns.RE_DIRECT_URL_SC.getName(), Columns.RE_DIRECT_URL_EN.getName(), Columns.MAIN_MENU_ITEM_EN.getName(), 
            Columns.MAIN_MENU_ITEM_TC.getName(), Columns.MAIN_MENU_ITEM_SC.getName(), Columns.ICON_LINK.getName(), 
            Columns.MENU_TYPE.getName(), Columns.EXPIRY_DATE.getName(), Columns.SUB_MENU_ID.getName(), 
            Columns.IS_CUSTOM.getName(), Columns.IS_DEFAULT.getName(),
        };

        /**
         * Create the mainmenulistrecord table with the given database.
         * 
         * @param database
         */
        public static void createTable(SQLiteDatabase database) {
            // Creates the table with _id as rowid alias and thirteen further columns in enum
            // order.
            database.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                    + Columns._ID.getName() + " " + Columns._ID.getType()
                     + ", " + Columns.MAIN_MENU_ID.getName() + " " + Columns.MAIN_MENU_ID.getType()
                     + ", " + Columns.RE_DIRECT_URL_TC.getName() + " " + Columns.RE_DIRECT_URL_TC.getType()
                     + ", " + Columns.RE_DIRECT_URL_SC.getName() + " " + Columns.RE_DIRECT_URL_SC.getType()
                     + ", " + Columns.RE_DIRECT_URL_EN.getName() + " " + Columns.RE_DIRECT_URL_EN.getType()
                     + ", " + Columns.MAIN_MENU_ITEM_EN.getName() + " " + Columns.MAIN_MENU_ITEM_EN.getType()
                     + ", " + Columns.MAIN_MENU_ITEM_TC.getName() + " " + Columns.MAIN_MENU_ITEM_TC.getType()
                     + ", " + Columns.MAIN_MENU_ITEM_SC.getName() + " " + Columns.MAIN_MENU_ITEM_SC.getType()
                     + ", " + Columns.ICON_LINK.getName() + " " + Columns.ICON_LINK.getType()
                     + ", " + Columns.MENU_TYPE.getName() + " " + Columns.MENU_TYPE.getType()
                     + ", " + Columns.EXPIRY_DATE.getName() + " " + Columns.EXPIRY_DATE.getType()
                     + ", " + Columns.SUB_MENU_ID.getName() + " " + Columns.SUB_MENU_ID.getType()
                     + ", " + Columns.IS_CUSTOM.getName() + " " + Columns.IS_CUSTOM.getType()
                     + ", " + Columns.IS_DEFAULT.getName() + " " + Columns.IS_DEFAULT.getType()
                     + ", PRIMARY KEY (" + Columns._ID.getName() + "));");
        }

        /**
         * Upgrades the mainmenulistrecord table between the given old and new version.
         * 
         * @param database
         * @param oldVersion
         * @param newVersion
         */
        public static void upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {
            int version = oldVersion;
            // Stored versions below 4 drop the main menu table, recreate it empty and return.
            if (version < 4) {
                Log.i(LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion + ", data will be lost!");
                database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                createTable(database);
                return;
            }
            if (oldVersion < 2) {
                database.execSQL("CREATE TABLE " + TABLE_NAME + "_tmp ("
                        + Columns._ID.getName() + " " + Columns._ID.getType()
                     + ", " + Columns.MAIN_MENU_ID.getName() + " " + Columns.MAIN_MENU_ID.getType()
                     + ", " + Columns.RE_DIRECT_URL_TC.getName() + " " + Columns.RE_DIRECT_URL_TC.getType()
                     + ", " + Columns.RE_DIRECT_URL_SC.getName() + " " + Columns.RE_DIRECT_URL_SC.getType()
                     + ", " + Columns.RE_DIRECT_URL_EN.getName() + " " + Columns.RE_DIRECT_URL_EN.getType()
                     + ", " + Columns.MAIN_MENU_ITEM_EN.getName() + " " + Columns.MAIN_MENU_ITEM_EN.getType()
                     + ", " + Columns.MAIN_MENU_ITEM_TC.getName() + " " + Columns.MAIN_MENU_ITEM_TC.getType()
                     + ", " + Columns.MAIN_MENU_ITEM_SC.getName() + " " + Columns.MAIN_MENU_ITEM_SC.getType()
                     + ", " + Columns.ICON_LINK.getName() + " " + Columns.ICON_LINK.getType()
                     + ", " + Columns.MENU_TYPE.getName() + " " + Columns.MENU_TYPE.getType()
                     + ", " + Columns.EXPIRY_DATE.getName() + " " + Columns.EXPIRY_DATE.getType()
                     + ", " + Columns.SUB_MENU_ID.getName() + " " + Columns.SUB_MENU_ID.getType()
                     + ", " + Columns.IS_CUSTOM.getName() + " " + Columns.IS_CUSTOM.getType()
                     + ", " + Columns.IS_DEFAULT.getName() + " " + Columns.IS_DEFAULT.getType()
                     + ", PRIMARY KEY (" + Columns._ID.getName() + "));");
                database.execSQL("INSERT INTO  " + TABLE_NAME + "_tmp SELECT " + Columns._ID.getName() + " " + Columns._ID.getType()
                     + ", " + Columns.MAIN_MENU_ID.getName() + " " + Columns.MAIN_MENU_ID.getType()
                     + ", " + Columns.MAIN_MENU_ITEM_EN.getName() + " " + Columns.MAIN_MENU_ITEM_EN.getType()
                     + ", " + Columns.MAIN_MENU_ITEM_TC.getName() + " " + Columns.MAIN_MENU_ITEM_TC.getType()
                     + ", " + Columns.MAIN_MENU_ITEM_SC.getName() + " " + Columns.MAIN_MENU_ITEM_SC.getType()
                     + ", " + Columns.ICON_LINK.getName() + " " + Columns.ICON_LINK.getType()
                     + ", " + Columns.MENU_TYPE.getName() + " " + Columns.MENU_TYPE.getType()
                     + ", " + Columns.EXPIRY_DATE.getName() + " " + Columns.EXPIRY_DATE.getType()
                     + ", " + Columns.SUB_MENU_ID.getName() + " " + Columns.SUB_MENU_ID.getType()
                     + ", " + Columns.IS_CUSTOM.getName() + " " + Columns.IS_CUSTOM.getType()
                     + ", " + Columns.IS_DEFAULT.getName() + " " + Columns.IS_DEFAULT.getType()
                     + ", '', '', '' FROM " + TABLE_NAME + ";");
                database.execSQL("DROP TABLE " + TABLE_NAME + ";");
                database.execSQL("ALTER TABLE " + TABLE_NAME + "_tmp RENAME TO " + TABLE_NAME + ";");
                version = 2;
            }

            // Throws when the stored version exceeds the target.
            if (version > newVersion) {
                throw new IllegalStateException("Error upgrading the database to version " + newVersion);
            }
        }

        static String getBulkInsertString() {
            // Fourteen-column INSERT with fourteen placeholders.
            return "INSERT INTO " + TABLE_NAME + " ( " + Columns._ID.getName() + ", " + 
                Columns.MAIN_MENU_ID.getName() + ", " + 
                Columns.RE_DIRECT_URL_TC.getName() + ", " + 
                Columns.RE_DIRECT_URL_SC.getName() + ", " + 
                Columns.RE_DIRECT_URL_EN.getName() + ", " + 
                Columns.MAIN_MENU_ITEM_EN.getName() + ", " + 
                Columns.MAIN_MENU_ITEM_TC.getName() + ", " + 
                Columns.MAIN_MENU_ITEM_SC.getName() + ", " + 
                Columns.ICON_LINK.getName() + ", " + 
                Columns.MENU_TYPE.getName() + ", " + 
                Columns.EXPIRY_DATE.getName() + ", " + 
                Columns.SUB_MENU_ID.getName() + ", " + 
                Columns.IS_CUSTOM.getName() + ", " + 
                Columns.IS_DEFAULT.getName() + " ) "
                    + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        }

        /**
         * Binds one main-menu row; positions 2 to 12 are text with "" fallbacks and 13 and 14 are
         * integers with none.
         */
        static void bindValuesInBulkInsert(SQLiteStatement statement, ContentValues values) {
            statement.bindLong(1, values.getAsLong(Columns._ID.getName()));

            String temp_mainMenuID   = values.getAsString(Columns.MAIN_MENU_ID.getName());
            temp_mainMenuID   = (temp_mainMenuID   == null) ? "" : temp_mainMenuID;
            statement.bindString(2, temp_mainMenuID);

            // Redirect URLs take positions 3 to 5 in TC, SC, EN order, the enum order, not the
            // EN-first order of the item names that follow.
            String temp_reDirectURL_Tc   = values.getAsString(Columns.RE_DIRECT_URL_TC.getName());
            temp_reDirectURL_Tc   = (temp_reDirectURL_Tc   == null) ? "" : temp_reDirectURL_Tc;
            statement.bindString(3, temp_reDirectURL_Tc);

            String temp_reDirectURL_Sc   = values.getAsString(Columns.RE_DIRECT_URL_SC.getName());
            temp_reDirectURL_Sc   = (temp_reDirectURL_Sc   == null) ? "" : temp_reDirectURL_Sc;
            statement.bindString(4, temp_reDirectURL_Sc);

            String temp_reDirectURL_En   = values.getAsString(Columns.RE_DIRECT_URL_EN.getName());
            temp_reDirectURL_En   = (temp_reDirectURL_En   == null) ? "" : temp_reDirectURL_En;
            statement.bindString(5, temp_reDirectURL_En);

            // Item names follow at 6, 7 and 8 in EN, TC, SC order.
            String temp_mainMenuItem_En   = values.getAsString(Columns.MAIN_MENU_ITEM_EN.getName());
            temp_mainMenuItem_En   = (temp_mainMenuItem_En   == null) ? "" : temp_mainMenuItem_En;
            statement.bindString(6, temp_mainMenuItem_En);

            String temp_mainMenuItem_Tc   = values.getAsString(Columns.MAIN_MENU_ITEM_TC.getName());
            temp_mainMenuItem_Tc   = (temp_mainMenuItem_Tc   == null) ? "" : temp_mainMenuItem_Tc;
            statement.bindString(7, temp_mainMenuItem_Tc);

            String temp_mainMenuItem_Sc   = values.getAsString(Columns.MAIN_MENU_ITEM_SC.getName());
            temp_mainMenuItem_Sc   = (temp_mainMenuItem_Sc   == null) ? "" : temp_mainMenuItem_Sc;
            statement.bindString(8, temp_mainMenuItem_Sc);

            String temp_IconLink   = values.getAsString(Columns.ICON_LINK.getName());
            temp_IconLink   = (temp_IconLink   == null) ? "" : temp_IconLink;
            statement.bindString(9, temp_IconLink);

            String temp_MenuType   = values.getAsString(Columns.MENU_TYPE.getName());
            temp_MenuType   = (temp_MenuType   == null) ? "" : temp_MenuType;
            statement.bindString(10, temp_MenuType);

            String temp_expiryDate   = values.getAsString(Columns.EXPIRY_DATE.getName());
            temp_expiryDate   = (temp_expiryDate   == null) ? "" : temp_expiryDate;
            statement.bindString(11, temp_expiryDate);

            String temp_subMenuId   = values.getAsString(Columns.SUB_MENU_ID.getName());
            temp_subMenuId   = (temp_subMenuId   == null) ? "" : temp_subMenuId;
            statement.bindString(12, temp_subMenuId);

            // A missing isCustom or IsDefault returns null from getAsLong and the unboxing throws.
            statement.bindLong(13, values.getAsLong(Columns.IS_CUSTOM.getName()));

            statement.bindLong(14, values.getAsLong(Columns.IS_DEFAULT.getName()));
        }
    }

    /**
     * Contains strings for mime-type and the tables names for HotlineNumberRecord entries.
     */

    public static final class HotlineNumberRecord extends TwghContent {
        /**
         * Holder class only.
         */
        private HotlineNumberRecord() {
        }

        /**
         * Key plus one text column for the hotline number, so the number keeps any formatting it
         * arrives with, unlike the integer phone columns of the service-centre table.
         */
        public enum Columns implements ColumnMetadata {
            _ID("_id", "integer"),
            HOTLINE_NUMBER("HotlineNumber", "text");

            private final String mName;
            private final String mType;

            Columns(String name, String type) {
                mName = name;
                mType = type;
            }

            /**
             * HOTLINE_NUMBER returns 1.
             */
            public int    getIndex() { return ordinal();    }
            @Override
            public String getName()  { return mName; }
            @Override
            public String getType()  { return mType; }
        };

        private static final String LOG_TAG = "HotlineNumberRecord";

        /**
         * Table name and URI segment /hotlineNumberRecord.
         */
        public static final String TABLE_NAME   = "hotlineNumberRecord";

        public static final Uri CONTENT_URI =
                Uri.parse(TwghContent.CONTENT_URI + "/" + TABLE_NAME);

        public static final String TYPE_DIR_TYPE   = "vnd.android.cursor.dir/twgh-hotlinenumberrecord";
        public static final String TYPE_ELEM_TYPE  = "vnd.android.cursor.item/twgh-hotlinenumberrecord";

        public static final String[] PROJECTION = new String[] {
            Columns._ID.getName(), Columns.HOTLINE_NUMBER.getName(),
        };

        /**
         * Create the hotlinenumberrecord table with the given database.
         * 
         * @param database
         */
        public static void createTable(SQLiteDatabase database) {
            // Creates the key and the text HotlineNumber column.
            database.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                    + Columns._ID.getName() + " " + Columns._ID.getType()
                     + ", " + Columns.HOTLINE_NUMBER.getName() + " " + Columns.HOTLINE_NUMBER.getType()
                     + ", PRIMARY KEY (" + Columns._ID.getName() + "));");
        }

        /**
         * Upgrades the hotlinenumberrecord table between the given old and new version.
         * 
         * @param database
         * @param oldVersion
         * @param newVersion
         */
        public static void upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {
            int version = oldVersion;
            // Stored versions below 4 rebuild the table empty.
            if (version < 4) {
                Log.i(LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion + ", data will be lost!");
                database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                createTable(database);
                return;
            }

            // Throws for a stored version above the target.
            if (version > newVersion) {
                throw new IllegalStateException("Error upgrading the database to version " + newVersion);
            }
        }

        static String getBulkInsertString() {
            // Two-column INSERT.
            return "INSERT INTO " + TABLE_NAME + " ( " + Columns._ID.getName() + ", " + 
                Columns.HOTLINE_NUMBER.getName() + " ) "
                    + "VALUES (?, ?)";
        }

        static void bindValuesInBulkInsert(SQLiteStatement statement, ContentValues values) {
            statement.bindLong(1, values.getAsLong(Columns._ID.getName()));

            String temp_hotlineNumber   = values.getAsString(Columns.HOTLINE_NUMBER.getName());
            // A missing number is stored as "", so the row is still written.
            temp_hotlineNumber   = (temp_hotlineNumber   == null) ? "" : temp_hotlineNumber;
            statement.bindString(2, temp_hotlineNumber);
        }
    }

    /**
     * Contains strings for mime-type and the tables names for GlobalScorePointExpirationRecord entries.
     */

    public static final class GlobalScorePointExpirationRecord extends TwghContent {
        /**
         * Holder class only.
         */
        private GlobalScorePointExpirationRecord() {
        }

        /**
         * Key plus two text columns, an id for the expiry entry and the date itself.
         */
        public enum Columns implements ColumnMetadata {
            _ID("_id", "integer"),
            EXPIRY_DATE_ID("ExpiryDateID", "text"),
            EXPIRY_DATE("ExpiryDate", "text");

            private final String mName;
            private final String mType;

            Columns(String name, String type) {
                mName = name;
                mType = type;
            }

            /**
             * EXPIRY_DATE_ID returns 1 and EXPIRY_DATE 2.
             */
            public int    getIndex() { return ordinal();    }
            @Override
            public String getName()  { return mName; }
            @Override
            public String getType()  { return mType; }
        };

        private static final String LOG_TAG = "GlobalScorePointExpirationRecord";

        /**
         * Table name and URI segment /globalScorePointExpirationRecord.
         */
        public static final String TABLE_NAME   = "globalScorePointExpirationRecord";

        public static final Uri CONTENT_URI =
                Uri.parse(TwghContent.CONTENT_URI + "/" + TABLE_NAME);

        public static final String TYPE_DIR_TYPE   = "vnd.android.cursor.dir/twgh-globalscorepointexpirationrecord";
        public static final String TYPE_ELEM_TYPE  = "vnd.android.cursor.item/twgh-globalscorepointexpirationrecord";

        public static final String[] PROJECTION = new String[] {
            Columns._ID.getName(), Columns.EXPIRY_DATE_ID.getName(), Columns.EXPIRY_DATE.getName(),
        };

        /**
         * Create the globalscorepointexpirationrecord table with the given database.
         * 
         * @param database
         */
        public static void createTable(SQLiteDatabase database) {
            // Creates the key and two text columns.
            database.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                    + Columns._ID.getName() + " " + Columns._ID.getType()
                     + ", " + Columns.EXPIRY_DATE_ID.getName() + " " + Columns.EXPIRY_DATE_ID.getType()
                     + ", " + Columns.EXPIRY_DATE.getName() + " " + Columns.EXPIRY_DATE.getType()
                     + ", PRIMARY KEY (" + Columns._ID.getName() + "));");
        }

        /**
         * Upgrades the globalscorepointexpirationrecord table between the given old and new version.
         * 
         * @param database
         * @param oldVersion
         * @param newVersion
         */
        public static void upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {
            int version = oldVersion;
            // Stored versions below 4 rebuild the table empty.
            if (version < 4) {
                Log.i(LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion + ", data will be lost!");
                database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                createTable(database);
                return;
            }

            // Throws when the stored version exceeds the target.
            if (version > newVersion) {
                throw new IllegalStateException("Error upgrading the database to version " + newVersion);
            }
        }

        static String getBulkInsertString() {
            // Three-column INSERT.
            return "INSERT INTO " + TABLE_NAME + " ( " + Columns._ID.getName() + ", " + 
                Columns.EXPIRY_DATE_ID.getName() + ", " + 
                Columns.EXPIRY_DATE.getName() + " ) "
                    + "VALUES (?, ?, ?)";
        }

        static void bindValuesInBulkInsert(SQLiteStatement statement, ContentValues values) {
            statement.bindLong(1, values.getAsLong(Columns._ID.getName()));

            // Both text values default to "" when absent.
            String temp_expiryDateID   = values.getAsString(Columns.EXPIRY_DATE_ID.getName());
            temp_expiryDateID   = (temp_expiryDateID   == null) ? "" : temp_expiryDateID;
            statement.bindString(2, temp_expiryDateID);

            String temp_expiryDate   = values.getAsString(Columns.EXPIRY_DATE.getName());
            temp_expiryDate   = (temp_expiryDate   == null) ? "" : temp_expiryDate;
            statement.bindString(3, temp_expiryDate);
        }
    }

    /**
     * Contains strings for mime-type and the tables names for GiftDetailListRecord entries.
     */

    public static final class GiftDetailListRecord extends TwghContent {
        /**
         * Holder class only.
         */
        private GiftDetailListRecord() {
        }

        /**
         * Nineteen columns; GiftQuantity and IsEnable are integer, DemandedScore is text, so
         * quantities compare numerically but scores compare as strings.
         */
        public enum Columns implements ColumnMetadata {
            _ID("_id", "integer"),
            GIFT_ID("GiftID", "text"),
            GIFT_NAME_EN("GiftName_EN", "text"),
            GIFT_NAME_TC("GiftName_TC", "text"),
            GIFT_NAME_SC("GiftName_SC", "text"),
            GIFT_QUANTITY("GiftQuantity", "integer"),
            ICON_LINK("IconLink", "text"),
            IMAGE_LINK("ImageLink", "text"),
            GIFT_CODE("GiftCode", "text"),
            START_DATE("StartDate", "text"),
            END_DATE("EndDate", "text"),
            DEMANDED_SCORE("DemandedScore", "text"),
            DESCRIPTION_EN("Description_EN", "text"),
            DESCRIPTION_TC("Description_TC", "text"),
            DESCRIPTION_SC("Description_SC", "text"),
            DISCLAIMER_EN("Disclaimer_EN", "text"),
            DISCLAIMER_TC("Disclaimer_TC", "text"),
            DISCLAIMER_SC("Disclaimer_SC", "text"),
            /**
             * IsEnable is the final column and final bind position, 19.
             */
            IS_ENABLE("IsEnable", "integer");

            private final String mName;
            private final String mType;

            Columns(String name, String type) {
                mName = name;
                mType = type;
            }

            /**
             * For example GIFT_QUANTITY returns 5 and DEMANDED_SCORE 11.
             */
            public int    getIndex() { return ordinal();    }
            @Override
            public String getName()  { return mName; }
            @Override
            public String getType()  { return mType; }
        };

        private static final String LOG_TAG = "GiftDetailListRecord";

        /**
         * Table name and URI segment /giftDetailListRecord.
         */
        public static final String TABLE_NAME   = "giftDetailListRecord";

        public static final Uri CONTENT_URI =
                Uri.parse(TwghContent.CONTENT_URI + "/" + TABLE_NAME);

        public static final String TYPE_DIR_TYPE   = "vnd.android.cursor.dir/twgh-giftdetaillistrecord";
        public static final String TYPE_ELEM_TYPE  = "vnd.android.cursor.item/twgh-giftdetaillistrecord";

        /**
         * Nineteen names in enum order.
         */
        public static final String[] PROJECTION = new String[] {
            Columns._ID.getName(), Columns.GIFT_ID.getName(), Columns.GIFT_NAME_EN.getName(), 
            Columns.GIFT_NAME_TC.getName(), Columns.GIFT_NAME_SC.getName(), Columns.GIFT_QUANTITY.getName(), 
            Columns.ICON_LINK.getName(), Columns.IMAGE_LINK.getName(), Columns.GIFT_CODE.getName(), 
            Columns.START_DATE.getName(), Columns.END_DATE.getName(), Columns.DEMANDED_SCORE.getName(), 
            Columns.DESCRIPTION_EN.getName(), Columns.DESCRIPTION_TC.getName(), Columns.DESCRIPTION_SC.getName(), 
            Columns.DISCLAIMER_EN.getName(), Columns.DISCLAIMER_TC.getName(), Columns.DISCLAIMER_SC.getName(), 
            Columns.IS_ENABLE.getName(),
        };

        /**
         * Create the giftdetaillistrecord table with the given database.
         * 
         * @param database
         */
        public static void createTable(SQLiteDatabase database) {
            // Creates the table with _id as integer primary key and eighteen further columns in
            // enum order.
            database.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                    + Columns._ID.getName() + " " + Columns._ID.getType()
                     + ", " + Columns.GIFT_ID.getName() + " " + Columns.GIFT_ID.getType()
                     + ", " + Columns.GIFT_NAME_EN.getName() + " " + Columns.GIFT_NAME_EN.getType()
                     + ", " + Columns.GIFT_NAME_TC.getName() + " " + Columns.GIFT_NAME_TC.getType()
                     + ", " + Columns.GIFT_NAME_SC.getName() + " " + Columns.GIFT_NAME_SC.getType()
                     + ", " + Columns.GIFT_QUANTITY.getName() + " " + Columns.GIFT_QUANTITY.getType()
                     + ", " + Columns.ICON_LINK.getName() + " " + Columns.ICON_LINK.getType()
                     + ", " + Columns.IMAGE_LINK.getName() + " " + Columns.IMAGE_LINK.getType()
                     + ", " + Columns.GIFT_CODE.getName() + " " + Columns.GIFT_CODE.getType()
                     + ", " + Columns.START_DATE.getName() + " " + Columns.START_DATE.getType()
                     + ", " + Columns.END_DATE.getName() + " " + Columns.END_DATE.getType()
                     + ", " + Columns.DEMANDED_SCORE.getName() + " " + Columns.DEMANDED_SCORE.getType()
                     + ", " + Columns.DESCRIPTION_EN.getName() + " " + Columns.DESCRIPTION_EN.getType()
                     + ", " + Columns.DESCRIPTION_TC.getName() + " " + Columns.DESCRIPTION_TC.getType()
                     + ", " + Columns.DESCRIPTION_SC.getName() + " " + Columns.DESCRIPTION_SC.getType()
                     + ", " + Columns.DISCLAIMER_EN.getName() + " " + Columns.DISCLAIMER_EN.getType()
                     + ", " + Columns.DISCLAIMER_TC.getName() + " " + Columns.DISCLAIMER_TC.getType()
                     + ", " + Columns.DISCLAIMER_SC.getName() + " " + Columns.DISCLAIMER_SC.getType()
                     + ", " + Columns.IS_ENABLE.getName() + " " + Columns.IS_ENABLE.getType()
                     + ", PRIMARY KEY (" + Columns._ID.getName() + "));");
        }

        /**
         * Upgrades the giftdetaillistrecord table between the given old and new version.
         * 
         * @param database
         * @param oldVersion
         * @param newVersion
         */
        public static void upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {
            int version = oldVersion;
            // Stored versions below 4 drop the gift details and recreate the table empty.
            if (version < 4) {
                Log.i(LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion + ", data will be lost!");
                database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                createTable(database);
                return;
            }

            // Throws for a stored version above the target.
            if (version > newVersion) {
                throw new IllegalStateException("Error upgrading the database to version " + newVersion);
            }
        }

        static String getBulkInsertString() {
            // Nineteen-column INSERT with nineteen placeholders.
            return "INSERT INTO " + TABLE_NAME + " ( " + Columns._ID.getName() + ", " + 
                Columns.GIFT_ID.getName() + ", " + 
                Columns.GIFT_NAME_EN.getName() + ", " + 
                Columns.GIFT_NAME_TC.getName() + ", " + 
                Columns.GIFT_NAME_SC.getName() + ", " + 
                Columns.GIFT_QUANTITY.getName() + ", " + 
                Columns.ICON_LINK.getName() + ", " + 
                Columns.IMAGE_LINK.getName() + ", " + 
                Columns.GIFT_CODE.getName() + ", " + 
                Columns.START_DATE.getName() + ", " + 
                Columns.END_DATE.getName() + ", " + 
                Columns.DEMANDED_SCORE.getName() + ", " + 
                Columns.DESCRIPTION_EN.getName() + ", " + 
                Columns.DESCRIPTION_TC.getName() + ", " + 
                Columns.DESCRIPTION_SC.getName() + ", " + 
                Columns.DISCLAIMER_EN.getName() + ", " + 
                Columns.DISCLAIMER_TC.getName() + ", " + 
                Columns.DISCLAIMER_SC.getName() + ", " + 
                Columns.IS_ENABLE.getName() + " ) "
                    + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        }

        /**
         * Binds one gift row; positions 6 and 19 are integers with no default, the other non-key
         * positions are text defaulting to "".
         */
        static void bindValuesInBulkInsert(SQLiteStatement statement, ContentValues values) {
            statement.bindLong(1, values.getAsLong(Columns._ID.getName()));

            String temp_giftID   = values.getAsString(Columns.GIFT_ID.getName());
            temp_giftID   = (temp_giftID   == null) ? "" : temp_giftID;
            statement.bindString(2, temp_giftID);

            String temp_giftName_En   = values.getAsString(Columns.GIFT_NAME_EN.getName());
            temp_giftName_En   = (temp_giftName_En   == null) ? "" : temp_giftName_En;
            statement.bindString(3, temp_giftName_En);

            String temp_giftName_Tc   = values.getAsString(Columns.GIFT_NAME_TC.getName());
            temp_giftName_Tc   = (temp_giftName_Tc   == null) ? "" : temp_giftName_Tc;
            statement.bindString(4, temp_giftName_Tc);

            String temp_giftName_Sc   = values.getAsString(Columns.GIFT_NAME_SC.getName());
            temp_giftName_Sc   = (temp_giftName_Sc   == null) ? "" : temp_giftName_Sc;
            statement.bindString(5, temp_giftName_Sc);

            // getAsLong parses "10" as 10 for GiftQuantity; a missing or non-numeric quantity
            // throws on unboxing.
            statement.bindLong(6, values.getAsLong(Columns.GIFT_QUANTITY.getName()));

            String temp_iconLink   = values.getAsString(Columns.ICON_LINK.getName());
            temp_iconLink   = (temp_iconLink   == null) ? "" : temp_iconLink;
            statement.bindString(7, temp_iconLink);

            String temp_imageLink   = values.getAsString(Columns.IMAGE_LINK.getName());
            temp_imageLink   = (temp_imageLink   == null) ? "" : temp_imageLink;
            statement.bindString(8, temp_imageLink);

            String temp_giftCode   = values.getAsString(Columns.GIFT_CODE.getName());
            temp_giftCode   = (temp_giftCode   == null) ? "" : temp_giftCode;
            statement.bindString(9, temp_giftCode);

            String temp_startDate   = values.getAsString(Columns.START_DATE.getName());
            temp_startDate   = (temp_startDate   == null) ? "" : temp_startDate;
            statement.bindString(10, temp_startDate);

            String temp_endDate   = values.getAsString(Columns.END_DATE.getName());
            temp_endDate   = (temp_endDate   == null) ? "" : temp_endDate;
            statement.bindString(11, temp_endDate);

            // DemandedScore is bound as text, so any value, numeric or not, is accepted and stored
            // as its string form.
            String temp_demandedScore   = values.getAsString(Columns.DEMANDED_SCORE.getName());
            temp_demandedScore   = (temp_demandedScore   == null) ? "" : temp_demandedScore;
            statement.bindString(12, temp_demandedScore);

            // Descriptions take positions 13 to 15 and disclaimers 16 to 18, each in EN, TC, SC
            // order.
            String temp_description_En   = values.getAsString(Columns.DESCRIPTION_EN.getName());
            temp_description_En   = (temp_description_En   == null) ? "" : temp_description_En;
            statement.bindString(13, temp_description_En);

            String temp_description_Tc   = values.getAsString(Columns.DESCRIPTION_TC.getName());
            temp_description_Tc   = (temp_description_Tc   == null) ? "" : temp_description_Tc;
            statement.bindString(14, temp_description_Tc);

            String temp_description_Sc   = values.getAsString(Columns.DESCRIPTION_SC.getName());
            temp_description_Sc   = (temp_description_Sc   == null) ? "" : temp_description_Sc;
            statement.bindString(15, temp_description_Sc);

            String temp_disclaimer_En   = values.getAsString(Columns.DISCLAIMER_EN.getName());
            temp_disclaimer_En   = (temp_disclaimer_En   == null) ? "" : temp_disclaimer_En;
            statement.bindString(16, temp_disclaimer_En);

            String temp_disclaimer_Tc   = values.getAsString(Columns.DISCLAIMER_TC.getName());
            temp_disclaimer_Tc   = (temp_disclaimer_Tc   == null) ? "" : temp_disclaimer_Tc;
            statement.bindString(17, temp_disclaimer_Tc);

            String temp_disclaimer_Sc   = values.getAsString(Columns.DISCLAIMER_SC.getName());
            temp_disclaimer_Sc   = (temp_disclaimer_Sc   == null) ? "" : temp_disclaimer_Sc;
            statement.bindString(18, temp_disclaimer_Sc);

            statement.bindLong(19, values.getAsLong(Columns.IS_ENABLE.getName()));
        }
    }

    /**
     * Contains strings for mime-type and the tables names for ArticleDetailListRecord entries.
     */

    public static final class ArticleDetailListRecord extends TwghContent {
        /**
         * Holder class only.
         */
        private ArticleDetailListRecord() {
        }

        /**
         * Twenty-three columns with _id declared eighteenth rather than first, so in this table
         * the key's index and bind position are 17 and 18, not 0 and 1.
         */
        public enum Columns implements ColumnMetadata {
            CONTENT_SC("Content_SC", "text"),
            CONTENT_TC("Content_TC", "text"),
            CONTENT_EN("Content_EN", "text"),
            SCORE("Score", "text"),
            EXPIRY_DATE("ExpiryDate", "text"),
            WEBSITE_URL("websiteURL", "text"),
            WEBSITE_URL_SC("websiteURL_SC", "text"),
            WEBSITE_URL_EN("websiteURL_EN", "text"),
            POST_DATE("PostDate", "text"),
            ICON_LINK("IconLink", "text"),
            IS_SHOW_ICON("IsShowIcon", "integer"),
            IS_AVAILABLE_ADD_FAVORITE("IsAvailableAddFavorite", "integer"),
            JOB_NUM("JobNum", "text"),
            IS_JOB("isJob", "integer"),
            ARTICLE_TITLE_SC("ArticleTitle_SC", "text"),
            ARTICLE_TITLE_TC("ArticleTitle_TC", "text"),
            ARTICLE_TITLE_EN("ArticleTitle_EN", "text"),
            /**
             * Declared integer and named in the table's PRIMARY KEY clause, so it still aliases
             * the rowid even though it is not the first column.
             */
            _ID("_id", "integer"),
            ARTICLE_ID("ArticleID", "text"),
            JOB_TYPE("JobType", "text"),
            SALARY("Salary", "text"),
            PARENT_MENU_ID("ParentMenuId", "text"),
            IS_URL("IsURL", "integer");

            private final String mName;
            private final String mType;

            Columns(String name, String type) {
                mName = name;
                mType = type;
            }

            /**
             * For example _ID returns 17 and CONTENT_SC 0; code that assumes the key is at cursor
             * index 0 reads Content_SC instead.
             */
            public int    getIndex() { return ordinal();    }
            @Override
            public String getName()  { return mName; }
            @Override
            public String getType()  { return mType; }
        };

        private static final String LOG_TAG = "ArticleDetailListRecord";

        /**
         * Table name and URI segment /articleDetailListRecord.
         */
        public static final String TABLE_NAME   = "articleDetailListRecord";

        public static final Uri CONTENT_URI =
                Uri.parse(TwghContent.CONTENT_URI + "/" + TABLE_NAME);

        public static final String TYPE_DIR_TYPE   = "vnd.android.cursor.dir/twgh-articledetaillistrecord";
        public static final String TYPE_ELEM_TYPE  = "vnd.android.cursor.item/twgh-articledetaillistrecord";

        /**
         * Twenty-three names in enum order, starting with Content_SC.
         */
        public static final String[] PROJECTION = new String[] {
            Columns.CONTENT_SC.getName(), Columns.CONTENT_TC.getName(), Columns.CONTENT_EN.getName(), 
            Columns.SCORE.getName(), Columns.EXPIRY_DATE.getName(), Columns.WEBSITE_URL.getName(), 
            Columns.WEBSITE_URL_SC.getName(), Columns.WEBSITE_URL_EN.getName(), Columns.POST_DATE.getName(), 
            Columns.ICON_LINK.getName(), Columns.IS_SHOW_ICON.getName(), Columns.IS_AVAILABLE_ADD_FAVORITE.getName(), 
            Columns.JOB_NUM.getName(), Columns.IS_JOB.getName(), Columns.ARTICLE_TITLE_SC.getName(), 
            Columns.ARTICLE_TITLE_TC.getName(), Columns.ARTICLE_TITLE_EN.getName(), Columns._ID.getName(), 
            Columns.ARTICLE_ID.getName(), Columns.JOB_TYPE.getName(), Columns.SALARY.getName(), 
            Columns.PARENT_MENU_ID.getName(), Columns.IS_URL.getName(),
        };

        /**
         * Create the articledetaillistrecord table with the given database.
         * 
         * @param database
         */
        public static void createTable(SQLiteDatabase database) {
            // Creates the table with Content_SC first and _id in eighteenth place; PRIMARY KEY
            // (_id) is a table constraint, so column position does not matter to it.
            database.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                    + Columns.CONTENT_SC.getName() + " " + Columns.CONTENT_SC.getType()
                     + ", " + Columns.CONTENT_TC.getName() + " " + Columns.CONTENT_TC.getType()
                     + ", " + Columns.CONTENT_EN.getName() + " " + Columns.CONTENT_EN.getType()
                     + ", " + Columns.SCORE.getName() + " " + Columns.SCORE.getType()
                     + ", " + Columns.EXPIRY_DATE.getName() + " " + Columns.EXPIRY_DATE.getType()
                     + ", " + Columns.WEBSITE_URL.getName() + " " + Columns.WEBSITE_URL.getType()
                     + ", " + Columns.WEBSITE_URL_SC.getName() + " " + Columns.WEBSITE_URL_SC.getType()
                     + ", " + Columns.WEBSITE_URL_EN.getName() + " " + Columns.WEBSITE_URL_EN.getType()
                     + ", " + Columns.POST_DATE.getName() + " " + Columns.POST_DATE.getType()
                     + ", " + Columns.ICON_LINK.getName() + " " + Columns.ICON_LINK.getType()
                     + ", " + Columns.IS_SHOW_ICON.getName() + " " + Columns.IS_SHOW_ICON.getType()
                     + ", " + Columns.IS_AVAILABLE_ADD_FAVORITE.getName() + " " + Columns.IS_AVAILABLE_ADD_FAVORITE.getType()
                     + ", " + Columns.JOB_NUM.getName() + " " + Columns.JOB_NUM.getType()
                     + ", " + Columns.IS_JOB.getName() + " " + Columns.IS_JOB.getType()
                     + ", " + Columns.ARTICLE_TITLE_SC.getName() + " " + Columns.ARTICLE_TITLE_SC.getType()
                     + ", " + Columns.ARTICLE_TITLE_TC.getName() + " " + Columns.ARTICLE_TITLE_TC.getType()
                     + ", " + Columns.ARTICLE_TITLE_EN.getName() + " " + Columns.ARTICLE_TITLE_EN.getType()
                     + ", " + Columns._ID.getName() + " " + Columns._ID.getType()
                     + ", " + Columns.ARTICLE_ID.getName() + " " + Columns.ARTICLE_ID.getType()
                     + ", " + Columns.JOB_TYPE.getName() + " " + Columns.JOB_TYPE.getType()
                     + ", " + Columns.SALARY.getName() + " " + Columns.SALARY.getType()
                     + ", " + Columns.PARENT_MENU_ID.getName() + " " + Columns.PARENT_MENU_ID.getType()
                     + ", " + Columns.IS_URL.getName() + " " + Columns.IS_URL.getType()
                     + ", PRIMARY KEY (" + Columns._ID.getName() + "));");
        }

        /**
         * Upgrades the articledetaillistrecord table between the given old and new version.
         * 
         * @param database
         * @param oldVersion
         * @param newVersion
         */
        public static void upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {
            int version = oldVersion;
            // Stored versions below 4 drop and recreate the article table empty.
            if (version < 4) {
                Log.i(LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion + ", data will be lost!");
                database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                createTable(database);
                return;
            }
            if (oldVersion < 2) {
                database.execSQL("CREATE TABLE " + TABLE_NAME + "_tmp ("
                        + Columns.CONTENT_SC.getName() + " " + Columns.CONTENT_SC.getType()
                     + ", " + Columns.CONTENT_TC.getName() + " " + Columns.CONTENT_TC.getType()
                     + ", " + Columns.CONTENT_EN.getName() + " " + Columns.CONTENT_EN.getType()
                     + ", " + Columns.SCORE.getName() + " " + Columns.SCORE.getType()
                     + ", " + Columns.EXPIRY_DATE.getName() + " " + Columns.EXPIRY_DATE.getType()
                     + ", " + Columns.WEBSITE_URL.getName() + " " + Columns.WEBSITE_URL.getType()
                     + ", " + Columns.WEBSITE_URL_SC.getName() + " " + Columns.WEBSITE_URL_SC.getType()
                     + ", " + Columns.WEBSITE_URL_EN.getName() + " " + Columns.WEBSITE_URL_EN.getType()
                     + ", " + Columns.POST_DATE.getName() + " " + Columns.POST_DATE.getType()
                     + ", " + Columns.ICON_LINK.getName() + " " + Columns.ICON_LINK.getType()
                     + ", " + Columns.IS_SHOW_ICON.getName() + " " + Columns.IS_SHOW_ICON.getType()
                     + ", " + Columns.IS_AVAILABLE_ADD_FAVORITE.getName() + " " + Columns.IS_AVAILABLE_ADD_FAVORITE.getType()
                     + ", " + Columns.JOB_NUM.getName() + " " + Columns.JOB_NUM.getType()
                     + ", " + Columns.IS_JOB.getName() + " " + Columns.IS_JOB.getType()
                     + ", " + Columns.ARTICLE_TITLE_SC.getName() + " " + Columns.ARTICLE_TITLE_SC.getType()
                     + ", " + Columns.ARTICLE_TITLE_TC.getName() + " " + Columns.ARTICLE_TITLE_TC.getType()
                     + ", " + Columns.ARTICLE_TITLE_EN.getName() + " " + Columns.ARTICLE_TITLE_EN.getType()
                     + ", " + Columns._ID.getName() + " " + Columns._ID.getType()
                     + ", " + Columns.ARTICLE_ID.getName() + " " + Columns.ARTICLE_ID.getType()
                     + ", " + Columns.JOB_TYPE.getName() + " " + Columns.JOB_TYPE.getType()
                     + ", " + Columns.SALARY.getName() + " " + Columns.SALARY.getType()
                     + ", " + Columns.PARENT_MENU_ID.getName() + " " + Columns.PARENT_MENU_ID.getType()
                     + ", " + Columns.IS_URL.getName() + " " + Columns.IS_URL.getType()
                     + ", PRIMARY KEY (" + Columns._ID.getName() + "));");
                database.execSQL("INSERT INTO  " + TABLE_NAME + "_tmp SELECT " + Columns.CONTENT_SC.getName() + " " + Columns.CONTENT_SC.getType()
                     + ", " + Columns.CONTENT_TC.getName() + " " + Columns.CONTENT_TC.getType()
                     + ", " + Columns.CONTENT_EN.getName() + " " + Columns.CONTENT_EN.getType()
                     + ", " + Columns.SCORE.getName() + " " + Columns.SCORE.getType()
                     + ", " + Columns.EXPIRY_DATE.getName() + " " + Columns.EXPIRY_DATE.getType()
                     + ", " + Columns.POST_DATE.getName() + " " + Columns.POST_DATE.getType()
                     + ", " + Columns.ICON_LINK.getName() + " " + Columns.ICON_LINK.getType()
                     + ", " + Columns.IS_SHOW_ICON.getName() + " " + Columns.IS_SHOW_ICON.getType()
                     + ", " + Columns.IS_AVAILABLE_ADD_FAVORITE.getName() + " " + Columns.IS_AVAILABLE_ADD_FAVORITE.getType()
                     + ", " + Columns.JOB_NUM.getName() + " " + Columns.JOB_NUM.getType()
                     + ", " + Columns.IS_JOB.getName() + " " + Columns.IS_JOB.getType()
                     + ", " + Columns.ARTICLE_TITLE_SC.getName() + " " + Columns.ARTICLE_TITLE_SC.getType()
                     + ", " + Columns.ARTICLE_TITLE_TC.getName() + " " + Columns.ARTICLE_TITLE_TC.getType()
                     + ", " + Columns.ARTICLE_TITLE_EN.getName() + " " + Columns.ARTICLE_TITLE_EN.getType()
                     + ", " + Columns._ID.getName() + " " + Columns._ID.getType()
                     + ", " + Columns.ARTICLE_ID.getName() + " " + Columns.ARTICLE_ID.getType()
                     + ", " + Columns.JOB_TYPE.getName() + " " + Columns.JOB_TYPE.getType()
                     + ", " + Columns.SALARY.getName() + " " + Columns.SALARY.getType()
                     + ", " + Columns.PARENT_MENU_ID.getName() + " " + Columns.PARENT_MENU_ID.getType()
                     + ", " + Columns.IS_URL.getName() + " " + Columns.IS_URL.getType()
                     + ", '', '', '' FROM " + TABLE_NAME + ";");
                database.execSQL("DROP TABLE " + TABLE_NAME + ";");
                database.execSQL("ALTER TABLE " + TABLE_NAME + "_tmp RENAME TO " + TABLE_NAME + ";");
                version = 2;
            }

            // Throws for a stored version above the target.
            if (version > newVersion) {
                throw new IllegalStateException("Error upgrading the database to version " + newVersion);
            }
        }

        static String getBulkInsertString() {
            // Twenty-three-column INSERT listing names in the same order as the enum, with _id
            // eighteenth.
            return "INSERT INTO " + TABLE_NAME + " ( " + Columns.CONTENT_SC.getName() + ", " + 
                Columns.CONTENT_TC.getName() + ", " + 
                Columns.CONTENT_EN.getName() + ", " + 
                Columns.SCORE.getName() + ", " + 
                Columns.EXPIRY_DATE.getName() + ", " + 
                Columns.WEBSITE_URL.getName() + ", " + 
                Columns.WEBSITE_URL_SC.getName() + ", " + 
                Columns.WEBSITE_URL_EN.getName() + ", " + 
                Columns.POST_DATE.getName() + ", " + 
                Columns.ICON_LINK.getName() + ", " + 
                Columns.IS_SHOW_ICON.getName() + ", " + 
                Columns.IS_AVAILABLE_ADD_FAVORITE.getName() + ", " + 
                Columns.JOB_NUM.getName() + ", " + 
                Columns.IS_JOB.getName() + ", " + 
                Columns.ARTICLE_TITLE_SC.getName() + ", " + 
                Columns.ARTICLE_TITLE_TC.getName() + ", " + 
                Columns.ARTICLE_TITLE_EN.getName() + ", " + 
                Columns._ID.getName() + ", " + 
                Columns.ARTICLE_ID.getName() + ", " + 
                Columns.JOB_TYPE.getName() + ", " + 
                Columns.SALARY.getName() + ", " + 
                Columns.PARENT_MENU_ID.getName() + ", " + 
                Columns.IS_URL.getName() + " ) "
                    + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        }

        /**
         * Binds one article across positions 1 to 23; the key is bound at 18, and the four flag
         * columns at 11, 12, 14 and 23 are integers with no default.
         */
        static void bindValuesInBulkInsert(SQLiteStatement statement, ContentValues values) {
            // Content bodies take positions 1 to 3 in SC, TC, EN order; each missing one is stored
            // as "".
            String temp_Content_SC   = values.getAsString(Columns.CONTENT_SC.getName());
            temp_Content_SC   = (temp_Content_SC   == null) ? "" : temp_Content_SC;
            statement.bindString(1, temp_Content_SC);

            String temp_Content_TC   = values.getAsString(Columns.CONTENT_TC.getName());
            temp_Content_TC   = (temp_Content_TC   == null) ? "" : temp_Content_TC;
            statement.bindString(2, temp_Content_TC);

            String temp_Content_EN   = values.getAsString(Columns.CONTENT_EN.getName());
            temp_Content_EN   = (temp_Content_EN   == null) ? "" : temp_Content_EN;
            statement.bindString(3, temp_Content_EN);

            // Score is a text column, so it is bound as a string whatever type was put.
            String temp_score   = values.getAsString(Columns.SCORE.getName());
            temp_score   = (temp_score   == null) ? "" : temp_score;
            statement.bindString(4, temp_score);

            String temp_expiryDate   = values.getAsString(Columns.EXPIRY_DATE.getName());
            temp_expiryDate   = (temp_expiryDate   == null) ? "" : temp_expiryDate;
            statement.bindString(5, temp_expiryDate);

            // The three website URLs fill positions 6, 7 and 8.
            String temp_websiteURL   = values.getAsString(Columns.WEBSITE_URL.getName());
            temp_websiteURL   = (temp_websiteURL   == null) ? "" : temp_websiteURL;
            statement.bindString(6, temp_websiteURL);

            String temp_websiteURL_Sc   = values.getAsString(Columns.WEBSITE_URL_SC.getName());
            temp_websiteURL_Sc   = (temp_websiteURL_Sc   == null) ? "" : temp_websiteURL_Sc;
            statement.bindString(7, temp_websiteURL_Sc);

            String temp_websiteURL_En   = values.getAsString(Columns.WEBSITE_URL_EN.getName());
            temp_websiteURL_En   = (temp_websiteURL_En   == null) ? "" : temp_websiteURL_En;
            statement.bindString(8, temp_websiteURL_En);

            String temp_postDate   = values.getAsString(Columns.POST_DATE.getName());
            temp_postDate   = (temp_postDate   == null) ? "" : temp_postDate;
            statement.bindString(9, temp_postDate);

            String temp_iconLink   = values.getAsString(Columns.ICON_LINK.getName());
            temp_iconLink   = (temp_iconLink   == null) ? "" : temp_iconLink;
            statement.bindString(10, temp_iconLink);

            // IsShowIcon and IsAvailableAddFavorite must both be present and convertible to long,
            // or the unboxing for bindLong throws.
            statement.bindLong(11, values.getAsLong(Columns.IS_SHOW_ICON.getName()));

            statement.bindLong(12, values.getAsLong(Columns.IS_AVAILABLE_ADD_FAVORITE.getName()));

            String temp_jobNum   = values.getAsString(Columns.JOB_NUM.getName());
            temp_jobNum   = (temp_jobNum   == null) ? "" : temp_jobNum;
            statement.bindString(13, temp_jobNum);

            // isJob at position 14; a String "1" is parsed to 1 by getAsLong.
            statement.bindLong(14, values.getAsLong(Columns.IS_JOB.getName()));

            String temp_articleTitle_Sc   = values.getAsString(Columns.ARTICLE_TITLE_SC.getName());
            temp_articleTitle_Sc   = (temp_articleTitle_Sc   == null) ? "" : temp_articleTitle_Sc;
            statement.bindString(15, temp_articleTitle_Sc);

            String temp_articleTitle_Tc   = values.getAsString(Columns.ARTICLE_TITLE_TC.getName());
            temp_articleTitle_Tc   = (temp_articleTitle_Tc   == null) ? "" : temp_articleTitle_Tc;
            statement.bindString(16, temp_articleTitle_Tc);

            String temp_articleTitle_En   = values.getAsString(Columns.ARTICLE_TITLE_EN.getName());
            temp_articleTitle_En   = (temp_articleTitle_En   == null) ? "" : temp_articleTitle_En;
            statement.bindString(17, temp_articleTitle_En);

            // The key is bound here, at position 18, because _id is the eighteenth column of the
            // INSERT; a missing _id throws on unboxing.
            statement.bindLong(18, values.getAsLong(Columns._ID.getName()));

            String temp_articleID   = values.getAsString(Columns.ARTICLE_ID.getName());
            temp_articleID   = (temp_articleID   == null) ? "" : temp_articleID;
            statement.bindString(19, temp_articleID);

            String temp_jobType   = values.getAsString(Columns.JOB_TYPE.getName());
            temp_jobType   = (temp_jobType   == null) ? "" : temp_jobType;
            statement.bindString(20, temp_jobType);

            String temp_salary   = values.getAsString(Columns.SALARY.getName());
            temp_salary   = (temp_salary   == null) ? "" : temp_salary;
            statement.bindString(21, temp_salary);

            String temp_parentMenuId   = values.getAsString(Columns.PARENT_MENU_ID.getName());
            temp_parentMenuId   = (temp_parentMenuId   == null) ? "" : temp_parentMenuId;
            statement.bindString(22, temp_parentMenuId);

            // IsURL is the final placeholder, 23.
            statement.bindLong(23, values.getAsLong(Columns.IS_URL.getName()));
        }
    }

    /**
     * Contains strings for mime-type and the tables names for AboutUsRecord entries.
     */

    public static final class AboutUsRecord extends TwghContent {
        /**
         * Holder class only.
         */
        private AboutUsRecord() {
        }

        /**
         * Key plus one text column per language for the about-us text.
         */
        public enum Columns implements ColumnMetadata {
            _ID("_id", "integer"),
            ABOUT_US_EN("AboutUs_EN", "text"),
            ABOUT_US_TC("AboutUs_TC", "text"),
            ABOUT_US_SC("AboutUs_SC", "text");

            private final String mName;
            private final String mType;

            Columns(String name, String type) {
                mName = name;
                mType = type;
            }

            /**
             * ABOUT_US_SC returns 3.
             */
            public int    getIndex() { return ordinal();    }
            @Override
            public String getName()  { return mName; }
            @Override
            public String getType()  { return mType; }
        };

        private static final String LOG_TAG = "AboutUsRecord";

        /**
         * Table name and URI segment /aboutUsRecord.
         */
        public static final String TABLE_NAME   = "aboutUsRecord";

        public static final Uri CONTENT_URI =
                Uri.parse(TwghContent.CONTENT_URI + "/" + TABLE_NAME);

        public static final String TYPE_DIR_TYPE   = "vnd.android.cursor.dir/twgh-aboutusrecord";
        public static final String TYPE_ELEM_TYPE  = "vnd.android.cursor.item/twgh-aboutusrecord";

        public static final String[] PROJECTION = new String[] {
            Columns._ID.getName(), Columns.ABOUT_US_EN.getName(), Columns.ABOUT_US_TC.getName(), 
            Columns.ABOUT_US_SC.getName(),
        };

        /**
         * Create the aboutusrecord table with the given database.
         * 
         * @param database
         */
        public static void createTable(SQLiteDatabase database) {
            // Creates the key and three text columns.
            database.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                    + Columns._ID.getName() + " " + Columns._ID.getType()
                     + ", " + Columns.ABOUT_US_EN.getName() + " " + Columns.ABOUT_US_EN.getType()
                     + ", " + Columns.ABOUT_US_TC.getName() + " " + Columns.ABOUT_US_TC.getType()
                     + ", " + Columns.ABOUT_US_SC.getName() + " " + Columns.ABOUT_US_SC.getType()
                     + ", PRIMARY KEY (" + Columns._ID.getName() + "));");
        }

        /**
         * Upgrades the aboutusrecord table between the given old and new version.
         * 
         * @param database
         * @param oldVersion
         * @param newVersion
         */
        public static void upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {
            int version = oldVersion;
            // Stored versions below 4 rebuild the table empty.
            if (version < 4) {
                Log.i(LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion + ", data will be lost!");
                database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                createTable(database);
                return;
            }

            // Throws for a stored version above the target.
            if (version > newVersion) {
                throw new IllegalStateException("Error upgrading the database to version " + newVersion);
            }
        }

        static String getBulkInsertString() {
            // Four-column INSERT.
            return "INSERT INTO " + TABLE_NAME + " ( " + Columns._ID.getName() + ", " + 
                Columns.ABOUT_US_EN.getName() + ", " + 
                Columns.ABOUT_US_TC.getName() + ", " + 
                Columns.ABOUT_US_SC.getName() + " ) "
                    + "VALUES (?, ?, ?, ?)";
        }

        /**
         * Key at 1, then EN, TC, SC text at 2 to 4 with "" fallbacks.
         */
        static void bindValuesInBulkInsert(SQLiteStatement statement, ContentValues values) {
            statement.bindLong(1, values.getAsLong(Columns._ID.getName()));

            String temp_aboutUs_En   = values.getAsString(Columns.ABOUT_US_EN.getName());
            temp_aboutUs_En   = (temp_aboutUs_En   == null) ? "" : temp_aboutUs_En;
            statement.bindString(2, temp_aboutUs_En);

            String temp_aboutUs_Tc   = values.getAsString(Columns.ABOUT_US_TC.getName());
            temp_aboutUs_Tc   = (temp_aboutUs_Tc   == null) ? "" : temp_aboutUs_Tc;
            statement.bindString(3, temp_aboutUs_Tc);

            String temp_aboutUs_Sc   = values.getAsString(Columns.ABOUT_US_SC.getName());
            temp_aboutUs_Sc   = (temp_aboutUs_Sc   == null) ? "" : temp_aboutUs_Sc;
            statement.bindString(4, temp_aboutUs_Sc);
        }
    }

    /**
     * Contains strings for mime-type and the tables names for ArticleHeaderFooterContent entries.
     */

    public static final class ArticleHeaderFooterContent extends TwghContent {
        /**
         * Holder class only.
         */
        private ArticleHeaderFooterContent() {
        }

        /**
         * Key plus footer, header and article id, all text; footer is declared before header, so
         * footer is index 1 and header 2.
         */
        public enum Columns implements ColumnMetadata {
            _ID("_id", "integer"),
            ARTICLE_FOOTER("ArticleFooter", "text"),
            ARTICLE_HEADER("ArticleHeader", "text"),
            ARTICLE_ID("ArticleId", "text");

            private final String mName;
            private final String mType;

            Columns(String name, String type) {
                mName = name;
                mType = type;
            }

            /**
             * ARTICLE_ID returns 3.
             */
            public int    getIndex() { return ordinal();    }
            @Override
            public String getName()  { return mName; }
            @Override
            public String getType()  { return mType; }
        };

        private static final String LOG_TAG = "ArticleHeaderFooterContent";

        /**
         * Table name and URI segment /articleHeaderFooterContent.
         */
        public static final String TABLE_NAME   = "articleHeaderFooterContent";

        public static final Uri CONTENT_URI =
                Uri.parse(TwghContent.CONTENT_URI + "/" + TABLE_NAME);

        public static final String TYPE_DIR_TYPE   = "vnd.android.cursor.dir/twgh-articleheaderfootercontent";
        public static final String TYPE_ELEM_TYPE  = "vnd.android.cursor.item/twgh-articleheaderfootercontent";

        public static final String[] PROJECTION = new String[] {
            Columns._ID.getName(), Columns.ARTICLE_FOOTER.getName(), Columns.ARTICLE_HEADER.getName(), 
            Columns.ARTICLE_ID.getName(),
        };

        /**
         * Create the articleheaderfootercontent table with the given database.
         * 
         * @param database
         */
        public static void createTable(SQLiteDatabase database) {
            // Creates the key and three text columns in footer, header, id order.
            database.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                    + Columns._ID.getName() + " " + Columns._ID.getType()
                     + ", " + Columns.ARTICLE_FOOTER.getName() + " " + Columns.ARTICLE_FOOTER.getType()
                     + ", " + Columns.ARTICLE_HEADER.getName() + " " + Columns.ARTICLE_HEADER.getType()
                     + ", " + Columns.ARTICLE_ID.getName() + " " + Columns.ARTICLE_ID.getType()
                     + ", PRIMARY KEY (" + Columns._ID.getName() + "));");
        }

        /**
         * Upgrades the articleheaderfootercontent table between the given old and new version.
         * 
         * @param database
         * @param oldVersion
         * @param newVersion
         */
        public static void upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {
            int version = oldVersion;
            // Stored versions below 4 rebuild the table empty.
            if (version < 4) {
                Log.i(LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion + ", data will be lost!");
                database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                createTable(database);
                return;
            }

            // Throws for a stored version above the target.
            if (version > newVersion) {
                throw new IllegalStateException("Error upgrading the database to version " + newVersion);
            }
        }

        static String getBulkInsertString() {
            // Four-column INSERT in footer, header, id order.
            return "INSERT INTO " + TABLE_NAME + " ( " + Columns._ID.getName() + ", " + 
                Columns.ARTICLE_FOOTER.getName() + ", " + 
                Columns.ARTICLE_HEADER.getName() + ", " + 
                Columns.ARTICLE_ID.getName() + " ) "
                    + "VALUES (?, ?, ?, ?)";
        }

        /**
         * Footer binds to 2 and header to 3, following the enum, so swapping the two declarations
         * would swap what each position stores.
         */
        static void bindValuesInBulkInsert(SQLiteStatement statement, ContentValues values) {
            statement.bindLong(1, values.getAsLong(Columns._ID.getName()));

            String temp_articleFooter   = values.getAsString(Columns.ARTICLE_FOOTER.getName());
            temp_articleFooter   = (temp_articleFooter   == null) ? "" : temp_articleFooter;
            statement.bindString(2, temp_articleFooter);

            String temp_articleHeader   = values.getAsString(Columns.ARTICLE_HEADER.getName());
            temp_articleHeader   = (temp_articleHeader   == null) ? "" : temp_articleHeader;
            statement.bindString(3, temp_articleHeader);

            String temp_articleID   = values.getAsString(Columns.ARTICLE_ID.getName());
            temp_articleID   = (temp_articleID   == null) ? "" : temp_articleID;
            statement.bindString(4, temp_articleID);
        }
    }

    /**
     * Contains strings for mime-type and the tables names for CheckAndroidVer entries.
     */

    public static final class CheckAndroidVer extends TwghContent {
        /**
         * Holder class only.
         */
        private CheckAndroidVer() {
        }

        /**
         * Key plus a single text payload column, so whatever is stored there is kept as one opaque
         * string.
         */
        public enum Columns implements ColumnMetadata {
            _ID("_id", "integer"),
            PAYLOAD("payload", "text");

            private final String mName;
            private final String mType;

            Columns(String name, String type) {
                mName = name;
                mType = type;
            }

            /**
             * PAYLOAD returns 1.
             */
            public int    getIndex() { return ordinal();    }
            @Override
            public String getName()  { return mName; }
            @Override
            public String getType()  { return mType; }
        };

        private static final String LOG_TAG = "CheckAndroidVer";

        /**
         * Table name and URI segment /checkAndroidVer.
         */
        public static final String TABLE_NAME   = "checkAndroidVer";

        public static final Uri CONTENT_URI =
                Uri.parse(TwghContent.CONTENT_URI + "/" + TABLE_NAME);

        public static final String TYPE_DIR_TYPE   = "vnd.android.cursor.dir/twgh-checkandroidver";
        public static final String TYPE_ELEM_TYPE  = "vnd.android.cursor.item/twgh-checkandroidver";

        public static final String[] PROJECTION = new String[] {
            Columns._ID.getName(), Columns.PAYLOAD.getName(),
        };

        /**
         * Create the checkandroidver table with the given database.
         * 
         * @param database
         */
        public static void createTable(SQLiteDatabase database) {
            // Creates the key and the text payload column.
            database.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                    + Columns._ID.getName() + " " + Columns._ID.getType()
                     + ", " + Columns.PAYLOAD.getName() + " " + Columns.PAYLOAD.getType()
                     + ", PRIMARY KEY (" + Columns._ID.getName() + "));");
        }

        /**
         * Upgrades the checkandroidver table between the given old and new version.
         * 
         * @param database
         * @param oldVersion
         * @param newVersion
         */
        public static void upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {
            int version = oldVersion;
            // Stored versions below 4 rebuild the table empty.
            if (version < 4) {
                Log.i(LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion + ", data will be lost!");
                database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                createTable(database);
                return;
            }

            // Throws for a stored version above the target.
            if (version > newVersion) {
                throw new IllegalStateException("Error upgrading the database to version " + newVersion);
            }
        }

        static String getBulkInsertString() {
            // Two-column INSERT.
            return "INSERT INTO " + TABLE_NAME + " ( " + Columns._ID.getName() + ", " + 
                Columns.PAYLOAD.getName() + " ) "
                    + "VALUES (?, ?)";
        }

        static void bindValuesInBulkInsert(SQLiteStatement statement, ContentValues values) {
            statement.bindLong(1, values.getAsLong(Columns._ID.getName()));

            String temp_payload   = values.getAsString(Columns.PAYLOAD.getName());
            // A missing payload is stored as "".
            temp_payload   = (temp_payload   == null) ? "" : temp_payload;
            statement.bindString(2, temp_payload);
        }
    }

    /**
     * Contains strings for mime-type and the tables names for CheckFavItemRecord entries.
     */

    public static final class CheckFavItemRecord extends TwghContent {
        /**
         * Holder class only.
         */
        private CheckFavItemRecord() {
        }

        /**
         * Three columns: the integer key _id, an integer enable flag and a separate text column
         * named id, which is distinct from _id and not a key.
         */
        public enum Columns implements ColumnMetadata {
            _ID("_id", "integer"),
            ENABLE("enable", "integer"),
            ID("id", "text");

            private final String mName;
            private final String mType;

            Columns(String name, String type) {
                mName = name;
                mType = type;
            }

            /**
             * ENABLE returns 1 and ID 2.
             */
            public int    getIndex() { return ordinal();    }
            @Override
            public String getName()  { return mName; }
            @Override
            public String getType()  { return mType; }
        };

        private static final String LOG_TAG = "CheckFavItemRecord";

        /**
         * Table name and URI segment /checkFavItemRecord.
         */
        public static final String TABLE_NAME   = "checkFavItemRecord";

        public static final Uri CONTENT_URI =
                Uri.parse(TwghContent.CONTENT_URI + "/" + TABLE_NAME);

        public static final String TYPE_DIR_TYPE   = "vnd.android.cursor.dir/twgh-checkfavitemrecord";
        public static final String TYPE_ELEM_TYPE  = "vnd.android.cursor.item/twgh-checkfavitemrecord";

        public static final String[] PROJECTION = new String[] {
            Columns._ID.getName(), Columns.ENABLE.getName(), Columns.ID.getName(),
        };

        /**
         * Create the checkfavitemrecord table with the given database.
         * 
         * @param database
         */
        public static void createTable(SQLiteDatabase database) {
            // Creates _id as integer primary key plus enable and id; only _id is unique.
            database.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                    + Columns._ID.getName() + " " + Columns._ID.getType()
                     + ", " + Columns.ENABLE.getName() + " " + Columns.ENABLE.getType()
                     + ", " + Columns.ID.getName() + " " + Columns.ID.getType()
                     + ", PRIMARY KEY (" + Columns._ID.getName() + "));");
        }

        /**
         * Upgrades the checkfavitemrecord table between the given old and new version.
         * 
         * @param database
         * @param oldVersion
         * @param newVersion
         */
        public static void upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {
            int version = oldVersion;
            // Stored versions below 4 rebuild the table empty.
            if (version < 4) {
                Log.i(LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion + ", data will be lost!");
                database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                createTable(database);
                return;
            }

            // Throws for a stored version above the target.
            if (version > newVersion) {
                throw new IllegalStateException("Error upgrading the database to version " + newVersion);
            }
        }

        static String getBulkInsertString() {
            // Three-column INSERT in _id, enable, id order.
            return "INSERT INTO " + TABLE_NAME + " ( " + Columns._ID.getName() + ", " + 
                Columns.ENABLE.getName() + ", " + 
                Columns.ID.getName() + " ) "
                    + "VALUES (?, ?, ?)";
        }

        static void bindValuesInBulkInsert(SQLiteStatement statement, ContentValues values) {
            statement.bindLong(1, values.getAsLong(Columns._ID.getName()));

            // The enable flag has no default: a missing or non-numeric value throws on unboxing.
            statement.bindLong(2, values.getAsLong(Columns.ENABLE.getName()));

            String temp_id   = values.getAsString(Columns.ID.getName());
            // The text id falls back to "" when missing.
            temp_id   = (temp_id   == null) ? "" : temp_id;
            statement.bindString(3, temp_id);
        }
    }

    /**
     * Contains strings for mime-type and the tables names for AccessibilityRecord entries.
     */

    public static final class AccessibilityRecord extends TwghContent {
        /**
         * Holder class only.
         */
        private AccessibilityRecord() {
        }

        /**
         * Key plus one text column per language.
         */
        public enum Columns implements ColumnMetadata {
            _ID("_id", "integer"),
            ACCESSIBILITY_EN("Accessibility_EN", "text"),
            ACCESSIBILITY_TC("Accessibility_TC", "text"),
            ACCESSIBILITY_SC("Accessibility_SC", "text");

            private final String mName;
            private final String mType;

            Columns(String name, String type) {
                mName = name;
                mType = type;
            }

            /**
             * ACCESSIBILITY_SC returns 3.
             */
            public int    getIndex() { return ordinal();    }
            @Override
            public String getName()  { return mName; }
            @Override
            public String getType()  { return mType; }
        };

        private static final String LOG_TAG = "AccessibilityRecord";

        /**
         * Entirely lower-case, unlike the camel-case names of the other tables, so the URI segment
         * is /accessibilityrecord.
         */
        public static final String TABLE_NAME   = "accessibilityrecord";

        public static final Uri CONTENT_URI =
                Uri.parse(TwghContent.CONTENT_URI + "/" + TABLE_NAME);

        public static final String TYPE_DIR_TYPE   = "vnd.android.cursor.dir/twgh-accessibilityrecord";
        public static final String TYPE_ELEM_TYPE  = "vnd.android.cursor.item/twgh-accessibilityrecord";

        public static final String[] PROJECTION = new String[] {
            Columns._ID.getName(), Columns.ACCESSIBILITY_EN.getName(), Columns.ACCESSIBILITY_TC.getName(), 
            Columns.ACCESSIBILITY_SC.getName(),
        };

        /**
         * Create the accessibilityrecord table with the given database.
         * 
         * @param database
         */
        public static void createTable(SQLiteDatabase database) {
            // Creates the key and three text columns.
            database.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                    + Columns._ID.getName() + " " + Columns._ID.getType()
                     + ", " + Columns.ACCESSIBILITY_EN.getName() + " " + Columns.ACCESSIBILITY_EN.getType()
                     + ", " + Columns.ACCESSIBILITY_TC.getName() + " " + Columns.ACCESSIBILITY_TC.getType()
                     + ", " + Columns.ACCESSIBILITY_SC.getName() + " " + Columns.ACCESSIBILITY_SC.getType()
                     + ", PRIMARY KEY (" + Columns._ID.getName() + "));");
        }

        /**
         * Upgrades the accessibilityrecord table between the given old and new version.
         * 
         * @param database
         * @param oldVersion
         * @param newVersion
         */
        public static void upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {
            int version = oldVersion;
            // Stored versions below 4 rebuild the table empty.
            if (version < 4) {
                Log.i(LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion + ", data will be lost!");
                database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                createTable(database);
                return;
            }

            // Throws for a stored version above the target.
            if (version > newVersion) {
                throw new IllegalStateException("Error upgrading the database to version " + newVersion);
            }
        }

        static String getBulkInsertString() {
            // Four-column INSERT.
            return "INSERT INTO " + TABLE_NAME + " ( " + Columns._ID.getName() + ", " + 
                Columns.ACCESSIBILITY_EN.getName() + ", " + 
                Columns.ACCESSIBILITY_TC.getName() + ", " + 
                Columns.ACCESSIBILITY_SC.getName() + " ) "
                    + "VALUES (?, ?, ?, ?)";
        }

        /**
         * Key at 1, then EN, TC, SC at 2 to 4 with "" fallbacks.
         */
        static void bindValuesInBulkInsert(SQLiteStatement statement, ContentValues values) {
            statement.bindLong(1, values.getAsLong(Columns._ID.getName()));

            String temp_accessibility_En   = values.getAsString(Columns.ACCESSIBILITY_EN.getName());
            temp_accessibility_En   = (temp_accessibility_En   == null) ? "" : temp_accessibility_En;
            statement.bindString(2, temp_accessibility_En);

            String temp_accessibility_Tc   = values.getAsString(Columns.ACCESSIBILITY_TC.getName());
            temp_accessibility_Tc   = (temp_accessibility_Tc   == null) ? "" : temp_accessibility_Tc;
            statement.bindString(3, temp_accessibility_Tc);

            String temp_accessibility_Sc   = values.getAsString(Columns.ACCESSIBILITY_SC.getName());
            temp_accessibility_Sc   = (temp_accessibility_Sc   == null) ? "" : temp_accessibility_Sc;
            statement.bindString(4, temp_accessibility_Sc);
        }
    }

    /**
     * Contains strings for mime-type and the tables names for ContactUsRecord entries.
     */

    public static final class ContactUsRecord extends TwghContent {
        /**
         * Holder class only.
         */
        private ContactUsRecord() {
        }

        /**
         * Languages are declared SC, EN, TC here, so the indexes are SC 1, EN 2 and TC 3, unlike
         * the EN-first order of the other single-text tables.
         */
        public enum Columns implements ColumnMetadata {
            _ID("_id", "integer"),
            CONTACT_US_SC("ContactUs_SC", "text"),
            CONTACT_US_EN("ContactUs_EN", "text"),
            CONTACT_US_TC("ContactUs_TC", "text");

            private final String mName;
            private final String mType;

            Columns(String name, String type) {
                mName = name;
                mType = type;
            }

            /**
             * CONTACT_US_EN returns 2.
             */
            public int    getIndex() { return ordinal();    }
            @Override
            public String getName()  { return mName; }
            @Override
            public String getType()  { return mType; }
        };

        private static final String LOG_TAG = "ContactUsRecord";

        /**
         * Table name and URI segment /contactUsRecord.
         */
        public static final String TABLE_NAME   = "contactUsRecord";

        public static final Uri CONTENT_URI =
                Uri.parse(TwghContent.CONTENT_URI + "/" + TABLE_NAME);

        public static final String TYPE_DIR_TYPE   = "vnd.android.cursor.dir/twgh-contactusrecord";
        public static final String TYPE_ELEM_TYPE  = "vnd.android.cursor.item/twgh-contactusrecord";

        public static final String[] PROJECTION = new String[] {
            Columns._ID.getName(), Columns.CONTACT_US_SC.getName(), Columns.CONTACT_US_EN.getName(), 
            Columns.CONTACT_US_TC.getName(),
        };

        /**
         * Create the contactusrecord table with the given database.
         * 
         * @param database
         */
        public static void createTable(SQLiteDatabase database) {
            // Creates the key and three text columns in SC, EN, TC order.
            database.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                    + Columns._ID.getName() + " " + Columns._ID.getType()
                     + ", " + Columns.CONTACT_US_SC.getName() + " " + Columns.CONTACT_US_SC.getType()
                     + ", " + Columns.CONTACT_US_EN.getName() + " " + Columns.CONTACT_US_EN.getType()
                     + ", " + Columns.CONTACT_US_TC.getName() + " " + Columns.CONTACT_US_TC.getType()
                     + ", PRIMARY KEY (" + Columns._ID.getName() + "));");
        }

        /**
         * Upgrades the contactusrecord table between the given old and new version.
         * 
         * @param database
         * @param oldVersion
         * @param newVersion
         */
        public static void upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {
            int version = oldVersion;
            // Stored versions below 4 rebuild the table empty.
            if (version < 4) {
                Log.i(LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion + ", data will be lost!");
                database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                createTable(database);
                return;
            }

            // Throws for a stored version above the target.
            if (version > newVersion) {
                throw new IllegalStateException("Error upgrading the database to version " + newVersion);
            }
        }

        static String getBulkInsertString() {
            // Four-column INSERT in SC, EN, TC order.
            return "INSERT INTO " + TABLE_NAME + " ( " + Columns._ID.getName() + ", " + 
                Columns.CONTACT_US_SC.getName() + ", " + 
                Columns.CONTACT_US_EN.getName() + ", " + 
                Columns.CONTACT_US_TC.getName() + " ) "
                    + "VALUES (?, ?, ?, ?)";
        }

        static void bindValuesInBulkInsert(SQLiteStatement statement, ContentValues values) {
            // Key at 1; SC binds to 2, EN to 3 and TC to 4, following this table's enum.
            statement.bindLong(1, values.getAsLong(Columns._ID.getName()));

            String temp_contactUs_Sc   = values.getAsString(Columns.CONTACT_US_SC.getName());
            temp_contactUs_Sc   = (temp_contactUs_Sc   == null) ? "" : temp_contactUs_Sc;
            statement.bindString(2, temp_contactUs_Sc);

            String temp_contactUs_En   = values.getAsString(Columns.CONTACT_US_EN.getName());
            temp_contactUs_En   = (temp_contactUs_En   == null) ? "" : temp_contactUs_En;
            statement.bindString(3, temp_contactUs_En);

            String temp_contactUs_Tc   = values.getAsString(Columns.CONTACT_US_TC.getName());
            temp_contactUs_Tc   = (temp_contactUs_Tc   == null) ? "" : temp_contactUs_Tc;
            statement.bindString(4, temp_contactUs_Tc);
        }
    }

    /**
     * Contains strings for mime-type and the tables names for CopyrightRecord entries.
     */

    public static final class CopyrightRecord extends TwghContent {
        /**
         * Holder class only.
         */
        private CopyrightRecord() {
        }

        /**
         * Key plus one text column per language.
         */
        public enum Columns implements ColumnMetadata {
            _ID("_id", "integer"),
            COPYRIGHT_EN("Copyright_EN", "text"),
            COPYRIGHT_TC("Copyright_TC", "text"),
            COPYRIGHT_SC("Copyright_SC", "text");

            private final String mName;
            private final String mType;

            Columns(String name, String type) {
                mName = name;
                mType = type;
            }

            public int    getIndex() { return ordinal();    }
            @Override
            public String getName()  { return mName; }
            @Override
            public String getType()  { return mType; }
        };

        private static final String LOG_TAG = "CopyrightRecord";

        public static final String TABLE_NAME   = "copyrightRecord";

        public static final Uri CONTENT_URI =
                Uri.parse(TwghContent.CONTENT_URI + "/" + TABLE_NAME);

        public static final String TYPE_DIR_TYPE   = "vnd.android.cursor.dir/twgh-copyrightrecord";
        public static final String TYPE_ELEM_TYPE  = "vnd.android.cursor.item/twgh-copyrightrecord";

        public static final String[] PROJECTION = new String[] {
            Columns._ID.getName(), Columns.COPYRIGHT_EN.getName(), Columns.COPYRIGHT_TC.getName(), 
            Columns.COPYRIGHT_SC.getName(),
        };

        /**
         * Create the copyrightrecord table with the given database.
         * 
         * @param database
         */
        public static void createTable(SQLiteDatabase database) {
            // Creates the key and three text columns.
            database.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                    + Columns._ID.getName() + " " + Columns._ID.getType()
                     + ", " + Columns.COPYRIGHT_EN.getName() + " " + Columns.COPYRIGHT_EN.getType()
                     + ", " + Columns.COPYRIGHT_TC.getName() + " " + Columns.COPYRIGHT_TC.getType()
                     + ", " + Columns.COPYRIGHT_SC.getName() + " " + Columns.COPYRIGHT_SC.getType()
                     + ", PRIMARY KEY (" + Columns._ID.getName() + "));");
        }

        /**
         * Upgrades the copyrightrecord table between the given old and new version.
         * 
         * @param database
         * @param oldVersion
         * @param newVersion
         */
        public static void upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {
            int version = oldVersion;
            // Stored versions below 4 rebuild the table empty.
            if (version < 4) {
                Log.i(LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion + ", data will be lost!");
                database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                createTable(database);
                return;
            }

            // Throws for a stored version above the target.
            if (version > newVersion) {
                throw new IllegalStateException("Error upgrading the database to version " + newVersion);
            }
        }

        static String getBulkInsertString() {
            // Four-column INSERT.
            return "INSERT INTO " + TABLE_NAME + " ( " + Columns._ID.getName() + ", " + 
                Columns.COPYRIGHT_EN.getName() + ", " + 
                Columns.COPYRIGHT_TC.getName() + ", " + 
                Columns.COPYRIGHT_SC.getName() + " ) "
                    + "VALUES (?, ?, ?, ?)";
        }

        /**
         * Key at 1, then EN, TC, SC at 2 to 4 with "" fallbacks.
         */
        static void bindValuesInBulkInsert(SQLiteStatement statement, ContentValues values) {
            statement.bindLong(1, values.getAsLong(Columns._ID.getName()));

            String temp_copyright_En   = values.getAsString(Columns.COPYRIGHT_EN.getName());
            temp_copyright_En   = (temp_copyright_En   == null) ? "" : temp_copyright_En;
            statement.bindString(2, temp_copyright_En);

            String temp_copyright_Tc   = values.getAsString(Columns.COPYRIGHT_TC.getName());
            temp_copyright_Tc   = (temp_copyright_Tc   == null) ? "" : temp_copyright_Tc;
            statement.bindString(3, temp_copyright_Tc);

            String temp_copyright_Sc   = values.getAsString(Columns.COPYRIGHT_SC.getName());
            temp_copyright_Sc   = (temp_copyright_Sc   == null) ? "" : temp_copyright_Sc;
            statement.bindString(4, temp_copyright_Sc);
        }
    }

    /**
     * Contains strings for mime-type and the tables names for DisclaimerRecord entries.
     */

    public static final class DisclaimerRecord extends TwghContent {
        /**
         * Holder class only.
         */
        private DisclaimerRecord() {
        }

        /**
         * Key plus one text column per language; the names match the disclaimer columns of the
         * gift table but live in a separate table.
         */
        public enum Columns implements ColumnMetadata {
            _ID("_id", "integer"),
            DISCLAIMER_EN("Disclaimer_EN", "text"),
            DISCLAIMER_TC("Disclaimer_TC", "text"),
            DISCLAIMER_SC("Disclaimer_SC", "text");

            private final String mName;
            private final String mType;

            Columns(String name, String type) {
                mName = name;
                mType = type;
            }

            /**
             * DISCLAIMER_SC returns 3.
             */
            public int    getIndex() { return ordinal();    }
            @Override
            public String getName()  { return mName; }
            @Override
            public String getType()  { return mType; }
        };

        private static final String LOG_TAG = "DisclaimerRecord";

        /**
         * Table name and URI segment /disclaimerRecord.
         */
        public static final String TABLE_NAME   = "disclaimerRecord";

        public static final Uri CONTENT_URI =
                Uri.parse(TwghContent.CONTENT_URI + "/" + TABLE_NAME);

        public static final String TYPE_DIR_TYPE   = "vnd.android.cursor.dir/twgh-disclaimerrecord";
        public static final String TYPE_ELEM_TYPE  = "vnd.android.cursor.item/twgh-disclaimerrecord";

        public static final String[] PROJECTION = new String[] {
            Columns._ID.getName(), Columns.DISCLAIMER_EN.getName(), Columns.DISCLAIMER_TC.getName(), 
            Columns.DISCLAIMER_SC.getName(),
        };

        /**
         * Create the disclaimerrecord table with the given database.
         * 
         * @param database
         */
        public static void createTable(SQLiteDatabase database) {
            // Creates the key and three text columns.
            database.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                    + Columns._ID.getName() + " " + Columns._ID.getType()
                     + ", " + Columns.DISCLAIMER_EN.getName() + " " + Columns.DISCLAIMER_EN.getType()
                     + ", " + Columns.DISCLAIMER_TC.getName() + " " + Columns.DISCLAIMER_TC.getType()
                     + ", " + Columns.DISCLAIMER_SC.getName() + " " + Columns.DISCLAIMER_SC.getType()
                     + ", PRIMARY KEY (" + Columns._ID.getName() + "));");
        }

        /**
         * Upgrades the disclaimerrecord table between the given old and new version.
         * 
         * @param database
         * @param oldVersion
         * @param newVersion
         */
        public static void upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {
            int version = oldVersion;
            // Stored versions below 4 rebuild the table empty.
            if (version < 4) {
                Log.i(LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion + ", data will be lost!");
                database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                createTable(database);
                return;
            }

            // Throws for a stored version above the target.
            if (version > newVersion) {
                throw new IllegalStateException("Error upgrading the database to version " + newVersion);
            }
        }

        static String getBulkInsertString() {
            // Four-column INSERT.
            return "INSERT INTO " + TABLE_NAME + " ( " + Columns._ID.getName() + ", " + 
                Columns.DISCLAIMER_EN.getName() + ", " + 
                Columns.DISCLAIMER_TC.getName() + ", " + 
                Columns.DISCLAIMER_SC.getName() + " ) "
                    + "VALUES (?, ?, ?, ?)";
        }

        /**
         * Key at 1, then EN, TC, SC at 2 to 4 with "" fallbacks.
         */
        static void bindValuesInBulkInsert(SQLiteStatement statement, ContentValues values) {
            statement.bindLong(1, values.getAsLong(Columns._ID.getName()));

            String temp_disclaimer_En   = values.getAsString(Columns.DISCLAIMER_EN.getName());
            temp_disclaimer_En   = (temp_disclaimer_En   == null) ? "" : temp_disclaimer_En;
            statement.bindString(2, temp_disclaimer_En);

            String temp_disclaimer_Tc   = values.getAsString(Columns.DISCLAIMER_TC.getName());
            temp_disclaimer_Tc   = (temp_disclaimer_Tc   == null) ? "" : temp_disclaimer_Tc;
            statement.bindString(3, temp_disclaimer_Tc);

            String temp_disclaimer_Sc   = values.getAsString(Columns.DISCLAIMER_SC.getName());
            temp_disclaimer_Sc   = (temp_disclaimer_Sc   == null) ? "" : temp_disclaimer_Sc;
            statement.bindString(4, temp_disclaimer_Sc);
        }
    }

    /**
     * Contains strings for mime-type and the tables names for FacebookURLRecord entries.
     */

    public static final class FacebookURLRecord extends TwghContent {
        /**
         * Holder class only.
         */
        private FacebookURLRecord() {
        }

        /**
         * Key plus one text column holding a URL.
         */
        public enum Columns implements ColumnMetadata {
            _ID("_id", "integer"),
            FACEBOOK_URL("FacebookURL", "text");

            private final String mName;
            private final String mType;

            Columns(String name, String type) {
                mName = name;
                mType = type;
            }

            /**
             * FACEBOOK_URL returns 1.
             */
            public int    getIndex() { return ordinal();    }
            @Override
            public String getName()  { return mName; }
            @Override
            public String getType()  { return mType; }
        };

        private static final String LOG_TAG = "FacebookURLRecord";

        /**
         * Table name and URI segment /facebookURLRecord.
         */
        public static final String TABLE_NAME   = "facebookURLRecord";

        public static final Uri CONTENT_URI =
                Uri.parse(TwghContent.CONTENT_URI + "/" + TABLE_NAME);

        public static final String TYPE_DIR_TYPE   = "vnd.android.cursor.dir/twgh-facebookurlrecord";
        public static final String TYPE_ELEM_TYPE  = "vnd.android.cursor.item/twgh-facebookurlrecord";

        public static final String[] PROJECTION = new String[] {
            Columns._ID.getName(), Columns.FACEBOOK_URL.getName(),
        };

        /**
         * Create the facebookurlrecord table with the given database.
         * 
         * @param database
         */
        public static void createTable(SQLiteDatabase database) {
            // Creates the key and the text URL column.
            database.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                    + Columns._ID.getName() + " " + Columns._ID.getType()
                     + ", " + Columns.FACEBOOK_URL.getName() + " " + Columns.FACEBOOK_URL.getType()
                     + ", PRIMARY KEY (" + Columns._ID.getName() + "));");
        }

        /**
         * Upgrades the facebookurlrecord table between the given old and new version.
         * 
         * @param database
         * @param oldVersion
         * @param newVersion
         */
        public static void upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {
            int version = oldVersion;
            // Stored versions below 4 rebuild the table empty.
            if (version < 4) {
                Log.i(LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion + ", data will be lost!");
                database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                createTable(database);
                return;
            }

            // Throws for a stored version above the target.
            if (version > newVersion) {
                throw new IllegalStateException("Error upgrading the database to version " + newVersion);
            }
        }

        static String getBulkInsertString() {
            // Two-column INSERT.
            return "INSERT INTO " + TABLE_NAME + " ( " + Columns._ID.getName() + ", " + 
                Columns.FACEBOOK_URL.getName() + " ) "
                    + "VALUES (?, ?)";
        }

        static void bindValuesInBulkInsert(SQLiteStatement statement, ContentValues values) {
            statement.bindLong(1, values.getAsLong(Columns._ID.getName()));

            String temp_facebookURL   = values.getAsString(Columns.FACEBOOK_URL.getName());
            // A missing URL is stored as "".
            temp_facebookURL   = (temp_facebookURL   == null) ? "" : temp_facebookURL;
            statement.bindString(2, temp_facebookURL);
        }
    }

    /**
     * Contains strings for mime-type and the tables names for CmRecordList entries.
     */

    public static final class CmRecordList extends TwghContent {
        /**
         * Holder class only.
         */
        private CmRecordList() {
        }

        /**
         * Thirteen columns, every one after the key declared text, including the dates, times,
         * queue number and status.
         */
        public enum Columns implements ColumnMetadata {
            _ID("_id", "integer"),
            CHECK_DATE("checkDate", "text"),
            CHECK_TIME("checkTime", "text"),
            CLINIC_CODE("clinicCode", "text"),
            CLINIC_NAME("clinicName", "text"),
            JOB_DECOCT("jobDecoct", "text"),
            JOBORDER_DATE("joborderDate", "text"),
            JOBORDER_ID("joborderID", "text"),
            ORDER_ITEM("orderItem", "text"),
            QUEUE_NBR("queueNbr", "text"),
            QUEUE_TYPE("queueType", "text"),
            SEVER_UPDATE_TIME("severUpdateTime", "text"),
            /**
             * status is the last column, index 12 and bind position 13.
             */
            STATUS("status", "text");

            private final String mName;
            private final String mType;

            Columns(String name, String type) {
                mName = name;
                mType = type;
            }

            /**
             * For example QUEUE_NBR returns 9 and STATUS 12.
             */
            public int    getIndex() { return ordinal();    }
            @Override
            public String getName()  { return mName; }
            @Override
            public String getType()  { return mType; }
        };

        private static final String LOG_TAG = "CmRecordList";

        /**
         * Table name and URI segment /cmRecordList.
         */
        public static final String TABLE_NAME   = "cmRecordList";

        public static final Uri CONTENT_URI =
                Uri.parse(TwghContent.CONTENT_URI + "/" + TABLE_NAME);

        public static final String TYPE_DIR_TYPE   = "vnd.android.cursor.dir/twgh-cmrecordlist";
        public static final String TYPE_ELEM_TYPE  = "vnd.android.cursor.item/twgh-cmrecordlist";

        /**
         * Thirteen names in enum order.
         */
        public static final String[] PROJECTION = new String[] {
            Columns._ID.getName(), Columns.CHECK_DATE.getName(), Columns.CHECK_TIME.getName(), 
            Columns.CLINIC_CODE.getName(), Columns.CLINIC_NAME.getName(), Columns.JOB_DECOCT.getName(), 
            Columns.JOBORDER_DATE.getName(), Columns.JOBORDER_ID.getName(), Columns.ORDER_ITEM.getName(), 
            Columns.QUEUE_NBR.getName(), Columns.QUEUE_TYPE.getName(), Columns.SEVER_UPDATE_TIME.getName(), 
            Columns.STATUS.getName(),
        };

        /**
         * Create the cmrecordlist table with the given database.
         * 
         * @param database
         */
        public static void createTable(SQLiteDatabase database) {
            // Creates the table with _id as integer primary key followed by twelve text columns.
            database.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                    + Columns._ID.getName() + " " + Columns._ID.getType()
                     + ", " + Columns.CHECK_DATE.getName() + " " + Columns.CHECK_DATE.getType()
                     + ", " + Columns.CHECK_TIME.getName() + " " + Columns.CHECK_TIME.getType()
                     + ", " + Columns.CLINIC_CODE.getName() + " " + Columns.CLINIC_CODE.getType()
                     + ", " + Columns.CLINIC_NAME.getName() + " " + Columns.CLINIC_NAME.getType()
                     + ", " + Columns.JOB_DECOCT.getName() + " " + Columns.JOB_DECOCT.getType()
                     + ", " + Columns.JOBORDER_DATE.getName() + " " + Columns.JOBORDER_DATE.getType()
                     + ", " + Columns.JOBORDER_ID.getName() + " " + Columns.JOBORDER_ID.getType()
                     + ", " + Columns.ORDER_ITEM.getName() + " " + Columns.ORDER_ITEM.getType()
                     + ", " + Columns.QUEUE_NBR.getName() + " " + Columns.QUEUE_NBR.getType()
                     + ", " + Columns.QUEUE_TYPE.getName() + " " + Columns.QUEUE_TYPE.getType()
                     + ", " + Columns.SEVER_UPDATE_TIME.getName() + " " + Columns.SEVER_UPDATE_TIME.getType()
                     + ", " + Columns.STATUS.getName() + " " + Columns.STATUS.getType()
                     + ", PRIMARY KEY (" + Columns._ID.getName() + "));");
        }

        /**
         * Upgrades the cmrecordlist table between the given old and new version.
         * 
         * @param database
         * @param oldVersion
         * @param newVersion
         */
        public static void upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {
            int version = oldVersion;
            // Stored versions below 4 drop these records and recreate the table empty.
            if (version < 4) {
                Log.i(LOG_TAG, "Upgrading from version " + oldVersion + " to " + newVersion + ", data will be lost!");
                database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                createTable(database);
                return;
            }

            // Throws for a stored version above the target.
            if (version > newVersion) {
                throw new IllegalStateException("Error upgrading the database to version " + newVersion);
            }
        }

        static String getBulkInsertString() {
            // Thirteen-column INSERT with thirteen placeholders.
            return "INSERT INTO " + TABLE_NAME + " ( " + Columns._ID.getName() + ", " + 
                Columns.CHECK_DATE.getName() + ", " + 
                Columns.CHECK_TIME.getName() + ", " + 
                Columns.CLINIC_CODE.getName() + ", " + 
                Columns.CLINIC_NAME.getName() + ", " + 
                Columns.JOB_DECOCT.getName() + ", " + 
                Columns.JOBORDER_DATE.getName() + ", " + 
                Columns.JOBORDER_ID.getName() + ", " + 
                Columns.ORDER_ITEM.getName() + ", " + 
                Columns.QUEUE_NBR.getName() + ", " + 
                Columns.QUEUE_TYPE.getName() + ", " + 
                Columns.SEVER_UPDATE_TIME.getName() + ", " + 
                Columns.STATUS.getName() + " ) "
                    + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        }

        /**
         * Binds one record; apart from the key, each position is text with an empty-string
         * fallback, so only a missing _id can make this call throw.
         */
        static void bindValuesInBulkInsert(SQLiteStatement statement, ContentValues values) {
            statement.bindLong(1, values.getAsLong(Columns._ID.getName()));

            // checkDate and checkTime take positions 2 and 3 as separate strings; nothing here
            // combines them into one value.
            String temp_checkDate   = values.getAsString(Columns.CHECK_DATE.getName());
            temp_checkDate   = (temp_checkDate   == null) ? "" : temp_checkDate;
            statement.bindString(2, temp_checkDate);

            String temp_checkTime   = values.getAsString(Columns.CHECK_TIME.getName());
            temp_checkTime   = (temp_checkTime   == null) ? "" : temp_checkTime;
            statement.bindString(3, temp_checkTime);

            String temp_clinicCode   = values.getAsString(Columns.CLINIC_CODE.getName());
            temp_clinicCode   = (temp_clinicCode   == null) ? "" : temp_clinicCode;
            statement.bindString(4, temp_clinicCode);

            String temp_clinicName   = values.getAsString(Columns.CLINIC_NAME.getName());
            temp_clinicName   = (temp_clinicName   == null) ? "" : temp_clinicName;
            statement.bindString(5, temp_clinicName);

            String temp_jobDecoct   = values.getAsString(Columns.JOB_DECOCT.getName());
            temp_jobDecoct   = (temp_jobDecoct   == null) ? "" : temp_jobDecoct;
            statement.bindString(6, temp_jobDecoct);

            String temp_joborderDate   = values.getAsString(Columns.JOBORDER_DATE.getName());
            temp_joborderDate   = (temp_joborderDate   == null) ? "" : temp_joborderDate;
            statement.bindString(7, temp_joborderDate);

            String temp_joborderID   = values.getAsString(Columns.JOBORDER_ID.getName());
            temp_joborderID   = (temp_joborderID   == null) ? "" : temp_joborderID;
            statement.bindString(8, temp_joborderID);

            String temp_orderItem   = values.getAsString(Columns.ORDER_ITEM.getName());
            temp_orderItem   = (temp_orderItem   == null) ? "" : temp_orderItem;
            statement.bindString(9, temp_orderItem);

            // queueNbr is text, so a numeric queue number is stored as its string form, for
            // example an Integer 42 becomes "42".
            String temp_queueNbr   = values.getAsString(Columns.QUEUE_NBR.getName());
            temp_queueNbr   = (temp_queueNbr   == null) ? "" : temp_queueNbr;
            statement.bindString(10, temp_queueNbr);

            String temp_queueType   = values.getAsString(Columns.QUEUE_TYPE.getName());
            temp_queueType   = (temp_queueType   == null) ? "" : temp_queueType;
            statement.bindString(11, temp_queueType);

            String temp_severUpdateTime   = values.getAsString(Columns.SEVER_UPDATE_TIME.getName());
            temp_severUpdateTime   = (temp_severUpdateTime   == null) ? "" : temp_severUpdateTime;
            statement.bindString(12, temp_severUpdateTime);

            // status is the final placeholder, 13.
            String temp_status   = values.getAsString(Columns.STATUS.getName());
            temp_status   = (temp_status   == null) ? "" : temp_status;
            statement.bindString(13, temp_status);
        }
    }
}
