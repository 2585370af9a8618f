/*
 * This stub extends the platform's WebChromeClient, unlike the library's class, which builds on
 * the X5 engine's client. Title and window-close callbacks are cast to the X5 view and handed to
 * overloads that a subclass overrides.
 */
package com.ycbjie.webviewlib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Stand-in for the X5 web view library's chrome client (not served): passes progress to the
 * listener and title and window close to the X5 overloads, and runs a page's file request through
 * the activity's file chooser.
 */
public class X5WebChromeClient extends WebChromeClient {
    public static final int FILE_CHOOSER_RESULT_CODE = 1;
    private final Activity activity;
    private InterWebListener webListener;
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageForAndroid5;

    public X5WebChromeClient(Activity activity) {
        this.activity = activity;
    }

    public void setWebListener(InterWebListener listener) {
        webListener = listener;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        webListener.startProgress(newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        onReceivedTitle((com.tencent.smtt.sdk.WebView) view, title);
    }

    public void onReceivedTitle(com.tencent.smtt.sdk.WebView view, String title) {
    }

    @Override
    public void onCloseWindow(WebView window) {
        onCloseWindow((com.tencent.smtt.sdk.WebView) window);
    }

    public void onCloseWindow(com.tencent.smtt.sdk.WebView window) {
    }

    /**
     * A page's file request on Android 4.1 to 4.4.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        uploadMessage = uploadMsg;
        openFileChooser();
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        uploadMessageForAndroid5 = filePathCallback;
        openFileChooser();
        return true;
    }

    private void openFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        activity.startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILE_CHOOSER_RESULT_CODE);
    }

    public void uploadMessage(Intent intent, int resultCode) {
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(chosenFile(intent, resultCode));
            uploadMessage = null;
        }
    }

    public void uploadMessageForAndroid5(Intent intent, int resultCode) {
        if (uploadMessageForAndroid5 != null) {
            Uri result = chosenFile(intent, resultCode);
            uploadMessageForAndroid5.onReceiveValue(result == null ? null : new Uri[]{result});
            uploadMessageForAndroid5 = null;
        }
    }

    private static Uri chosenFile(Intent intent, int resultCode) {
        return intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
    }
}
