/*
 * Registers its provider as widget kind 2 and fixes no size, returning null instead of a
 * WidgetSize.
 */
package app.widget;

/** The knowledge widget (kind 2); the launcher's size picks its layout. */
public class KnowledgeWidgetProvider extends HomeWidgetProvider {
    public KnowledgeWidgetProvider() {
        super(2);
    }

    @Override
    public WidgetSize getWidgetSize() {
        return null;
    }
}
