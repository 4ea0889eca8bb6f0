/*
 * Turns one news row into a plain object: parseCursor copies the headline, the dateTime in
 * milliseconds and the image URL, and Db holds the news table's content URI.
 */
package com.telrozo.core.data;

import android.database.Cursor;
import android.net.Uri;

public class NewsItem
{
    public static class Db
    {
        public static final Uri CONTENT_URI = Uri.parse("content://com.telrozo.core/news");
    }

    private String headline;
    private long dateTime;
    private String imageUrl;

    /**
     * The caller positions the cursor; getColumnIndexOrThrow throws IllegalArgumentException when
     * the projection lacks one of the three columns.
     */
    public static NewsItem parseCursor(Cursor cursor)
    {
        NewsItem item = new NewsItem();
        item.headline = cursor.getString(cursor.getColumnIndexOrThrow("headline"));
        item.dateTime = cursor.getLong(cursor.getColumnIndexOrThrow("dateTime"));
        item.imageUrl = cursor.getString(cursor.getColumnIndexOrThrow("imageUrl"));
        return item;
    }

    public String getHeadline() {return headline;}
    public long getDateTime() {return dateTime;}
    public String getImageUrl() {return imageUrl;}
}
