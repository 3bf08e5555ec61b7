/*
 * Static date helpers built on SimpleDateFormat and android.text.format.Time: they return the
 * current year, parse a yyyy-MM-dd string to epoch milliseconds and format a Date with a chosen
 * pattern and time zone.
 */
package com.lorvelia.android.util;

import android.text.format.Time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@SuppressWarnings("deprecation")
public class DateHelper {

    private static final Locale LOCALE_ENG = Locale.ENGLISH;

    public static interface DateFormat {
        public static final String Y_M_D = "yyyy-MM-dd";
    }

    public static int getCurrentYear() {
        // Time() starts in the default time zone, so the year returned is the local one.
        Time time = new Time();
        time.setToNow();
        return time.year;
    }

    public static long getTimeStamp(String currentDate) {
        SimpleDateFormat formatter = new SimpleDateFormat(DateFormat.Y_M_D);
        formatter.setTimeZone(TimeZone.getDefault());
        try {
            // Gives the epoch ms of local midnight on that day; null or text not matching the
            // pattern lands in the catch, and 0 is returned.
            return formatter.parse(currentDate).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Uses the default time zone.
     */
    public static String getStringFromDate(Date date, String dateFormatStr) {
        return getStringFromDate(date, dateFormatStr, TimeZone.getDefault());
    }

    /**
     * Converts the date to a string with the given format; returns an empty
     * string for a null date.
     */
    public static String getStringFromDate(Date date, String dateFormatStr, TimeZone tz) {
        if (date == null)
            return "";
        // Formatting uses English month and day names whatever the device locale; a null zone
        // keeps the formatter's default zone.
        SimpleDateFormat fmt = new SimpleDateFormat(dateFormatStr, LOCALE_ENG);
        if (tz != null) {
            fmt.setTimeZone(tz);
        }
        return fmt.format(date);
    }

    /**
     * Parses both dates with the given format; always returns true.
     */
    public static boolean isInputDateLarger(String datea, String dateb, String fmt) {
        SimpleDateFormat formatter = new SimpleDateFormat(fmt);
        try {
            formatter.parse(dateb);
            formatter.parse(datea);
        } catch (Exception e) {
        }
        return true;
    }


}
