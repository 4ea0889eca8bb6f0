/*
 * Receives the scores widget's broadcasts. A delete clears the widget's stored match index. Other
 * actions run only while instances exist: they rebind the buttons where needed, start a sync, and
 * ask ScoresWidgetService to draw a match, passing the action so the service knows whether to page
 * or redraw. The click intents built here carry the UPDATE, NEXT and PREV actions. Team names,
 * scores, flags and status come from the service.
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
import com.telrozo.core.service.ScoresWidgetSyncService;
import com.telrozo.core.util.SettingsManager;

import timber.log.Timber;

public class ScoresWidgetProvider extends BaseWidgetProvider
{
    @Override protected Class getWidgetProviderClass() {return ScoresWidgetProvider.class;}
    @Override protected Class getSyncServiceClass() {return ScoresWidgetSyncService.class;}
    @Override protected Class getWidgetServiceClass() {return ScoresWidgetService.class;}

    @Override public void onReceive(Context context, Intent intent)
    {
        // The id is -1 when the intent has no extras, and INVALID_APPWIDGET_ID (0) when the extras
        // lack the key.
        int appWidgetId = intent.getExtras() != null ? intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID) : -1;
        String action = intent.getAction();
        Timber.d("@9090@ widgetId werewr = " + appWidgetId);
        // Deletion runs before the hasInstances check, so the removed id's stored index is always
        // cleared.
        if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action))
        {
            SettingsManager.removeWidgetItemIndex(context, appWidgetId);
            return;
        }

        if (hasInstances(context) && !TextUtils.isEmpty(action))
        {
            Timber.d("@24 onReceive, widgetId = " + appWidgetId + " action = " + action);

            if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action))
            {
                super.onReceive(context, intent);
                // On a system update, each affected widget's buttons are rebound right away. Then
                // a sync starts and the service draws the current match.
                updateWidget(context, appWidgetId);
                startWidgetSyncService(context, appWidgetId);
                startWidgetUpdateService(context, appWidgetId, action);
            } else if ("aussie.rules.live.WIDGET_SCORES_NEXT".equals(action) || "aussie.rules.live.WIDGET_SCORES_PREV".equals(action))
            {
                startWidgetUpdateService(context, appWidgetId, action);
            } else if (Intent.ACTION_USER_PRESENT.equals(action))
            {
                // Unlock rebinds the buttons, refreshes the data and redraws, just like a system
                // update.
                updateWidget(context, appWidgetId);
                super.startWidgetSyncService(context, appWidgetId);
                startWidgetUpdateService(context, appWidgetId, action);
            } else if ("aussie.rules.live.WIDGET_SCORES_UPDATE".equals(action))
            {
                startWidgetSyncService(context, appWidgetId);
                startWidgetUpdateService(context, appWidgetId, action);
            } else if ("aussie.rules.live.WIDGET_SCORES_LOADED".equals(action))
            {
                startWidgetUpdateService(context, appWidgetId, action);
            }
        }
    }

    /**
     * Only -1, meaning no extras, selects every widget here. Any other value, 0 included, is
     * passed on as a single id.
     */
    private void updateWidget(Context context, int appWidgetId)
    {
        if (appWidgetId == -1)
        {
            updateAllWidgets(context, AppWidgetManager.getInstance(context));
        } else
        {
            updateWidget(context, AppWidgetManager.getInstance(context), appWidgetId);
        }
    }

    /**
     * The ids are those registered for this provider class. An empty array does nothing.
     */
    private void updateAllWidgets(Context context, AppWidgetManager appWidgetManager)
    {
        ComponentName widget = new ComponentName(context, getWidgetProviderClass());
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(widget);

        for (int appWidgetId : allWidgetIds)
        {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * Each widget's id is its request code, and the three broadcasts differ by action, so they
     * stay distinct PendingIntents. The views set here hold only click handlers and no match
     * content.
     */
    @Override protected void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId)
    {
        Timber.d("@24 updateAppWidget ");
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_scores);

        // Set the pending intent for a widget update button click
        PendingIntent pendingUpdate = PendingIntent.getBroadcast(context, widgetId, getIntent(context, widgetId, "aussie.rules.live.WIDGET_SCORES_UPDATE"), PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingNext = PendingIntent.getBroadcast(context, widgetId, getIntent(context, widgetId, "aussie.rules.live.WIDGET_SCORES_NEXT"), PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingPrev = PendingIntent.getBroadcast(context, widgetId, getIntent(context, widgetId, "aussie.rules.live.WIDGET_SCORES_PREV"), PendingIntent.FLAG_UPDATE_CURRENT);

        views.setOnClickPendingIntent(R.id.btn_widget_update, pendingUpdate);
        views.setOnClickPendingIntent(R.id.btn_widget_next, pendingNext);
        views.setOnClickPendingIntent(R.id.btn_widget_prev, pendingPrev);

        appWidgetManager.updateAppWidget(widgetId, views);
    }
}
