/*
 * Keeps the app's rows in one SQLite database with a news table and a matches table and serves
 * them through the content resolver. Query, insert and delete take the table name from the URI's
 * last path segment, so one code path serves both tables; update always throws
 * UnsupportedOperationException and getType returns null.
 */
package com.telrozo.core.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The app's data: content://com.telrozo.core/<table>, one table per path.
 */
public class DataProvider extends ContentProvider
{
    private SQLiteOpenHelper helper;

    @Override public boolean onCreate()
    {
        // SQLiteOpenHelper opens the database only on the first getReadableDatabase or
        // getWritableDatabase call, so the tables are created by the first query or write, not
        // here.
        helper = new SQLiteOpenHelper(getContext(), "telrozo.db", null, 1)
        {
            @Override public void onCreate(SQLiteDatabase db)
            {
                db.execSQL("CREATE TABLE news (_id INTEGER PRIMARY KEY, headline TEXT, dateTime INTEGER, imageUrl TEXT, type INTEGER, viewType TEXT, providerId TEXT)");
                db.execSQL("CREATE TABLE matches (_id INTEGER PRIMARY KEY, homeTeamId INTEGER, awayTeamId INTEGER, homeTeamName TEXT, awayTeamName TEXT, homeScore TEXT, awayScore TEXT, startTime TEXT, timeString TEXT, venueName TEXT, quarterString TEXT, state TEXT)");
            }

            @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
            {
            }
        };
        return true;
    }

    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        // The last path segment is the table, e.g. the news URI reads the news table; grouping and
        // having are not used.
        return helper.getReadableDatabase().query(uri.getLastPathSegment(), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override public Uri insert(Uri uri, ContentValues values)
    {
        // The new row id is appended to the given URI; SQLiteDatabase.insert returns -1 for a row
        // it cannot insert, and that -1 then ends the URI.
        return ContentUris.withAppendedId(uri, helper.getWritableDatabase().insert(uri.getLastPathSegment(), null, values));
    }

    @Override public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        // A null selection removes every row of the table, which NewsSyncService uses to empty a
        // table before refilling it.
        return helper.getWritableDatabase().delete(uri.getLastPathSegment(), selection, selectionArgs);
    }

    @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        throw new UnsupportedOperationException();
    }

    @Override public String getType(Uri uri)
    {
        return null;
    }
}
