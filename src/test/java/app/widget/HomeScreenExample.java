/*
 * Runs as a test but acts as a showcase rather than a set of checks: it writes a snapshot, places
 * each of the five widgets, and walks it through three sizes. At each size it prints every visible
 * text view and saves a PNG of the rendered view. It then taps the widget and prints the route
 * that MainActivity shows. Every step goes through Launcher, which keeps the snapshot, widget ids
 * and provider calls in step.
 */
package app.widget;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chuiduan.android.MainActivity;
import com.chuiduan.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: places the five widgets on Robolectric's home screen with a snapshot, prints what
 * each shows in each size, saves its picture under target/widgets, and taps it. Run it with
 * mvn test -Dtest=HomeScreenExample [-Dsnapshot=FILE].
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreenExample {
    @Test
    public void run() throws Exception {
        Launcher launcher = new Launcher();
        // The snapshot path comes from the snapshot system property, falling back to the example
        // file, and is written before any widget is placed so the first render reads it.
        launcher.writeSnapshot(Launcher.read(System.getProperty("snapshot", Launcher.EXAMPLE_SNAPSHOT)));
        // Each row holds the provider class, the initial layout the widget is placed with, and the
        // name used in the printout and file names.
        Object[][] widgets = {
                {ContinueWidgetProvider.class, R.layout.widget_continue_small, "continue"},
                {DailyWidgetProvider.class, R.layout.widget_daily_small, "daily"},
                {KnowledgeWidgetProvider.class, R.layout.widget_knowledge_small, "knowledge"},
                {StatsWidgetProvider.class, R.layout.widget_stats_small, "stats"},
                {ReviewWidgetProvider.class, R.layout.widget_review_small, "review"},
        };
        // Sizes in dp. By the thresholds that HomeWidgetsTest checks (250 dp wide, then 250 dp
        // high), these land on the small, medium and large layouts in turn.
        int[][] sizes = {{160, 160}, {320, 160}, {320, 320}};
        File folder = new File("target/widgets");
        // The result is ignored; an existing folder is fine, and files from an earlier run are
        // overwritten.
        folder.mkdirs();
        for (Object[] widget : widgets) {
            // The table stores classes as Object, so the cast back to a provider class is
            // unchecked.
            @SuppressWarnings("unchecked")
            int id = launcher.place((Class<HomeWidgetProvider>) widget[0], (Integer) widget[1]);
            for (int[] size : sizes) {
                // Each resize re-renders the widget, so view() must be read afterwards to see the
                // layout for this size.
                launcher.resize(id, size[0], size[1]);
                View view = launcher.view(id);
                // For example, continue-320x160, which also names the PNG.
                String name = widget[2] + "-" + size[0] + "x" + size[1];
                System.out.println("== " + name + " dp");
                printTexts(view);
                File png = new File(folder, name + ".png");
                save(view, size[0], size[1], png);
                System.out.println("   picture: " + png);
            }
            // The tap comes after the size loop, so it clicks the large layout; the returned
            // intent is what MainActivity is then built with.
            Intent tap = launcher.tap(id);
            // setup() runs onCreate, which is where the route is read from the intent and shown.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
            System.out.println("== tap " + widget[2] + " opens MainActivity at "
                    + Launcher.shownRoute(activity));
        }
    }

    /**
     * Walks the view tree depth-first and prints each identified text view as its resource entry
     * name followed by its text.
     */
    private static void printTexts(View view) {
        // Returning on a non-visible view also skips its whole subtree, so views hidden by the
        // layout are never printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && view.getId() != View.NO_ID) {
            // Newlines become " / " so that multi-line texts such as the stats meta print on one
            // line.
            String text = ((TextView) view).getText().toString().replace("\n", " / ");
            System.out.println("   " + view.getResources().getResourceEntryName(view.getId()) + ": " + text);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }

    private static void save(View view, int widthDp, int heightDp, File png) throws Exception {
        // Converts dp to pixels with the display density; at density 2, 160 dp becomes 320 px.
        float density = view.getResources().getDisplayMetrics().density;
        int width = Math.round(widthDp * density);
        int height = Math.round(heightDp * density);
        // EXACTLY specs force the view to the widget's size, because the view Robolectric gives
        // back has no parent that would measure and lay it out.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Actual pixels only reach the bitmap because the class runs with NATIVE graphics mode.
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
