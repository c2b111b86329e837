package app.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

/**
 * Plays the home screen's part in Robolectric: writes the app's snapshot, and places, resizes
 * and taps widgets as a launcher does.
 */
final class Launcher {
    final Application app = RuntimeEnvironment.getApplication();
    final AppWidgetManager manager = AppWidgetManager.getInstance(app);

    /** Stores the snapshot where the app keeps it, for the widgets to read. */
    void writeSnapshot(String json) {
        app.getSharedPreferences("chuiduan_home_widgets", Context.MODE_PRIVATE)
                .edit().putString("snapshot_json", json).commit();
    }

    int place(Class<? extends AppWidgetProvider> provider, int initialLayout) {
        return shadowOf(manager).createWidget(provider, initialLayout);
    }

    /** Stores the new size in dp and tells the widget's provider, as a launcher does. */
    void resize(int id, int widthDp, int heightDp) {
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, widthDp);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, heightDp);
        manager.updateAppWidgetOptions(id, options);
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options);
        shadowOf(manager).getAppWidgetProviderFor(id).onReceive(app, intent);
    }

    View view(int id) {
        return shadowOf(manager).getViewFor(id);
    }

    String text(int widgetId, int viewId) {
        return ((TextView) view(widgetId).findViewById(viewId)).getText().toString();
    }

    /** Taps the widget and gives the intent that it started. */
    Intent tap(int id) {
        view(id).performClick();
        return shadowOf(app).getNextStartedActivity();
    }
}
