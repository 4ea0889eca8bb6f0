/*
 * Downloads a team's PNG from teams/<id>.png resolved against the server URL and scales it to a
 * square 32 dp wide, in pixels. The one shared instance holds no state; the download blocks the
 * calling thread and its IOException reaches the caller.
 */
package com.telrozo.core.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.telrozo.core.util.UIUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Team images from the server, by team id.
 */
public class TeamImageManager2
{
    private static final TeamImageManager2 INSTANCE = new TeamImageManager2();
    // The flag's size in the widget layout.
    private static final int WIDGET_FLAG_SIZE_DP = 32;

    public static TeamImageManager2 getInstance()
    {
        return INSTANCE;
    }

    public Bitmap loadBitmapWidgetSize(Context context, long teamId) throws IOException
    {
        try (InputStream in = new URL(UIUtils.createWidgetImageUrl(context, "teams/" + teamId + ".png")).openStream())
        {
            // e.g. density 2.0 gives round(32 × 2.0) = 64 px, density 2.625 gives 84 px.
            int size = Math.round(WIDGET_FLAG_SIZE_DP * context.getResources().getDisplayMetrics().density);
            return Bitmap.createScaledBitmap(BitmapFactory.decodeStream(in), size, size, true);
        }
    }
}
