/*
 * OPPO push is usable only when the brand contains "oppo", ignoring case, and the OPPO SDK also
 * reports support.
 */
package io.flutter.plugins.push;

import android.content.Context;
import android.os.Build;

import com.coloros.mcssdk.PushManager;

public class OppoUtil {

    public static boolean canOppoPush(Context context) {
        if (isOppo()) {
            return PushManager.isSupportPush(context);
        }
        return false;
    }

    public static boolean isOppo() {
        return Build.BRAND.toLowerCase().contains("oppo");
    }
}
