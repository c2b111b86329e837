/*
 * Registers its provider as widget kind 3 and fixes no size, returning null instead of a
 * WidgetSize.
 */
package app.widget;

/** The statistics widget (kind 3); the launcher's size picks its layout. */
public class StatsWidgetProvider extends HomeWidgetProvider {
    public StatsWidgetProvider() {
        super(3);
    }

    @Override
    public WidgetSize getWidgetSize() {
        return null;
    }
}
