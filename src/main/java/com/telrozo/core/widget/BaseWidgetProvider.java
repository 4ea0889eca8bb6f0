/*
 * Subclasses name their provider, sync service and widget service classes and draw a single widget
 * in updateWidget. Every intent built here carries the widget id under EXTRA_APPWIDGET_ID, so the
 * receiving provider or service knows which placed widget it concerns.
 */
package com.telrozo.core.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Base of both widget providers: binds each widget on the system update, builds the button
 * broadcasts and starts the widget and sync services.
 */
public abstract class BaseWidgetProvider extends AppWidgetProvider
{
    /**
     * The class returned here is both the target of getIntent's broadcasts and the component
     * hasInstances counts.
     */
    protected abstract Class getWidgetProviderClass();
    protected abstract Class getSyncServiceClass();
    protected abstract Class getWidgetServiceClass();
    protected abstract void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId);

    @Override public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        for (int appWidgetId : appWidgetIds)
        {
            // Called once per id; an empty array draws nothing.
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    protected boolean hasInstances(Context context)
    {
        // True once at least one widget of this provider is placed.
        return AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, getWidgetProviderClass())).length > 0;
    }

    protected Intent getIntent(Context context, int widgetId, String action)
    {
        // An explicit component, so only this provider receives the broadcast.
        return new Intent(context, getWidgetProviderClass()).setAction(action).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
    }

    protected void startWidgetUpdateService(Context context, int widgetId, String action)
    {
        // The update service gets the widget id and, under widget_action, the action to apply to
        // it.
        startService(context, new Intent(context, getWidgetServiceClass()).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId).putExtra("widget_action", action));
    }

    protected void startWidgetSyncService(Context context, int widgetId)
    {
        // NewsSyncService's onHandleIntent does not read the widget id; each run refreshes the
        // whole table.
        startService(context, new Intent(context, getSyncServiceClass()).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
    }

    // The services go foreground from O on, so they are started as foreground services there.
    private static void startService(Context context, Intent intent)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            context.startForegroundService(intent);
        } else
        {
            context.startService(intent);
        }
    }
}
