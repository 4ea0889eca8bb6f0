package com.telrozo.core.util;

import android.content.Context;

import com.telrozo.core.R;

import java.net.URI;

public class UIUtils
{
    /**
     * Resolves an image URL from the server's data against the server URL setting.
     */
    public static String createWidgetImageUrl(Context context, String imageUrl)
    {
        return URI.create(context.getString(R.string.server_url)).resolve(imageUrl).toString();
    }
}
