/*
 * Drives the widgets as a home screen would, using Robolectric's shadow of AppWidgetManager.
 * Callers store the snapshot with writeSnapshot, create a widget with place, and then call resize
 * to make its provider render again. They read the current views with view, text and progress, and
 * follow a click to the activity it starts with tap. Each instance is bound to the current test's
 * application.
 */
package app.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chuiduan.android.MainActivity;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.RuntimeEnvironment;

/**
 * Plays the home screen's part in Robolectric: writes the app's snapshot, places, resizes and
 * taps widgets as a launcher does, and reads what they and MainActivity show.
 */
final class Launcher {
    /**
     * The path is relative to the working directory, so tests must run from the module's root.
     */
    static final String EXAMPLE_SNAPSHOT = "src/test/resources/app/widget/example_snapshot.json";

    final Application app = RuntimeEnvironment.getApplication();
    final AppWidgetManager manager = AppWidgetManager.getInstance(app);

    /**
     * Decodes as UTF-8 so the snapshot's Chinese texts survive.
     */
    static String read(String path) throws IOException {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }

    /** Stores the snapshot where the app keeps it, for the widgets to read. */
    void writeSnapshot(String json) {
        // The preferences name and key must match those the providers read. commit() writes at
        // once rather than in the background, so the next render already sees the new snapshot.
        app.getSharedPreferences("chuiduan_home_widgets", Context.MODE_PRIVATE)
                .edit().putString("snapshot_json", json).commit();
    }

    int place(Class<? extends AppWidgetProvider> provider, int initialLayout) {
        // Returns the new widget's id; the provider renders the given initial layout straight
        // away.
        return shadowOf(manager).createWidget(provider, initialLayout);
    }

    /** Stores the new size in dp and tells the widget's provider, as a launcher does. */
    void resize(int id, int widthDp, int heightDp) {
        Bundle options = new Bundle();
        // Only the minimum width and height are set, and these are the values the layout
        // thresholds in the tests follow.
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, widthDp);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, heightDp);
        // Stores the options first so that a provider asking the manager for them sees the new
        // size.
        manager.updateAppWidgetOptions(id, options);
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options);
        // The intent goes straight to the provider's onReceive, which AppWidgetProvider routes to
        // onAppWidgetOptionsChanged, making the provider render again.
        shadowOf(manager).getAppWidgetProviderFor(id).onReceive(app, intent);
    }

    View view(int id) {
        // The view built from the latest RemoteViews the provider applied, so it must be read
        // again after every resize.
        return shadowOf(manager).getViewFor(id);
    }

    String text(int widgetId, int viewId) {
        // Throws if the id is absent from the current layout or is not a TextView.
        return ((TextView) view(widgetId).findViewById(viewId)).getText().toString();
    }

    int progress(int widgetId, int viewId) {
        return ((ProgressBar) view(widgetId).findViewById(viewId)).getProgress();
    }

    /** Taps the widget and gives the intent that it started. */
    Intent tap(int id) {
        // The click goes to the root view, so the tap fires whatever click intent the provider set
        // on the root.
        view(id).performClick();
        // Takes the next started activity's intent from the queue, which is null if the click
        // started none.
        return shadowOf(app).getNextStartedActivity();
    }

    static String shownRoute(MainActivity activity) {
        // The content frame's first child is the TextView that MainActivity set as its content
        // view.
        ViewGroup content = activity.findViewById(android.R.id.content);
        return ((TextView) content.getChildAt(0)).getText().toString();
    }
}
