/*
 * Shows the app name in a single TextView as the whole screen; NewsWidgetTest expects this
 * activity when the news widget is tapped.
 */
package com.telrozo.core.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.telrozo.core.R;

/**
 * The app's launch screen.
 */
public class SplashActivity extends Activity
{
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        TextView name = new TextView(this);
        name.setText(R.string.app_name);
        setContentView(name);
    }
}
