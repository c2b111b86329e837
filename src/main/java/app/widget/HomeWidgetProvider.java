/*
 * Renders the app's home-screen widgets from a JSON snapshot that is read from shared preferences
 * on every refresh. Each concrete subclass fixes a kind and, optionally, a size. onUpdate and
 * onAppWidgetOptionsChanged both reload the snapshot and call buildViews. buildViews turns the
 * host options into medium and large flags and hands off to one of five builders, each filling its
 * own RemoteViews layout and falling back to placeholder text when the user is logged out or data
 * is missing. The continue-reading ring and the monthly calendar are painted into bitmaps. Each
 * builder finishes by binding a tap PendingIntent that opens MainActivity with a route.
 */
package app.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.RemoteViews;

import collections.CollectionUtil;
import collections.ListUtil;

import com.chuiduan.android.MainActivity;
import com.chuiduan.android.R;

import compat.WidgetLayoutCompat;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import lists.ListFactory;

import org.json.JSONArray;
import org.json.JSONObject;

import runtime.Equality;

import strings.StringConcat;

import text.TextUtil;

import theme.WidgetThemes;

/**
 * Subclasses pass a kind to the constructor and implement getWidgetSize. The update callbacks are
 * final, so all rendering goes through buildViews.
 */
public abstract class HomeWidgetProvider extends AppWidgetProvider {
    /**
     * Picks the builder in buildViews: 0 is continue reading, 1 is daily summary, 2 is knowledge,
     * 3 is statistics, and any other value falls through to review.
     */
    public final int kind;

    public HomeWidgetProvider(int kind) {
        this.kind = kind;
    }

    /**
     * A null result makes buildViews derive the size from the host's reported minimum width and
     * height instead of a fixed size.
     */
    public abstract WidgetSize getWidgetSize();

    @Override
    public final void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
        // The snapshot is reloaded inside the loop and each id reads its own options bundle, so
        // widgets of one provider at different sizes get different layouts.
        for (int appWidgetId : appWidgetIds) {
            JSONObject snapshot = loadSnapshot(context);
            Bundle options = manager.getAppWidgetOptions(appWidgetId);
            RemoteViews views = buildViews(context, snapshot, options);
            manager.updateAppWidget(appWidgetId, views);
        }
    }

    /**
     * Resizing a widget changes its options, so the views are rebuilt from newOptions to switch
     * layout without waiting for the next periodic update.
     */
    @Override
    public final void onAppWidgetOptionsChanged(
            Context context, AppWidgetManager manager, int appWidgetId, Bundle newOptions) {
        RemoteViews views = buildViews(context, loadSnapshot(context), newOptions);
        manager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Returns null when the key is absent, blank or not a parseable JSON object. Every builder
     * treats a null snapshot as logged out with no data.
     */
    public static JSONObject loadSnapshot(Context context) {
        SharedPreferences preferences =
                context.getSharedPreferences("chuiduan_home_widgets", Context.MODE_PRIVATE);
        String raw = preferences.getString("snapshot_json", null);
        if (raw == null || TextUtil.isBlank(raw)) return null;
        try {
            return new JSONObject(raw);
        } catch (Throwable ignored) {
            return null;
        }
    }

    public final RemoteViews buildViews(Context context, JSONObject snapshot, Bundle options) {
        // The medium size applies when it is fixed as MEDIUM or, with no fixed size, when the
        // minimum width is at least 250. For example, a 300 by 200 host with null size gives
        // medium true and large false.
        boolean medium = getWidgetSize() == WidgetSize.MEDIUM
                || (getWidgetSize() == null && options.getInt("appWidgetMinWidth", 0) >= 250);
        // Large needs both dimensions at 250 or more when the size is unset, so a 300 by 300
        // widget is both medium and large at this point.
        boolean large = getWidgetSize() == WidgetSize.LARGE
                || (getWidgetSize() == null
                && options.getInt("appWidgetMinHeight", 0) >= 250
                && options.getInt("appWidgetMinWidth", 0) >= 250);
        switch (kind) {
            case 0:
                return buildContinue(context, snapshot, medium);
            case 1:
                return buildDaily(context, snapshot, medium);
            case 2:
                return buildKnowledge(context, snapshot, medium);
            case 3:
                // The medium stats layout is only used when the large one does not apply.
                return buildStats(context, snapshot, medium && !large, large);
            default:
                return buildReview(context, snapshot, medium);
        }
    }

    /**
     * Continue-reading card. Content counts as available only when the user is logged in, the
     * continueReading object exists and its available flag is true. Otherwise the prompt text
     * depends on the login state.
     */
    private static RemoteViews buildContinue(Context context, JSONObject snapshot, boolean medium) {
        RemoteViews views = new RemoteViews(context.getPackageName(), medium
                ? R.layout.widget_continue_medium
                : R.layout.widget_continue_small);
        JSONObject target = snapshot == null ? null : snapshot.optJSONObject("continueReading");
        boolean available = isLoggedIn(snapshot)
                && target != null
                && target.optBoolean("available", false);
        String title = available
                ? (target == null ? "" : target.optString("title"))
                : isLoggedIn(snapshot) ? "从一篇值得的文章开始" : "打开锤锻登录";
        // The source falls back to the app name when blank. It is only displayed when the card is
        // available.
        String source = target == null ? "" : target.optString("source");
        if (TextUtil.isBlank(source)) {
            source = "锤锻";
        }
        // Progress and remaining minutes are forced to 0 unless available, so the placeholder
        // shows an empty bar or ring.
        int progress = available ? target.optInt("progress", 0) : 0;
        int remaining = available ? target.optInt("remainingMinutes", 0) : 0;

        views.setTextViewText(R.id.widget_title, title);
        if (medium) {
            // The stamp is the time the views were built, not the time the snapshot was written.
            String updated = LocalTime.now().format(DateFormats.timeFormatter());
            views.setTextViewText(R.id.widget_header_meta, "更新于 " + updated);
            views.setTextViewText(R.id.widget_meta, available
                    ? source + " · 已读 " + progress + "%"
                    : "打开 App 选择文章");
            views.setProgressBar(R.id.widget_progress, 100, progress, false);
            views.setTextViewText(R.id.widget_footer_meta, available
                    ? "还需 " + remaining + " 分钟"
                    : "暂未选择文章");
        } else {
            // Clamps to 0..100 for the ring only, e.g. 130 draws a full ring labelled 100%. The
            // meta text below still shows the raw progress.
            int value = Math.max(0, Math.min(100, progress));
            // 128 px square canvas. The ring's bounds are inset 10 px and the 12 px stroke extends
            // 6 px each side, so the stroke spans 4..124 and stays inside the bitmap.
            Bitmap bitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            WidgetPalette palette = WidgetThemes.palette(context);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            RectF ringBounds = new RectF(10, 10, 118, 118);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(12f);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setColor(palette.track);
            // Full grey track circle first, so the accent arc drawn next sits on top of it.
            canvas.drawArc(ringBounds, 0f, 360f, false, paint);
            paint.setColor(palette.accent);
            // Starts at -90 degrees, which is 12 o'clock, and sweeps clockwise 360 × value / 100
            // degrees. For example, 25% sweeps 90 degrees to the 3 o'clock position.
            canvas.drawArc(ringBounds, -90f, 360f * value / 100f, false, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(palette.title);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(24f);
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            // Ascent is negative and descent positive, so subtracting half their sum centres the
            // glyphs on y = 64. For example, ascent -22 and descent 6 give a baseline of 72.
            float baseline = 64f - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(value + "%", 64f, baseline, paint);
            views.setImageViewBitmap(R.id.widget_ring, bitmap);
            views.setTextViewText(R.id.widget_meta, available
                    ? source + " · 已读 " + progress + "%"
                    : "打开 App 选择文章");
            views.setTextViewText(R.id.widget_footer_meta, available
                    ? "还需 " + remaining + " 分钟"
                    : "暂未选择文章");
        }

        // The route is taken from the target even when it is not available. A blank route falls
        // back to the shell route.
        String route = target == null ? "" : target.optString("route");
        if (TextUtil.isBlank(route)) {
            route = "chuiduan://widget/shell";
        }
        // Each builder uses its own request code (1100 to 1500), which also goes into the intent
        // action, so the pending intents of different widget kinds do not replace one another.
        bindOpenRoute(context, views, route, 1100);
        return views;
    }

    /**
     * Daily summary card. It is ready only when logged in and the status string equals ready. The
     * counts still read 0 without a summary object.
     */
    private static RemoteViews buildDaily(Context context, JSONObject snapshot, boolean medium) {
        RemoteViews views = new RemoteViews(context.getPackageName(), medium
                ? R.layout.widget_daily_medium
                : R.layout.widget_daily_small);
        JSONObject summary = snapshot == null ? null : snapshot.optJSONObject("dailySummary");
        boolean ready = isLoggedIn(snapshot)
                && Equality.areEqual(summary == null ? null : summary.optString("status"), "ready");
        int articleCount = summary == null ? 0 : summary.optInt("articleCount", 0);
        int minutes = summary == null ? 0 : summary.optInt("readMinutes", 0);
        // allThemes keeps every non-blank theme for the count metric, while themes keeps at most
        // the first three for display.
        List<String> allThemes = trimmedStrings(summary == null ? null : summary.optJSONArray("themes"));
        List<String> themes = CollectionUtil.take(3, allThemes);

        if (medium) {
            views.setTextViewText(R.id.widget_title, ready
                    ? "你为阅读留出了 " + minutes + " 分钟"
                    : "昨日阅读总结正在生成");
            views.setTextViewText(R.id.widget_preview, ready
                    ? (summary == null ? "" : summary.optString("preview"))
                    : "生成后会在这里展示内容导览");
            views.setTextViewText(R.id.widget_metric_articles, buildMetricText(context, articleCount, "篇文章"));
            views.setTextViewText(R.id.widget_metric_minutes, buildMetricText(context, minutes, "分钟"));
            // The theme metric counts all themes, so it can exceed the three chips shown. For
            // example, five themes show "5" with three chips.
            views.setTextViewText(R.id.widget_metric_themes, buildMetricText(context, allThemes.size(), "个主题"));
            int[] slots = new int[] {
                    R.id.widget_theme_one, R.id.widget_theme_two, R.id.widget_theme_three
            };
            // With no themes, the medium layout shows a single default chip instead of hiding all
            // three.
            List<String> previewThemes = themes.isEmpty()
                    ? ListFactory.singleton("昨日阅读")
                    : themes;
            // Slots past the end of the list are hidden. For example, two themes fill slots one
            // and two and set the third to GONE.
            for (int i = 0; i < slots.length; i++) {
                String theme = previewThemes.size() > i ? previewThemes.get(i) : null;
                views.setViewVisibility(slots[i], theme == null ? View.GONE : View.VISIBLE);
                if (theme != null) views.setTextViewText(slots[i], theme);
            }
        } else {
            views.setTextViewText(R.id.widget_main, ready
                    ? String.valueOf(articleCount)
                    : "—");
            // Small layout meta: themes joined with a middle dot when ready, two default labels
            // when ready with no themes, and otherwise a generating or log-in prompt depending on
            // login state.
            views.setTextViewText(R.id.widget_meta, ready
                    ? (themes.isEmpty()
                    ? CollectionUtil.joinToString(ListUtil.listOf("昨日阅读", "内容回顾"), " · ")
                    : CollectionUtil.joinToString(themes, " · "))
                    : isLoggedIn(snapshot) ? "昨日总结正在生成" : "打开锤锻登录");
            views.setTextViewText(R.id.widget_progress_label,
                    ready ? "已生成内容导览" : "正在生成内容导览");
            // A fixed 35% bar stands in for progress while the summary is not ready; there is no
            // real percentage to show.
            views.setProgressBar(R.id.widget_progress, 100, ready ? 100 : 35, false);
            String updated = LocalTime.now().format(DateFormats.timeFormatter());
            views.setTextViewText(R.id.widget_footer_meta, updated + " 更新");
        }

        String route = summary == null ? "" : summary.optString("route");
        if (TextUtil.isBlank(route)) {
            route = "chuiduan://widget/knowledge";
        }
        bindOpenRoute(context, views, route, 1300);
        return views;
    }

    /**
     * Review card. dueCount drives the round label and the title fallback, while total and
     * reviewed drive the progress bar and the dots.
     */
    private static RemoteViews buildReview(Context context, JSONObject snapshot, boolean medium) {
        RemoteViews views = new RemoteViews(context.getPackageName(), medium
                ? R.layout.widget_review_medium
                : R.layout.widget_review_small);
        JSONObject review = snapshot == null ? null : snapshot.optJSONObject("review");
        // dueCount stays 0 when logged out or when the review object is absent.
        int dueCount = isLoggedIn(snapshot) && review != null
                ? review.optInt("dueCount", 0)
                : 0;
        // The day's total falls back to dueCount when todayTotalCount is missing, and is 0
        // whenever logged out.
        int total = isLoggedIn(snapshot)
                ? (review == null ? dueCount : review.optInt("todayTotalCount", dueCount))
                : 0;
        int reviewed = review == null ? 0 : review.optInt("todayReviewedCount", 0);
        // Keeps the reviewed count within 0..total. For example, total 5 with reviewed 8 gives 5;
        // when logged out total is 0, so this is 0 whatever the snapshot says.
        int safeReviewed = Math.min(total, Math.max(0, reviewed));
        int minutes = review == null ? 0 : review.optInt("estimatedMinutes", 0);
        // Boxed so that a missing key (null) differs from 0, which selects the "today" wording
        // below.
        Integer days = review != null && review.has("daysSinceFinished")
                ? review.optInt("daysSinceFinished", 0)
                : null;

        if (medium) {
            // The review round is shown only when something is due; otherwise the header is empty.
            views.setTextViewText(R.id.widget_header_meta, dueCount > 0
                    ? "第 " + (review == null ? 1 : review.optInt("reviewRound", 1)) + " 次"
                    : "");
            String title = review == null ? "" : review.optString("title");
            if (TextUtil.isBlank(title)) {
                title = dueCount > 0
                        ? "开始今天的知识回顾"
                        : "今天没有待回顾内容";
            }
            views.setTextViewText(R.id.widget_title, title);
            String preview = review == null ? "" : review.optString("takeaway");
            if (TextUtil.isBlank(preview)) {
                preview = "完成阅读时写下的一句话收获会显示在这里";
            }
            views.setTextViewText(R.id.widget_preview, preview);
            String footer = days == null
                    ? "最近阅读完"
                    : days == 0 ? "今天阅读完" : days + " 天前阅读完";
            views.setTextViewText(R.id.widget_footer_meta, footer);
            views.setTextViewText(R.id.widget_progress_current, String.valueOf(safeReviewed));
            views.setTextViewText(R.id.widget_progress_total, "/ " + total);
            // The bar maximum is at least 1, so a total of 0 still gives a valid, empty bar.
            views.setProgressBar(R.id.widget_progress, Math.max(1, total), safeReviewed, false);
            views.setTextViewText(R.id.widget_progress_time, "约 " + minutes + " 分钟");
        } else {
            views.setTextViewText(R.id.widget_main, String.valueOf(total));
            String meta = "打开锤锻登录";
            if (isLoggedIn(snapshot)) {
                if (days == null) meta = "最早来自最近阅读";
                else if (days == 0) meta = "最早来自今天";
                else meta = "最早来自 " + days + " 天前";
            }
            views.setTextViewText(R.id.widget_meta, meta);
            views.setTextViewText(R.id.widget_footer_meta, "约 " + minutes + " 分钟");
            // Clears the container first so it holds exactly one dot per item from this build.
            views.removeAllViews(R.id.widget_dot_container);
            // One dot per item in the day's total, with the first safeReviewed drawn as done. For
            // example, total 4 with 1 reviewed gives one done dot and three pending.
            for (int i = 0; i < total; i++) {
                RemoteViews dot = new RemoteViews(context.getPackageName(), R.layout.widget_review_dot);
                dot.setInt(R.id.widget_dot,
                        "setBackgroundResource",
                        i < safeReviewed ? R.drawable.widget_dot_done : R.drawable.widget_dot_pending);
                views.addView(R.id.widget_dot_container, dot);
            }
        }
        bindOpenRoute(context, views, "chuiduan://widget/review", 1500);
        return views;
    }

    /**
     * Statistics card. Large takes precedence over medium when picking the layout, and buildViews
     * already passes medium as false when large is true.
     */
    private static RemoteViews buildStats(
            Context context, JSONObject snapshot, boolean medium, boolean large) {
        int layout = large ? R.layout.widget_stats_large
                : medium ? R.layout.widget_stats_medium : R.layout.widget_stats_small;
        RemoteViews views = new RemoteViews(context.getPackageName(), layout);
        JSONObject stats = snapshot == null ? null : snapshot.optJSONObject("statistics");
        // available only decides the meta override at the end of this method. The numbers are
        // still read from stats whenever the object exists.
        boolean available = isLoggedIn(snapshot)
                && stats != null
                && stats.optBoolean("available", false);

        if (large) {
            // Year and month default to the current date when stats or the keys are missing.
            int year = stats == null ? LocalDate.now().getYear() : stats.optInt("monthYear", LocalDate.now().getYear());
            int month = stats == null ? LocalDate.now().getMonthValue() : stats.optInt("month", LocalDate.now().getMonthValue());
            views.setTextViewText(R.id.widget_title, year + "年" + month + "月阅读日历");
            views.setTextViewText(R.id.widget_meta,
                    (stats == null ? 0 : stats.optInt("monthActiveDays", 0))
                            + " 天 · "
                            + (stats == null ? 0 : stats.optInt("monthMinutes", 0))
                            + " 分钟");
            JSONArray calendar = stats == null ? null : stats.optJSONArray("calendar");
            Bitmap bitmap = Bitmap.createBitmap(770, 700, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            WidgetPalette palette = WidgetThemes.palette(context);
            // Maps day of month to minutes. A repeated day keeps its last entry. An entry without
            // a day lands under key 0, which the 1..n loop never reads.
            LinkedHashMap<Integer, Integer> minutesByDay = new LinkedHashMap<>();
            if (calendar != null) {
                for (int i = 0; i < calendar.length(); i++) {
                    JSONObject entry = calendar.optJSONObject(i);
                    if (entry != null) {
                        minutesByDay.put(entry.optInt("day"), entry.optInt("minutes"));
                    }
                }
            }
            Integer busiest = CollectionUtil.maxOrNull(minutesByDay.values());
            // At least 1, so the blend weight below never divides by zero.
            int maxMinutes = Math.max(1, busiest != null ? busiest : 1);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            Iterable<String> weekdays = ListUtil.listOf(
                    "周一", "周二", "周三", "周四", "周五", "周六", "周日");
            // The 770 by 700 canvas has 7 columns with 8 px gaps and up to 6 week rows under a 52
            // px header. cell is the smaller of (770-16-48)/7 ≈ 100.9 and (700-52-40)/6 ≈ 101.3,
            // so width governs, and left works out to 8 px.
            float width = 770;
            float gaps = 6 * 8f;
            float cell = Math.min((width - 16f - gaps) / 7f, (700 - 52f - 5 * 8f) / 6f);
            float left = (width - (7 * cell + gaps)) / 2f;
            int column = 0;
            for (String weekday : weekdays) {
                paint.setColor(palette.muted);
                paint.setTextSize(20f);
                paint.setTextAlign(Paint.Align.CENTER);
                // Weekday labels are centred over each column at the same x step the day cells
                // use.
                canvas.drawText(weekday, cell / 2 + ((cell + 8f) * column + left), 35f, paint);
                column++;
            }
            YearMonth yearMonth = YearMonth.of(year, month);
            // Weeks start on Monday, so the first day is shifted by its weekday.
            int offset = DateFormats.firstDayOf(yearMonth).getDayOfWeek().getValue() - 1;
            int lengthOfMonth = yearMonth.lengthOfMonth();
            for (int day = 1; day <= lengthOfMonth; day++) {
                // Slot to grid position. For example, offset 2 and day 10 give slot 11, which is
                // row 1, column 4, so x = 4 × (cell + 8) + left and y = cell + 8 + 52.
                int slot = offset + day - 1;
                int row = slot / 7;
                float step = cell + 8f;
                float x = (slot % 7) * step + left;
                float y = row * step + 52f;
                int dayMinutes = minutesByDay.getOrDefault(day, 0);
                int fill = palette.track;
                if (dayMinutes > 0) {
                    // Blend from the track colour towards the accent by share of the busiest day.
                    int accent = palette.accent;
                    // Weight runs from 0.25 to 1 in proportion to the busiest day. For example, a
                    // busiest day of 60 and a day of 30 give 30 × 0.75 / 60 + 0.25 = 0.625. The
                    // clamp keeps it within 0..1.
                    float weight = dayMinutes * 0.75f / maxMinutes + 0.25f;
                    if (weight < 0f) {
                        weight = 0f;
                    } else if (weight > 1f) {
                        weight = 1f;
                    }
                    float rest = 1f - weight;
                    // Linear per-channel blend between the track and accent colours. Color.rgb
                    // makes the result fully opaque.
                    fill = Color.rgb(
                            (int) (Color.red(accent) * weight + Color.red(fill) * rest),
                            (int) (Color.green(accent) * weight + Color.green(fill) * rest),
                            (int) (Color.blue(accent) * weight + Color.blue(fill) * rest));
                }
                paint.setColor(fill);
                canvas.drawRoundRect(x, y, x + cell, y + cell, 12f, 12f, paint);
                // Days at or above 75% of the busiest day switch to a fixed dark text colour for
                // contrast on a fill that is almost accent. For example, with a busiest day of 60,
                // that means 45 or more.
                paint.setColor(dayMinutes >= maxMinutes * 0.75f ? Color.rgb(35, 26, 12) : palette.body);
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTextSize(23f);
                Typeface typeface = Typeface.DEFAULT;
                paint.setTypeface(Typeface.create(typeface, Typeface.BOLD));
                float textX = x + 9f;
                canvas.drawText(String.valueOf(day), textX, y + 29f, paint);
                if (dayMinutes > 0) {
                    paint.setTextSize(17f);
                    paint.setTypeface(typeface);
                    // The minutes caption is drawn under the day number only for days with reading
                    // time.
                    canvas.drawText(dayMinutes + "分", textX, y + 59f, paint);
                }
            }
            views.setImageViewBitmap(R.id.widget_chart, bitmap);
        } else {
            // Week minutes in array order, with missing or non-object items counted as 0.
            JSONArray week = stats == null ? null : stats.optJSONArray("week");
            List<Integer> values = new ArrayList<>();
            if (week != null) {
                for (int i = 0; i < week.length(); i++) {
                    JSONObject item = week.optJSONObject(i);
                    values.add(item == null ? 0 : item.optInt("minutes", 0));
                }
            }
            while (values.size() < 7) values.add(0, 0);
            values = values.subList(values.size() - 7, values.size());
            if (medium) {
                views.setTextViewText(R.id.widget_title, "本周阅读");
                views.setTextViewText(R.id.widget_main, String.valueOf(stats == null ? 0 : stats.optInt("weekMinutes", 0)));
                views.setTextViewText(R.id.widget_meta, (stats == null ? 0 : stats.optInt("weekArticles", 0)) + " 篇文章");
                views.setTextViewText(R.id.widget_header_meta,
                        "连续 " + (stats == null ? 0 : stats.optInt("currentStreak", 0)) + " 天");
                int previous = stats == null ? 0 : stats.optInt("previousWeekMinutes", 0);
                int current = stats == null ? 0 : stats.optInt("weekMinutes", 0);
                int delta = current - previous;
                // The explicit plus sign is used only when delta is 0 or more. For example, 90
                // this week against 120 last week gives -30 with the prefix that has no plus.
                views.setTextViewText(R.id.widget_delta, StringConcat.withPrefix(delta, delta >= 0 ? "较上周 +" : "较上周 "));
                views.setTextColor(R.id.widget_delta, delta >= 0
                        ? context.getColor(R.color.widget_green)
                        : context.getColor(R.color.widget_muted));
            } else {
                views.setTextViewText(R.id.widget_title, "今日阅读");
                views.setTextViewText(R.id.widget_main, String.valueOf(stats == null ? 0 : stats.optInt("todayMinutes", 0)));
                views.setTextViewText(R.id.widget_meta,
                        (stats == null ? 0 : stats.optInt("todayArticles", 0)) + " 篇\n"
                                + (stats == null ? 0 : stats.optInt("todayNotes", 0)) + " 条笔记");
            }

            int[] valueIds = new int[] {
                    R.id.widget_bar_value_0, R.id.widget_bar_value_1, R.id.widget_bar_value_2,
                    R.id.widget_bar_value_3, R.id.widget_bar_value_4, R.id.widget_bar_value_5,
                    R.id.widget_bar_value_6
            };
            int[] fillIds = new int[] {
                    R.id.widget_bar_fill_0, R.id.widget_bar_fill_1, R.id.widget_bar_fill_2,
                    R.id.widget_bar_fill_3, R.id.widget_bar_fill_4, R.id.widget_bar_fill_5,
                    R.id.widget_bar_fill_6
            };
            int[] labelIds = new int[] {
                    R.id.widget_bar_label_0, R.id.widget_bar_label_1, R.id.widget_bar_label_2,
                    R.id.widget_bar_label_3, R.id.widget_bar_label_4, R.id.widget_bar_label_5,
                    R.id.widget_bar_label_6
            };
            Integer busiest = CollectionUtil.maxOrNull(values);
            int maxValue = Math.max(1, busiest != null ? busiest : 1);
            // Monday is 0 and Sunday is 6. The bar at this position gets the gold text and the
            // active fill.
            int todayIndex = LocalDate.now().getDayOfWeek().getValue() - 1;
            // The maximum bar height in dp, taller in the medium layout.
            int barMaxDp = medium ? 46 : 40;
            int index = 0;
            for (int value : values) {
                views.setTextViewText(valueIds[index], String.valueOf(value));
                views.setTextColor(valueIds[index], context.getColor(index == todayIndex
                        ? R.color.widget_gold
                        : R.color.widget_body));
                views.setTextColor(labelIds[index], context.getColor(index == todayIndex
                        ? R.color.widget_gold
                        : R.color.widget_muted));
                views.setInt(fillIds[index], "setBackgroundResource",
                        index == todayIndex
                                ? R.drawable.widget_bar_fill_active
                                : R.drawable.widget_bar_fill);
                // Bar heights are set only on API 31 (S) and later. Earlier versions keep the
                // heights from the layout and show only the numbers and colours.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // Height is proportional to the busiest day, with a 6 dp minimum for any
                    // nonzero value. For example, with max 60 and barMax 46, a value of 3 gives
                    // 2.3, raised to 6, and a value of 30 gives 23.
                    float height = value <= 0 ? 0f : Math.max(6f, barMaxDp * (float) value / maxValue);
                    WidgetLayoutCompat.setViewHeight(views, fillIds[index], height);
                }
                index++;
            }
        }

        // Runs after the layout-specific text and overwrites only the meta line. In the medium
        // layout it also blanks the week-over-week delta.
        if (!available) {
            views.setTextViewText(R.id.widget_meta, isLoggedIn(snapshot)
                    ? "统计数据等待刷新"
                    : "打开锤锻登录");
            if (medium) {
                views.setTextViewText(R.id.widget_delta, "");
            }
        }
        bindOpenRoute(context, views, "chuiduan://widget/stats", 1200);
        return views;
    }

    /**
     * Knowledge card showing the first note, plus a second row in the medium layout. optJSONObject
     * returns null for indexes beyond the array, so short or empty lists give null items.
     */
    private static RemoteViews buildKnowledge(Context context, JSONObject snapshot, boolean medium) {
        RemoteViews views = new RemoteViews(context.getPackageName(), medium
                ? R.layout.widget_knowledge_medium
                : R.layout.widget_knowledge_small);
        JSONObject knowledge = snapshot == null ? null : snapshot.optJSONObject("knowledge");
        JSONArray items = knowledge == null ? null : knowledge.optJSONArray("items");
        JSONObject first = items == null ? null : items.optJSONObject(0);
        JSONObject second = items == null ? null : items.optJSONObject(1);
        String title = first == null ? "" : first.optString("text");
        if (TextUtil.isBlank(title)) {
            title = isLoggedIn(snapshot)
                    ? "阅读时留下的笔记会沉淀在这里"
                    : "打开锤锻登录";
        }
        views.setTextViewText(R.id.widget_title, title);
        views.setTextViewText(R.id.widget_meta, categoryLabel(first));

        if (medium) {
            // The count is capped at 2 because only two rows exist. An empty list leaves the
            // header blank.
            int count = Math.min(2, items == null ? 0 : items.length());
            views.setTextViewText(R.id.widget_header_meta,
                    count <= 0 ? "" : "近期 " + count + " 条");
            // The second row is hidden when there is no second item, and its texts are set to
            // blank or the default label.
            views.setViewVisibility(R.id.widget_row_two, second == null ? View.GONE : View.VISIBLE);
            views.setTextViewText(R.id.widget_preview, second == null
                    ? ""
                    : second.optString("text"));
            views.setTextViewText(R.id.widget_secondary_meta, categoryLabel(second));
            String updated = LocalTime.now().format(DateFormats.timeFormatter());
            views.setTextViewText(R.id.widget_footer_meta, "最近整理于 " + updated);
        }

        // Tapping opens the first item's route, or the knowledge route when it is blank or there
        // is no item.
        String route = first == null ? "" : first.optString("route");
        if (TextUtil.isBlank(route)) {
            route = "chuiduan://widget/knowledge";
        }
        bindOpenRoute(context, views, route, 1400);
        return views;
    }

    public static boolean isLoggedIn(JSONObject snapshot) {
        return snapshot != null && snapshot.optBoolean("loggedIn", false);
    }

    /**
     * Returns the first two trimmed categories joined with a middle dot. Otherwise it maps the
     * type, case-insensitively, to an excerpt or note label. A null item, a missing type or any
     * other type gives the default label.
     */
    public static String categoryLabel(JSONObject item) {
        List<String> labels = trimmedStrings(item == null ? null : item.optJSONArray("categories"));
        if (!labels.isEmpty()) {
            List<String> shown = CollectionUtil.take(2, labels);
            return CollectionUtil.joinToString(shown, " · ");
        }
        String type = item == null ? null : item.optString("type");
        if (type != null) {
            switch (type.toUpperCase(Locale.ROOT)) {
                case "HIGHLIGHT":
                case "WAVY":
                    return "阅读摘录";
                case "NOTE":
                case "COMMENT":
                    return "阅读笔记";
                default:
                    break;
            }
        }
        return "知识沉淀";
    }

    // Trimmed, non-empty strings of a JSON array.
    private static List<String> trimmedStrings(JSONArray array) {
        // Returns an empty list, never null, for a null array, so callers can call take and
        // isEmpty directly.
        List<String> result = new ArrayList<>();
        if (array == null) return result;
        for (int i = 0; i < array.length(); i++) {
            String cleaned = TextUtil.trim(array.optString(i)).toString();
            if (!cleaned.isEmpty()) result.add(cleaned);
        }
        return result;
    }

    /**
     * Builds text like "12 篇文章": the number is bold, and the unit after the single space is
     * half-size and muted. The spans start at the number's length plus 1 to skip that space.
     */
    public static SpannableString buildMetricText(Context context, int count, String unit) {
        String displayValue = String.valueOf(count);
        String full = StringConcat.concat(displayValue, " ", unit);
        SpannableString spannable = new SpannableString(full);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, displayValue.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new RelativeSizeSpan(0.5f), displayValue.length() + 1, spannable.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(context.getColor(R.color.widget_muted)), displayValue.length() + 1, spannable.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Points the whole widget root at MainActivity, passing the route both as the intent data and
     * as an extra.
     */
    public static void bindOpenRoute(Context context, RemoteViews views, String route, int requestCode) {
        Intent intent = new Intent(context, MainActivity.class);
        // The action carries the request code, so the intents of different widget kinds differ by
        // action as well as by request code.
        intent.setAction("com.chuiduan.android.OPEN_WIDGET_" + requestCode);
        intent.setData(Uri.parse(route));
        intent.putExtra("chuiduan_widget_route", route);
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity at the top of the task instead
        // of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_UPDATE_CURRENT replaces the route extra of a pending intent already held under the
        // same request code. FLAG_IMMUTABLE stops the host from altering the intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                requestCode,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.widget_root, pendingIntent);
    }
}
