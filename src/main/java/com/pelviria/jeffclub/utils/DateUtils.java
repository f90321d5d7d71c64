/*
 * Shared date formats and a check for whether a date falls on the current calendar day.
 */
package com.pelviria.jeffclub.utils;

import android.support.annotation.Nullable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /**
     * Zero-padded day/month/year, for showing dates to the user.
     */
    public static SimpleDateFormat DISPLAY_FORMAT = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    /**
     * Z writes the offset without a colon, e.g. +0200. Locale.US keeps ASCII digits for the web
     * service whatever the device's locale.
     */
    public static SimpleDateFormat WS_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
    /**
     * Short month name in the device's language.
     */
    public static SimpleDateFormat MONTH_FORMAT = new SimpleDateFormat("MMM", Locale.getDefault());


    /**
     * Compares year and day of year in the device's default time zone, so two times on the same
     * local day match; a null date gives false.
     */
    public static boolean isToday(@Nullable Date date){
        boolean isToday = false;

        if (date != null) {
            Calendar calNow = Calendar.getInstance();
            Calendar calDate = Calendar.getInstance();
            calDate.setTime(date);
            isToday = calNow.get(Calendar.YEAR) == calDate.get(Calendar.YEAR) &&
                    calNow.get(Calendar.DAY_OF_YEAR) == calDate.get(Calendar.DAY_OF_YEAR);
        }

        return isToday;
    }
}
