// Stand-in for android-db-commons' ProviderAction, which no registry here serves: builds a query
// and runs it through a ContentResolver.
package com.getbase.android.db.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.text.TextUtils;

import com.getbase.android.db.cursors.FluentCursor;

import java.util.ArrayList;
import java.util.List;

public class ProviderAction
{
    public static Query query(Uri uri)
    {
        return new Query(uri);
    }

    public static class Query
    {
        private final Uri uri;
        private final List<String> selection = new ArrayList<>();
        private final List<String> selectionArgs = new ArrayList<>();
        private String orderBy;

        private Query(Uri uri)
        {
            this.uri = uri;
        }

        // Clauses of repeated calls are joined with AND.
        public Query where(String clause, Object... args)
        {
            selection.add("(" + clause + ")");
            for (Object arg : args)
            {
                selectionArgs.add(String.valueOf(arg));
            }
            return this;
        }

        public Query orderBy(String order)
        {
            orderBy = order;
            return this;
        }

        public FluentCursor perform(ContentResolver resolver)
        {
            return new FluentCursor(resolver.query(uri, null, selection.isEmpty() ? null : TextUtils.join(" AND ", selection), selectionArgs.toArray(new String[0]), orderBy));
        }
    }
}
