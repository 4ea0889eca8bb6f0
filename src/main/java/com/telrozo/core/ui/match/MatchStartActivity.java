/*
 * Looks up the match whose _id equals the last path segment of the intent's data and shows it as
 * one line, e.g. Harbour 80 - 75 Rivers; with no such row the TextView stays empty.
 */
package com.telrozo.core.ui.match;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.getbase.android.db.cursors.FluentCursor;
import com.getbase.android.db.provider.ProviderAction;
import com.telrozo.core.data.WidgetMatch;

/**
 * Shows the match whose id ends the intent's data, http://match/<id>.
 */
public class MatchStartActivity extends Activity
{
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        // getData() must be set; the id goes in as a bound string argument.
        FluentCursor cursor = ProviderAction.query(WidgetMatch.Db.CONTENT_URI).where("_id=?", getIntent().getData().getLastPathSegment()).perform(getContentResolver());
        try
        {
            if (cursor.moveToFirst())
            {
                WidgetMatch match = WidgetMatch.parseCursor(cursor);
                text.setText(match.getHomeTeamName() + " " + match.getHomeScore() + " - " + match.getAwayScore() + " " + match.getAwayTeamName());
            }
        } finally
        {
            // Closes the cursor even when parseCursor throws for a missing column.
            cursor.close();
        }
        setContentView(text);
    }
}
