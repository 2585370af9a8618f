/*
 * Bridges Xiaomi push SDK callbacks into the app. A notification click starts the main activity
 * with the message's title, description and content as extras. Register and alias command results
 * become JSON strings sent to the Flutter side through PushPlugin's event sink. Each send is
 * posted to App.instance.handler and is silently dropped if no PushPlugin instance or sink exists
 * when it runs. Permission requests open PermissionActivity only in the foreground on Android 6.0
 * or later, and every callback except onRequirePermissions dereferences App.instance without a
 * null check.
 */
package io.flutter.plugins.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.kz.kz_flutter.App;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import io.flutter.plugin.common.EventChannel;

import java.util.List;

/**
 * Receives Xiaomi push callbacks, opens the main activity when a notification is clicked
 * and forwards register and alias command results to the PushPlugin event sink as JSON.
 */
public class XiaomiMessageReceiver extends PushMessageReceiver {
    private static final String TAG = "XiaomiMessageReceiver";

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Log.d(TAG, "onReceivePassThroughMessage is called. " + message.toString() + ",isInBackground" + App.instance.isInBackground);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Log.d(TAG, "onNotificationMessageClicked is called. " + message.toString() + ",isInBackground" + App.instance.isInBackground);
        try {
            // The activity is named by a string rather than a class reference, so this name must
            // match the declared activity or startActivity fails into the catch below.
            ComponentName componentName = new ComponentName(context.getPackageName(), "com.kz.kz_flutter.MainActivity");
            Intent launchIntent = new Intent();
            // The context here is not an activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.setComponent(componentName);

            // Each extra is added only when its field is non-null, so a missing field leaves its
            // key absent instead of holding null.
            if (message.getTitle() != null) {
                launchIntent.putExtra("title", message.getTitle());
            }
            if (message.getDescription() != null) {
                launchIntent.putExtra("summary", message.getDescription());
            }
            if (message.getContent() != null) {
                launchIntent.putExtra("extraMap", message.getContent());
            }
            context.startActivity(launchIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Log.d(TAG, "onNotificationMessageArrived is called. " + message.toString() + ",isInBackground" + App.instance.isInBackground);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        Log.d(TAG, "onCommandResult is called. " + message.toString() + ",isInBackground" + App.instance.isInBackground);
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // cmdArg1 is the first command argument, or null when the list is null or empty. It is
        // captured by the posted runnables and echoed as the alias or id value.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);

        // tip only feeds the log line at the end.
        String tip = "";
        if ("set-alias".equals(command)) {
            // A result code of 0 counts as success, and any other code takes the error branch.
            if (message.getResultCode() == 0L) {
                tip = "COMMAND_SET_ALIAS_success";
                // The event is posted to the handler rather than sent here, and the plugin and
                // sink are looked up when the runnable runs, not when the callback fires.
                App.instance.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        PushPlugin pushPlugin = PushPlugin.getInstance();
                        if (pushPlugin != null && pushPlugin.getEventSink() != null) {
                            // For alias "u1" this sends
                            // {"push":"xiaomi","state":"ok","action":"set-alias","alias":"u1"}. A
                            // null cmdArg1 is concatenated as the text null, giving
                            // "alias":"null".
                            PushPlugin.getInstance().getEventSink().success("{\"push\":\"xiaomi\",\"state\":\"ok\",\"action\":\"set-alias\",\"alias\":\"" + cmdArg1 + "\"}");
                        }
                    }
                });
            } else {
                tip = "COMMAND_SET_ALIAS_fail";
                App.instance.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        PushPlugin pushPlugin = PushPlugin.getInstance();
                        if (pushPlugin != null && pushPlugin.getEventSink() != null) {
                            PushPlugin.getInstance().getEventSink().success("{\"push\":\"xiaomi\",\"state\":\"error\",\"action\":\"set-alias\",\"alias\":\"" + cmdArg1 + "\"}");
                        }
                    }
                });
            }
        } else if ("unset-alias".equals(command)) {
            // Mirrors the set-alias branch with action "unset-alias". Commands other than these
            // two post nothing and leave tip empty.
            if (message.getResultCode() == 0L) {
                tip = "COMMAND_UNSET_ALIAS_success";
                App.instance.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        PushPlugin pushPlugin = PushPlugin.getInstance();
                        if (pushPlugin != null && pushPlugin.getEventSink() != null) {
                            PushPlugin.getInstance().getEventSink().success("{\"push\":\"xiaomi\",\"state\":\"ok\",\"action\":\"unset-alias\",\"alias\":\"" + cmdArg1 + "\"}");
                        }
                    }
                });
            } else {
                tip = "COMMAND_UNSET_ALIAS_fail";
                App.instance.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        PushPlugin pushPlugin = PushPlugin.getInstance();
                        if (pushPlugin != null && pushPlugin.getEventSink() != null) {
                            PushPlugin.getInstance().getEventSink().success("{\"push\":\"xiaomi\",\"state\":\"error\",\"action\":\"unset-alias\",\"alias\":\"" + cmdArg1 + "\"}");
                        }
                    }
                });
            }
        }

        // Logged on every call, whatever the command or result.
        Log.d(TAG, "onCommandResult is called. log=" + tip);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        Log.d(TAG, "onReceiveRegisterResult is called. " + message.toString() + ",isInBackground" + App.instance.isInBackground);
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        // tip is assigned on every branch below, so the log line always has a value.
        String tip;

        if ("register".equals(command)) {
            // On success the id field carries the first argument, for example
            // {"push":"xiaomi","state":"ok","action":"register","id":"abc"} when that argument is
            // "abc".
            if (message.getResultCode() == 0L) {
                tip = "register_success";
                App.instance.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        PushPlugin pushPlugin = PushPlugin.getInstance();
                        // With no plugin instance the event is dropped, and nothing retries it
                        // later.
                        if (pushPlugin == null) {
                            return;
                        }
                        EventChannel.EventSink eventSink = pushPlugin.getEventSink();
                        if (eventSink != null) {
                            eventSink.success("{\"push\":\"xiaomi\",\"state\":\"ok\",\"action\":\"register\",\"id\":\"" + cmdArg1 + "\"}");
                        }
                    }
                });
            } else {
                tip = "register_fail";
                App.instance.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        PushPlugin pushPlugin = PushPlugin.getInstance();
                        if (pushPlugin == null) {
                            return;
                        }
                        EventChannel.EventSink eventSink = pushPlugin.getEventSink();
                        if (eventSink != null) {
                            eventSink.success("{\"push\":\"xiaomi\",\"state\":\"error\",\"action\":\"register\",\"id\":\"" + cmdArg1 + "\"}");
                        }
                    }
                });
            }
        } else {
            // Any other command only logs the SDK's reason and posts no event.
            tip = message.getReason();
        }

        Log.d(TAG, "onReceiveRegisterResult is called. log=" + tip);
    }

    @Override
    public void onRequirePermissions(Context context, String[] permissions) {
        // The superclass handler runs first, and then this method adds its own logging and prompt.
        super.onRequirePermissions(context, permissions);
        Log.d(TAG, "onRequirePermissions is called. " + ("need permission" + arrayToString(permissions)));
        // Runtime permissions exist only from API 23 and only for apps targeting 23 or higher. The
        // prompt is also skipped when App.instance is null or the app is in the background, so
        // those cases end with just the log line.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M &&
                (App.instance != null && !App.instance.isInBackground)) {
            Intent intent = new Intent();
            // The requested permission names travel to PermissionActivity as a string array extra.
            intent.putExtra("permissions", permissions);
            intent.setComponent(new ComponentName(context.getPackageName(), PermissionActivity.class.getCanonicalName()));
            // NEW_TASK is needed to start an activity from this non-activity context, and
            // EXCLUDE_FROM_RECENTS keeps the prompt out of the recent tasks list.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            context.startActivity(intent);
        }
    }

    /**
     * Joins the names with single spaces plus a leading and a trailing space, so {"a","b"} gives "
     * a b " and an empty array gives " ".
     */
    public String arrayToString(String[] strArray) {
        String str = " ";
        for (String s : strArray) {
            str += s + " ";
        }
        return str;
    }
}
