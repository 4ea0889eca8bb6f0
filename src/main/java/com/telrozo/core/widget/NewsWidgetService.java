/*
 * Renders one cached news item into a news widget and remembers, per widget id, which item is
 * shown. onHandleIntent reads the widget id and the "widget_action" extra, takes the stored index
 * from SettingsManager and, for NEXT or PREV, moves it by one. It then calls loadData, or
 * loadDataForAll when the id is 0 or below. loadData queries the content provider, clamps the
 * index to the rows found, walks the cursor to that row, and hands the parsed item to setupViews.
 * It then stores the clamped index, so the next step starts from what is actually displayed.
 */
package com.telrozo.core.widget;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;

import com.getbase.android.db.cursors.FluentCursor;
import com.getbase.android.db.provider.ProviderAction;
import com.telrozo.core.R;
import com.telrozo.core.data.NewsItem;
import com.telrozo.core.util.DateUtils;
import com.telrozo.core.util.SettingsManager;
import com.telrozo.core.util.UIUtils;
import com.telrozo.core.util.Utils;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.Date;

import timber.log.Timber;

public class NewsWidgetService extends IntentService
{
    public NewsWidgetService()
    {
        super(NewsWidgetService.class.getName());
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId)
    {
        // From API 26 the service is put in the foreground with notification id 2. The scores
        // service uses id 1, so the two don't replace each other's notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            startForeground(2, Utils.createFakeNotification(this));
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override protected void onHandleIntent(Intent intent)
    {
        // The default is -1 when the extra is missing. With the provider's own -1 and 0 cases, any
        // id of 0 or below takes the all-widgets path.
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        String action = intent.getStringExtra("widget_action");

        // This read is used only on the single-widget paths. loadDataForAll reads each widget's
        // own stored index again.
        int itemIndex = SettingsManager.getWidgetItemIndex(this, appWidgetId);

        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action) || "aussie.rules.live.WIDGET_NEWS_LOADED".equals(action) || Intent.ACTION_USER_PRESENT.equals(action))
        {
            if (appWidgetId <= 0)
            {
                loadDataForAll();
            } else
            {
                loadData(itemIndex, appWidgetId);
            }
        } else if ("aussie.rules.live.WIDGET_NEWS_UPDATE".equals(action))
        {
            loadData(itemIndex, appWidgetId);
        } else if ("aussie.rules.live.WIDGET_NEWS_NEXT".equals(action))
        {
            // The index may go past either end here, and loadData clamps it. For example, with 5
            // items and index 4 shown, NEXT gives 5, which is clamped back to 4, so the last item
            // stays.
            itemIndex++;
            loadData(itemIndex, appWidgetId);
        } else if ("aussie.rules.live.WIDGET_NEWS_PREV".equals(action))
        {
            itemIndex--;
            loadData(itemIndex, appWidgetId);
        }
    }

    /**
     * Each news widget is redrawn at its own saved position, not at one shared index.
     */
    private void loadDataForAll()
    {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, NewsWidgetProvider.class));

        for (int appWidgetId : allWidgetIds)
        {
            loadData(SettingsManager.getWidgetItemIndex(this, appWidgetId), appWidgetId);
        }
    }

    private void loadData(int newsIndex, final int appWidgetId)
    {
        // Only rows with type 0, viewType "news", providerId "1" and a non-empty imageUrl are
        // used, newest dateTime first, so every rendered item has an image to load.
        FluentCursor cursor = ProviderAction.query(NewsItem.Db.CONTENT_URI)
                .where("type=? AND viewType=? AND providerId=? AND imageUrl!=''", new Serializable[]{0, "news", "1"})
                .orderBy("dateTime DESC").perform(getContentResolver());
        try
        {
            // Both clamps are needed. With no rows, maxIndex is -1, so the index first becomes -1
            // and then 0, and nothing is drawn below.
            int maxIndex = cursor.getCount() - 1;
            if (newsIndex > maxIndex) newsIndex = maxIndex;
            if (newsIndex < 0) newsIndex = 0;

            int index = 0;

            // The cursor moves before the comparison, so it stops on the target row. For newsIndex
            // 2 it visits rows 0, 1 and 2, and ends with index 2 on row 2.
            while (cursor.moveToNext() && newsIndex != index)
            {
                index++;
            }
            Timber.d("@24 LOADED CURSOR " + cursor.getCount());

            if (cursor.getCount() > 0)
            {
                final NewsItem newsItem = NewsItem.parseCursor(cursor);
                setupViews(appWidgetId, newsItem);

                // The stored value is the clamped index, which stops repeated NEXT presses at the
                // end from building an offset that PREV would have to undo.
                SettingsManager.setWidgetItemIndex(this, appWidgetId, index);
            }

        } catch (Exception exc)
        {
            Timber.e(exc, "Can't load news data");
        } finally
        {
            cursor.close();
        }
    }

    /**
     * Text is set at once, while the image loads later. Picasso's RemoteViews target pushes the
     * views to this widget id again when the bitmap arrives, after the updateAppWidget call below
     * has already shown the text.
     */
    private void setupViews(final int appWidgetId, final NewsItem newsItem)
    {
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget_news);

        views.setTextViewText(R.id.headline_text, newsItem.getHeadline());
        // dateTime is passed to new Date(long), so it is read as epoch milliseconds.
        views.setTextViewText(R.id.date_text, DateUtils.getTimeSince(new Date(newsItem.getDateTime())));

        // Picasso has to be called from the main thread
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override public void run()
            {
                Picasso.get()
                       .load(UIUtils.createWidgetImageUrl(getApplicationContext(), newsItem.getImageUrl()))
                       .into(views, R.id.img_widget_news, new int[]{appWidgetId});
            }
        });

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
