/*
 * Bundles five resolved colour ints in one immutable object, so drawing code takes a single
 * argument instead of five loose colours.
 */
package app.widget;

/** The colours that the widgets draw into their bitmaps with. */
public final class WidgetPalette {
    public final int track;
    public final int accent;
    public final int title;
    public final int muted;
    public final int body;

    public WidgetPalette(int track, int accent, int title, int muted, int body) {
        this.track = track;
        this.accent = accent;
        this.title = title;
        this.muted = muted;
        this.body = body;
    }
}
