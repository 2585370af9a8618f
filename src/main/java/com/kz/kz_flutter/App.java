/*
 * Keeps the process-wide application object: on creation it stores itself in a static field, makes
 * a handler on the main looper, counts started activities to tell whether any screen is in the
 * foreground, and registers the phone for push. reInitPush chooses OPPO's push when OppoUtil
 * reports the phone can use it and Xiaomi's otherwise. It is static, so any code holding a Context
 * can call it again to redo registration.
 */
package com.kz.kz_flutter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.coloros.mcssdk.PushManager;
import com.xiaomi.mipush.sdk.MiPushClient;

import io.flutter.plugins.push.OppoResultAdapter;
import io.flutter.plugins.push.OppoUtil;

public class App extends Application {
    // The vendors' push ids and keys, filled in by the deployer.
    private static final String XIAOMI_APP_ID = "";
    private static final String XIAOMI_APP_KEY = "";
    private static final String OPPO_APP_KEY = "";
    private static final String OPPO_APP_SECRET = "";

    /**
     * Set at the start of onCreate, so it stays null until the application has been created.
     */
    public static App instance;
    public Handler handler;
    /**
     * Starts true because no activity has started yet; the two lifecycle callbacks below keep it
     * in step with startedActivities.
     */
    public boolean isInBackground = true;
    private int startedActivities;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        handler = new Handler(Looper.getMainLooper());
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // A count rather than a flag, because when one activity opens another the new one
                // starts before the old one stops. With one screen open, opening a second takes
                // the count 1 → 2 → 1, so the app never reads as being in the background.
                startedActivities++;
                isInBackground = false;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
                // The app counts as in the background only when the last started activity stops.
                isInBackground = startedActivities == 0;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        // Runs on every process start, after the lifecycle callbacks are in place.
        reInitPush(this);
    }

    /**
     * Registers the phone with its push service: OPPO's where it has one, else Xiaomi's.
     */
    public static void reInitPush(Context context) {
        // Checked on each call, so the vendor follows the phone. PushTest shows OPPO needs both an
        // OPPO brand and the com.coloros.mcs package installed.
        if (OppoUtil.canOppoPush(context)) {
            PushManager.getInstance().register(context, OPPO_APP_KEY, OPPO_APP_SECRET, new OppoResultAdapter());
        } else {
            MiPushClient.registerPush(context, XIAOMI_APP_ID, XIAOMI_APP_KEY);
        }
    }
}
