/*
 * Checks what each of the five providers renders from the example snapshot at each size, how edits
 * to the snapshot change the views, where taps lead, and what shows when nothing is stored. JUnit
 * builds a new instance, and so a new Launcher, for every test, over Robolectric's fresh
 * application, so stored preferences never leak between tests. A widget is placed with its small
 * layout and then resized. Only a resize makes the provider render again, so every edit written to
 * the snapshot is followed by a resize before any view is read.
 */
package app.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chuiduan.android.MainActivity;
import com.chuiduan.android.R;

import java.time.LocalDate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class HomeWidgetsTest {
    private final Launcher launcher = new Launcher();

    /**
     * Reads and parses the file on every call, so each test edits its own copy without touching
     * others.
     */
    private static JSONObject example() throws Exception {
        return new JSONObject(Launcher.read(Launcher.EXAMPLE_SNAPSHOT));
    }

    /**
     * The snapshot has to be stored before placing, because the texts are already rendered right
     * after place returns.
     */
    private int place(JSONObject snapshot, Class<? extends HomeWidgetProvider> provider, int layout) {
        launcher.writeSnapshot(snapshot.toString());
        return launcher.place(provider, layout);
    }

    /**
     * Resolves a colour resource to its int, so text colours and dot colours can be compared to
     * it.
     */
    private int color(int id) {
        return launcher.app.getColor(id);
    }

    @Test
    public void continueReadingShowsTheArticleInEachSize() throws Exception {
        int id = place(example(), ContinueWidgetProvider.class, R.layout.widget_continue_small);
        assertEquals("如何建立长期阅读习惯", launcher.text(id, R.id.widget_title));
        assertEquals("读书周刊 · 已读 42%", launcher.text(id, R.id.widget_meta));
        assertEquals("还需 8 分钟", launcher.text(id, R.id.widget_footer_meta));
        // 250 by 110 dp is the medium layout, which adds the header meta and progress views.
        launcher.resize(id, 250, 110);
        // The update time is the clock's, so only its HH:mm shape, from DateFormats.timeFormatter,
        // can be checked.
        assertTrue(launcher.text(id, R.id.widget_header_meta).matches("更新于 \\d\\d:\\d\\d"));
        // The bar holds the same 42 as the meta text above.
        assertEquals(42, launcher.progress(id, R.id.widget_progress));
    }

    @Test
    public void dailySummaryShowsCountsAndThemesInEachSize() throws Exception {
        int id = place(example(), DailyWidgetProvider.class, R.layout.widget_daily_small);
        assertEquals("3", launcher.text(id, R.id.widget_main));
        assertEquals("写作 · 习惯 · 认知科学", launcher.text(id, R.id.widget_meta));
        assertEquals(100, launcher.progress(id, R.id.widget_progress));
        // 300 by 150 dp is medium too, which shows the minutes and theme metrics and the theme
        // chips.
        launcher.resize(id, 300, 150);
        assertEquals("你为阅读留出了 26 分钟", launcher.text(id, R.id.widget_title));
        assertEquals("26 分钟", launcher.text(id, R.id.widget_metric_minutes));
        assertEquals("4 个主题", launcher.text(id, R.id.widget_metric_themes));
        assertEquals("认知科学", launcher.text(id, R.id.widget_theme_three));
    }

    @Test
    public void knowledgeShowsTheFirstTwoItemsInEachSize() throws Exception {
        int id = place(example(), KnowledgeWidgetProvider.class, R.layout.widget_knowledge_small);
        assertEquals("复利来自长期的小行动", launcher.text(id, R.id.widget_title));
        assertEquals("习惯 · 成长", launcher.text(id, R.id.widget_meta));
        launcher.resize(id, 250, 110);
        assertEquals("近期 2 条", launcher.text(id, R.id.widget_header_meta));
        assertEquals("先写下来，再改好", launcher.text(id, R.id.widget_preview));
        assertEquals("阅读笔记", launcher.text(id, R.id.widget_secondary_meta));

        // Removing the second item and resizing renders again with one item: the header count
        // drops to 1 and the second row is hidden rather than left empty.
        JSONObject snapshot = example();
        snapshot.getJSONObject("knowledge").getJSONArray("items").remove(1);
        launcher.writeSnapshot(snapshot.toString());
        // A height of 120 rather than 110 still lands on the medium layout; any resize triggers
        // the render.
        launcher.resize(id, 250, 120);
        assertEquals("近期 1 条", launcher.text(id, R.id.widget_header_meta));
        assertEquals(View.GONE, launcher.view(id).findViewById(R.id.widget_row_two).getVisibility());
    }

    @Test
    public void statisticsShowTodayTheWeekAndTheMonthInEachSize() throws Exception {
        int id = place(example(), StatsWidgetProvider.class, R.layout.widget_stats_small);
        assertEquals("18", launcher.text(id, R.id.widget_main));
        assertEquals("2 篇\n4 条笔记", launcher.text(id, R.id.widget_meta));
        assertEquals("35", launcher.text(id, R.id.widget_bar_value_1));
        // getDayOfWeek().getValue() is 1 for Monday through 7 for Sunday, so subtracting 1 gives a
        // bar index from 0 (Monday) to 6; on a Wednesday it is 2. The result follows the real
        // clock.
        int today = LocalDate.now().getDayOfWeek().getValue() - 1;
        int[] labels = {R.id.widget_bar_label_0, R.id.widget_bar_label_1, R.id.widget_bar_label_2,
                R.id.widget_bar_label_3, R.id.widget_bar_label_4, R.id.widget_bar_label_5, R.id.widget_bar_label_6};
        for (int i = 0; i < 7; i++) {
            TextView label = launcher.view(id).findViewById(labels[i]);
            // Exactly one label, today's, is gold, and the other six are muted.
            assertEquals(color(i == today ? R.color.widget_gold : R.color.widget_muted), label.getCurrentTextColor());
        }
        launcher.resize(id, 250, 110);
        // The medium layout shows the week total in the main slot, in place of today's 18.
        assertEquals("135", launcher.text(id, R.id.widget_main));
        assertEquals("连续 5 天", launcher.text(id, R.id.widget_header_meta));
        assertEquals("较上周 +30", launcher.text(id, R.id.widget_delta));
        launcher.resize(id, 250, 250);
        assertEquals("2026年12月阅读日历", launcher.text(id, R.id.widget_title));
        assertEquals("3 天 · 98 分钟", launcher.text(id, R.id.widget_meta));
        // The large chart is a drawn bitmap set on an ImageView, so it is checked only for being
        // present.
        assertNotNull(((ImageView) launcher.view(id).findViewById(R.id.widget_chart)).getDrawable());
    }

    @Test
    public void reviewShowsTodaysItemsInEachSize() throws Exception {
        int id = place(example(), ReviewWidgetProvider.class, R.layout.widget_review_small);
        assertEquals("5", launcher.text(id, R.id.widget_main));
        assertEquals("最早来自 3 天前", launcher.text(id, R.id.widget_meta));
        assertEquals("约 6 分钟", launcher.text(id, R.id.widget_footer_meta));
        // Two of the five dots are gold, matching the 2 / 5 shown in the medium layout below.
        assertEquals(2, doneDots(id));
        launcher.resize(id, 250, 110);
        assertEquals("第 2 次", launcher.text(id, R.id.widget_header_meta));
        assertEquals("卡片笔记写作法", launcher.text(id, R.id.widget_title));
        assertEquals("每条笔记只写一个想法", launcher.text(id, R.id.widget_preview));
        assertEquals("2", launcher.text(id, R.id.widget_progress_current));
        assertEquals("/ 5", launcher.text(id, R.id.widget_progress_total));
        assertEquals("3 天前阅读完", launcher.text(id, R.id.widget_footer_meta));
    }

    /**
     * Counts the gold dots among the dot container's children. Each dot's background must be a
     * GradientDrawable with a solid colour, or the cast or the getColor lookup fails.
     */
    private int doneDots(int id) {
        ViewGroup dots = launcher.view(id).findViewById(R.id.widget_dot_container);
        int done = 0;
        for (int i = 0; i < dots.getChildCount(); i++) {
            GradientDrawable dot = (GradientDrawable) dots.getChildAt(i).getBackground();
            if (dot.getColor().getDefaultColor() == color(R.color.widget_gold)) done++;
        }
        return done;
    }

    @Test
    public void theLaunchersSizePicksTheLayoutOnEveryResize() throws Exception {
        // A second widget is placed without writing the snapshot again, since the one stored by
        // place() is still there.
        int stats = place(example(), StatsWidgetProvider.class, R.layout.widget_stats_small);
        int review = launcher.place(ReviewWidgetProvider.class, R.layout.widget_review_small);
        // The sizes probe both sides of each threshold. Under 250 dp wide gives the small layout
        // whatever the height, 250 wide and 249 high gives the medium, 250 by 250 the large, and
        // 110 by 110 shows that shrinking picks the small layout again.
        int[][] sizes = {{249, 400}, {250, 249}, {250, 250}, {110, 110}};
        // Each row holds a view expected in stats and one expected in review at that size; hidden
        // holds a view that stats must lack there.
        int[][] shown = {{R.id.widget_bar_value_0, R.id.widget_main}, {R.id.widget_delta, R.id.widget_title},
                {R.id.widget_chart, R.id.widget_title}, {R.id.widget_bar_value_0, R.id.widget_main}};
        int[] hidden = {R.id.widget_delta, R.id.widget_chart, R.id.widget_delta, R.id.widget_chart};
        for (int i = 0; i < sizes.length; i++) {
            launcher.resize(stats, sizes[i][0], sizes[i][1]);
            launcher.resize(review, sizes[i][0], sizes[i][1]);
            assertNotNull(launcher.view(stats).findViewById(shown[i][0]));
            assertNull(launcher.view(stats).findViewById(hidden[i]));
            assertNotNull(launcher.view(review).findViewById(shown[i][1]));
        }
        // After the loop both widgets are at 110 by 110, and review's small layout has no title
        // view.
        assertNull(launcher.view(review).findViewById(R.id.widget_title));
    }

    @Test
    public void aTapOpensMainActivityAtTheRouteAndALaterTapReachesIt() throws Exception {
        int article = place(example(), ContinueWidgetProvider.class, R.layout.widget_continue_small);
        int stats = launcher.place(StatsWidgetProvider.class, R.layout.widget_stats_small);
        Intent tap = launcher.tap(article);
        // The tap's intent names MainActivity explicitly as its component.
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // setup() runs onCreate, which shows the article route carrying the article's id.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, tap).setup();
        assertEquals("chuiduan://article/1024", Launcher.shownRoute(controller.get()));
        // newIntent delivers the second tap to the same activity through onNewIntent, so the shown
        // route changes to the stats widget's fixed route without a new activity.
        controller.newIntent(launcher.tap(stats));
        assertEquals("chuiduan://widget/stats", Launcher.shownRoute(controller.get()));
    }

    @Test
    public void everyWidgetAsksToLogInWithoutASnapshot() {
        int[][] widgets = {{launcher.place(ContinueWidgetProvider.class, R.layout.widget_continue_small), R.id.widget_title},
                {launcher.place(DailyWidgetProvider.class, R.layout.widget_daily_small), R.id.widget_meta},
                {launcher.place(KnowledgeWidgetProvider.class, R.layout.widget_knowledge_small), R.id.widget_title},
                {launcher.place(StatsWidgetProvider.class, R.layout.widget_stats_small), R.id.widget_meta},
                {launcher.place(ReviewWidgetProvider.class, R.layout.widget_review_small), R.id.widget_meta}};
        for (int[] widget : widgets) {
            assertEquals("打开锤锻登录", launcher.text(widget[0], widget[1]));
        }
        assertEquals("0", launcher.text(widgets[4][0], R.id.widget_main));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void continueRingLabelIsClampedWhileTheTextsKeepTheRawProgress() throws Exception {
        Bitmap[] rings = new Bitmap[4];
        // 130 and 100 must draw the same ring, as must -5 and 0, showing that the ring clamps to
        // 0..100, while 130 and 0 must differ.
        int[] progress = {130, 100, -5, 0};
        for (int i = 0; i < progress.length; i++) {
            JSONObject snapshot = example();
            snapshot.getJSONObject("continueReading").put("progress", progress[i]);
            int id = place(snapshot, ContinueWidgetProvider.class, R.layout.widget_continue_small);
            // The ring is read from the small layout before the resize, and the meta from the
            // medium layout after it.
            rings[i] = ((BitmapDrawable) ((ImageView) launcher.view(id).findViewById(R.id.widget_ring)).getDrawable()).getBitmap();
            launcher.resize(id, 250, 110);
            // The meta text keeps the raw value, as in 130% or -5%.
            assertEquals("读书周刊 · 已读 " + progress[i] + "%", launcher.text(id, R.id.widget_meta));
        }
        assertTrue(rings[0].sameAs(rings[1]));
        assertTrue(rings[2].sameAs(rings[3]));
        assertFalse(rings[0].sameAs(rings[3]));
    }

    @Test
    public void reviewTotalFallsBackToDueCountAndDoneDotsStopThere() throws Exception {
        JSONObject snapshot = example();
        // With todayTotalCount removed the total falls back to the due count, 3 here against 5
        // before; the reviewed count of 9 is capped at that total.
        snapshot.getJSONObject("review").remove("todayTotalCount");
        snapshot.getJSONObject("review").put("todayReviewedCount", 9);
        int id = place(snapshot, ReviewWidgetProvider.class, R.layout.widget_review_small);
        assertEquals("3", launcher.text(id, R.id.widget_main));
        // The dot count follows the fallback total, and all three dots are gold because the
        // reviewed count is capped at 3.
        assertEquals(3, ((ViewGroup) launcher.view(id).findViewById(R.id.widget_dot_container)).getChildCount());
        assertEquals(3, doneDots(id));
        launcher.resize(id, 250, 110);
        // The current figure shows the capped 3, not the raw 9.
        assertEquals("3", launcher.text(id, R.id.widget_progress_current));
        assertEquals("/ 3", launcher.text(id, R.id.widget_progress_total));
    }

    @Test
    public void statisticsDeltaCarriesItsSignAndColourAndWaitingTextOverwritesTheMeta() throws Exception {
        JSONObject snapshot = example();
        // Against this week's 135 minutes, 165 gives 135 - 165 = -30, shown with its own minus
        // sign in the muted colour.
        snapshot.getJSONObject("statistics").put("previousWeekMinutes", 165);
        int id = place(snapshot, StatsWidgetProvider.class, R.layout.widget_stats_small);
        launcher.resize(id, 250, 110);
        TextView delta = launcher.view(id).findViewById(R.id.widget_delta);
        assertEquals("较上周 -30", delta.getText().toString());
        assertEquals(color(R.color.widget_muted), delta.getCurrentTextColor());
        snapshot.getJSONObject("statistics").put("previousWeekMinutes", 135);
        launcher.writeSnapshot(snapshot.toString());
        // 251 still lands on the medium layout; a different width makes a real resize that renders
        // the new snapshot.
        launcher.resize(id, 251, 110);
        delta = launcher.view(id).findViewById(R.id.widget_delta);
        // A difference of zero counts as a gain: it gets a plus sign and the green colour.
        assertEquals("较上周 +0", delta.getText().toString());
        assertEquals(color(R.color.widget_green), delta.getCurrentTextColor());

        // Marking the statistics unavailable puts the waiting text into the meta and empties the
        // delta, in both the medium and the large layout.
        snapshot.getJSONObject("statistics").put("available", false);
        launcher.writeSnapshot(snapshot.toString());
        launcher.resize(id, 250, 110);
        assertEquals("统计数据等待刷新", launcher.text(id, R.id.widget_meta));
        assertEquals("", launcher.text(id, R.id.widget_delta));
        launcher.resize(id, 250, 250);
        assertEquals("统计数据等待刷新", launcher.text(id, R.id.widget_meta));
    }

    @Test
    public void dailyShowsOnePlaceholderChipWithoutThemesAndADashUntilReady() throws Exception {
        JSONObject snapshot = example();
        // A theme list holding only a blank entry counts as no themes, so the meta falls back to a
        // generic text.
        snapshot.getJSONObject("dailySummary").put("themes", new JSONArray("[\" \"]"));
        int id = place(snapshot, DailyWidgetProvider.class, R.layout.widget_daily_small);
        assertEquals("昨日阅读 · 内容回顾", launcher.text(id, R.id.widget_meta));
        launcher.resize(id, 250, 110);
        // The count is 0, yet one placeholder chip stays visible while the other two chips are
        // hidden.
        assertEquals("0 个主题", launcher.text(id, R.id.widget_metric_themes));
        assertEquals("昨日阅读", launcher.text(id, R.id.widget_theme_one));
        assertEquals(View.VISIBLE, launcher.view(id).findViewById(R.id.widget_theme_one).getVisibility());
        assertEquals(View.GONE, launcher.view(id).findViewById(R.id.widget_theme_two).getVisibility());
        assertEquals(View.GONE, launcher.view(id).findViewById(R.id.widget_theme_three).getVisibility());

        // A generating status replaces the count with a dash and the meta with a waiting text; the
        // bar then shows 35 in the small layout.
        snapshot.getJSONObject("dailySummary").put("status", "generating");
        launcher.writeSnapshot(snapshot.toString());
        launcher.resize(id, 110, 110);
        assertEquals("—", launcher.text(id, R.id.widget_main));
        assertEquals("昨日总结正在生成", launcher.text(id, R.id.widget_meta));
        assertEquals(35, launcher.progress(id, R.id.widget_progress));
    }
}
