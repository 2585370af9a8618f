/*
 * Drives WebViewActivity under Robolectric through its intent extras. It checks the loaded url and
 * Token cookie, the title bar, the loading gif, back handling, routing links to MainActivity or to
 * allowed apps, the share sheet's calls to Flutter, file chooser results, and web view teardown.
 * Each test builds a fresh screen with open, which sets the controller, activity and webView
 * fields that the helpers read. When a test calls open twice, the later assertions see only the
 * newest screen. Calls to Flutter are read from the Dart executor of a MainActivity started in the
 * same test.
 */
package com.kz.kz_flutter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.ycbjie.webviewlib.X5WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.flutter.embedding.engine.dart.DartExecutor;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * Serves as both the page that is loaded and the link expected in the share call.
     */
    private static final String URL = "https://example.com/page";

    private ActivityController<WebViewActivity> controller;
    private WebViewActivity activity;
    private X5WebView webView;

    /**
     * The extras are url, injectToken (becomes the Token cookie), shareIcon (shows the share
     * button) and app_allow_list (JSON text). setup runs create through resume, so the page has
     * already started loading when open returns.
     */
    private void open(boolean shareIcon, String appAllowList) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", URL)
                .putExtra("injectToken", "abc")
                .putExtra("shareIcon", shareIcon)
                .putExtra("app_allow_list", appAllowList);
        controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.web_view);
    }

    private WebViewClient pageClient() {
        // The clients are the ones the activity installed on the web view. The tests call their
        // callbacks directly instead of loading a real page.
        return shadowOf(webView).getWebViewClient();
    }

    private WebChromeClient chromeClient() {
        return shadowOf(webView).getWebChromeClient();
    }

    private int loadingVisibility() {
        return activity.findViewById(R.id.iv_loading).getVisibility();
    }

    private void assertClosedWithBackAnimation() {
        assertTrue(activity.isFinishing());
        // Each close path in these tests is expected to finish the activity with this exit
        // animation.
        assertEquals(R.anim.anim_back_out, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void opensPageWithTokenCookieLoadingGifAndWhiteStatusBar() throws InterruptedException {
        open(false, "[]");

        assertEquals(URL, webView.getUrl());
        // getCookie returns all cookies for the url joined together, so contains is used rather
        // than equals.
        assertTrue(CookieManager.getInstance().getCookie(URL).contains("Token=abc"));
        assertEquals(Color.WHITE, activity.getWindow().getStatusBarColor());
        ImageView loading = activity.findViewById(R.id.iv_loading);
        // Glide decodes the gif off the main thread. The loop sleeps and drains the main looper up
        // to 200 times, about 4 seconds in all, until the drawable becomes a GifDrawable.
        for (int i = 0; i < 200 && !(loading.getDrawable() instanceof GifDrawable); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(loading.getDrawable() instanceof GifDrawable);
    }

    @Test
    public void pageTitleShowsInTitleBar() {
        open(false, "[]");
        chromeClient().onReceivedTitle(webView, "Hello");
        assertEquals("Hello", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void loadingIndicatorFollowsProgressAndHidesWhenPageFinishes() {
        open(false, "[]");
        // Progress 80 still shows the indicator and 81 hides it, so the cut-off sits just above
        // 80.
        chromeClient().onProgressChanged(webView, 80);
        assertEquals(View.VISIBLE, loadingVisibility());
        chromeClient().onProgressChanged(webView, 81);
        assertEquals(View.GONE, loadingVisibility());

        // A low progress value followed by the page-finished callback must still end with the
        // indicator hidden.
        chromeClient().onProgressChanged(webView, 10);
        pageClient().onPageFinished(webView, URL);
        assertEquals(View.GONE, loadingVisibility());
    }

    @Test
    public void backGoesBackInPageElseClosesScreen() {
        open(false, "[]");
        // With two history entries the first back has a page to return to and returns true. After
        // goBack only the first entry is left, so the second back has nothing behind it and closes
        // the screen.
        shadowOf(webView).pushEntryToHistory(URL);
        shadowOf(webView).pushEntryToHistory("https://example.com/next");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertClosedWithBackAnimation();

        // Each open builds a new screen, so the back button and a page's window close
        // (onCloseWindow) are each checked on a fresh activity.
        open(false, "[]");
        activity.findViewById(R.id.iv_back).performClick();
        assertClosedWithBackAnimation();

        open(false, "[]");
        chromeClient().onCloseWindow(webView);
        assertClosedWithBackAnimation();
    }

    @Test
    public void ownSchemeOpensMainActivityAndWebLinksStayInPage() {
        open(false, "[]");
        // The kuaizhi scheme is taken over (true) and handed to MainActivity as ACTION_VIEW with
        // the same uri. An http link returns false, so the web view loads it itself and nothing is
        // started.
        assertTrue(pageClient().shouldOverrideUrlLoading(webView, "kuaizhi://article?id=7"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("kuaizhi://article?id=7"), started.getData());

        assertFalse(pageClient().shouldOverrideUrlLoading(webView, "http://example.com/other"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void otherSchemesOpenOnlyAllowedApps() {
        // Installs an app labelled Chat, package com.example.chat, whose activity handles chat:
        // links, so the link resolves to this one app.
        PackageInfo chat = new PackageInfo();
        chat.packageName = "com.example.chat";
        chat.applicationInfo = new ApplicationInfo();
        chat.applicationInfo.packageName = chat.packageName;
        chat.applicationInfo.nonLocalizedLabel = "Chat";
        ComponentName handler = new ComponentName(chat.packageName, "com.example.chat.Open");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(chat);
        packages.addActivityIfNotPresent(handler);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("chat");
        packages.addIntentFilterForActivity(handler, filter);
        String link = "chat://open";

        for (String allowed : new String[]{"[{\"type\":1,\"name\":\"Chat\"}]", "[{\"type\":2,\"name\":\"com.example.chat\"}]"}) {
            open(false, allowed);
            assertTrue(pageClient().shouldOverrideUrlLoading(webView, link));
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(Uri.parse(link), started.getData());
        }
        // A package name given as type 1 does not match the label, and text that is not JSON
        // allows nothing. Even so, the link is taken over (true), so the web view never tries to
        // load it.
        for (String blocked : new String[]{"[{\"type\":1,\"name\":\"com.example.chat\"}]", "not json"}) {
            open(false, blocked);
            assertTrue(pageClient().shouldOverrideUrlLoading(webView, link));
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        open(false, "[{\"type\":1,\"name\":\"Chat\"}]");
        // A scheme that no installed app handles is also taken over, and nothing starts.
        assertTrue(pageClient().shouldOverrideUrlLoading(webView, "nothing://handles"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Starting MainActivity registers PushPlugin on its engine. Its Dart executor records the
     * calls that the share sheet sends over io.flutter.plugins/push.
     */
    private DartExecutor startMainActivity() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return main.getFlutterEngine().getDartExecutor();
    }

    private Dialog openShareSheet() {
        activity.findViewById(R.id.iv_share).performClick();
        // Drains posted work before reading the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        return sheet;
    }

    private static void assertSharedWeb(DartExecutor dart, List<Object> arguments) {
        // Expects exactly one call per choice. remove(0) empties the record, so the next choice is
        // checked on its own.
        assertEquals(1, dart.getMethodCalls().size());
        assertArrayEquals(new Object[]{"io.flutter.plugins/push", "shareWeb", arguments}, dart.getMethodCalls().remove(0));
    }

    @Test
    public void shareSheetSendsChoiceToFlutter() {
        open(false, "[]");
        // With shareIcon false the button is hidden, so this part of the test needs no Flutter
        // engine.
        assertEquals(View.GONE, activity.findViewById(R.id.iv_share).getVisibility());

        DartExecutor dart = startMainActivity();
        open(true, "[]");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_share).getVisibility());
        Dialog sheet = openShareSheet();
        // This choice dismisses the sheet and sends shareWeb with the single argument 1. The
        // "other" choice sends 7 followed by the page url.
        sheet.findViewById(R.id.rl_wx_circle).performClick();
        assertFalse(sheet.isShowing());
        assertSharedWeb(dart, Collections.singletonList(1));

        openShareSheet().findViewById(R.id.rl_share_other).performClick();
        assertSharedWeb(dart, Arrays.asList(7, URL));

        // The image choice closes the screen first, and nothing is recorded at that point. After
        // 500 ms of main-looper time, the shareWeb call with 5 has arrived.
        openShareSheet().findViewById(R.id.rl_share_img).performClick();
        assertClosedWithBackAnimation();
        assertTrue(dart.getMethodCalls().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertSharedWeb(dart, Collections.singletonList(5));
    }

    @Test
    public void cancelClosesShareSheetAndSendsNothing() {
        DartExecutor dart = startMainActivity();
        open(true, "[]");
        Dialog sheet = openShareSheet();
        sheet.findViewById(R.id.tv_cancel).performClick();
        assertFalse(sheet.isShowing());
        // Cancel only dismisses the sheet; no call reaches the executor.
        assertTrue(dart.getMethodCalls().isEmpty());
    }

    @Test
    public void chosenFileReachesWaitingPage() {
        open(false, "[]");
        // A one-slot array lets the lambda store the uris it receives.
        Uri[][] received = new Uri[1][];
        // Returning true means the activity handles the chooser itself; it starts a system chooser
        // for a result.
        assertTrue(chromeClient().onShowFileChooser(webView, uris -> received[0] = uris, null));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());

        Uri file = Uri.parse("content://files/1");
        // A result that carries one data uri reaches the page's callback as a one-item array.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, received[0]);
    }

    @Test
    public void closingClearsAndDestroysWebView() {
        open(false, "[]");
        // Destroying the activity must clear history, destroy the web view and detach it from its
        // parent. These are checked through the shadow, since the view itself is finished.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(webView).wasClearHistoryCalled());
        assertTrue(shadowOf(webView).wasDestroyCalled());
        assertNull(webView.getParent());
    }
}
