/*
 * Drives both widgets through Host, which runs each service a step starts before returning, so the
 * printed views already hold synced data.
 */
package com.telrozo.core;

import android.content.Intent;

import com.telrozo.core.widget.NewsWidgetProvider;
import com.telrozo.core.widget.ScoresWidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start (README): places a news and a scores widget, unlocks the screen and prints what each
 * widget shows, from the stub server's data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.AppWidgetManagerShadow.class)
public class Example
{
    @Test public void run() throws Exception
    {
        Host host = new Host();
        int news = host.place(NewsWidgetProvider.class, R.layout.widget_news);
        int scores = host.place(ScoresWidgetProvider.class, R.layout.widget_scores);
        // Unlocking makes both widgets start their sync services, as
        // ScoresWidgetTest.unlockSyncsBothWidgets checks; Host runs those syncs and the redraws
        // they trigger.
        host.send(new Intent(Intent.ACTION_USER_PRESENT));
        // imageArrives waits for Picasso's delayed delivery, so the image check does not race the
        // download.
        System.out.println("News widget: " + host.text(news, R.id.headline_text) + " (" + host.text(news, R.id.date_text) + "), image shown: " + host.imageArrives(news, R.id.img_widget_news));
        System.out.println("Scores widget: " + host.text(scores, R.id.homeName) + " " + host.text(scores, R.id.homeScore) + " - " + host.text(scores, R.id.awayScore) + " " + host.text(scores, R.id.awayName)
                + " | " + host.text(scores, R.id.timeVenue) + " | " + host.text(scores, R.id.matchStatus));
    }
}
