/*
 * Gives UTC day boundaries as epoch milliseconds.
 */
package com.garlerio.analytics.util;

import java.util.Calendar;
import java.util.TimeZone;

public final class DateUtil {

    private static TimeZone timeZone = TimeZone.getTimeZone("UTC");

    /**
     * Moves a day ahead, truncates to 00:00:00.000 UTC and steps back 1 ms, so 15:30 UTC yields
     * 23:59:59.999 of the same day.
     */
    public static long endOfToday(){
        Calendar cal = Calendar.getInstance(timeZone);
        cal.add(Calendar.DAY_OF_YEAR, 1);
        truncateToDay(cal);
        cal.add(Calendar.MILLISECOND, -1);
        return cal.getTimeInMillis();
    }

    /**
     * Subtracts the days in the default zone, then takes midnight UTC of that instant's UTC date,
     * so 0 gives the start of today.
     */
    public static long startOfDaysAgo(int days){
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, -days);
        truncateToDay(cal);
        return cal.getTimeInMillis();
    }

    private static void truncateToDay(Calendar cal) {
        cal.setTimeZone(timeZone);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
		// drop the milliseconds
		cal.setTimeInMillis(cal.getTimeInMillis() / 1000 * 1000);
		cal.getTime();
    }
}
