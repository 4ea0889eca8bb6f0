/*
 * Stands in for the Android side of a widget host under Robolectric: place, send and click each
 * act, then runServices drains every service started meanwhile, IntentService work included, so
 * callers see finished widgets. view and text read the views Robolectric inflated for a widget,
 * imageArrives waits for Picasso, and serve answers HTTP requests from files on loopback.
 */
package com.telrozo.core;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * Android's part for the example and the tests: places widgets, delivers broadcasts and runs the
 * services that they start. Tests also serve their own files on the server URL's port.
 */
public class Host
{
    /** Android ignores an update for an id that no widget holds; Robolectric would throw. */
    @Implements(AppWidgetManager.class)
    public static class AppWidgetManagerShadow extends ShadowAppWidgetManager
    {
        @Implementation @Override protected void updateAppWidget(int appWidgetId, RemoteViews views)
        {
            // widgetInfos is private to ShadowAppWidgetManager and keyed by widget id, so it is
            // read by reflection.
            if (((Map<?, ?>) ReflectionHelpers.getField(this, "widgetInfos")).containsKey(appWidgetId))
            {
                super.updateAppWidget(appWidgetId, views);
            }
        }
    }

    public final Application app = RuntimeEnvironment.getApplication();
    public final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    /**
     * Bodies keyed by request path without its leading slash, e.g. teams/1.png; tests may change
     * entries while the server runs, as the handler reads them per request.
     */
    public final Map<String, byte[]> files = new HashMap<>();
    private HttpServer server;

    public Host()
    {
        // The static Picasso singleton can outlive a test; clearing it and setting up
        // PicassoProvider again binds Picasso.get() to this test's application.
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        Robolectric.setupContentProvider(PicassoProvider.class, "com.telrozo.core.com.squareup.picasso");
    }

    public int place(Class<? extends AppWidgetProvider> provider, int layout)
    {
        // createWidget runs the provider's update for the new id, which may start services.
        int widgetId = widgets.createWidget(provider, layout);
        runServices();
        return widgetId;
    }

    public void send(Intent intent)
    {
        app.sendBroadcast(intent);
        runServices();
    }

    public void click(int widgetId, int viewId)
    {
        view(widgetId, viewId).performClick();
        runServices();
    }

    private void runServices()
    {
        // Idling the main looper first delivers pending broadcasts, whose receivers may start
        // services.
        shadowOf(getMainLooper()).idle();
        // The loop ends only when no started service is left, so services started from a finished
        // service's broadcast run too.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; )
        {
            // Each service is built from its class name and gets one start with flags 0 and start
            // id 1.
            Robolectric.buildService(ReflectionHelpers.loadClass(getClass().getClassLoader(), intent.getComponent().getClassName()).asSubclass(Service.class), intent).create().startCommand(0, 1);
            for (Looper looper : ShadowLooper.getAllLoopers())
            {
                // IntentService runs onHandleIntent on a thread named IntentService[<name>];
                // idling that looper waits until the work is done.
                if (looper.getThread().getName().startsWith("IntentService["))
                {
                    shadowOf(looper).idle();
                }
            }
            // Delivers the service's closing broadcast, e.g. the loaded action.
            shadowOf(getMainLooper()).idle();
        }
    }

    public View view(int widgetId, int viewId)
    {
        return widgets.getViewFor(widgetId).findViewById(viewId);
    }

    public String text(int widgetId, int viewId)
    {
        return ((TextView) view(widgetId, viewId)).getText().toString();
    }

    /** Picasso hands its images to the main looper in batches delayed by 200 ms. */
    public boolean imageArrives(int widgetId, int viewId) throws InterruptedException
    {
        // At most 50 rounds: each sleeps 20 ms of real time for Picasso's download thread and
        // advances the looper 250 ms, past the 200 ms batch delay.
        for (int i = 0; i < 50 && ((ImageView) view(widgetId, viewId)).getDrawable() == null; i++)
        {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        return ((ImageView) view(widgetId, viewId)).getDrawable() != null;
    }

    /** Serves files by path; other paths answer 404. */
    public void serve() throws IOException
    {
        // Listens on loopback at the port of the server_url string, so the app's own URLs reach
        // it.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(app.getString(R.string.server_url)).getPort()), 0);
        server.createContext("/", exchange ->
        {
            byte[] body = files.get(exchange.getRequestURI().getPath().substring(1));
            // A length of -1 sends no body, as the 404 case needs.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    public void stop()
    {
        server.stop(0);
    }
}
