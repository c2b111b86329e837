/*
 * Lets callers give a RemoteViews layout height in dp; they must check for Android 12 first, since
 * the underlying call is absent before it.
 */
package compat;

import android.util.TypedValue;
import android.widget.RemoteViews;

public final class WidgetLayoutCompat {
    private WidgetLayoutCompat() {
    }

    /** Sets the view's layout height in dp. Needs Android 12 (S) or later. */
    public static void setViewHeight(RemoteViews views, int viewId, float height) {
        views.setViewLayoutHeight(viewId, height, TypedValue.COMPLEX_UNIT_DIP);
    }
}
