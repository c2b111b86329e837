/*
 * Two fixed sizes; every provider shown here returns null rather than one.
 */
package app.widget;

/** A fixed size that a provider can give instead of following the launcher's size. */
public enum WidgetSize {
    MEDIUM,
    LARGE
}
