/*
 * Exercises the push path under Robolectric. Vendor receivers and OPPO's result adapter turn
 * results into JSON strings, which reach Dart through PushPlugin's event sink. The tests cover
 * registration at app start and on reInitPush, notification clicks, permission requests, and the
 * checks that choose a vendor. startAndListen follows the app's own order: MainActivity starts so
 * that PushPlugin exists, and only then is a sink handed in. events collects what Dart would see,
 * and each test drains the main looper with idle before reading it.
 */
package io.flutter.plugins.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.coloros.mcssdk.mode.AppMessage;
import com.coloros.mcssdk.mode.CommandMessage;
import com.coloros.mcssdk.mode.SptDataMessage;
import com.coloros.mcssdk.mode.SubscribeResult;
import com.kz.kz_flutter.App;
import com.kz.kz_flutter.MainActivity;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The id is matched by shape only: 36 hex digits and dashes, the length of a UUID's text form.
     */
    private static final String XIAOMI_REGISTERED = "\\{\"push\":\"xiaomi\",\"state\":\"ok\",\"action\":\"register\",\"id\":\"[0-9a-f-]{36}\"}";
    /**
     * Filled by the sink handed to onListen, one string per event in arrival order.
     */
    private final List<Object> events = new ArrayList<>();
    private final XiaomiMessageReceiver receiver = new XiaomiMessageReceiver();

    /** Android starts MainActivity, which registers PushPlugin; then Dart listens. */
    private ActivityController<MainActivity> startAndListen() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // events::add plays Dart's sink, so every delivered event lands in the list.
        PushPlugin.getInstance().onListen(null, events::add);
        return main;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MiPushCommandMessage command(String command, long resultCode, String... arguments) {
        // In these tests result code 0 means success. The arguments carry the id or alias that the
        // receiver reports.
        return new MiPushCommandMessage(command, Arrays.asList(arguments), resultCode, null);
    }

    private static void installOppoPushService() {
        PackageInfo service = new PackageInfo();
        // This package being installed is what PushManager.isSupportPush looks for, one of the two
        // conditions for OPPO push.
        service.packageName = "com.coloros.mcs";
        shadowOf(App.instance.getPackageManager()).installPackage(service);
    }

    @Test
    public void eventsReachDartOnlyWhileItListens() {
        startAndListen();
        receiver.onReceiveRegisterResult(App.instance, command("register", 0, "id1"));
        idle();
        // After onCancel the sink is null, so id2 is dropped rather than queued, and only id1
        // arrives.
        PushPlugin.getInstance().onCancel(null);
        receiver.onReceiveRegisterResult(App.instance, command("register", 0, "id2"));
        idle();
        assertEquals(Collections.singletonList("{\"push\":\"xiaomi\",\"state\":\"ok\",\"action\":\"register\",\"id\":\"id1\"}"), events);
    }

    @Test
    public void xiaomiRegisterFailureIsSentAsError() {
        startAndListen();
        // Code 22022 sets the state to error but still reports the id. An unregister result is not
        // reported at all.
        receiver.onReceiveRegisterResult(App.instance, command("register", 22022, "id1"));
        receiver.onReceiveRegisterResult(App.instance, command("unregister", 0));
        idle();
        assertEquals(Collections.singletonList("{\"push\":\"xiaomi\",\"state\":\"error\",\"action\":\"register\",\"id\":\"id1\"}"), events);
    }

    @Test
    public void xiaomiResultWithoutPluginIsDropped() {
        // Clearing the plugin simulates a result arriving before any Flutter engine exists. The
        // test passes as long as nothing throws.
        ReflectionHelpers.setStaticField(PushPlugin.class, "instance", null);
        receiver.onReceiveRegisterResult(App.instance, command("register", 0, "id1"));
        receiver.onCommandResult(App.instance, command("set-alias", 0, "a"));
        idle();
    }

    @Test
    public void appStartAndReInitRegisterWithXiaomi() {
        // App.onCreate ran before the test started. Its Xiaomi registration appears as the first
        // broadcast, with the action checked here.
        Intent atStart = shadowOf(App.instance).getBroadcastIntents().get(0);
        assertEquals("com.xiaomi.mipush.RECEIVE_MESSAGE", atStart.getAction());

        startAndListen();
        // Calling reInitPush after Dart listens produces exactly one register event, whose id
        // matches the UUID shape.
        App.reInitPush(App.instance);
        idle();
        assertEquals(1, events.size());
        assertTrue(events.get(0).toString().matches(XIAOMI_REGISTERED));
    }

    @Test
    public void xiaomiAliasResultsReachDart() {
        startAndListen();
        // Alias results take the alias from the first argument. With no arguments the alias is
        // written as the text null. Results for other commands, such as subscribe-topic, send
        // nothing.
        receiver.onCommandResult(App.instance, command("set-alias", 0, "abc"));
        receiver.onCommandResult(App.instance, command("set-alias", 1, "abc"));
        receiver.onCommandResult(App.instance, command("unset-alias", 0, "abc"));
        receiver.onCommandResult(App.instance, command("unset-alias", 1));
        receiver.onCommandResult(App.instance, command("subscribe-topic", 0, "news"));
        idle();
        assertEquals(Arrays.asList(
                "{\"push\":\"xiaomi\",\"state\":\"ok\",\"action\":\"set-alias\",\"alias\":\"abc\"}",
                "{\"push\":\"xiaomi\",\"state\":\"error\",\"action\":\"set-alias\",\"alias\":\"abc\"}",
                "{\"push\":\"xiaomi\",\"state\":\"ok\",\"action\":\"unset-alias\",\"alias\":\"abc\"}",
                "{\"push\":\"xiaomi\",\"state\":\"error\",\"action\":\"unset-alias\",\"alias\":\"null\"}"), events);
    }

    @Test
    public void xiaomiNotificationClickOpensMainActivityWithItsExtras() {
        MiPushMessage message = new MiPushMessage();
        message.setTitle("Hi");
        message.setContent("{\"page\":1}");
        // A click needs no running activity: MainActivity is started from the application context,
        // so FLAG_ACTIVITY_NEW_TASK must be set. The title and content go into the title and
        // extraMap extras, and no summary extra is added.
        receiver.onNotificationMessageClicked(App.instance, message);

        Intent started = shadowOf(App.instance).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("Hi", started.getStringExtra("title"));
        assertEquals("{\"page\":1}", started.getStringExtra("extraMap"));
        assertFalse(started.hasExtra("summary"));
    }

    @Test
    public void xiaomiPermissionNeedOpensPermissionScreenOnlyInForeground() {
        String[] permissions = {Manifest.permission.READ_PHONE_STATE};
        // No activity has started yet, so App.isInBackground is true and nothing opens.
        receiver.onRequirePermissions(App.instance, permissions);
        assertNull(shadowOf(App.instance).getNextStartedActivity());

        ActivityController<MainActivity> main = startAndListen();
        receiver.onRequirePermissions(App.instance, permissions);
        Intent started = shadowOf(App.instance).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), started.getComponent().getClassName());
        assertArrayEquals(permissions, started.getStringArrayExtra("permissions"));

        // Stopping the only activity brings the started count back to 0, so the app is in the
        // background again and the request is ignored.
        main.pause().stop();
        receiver.onRequirePermissions(App.instance, permissions);
        assertNull(shadowOf(App.instance).getNextStartedActivity());
    }

    private PermissionActivity requestPermissions(String... permissions) {
        // PermissionActivity reads the list from the permissions extra.
        Intent intent = new Intent(App.instance, PermissionActivity.class).putExtra("permissions", permissions);
        return Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
    }

    @Test
    public void permissionGrantRegistersAgainAndCloses() {
        startAndListen();
        String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION};
        PermissionActivity granted = requestPermissions(permissions);
        ShadowActivity.PermissionsRequest request = shadowOf(granted).getLastRequestedPermission();
        assertArrayEquals(permissions, request.requestedPermissions);
        // One permission granted out of two is enough to register again (one event) and close the
        // screen.
        granted.onRequestPermissionsResult(request.requestCode, permissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        idle();
        assertTrue(granted.isFinishing());
        assertEquals(1, events.size());
        assertTrue(events.get(0).toString().matches(XIAOMI_REGISTERED));

        PermissionActivity denied = requestPermissions(permissions);
        // With every permission denied the screen still closes, but no registration follows and
        // events stays at 1.
        denied.onRequestPermissionsResult(request.requestCode, permissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idle();
        assertTrue(denied.isFinishing());
        assertEquals(1, events.size());

        shadowOf(App.instance).grantPermissions(permissions);
        // When every permission is already granted, no request is made at all.
        assertNull(shadowOf(requestPermissions(permissions)).getLastRequestedPermission());
    }

    @Test
    public void oppoResultsReachDart() {
        Robolectric.buildActivity(MainActivity.class).setup();
        OppoResultAdapter adapter = new OppoResultAdapter();
        // This result is sent before Dart listens, so it is lost and never appears in the list.
        adapter.onUnsetAliases(5, null);
        idle();
        PushPlugin.getInstance().onListen(null, events::add);
        // For OPPO, code 0 means ok and any other code means error. Register reports its string as
        // msg. Alias lists are sent as their toString, for example [a, b]. Failed alias calls
        // report the code as msg.
        adapter.onRegister(0, "r1");
        adapter.onRegister(-2, "bad");
        adapter.onGetAliases(0, Arrays.asList(new SubscribeResult("a"), new SubscribeResult("b")));
        adapter.onSetAliases(3, null);
        adapter.onUnsetAliases(0, Collections.singletonList(new SubscribeResult("a")));
        adapter.onUnsetAliases(4, null);
        idle();
        assertEquals(Arrays.asList(
                "{\"push\":\"oppo\",\"state\":\"ok\",\"action\":\"register\",\"msg\":\"r1\"}",
                "{\"push\":\"oppo\",\"state\":\"error\",\"action\":\"register\",\"msg\":\"bad\"}",
                "{\"push\":\"oppo\",\"state\":\"ok\",\"action\":\"get-alias\",\"alias\":\"[a, b]\"}",
                "{\"push\":\"oppo\",\"state\":\"error\",\"action\":\"set-alias\",\"msg\":\"3\"}",
                "{\"push\":\"oppo\",\"state\":\"ok\",\"action\":\"unset-alias\",\"alias\":\"[a]\"}",
                "{\"push\":\"oppo\",\"state\":\"error\",\"action\":\"unset-alias\",\"msg\":\"4\"}"), events);
    }

    @Test
    public void reInitOnOppoPhoneRegistersWithOppo() {
        // The OPPO brand plus the installed service make reInitPush pick OPPO. PushManager answers
        // at once with code 0 and an id, which arrives as msg.
        ShadowBuild.setBrand("OPPO");
        installOppoPushService();
        startAndListen();
        App.reInitPush(App.instance);
        idle();
        assertEquals(1, events.size());
        assertTrue(events.get(0).toString().matches("\\{\"push\":\"oppo\",\"state\":\"ok\",\"action\":\"register\",\"msg\":\"[0-9a-f-]{36}\"}"));
    }

    @Test
    public void oppoMessageServiceLogsAppMessageContent() {
        // Only AppMessage content is logged, as MSG= followed by the content under the tag
        // OppoUtils. The other two message kinds log nothing.
        OppoPushMessageService service = Robolectric.buildService(OppoPushMessageService.class).create().get();
        service.processMessage(service, new AppMessage("hello"));
        service.processMessage(service, new SptDataMessage());
        service.processMessage(service, new CommandMessage());
        assertEquals("MSG=hello", ShadowLog.getLogsForTag("OppoUtils").get(0).msg);
        assertEquals(1, ShadowLog.getLogsForTag("OppoUtils").size());
    }

    @Test
    public void vendorChecks() {
        installOppoPushService();
        // Xiaomi fails, while both OPPO and oppo-reno pass, so the brand check ignores case and
        // needs no exact match. Removing the service package makes it fail again.
        ShadowBuild.setBrand("Xiaomi");
        assertFalse(OppoUtil.canOppoPush(App.instance));
        ShadowBuild.setBrand("oppo-reno");
        assertTrue(OppoUtil.canOppoPush(App.instance));
        shadowOf(App.instance.getPackageManager()).removePackage("com.coloros.mcs");
        assertFalse(OppoUtil.canOppoPush(App.instance));

        // Huawei push depends on ro.build.hw_emui_api_level: 6 passes, while 5, a non-numeric
        // value and an unset property all fail.
        assertFalse(HuaWeiUtil.canHuaWeiPush());
        ShadowSystemProperties.override("ro.build.hw_emui_api_level", "abc");
        assertFalse(HuaWeiUtil.canHuaWeiPush());
        ShadowSystemProperties.override("ro.build.hw_emui_api_level", "5");
        assertFalse(HuaWeiUtil.canHuaWeiPush());
        ShadowSystemProperties.override("ro.build.hw_emui_api_level", "6");
        assertTrue(HuaWeiUtil.canHuaWeiPush());
    }
}
