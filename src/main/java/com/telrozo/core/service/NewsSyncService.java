/*
 * Runs one fetch per start on an IntentService worker: onHandleIntent downloads path, turns each
 * JSON object into a row of string values, empties the table, inserts the rows and broadcasts
 * loadedAction to the widget provider class. The protected constructor picks endpoint, table,
 * receiver, action and notification id, which lets ScoresWidgetSyncService reuse the flow for
 * matches. From O on, each start first puts the service in the foreground.
 */
package com.telrozo.core.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.telrozo.core.R;
import com.telrozo.core.data.NewsItem;
import com.telrozo.core.util.Utils;
import com.telrozo.core.widget.NewsWidgetProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Iterator;
import java.util.Scanner;

import timber.log.Timber;

/**
 * Fetches a JSON array of rows from the server into the provider, replacing what was there, then
 * tells the widget provider that the data is loaded. A failed fetch is logged only.
 */
public class NewsSyncService extends IntentService
{
    private final String path;
    private final Uri contentUri;
    private final Class widgetProviderClass;
    private final String loadedAction;
    private final int notificationId;

    public NewsSyncService()
    {
        this("news.json", NewsItem.Db.CONTENT_URI, NewsWidgetProvider.class, "aussie.rules.live.WIDGET_NEWS_LOADED", 3);
    }

    protected NewsSyncService(String path, Uri contentUri, Class widgetProviderClass, String loadedAction, int notificationId)
    {
        // IntentService names its worker thread after this, e.g. IntentService[news.json], the
        // prefix whose loopers Host idles in tests.
        super(path);
        this.path = path;
        this.contentUri = contentUri;
        this.widgetProviderClass = widgetProviderClass;
        this.loadedAction = loadedAction;
        this.notificationId = notificationId;
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // From O on BaseWidgetProvider starts this service with startForegroundService, which
            // requires startForeground soon after.
            startForeground(notificationId, Utils.createFakeNotification(this));
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override protected void onHandleIntent(Intent intent)
    {
        try (InputStream in = URI.create(getString(R.string.server_url)).resolve(path).toURL().openStream())
        {
            // The \A delimiter makes the whole response a single token.
            JSONArray items = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            ContentValues[] rows = new ContentValues[items.length()];
            for (int i = 0; i < rows.length; i++)
            {
                JSONObject item = items.getJSONObject(i);
                rows[i] = new ContentValues();
                for (Iterator<String> keys = item.keys(); keys.hasNext(); )
                {
                    String key = keys.next();
                    // Every value is stored as text, e.g. dateTime 1 becomes "1"; SQLite's column
                    // affinity turns numeric text into numbers in INTEGER columns.
                    rows[i].put(key, item.getString(key));
                }
            }
            // Emptying first makes the new rows replace the old ones instead of adding to them,
            // and the broadcast follows both writes so the widget reads the new rows.
            getContentResolver().delete(contentUri, null, null);
            getContentResolver().bulkInsert(contentUri, rows);
            sendBroadcast(new Intent(this, widgetProviderClass).setAction(loadedAction));
        } catch (IOException | JSONException e)
        {
            // On failure nothing is deleted and nothing is broadcast, e.g. a 404 raises
            // FileNotFoundException from openStream and the old rows stay.
            Timber.e(e, "Can't sync %s", path);
        }
    }
}
