/*
 * Resolves the five widget colour resources into one WidgetPalette for code that draws bitmaps.
 * The arguments map in order to track, accent (the gold colour), title, muted and body, so
 * swapping two of them recolours every drawing without any error.
 */
package theme;

import android.content.Context;

import app.widget.WidgetPalette;

import com.chuiduan.android.R;

public final class WidgetThemes {
    private WidgetThemes() {
    }

    /** The widgets' colour resources, so that drawn bitmaps match the layouts. */
    public static WidgetPalette palette(Context context) {
        return new WidgetPalette(
                context.getColor(R.color.widget_track),
                context.getColor(R.color.widget_gold),
                context.getColor(R.color.widget_title),
                context.getColor(R.color.widget_muted),
                context.getColor(R.color.widget_body));
    }
}
