package com.kz.kz_flutter;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app with Robolectric as the Android host (App, then MainActivity), opens the web page
 * screen with the url, injectToken, shareIcon and app_allow_list system properties, and prints
 * what it holds. Checks nothing; run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent intent = new Intent(App.instance, WebViewActivity.class)
                .putExtra("url", System.getProperty("url"))
                .putExtra("injectToken", System.getProperty("injectToken"))
                .putExtra("shareIcon", Boolean.getBoolean("shareIcon"))
                .putExtra("app_allow_list", System.getProperty("app_allow_list", "[]"));
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        WebView webView = screen.findViewById(R.id.web_view);
        System.out.println("Loaded URL: " + webView.getUrl());
        System.out.println("Cookie: " + CookieManager.getInstance().getCookie(webView.getUrl()));
        System.out.println("Share icon shows: " + (screen.findViewById(R.id.iv_share).getVisibility() == View.VISIBLE));
    }
}
