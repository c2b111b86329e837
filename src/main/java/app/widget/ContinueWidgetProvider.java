/*
 * Registers its provider as widget kind 0 and fixes no size, returning null instead of a
 * WidgetSize.
 */
package app.widget;

/** The continue reading widget (kind 0); the launcher's size picks its layout. */
public class ContinueWidgetProvider extends HomeWidgetProvider {
    public ContinueWidgetProvider() {
        super(0);
    }

    @Override
    public WidgetSize getWidgetSize() {
        return null;
    }
}
