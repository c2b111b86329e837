/*
 * Shows, in one TextView, the route string that a widget tap carries in its intent extra; onCreate
 * handles the first launch and onNewIntent every later tap to the same instance, both through
 * showRoute.
 */
package com.chuiduan.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * A stand-in for the app's main screen, whose reading screens and login are not part of this
 * code. Every widget tap opens it, and it shows the route that the tap carries.
 */
public class MainActivity extends Activity {
    private TextView routeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        routeView = new TextView(this);
        setContentView(routeView);
        showRoute(getIntent());
    }

    // A MainActivity already on top receives a later widget tap here.
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest tap, so any later read sees the new
        // route rather than the launching one.
        setIntent(intent);
        showRoute(intent);
    }

    private void showRoute(Intent intent) {
        String route = intent.getStringExtra("chuiduan_widget_route");
        // A tap without the extra shows empty text rather than the previous route.
        routeView.setText(route == null ? "" : route);
    }
}
