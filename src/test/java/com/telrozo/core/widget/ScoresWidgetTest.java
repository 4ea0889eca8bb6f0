/*
 * Checks the scores widget against matches.json and two team flags served by Host: which match
 * shows first, next and prev with clamping, refresh and unlock syncs, the tap into
 * MatchStartActivity, forgetting indexes on delete, score and status colours and texts, and that a
 * bad score or a missing flag leaves the text in place.
 */
package com.telrozo.core.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrozo.core.Host;
import com.telrozo.core.R;
import com.telrozo.core.ui.match.MatchStartActivity;
import com.telrozo.core.util.SettingsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.AppWidgetManagerShadow.class)
public class ScoresWidgetTest
{
    /**
     * LIVE, DRAW and PREVIEW share teams 1 and 2 and differ in scores, quarter text and state: p,
     * c and s.
     */
    private static final String LIVE = match(7, 1, "80", "75", "Q4 10:00", "p");
    private static final String DRAW = match(8, 1, "60", "60", "Q4", "c");
    private static final String PREVIEW = match(9, 1, "", "", "", "s");
    private final Host host = new Host();

    // timeString follows the id, so the matches sort by id.
    private static String match(int id, int homeTeamId, String homeScore, String awayScore, String quarter, String state)
    {
        // %1$d repeats the id while the plain %d after it takes the next argument, so match(7,
        // ...) gives _id 7, timeString 't7' and homeTeamId 1; single-digit ids keep 't6' to 't9'
        // in numeric order as text.
        return String.format("{_id: %d, timeString: 't%1$d', homeTeamId: %d, homeTeamName: Harbour, homeScore: '%s', awayTeamId: 2, awayTeamName: Rivers, awayScore: '%s', startTime: '2026-12-18T19:40:00+1100', venueName: 'Bay Oval', quarterString: '%s', state: %s}",
                id, homeTeamId, homeScore, awayScore, quarter, state);
    }

    private void serveMatches(String... matches)
    {
        // Replaces the file, so a later sync sees only the given matches.
        host.files.put("matches.json", ("[" + String.join(",", matches) + "]").getBytes());
    }

    @Before public void serve() throws Exception
    {
        host.files.put("teams/1.png", Files.readAllBytes(Paths.get("stubs/server/teams/1.png")));
        host.files.put("teams/2.png", Files.readAllBytes(Paths.get("stubs/server/teams/2.png")));
        // Match 6 has home team id -1 and sorts first, yet the tests find LIVE at index 0 and
        // three matches in all, so the widget leaves it out.
        serveMatches(match(6, -1, "", "", "", "s"), LIVE, DRAW, PREVIEW);
        host.serve();
    }

    @After public void stop()
    {
        host.stop();
    }

    private int place()
    {
        return host.place(ScoresWidgetProvider.class, R.layout.widget_scores);
    }

    private int color(int widgetId, int viewId)
    {
        return ((TextView) host.view(widgetId, viewId)).getCurrentTextColor();
    }

    @Test public void placedWidgetShowsTheFirstMatch()
    {
        int widgetId = place();
        assertEquals("Harbour", host.text(widgetId, R.id.homeName));
        assertEquals("Rivers", host.text(widgetId, R.id.awayName));
        assertEquals("80", host.text(widgetId, R.id.homeScore));
        assertEquals("75", host.text(widgetId, R.id.awayScore));
        // The hour depends on the test's time zone, so only the minutes and the venue are matched.
        assertTrue(host.text(widgetId, R.id.timeVenue).matches("\\d+:40.*, Bay Oval"));
        assertEquals("Q4 10:00", host.text(widgetId, R.id.matchStatus));
        // Both flags decode because teams/1.png and teams/2.png are served.
        assertNotNull(((ImageView) host.view(widgetId, R.id.homeFlag)).getDrawable());
        assertNotNull(((ImageView) host.view(widgetId, R.id.awayFlag)).getDrawable());
    }

    @Test public void nextAndPrevStopAtBothEnds()
    {
        int widgetId = place();
        // prev at index 0 stays on LIVE, so one next reaches DRAW.
        host.click(widgetId, R.id.btn_widget_prev);
        host.click(widgetId, R.id.btn_widget_next);
        assertEquals("60", host.text(widgetId, R.id.homeScore));
        // An index past the last, as fewer matches can leave, is clamped to it.
        SettingsManager.setWidgetItemIndex(host.app, widgetId, 9);
        host.click(widgetId, R.id.btn_widget_prev);
        assertEquals("Preview", host.text(widgetId, R.id.matchStatus));
        // Index 2 is the last of LIVE, DRAW and PREVIEW.
        assertEquals(2, SettingsManager.getWidgetItemIndex(host.app, widgetId));
    }

    @Test public void refreshFetchesTheMatches()
    {
        int widgetId = place();
        // From here only DRAW is served, so the refreshed widget shows it at index 0.
        serveMatches(DRAW);
        host.click(widgetId, R.id.btn_widget_update);
        assertEquals("60", host.text(widgetId, R.id.homeScore));
    }

    @Test public void tapOpensThatMatch()
    {
        host.click(place(), R.id.fixture_item_top);
        Intent intent = shadowOf(host.app).getNextStartedActivity();
        FrameLayout content = Robolectric.buildActivity(MatchStartActivity.class, intent).setup().get().findViewById(android.R.id.content);
        // The tap carries the shown LIVE match, id 7, which the activity looks up by id.
        assertEquals("Harbour 80 - 75 Rivers", ((TextView) content.getChildAt(0)).getText().toString());
    }

    @Test public void unlockSyncsBothWidgets()
    {
        host.files.put("news.json", NewsWidgetTest.NEWS.getBytes());
        int newsId = host.place(NewsWidgetProvider.class, R.layout.widget_news);
        int scoresId = place();
        // Both files change after placing, so only the unlock's syncs can show Fetched and 60.
        serveMatches(DRAW);
        host.send(new Intent(Intent.ACTION_USER_PRESENT));
        assertEquals("Fetched", host.text(newsId, R.id.headline_text));
        assertEquals("60", host.text(scoresId, R.id.homeScore));
    }

    @Test public void removingWidgetsForgetsTheirIndex()
    {
        int newsId = host.place(NewsWidgetProvider.class, R.layout.widget_news);
        int scoresId = place();
        SettingsManager.setWidgetItemIndex(host.app, newsId, 1);
        SettingsManager.setWidgetItemIndex(host.app, scoresId, 1);
        host.send(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED, null, host.app, NewsWidgetProvider.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, newsId));
        host.send(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED, null, host.app, ScoresWidgetProvider.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, scoresId));
        assertEquals(0, SettingsManager.getWidgetItemIndex(host.app, newsId));
        assertEquals(0, SettingsManager.getWidgetItemIndex(host.app, scoresId));
    }

    @Test public void onlyTheWinnerIsColouredAndStatusShowsQuarterPreviewOrFullTime()
    {
        int widgetId = place();
        int win = host.app.getColor(R.color.match_list_score_win_text);
        int plain = host.app.getColor(R.color.match_list_score_text);
        // LIVE is 80 to 75, so only the home score takes the win colour, and a live quarter shows
        // in white.
        assertEquals(win, color(widgetId, R.id.homeScore));
        assertEquals(plain, color(widgetId, R.id.awayScore));
        assertEquals(host.app.getColor(android.R.color.white), color(widgetId, R.id.matchStatus));
        host.click(widgetId, R.id.btn_widget_next);
        // DRAW is 60 to 60, so neither score is coloured, and state c shows Full time.
        assertEquals(plain, color(widgetId, R.id.homeScore));
        assertEquals("Full time", host.text(widgetId, R.id.matchStatus));
        assertEquals(host.app.getColor(R.color.fixture_time_indicator_text), color(widgetId, R.id.matchStatus));
        host.click(widgetId, R.id.btn_widget_next);
        assertEquals("Preview", host.text(widgetId, R.id.matchStatus));
    }

    @Test public void nonNumericScoreRendersNothingAndKeepsTheIndex()
    {
        // replace turns both 60s of DRAW into x, as 60 appears nowhere else in it.
        serveMatches(LIVE, DRAW.replace("60", "x"));
        int widgetId = place();
        host.click(widgetId, R.id.btn_widget_next);
        // The move to the unparsable match is dropped: LIVE stays shown and the index stays 0.
        assertEquals("80", host.text(widgetId, R.id.homeScore));
        assertEquals(0, SettingsManager.getWidgetItemIndex(host.app, widgetId));
    }

    @Test public void failedFlagStillLeavesTheText()
    {
        // The server then answers 404 for team 1, LIVE's home team, while teams/2.png still loads.
        host.files.remove("teams/1.png");
        int widgetId = place();
        assertEquals("Harbour", host.text(widgetId, R.id.homeName));
        assertNull(((ImageView) host.view(widgetId, R.id.homeFlag)).getDrawable());
    }
}
