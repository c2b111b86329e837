/*
 * Checks the static rules of HomeWidgetProvider directly against stored snapshots and parsed JSON
 * objects, without rendering any widget: which stored texts count as a logged-in snapshot, and how
 * a knowledge item's category label is built.
 */
package app.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SnapshotRulesTest {
    private final Launcher launcher = new Launcher();

    @Test
    public void missingBlankOrBrokenSnapshotCountsAsLoggedOut() {
        // Nothing has been stored yet in this fresh application, so loading gives null.
        assertNull(HomeWidgetProvider.loadSnapshot(launcher.app));
        // Whitespace only, truncated JSON and a JSON array instead of an object must all load as
        // null, so no malformed text reaches the widgets.
        for (String raw : new String[] {" \n\t", "{\"loggedIn\": tru", "[true]"}) {
            launcher.writeSnapshot(raw);
            assertNull(raw, HomeWidgetProvider.loadSnapshot(launcher.app));
        }
        // A null snapshot counts as logged out, and so does an object whose loggedIn flag is
        // false.
        assertFalse(HomeWidgetProvider.isLoggedIn(null));
        launcher.writeSnapshot("{\"loggedIn\": false}");
        assertFalse(HomeWidgetProvider.isLoggedIn(HomeWidgetProvider.loadSnapshot(launcher.app)));
        launcher.writeSnapshot("{\"loggedIn\": true}");
        assertTrue(HomeWidgetProvider.isLoggedIn(HomeWidgetProvider.loadSnapshot(launcher.app)));
    }

    @Test
    public void categoryLabelKeepsTwoTrimmedCategoriesThenFallsBackByType() throws Exception {
        // Categories are trimmed and blank ones skipped, and at most two are kept, so the third
        // real category is dropped.
        assertEquals("习惯 · 成长", HomeWidgetProvider.categoryLabel(
                new JSONObject("{\"categories\": [\" 习惯 \", \"\", \"  \", \"成长\", \"效率\"], \"type\": \"note\"}")));
        // With no usable category the label follows the type. Types wavy and Comment each have
        // their own label, while an unknown type or a null item gets the default label.
        assertEquals("阅读摘录", HomeWidgetProvider.categoryLabel(
                new JSONObject("{\"categories\": [\" \"], \"type\": \"wavy\"}")));
        assertEquals("阅读笔记", HomeWidgetProvider.categoryLabel(new JSONObject("{\"type\": \"Comment\"}")));
        assertEquals("知识沉淀", HomeWidgetProvider.categoryLabel(new JSONObject("{\"type\": \"bookmark\"}")));
        assertEquals("知识沉淀", HomeWidgetProvider.categoryLabel(null));
    }
}
