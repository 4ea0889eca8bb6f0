/*
 * Checks the news widget against rows written straight into the provider and against news.json
 * served by Host: which item shows first, how next and prev move and clamp the stored index, that
 * refresh replaces the rows, that a tap opens SplashActivity and that no rows leave the widget
 * blank. Each test gets a fresh Host serving news.png.
 */
package com.telrozo.core.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;

import com.telrozo.core.Host;
import com.telrozo.core.R;
import com.telrozo.core.data.NewsItem;
import com.telrozo.core.ui.SplashActivity;
import com.telrozo.core.util.SettingsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystem;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.AppWidgetManagerShadow.class)
public class NewsWidgetTest
{
    /**
     * One row written loosely, with single quotes and unquoted names, which org.json accepts;
     * ScoresWidgetTest serves it too.
     */
    static final String NEWS = "[{headline: 'Fetched', dateTime: 1, imageUrl: 'news.png', type: 0, viewType: 'news', providerId: '1'}]";
    private final Host host = new Host();

    @Before public void serve() throws Exception
    {
        host.files.put("news.png", Files.readAllBytes(Paths.get("stubs/server/images/news1.png")));
        host.serve();
    }

    @After public void stop()
    {
        host.stop();
    }

    private int placeWithNews()
    {
        // Row n is dated n hours back: No image 1 h with an empty imageUrl, Newest 2 h, Older 3 h.
        String[] headlines = {"No image", "Newest", "Older"};
        for (int hours = 1; hours <= 3; hours++)
        {
            ContentValues row = new ContentValues();
            row.put("headline", headlines[hours - 1]);
            row.put("dateTime", ShadowSystem.currentTimeMillis() - hours * 3600000);
            row.put("imageUrl", hours == 1 ? "" : "news.png");
            row.put("type", 0);
            row.put("viewType", "news");
            row.put("providerId", "1");
            host.app.getContentResolver().insert(NewsItem.Db.CONTENT_URI, row);
        }
        return host.place(NewsWidgetProvider.class, R.layout.widget_news);
    }

    @Test public void placedWidgetShowsNewestNewsWithImage() throws Exception
    {
        int widgetId = placeWithNews();
        // No image is the most recent row, yet the widget opens on Newest, so the row with an
        // empty imageUrl is not shown.
        assertEquals("Newest", host.text(widgetId, R.id.headline_text));
        // Newest is 2 × 3600000 = 7200000 ms old on Robolectric's clock.
        assertEquals("2 hours ago", host.text(widgetId, R.id.date_text));
        assertTrue(host.imageArrives(widgetId, R.id.img_widget_news));
    }

    @Test public void nextAndPrevStopAtBothEnds()
    {
        int widgetId = placeWithNews();
        // Two nexts from index 0 stop at 1, as only Newest and Older are shown.
        host.click(widgetId, R.id.btn_widget_next);
        host.click(widgetId, R.id.btn_widget_next);
        assertEquals("Older", host.text(widgetId, R.id.headline_text));
        assertEquals(1, SettingsManager.getWidgetItemIndex(host.app, widgetId));
        // An index past the first, as fewer news can leave, is clamped to it.
        SettingsManager.setWidgetItemIndex(host.app, widgetId, -5);
        host.click(widgetId, R.id.btn_widget_prev);
        assertEquals("Newest", host.text(widgetId, R.id.headline_text));
        assertEquals(0, SettingsManager.getWidgetItemIndex(host.app, widgetId));
    }

    @Test public void refreshFetchesTheNews()
    {
        int widgetId = placeWithNews();
        // Served only after placing, so only the refresh click can fetch it.
        host.files.put("news.json", NEWS.getBytes());
        host.click(widgetId, R.id.btn_widget_update);
        assertEquals("Fetched", host.text(widgetId, R.id.headline_text));
    }

    @Test public void tapOpensSplash()
    {
        host.click(placeWithNews(), R.id.widget_news_main);
        assertEquals(SplashActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test public void noNewsRendersNothingAndKeepsTheIndex()
    {
        // No rows are written and no news.json is served, so any sync gets a 404 and the table
        // stays empty.
        int widgetId = host.place(NewsWidgetProvider.class, R.layout.widget_news);
        SettingsManager.setWidgetItemIndex(host.app, widgetId, 2);
        host.click(widgetId, R.id.btn_widget_next);
        assertEquals("", host.text(widgetId, R.id.headline_text));
        assertEquals(2, SettingsManager.getWidgetItemIndex(host.app, widgetId));
    }
}
