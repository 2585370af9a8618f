/*
 * Turns OPPO push SDK callbacks into JSON text events for the Flutter side, sent through the
 * PushPlugin event sink. Register and alias callbacks are posted to the App's shared handler. Each
 * runnable looks up the plugin singleton when it runs, and drops the event if there is no plugin
 * or sink. Every event names push "oppo" and an action, with state ok for code 0 and error
 * otherwise. Push-status results only reach the base class, and notification status is only
 * logged.
 */
package io.flutter.plugins.push;

import android.util.Log;

import com.coloros.mcssdk.callback.PushAdapter;
import com.coloros.mcssdk.mode.SubscribeResult;
import com.kz.kz_flutter.App;

import java.util.Arrays;
import java.util.List;

public class OppoResultAdapter extends PushAdapter {

    @Override
    public void onGetPushStatus(final int code, int status) {
        super.onGetPushStatus(code, status);
    }

    @Override
    public void onRegister(final int code, final String msg) {
        super.onRegister(code, msg);
        // The sink call runs later on the thread of App.instance.handler, not inside the SDK
        // callback, and code and msg are final so the runnable can capture them.
        App.instance.handler.post(new Runnable() {
            @Override
            public void run() {
                PushPlugin pushPlugin = PushPlugin.getInstance();
                // If either is missing, the event is dropped, not queued.
                if(null == pushPlugin || null == pushPlugin.getEventSink()) {
                    return;
                }
                if (code == 0) {
                    // msg is spliced in as is, e.g. code 0 with msg abc gives
                    // {"push":"oppo","state":"ok","action":"register","msg":"abc"}.
                    PushPlugin.getInstance().getEventSink().success("{\"push\":\"oppo\",\"state\":\"ok\",\"action\":\"register\",\"msg\":\"" + msg + "\"}");
                } else {
                    PushPlugin.getInstance().getEventSink().success("{\"push\":\"oppo\",\"state\":\"error\",\"action\":\"register\",\"msg\":\"" + msg + "\"}");
                }
            }
        });
    }

    @Override
    public void onGetAliases(final int code, final List<SubscribeResult> list) {
        super.onGetAliases(code, list);
        App.instance.handler.post(new Runnable() {
            @Override
            public void run() {
                PushPlugin pushPlugin = PushPlugin.getInstance();
                if(null == pushPlugin || null == pushPlugin.getEventSink()) {
                    return;
                }
                if (code == 0) {
                    // Arrays.toString renders the list as "[a, b]" from each SubscribeResult's
                    // toString, and that text becomes the alias value.
                    PushPlugin.getInstance().getEventSink().success("{\"push\":\"oppo\",\"state\":\"ok\",\"action\":\"get-alias\",\"alias\":\"" + Arrays.toString(list.toArray()) + "\"}");
                } else {
                    // On failure the numeric code goes in msg, e.g. code 12 gives "msg":"12".
                    PushPlugin.getInstance().getEventSink().success("{\"push\":\"oppo\",\"state\":\"error\",\"action\":\"get-alias\",\"msg\":\"" + code + "\"}");
                }
            }
        });
    }


    @Override
    public void onSetAliases(final int code, final List<SubscribeResult> list) {
        super.onSetAliases(code, list);
        App.instance.handler.post(new Runnable() {
            @Override
            public void run() {
                PushPlugin pushPlugin = PushPlugin.getInstance();
                if(null == pushPlugin || null == pushPlugin.getEventSink()) {
                    return;
                }
                if (code == 0) {
                    PushPlugin.getInstance().getEventSink().success("{\"push\":\"oppo\",\"state\":\"ok\",\"action\":\"set-alias\",\"alias\":\"" + Arrays.toString(list.toArray()) + "\"}");
                } else {
                    PushPlugin.getInstance().getEventSink().success("{\"push\":\"oppo\",\"state\":\"error\",\"action\":\"set-alias\",\"msg\":\"" + code + "\"}");
                }
            }
        });
    }

    @Override
    public void onUnsetAliases(final int code, final List<SubscribeResult> list) {
        App.instance.handler.post(new Runnable() {
            @Override
            public void run() {
                PushPlugin pushPlugin = PushPlugin.getInstance();
                if(null == pushPlugin || null == pushPlugin.getEventSink()) {
                    return;
                }
                if (code == 0) {
                    PushPlugin.getInstance().getEventSink().success("{\"push\":\"oppo\",\"state\":\"ok\",\"action\":\"unset-alias\",\"alias\":\"" + Arrays.toString(list.toArray()) + "\"}");
                } else {
                    PushPlugin.getInstance().getEventSink().success("{\"push\":\"oppo\",\"state\":\"error\",\"action\":\"unset-alias\",\"msg\":\"" + code + "\"}");
                }
            }
        });
    }

    @Override
    public void onGetNotificationStatus(int code, int status) {
        // Only code 0 together with status 0 counts as normal. Both outcomes are only logged, and
        // nothing reaches Flutter.
        if (code == 0 && status == 0) {
            Log.d("OppoResultAdapter", "通知状态正常" + ",code=" + code + ",status=" + status);
        } else {
            Log.d("OppoResultAdapter", "通知状态错误" + ",code=" + code + ",status=" + status);
        }
    }
}
