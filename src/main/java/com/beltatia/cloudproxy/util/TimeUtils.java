/*
 * Formats a Unix time in seconds, given as text, as a yyyy-MM-dd date in the device's time zone
 * and locale.
 */
package com.beltatia.cloudproxy.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    public static String getTimeStr(String deadTime) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            // Non-numeric or null input is caught and yields an empty string; for example, 86400
            // gives 1970-01-02 in UTC.
            long seconds = Long.valueOf(deadTime);
            Date dateTime = new Date(seconds * 1000);
            return formatter.format(dateTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
