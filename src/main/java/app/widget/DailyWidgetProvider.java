/*
 * Registers its provider as widget kind 1 and fixes no size, returning null instead of a
 * WidgetSize.
 */
package app.widget;

/** The daily summary widget (kind 1); the launcher's size picks its layout. */
public class DailyWidgetProvider extends HomeWidgetProvider {
    public DailyWidgetProvider() {
        super(1);
    }

    @Override
    public WidgetSize getWidgetSize() {
        return null;
    }
}
