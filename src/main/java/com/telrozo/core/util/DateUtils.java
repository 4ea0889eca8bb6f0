/*
 * getTimeSince renders a date relative to now, e.g. two hours back gives 2 hours ago, and
 * parseStringToDate reads the server's start times, wrapping a ParseException in an
 * IllegalArgumentException that carries the bad text.
 */
package com.telrozo.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils
{
    // The server's start times, e.g. 2026-12-18T19:40:00+1100.
    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    public static String getTimeSince(Date date)
    {
        return android.text.format.DateUtils.getRelativeTimeSpanString(date.getTime()).toString();
    }

    public static Date parseStringToDate(String text)
    {
        try
        {
            // Locale.US keeps parsing independent of the device's locale.
            return new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US).parse(text);
        } catch (ParseException e)
        {
            throw new IllegalArgumentException(text, e);
        }
    }
}
