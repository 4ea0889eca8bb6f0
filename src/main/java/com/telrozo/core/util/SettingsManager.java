/*
 * Stores one int per widget in the private widgets preferences file, keyed by the prefix plus the
 * widget id, e.g. widget 7 uses widget_item_index_7.
 */
package com.telrozo.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The item index each widget shows, kept per widget id.
 */
public class SettingsManager
{
    private static final String WIDGET_ITEM_INDEX = "widget_item_index_";

    private static SharedPreferences getPreferences(Context context)
    {
        return context.getSharedPreferences("widgets", Context.MODE_PRIVATE);
    }

    public static int getWidgetItemIndex(Context context, int widgetId)
    {
        // A widget with no stored index, including one whose index was removed, reads 0.
        return getPreferences(context).getInt(WIDGET_ITEM_INDEX + widgetId, 0);
    }

    public static void setWidgetItemIndex(Context context, int widgetId, int index)
    {
        // apply() changes the in-memory value at once and writes to disk in the background.
        getPreferences(context).edit().putInt(WIDGET_ITEM_INDEX + widgetId, index).apply();
    }

    public static void removeWidgetItemIndex(Context context, int widgetId)
    {
        getPreferences(context).edit().remove(WIDGET_ITEM_INDEX + widgetId).apply();
    }
}
