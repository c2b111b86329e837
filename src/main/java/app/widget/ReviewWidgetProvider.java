/*
 * Registers its provider as widget kind 4 and fixes no size, returning null instead of a
 * WidgetSize.
 */
package app.widget;

/** The review widget (kind 4); the launcher's size picks its layout. */
public class ReviewWidgetProvider extends HomeWidgetProvider {
    public ReviewWidgetProvider() {
        super(4);
    }

    @Override
    public WidgetSize getWidgetSize() {
        return null;
    }
}
