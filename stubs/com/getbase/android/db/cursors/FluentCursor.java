// Stand-in for android-db-commons' FluentCursor, which no registry here serves: the cursor that
// ProviderAction's queries return.
package com.getbase.android.db.cursors;

import android.database.Cursor;
import android.database.CursorWrapper;

public class FluentCursor extends CursorWrapper
{
    public FluentCursor(Cursor cursor)
    {
        super(cursor);
    }
}
