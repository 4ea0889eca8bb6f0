/*
 * Receives the news widget's broadcasts and turns each one into work for the base class and
 * NewsWidgetService. A delete clears the widget's stored item index. Other actions are handled
 * only while instances exist: they start a sync, ask the render service to show an item, or both,
 * and pass the action string along so the service knows whether to step forward, step back or
 * redraw. updateWidget builds only the widget's frame: button icons, the title colour, and click
 * intents carrying the UPDATE, NEXT and PREV actions. Headline, date and image come from the
 * service.
 */
package com.telrozo.core.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.telrozo.core.R;
import com.telrozo.core.service.NewsSyncService;
import com.telrozo.core.ui.SplashActivity;
import com.telrozo.core.util.SettingsManager;

import timber.log.Timber;

public class NewsWidgetProvider extends BaseWidgetProvider
{
    /**
     * These three hooks tell the shared base class which provider's widget ids to look up and
     * which sync and render services to start.
     */
    @Override protected Class getWidgetProviderClass() {return NewsWidgetProvider.class;}
    @Override protected Class getSyncServiceClass() {return NewsSyncService.class;}
    @Override protected Class getWidgetServiceClass() {return NewsWidgetService.class;}

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The id is -1 when the intent has no extras, and INVALID_APPWIDGET_ID (0) when extras
        // lack it. The service treats both (id <= 0) as "all widgets" for update, loaded and
        // unlock actions.
        int appWidgetId = intent.getExtras() != null ? intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID) : -1;
        final String action = intent.getAction();

        // Deletion is checked first and returns at once, so the stored index for the removed id is
        // cleared whatever hasInstances reports below.
        if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action))
        {
            SettingsManager.removeWidgetItemIndex(context, appWidgetId);
            return;
        }

        // Every other action is ignored unless hasInstances is true and the action is non-empty.
        if (hasInstances(context) && !TextUtils.isEmpty(action))
        {
            Timber.d("@@@ onReceive, widgetId = " + appWidgetId + " action = " + action);

            if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action))
            {
                // The standard update goes to the base class first, and then the service is asked
                // to draw content for the given id, or for all widgets when the id is -1 or 0.
                super.onReceive(context, intent);
                startWidgetUpdateService(context, appWidgetId, action);
            } else if ("aussie.rules.live.WIDGET_NEWS_NEXT".equals(action) || "aussie.rules.live.WIDGET_NEWS_PREV".equals(action))
            {
                startWidgetUpdateService(context, appWidgetId, action);
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) // on unlock
            {
                // On unlock, every widget's buttons are rebound, a sync starts, and the current item
                // is re-rendered.
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                onUpdate(context, appWidgetManager, appWidgetManager.getAppWidgetIds(new ComponentName(context, getWidgetProviderClass())));
                super.startWidgetSyncService(context, appWidgetId);
                startWidgetUpdateService(context, appWidgetId, action);
            } else if ("aussie.rules.live.WIDGET_NEWS_UPDATE".equals(action))
            {
                // The refresh button starts a new sync and also redraws the current item from the
                // data already cached.
                super.startWidgetSyncService(context, appWidgetId);
                startWidgetUpdateService(context, appWidgetId, action);
            } else if ("aussie.rules.live.WIDGET_NEWS_LOADED".equals(action))
            {
                // The service redraws from the existing data, and no further sync is started here.
                startWidgetUpdateService(context, appWidgetId, action);
            }
        }
    }

    /**
     * The widget id is the request code for all three broadcasts, so each widget keeps its own
     * intents. Within one widget they differ only by action, which is enough for Android to treat
     * them as separate PendingIntents, so they don't overwrite each other. FLAG_UPDATE_CURRENT
     * refreshes their extras when they are rebuilt.
     */
    @Override protected void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId)
    {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_news);

        PendingIntent pendingUpdate = PendingIntent.getBroadcast(context, widgetId, getIntent(context, widgetId, "aussie.rules.live.WIDGET_NEWS_UPDATE"), PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingNext = PendingIntent.getBroadcast(context, widgetId, getIntent(context, widgetId, "aussie.rules.live.WIDGET_NEWS_NEXT"), PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingPrev = PendingIntent.getBroadcast(context, widgetId, getIntent(context, widgetId, "aussie.rules.live.WIDGET_NEWS_PREV"), PendingIntent.FLAG_UPDATE_CURRENT);
        // One launch intent, with request code 0, is shared by every widget, and a tap anywhere on
        // the main area opens the splash screen.
        PendingIntent pendingLaunch = PendingIntent.getActivity(context, 0, new Intent(context, SplashActivity.class), PendingIntent.FLAG_IMMUTABLE);

        views.setImageViewResource(R.id.btn_widget_update, R.drawable.widget_icon_refresh_light);
        views.setImageViewResource(R.id.btn_widget_next, R.drawable.widget_icon_arrow_right_light);
        views.setImageViewResource(R.id.btn_widget_prev, R.drawable.widget_icon_arrow_left_light);
        views.setTextColor(R.id.txt_widget_title, context.getResources().getColor(android.R.color.white));

        views.setOnClickPendingIntent(R.id.btn_widget_update, pendingUpdate);
        views.setOnClickPendingIntent(R.id.btn_widget_next, pendingNext);
        views.setOnClickPendingIntent(R.id.btn_widget_prev, pendingPrev);
        views.setOnClickPendingIntent(R.id.widget_news_main, pendingLaunch);

        appWidgetManager.updateAppWidget(widgetId, views);
    }
}
