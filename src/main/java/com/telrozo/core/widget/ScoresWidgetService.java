/*
 * Renders one cached match into a scores widget and remembers, per widget id, which match is
 * shown. onHandleIntent reads the widget id and the "widget_action" extra, takes the stored index
 * from SettingsManager and, for NEXT or PREV, moves it by one. It then calls loadData, or
 * loadDataForAll when the id is 0 or below. loadData queries the matches, clamps the index, walks
 * the cursor to that row and hands the parsed WidgetMatch to setupViews. It then saves the clamped
 * index. setupViews fills in names, scores, flags, time, venue and status, and attaches a tap
 * intent that opens that match.
 */
package com.telrozo.core.widget;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.getbase.android.db.cursors.FluentCursor;
import com.getbase.android.db.provider.ProviderAction;
import com.telrozo.core.R;
import com.telrozo.core.data.WidgetMatch;
import com.telrozo.core.image.TeamImageManager2;
import com.telrozo.core.ui.match.MatchStartActivity;
import com.telrozo.core.util.DateUtils;
import com.telrozo.core.util.SettingsManager;
import com.telrozo.core.util.Utils;

import java.text.DateFormat;
import java.util.Date;

import timber.log.Timber;

public class ScoresWidgetService extends IntentService
{
    public ScoresWidgetService()
    {
        super(ScoresWidgetService.class.getName());
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // From API 26 the service goes to the foreground with notification id 1, distinct from
            // the news service's id 2.
            startForeground(1, Utils.createFakeNotification(this));
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override protected void onHandleIntent(Intent intent)
    {
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        String action = intent.getStringExtra("widget_action");

        // This is the stored position for the given id. The all-widgets path reads each widget's
        // own position inside loadDataForAll.
        int itemIndex = SettingsManager.getWidgetItemIndex(this, appWidgetId);
        Timber.d("@24 ACTION " + action);

        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action) || "aussie.rules.live.WIDGET_SCORES_LOADED".equals(action) || Intent.ACTION_USER_PRESENT.equals(action))
        {
            if (appWidgetId <= 0)
            {
                loadDataForAll();
            } else
            {
                loadData(itemIndex, appWidgetId);
            }
        } else if ("aussie.rules.live.WIDGET_SCORES_UPDATE".equals(action))
        {
            loadData(itemIndex, appWidgetId);
        } else if ("aussie.rules.live.WIDGET_SCORES_NEXT".equals(action))
        {
            // Out-of-range values are left to loadData. With 3 matches at index 0, PREV gives -1,
            // which is clamped to 0.
            itemIndex++;
            loadData(itemIndex, appWidgetId);
        } else if ("aussie.rules.live.WIDGET_SCORES_PREV".equals(action))
        {
            itemIndex--;
            loadData(itemIndex, appWidgetId);
        }
    }

    private void loadDataForAll()
    {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        // Only this provider's widget ids are redrawn, each at its own saved match.
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, ScoresWidgetProvider.class));

        for (int appWidgetId : allWidgetIds)
        {
            loadData(SettingsManager.getWidgetItemIndex(this, appWidgetId), appWidgetId);
        }
    }

    private void loadData(int matchIndex, final int appWidgetId)
    {
        // Rows with -1 in either team id column are left out, and the rest are ordered by
        // timeString ascending.
        FluentCursor cursor = ProviderAction.query(WidgetMatch.Db.CONTENT_URI).orderBy("timeString").where("awayTeamID!=-1 AND homeTeamId!=-1").perform(getContentResolver());
        try
        {
            // With an empty result, maxIndex is -1 and the index ends at 0. No row is rendered and
            // no index is saved.
            int maxIndex = cursor.getCount() - 1;
            if (matchIndex > maxIndex) matchIndex = maxIndex;
            if (matchIndex < 0) matchIndex = 0;

            int index = 0;

            // The cursor moves before each comparison, so it stops on row matchIndex. For 1 it
            // visits rows 0 and 1.
            while (cursor.moveToNext() && matchIndex != index)
            {
                index++;
            }
            Timber.d("@24 LOADED CURSOR " + cursor.getCount());

            if (cursor.getCount() > 0)
            {
                final WidgetMatch wm = WidgetMatch.parseCursor(cursor);
                setupViews(appWidgetId, wm);

                // The clamped index is saved, so paging past either end does not build up an
                // offset.
                SettingsManager.setWidgetItemIndex(this, appWidgetId, index);
            }

        } catch (Exception exc)
        {
            Timber.e(exc, "Can't load scores widget data");
        } finally
        {
            cursor.close();
        }
    }

    /**
     * setupViews runs inside loadData's try, so any exception it throws is logged there. The
     * widget is then left as it was, and the index is not saved.
     */
    private void setupViews(int appWidgetId, WidgetMatch wm)
    {
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget_scores);

        views.setTextViewText(R.id.homeName, wm.getHomeTeamName()); // home name
        views.setTextViewText(R.id.awayName, wm.getAwayTeamName()); // away name

        // Colours are set only when both scores are present. For 85 to 72, home gets the win
        // colour and away the normal one, and a tie gives both the normal colour. Integer.parseInt
        // throws on non-numeric text, which ends this update.
        if (!TextUtils.isEmpty(wm.getHomeScore()) && !TextUtils.isEmpty(wm.getAwayScore())) // if both scores are present
        {
            int homeScore = Integer.parseInt(wm.getHomeScore());
            int awayScore = Integer.parseInt(wm.getAwayScore());
            views.setTextColor(R.id.homeScore, getResources().getColor((homeScore > awayScore) ? R.color.match_list_score_win_text : R.color.match_list_score_text)); // home score text
            views.setTextColor(R.id.awayScore, getResources().getColor((awayScore > homeScore) ? R.color.match_list_score_win_text : R.color.match_list_score_text)); // away score text
        }

        // The score text is set even when one side is empty, so a missing score shows as blank.
        views.setTextViewText(R.id.homeScore, wm.getHomeScore()); // home score
        views.setTextViewText(R.id.awayScore, wm.getAwayScore()); // away score

        // A failure loading either flag is only logged, and the text fields and click handler are
        // still applied.
        try
        {
            views.setImageViewBitmap(R.id.homeFlag, TeamImageManager2.getInstance().loadBitmapWidgetSize(this.getApplicationContext(), wm.getHomeTeamId()));
            views.setImageViewBitmap(R.id.awayFlag, TeamImageManager2.getInstance().loadBitmapWidgetSize(this.getApplicationContext(), wm.getAwayTeamId()));
        } catch (Exception e)
        {
            Timber.e(e, "Can't get image from ImageManager");
        }

        if (!TextUtils.isEmpty(wm.getStartTime()))
        {
            Date date = DateUtils.parseStringToDate(wm.getStartTime());
            // The start time is formatted in the device's short time style and followed by the
            // venue name.
            views.setTextViewText(R.id.timeVenue, DateFormat.getTimeInstance(DateFormat.SHORT).format(date) + ", " + wm.getVenueName()); // time venue
        } else
        {
            views.setTextViewText(R.id.timeVenue, "");
        }

        // A quarter string longer than three characters gets the "on" style and is shown. For
        // example, "Q2" has only two characters, so it gets the "off" style, and its text is not
        // set here.
        if (!TextUtils.isEmpty(wm.getQuarterString()) && wm.getQuarterString().length() > 3) // quarter status
        {
            views.setTextViewText(R.id.matchStatus, wm.getQuarterString());
            views.setInt(R.id.matchStatus, "setBackgroundResource", R.drawable.widget_status_on);
            views.setTextColor(R.id.matchStatus, getResources().getColor(android.R.color.white));
        } else
        {
            views.setInt(R.id.matchStatus, "setBackgroundResource", R.drawable.widget_status_off);
            views.setTextColor(R.id.matchStatus, getResources().getColor(R.color.fixture_time_indicator_text));
        }

        // State "s" or "c" replaces the status text with preview or full time, but keeps the
        // background and colour chosen above.
        if (wm.getState().equals("s"))
        {
            views.setTextViewText(R.id.matchStatus, getString(R.string.match_preview));
        } else if (wm.getState().equals("c"))
        {
            views.setTextViewText(R.id.matchStatus, getString(R.string.match_fulltime));
        }

        setupMatchClickListener(views, wm);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    private void setupMatchClickListener(RemoteViews views, WidgetMatch wm)
    {
        final Context context = this.getApplicationContext();
        Intent matchIntent = new Intent(context, MatchStartActivity.class);
        // The match id goes into the data URI. Two intents whose data differs are distinct to
        // Android, so each match gets its own PendingIntent even though every one uses request
        // code 0.
        matchIntent.setData(Uri.parse("http://match/" + wm.getId()));
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, matchIntent, PendingIntent.FLAG_IMMUTABLE);

        views.setOnClickPendingIntent(R.id.fixture_item_top, pendingIntent);
    }
}
