/*
 * Creates and migrates the local SQLite schema: a patient login table with extended user columns,
 * a code configuration table and a date table. The framework calls onCreate for a new database and
 * onUpgrade when the stored version is below DATABASE_VERSION. The upgrade rebuilds the patient
 * table through a temporary copy. Rows from a narrower nine-column layout gain the newer columns,
 * and rows already in the wide layout are copied unchanged. Both paths must leave the patient
 * table with the same 25 columns, in the same order, that onCreate defines.
 */
package com.lorvelia.android.data.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import static android.content.ContentValues.TAG;

public class CmolSQLiteOpenHelper extends SQLiteOpenHelper {
    /**
     * Raising this value makes the framework call onUpgrade on existing databases, passing their
     * stored version as oldVersion; a database with no stored version goes through onCreate
     * instead.
     */
    public static final int DATABASE_VERSION = 2;

    /**
     * The version is fixed by DATABASE_VERSION, so callers choose only the file name and the
     * cursor factory.
     */
    public CmolSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.e(TAG, "DB oncreate2");
        // IF NOT EXISTS lets this run against a file that already holds these tables without
        // failing. This column list is the target layout that onUpgrade rebuilds to. Any change
        // here must be mirrored there, because onUpgrade copies rows by position.
        db.execSQL("CREATE TABLE IF NOT EXISTS `cmolAppointmentPatient` (\n" +
                "	`id`	INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE,\n" +
                "	`Chi_Name`	TEXT NOT NULL,\n" +
                "	`Eng_Name`	TEXT NOT NULL,\n" +
                "	`Mask_Name`	TEXT NOT NULL,\n" +
                "	`Patient_ID`	TEXT NOT NULL,\n" +
                "	`Login_Status`	INTEGER NOT NULL,\n" +
                "	`Login_Time`	TIMESTAMP,\n" +
                "	`Token`	TEXT,\n" +
                "	`VIP`	TEXT NOT NULL,\n" +
                "	`app_user_id`	TEXT ,\n" +
                "	`user_name`	TEXT ,\n" +
                "	`display_name`	TEXT ,\n" +
                "	`display_image`	TEXT ,\n" +
                "	`sys_user_id1`	TEXT ,\n" +
                "	`sys_user_id2`	TEXT ,\n" +
                "	`sys_user_id3`	TEXT ,\n" +
                "	`sys_user_id4`	TEXT ,\n" +
                "	`sys_user_id5`	TEXT ,\n" +
                "	`sys_user_mobile1`	TEXT ,\n" +
                "	`sys_user_mobile2`	TEXT ,\n" +
                "	`sys_user_mobile3`	TEXT ,\n" +
                "	`sys_user_mobile4`	TEXT ,\n" +
                "	`sys_user_mobile5`	TEXT ,\n" +
                "	`hkid`	TEXT , \n" +
                "	`bioLogin_Status`	INTEGER\n" +
                ");");
        // Only id, code_type, code_id and code_name_tc are required; the simplified and English
        // names may be null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `cmolAppointmentConfig` (\n" +
                "	`id`	INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE,\n" +
                "	`code_type`	TEXT NOT NULL,\n" +
                "	`code_id`	TEXT NOT NULL,\n" +
                "	`code_name_tc`	TEXT NOT NULL,\n" +
                "	`code_name_sc`	TEXT,\n" +
                "	`code_name_en`	TEXT\n" +
                ");");
        db.execSQL("CREATE TABLE IF NOT EXISTS `cmolAppointmentConfigDate` (\n" +
                "	`id`	INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE,\n" +
                "	`Date`	TEXT NOT NULL\n" +
                ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.e(TAG, "Updating table from " + oldVersion + " to " + newVersion);
        // oldVersion is an int compared against a decimal, so every stored version up to 3 takes
        // this branch. With DATABASE_VERSION at 2, that covers each upgrade this helper can
        // receive.
        if (oldVersion < 3.6) {
            // Detect whether the patient table already has the extended user columns
            boolean isColumnExist = false;
            Cursor c = db.rawQuery("PRAGMA table_info(cmolAppointmentPatient)",null);
            if (c!=null){
                try{
                    // getColumnIndex returns -1 when the field is missing, so the scan is skipped
                    // instead of reading a bad index.
                    int nameColumnIndex = c.getColumnIndex("name");
                    if(nameColumnIndex>=0){
                        while(c.moveToNext()){
                            String name = c.getString(nameColumnIndex);
                            // Only app_user_id is checked; its presence is taken to mean that the
                            // whole extended column set exists.
                            if ("app_user_id".equals(name)){
                                isColumnExist = true;
                                break;
                            }
                        }
                    }
                }finally{
                    // Closing in finally releases the cursor even if reading a row throws.
                    c.close();
                }

            }
            // Copy rows into a temporary table matching the current schema, then rebuild the patient table
            if(!isColumnExist){
                // The temporary table mirrors the nine-column layout, so the positional Select *
                // below lines up column for column.
                db.execSQL("CREATE TABLE IF NOT EXISTS `cmolAppointmentPatient_dummy` (\n" +
                        "	`id`	INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE,\n" +
                        "	`Chi_Name`	TEXT NOT NULL,\n" +
                        "	`Eng_Name`	TEXT NOT NULL,\n" +
                        "	`Mask_Name`	TEXT NOT NULL,\n" +
                        "	`Patient_ID`	TEXT NOT NULL,\n" +
                        "	`Login_Status`	INTEGER NOT NULL,\n" +
                        "	`Login_Time`	TIMESTAMP,\n" +
                        "	`Token`	TEXT,\n" +
                        "	`VIP`	TEXT NOT NULL\n" +
                        ");");
            }else{
                // The temporary table mirrors the full 25-column layout for tables that already
                // carry the extended columns.
                db.execSQL("CREATE TABLE IF NOT EXISTS `cmolAppointmentPatient_dummy` (\n" +
                        "	`id`	INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE,\n" +
                        "	`Chi_Name`	TEXT NOT NULL,\n" +
                        "	`Eng_Name`	TEXT NOT NULL,\n" +
                        "	`Mask_Name`	TEXT NOT NULL,\n" +
                        "	`Patient_ID`	TEXT NOT NULL,\n" +
                        "	`Login_Status`	INTEGER NOT NULL,\n" +
                        "	`Login_Time`	TIMESTAMP,\n" +
                        "	`Token`	TEXT,\n" +
                        "	`VIP`	TEXT NOT NULL,\n" +
                        "	`app_user_id`	TEXT ,\n" +
                        "	`user_name`	TEXT ,\n" +
                        "	`display_name`	TEXT ,\n" +
                        "	`display_image`	TEXT ,\n" +
                        "	`sys_user_id1`	TEXT ,\n" +
                        "	`sys_user_id2`	TEXT ,\n" +
                        "	`sys_user_id3`	TEXT ,\n" +
                        "	`sys_user_id4`	TEXT ,\n" +
                        "	`sys_user_id5`	TEXT ,\n" +
                        "	`sys_user_mobile1`	TEXT ,\n" +
                        "	`sys_user_mobile2`	TEXT ,\n" +
                        "	`sys_user_mobile3`	TEXT ,\n" +
                        "	`sys_user_mobile4`	TEXT ,\n" +
                        "	`sys_user_mobile5`	TEXT ,\n" +
                        "	`hkid`	TEXT , \n" +
                        "	`bioLogin_Status`	INTEGER\n" +
                        ");");
            }
            // Select * copies by position. The patient table's column count and order must match
            // the temporary table chosen above, or the statement fails on a count mismatch or puts
            // values in the wrong columns.
            db.execSQL("Insert into cmolAppointmentPatient_dummy Select * From cmolAppointmentPatient");
            // Dropping and recreating replaces the table's layout. Until the insert below runs,
            // the rows exist only in the temporary copy.
            db.execSQL("DROP TABLE IF EXISTS `cmolAppointmentPatient`");
            db.execSQL("CREATE TABLE IF NOT EXISTS `cmolAppointmentPatient` (\n" +
                    "	`id`	INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE,\n" +
                    "	`Chi_Name`	TEXT NOT NULL,\n" +
                    "	`Eng_Name`	TEXT NOT NULL,\n" +
                    "	`Mask_Name`	TEXT NOT NULL,\n" +
                    "	`Patient_ID`	TEXT NOT NULL,\n" +
                    "	`Login_Status`	INTEGER NOT NULL,\n" +
                    "	`Login_Time`	TIMESTAMP,\n" +
                    "	`Token`	TEXT,\n" +
                    "	`VIP`	TEXT NOT NULL,\n" +
                    "	`app_user_id`	TEXT ,\n" +
                    "	`user_name`	TEXT ,\n" +
                    "	`display_name`	TEXT ,\n" +
                    "	`display_image`	TEXT ,\n" +
                    "	`sys_user_id1`	TEXT ,\n" +
                    "	`sys_user_id2`	TEXT ,\n" +
                    "	`sys_user_id3`	TEXT ,\n" +
                    "	`sys_user_id4`	TEXT ,\n" +
                    "	`sys_user_id5`	TEXT ,\n" +
                    "	`sys_user_mobile1`	TEXT ,\n" +
                    "	`sys_user_mobile2`	TEXT ,\n" +
                    "	`sys_user_mobile3`	TEXT ,\n" +
                    "	`sys_user_mobile4`	TEXT ,\n" +
                    "	`sys_user_mobile5`	TEXT ,\n" +
                    "	`hkid`	TEXT , \n" +
                    "	`bioLogin_Status`	INTEGER\n" +
                    ");");
            if(!isColumnExist){
                // Pads each nine-column row to 25. app_user_id, user_name and sys_user_id1 take
                // Patient_ID, display_name takes Eng_Name, and display_image plus the remaining
                // eleven columns are null. For example, a row with Patient_ID P1 and Eng_Name Chan
                // gets app_user_id P1, user_name P1 and display_name Chan. The id is copied too,
                // so existing keys are kept.
                db.execSQL("Insert into cmolAppointmentPatient Select *,Patient_ID,Patient_ID,Eng_Name,null,Patient_ID,null,null,null,null,null,null,null,null,null,null,null From cmolAppointmentPatient_dummy");
            }else{
                db.execSQL("Insert into cmolAppointmentPatient Select * From cmolAppointmentPatient_dummy");
            }
            // Removes the temporary copy, so a later run of CREATE TABLE IF NOT EXISTS builds it
            // afresh instead of reusing stale rows.
            db.execSQL("DROP TABLE IF EXISTS `cmolAppointmentPatient_dummy`");
        }
    }

}
