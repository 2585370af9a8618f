package com.coloros.mcssdk;

import android.content.Context;
import android.content.pm.PackageManager;

import com.coloros.mcssdk.callback.PushAdapter;

import java.util.UUID;

/**
 * Stand-in for the OPPO push SDK's client (not served; the service is not rebuilt): push is
 * supported where the phone has the OPPO push service app, and a registration is answered at once
 * with code 0 and a registration id made from the app and its keys.
 */
public class PushManager {
    static final String PUSH_SERVICE_PACKAGE = "com.coloros.mcs";
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public static boolean isSupportPush(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PUSH_SERVICE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void register(Context context, String appKey, String appSecret, PushAdapter callback) {
        String regId = UUID.nameUUIDFromBytes((context.getPackageName() + "/" + appKey + "/" + appSecret).getBytes()).toString();
        callback.onRegister(0, regId);
    }
}
