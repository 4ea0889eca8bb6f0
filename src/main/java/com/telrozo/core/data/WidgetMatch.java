/*
 * Holds one row of the matches table as a value with getters only: parseCursor copies eleven
 * columns from the cursor's current row into the fields. Db gives the table's content URI, used by
 * both ScoresWidgetSyncService and the match activity's lookup.
 */
package com.telrozo.core.data;

import android.database.Cursor;
import android.net.Uri;

public class WidgetMatch
{
    public static class Db
    {
        public static final Uri CONTENT_URI = Uri.parse("content://com.telrozo.core/matches");
    }

    /**
     * The row's _id, which MatchStartActivity compares with the id at the end of its intent's
     * data.
     */
    private long id;
    private long homeTeamId;
    private long awayTeamId;
    private String homeTeamName;
    private String awayTeamName;
    /**
     * Scores stay text as stored; ScoresWidgetTest feeds empty and non-numeric scores, so they
     * need not hold digits.
     */
    private String homeScore;
    private String awayScore;
    /**
     * Kept as the server's text, in the form DateUtils.parseStringToDate reads.
     */
    private String startTime;
    private String venueName;
    private String quarterString;
    private String state;

    /**
     * A NULL cell reads as null through getString and as 0 through getLong; the table's timeString
     * column is not copied.
     */
    public static WidgetMatch parseCursor(Cursor cursor)
    {
        WidgetMatch match = new WidgetMatch();
        match.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        match.homeTeamId = cursor.getLong(cursor.getColumnIndexOrThrow("homeTeamId"));
        match.awayTeamId = cursor.getLong(cursor.getColumnIndexOrThrow("awayTeamId"));
        match.homeTeamName = cursor.getString(cursor.getColumnIndexOrThrow("homeTeamName"));
        match.awayTeamName = cursor.getString(cursor.getColumnIndexOrThrow("awayTeamName"));
        match.homeScore = cursor.getString(cursor.getColumnIndexOrThrow("homeScore"));
        match.awayScore = cursor.getString(cursor.getColumnIndexOrThrow("awayScore"));
        match.startTime = cursor.getString(cursor.getColumnIndexOrThrow("startTime"));
        match.venueName = cursor.getString(cursor.getColumnIndexOrThrow("venueName"));
        match.quarterString = cursor.getString(cursor.getColumnIndexOrThrow("quarterString"));
        match.state = cursor.getString(cursor.getColumnIndexOrThrow("state"));
        return match;
    }

    public long getId() {return id;}
    public long getHomeTeamId() {return homeTeamId;}
    public long getAwayTeamId() {return awayTeamId;}
    public String getHomeTeamName() {return homeTeamName;}
    public String getAwayTeamName() {return awayTeamName;}
    public String getHomeScore() {return homeScore;}
    public String getAwayScore() {return awayScore;}
    public String getStartTime() {return startTime;}
    public String getVenueName() {return venueName;}
    public String getQuarterString() {return quarterString;}
    public String getState() {return state;}
}
