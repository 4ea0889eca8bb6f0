package com.telrozo.core.service;

import com.telrozo.core.data.WidgetMatch;
import com.telrozo.core.widget.ScoresWidgetProvider;

/**
 * Fetches the matches from the server, as NewsSyncService does the news.
 */
public class ScoresWidgetSyncService extends NewsSyncService
{
    public ScoresWidgetSyncService()
    {
        super("matches.json", WidgetMatch.Db.CONTENT_URI, ScoresWidgetProvider.class, "aussie.rules.live.WIDGET_SCORES_LOADED", 4);
    }
}
