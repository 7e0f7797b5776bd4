/*
 * Formats Unix timestamps given in seconds as date-time or date-only strings, using the device's
 * default time zone and locale.
 */
package pl.jaldevo.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    public static String getDateStringFromSeconds(int seconds) {
        // Casting to long before multiplying keeps large second counts from overflowing int.
        Date date = new Date((long) seconds * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(date);
    }

    public static String getOnlyDateStringFromSeconds(int seconds) {
        Date date = new Date((long) seconds * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);

    }
}
