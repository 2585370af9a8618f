/*
 * Requests the runtime permissions named in its "permissions" intent extra. If at least one is
 * granted, it asks App to re-initialise push, then it closes.
 */
package io.flutter.plugins.push;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.kz.kz_flutter.App;

public class PermissionActivity extends Activity {

    /**
     * onRequestPermissionsResult matches this code. Results with any other code are ignored and do
     * not finish the activity.
     */
    private static final int PERMISSION_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runtime requests exist only from API 23; below that, or when every permission is
        // already granted, nothing is requested and the activity closes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String permissions[] = getIntent().getStringArrayExtra("permissions");
            for(int i = 0; i < permissions.length; i++) {
                if(checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    // The first ungranted entry triggers a request for the whole array, including
                    // entries already granted.
                    requestPermissions(permissions, PERMISSION_REQUEST);
                    return;
                }
            }
        }
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int code, String[] permissions, int[] grantResults) {
        switch (code) {
            case PERMISSION_REQUEST:
                boolean has_permission = false;
                // A single granted entry is enough, so a partial grant still re-initialises push,
                // and an empty result array leaves the flag false.
                for(int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        has_permission = true;
                    }
                }
                if(has_permission) {
                    Log.w("PermissionActivity", "Permissions granted:");
                    App.reInitPush(this);
                }
                // The activity finishes whether or not anything was granted.
                finish();
                break;
            default:
                break;
        }
    }

}
