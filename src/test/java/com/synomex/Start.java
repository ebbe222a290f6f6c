package com.synomex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: launches DashboardActivity as the launcher does, with the stand-in
 * server up, and prints the screen it opened and the page URL.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void start() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        WebAppActivity webApp = Robolectric.buildActivity(WebAppActivity.class, next).setup().get();
        WebView webView = (WebView) ((ViewGroup) webApp.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("Stand-in server: " + server.server.url());
        System.out.println("Opened screen: " + webApp.getClass().getName());
        System.out.println("Page URL: " + shadowOf(webView).getLastLoadedUrl());
    }
}
